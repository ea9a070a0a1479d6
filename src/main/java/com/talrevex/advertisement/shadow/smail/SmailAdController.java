/*
 * Builds the small ad's image view, web view and close button, then requests ads and shows one
 * picked by weight. start builds the views and creates the loader before bindListeners, which
 * needs both. It then sets up the web view and sends the request last. On a response, the chosen
 * ad's webUrl decides whether the image or the web view is visible. The close button appears once
 * the image finishes loading.
 */
package com.talrevex.advertisement.shadow.smail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;
import com.project.util.image.ImageLoadCallback;

public class SmailAdController {
	
	private AdRequester loader ;
	
	/**
	 * 내부에 위치한 뷰객체에 리스너 연결
	 */
	private void bindListeners(final SmailAdState state) {
		state.imageView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			    if(state.ads != null && state.ads.size() != 0){
			    	AdItem ad = (AdItem) state.ads.get(state.selectedIndex) ;
			    	
					if (ad.linkUrl.startsWith("http")) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(ad.linkUrl));
						state.context.startActivity(browserIntent);
					}			    	
			    }
			}
		});			
		
		
		// Closing hides the whole ad view, children included, with GONE, so it takes no layout
		// space.
		state.closeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				state.adView.setVisibility(View.GONE) ;
			}
		});			
		
		loader.setListener(new AdListener() {					
						
			@Override
			public void onLoaded(String responseString) {
				AdJsonParser parser = new AdJsonParser() ;
				state.ads = parser.parse(responseString) ;				
				
				if(state.ads.size() != 0){	
					WeightedRandomPicker picker = new WeightedRandomPicker() ;					
					for(int i = 0 ; i < state.ads.size() ; i ++){
						// Weights are added in list order, so the picked number indexes the
						// matching ad in state.ads.
						picker.addWeight(((AdItem)state.ads.get(i)).weight) ;
					}	
				
					state.selectedIndex = picker.pick() ;
					
					// An empty webUrl shows the image. Any other value, null included, because the
					// literal is the receiver, shows the web view instead.
					if("".equals(((AdItem)state.ads.get(state.selectedIndex)).webUrl)){
						state.imageView.setVisibility(View.VISIBLE) ;
						state.webView.setVisibility(View.GONE) ;
					}else{
						state.imageView.setVisibility(View.GONE) ;
						state.webView.setVisibility(View.VISIBLE) ;
					}					
					
									
					// The image is loaded even when the web view is the one shown. This callback
					// is the only place that makes the close button visible.
					state.imageView.setImageUrl(((AdItem)state.ads.get(state.selectedIndex)).imageUrl ,  new ImageLoadCallback() {						
						@Override
						public void onComplete() {							
							// isShown is also false while the ad view or another ancestor is
							// hidden, so the button can be set visible in that case too.
							if(!state.closeButton.isShown()){
								state.closeButton.setVisibility(View.VISIBLE) ;
							}							
						}
					}) ;			
					
					state.webView.loadUrl(((AdItem)state.ads.get(state.selectedIndex)).webUrl) ;					
										
					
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
	
	
	
	void start(SmailAdState state) {

		// 뷰 객체 생성 및 바인딩 States 구성		
		SmailAdViews.build(state) ;
		
		loader = new AdRequester() ;
		
		bindListeners(state) ;	
		
		// 웹뷰 속성 설정
		state.webView.getSettings().setJavaScriptEnabled(true);
		state.webView.getSettings().setLoadsImagesAutomatically(true);
	    // javascript open창 설정 true
		state.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		state.webView.setVerticalScrollBarEnabled(false);
		
		loader.request(state.context,"22");
		
	}
	
}
