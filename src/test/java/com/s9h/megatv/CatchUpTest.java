/*
 * Runs the catch-up list, EpgListingsActivity, in Robolectric against local HTTP servers: one test
 * connects to a player server through SettingsActivity, the other signs in to a Stalker portal.
 * Each test opens the list with a channel id and an archive length, waits for loading to end, and
 * checks the day labels, the programme list and the playback address. After each test the mode is
 * set back to STALKER, whatever mode the test left.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.s9h.megatv.Models.PlayerServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CatchUpTest {

    @After
    public void reset() {
        Constants.checkStalkerOrM3U = Constants.STALKER;
    }

    /**
     * The catch-up list as the live screens open it, once its loading has ended.
     */
    static EpgListingsActivity listing(String chid, int duration) throws Exception {
        // The duration is in hours of archive: 72 gives three days and 48 gives two.
        EpgListingsActivity listing = Robolectric.buildActivity(EpgListingsActivity.class,
                new Intent().putExtra("chid", chid).putExtra("duration", duration)).setup().get();
        // The bar goes GONE when loading ends, with or without data, so both the filled case and
        // the empty case can be checked.
        StalkerPortalTest.await(() -> listing.findViewById(R.id.progress_main_bar).getVisibility() == View.GONE);
        return listing;
    }

    /**
     * The list's labels of the days from back days ago to today, oldest first (the stand-in's zone is UTC).
     */
    static List<String> days(int back) throws Exception {
        List<String> labels = new ArrayList<>();
        // Counting down from back keeps the labels oldest first; back 3 gives four labels, from
        // three days ago to today.
        for (int i = back; i >= 0; i--)
            labels.add(new SimpleDateFormat("dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(LocalDate.now(ZoneOffset.UTC).minusDays(i).toString())));
        return labels;
    }

    @Test
    public void playerServerListsTheArchiveAndPlaysAPastProgramme() throws Exception {
        StubServer server = StubServer.start(0, "stubs/server/data.txt");
        try {
            HomeActivityTest.home(); // the start opens the server databases
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.onConnecting(new PlayerServer(1, "http://127.0.0.1:" + server.port(), "", "line", "line", true, true));
            HomeActivityTest.nextStarted(settings);

            // World News keeps 3 days; today is listed too once its first programme has ended
            EpgListingsActivity news = listing("11", 72);
            List<String> shown = new ArrayList<>(ChannelEpgListings.epgListingDates);
            // The size check lets today be missing, and containsAll rejects any label outside the
            // last three days plus today.
            assertTrue(shown.toString(), shown.size() >= 3 && days(3).containsAll(shown));
            ((ListView) news.findViewById(R.id.day_list)).performItemClick(null, shown.indexOf(days(1).get(0)), 0);
            // The click above selects yesterday, so this list holds yesterday's programmes, and
            // each one titled Morning Report is clicked.
            ListView programmes = news.findViewById(R.id.catchup_program_list);
            for (int i = 0; i < programmes.getAdapter().getCount(); i++)
                if (((ChannelEpgListings) programmes.getAdapter().getItem(i)).getTitle().equals("Morning Report"))
                    programmes.performItemClick(null, i, i);
            // The expected address is built from the server's port, the two "line" strings given
            // to PlayerServer, yesterday's date at 06-00 and channel 11. The player is started for
            // result and gets it as the "url" extra.
            assertEquals("http://127.0.0.1:" + server.port() + "/timeshift/line/line/180/" + LocalDate.now(ZoneOffset.UTC).minusDays(1) + ":06-00/11.ts",
                    shadowOf(news).getNextStartedActivityForResult().intent.getStringExtra("url"));

            listing("21", 48); // Sport One keeps 2
            // epgListingDates is static, so it is copied again once the second channel's list has
            // loaded.
            shown = new ArrayList<>(ChannelEpgListings.epgListingDates);
            assertTrue(shown.toString(), shown.size() >= 2 && days(2).containsAll(shown));
        } finally {
            server.stop();
        }
    }

    @Test
    public void channelWithoutArchiveListsNoOtherChannelsProgrammes() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            // Channel 11 has days, so an empty result for channel 12 comes from that channel and
            // not from the portal giving nothing.
            assertTrue(((ListView) listing("11", 72).findViewById(R.id.day_list)).getAdapter().getCount() > 0);
            EpgListingsActivity city = listing("12", 0); // no archive: the portal gives no link
            assertEquals(0, ((ListView) city.findViewById(R.id.day_list)).getAdapter().getCount());
            // With no days, the programme list never gets an adapter, so none of channel 11's
            // programmes carry over.
            assertNull(((ListView) city.findViewById(R.id.catchup_program_list)).getAdapter());
        } finally {
            portal.stopPortal();
        }
    }
}
