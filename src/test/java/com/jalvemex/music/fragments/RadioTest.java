/*
 * Drives the radio screen of MainActivity under Robolectric against StandInServer, whose base URL
 * each test gets in setUp and which the hichannel.url property points the app at. Tests open
 * drawer item 5 and wait for the HiChannelListFragment's rows. They then act through row clicks,
 * the search view, the row's info control, the refresh listener and the MediaPlayerService. Checks
 * read the rows, MusicDao, dialogs and the player fragment. Failure cases point hichannel.url at
 * site + "/down", and tearDown points it back for the next test.
 */
package com.jalvemex.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvemex.music.MediaPlayerService;
import com.jalvemex.music.R;
import com.jalvemex.music.activities.MainActivity;
import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.database.MusicDao;
import com.jalvemex.music.model.MediaItem;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The radio: drawer item 5's station list, a station's info and schedule, its stream in the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTest {
    /**
     * Base URL returned by StandInServer.start(), used to build expected stream paths and failing
     * addresses.
     */
    private String site;
    /**
     * Activity of the current test, set by openRadio or directly; helpers read strings and
     * fragments from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        site = StandInServer.start();
    }

    @After
    public void tearDown() {
        // Restores hichannel.url to the server base after each test, undoing the "/down" address
        // that failure tests set, so the next test's channel requests reach the server again.
        System.setProperty("hichannel.url", site);
    }

    /** The started app with drawer item 5 chosen. */
    private HiChannelListFragment openRadio() throws Exception {
        // Kept in the field so openInfo and the assertions can reach its fragment manager and
        // strings.
        main = Screens.startMain();
        return (HiChannelListFragment) Screens.open(main, 5);
    }

    /**
     * Ready only when exactly rows rows are laid out and the player service is bound; tests that
     * play a channel go through playerService, so a list with rows but no service is not yet
     * loaded.
     */
    private static HiChannelListFragment loaded(final HiChannelListFragment list, final int rows) throws Exception {
        Screens.until("the channels listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.channelListView.getChildCount() == rows && list.playerService != null;
            }
        });
        return list;
    }

    /**
     * Collects the text of view id from each laid-out row, in display order; only rows the
     * ListView has created are read.
     */
    private static List<String> shown(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theStationListStarsSearchesAndPlaysAChannelWithTheListAsQueue() throws Exception {
        // Four channels load, sorted by title, each with a type label under it.
        HiChannelListFragment list = loaded(openRadio(), 4);
        ListView rows = list.channelListView;
        assertEquals(main.getString(R.string.drawer_item_hichannel), main.getTitle());
        assertEquals(Arrays.asList("Aurora Music 極光音樂", "City News 城市新聞", "Lost Signal 失聯電台", "Road Traffic 交通台"),
                shown(rows, R.id.Radio_Title));
        assertEquals(Arrays.asList("音樂", "新聞", "未知", "交通"), shown(rows, R.id.Radio_Type));

        // The star makes Road Traffic a favourite: it moves to the top and stays so when stored.
        rows.getChildAt(3).findViewById(R.id.function_add_favorite).performClick();
        // Idling the main looper runs the list update the star posts, so the rows read next are in
        // the new order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Road Traffic 交通台", shown(rows, R.id.Radio_Title).get(0));
        // The first stored favourite carries Road Traffic's id, so the new order also holds when
        // the list is rebuilt from the database.
        assertEquals("370", ((MediaItem) new MusicDao(main).getFavoriteRadioChannels(1).get(0)).getMediaId());
        // Road Traffic is now row 0; pressing its star again removes the favourite, and the row
        // falls back to its place by title, index 3.
        rows.getChildAt(0).findViewById(R.id.function_add_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Road Traffic 交通台", shown(rows, R.id.Radio_Title).get(3));

        // Uppercase "NEWS" still matches "City News", so the filter ignores case; submit is false,
        // so the filter runs on the text change alone.
        list.searchView.setQuery("NEWS", false);
        Screens.until("the search filtered", new Callable<Boolean>() {
            public Boolean call() {
                return list.channelListView.getChildCount() == 1;
            }
        });
        assertEquals(Arrays.asList("City News 城市新聞"), shown(rows, R.id.Radio_Title));

        // The single filtered row plays City News, but the queue is the whole channel list: the
        // playlist equals list.channels, where City News sits at index 1, which is why get(1)
        // carries its stream path.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Final copy for the anonymous Callable below.
        final MediaPlayerService service = list.playerService;
        Screens.until("the channel playing", new Callable<Boolean>() {
            public Boolean call() {
                return service.isPlaying();
            }
        });
        assertEquals(list.channels, service.getPlaylist());
        assertEquals("232", service.getCurrentTrackId());
        // The stream address the server gives for City News is stored as the item's local path.
        assertEquals(site + "/files/tone.wav", ((MediaItem) service.getPlaylist().get(1)).getLocalPath());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.now_playing).getVisibility());
    }

    @Test
    public void aChannelPreparingBeforeTheListIsBoundLeavesTheListShown() throws Exception {
        main = Screens.startMain();
        MediaPlayerService service = ((MediaPlayerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.media_player_fragment)).service;
        // Declaring the service unbindable keeps list.playerService null, so this test waits on
        // the row count alone instead of using loaded.
        shadowOf(main.getApplication()).declareComponentUnbindable(new ComponentName(main, MediaPlayerService.class));
        final HiChannelListFragment list = (HiChannelListFragment) Screens.open(main, 5);
        Screens.until("the channels listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.channelListView.getChildCount() == 4;
            }
        });
        // Playing through the player fragment's service, not the list, must leave the rows already
        // shown in place and in order.
        Screens.play(service, list.channels, 0);
        assertEquals("Aurora Music 極光音樂", shown(list.channelListView, R.id.Radio_Title).get(0));
    }

    @Test
    public void aFailedListRequestKeepsTheStoredChannelsFavouritesFirst() throws Exception {
        MusicDao db = new MusicDao(RuntimeEnvironment.getApplication());
        // Three stored channels whose title order differs from their id order; 901 becomes the
        // favourite.
        String[][] stored = {{"901", "Zeta Talk"}, {"902", "Alpha Jazz"}, {"903", "Beta Pop"}};
        for (String[] channel : stored) {
            MediaItem item = new MediaItem();
            item.setMediaId(channel[0]);
            item.setTitle(channel[1]);
            item.setCover("");
            db.insertRadioChannel(item);
        }
        MediaItem favourite = new MediaItem();
        favourite.setMediaId("901");
        favourite.setAvailable(true);
        db.updateRadioFavorite(favourite);
        // A failing list address makes the fragment fall back to the channels in the database.
        System.setProperty("hichannel.url", site + "/down");

        HiChannelListFragment list = openRadio();
        // Lets the app's pending tasks, the failed request among them, finish before the rows are
        // counted.
        Screens.finishTasks();
        loaded(list, 3);
        // Favourite Zeta Talk leads, then the rest by title: Alpha Jazz, Beta Pop.
        assertEquals(Arrays.asList("Zeta Talk", "Alpha Jazz", "Beta Pop"), shown(list.channelListView, R.id.Radio_Title));
    }

    private static ListView programmes(RadioStationFragment info) {
        return (ListView) info.getView().findViewById(R.id.program_listview);
    }

    private RadioStationFragment openInfo(HiChannelListFragment list, int row) throws Exception {
        // The station page opens from the first child of the row's first child; both levels are
        // cast to ViewGroup to reach it.
        ViewGroup swiped = (ViewGroup) list.channelListView.getChildAt(row);
        ((ViewGroup) swiped.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above commits the fragment transaction, so content_frame now holds the station
        // page.
        final RadioStationFragment info = (RadioStationFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Screens.until("the schedule", new Callable<Boolean>() {
            public Boolean call() {
                // Ready when the schedule has rows and the spinner has stopped, so both the data
                // and the end of loading are in place.
                return programmes(info).getChildCount() > 0 && !info.refreshLayout.isRefreshing();
            }
        });
        return info;
    }

    @Test
    public void theInfoSwipeShowsTheStationAndItsScheduleWithTheProgrammeOnAir() throws Exception {
        final RadioStationFragment info = openInfo(loaded(openRadio(), 4), 1);
        // The station page sits on the back stack, one entry above the list.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("City News 城市新聞", info.titleView.getText().toString());
        assertEquals("新聞", info.typeView.getText().toString());
        assertEquals("台中", info.areaView.getText().toString());
        assertEquals("News on the hour, talk in between.", info.introView.getText().toString());
        assertEquals("週一至週五", info.showDayView.getText().toString());

        ListView programmes = programmes(info);
        assertEquals(4, programmes.getChildCount());
        List<String> onAir = new ArrayList<String>();
        for (int i = 0; i < programmes.getChildCount(); i++) {
            TextView name = (TextView) programmes.getChildAt(i).findViewById(R.id.program_name);
            // A programme counts as on air when its name has this highlight colour; exactly one,
            // City Talk, must match.
            if (name.getCurrentTextColor() == Color.parseColor("#003a8d")) {
                onAir.add(name.getText().toString());
            }
        }
        assertEquals(Arrays.asList("City Talk"), onAir);

        // The channel image arrives after the schedule; the wait ends once it is a RoundedDrawable
        // made from a 64-pixel-wide bitmap.
        Screens.until("the channel image", new Callable<Boolean>() {
            public Boolean call() {
                return info.channelImageView.getDrawable() instanceof RoundedDrawable
                        && ((RoundedDrawable) info.channelImageView.getDrawable()).getSourceBitmap().getWidth() == 64;
            }
        });
        // Checks one pixel of the decoded bitmap, not just its size.
        assertEquals(Color.rgb(40, 110, 200), ((RoundedDrawable) info.channelImageView.getDrawable()).getSourceBitmap().getPixel(5, 5));
    }

    @Test
    public void pullToRefreshReloadsAndAFailureShowsTheDialog() throws Exception {
        final RadioStationFragment info = openInfo(loaded(openRadio(), 4), 0);
        // The address is switched to "/down" only after the page has loaded, so only the refresh
        // fails.
        System.setProperty("hichannel.url", site + "/down");
        // The pull's end: the listener that the spinner's animation calls when it settles.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, as a real pull would leave it, so the check below shows the
        // failure path turning the spinner off.
        info.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(info.refreshLayout)).onRefresh();
        Screens.until("the failure dialog", new Callable<Boolean>() {
            public Boolean call() {
                return MusicScreens.dialog() != null && MusicScreens.dialog().isShowing();
            }
        });
        assertEquals("更新失敗", MusicScreens.dialog().getTitleView().getText().toString());
        assertEquals("請檢查網路", MusicScreens.dialog().getContentView().getText().toString());
        assertFalse(info.refreshLayout.isRefreshing());
    }

    private MediaPlayerService play(HiChannelListFragment list, int row) {
        ListView rows = list.channelListView;
        // Position and id are both the row index.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return list.playerService;
    }

    @Test
    public void theFullPlayerShowsTheScheduleWhoseHighlightFollowsTheClock() throws Exception {
        play(loaded(openRadio(), 4), 0);
        final MediaPlayerFragment player = (MediaPlayerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.media_player_fragment);
        Screens.until("the schedule in the player", new Callable<Boolean>() {
            public Boolean call() {
                // The schedule is in once all four programmes are loaded and lastIndex is no
                // longer below 0.
                return player.programs.size() == 4 && player.lastIndex > -1;
            }
        });
        int onAir = player.lastIndex;
        assertEquals("Jazz Corner", player.programs.get(onAir).getName());
        // In the player, the programme on air is the one marked expired.
        assertTrue(player.programs.get(onAir).isExpired());

        // As if the clock had been in another programme, the last one, at the tick before.
        int before = onAir == 3 ? 0 : 3;
        player.programs.get(onAir).setExpired(false);
        player.programs.get(before).setExpired(true);
        player.lastIndex = before;
        // Within 600 ms the player's clock check runs again and moves the mark back to the
        // programme really on air.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(player.programs.get(before).isExpired());
        assertTrue(player.programs.get(onAir).isExpired());
        assertEquals(onAir, player.lastIndex);
        // The album title line shows the programme's name, not the channel's.
        assertEquals("Jazz Corner", player.albumTitle.getText().toString());
        assertEquals(View.VISIBLE, player.albumTitle.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mp_function_control2).getVisibility());
        assertEquals(4, ((ListView) main.findViewById(R.id.currentPlayList)).getCount());
    }

    private void linkError(int rows, int row, String title) throws Exception {
        // Plays the row of a list of rows channels, then waits for the dialog and the stopped
        // service together, since a link error both stops playback and shows the title checked.
        final MediaPlayerService service = play(loaded(openRadio(), rows), row);
        Screens.until("the link error dialog", new Callable<Boolean>() {
            public Boolean call() {
                return MusicScreens.dialog() != null && MusicScreens.dialog().isShowing() && service.isStopped();
            }
        });
        assertEquals(title, MusicScreens.dialog().getTitleView().getText().toString());
    }

    @Test
    public void aChannelWithANonNumericIdIsRefusedItsStream() throws Exception {
        MediaItem old = new MediaItem();
        // An id with a letter; sorted by title, Old Channel lands at row 3 of five: Aurora, City,
        // Lost, Old, Road.
        old.setMediaId("x205");
        old.setTitle("Old Channel");
        old.setCover("");
        new MusicDao(RuntimeEnvironment.getApplication()).insertRadioChannel(old);
        linkError(5, 3, "服務暫不可用請稍後再試");
    }

    @Test
    public void aChannelWhoseStreamIsGoneShowsTheSourceError() throws Exception {
        // Row 2 is Lost Signal; its failing stream gives a different title from the refused id
        // above.
        linkError(4, 2, "網路電台訊源有誤");
    }
}
