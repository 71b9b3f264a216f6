/*
 * Plays one stream passed in the launching Intent, full screen and with the screen kept on.
 * onCreate fills the name, description, optional duration and logo views once. The player itself
 * is built in onResume through playStream and torn down in onPause through releasePlayer, so it
 * exists only while the activity is in front. Each return to the front builds a new player for the
 * same URL.
 */
package com.s9h.megatv;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/**
 * Plays "url" full screen with its "name", "description", optional "logo" and, from the catch-up
 * listing, "duration" in minutes. The player lives only while the activity is in front.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Null whenever no player is active; releasePlayer resets it to null, so calling releasePlayer
     * twice does nothing the second time.
     */
    private SimpleExoPlayer mExoPlayer;
    PlayerView playerView;
    String streamUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        HomeActivity.hideActionBar(this);

        playerView = findViewById(R.id.player_view);
        // Read once here; onResume hands this same URL to playStream every time the activity comes
        // back.
        streamUrl = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.player_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.player_description)).setText(getIntent().getStringExtra("description"));
        // The default of 0 leaves the duration view untouched when no duration is passed; for
        // example, 45 shows "45 min".
        int duration = getIntent().getIntExtra("duration", 0);
        if (duration > 0)
            ((TextView) findViewById(R.id.player_duration)).setText(duration + " min");
        // The logo is only requested when the extra is present, and Picasso loads it into the view
        // asynchronously.
        if (getIntent().hasExtra("logo"))
            Picasso.with(this).load(getIntent().getStringExtra("logo")).into((ImageView) findViewById(R.id.player_logo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        playStream(streamUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * The media type (HLS, DASH or progressive) is taken from the URL's extension.
     */
    public final void playStream(String videoURL) {
        // Releasing first means a repeated call never leaves an earlier player running next to the
        // new one.
        releasePlayer();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        playerView.setPlayer(mExoPlayer);
        // OkHttp does the network fetches with the app's user agent, and DefaultDataSourceFactory
        // wraps it so that non-network URIs, such as local files, can also be opened.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                new OkHttpDataSourceFactory(new OkHttpClient(), Constants.UserAgent));
        mExoPlayer.setMediaSource(new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(videoURL))));
        // prepare starts loading, and play-when-ready makes playback begin as soon as enough has
        // been buffered, with no further call.
        mExoPlayer.prepare();
        mExoPlayer.setPlayWhenReady(true);
    }

    public void releasePlayer() {
        if (mExoPlayer != null) {
            // The player is stopped before it is released, and the field is then cleared so
            // playStream and onPause see that no player is active.
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }
}
