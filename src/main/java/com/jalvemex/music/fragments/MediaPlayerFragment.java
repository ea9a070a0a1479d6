/*
 * Binds to MediaPlayerService and mirrors its state in the player screen: the playlist copy in
 * songs, the current title, album, artist and cover, and whether music or channel controls show.
 * onCreate binds the service and registers playerReceiver. onCreateView finds the views, wires the
 * buttons and builds the two list adapters. onStart starts a progress updater, onStop halts it,
 * and onDestroy unbinds and unregisters. Button handlers send commands to the service, and the
 * service answers through broadcasts that playerReceiver turns into view changes. Items of kind 2
 * are treated as channels, which get the radio controls and a programme list instead of the track
 * list.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.EndOfTrackAction;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.LocalBinder;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.PlayerState;
import com.jalvemex.music.R;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.ProgramListAdapter;
import com.jalvemex.music.adapter.TrackArrayAdapter;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.ScheduleItem;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every handler reads the shared service reference, which is null until the binding completes. The
 * songs list is shared by the receiver, the adapter and the click handlers.
 */
public class MediaPlayerFragment extends Fragment {

	// animation instance
	AlphaAnimation clickAnimation = new AlphaAnimation(1F, 0.5f);
	/**
	 * Found in onCreateView; no other code here reads it.
	 */
	private RelativeLayout refLayout;
	// Handler to update UI timer, progress bar etc,.
	Handler handler;

	// Media Player
	private MediaPlayer mediaPlayer;

	private int lastPosition;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. Every click handler checks
	 * it before calling into the service.
	 */
	MediaPlayerService service = null;

	/**
	 * Reassigned to the hosting activity in onCreate. The service intent, the adapters and each
	 * MusicDao use that value.
	 */
	Context context = this.getActivity();

	View positiveButton;

	/**
	 * Built in onCreate from the external storage path. For a path "/storage/emulated/0",
	 * externalDir is "/storage/emulated/0//" and this is
	 * "/storage/emulated/0//JalvemexMusic//Temp".
	 */
	String tempDir;
	private String externalDir;
	/**
	 * The application object. It supplies getCurrentSource() as the default name in the
	 * new-playlist dialog.
	 */
	GlobalTempleMusics app;
	/**
	 * Local copy of service.getPlaylist(), filled when the service connects and refilled in place on
	 * ACTION_PLAY_ITEM_PREPARING.
	 * playlistAdapter is built over this same list instance.
	 */
	ArrayList<MediaItem> songs = new ArrayList<MediaItem>();

	/**
	 * Maps media id to the same MediaItem objects held in songs, so setPlayable on an entry
	 * changes the row the adapter draws. It is rebuilt only on ACTION_PLAY_ITEM_PREPARING and
	 * stays empty until the first one arrives. When ids repeat, the later item wins.
	 */
	HashMap songsById = new HashMap();

	/**
	 * Media id of the item currently flagged playable. It stays null until the first prepare
	 * broadcast or list click.
	 */
	String currentSongId = null;

	// items shown by the program list adapter; lastIndex is the one on air (-1: none yet)
	ArrayList<ScheduleItem> programs = new ArrayList<ScheduleItem>();
	int lastIndex = -1;

	int selectedPosition = -1;

