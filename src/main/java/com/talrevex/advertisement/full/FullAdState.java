/*
 * Holds the mutable state shared by the full-screen controller and its view builder. init fills
 * the context, the container and prefs. FullAdViews creates the image, the web view and the close
 * button. onLoaded sets ads and index.
 */
package com.talrevex.advertisement.full;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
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
class FullAdState {
	public Context context;
	/**
	 * This stays null until a response is parsed, and the image click handler checks for that.
	 */
	public List ads;
	public SharedPreferences prefs;
	public int index;
	public SmartImageView image;
	/**
	 * render shows either this web view or the image, never both.
	 */
	public WebView webView;
	public Button closeButton;
	public AdFullView container;
	/**
	 * A back-reference to the owning controller.
	 */
	final FullAdController controller;
		
	FullAdState(FullAdController ctrl) {
		controller = ctrl;
	}
}
