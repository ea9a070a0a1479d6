/*
 * Creates the banner's image child and adds it to the container. This needs context, prefs and
 * container to be set already.
 */
package com.talrevex.advertisement.bottom.smail;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

public class BottomAdViews {

	static void build(BottomAdState state) {
		createImageView(state);
	}
	
	/**
	 * 画像の表示領域の作成
	 */
	private static void createImageView(BottomAdState state) {
		state.image = new SmartImageView(state.context);
		// The image fills the width, and its height is the stored mdbsRateX value times 100,
		// truncated to int. For example, 1.5 gives 150 px. If the key is missing, the height is 0.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int)(state.prefs.getFloat("mdbsRateX", 0f)*100));
		state.image.setLayoutParams(params);
		state.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		state.container.addView(state.image);
	}

}
