/*
 * Signs in against the local portal with StalkerPortalTest's helpers, then opens TvGuideActivity
 * for one channel. It checks that the guide list, once loaded, shows only that channel's
 * programmes.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvGuideActivityTest {

    @Test
    public void guideListsTheChannelsProgrammesFromThePortal() throws Exception {
        // A plain instance used only for its helpers; its @After does not run here, hence
        // stopPortal in finally.
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            // Channel id 22 is the ch_id every guide row is checked against below.
            Channel sport = Channel.fromData(22, "ffmpeg http://localhost/ch/22", "Sports", "4", "Sport Two", "0");
            TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class,
                    new Intent().putExtra("currentChannelObj", sport)).setup().get();
            ListView list = guide.findViewById(R.id.tv_guide_list);
            // The list has no adapter until the guide is loaded, so the test polls for it.
            StalkerPortalTest.await(() -> list.getAdapter() != null);

            assertEquals("Sport Two", ((TextView) guide.findViewById(R.id.tv_guide_channel)).getText().toString());
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(22, ((ChannelEPG.Program) list.getAdapter().getItem(i)).ch_id);
                // Each row's start-time text ends in ';' so the check below matches whole rows.
                rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.prog_start_time)).getText()).append(';');
            }
            // its two programmes, in either order as the day goes on: noon is 12:00 PM
            assertTrue(rows.toString(), rows.toString().contains("12:00 AM to 12:00 PM;") && rows.toString().contains("12:00 PM to 12:00 AM;"));
        } finally {
            portal.stopPortal();
        }
    }
}
