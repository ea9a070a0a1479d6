package com.jalvemex.music.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvemex.music.R;
import com.jalvemex.music.fragments.SettingFragment;

/**
 * Hosts SettingFragment in content_frame, where CookieSyncTask also opens its web pages (with the
 * platform FragmentManager, whose back stack Back pops first).
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // FragmentActivity's Back pops only the support back stack.
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
