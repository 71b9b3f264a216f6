/*
 * Shows the detail page of the VOD item held by ChannelManager, lets the user walk its tree of
 * VodFile levels (top-level items, seasons, episodes, files) in one grid, and starts the chosen
 * file in an Exo or VLC player activity. Each level's children are fetched by a background
 * TVSerialDownloader through StalkerProtocol and handed back on the UI thread to onVodFiles, which
 * rebuilds seriesListIs and the grid adapter. The grid click handler and the back key move the
 * selectedVodFile cursor down and up the tree. They keep seasonIndexIs, episodeIndexIs and the
 * seasonChainList of clicked labels in step, and openPlayer reads all three. Playable files go
 * either straight to openPlayer or first through AsyncTuneRunnable, which asks the server for a
 * temporary stream URL and then calls asyncTune on the UI thread. Alongside, two Volley requests
 * to TMDB fetch a backdrop image and a YouTube trailer, which plays in a looping embedded player
 * that pauses with the activity.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesVivaDramaDetailActivity extends AppCompatActivity {

    private static final String TAG = "MoviesVivaDramaDetailAc";
    ImageView backButton, poster;
    TextView movieName, age, ratingMpaa, genre, year, length, director, actors, description, imgRating, imgPubDate;
    RatingBar ratingBar;
    GridView grid;
    RelativeLayout mainBack;
    /**
     * Set when a top-level item that is itself a file is played; the back key then drops the whole
     * top-level list instead of climbing one level.
     */
    boolean isSonyTvServer;
    /**
     * Order in which newly fetched children are appended to a parent's vodFileList: true keeps the
     * server's order, false reverses it.
     */
    boolean isAscendingOrder;
    /**
     * Read from the launching intent and only passed on to the player activity as extras.
     */
    int catIndex, movieIndex;
    VodChannel vodChannel;
    VodCategory vodCategory;
    /**
     * Cursor into the VodFile tree: null while the top-level list is shown, otherwise the item
     * whose children fill the grid or, for a file, the file last picked.
     */
    VodFile selectedVodFile;
    /**
     * Top-level items of the channel, assigned by the downloader run started from onCreate; grid
     * positions index into it while selectedVodFile is null.
     */
    Vector<VodFile> vivaVodFiles;
    VivaDramaEpisodesAdapter vivaDramaEpisodesAdapter;
    /**
     * Names shown in the grid; it is cleared and refilled in place on each level change, and then
     * the adapter built from it is notified.
     */
    ArrayList<String> seriesListIs = new ArrayList<>();
    /**
     * Text of every grid cell clicked since the last return to the top level, joined after the
     * title to form the player's display name; the last entry is dropped on return from the player
     * and on back.
     */
    ArrayList<String> seasonChainList = new ArrayList<>();
    /**
     * seasonIndexIs and episodeIndexIs are one-based positions of the last top-level and
     * second-level clicks, with 0 meaning none yet; expandedVodPos is reset to -1 on back.
     */
    int seasonIndexIs = 0, episodeIndexIs = 0, expandedVodPos = -1;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * YouTube video key from the first TMDB video result; onActivityResult resumes the trailer
     * only when it is set and not 'n/a'.
     */
    String trailerIdIs;
    TVSerialDownloader tvSerialDownloaderTask;
    Utils checkUtils;
    /**
     * Pattern for today's date in getPublishDay, which also parses the publish date with it, so a
     * date in any other shape ends in the 'month' fallback.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    FavMoviesHistoryDB favMoviesHistoryDB;
    YouTubePlayerView youTubePlayerView;
    /**
     * Tracks whether the activity is resumed; the trailer listener pauses a video that becomes
     * ready while this is false.
     */
    boolean isInFront;
    /**
     * Player handed over in onReady; it stays null until the trailer player is ready, so every use
     * checks it.
     */
    YouTubePlayer player;
    /**
     * Created lazily by whichever TMDB fetch runs first and shared by both, then stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_viva_drama_detail);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Saving Screen from getting Off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(this);
        }

        isSonyTvServer = false;
        vivaVodFiles = null;
        selectedVodFile = null;
        // The channel and category are read from ChannelManager rather than from the intent; the
        // rest of onCreate dereferences vodChannel, so it has to be set before launch.
        vodChannel = ChannelManager.getVodChannel();
        vodCategory = ChannelManager.getVodCat();
        isAscendingOrder = true;
        // getExtras() must be non-null, so the launching intent has to carry extras; the two
        // indexes are only forwarded to the player.
        movieIndex = getIntent().getExtras().getInt("mIndex");
        catIndex = getIntent().getExtras().getInt("catIndex");
        checkUtils = new Utils();
        // trailer and backdrop from TMDB
        if (vodChannel != null) {
            // Both TMDB lookups use the kinopoisk_id field as the movie id; their callbacks arrive
            // later on the main thread and fill the trailer view and the backdrop independently of
            // the rest of onCreate.
            String trailerApiUrl = "https://api.themoviedb.org/3/movie/" + vodChannel.kinopoisk_id + "/videos?api_key=" + Constants.TMDB_KEY + "&language=en-US&page=1&include_adult=false";
            fetchYoutubeTrailerVolley(trailerApiUrl);
            String backDropUrl = "https://api.themoviedb.org/3/movie/" + vodChannel.kinopoisk_id + "/images?api_key=" + Constants.TMDB_KEY + "&page=1";
            fetchBackdropVolley(backDropUrl);
        }
        seasonChainList.clear();

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // A null logo leaves the layout's own background; an empty one uses the plain setting
            // colour.
            if (vodChannel.logoUrl() != null) {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // Decoding the logo at 3 by 5 pixels and stretching it over the layout turns
                    // the poster into a coarse colour blur; the plain colour shows while loading
                    // and on failure.
                    Glide.with(this)
                            .load(vodChannel.logoUrl())
                            .override(3, 5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }

                                @Override
                                public void onLoadStarted(Drawable placeholder) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesVivaDramaDetailActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }
            }
        } catch (Exception e) {
            // Reached for example when vodChannel is null; the fallback colour is still applied
            // before the error is printed.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        try {
            // init must run before the text and rating fields below are filled, since it binds
            // those views.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opened here so that openPlayer, reached only through later grid clicks, can record the
        // movie in history through it.
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // Picasso rejects an empty path, so an empty logo URL is passed as null, which leaves
            // only the placeholder.
            Picasso.with(this).load("".equals(vodChannel.logoUrl()) ? null : vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
            // The literal string 'null' from the server means no publish date and shows a fixed
            // placeholder text; any other value goes through getPublishDate and then getPublishDay
            // for a relative label.
            if (vodChannel.getPubDate().equals("null")) {
                imgPubDate.setText("January 1970");
            } else {
                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(vodChannel.getPubDate())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        movieName.setText(vodChannel.channelName());
        try {
            Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());
            // The bar shows five stars for a rating out of ten, so the value is halved: '7.4'
            // gives 3.7. 'N/A' leaves the bar unchanged, a missing or 'null' rating sets 0, and a
            // non-numeric one throws and is caught.
            if (vodChannel.getRatingImdb() != null && !"null".equals(vodChannel.getRatingImdb()) && !vodChannel.getRatingImdb().isEmpty()) {
                if (!vodChannel.getRatingImdb().equals("N/A")) {
                    float temRatingBarRating = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                    Log.d(TAG, "onCreateView: " + temRatingBarRating);
                    ratingBar.setRating(temRatingBarRating);
                }
            } else {
                ratingBar.setRating(0.0f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The age gets a fixed prefix, so '13' is shown as 'PG - 13'.
        age.setText("PG - " + vodChannel.getAge());

        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        grid = findViewById(R.id.episodes_gridview);
        // The meaning of a click depends on the level held in selectedVodFile: the top-level list,
        // a season, an episode holder or a file.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The clicked cell's text is recorded before any branch runs, so every click,
                    // whether it descends or plays, adds one label to the chain.
                    TextView seasonTv = view.findViewById(R.id.episode_tv);
                    if (seasonTv != null) {
                        seasonChainList.add(seasonTv.getText().toString());
                    }
                    // Top level: the position indexes vivaVodFiles and becomes the one-based
                    // seasonIndexIs.
                    if (selectedVodFile == null) {
                        seasonIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: selected vod file null " + seasonIndexIs);
                        selectedVodFile = vivaVodFiles.get(position);
                        // Children fetched on an earlier visit are shown at once instead of being
                        // downloaded again.
                        if (selectedVodFile.vodFileList.size() > 0) {
                            seriesListIs.clear();
                            for (VodFile vf : selectedVodFile.vodFileList) {
                                seriesListIs.add(vf.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                            grid.setSelection(0);
                        } else {
                            // An earlier child load is cancelled first; its result is dropped if
                            // that task has not yet reached its cancel check.
                            if (tvSerialDownloaderTask != null) {
                                tvSerialDownloaderTask.Cancel();
                            }

                            // A top-level item that is itself a file is played straight away.
                            if (selectedVodFile.is_file) {
                                isSonyTvServer = true;

                                try {
                                    // The child episode code joins the two indexes as text, not as
                                    // a sum: season 2 and episode 5 give '25', season 1 and
                                    // episode 12 give '112'.
                                    MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                                    MoviesActivity.ifChildEpisode = true;

                                    Log.d(TAG, "onItemClick: is file sony " + MoviesActivity.childEpisodeNum + "");
                                } catch ( Exception e ) {
                                    e.printStackTrace();
                                }

                                // A channel using the custom protocol needs a temporary URL from
                                // the server. The last space-separated token of the file's url
                                // goes to AsyncTuneRunnable, so 'A B' yields 'B', and any running
                                // tune is cancelled first so that only the newest one calls back.
                                if ( vodChannel.useCustomProtocol() ) {
                                    String[] parts = selectedVodFile.url.split(" ");
                                    if ( asyncTuneThread != null ) {
                                        asyncTuneThread.Cancel();
                                    }
                                    asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, parts[parts.length-1], vodChannel);
                                    new Thread(asyncTuneThread).start();
                                } else {
                                    // Otherwise the file's cmd is played as the URL, with the logo
                                    // URL in the fourth argument.
                                    openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                                }
                            } else {
                                // Not a file and no children yet, so fetch them; onVodFiles shows
                                // them when the download ends, and since selectedVodFile already
                                // points at this item, the next click is read at its level.
                                tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1);
                                tvSerialDownloaderTask.execute(new String[0]);
                            }
                        }
                    } else if (selectedVodFile.is_season) {
                        episodeIndexIs = position + 1;
                        Log.d(TAG, "onItemClick: is season " + episodeIndexIs);
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        if (selectedVodFile.vodFileList.size() > 0) {
                            seriesListIs.clear();
                            for (VodFile vf : selectedVodFile.vodFileList) {
                                seriesListIs.add(vf.name);
                            }
                            vivaDramaEpisodesAdapter.notifyDataSetChanged();
                            grid.invalidate();
                        } else {
                            if (tvSerialDownloaderTask != null) {
                                tvSerialDownloaderTask.Cancel();
                            }
                            tvSerialDownloaderTask = new TVSerialDownloader(MoviesVivaDramaDetailActivity.this, vodChannel, vodCategory, selectedVodFile, 1);
                            tvSerialDownloaderTask.execute(new String[0]);
                        }
                    } else if (selectedVodFile.is_episode) {
                        selectedVodFile = selectedVodFile.vodFileList.get(position);
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;

                            Log.d(TAG, "onItemClick: is episode " + MoviesActivity.childEpisodeNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if ( selectedVodFile.protocol.equals("custom") || selectedVodFile.protocol.equals("http") ) {
                            String[] parts = selectedVodFile.url.split(" ");

                            if ( asyncTuneThread != null ) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, parts[parts.length-1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        } else {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                        }
                    } else if (selectedVodFile.is_file) {
                        try {
                            MoviesActivity.childEpisodeNum = String.valueOf(seasonIndexIs) + String.valueOf(episodeIndexIs);
                            MoviesActivity.ifChildEpisode = true;

                            Log.d(TAG, "onItemClick: is file " + MoviesActivity.childEpisodeNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (selectedVodFile.parent != null) {
                            if (selectedVodFile.parent.vodFileList != null && !selectedVodFile.parent.vodFileList.isEmpty()) {
                                selectedVodFile = selectedVodFile.parent.vodFileList.get(position);

                                Log.d(TAG, "onItemClick: " + selectedVodFile.id);
                            }
                        } else {
                            Log.d(TAG, "onItemClick: parent is null in file");
                        }


                        // Same playback choice as at the episode level.
                        if ( selectedVodFile.protocol.equals("custom") || selectedVodFile.protocol.equals("http") ) {
                            String[] parts = selectedVodFile.url.split(" ");

                            if ( asyncTuneThread != null ) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(MoviesVivaDramaDetailActivity.this, parts[parts.length-1], vodChannel);
                            new Thread(asyncTuneThread).start();
                        } else {
                            openPlayer(vodChannel.channelId(), selectedVodFile.cmd, vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the top-level list: with a null parent the downloader stores its result in
        // vivaVodFiles, and onVodFiles then builds the first adapter.
        if (tvSerialDownloaderTask != null) {
            tvSerialDownloaderTask.Cancel();
        }
        tvSerialDownloaderTask = new TVSerialDownloader(this, vodChannel, vodCategory, null, 1);
        tvSerialDownloaderTask.execute(new String[0]);
    }

    /**
     * Binds the views filled in onCreate; the back button and grid are bound separately there.
     */
    private void init() {
        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        ratingBar = findViewById(R.id.rating_bar);
        age = findViewById(R.id.age);
        ratingMpaa = findViewById(R.id.mpaa);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        imgPubDate = findViewById(R.id.img_pub_date);
    }

    /**
     * Called on the UI thread after each download: a non-null parentVf shows that item's children,
     * otherwise the top-level list is shown. A new adapter is created on every call, and the grid
     * takes focus so the remote can move within it at once.
     */
    void onVodFiles(VodChannel ch, VodFile parentVf) {
        seriesListIs.clear();

        if (parentVf != null) {
            for (VodFile vf : parentVf.vodFileList) {
                seriesListIs.add(vf.name);
            }
        } else {
            for (VodFile vf : vivaVodFiles) {
                seriesListIs.add(vf.name);
            }
        }
        // An empty level only raises a toast; the grid is still given the empty list.
        if (seriesListIs.isEmpty()) {
            Toast.makeText(MoviesVivaDramaDetailActivity.this, "No Result Found. \nPress back button from remote to go back.", Toast.LENGTH_LONG).show();
        }
        vivaDramaEpisodesAdapter = new VivaDramaEpisodesAdapter(this, seriesListIs);
        grid.setAdapter(vivaDramaEpisodesAdapter);
        grid.requestFocus();
    }

    /**
     * Runs on the UI thread after AsyncTuneRunnable. Any nonzero last protocol error, including a
     * 403 left after the retry, shows a dialog and stops. Otherwise an empty or null url, as left
     * when the tune loop stopped before requesting one, falls back to the channel's own stream
     * URL.
     */
    public void asyncTune(VodChannel ch, String url) {

        if ( StalkerProtocol.getLastError() != 0 ) {
            AlertDialog alertDialog = new AlertDialog.Builder(MoviesVivaDramaDetailActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    HomeActivity.hideActionBar(MoviesVivaDramaDetailActivity.this);
                    Log.d(TAG, "onDismiss: ");
                }
            });
            try {
                alertDialog.show();
            } catch (Exception e) {

            }

            return;
        }
        else if ( url == null || url.isEmpty() ) {
            url = ch.streamUrl();
        }
        Log.d("Tuner", "go to player...");
        openPlayer(ch.channelId(), url, ch.channelDescription(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Starts the chosen player activity for a stream; the fourth parameter is sent as the 'logo'
     * extra, and callers pass the logo URL there. Both branches build the same extras and differ
     * only in the target class, chosen by the 'appplayer' preference: 'vodexoplayer', also the
     * default, opens the Exo player and any other value opens the VLC one.
     */
    protected void openPlayer(int id, String url, String descrpition, String cmd, String name, int duration) {
        String appPlayer = "";
        try {
            // The movie is recorded in history before playback, and a failure there does not stop
            // the player.
            addMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("playerPreferences", MODE_PRIVATE);
        appPlayer = sharedPreferences.getString("appplayer", "vodexoplayer");

        if (appPlayer.equals("vodexoplayer")) {

            // The display name is the title, an underscore and every clicked label joined without
            // separators: title 'Show' with labels 'Season 2' and 'Episode 5' gives 'Show_Season
            // 2Episode 5'.
            String seasNo = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String seasonStr : seasonChainList) {
                    seasNo = seasNo + seasonStr;
                }
            }
            // The top-level item last clicked is published through ChannelManager, so
            // seasonIndexIs 3 selects index 2; with seasonIndexIs 0 nothing is set.
            if (vivaVodFiles != null && !vivaVodFiles.isEmpty()) {
                int vivaPos = seasonIndexIs - 1;
                if (vivaPos >= 0) {
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(vivaPos));
                }
            }

            // epPos is zero-based; episodeIndexIs 0, meaning no second-level click, is clamped to
            // 0 as well, so it matches the first episode.
            int temEpPos = episodeIndexIs - 1;
            if (temEpPos < 0) {
                temEpPos = 0;
            }
            Intent intent = new Intent(this, ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", descrpition);
            intent.putExtra("vId", id);
            intent.putExtra("logo", cmd);
            intent.putExtra("name", seasNo);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("vivaVod", "yes");
            intent.putExtra("vivaCatId", vodCategory.getId());
            intent.putExtra("vivaChId", vodChannel.channelId());
            intent.putExtra("epPos", temEpPos);
            intent.putExtra("mIndex", movieIndex);
            intent.putExtra("catIndex", catIndex);
            intent.putExtra("portal", "stalkerplay");
            // Request code 1005 lets onActivityResult restore the navigation state when the player
            // returns.
            startActivityForResult(intent, 1005);

        } else {

            // Same display name, series file and episode position as in the Exo branch, for the
            // VLC player.
            String seasNo = name + "_";
            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                for (String seasonStr : seasonChainList) {
                    seasNo = seasNo + seasonStr;
                }
            }
            if (vivaVodFiles != null && !vivaVodFiles.isEmpty()) {
                int vivaPos = seasonIndexIs - 1;
                if (vivaPos >= 0) {
                    ChannelManager.setVivaSeriesFile(vivaVodFiles.get(vivaPos));
                }
            }

            int temEpPos = episodeIndexIs - 1;
            if (temEpPos < 0) {
                temEpPos = 0;
            }
            Intent intent = new Intent(this, VlcNewMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("description", descrpition);
            intent.putExtra("vId", id);
            intent.putExtra("logo", cmd);
            intent.putExtra("name", seasNo);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("vivaVod", "yes");
            intent.putExtra("vivaCatId", vodCategory.getId());
            intent.putExtra("vivaChId", vodChannel.channelId());
            intent.putExtra("epPos", temEpPos);
            intent.putExtra("mIndex", movieIndex);
            intent.putExtra("catIndex", catIndex);
            intent.putExtra("portal", "stalkerplay");
            startActivityForResult(intent, 1005);
        }

    }

    /**
     * Adds the channel to the history database once for each channel id and connected server; an
     * existing row is left as it is, and any database error is swallowed.
     */
    private void addMovieToHistory() {
        try {
            if (favMoviesHistoryDB != null) {
                if (vodChannel != null) {
                    if (!favMoviesHistoryDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {

                        favMoviesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes the label that the playing click added, so the chain again describes the level
        // on screen, and resumes the trailer paused in onPause.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {

            if (seasonChainList != null && !seasonChainList.isEmpty()) {
                seasonChainList.remove(seasonChainList.size() - 1);
                Log.d(TAG, "onActivityResult: " + seasonChainList.size());
            }
            // A top-level file has no level of its own, so the next click is read from the top-level list.
            if (selectedVodFile != null && selectedVodFile.is_file && selectedVodFile.parent == null) {
                selectedVodFile = null;
            }
            try {
                if (trailerIdIs != null && !trailerIdIs.isEmpty() && !trailerIdIs.equalsIgnoreCase("n/a")) {
                    if (youTubePlayerView != null && player != null) {
                        player.play();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Back climbs one level in the VodFile tree and consumes the key. It reaches the default
     * handling only from the top level, or after a top-level file was played.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if (selectedVodFile != null) {
                Log.d(TAG, "onKeyDown: selectedVodfile not null");
            } else if (vivaVodFiles != null) {
                Log.d(TAG, "onKeyDown: vodFiles not null");
            }
            // Pending tune and download work is cancelled on every back press; a result is dropped
            // if its task has not yet passed its cancel check.
            if (asyncTuneThread != null) {
                asyncTuneThread.Cancel();
                asyncTuneThread = null;
            }
            if (tvSerialDownloaderTask != null) {
                tvSerialDownloaderTask.Cancel();
                tvSerialDownloaderTask = null;
            }
            // Once a top-level file has been played, back drops the top-level list and falls
            // through to super instead of climbing.
            if (isSonyTvServer) {
                Log.d(TAG, "onKeyDown: is sony tv server");
                vivaVodFiles = null;
                vivaDramaEpisodesAdapter.notifyDataSetChanged();
            } else {
                if (selectedVodFile != null) {

                    // Drops the label of the level being left.
                    if (seasonChainList != null && !seasonChainList.isEmpty()) {
                        seasonChainList.remove(seasonChainList.size() - 1);
                    }
                    int temPosIs = 0;
                    Log.d(TAG, "onKeyDown below: " + seasonChainList.size() + " " + selectedVodFile.parent);
                    // For a top-level item, return to the top list, clear the whole chain and the
                    // episode index, and remember the item's index so it can be selected again.
                    if (selectedVodFile.parent == null) {
                        seasonChainList.clear();
                        Log.d(TAG, "onKeyDown: parent null " + seasonChainList.size());
                        seriesListIs.clear();

                        for (VodFile vf : vivaVodFiles) {
                            seriesListIs.add(vf.name);
                        }

                        temPosIs = vivaVodFiles.indexOf(selectedVodFile);
                        selectedVodFile = null;
                        episodeIndexIs = 0;

                    } else {
                        // A file is one level below the item whose children are shown, so the
                        // cursor first moves to its parent, and the step below then climbs from
                        // that parent.
                        if (selectedVodFile.is_file) {
                            selectedVodFile = selectedVodFile.parent;
                        }

                        // temPosIs is the index of the level being left within its parent's list.
                        if (selectedVodFile.parent != null) {
                            temPosIs = selectedVodFile.parent.vodFileList.indexOf(selectedVodFile);
                        }

                        selectedVodFile = selectedVodFile.parent;
                        seriesListIs.clear();
                        for (VodFile vf : selectedVodFile.vodFileList) {
                            seriesListIs.add(vf.name);
                        }
                    }


                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    grid.invalidate();
                    // Focus returns to the cell of the level just left.
                    grid.setSelection(temPosIs);

                    // Consumed, so the activity stays open.
                    return true;
                } else if (vivaVodFiles != null) {
                    // At the top level with nothing selected, the list is dropped and the key
                    // falls through to the default back handling.
                    seasonChainList.clear();

                    Log.d(TAG, "onKeyDown: viva vod not null." + seasonChainList.size());
                    vivaVodFiles = null;
                    vivaDramaEpisodesAdapter.notifyDataSetChanged();
                    expandedVodPos = -1;
                }

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    void expandVodFiles(int pos, int lastVisiblePos) {

        vivaDramaEpisodesAdapter.notifyDataSetChanged();

    }

    /**
     * Background job for files that need a server-issued temporary stream URL; it runs on its own
     * Thread and posts the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {

        Context context;
        String cmd;
        VodChannel ch;
        String streamUrl;
        /**
         * Written from the UI thread and read by the worker, hence volatile; it is checked only
         * between attempts and before posting, so a request already in flight still completes.
         */
        volatile boolean canceled;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            this.canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";

            // At most two passes: a 403 on the first sets retry, while a 403 on the second leaves
            // attempts at 2 and stops the loop.
            int attempts = 0;
            boolean retry = false;

            do {

                // re-authenticate when retrying after 403 or when no token is present
                if ( retry || StalkerThread.getAuth() == null )
                {
                    // A fresh bearer token is stored globally for later calls. A profile result of
                    // 2 triggers a login with the active server's saved username and password,
                    // followed by one more profile request that must return 0; any other failure,
                    // or 2 without saved credentials, breaks out with streamUrl still empty.
                    String auth = StalkerProtocol.getBearer( StalkerThread.getMac(), StalkerThread.getHost() );
                    StalkerThread.setAuth(auth);

                    int res = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context );

                    if ( res == 2 ) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if( !StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) )
                                break;

                            res = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context );

                            if ( res != 0 )
                                break;
                        } else {
                            break;
                        }
                    } else if ( res != 0 ) {
                        break;
                    }
                }


                // The default path uses the channel number; a stream URL with none of the four
                // network schemes is itself a server-side command and replaces it.
                String cmdpath = "/media/" + ch.channelNumber() + ".mpg";
                String series = ch.getSelectedSerie();

                if ( !ch.streamUrl().startsWith( "http://" ) &&
                        !ch.streamUrl().startsWith( "https://" ) &&
                        !ch.streamUrl().startsWith( "rtmp://" ) &&
                        !ch.streamUrl().startsWith( "rtsp://" ) ) {
                    cmdpath  = ch.streamUrl();
                }

                // For channels with files, the selected file's id names the path, read from the
                // activity's selectedVodFile at this moment. The parent's series_number replaces
                // the channel's selected series only when all four fields are present.
                if ( ch.getHasFiles() > 0 && selectedVodFile != null ) {
                    if ( selectedVodFile.series_id != null &&
                            selectedVodFile.parent != null &&
                            selectedVodFile.parent.series_number != null &&
                            selectedVodFile.id != null ) {
                        cmdpath = "/media/file_" + selectedVodFile.id + ".mpg";
                        series = selectedVodFile.parent.series_number;
                    } else {
                        cmdpath = "/media/file_" + selectedVodFile.id + ".mpg";
                    }
                }

                Log.d(TAG, "run: " + cmdpath);
                streamUrl = StalkerProtocol.createVodTmpUrl( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmdpath, series, "" );

                retry = false;
                if ( StalkerProtocol.getLastError() == 403 ) {
                    attempts++;
                    if ( attempts < 2 ) {
                        retry = true;
                    }
                }
            } while ( retry && !canceled );

            // A cancelled job posts nothing, so neither asyncTune nor the player is reached.
            if ( canceled ) {
                return;
            }

            MoviesVivaDramaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * AsyncTask that fetches one level of the tree: the top-level list when vodFile is null,
     * otherwise that item's children. It shares the token and retry scheme of AsyncTuneRunnable
     * and posts onVodFiles itself from doInBackground instead of using onPostExecute.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        Context context;
        VodChannel ch;
        VodCategory cat;
        VodFile vodFile;
        int start;
        volatile boolean canceled;

        public void Cancel() {
            this.canceled = true;
        }

        public TVSerialDownloader(Context context, VodChannel ch, VodCategory cat, VodFile vodFile, int indexPage) {
            this.context = context;
            this.ch = ch;
            this.cat = cat;
            this.vodFile = vodFile;
            // start is the page index passed to getVodFiles; every caller here passes 1.
            this.start = indexPage;
        }

        @Override
        protected String doInBackground(String... strings) {

            int attempts = 0;
            boolean retry = false;

            do {
                // re-authenticate when retrying after 403 or when no token is present
                if ( retry || StalkerThread.getAuth() == null )
                {
                    String auth = StalkerProtocol.getBearer( StalkerThread.getMac(), StalkerThread.getHost() );
                    StalkerThread.setAuth(auth);

                    int res = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context );

                    if ( res == 2 ) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if( !StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) )
                                break;

                            res = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context );

                            if ( res != 0 )
                                break;
                        } else {
                            break;
                        }
                    } else if ( res != 0 ) {
                        break;
                    }
                }



                // Both ids stay '0' for the top-level request. An item with is_episode set sends
                // its season_id first and its own id second, and any other item sends only its own
                // id, in the first slot.
                String episodeId = "0";
                String parentId = "0";

                if (vodFile != null) {
                    if (vodFile.is_episode) {
                        episodeId = vodFile.season_id;  //for season id
                        parentId = vodFile.id;      //for episode id
                    } else {
                        episodeId = vodFile.id;  //for season id
                    }
                }

                // Uses the token current at this point, which the block above may just have
                // replaced.
                Vector<VodFile> vodFiles = StalkerProtocol.getVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, ch, vodFile, start, episodeId, parentId, "");
                // A top-level fetch replaces vivaVodFiles, even with null. A child fetch appends
                // to the parent's own vodFileList, so later clicks reuse the stored children
                // instead of downloading again.
                if (vodFile == null) {
                    Log.d(TAG, "doInBackground: vod file null");
                    vivaVodFiles = vodFiles;
                } else {

                    if (vodFiles != null) {
                        Log.d(TAG, "doInBackground: vod file not null");
                        // With isAscendingOrder false the page is appended reversed, so e1, e2, e3
                        // are stored as e3, e2, e1.
                        if (isAscendingOrder) {
                            for (int i = 0; i < vodFiles.size(); i++) {
                                vodFile.vodFileList.add(vodFiles.get(i));
                            }
                        } else {
                            for (int i = vodFiles.size() - 1; i >= 0; i--) {
                                vodFile.vodFileList.add(vodFiles.get(i));
                            }
                        }
                    }

                }

                retry = false;
                if ( StalkerProtocol.getLastError() == 403 ) {
                    attempts++;
                    if ( attempts < 2 ) {
                        retry = true;
                    }
                }

            } while ( retry && !canceled );

            // A cancelled task posts nothing and leaves the grid as it was.
            if ( canceled ) {
                return null;
            }

            MoviesVivaDramaDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVodFiles( ch, vodFile );
                }
            });

            return null;
        }
    }

    /**
     * Requests TMDB's video list for the movie and plays the first result's key as a YouTube
     * trailer; empty, '[]' and HTML responses are ignored, and parse errors are caught.
     */
    private void fetchYoutubeTrailerVolley(String url) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.trim().equals("[]") || response == null || response.isEmpty() || response.toString().startsWith("<!DOCTYPE")) {
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jb = jsonArray.getJSONObject(0);

                            isInFront = true;
                            youTubePlayerView = findViewById(R.id.youtube_player_view);
                            // Registering the view as a lifecycle observer lets the player library
                            // follow the activity's lifecycle; this happens only once a trailer
                            // result exists.
                            getLifecycle().addObserver(youTubePlayerView);
                            trailerIdIs = jb.getString("key");

                            if (trailerIdIs != null && !trailerIdIs.isEmpty() && !trailerIdIs.equalsIgnoreCase("n/a")) {
                                playYoutubeTrailerPlease(trailerIdIs);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Shows the player view without letting it take focus, so remote navigation stays on the grid,
     * and attaches a listener that loads the trailer once the player is ready.
     */
    private void playYoutubeTrailerPlease(final String trailerId) {
        try {
            Log.d(TAG, "playYoutubeTrailerPlease: called " + trailerId);
            youTubePlayerView.setVisibility(View.VISIBLE);
            youTubePlayerView.setFocusable(false);
            if (trailerId != null && !trailerId.isEmpty() && !trailerId.equalsIgnoreCase("n/a")) {
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        // A player that becomes ready while the activity is in the background is
                        // loaded and paused at once; onActivityResult can resume it later.
                        if (isInFront) {
                            Log.d(TAG, "onReady: in if");
                            youTubePlayer.loadVideo(trailerId, 0);
                            player = youTubePlayer;

                        } else {
                            Log.d(TAG, "onReady: in else");
                            youTubePlayer.loadVideo(trailerId, 0);
                            player = youTubePlayer;
                            player.pause();
                        }
                    }

                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        String stateInString = String.valueOf(state);
                        Log.d(TAG, "onStateChange: " + stateInString);
                        // States are compared by their enum names, and only ENDED leads to any
                        // action.
                        if (stateInString.equals("PLAYING")) {
                        }
                        if (stateInString.equals("PAUSED")) {
                        }
                        if (stateInString.equals("ENDED")) {
                            // restart the trailer when it ends
                            Log.d(TAG, "onStateChange1: " + state);
                            youTubePlayer.loadVideo(trailerId, 0);
                            player = youTubePlayer;
                        }
                    }

                    @Override
                    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                        super.onVideoDuration(youTubePlayer, duration);

                    }

                    @Override
                    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                        super.onCurrentSecond(youTubePlayer, second);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
    }

    @Override
    protected void onPause() {
        // Pauses the trailer and marks the activity as not in front, so a player that becomes
        // ready later pauses itself.
        super.onPause();
        try {
            if (youTubePlayerView != null && player != null) {
                player.pause();
            }
            isInFront = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels background work so it posts nothing to a destroyed activity, stops the shared
        // request queue and releases the player. youTubePlayerView is null when no trailer was
        // found, and the resulting exception is caught.
        super.onDestroy();
        if (asyncTuneThread != null) {
            asyncTuneThread.Cancel();
        }
        if (tvSerialDownloaderTask != null) {
            tvSerialDownloaderTask.Cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            youTubePlayerView.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a publish date into a label from its day count against today's date, formatted the
     * same d/M/yyyy way: 0 gives 'Today', 1 'Yesterday', and 2 through 7 'Last Week'. Any other
     * count, including a negative one, gives the full month name and year, and a date that will
     * not parse gives 'month'.
     */
    private String getPublishDay(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String formattedDate = dateFormat.format(calendar.getTime());
        long diff = checkUtils.getDaysBetweenDates(date, formattedDate);
        if (diff == 0) {
            return "Today";
        } else if (diff == 1) {
            return "Yesterday";
        } else if (diff == 2 || diff == 3 || diff == 4 || diff == 5 || diff == 6 || diff == 7) {
            return "Last Week";
        } else {
            try {
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("MMMM yyyy");
                // The date is parsed with the d/M/yyyy format and printed with the 'MMMM yyyy'
                // one, so a date in the third month becomes 'March' followed by its four-digit
                // year.
                Date d = dateFormat.parse(date);
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                String monthString = dateFormat1.format(c.getTime());

                return monthString;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "month";
        }

    }

    /**
     * Requests TMDB's image list for the movie and loads the first backdrop, its file_path
     * appended to Constants.TMDB_BASE_URL, into the mainImg view; responses are filtered as in the
     * trailer fetch.
     */
    private void fetchBackdropVolley(String url) {

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.trim().equals("[]") || response == null || response.isEmpty() || response.toString().startsWith("<!DOCTYPE")) {
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("backdrops");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jb = jsonArray.getJSONObject(0);
                            String imgUrl = Constants.TMDB_BASE_URL + jb.getString("file_path");
                            ImageView backDropImg = findViewById(R.id.mainImg);
                            Picasso.with(MoviesVivaDramaDetailActivity.this).load(imgUrl).into(backDropImg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }
}
