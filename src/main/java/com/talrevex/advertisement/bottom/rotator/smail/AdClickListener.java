/*
 * On a tap of the image, opens the link of the ad last chosen by refreshAd with ACTION_VIEW, when
 * ads exist and the link starts with http.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrevex.ad.net.AdItem;

class AdClickListener implements android.view.View.OnClickListener{
	private final AdRotatorState state;
	final AdRotatorController controller;
	
	AdClickListener(AdRotatorController controller, AdRotatorState state) {
		this.controller = controller;
		this.state = state;
	}

	@Override
	public void onClick(View view) {
		// Ads stays null until the first load, so early taps do nothing.
		if(state.ads != null){
			if(state.ads.size() != 0){
				AdItem currentAd = (AdItem)state.ads.get(state.currentIndex);
				if(currentAd.linkUrl.startsWith("http")){
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(currentAd.linkUrl));
					state.context.startActivity(intent);
				}
			}
		}
	}
}
