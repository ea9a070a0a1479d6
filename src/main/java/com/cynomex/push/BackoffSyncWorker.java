package com.cynomex.push;

import android.content.Context;
import android.os.Handler;

/**
 * A UrlSyncWorker whose BackoffRetryTask waits twice as long after each failed round.
 */
class BackoffSyncWorker extends UrlSyncWorker {

	static final long FIRST_DELAY = 30 * 1000;

	/** The wait before the next round after a failure, in milliseconds. */
	long delay = FIRST_DELAY;

	BackoffSyncWorker(Context context, Handler handler, Listener listener) {
		super(context, handler, listener);
	}

	/** Starts a round after delayMillis if URLs are stored, with the wait back at its first step. */
	void scheduleSync(long delayMillis) {
		delay = FIRST_DELAY;
		if (!UrlStore.loadEntries(context).isEmpty()) {
			handler.postDelayed(new BackoffRetryTask(this), delayMillis);
		}
	}

}
