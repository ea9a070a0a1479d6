package com.cynomex;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the opt-out dialog for the app key in EXTRA_APP_KEY and finishes when it closes.
 */
public class AdActivity extends Activity {
    public static final String EXTRA_APP_KEY = "app_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OptOutDialog.showOptOutDialog(this, getIntent().getStringExtra(EXTRA_APP_KEY),
                new ActivityFinisher(this));
    }
}
