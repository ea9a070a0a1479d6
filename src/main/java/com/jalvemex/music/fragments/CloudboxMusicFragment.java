/*
 * Shows the songs of one cloud folder as a list, lets the user play a song, add it to a saved
 * playlist or download it, and keeps the rows in step with playback and download progress.
 * onCreateView loads the folder's songs from the local database into songs and songsById.
 * onActivityCreated wraps that list in the adapter and starts SyncSongsTask, which later reloads
 * the list from the database after syncing with the server. A bound MediaPlayerService and a
 * playback broadcast move the playing mark between rows through currentSongId. Download progress
 * flows from DownloadManager through DownloadObserver and refreshDownloadProgress into handler,
 * which updates each matching row.
 */
package com.jalvemex.music.fragments;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.LocalBinder;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.ShuffleMode;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.CloudBoxMusicAdapter;
import com.jalvemex.music.adapter.ItemClickListener;
import com.jalvemex.music.adapter.PopupMenuListener;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;
import java.util.HashMap;

/* 說明：雲端硬碟播放清單 */
public class CloudboxMusicFragment extends Fragment {

    /**
     * Created in onActivityCreated over the songs list; DownloadSongTask reads rows from it by
     * position and SyncSongsTask and handler refresh it.
     */
    CloudBoxMusicAdapter adapter;
    private String tag = CloudboxMusicFragment.class.getSimpleName();
	public static final Uri DOWNLOADS_URI = Uri
			.parse("content://downloads/my_downloads");

	/**
	 * Taken from the "id" argument and handed to SyncSongsTask as text.
	 */
	private long folderId;
	private long playlistId=0;
	GlobalTempleMusics app;

	MusicDao database;
	ProgressDialog progressDialog;
	String folderName;
	String downloadDir;
	DownloadManager downloadManager;
	/**
	 * Maps a song's media id to the MediaItem held in songs, so the row to mark can be found from
	 * the id the player reports; it is rebuilt whenever songs is reloaded.
	 */
	HashMap songsById = new HashMap();
    /**
     * Media id of the row now marked as playing, or null; the tap handler and playbackReceiver
     * clear the mark on this row before marking a new one.
     */
    String currentSongId = null;
    MediaPlayerService playerService;
	/**
	 * Replaced by the database list in onCreateView, before the adapter is built; after that
	 * SyncSongsTask only clears and refills it in place.
	 */
	ArrayList songs = new ArrayList();

	/**
	 * Registered in onStart and removed in onStop, so progress updates arrive only while the
	 * fragment is started.
	 */
	private DownloadObserver downloadObserver = new DownloadObserver(this);

	private Boolean initialized = true;
     private RecyclerView recyclerView;
     TextView createPlaylistButton;

    /**
     * The playlist dialog's views are kept in fields so listeners read them at click time; each is
     * reassigned whenever its dialog is built.
     */
    ListView playlistListView;
            View positiveButton;
            EditText renameEditText;
        private RecyclerView.LayoutManager layoutManager;
	
