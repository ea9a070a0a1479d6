/*
 * Drives an expanding video ad: init builds the views, wires listeners, then requests ad slot
 * "14". On load it clears the per-day played flags when the stored cycle time has passed, picks an
 * entry by weight, and plays it unless it is time-limited and already played this cycle. Playback
 * starts in the prepared listener. Completion or the close button stops the video and shrinks it
 * over three seconds before hiding it. Views, preferences and the ad list come from the state
 * object built by the host view.
 */
package com.talrevex.advertisement.zipper.video;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.BooleanFileStore;
import com.talrevex.ad.net.WeightedRandomPicker;

import java.util.Calendar;

public class AdZipperVideoController {

    private AdRequester adLoader;

    final void hideVideo(final AdZipperVideoState state) {
        // 停止播放视频
        if (state.progressBar.isShown()) {
            state.progressBar.setVisibility(View.GONE);
        }
        state.videoView.stopPlayback();
        // Same done-flag tag and compounding shrink to 100 × mdbsRateX as the image collapse; the
        // tag must be reset here before the animation reads it.
        state.videoView.setTag(false);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // 停止动作，隐藏组件
                if ((Boolean) state.videoView.getTag()) {
                    cancel();
                    state.videoView.setVisibility(View.GONE);
                    state.closeButton.setVisibility(View.GONE);
                }
                // 正在执行
                else {
                    int newHeight = state.videoView.getMeasuredHeight()
                            - (int) (state.videoView.getMeasuredHeight() * interpolatedTime);
                    if (newHeight <= (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100)) {
                        newHeight = (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100);
                        state.videoView.setTag(true);
                    }
                    state.videoView.getLayoutParams().height = newHeight;
                    state.videoView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(3000);
        state.videoView.startAnimation(animation);
    }

    private void bindListeners(final AdZipperVideoState state) {
        state.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.adList == null || state.adList.size() == 0) {
                    return;
                }
                AdItem ad = state.adList.get(state.currentIndex);
                // 如果没有设置url则不作动作
                if (!ad.linkUrl.startsWith("http")) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl));
                state.context.startActivity(intent);
            }
        });

        // Completion collapses the view just as the close button does.
        state.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideVideo(state);
            }
        });

        state.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A mute value of "1" silences the player; playback starts only here, once the
                // source set in playAd is prepared, and this is also when the close button first
                // appears.
                if ("1".equals(state.adList.get(state.currentIndex).mute)) {
                    mp.setVolume(0f, 0f);
                }
                state.videoView.start();
                state.progressBar.setVisibility(View.GONE);
                state.closeButton.setVisibility(View.VISIBLE);
            }
        });

        state.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVideo(state);
            }
        });

        adLoader.setListener(new AdListener() {
            @Override
            public void onLoaded(String json) {
                AdJsonParser parser = new AdJsonParser();
                state.adList = parser.parse(json);
                if (state.adList.size() == 0) {
                    state.container.setVisibility(View.GONE);
                    return;
                }

                Calendar calendar = Calendar.getInstance();
                // in epoch milliseconds, the unit of zipper_video_clock_cycle
                long now = calendar.getTimeInMillis();
                BooleanFileStore store = new BooleanFileStore(state.context, "ZipperVideo");
                // zipper_video_clock_cycle holds the next local midnight. Once it has passed, or is unset and
                // reads 0, the played flags are cleared and a new cycle starts.
                if (state.prefs.getLong("zipper_video_clock_cycle", 0) < now) {
                    // The store is cleared and reopened before any flag is read, so every
                    // time-limited ad counts as unplayed in the new cycle.
                    store.clear();
                    store = new BooleanFileStore(state.context, "ZipperVideo");
                    // Midnight is set and then one day added: a load at 15:30 stores the following
                    // 00:00:00, with the millisecond field left as it was.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.DATE, 1);
                    SharedPreferences.Editor editor = state.prefs.edit();
                    editor.putLong("zipper_video_clock_cycle", calendar.getTimeInMillis());
                    editor.commit();
                }

                WeightedRandomPicker picker = new WeightedRandomPicker();
                for (int i = 0; i < state.adList.size(); ++i) {
                    // A time-limited ad whose flag reads false gets weight "-1" instead of its
                    // own; getOrStore is given "true" as the value for ads not yet stored.
                    if ("1".equals(state.adList.get(i).timeLimited)) {
                        if (!store.getOrStore(state.adList.get(i).adId, "true")) {
                            picker.addWeight("-1");
                        }
                        else {
                            picker.addWeight(state.adList.get(i).weight);
                        }
                    }
                    else {
                        picker.addWeight(state.adList.get(i).weight);
                    }
                }
                // The picked number indexes adList because the weights were added one per entry in
                // list order.
                state.currentIndex = picker.pick();
                // 如果不是限时广告
                if ("0".equals(state.adList.get(state.currentIndex).timeLimited)) {
                    // Only the exact string "0" reaches here; any other timeLimited value goes
                    // through the played-flag check below.
                    playAd(state);
                    store.rewriteExcept(state.adList.get(state.currentIndex).adId);
                    return;
                }
                // 如果是限时广告，且本周期内还未播放
                if (store.getOrStore(state.adList.get(state.currentIndex).adId, "true")) {
                    playAd(state);
                    // Marking the ad false after starting playback means the next load in the same
                    // cycle skips it.
                    store.update(state.adList.get(state.currentIndex).adId, false);
                }
                else {
                    // With nothing to play, the empty video view is collapsed and hidden.
                    hideVideo(state);
                }
            }

            @Override
            public void onFailed() {
                state.container.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Layout comes first so the listeners have views to attach to, and the listener is set before
     * request so the response reaches it.
     */
    void init(final AdZipperVideoState state) {
        AdZipperVideoLayout.build(state);
        adLoader = new AdRequester();
        bindListeners(state);
        adLoader.request(state.context, "14");
    }

    public void playAd(AdZipperVideoState state) {
        // An empty videoUrl leaves the video view without a source and the cover image unset.
        if (!"".equals(state.adList.get(state.currentIndex).videoUrl)) {
            // 视屏路径
            String videoUrl = state.adList.get(state.currentIndex).videoUrl;
            state.videoView.setVideoURI(Uri.parse(videoUrl));
            state.videoView.requestFocus();
            // 如果有封面图片，显示封面图片
            if (!"".equals(state.adList.get(state.currentIndex).imageUrl)) {
                // The cover image is loaded only when both the video and image URLs are non-empty.
                state.coverImage.setImageUrl(state.adList.get(state.currentIndex).imageUrl);
            }
        }
    }
}
