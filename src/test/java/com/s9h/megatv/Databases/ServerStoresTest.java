/*
 * Checks the portal server store, the player server store and the hidden player category store on
 * Robolectric's SQLite. The two server databases are held in static instance fields, so setUp
 * nulls both fields and each test's createInstance builds a new one for that test's application.
 * Each test writes rows, reads them back through the active list or the host list, clears the
 * active flag and then removes the rows.
 */
package com.s9h.megatv.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ServerStoresTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServerDatabase.instance = null;
        ServerPlayerDatabase.instance = null;
    }

    @Test
    public void portalIsStoredActivatedAndRemoved() {
        ServerDatabase db = ServerDatabase.createInstance(context);
        // The first free slot is 1 in a new store, and 2 once slot 1 holds a portal.
        int slot = db.getServerIdPlease();
        assertEquals(1, slot);
        // The trailing 1, 1 come back below as an active server that uses credentials.
        db.updateStalkerServer(slot, "http://localhost/c/", "Home", "00:1A:79:00:00:01", "u", "p", 1, 1);

        Vector<Server> active = db.getActiveServers();
        assertEquals(2, active.size()); // placeholder at 0, then the stored portal
        Server s = active.get(1);
        assertEquals("http://localhost/c/", s.getHost());
        assertTrue(s.isActive());
        assertTrue(s.isCredetialUsed());
        assertEquals(2, db.getServerIdPlease());

        // Deactivating clears the flag but keeps the row in the list returned by getActiveServers.
        db.inActiveStalkerServers();
        assertFalse(db.getActiveServers().get(1).isActive());

        db.removeServer(slot);
        assertEquals(1, db.getActiveServers().size());
        // Removal drops the portal from the active list, while getServers still returns four rows.
        assertEquals(4, db.getServers().size());
    }

    @Test
    public void playerServerIsStoredActivatedAndRemoved() {
        ServerPlayerDatabase db = ServerPlayerDatabase.createInstance(context);
        // The same id 7 is added with empty credentials and then updated, so the update replaces
        // the user and password on the existing row.
        db.addPlayerServer(7, "http://localhost:8080", "Player", "00:1A:79:00:00:01", "", "");
        db.updatePlayerServer(7, "http://localhost:8080", "Player", "00:1A:79:00:00:01", "user", "pass", 1, 1);

        Vector<PlayerServer> active = db.getActiveServers();
        // The updated server is the last row of the active list.
        PlayerServer p = active.get(active.size() - 1);
        assertEquals("user", p.getUsername());
        assertTrue(p.isActive());
        assertTrue(db.getAllServersHostNames().contains("http://localhost:8080"));

        db.inActivePlayerServers();
        // The index from before the deactivation still points at this server, because deactivating
        // does not shorten the list.
        assertFalse(db.getActiveServers().get(active.size() - 1).isActive());
        db.removePlayerServer(7);
        assertFalse(db.getAllServersHostNames().contains("http://localhost:8080"));
    }

    @Test
    public void hiddenPlayerCategoriesAreKeptPerTable() {
        PlayerCatDatabase db = new PlayerCatDatabase(context);
        // The table constants name the "catptable", "movieptable" and "seriesptable" tables read
        // below, and each table keeps its own titles in insertion order.
        db.insertCatData("srvNews", PlayerCatDatabase.TABLE_CAT);
        db.insertCatData("srvSport", PlayerCatDatabase.TABLE_CAT);
        db.insertCatData("srvDrama", PlayerCatDatabase.TABLE_MOVIE_CAT);

        assertEquals(Arrays.asList("srvNews", "srvSport"), db.getCategoryData("catptable"));
        assertEquals(Arrays.asList("srvDrama"), db.getCategoryData("movieptable"));
        assertTrue(db.getCategoryData("seriesptable").isEmpty());

        db.deleteCategory("srvNews", PlayerCatDatabase.TABLE_CAT);
        assertEquals(Arrays.asList("srvSport"), db.getCategoryData("catptable"));
        // Truncating empties only the movie table; the live table keeps "srvSport".
        db.truncateTable(PlayerCatDatabase.TABLE_MOVIE_CAT);
        assertTrue(db.getCategoryData("movieptable").isEmpty());
    }
}
