/*
 * Exercises the movie and series screens against two backends: a Stalker portal through
 * StalkerPortalTest, and a player server through HomeActivityTest's helpers. Each test picks a
 * backend with stalker() or playerServer(), and each records what it started so that stopServers
 * can stop it after the test. Screens are built with Robolectric and their items are tapped. Each
 * next screen is built from the intent the previous one started (open, nextStarted), until the
 * player's url extra can be checked. ChannelManager, ChannelManager1 and MovieChannels are cleared
 * before a backend is used.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Models.MovieChannels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoviesSeriesJobsTest {

    /**
     * Set only by stalker(); when it is non-null, stopServers stops the portal.
     */
    StalkerPortalTest portal;
    /**
     * Set to true once playerServer() has started HomeActivityTest's server, so stopServers knows
     * to stop it.
     */
    boolean playerServer;

    @After
    public void stopServers() {
        if (portal != null)
            portal.stopPortal();
        if (playerServer)
            HomeActivityTest.stopServer();
    }

    /**
     * Signs in to the stand-in portal (pages of 2) with the Stalker lists emptied.
     */
    void stalker() throws Exception {
        portal = new StalkerPortalTest();
        portal.startPortal(1);
        portal.signIn();
        ChannelManager.clearAll();
    }

    /**
     * Connects to the stand-in's player server as Home does and lets SettingsActivity load the
     * item's content; gives the screen it opens.
     */
    Class<?> playerServer(int item) throws Exception {
        HomeActivityTest.startServer();
        playerServer = true;
        // The HomeActivityTest instance is needed for its instance methods reset and
        // playerServerItem.
        HomeActivityTest home = new HomeActivityTest();
        home.reset();
        ChannelManager1.clearAll();
        MovieChannels.clear();
        Constants.baseM3uLink = HomeActivityTest.base; // what the sign-in reads off the server
        // Returns a class, not an activity; the tests assert it and then build that screen
        // themselves.
        return home.playerServerItem(HomeActivityTest.home(), item);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        // Builds the class that HomeActivityTest.started gives for the intent, and passes the same
        // intent so its extras reach the activity. setup() then runs it through create, start and
        // resume.
        return Robolectric.buildActivity((Class<T>) HomeActivityTest.started(intent), intent).setup().get();
    }

    /**
     * Runs the looper until the activity starts a movie player, skipping other screens.
     */
    static String playerUrl(Activity activity) throws InterruptedException {
        // Each pass takes the next started intent and drops any whose component is not
        // ExoNewMoviesPlayerActivity. If the queue runs out first, null is returned instead of a
        // url.
        Intent next;
        do {
            next = HomeActivityTest.nextStarted(activity);
        } while (next != null && !next.getComponent().getClassName().equals(ExoNewMoviesPlayerActivity.class.getName()));
        return next == null ? null : next.getStringExtra("url");
    }

    /**
     * Taps the category row and the movie row of a player-server movie screen, then Play on the
     * details screen it opens; gives the player's intent.
     */
    static Intent playFrom(Activity screen, int category, int movie) throws InterruptedException {
        ((AdapterView<?>) screen.findViewById(R.id.cat_list)).performItemClick(null, category, category);
        ((AdapterView<?>) screen.findViewById(R.id.vod_chan_list)).performItemClick(null, movie, movie);
        // The movie tap only queues an intent, so the details screen is built from it here in
        // order to press Play.
        Activity details = open(HomeActivityTest.nextStarted(screen));
        details.findViewById(R.id.play_movie_button).performClick();
        // Play on the details screen starts the player, so the player's intent is the next one
        // queued.
        return HomeActivityTest.nextStarted(details);
    }

    /**
     * Reads every adapter item as a Category, so any other item type throws ClassCastException. An
     * empty adapter gives an empty list.
     */
    static List<String> labels(AdapterView<?> list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((Category) list.getAdapter().getItem(i)).getTitle());
        return labels;
    }

    @Test
    public void stalkerSearchFindsAMovieLoadedBefore() throws Exception {
        stalker();
        MoviesNewGridActivity screen = Robolectric.buildActivity(MoviesNewGridActivity.class).setup().get();
        AdapterView<?> grid = screen.findViewById(R.id.vod_chan_list);
        // Blocks until the movie from the portal's first page is in the VodChannel lookup, which
        // the search below relies on.
        StalkerPortalTest.await(() -> VodChannel.lookupChannel("Steel Storm") != null); // on the first page of "All"

        // The Menu key opens the search dialog, which is then read back as the latest dialog.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.search_et)).setText("steel");
        search.findViewById(R.id.search_ok_button).performClick();
        // Waits until the grid is narrowed to exactly one non-null item. Lower-case "steel" must
        // still match "Steel Storm".
        StalkerPortalTest.await(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) != null);
        VodChannel found = (VodChannel) grid.getAdapter().getItem(0);
        assertNotNull(found);
        assertEquals("Steel Storm", found.channelName());

        grid.performItemClick(null, 0, 0);
        Activity details = open(HomeActivityTest.nextStarted(screen));
        details.findViewById(R.id.play_movie_button).performClick();
        // The player is given the portal address followed by the movie path, which here ends in
        // 102.mkv.
        assertEquals(portal.portal + "/movie/demo/demo/102.mkv", playerUrl(details));
    }

    @Test
    public void cancelledPinOnTheFavouritesGridKeepsOpeningFavourites() throws Exception {
        stalker();
        MoviesNewGridActivity screen = Robolectric.buildActivity(MoviesNewGridActivity.class).setup().get();
        AdapterView<?> cats = screen.findViewById(R.id.cat_list);
        // Also waits for more than five categories, so that both Favourite and Adult are present
        // before the loop looks them up.
        StalkerPortalTest.await(() -> VodChannel.lookupChannel("Steel Storm") != null && cats.getCount() > 5);
        // Stores the movie as a favourite under the connected server name, which gives the
        // Favourite category a row 0 to tap later.
        new FavMoviesDB(screen).insertCatData(VodChannel.lookupChannel("Steel Storm"), Constants.connectedServerName);
        for (String category : new String[]{"Favourite", "Adult"}) {
            // Each DPAD_DOWN moves the selection one row, with at most 10 presses, until the
            // selection reaches the category's index. If the label is missing, indexOf gives -1
            // and no key is sent.
            for (int i = 0; i < 10 && cats.getSelectedItemPosition() < labels(cats).indexOf(category); i++) {
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Idling one more second lets delayed work posted by the selection run. When the
            // selection reaches Adult, this shows the PIN dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The PIN is cancelled, so the grid should still hold Favourite's contents, and its row 0
        // is the saved movie.
        ShadowDialog.getLatestDialog().findViewById(R.id.lock_cancel_button).performClick();
        ((AdapterView<?>) screen.findViewById(R.id.vod_chan_list)).performItemClick(null, 0, 0);
        // ChannelManager holds the movie that was tapped, which shows that the grid's row came
        // from Favourite.
        assertEquals("Steel Storm", ChannelManager.getVodChannel().channelName());
    }

    @Test
    public void playerNextFollowsTheTabletScreensNewestFirstOrder() throws Exception {
        // Adding sw600dp makes Robolectric report a tablet-size screen, and Home then opens
        // MoviesOneActivity.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals(MoviesOneActivity.class, playerServer(R.id.home_movies));
        MoviesOneActivity screen = Robolectric.buildActivity(MoviesOneActivity.class).setup().get();
        // Action shows Long Haul, Steel Storm, Fast Road
        ExoNewMoviesPlayerActivity player = open(playFrom(screen, 3, 1));
        assertEquals(HomeActivityTest.base + "/movie/line/line/102.mkv", player.getIntent().getStringExtra("url"));
        player.findViewById(R.id.next_icon).performClick();
        // Next moves to the row after it in that order, Fast Road, which plays 101.mp4.
        assertEquals(HomeActivityTest.base + "/movie/line/line/101.mp4", playerUrl(player));
    }

    @Test
    public void phonePlayerKeepsFavouriteAndNext() throws Exception {
        // Without sw600dp, Home opens the phone screen, MoviesMobileActivity.
        assertEquals(MoviesMobileActivity.class, playerServer(R.id.home_movies));
        MoviesMobileActivity screen = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();
        // All shows Office Life sixth and Night Club last, also in the server's order
        ExoNewMoviesPlayerActivity player = open(playFrom(screen, 0, 5));
        // The favourite button stores the playing movie and confirms with this toast.
        player.findViewById(R.id.movie_favourite).performClick();
        assertEquals("Added To Favorites.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.next_icon).performClick();
        // Next still works after the favourite is added, and it plays the row after Office Life,
        // whose file is 107.mp4.
        assertEquals(HomeActivityTest.base + "/movie/line/line/107.mp4", playerUrl(player));
    }

    @Test
    public void listStyleSeriesCategoriesHaveNoFavouriteOrHistoryRows() throws Exception {
        stalker();
        TvSeriesGridActivity screen = Robolectric.buildActivity(TvSeriesGridActivity.class).setup().get();
        ListView categories = screen.findViewById(R.id.cat_list);
        StalkerPortalTest.await(() -> categories.getAdapter() != null);
        // Comparing the whole list checks the order and also that no other row is present.
        assertEquals(List.of("All", "Drama", "Documentary"), labels(categories));
    }

    @Test
    public void tappedSeasonShowsItsEpisodes() throws Exception {
        assertEquals(TvSeriesMobileActivity.class, playerServer(R.id.home_series));
        // opened as TvSeriesMobileActivity's series tap opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvSeriesM3uDetailActivity.class)
                .putExtra("seriesName", "Hospital").putExtra("series_stream_id", "201").putExtra("youtube", "");
        // The intent is built directly instead of tapping a series, and it names series 201 for
        // the details screen to load.
        TvSeriesM3uDetailActivity details = open(intent);
        ListView seasons = details.findViewById(R.id.seasons_lv);
        ListView episodes = details.findViewById(R.id.episodes_lv);
        StalkerPortalTest.await(() -> seasons.getAdapter() != null);

        // Passes the adapter's own view for row 1, the second season, rather than null as the
        // other taps do.
        seasons.performItemClick(seasons.getAdapter().getView(1, null, seasons), 1, 1);
        // The second season has two episodes in the server's data.
        assertEquals(2, episodes.getAdapter().getCount());
        episodes.performItemClick(null, 1, 1);
        // The episode tap starts the player directly, so the url is read from the activity's next
        // started intent.
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(HomeActivityTest.base + "/series/line/line/201202.mp4", play.getStringExtra("url"));
    }
}
