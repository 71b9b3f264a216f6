/*
 * Checks how the two static channel managers turn server category lists into the names the screens
 * show, and how they hold paged content. The first test stores hidden categories per table in
 * CatDatabase as the server host followed by the title, sets the connected server, then feeds live
 * and VOD categories to ChannelManager and expects the hidden ones dropped and fixed rows added.
 * The second test fills ChannelManager1 directly and checks its fixed rows and how it orders
 * seasons. Tear-down clears both managers and the server name, because all of them are static and
 * would otherwise carry into the next test.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.s9h.megatv.Databases.CatDatabase;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.SeasonChannels;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Every genre is built with censored 0, which is why censoredMap later holds 0 for a kept
     * category.
     */
    private static Category genre(String id, String title) throws Exception {
        return Category.fromJSON(new JSONObject().put("id", id).put("title", title).put("censored", 0));
    }

    @After
    public void tearDown() {
        ChannelManager.clearAll();
        ChannelManager1.clearAll();
        Constants.connectedServerName = "";
    }

    @Test
    public void stalkerListsDropHiddenCategoriesAndKeepTheirRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CatDatabase db = new CatDatabase(context);
        db.insertCatData("http://a/Sports", "cattable");
        db.insertCatData("http://b/News", "cattable"); // hidden on another server only
        db.insertCatData("http://a/Drama", "movietable");
        db.insertCatData("http://a/Kids", "seriestable");
        Constants.connectedServerName = "http://a/";

        ChannelManager.updateCategories(new Vector<>(Arrays.asList(
                genre("*", "All"), genre("1", "News"), genre("2", "Sports"))), context);
        assertEquals(Arrays.asList("All", "Favourite", "News"), ChannelManager.getCategoriesString());
        assertEquals(Integer.valueOf(0), ChannelManager.censoredMap.get("News"));
        // Only kept categories get a censoredMap entry, so the dropped Sports has none.
        assertNull(ChannelManager.censoredMap.get("Sports"));

        Vector<VodCategory> vod = new Vector<>(Arrays.asList(new VodCategory("*", "All", "All", 0),
                new VodCategory("5", "Drama", "Drama", 0), new VodCategory("6", "Kids", "Kids", 0)));
        ChannelManager.updateVodCategories(vod, context);
        // Drama is hidden in movietable, while Kids is hidden only in seriestable and so survives
        // here; the full update adds Favourite and History after All.
        assertEquals(Arrays.asList("All", "Favourite", "History", "Kids"), ChannelManager.getVodCategoriesString());
        ChannelManager.updateSimpleVodCategories(vod, context);
        // The simple update adds no fixed rows and replaces the earlier list instead of appending
        // to it.
        assertEquals(Arrays.asList("All", "Kids"), ChannelManager.getVodCategoriesString());

        // Pages append; clearAll empties everything on a server switch.
        ChannelManager.updateMovieList(Arrays.asList(new VodChannel(), new VodChannel()));
        ChannelManager.updateMovieList(Arrays.asList(new VodChannel()));
        // Two rows then one row make three, because each page is added to the list.
        assertEquals(3, ChannelManager.getMovieList().size());
        ChannelManager.setVodChannel(new VodChannel(), 4);
        ChannelManager.clearAll();
        assertEquals(0, ChannelManager.getMovieList().size() + ChannelManager.getCategoriesString().size());
        // clearAll also resets the current VOD index, set to 4 just above, back to -1.
        assertEquals(-1, ChannelManager.currentVodIndex);
    }

    @Test
    public void playerListsHaveFixedRowsAndSeasonsByNumber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // movieCategories is static and is filled by hand below, so it is emptied first.
        ChannelManager1.clearAll();
        ChannelManager1.movieCategories.add(MovieCategory.FROMJson(
                new JSONObject().put("category_id", "3").put("category_name", "Action").put("parent_id", 0)));
        // A parsed category is listed after the three fixed rows.
        assertEquals(Arrays.asList("All", "Favourite", "History", "Action"), ChannelManager1.getMovieCatString(context));
        // With no live categories loaded, the live list has only its Favourite row.
        assertEquals(Arrays.asList("Favourite"), ChannelManager1.getLiveCatString(context));

        ChannelManager1.updateSeasons("10", new SeasonChannels());
        ChannelManager1.updateSeasons("2", new SeasonChannels());
        // "10" is added before "2", yet the keys come back as the integers 2 then 10, so season
        // numbers are parsed and kept in numeric order rather than string order.
        assertEquals(Arrays.asList(2, 10), new Vector<>(ChannelManager1.seasonChannelsHashMap.keySet()));
    }
}
