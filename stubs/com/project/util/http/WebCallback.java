/*
 * Stand-in for the com.project utility package (not served): the outcome of a WebClient request,
 * called on the UI thread. onFinish follows each of the others.
 */
package com.project.util.http;

public interface WebCallback {

    /** Status 200, with the body. */
    void onSuccess(String body);

    /** Any other status. */
    void onErrorCode(int status);

    /** No answer within the timeout. */
    void onTimeout();

    /** The connection failed. */
    void onFailure();

    /** Any other error, such as a bad URL. */
    void onError(String message);

    void onFinish();
}
