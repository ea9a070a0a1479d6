/*
 * Drives the cloud box's song download from a row's popup menu through Robolectric's shadow
 * DownloadManager, and checks the queued request, the stored downloaded flag and the row's
 * progress views. The @Before method stores a Jazz folder for the signed-in user, starts the main
 * activity and opens CloudboxMusicFragment on that folder's id. It waits until the list has synced
 * and keeps the DAO, folder id, fragment and shadow downloader in fields that the tests share.
 * progress() acts as the system downloader: it sets status and byte counts on the shadow request,
 * then notifies that download's content URI. openFolder() can be called again to see what a newly
 * built fragment shows.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadSongTaskTest {

    /**
     * Read back by the tests for the stored download ids and each song's downloaded flag.
     */
    private MusicDao dao;
    /**
     * Row id from insertCloudBoxPlaylist; it is the fragment's "id" argument and the key for
     * reading the folder's songs.
     */
    private long folder;
    private MainActivity main;
    private CloudboxMusicFragment cloud;
    /**
     * Shadow of the activity's DownloadManager; its request count and stored requests show what
     * the fragment queued.
     */
    private ShadowDownloadManager downloads;

    /** The signed-in user's Jazz folder of the cloud box, opened as its card opens it. */
    @Before
    public void jazzFolder() throws Exception {
        Screens.signIn("demo", "demo1234");
        dao = new MusicDao(RuntimeEnvironment.getApplication());
        FolderItem jazz = new FolderItem();
        jazz.setWebPath("/music/Jazz");
        jazz.setCount("1");
        // The returned id is what openFolder hands to each fragment it builds.
        folder = dao.insertCloudBoxPlaylist(jazz);

        main = Screens.startMain();
        openFolder();
        downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Confirms the synced first row is the song the tests go on to download.
        assertEquals("Blue Evening", ((TextView) row().findViewById(R.id.songTitle)).getText().toString());
    }

    private void openFolder() throws Exception {
        // A new fragment on each call, so a second call shows what a freshly opened folder
        // displays rather than state kept by the earlier instance.
        cloud = new CloudboxMusicFragment();
        Bundle args = new Bundle();
        args.putLong("id", folder);
        args.putString("folderName", "Jazz");
        cloud.setArguments(args);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, cloud).addToBackStack(null).commit();
        // Waits until the fragment is resumed, its load dialog has closed and at least one row is
        // laid out; MusicScreens.until then idles the main looper so the rows can be read.
        MusicScreens.until("synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cloud.isResumed() && !cloud.progressDialog.isShowing() && list().getChildCount() > 0;
            }
        });
        Screens.finishTasks();
    }

    private RecyclerView list() {
        return (RecyclerView) cloud.getView().findViewById(R.id.my_recycler_view);
    }

    private View row() {
        return list().getChildAt(0);
    }

    /** The system's downloader reports how far the download is. */
    private void progress(DownloadManager.Request request, int status, long bytes) {
        ShadowDownloadManager.ShadowRequest system = shadowOf(request);
        system.setStatus(status);
        system.setTotalSize(1000);
        system.setBytesSoFar(bytes);
        // Notifies that download's content URI so observers of it react; idle() then runs the
        // resulting main-thread work for 500 ms.
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(Uri.parse("content://downloads/my_downloads/" + system.getId()), null);
        MusicScreens.idle();
    }

    @Test
    public void aDownloadIsQueuedToTheDownloadsFolderAndItsRowShowsTheProgressThenThatItIsDownloaded() throws Exception {
        // Picks "下載" (download) in the first row's popup menu.
        MusicScreens.pick(list(), 0, "下載");
        MusicScreens.until("queued", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloads.getRequestCount() == 1;
            }
        });
        // The id the fragment stored in the DAO is the key under which the shadow keeps the
        // request.
        long id = dao.getDownloadIds()[0];
        DownloadManager.Request request = downloads.getRequest(id);
        // Expected destination: JalvemexMusic/xDownloads/<song id>.mp3 on external storage, here
        // 1001.
        File file = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic/xDownloads/1001.mp3");
        assertEquals(StandInServer.start() + "/files/tone.wav", shadowOf(request).getUri().toString());
        assertEquals(Uri.fromFile(file), shadowOf(request).getDestination());
        assertEquals("Blue Evening", shadowOf(request).getDescription());
        // The flag is already set when the request is queued, before any bytes arrive.
        assertTrue(((MediaItem) dao.getCbPlaylistSongs(folder).get(0)).isDownloaded());

        progress(request, DownloadManager.STATUS_RUNNING, 420);
        assertEquals("42%", ((TextView) row().findViewById(R.id.download_precent)).getText().toString());
        assertEquals(42, ((ProgressBar) row().findViewById(R.id.download_progress)).getProgress());
        assertEquals(View.VISIBLE, row().findViewById(R.id.download_progress).getVisibility());

        // The empty destination file is created before success is reported, as the downloader
        // would have written it.
        new FileOutputStream(file).close();
        progress(request, DownloadManager.STATUS_SUCCESSFUL, 1000);
        assertEquals(View.INVISIBLE, row().findViewById(R.id.download_progress).getVisibility());
        assertEquals(View.VISIBLE, row().findViewById(R.id.downloaded).getVisibility());

        // A freshly opened folder still shows the downloaded mark and no progress bar.
        openFolder();
        assertEquals(View.VISIBLE, row().findViewById(R.id.downloaded).getVisibility());
        assertEquals(View.INVISIBLE, row().findViewById(R.id.download_progress).getVisibility());
    }

    @Test
    public void aFailedRequestForTheFileQueuesNoDownload() throws Exception {
        // Binding and then closing a socket yields a port where nothing listens, so the API
        // request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The API URL property is saved and restored in finally, so later tests use the usual
        // server.
        String api = System.getProperty("jalvemex.api.url");
        System.setProperty("jalvemex.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            MusicScreens.pick(list(), 0, "下載");
            Screens.finishTasks();
        } finally {
            System.setProperty("jalvemex.api.url", api);
        }
        // After the failed request nothing is queued, the flag stays false and the row shows no
        // progress.
        assertEquals(0, downloads.getRequestCount());
        assertFalse(((MediaItem) dao.getCbPlaylistSongs(folder).get(0)).isDownloaded());
        assertEquals(View.INVISIBLE, row().findViewById(R.id.download_progress).getVisibility());
    }
}
