/*
 * Shows an online vlog search screen whose results come from the search-history table. onCreate
 * binds MediaPlayerService, registers the preparing broadcast and opens the DAO. onCreateView
 * loads the stored history into songs and songsById and connects the adapter to the play and menu
 * listeners. onQueryTextSubmit starts LoadSongsTask when the network is up. The package-private
 * fields hold the state that the helper listeners, receiver and tasks read and write, and the
 * views and dialog among them are set only once onCreateView has run.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.OnlineMusicAdapter;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListFragment extends Fragment implements SearchView.OnQueryTextListener {

	/**
	 * Opened in onCreate and closed in onDestroy. The tasks and listeners reach it through the
	 * fragment.
	 */
	MusicDao dbHelper;

	RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	OnlineMusicAdapter adapter;

	/**
	 * Null until PlayerServiceConnection connects, and null again after a disconnect. Callers
	 * check it first.
	 */
	MediaPlayerService player;
	ProgressDialog progressDialog;

	SearchView searchView;

	ListView playlistView;
	TextView createPlaylistView;
	RelativeLayout emptyView;
	/**
	 * Set by OnlineCreatePlaylistClickListener each time a name dialog opens, and read by
	 * CreatePlaylistCallback.
	 */
	EditText renameInput;

    /**
     * The confirm button of that same dialog, which PlaylistNameWatcher enables and disables.
     */
    View positiveButton ;

	/**
	 * songsById must hold the same objects as this list, keyed by media id, because play flags set
	 * through the map have to show on the list's items.
	 */
	ArrayList<MediaItem> songs = new ArrayList<MediaItem>();

	// 暫存使用者最後一次輸入的關鍵字
	String lastQuery = null;
	// 暫存正在播放或是暫停的歌id
	String playingId = null;
	// ArrayList<MediaItem>轉成HashMap
	HashMap<String, MediaItem> songsById = new HashMap<String, MediaItem>();

	private RelativeLayout parentLayout;
	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy.
	 */
	public final BroadcastReceiver receiver = new PlayerStateReceiver(this);
	// For service connection
	private ServiceConnection serviceConnection = new PlayerServiceConnection(
			this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 宣告GoAnalyticsTrack物件，供資料回傳使用
		Tracker t = ((GlobalTempleMusics) getActivity().getApplication())
				.getTracker(TrackerType.APP_TRACKER);
		t.setScreenName("OnlineMusic");
		t.send(new HitBuilders.AppViewBuilder().build());
		// 註冊背景服務
		Intent intent = new Intent(getActivity(), MediaPlayerService.class);
		// BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
		// PlayerServiceConnection, so player is still null when onCreate returns.
		getActivity().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(receiver,
				new IntentFilter(AppConstants.ACTION_PLAY_ITEM_PREPARING));

		// Opened before onCreateView runs, because onCreateView reads the stored history through
		// it.
		dbHelper = new MusicDao(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_online_music, container,
				false);

		parentLayout = (RelativeLayout) v.findViewById(R.id.parent);
		final GlobalTempleMusics appState = ((GlobalTempleMusics) getActivity()
				.getApplicationContext());

		recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
		emptyView = (RelativeLayout) v.findViewById(R.id.my_rel1);
		// The dialog is created here, so LoadSongsTask can run only after the view exists.
		progressDialog = new ProgressDialog(getActivity());
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		searchView = (SearchView) v.findViewById(R.id.sv);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint("輸入關鍵字搜尋歌曲");

		// 在回復畫面時，將資料庫中的搜尋紀錄顯示上
		songs = dbHelper.getSearchHistorySongs();
		// 將上次讀取的資料轉換成hashMap格式
		if (songs.size() != 0) {
			for (int i = 0; i < songs.size(); i++) {
				songsById.put(songs.get(i).getMediaId(), songs.get(i));
			}
		}

		// The adapter gets the history list just loaded into songs, which LoadSongsTask later
		// clears and refills.
		adapter = new OnlineMusicAdapter(getActivity(), songs);
		recyclerView.setAdapter(adapter);

		adapter.setItemClickListener(new SongPlayClickListener(this, appState));
		adapter.setMenuListener(new SongMenuListener(this));

		return v;
	}

	@Override
	public void onDestroy() {
		// Undoes the three setup steps of onCreate: the DAO, the receiver and the service binding.
		dbHelper.close();
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		getActivity().unbindService(serviceConnection);
	}

	/**
	 * 當搜尋文字改變時
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView; searches run only on submit.
		return false;
	}

	/**
	 * 當按下搜尋時 a. api for vlogs b. 將之後的資料存入資料庫 c. 重新讀取資料庫顯示歌曲
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		ConnectivityManager conn = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		// Focus is cleared before the branch, so the field loses focus whether or not the search
		// starts.
		searchView.clearFocus();
		if (netInfo != null && netInfo.isConnected()) {
			// lastQuery changes only when a search actually starts. SongPlayClickListener uses it
			// to label the play source.
			lastQuery = query;
			new LoadSongsTask(this).execute(query);
		} else {
			new MaterialDialog.Builder(getActivity()).content("尚未連結網路")
					.positiveText("確定").positiveColor(Color.BLUE).show();
		}
		// Returns true in both cases, so the SearchView does no default submit handling.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(R.string.drawer_item_online);
		// An empty songs list shows emptyView instead of the list, the same rule that
		// LoadSongsTask applies after a search.
		if (songs.size() == 0) {
			recyclerView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}

	}
}
