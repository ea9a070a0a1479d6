/*
 * Runs when the user confirms deleting a downloaded track. It clears the track's downloaded flag
 * in the database and deletes its mp3 from the download folder. On success it rebuilds the
 * fragment's list from the database and refreshes the adapter, and toasts report the outcome.
 */
package com.jalvemex.music.fragments;

import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

class DeleteConfirmCallback extends MaterialDialog.ButtonCallback {
    final PopupMenuItemListener itemListener;

    DeleteConfirmCallback(PopupMenuItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        // The media id is the file name stem, which is the same key that DownloadScanTask gets
        // back from a file name.
        String key = itemListener.listener.fragment.adapter.getTrack(itemListener.position)
                .getMediaId();
        String filename = itemListener.listener.fragment.basePath + "JalvemexMusic//xDownloads//" +
                key +
                ".mp3";


        File file = new File(filename);

        if (file != null) {


            itemListener.listener.fragment.database.updateSongDownloadedByKey(key, 0);
            Boolean result = file.delete();
            System.out.println(result);
            if (result) {
                Toast.makeText(itemListener.listener.fragment.getActivity(), "已刪除下載音樂", Toast
                        .LENGTH_LONG).show();
                // The list is refilled from getDownloadedSongs rather than having one entry
                // removed, so it reflects the cleared flag. musicMap is not rebuilt here.
                itemListener.listener.fragment.musicList.clear();
                ArrayList<MediaItem> data = itemListener.listener.fragment.database
                        .getDownloadedSongs();
                itemListener.listener.fragment.musicList.addAll(data);
                itemListener.listener.fragment.adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(itemListener.listener.fragment.getActivity(), "刪除失敗", Toast
                        .LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(itemListener.listener.fragment.getActivity(), "檔案不存在", Toast
                    .LENGTH_LONG).show();
        }

    }
}
