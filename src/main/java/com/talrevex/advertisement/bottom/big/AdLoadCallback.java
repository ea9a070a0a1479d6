/*
 * Parses the requester's result into the ad list, picks one ad by weight and shows its image, or
 * hides the host view when the list is empty or the request fails.
 */
package com.talrevex.advertisement.bottom.big;

import android.view.View;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.WeightedRandomPicker;

// 広告取得時の処理
class AdLoadCallback implements AdListener {
	private final AdBottomState state;
	final AdBottomLoader loader;
	
	AdLoadCallback(AdBottomLoader loader, AdBottomState state){
		this.loader=loader;
		this.state=state;
	}
	@Override
	public void onLoaded(String result) {
		AdJsonParser adJson=new AdJsonParser();
		state.ads=adJson.parse(result);
		
		if(state.ads.size()!=0){
			// AdItemの重みに従い広告indexを取得する
			WeightedRandomPicker picker=new WeightedRandomPicker();
			// The picked value is used as an index into ads, so weights go in in list order.
			for(int i=0;i<state.ads.size();++i){
				AdItem ad=(AdItem)state.ads.get(i);
				picker.addWeight(ad.weight);
			}
			// どの広告を表示するかを取得する
			state.currentIndex=picker.pick();
			state.image.setImageUrl(((AdItem)state.ads.get(state.currentIndex)).imageUrl);
		}else{
			// if zero ad , hide for me.
			// 広告の数が0個 もう隠れる
			state.view.setVisibility(View.GONE);
		}
	}
	@Override
	public void onFailed() {
		// GONE also frees the layout space the ad took.
		state.view.setVisibility(View.GONE);
	}
}