	// UI controls
	LinearLayout controlLayout, radioControlLayout;
	/**
	 * Only one of these panels is visible at a time; toPlayListButton swaps between them.
	 */
	LinearLayout albumCoverFunction, currentPlayListFunction;
	/**
	 * Assigned again from each playlist-chooser dialog that addToListButton opens.
	 */
	ListView playlistListView;
	TextView createPlaylistButton;
	/**
	 * Holds the input of the latest new-playlist dialog. Its onPositive callback reads the field,
	 * not a local.
	 */
	EditText playlistNameInput;
	/**
	 * Both views, plus radioPlayButton, share playClickHandler.
	 */
	ImageView playButton, miniPlayButton;
	ImageButton radioPlayButton;
	/**
	 * Hidden in onCreateView, yet still given the next-track handler.
	 */
	private Button scanButton;
	private ImageView nextButton, miniNextButton;
	private ImageView previousButton;
	private ImageView toPlayListButton;
	ListView currentPlayListView;
	/**
	 * Swapped into currentPlayListView while a channel item plays. It wraps the programs list.
	 */
	ProgramListAdapter programAdapter;
	ProgressBar miniProgressBar, progressBar;
	ImageView repeatButton;
	ImageView shuffleButton;
	ImageView addToListButton;
	ImageView albumCover, miniPlayerCover, backgroundImage;
	TextView albumTitle, albumArtist;
	TextView miniSongTitle;

	/**
	 * Wraps the songs instance itself, which is why songs is refilled in place and never replaced.
	 */
	TrackArrayAdapter playlistAdapter;

	// Bottom Texture Layout
	SeekBar songProgress;
	TextView songTitle;
	TextView currentDurationLabel;
	TextView totalDurationLabel;
	TextView songCountLabel;

	final String tag = MediaPlayerFragment.class.getSimpleName();

