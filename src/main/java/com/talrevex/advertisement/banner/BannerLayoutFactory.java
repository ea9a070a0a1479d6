/*
 * Builds the banner's views in code. The gallery's height scales with the stored mdbsRateX factor,
 * and a centered horizontal dot bar sits below it. Each page is a frame holding a center-cropped
 * image with a translucent single-line caption pinned to the bottom.
 */
package com.talrevex.advertisement.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.project.object.gallery.UiGallery;
import com.project.util.image.SmartImageView;

public class BannerLayoutFactory
{
	
	static View createItemView(ViewHolder holder, Context context)
	{
		RelativeLayout container = new RelativeLayout(context);
		
		holder.image = new SmartImageView(context);
		LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		holder.image.setLayoutParams(imageParams);
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(holder.image);


		holder.title = new TextView(context);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		holder.title.setSingleLine(true);

		
		holder.title.setPadding(10, 5, 10, 5);
		holder.title.setTextColor(Color.WHITE);
		holder.title.setBackgroundColor(0x5F000000);
		holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.title.setLayoutParams(titleParams);
		
		container.addView(holder.title);
		
		return container;
	}
	
	public static void setupLayout(BannerState state)
	{
		// Order matters: createDots places the bar below the gallery by the gallery's id, 1000.
		createGallery(state);
		createDots(state);
	}
	
	static void updateBackground(BannerState state)
	{
		// Replaces the black set in createDots with the color the host chose.
		state.dotContainer.setBackgroundColor(state.dotBackgroundColor);
	}
	
	private static void createGallery(final BannerState state)
	{
		state.gallery = new UiGallery(state.context, null);

		// A spacing of 2 is set only on SDK levels above Jelly Bean.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
			state.gallery.setSpacing(2);
		RelativeLayout.LayoutParams gallery_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (state.prefs.getFloat("mdbsRateX", 0) * 300));
		state.gallery.setId(1000);
		
		state.bannerView.addView(state.gallery, gallery_params);
	}
	
	private static void createDots(final BannerState state)
	{
		state.dotContainer = new LinearLayout(state.context);
		RelativeLayout.LayoutParams container_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (state.prefs.getFloat("mdbsRateX", 50) * 50));
		container_params.addRule(RelativeLayout.BELOW, state.gallery.getId());
		state.dotContainer.setLayoutParams(container_params);
		state.dotContainer.setBackgroundColor(Color.BLACK);
		state.dotContainer.setOrientation(LinearLayout.HORIZONTAL);
		state.dotContainer.setGravity(Gravity.CENTER);
		
		state.bannerView.addView(state.dotContainer);
	}
	
}
