/*
 * Stand-in for the com.project utility package (not served): an asynchronous HTTP client. send()
 * posts the parameters as a form on a background thread, with the timeout for connecting and for
 * reading, and calls the WebCallback back on the UI thread.
 */
package com.project.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class WebClient {

    private int timeout = 30000;

    public WebClient(Context context) {
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public void send(final String url, final WebParams params, final WebCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable outcome;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(params.encode().getBytes("UTF-8"));
                    out.close();
                    final int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        final String body = read(connection.getInputStream());
                        outcome = new Runnable() {
                            public void run() {
                                callback.onSuccess(body);
                            }
                        };
                    } else {
                        outcome = new Runnable() {
                            public void run() {
                                callback.onErrorCode(status);
                            }
                        };
                    }
                    connection.disconnect();
                } catch (SocketTimeoutException e) {
                    outcome = new Runnable() {
                        public void run() {
                            callback.onTimeout();
                        }
                    };
                } catch (IOException e) {
                    outcome = new Runnable() {
                        public void run() {
                            callback.onFailure();
                        }
                    };
                } catch (final RuntimeException e) {
                    outcome = new Runnable() {
                        public void run() {
                            callback.onError(String.valueOf(e));
                        }
                    };
                }
                final Runnable result = outcome;
                handler.post(new Runnable() {
                    public void run() {
                        result.run();
                        callback.onFinish();
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder body = new StringBuilder();
        for (String line; (line = reader.readLine()) != null; ) {
            body.append(line).append('\n');
        }
        reader.close();
        return body.toString();
    }
}
