/*
 * Reports a dismissed dialog to its AdView through onDialogClosed.
 */
package com.cynomex;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final AdView adView;
    DismissListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        adView.onDialogClosed();
    }
}
