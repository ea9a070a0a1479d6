/*
 * Tests the push databases against SQLite files written into the app's database folder as if they
 * had been downloaded. Events from a campaign file are copied into the event store with their time
 * window, and the event ids are kept per MAC address. An event can be removed by whole id. Today's
 * cell-push files are read into cell ids per location area code, keyed by bit position, while
 * older files are deleted.
 */
package com.cynomex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A downloaded database file with these statements run in it. */
    private SQLiteDatabase file(String name, String... sql) {
        // Uses the folder the app's own databases live in, and creates the parent folder in case
        // it does not exist yet.
        File path = context.getDatabasePath(name);
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // The database is returned open, and each caller closes it.
        return db;
    }

    @Test
    public void campaignEventsAreSentAndTheirIdsKeptPerMac() throws Exception {
        // The file's leading 7 matches the id passed to LocalDatabase below.
        file("7alo_cynomex.db",
                "CREATE TABLE events (event_id TEXT, json TEXT, begin_ts INTEGER, end_ts INTEGER)",
                "INSERT INTO events VALUES ('e1', '{\"title\":\"Live tonight\"}', 100, 200)",
                "INSERT INTO events VALUES ('e2', '{}', 300, 400)",
                "CREATE TABLE me (mac TEXT, event_id TEXT)",
                "INSERT INTO me VALUES ('aa:01', 'e1,e2')",
                "INSERT INTO me VALUES ('aa:02', 'e2,e9')").close();
        LocalDatabase campaign = new LocalDatabase(context, "7").open();
        EventDatabase events = new EventDatabase(context).open();

        // The copied event ids come back in row order, e1 then e2.
        ArrayList ids = events.sendEvents(campaign.queryEvents(), "sha-1");
        assertEquals(Arrays.asList("e1", "e2"), ids);
        // The copy lands in alo_cynomex_events.db, with the row's begin_ts and end_ts added to its
        // JSON next to the original title.
        Cursor sent = SQLiteDatabase.openDatabase(context.getDatabasePath("alo_cynomex_events.db").getPath(), null, 0)
                .rawQuery("SELECT json FROM events WHERE event_id = 'e1'", null);
        assertTrue(sent.moveToFirst());
        JSONObject json = new JSONObject(sent.getString(0));
        assertEquals("Live tonight", json.getString("title"));
        assertEquals(100, json.getLong("begin_ts"));
        assertEquals(200, json.getLong("end_ts"));
        sent.close();

        // Only sent ids are kept per MAC: e9 is listed for aa:02 but was not sent, and it does not
        // come back. The unknown MAC bb:00 adds nothing.
        events.updateEventIds(ids, campaign.queryMacs());
        assertEquals(new HashSet<String>(Arrays.asList("e1", "e2")), events.getEventIdsForMacs(new String[] { "aa:01" }));
        assertEquals(new HashSet<String>(Arrays.asList("e2")), events.getEventIdsForMacs(new String[] { "aa:02", "bb:00" }));
        events.close();
        campaign.close();

        // removeEvent takes only a context, so the open store is closed before the call and a new
        // one is opened after it.
        EventDatabase.removeEvent(context, "e2");
        events = new EventDatabase(context).open();
        // Removing e2 takes it from every MAC, which leaves aa:02 empty.
        assertEquals(new HashSet<String>(Arrays.asList("e1")), events.getEventIdsForMacs(new String[] { "aa:01", "aa:02" }));
        events.close();
    }

    @Test
    public void removingAnEventKeepsTheIdsThatHoldItsText() {
        // The row holds e1 twice next to e12, whose text begins with e1.
        file("alo_cynomex_all.db", "CREATE TABLE me (mac TEXT PRIMARY KEY, event_id TEXT)",
                "INSERT INTO me VALUES ('aa:01', 'e1,e12,e1')", "PRAGMA user_version = 1").close();
        // Removal matches whole ids in the comma list, so both copies of e1 go and e12 stays.
        EventDatabase.removeEvent(context, "e1");
        EventDatabase events = new EventDatabase(context).open();
        assertEquals(new HashSet<String>(Arrays.asList("e12")), events.getEventIdsForMacs(new String[] { "aa:01" }));
        events.close();
    }

    @Test
    public void cellIdsOfTodaysFilesArePerLac() {
        // The device's clock shows today's date, as the files do.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String table = "CREATE TABLE fp (lac INTEGER, ci BLOB)";
        // The file name's numeric suffix is what the map returns. Bits count from the high bit of
        // the first byte: for lac 100, X'8001' sets bits 0 and 15 and X'0041' sets bits 9 and 15.
        // That gives 0 mapped to {5}, 9 to {6} and 15 to {5, 6}. The row for lac 200 adds nothing.
        file("alo_cell_push_cynomex_5", table,
                "INSERT INTO fp VALUES (100, X'8001')", "INSERT INTO fp VALUES (200, X'FF')").close();
        file("alo_cell_push_cynomex_6", table, "INSERT INTO fp VALUES (100, X'0041')").close();
        file("alo_cell_push_cynomex_8", table, "INSERT INTO fp VALUES (100, X'80')").close();
        File old = context.getDatabasePath("alo_cell_push_cynomex_8");
        // File 8 is dated three days back, so reading the files deletes it and its bit 0 stays out
        // of the result.
        old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);

        // The raw map goes from a boxed bit index to a set of file suffixes, so get(0) looks up
        // Integer 0.
        HashMap cells = CellPushDatabase.getCellIdsForLac(context, 100);
        assertEquals(3, cells.size());
        assertEquals(new HashSet<String>(Arrays.asList("5")), cells.get(0));
        assertEquals(new HashSet<String>(Arrays.asList("6")), cells.get(9));
        assertEquals(new HashSet<String>(Arrays.asList("5", "6")), cells.get(15));
        assertFalse(old.exists());
    }
}
