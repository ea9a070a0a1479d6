/*
 * Builds the image ad's three children inside the container, sized from the mdbsRateX float in the
 * shared preferences (0 when absent, giving zero-height images). Children are added as background,
 * ad image, close button, so the close button draws on top; with no position rules, all sit at the
 * top-left.
 */
package com.talrevex.advertisement.zipper.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

import java.io.InputStream;

public class AdZipperImageLayout {
    static void build(AdZipperImageState state) {
        addBackgroundImage(state);
        addAdImage(state);
        addCloseButton(state);
    }

    private static void addCloseButton(AdZipperImageState state) {
        state.closeButton = new Button(state.context);
        // 64 by 64 pixels, not scaled by mdbsRateX.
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
        state.container.addView(state.closeButton);
    }

    private static void addBackgroundImage(AdZipperImageState state) {
        state.backgroundImage = new SmartImageView(state.context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (state.prefs.getFloat("mdbsRateX", 0F) * 100));
        state.backgroundImage.setLayoutParams(lp);
        state.backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        state.container.addView(state.backgroundImage);
    }

    private static void addAdImage(AdZipperImageState state) {
        state.adImage = new SmartImageView(state.context);
        // Ad image height is 440 × mdbsRateX; a rate of 1.5 gives 660.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (state.prefs.getFloat("mdbsRateX", 0F) * 440));
        state.adImage.setLayoutParams(lp);
        state.adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        state.container.addView(state.adImage);
    }
}
