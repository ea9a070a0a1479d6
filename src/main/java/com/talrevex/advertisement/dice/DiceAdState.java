/*
 * Holds the mutable state shared by the square ad view, its loader and its view builder.
 * AdDiceView.init fills the context, the container and prefs. DiceAdViews creates the image and
 * the close button. onLoaded sets ads and index.
 */
package com.talrevex.advertisement.dice;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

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
class DiceAdState {
	public Context context;
	/**
	 * This stays null until a response is parsed, and the click handler checks for that.
	 */
	public List ads;
	public SharedPreferences prefs;
	public int index;
	public SmartImageView image;
	/**
	 * Starts as GONE. The loader shows it once the ad image completes.
	 */
	public Button closeButton;
	public AdDiceView container;
	final AdDiceView hostView;
		
	DiceAdState(AdDiceView theView) {
		hostView = theView;
	}
}
