/*
 * Runs one HTTP request off the main thread and reports how it went through a ConnectionResponse
 * callback. doInBackground opens the first URL and picks POST or GET from the method code. It then
 * either reads the whole body as UTF-8 or records a failure text in the error field. onPostExecute
 * runs on the main thread and calls onError or onSuccess depending on whether that field was set.
 */
package ai.vernacular.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a URL in the background with the given method (HttpRequests.GET or POST) and hands
 * the body, or the reason it failed, to the ConnectionResponse on the main thread
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    private int method;
    private HttpRequests.ConnectionResponse connectionResponse;
    private String error;

    public HttpAsyncTask(int method, HttpRequests.ConnectionResponse connectionResponse) {
        this.method = method;
        this.connectionResponse = connectionResponse;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod(method == HttpRequests.POST ? "POST" : "GET");
            // A 2xx code such as 200 goes on to reading the body. Any other code, such as 404,
            // becomes "HTTP 404" and no body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                error = "HTTP " + status;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            error = e.toString();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (error != null) {
            connectionResponse.onError(error);
        } else {
            connectionResponse.onSuccess(body);
        }
    }
}
