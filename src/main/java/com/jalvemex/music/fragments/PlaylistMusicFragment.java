/*
 * Shows the songs of one stored playlist and lets the user play them through the bound
 * MediaPlayerService, remove a song, or copy it into another playlist. onCreate binds the service
 * and registers a receiver for the preparing broadcast, before any view exists. onCreateView loads
 * the songs from MusicDao into musicList and indexes them by media id in itemMap. The service
 * connection, the receiver and the row tap each move one playable mark, whose media id is kept in
 * currentTrackId, by clearing it on the old item and setting it on the new one before refreshing
 * the adapter. onDestroy closes the DAO and undoes the binding and the registration.
 */
package com.jalvemex.music.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.jalvemex.music.adapter.PlaylistItemClickListener;
import com.jalvemex.music.adapter.PlaylistMenuListener;
import com.jalvemex.music.adapter.PlaylistMusicAdapter;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistMusicFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Opened in onCreate and closed in onDestroy; every read and change of stored playlists in
     * this fragment goes through it.
     */
    MusicDao playlistDao;
    /**
     * Songs of the shown playlist in DAO order; handed to the adapter, the application and the
     * service, and cleared and refilled in place after a delete.
     */
    ArrayList musicList = new ArrayList();
    /**
     * Maps media id to item so the playing track can be found by id; built in onCreateView and
     * rebuilt when a song is deleted. With duplicate media ids the last item wins.
     */
    HashMap itemMap = new HashMap();

    PlaylistMusicAdapter musicAdapter;
    Context activityContext;
    MediaPlayerService playerService;
    /**
     * Media id of the item that carries the playable mark, or null before any track has been
     * marked.
     */
    String currentTrackId = null;

    String folderName;
    long folderId;
    ListView playlistListView;
    TextView createPlaylistButton;
    EditText renameEditText;
    /**
     * Positive button of the name dialog, kept in a field so the text watcher can enable or
     * disable it.
     */
    View positiveButton;


    /**
     * Registered in onCreate, so it can fire before onCreateView; the map is then empty, every
     * lookup fails, and the adapter, still null, is never touched.
     */
    public final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.ACTION_PLAY_ITEM_PREPARING) && playerService != null) {
                // The id is read from the bound service, not from the intent, so before the
                // service connects the mark is left to onServiceConnected.
                String trackId = playerService.getTrackId();
                // A track that is not in this playlist gives null here and leaves the current mark
                // as it is.
                MediaItem item = (MediaItem)itemMap.get(trackId);
                if( item != null ){
                    // The old mark is cleared before the new one is set, so if both ids are the
                    // same the item still ends up marked.
                    if( itemMap.get(currentTrackId) != null )
                        ((MediaItem)itemMap.get(currentTrackId)).setPlayable(false);
                    currentTrackId = trackId;
                    ((MediaItem)itemMap.get(currentTrackId)).setPlayable(true);
                    musicAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException unless the service hands back a LocalBinder.
            LocalBinder binder = (LocalBinder) service;
            playerService = binder.getService();

            if( playerService != null ){
                // Binding can finish before onCreateView has filled the map; the size check then
                // skips marking, which also keeps the still-null adapter from being used.
                if( itemMap.size() != 0 ) {
                    if( playerService.getCurrentTrackId() != null){
                        if( itemMap.get(playerService.getCurrentTrackId()) != null ){
                            ((MediaItem)itemMap.get(playerService.getCurrentTrackId())).setPlayable(true);
                            currentTrackId = playerService.getCurrentTrackId();
                            musicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the tap handler and the receiver stop calling into the service.
            playerService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a screen view named PlaylistMusic to the application's analytics tracker.
        Tracker t = ((GlobalTempleMusics) getActivity().getApplication()).getTracker(
                TrackerType.APP_TRACKER);
        playlistDao = new MusicDao(getActivity());
        t.setScreenName("PlaylistMusic");
        t.send(new HitBuilders.AppViewBuilder().build());

        // BIND_AUTO_CREATE creates the service if needed; the connection callback runs later, so
        // until then playerService is null and taps do not start playback.
        Intent intent = new Intent(getActivity(), MediaPlayerService.class);
        getActivity().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        // Registered on the activity, so it has to be unregistered there in onDestroy.
        getActivity().registerReceiver(playbackReceiver, new IntentFilter(AppConstants.ACTION_PLAY_ITEM_PREPARING));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_playlist_music, container, false);

        activityContext = getActivity();

        final GlobalTempleMusics applicationContext = ((GlobalTempleMusics) getActivity().getApplicationContext());

        recyclerView = (RecyclerView)v.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activityContext);
        recyclerView.setLayoutManager(layoutManager);

        // The fragment needs arguments carrying folderName and folderID; Bundle.getLong yields 0
        // when folderID is absent.
        Bundle bundle = getArguments();
        folderName = bundle.getString("folderName");
        folderId = bundle.getLong("folderID");

        musicList = playlistDao.getPlaylistSongs(folderId);

        // An empty playlist leaves itemMap empty, which the connection and the receiver treat as
        // nothing to mark.
        if( musicList.size() != 0 ){
            for( int i = 0; i < musicList.size(); i++){
                itemMap.put(((MediaItem)musicList.get(i)).getMediaId(), musicList.get(i));
            }
        }

        musicAdapter = new PlaylistMusicAdapter(activityContext, musicList);
        recyclerView.setAdapter(musicAdapter);

        musicAdapter.setItemClickListener(new PlaylistItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The application is given the list and source name on every tap, even while the
                // service is not yet bound.
                applicationContext.setPlaylist(musicList);
                applicationContext.setCurrentSource(folderName);
                if( playerService != null ) {
                    // The service index comes from musicList.indexOf of the adapter's item, so it
                    // addresses the same list passed to setPlaylist below.
                    MediaItem item = musicAdapter.getTrack(position);
                    int index = musicList.indexOf(item);

                    // Swaps the mark from the previously marked item to the tapped one.
                    if( itemMap.get(currentTrackId) != null )
                        ((MediaItem)itemMap.get(currentTrackId)).setPlayable(false);
                    musicAdapter.getTrack(position).setPlayable(true);
                    currentTrackId = musicAdapter.getTrack(position).getMediaId();
                    musicAdapter.notifyDataSetChanged();



                    // The service gets the list and index before pause and playPause, and each tap
                    // resets its play mode to Sequential.
                    playerService.setPlaylist(musicList);
                    playerService.setIndex(index);
                    playerService.pause();
                    playerService.playPause();
                    playerService.playMode = ShuffleMode.Sequential;
                }

            }
        });

        //Menu Click
        musicAdapter.setMenuListener(new PlaylistMenuListener() {
            @Override
            public void onMenuClick(View view, final int position) {
                // The item menu is anchored to the tapped row's view and aligned to its end edge.
                PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.END);
                popup.getMenuInflater().inflate(R.menu.playlistmusicitemspopupmenu, popup.getMenu());
                // The download entry of the shared menu resource is hidden here.
                popup.getMenu().findItem(R.id.action_downloadSongs).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                new MaterialDialog.Builder(getActivity())
                                        .content("確定從播放清單刪除？")
                                        .positiveText("確定")
                                        .negativeText("取消")
                                        .positiveColor(Color.RED)
                                        .negativeColor(Color.BLUE)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // The song is removed by folderId and its getId, not
                                                // its media id, and the playlist is then read back
                                                // from the database.
                                                playlistDao.deletePlMap(folderId, musicAdapter.getTrack(position).getId());
                                                ArrayList reloaded = playlistDao.getPlaylistSongs(folderId);
                                                // musicList is cleared and refilled rather than
                                                // reassigned, so anything holding this list object
                                                // sees the new contents.
                                                musicList.clear();
                                                musicList.addAll(reloaded);
                                                // The map and the mark move to the reloaded items.
                                                itemMap.clear();
                                                for( int i = 0; i < reloaded.size(); i++){
                                                    itemMap.put(((MediaItem)reloaded.get(i)).getMediaId(), reloaded.get(i));
                                                }
                                                // If no remaining song has the marked id, no row is
                                                // marked after the delete.
                                                if( itemMap.get(currentTrackId) != null )
                                                    ((MediaItem)itemMap.get(currentTrackId)).setPlayable(true);
                                                musicAdapter.notifyDataSetChanged();
                                            }
                                        })
                                        .show();

                                break;
                            case R.id.action_addtoplaylist:
                                // Entry i of the picker shows the label of playlists.get(i), so a
                                // picker position indexes the same playlists entry below.
                                final ArrayList<SummaryItem> playlists = playlistDao.getPlaylists();
                                String[] items = new String[playlists.size()];
                                for(int i=0; i<playlists.size(); i++){
                                    items[i] = playlists.get(i).getLabel();
                                }

                                ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                                        android.R.layout.simple_list_item_1, items);


                                final MaterialDialog playlistDialog = new MaterialDialog.Builder(getActivity())
                                        .title("選擇播放清單")
                                        .customView(R.layout.dialog_playlist_layout, false)
                                        .build();
                                // Both views come from the dialog's custom layout and are kept in
                                // fields for the listeners below.
                                playlistListView = (ListView) playlistDialog.getCustomView().findViewById(R.id.listView1);
                                createPlaylistButton = (TextView) playlistDialog.getCustomView().findViewById(R.id.function_createplaylist);

                                playlistListView.setAdapter(adapter);


                                createPlaylistButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The picker closes before the name dialog opens.
                                        playlistDialog.dismiss();
                                        final MaterialDialog nameDialog = new MaterialDialog.Builder(getActivity())
                                                .title("請輸入播放清單名稱")
                                                .customView(R.layout.dialog_rename_editetext, true)
                                                .positiveText("確認")
                                                .negativeText("取消")
                                                .positiveColor(Color.RED)
                                                .negativeColor(Color.BLUE)
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        // A blank or whitespace-only name shows an error
                                                        // dialog and creates nothing; otherwise the text is
                                                        // stored as typed.
                                                        if ("".equals(renameEditText.getText().toString().trim())) {
                                                            new MaterialDialog.Builder(getActivity())
                                                                    .content("清單名稱請勿空白")
                                                                    .positiveText("確定")
                                                                    .positiveColor(Color.RED)
                                                                    .show();
                                                        } else {
                                                            // Creates the playlist, then adds the song to the
                                                            // new playlist id by its getId.
                                                            long newPlaylistId = playlistDao.insertPlaylist(renameEditText.getText().toString());
                                                            playlistDao.insertPlMapIfAbsent(newPlaylistId, musicAdapter.getTrack(position).getId());
                                                        }
                                                    }
                                                })
                                                .build();

                                        positiveButton = nameDialog.getActionButton(DialogAction.POSITIVE);
                                        // Prefilled with this playlist's name; the watcher is
                                        // attached after setText, so it has not run for that text.
                                        renameEditText = (EditText) nameDialog.getCustomView().findViewById(R.id.rename);
                                        renameEditText.setText(folderName);
                                        renameEditText.addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                // Example: text of two spaces disables the button,
                                                // and typing "a" enables it again.
                                                positiveButton.setEnabled(s.toString().trim().length() > 0);
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });

                                        nameDialog.show();
                                        // Enabled explicitly after show, because the watcher has
                                        // not yet judged the prefilled text.
                                        positiveButton.setEnabled(true);
                                    }
                                });

                                playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                        playlistDialog.dismiss();
                                        // which is the tapped picker row and, as the items were
                                        // built, also the index into playlists.
                                        playlistDao.insertPlMapIfAbsent(playlists.get(which).getId(), musicAdapter.getTrack(position).getId());
                                    }
                                });
                                playlistDialog.show();
                                break;

                            default:
                                break;
                        }

                        // Every item is reported as handled, including ids that match no case.
                        return true;
                    }
                });
                popup.show();
            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // The DAO is closed before the receiver and the service binding are released.
        playlistDao.close();
        super.onDestroy();
        getActivity().unregisterReceiver(playbackReceiver);
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
