/*
 * Renders rows of PlayerHideCatAdapter and MovieHistoryAdapter in Robolectric against their real
 * databases and checks the checkbox and favourite icon each row shows. Both tests set static state
 * that the rows read, so tearDown clears ChannelManager and the connected server name after each
 * test.
 */
package com.s9h.megatv.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.Constants;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.PlayerCatDatabase;
import com.s9h.megatv.R;
import com.s9h.megatv.VodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DataRowsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        ChannelManager.clearAll();
        Constants.connectedServerName = "";
    }

    @Test
    public void playerCategoriesHiddenOnThisServerShowUnchecked() {
        new PlayerCatDatabase(activity).insertCatData("http://a/News", "movieptable");
        new PlayerCatDatabase(activity).insertCatData("http://b/Kids", "movieptable");
        Constants.connectedServerName = "http://a/";
        PlayerHideCatAdapter adapter = new PlayerHideCatAdapter(activity, R.layout.text_item24,
                new Vector<>(Arrays.asList("News", "Kids")), "vod");
        FrameLayout parent = new FrameLayout(activity);
        CheckBox news = adapter.getView(0, null, parent).findViewById(R.id.cat_checkbox);
        CheckBox kids = adapter.getView(1, null, parent).findViewById(R.id.cat_checkbox);
        assertEquals("News", news.getText().toString());
        assertFalse(news.isChecked());
        assertTrue(kids.isChecked());
    }

    @Test
    public void watchedMovieRowMarksFavourites() {
        VodChannel fav = new VodChannel();
        fav.id = 10;
        VodChannel other = new VodChannel();
        other.id = 11;
        FavMoviesDB favMoviesDB = new FavMoviesDB(activity);
        // Only id 10 is stored as a favourite, under server "srv"; id 11 never is.
        favMoviesDB.insertCatData(fav, "srv");
        // As MoviesNewGridActivity.updateFavouriteMoviesIdList fills the list the rows read.
        ChannelManager.favMoviesIdList.addAll(favMoviesDB.getFavMoviesId("srv"));
        MovieHistoryAdapter adapter = new MovieHistoryAdapter(activity, R.layout.category_text_item93,
                new Vector<>(Arrays.asList(fav, other)));
        FrameLayout parent = new FrameLayout(activity);
        // Row 0 is id 10, which is in favMoviesIdList, so its icon is visible; row 1 is id 11,
        // which is not in the list, so its icon is gone.
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.fav_icon).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.fav_icon).getVisibility());
    }
}
