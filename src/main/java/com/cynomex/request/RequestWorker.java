/*
 * Worker tied to one HttpRequest that returns null content on failure, which HttpRequest.run
 * records as failed.
 */
package com.cynomex.request;

import android.content.Context;

import com.cynomex.net.HttpWorker;

class RequestWorker extends HttpWorker{

    final HttpRequest owner;

    RequestWorker(HttpRequest request, Context context){
        super(context);
        owner = request;
    }

    @Override
    public String onFailure(Throwable throwable, String content) {
        return null;
    }
}
