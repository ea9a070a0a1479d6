/*
 * Dismiss listener that forwards to a CloseCallback. A null callback is allowed and then nothing
 * runs.
 */
package com.cynomex;

import android.content.DialogInterface;

final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    final CloseCallback callback;

    DismissCallbackListener(CloseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The public showOptOutDialog overload passes a null callback, so this check is needed.
        if(callback!=null) {
            callback.onClose();
        }
    }
}
