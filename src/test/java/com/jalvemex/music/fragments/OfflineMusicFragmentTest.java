/*
 * Runs the offline screen (drawer item 3) over the JalvemexMusic/xDownloads folder and checks its
 * scan, playback of a local file, adding a song to playlists and deleting downloads. The @Before
 * method stores two catalogue songs, 1001 and 1002, and creates the folder. Each test writes
 * <id>.mp3 files with downloaded() before opening the screen, which decides which stored songs the
 * scan should list. offline() opens the screen and waits for a given song count and a bound player
 * service, so the counts passed in follow from the files each test wrote.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineMusicFragmentTest {

    private MusicDao dao;
    /**
     * The folder the scan reads; file names are the songs' vlog ids.
     */
    private File downloads;

    @Before
    public void songsOfTheCloudBox() throws Exception {
        dao = new MusicDao(RuntimeEnvironment.getApplication());
        dao.insertSong(MusicScreens.song("1001", "Blue Evening"));
        dao.insertSong(MusicScreens.song("1002", "Harbour Lights"));
        downloads = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic/xDownloads");
        // Created up front so files can be written into it and so the empty test scans an existing
        // empty folder.
        downloads.mkdirs();
    }

    private File downloaded(String vlogId) throws Exception {
        File file = new File(downloads, vlogId + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        // Five bytes beginning with the ID3 tag marker, so the file looks like a tagged mp3.
        out.write(new byte[] {'I', 'D', '3', 3, 0});
        out.close();
        // Returned so a test can check or delete the file later.
        return file;
    }

    private static OfflineMusicFragment offline(MainActivity main, final int songs) throws Exception {
        final OfflineMusicFragment offline = (OfflineMusicFragment) Screens.open(main, 3);
        Screens.finishTasks();
        // Waits until the scan has produced the expected number of songs and the player service is
        // bound; for example, 2 once both files exist.
        MusicScreens.until("scanned", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offline.musicList.size() == songs && offline.playerService != null;
            }
        });
        return offline;
    }

    @Test
    public void theScanListsTheFilesOfTheDownloadsFolderAndATapPlaysTheLocalFile() throws Exception {
        // Only 1002 has a file, so the scan lists one song, Harbour Lights.
        downloaded("1002");
        OfflineMusicFragment offline = offline(Screens.startMain(), 1);

        assertEquals("Harbour Lights", MusicScreens.titles(offline.recyclerView));
        assertEquals(View.VISIBLE, offline.recyclerView.getVisibility());
        assertEquals(View.INVISIBLE, offline.emptyLayout.getVisibility());
        // The scanned song is stored as local.
        assertTrue(((MediaItem) dao.getDownloadedSongs().get(0)).isLocal());

        // Tapping the row plays the whole list from index 0 with track 1002 and marks that row as
        // playing.
        offline.recyclerView.getChildAt(0).performClick();
        MusicScreens.idle();
        assertEquals(offline.musicList, offline.playerService.getPlaylist());
        assertEquals(0, offline.playerService.getCurrentIndex());
        assertEquals("1002", offline.playerService.getTrackId());
        assertEquals(View.VISIBLE, offline.recyclerView.getChildAt(0).findViewById(R.id.now_playing).getVisibility());
    }

    @Test
    public void anEmptyDownloadsFolderShowsTheEmptyView() throws Exception {
        // With no files, the empty layout shows instead of the list.
        OfflineMusicFragment offline = offline(Screens.startMain(), 0);
        assertEquals(View.INVISIBLE, offline.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, offline.emptyLayout.getVisibility());
    }

    @Test
    public void thePopupAddsTheSongToAPlaylistOrToANewOne() throws Exception {
        downloaded("1001");
        long trip = dao.insertPlaylist("Road trip");
        OfflineMusicFragment offline = offline(Screens.startMain(), 1);

        // "加入播放清單" (add to playlist) opens a picker whose first entry is Road trip; picking it
        // adds Blue Evening there.
        MusicScreens.pick(offline.recyclerView, 0, "加入播放清單");
        ListView playlists = (ListView) MusicScreens.dialog().findViewById(R.id.listView1);
        assertEquals("Road trip", playlists.getAdapter().getItem(0));
        playlists.performItemClick(null, 0, 0);
        assertEquals("Blue Evening", ((MediaItem) dao.getPlaylistSongs(trip).get(0)).getTitle());

        MusicScreens.pick(offline.recyclerView, 0, "加入播放清單");
        MusicScreens.dialog().findViewById(R.id.function_createplaylist).performClick();
        MaterialDialog name = MusicScreens.dialog();
        // The new-playlist dialog offers "離線音樂" as its default name.
        assertEquals("離線音樂", ((EditText) name.findViewById(R.id.rename)).getText().toString());
        MusicScreens.press(name, DialogAction.POSITIVE);
        ArrayList<SummaryItem> lists = dao.getPlaylists();
        // The new list comes second, after Road trip, holding the one song.
        assertEquals("離線音樂", lists.get(1).getLabel());
        assertEquals(1, lists.get(1).getCount());
    }

    @Test
    public void deletingADownloadAfterConfirmingRemovesTheFileAndReloadsTheList() throws Exception {
        File first = downloaded("1001");
        downloaded("1002");
        OfflineMusicFragment offline = offline(Screens.startMain(), 2);

        // Row 0 is Blue Evening (1001); confirming "刪除下載" (delete download) removes its file,
        // shows a toast and reloads the list, leaving Harbour Lights.
        MusicScreens.pick(offline.recyclerView, 0, "刪除下載");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        assertFalse(first.exists());
        assertEquals("已刪除下載音樂", ShadowToast.getTextOfLatestToast());
        assertEquals("Harbour Lights", MusicScreens.titles(offline.recyclerView));
        assertEquals(1, dao.getDownloadedSongs().size());
    }

    @Test
    public void deletingADownloadWhoseFileIsGoneReportsTheFailureAndClearsItsFlag() throws Exception {
        File file = downloaded("1001");
        OfflineMusicFragment offline = offline(Screens.startMain(), 1);
        // The file disappears after the scan but before the delete.
        file.delete();

        MusicScreens.pick(offline.recyclerView, 0, "刪除下載");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        // The delete reports failure, yet the song's downloaded flag is cleared, leaving no
        // downloaded songs.
        assertEquals("刪除失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.getDownloadedSongs().size());
    }
}
