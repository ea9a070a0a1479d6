/*
 * Tests the online song search of drawer item 4 with a signed-in user. search opens the
 * SongListFragment, submits a query and waits until the progress dialog has closed and the
 * fragment has its player. Results are stored through MusicDao as search history, which the tests
 * read back, and are shown again when the screen is reopened. A result's popup adds the song to a
 * playlist or a new one, or opens its web page. A failed request or a missing network keeps the
 * earlier results and shows a message dialog.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongListFragmentTest {

    /**
     * Activity the search helper opens fragments in; reassigned when a test starts a second one.
     */
    private MainActivity main;
    private MusicDao dao;

    @Before
    public void signedIn() throws Exception {
        // The account is signed in before MainActivity is built, so the screen starts in the
        // signed-in state.
        Screens.signIn("demo", "demo1234");
        main = Screens.startMain();
        dao = new MusicDao(RuntimeEnvironment.getApplication());
    }

    private SongListFragment search(String query) throws Exception {
        final SongListFragment online = (SongListFragment) Screens.open(main, 4);
        online.searchView.setQuery(query, true);
        MusicScreens.until("searched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when the progress dialog has closed and the player is set; tapping a result
                // needs the player.
                return !online.progressDialog.isShowing() && online.player != null;
            }
        });
        return online;
    }

    /**
     * Playlist labels in the DAO's order, used to find a playlist's row in the dialog.
     */
    private static List<String> titles(ArrayList<SummaryItem> playlists) {
        List<String> titles = new ArrayList<String>();
        for (SummaryItem playlist : playlists) {
            titles.add(playlist.getLabel());
        }
        return titles;
    }

    private static String message(MaterialDialog dialog) {
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void aQueryListsTheMatchingSongsWhichShowAgainOnReopenAndATapPlaysOne() throws Exception {
        search("blue");
        // Both matches of "blue" are stored as search history.
        assertEquals(2, dao.getSearchHistorySongs().size());

        // Leaving for item 3 and coming back shows the stored results without a new query.
        Screens.open(main, 3);
        SongListFragment online = (SongListFragment) Screens.open(main, 4);
        MusicScreens.idle();
        assertEquals("Blue Evening,Blue Balloon", MusicScreens.titles(online.recyclerView));
        assertEquals(View.INVISIBLE, online.emptyView.getVisibility());

        online.recyclerView.getChildAt(1).performClick();
        // The tapped song plays with the whole result list as its queue, at its own index: 1 for
        // Blue Balloon.
        assertEquals(online.songs, online.player.getPlaylist());
        assertEquals(1, online.player.getCurrentIndex());
        assertEquals("2002", online.player.getTrackId());
        Screens.playing(online.player, 1);
    }

    @Test
    public void aTapPlaysFromItsOwnListWhileASecondMainScreenHasSearchedToo() throws Exception {
        SongListFragment first = search("blue");
        // A second MainActivity becomes main, so the next search runs on that activity's own
        // fragment.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        search("rain");

        // The first fragment's tap must use its own results and player, not those of the later
        // "rain" search.
        first.recyclerView.getChildAt(0).performClick();
        assertEquals(first.songs, first.player.getPlaylist());
        Screens.playing(first.player, 0);
        assertEquals("1001", first.player.getTrackId());
    }

    @Test
    public void thePopupAddsTheSongToAPlaylistOrANewOneAndOpensItsPage() throws Exception {
        long trip = dao.insertPlaylist("Road trip");
        SongListFragment online = search("rain");
        assertEquals("Slow Rain", MusicScreens.titles(online.recyclerView));

        MusicScreens.pick(online.recyclerView, 0, "加入播放清單");
        // The dialog lists playlists in the DAO's order, so the index of Road trip there is the
        // row to click.
        int row = titles(dao.getPlaylists()).indexOf("Road trip");
        ((ListView) MusicScreens.dialog().findViewById(R.id.listView1)).performItemClick(null, row, row);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1003", ((MediaItem) dao.getPlaylistSongs(trip).get(0)).getMediaId());

        MusicScreens.pick(online.recyclerView, 0, "加入播放清單");
        // Creating a playlist offers a name field prefilled with the default text checked next.
        MusicScreens.dialog().findViewById(R.id.function_createplaylist).performClick();
        MaterialDialog name = MusicScreens.dialog();
        assertEquals("線上音樂", ((EditText) name.findViewById(R.id.rename)).getText().toString());
        // Cleared so the toast read next comes from this step, not from the earlier add.
        ShadowToast.reset();
        MusicScreens.press(name, DialogAction.POSITIVE);
        assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
        ArrayList<SummaryItem> lists = dao.getPlaylists();
        // The new list holds only the song just added.
        assertEquals(1, lists.get(titles(lists).indexOf("線上音樂")).getCount());

        MusicScreens.pick(online.recyclerView, 0, "以瀏覽器開啟");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The browser entry opens the server base plus /play/ and the song id.
        assertEquals(StandInServer.start() + "/play/1003", page.getDataString());
    }

    @Test
    public void noResultAFailedRequestAndNoNetwork() throws Exception {
        SongListFragment online = search("nothing like it");
        assertEquals("沒有結果", message(MusicScreens.dialog()));
        assertEquals(View.VISIBLE, online.emptyView.getVisibility());

        search("blue");
        // Binding port 0 gets a free port from the system; closing it leaves a port where
        // connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String api = System.getProperty("jalvemex.api.url");
        System.setProperty("jalvemex.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        // The address is restored in finally, so a failing search cannot leave later tests on the
        // dead port.
        try {
            online = search("rain");
        } finally {
            System.setProperty("jalvemex.api.url", api);
        }
        // The failed "rain" request leaves the earlier "blue" results and history as they were.
        assertEquals("Blue Evening,Blue Balloon", MusicScreens.titles(online.recyclerView));
        assertEquals(2, dao.getSearchHistorySongs().size());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the query only shows the message dialog, and no progress dialog
        // is left showing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        online.searchView.setQuery("rain", true);
        assertEquals("尚未連結網路", message(MusicScreens.dialog()));
        assertFalse(online.progressDialog.isShowing());
    }
}
