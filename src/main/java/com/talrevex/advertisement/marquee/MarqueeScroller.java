/*
 * Loads text ads, picks one by weight and scrolls it across the marquee. init builds the layout
 * through MarqueeLayoutBuilder, binds the click and load listeners, then requests ads. onLoaded
 * picks an index and calls applyAd, which shows the text and posts scrollTask on the handler.
 * scrollTask moves the content layout 5 px every 50 ms and reposts itself, so it runs until its
 * callbacks are removed. The shared MarqueeState carries the views, ads and chosen index between
 * these steps.
 */
package com.talrevex.advertisement.marquee;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;

public class MarqueeScroller {

	Handler handler;

	int contentWidth;
	// 当前滚动偏移量
	int scrollOffset = 0;

	LinearLayout contentLayout;

	private AdRequester adLoader;

	/**
	 * Reads contentLayout, so it may only be posted after applyAd has set it.
	 */
	Runnable scrollTask = new Runnable() {
		public void run() {
			// The offset wraps at the wider of the layout and the stored width. With contentWidth
			// 640 and a 600 px layout, the offset runs from -640 and resets at step 257 (offset
			// 645), after about 12.9 s.
			int width = contentLayout.getWidth() >= contentWidth ? contentLayout.getWidth() : contentWidth;
			scrollOffset += 5;
			if (scrollOffset > width) {
				// 从初始位置滚入
				scrollOffset = -contentWidth;
			}
			contentLayout.scrollTo(scrollOffset, 0);

			handler.postDelayed(scrollTask, 50);
		}
	};

	private void bindListeners(final MarqueeState state) {
		// 点击调转到跳转url
		state.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.ads == null || state.ads.size() == 0) {
					return;
				}
				AdItem ad = (AdItem) state.ads.get(state.currentIndex);
				if (ad.linkUrl.startsWith("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl));
					state.context.startActivity(intent);
				}
			}
		});

		adLoader.setListener(new AdListener() {

			@Override
			public void onLoaded(String result) {

				AdJsonParser parser = new AdJsonParser();
				state.ads = parser.parse(result);
				// 没有广告
				if (state.ads.size() == 0) {
					state.scrollView.setVisibility(View.GONE);
					return;
				}

				WeightedRandomPicker picker = new WeightedRandomPicker();
				for (int i = 0; i < state.ads.size(); i++) {
					picker.addWeight(((AdItem) state.ads.get(i)).weight);
				}
				state.currentIndex = picker.pick();

				applyAd(state);
			}

			@Override
			public void onFailed() {
				state.scrollView.setVisibility(View.GONE);
			}
		});

	}

	final void applyAd(MarqueeState state) {
		state.scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 保存滚动容器
		contentLayout = state.container;

		// 从屏幕外滚入动画
		contentWidth = (int) state.prefs.getFloat("mdbsPixel_x", 0);
		scrollOffset = -contentWidth;

		// 初始化显示数据
		TextView textView = state.textView;
		
		textView.setText(((AdItem) state.ads.get(state.currentIndex)).text);
		if (state.textColor == 0) {
			textView.setTextColor(Color.BLACK);
		} else {
			textView.setTextColor(state.textColor);
		}

		contentLayout.scrollTo(scrollOffset, 0);

		// Out of its window the view starts the scroll once it is attached.
		if (state.scrollView.getWindowToken() != null) {
			handler.post(scrollTask);
		}
	}

	void init(MarqueeState state) {
		// The Handler binds to the looper of the calling thread. bindListeners needs the text view
		// from buildLayout and the loader made here, so this order must stay.
		handler = new Handler();

		adLoader = new AdRequester();

		MarqueeLayoutBuilder.buildLayout(state);
		bindListeners(state);
		adLoader.request(state.context, "0");
	}

	void applyTextColor(MarqueeState state) {
		state.textView.setTextColor(state.textColor);
	}
}
