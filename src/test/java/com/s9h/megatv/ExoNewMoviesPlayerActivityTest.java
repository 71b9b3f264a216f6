package com.s9h.megatv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExoNewMoviesPlayerActivityTest {

    @Test
    public void explore() throws Exception {
        StalkerPortalTest portal = new StalkerPortalTest();
        portal.startPortal(1);
        try {
            portal.signIn();
            for (String ext : new String[]{"m3u8", "mp4"}) {
                String url = portal.portal + "/movie/demo/demo/101." + ext;
                Intent intent = new Intent().putExtra("url", url).putExtra("vId", 101).putExtra("name", "Fast Road")
                        .putExtra("orgName", "Fast Road").putExtra("vodOrSeries", "vod").putExtra("mIndex", 0)
                        .putExtra("catIndex", 0).putExtra("sFocus", "natural").putExtra("portal", "stalkerplay");
                ExoNewMoviesPlayerActivity a = Robolectric.buildActivity(ExoNewMoviesPlayerActivity.class, intent).setup().get();
                for (int i = 0; i < 40; i++) {
                    Player p = ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
                    System.out.println(ext + " " + i + " player=" + (p == null ? null : p.hashCode() + " state=" + p.getPlaybackState()
                            + " dur=" + p.getDuration() + " pos=" + p.getCurrentPosition() + " err=" + p.getPlayerError()
                            + " uri=" + (p.getCurrentMediaItem() == null ? null : p.getCurrentMediaItem().playbackProperties.uri)));
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                }
            }
        } finally {
            portal.stopPortal();
        }
    }
}
