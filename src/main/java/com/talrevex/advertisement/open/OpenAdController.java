/*
 * Builds the open ad's image view, requests ads and shows one ad picked by weight. start runs
 * OpenAdViews.build, creates the AdRequester and binds listeners in that order, because
 * bindListeners needs both the image view and the loader. The request is sent last, so its
 * response reaches the listener that was just set. The loaded list and the chosen index stay in
 * the shared state for the click handler to read.
 */
package com.talrevex.advertisement.open;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;

public class OpenAdController {
	
	private AdRequester loader ;
	
	/**
	 * 내부에 위치한 뷰객체에 리스너 연결
	 */
	private void bindListeners(final OpenAdState state) {
		state.imageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			    // Before any response arrives, ads is null and clicks do nothing.
			    if(state.ads != null && state.ads.size() != 0){
			    	AdItem ad = (AdItem) state.ads.get(state.selectedIndex) ;
			    	
					// Only links beginning with http, which includes https, open a browser; any
					// other value is ignored.
					if (ad.linkUrl.startsWith("http")) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(ad.linkUrl));
						state.context.startActivity(browserIntent);
					}			    	
			    }
			}
		});			
		
		
		loader.setListener(new AdListener() {					
						
			@Override
			public void onLoaded(String responseString) {
				AdJsonParser parser = new AdJsonParser() ;
				state.ads = parser.parse(responseString) ;				
				
				if(state.ads.size() != 0){	
					WeightedRandomPicker picker = new WeightedRandomPicker() ;					
					// Weights are added in list order, so the number that pick returns indexes the
					// same ad in state.ads.
					for(int i = 0 ; i < state.ads.size() ; i ++){
						picker.addWeight(((AdItem)state.ads.get(i)).weight) ;
					}	
					state.selectedIndex = picker.pick() ;
										
					state.imageView.setImageUrl(((AdItem)state.ads.get(state.selectedIndex)).imageUrl ) ;		
					
				}else{
				    // 광고가 없는경우 뷰를 안보이게 처리한다.				
				    state.adView.setVisibility(View.GONE) ;	
				}							
				
			}

			@Override
			public void onFailed() {
			    // 광고 요청이 실패한경우 뷰를 안보이게 처리한다.				
			    state.adView.setVisibility(View.GONE) ;									
			}
		}) ;		
		
	}
	
	
	
	void start(OpenAdState state) {

		// 뷰 객체 생성 및 바인딩 States 구성		
		OpenAdViews.build(state) ;
		
		loader = new AdRequester() ;
		
		bindListeners(state) ;			
		
		// The open ad's material type, 15, is one that no other view uses.
		loader.request(state.context, "15") ;
	}
	
}
