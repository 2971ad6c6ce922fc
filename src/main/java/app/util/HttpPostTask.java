/*
 * Sends a form POST off the main thread and delivers the answer back to it: execute passes the URL
 * to doInBackground, which calls the static sendHttpPost, and onPostExecute hands the body, or
 * null on failure, to the callback. sendHttpPost can also be called directly from a background
 * thread when a named response header is needed as well.
 */
package app.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form (application/x-www-form-urlencoded) to the URL given to execute and hands the
 * answer's body to the callback on the main thread; null when the request failed.
 */
public class HttpPostTask extends AsyncTask<String, Void, String> {
    private final String query;
    private final Callback callback;

    public HttpPostTask(String query, Callback callback) {
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        Response response = sendHttpPost(urls[0], query, null);
        return response == null ? null : response.body;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null) {
            // The error argument is always null here; a failed request shows up as a null result.
            callback.onResult(result, null);
        }
    }

    /** Posts synchronously; returns the body (of an error answer too) and the named header, or null when no answer came. */
    public static Response sendHttpPost(String url, String body, String headerName) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting for more than 15 seconds, or waiting more than 30 seconds for data,
            // throws an IOException, which ends in a null result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            Response response = new Response();
            // A status of 400 or above reads the error stream instead, so the body of a 404 answer
            // is still returned.
            try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                response.body = bytes.toString("UTF-8");
            }
            // A null headerName skips the header lookup and leaves header null.
            response.header = headerName == null ? null : connection.getHeaderField(headerName);
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Disconnect runs after success and failure alike.
                connection.disconnect();
            }
        }
    }

    public static class Response {
        public String body;
        public String header;
    }

    public interface Callback {
        void onResult(String result, String error);
    }
}