	// Handles events fired by the Service:
	// ACTION_PLAY_ITEM_CHANGED: the current item has changed
	// ACTION_PLAY_ITEM_PREPARING: the next item is being prepared
	// REQUIRE_FOCUS_TITLE_KEY: the mini player title should take focus
	public final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		// Runs for each of the three actions registered in onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(AppConstants.ACTION_PLAY_ITEM_CHANGED)) {
				// Nothing in this branch checks service, and it indexes songs with the service's
				// index. Any exception, for instance from a null service or an index past the end
				// of songs, is logged and the remaining view updates are skipped.
				try {
					// With an empty list the text and controls are left unchanged, but the cover
					// images below are still taken from the service.
					if (songs.size() != 0) {
						songTitle.setText(songs.get(service
								.getCurrentIndex()).getTitle());
						miniSongTitle
								.setText(songs.get(service
										.getCurrentIndex()).getTitle());

						miniSongTitle.setFocusable(true);
						miniSongTitle.requestFocus();

						if (songs.get(service.getCurrentIndex())
								.getAlbum() != null) {
							albumTitle
									.setText(songs.get(service
											.getCurrentIndex()).getAlbum());
							albumTitle.setVisibility(View.VISIBLE);
						} else {
							albumTitle.setVisibility(View.GONE);
						}
						if (songs.get(service.getCurrentIndex())
								.getArtist() != null) {
							albumArtist
									.setText(songs.get(service
											.getCurrentIndex()).getArtist());
							albumArtist.setVisibility(View.VISIBLE);
						} else {
							albumArtist.setVisibility(View.GONE);
						}
						// Kind 2 switches the screen to the channel layout: the radio controls, no
						// add-to-list button, no song count, and the programme list.
						if (songs.get(service.getCurrentIndex())
								.getKind() == 2) {
							// A channel has no album: its place shows the programme on air.
							albumTitle.setVisibility(View.VISIBLE);
							addToListButton.setVisibility(View.INVISIBLE);
							// Starts a new task for the channel's media id on every item-changed
							// broadcast, passing this fragment so the task can reach it.
							new LoadScheduleTask(MediaPlayerFragment.this,
									getActivity(),
									songs.get(service
											.getCurrentIndex()).getMediaId())
									.execute();
							controlLayout.setVisibility(View.INVISIBLE);
							radioControlLayout.setVisibility(View.VISIBLE);
							songCountLabel.setVisibility(View.GONE);
							// The adapter is swapped only when the kind differs from the last one.
							// For example, with lastSongType 1 a kind-2 item installs
							// programAdapter and stores 2, and a following kind-2 item leaves it
							// alone.
							if (lastSongType != songs.get(service
									.getCurrentIndex()).getKind()) {
								currentPlayListView.setAdapter(programAdapter);
								lastSongType = songs.get(service
										.getCurrentIndex()).getKind();
							}
						} else {
							addToListButton.setVisibility(View.VISIBLE);
							controlLayout.setVisibility(View.VISIBLE);
							radioControlLayout.setVisibility(View.INVISIBLE);
							// Shows a one-based position. Index 2 of a ten-item list gives "3/10".
							songCountLabel.setText((service.getCurrentIndex() + 1)
									+ "/"
									+ songs.size());
							songCountLabel.setVisibility(View.VISIBLE);
							if (lastSongType != songs.get(service
									.getCurrentIndex()).getKind()) {
								currentPlayListView.setAdapter(playlistAdapter);
								lastSongType = songs.get(service
										.getCurrentIndex()).getKind();
							}
						}

					}
					// The service fields are read on each broadcast, so the cover changes only
					// when the service holds a new bitmap. A null keeps the previous image.
					if (service.albumArt != null) {
						albumCover.setImageBitmap(service.albumArt);
						miniPlayerCover.setImageBitmap(service.albumArt);
					}
					if (service.albumArtBlurred != null)
						backgroundImage.setImageBitmap(service.albumArtBlurred);
				} catch (Exception e) {
					Log.e(tag, e.toString());
				}
			} else if (action.equals(AppConstants.ACTION_PLAY_ITEM_PREPARING)
					&& service != null) {
				// the next item is being prepared: reload the playlist (before the binding completes,
				// onServiceConnected loads it instead)
				// load all tracks
				songs.clear();
				songs.addAll(service.getPlaylist());
				// Update song by id map
				songsById.clear();
				for (int i = 0; i < songs.size(); i++) {
					songsById.put(songs.get(i).getMediaId(),
							songs.get(i));
				}
				// The id the service is about to play. It becomes the item flagged playable below.
				String trackId = service.getTrackId();
				// clean up previous track
				if (currentSongId != null) {
					// The previous id may be missing from the new list, in which case the map
					// returns null. The resulting exception is logged and the new flag is still
					// set.
					try {
						((MediaItem) songsById.get(currentSongId))
								.setPlayable(false);
					} catch (Exception e) {
						Log.e(tag, e.toString());
					}
				}
				// set flag for the track need to be played
				currentSongId = trackId;
				((MediaItem) songsById.get(currentSongId)).setPlayable(true);
				// Hands the same list back to the adapter and then redraws, so the changed
				// playable flags show up.
				playlistAdapter.setTracks(songs);
				playlistAdapter.notifyDataSetChanged();

			} else if (action.equals(AppConstants.REQUIRE_FOCUS_TITLE_KEY)) {
				// The receiver is registered in onCreate, before onCreateView assigns
				// miniSongTitle, so an early broadcast would find the view null.
				try {
					if (miniSongTitle != null) {
						miniSongTitle.setFocusable(true);
						miniSongTitle.requestFocus();
					}
				} catch (Exception e) {
					Log.e(tag, e.toString());
				}
			}
		}
	};
	/**
	 * Kind that last selected the list adapter. It starts at 0 and is compared in the item-changed
	 * branch.
	 */
	int lastSongType = 0;

	/**
	 * Binding completes asynchronously after bindService in onCreate. Until it does, service is
	 * null and every handler that checks it does nothing.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			// Takes the service object from the local binder, so this fragment calls its methods
			// and fields directly.
			service = ((LocalBinder) localBinder).getService();
			// Opened while a track already plays, songs starts as the service's queue rather than
			// staying empty until the next ACTION_PLAY_ITEM_PREPARING.
			songs.clear();
			// Copies into the existing list for the same reason as the receiver. songsById and
			// currentSongId are left as they are here.
			songs.addAll(service.getPlaylist());
			playlistAdapter.notifyDataSetChanged();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Makes later clicks no-ops until the service is bound again.
			service = null;
		}
	};

	AudioManager audioManager;
	/**
	 * Read once in onCreate from the music stream.
	 */
	int maxVolume;
	/**
	 * Created fresh in each onStart and flagged stopped in onStop.
	 */
	PlayerProgressUpdater progressTask;

	/**
	 * Undoes onCreate: unbinds the same connection and unregisters the same receiver instance
	 * registered there.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unbindService(serviceConnection);
		getActivity().unregisterReceiver(playerReceiver);
		mediaPlayer.release();
	}

	/**
	 * Order matters: the bind and the receiver registration both happen before onCreateView builds
	 * the adapters that onServiceConnected and the receiver later notify.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// obtain the shared Tracker instance.
		Tracker t = ((GlobalTempleMusics) getActivity().getApplication())
				.getTracker(TrackerType.APP_TRACKER);
		t.setScreenName("MediaPlayer");
		// build and send a screenview event.
		t.send(new HitBuilders.AppViewBuilder().build());

		context = this.getActivity();
		// init the service which will manage the player
		Intent intent = new Intent(context, MediaPlayerService.class);
		// BIND_AUTO_CREATE creates the service if it is not yet running. The call returns before
		// onServiceConnected fires.
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		externalDir = Environment.getExternalStorageDirectory()
				.getPath() + "//";
		tempDir = externalDir + "JalvemexMusic//Temp";
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		lastPosition = 0;

		mediaPlayer = new MediaPlayer();

		app = (GlobalTempleMusics) context.getApplicationContext();
		// register intent filters
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_PLAY_ITEM_CHANGED);
		filter.addAction(AppConstants.ACTION_PLAY_ITEM_PREPARING);
		filter.addAction(AppConstants.REQUIRE_FOCUS_TITLE_KEY);
		getActivity().registerReceiver(playerReceiver, filter);
	}

	/**
	 * Only looks up views and attaches listeners. The adapters are built last, over the songs and
	 * programs lists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_media_player,
				container, false);
		// All player buttons
		playButton = (ImageView) rootView.findViewById(R.id.btnPlay);
		nextButton = (ImageView) rootView.findViewById(R.id.btnNext);
		previousButton = (ImageView) rootView.findViewById(R.id.btnPrevious);

		// Texture in Bottom Layout
		songProgress = (SeekBar) rootView.findViewById(R.id.songProgressBar);
		currentDurationLabel = (TextView) rootView
				.findViewById(R.id.songCurrentDurationLabel);
		totalDurationLabel = (TextView) rootView
				.findViewById(R.id.songTotalDurationLabel);
		songTitle = (TextView) rootView.findViewById(R.id.songTitle);
		songCountLabel = (TextView) rootView.findViewById(R.id.numberofsongs);

		albumCover = (ImageView) rootView.findViewById(R.id.albumCover);

		refLayout = (RelativeLayout) rootView.findViewById(R.id.mp_ref1);

		albumTitle = (TextView) rootView.findViewById(R.id.albumTitle);
		albumArtist = (TextView) rootView.findViewById(R.id.albumArtist);

		toPlayListButton = (ImageView) rootView
				.findViewById(R.id.imageViewToPlayList);

		albumCoverFunction = (LinearLayout) rootView
				.findViewById(R.id.mp_function_albumcover);
		currentPlayListFunction = (LinearLayout) rootView
				.findViewById(R.id.mp_function_currentPlayList);
		currentPlayListView = (ListView) rootView
				.findViewById(R.id.currentPlayList);

		addToListButton = (ImageView) rootView
				.findViewById(R.id.btm_add_tolist);
		repeatButton = (ImageView) rootView.findViewById(R.id.btm_tocycle);
		shuffleButton = (ImageView) rootView.findViewById(R.id.btm_to_shuffle);

		backgroundImage = (ImageView) rootView
				.findViewById(R.id.backgroundImage);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		miniProgressBar = (ProgressBar) rootView
				.findViewById(R.id.mini_progressBar);

		controlLayout = (LinearLayout) rootView
				.findViewById(R.id.mp_function_control);
		radioControlLayout = (LinearLayout) rootView
				.findViewById(R.id.mp_function_control2);
		radioPlayButton = (ImageButton) rootView.findViewById(R.id.btnPlay2);

		scanButton = (Button) rootView.findViewById(R.id.button_scan);
		scanButton.setVisibility(View.GONE);

		albumTitle.setSelected(true);

		miniPlayerCover = (ImageView) rootView
				.findViewById(R.id.mini_player_cover);
		miniPlayButton = (ImageView) rootView.findViewById(R.id.mini_button_play);
		miniNextButton = (ImageView) rootView.findViewById(R.id.mini_button_next);
		miniSongTitle = (TextView) rootView.findViewById(R.id.mini_songTitle);
		// Listeners
		songProgress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The player is sought only once the user releases the thumb. The bar's
					// progress value goes to seekTo as is, and the log line records max, progress
					// and duration for comparison.
					public void onStopTrackingTouch(SeekBar seekBar) {
						// seek the player to the chosen position
						if (service != null
								&& service.state != PlayerState.Stopped) {
							Log.i(tag,
									"max: "
											+ Integer.toString(seekBar.getMax())
											+ " progress: "
											+ Integer.toString(seekBar
													.getProgress())
											+ " duration: "
											+ Integer
													.toString(service
															.getDuration()));
							service.seekTo(seekBar.getProgress());
						}
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}
				});
		songProgress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		// In the stopped state the icon changes, but playback starts only if the service playlist
		// has items. A paused or playing service toggles through playPause.
		View.OnClickListener playClickHandler = new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				if (service != null) {
					if (service.isPlaying()) {
						playButton.setImageDrawable(getResources().getDrawable(
								R.drawable.player_icon_pause));
						service.playPause();
					} else if (service.isPaused()) {
						playButton.setImageDrawable(getResources().getDrawable(
								R.drawable.player_icon_play));
						service.playPause();
					} else if (service.isStopped()) {
						playButton.setImageDrawable(getResources().getDrawable(
								R.drawable.player_icon_play));
						if (!service.getPlaylist().isEmpty()) {
							service.playCurrent();
						}
					}
				}
			}
		};

		playButton.setOnClickListener(playClickHandler);
		radioPlayButton.setOnClickListener(playClickHandler);
		miniPlayButton.setOnClickListener(playClickHandler);

		// Resets the bar and both time labels to zero before asking the service for the next item.
		View.OnClickListener nextClickHandler = new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				// check if next song is there or not
				if (service != null && !service.getPlaylist().isEmpty()) {
					songProgress.setProgress(0);
					songProgress.setSecondaryProgress(0);
					currentDurationLabel.setText("00:00");
					totalDurationLabel.setText("00:00");
					service.skipNext();
				}
			}
		};

		nextButton.setOnClickListener(nextClickHandler);
		scanButton.setOnClickListener(nextClickHandler);
		miniNextButton.setOnClickListener(nextClickHandler);

		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);

				// check if previous song is there or not
				if (service != null) {
					// Unlike the next handler, this checks for a current track id rather than a
					// non-empty playlist.
					String trackId = service.getCurrentTrackId();
					if (trackId != null) {
						songProgress.setProgress(0);
						songProgress.setSecondaryProgress(0);
						currentDurationLabel.setText("00:00");
						totalDurationLabel.setText("00:00");
						service.skipPrevious();
					}
				}
			}
		});

		// Flips between the album-cover panel and the current-list panel. The click does nothing
		// until the service is bound.
		toPlayListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				if (service != null && songs != null)
					if (albumCoverFunction.getVisibility() == View.VISIBLE) {
						albumCoverFunction.setVisibility(View.INVISIBLE);
						currentPlayListFunction.setVisibility(View.VISIBLE);
					} else {
						albumCoverFunction.setVisibility(View.VISIBLE);
						currentPlayListFunction.setVisibility(View.INVISIBLE);
					}
			}
		});

		// Ignored while a channel plays, since the list then shows programmes. Otherwise the
		// clicked adapter row is mapped back to its index in songs, and the service is told to
		// play it.
		currentPlayListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						if (service != null
								&& songs.get(service
										.getCurrentIndex()).getKind() != 2) {
							songProgress.setProgress(0);
							songProgress.setSecondaryProgress(0);
							currentDurationLabel.setText("00:00");
							totalDurationLabel.setText("00:00");
							MediaItem mediaItem = playlistAdapter
									.getTrack(position);
							// Found by object lookup in songs, which is the adapter's own list, so
							// the index matches the service playlist copied into it.
							int currentIndex = songs.indexOf(mediaItem);
							// previous
							if (songsById.get(currentSongId) != null)
								((MediaItem) songsById.get(currentSongId))
										.setPlayable(false);
							// current
							mediaItem.setPlayable(true);
							currentSongId = mediaItem.getMediaId();
							playlistAdapter.notifyDataSetChanged();
							service.setIndex(currentIndex);
							service.playCurrent();
						}
					}
				});

		// Toggles between AutoNext and OneSongCycle. Any mode other than AutoNext returns to
		// AutoNext.
		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				if (service != null && service.getCurrentTrackId() != null) {
					if (service.autoNextMode == EndOfTrackAction.AutoNext) {
						service.autoNextMode = EndOfTrackAction.OneSongCycle;
						repeatButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.player_icon_repeat_one));
					} else {
						service.autoNextMode = EndOfTrackAction.AutoNext;
						repeatButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.player_icon_repeat));
					}
				}
			}
		});

		// Entering Random reshuffles the service's play order, and returning to Sequential
		// rebuilds it.
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				if (service != null && service.getCurrentTrackId() != null) {
					if (service.playMode == ShuffleMode.Sequential) {
						service.playMode = ShuffleMode.Random;
						service.shufflePlayOrder();
						shuffleButton.setImageDrawable(getResources()
								.getDrawable(R.drawable.player_icon_random));
					} else {
						service.playMode = ShuffleMode.Sequential;
						service.rebuildPlayOrder();
						shuffleButton
								.setImageDrawable(getResources().getDrawable(
										R.drawable.player_icon_sequential));
					}
				}
			}
		});

		// Opens a chooser of saved playlists for the current non-channel track. The dialog lists
		// existing playlists and offers a create-new entry.
		addToListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);

				if (service != null
						&& service.getCurrentTrackId() != null
						&& songs.get(service.getCurrentIndex())
								.getKind() != 2) {

					final MusicDao musicDao = new MusicDao(context);

					final ArrayList playlists = musicDao.getPlaylists();
					// Kept parallel to playlists, so a row position in the dialog list maps back
					// to playlists.get(position).
					final String[] playlistNames = new String[playlists.size()];
					for (int i = 0; i < playlists.size(); i++) {
						playlistNames[i] = ((SummaryItem) playlists.get(i))
								.getLabel();
					}
					final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
							context, android.R.layout.simple_list_item_1,
							playlistNames);

					final MaterialDialog playlistDialog;

					playlistDialog = new MaterialDialog.Builder(getActivity())
							.title("選擇播放清單")
							.customView(R.layout.dialog_playlist_layout, false).build();

					playlistListView = (ListView) playlistDialog.getCustomView()
							.findViewById(R.id.listView1);
					createPlaylistButton = (TextView) playlistDialog.getCustomView()
							.findViewById(R.id.function_createplaylist);

					playlistListView.setAdapter(arrayAdapter);

					createPlaylistButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// The chooser is closed before the name dialog opens, so only
									// one of the two is on screen.
									playlistDialog.dismiss();

									final MaterialDialog dialog = new MaterialDialog.Builder(
											getActivity()).title("請輸入播放清單名稱")
											.customView(R.layout.dialog_rename_editetext,
													true)
											.positiveText("確認").negativeText("取消")
											.positiveColor(Color.RED)
											.negativeColor(Color.BLUE)
											.callback(new MaterialDialog.ButtonCallback() {

												@Override
												public void onPositive(
														MaterialDialog positiveDialog) {
													// Whitespace-only names are rejected here with a
													// message dialog, because the positive button is
													// forced on when the dialog opens.
													if ("".equals(playlistNameInput
															.getText()
															.toString().trim())) {

														new MaterialDialog.Builder(
																getActivity())
																.content("清單名稱請勿空白")
																.positiveText("確定")
																.positiveColor(Color.RED)
																.show();

													} else {

														long newPlaylistId = musicDao
																.insertPlaylist(playlistNameInput
																		.getText()
																		.toString());
														// When insertPlaylist returns -1, the mapping insert
														// is skipped and result is -1 too. For example,
														// newPlaylistId -1 gives result -1 and no toast
														// appears.
														long result = newPlaylistId == -1 ? -1 : musicDao
																.insertPlMapIfAbsent(
																		newPlaylistId,
																		songs
																				.get(service.getCurrentIndex())
																				.getId());

														if (newPlaylistId != -1
																&& result != -1)
															Toast.makeText(
																	getActivity(),
																	"新增成功",
																	Toast.LENGTH_SHORT)
																	.show();
													}

												}
											}).build();

									// Get the positive button and the custom dialog view
									positiveButton = dialog
											.getActionButton(DialogAction.POSITIVE);
									playlistNameInput = (EditText) dialog.getCustomView()
											.findViewById(R.id.rename);
									// The prefill happens before the watcher is attached, so it
									// never updates the button state.
									playlistNameInput.setText(app
											.getCurrentSource());

									playlistNameInput
											.addTextChangedListener(new TextWatcher() {

												@Override
												public void afterTextChanged(
														Editable editable) {
												}

												@Override
												public void beforeTextChanged(
														CharSequence s,
														int start, int count,
														int after) {
												}

												@Override
												public void onTextChanged(
														CharSequence s,
														int start,
														int before, int count) {
													// Enables the button only while the trimmed text is
													// non-empty. For example, "  " disables it and " a"
													// enables it.
													positiveButton
															.setEnabled(s
																	.toString()
																	.trim()
																	.length() > 0);
												}
											});
									// Show the dialog
									dialog.show();
									// Enable the positive button initially.

									positiveButton.setEnabled(true);

								}
							});

					playlistListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView parent,
										View v, int position, long id) {

									playlistDialog.dismiss();

									// Links the chosen playlist's id with the current track's id.
									// The toast appears only when the DAO does not return -1.
									long result = musicDao
											.insertPlMapIfAbsent(
													((SummaryItem) playlists
															.get(position))
															.getId(),
													songs
															.get(service
																	.getCurrentIndex())
															.getId());

									if (result != -1)
										Toast.makeText(getActivity(), "新增成功",
												Toast.LENGTH_SHORT).show();

								}
							});

					playlistDialog.show();

				}
			}
		});

		// playlistAdapter wraps the same songs list the receiver refills. programAdapter wraps
		// programs.
		playlistAdapter = new TrackArrayAdapter(context,
				R.layout.list_item_current_playlist, songs);
		programAdapter = new ProgramListAdapter(context, programs, 1);
		currentPlayListView.setAdapter(playlistAdapter);

		return rootView;
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new Handler on every onStart. onStop removes the task from this same handler.
		handler = new Handler();
		// A new Handler is created on every onStart. The updater is posted once here, with a 100
		// ms delay, and runs until onStop.
		progressTask = new PlayerProgressUpdater(this);
		// Posts the updater once after 100 ms, passing this fragment so the updater can reach its
		// views.
		handler.postDelayed(progressTask, 100);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sets the task's stopped field and also removes any pending post of it from the handler.
		progressTask.stopped = true;
		handler.removeCallbacks(progressTask);
	}

}
