/*
 * Splash screen that reads the first-start flag, builds the API and session helpers, and starts
 * VersionCheckTask with this activity; the back button is ignored while it shows.
 */
package com.jalvemex.music.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.jalvemex.music.R;
import com.jalvemex.music.UserSession;
import com.jalvemex.music.d.JalvemexApi;

import java.io.File;

public class SplashScreen extends Activity {
    private static final String TAG = SplashScreen.class.getSimpleName();
    Boolean firstStart;
    static int splashDelay = 1000;
    JalvemexApi jalvemexApi;
    Context context;
    UserSession userSession;
    /**
     * Asks the API to reload the gallery and logs the result; exceptions are logged, not rethrown.
     */
    Runnable galleryReloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i(TAG, "GalleryReload: " + jalvemexApi.reloadGallery());
            } catch (Exception e) {
                Log.i(TAG, e.toString());
            }
        }
    };
    private ProgressBar progressBar;

    /**
     * Depth-first: children are deleted before their directory, since File.delete cannot remove a
     * non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    @Override
    public void onBackPressed() {
        // Disable Back button
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Retrieve user preferences
        SharedPreferences prefs = getSharedPreferences("jalvemexMusicCache",
                Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        firstStart = prefs.getBoolean("user_first_start_application", false);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        jalvemexApi = new JalvemexApi(this);
        userSession = new UserSession(this);
        context = this;
        // Started last, after all fields it may need are assigned.
        new VersionCheckTask(this).execute();
    }
}
