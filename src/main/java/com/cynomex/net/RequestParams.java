package com.cynomex.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The parameters of a request, written as a URL-encoded query or form body.
 */
public class RequestParams {
    private final Map<?, ?> params;

    public RequestParams(Map params) {
        this.params = params;
    }

    /** name=value pairs joined by '&', or "" when there are none. */
    @Override
    public String toString() {
        final StringBuilder encoded = new StringBuilder();
        try {
            for (Map.Entry<?, ?> param : params.entrySet()) {
                encoded.append(encoded.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(String.valueOf(param.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return encoded.toString();
    }
}
