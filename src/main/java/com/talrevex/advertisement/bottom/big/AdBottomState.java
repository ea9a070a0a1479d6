/*
 * Shared mutable state for one large ad view: context, host view, image, parsed ads, chosen index
 * and preferences, read and written by its layout, loader and callbacks.
 */
package com.talrevex.advertisement.bottom.big;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.util.image.SmartImageView;

import java.util.List;

// 簡易状態管理クラス
// 各クラスは疎結合で、同一ローダ内のものが最もつながりが強くなるようにする
class AdBottomState{
	final AdBottomView rootView;
	//レイアウト
	public Context context;
	public AdBottomView view;
	// パーツ
	public SmartImageView image;
	// データ
	public List ads;
	public int currentIndex;
	public SharedPreferences prefs;

	AdBottomState(AdBottomView view){
		this.rootView=view;
	}
}
