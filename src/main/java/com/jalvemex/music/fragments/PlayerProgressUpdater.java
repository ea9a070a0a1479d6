/*
 * Runs every 500 ms on fragment.handler and posts itself again at the end of each run, keeping the
 * player screen in step with the bound service. It updates the progress bars, the repeat and
 * shuffle icons, the play button images, the on-air program for kind 2 items, and the time labels
 * and seek bar. Setting stopped to true ends the loop, because the next run then skips the repost.
 * It reads and writes MediaPlayerFragment fields directly and shares fragment.lastIndex and
 * fragment.programs with LoadScheduleTask.
 */
package com.jalvemex.music.fragments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalvemex.music.EndOfTrackAction;
import com.jalvemex.music.R;
import com.jalvemex.music.ShuffleMode;

import java.sql.Time;
import java.util.concurrent.TimeUnit;

class PlayerProgressUpdater implements Runnable {
	boolean stopped;
	final MediaPlayerFragment fragment;

	PlayerProgressUpdater(MediaPlayerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Each label splits milliseconds into whole minutes and remaining seconds, and %2d pads with
	 * spaces that are then turned into zeros; for example, 65000 ms gives 1 and 5, then " 1: 5",
	 * then "01:05". The seek bar uses the service's duration as max, its buffered position as
	 * secondary progress and its position as progress.
	 */
	public void updateProgress() {
		long currentMillis = fragment.service.getCurrentPosition();
		long totalMillis = fragment.service.getDuration();
		fragment.currentDurationLabel.setText(String.format("%2d:%2d",
				TimeUnit.MILLISECONDS.toMinutes(currentMillis),
				TimeUnit.MILLISECONDS.toSeconds(currentMillis)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(currentMillis)))
				.replace(" ", "0"));
		fragment.totalDurationLabel.setText(String.format("%2d:%2d",
				TimeUnit.MILLISECONDS.toMinutes(totalMillis),
				TimeUnit.MILLISECONDS.toSeconds(totalMillis)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(totalMillis)))
				.replace(" ", "0"));

		fragment.songProgress.setMax(fragment.service.getDuration());
		fragment.songProgress.setSecondaryProgress(fragment.service
				.getBufferedPosition());
		fragment.songProgress.setProgress(fragment.service
				.getCurrentPosition());

	}

	public void run() {
		if (stopped == false) {
			try {
				InputMethodManager imm = (InputMethodManager) fragment.getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Without a bound service nothing is updated this tick, but the repost below still
				// happens.
				if (fragment.service != null) {
					// When the input method is not accepting text, focus moves to miniSongTitle
					// unless it already has it.
					if (!imm.isAcceptingText()) {
						if (!fragment.miniSongTitle.isFocused()) {
							fragment.miniSongTitle.requestFocus();
						}
					}

					if (fragment.songs.size() != 0) {
						// The large progressBar shows only while an item of kind 2 is preparing,
						// and miniProgressBar shows while any item is preparing.
						if (fragment.service.isPreparing()
								&& fragment.songs
										.get(fragment.service
												.getCurrentIndex())
										.getKind() == 2) {
							fragment.progressBar
									.setVisibility(View.VISIBLE);

						} else {
							fragment.progressBar
									.setVisibility(View.INVISIBLE);

						}

						if (fragment.service.isPreparing()) {
							fragment.miniProgressBar
									.setVisibility(View.VISIBLE);
						} else {
							fragment.miniProgressBar
									.setVisibility(View.INVISIBLE);
						}

					}

					if (fragment.service.autoNextMode == EndOfTrackAction.AutoNext) {
						// Only these two modes change the repeat icon; any other value leaves the
						// previous image.
						fragment.repeatButton
								.setImageDrawable(fragment.getResources()
										.getDrawable(R.drawable.player_icon_repeat));
					} else if (fragment.service.autoNextMode == EndOfTrackAction.OneSongCycle) {
						fragment.repeatButton
								.setImageDrawable(fragment.getResources()
										.getDrawable(
												R.drawable.player_icon_repeat_one));
					}

					if (fragment.service.playMode == ShuffleMode.Sequential) {
						fragment.shuffleButton
								.setImageDrawable(fragment.getResources()
										.getDrawable(
												R.drawable.player_icon_sequential));
					} else {
						fragment.shuffleButton
								.setImageDrawable(fragment.getResources()
										.getDrawable(
												R.drawable.player_icon_random));
					}

					if (fragment.service.isPlaying()) {
						fragment.playButton
								.setImageResource(R.drawable.player_icon_pause);
						fragment.radioPlayButton
								.setImageResource(R.drawable.player_radio_btn_stop);

						if (fragment.songs
								.get(fragment.service.getCurrentIndex())
								.getKind() == 2) {
							fragment.miniPlayButton
									.setImageResource(R.drawable.player_icon_stop);
							String time = "";

							int hr = new Time(
									System.currentTimeMillis())
									.getHours();
							int min = new Time(
									System.currentTimeMillis())
									.getMinutes();
							time = String.format("%02d", hr) + ":"
									+ String.format("%02d", min);
							for (int i = 0; i < fragment.programs.size(); i++) {
								int startCompare = time
										.compareTo(fragment.programs
												.get(i)
												.getStartTime());
								int endCompare = time
										.compareTo(fragment.programs
												.get(i)
												.getEndTime());

								if (startCompare >= 0 && endCompare < 0) {
									// lastIndex may point past a programs list that
									// LoadScheduleTask has since replaced, so it is range-checked
									// before its mark is cleared.
									if (fragment.lastIndex > -1
											&& fragment.lastIndex < fragment.programs
													.size()) {
										fragment.programs.get(
												fragment.lastIndex)
												.setExpired(
														false);
									}
									fragment.programs.get(i)
											.setExpired(true);
									// The title and list are redrawn only when the slot changes,
									// not on every tick; for example, at 15:00 the 14:00–15:00
									// slot stops matching and the next slot takes the mark.
									if (fragment.lastIndex != i) {
										fragment.albumTitle
												.setText(fragment.programs
														.get(i)
														.getName());
										fragment.programAdapter
												.notifyDataSetChanged();
									}

									fragment.lastIndex = i;
									break;
								}
							}
						} else {
							fragment.miniPlayButton
									.setImageResource(R.drawable.player_icon_pause);
						}
						updateProgress();
					} else if (fragment.service.isPaused()) {
						fragment.playButton
								.setImageResource(R.drawable.player_icon_play);
						fragment.miniPlayButton
								.setImageResource(R.drawable.player_icon_play);
						updateProgress();
					} else if (fragment.service.isStopped()) {
						fragment.radioPlayButton
								.setImageResource(R.drawable.player_radio_btn_play);
						fragment.miniPlayButton
								.setImageResource(R.drawable.player_icon_play);
					}
				}
			} catch (Exception e) {
				// Any exception is logged and the loop continues, including the one from a
				// detached fragment whose getActivity returns null, because the repost sits
				// outside the try.
				Log.e(fragment.tag, e.toString());
			}
			fragment.handler.postDelayed(this, 500);
		}
	}
}
