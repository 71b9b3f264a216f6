/*
 * Follows a catch-up programme from EpgListingsActivity into PlayerActivity. After portal sign-in
 * it opens the listing for channel 11, taps the first programme and uses the intent started for a
 * result to build the player. It then checks that ExoPlayer got the intent's url, that the url is
 * a timeshift one, that playback is set to start, and that the name extra is shown.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void catchUpProgrammePlaysInThePlayer() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            EpgListingsActivity listing = Robolectric.buildActivity(EpgListingsActivity.class,
                    new Intent().putExtra("chid", "11").putExtra("duration", 72)).setup().get();
            ListView programmes = listing.findViewById(R.id.catchup_program_list);
            StalkerPortalTest.await(() -> programmes.getAdapter() != null);
            programmes.performItemClick(null, 0, 0);
            // getNextStartedActivityForResult sees only startActivityForResult calls, so a plain
            // start would give null here.
            Intent play = shadowOf(listing).getNextStartedActivityForResult().intent;
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());

            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
            Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
            // The current media item's uri must equal the url extra exactly, compared as strings.
            assertEquals(play.getStringExtra("url"), exo.getCurrentMediaItem().playbackProperties.uri.toString());
            assertTrue(play.getStringExtra("url").contains("/timeshift/"));
            assertTrue(exo.getPlayWhenReady());
            assertEquals(play.getStringExtra("name"), ((TextView) player.findViewById(R.id.player_name)).getText().toString());
        } finally {
            portal.stopPortal();
        }
    }
}
