/*
 * Adds the ad image and then the play/pause button to the media view, storing both in
 * MediaViewState for the controller's listeners.
 */
package com.talrevex.advertisement.media;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

public class MediaViewBuilder {
	
	static void buildLayout(MediaViewState state) {
		// The image goes in before the button so that the later child, the button, is drawn on top
		// of it. Neither view has layout rules, so both sit at the top-left.
		buildImage(state);
		buildButton(state);
	}

	private static void buildButton(MediaViewState state) {
		state.toggleButton = new Button(state.context);	
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(50, 50);		
		state.toggleButton.setLayoutParams(buttonParams);
		
		state.mediaView.addView(state.toggleButton);
	}
	
	private static void buildImage(MediaViewState state) {
		state.imageView = new SmartImageView(state.context);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		state.imageView.setLayoutParams(imageParams);
		state.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		state.mediaView.addView(state.imageView);

	}
}
