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
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            Channel news = Channel.fromData(11, "ffmpeg http://localhost/ch/11", "News", "1", "World News", "1");
            TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class,
                    new Intent().putExtra("currentChannelObj", news)).setup().get();
            ListView list = guide.findViewById(R.id.tv_guide_list);
            StalkerPortalTest.await(() -> list.getAdapter() != null);

            assertEquals("World News", ((TextView) guide.findViewById(R.id.tv_guide_channel)).getText().toString());
            assertTrue(list.getAdapter().getCount() > 0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                assertEquals(11, ((ChannelEPG.Program) list.getAdapter().getItem(i)).ch_id);
            }
        } finally {
            portal.stopPortal();
        }
    }
}
