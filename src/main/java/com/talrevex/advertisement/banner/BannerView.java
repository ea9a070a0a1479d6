/*
 * Self-starting ad banner: construction stores the context and preferences in a fresh BannerState
 * and starts a BannerController at once, so ads are requested as soon as the view is built.
 * Attaching to a window starts or resumes the controller's tick, and detaching removes it. The
 * setters push styling into the state.
 */
package com.talrevex.advertisement.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout
{
	private BannerState state;
	private BannerController controller;
	
	public BannerView(Context context)
	{
		super(context);
		setup(context);
	}
	
	public BannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setup(context);
	}
	
	private void setup(Context context)
	{
		state = new BannerState(this);
		state.context = context;
		state.bannerView = this;
		
		com.project.util.screen.ScreenScaler helper = new com.project.util.screen.ScreenScaler();
		helper.setBaseSize(640, 1136);
		helper.measure(state.context);
		
		// These preferences supply the mdbsRateX scale factor that the layout and controller read.
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		
		controller = new BannerController();
		controller.start(state);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// The auto-scroll goes on (or starts, for ads loaded before the view was attached).
		if (controller.listener != null)
			controller.handler.postDelayed(controller.tickTask, 1000);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The tick task reposts itself, so it is stopped here, or it would run on after the screen
		// has closed.
		controller.handler.removeCallbacks(controller.tickTask);
		super.onDetachedFromWindow();
	}
	
	public void setDotBackground(int color)
	{
		if (state != null)
			state.dotBackground = color;
		
	}
	
	public void setDotBackgroundColor(int color)
	{
		if (state != null)
			state.dotBackgroundColor = color;
		// The new color is applied to the dot bar at once.
		if (controller != null)
			controller.updateBackground(state);
	}
	
	public void setFailImage(int resid)
	{
		if (state != null)
			state.failImageResId = resid;
	}
	
	public void setImageLoading(int resid)
	{
		// Stores into failImageResId, the same field setFailImage writes.
		if (state != null)
			state.failImageResId = resid;
		if (controller != null)
			controller.updateBackground(state);
	}
}
