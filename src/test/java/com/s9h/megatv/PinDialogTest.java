package com.s9h.megatv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    @Test
    public void wrongPinIsRefusedAndRightPinUnlocks() {
        StalkerProtocol.setParentPassword("1234");
        ChannelsNewActivity4 live = Robolectric.buildActivity(ChannelsNewActivity4.class).get();
        live.currentChannels.add(Channel.fromData(7, "ffmpeg http://localhost/ch/7", "Adult", "1", "Night", "7"));

        enterPin(live, "0000");
        assertTrue(live.authenticateAdult);

        enterPin(live, "1234");
        assertFalse(live.authenticateAdult);
    }

    @Test
    public void menuAddToFavouritesBeforeAnyRowIsSelectedClosesTheDialog() {
        ChannelsNewActivity2 live = Robolectric.buildActivity(ChannelsNewActivity2.class).setup().get();
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.movies_button).performClick();
        assertFalse(options.isShowing());
    }

    static void enterPin(ChannelsNewActivity4 live, String pin) {
        PinDialog dialog = new PinDialog(live, live);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText(pin);
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
