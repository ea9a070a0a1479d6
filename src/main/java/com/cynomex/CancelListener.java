/*
 * Reports a cancelled dialog to its AdView through onDialogClosed.
 */
package com.cynomex;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final AdView adView;
    CancelListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        adView.onDialogClosed();
    }
}
