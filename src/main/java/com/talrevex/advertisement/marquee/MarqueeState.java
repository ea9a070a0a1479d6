/*
 * Holds the views, preferences and loaded ads that AdMarqueeView, MarqueeLayoutBuilder and
 * MarqueeScroller share. The view and scrollView fields both refer to the same marquee view.
 */
package com.talrevex.advertisement.marquee;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 用于存储播放控制器当前状态
 * 
 */
public class MarqueeState {

	// 广告数据源
	public List ads;

	// 当前播放的广告索引
	public int currentIndex;

	public AdMarqueeView scrollView;

	public LinearLayout container;

	public TextView textView;

	public Context context;

	final AdMarqueeView view;

	public int textColor;

	public SharedPreferences prefs;

	public MarqueeState(AdMarqueeView _view) {
		view = _view;

		// 设置默认值，0 表示使用黑色
		textColor = 0;
	}

}
