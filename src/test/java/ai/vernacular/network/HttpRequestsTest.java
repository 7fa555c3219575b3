/*
 * Runs HttpRequests.get against a JDK HttpServer on a free local port and checks which callback
 * gets the result. The handler answers 200 with a fixed body only for a GET of /hello, and 404 for
 * anything else. The callbacks write into the success and error fields. waitForAnswer polls those
 * fields while running the main looper, because HttpAsyncTask delivers its result on the main
 * thread.
 */
package ai.vernacular.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    private HttpServer server;
    private String success, error;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/hello")
                        && exchange.getRequestMethod().equals("GET");
                byte[] body = (found ? "hello body" : "missing").getBytes("UTF-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getHandsTheBodyToOnSuccess() throws Exception {
        get("/hello");
        assertEquals("hello body", success);
        assertNull(error);
    }

    @Test
    public void getReportsAnErrorStatusOrAFailedConnectionToOnError() throws Exception {
        get("/nothing");
        assertNull(success);
        assertTrue(error, error.contains("404"));

        // Cleared so that waitForAnswer waits for the second request's answer instead of seeing
        // the first 404.
        error = null;
        int port = server.getAddress().getPort();
        // Once the server is stopped, nothing listens on that port any more, so the request fails
        // before any status code arrives.
        server.stop(0);
        HttpRequests.get("http://127.0.0.1:" + port + "/hello", response());
        waitForAnswer();
        assertNull(success);
        assertTrue(error != null && !error.isEmpty());
    }

    private void get(String path) throws Exception {
        HttpRequests.get("http://127.0.0.1:" + server.getAddress().getPort() + path, response());
        waitForAnswer();
    }

    private HttpRequests.ConnectionResponse response() {
        return new HttpRequests.ConnectionResponse() {
            @Override
            public void onSuccess(String response) {
                success = response;
            }

            @Override
            public void onError(String reason) {
                error = reason;
            }
        };
    }

    private void waitForAnswer() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper
        // so that a queued onPostExecute can run.
        for (int i = 0; i < 500 && success == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
