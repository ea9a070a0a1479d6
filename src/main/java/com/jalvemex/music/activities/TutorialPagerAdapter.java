/*
 * Supplies the tutorial's ViewPager with one inflated image page per list entry, adding each page
 * to the container when it is created and removing it when it is destroyed.
 */
package com.jalvemex.music.activities;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvemex.music.R;

import java.util.ArrayList;

public class TutorialPagerAdapter extends PagerAdapter {

	private ArrayList pages;
	private LayoutInflater inflater;
	final TutorialActivity activity;

	public TutorialPagerAdapter(TutorialActivity tutorialactivity,
			ArrayList panels) {
		activity = tutorialactivity;
		pages = panels;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.view_pager_tutorial, container,
				false);

		ImageView pageNumber = (ImageView) view.findViewById(R.id.PageNumber);

		// The image id comes from the activity's pageImages, not the pages field; setupViewPager
		// passes that same list in, so getCount and this lookup agree.
		pageNumber.setImageResource((Integer) activity.pageImages.get(position));

		container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}
}
