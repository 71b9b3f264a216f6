/*
 * Runs the movie player screens against a local Stalker portal started by StalkerPortalTest. The
 * first test opens an HLS playlist that gives a 112-minute length, moves the seek bar, leaves
 * through the exit dialog and checks the saved position. It then opens the movie again, fires the
 * first-frame callback by reflection and resumes at that position through the dialog. The second
 * test checks that pausing and resuming ExoMoviesPlayerActivity replaces its player and prepares
 * the same URL again. Each test stops the portal in finally, so a failed assert does not leave the
 * server running.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ExoNewMoviesPlayerActivityTest {

    /**
     * Starts the player as MoviesSingleFragment does and runs the main looper one due task at a time,
     * without moving the clock, until the player holds the length from the server's playlist. The
     * stand-in's segment has no tracks, so a later task brings the player's error and its retries.
     */
    static ActivityController<ExoNewMoviesPlayerActivity> play(String url) throws InterruptedException {
        // The "name" and "orgName" extras are both "Fast Road", the key that getMovieTime is asked
        // for after the exit.
        Intent intent = new Intent().putExtra("url", url).putExtra("vId", 101).putExtra("description", "A driver races.")
                .putExtra("logo", url.replace(".m3u8", ".png")).putExtra("name", "Fast Road").putExtra("orgName", "Fast Road")
                .putExtra("vodOrSeries", "vod").putExtra("mIndex", 0).putExtra("catIndex", 0).putExtra("sFocus", "natural")
                .putExtra("portal", "stalkerplay");
        ActivityController<ExoNewMoviesPlayerActivity> controller = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent)
                .create().start().postCreate(null).resume();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The loop runs at most 2000 times and sleeps 5 ms whenever the looper is idle, so that
        // worker threads fetching the playlist can post back; if no length arrives, it returns
        // anyway and the duration assert fails.
        for (int i = 0; i < 2000 && exo(controller.get()).getDuration() <= 0; i++) {
            if (main.isIdle())
                Thread.sleep(5);
            else
                main.runOneTask();
        }
        return controller;
    }

    static Player exo(ExoNewMoviesPlayerActivity activity) {
        // The player is read from the PlayerView each time, so callers see the player that the
        // activity has attached at that moment.
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    @Test
    public void movieSavesItsPositionOnExitAndResumesThere() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            // newPlayerDB is static; nulling it makes the activity open its store again instead of
            // using one left by an earlier test.
            ExoNewMoviesPlayerActivity.newPlayerDB = null;
            String url = portal.portal + "/movie/demo/demo/101.m3u8"; // its playlist gives the length, the .mp4 none
            ActivityController<ExoNewMoviesPlayerActivity> first = play(url);
            Player player = exo(first.get());
            assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
            assertTrue(player.getPlayWhenReady());
            // 112 × 60000 gives 6,720,000 ms.
            assertEquals(112 * 60000, player.getDuration()); // "Fast Road" runs 112 minutes

            // the user drags the seek bar to 10%, then leaves through the exit dialog
            SeekBar bar = first.get().findViewById(R.id.progressBar);
            // Progress 9 is reported as a user change; the saved 672000 below is a tenth of
            // 6,720,000.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 9, true);
            first.get().findViewById(R.id.movie_back).performClick();
            // Confirming the exit dialog finishes the activity and writes the position under the
            // movie's name.
            ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok_button).performClick();
            assertTrue(first.get().isFinishing());
            assertEquals("672000", ExoNewMoviesPlayerActivity.newPlayerDB.getMovieTime("Fast Road"));
            // The first activity is destroyed before the second play, so the second play builds a
            // new activity and a new player.
            first.pause().stop().destroy();

            // opened again: its first frame asks, paused, and Resume goes back there
            player = exo(play(url).get());
            Field listeners = SimpleExoPlayer.class.getDeclaredField("videoListeners"); // no decoder renders a frame here
            listeners.setAccessible(true);
            // Each video listener registered on the player gets onRenderedFirstFrame, the point at
            // which the activity looks for a saved position.
            for (Object listener : (Iterable<?>) listeners.get(player))
                ((VideoListener) listener).onRenderedFirstFrame();
            // Finding a saved position pauses playback and shows the resume dialog.
            assertFalse(player.getPlayWhenReady());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_resume).performClick();
            assertTrue(player.getPlayWhenReady());
            // Resume seeks to the stored 672000 ms and plays.
            assertEquals(672000, player.getCurrentPosition());
        } finally {
            portal.stopPortal();
        }
    }

    @Test
    public void moviePlaysAgainAfterHomeAndReturn() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            String url = portal.portal + "/movie/demo/demo/101.m3u8";
            ActivityController<ExoMoviesPlayerActivity> movie = Robolectric.buildActivity(ExoMoviesPlayerActivity.class,
                    new Intent().putExtra("url", url).putExtra("name", "Fast Road")).setup();
            PlayerView view = movie.get().findViewById(R.id.playerView);
            // The first player is kept in order to compare it after the pause and resume.
            Player released = view.getPlayer();

            movie.pause().resume(); // Home, then back to the app
            Player player = view.getPlayer();
            // A different object shows that the pause released the player and the resume built a
            // new one.
            assertNotSame(released, player);
            assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
            assertTrue(player.getPlayWhenReady());
            // A state other than idle shows that the new player was prepared with the media item.
            assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        } finally {
            portal.stopPortal();
        }
    }
}
