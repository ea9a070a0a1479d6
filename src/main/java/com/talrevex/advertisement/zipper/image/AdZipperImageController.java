/*
 * Drives an expanding image ad inside its container: init builds the child views, wires listeners,
 * then requests ad slot "13". The loaded JSON fills the shared state's ad list, one entry is
 * picked by weight and its images are shown. Clicking the container opens the picked link. The
 * close button, or hideTask posted after the ad's delay, shrinks the ad image over three seconds
 * and then hides it and the close button.
 */
package com.talrevex.advertisement.zipper.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;
import com.project.util.screen.MatrixFactory;

/**
 * 展开式广告：图片文件广告
 */
public class AdZipperImageController {
    /**
     * Created in init; every listener and the collapse animation read the views and the picked
     * index from it.
     */
    AdZipperImageState state;
    Handler handler = new Handler();
    /**
     * Posted with the ad's collapse delay once ads load; runs collapseAd on the handler's thread.
     */
    Runnable hideTask = new CollapseTask(this);

    private AdRequester adLoader;

    private void bindListeners() {
        state.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a load finishes, or after an empty load, do nothing.
                if (state.adList == null || state.adList.size() == 0) {
                    return;
                }
                AdItem ad = state.adList.get(state.currentIndex);

                // 如果没有设置url则不作动作
                if (!ad.linkUrl.startsWith("http")) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(ad.linkUrl));
                state.context.startActivity(intent);
            }
        });
        state.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseAd();
            }
        });
        adLoader.setListener(new AdListener() {
            @Override
            public void onLoaded(String json) {
                AdJsonParser parser = new AdJsonParser();
                state.adList = parser.parse(json);
                // An empty list hides the whole container and posts no collapse.
                if (state.adList.size() == 0) {
                    state.container.setVisibility(View.GONE);
                    return;
                }

                // Weights are added one per entry in list order, so the picked number is an index
                // into adList.
                WeightedRandomPicker picker = new WeightedRandomPicker();
                for (int i = 0; i < state.adList.size(); ++i) {
                    picker.addWeight(state.adList.get(i).weight);
                }
                state.currentIndex = picker.pick();
                state.adImage.setImageUrl(state.adList.get(state.currentIndex).imageUrl);
                state.backgroundImage.setImageUrl(state.adList.get(state.currentIndex).backgroundUrl);
                try {
                    // collapseDelay is in seconds: "5" posts hideTask after 5000 ms, "0" leaves
                    // the ad open, and a non-numeric value throws and is swallowed, so no collapse
                    // is scheduled.
                    int delaySeconds = Integer
                            .valueOf(state.adList.get(state.currentIndex).collapseDelay);
                    if (delaySeconds != 0) {
                        handler.postDelayed(hideTask, delaySeconds * 1000);
                    }
                } catch (Exception e) {
                    return;
                }
            }

            @Override
            public void onFailed() {
                state.container.setVisibility(View.GONE);
            }
        });
    }

    final void collapseAd() {
        if (state.adImage == null || !state.adImage.isShown()) {
            return;
        }

        // The tag is the done flag: false while shrinking, set true when the floor height is
        // reached so that the next frame cancels and hides.
        state.adImage.setTag(false);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // 停止动作，隐藏组件
                if ((Boolean) state.adImage.getTag()) {
                    cancel();
                    state.adImage.setVisibility(View.GONE);
                    state.closeButton.setVisibility(View.GONE);
                }
                // 正在执行
                else {
                    // Height is recomputed from the currently measured height, which earlier
                    // frames already reduced, so the shrink compounds: a measured 440 at time 0.5
                    // gives 220.
                    int newHeight = state.adImage.getMeasuredHeight()
                            - (int) (state.adImage.getMeasuredHeight() * interpolatedTime);
                    // The floor is 100 × mdbsRateX; reaching it pins the height there and marks
                    // the animation done.
                    if (newHeight <= (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100)) {
                        newHeight = (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100);
                        state.adImage.setTag(true);
                    }
                    state.adImage.getLayoutParams().height = newHeight;
                    state.adImage.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(3000);
        state.adImage.startAnimation(animation);
    }

    void init(AdZipperImageView container, Context context) {
        state = new AdZipperImageState(this);
        state.context = context;
        state.container = container;

        // 生成基础矩阵
        MatrixFactory factory = new MatrixFactory();
        factory.setBaseSize(640, 1136);
        factory.generate(state.context);
        state.prefs = state.context.getSharedPreferences(
                "MdbsUserData", Context.MODE_PRIVATE);

        // Views must exist before bindListeners attaches to them, and the listener must be set
        // before request so the response is handled.
        AdZipperImageLayout.build(state);
        adLoader = new AdRequester();
        bindListeners();
        adLoader.request(state.context, "13");
    }
}
