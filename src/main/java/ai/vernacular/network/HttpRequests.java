/*
 * Starts asynchronous HTTP requests: get passes the URL and the ConnectionResponse callback to a
 * new HttpAsyncTask built with the GET constant and executes it.
 */
package ai.vernacular.network;

/**
 * Simple wrapper class for Asynchronous Http requests
 */

public class HttpRequests {

    public interface ConnectionResponse {
        void onSuccess(String response);
        void onError(String error);
    }

    public static final int GET = 0, POST = 1;

    public static void get(String url, ConnectionResponse connectionResponse) {
        new HttpAsyncTask(GET, connectionResponse).execute(url);
    }
}
