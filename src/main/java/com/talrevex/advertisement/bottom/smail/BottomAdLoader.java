/*
 * Builds the banner image, registers the click and network listeners, and then requests the ad
 * list. When the request succeeds, one ad is drawn by weight and its image is shown. When the
 * request fails or returns no ads, the whole container is hidden.
 */
package com.talrevex.advertisement.bottom.smail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;

/**
 * 広告ロード処理
 */
public class BottomAdLoader {
	private AdRequester adClient;

	/**
	 * リスナを登録
	 */
	private void bindListeners(final BottomAdState state) {
		state.image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A tap that comes before any list has loaded, or after an empty list, is ignored.
				// Otherwise the tap opens the ad chosen by the most recent pick.
				if(state.ads == null || state.ads.size() == 0) return;
	  			AdItem ad = (AdItem) state.ads.get(state.index);
	  			// A link that does not start with "http" does nothing when tapped.
	  			if(ad.linkUrl.startsWith("http")) {
	  				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl));
	  			    state.context.startActivity(intent);  
	  			}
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
				  // Weights are added in list order because the value pick returns is used as an
				  // index into ads.
				  WeightedRandomPicker picker = new WeightedRandomPicker();
				  for(int i=0;i<state.ads.size();i++) {
					  AdItem ad = (AdItem) state.ads.get(i);
					  picker.addWeight(ad.weight);
				  }
				  state.index = picker.pick();
				  state.image.setImageUrl(((AdItem)state.ads.get(state.index)).imageUrl);
			}});
	}

	/**
	 * 広告ローダー
	 * @param state 広告装飾状態保持へのインスタンスを渡す
	 */
	void load(final BottomAdState state) {
		// The views must exist first, because bindListeners attaches a click listener to
		// state.image.
		BottomAdViews.build(state);
		adClient = new AdRequester();
		// The listener is bound before the request is sent, so the response always finds it
		// registered.
		bindListeners(state);
		adClient.request(state.context, "17");
	}
}
