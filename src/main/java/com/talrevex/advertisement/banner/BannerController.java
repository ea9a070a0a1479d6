/*
 * Drives the ad banner: start builds the gallery and dot bar, installs the ad listener, then
 * requests ads of material type 21. On a reply the ads are parsed, handed to a BannerAdapter and
 * shown with one dot per page. A self-reposting one-second tick then advances the page, and
 * touches reset its count. Swipes and auto-slides both recolor the dots through the gallery's
 * selection callback. BannerView starts and stops the tick by reaching into handler, tickTask and
 * listener.
 */
package com.talrevex.advertisement.banner;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;

import java.util.ArrayList;

public class BannerController
{
	
	private AdRequester requester;
	
	public void start(BannerState state)
	{
		// Layout comes first because bindGallery attaches listeners to the gallery it creates; the
		// listener is set before request so no reply is missed.
		BannerLayoutFactory.setupLayout(state);
		
		requester = new AdRequester();
		bindGallery(state);
		requester.request(state.context, "21");
	}
	
	final void buildDots(BannerState state, int pageSize)
	{
		state.dots = new ArrayList<ImageView>();
		state.dotContainer.removeAllViews();
		
		for (int i = 0; i < pageSize; i++)
		{
			ImageView dot = new ImageView(state.context);
			// Dot size scales with the stored mdbsRateX factor: 1.5 gives 45 by 6 pixels, and with
			// no stored factor both are 0.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (state.prefs.getFloat("mdbsRateX", 0) * 30),
					(int) (state.prefs.getFloat("mdbsRateX", 0) * 4));
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
	
			if (i == currentPage)
				dot.setBackgroundColor(Color.WHITE);
			else
				dot.setBackgroundColor(0xFF626167);
			
			state.dots.add(dot);
			state.dotContainer.addView(dot);
		}
	}
	
	private void bindGallery(final BannerState state)
	{
		requester.setListener(new AdListener()
		{
			
			@Override
			public void onLoaded(String response)
			{
				
				AdJsonParser parser = new AdJsonParser();
				state.ads = parser.parse(response);
				
				state.adapter = new BannerAdapter(BannerController.this, state);
				if (state.adapter != null)
				{
					// An empty ad list hides the whole banner, as a failed request does.
					if (state.ads.size() == 0)
					{
						state.bannerView.setVisibility(View.GONE);
						return;
					}
					state.gallery.setAdapter(state.adapter);
					pageCount = state.adapter.getCount();
					buildDots(state, pageCount);
					startAutoScroll(state);
				}
				else
					state.bannerView.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailed()
			{
				state.bannerView.setVisibility(View.GONE);
			}
			
		});
		
		state.gallery.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Restarting the count delays the next auto-slide to a full 8 ticks after each
				// touch; returning false leaves the gallery to handle the gesture.
				frameTicks = 0;
				return false;
			}
		});
		
		state.gallery.setOnItemClickListener(new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				if (state.ads == null || state.ads.size() == 0)
					return;
				
				AdItem item = (AdItem) state.ads.get(position);
				// Links that do not start with http are ignored; https links pass this check.
				if (!item.link1.startsWith("http"))
				{
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link1));
				state.context.startActivity(intent);
			}
			
		});
		
		state.gallery.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id)
			{
				// Relies on dots having one entry per page, as buildDots makes them.
				ImageView prev = (ImageView) state.dots.get(selectedDot);
				prev.setBackgroundColor(0xFF626167);
				selectedDot = position;
				
				ImageView next = (ImageView) state.dots.get(selectedDot);
				next.setBackgroundColor(Color.WHITE);
				// a swipe moves the page that the auto-scroll goes on from
				currentPage = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView parent)
			{
			}
		});
	}
	
	int frameTicks = 0;
	int pageCount;
	int currentPage = 0;
	int selectedDot = 0;
	
	/**
	 * Created with no looper argument, the handler runs tickTask on the thread that built the
	 * controller.
	 */
	Handler handler = new Handler();
	
	// ticks once a second and moves to the next page every 8 ticks
	Runnable tickTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			frameTicks++;
			
			if (frameTicks == 8)
			{
				frameTicks = 0;
				// Wraps to the first page: with 3 pages the order is 0, 1, 2, 0.
				if (currentPage < pageCount - 1)
				{
					currentPage++;
				}
				else
				{
					currentPage = 0;
				}
				
				if (listener != null)
					listener.onSlide();
			}
			handler.postDelayed(tickTask, 1000);
		}
	};
	
	final void startAutoScroll(final BannerState state)
	{
		listener = new SlideListener()
		{
			
			@Override
			public void onSlide()
			{
				// The animated selection fires onItemSelected, which moves the highlighted dot.
				state.gallery.setSelection(currentPage, true);
			}
		};
		
		// Out of its window the view starts the ticks once it is attached.
		if (state.bannerView.getWindowToken() != null)
			handler.postDelayed(tickTask, 1000);
	}
	
	SlideListener listener;
	
	void updateBackground(BannerState state)
	{
		BannerLayoutFactory.updateBackground(state);
	}
}
