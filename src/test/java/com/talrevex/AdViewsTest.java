/*
 * Checks the ad views of TalrevexExampleActivity by their index in the list that
 * TalrevexExample.open() returns, so the activity's view order is what ties the arrays here to the
 * views. Each test calls TalrevexExample.start() to reset the captured player and get the server's
 * base URL, then opens a fresh screen. The tests compare the one-line descriptions from
 * TalrevexExample.shows(), the ACTION_VIEW intent each click starts, visibility after a close
 * click, and the hidden state when the ad URL property points at an empty or failing server.
 */
package com.talrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that every ad view does, each view as the example screen places it. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Test
    public void eachViewShowsItsAd() throws Exception {
        String base = TalrevexExample.start();
        String page = base + "/talrevex/deals.html";
        List<View> ads = TalrevexExample.open();
        // One entry per ad view in the activity's order; an entry may hold alternatives split by a
        // bar, as index 5 may show either its picture or the deals page.
        String[] expected = {
            "banner 1 of 3, picture banner1.png",
            "text \"Free shipping on every order this week\"",
            "picture bottom.png",
            "picture bottom.png",
            "picture bottom.png",
            "picture bottom.png|page " + page,
            "picture square.png, close button",
            "page " + page + ", close button",
            "picture shadow.png, close button",
            "picture strip.png, picture zipper.png, close button",
            "picture cover.png, video " + base + "/talrevex/spot.mp4 (playing), close button",
            "picture audio.png, stop button, audio playing",
            "picture open.png",
            "picture full.png, close button"};
        for (int i = 0; i < expected.length; i++) {
            String shows = TalrevexExample.shows(ads.get(i));
            // split takes a regex, so the bar is escaped; a view passes when its description
            // equals any alternative, so "picture bottom.png" satisfies entry 5.
            assertTrue(ads.get(i).getClass().getName() + " shows " + shows,
                    Arrays.asList(expected[i].split("\\|")).contains(shows));
        }
    }

    @Test
    public void aClickOpensTheAdsLink() throws Exception {
        TalrevexExample.start();
        List<View> ads = TalrevexExample.open();
        String[] links = {"spring", "shipping", "big", "medium", "small|deals", "small|deals", "dice", "shadow",
            "shadow-small", "zipper", "video", "audio", "open", "full"};
        // Every ad view was built with the activity as its context, so the first view's context is
        // the activity whose started intents are recorded.
        Activity activity = (Activity) ads.get(0).getContext();
        for (int i = 0; i < links.length; i++) {
            View first = ((ViewGroup) ads.get(i)).getChildAt(0);
            // The banner's first child is its gallery, which reacts to item clicks rather than a
            // click listener, so its item at position 0 is clicked.
            if (first instanceof Gallery) {
                Gallery gallery = (Gallery) first;
                gallery.performItemClick(gallery.getChildAt(0), 0, 0);
            } else {
                clickable(ads.get(i)).performClick();
            }
            // getNextStartedActivity takes the intent off the recorded queue, so each pass reads
            // the intent its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // substring(1) drops the leading slash: a path /deals becomes deals, which matches
            // either alternative of small|deals.
            assertTrue(opened.getDataString(),
                    Arrays.asList(links[i].split("\\|")).contains(opened.getData().getPath().substring(1)));
        }
    }

    /** The ad view itself or its first child with a click listener, other than a button. */
    private static View clickable(View view) {
        // Buttons are passed over because close buttons carry click listeners too, and clicking
        // one hides the ad instead of opening its link.
        if (view.hasOnClickListeners() && !(view instanceof Button)) {
            return view;
        }
        // Depth first in child order; the first match wins, and null comes back when nothing in
        // the subtree qualifies.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void eachViewHidesItselfOnAnEmptyAnswerOrAFailedRequest() throws Exception {
        // Port 0 lets the system pick a free port, read back below; every path answers 200 with an
        // empty data array.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "{\"data\":[]}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        empty.start();
        String emptyAnswer = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        String failing = TalrevexExample.start() + "/no-such-server/";
        // Kept so the finally block puts the property back for the tests that follow.
        String standIn = System.getProperty("talrevex.ad.url");
        try {
            for (String url : new String[] {emptyAnswer, failing}) {
                System.setProperty("talrevex.ad.url", url);
                // Each pass sets the property before open() builds a new screen, and every view
                // must end hidden.
                for (View ad : TalrevexExample.open()) {
                    assertEquals(ad.getClass().getName() + " " + url, "hidden", TalrevexExample.shows(ad));
                }
            }
        } finally {
            System.setProperty("talrevex.ad.url", standIn);
            empty.stop(0);
        }
    }

    @Test
    public void aCloseButtonHidesItsAd() throws Exception {
        TalrevexExample.start();
        List<View> ads = TalrevexExample.open();
        // Indices 6, 7, 8 and 13 are the dice view, the two shadow views and the full view, whose
        // close button is a direct child.
        for (int i : new int[] {6, 7, 8, 13}) {
            closeButton(ads.get(i)).performClick();
            assertEquals(ads.get(i).getClass().getName(), View.GONE, ads.get(i).getVisibility());
        }
        // the zipper video's button stops the video and shrinks it away
        VideoView video = (VideoView) ((ViewGroup) ads.get(10)).getChildAt(1);
        closeButton(ads.get(10)).performClick();
        // Advances the main looper's clock by 3.5 seconds so delayed UI work queued by the click
        // runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(video.isPlaying());
        // describe skips views that are not visible, so this result means the video and its button
        // are gone from view while the cover stays.
        assertEquals("picture cover.png", TalrevexExample.shows(ads.get(10)));
    }

    private static Button closeButton(View ad) {
        // Only direct children are searched; the first Button wins, and null comes back when there
        // is none.
        ViewGroup group = (ViewGroup) ad;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return (Button) group.getChildAt(i);
            }
        }
        return null;
    }
}
