/*
 * Fetches every stored URL entry through the worker, saves the list back, then either notifies the
 * listener and calls scheduleSync(0L), or reposts itself on the worker's handler with a longer
 * delay. The worker's delay, handler and listener are shared state, so the delay keeps growing
 * across failed runs of the same task.
 */
package com.cynomex.push;

import com.cynomex.toast.AdLog;

import java.util.ArrayList;

class BackoffRetryTask implements Runnable {

	final BackoffSyncWorker worker;
	
	BackoffRetryTask(BackoffSyncWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public void run() {
		
		ArrayList<UrlEntry> entryList = UrlStore.loadEntries(worker.context);
		
		// Stays true only if every fetch in this pass succeeds, so one failed entry sends the
		// whole task down the retry branch.
		boolean result = true;
		for (UrlEntry urlEntry : entryList) {
			AdLog.debug("getUrl " + urlEntry.getUrl());
			if (!worker.fetchUrl(urlEntry)) {
				AdLog.debug("getUrl fail " + urlEntry.getUrl());
				result = false;
			}
			AdLog.debug("getUrl success " + urlEntry.getUrl());
		}
		// The list is saved after every pass, whether or not the fetches succeeded.
		UrlStore.saveEntries(worker.context, entryList);
		
		if (result) {
			if (worker.listener != null) {
				worker.listener.onFinished();
			}
			worker.scheduleSync(0L);
		} else {
			// double the retry delay, capped at 30 minutes
			worker.delay *= 2;
			// Worked cap: a 20-minute delay (1,200,000 ms) doubles to 2,400,000 ms, which is above
			// 1,800,000, so it is cut to 30 minutes.
			if (worker.delay > 30 * 60 * 1000) {
				worker.delay = 30 * 60 * 1000;
			}
			worker.handler.postDelayed(this, worker.delay);
		}

	}

}
