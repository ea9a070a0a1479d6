/*
 * Turns AdView events into VideoAdActivity state: it notifies the controller and sets the activity
 * result.
 */
package com.cynomex;

import android.app.Activity;

class VideoAdListener implements AdListener2 {
    final VideoAdActivity activity;
    VideoAdListener(VideoAdActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAdClosed() {
        activity.controller.onClosed();
        activity.setResult(Activity.RESULT_OK);
        // A close sets RESULT_OK on the video activity but finishes its host activity.
        activity.hostActivity.finish();
    }

    @Override
    public void onAdLoaded(AdView adView) {
        activity.controller.onLoaded();
        activity.loading = false;
    }

    @Override
    public void onAdFailed(AdView adView, AdError error) {
        // A failure sets RESULT_CANCELED but leaves both activities open and the loading flag
        // unchanged.
        activity.controller.onFailed();
        //广告失败
        activity.setResult(Activity.RESULT_CANCELED);
    }
}
