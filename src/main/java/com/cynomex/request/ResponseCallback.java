/*
 * Callback that receives the status code and response text of a finished request.
 */
package com.cynomex.request;

public interface ResponseCallback {
    void onResponse(int statusCode, String response);
}
