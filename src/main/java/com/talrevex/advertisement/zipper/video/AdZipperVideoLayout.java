/*
 * Builds the video ad's four children inside the container, sized from the mdbsRateX float in the
 * shared preferences (0 when absent). They are added as cover image, video, close button, progress
 * bar, so the spinner draws above the video and the close button above both. Only the spinner has
 * a position rule, which centres it.
 */
package com.talrevex.advertisement.zipper.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.project.util.image.SmartImageView;

import java.io.InputStream;

public class AdZipperVideoLayout {
    static void build(AdZipperVideoState state) {
        addCoverImage(state);
        addVideoView(state);
        addCloseButton(state);
        addProgressBar(state);
    }

    private static void addProgressBar(AdZipperVideoState state) {
        state.progressBar = new ProgressBar(state.context);
        // Square spinner of 92 × mdbsRateX per side; a rate of 1.5 gives 138.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (state.prefs.getFloat("mdbsRateX", 0F) * 92),
                (int) (state.prefs.getFloat("mdbsRateX", 0F) * 92));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        state.progressBar.setLayoutParams(lp);
        state.container.addView(state.progressBar);
    }

    private static void addCoverImage(AdZipperVideoState state) {
        state.coverImage = new SmartImageView(state.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100));
        state.coverImage.setLayoutParams(lp);
        state.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        state.container.addView(state.coverImage);
    }

    private static void addCloseButton(AdZipperVideoState state) {
        state.closeButton = new Button(state.context);
        // Fixed 64-pixel square, independent of mdbsRateX.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(64, 64);
        state.closeButton.setLayoutParams(lp);
        try {
            InputStream ims = state.context.getAssets().open("close_btm.png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            state.closeButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bitmap));
            ims.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hidden until the video is prepared, so it cannot collapse a video that has not started.
        state.closeButton.setVisibility(View.GONE);
        state.container.addView(state.closeButton);
    }

    private static void addVideoView(AdZipperVideoState state) {
        state.videoView = new VideoView(state.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (state.prefs.getFloat("mdbsRateX", 0F) * 350));
        state.videoView.setLayoutParams(lp);
        state.container.addView(state.videoView);
    }
}
