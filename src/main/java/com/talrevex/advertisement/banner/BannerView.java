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
		
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		
		controller = new BannerController();
		controller.start(state);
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
		if (state != null)
			state.failImageResId = resid;
		if (controller != null)
			controller.updateBackground(state);
	}
}
