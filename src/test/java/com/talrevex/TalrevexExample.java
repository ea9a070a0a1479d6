/*
 * Drives the example screen under Robolectric and turns each ad view into a short text
 * description. start() resets the captured media player, gives Robolectric's player a fixed stream
 * length and starts the ad server. open() builds the activity and calls settle(), which loops
 * through runUntil() until every view is hidden or shows content with its pictures loaded. shows()
 * walks a view tree through describe(), naming pictures by matching bitmaps against PICTURES,
 * which picture() fills on first use.
 */
package com.talrevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.project.util.image.SmartImageView;
import com.talrevex.example.TalrevexExampleActivity;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * The talrevex example: starts the stand-in ad server, opens TalrevexExampleActivity under
 * Robolectric, lets the requests and image loads come back, and prints what each ad view shows.
 * Run with: mvn -q test -Dtest=TalrevexExample. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class TalrevexExample {

    /** The first MediaPlayer made since start(): the media ad's. */
    static MediaPlayer audio;

    /**
     * Maps a key from key() to the served file or asset name it was decoded from; filled on the
     * first picture() call and kept for the rest of the run.
     */
    private static final Map<String, String> PICTURES = new HashMap<String, String>();

    @Test
    public void run() throws Exception {
        System.out.println("Stand-in ad server at " + start());
        for (View ad : open()) {
            // Drops the package prefix, so com.talrevex.advertisement.dice.AdDiceView prints as
            // dice.AdDiceView, left-aligned in 42 columns.
            String name = ad.getClass().getName().substring("com.talrevex.advertisement.".length());
            System.out.printf("%-42s %s%n", name, shows(ad));
        }
    }

    /** Starts the stand-in; Robolectric's MediaPlayer plays no stream, so it is told each one's length. */
    static String start() {
        // Reset so the create listener below captures the first player made after this call, not
        // one from an earlier test.
        audio = null;
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source is reported as 30000 ms long with no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(30000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                if (audio == null) {
                    audio = player;
                }
            }
        });
        return StandInServer.start();
    }

    /** Opens the example screen, waits until each ad view shows its ad or hides, and returns them. */
    static List<View> open() throws Exception {
        Activity activity = Robolectric.buildActivity(TalrevexExampleActivity.class).setup().get();
        // The content frame holds the ScrollView, whose one child is the vertical list, so the
        // list's children are the ads in the activity's order.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        list = (ViewGroup) list.getChildAt(0);
        List<View> ads = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ads.add(list.getChildAt(i));
        }
        settle(ads.toArray(new View[0]));
        // Robolectric's VideoView plays no stream either: it is told that its stream is ready.
        VideoView video = (VideoView) ((ViewGroup) ads.get(10)).getChildAt(1);
        if (shadowOf(video).getVideoURIString() != null) {
            shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        }
        return ads;
    }

    /**
     * Runs the UI thread until each ad view is hidden, or shows a picture, a text, a page or a video
     * and has all its pictures.
     */
    static void settle(final View... ads) throws Exception {
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean settled = true;
                for (View ad : ads) {
                    // && binds tighter than ||, so an ad is settled when gone, or when it both
                    // shows something and has every SmartImageView filled; &= still checks every
                    // ad.
                    settled &= ad.getVisibility() == View.GONE || showsSomething(ad) && picturesLoaded(ad);
                }
                return settled;
            }
        });
    }

    /** Runs the UI thread, 50 ms at a time, while the background work comes back, until done. */
    static void runUntil(Callable<Boolean> done) throws Exception {
        // Each round tests done first, then sleeps 50 ms of real time for background threads and
        // runs 50 ms of main looper time; after 200 rounds, about 10 seconds, it returns without
        // error.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static boolean picturesLoaded(View view) {
        // One SmartImageView without a drawable anywhere in the subtree makes the subtree
        // unloaded; views of other types pass.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!picturesLoaded(((ViewGroup) view).getChildAt(i))) {
                return false;
            }
        }
        return !(view instanceof SmartImageView) || ((ImageView) view).getDrawable() != null;
    }

    private static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A visible view counts through its own drawable, loaded page, video address or non-empty
        // text; failing that, some visible descendant must count.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null
                || view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null
                || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** What an ad view shows, such as: picture square.png, close button. */
    static String shows(View ad) throws Exception {
        if (ad.getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        StringBuilder shows = new StringBuilder();
        describe(ad, shows);
        // Audio state is added only for the view whose class is named AdMediaView, read from the
        // player captured since start().
        if (ad.getClass().getSimpleName().equals("AdMediaView") && audio != null) {
            shows.append(audio.isPlaying() ? ", audio playing" : ", audio stopped");
        }
        // Each part begins with ", ", so substring(2) drops the first separator; no parts at all
        // gives nothing.
        return shows.length() == 0 ? "nothing" : shows.substring(2);
    }

    private static void describe(View view, StringBuilder shows) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView since a Button is a TextView; close_btm.png gives close
        // button, an unmatched bitmap a picture button, a non-bitmap background a button.
        if (view instanceof Button) {
            String icon = picture(view.getBackground());
            shows.append(", ").append(icon == null ? "a button" : icon.replace("_btm.png", "") + " button");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            shows.append(", picture ").append(picture(((ImageView) view).getDrawable()));
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            shows.append(", page ").append(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof VideoView) {
            shows.append(", video ").append(shadowOf((VideoView) view).getVideoURIString())
                    .append(((VideoView) view).isPlaying() ? " (playing)" : "");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shows.append(", text \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof Gallery) {
            // The position is zero based, so the first of three items reads banner 1 of 3; the
            // gallery's children are described after it.
            shows.append(", banner ").append(((Gallery) view).getSelectedItemPosition() + 1).append(" of ")
                    .append(((Gallery) view).getCount());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), shows);
        }
    }

    /** The name of the served picture or asset that a drawable shows, or null if none. */
    private static String picture(Drawable drawable) throws Exception {
        if (PICTURES.isEmpty()) {
            // The talrevex resource folder beside StandInServer is listed as a File, so it must be
            // a directory on disk.
            for (String name : new File(StandInServer.class.getResource("talrevex").toURI()).list()) {
                InputStream served = StandInServer.class.getResourceAsStream("talrevex/" + name);
                PICTURES.put(key(BitmapFactory.decodeStream(served)), name);
            }
            for (String name : new String[] {"close_btm.png", "play_btm.png", "stop_btm.png"}) {
                InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(name);
                PICTURES.put(key(BitmapFactory.decodeStream(asset)), name);
            }
        }
        // Only bitmap drawables can be matched; a known bitmap gives its file name and any other
        // bitmap gives a picture.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        String name = PICTURES.get(key(((BitmapDrawable) drawable).getBitmap()));
        return name == null ? "a picture" : name;
    }

    private static String key(Bitmap bitmap) {
        // A bitmap is told apart only by width, height and the colour of pixel (2, 2), so it must
        // be at least 3 by 3; a 320 by 50 bitmap with that pixel at -1 keys as 320x50/-1, and
        // bitmaps agreeing on all three share one key, the later put winning.
        return bitmap.getWidth() + "x" + bitmap.getHeight() + "/" + bitmap.getPixel(2, 2);
    }
}
