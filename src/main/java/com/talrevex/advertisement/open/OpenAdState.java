/*
 * Mutable holder shared by the view, controller and view builder. The view fills context, adView
 * and preferences, the builder sets imageView, and the load listener sets ads and selectedIndex.
 */
package com.talrevex.advertisement.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.util.image.SmartImageView;

import java.util.List;

/**
 * 광고VIEW를 구성하기위한 자원 데이터 구성
 */
class OpenAdState {
	
	final AdOpenView owner ;	
	public Context context ;
	public SmartImageView imageView ;	
	public AdOpenView adView ;
	public SharedPreferences preferences ;
	public int selectedIndex ;
	public List ads ;
	
	OpenAdState(AdOpenView owner){		
		this.owner = owner ;			
	}

}
