/*
 * Shared mutable state for one rotating ad, read and written by the controller, layout, listeners
 * and refresh task.
 */
package com.talrevex.advertisement.bottom.rotator.smail;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.project.util.image.SmartImageView;

import java.util.List;

// 簡易状態管理クラス
// 各クラスは疎結合で、同一ローダ内のものが最もつながりが強くなるようにする
class AdRotatorState{
	final AdRotatorController controller;
	//レイアウト
	public Context context;
	public AdRotatorBottomView view;
	// パーツ
	public SmartImageView image;
	public WebView webView;
	// データ
	public List ads;
	public int currentIndex;
	// プレファレンス
	public SharedPreferences prefs;

	/**
	 * Starts true; the load callback clears it only for a non-empty list, which lets refreshing
	 * begin.
	 */
	public boolean loading = true;
	AdRotatorState(AdRotatorController controller){
		this.controller = controller;
	}
}
