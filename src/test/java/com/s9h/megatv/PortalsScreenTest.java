/*
 * Drives SettingsActivity's two server lists, portals and player servers, through their add and
 * edit dialogs. Each test starts the portal, gets a screen from addPortal or freshScreen, opens a
 * row's dialog, fills it and presses Connect. It then waits on toasts or started activities before
 * reading the list views and the ServerDatabase or ServerPlayerDatabase rows. signIn finishes a
 * portal connection by answering the loader the screen started, and type enters a fast code with
 * key events. The portal is stopped after each test.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.s9h.megatv.Databases.ServerDatabase;
import com.s9h.megatv.Databases.ServerPlayerDatabase;
import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Vector;

/**
 * The Portals screen (SettingsActivity) against the stand-in server, as StalkerPortalTest sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalsScreenTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own StalkerPortalTest.
     */
    final StalkerPortalTest portal = new StalkerPortalTest();

    @After
    public void stop() {
        portal.stopPortal();
    }

    /** A fresh Portals screen: empty databases, nothing added. */
    SettingsActivity freshScreen() throws Exception {
        // Clears each database's private static instance field by reflection before createInstance
        // is called on the portal's app.
        for (Class<?> db : new Class<?>[]{ServerDatabase.class, ServerPlayerDatabase.class}) {
            Field instance = db.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ServerDatabase.createInstance(portal.app);
        ServerPlayerDatabase.createInstance(portal.app);
        // StalkerThread's player server is cleared before the screen is built.
        StalkerThread.setPlayerServerToNull();
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Gives the started loader screen its result and waits for the portal's sign-in. */
    void signIn(SettingsActivity screen) throws Exception {
        // The screen started a loader for a result. Robolectric delivers that result only when
        // receiveResult is called, here with the result code StalkerPortalTest.findLoader gives
        // for the intent and no data.
        Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(web, StalkerPortalTest.findLoader(web), null);
        // Sign-in counts as done once this toast is the latest one.
        StalkerPortalTest.await(() -> "Server is loaded Successfully...".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens a row of the portal list, types the name (and address) and presses Connect. */
    void connect(SettingsActivity screen, int row, String name, String host) throws Exception {
        // Toasts are reset so that signIn's wait cannot match a toast left by an earlier connect.
        ShadowToast.reset();
        ((GridView) screen.findViewById(R.id.server_list)).performItemClick(null, row, row);
        // The row tap opens the edit dialog, which is read back as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portal_name)).setText(name);
        // A null host leaves the dialog's host field as it was, which is how the edit keeps the
        // address.
        if (host != null)
            ((EditText) dialog.findViewById(R.id.portal_host)).setText(host);
        dialog.findViewById(R.id.button_connect).performClick();
        signIn(screen);
    }

    @Test
    public void editOfTheActivePortalIsKeptAndTheNextPortalTurnsItOff() throws Exception {
        portal.startPortal(1);
        // addPortal gives a screen with one portal at row 1; connect uses row 0 below to add a
        // second portal.
        SettingsActivity screen = portal.addPortal(null, null);
        connect(screen, 1, "Demo Edited", null);
        GridView list = screen.findViewById(R.id.server_list);
        // Reads row 1's label from a new view taken from the adapter, so it shows the renamed
        // portal.
        assertEquals("Demo Edited", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.server_text)).getText().toString());

        // Row 0 with a name and host adds another portal, which should become the active one.
        connect(screen, 0, "Second portal", portal.portal + "/c/");
        Vector<Server> stored = ServerDatabase.getInstance().getActiveServers();
        // In the stored list, the edited portal is at index 1 and the new one is at index 2.
        assertEquals("Demo Edited", stored.get(1).getServername());
        assertFalse(stored.get(1).isActive());
        assertTrue(stored.get(2).isActive());
    }

    @Test
    public void addedPlayerServerKeepsItsEditAndTheNextPlayerServerTurnsItOff() throws Exception {
        portal.startPortal(1);
        SettingsActivity screen = freshScreen();
        GridView list = screen.findViewById(R.id.player_server_list);
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 0 of the player list opens a PurePlayerServerDialog for a new server.
        assertTrue(dialog instanceof PurePlayerServerDialog);
        ((EditText) dialog.findViewById(R.id.portal_name)).setText("Line");
        ((EditText) dialog.findViewById(R.id.portal_host)).setText(portal.portal);
        ((EditText) dialog.findViewById(R.id.portal_user)).setText("line");
        EditText pass = dialog.findViewById(R.id.portal_password);
        // With the password empty, Connect only sets an error on the password field.
        dialog.findViewById(R.id.button_connect).performClick();
        assertEquals("Password cannot be empty", pass.getError().toString());

        pass.setText("wrong");
        // A wrong password is sent to the server and refused with a toast. showedToast checks
        // every toast shown, not only the latest.
        dialog.findViewById(R.id.button_connect).performClick();
        StalkerPortalTest.await(() -> ShadowToast.showedToast("Incorrect Username Or Password..."));
        assertTrue(ShadowToast.showedToast("Incorrect Username Or Password..."));

        // Row 1 now holds the server typed above, and only its password is changed before Connect.
        list.performItemClick(null, 1, 1);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portal_password)).setText("line");
        dialog.findViewById(R.id.button_connect).performClick();
        // Success shows as the screen starting its next activity.
        StalkerPortalTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("User Successfully Added..."));
        assertEquals("Expiry Date: Unlimited", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.server_expiry)).getText().toString());
        // The live screen that is started depends on HomeActivity.isPhone:
        // ExoMobileChannelsActivity on a phone and XExoPlayerM3UActivity otherwise.
        Class<?> live = HomeActivity.isPhone(screen) ? ExoMobileChannelsActivity.class : XExoPlayerM3UActivity.class;
        assertEquals(live.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Row 1's online status view is visible after the successful sign-in.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.server_online_status).getVisibility());
        assertTrue(HttpURLConnection.getFollowRedirects()); // the redirect probe leaves other connections alone
        Vector<PlayerServer> stored = ServerPlayerDatabase.getInstance().getActiveServers();
        // The stored password is the corrected one.
        assertEquals("line", stored.get(1).getPassword());
        assertTrue(stored.get(1).isActive());

        // The second server's host ends with a slash. It is still a new server, so index 2 is
        // added and active while index 1 is turned off.
        list.performItemClick(null, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.portal_name)).setText("Second");
        ((EditText) dialog.findViewById(R.id.portal_host)).setText(portal.portal + "/");
        ((EditText) dialog.findViewById(R.id.portal_user)).setText("line");
        ((EditText) dialog.findViewById(R.id.portal_password)).setText("line");
        dialog.findViewById(R.id.button_connect).performClick();
        StalkerPortalTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        stored = ServerPlayerDatabase.getInstance().getActiveServers();
        assertFalse(stored.get(1).isActive());
        assertTrue(stored.get(2).isActive());
    }

    /** Presses the digits as on a remote and lets the screen's two-second countdown run out. */
    void type(SettingsActivity screen, String code) {
        for (char c : code.toCharArray()) {
            // Maps a digit character to its key code; for example, '4' gives KEYCODE_0 + 4, which
            // is KEYCODE_4.
            int key = KeyEvent.KEYCODE_0 + c - '0';
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // All the digits typed so far show in the channel number view before the countdown ends.
        assertEquals(code, ((TextView) screen.findViewById(R.id.channel_numberview)).getText().toString());
        // Idling four seconds goes well past the countdown, so the typed code is handled within
        // this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void fastCodeAddsItsPortalAndSignsIn() throws Exception {
        portal.startPortal(1);
        SettingsActivity screen = freshScreen();
        // Fast codes are looked up at the portal's /vendor/fastcode path.
        Constants.fastCodeRequestUrl = portal.portal + "/vendor/fastcode";
        type(screen, "999"); // unknown: changes nothing
        // This code is known, so the screen adds its portal and starts the loader that is awaited
        // next.
        type(screen, "1234");
        StalkerPortalTest.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        signIn(screen);
        GridView list = screen.findViewById(R.id.server_list);
        // After the code there are two rows, and row 1 is the new portal.
        assertEquals(2, list.getCount());
        assertEquals("Demo portal", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.server_text)).getText().toString());
        // No protocol error was recorded during the sign-in.
        assertEquals(0, StalkerProtocol.getLastError());
    }
}
