/*
 * Holds the mutable state that the banner view, its loader and its view builder share.
 * AdBottomView.init sets the context, the container and prefs. BottomAdViews sets image. onLoaded
 * fills ads and index.
 */
package com.talrevex.advertisement.bottom.smail;

import android.content.Context;
import android.content.SharedPreferences;

import com.project.util.image.SmartImageView;

import java.util.List;

/**
 * 広告装飾状態保持
 * 	 要素
 *     コンテキスト
 *     広告配信先からの返却
 *     広告表示インデックス
 *     各装飾状態への参照
 *     親View参照
 */
class BottomAdState {
	public Context context;
	/**
	 * This stays null until the first response is parsed. The click handler checks for that.
	 */
	public List ads;
	public SharedPreferences prefs;
	public int index;
	public SmartImageView image;
	/**
	 * In the shown code this is set to the same view as hostView.
	 */
	public AdBottomView container;
	final AdBottomView hostView;
		
	BottomAdState(AdBottomView theView) {
		hostView = theView;
	}
}
