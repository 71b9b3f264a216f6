/*
 * Shows one movie's details from intent extras and launches the player for it. onCreate copies the
 * extras into fields, fills the text views and poster, and picks a background: a cover URL drawn
 * into a separate image view, a tiny blurred poster, or a flat color. It then applies full-screen
 * window flags, with extra immersive and action-bar hiding on tablets. The play button records the
 * stream in the history database and starts the player activity with a URL built from the server
 * base link, the credentials and the stream id and extension.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class MoviesM3uDetailActivity extends AppCompatActivity {
    private static final String TAG = "MoviesM3uDetailActivity";
    HashMap<String, String> paramHash;
    /**
     * The empty-string defaults last only until onCreate; getString returns null for an absent
     * key, so these fields can be null afterwards.
     */
    String movieImage = "", streamId, streamName, streamExt, userName, passWord, movieGenre = "", moviePlot = "", movieDirector = "", movieCast = "", movieRating = "", releaseDate = "", duration = "";
    ImageView poster;
    TextView movieName, rating, genre, year, length, director, actors, description;
    Button playMovieButton;
    RelativeLayout mainBack;
    Dialog infoDialog;
    public static String lastStreamid;
    public static int lastStreamIndex;
    boolean isFavOrNot, tabletSize;
    PlayerMoviesSeriesHistoryDB playerMoviesHistoryDB;
    /**
     * Position of the movie and its category as passed in, forwarded unchanged to the player.
     */
    int movieIndex, catIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);

        Log.d(TAG, "onCreate: movies single activity");

        // Credentials are read once here, so changes made to Constants later are not seen by the
        // play URL.
        this.userName = Constants.ServerUserName;
        this.passWord = Constants.ServerPassword;

        playerMoviesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        streamName = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");
        isFavOrNot = getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        catIndex = getIntent().getExtras().getInt("catIndex");

        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        playMovieButton = findViewById(R.id.play_movie_button);
        rating = findViewById(R.id.rating);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);

        Button finish = findViewById(R.id.finish_movie_button);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try {
            movieName.setText(streamName);
            // A null, empty or "n/a" (any case) image loads only the bundled placeholder;
            // otherwise the same drawable is shown while the URL loads.
            if (movieImage == null || movieImage.isEmpty() || movieImage.equalsIgnoreCase("n/a")) {
                Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(poster);
            } else {
                Picasso.with(this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
            }

            // A separate try means an exception while setting the rating does not skip the
            // remaining fields below.
            try {
                rating.setText(movieRating);
            } catch (Exception e) {
                e.printStackTrace();
            }

            genre.setText(movieGenre);
            year.setText(releaseDate);
            length.setText(duration);
            director.setText(movieDirector);
            actors.setText(movieCast);
            description.setText(moviePlot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            mainBack = findViewById(R.id.top_relative_layout);
            String movieBackUrl = getIntent().getExtras().getString("coverback");
            // The literal text "null" means there is no cover image; an absent extra makes equals
            // throw, which the outer catch handles with the fallback color.
            if (movieBackUrl.equals("null")) {
                if (movieImage == null) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // Glide decodes the poster at only 3 by 5 pixels and center-crops it, so when
                    // set as a background it is stretched into a heavy blur.
                    Glide.with(MoviesM3uDetailActivity.this).load(movieImage)
                            .override(3, 5)
                            .centerCrop() // scale to fill the ImageView and crop any extra
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }

                                // The fallback color is shown while loading and kept if the load
                                // fails, so the layout never shows a stale background.
                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    // this is called before the image load starts
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadFailed(Drawable error) {
                                    // this called if the image failed to load for some reason
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // this is called if the image load request is cancelled
                                }
                            });

                }
            } else {
                // With a real cover URL the layout background is left alone and the cover fills a
                // separate image view.
                ImageView mainImg = (ImageView) findViewById(R.id.mainImg);
                Picasso.with(this).load(movieBackUrl).fit().into(mainImg);
            }

        } catch (Exception e) {
            // mainBack is looked up first inside the try, so it is already set when this fallback
            // runs.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // The resource boolean chooses the layout mode; tablets also get hidden navigation with
        // sticky immersive mode and both action bars hidden.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            ActionBar ab = getActionBar();
            if (ab != null) ab.hide();
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History errors are swallowed so that a failed insert still lets playback start.
                try {
                    addPlayerMovieToHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: streamId "123" and streamExt "mkv" give base + "/movie/" + user + "/" +
                // pass + "/123.mkv".
                String mainUrl = Constants.baseM3uLink + "/movie/" + userName + "/" + passWord + "/" + streamId + "." + streamExt;

                Intent intent = new Intent(MoviesM3uDetailActivity.this, ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url", mainUrl);
                intent.putExtra("name", streamName);
                intent.putExtra("description", moviePlot);
                intent.putExtra("orgName", streamName);
                intent.putExtra("logo", movieImage);
                // Marks the item as on-demand video and, with portal "m3uplay", tells the player
                // which source it came from.
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", movieIndex);
                intent.putExtra("catIndex", catIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", streamId);

                intent.putExtra("mGenre", movieGenre);
                intent.putExtra("mYear", releaseDate);
                intent.putExtra("portal", "m3uplay");

                // The player is started with request code 99.
                startActivityForResult(intent, 99);
            }
        });
    }

    /**
     * Errors are caught so that a layout without the indicator view does not crash the caller;
     * cancelLoading below does the same.
     */
    public void showLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is the server name joined directly to the stream id, so the same id on two servers
     * gives two entries; an already listed key is not added again.
     */
    private void addPlayerMovieToHistory() {
        try {
            if (playerMoviesHistoryDB != null) {
                if (!playerMoviesHistoryDB.allVodHistory().contains(Constants.ServerName + streamId)) {
                    playerMoviesHistoryDB.addVodHistory(Constants.ServerName + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
