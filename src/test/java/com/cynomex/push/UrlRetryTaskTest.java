package com.cynomex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UrlRetryTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private int finished;

    private final UrlSyncWorker.Listener listener = new UrlSyncWorker.Listener() {
        @Override
        public void onFinished() {
            finished++;
        }
    };

    /**
     * Replaces the whole stored list with one ad URL per key on the API base from the system
     * property.
     */
    private void store(String... appKeys) {
        ArrayList<UrlEntry> entries = new ArrayList<UrlEntry>();
        for (String key : appKeys) {
            entries.add(new UrlEntry(System.getProperty("cynomex.api.base") + "ad?app_key=" + key));
        }
        UrlStore.saveEntries(context, entries);
    }

    /**
     * Time until the earliest task on the main looper, on the uptime clock that Handler delays
     * use.
     */
    private long nextRunIn() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void storedUrlsAreFetchedAndFailuresRetriedLater() {
        StandInServer.start();
        store("demo-key", "unfilled-key");
        // run performs one round directly, without the worker's first scheduling.
        new UrlRetryTask(new UrlSyncWorker(context, new Handler(Looper.getMainLooper()), listener)).run();
        // The demo-key URL succeeds and is dropped, while unfilled-key fails and stays stored.
        assertEquals(1, UrlStore.loadEntries(context).size());
        assertTrue(UrlStore.loadEntries(context).get(0).getUrl().endsWith("unfilled-key"));
        assertEquals(30 * 1000, nextRunIn());
        assertEquals(0, finished);

        // Overwriting the store with a good URL lets the scheduled retry round succeed.
        store("demo-key");
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(1, finished);
        assertTrue(UrlStore.loadEntries(context).isEmpty());
    }

    @Test
    public void backoffDoublesTheWaitAfterEachFailedRound() {
        StandInServer.start();
        store("unfilled-key");
        BackoffSyncWorker worker = new BackoffSyncWorker(context, new Handler(Looper.getMainLooper()), listener);
        // A delay of 0 runs the first round on the next idle.
        worker.scheduleSync(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60 * 1000, nextRunIn());
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // One more failed round doubles the wait from 60 s to 120 s.
        assertEquals(120 * 1000, nextRunIn());
        assertEquals(0, finished);

        store("demo-key");
        shadowOf(Looper.getMainLooper()).idleFor(120, TimeUnit.SECONDS);
        assertEquals(1, finished);
        // The successful round resets the delay to FIRST_DELAY and leaves no task scheduled.
        assertEquals(BackoffSyncWorker.FIRST_DELAY, worker.delay);
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }
}
