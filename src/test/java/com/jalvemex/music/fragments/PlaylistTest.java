/*
 * Runs the playlists screen (drawer item 2) and a playlist's song screen for a signed-in user
 * whose lists show as Late Jazz with 2 songs and Morning Drive with 3. rows() reads the playlist
 * ListView, and menu() opens a row's menu by calling its long-click listener directly before
 * picking an item by title. songRows() reads the song list of whichever fragment fills the content
 * frame. morningDrive() opens the second playlist, and mark() reads a row's now-playing
 * visibility. The restore tests run CloudPlaylistRestoreTask on their own and then reopen the
 * playlists to see what it left.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.utility.CloudPlaylistRestoreTask;
import com.jalvemex.music.utility.PlaylistBackup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The playlists (drawer item 2), a playlist's songs, and the restore of the cloud's playlists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistTest {

    private static ListView rows(PlaylistFragment playlists) {
        return (ListView) playlists.getView().findViewById(R.id.listView);
    }

    /** The playlist's menu (a long press), then the item with this title. */
    private static void menu(PlaylistFragment playlists, int row, String item) {
        ListView rows = rows(playlists);
        // The row index doubles as position and id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(row), row, row);
        MusicScreens.menu(item);
    }

    private static RecyclerView songRows(MainActivity main) {
        // Whatever fragment currently fills the content frame, so it follows navigation into a
        // playlist.
        return (RecyclerView) MusicScreens.shown(main).getView().findViewById(R.id.my_recycler_view);
    }

    @Test
    public void thePlaylistsShowTheirSongCountsAndOpenTheirSongsWhereATapPlays() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(main, 2);
        // Each row gives its label, then its song count.
        assertEquals(Arrays.asList("Late Jazz", "2首歌曲", "Morning Drive", "3首歌曲"), MusicScreens.texts(rows(playlists)));

        // Opening a playlist titles the activity after it and shows each song's title and
        // duration.
        rows(playlists).performItemClick(rows(playlists).getChildAt(0), 0, 0);
        MusicScreens.idle();
        PlaylistMusicFragment songs = (PlaylistMusicFragment) MusicScreens.shown(main);
        assertEquals("Late Jazz", main.getTitle().toString());
        assertEquals(Arrays.asList("Harbour Lights", "04:05", "Slow Rain", "05:31"), MusicScreens.texts(songs.getView()));
        // Tapping row 1 plays the playlist's list from index 1 and makes the playlist's name the
        // current source.
        songRows(main).getChildAt(1).performClick();
        MusicScreens.idle();
        assertEquals(songs.musicList, songs.playerService.getPlaylist());
        assertEquals(1, songs.playerService.getCurrentIndex());
        Screens.playing(songs.playerService, 1);
        assertEquals("Late Jazz", ((GlobalTempleMusics) RuntimeEnvironment.getApplication()).getCurrentSource());
    }

    @Test
    public void aPlaylistIsRenamedItsSongsMovedIntoAnotherAndItIsDeleted() throws Exception {
        Screens.signIn("demo", "demo1234");
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(Screens.startMain(), 2);
        menu(playlists, 0, "重新命名");
        EditText name = (EditText) MusicScreens.dialog().findViewById(R.id.rename);
        assertEquals("Late Jazz", name.getText().toString());
        // A name of only spaces is refused; the dialog showing afterwards carries the error
        // message.
        name.setText("  ");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        assertEquals("清單名稱請勿空白", MusicScreens.dialog().getContentView().getText().toString());
        menu(playlists, 0, "重新命名");
        ((EditText) MusicScreens.dialog().findViewById(R.id.rename)).setText("Night Jazz");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        // After the rename, Night Jazz comes after Morning Drive.
        assertEquals(Arrays.asList("Morning Drive", "3首歌曲", "Night Jazz", "2首歌曲"), MusicScreens.texts(rows(playlists)));

        // "移動全部歌曲" (move all songs) on Night Jazz offers the one other list; afterwards Morning
        // Drive shows 5 songs and Night Jazz still shows 2.
        menu(playlists, 1, "移動全部歌曲");
        ListView targets = (ListView) MusicScreens.dialog().findViewById(R.id.listView1);
        assertEquals(1, targets.getCount());
        targets.performItemClick(null, 0, 0);
        Screens.finishTasks();
        // The progress dialog of the move is closed once the tasks finish.
        assertFalse(playlists.progressDialog.isShowing());
        assertEquals(Arrays.asList("Morning Drive", "5首歌曲", "Night Jazz", "2首歌曲"), MusicScreens.texts(rows(playlists)));

        menu(playlists, 1, "刪除播放清單");
        // The confirmation quotes the list's name; after confirming, only Morning Drive remains.
        assertEquals("確定刪除播放清單「Night Jazz」？", MusicScreens.dialog().getContentView().getText().toString());
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Morning Drive", "5首歌曲"), MusicScreens.texts(rows(playlists)));
    }

    /** Signed in, the songs of the second playlist (Morning Drive). */
    private static MainActivity morningDrive() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(main, 2);
        // Row 1 is Morning Drive; position and id are both 1.
        rows(playlists).performItemClick(rows(playlists).getChildAt(1), 1, 1);
        MusicScreens.idle();
        return main;
    }

    @Test
    public void aPlaylistSongGoesIntoAnotherPlaylistAndIsRemovedAfterConfirming() throws Exception {
        MainActivity main = morningDrive();
        // "加入其他播放清單" (add to another playlist); picker row 0 is Late Jazz, which then holds 3
        // songs.
        MusicScreens.pick(songRows(main), 0, "加入其他播放清單");
        ((ListView) MusicScreens.dialog().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        MusicDao dao = new MusicDao(main);
        // findOrCreatePlaylist is used to look up the id of an existing list.
        assertEquals(3, dao.getPlaylistSongs(dao.findOrCreatePlaylist("Late Jazz")).size());

        // "從播放清單刪除" (remove from playlist) on row 0, confirmed, leaves two songs on screen and in
        // the database.
        MusicScreens.pick(songRows(main), 0, "從播放清單刪除");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Blue Evening", "03:12", "Summer Road", "03:45"), MusicScreens.texts(MusicScreens.shown(main).getView()));
        assertEquals(2, dao.getPlaylistSongs(dao.findOrCreatePlaylist("Morning Drive")).size());
    }

    private static int mark(MainActivity main, int row) {
        return songRows(main).getChildAt(row).findViewById(R.id.now_playing).getVisibility();
    }

    @Test
    public void theSongThatPlaysStaysMarkedAfterARemovalAndInAListNotYetBound() throws Exception {
        MainActivity main = morningDrive();
        MediaPlayerService service = ((PlaylistMusicFragment) MusicScreens.shown(main)).playerService;
        // Plays row 1 of Morning Drive's three songs.
        songRows(main).getChildAt(1).performClick();
        Screens.playing(service, 1);
        MusicScreens.pick(songRows(main), 0, "從播放清單刪除");
        MusicScreens.press(MusicScreens.dialog(), DialogAction.POSITIVE);
        // After row 0 is removed, the playing song has moved up to row 0 and the mark moves with
        // it.
        assertEquals(View.VISIBLE, mark(main, 0));
        // The service still holds the three-song list, so skipping from index 1 to 2 plays Summer
        // Road, which is row 1 of the shortened list.
        service.skipNext();
        Screens.playing(service, 2);
        MusicScreens.idle();
        assertEquals(View.INVISIBLE, mark(main, 0));
        assertEquals(View.VISIBLE, mark(main, 1));

        // A song prepares before the list that opens next is bound.
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, MediaPlayerService.class));
        // The Late Jazz list opened here cannot bind to the service.
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(main, 2);
        rows(playlists).performItemClick(rows(playlists).getChildAt(0), 0, 0);
        MusicScreens.idle();
        // Playing starts on the unbound list, which must still show its rows, Harbour Lights
        // first.
        Screens.play(service, ((PlaylistMusicFragment) MusicScreens.shown(main)).musicList, 0);
        assertEquals("Harbour Lights", MusicScreens.texts(songRows(main)).get(0));
    }

    @Test
    public void restoringReplacesTheLocalPlaylistsWithTheCloudOnes() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        MusicDao dao = new MusicDao(main);
        // A local-only list and an emptied Late Jazz, so the restore has something to replace.
        dao.insertPlaylist("Only here");
        dao.deletePlMapByList(dao.findOrCreatePlaylist("Late Jazz"));
        // The restore shows a progress dialog with "還原播放清單中..." while it runs.
        new CloudPlaylistRestoreTask(new PlaylistBackup(main, 0)).execute();
        ProgressDialog restore = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("還原播放清單中...", shadowOf(restore).getMessage().toString());
        Screens.await(restore);
        assertEquals("播放清單還原完成", ShadowToast.getTextOfLatestToast());
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(main, 2);
        // Only the cloud's two lists remain, "Only here" is gone, and Late Jazz has its 2 songs
        // back.
        assertEquals(Arrays.asList("Late Jazz", "2首歌曲", "Morning Drive", "3首歌曲"), MusicScreens.texts(rows(playlists)));
    }

    @Test
    public void aRefusedRestoreSaysSoClosesItsDialogAndKeepsTheLocalPlaylists() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        // The stored token is replaced, so the server refuses the restore.
        MusicScreens.expireSession();
        new CloudPlaylistRestoreTask(new PlaylistBackup(main, 0)).execute();
        Screens.finishTasks();
        // The refused restore closes its dialog, shows a failure toast and leaves both lists with
        // their counts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("播放清單還原失敗", ShadowToast.getTextOfLatestToast());
        PlaylistFragment playlists = (PlaylistFragment) Screens.open(main, 2);
        assertEquals(Arrays.asList("Late Jazz", "2首歌曲", "Morning Drive", "3首歌曲"), MusicScreens.texts(rows(playlists)));
    }
}
