/*
 * Tests the parental PIN dialog on the live channel screens. Two tests show a PinDialog on a
 * ChannelsNewActivity4 that holds one Adult channel and read authenticateAdult after each entry.
 * Another test zaps in fullscreen on ExoSmartTvPlayerActivity using channels fetched from the
 * portal. enterPin is also called from SettingsJobsTest after the password is changed.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    @Test
    public void wrongPinIsRefusedAndRightPinUnlocks() {
        // Sets the PIN that the dialog compares against.
        StalkerProtocol.setParentPassword("1234");
        // Built without setup(), so no lifecycle methods run before the dialog is shown.
        ChannelsNewActivity4 live = Robolectric.buildActivity(ChannelsNewActivity4.class).get();
        live.currentChannels.add(Channel.fromData(7, "ffmpeg http://localhost/ch/7", "Adult", "1", "Night", "7"));

        // A wrong PIN still closes the dialog, which enterPin checks, but authenticateAdult stays
        // true.
        enterPin(live, "0000");
        assertTrue(live.authenticateAdult);

        // Only the right PIN, 1234, turns authenticateAdult to false.
        enterPin(live, "1234");
        assertFalse(live.authenticateAdult);
    }

    @Test
    public void menuAddToFavouritesBeforeAnyRowIsSelectedClosesTheDialog() {
        ChannelsNewActivity2 live = Robolectric.buildActivity(ChannelsNewActivity2.class).setup().get();
        // The Menu key opens the options dialog while no row is selected yet.
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.movies_button).performClick();
        assertFalse(options.isShowing());
    }

    @Test
    public void zappingInFullscreenOntoALockedChannelAsksForThePin() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            // The MAC, host and auth are read after sign-in and passed to each protocol call.
            String m = StalkerThread.getMac(), h = StalkerThread.getHost(), a = StalkerThread.getAuth();
            Vector<Category> genres = StalkerProtocol.getGenres(m, h, a);
            // Takes the first channel of genre 1.
            Channel news = StalkerProtocol.getChannelsOfCat(m, h, a, genres.get(1), 0, 1).get(0);
            Channel lateNight = StalkerProtocol.getChannelsOfCat(m, h, a, genres.get(4), 0, 1).get(0); // "For adults"
            ExoSmartTvPlayerActivity tv = Robolectric.buildActivity(ExoSmartTvPlayerActivity.class,
                    new Intent().putExtra("catPos", 1)).setup().get();
            tv.currentChannels.add(news);
            tv.currentChannels.add(lateNight);
            // The index is set to match news before it plays, so zapping up goes to index 1,
            // lateNight.
            tv.playingChannelIndex = 0;
            tv.playChannel(news);
            // playChannel finishes asynchronously, so the test waits until playingChannel is news.
            StalkerPortalTest.await(() -> tv.playingChannel == news);
            tv.enterFullscreen();

            tv.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            // Waits for either a channel change or a dialog; the assertions then require the
            // dialog with news still playing.
            StalkerPortalTest.await(() -> tv.playingChannel != news || ShadowDialog.getLatestDialog() != null);
            assertSame(news, tv.playingChannel);
            Dialog pin = ShadowDialog.getLatestDialog();
            assertTrue(pin.isShowing());
            ((EditText) pin.findViewById(R.id.lock_et)).setText("0000");
            pin.findViewById(R.id.lock_ok_button).performClick();
            // Once the PIN is accepted, the zap goes through and lateNight plays.
            StalkerPortalTest.await(() -> tv.playingChannel == lateNight);
            assertSame(lateNight, tv.playingChannel);
        } finally {
            // Runs even when an assertion fails, so the portal is always stopped.
            portal.stopPortal();
        }
    }

    /**
     * Shows a new PinDialog with the activity as both context and listener, types the PIN and
     * presses OK. The dialog must close whether or not the PIN was right.
     */
    static void enterPin(ChannelsNewActivity4 live, String pin) {
        PinDialog dialog = new PinDialog(live, live);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.lock_et)).setText(pin);
        dialog.findViewById(R.id.lock_ok_button).performClick();
        assertFalse(dialog.isShowing());
    }
}
