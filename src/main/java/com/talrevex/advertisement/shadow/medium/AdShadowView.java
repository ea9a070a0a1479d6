/*
 * Shows a medium ad inside a RelativeLayout. Each constructor runs initView, which fills a shared
 * MediumAdState with the context, this view and the "MdbsUserData" preferences, then passes that
 * state to MediumAdController to build the children and request an ad.
 */
package com.talrevex.advertisement.shadow.medium;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.screen.ScreenScaler;

// 광고를 표시하기위한뷰 (미디움광고)
public class AdShadowView extends RelativeLayout{

	private MediumAdState state ;
	private MediumAdController controller ;
	
	public AdShadowView(Context context) {
		super(context);
		initView(context) ;		
	}
	
	public AdShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context) ;
		
	}
	

	private void initView(Context context){		
		
		state = new MediumAdState(this) ;
		controller = new MediumAdController() ;
		
		// 유저컨텍스트 설정
		state.context = context ;		
		
		state.adView = this ;
		
		// 화면사이즈 객체 생성 및 초기화
		ScreenScaler scaler = new ScreenScaler() ;
		scaler.setBaseSize(640, 1136) ;
		scaler.init(state.context);

		// Must be set before controller.start, because MediumAdViews reads mdbsRateX from these
		// preferences to size its image and web views.
		state.preferences = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE) ;
		
		
		// 컨트롤러 폼 초기화
		controller.start(state) ;
		
	}
	
	

}
