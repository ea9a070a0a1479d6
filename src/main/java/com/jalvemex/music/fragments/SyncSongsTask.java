/*
 * Brings one cloud folder's songs in the local database in line with the server, then reloads the
 * fragment's list from the database. onPreExecute shows the progress dialog only when the list is
 * empty. doInBackground gets the folder id and media type, looks the folder up, fetches its media
 * by web path and writes each item; it returns 1 on success and 0 on any exception. onPostExecute
 * dismisses the dialog and, on 1, rebuilds songsById, restores the playing mark and refills songs
 * in place.
 */
package com.jalvemex.music.fragments;

import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

import com.jalvemex.music.d.JalvemexApi;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 非同步(執行緒),載入 取得雲端資料夾歌曲清單
 */
class SyncSongsTask extends AsyncTask {
    FolderItem folder;
    final CloudboxMusicFragment fragment;

    SyncSongsTask(CloudboxMusicFragment fragment) {
        this.fragment = fragment;
    }

    // Fetch vlog list from API
    protected Integer syncSongs(String... params) {
        // The fragment passes the folder id as decimal text and "1" as the media type.
        long folderId = Long.parseLong(params[0]);
        String mediaType = params[1];
        MediaItem song;

        Cursor cursor = fragment.database
                .getCloudBoxPlaylistCursor(folderId);
        folder = fragment.database.cursorToCloudBoxPlaylist(cursor);
        cursor.close();

        JalvemexApi api = new JalvemexApi(fragment.getActivity()
                .getApplicationContext());
        JSONArray medias = api.getMediaByWebPath(folder.getWebPath(), mediaType);

        try {
            if (medias != null) {
                for (int i = 0; i < medias.length(); i++) {
                    JSONObject obj = medias.getJSONObject(i);
                    song = new MediaItem();
                    song.parseVlog(obj);

                    // 更新資料庫中的歌曲，增加要更新的歌曲
                    cursor = fragment.database.getSongCursorByKey(song.getMediaId());
                    // Each item takes one of three paths. A media id unknown to the database is
                    // inserted and mapped to this folder. A known song with no mapping row is
                    // mapped. A mapped song gets fresh metadata and its mapping flagged as
                    // updated.
                    if (cursor.getCount() == 0) {
                        long songId = fragment.database.insertSong(song);
                        fragment.database.insertCbMap(folder.getId(), songId);
                    } else {
                        // 已有下載資料夾（本機保留的），丟進去即可
                        Cursor mapCursor = fragment.database.getCbMapCursor(cursor.getLong(0));
                        if (mapCursor.getCount() == 0) {
                            fragment.database.insertCbMap(folder.getId(),
                                    cursor.getLong(0));
                        } else {
                            // 更新歌曲訊息
                            fragment.database.updateSongMetadata(song);
                            fragment.database.updateCbMapUpdated(
                                    cursor.getLong(0), 1);
                        }
                        mapCursor.close();
                    }

                    cursor.close();
                }

                // 清除雲端不見檔案，連同歌曲清單
                fragment.database.cleanUpCbMap(folder.getId());
            }

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            // The song cursor of the failed pass, or the folder cursor again (closing it twice is
            // harmless).
            cursor.close();
            return 0;
        }
    }

    // 同步歌曲
    protected void onSongsSynced(Integer result) {
        // A result of 0 leaves the list untouched.
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (result == 1) { //result == 1 代表成功同步歌曲

            ArrayList cloudboxPlaylistSongs = fragment.database
                    .getCbPlaylistSongs(folder.getId());
            // An empty reload keeps the previous rows and lookup map, though the adapter is still
            // notified.
            if (cloudboxPlaylistSongs.size() != 0) {
                // The map is rebuilt from fresh objects, so the playing mark is set again: on the
                // player's current track, or failing that on the track from getTrackId.
                fragment.songsById.clear();
                for (int i =0;i<cloudboxPlaylistSongs.size(); i++) {
                    fragment.songsById.put(((MediaItem) cloudboxPlaylistSongs.get(i)).getMediaId(), cloudboxPlaylistSongs.get(i));
                }
                if (fragment.playerService != null) {
                    if (fragment.playerService.getCurrentTrackId() != null) {
                        if (fragment.songsById.get(fragment.playerService.getCurrentTrackId())!=null) {
                            ((MediaItem)fragment.songsById.get(fragment.playerService.getCurrentTrackId())).setPlayable(true);
                            fragment.currentSongId = fragment.playerService.getCurrentTrackId();
                        }
                    } else if (fragment.playerService.getTrackId()!= null) {
                        if (fragment.songsById.get(fragment.playerService.getTrackId())!=null) {
                            ((MediaItem)fragment.songsById.get(fragment.playerService.getTrackId())).setPlayable(true);
                            fragment.currentSongId = fragment.playerService.getTrackId();
                        }
                    }
                }
                // Cleared and refilled rather than replaced, so songs stays the same object the
                // adapter was built with.
                fragment.songs.clear();
                fragment.songs.addAll(cloudboxPlaylistSongs);
            }

            fragment.adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return syncSongs((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onSongsSynced((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog shows only on a load with no cached rows; otherwise the cached list stays
        // usable during the sync.
        if (fragment.songs.size() == 0) {
            fragment.progressDialog.setMessage("請稍後...");
            fragment.progressDialog.setProgress(0);
            fragment.progressDialog.setIndeterminate(true);
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.show();
        }
    }
}
