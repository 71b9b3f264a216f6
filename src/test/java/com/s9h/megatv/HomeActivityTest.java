/*
 * Drives HomeActivity in Robolectric against a StubServer, started once for the class from a data
 * file, and checks its menu, network icon and weather, and which screen each menu item opens. The
 * result depends on the sign-in state, the style and player settings, TV or phone mode, screen
 * width, and whether the connection is a Stalker portal or a player server. Protocol constants,
 * the chosen servers, the category list and the category number maps are static, so reset runs
 * before and after every test. signIn runs a real StalkerClient thread to its end against the stub
 * before a screen is built. nextStarted pumps the main looper while worker threads fetch from the
 * stub, and returns the intent of the next screen started.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;
import com.s9h.megatv.Models.TvSeriesCategory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One server is shared by every test; port 0 lets the system pick a free port, which base then
     * reads back.
     */
    static StubServer server;
    static String base;
    Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, "stubs/server/data.txt");
        base = "http://localhost:" + server.port();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * It runs both before and after each test, so a test starts clean even when the one before it
     * failed partway.
     */
    @Before
    @After
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // The weather URL points at the stub, so the weather fetch gets the stub's data.
        prefs("weatherPreferences", "weatherurl", base + "/weather");
        Constants.checkStalkerOrM3U = Constants.STALKER;
        Constants.stalkerProtocolStatus = 0;
        StalkerThread.setStalkerServerToNull();
        StalkerThread.setPlayerServerToNull();
        ChannelManager.categories.clear();
        LiveCategory.numberMap.clear();
        MovieCategory.numberMap.clear();
        TvSeriesCategory.numberMap.clear();
    }

    void prefs(String file, String key, String value) {
        // commit writes synchronously, so the value is stored before the next activity reads it.
        app.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    void setTv(boolean tv) {
        // The home screen chooses its screens by the UI mode type, so switching between television
        // and normal mode changes which activity a menu item starts.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(
                tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs the main looper (and its delayed posts) until an activity is started, while the app's
     * worker threads talk to the stub server.
     */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // The loop makes up to 150 rounds, each moving looper time by 200 ms and sleeping 50 ms
        // for worker threads: 30 s of looper time and at least 7.5 s of real time before it gives
        // up with null.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity removes the intent it returns, so each later call sees only
            // screens started after it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static Class<?> click(HomeActivity home, int id) throws InterruptedException {
        home.findViewById(id).performClick();
        return started(nextStarted(home));
    }

    static Class<?> started(Intent intent) {
        assertNotNull(intent);
        try {
            // Resolving the component's class name lets the asserts compare class objects.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    void signIn(String mac) throws Exception {
        // The portal's load.php on the stub is set before the server, because the client sends its
        // requests there.
        StalkerProtocol.setAjaxLoader(new URL(base + "/stalker_portal/server/load.php"));
        StalkerThread.setServer(new Server(1, base + "/stalker_portal/c/", "Demo", mac));
        StalkerClient client = new StalkerClient(app, value -> { });
        // The result callback is ignored; joining the client's thread makes sure the sign-in
        // replies are stored before any screen is built.
        client.start();
        client.thread.join();
    }

    @Test
    public void homeShowsMenuNetworkIconAndWeather() throws Exception {
        // The parent password pref is read into Constants.parentPasswordIs when the home screen is
        // created.
        prefs("Preferences", "portalpass", "4321");
        prefs(SettingActivity.sharedPrefName, SettingActivity.sharedPrefBackGround, "back113");
        prefs(SettingActivity.stb_main_screen_Pref, SettingActivity.stb_main_screen_Pref_name, SettingActivity.stb_main_screen_grid);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the home screen show the wifi_net icon.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HomeActivity home = home();
        TextView location = home.findViewById(R.id.weather_location);
        // The weather is fetched in the background, so the test polls up to 100 times at 50 ms
        // until the location text is filled in.
        for (int i = 0; i < 100 && location.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        GridLayout menu = home.findViewById(R.id.home_menu);
        // The grid main-screen pref lays the seven menu items out in four columns.
        assertEquals(4, menu.getColumnCount());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            labels.append(((TextView) menu.getChildAt(i)).getText()).append(';');
        }
        assertEquals("Live TV;Movies;Series;Radio;Apps;Settings;Portals;", labels.toString());
        assertEquals("London, GB", location.getText().toString());
        assertEquals("Clouds", ((TextView) home.findViewById(R.id.weather_text)).getText().toString());
        assertEquals("15 \u2103   12° / 19°", ((TextView) home.findViewById(R.id.weather_temp)).getText().toString());
        assertEquals("4321", Constants.parentPasswordIs);
        assertEquals(home.getDrawable(R.drawable.back113).getConstantState(), home.findViewById(R.id.home_layout).getBackground().getConstantState());
        ImageView icon = home.findViewById(R.id.home_net_iv);
        assertEquals(home.getDrawable(R.drawable.wifi_net).getConstantState(), icon.getDrawable().getConstantState());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast makes the home screen switch to the
        // nonetwork icon.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getDrawable(R.drawable.nonetwork).getConstantState(), icon.getDrawable().getConstantState());
        assertEquals(home, HomeActivity.getInstance());
    }

    @Test
    public void withoutServerContentOpensPortalsAndExpiredAccountItsScreen() throws Exception {
        HomeActivity home = home();
        // reset has nulled both servers, so content items and Portals send the user to
        // SettingsActivity.
        assertEquals(SettingsActivity.class, click(home, R.id.home_live));
        assertEquals(SettingsActivity.class, click(home, R.id.home_portals));
        // The Menu key starts its screen without any posts, so the intent can be read right away.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class, started(shadowOf(home).getNextStartedActivity()));
        assertEquals(SettingActivity.class, click(home, R.id.home_settings));
        assertEquals(AppListActivity.class, click(home, R.id.home_apps));

        signIn("00:1A:79:00:00:01");
        // A status of 1 after sign-in makes the Movies item open AccountExpireActivity instead of
        // the movie screen.
        Constants.stalkerProtocolStatus = 1;
        assertEquals(AccountExpireActivity.class, click(home, R.id.home_movies));
    }

    @Test
    public void liveTvOpensTheScreenOfStyleAndPlayer() throws Exception {
        signIn("00:1A:79:00:00:01");
        HomeActivity home = home();
        // In phone mode with the default settings, Live TV opens ChannelsNewActivity4.
        assertEquals(ChannelsNewActivity4.class, click(home, R.id.home_live));

        setTv(true);
        home.findViewById(R.id.home_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In TV mode a category AlertDialog appears after background work, so the test polls up to
        // 100 times at 50 ms for it.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Favourite", categories.getListView().getItemAtPosition(1));
        assertEquals("News", categories.getListView().getItemAtPosition(2));
        // Choosing row 2 opens the smart TV player, whose intent carries position 2 and the name
        // "News".
        categories.getListView().performItemClick(null, 2, 2);
        Intent smart = nextStarted(home);
        assertEquals(ExoSmartTvPlayerActivity.class, started(smart));
        assertEquals(2, smart.getIntExtra("catPos", 0));
        assertEquals("News", smart.getStringExtra("catName"));

        prefs(SettingActivity.stb_live_Pref, SettingActivity.stb_live_Pref_name, SettingActivity.stb_live_classic);
        prefs(SettingActivity.live_stb_player_Pref, SettingActivity.live_stb_player_Pref_name, SettingActivity.live_stb_player_android);
        // Still in TV mode, the classic style with the Android player opens XIjkPlayerActivity,
        // and the grid style below opens ChannelsNewActivity3.
        assertEquals(XIjkPlayerActivity.class, click(home, R.id.home_live));
        prefs(SettingActivity.stb_live_Pref, SettingActivity.stb_live_Pref_name, SettingActivity.stb_live_grid);
        assertEquals(ChannelsNewActivity3.class, click(home, R.id.home_live));

        setTv(false);
        // The width qualifier applies only to activities built after it, so a new home screen is
        // built for this check.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals(ChannelsNewActivity2.class, click(home(), R.id.home_live));
    }

    @Test
    public void moviesOpenTheScreenOfVodStyleOrPlayerServer() throws Exception {
        signIn("00:1A:79:00:00:01");
        HomeActivity home = home();
        // The default VOD style opens the grid screen, and the list style set below opens
        // MoviesActivity.
        assertEquals(MoviesNewGridActivity.class, click(home, R.id.home_movies));
        prefs(SettingActivity.stb_vod_Pref, SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_list);
        assertEquals(MoviesActivity.class, click(home, R.id.home_movies));

        assertEquals(MoviesMobileActivity.class, playerServerItem(home, R.id.home_movies));
    }

    @Test
    public void seriesOpenTheScreenOfVodStyleOrPlayerServer() throws Exception {
        signIn("00:1A:79:00:00:01");
        HomeActivity home = home();
        assertEquals(TvSeriesNewGridActivity.class, click(home, R.id.home_series));
        prefs(SettingActivity.stb_vod_Pref, SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_list);
        assertEquals(TvSeriesGridActivity.class, click(home, R.id.home_series));

        assertEquals(TvSeriesMobileActivity.class, playerServerItem(home, R.id.home_series));
    }

    @Test
    public void radioOpensTheRadioScreen() throws Exception {
        signIn("00:1A:79:00:00:01");
        HomeActivity home = home();
        assertEquals(RadioPlayerActivity.class, click(home, R.id.home_radio));
        assertEquals(RadioPlayerActivity.class, playerServerItem(home, R.id.home_radio));
    }

    /**
     * Connected to the player server, the item goes through SettingsActivity, which loads what
     * is missing from the stub's player API and opens the screen.
     */
    Class<?> playerServerItem(HomeActivity home, int id) throws Exception {
        // These constants and the active player server switch the home screen from the Stalker
        // portal to the stub's player API.
        Constants.checkStalkerOrM3U = Constants.M3U;
        Constants.ServerName = base;
        Constants.ServerUserName = "line";
        Constants.ServerPassword = "line";
        StalkerThread.setActivePlayerServer(new PlayerServer(1, base, "", "line", "line", true, true));
        home.findViewById(id).performClick();
        Intent intent = nextStarted(home);
        assertEquals(SettingsActivity.class, started(intent));
        // SettingsActivity is built from the started intent, so it opens the screen that the
        // intent asks for once its loading is done.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return started(nextStarted(settings));
    }

    @Test
    public void playerServerLoginOpensItsLiveScreen() throws Exception {
        home();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Connecting to a player server loads live categories from the stub and then starts the
        // mobile live screen.
        settings.onConnecting(new PlayerServer(1, base, "", "line", "line", true, true));
        assertEquals(ExoMobileChannelsActivity.class, started(nextStarted(settings)));
        // The static live category list is filled by that login.
        assertEquals(false, ChannelManager1.liveCategories.isEmpty());
    }
}
