/*
 * Shows an open-type ad inside a RelativeLayout. Each constructor runs initView, which fills a
 * shared OpenAdState with the context, this view and the "MdbsUserData" preferences. It then hands
 * that state to OpenAdController, which builds the child views and requests an ad.
 */
package com.talrevex.advertisement.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.screen.ScreenScaler;

// 광고를 표시하기위한뷰 (오픈광고)
public class AdOpenView extends RelativeLayout{

	private OpenAdState state ;
	private OpenAdController controller ;
	
	public AdOpenView(Context context) {
		super(context);
		initView(context) ;		
	}
	
	public AdOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context) ;
		
	}
	

	private void initView(Context context){		
		
		state = new OpenAdState(this) ;
		controller = new OpenAdController() ;		
		
		// 유저컨텍스트 설정
		state.context = context ;		
		
		// context and adView must be set before controller.start, because OpenAdViews.build reads
		// both to create the image view and attach it here.
		state.adView = this ;
		
		// 화면사이즈 객체 생성 및 초기화
		ScreenScaler scaler = new ScreenScaler() ;
		scaler.setBaseSize(640, 1136) ;
		scaler.init(state.context);

		state.preferences = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE) ;
		
		
		// 컨트롤러 폼 초기화
		controller.start(state) ;
		
	}
	
	

}
