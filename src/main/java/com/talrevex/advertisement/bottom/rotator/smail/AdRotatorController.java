/*
 * Owns one rotating ad's state and schedule. start builds the state, lays out an image and a web
 * view, enables JavaScript on the web view, binds the callbacks, requests ads with "17" and posts
 * the refresh task. That task waits while loading is true, then calls refreshAd every eight
 * seconds, which picks an ad by weight and shows its image or its page.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;
import com.project.util.screen.ScreenRateCalculator;

// 広告一切を取り扱う
public class AdRotatorController {
	AdRotatorState state;
	private AdRequester fetcher;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the controller;
	 * refreshTask is posted and removed through it.
	 */
	Handler handler = new Handler();
	Runnable refreshTask = new RefreshRunnable(this);
	
	/**
	 * Runs only after a non-empty load has cleared loading, so ads has at least one entry here.
	 */
	final void refreshAd() {
		// AdItemの重みに従い広告indexを取得する
		WeightedRandomPicker picker=new WeightedRandomPicker();
		for(int i = 0; i < state.ads.size(); ++i){
			AdItem ad = (AdItem)state.ads.get(i);
			picker.addWeight(ad.weight);
		}
		// どの広告を表示するかを取得する
		state.currentIndex = picker.pick();
		// An empty pageUrl shows the image; any other value shows the web view instead.
		if("".equals(((AdItem)state.ads.get(state.currentIndex)).pageUrl)){
			state.image.setVisibility(View.VISIBLE);
			state.webView.setVisibility(View.GONE);
		}else{
			state.image.setVisibility(View.GONE);
			state.webView.setVisibility(View.VISIBLE);
		}
		state.image.setImageUrl(((AdItem)state.ads.get(state.currentIndex)).imageUrl);
		state.webView.loadUrl(((AdItem)state.ads.get(state.currentIndex)).pageUrl);
	}
	
	private void bindListeners(AdRotatorState state){
		state.image.setOnClickListener(new AdClickListener(this,state));
		fetcher.setListener(new AdLoadCallback(this,state));
	}
	
	void start(Context context,AdRotatorBottomView rootView){
		state = new AdRotatorState(this);
		// レイアウト
		state.context = context;
		state.view=rootView;
		// 表示幅の設定のため
		ScreenRateCalculator calculator = new ScreenRateCalculator();
		calculator.setBaseSize(640, 1136);//xy
		calculator.calculate(state.context);
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		// Layout用メソッド呼び出し（パーツ追加等）
		AdRotatorLayout.setup(state);
		//WebView設定を行う
		state.webView.getSettings().setJavaScriptEnabled(true);
		state.webView.getSettings().setLoadsImagesAutomatically(true);
		state.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		state.webView.setVerticalScrollBarEnabled(false);
		//広告リクエスタ読み込み
		fetcher = new AdRequester();
		bindListeners(state);
		fetcher.request(state.context,"17");// 広告ロード
		handler.post(refreshTask);
	}
	
}
