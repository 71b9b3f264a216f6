/*
 * Checks what PurePlayerServerDialog requires before it connects. The callback stores the server
 * it receives in a one-slot array, so the test can see whether Connect reached it. A missing user
 * sets an error on the user field, and a host that is not a URL is refused. A complete form copies
 * name, host, user and password into the same PlayerServer, marks its credentials as used and
 * closes the dialog.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.s9h.megatv.Models.PlayerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurePlayerServerDialogTest {

    @Test
    public void addingAServerRefusesEmptyFieldsAndBadAddresses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array is used because a lambda can capture only effectively final locals;
        // it stays null until the callback runs.
        final PlayerServer[] connected = new PlayerServer[1];
        PlayerServer server = new PlayerServer(2, "", "PORTAL", "");
        PurePlayerServerDialog dialog = new PurePlayerServerDialog(activity, server, s -> connected[0] = s, true, 0);
        dialog.show();
        EditText user = fill(dialog, "Home", "http://127.0.0.1:8080", "", "secret");

        dialog.findViewById(R.id.button_connect).performClick();
        assertNull(connected[0]);
        assertNotNull(user.getError());

        fill(dialog, "Home", "not a url", "alice", "secret");
        dialog.findViewById(R.id.button_connect).performClick();
        assertNull(connected[0]);

        fill(dialog, "Home", "http://127.0.0.1:8080", "alice", "secret");
        dialog.findViewById(R.id.button_connect).performClick();
        // The getters below read the original server object, which shows that the dialog writes
        // the fields into it.
        assertEquals(server, connected[0]);
        assertEquals("Home", server.getServername());
        assertEquals("http://127.0.0.1:8080", server.getHost());
        assertEquals("alice", server.getUsername());
        assertEquals("secret", server.getPassword());
        assertTrue(server.isCredetialUsed());
        assertFalse(dialog.isShowing());
    }

    /**
     * Sets every field on each call, so each attempt starts from the values given, and returns the
     * user field for the error check.
     */
    private EditText fill(PurePlayerServerDialog dialog, String name, String host, String user, String pass) {
        ((EditText) dialog.findViewById(R.id.portal_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.portal_host)).setText(host);
        ((EditText) dialog.findViewById(R.id.portal_password)).setText(pass);
        EditText userEt = dialog.findViewById(R.id.portal_user);
        userEt.setText(user);
        return userEt;
    }
}
