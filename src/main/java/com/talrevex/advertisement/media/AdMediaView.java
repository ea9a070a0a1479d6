package com.talrevex.advertisement.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.screen.ScreenScaler;

/**
 * Image ad with a play/pause button for its media stream. Hides itself when loading fails or
 * returns no ads.
 */
public class AdMediaView extends RelativeLayout {

	private MediaPlayerController controller;

	public AdMediaView(Context context) {
		super(context);
		initMedia(context);
	}

	public AdMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMedia(context);
	}

	private void initMedia(Context context) {
		controller = new MediaPlayerController();
		ScreenScaler screen = new ScreenScaler();
		screen.setDesignSize(640, 1136);
		// Scaling is applied before the controller builds its layout.
		screen.apply(context);

		controller.init(context, this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		controller.restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The player holds its decoder and stream, and may still play, until it is released.
		controller.release();
		super.onDetachedFromWindow();
	}

	/**
	 * 指定是否循环播放广告，true：循环，false：不循环
	 */
	public void setLooping(boolean looping) {
		// Forwarded to the MediaPlayer, and kept for the one made when the view is attached again.
		// The constructors always run init first, so the controller exists.
		controller.setLooping(looping);
	}

}
