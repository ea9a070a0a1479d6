/*
 * Creates the large ad's full-width image and adds it to the host view in the shared state.
 */
package com.talrevex.advertisement.bottom.big;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

public class AdBottomLayout{
	
	static void setup(AdBottomState state) {
		createImage(state);
	}


	private static void createImage( AdBottomState state) {
		state.image=new SmartImageView(state.context);
		// Height is mdbsRateX times 300, truncated; a rate of 1.5 gives 450, and a missing key
		// gives 0.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ((state.prefs.getFloat("mdbsRateX", 0.0f))*300));
		
		state.image.setLayoutParams(params);		
		state.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		state.view.addView(state.image);
	}
	
}
