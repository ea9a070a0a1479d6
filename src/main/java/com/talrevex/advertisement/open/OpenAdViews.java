/*
 * Creates the open ad's only child, a wrap-content SmartImageView whose FIT_XY scale stretches the
 * image to its bounds, and adds it to the ad view. state.context and state.adView must already be
 * set.
 */
package com.talrevex.advertisement.open;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

/**
 * 오픈광고를 위한 뷰 및 레이아웃 객체 생성 유틸
 *
 */
public class OpenAdViews{
	
	static void build(OpenAdState state) {
		buildImage(state) ;		
				
	}
	


	private static void buildImage(OpenAdState state) {
		// 이미지뷰 구성
		state.imageView = new SmartImageView(state.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		state.imageView.setLayoutParams(params);
		state.imageView.setScaleType(ImageView.ScaleType.FIT_XY) ;
		
		state.adView.addView(state.imageView);		
				
	}	

}
