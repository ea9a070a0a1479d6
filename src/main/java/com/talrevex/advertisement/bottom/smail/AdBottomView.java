/*
 * Displays one banner advertisement that fills the view's width. The constructor builds a
 * BottomAdState, fills in the context, the container and the preferences, and then hands that
 * state to BottomAdLoader.load. The loader builds the image child, fetches the ad list and shows
 * one of the ads.
 */
package com.talrevex.advertisement.bottom.smail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.scale.ScreenScaler;

public class AdBottomView extends RelativeLayout {
	private BottomAdState adState;
	private BottomAdLoader loader;
	
	public AdBottomView(Context context) {
		super(context);
		
		init(context);
	}
	
	public AdBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	/**
	 * Both constructors run this. Context, container and prefs must all be set before loader.load,
	 * because the view builder reads prefs and adds its child to the container.
	 */
	private void init(Context context) {
		adState = new BottomAdState(this);
		
		loader = new BottomAdLoader();
		
		adState.context = context;
		adState.container = this;
		// The scaler is computed before load builds and sizes the child views.
		ScreenScaler scaler = new ScreenScaler();
		scaler.setBaseSize(640, 1136);
		scaler.calculate(adState.context);
		adState.prefs = adState.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		loader.load(adState);
	}
}
