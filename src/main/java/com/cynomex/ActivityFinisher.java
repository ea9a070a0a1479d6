/*
 * Implements the close callback by finishing the AdActivity it was built with.
 */
package com.cynomex;

class ActivityFinisher implements CloseCallback {
    final AdActivity activity;
    ActivityFinisher(AdActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClose() {
        activity.finish();
    }
}