	 /**
	  * Takes what-10 messages from refreshDownloadProgress: obj is the song's database id, arg1
	  * the total bytes and arg2 the bytes so far. It runs on the looper of the thread that built
	  * the fragment, so row updates and notifyItemChanged happen there.
	  */
	 private Handler handler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	        switch (msg.what) {
	          case 10:
	            for (int i = 0; i < songs.size(); i++) {
	              MediaItem song = (MediaItem)songs.get(i);
	              if (song.getId() == (Long)msg.obj) {
	                int percent = calcPercent(msg.arg1, msg.arg2);
	                song.setPlayCount(percent);				// 下載進度 % 數
	                song.setTrackNo(2);	// 下載中狀態
	                if (percent == 100) {					// 下載完成100%狀態
	                  song.setLocal(true);
	                  song.setDownloaded(false);
	                  // Stored too, so the song shows as downloaded when the folder opens again.
	                  database.updateSongDownloading(song.getId(), 0);
	                  database.updateSongDownloaded(song.getId(), 1);
	                } else {
	              	  song.setLocal(false);
		              song.setDownloaded(true);
	                }
					// The index in songs is also the adapter position, since the adapter was built
					// over this list.
					songs.set(i, song);
					adapter.notifyItemChanged(i);
	              }
	            }
	        }
	      }
	    }; 

	public CloudboxMusicFragment() {
	}

	/**
	 * A total of -1, which DownloadManager reports while the size is unknown, gives 0. Otherwise
	 * the product is taken in long: total 4,000,000 and so far 1,000,000 give
	 * 100*1,000,000/4,000,000 = 25. Integer division rounds down, so 100 appears only once so_far
	 * equals total.
	 */
	public int calcPercent(long total, long so_far) {
		return (total == -1) ? 0 : (int) (100 * so_far / total);
	}

	/**
	 * 更新下載歌曲清單進度
	 */
	public void refreshDownloadProgress() {
		// Each id is a DownloadManager id that DownloadSongTask stored with its song id through
		// insertDownload; a null array means there is nothing to check.
		long[] downloadIds = database.getDownloadIds();

		if (downloadIds != null) {
			// One query is reused; setFilterById replaces the filter on each pass, so each cursor
			// covers a single download.
			DownloadManager.Query query = new DownloadManager.Query();

			for (int i = 0; i < downloadIds.length; i++) {
				long id = downloadIds[i];
				long songId = database.getDownloadSongId(id);
				long total = 0, so_far = 0;
				Cursor cursor;

				query.setFilterById(id);
				cursor = downloadManager.query(query);

				if (cursor != null && cursor.moveToFirst()) {
					total = cursor.getLong(cursor
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					so_far = cursor
							.getLong(cursor
									.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					// Hands the sizes and the song id to handler, which finds the matching row;
					// each stored download yields one message.
					handler.sendMessage(handler.obtainMessage(
							10,
							(int) total, (int) so_far, songId));
				}

				cursor.close();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 設定歌曲清單的Adapter
		 adapter = new CloudBoxMusicAdapter(getActivity(),songs);
	        recyclerView.setAdapter(adapter);
		initialized = false;
		// Runs after the adapter exists because handler notifies it; it restores the progress of
		// downloads still recorded in the database.
		refreshDownloadProgress();

		// 啟動SyncSongsTask(String folderId, String mediaType)
		new SyncSongsTask(this).execute(new String[]{Long.toString(folderId), "1"});

		// 點播放時會出現的清單
		/* 點的清單與播放中的為同一份 */
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                app.setPlaylist(songs);
    	        app.setCurrentSource(folderName);
				// With no bound service a tap only hands the list to the app and nothing plays.
				if (playerService != null) {
                    MediaItem song = adapter.getTrack(position);
					// The tapped song's position in songs becomes the player's start index.
					int index = songs.indexOf(song);
					// remove the state of the current song
					if (songsById.get(currentSongId) != null) {
						((MediaItem)songsById.get(currentSongId)).setPlayable(false);
					}
					// set the state of the current song to be playing
					song.setPlayable(true);
					currentSongId = song.getMediaId();
					adapter.notifyDataSetChanged();


                    // The playlist and index are set before pause and playPause so that those
                    // calls act on the tapped song; play mode is then set to sequential.
                    playerService.setPlaylist(songs);
                    playerService.setIndex(index);
                    playerService.pause();
                    playerService.playPause();
					playerService.playMode = ShuffleMode.Sequential;
				}
            }
        });

        //點popmenu出現的清單
        adapter.setPopupMenuListener(new PopupMenuListener() {
            @Override
            public void onMenuClick(final View popUpView, final int itemPosition) {
                // This MusicDao is opened and closed around each use in the menu, so the item
                // listener below opens it again.
                final MusicDao musicDatabase = new MusicDao(getActivity());
                PopupMenu popup = new PopupMenu(getActivity(), popUpView, Gravity.END);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.cloudboxmusicitemspopumenu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                       switch(item.getItemId()) {
                           case R.id.action_addToPlayList:
                               //加入歌曲清單中, 從之前存檔的目錄中選項

                                musicDatabase.openDatabase();
                                // Labels follow the order of playlists, so a position in the
                                // dialog list is also the index into playlists used on item click.
                                final ArrayList playlists = musicDatabase.getPlaylists();
                                //建立arrayAdapter中的選項內容 labels
                                final String[] labels = new String[playlists.size()];
                                for (int i=0; i<playlists.size();i++) {
                                    labels[i] = ((SummaryItem)playlists.get(i)).getLabel();
                                }
                                musicDatabase.close();


                               // 目錄選項
                                final ArrayAdapter labelsAdapter = new ArrayAdapter(
                                        getActivity(), android.R.layout.simple_list_item_1, labels);
                                final MaterialDialog playlistDialog= new MaterialDialog.Builder(getActivity())
                                        .title("選擇播放清單")
                                        .customView(R.layout.dialog_playlist_layout,false)
                                        .build();
                                playlistListView = (ListView) playlistDialog.getCustomView().findViewById(R.id.listView1);
                                createPlaylistButton= (TextView) playlistDialog.getCustomView().findViewById(R.id.function_createplaylist);
                                playlistListView.setAdapter(labelsAdapter);
                                createPlaylistButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The list dialog closes before the name dialog opens; a
                                        // confirmed name creates the playlist with this song
                                        // already in it.
                                        playlistDialog.dismiss();
                                        //丟失playlistDialog與目錄選項視窗

                                        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                                .title("請輸入播放清單名稱")
                                                .customView(R.layout.dialog_rename_editetext, true)
                                                .positiveText("確認")
                                               .negativeText("取消")
                                                .positiveColor(Color.RED)
                                                .negativeColor(Color.BLUE)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog materialDialog) {
                                                        // A name that is empty after trimming shows a notice
                                                        // and creates nothing.
                                                        if ("".equals(renameEditText.getText().toString().trim())) {
                                                            new MaterialDialog.Builder(getActivity())
                                                                            .content("清單名稱請勿空白")
                                                                            .positiveText("確定")
                                                                            .positiveColor(Color.RED)
                                                                            .show();
                                                        } else {
                                                            MusicDao musicDao = new MusicDao(getActivity());
                                                            musicDao.openDatabase();
                                                            // insertPlaylist returns the new playlist's id,
                                                            // which is mapped at once to the song at the row the
                                                            // popup was opened on.
                                                            musicDao.insertPlMapIfAbsent(musicDao.insertPlaylist(
                                                                            renameEditText.getText().toString())
                                                                    , adapter.getTrack(itemPosition).getId());
                                                            musicDao.close();
                                                        }
                                                    }
                                                })
                                        .build();
                                        // Stored after build and before show, so onPositive and
                                        // the text watcher read this dialog's views.
                                        positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                                        renameEditText = (EditText) dialog.getCustomView().findViewById(R.id.rename);
                                        // Prefilled with the folder name, so the button starts
                                        // enabled; the watcher disables it whenever the trimmed
                                        // text is empty.
                                        renameEditText.setText(folderName);
                                        renameEditText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                positiveButton.setEnabled(s.toString().trim().length()>0);
                                            }

                                            @Override
                                            public void afterTextChanged(Editable editable) {

                                            }
                                        });
                                        dialog.show();
                                        positiveButton.setEnabled(true);
                                    }
                                });
                                playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView adapterView, View view,
                                                            final int listPosition, long id) {
                                        playlistDialog.dismiss();
                                        musicDatabase.openDatabase(); //開啟戴入清單
                                        // Links the chosen playlist's id to the song's database
                                        // id.
                                        musicDatabase.insertPlMapIfAbsent(
                                                ((SummaryItem) playlists.get(listPosition)).getId(),
                                                adapter.getTrack(itemPosition).getId());
                                        musicDatabase.close();

                                    }
                                });
                                playlistDialog.show();
                               break;
                           case R.id.action_downloadSongs:
                               // Passes the song's media id and the row position as text; the task
                               // reads the row again by that position once the url arrives.
                               new DownloadSongTask(CloudboxMusicFragment.this).execute(new String[]{
                                       adapter.getTrack(itemPosition).getMediaId(), Integer.toString(itemPosition)});
                               break;
                       }
                        // Returns true for every item, whether a case matched or not.
                        return true;
                    }
                });
                popup.show();
            }
        });
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain the shared Tracker instance.
		GlobalTempleMusics application = (GlobalTempleMusics) getActivity()
				.getApplication();
		Tracker mTracker = application.getTracker(TrackerType.APP_TRACKER);
		mTracker.setScreenName("CloudboxMusic");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		// The binding and the receiver registered here are released in onDestroy; playerService is
		// set once the connection arrives.
		Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
		getActivity().bindService(playerIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(playbackReceiver,
				new IntentFilter(AppConstants.ACTION_PLAY_ITEM_PREPARING));
		
		// Shown by SyncSongsTask only when the list starts empty.
		progressDialog = new ProgressDialog(getActivity());

		// Used both on the main thread and from SyncSongsTask's background thread; closed in
		// onDestroy.
		database = new MusicDao(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cloudbox_music,
				container, false);
		app = ((GlobalTempleMusics) getActivity().getApplicationContext());
		downloadManager = (DownloadManager) getActivity()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// Root of external storage plus a separator; DownloadSongTask appends the
		// JalvemexMusic/xDownloads path to it.
		downloadDir = Environment.getExternalStorageDirectory().getPath()
				+ "//";

		// Requires arguments carrying folderName and id.
		Bundle bundle = getArguments();
		folderName = bundle.getString("folderName");
		folderId = bundle.getLong("id"); //相對應的folder

		// The folder row for folderId gives the id under which its songs are mapped.
		Cursor cursor = database.getCloudBoxPlaylistCursor(folderId);
		FolderItem folder = database.cursorToCloudBoxPlaylist(cursor);
		cursor.close();
		playlistId = folder.getId();
		
		 recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
	        recyclerView.setHasFixedSize(true);
	        layoutManager = new LinearLayoutManager(getActivity());
	        recyclerView.setLayoutManager(layoutManager);

		songs  = database.getCbPlaylistSongs(folder.getId());  //直接取得相關歌曲
		if (songs.size() != 0) {
			for (int i =0;i<songs.size(); i++) {
				songsById.put(((MediaItem) songs.get(i)).getMediaId(), songs.get(i));
			}
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.close();
		getActivity().unbindService(serviceConnection);
		getActivity().unregisterReceiver(playbackReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();

		// notifyForDescendants is true, so a change to any single download under the URI also
		// reaches the observer.
		getActivity()
				.getContentResolver()
				.registerContentObserver(DOWNLOADS_URI, true, downloadObserver);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().getContentResolver().unregisterContentObserver(
				downloadObserver);
	}

    public final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before the service connects, onServiceConnected marks the track instead.
			if (intent.getAction().equals(AppConstants.ACTION_PLAY_ITEM_PREPARING) && playerService != null) {
                // A track from another folder is not in songsById, so its broadcast changes
                // nothing here.
                String songId = playerService.getTrackId();
                if (songsById.get(songId) != null) {
                    if (songsById.get(currentSongId) != null) {
                        ((MediaItem) songsById.get(currentSongId)).setPlayable(false);
                    }
                    currentSongId = songId;
                    ((MediaItem) songsById.get(currentSongId)).setPlayable(true);
                    adapter.notifyDataSetChanged();
                }
			}
		}
	};

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            // If the player already has a current track from this folder, its row is marked
            // playing at once.
            playerService = binder.getService();
            if (playerService != null && songsById.size() != 0) {
                if (playerService.getCurrentTrackId() != null) {
                    if (songsById.get(playerService.getCurrentTrackId())!=null) {
                        ((MediaItem) songsById.get(playerService.getCurrentTrackId())).setPlayable(true);
                        currentSongId = playerService.getCurrentTrackId();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the field null, taps stop driving playback until the service connects again.
            playerService = null;
        }
    };
}
