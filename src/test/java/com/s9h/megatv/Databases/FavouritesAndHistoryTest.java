/*
 * Checks the favourite channel, favourite movie and movie history stores against Robolectric's
 * SQLite, with every row stored under a server name. Channels and movies are built with the same
 * name but different ids, so the asserts show that rows are told apart by id and by server, not by
 * name. Reading favourite channels back registers them in Channel's lookup map and queues their
 * numbers for EPG. Tear-down clears those static maps and ChannelManager so no test sees rows that
 * another test loaded.
 */
package com.s9h.megatv.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.s9h.megatv.Channel;
import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.Constants;
import com.s9h.megatv.VodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every movie gets the same name, a URL built from its id and a series list in descending
     * order, so the read-back check shows that the order is kept rather than sorted.
     */
    private static VodChannel movie(int id) {
        VodChannel m = new VodChannel();
        m.id = id;
        m.name = "Same name";
        m.streamUrl = "http://localhost/movie/" + id + ".mp4";
        m.series = new ArrayList<>(Arrays.asList("2", "1"));
        return m;
    }

    /**
     * Collects channelId in list order, so the asserts compare order as well as content.
     */
    private static List<Integer> ids(Vector<? extends Channel> list) {
        List<Integer> ids = new ArrayList<>();
        for (Channel c : list) ids.add(c.channelId());
        return ids;
    }

    @After
    public void tearDown() {
        ChannelManager.clearAll();
        Channel.clear();
    }

    @Test
    public void favouritesAreKeptPerServerAndToldApartById() {
        FavChannelsDB channels = new FavChannelsDB(context);
        Channel a = Channel.fromData(1, "ffrt http://localhost/ch/1", "News", "3", "Same name", "101");
        // Only channel a gets the archive flag and the temporary-link flag, so reading it back
        // from srv2 shows that both are stored.
        a.archive = "1";
        a.useTmpLink = true;
        Channel b = Channel.fromData(2, "ffrt http://localhost/ch/2", "News", "3", "Same name", "102");
        channels.insertCatData(a, "srv1");
        channels.insertCatData(b, "srv1");
        channels.insertCatData(a, "srv2");
        // Deleting from srv1 leaves the srv2 copy of the same id, and channel b in srv1,
        // untouched.
        channels.deleteFavChannel(a, "srv1");
        assertFalse(channels.checkAlreadyExist(1, "srv1"));
        assertTrue(channels.checkAlreadyExist(2, "srv1"));
        assertTrue(channels.checkAlreadyExist(1, "srv2"));
        // The screens test the id list with an int channel id.
        ChannelManager.favChannelsIdList.addAll(channels.getFavChannelsIdList("srv2"));
        // The id list is searched with the boxed int from channelId, so the stored ids must come
        // back as Integers.
        assertTrue(ChannelManager.favChannelsIdList.contains(a.channelId()));

        // As the favourites screens do: clear the maps, reload, then fetch EPG by queued number.
        Channel.clear();
        ChannelManager.tvEpgChannels.clear();
        // Reading back rebuilds the channel, registers it by number and queues "101" for EPG, as
        // the next two asserts show.
        Channel back = channels.getFavChannelsData("srv2").get(0);
        assertEquals("101", ChannelManager.tvEpgChannels.poll());
        // assertSame shows that the lookup map holds the very object returned by the read, not a
        // copy.
        assertSame(back, Channel.lookupChannelByNumber("101"));
        assertEquals("ffrt http://localhost/ch/1", back.streamUrl());
        assertEquals("1", back.getArchive());
        assertTrue(back.useTmpLink());

        FavMoviesDB movies = new FavMoviesDB(context);
        movies.insertCatData(movie(10), "srv1");
        movies.insertCatData(movie(11), "srv1");
        movies.insertCatData(movie(10), "srv2");
        // A freshly built movie(10) removes the stored row, so deletion matches by id and server,
        // not by object.
        movies.deleteFavChannel(movie(10), "srv1");
        assertEquals(Arrays.asList(11), ids(movies.getFavChannelsData("srv1")));
        assertEquals(Arrays.asList(10), movies.getFavMoviesId("srv2"));
        VodChannel m = movies.getFavChannelsData("srv2").get(0);
        assertEquals(Arrays.asList("2", "1"), m.getSeries());
        // The read-back movie, whose URL is plain http, reports no custom protocol.
        assertFalse(m.useCustomProtocol());
    }

    @Test
    public void historyKeepsTheNewestPerServerOldestFirst() {
        FavMoviesHistoryDB history = new FavMoviesHistoryDB(context);
        // One more movie than the limit goes in, so the oldest is pushed out: with a limit of N,
        // ids 1 to N+1 go in and 2 to N+1 remain, oldest first.
        for (int id = 1; id <= Constants.historyLimit + 1; id++) {
            history.insertCatData(movie(id), "srv1");
        }
        // The srv2 row does not count towards srv1's limit, and srv1's rows do not appear under
        // srv2.
        history.insertCatData(movie(99), "srv2");
        List<Integer> expected = new ArrayList<>();
        for (int id = 2; id <= Constants.historyLimit + 1; id++) expected.add(id);
        assertEquals(expected, ids(history.getHistoryChannelsData("srv1")));
        assertEquals(Arrays.asList(99), ids(history.getHistoryChannelsData("srv2")));

        // Deleting by a fresh movie with id 5 leaves N-1 rows for srv1.
        history.deleteHistoryChannel(movie(5), "srv1");
        assertFalse(history.checkAlreadyExist(5, "srv1"));
        assertEquals(Constants.historyLimit - 1, history.getHistoryChannelsData("srv1").size());
        // Watched movies are not favourites.
        assertTrue(new FavMoviesDB(context).getFavChannelsData("srv1").isEmpty());
    }
}
