/*
 * Drives the cloud-box tab of MainActivity, tab index 1, against the server. It covers the folder
 * grid, a folder's song list, playback from it and adding a folder or a song to a local playlist.
 * It also covers the logged-out, new-member and refused-session cases. folders() opens the tab and
 * waits until Jazz is listed, and jazz() opens the first card and waits for its synced songs.
 * pickPlaylist and newPlaylist answer the playlist dialog that the add actions open, and songsOf
 * reads the result back from the local database. A latch from MusicScreens.holdTasks lets a test
 * see the screen before the fetch lands, and counting it down lets the fetch finish.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.activities.LoginActivity;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.FolderItem;
import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudboxTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static CloudboxFolderFragment folders(MainActivity main) throws Exception {
        // The condition is checked until it holds, so the grid is read only after the fetched
        // folders are in it.
        final CloudboxFolderFragment folders = (CloudboxFolderFragment) Screens.open(main, 1);
        MusicScreens.until("the folders came", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicScreens.texts(folders.cardGrid).contains("Jazz");
            }
        });
        return folders;
    }

    /** Opens the first card (Jazz) and waits for its songs to be synced. */
    private static CloudboxMusicFragment jazz(final MainActivity main, CloudboxFolderFragment folders) throws Exception {
        folders.cardGrid.getChildAt(0).performClick();
        MusicScreens.until("the songs were synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicScreens.texts(MusicScreens.shown(main).getView()).contains("Slow Rain");
            }
        });
        return (CloudboxMusicFragment) MusicScreens.shown(main);
    }

    /**
     * Finds the local playlist by its label and returns its songs, or null when no label matches,
     * so a caller's size() then throws NullPointerException.
     */
    private static ArrayList<MediaItem> songsOf(String playlist) {
        MusicDao dao = new MusicDao(app());
        for (Object item : dao.getPlaylists()) {
            if (((SummaryItem) item).getLabel().equals(playlist)) {
                return dao.getPlaylistSongs(((SummaryItem) item).getId());
            }
        }
        return null;
    }

    private static void pickPlaylist(String title) {
        // The chooser's items are the playlist titles as strings; each title that matches is
        // clicked by its position, with no row view passed.
        ListView lists = (ListView) MusicScreens.dialog().findViewById(R.id.listView1);
        for (int i = 0; i < lists.getCount(); i++) {
            if (lists.getItemAtPosition(i).equals(title)) {
                lists.performItemClick(null, i, i);
            }
        }
    }

    /** The new playlist dialog: prefilled with the folder's name, no confirm while the name is empty. */
    private static void newPlaylist(String name) {
        MusicScreens.dialog().findViewById(R.id.function_createplaylist).performClick();
        MaterialDialog dialog = MusicScreens.dialog();
        EditText input = (EditText) dialog.findViewById(R.id.rename);
        assertEquals("Jazz", input.getText().toString());
        // A single space must count as empty, so the name is trimmed before the confirm button is
        // enabled.
        input.setText(" ");
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        input.setText(name);
        MusicScreens.press(dialog, DialogAction.POSITIVE);
    }

    @Test
    public void loggedOutTheCloudBoxOffersTheLogin() throws Exception {
        StandInServer.start();
        MainActivity main = Screens.startMain();
        CloudboxFolderFragment folders = (CloudboxFolderFragment) Screens.open(main, 1);
        assertEquals(View.VISIBLE, folders.emptyLayout.getVisibility());
        assertEquals(View.INVISIBLE, folders.cardGrid.getVisibility());
        folders.loginButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCachedFoldersShowThenTheFetchedOnesAndACardOpensItsSongs() throws Exception {
        Screens.signIn("demo", "demo1234");
        // A stored folder with only a path and a count: its card reads Old, the last segment of
        // /music/Old, and 7首歌曲 from the count 7.
        FolderItem cached = new FolderItem();
        cached.setWebPath("/music/Old");
        cached.setCount("7");
        MusicDao dao = new MusicDao(app());
        dao.insertCloudBoxPlaylist(cached);
        // As a fetch leaves it: the next fetch drops it unless the cloud still has it.
        dao.cleanUpCloudBoxPlaylists();
        // While the latch is held, the tab shows only what the database already had.
        CountDownLatch hold = MusicScreens.holdTasks();
        MainActivity main = Screens.startMain();
        CloudboxFolderFragment folders = (CloudboxFolderFragment) Screens.open(main, 1);
        assertEquals(Arrays.asList("Old", "7首歌曲"), MusicScreens.texts(folders.cardGrid));

        hold.countDown();
        folders = folders(main);
        // After the fetch, Old is gone because the cloud does not list it, and the grid holds only
        // the fetched folders.
        assertEquals(Arrays.asList("Jazz", "3首歌曲", "Pop", "2首歌曲"), MusicScreens.texts(folders.cardGrid));
        CloudboxMusicFragment songs = jazz(main, folders);
        assertEquals("Jazz", main.getTitle().toString());
        assertEquals("Jazz", songs.getArguments().getString("folderName"));
    }

    @Test
    public void aFolderShowsItsStoredSongsThenTheSyncedOnesAndATapPlaysThemAsTheQueue() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        CloudboxFolderFragment folders = folders(main);
        MusicDao dao = new MusicDao(app());
        // A song stored in the first folder with its updated mark at 0 shows before the sync and
        // is gone after it, because the sync does not list it.
        long id = dao.insertSong(MusicScreens.song("999", "Gone Song"));
        dao.insertCbMap(((FolderItem) folders.folders.get(0)).getId(), id);
        dao.updateCbMapUpdated(id, 0);

        CountDownLatch hold = MusicScreens.holdTasks();
        folders.cardGrid.getChildAt(0).performClick();
        MusicScreens.idle();
        CloudboxMusicFragment songs = (CloudboxMusicFragment) MusicScreens.shown(main);
        assertTrue(MusicScreens.texts(songs.getView()).contains("Gone Song"));
        hold.countDown();
        Screens.finishTasks();
        assertEquals(Arrays.asList("Blue Evening", "03:12", "Harbour Lights", "04:05", "Slow Rain", "05:31"),
                MusicScreens.texts(songs.getView()));

        RecyclerView rows = (RecyclerView) songs.getView().findViewById(R.id.my_recycler_view);
        // Tapping row 1 hands the whole list to the player as its queue, starting at index 1, and
        // sets the folder name as the current source.
        rows.getChildAt(1).performClick();
        MusicScreens.idle();
        assertEquals(songs.songs, songs.playerService.getPlaylist());
        assertEquals(1, songs.playerService.getCurrentIndex());
        Screens.playing(songs.playerService, 1);
        assertEquals("Jazz", ((GlobalTempleMusics) app()).getCurrentSource());
    }

    @Test
    public void aSongPreparingBeforeTheFolderIsBoundLeavesItsSongsShown() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        // The service is taken from the player fragment before binds are blocked; after
        // declareComponentUnbindable, binds to MediaPlayerService fail for the song fragment
        // opened next.
        MediaPlayerService service = ((MediaPlayerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.media_player_fragment)).service;
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, MediaPlayerService.class));
        CloudboxMusicFragment songs = jazz(main, folders(main));
        Screens.play(service, songs.songs, 2);
        assertTrue(MusicScreens.texts(songs.getView()).contains("Slow Rain"));
    }

    @Test
    public void aWholeFolderGoesOnceIntoAPlaylistOrANewOne() throws Exception {
        Screens.signIn("demo", "demo1234");
        CloudboxFolderFragment folders = folders(Screens.startMain());
        View card = folders.cardGrid.getChildAt(0);
        // The same folder is added twice, first to the existing Late Jazz and then to a new Road,
        // and each ends up with the folder's 3 songs.
        for (String target : new String[] {"Late Jazz", "Road"}) {
            Screens.find(card, android.widget.ImageButton.class).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the add-all item, as a tap on that menu
            // entry would.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_addAllToPlayList));
            if (target.equals("Road")) {
                newPlaylist(target);
            } else {
                pickPlaylist(target);
            }
            Screens.await(folders.progressDialog);
            assertEquals(3, songsOf(target).size());
        }
    }

    @Test
    public void aSongGoesIntoAPlaylistOrANewOneFromItsRowMenu() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        CloudboxMusicFragment songs = jazz(main, folders(main));
        RecyclerView rows = (RecyclerView) songs.getView().findViewById(R.id.my_recycler_view);
        // Adds row 0 through its row menu; Morning Drive must then hold 3 songs.
        MusicScreens.pick(rows, 0, "加入播放清單");
        pickPlaylist("Morning Drive");
        assertEquals(3, songsOf("Morning Drive").size());

        // Row 2 is Slow Rain, so the new Rainy playlist starts with it.
        MusicScreens.pick(rows, 2, "加入播放清單");
        newPlaylist("Rainy");
        assertEquals("Slow Rain", songsOf("Rainy").get(0).getTitle());
    }

    @Test
    public void aNewMemberHasAnEmptyCloudBoxAndNoCloudPlaylists() throws Exception {
        StandInServer.start();
        // Signed up on the member site's page, which the sign-up screen shows.
        URL page = new URL(System.getProperty("jalvemex.member.url") + "/Regi/mobile_reg.jsp");
        HttpURLConnection signUp = (HttpURLConnection) page.openConnection();
        signUp.setDoOutput(true);
        signUp.getOutputStream().write("usid=newbie&pwd=newbie123".getBytes("UTF-8"));
        signUp.getInputStream().close();
        assertTrue(Screens.signIn("newbie", "newbie123").isFinishing());
        assertEquals("雲端沒有備份的播放清單", ShadowToast.getTextOfLatestToast());

        CloudboxFolderFragment folders = (CloudboxFolderFragment) Screens.open(Screens.startMain(), 1);
        Screens.finishTasks();
        // For an account with no folders, the dialog closes and the empty layout shows, with the
        // login button gone because a session exists.
        assertFalse(folders.progressDialog.isShowing());
        assertEquals(View.VISIBLE, folders.emptyLayout.getVisibility());
        assertEquals(View.GONE, folders.loginButton.getVisibility());
    }

    @Test
    public void aRefusedRequestKeepsTheStoredFoldersAndClosesTheDialog() throws Exception {
        Screens.signIn("demo", "demo1234");
        MainActivity main = Screens.startMain();
        CloudboxFolderFragment folders = folders(main);
        // The session is made invalid, then the tab is left and reopened so the folders are
        // fetched again; the refused fetch leaves the stored folders on screen.
        MusicScreens.expireSession();
        Screens.open(main, 2);
        folders = (CloudboxFolderFragment) Screens.open(main, 1);
        Screens.finishTasks();
        assertEquals(Arrays.asList("Jazz", "3首歌曲", "Pop", "2首歌曲"), MusicScreens.texts(folders.cardGrid));

        // Card 1 (Pop) has no stored songs, so after its refused sync the list stays empty and the
        // progress dialog is closed.
        folders.cardGrid.getChildAt(1).performClick();
        MusicScreens.idle();
        CloudboxMusicFragment songs = (CloudboxMusicFragment) MusicScreens.shown(main);
        Screens.finishTasks();
        assertFalse(songs.progressDialog.isShowing());
        assertTrue(songs.songs.isEmpty());
    }
}
