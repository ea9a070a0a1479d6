/*
 * Fetches every stored URL entry through the UrlSyncWorker, saves the list back, and notifies the
 * listener only when all fetches succeed. On any failure it reposts itself on the worker's handler
 * after a fixed 30 seconds, so it keeps retrying at that pace until one full pass succeeds.
 */
package com.cynomex.push;

import com.cynomex.toast.AdLog;

import java.util.ArrayList;

class UrlRetryTask implements Runnable {

	final UrlSyncWorker worker;
	
	UrlRetryTask(UrlSyncWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public void run() {
		
		ArrayList<UrlEntry> entryList = UrlStore.loadEntries(worker.context);
		
		boolean result = true;
		for (UrlEntry urlEntry : entryList) {
			AdLog.debug("getUrl " + urlEntry.getUrl());
			if (!worker.fetchUrl(urlEntry)) {
				AdLog.debug("getUrl fail " + urlEntry.getUrl());
				result = false;
			}
			AdLog.debug("getUrl success " + urlEntry.getUrl());
		}
		UrlStore.saveEntries(worker.context, entryList);
		
		if (result) {
			if (worker.listener != null) {
				worker.listener.onFinished();
			}
		} else {
			worker.handler.postDelayed(this, 30 * 1000);
		}
	}

}
