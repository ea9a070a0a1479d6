package com.cynomex.push;

import android.content.Context;
import android.os.Handler;

import com.cynomex.request.HttpRequest;

/**
 * Fetches the URLs of the UrlStore through a UrlRetryTask posted to its handler, whose thread may
 * block on the network.
 */
class UrlSyncWorker {

	/** Hears that every stored URL has been fetched. */
	interface Listener {
		void onFinished();
	}

	final Context context;
	final Handler handler;
	final Listener listener;

	UrlSyncWorker(Context context, Handler handler, Listener listener) {
		this.context = context;
		this.handler = handler;
		this.listener = listener;
	}

	/** Gets the URL; true when the server answered 200. */
	boolean fetchUrl(UrlEntry entry) {
		HttpRequest request = new HttpRequest(context, entry.getUrl());
		request.run();
		entry.fetched = request.getStatusCode() == 200;
		return entry.fetched;
	}

}
