/*
 * Tests SettingActivity's pages and HideCatActivity against a StubServer started on a free port
 * for each test. A test first signs in to the portal with signInToPortal or connects a player
 * server through SettingsActivity. It then opens a settings page with open, which clicks a menu
 * entry and returns the view of the fragment in settings_frame_container. reset runs before and
 * after every test, setting Constants and StalkerThread back to Stalker mode, password 0000 and no
 * servers. liveTvCategories reads Home's Live TV genre dialog, which the category tests compare
 * before and after hiding genres.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.s9h.megatv.Databases.CatDatabase;
import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    StubServer server;
    String base;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, "stubs/server/data.txt");
        base = "http://127.0.0.1:" + server.port();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    @After
    public void reset() {
        Constants.checkStalkerOrM3U = Constants.STALKER;
        Constants.parentPasswordIs = "0000";
        StalkerThread.setStalkerServerToNull();
        StalkerThread.setPlayerServerToNull();
    }

    static View open(SettingActivity settings, int menuId) {
        settings.findViewById(menuId).performClick();
        // Idling lets the fragment transaction posted by the click commit before findFragmentById
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_frame_container).getView();
    }

    /** Signs in to the stand-in portal with the data file's account 1 (parental password 0000). */
    void signInToPortal() throws Exception {
        StalkerProtocol.setAjaxLoader(new URL(base + "/stalker_portal/server/load.php"));
        StalkerThread.setServer(new Server(1, base + "/stalker_portal/c/", "Demo", "00:1A:79:00:00:01"));
        // The callback ignores the value it receives.
        StalkerClient client = new StalkerClient(app, value -> { });
        client.start();
        // join waits for the client's thread to end, so sign-in is finished when this method
        // returns.
        client.thread.join();
    }

    @Test
    public void playerSignInOffersLogoutOnUserAccount() throws Exception {
        HomeActivityTest.home();
        SettingsActivity portals = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Connects a player server with the line/line account directly, without the dialog.
        portals.onConnecting(new PlayerServer(1, base, "", "line", "line", true, true));
        // Builds the screen that the connection started, so its start-up runs before the settings
        // page is read.
        HomeActivityTest.started(HomeActivityTest.nextStarted(portals));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View page = open(settings, R.id.user_account_tv);
        assertEquals("Unlimited", ((TextView) page.findViewById(R.id.expiry_date)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.login_logout_btn).getVisibility());
        page.findViewById(R.id.login_logout_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout empties the loginauthprefs preferences at once, before the dialog's delays.
        assertTrue(app.getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE).getAll().isEmpty());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logout....", shadowOf(dialog).getMessage().toString());
        // Two seconds is enough for the dialog's message to change to the restart text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // not to 4 s: the restart ends the process
        assertEquals("Application Is Going To Restart....", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void appVersionComesFromTheManifest() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The app info page and the update page both show version 1.0.
        assertEquals("Current Application Version: 1.0", ((TextView) open(settings, R.id.appinfo_tv).findViewById(R.id.appversioninfo)).getText().toString());
        assertEquals("Current Application Version: 1.0", ((TextView) open(settings, R.id.update_tv).findViewById(R.id.setting_message)).getText().toString());
    }

    @Test
    public void newParentalPasswordReachesThePortalAndItsScreens() throws Exception {
        signInToPortal();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View page = open(settings, R.id.parental_control_tv);
        ((EditText) page.findViewById(R.id.parent_pass_et)).setText("0000");
        ((EditText) page.findViewById(R.id.new_pass_et)).setText("4321");
        // The old password 0000 and the new 4321 are sent to the portal, which confirms with this
        // toast.
        page.findViewById(R.id.req_send_button).performClick();
        StalkerPortalTest.await(() -> "Password Successfully changed.".equals(ShadowToast.getTextOfLatestToast()));

        ChannelsNewActivity4 live = Robolectric.buildActivity(ChannelsNewActivity4.class).get();
        live.currentChannels.add(Channel.fromData(7, "ffmpeg http://localhost/ch/7", "Adult", "1", "Night", "7"));
        // The new password also reaches the PIN dialog: 0000 is now refused and 4321 is accepted.
        PinDialogTest.enterPin(live, "0000");
        assertTrue(live.authenticateAdult);
        PinDialogTest.enterPin(live, "4321");
        assertFalse(live.authenticateAdult);
    }

    @Test
    public void homeLiveTvLeavesOutCategoriesHiddenSinceItsLastOpening() throws Exception {
        // Robolectric's UiModeManager reports television mode, set before Home is opened.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        signInToPortal();
        HomeActivity home = HomeActivityTest.home();
        // Sports is listed before anything is hidden.
        assertTrue(liveTvCategories(home).contains("Sports"));

        HideCatActivity manage = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        ListView genres = manage.findViewById(R.id.tv_list_is);
        StalkerPortalTest.await(() -> genres.getAdapter() != null);
        // Tapping a genre row hides it; the adapter's own view is passed as the row view.
        for (int i : new int[]{2, 3}) { // Sports, Kids
            genres.performItemClick(genres.getAdapter().getView(i, null, genres), i, i);
        }

        // Home was opened before the genres were hidden, and the next Live TV press shows the list
        // without Sports and Kids.
        assertEquals(List.of("All", "Favourite", "News", "For adults"), liveTvCategories(home));
    }

    @Test
    public void showAllKeepsTheOtherPortalsHiddenCategories() throws Exception {
        signInToPortal();
        // A hidden-category entry for another portal's address, stored in cattable alongside this
        // portal's entries.
        new CatDatabase(app).insertCatData("http://other.example/stalker_portal/c/Sports", "cattable");
        HideCatActivity manage = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        ListView genres = manage.findViewById(R.id.tv_list_is);
        StalkerPortalTest.await(() -> genres.getAdapter() != null);
        genres.performItemClick(genres.getAdapter().getView(3, null, genres), 3, 3); // hides Kids here
        // Two entries: the other portal's Sports and this portal's Kids.
        assertEquals(2, new CatDatabase(app).getCategoryData("cattable").size());
        manage.findViewById(R.id.man_tv_cat_layout).performClick(); // show all
        // Show all removes only this portal's entries, and the other portal's entry stays.
        assertEquals(List.of("http://other.example/stalker_portal/c/Sports"), new CatDatabase(app).getCategoryData("cattable"));
    }

    /** Presses Live TV on Home and returns the genres its list shows. */
    static List<String> liveTvCategories(HomeActivity home) throws InterruptedException {
        // ShadowDialog is reset so that the wait below matches only the dialog this press opens.
        ShadowDialog.reset();
        home.findViewById(R.id.home_live).performClick();
        // Waits until the latest dialog is an AlertDialog, which holds the genre list.
        StalkerPortalTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is read as a String, so an item of any other type throws
            // ClassCastException.
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }
}
