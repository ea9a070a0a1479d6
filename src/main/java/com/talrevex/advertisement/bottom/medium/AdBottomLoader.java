/*
 * Builds the image, then binds callbacks to a new requester and requests with "18".
 */
package com.talrevex.advertisement.bottom.medium;

import com.talrevex.ad.net.AdRequester;

public class AdBottomLoader{
	private AdRequester fetcher;
	
	private void bindListeners(AdBottomState state){
		state.image.setOnClickListener(new AdClickListener(this,state));
		fetcher.setListener(new AdLoadCallback(this,state));
	}
	
	void load(AdBottomState state){
		// Layout用メソッド呼び出し
		AdBottomLayout.setup(state);
		fetcher=new AdRequester();
		// bindListeners needs both the image from setup and this requester.
		bindListeners(state);
		fetcher.request(state.context,"18");
	}
	
}
