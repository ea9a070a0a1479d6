package com.cynomex.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends one HTTP request at a time on the calling thread and returns the body. A failure (no
 * answer, or a status other than 2xx) returns what onFailure makes of it; getStatusCode tells the
 * status, 0 when no answer came.
 */
public class HttpWorker {
    private int statusCode;

    public HttpWorker(Context context) {
    }

    /** Sends a GET with the parameters in the query. */
    public String get(String url, RequestParams params) {
        final String query = params.toString();
        return send(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, null);
    }

    /** Sends a POST with the parameters as a form body. */
    public String post(String url, RequestParams params) {
        return send(url, params.toString());
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * @param content
     *            the body of the error answer, or null when none came
     * @return the body that get or post returns
     */
    public String onFailure(Throwable throwable, String content) {
        return content;
    }

    private String send(String url, String form) {
        statusCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            statusCode = connection.getResponseCode();
            if (statusCode / 100 == 2) {
                return read(connection.getInputStream());
            }
            return onFailure(new IOException("HTTP " + statusCode), read(connection.getErrorStream()));
        } catch (IOException e) {
            return onFailure(e, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) {
        if (in == null) {
            return "";
        }
        final Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        final String body = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return body;
    }
}
