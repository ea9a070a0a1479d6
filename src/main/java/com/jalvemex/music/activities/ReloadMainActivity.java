package com.jalvemex.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by the logout just before the process exits: the app starts again from the splash
 * screen in a new task, with nothing of the old session left.
 */
public class ReloadMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
