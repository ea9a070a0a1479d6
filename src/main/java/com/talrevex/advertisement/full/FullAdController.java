/*
 * Runs the full-screen advertisement. init builds the image, web view and close button, configures
 * the web view, binds the listeners and requests ads. onLoaded picks an ad by weight and applies a
 * rule for each displayType. For type "1", the BooleanFileStore record keeps an ad from showing
 * again until the daily reset. render then shows either the image or the web page, reveals the
 * close button and can start a timer that hides the container.
 */
package com.talrevex.advertisement.full;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.BooleanFileStore;
import com.talrevex.ad.net.WeightedRandomPicker;
import com.project.util.image.ImageLoadListener;
import com.project.util.scale.ScreenScaler;

import java.util.Calendar;

/**
 * 広告ロード処理
 */
public class FullAdController {
	private AdRequester adClient;
	FullAdState state;
	/**
	 * The handler is created with the Looper of the thread that constructs the controller.
	 * hideTask is posted to it.
	 */
	Handler handler = new Handler();
	/**
	 * リスナを登録
	 */
	private void bindListeners() {
		state.image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(state.ads == null || state.ads.size() == 0) return;
	  			AdItem ad = (AdItem) state.ads.get(state.index);
	  			if(ad.linkUrl.startsWith("http")) {
	  				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl));
	  			    state.context.startActivity(intent);  
	  			}
			}
		});
		
		state.closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				state.container.setVisibility(View.GONE);
			}
		});
		
		adClient.setListener(new AdListener() {
			@Override
			public void onFailed() {
				state.container.setVisibility(View.GONE);
			}
			@Override
			public void onLoaded(String result) {
				  AdJsonParser parser = new AdJsonParser();
				  state.ads = parser.parse(result);
				  if(state.ads.size() == 0) {
					  state.container.setVisibility(View.GONE);
					  return;
				  }
				  Calendar calendar = Calendar.getInstance();
				  long now = calendar.getTimeInMillis();
				  BooleanFileStore store = new BooleanFileStore(state.context, "Full");

				  // 日付が変わっていれば表示履歴をリセットし、次回のリセット時刻(翌日0時)を保存
				  if(state.prefs.getLong("clock_cycle", 0) < now) {
					  store.clear();
					  // The store is reopened after clear so that the lookups below use a fresh
					  // instance.
					  store = new BooleanFileStore(state.context, "Full");
					  calendar.set(Calendar.HOUR_OF_DAY, 0);
					  calendar.set(Calendar.MINUTE, 0);
					  calendar.set(Calendar.SECOND, 0);
					  calendar.add(Calendar.DATE, 1);
					  SharedPreferences.Editor editor = state.prefs.edit();
					  editor.putLong("clock_cycle", calendar.getTimeInMillis());
					  editor.commit();
				  }

				  WeightedRandomPicker picker = new WeightedRandomPicker();
				  for(int i=0;i<state.ads.size();i++) {
					  // A displayType "1" ad for which getOrStore returns false gets weight "-1"
					  // in place of its own weight. Every other ad keeps its weight, and list
					  // order is kept so that pick indexes ads.
					  if("1".equals(((AdItem)state.ads.get(i)).displayType) && !store.getOrStore(((AdItem)state.ads.get(i)).adId, "true")) {
						  picker.addWeight("-1");
					  } else {
						  picker.addWeight(((AdItem)state.ads.get(i)).weight);
					  }
				  }
				  state.index = picker.pick();
				  // A type "0" ad is always rendered, and rewriteExcept is called with its id.
				  if("0".equals(((AdItem)state.ads.get(state.index)).displayType)) { 
					  render(state);
					  store.rewriteExcept(((AdItem)state.ads.get(state.index)).adId);
				  } else if(store.getOrStore(((AdItem)state.ads.get(state.index)).adId, "true")){ 
					  render(state);
					  // After a type "1" ad is shown, false is stored for its id. The weighting
					  // loop checks that value on later loads until the store is cleared.
					  store.update(((AdItem)state.ads.get(state.index)).adId, false);
				  } else { 
					  // The picked ad's type-"1" flag reads false, so nothing is shown.
					  state.container.setVisibility(View.GONE);
				  }
			}});
	}

	/**
	 * 広告ローダー
	 * @param view 広告を表示する親View
	 * @param context コンテキスト
	 */
	void init(AdFullView view, Context context) {
		// The state must have context, container and prefs before FullAdViews.build. The web view
		// settings can only be applied after build creates the web view.
		state = new FullAdState(this);
		state.context = context;
		state.container = view;
		ScreenScaler scaler = new ScreenScaler();
		scaler.setBaseSize(640, 1136);
		scaler.calculate(context);
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		FullAdViews.build(state);
		state.webView.getSettings().setJavaScriptEnabled(true);
		state.webView.getSettings().setLoadsImagesAutomatically(true);
		state.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		state.webView.setVerticalScrollBarEnabled(false);
		adClient = new AdRequester();
		// Listeners are bound before the request is sent, so the response always finds them.
		bindListeners();
		adClient.request(state.context, "10");
	}
	
	/**
	 * If webUrl is empty, the image is shown and the web view is hidden; if it is non-empty, the
	 * reverse. The image URL is loaded in both cases, and loadUrl runs even when webUrl is empty.
	 */
	protected void render(final FullAdState state) {
		if("".equals(((AdItem)state.ads.get(state.index)).webUrl)) {
			state.image.setVisibility(View.VISIBLE);
			state.webView.setVisibility(View.GONE);
		} else {
			state.image.setVisibility(View.GONE);
			state.webView.setVisibility(View.VISIBLE);
		}
		// The close button and the auto-hide timer start only from the image's completion
		// callback, including when the web view is the visible part.
		state.image.setImageUrl(((AdItem)state.ads.get(state.index)).imageUrl,new ImageLoadListener(){
			@Override
			public void onComplete() {
				if(!state.closeButton.isShown())state.closeButton.setVisibility(View.VISIBLE);
				try {
					// Example: "5" posts hideTask after 5000 ms. "0" keeps the ad on screen. A
					// value that is not numeric throws, the exception is swallowed, and no timer
					// is set.
					int displaySeconds = Integer.valueOf(((AdItem)state.ads.get(state.index)).displaySeconds);
					if(displaySeconds == 0) return;
					handler.postDelayed(hideTask, displaySeconds * 1000);
				} catch(Exception e) {}
			}
		});
		state.webView.loadUrl(((AdItem)state.ads.get(state.index)).webUrl);
	}
	
	/**
	 * This is created as a field when the controller is constructed. It reads the controller's
	 * current state when it runs.
	 */
	Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			if(state.container != null)
				state.container.setVisibility(View.GONE);
		}
	};
}
