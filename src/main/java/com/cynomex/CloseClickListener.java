/*
 * Click listener that dismisses the AdView's current dialog, which must be non-null when clicked.
 */
package com.cynomex;

import android.view.View;

class CloseClickListener implements View.OnClickListener{

    final AdView adView;
    CloseClickListener(AdView adView){
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.dialog.dismiss();
    }
}
