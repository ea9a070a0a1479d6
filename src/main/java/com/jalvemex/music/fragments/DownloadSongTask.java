/*
 * Downloads one song's file through the system DownloadManager. doInBackground takes the media id
 * and row position and asks JalvemexApi for a url. onPostExecute, on the main thread, enqueues a
 * request writing to downloadDir plus JalvemexMusic/xDownloads/ and the media id with .mp3. It
 * then stores the download id with the song's database id for refreshDownloadProgress, marks the
 * song as downloading and refreshes the list.
 */
package com.jalvemex.music.fragments;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import com.jalvemex.music.d.JalvemexApi;

//非同步，下載歌曲
class DownloadSongTask extends AsyncTask {
    String mediaId;
    String url;
    int position;

    final CloudboxMusicFragment fragment;

    DownloadSongTask(CloudboxMusicFragment fragment) {
        this.fragment = fragment;
    }

    // Fetch download url
    protected String fetchUrl(String... params) {
        url = null;
        mediaId = params[0];
        // Kept for onPostExecute, which reads the row again from the adapter, so the list must
        // keep its order until the url arrives.
        position = Integer.parseInt(params[1]);
        //position 取得popupmenu 點哪里
        JalvemexApi api = new JalvemexApi(fragment.getActivity());

        try {
            url = api.getVlogVideoUrl(mediaId, 0);
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        return url;
    }

    // 開始下載
    protected void startDownload(String url) {
        super.onPostExecute(url);

        if (url != null) {
            long songId = fragment.adapter.getTrack(position).getId();
            String fileName = fragment.adapter.getTrack(position).getMediaId()
                    + ".mp3";
            String songTitle = fragment.adapter.getTrack(position).getTitle();
            long id;

            // 建立/JalvemexMusic/xDownload/資料夾
            File folder = new File(fragment.downloadDir + "JalvemexMusic//xDownloads");
            if (folder == null || !folder.exists()) {
                folder.mkdirs();
            }

            // 刪除/JalvemexMusic/xDownload/ File若有相同名字的檔案
            File file = new File(fragment.downloadDir + "JalvemexMusic//xDownloads//"
                    + fileName);
            if (file != null) {
                file.delete();
            }

            // 設定DownloadManager Request
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // The file above, in the folder that is built and checked above (a public directory
            // other than the standard ones is refused from Android 10 on).
            request.setDestinationUri(Uri.fromFile(file));
            request.setTitle("隨意聽下載檔案中...");
            request.setDescription(songTitle);
            request.setAllowedOverRoaming(false);
            request.setVisibleInDownloadsUi(false);

            // 把下載排程加入DownloaManager
            id = fragment.downloadManager.enqueue(request);
            // This id-to-song row is what getDownloadIds and getDownloadSongId read back; the
            // downloading flag set next is reset to 0 by handler at 100%.
            fragment.database.insertDownload(id, songId);
            fragment.database.updateSongDownloading(songId, 1);

            fragment.adapter.getTrack(position).setDownloaded(true);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchUrl((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        startDownload((String) result);
    }
}
