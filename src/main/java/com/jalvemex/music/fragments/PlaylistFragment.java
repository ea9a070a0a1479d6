/*
 * Shows the playlists from MusicDao as two-line rows of label and song count, reading them again
 * on each resume and after each rename or delete. The shared state is the playlists list, which
 * the adapter displays directly, and the dbHelper, open from onCreate to onDestroy and used by
 * every dialog callback. A tap swaps in PlaylistMusicFragment with folderName and folderID
 * arguments on the back stack. A long press opens a popup menu, and each of its actions asks in a
 * dialog before it changes the database. The move action picks a target among the other playlists
 * and hands both ids to MoveSongsTask.
 */
package com.jalvemex.music.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

/**
 * The playlists with their song counts (drawer item 2). A tap opens the playlist's songs in
 * PlaylistMusicFragment; a long press offers rename, delete, and moving all its songs into another
 * playlist (MoveSongsTask).
 */
public class PlaylistFragment extends Fragment {
    /**
     * Opened in onCreate and closed in onDestroy, so it outlives the view and stays usable by
     * dialogs still open when the view goes.
     */
    MusicDao dbHelper;
    // The playlist summaries that the list shows; refilled in place, since the adapter holds it.
    ArrayList<SummaryItem> playlists = new ArrayList<SummaryItem>();
    /**
     * Created in onCreateView; refreshPlaylists needs it, which holds because onResume runs after
     * the view exists.
     */
    ArrayAdapter<SummaryItem> adapter;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new MusicDao(getActivity());
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // my_rel1 is shown instead of the list when playlists is empty.
        listView.setEmptyView(view.findViewById(R.id.my_rel1));
        // The adapter wraps playlists itself, not a copy, so refilling that list and notifying is
        // enough to redraw.
        adapter = new ArrayAdapter<SummaryItem>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, playlists) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 from the item's toString, so both texts are set again: label,
                // and count plus 首歌曲, e.g. a count of 12 gives 12首歌曲.
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getLabel());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getCount() + "首歌曲");
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes playlists directly, since that is the list the adapter
                // shows.
                openPlaylist(playlists.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(view, playlists.get(position));
                // Returning true consumes the long press, so the tap listener does not also open
                // the playlist.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.drawer_item_playlist);
        // Refreshed on every resume, so counts changed inside a playlist show when Back returns
        // here.
        refreshPlaylists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    /**
     * Reads the playlists and their counts again from the database.
     */
    void refreshPlaylists() {
        // Cleared and refilled in place instead of reassigned, because the adapter keeps the
        // original list object.
        playlists.clear();
        playlists.addAll(dbHelper.getPlaylists());
        adapter.notifyDataSetChanged();
    }

    final void openPlaylist(SummaryItem playlist) {
        Bundle args = new Bundle();
        args.putString("folderName", playlist.getLabel());
        args.putLong("folderID", playlist.getId());
        // The title becomes the playlist name; onResume of this fragment sets the drawer title
        // back after Back.
        getActivity().setTitle(playlist.getLabel());
        Fragment fragment = new PlaylistMusicFragment();
        fragment.setArguments(args);
        // Back returns to the playlists.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    final void showMenu(View anchor, final SummaryItem playlist) {
        // Gravity.END aligns the menu with the end edge of the pressed row.
        PopupMenu popup = new PopupMenu(getActivity(), anchor, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.playlistpopupmenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_rename:
                        renamePlaylist(playlist);
                        return true;
                    case R.id.action_delete:
                        deletePlaylist(playlist);
                        return true;
                    case R.id.action_moveSongs:
                        moveSongs(playlist);
                        return true;
                }
                // Unknown item ids return false, so the click is not marked handled.
                return false;
            }
        });
        popup.show();
    }

    final void renamePlaylist(final SummaryItem playlist) {
        // The input is filled with the current label after build, so confirming without edits
        // writes the same name again.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("重新命名播放清單")
                .customView(R.layout.dialog_rename_editetext, true)
                .positiveText("確認")
                .negativeText("取消")
                .positiveColor(Color.RED)
                .negativeColor(Color.BLUE)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        String title = ((EditText) dialog.getCustomView().findViewById(R.id.rename)).getText().toString();
                        // A blank or whitespace-only name, such as three spaces, only shows an
                        // error and leaves the database unchanged; a valid name is stored
                        // untrimmed.
                        if ("".equals(title.trim())) {
                            new MaterialDialog.Builder(getActivity()).content("清單名稱請勿空白").positiveText("確定").positiveColor(Color.RED).show();
                        } else {
                            dbHelper.updatePlaylistTitle(playlist.getId(), title);
                            refreshPlaylists();
                        }
                    }
                })
                .build();
        ((EditText) dialog.getCustomView().findViewById(R.id.rename)).setText(playlist.getLabel());
        dialog.show();
    }

    final void deletePlaylist(final SummaryItem playlist) {
        new MaterialDialog.Builder(getActivity())
                .content("確定刪除播放清單「" + playlist.getLabel() + "」？")
                .positiveText("確定")
                .negativeText("取消")
                .positiveColor(Color.RED)
                .negativeColor(Color.BLUE)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Both the list's song mappings and the playlist row are deleted before
                        // the list is reloaded.
                        dbHelper.deletePlMapByList(playlist.getId());
                        dbHelper.deletePlaylist(playlist.getId());
                        refreshPlaylists();
                    }
                })
                .show();
    }

    /**
     * Asks for the target among the other playlists, then copies every song into it.
     */
    final void moveSongs(final SummaryItem playlist) {
        // targets and titles are filled side by side, skipping the source by id, so a tapped row
        // maps to targets.get(position). For A(1), B(2), C(3) and source B, targets are A and C,
        // and tapping row 1 picks C (id 3).
        final ArrayList<SummaryItem> targets = new ArrayList<SummaryItem>();
        ArrayList<String> titles = new ArrayList<String>();
        // Built from the list as last refreshed; with a single playlist the chooser opens empty.
        for (SummaryItem item : playlists) {
            if (item.getId() != playlist.getId()) {
                targets.add(item);
                titles.add(item.getLabel());
            }
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title("移動歌曲至播放清單")
                .customView(R.layout.dialog_playlist_layout, false)
                .build();
        // Hidden because only existing playlists can receive the songs.
        dialog.getCustomView().findViewById(R.id.function_createplaylist).setVisibility(View.GONE);
        ListView targetList = (ListView) dialog.getCustomView().findViewById(R.id.listView1);
        targetList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        targetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Ids go as decimal strings, source first, then target.
                new MoveSongsTask(PlaylistFragment.this).execute(Long.toString(playlist.getId()),
                        Long.toString(targets.get(position).getId()));
            }
        });
        dialog.show();
    }
}
