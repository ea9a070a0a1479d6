/*
 * Mutable holder shared by the medium ad's view, controller and view builder. Views and
 * preferences are filled during setup. ads stays null and selectedIndex stays 0 until the first
 * response is parsed.
 */
package com.talrevex.advertisement.shadow.medium;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.Button;

import com.project.util.image.SmartImageView;

import java.util.List;

/**
 * 광고VIEW를 구성하기위한 자원 데이터 구성
 */
class MediumAdState {
	
	final AdShadowView owner ;	
	public Context context ;
	public SmartImageView imageView ;	
	public AdShadowView adView ;
	public SharedPreferences preferences ;
	public int selectedIndex ;
	public List ads ;
	public WebView webView ;
	public Button closeButton ;
	
	MediumAdState(AdShadowView owner){		
		this.owner = owner ;
	}

}
