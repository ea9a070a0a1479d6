/*
 * Creates the medium ad's children and adds them to the ad view in a fixed order: image, web view,
 * close button. Because the close button is added last, it is drawn above the other two. The image
 * and web view fill the parent's width, and their height comes from the stored mdbsRateX value.
 * The close button is a fixed 64 by 64 pixel button that starts hidden.
 */
package com.talrevex.advertisement.shadow.medium;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.util.image.SmartImageView;

import java.io.InputStream;

/**
 * 미디움광고를 위한 뷰 및 레이아웃 객체 생성 유틸
 *
 */
public class MediumAdViews{
	
	static void build(MediumAdState state) {
		buildImage(state) ;		
		buildWebView(state) ;
		buildCloseButton(state) ;
	}
	
	
	@SuppressLint("ResourceAsColor")
	private static void buildWebView(MediumAdState state) {
		state.webView = new WebView(state.context);
		
		// The height is mdbsRateX times 300, truncated to an int; for example, a stored 1.5 gives
		// 450 pixels.
		float base = state.preferences.getFloat("mdbsRateX", 0) ;
		RelativeLayout.LayoutParams params = null ;
		if(base == 0){
			// 비율이 설정되지 않은경우
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (base * 300)) ;
		}else{
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (base * 300)) ;
		}		
		
		state.webView.setLayoutParams(params);
		// A transparent background lets whatever lies behind the web view show through where the
		// page does not paint.
		state.webView.setBackgroundColor(Color.TRANSPARENT);

		state.adView.addView(state.webView);					
	}	

	private static void buildCloseButton(MediumAdState state) {
		state.closeButton = new Button(state.context) ;
		// These plain numbers are pixels and are not scaled to the screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(64, 64);		
		state.closeButton.setLayoutParams(params);
		
		
		// If the asset is missing or cannot be read, the error is printed and the button keeps its
		// default background.
		try {
			InputStream inputStream = state.context.getAssets().open("close_btm.png") ;			
			Bitmap buttonBitmap = BitmapFactory.decodeStream(inputStream) ;
			state.closeButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), buttonBitmap)) ;

			inputStream.close() ;			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The button stays hidden until the controller's image-load callback shows it.
		state.closeButton.setVisibility(View.GONE) ;
		state.adView.addView(state.closeButton);					
	}		

	private static void buildImage(MediumAdState state) {
		// 이미지뷰 구성
		state.imageView = new SmartImageView(state.context);
		// The same mdbsRateX times 300 height as the web view, so both occupy the same area when
		// either one is shown.
		float base = state.preferences.getFloat("mdbsRateX", 0) ;
		RelativeLayout.LayoutParams params = null ;
		if(base == 0){
			// 비율이 설정되지 않은경우
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (base * 300)) ;
		}else{
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (base * 300)) ;			
		}
		
		state.imageView.setLayoutParams(params);
		// CENTER_CROP fills that area and trims whatever overflows, keeping the image's aspect
		// ratio.
		state.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP) ;
		
		state.adView.addView(state.imageView);		
				
	}	

}
