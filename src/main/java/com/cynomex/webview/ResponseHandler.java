/*
 * Turns the HTTP status of an ad request into an action. Status 200 posts the body for loading in
 * the WebView. Other statuses go to the listener as an AdError. The response is dropped when the
 * layout has been collected.
 */
package com.cynomex.webview;

import com.cynomex.AdError;
import com.cynomex.AdListener;
import com.cynomex.CynoMexLayout;
import com.cynomex.request.ResponseCallback;

class ResponseHandler implements ResponseCallback {
    final AdWebController owner;
    final String url;

    ResponseHandler(
        final AdWebController owner,
        final String url
    ) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onResponse(int responseCode, String responseBody) {
        CynoMexLayout layout = this.owner.layoutRef.get();
        if(layout != null) {
            AdListener listener = layout.getListener();
            // Example: 503 falls to default and gives SERVICE_ERROR; 302 or 400 gives
            // NETWORK_ERROR.
            switch(responseCode) {
                case 200:  // success
                    // The body is loaded by a posted task, not on this callback's thread.
                    layout.handler.post(new HtmlLoadTask(this, responseBody));
                    break;
                    
                case 403:  // invalid key
                    // With no listener, failures are dropped silently; onLoadFailed is never
                    // called from this class.
                    if(listener != null) {
                        listener.onAdFailed(layout, AdError.INVAILD_KEY);
                    }
                    break;
                    
                case 404:  // no ad
                    if(listener != null) {
                        listener.onAdFailed(layout, AdError.NO_FILL);
                    }
                    break;
                    
                default:
                    if(listener != null) {
                        if(responseCode >= 500) {  // server error
                            listener.onAdFailed(layout, AdError.SERVICE_ERROR);
                        } else {  // network error
                            listener.onAdFailed(layout, AdError.NETWORK_ERROR);
                        }
                    }
                    break;
            }
        }
    }
    
}
