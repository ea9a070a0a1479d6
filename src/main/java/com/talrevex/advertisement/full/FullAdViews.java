/*
 * Builds the full-screen ad's children in this order: image, web view, close button. Later
 * children draw on top, so the web view covers the image and the close button sits above both. The
 * image and the web view both fill the container, and render chooses which one is visible.
 */
package com.talrevex.advertisement.full;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

import java.io.InputStream;

public class FullAdViews {

	static void build(FullAdState state) {
		createImageView(state);
		createWebView(state);
		createCloseButton(state);
	}
	
	@SuppressLint("ResourceAsColor")
	private static void createWebView(FullAdState state ) {
		state.webView = new WebView(state.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		state.webView.setLayoutParams(params);
		// The transparent background lets anything behind the web view show through where the page
		// does not paint.
		state.webView.setBackgroundColor(Color.TRANSPARENT);
		state.container.addView(state.webView);
	}

	/**
	 * 画像の表示領域の作成
	 */
	private static void createImageView(FullAdState state) {
		state.image = new SmartImageView(state.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// With CENTER scaling the image is not resized. It is centred, and cropped if it is larger
		// than the view.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		state.image.setLayoutParams(params);
		state.image.setScaleType(ImageView.ScaleType.CENTER);
		state.container.addView(state.image);
	}
	
	/**
	 * The button is a fixed 64×64 px and has no rules, so it sits at the top-left corner.
	 */
	private static void createCloseButton(FullAdState state ) {
		state.closeButton = new Button(state.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(64,64);
		state.closeButton.setLayoutParams(params);
		// If the asset fails to open or decode, the error is silently ignored and the button keeps
		// its default background.
		try {
			InputStream ims = state.context.getAssets().open("close_btm.png");
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			state.closeButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bmp));
		    ims.close();
		} catch (Exception e) {  
		}
		// The button is hidden until the ad image finishes loading in render.
		state.closeButton.setVisibility(View.GONE);
		state.container.addView(state.closeButton);
	}
}
