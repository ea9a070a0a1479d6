/*
 * Stores the parsed ads and clears loading so the refresh task starts rotating; on an empty list
 * or a failed request it hides the view and removes the pending refresh.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

import android.view.View;

import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;

// 広告取得時の処理
class AdLoadCallback implements AdListener{
	private final AdRotatorState state;
	final AdRotatorController controller;
	
	AdLoadCallback(AdRotatorController controller, AdRotatorState state){
		this.controller=controller;
		this.state=state;
	}
	@Override
	public void onLoaded(String result) {
		AdJsonParser adJson=new AdJsonParser();
		state.ads=adJson.parse(result);
		
		if(state.ads.size()==0){
			// if zero ad , hide for me.
			// 広告の数が0個 もう隠れる
			state.view.setVisibility(View.GONE);
			// Loading stays true here, so without this the task would keep reposting every second.
			controller.handler.removeCallbacks(controller.refreshTask);
		}else{
			state.loading=false;
		}
	}
	@Override
	public void onFailed() {
		state.view.setVisibility(View.GONE);
		controller.handler.removeCallbacks(controller.refreshTask);
	}
}
