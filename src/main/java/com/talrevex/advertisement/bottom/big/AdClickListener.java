/*
 * On a tap, opens the chosen ad's link with ACTION_VIEW, but only when ads exist and the link
 * starts with http.
 */
package com.talrevex.advertisement.bottom.big;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrevex.ad.net.AdItem;

class AdClickListener implements View.OnClickListener{
	private final AdBottomState state;
	final AdBottomLoader loader;
	AdClickListener(AdBottomLoader loader, AdBottomState state) {
		this.loader=loader;
		this.state=state;
	}
	@Override
	public void onClick(View view) {
		// Ads stays null until a load succeeds, so earlier taps do nothing.
		if(state.ads!=null){
			if(state.ads.size()!=0){
				AdItem currentAd=(AdItem)state.ads.get(state.currentIndex);
				if(currentAd.linkUrl.startsWith("http")){
					Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(currentAd.linkUrl));
					state.context.startActivity(intent);
				}
			}
		}
	}
}
