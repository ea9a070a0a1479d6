/*
 * Request method choices; AUTO lets HttpRequest pick GET or POST.
 */
package com.cynomex.request;

public enum HttpMethod {
    GET, POST, AUTO
}
