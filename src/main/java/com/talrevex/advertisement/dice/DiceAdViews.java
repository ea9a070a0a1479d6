/*
 * Builds the square ad's two children. The image is added first and the close button second, so in
 * the RelativeLayout the button is drawn over the image. The builder needs context, prefs and
 * container to be set already.
 */
package com.talrevex.advertisement.dice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

import java.io.InputStream;

public class DiceAdViews {

	static void build(DiceAdState state) {
		createImageView(state);
		createCloseButton(state);
	}
	
	/**
	 * The button is a fixed 64×64 px and has no layout rules, so it sits at the container's
	 * top-left corner.
	 */
	private static void createCloseButton(DiceAdState state ) {
		state.closeButton = new Button(state.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(64,64);
		state.closeButton.setLayoutParams(params);
		// If the asset is missing or cannot be decoded, the stack trace is printed and the button
		// keeps its default background. It is still added.
		try {
			InputStream ims = state.context.getAssets().open("close_btm.png");
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			state.closeButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bmp));
		    ims.close();
		} catch (Exception e) {  
		    e.printStackTrace();  
		}
		// The button stays hidden until the ad image finishes loading.
		state.closeButton.setVisibility(View.GONE);
		state.container.addView(state.closeButton);
	}

	/**
	 * 画像の表示領域の作成
	 */
	private static void createImageView(DiceAdState state) {
		state.image = new SmartImageView(state.context);
		// The image is square, with each side equal to mdbsRateX times 200, truncated. For
		// example, 1.5 gives 300×300 px. If the key is missing, the image has zero size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int)(state.prefs.getFloat("mdbsRateX", 0f)*200),
				(int)(state.prefs.getFloat("mdbsRateX", 0f)*200));
		state.image.setLayoutParams(params);
		state.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		state.container.addView(state.image);
	}

}
