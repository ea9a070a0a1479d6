/*
 * Builds an HTTP request that runs as a Runnable. Callers set a URL, parameters, a method and an
 * optional listener, then run it. run picks GET or POST and hands the exchange to a RequestWorker.
 * It stores the response, status code and failure flag for the getters, then notifies the listener
 * and the onComplete hook.
 */
package com.cynomex.request;

import android.content.Context;

import com.cynomex.net.HttpWorker;
import com.cynomex.net.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest implements Runnable {

    public static String REQUEST_TAG = "HxRequest";

    private boolean failed = false;
    /**
     * -999 means no status has been received yet; run resets it to this value before each attempt.
     */
    private int statusCode = -999;
    protected String response = null;
    private byte[] body = null;

    /**
     * Name to value map; buildQueryString casts both keys and values to String.
     */
    private HashMap params = new HashMap();
    private ResponseCallback listener = null;
    private String tag = null;
    private HttpMethod method = HttpMethod.AUTO;
    private String url;
    private Context context;

    public HttpRequest(Context context){
        this.context = context;
    }

    public HttpRequest(Context context, String url){
        this.context = context;
        this.url = url;
    }

    public HttpRequest setListener(ResponseCallback callback){
        listener = callback;
        return this;
    }


    public HttpRequest addParam(String name, String value){
        params.put(name, value);
        return this;
    }


    /**
     * Joins the pairs as name=value separated by &, trimming each name and UTF-8 URL-encoding each
     * value. Pairs with a null name or value are skipped, and the order follows HashMap iteration.
     * Example: {q: "a b"} gives "q=a+b".
     */
    public String buildQueryString(){
        StringBuilder qs = new StringBuilder();
        Iterator iter;

        for(iter = params.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            if(entry.getKey() != null && entry.getValue() != null){
                try{
                    qs.append(((String)entry.getKey()).trim())
                            .append("=")
                            .append(URLEncoder.encode((String)entry.getValue(), "UTF-8").trim())
                            .append("&");

                }catch (UnsupportedEncodingException e){

                }
            }
        }

        // Drops the separator left after the last pair; with no pairs this is -1 and nothing is
        // removed.
        int off = qs.lastIndexOf("&");
        if(off != -1){
            qs.deleteCharAt(off);
        }
        return qs.toString().trim();
    }

    /**
     * Subclass hook, called after the listener.
     */
    protected void onComplete(int statusCode, String response ){
    }

    public void setMethod(HttpMethod method){
        this.method = method;
    }

    public String getResponse(){
        return response;
    }
    public int getStatusCode(){
        return statusCode;
    }
    public boolean isFailed(){
        return failed;
    }

    @Override
    public void run(){
        statusCode = -999;
        failed = false;

        String response = null;
        HttpWorker worker = new RequestWorker(this, this.context);

        // AUTO falls back to GET when there are no parameters to post
        if(method == HttpMethod.GET || (method == HttpMethod.AUTO && params.size() == 0)){
            response = worker.get(url, new RequestParams(this.params));
        }else{
            response = worker.post(url, new RequestParams(this.params));
        }
        // A null result from the worker is what marks the request as failed.
        failed = response == null;

        statusCode = worker.getStatusCode();
        this.response = response;


        if(listener != null){
            listener.onResponse(statusCode, response);
        }
        this.onComplete(statusCode, response);
    }

}
