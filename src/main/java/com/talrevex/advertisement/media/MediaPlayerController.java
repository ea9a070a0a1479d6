package com.talrevex.advertisement.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.talrevex.ad.net.AdItem;
import com.talrevex.ad.net.AdJsonParser;
import com.talrevex.ad.net.AdListener;
import com.talrevex.ad.net.AdRequester;
import com.talrevex.ad.net.WeightedRandomPicker;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the chosen ad's image and streams its media URL. Keeps the button icon and its Boolean tag
 * in step with the player.
 */
public class MediaPlayerController {

	private AdRequester adLoader;

	private MediaViewState state;

	private final boolean looping = true;

	// 自动播放
	private final boolean autoPlay = false;

	// the looping last asked for, which restart() gives its new player
	private boolean playerLooping;

	/**
	 * 初始化播放器与界面
	 */
	void init(Context context, AdMediaView view) {
		// setLooping relies on state being created here.
		state = new MediaViewState(this);

		state.context = context;

		state.mediaView = view;
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE); 

		state.player = new MediaPlayer();
		// The layout must exist before bindListeners sets listeners on the button and image.
		MediaViewBuilder.buildLayout(state);

		adLoader = new AdRequester();

		bindListeners(state);

		// The media ad's material type, 16, is one that no other view uses.
		adLoader.request(state.context, "16");
	}

	/**
	 * prepareAsync returns at once, and playback begins in onPrepared. An IOException is only
	 * logged, so nothing plays.
	 */
	final void startPlayback() {
		try {
			state.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			state.player.setDataSource(((AdItem) state.ads.get(state.adIndex)).mediaUrl);
			state.player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void bindListeners(final MediaViewState state) {

		// 点击播放或者停止
		state.toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the playing flag: true pauses on click, false resumes. It is set only
				// by the prepared, completion and click handlers and cleared by release(); before
				// the stream is prepared there is nothing to toggle.
				if (state.toggleButton.getTag() == null) {
					return;
				}
				if ((Boolean) (state.toggleButton.getTag())) {
					state.player.pause();
					state.toggleButton.setTag(false);
					try {
						// Each icon load opens the asset, decodes it and closes the stream. Any
						// exception is logged and the current icon stays.
						InputStream is = state.context.getAssets().open("play_btm.png");
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						state.toggleButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bitmap));
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					state.player.start();
					state.toggleButton.setTag(true);
					try {
						InputStream is = state.context.getAssets().open("stop_btm.png");
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						state.toggleButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bitmap));
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// After completion the tag is false, so the next click calls start() again.
		state.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					InputStream is = state.context.getAssets().open("play_btm.png");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					state.toggleButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bitmap));
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				state.toggleButton.setTag(false);
			}
		});

		// Shows the stop icon, then starts playing as soon as preparation finishes.
		state.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					InputStream is = state.context.getAssets().open("stop_btm.png");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					state.toggleButton.setBackgroundDrawable(new BitmapDrawable(state.context.getResources(), bitmap));
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mp.start();
				state.toggleButton.setTag(true);
			}
		});

		// 点击图片 调到跳转url
		state.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (state.ads == null || state.ads.size() == 0) {
					return;
				}
				AdItem ad = (AdItem) state.ads.get(state.adIndex);
				// Only links starting with "http" open a viewer.
				if (ad.linkUrl.startsWith("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.linkUrl));
					state.context.startActivity(intent);
				}
			}
		});

		adLoader.setListener(new AdListener() {

			@Override
			public void onLoaded(String result) {

				AdJsonParser parser = new AdJsonParser();
				state.ads = parser.parse(result);
				// 没有广告
				if (state.ads.size() == 0) {
					state.mediaView.setVisibility(View.GONE);
					return;
				}

				WeightedRandomPicker picker = new WeightedRandomPicker();
				for (int i = 0; i < state.ads.size(); i++) {
					picker.addWeight(((AdItem) state.ads.get(i)).weight);
				}
				// The index maps to ads.get(i) because weights were added in list order.
				state.adIndex = picker.pick();

				// Image and media both come from the same picked ad.
				state.imageView.setImageUrl(((AdItem) state.ads.get(state.adIndex)).imageUrl);
				// Out of its window the view has no player: restart() starts the stream.
				if (state.player != null) {
					startPlayback();
				}

			}

			@Override
			public void onFailed() {
				state.mediaView.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Frees the player with its decoder and stream when the view leaves its window. The button
	 * waits, as before the first stream, until restart() has a new player prepared.
	 */
	void release() {
		state.player.release();
		state.player = null;
		state.toggleButton.setTag(null);
	}

	/**
	 * Back in a window after release(): a new player streams the picked ad again.
	 */
	void restart() {
		if (state.player == null) {
			state.player = new MediaPlayer();
			state.player.setLooping(playerLooping);
			bindListeners(state);
			if (state.ads != null && state.ads.size() > 0) {
				startPlayback();
			}
		}
	}

	/**
	 * 指定是否循环播放广告，true：循环，false：不循环
	 */
	public void setLooping(boolean val) {
		playerLooping = val;
		if (state.player != null) {
			state.player.setLooping(val);
		}
	}

}
