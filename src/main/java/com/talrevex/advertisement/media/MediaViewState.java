/*
 * Carries the player, views, preferences and loaded ads that MediaPlayerController and
 * MediaViewBuilder share for one AdMediaView.
 */
package com.talrevex.advertisement.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.Button;

import com.project.util.image.SmartImageView;

import java.util.List;

class MediaViewState {

	// 广告数据源
	public List ads;
	// 当前播放的广告索引
	public int adIndex;

	/**
	 * Null between release() and restart(); the load and looping code check for that.
	 */
	public MediaPlayer player;

	public AdMediaView mediaView;

	public SmartImageView imageView;
	// 播放、暂停按钮
	public Button toggleButton;
	public boolean playing;

	public Context context;

	final MediaPlayerController controller;

	public SharedPreferences prefs;

	MediaViewState(MediaPlayerController _controller) {
		controller = _controller;
		playing = false;
	}

}
