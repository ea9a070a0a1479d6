package com.cynomex;

/**
 * Why an ad request failed, as reported by onAdFailed.
 */
public enum AdError {
    /** The server refused the app key (HTTP 403). */
    INVAILD_KEY,
    /** The server had no ad to show (HTTP 404). */
    NO_FILL,
    /** The server failed (HTTP 5xx; an AdView counts only the codes above 500). */
    SERVICE_ERROR,
    /** Any other failure, including no answer at all. */
    NETWORK_ERROR
}
