/*
 * Screen that lists downloaded songs. onCreate binds to MediaPlayerService and registers a
 * receiver for the preparing broadcast. onCreateView loads downloaded songs from the database,
 * builds musicList and the id-keyed musicMap, attaches the adapter and listeners, and starts
 * DownloadScanTask to refresh them from the folder. The package-private fields are shared state
 * that the helper classes here read and write directly, and onDestroy releases the binding,
 * receiver and database opened in onCreate.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.AppConstants;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;
import com.jalvemex.music.adapter.OfflineMusicAdapter;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineMusicFragment extends Fragment {
    private String TAG = OfflineMusicFragment.class.getSimpleName();
    private RecyclerView.LayoutManager layoutManager;
    private CharSequence previousTitle;

    RecyclerView recyclerView;
    /**
     * The adapter is built over this list object, so the helpers change it in place with clear and
     * addAll and then call notifyDataSetChanged.
     */
    ArrayList<MediaItem> musicList = new ArrayList<MediaItem>();
    OfflineMusicAdapter adapter;
    MediaPlayerService playerService;
    RelativeLayout emptyLayout;
    /**
     * Media id of the item currently marked playable. It is null until a track is tapped or the
     * service reports one.
     */
    String currentMusicId = null;
    /**
     * Maps media id to item, and is used to flip the playable mark. It must hold the same objects
     * as musicList for the mark to show in the rows.
     */
    HashMap<String, MediaItem> musicMap = new HashMap<String, MediaItem>();
    /**
     * External storage root plus a trailing separator. DeleteConfirmCallback appends the download
     * folder to it.
     */
    String basePath;
    MusicDao database;

    /**
     * Set by the playlist dialogs in this package for the handlers they create. These only hold
     * valid views while those dialogs exist.
     */
    EditText renameInput;
    View positiveButton;
    ListView playlistListView;
    TextView createPlaylistButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((GlobalTempleMusics) getActivity().getApplication()).getTracker(
                TrackerType.APP_TRACKER);
        t.setScreenName("OfflineMusic");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Opened before the view is created, because onCreateView queries it.
        database = new MusicDao(getActivity());
        Intent intent = new Intent(getActivity(), MediaPlayerService.class);
        // Binding is asynchronous: playerService stays null until ServiceConnectionHandler runs,
        // and the handlers check for null.
        getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(AppConstants.ACTION_PLAY_ITEM_PREPARING);
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            // Hides any open keyboard from the previous screen.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        previousTitle = getActivity().getTitle();
        View view = inflater.inflate(R.layout.fragment_offline_music, container, false);
        final GlobalTempleMusics app = (GlobalTempleMusics) getActivity().getApplicationContext();

        basePath = Environment.getExternalStorageDirectory().getPath() + "//";
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.my_rel1);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The first fill comes straight from the database so the list shows at once.
        // DownloadScanTask then corrects the flags from the folder and refills the list.
        musicList = database.getDownloadedSongs();
        if (musicList.size() != 0) {
            for (int i = 0; i < musicList.size(); i++) {
                musicMap.put(musicList.get(i).getMediaId(), musicList.get(i));
            }
        }
        adapter = new OfflineMusicAdapter(getActivity(), musicList);
        recyclerView.setAdapter(adapter);
        // Started after setAdapter, because its result calls adapter.notifyDataSetChanged.
        new DownloadScanTask(this).execute();
        adapter.setMenuListener(new ItemMenuListener(this));
        adapter.setItemClickListener(new ItemClickHandler(this, app));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the bind, register and open calls in onCreate.
        getActivity().unbindService(connection);
        getActivity().unregisterReceiver(receiver);
        database.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.drawer_item_offline);

        // Visibility is rechecked on resume, and the scan task sets it again when it finishes.
        if (musicList.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Field initializers run at construction, so receiver and connection already exist when
     * onCreate passes them to the activity.
     */
    public final BroadcastReceiver receiver = new PlaybackStateReceiver(this);
    private ServiceConnection connection = new ServiceConnectionHandler(this);
}
