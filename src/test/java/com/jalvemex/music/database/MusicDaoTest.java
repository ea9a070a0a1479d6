/*
 * Exercises MusicDao against the app's SQLite file under Robolectric: playlists, songs and the
 * rows that map songs to playlists. It checks the order in which both come back and that a
 * playlist and song pair is mapped only once. song() builds the smallest MediaItem needed, with an
 * id, a title and a fixed duration.
 */
package com.jalvemex.music.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvemex.music.model.MediaItem;
import com.jalvemex.music.model.SummaryItem;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicDaoTest {

    private static MediaItem song(String vlogId, String title) {
        MediaItem item = new MediaItem();
        item.setMediaId(vlogId);
        item.setTitle(title);
        item.setDuration("03:20");
        return item;
    }

    @Test
    public void playlistHoldsTheSongsMappedToIt() {
        Context context = RuntimeEnvironment.getApplication();
        MusicDao dao = new MusicDao(context);
        long playlist = dao.insertPlaylist("Road trip");
        long other = dao.insertPlaylist("Quiet");
        dao.insertPlMapIfAbsent(playlist, dao.insertSong(song("v2", "Blue")));
        dao.insertPlMapIfAbsent(playlist, dao.insertSong(song("v1", "Amber")));

        // Not in insert order: Blue (v2) was inserted first, yet Amber (v1) comes back first.
        ArrayList<MediaItem> songs = dao.getPlaylistSongs(playlist);
        assertEquals(2, songs.size());
        assertEquals("Amber", songs.get(0).getTitle());
        assertEquals("v2", songs.get(1).getMediaId());
        assertEquals(0, dao.getPlaylistSongs(other).size());

        ArrayList<SummaryItem> playlists = dao.getPlaylists();
        assertEquals(2, playlists.size());
        // Quiet was inserted after Road trip but is read back first.
        assertEquals("Quiet", playlists.get(0).getLabel());
        assertEquals("Road trip", playlists.get(1).getLabel());
        assertTrue(context.getDatabasePath("playlists.db").exists());
        dao.close();
    }

    @Test
    public void aSongIsMappedToAPlaylistOnlyOnce() {
        MusicDao dao = new MusicDao(RuntimeEnvironment.getApplication());
        long playlist = dao.insertPlaylist("Road trip");
        long songId = dao.insertSong(song("v1", "Amber"));

        assertTrue(dao.insertPlMapIfAbsent(playlist, songId) > 0);
        // Mapping the same pair again returns -1 and adds no row; the same song still maps into
        // another playlist.
        assertEquals(-1, dao.insertPlMapIfAbsent(playlist, songId));
        assertEquals(1, dao.getPlaylistSongs(playlist).size());
        assertTrue(dao.insertPlMapIfAbsent(dao.insertPlaylist("Quiet"), songId) > 0);
        dao.close();
    }
}
