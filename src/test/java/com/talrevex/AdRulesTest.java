/*
 * Checks single ad views in a plain Activity, with TalrevexExample started before each test. Each
 * test builds views and places them as the activity's content. It waits on them through
 * TalrevexExample.settle, then advances the main looper's clock to drive their timers. Results are
 * read from children by position, from shared preferences or from the player. The last test
 * destroys its activity to show that timers and the player stop, then places the same views in a
 * new activity to show that they go on.
 */
package com.talrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.talrevex.ad.net.WeightedRandomPicker;
import com.talrevex.advertisement.banner.BannerView;
import com.talrevex.advertisement.bottom.rotator.smail.AdRotatorBottomView;
import com.talrevex.advertisement.full.AdFullView;
import com.talrevex.advertisement.marquee.AdMarqueeView;
import com.talrevex.advertisement.media.AdMediaView;
import com.talrevex.advertisement.zipper.image.AdZipperImageView;
import com.talrevex.advertisement.zipper.video.AdZipperVideoView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules of single ad views: the pick, the daily limit, the timers and the player. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * Host activity; the last test replaces it with one it can destroy.
     */
    private Activity activity;

    @Before
    public void startTheStandIn() {
        TalrevexExample.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void place(View... ads) throws Exception {
        // The ads share one LinearLayout set as the content view, which attaches them to the
        // activity's window.
        LinearLayout screen = new LinearLayout(activity);
        for (View ad : ads) {
            screen.addView(ad);
        }
        activity.setContentView(screen);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running every task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theWeightedPickFollowsTheWeightsAndSkipsExcludedAds() {
        WeightedRandomPicker picker = new WeightedRandomPicker();
        // Weights 0 and -1 must never be picked, and weight 3 should come up about three times as
        // often as weight 1.
        for (String weight : new String[] {"0", "3", "-1", "1"}) {
            picker.addWeight(weight);
        }
        int[] picks = new int[4];
        for (int i = 0; i < 400; i++) {
            picks[picker.pick()]++;
        }
        // Over 400 picks, indices 0 and 2 never come up, and index 1 beats index 3, which still
        // comes up at least once.
        assertEquals(0, picks[0] + picks[2]);
        assertTrue(picks[1] > picks[3] && picks[3] > 0);
        // With no positive weight, the pick falls back to index 0.
        WeightedRandomPicker nothingToShare = new WeightedRandomPicker();
        nothingToShare.addWeight("-1");
        nothingToShare.addWeight("0");
        assertEquals(0, nothingToShare.pick());
    }

    @Test
    public void fullAndZipperVideoAdsShowOnceADayEachOnItsOwnClock() throws Exception {
        assertEquals("full and video", onceADayAdsShown());
        // On the same day, neither ad is shown again.
        assertEquals("", onceADayAdsShown());
        // the next day: both clocks have passed
        activity.getSharedPreferences("MdbsUserData", 0).edit().putLong("clock_cycle", 0)
                .putLong("zipper_video_clock_cycle", 0).commit();
        assertEquals("full and video", onceADayAdsShown());
    }

    private String onceADayAdsShown() throws Exception {
        // New views on each call, so each check reads the stored clocks afresh.
        AdFullView full = new AdFullView(activity);
        final AdZipperVideoView video = new AdZipperVideoView(activity);
        place(full, video);
        TalrevexExample.settle(full);
        final VideoView player = (VideoView) video.getChildAt(1);
        TalrevexExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops once the player has a video URI or child 3 is no longer shown, whichever
                // the video ad reaches.
                return shadowOf(player).getVideoURIString() != null || !video.getChildAt(3).isShown();
            }
        });
        boolean videoShown = player.isShown() && shadowOf(player).getVideoURIString() != null;
        // Gives "full and video", "full", " and video" or "": with only the full ad shown, for
        // example, the result is "full".
        return (full.isShown() ? "full" : "") + (videoShown ? " and video" : "");
    }

    @Test
    public void theBannerMovesOnEveryEightSecondsUntouchedAndItsDotFollows() throws Exception {
        BannerView banner = new BannerView(activity);
        place(banner);
        TalrevexExample.settle(banner);
        Gallery gallery = (Gallery) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        assertEquals(3, dots.getChildCount());
        long now = SystemClock.uptimeMillis();
        // A touch-down with no release; the banner must still move on in its own time.
        gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(7000);
        // The page changes between 7 and 8.5 seconds after the touch.
        assertEquals(0, gallery.getSelectedItemPosition());
        idle(1500);
        assertEquals(1, gallery.getSelectedItemPosition());
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            colours[i] = ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor();
        }
        // Only the dot of the selected page, 1, is white; the other two share one colour.
        assertEquals(0xFF626167, colours[0]);
        assertEquals(Color.WHITE, colours[1]);
        assertEquals(0xFF626167, colours[2]);
        // Sixteen more seconds give two more steps, from page 1 to 2 and then back to 0.
        idle(16000);
        assertEquals("after the last page the first", 0, gallery.getSelectedItemPosition());
    }

    @Test
    public void theMarqueeScrollsItsTextInFromTheRightAgainAndAgain() throws Exception {
        AdMarqueeView marquee = new AdMarqueeView(activity);
        place(marquee);
        TalrevexExample.settle(marquee);
        View text = marquee.getChildAt(0);
        int start = text.getScrollX();
        idle(1000);
        // After one second the text has scrolled further, in whole steps of 5 pixels.
        assertTrue(text.getScrollX() > start && (text.getScrollX() - start) % 5 == 0);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        boolean rolledInAgain = false;
        // Over 200 ticks of 50 ms, ten seconds in all, the scroll never passes the screen width by
        // more than one step, and at some tick it equals minus the screen width, where the text
        // starts over from the right.
        for (int i = 0; i < 200; i++) {
            idle(50);
            assertTrue(text.getScrollX() <= screenWidth + 5);
            rolledInAgain |= text.getScrollX() == -screenWidth;
        }
        assertTrue(rolledInAgain);
    }

    @Test
    public void theZipperImageCollapsesAfterItsDelayOrOnItsCloseButton() throws Exception {
        AdZipperImageView closed = new AdZipperImageView(activity);
        AdZipperImageView timed = new AdZipperImageView(activity);
        place(closed, timed);
        TalrevexExample.settle(closed, timed);
        assertEquals("picture strip.png, picture zipper.png, close button", TalrevexExample.shows(timed));
        ((Button) closed.getChildAt(2)).performClick();
        // At 3.5 s closed has collapsed to the strip, while timed still shows all three parts.
        idle(3500);
        assertEquals("picture strip.png", TalrevexExample.shows(closed));
        assertEquals("picture strip.png, picture zipper.png, close button", TalrevexExample.shows(timed));
        // By 8.5 s timed has collapsed too.
        idle(5000);
        assertEquals("picture strip.png", TalrevexExample.shows(timed));
    }

    @Test
    public void theRotatorPicksAgainEveryEightSeconds() throws Exception {
        AdRotatorBottomView rotator = new AdRotatorBottomView(activity);
        place(rotator);
        TalrevexExample.settle(rotator);
        final ImageView image = (ImageView) rotator.getChildAt(0);
        WebView page = (WebView) rotator.getChildAt(1);
        // Clearing the image lets the wait below see a fresh pick.
        image.setImageDrawable(null);
        idle(5000);
        // No new pick comes within five seconds.
        assertNull(image.getDrawable());
        TalrevexExample.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertTrue(image.getDrawable() != null);
        // Each pick shows either the web page, with the deals page loaded, or the image, never
        // both.
        assertEquals(page.isShown(), shadowOf(page).getLastLoadedUrl().endsWith("/talrevex/deals.html"));
        assertEquals(page.isShown(), !image.isShown());
    }

    @Test
    public void theMediaAdPlaysItsStreamAndItsButtonPausesAndResumes() throws Exception {
        AdMediaView media = new AdMediaView(activity);
        place(media);
        Button toggle = (Button) media.getChildAt(1);
        // The toggle is pressed before the ad settles; after settling and 100 ms the audio plays
        // and the stop button shows.
        toggle.performClick();
        TalrevexExample.settle(media);
        idle(100);
        assertEquals("picture audio.png, stop button, audio playing", TalrevexExample.shows(media));
        // Each press swaps between stopped with the play button and playing with the stop button.
        toggle.performClick();
        assertEquals("picture audio.png, play button, audio stopped", TalrevexExample.shows(media));
        toggle.performClick();
        assertEquals("picture audio.png, stop button, audio playing", TalrevexExample.shows(media));
    }

    @Test
    public void aClosedScreenStopsTheTimersAndFreesThePlayerWhichGoOnWhenTheViewsArePlacedAgain() throws Exception {
        // A controller of its own, so this activity can be paused, stopped and destroyed.
        ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
        activity = closing.get();
        BannerView banner = new BannerView(activity);
        AdMarqueeView marquee = new AdMarqueeView(activity);
        AdRotatorBottomView rotator = new AdRotatorBottomView(activity);
        AdMediaView media = new AdMediaView(activity);
        place(banner, marquee, rotator, media);
        TalrevexExample.settle(banner, marquee, rotator, media);
        idle(100);
        MediaPlayer player = TalrevexExample.audio;
        assertTrue(player.isPlaying());

        closing.pause().stop().destroy();
        Gallery gallery = (Gallery) banner.getChildAt(0);
        int page = gallery.getSelectedItemPosition();
        View text = marquee.getChildAt(0);
        int scrolled = text.getScrollX();
        WebView web = (WebView) rotator.getChildAt(1);
        // A marker address: any page the rotator loaded after the destroy would replace it.
        web.loadUrl("about:blank");
        // Twenty seconds span more than two of the eight-second banner and rotator periods.
        idle(20000);
        assertEquals(page, gallery.getSelectedItemPosition());
        assertEquals(scrolled, text.getScrollX());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The destroyed media ad has released its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // placed on another screen, each goes on, the audio with a new player
        TalrevexExample.audio = null;
        // The LinearLayout is taken out of the closed activity's content parent, so it can become
        // another activity's content.
        ViewGroup views = (ViewGroup) banner.getParent();
        ((ViewGroup) views.getParent()).removeView(views);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(views);
        // 8.5 s after reattaching, the banner is one page on from where it stopped, wrapping after
        // three: page 2 goes to 0.
        idle(8500);
        assertEquals((page + 1) % 3, gallery.getSelectedItemPosition());
        assertTrue(text.getScrollX() != scrolled);
        assertFalse("about:blank".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("picture audio.png, stop button, audio playing", TalrevexExample.shows(media));
    }
}
