/*
 * Adds an ad image and then a transparent web view to the host view, each full width and mdbsRateX
 * times 100 high, for the controller to switch between.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

public class AdRotatorLayout {

	static void setup(AdRotatorState state) {
		createImage(state);
		// Order sets stacking: the web view, added last, is drawn above the image in the
		// RelativeLayout.
		createWebView(state);
	}

	// ウェブビュー用
	@SuppressLint("ResourceAsColor")
	private static void createWebView(AdRotatorState state) {
		state.webView=new WebView(state.context);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ((state.prefs.getFloat("mdbsRateX", 0.0f))*100));
		state.webView.setLayoutParams(params);		
		
		//背景の指定
		state.webView.setBackgroundColor(Color.TRANSPARENT);
		
		state.view.addView(state.webView);
	}
	
	// イメージ用
	private static void createImage(AdRotatorState state) {
		state.image = new SmartImageView(state.context);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ((state.prefs.getFloat("mdbsRateX", 0f))*100));
		state.image.setLayoutParams(params);		
		state.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		state.view.addView(state.image);
	}

}
