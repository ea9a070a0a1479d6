/*
 * Calls JalvemexApi's cloud-playlist and announcement methods directly against the server, after
 * Screens.signIn for the calls that need a session. A playlist is added, found by its title, read
 * item by item, then deleted, and the failure results of a repeated delete and a blank name are
 * checked. Announcements are read into NewsItem objects to check their titles, dates, content and
 * links.
 */
package com.jalvemex.music.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvemex.music.activities.Screens;
import com.jalvemex.music.model.NewsItem;
import com.jalvemex.music.model.NewsType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The cloud playlist and announcement calls that no screen makes, through their public methods. */
@RunWith(RobolectricTestRunner.class)
public class JalvemexApiTest {

    /**
     * Keeps the array's order, so an index into the result is also an index into the JSON array;
     * an item without a title throws JSONException.
     */
    private static List<String> titles(JSONArray items) throws Exception {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    @Test
    public void aPlaylistAddedToTheCloudIsListedWithItsSongsUntilItIsDeleted() throws Exception {
        Screens.signIn("demo", "demo1234");
        JalvemexApi api = new JalvemexApi(RuntimeEnvironment.getApplication());
        // Boolean.TRUE must come back, so a null result fails just as FALSE does.
        assertEquals(Boolean.TRUE, api.addPlaylist("Trip", "2001,1003", "cloudbox"));
        JSONArray lists = api.getMyPlaylists("cloudbox");
        assertTrue(titles(lists).contains("Trip"));
        // The plid is read from the entry at the position where "Trip" appears in the titles.
        String plid = lists.getJSONObject(titles(lists).indexOf("Trip")).getString("plid");
        JSONArray songs = api.getPlaylistItems(plid);
        assertEquals("Summer Road", songs.getJSONObject(0).getString("title"));
        assertEquals("05:31", songs.getJSONObject(1).getString("songtime_disp"));

        assertEquals(plid, api.deletePlaylist(plid).getString("plid"));
        assertFalse(titles(api.getMyPlaylists("cloudbox")).contains("Trip"));
        // A second delete of the same plid returns null, and a name of only a space is refused
        // with FALSE.
        assertNull(api.deletePlaylist(plid));
        assertEquals(Boolean.FALSE, api.addPlaylist(" ", "2001", "cloudbox"));
        assertEquals("true", api.reloadGallery());
    }

    @Test
    public void theAnnouncementsOfTheMusicAppAreReadAsNews() throws Exception {
        StandInServer.start();
        JalvemexApi api = new JalvemexApi(RuntimeEnvironment.getApplication());
        JSONArray announce = api.getAnnouncements();
        assertEquals(2, announce.length());
        NewsItem news = new NewsItem(announce.getJSONObject(1), NewsType.ANNOUNCE);
        assertEquals("Scheduled maintenance", news.getTitle());
        assertEquals("2017-07-14", news.getFormattedDate());
        // The content is the announcement text, a blank line, then the post's link under the API
        // base URL; the app announcement below builds its link from the web base URL instead.
        assertEquals("The service pauses on Sunday 02:00-04:00.\n\n" + System.getProperty("jalvemex.api.url") + "/blog/jalvemex.net/jalvemex/1", news.getContent());

        JSONArray app = api.getMobileAppAnnouncements();
        assertEquals(1, app.length());
        news = new NewsItem(app.getJSONObject(0), NewsType.QA);
        assertEquals("Version 1.1 is out", news.getTitle());
        assertEquals(System.getProperty("jalvemex.web.url") + "/blog/jalvemex.net/jalvemex/15", news.getLink());
    }
}
