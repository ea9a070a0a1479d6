/*
 * Shared holder passed among BannerView, BannerController, BannerLayoutFactory and BannerAdapter.
 * Its fields fill in stages: the view sets context, bannerView and prefs; the layout sets gallery
 * and dotContainer; the controller sets ads, adapter and dots.
 */
package com.talrevex.advertisement.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.project.object.gallery.UiGallery;

import java.util.List;

public class BannerState
{
	final BannerView view;
	public Context context;
	public UiGallery gallery;
	public LinearLayout dotContainer;
	public List ads;
	public BannerAdapter adapter;
	public List dots;
	public SharedPreferences prefs;
	
	public int dotBackground;
	public int dotBackgroundColor;
	
	public int failImageResId;
	public int pageOffset;
	
	public BannerView bannerView;
	
	public BannerState(BannerView view)
	{
		this.view = view;
		failImageResId = 0;
		pageOffset = 0;
	}
	
}
