/*
 * Runs a live TV screen with a category column, a channel column, a short programme guide and a
 * small preview player that can be expanded to full screen. The first download fetches the genres
 * and then the first page of the first category. After that, each category change, waiting page or
 * scrolled-to row adds a request to a queue that DownloadMovieList works through one task at a
 * time. Selecting a channel fetches or reuses its short EPG. Clicking a channel plays it in
 * ExoPlayer, either straight from its URL or after AsyncTuneRunnable resolves a temporary link on
 * a background thread. playingChannel, playingChannelIndex, favoriteClicked and the adapter's
 * category together decide which list a position refers to. Handler timers hide the info panels
 * and refresh the EPG progress bars, onPause releases the player, and onResume replays
 * playingChannel.
 */
package com.s9h.megatv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter3;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ExoClassicTvPlayerActivity extends Activity {

    final String TAG = "StalkerProtocol";

    int lastIdx;
    /**
     * Static so that getScreenWidth and getScreenHeight work without an instance. onCreate snaps
     * common raw sizes to 720, 1080, 1280 or 1920, and enterFullscreen sizes the player from these
     * values.
     */
    static int displayHeight, displayWidth;
    /**
     * Uptime in ms when the channel info panel was last shown or refreshed. channelInfoTimer hides
     * the panel once 5 s have passed since this time.
     */
    long lastShowing;
    /**
     * True while playerView fills the display. It changes what a list click, DPAD up/down and BACK
     * do.
     */
    protected boolean isFullscreen;
    /**
     * One-shot request to go fullscreen once a tune starts. playChannel and asyncTune clear it at
     * the end of each call, so it never carries over to a second tune.
     */
    boolean playInFullscreen;
    /**
     * Set only once a URL has actually been handed to the player, whereas pendingTuneChannel is
     * set as soon as playChannel starts. asyncTune drops any result whose channel is no longer
     * pendingTuneChannel, so with fast zapping only the last requested channel starts playing.
     */
    Channel playingChannel;
    Channel pendingTuneChannel;
    /**
     * Position of the playing channel in the list that is currently shown (favourites or the
     * adapter's category), or -1 before the first play. playNextChannel, playPrevChannel and
     * exitFullscreen use it.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    Category currentCategory;
    Channel selectedChannel;
    /**
     * Replays playingChannel. It is posted 2 s after returning from the guide and removed in
     * playChannel, onPause and onDestroy, so it cannot fire after another tune has started or
     * after teardown.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    String abcMovie;
    HorizontalScrollView horizontalScrollView;
    ImageView sampleImg;
    RelativeLayout mainRelativeLayout;
    LinearLayout groupInfoLayout;
    TextView channelsCountTv;
    TextView chanCategory;
    ListView catsList;
    /**
     * Static, so one FavouriteDB serves every instance of this screen. Keys are
     * Constants.connectedServerName followed by the channel id, which lets favourites of several
     * servers share one store.
     */
    static FavouriteDB fav;
    String selectedChannelName = "";
    ImageView timeShiftLogo, channelFullLogo;
    TextView channelFullText, channelFullNumber, channelFullProgram;
    LinearLayout channelInfo;
    ListView chanList;
    ListView shortEPG;
    TextView currentChannelText, currentChannelProgram, currentChannelDesc;
    /**
     * True while a favourite add/remove dialog is pending. Item clicks are ignored until a dialog
     * button, or the locked-channel branch, clears it.
     */
    boolean onLongClick = false;
    /**
     * True when the favourites entry (category position 1) is the shown list. List positions then
     * index curFavChannels instead of the category's channels.
     */
    boolean favoriteClicked = false;
    /**
     * Attempt counters for the empty-result retry loops in DownloadMovieList. Each loop resets its
     * counter to 1 before use.
     */
    int channelsRetry = 1;
    int channelsRetry1 = 1;

    /**
     * exitFullscreen moves the list selection back to the playing channel only while this is
     * false, and resets it to false on every exit.
     */
    private boolean goTofullScreenByKeyPad = false;

    static ExoClassicTvPlayerActivity currentInstance;

    /**
     * Adapter for category channels. It is created lazily by whichever path needs it first: the
     * category timer, the PIN dialog or the download callbacks.
     */
    MovieAdapter adapter;
    CustomeFavoriteAdapter55 customeFavoriteAdapter;
    /**
     * Category list position waiting for catInfoTimer. 0 is the first category, 1 is favourites,
     * and n >= 2 maps to categories[n - 1].
     */
    int indexIs;
    /**
     * Denominator of the "pos / total" counter. It is written on the UI thread and also from
     * DownloadMovieList's background thread.
     */
    int totalCategoryItems;
    /**
     * Uptime of the latest category selection. catInfoTimer waits until 500 ms have passed since
     * this time before loading.
     */
    long lastCatShowing;
    boolean isErrorOccured;
    ArrayAdapter<String> epgAdapter;

    /**
     * Static flag set first in onDestroy. It stops timerNumber from re-posting itself and makes
     * onMovieListDownloaded return early.
     */
    static boolean destroying;

    /**
     * Replaced as a whole by getAllFavChannelsTask, never edited in place. Code that keeps an
     * index into it must re-check the size.
     */
    Vector<Channel> curFavChannels = new Vector<>();
    private SimpleExoPlayer player;
    /**
     * Copied from the old player on release and applied to the next one, so a paused or playing
     * state carries across channel changes.
     */
    private boolean playWhenReady = true;
    boolean execOncePlease;
    private Handler mHandler = new Handler();
    private SeekBar progressBar;
    private SeekBar progressBar2;
    private Utilities utils;
    private PlaybackStateListener playbackStateListener;

    int videoWidth;
    int videoHeight;

    Thread currentDownloadThread;

    PlayerView playerView;
    /**
     * 1-based position of the selected channel, shown as the numerator of the channel counter.
     */
    int selChannelPos = 0;
    String selectedChannelNumber;
    boolean sizeKnown;

    /**
     * Sent by DefaultDataSourceFactory on every stream request built in buildMediaSource.
     */
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";

    /**
     * The order matters: views are bound, the shared ChannelManager caches are cleared, and only
     * then does downloadMovieList(null, 0, 1) start the genre download that refills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_classic_tv_player);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // Glide decodes the background asynchronously. The settings colour is shown while it
            // loads and if it fails, and a cleared load leaves the current background unchanged.
            Glide.with(this).load(R.drawable.chan_list_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBackLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoClassicTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoClassicTvPlayerActivity.this,
                            R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

        } catch (Exception exc) {
            // Only reached if Glide throws synchronously. The solid colour is then used directly.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.colorSettingBackground));
            exc.printStackTrace();
        }
        HomeActivity.hideActionBar(this);

        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        // Created only on the first launch in the process and reused afterwards, because the field
        // is static.
        if (fav == null)
            fav = new FavouriteDB(this);

        favoriteClicked = false;

        // These metrics are only logged here. enterFullscreen and exitFullscreen read fresh
        // metrics each time.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();

        Log.d(TAG, "Height: " + displayHeight);

        // Snaps heights inside a band to the nominal value, for example 1088 becomes 1080 and 736
        // becomes 720. Values outside both bands are kept unchanged.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = display.getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for the width, for example 1900 becomes 1920 and 1300 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        // Starts the EPG progress timer 1 s after creation. It then re-posts itself every 5 s
        // until destroying is set.
        mHandler.postDelayed(timerNumber, 1000);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();

        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        playerView = findViewById(R.id.video_view);

        Log.d(TAG, "onCreate: " + (displayWidth * 9) / 16);

        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);


        sampleImg = (ImageView) findViewById(R.id.sample_img);
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.main_relative_layout);
        catsList = (ListView) findViewById(R.id.cat_list);

        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        chanCategory = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);

        // DPAD_RIGHT from a category jumps to the first channel, scrolls the container toward the
        // channel column and shows the group info. Returning false lets the default key handling
        // run as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        chanList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // DPAD_RIGHT on a channel opens the guide for selectedChannel with request code 7.
                // onActivityResult answers that code by replaying the current channel.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        if (selectedChannel != null) {
                            Intent intent = new Intent(ExoClassicTvPlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, selectedChannel);

                            startActivityForResult(intent, 7);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT);

                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // Holds one "start - name" line per programme of the selected channel. shortEPG is not
        // focusable, so DPAD navigation passes over it.
        epgAdapter = new ArrayAdapter<String>(this,
                R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);

        timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);


        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Empties the process-wide channel, category and censored caches so data from an earlier
        // session cannot show. This must happen before the first downloadMovieList call refills
        // them.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();

        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // Moving focus back to the categories hides the group info that DPAD_RIGHT showed.
                if (hasFocus && groupInfoLayout != null) {
                    groupInfoLayout.setVisibility(View.GONE);
                }
            }

        });
//---------------------categories list-------------------------------
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // A selection does not load right away; it restarts a debounce instead. catInfoTimer
            // polls every 100 ms and loads only after 500 ms with no new selection, so scrolling
            // past three categories 200 ms apart loads only the last one.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                try {
                    TextView catName = (TextView) view.findViewById(R.id.cat_name);
                    if (catName != null && chanCategory != null) {
                        chanCategory.setText("Group  :  " + catName.getText().toString());
                    }

                    // the first selection happens on setup and is ignored
                    if (execOncePlease) {
                        indexIs = index;

                        // A visible sampleImg means a timer chain is already waiting, so only the
                        // deadline is pushed back.
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();

                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // The first selection is the one made by catsList.setSelection(0) in
                    // onMoviesListUpdate. Setting the flag after the check makes only that first
                    // one a no-op.
                    execOncePlease = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                try {
                    // In fullscreen any click on a list row only leaves fullscreen.
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    }

                    if (onLongClick) {
                        return;
                    }

                    Channel ch = null;
                    if (favoriteClicked) {
                        ch = curFavChannels.get(arg2);
                        playingChannelIndex = arg2;

                        // Since && binds tighter than ||, this matches when the numbers are equal
                        // and the playing name contains the clicked name, or when the names are
                        // equal ignoring case whatever the numbers. For example, playing "News HD"
                        // number 5 and clicking "News" number 5 matches.
                        if (ch != null && playingChannel != null && ((playingChannel.channelNumber() != null) &&
                                playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) &&
                                playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase()) ||
                                playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                            // A second click on the playing channel goes fullscreen only once the
                            // player is ready. If it is still buffering, the click does nothing.
                            if (player.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        } else {
                            playChannel(ch);
                        }
                    } else {
                        // The "ALL" category keeps its channels in ChannelManager's global list
                        // rather than in the category itself, so positions index that list.
                        Category cat = adapter.getCategory();
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ch = ChannelManager.getChannelList().get(arg2);
                        } else {
                            ch = cat.getChannels().get(arg2);
                        }
                        playingChannelIndex = arg2;
                        if (ch != null && playingChannel != null && ((playingChannel.channelNumber() != null) &&
                                playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber())
                                && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase()) ||
                                playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {
                            if (player.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        } else {
                            playChannel(ch);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // The preview is not focusable, so DPAD navigation stays in the lists. enterFullscreen
        // makes it focusable so that it receives keys.
        playerView.clearFocus();
        playerView.setFocusable(false);
        playerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        playerView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // In fullscreen, DPAD_RIGHT is consumed so it cannot move focus out of the player.
                // Other keys go on to onKeyDown, where UP and DOWN change channel.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return isFullscreen;
                } else {
                    return false;
                }
            }
        });

        // Long click on item channel list to add/remove to/from favorite channels
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
                                           long arg3) {
                // Set before the channel is resolved, so any item click delivered during the long
                // press is ignored.
                onLongClick = true;
                Channel ch = null;
                if (favoriteClicked) {
                    ch = curFavChannels.get(arg2);
                } else {
                    Category cat = adapter.getCategory();
                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        ch = ChannelManager.getChannelList().get(arg2);
                    } else {
                        ch = cat.getChannels().get(arg2);
                    }
                }

                if (ch != null) {
                    // Locked channels cannot become favourites. The flag is cleared here because
                    // no dialog will clear it.
                    if (ch.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ExoClassicTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    selectedChannelName = ch.channelName();
                    // The favourite key uses the channel id, not its display number. For example,
                    // server "srvA" and id 12 give the key "srvA12".
                    selectedChannelNumber = String.valueOf(ch.channelId());
                    AlertDialog addDialog = new AlertDialog.Builder(ExoClassicTvPlayerActivity.this, R.style.AlertDialogTheme).create();
                    if (favoriteClicked == true) {

                        addDialog.setTitle("Remove Channel");
                        addDialog.setMessage("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        addDialog.setCancelable(false);
                        addDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                // After removing the key, the ids of this server's remaining
                                // favourites are rebuilt by stripping the server prefix from each
                                // stored key. With DB {"srvA12", "srvA7", "srvB3"} this gives
                                // "12,7,", and the trailing comma is cut before the list is sent.
                                fav.removeChannel(Constants.connectedServerName + selectedChannelNumber);
                                String allfavLinks = "";
                                for (String fromDb : fav.allChannels()) {
                                    // The length check stops substring from throwing on a stored
                                    // key shorter than the server prefix.
                                    if (fromDb.length() >= Constants.connectedServerName.length()
                                            && Constants.connectedServerName.equals(fromDb.substring(0, Constants.connectedServerName.length()))) {
                                        allfavLinks += fromDb.substring(Constants.connectedServerName.length()) + ",";
                                    }
                                }
                                // An empty list sends "" so the server clears its favourites. In
                                // both branches the favourites are fetched again, because that
                                // list is the one on screen.
                                if (allfavLinks.isEmpty() == true) {
                                    new sendFavChannelsInfoTask().execute("");
                                    new getAllFavChannelsTask().execute();
                                } else {
                                    new sendFavChannelsInfoTask().execute(allfavLinks.substring(0, allfavLinks.length() - 1));
                                    new getAllFavChannelsTask().execute();
                                }
                                onLongClick = false;
                                HomeActivity.hideActionBar(ExoClassicTvPlayerActivity.this);
                            }

                        });

                        addDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                onLongClick = false;
                                HomeActivity.hideActionBar(ExoClassicTvPlayerActivity.this);

                            }
                        });
                        addDialog.show();

                    } else {
                        addDialog.setTitle("Add Channel");
                        addDialog.setMessage("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        addDialog.setCancelable(false);
                        addDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Adding a duplicate key only shows a toast and leaves the DB
                                // unchanged.
                                if (fav.allChannels().contains(Constants.connectedServerName + selectedChannelNumber)) {
                                    Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                                } else {
                                    fav.addChannel(Constants.connectedServerName + selectedChannelNumber);

                                    String allfavLinks = "";
                                    for (String fromDb : fav.allChannels()) {
                                        if (fromDb.length() >= Constants.connectedServerName.length()
                                                && Constants.connectedServerName.equals(fromDb.substring(0, Constants.connectedServerName.length()))) {
                                            allfavLinks += fromDb.substring(Constants.connectedServerName.length()) + ",";
                                        }
                                    }
                                    // Just after the add, the list holds at least this channel, so
                                    // cutting the trailing comma is always possible here.
                                    new sendFavChannelsInfoTask().execute(allfavLinks.substring(0, allfavLinks.length() - 1));
                                }
                                onLongClick = false;
                                HomeActivity.hideActionBar(ExoClassicTvPlayerActivity.this);
                            }
                        });

                        addDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                onLongClick = false;
                                HomeActivity.hideActionBar(ExoClassicTvPlayerActivity.this);
                            }
                        });
                        addDialog.show();
                    }
                }
                // Returning false leaves the event unconsumed. onLongClick stays true until a
                // dialog button is pressed, which keeps a following item click from playing
                // anything.
                return false;
            }
        });

        //---------------------chan list selected Listener-----------------------------
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                try {
                    Channel ch = null;
                    if (favoriteClicked == true) {
                        ch = curFavChannels.get(arg2);
                    } else {
                        Category cat = adapter.getCategory();
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ch = ChannelManager.getChannelList().get(arg2);
                        } else {
                            ch = cat.getChannels().get(arg2);
                        }
                    }
                    // Records the highlighted channel for the guide key and for
                    // FetchShortEpgRunnable, which drops its result if this has changed meanwhile.
                    selectedChannel = ch;
                    selChannelPos = arg2 + 1;

                    // reuse the cached EPG for up to 5 minutes
                    if (ch.epg == null || System.currentTimeMillis() - ch.epg.getCreated().getTime() > (300 * 1000)) {
                        new Thread(new FetchShortEpgRunnable(ExoClassicTvPlayerActivity.this, "" + ch.channelId(), ch)).start();
                    } else {
                        updateShortEPG(ch.epg);
                    }

                    try {
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A null category means: fetch the genres, then the first page of the first category.
        downloadMovieList(null, 0, 1);

        destroying = false;
        // Whenever the navigation or status bar reappears, it is hidden again after 2 s.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(ExoClassicTvPlayerActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Asks for the parent PIN before showing a locked category. A match shows the category the
     * same way catInfoTimer does, a wrong PIN shows a toast, and in both cases the dialog stays
     * open until it succeeds or is cancelled.
     */
    public void showLockDialog(Category cat) {
        try {
            Dialog seriesEpDialog = new Dialog(ExoClassicTvPlayerActivity.this);
            View view1 = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText reqET = (EditText) view1.findViewById(R.id.lock_et);
            final Button okButton = (Button) view1.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) view1.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(view1);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        // The entered text is compared with the stored parent password by exact
                        // string equality.
                        String parentPin = StalkerProtocol.getParentPassword();
                        if (parentPin.equals(reqET.getText().toString())) {
                            if (adapter == null)
                                adapter = new MovieAdapter(ExoClassicTvPlayerActivity.this);
                            adapter.setCategory(cat);

                            // The "*" category reads the shared channel list. For example, with 14
                            // items per page and 14 loaded no download starts, but with 0 loaded
                            // page 0 is requested. Other categories also download when their total
                            // is still 0.
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }

                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ExoClassicTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ExoClassicTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            seriesEpDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sizes the player to the snapped display size with zero margins, makes it focusable so it
     * gets keys, and shows the channel info panel for at least 5 s.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = displayWidth;
        params.height = displayHeight;

        Log.d(TAG, "enterFullscreen: " + metrics.density + " " + params.width + " " + params.height);

        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        playerView.setLayoutParams(params);
        playerView.setFocusable(true);
        playerView.requestFocus();
        isFullscreen = true;

        // If the panel is already showing, its timer chain is still running, so only lastShowing
        // is refreshed rather than starting a second chain.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();

        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }

        HomeActivity.hideActionBar(this);
    }

    boolean dismissCatInfoLayout;
    /**
     * Debounce for category changes. Each run hides sampleImg and loads indexIs once 500 ms have
     * passed since lastCatShowing; otherwise it re-posts itself in 100 ms. For example, after a
     * selection at t it loads at about t + 600 ms.
     */
    Runnable catInfoTimer = new Runnable() {
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        if (indexIs == 0) {
                            // Index 0 is the first category. Only categories with getCensored() ==
                            // 0 open directly; others go through the PIN dialog.
                            favoriteClicked = false;
                            Category category = ChannelManager.getCategories().get(0);
                            if (category.getCensored() == 0) {
                                if (adapter == null)
                                    adapter = new MovieAdapter(ExoClassicTvPlayerActivity.this);
                                adapter.setCategory(category);

                                if (category.getId().equalsIgnoreCase("*")) {
                                    if (ChannelManager.getChannelList().size() < category.getMaxPageItems()) {
                                        downloadMovieList(category, 0, 1);
                                    }
                                } else {
                                    if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems()) {
                                        downloadMovieList(category, 0, 1);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && category != null) {
                                    totalCategoryItems = category.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            } else {
                                showLockDialog(category);
                            }
                        } else if (indexIs == 1) {
                            // the second entry is the favorites list
                            try {
                                favoriteClicked = true;

                                // The adapter is dropped so old category rows cannot be clicked
                                // while the favourites load.
                                chanList.setAdapter(null);
                                new getAllFavChannelsTask().execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            favoriteClicked = false;
                            // Positions from 2 map to categories[index - 1], which steps over the
                            // favourites entry at position 1.
                            Category category = ChannelManager.getCategories().get(indexIs - 1);
                            if (category.getCensored() == 0) {
                                if (adapter == null)
                                    adapter = new MovieAdapter(ExoClassicTvPlayerActivity.this);
                                adapter.setCategory(category);

                                if (category.getId().equalsIgnoreCase("*")) {
                                    if (ChannelManager.getChannelList().size() < category.getMaxPageItems()) {
                                        downloadMovieList(category, 0, 1);
                                    }
                                } else {
                                    if (category.getTotalItems() == 0 || category.getChannels().size() < category.getMaxPageItems()) {
                                        downloadMovieList(category, 0, 1);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && category != null) {
                                    totalCategoryItems = category.getTotalItems();
                                    channelsCountTv.setText("1 / " + totalCategoryItems);
                                }
                            } else {
                                showLockDialog(category);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A chain that has already dismissed stops here. A new selection starts a
                    // fresh chain after clearing the flag.
                    if (!dismissCatInfoLayout) {
                        //Wait more
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    boolean dismissChannelInfoLayout = false;
    /**
     * Polls every 1 s and hides the info panel once 5 s have passed since lastShowing. For
     * example, shown at t and refreshed at t + 3 s, it hides at about t + 8 to t + 9 s.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {

                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;

                    if (channelInfo != null)
                        channelInfo.setVisibility(View.GONE);
                } else {
                    if (!dismissChannelInfoLayout) {
                        //Wait more
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Moves the list selection back to the playing channel when its index is still inside the
     * loaded list, shrinks the player to the preview box and gives focus back to the channel list.
     */
    void exitFullscreen() {
        if (goTofullScreenByKeyPad == false) {
            if (favoriteClicked) {
                if (playingChannelIndex < curFavChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                }
            } else {
                Category cat = adapter.getCategory();
                if (cat.getTitle().equalsIgnoreCase("ALL")) {
                    if (playingChannelIndex < ChannelManager.getChannelList().size()) {
                        chanList.setSelection(playingChannelIndex);
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                    }
                } else {
                    if (playingChannelIndex < cat.getChannels().size()) {
                        chanList.setSelection(playingChannelIndex);
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                    }
                }
            }
        }
        goTofullScreenByKeyPad = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();

        // The box is given in dp and scaled by density. At density 1.0 it is 450x253 at (1305,
        // 80); at 1.5 it becomes 675x379 at (1957, 120) after truncation.
        params.width = (int) ((450) * metrics.density);
        params.height = (int) ((253) * metrics.density);
        params.leftMargin = (int) ((1305) * metrics.density);
        params.topMargin = (int) ((80) * metrics.density);

        channelInfo.setVisibility(View.GONE);
        playerView.setLayoutParams(params);

        playerView.clearFocus();
        playerView.setFocusable(false);

        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }


    /**
     * Starts playing a channel. A null channel only clears playInFullscreen.
     */
    void playChannel(Channel channel) {
        if (channel != null) {

            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }

            if (timeShiftLogo != null) {
                // Any archive value other than "0" shows the timeshift icon.
                if (!channel.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            // Cancels a pending replay so it cannot override this newer tune.
            reconnectHandler.removeCallbacks(replayRunnable);
            pendingTuneChannel = channel;

            isErrorOccured = false;
            String streamUrl = channel.streamUrl();
            int idx = streamUrl.indexOf(" ");
            if (idx > 0)
                streamUrl = streamUrl.substring(idx + 1);
            // Temporary-link channels only update the labels here. AsyncTuneRunnable gets a
            // playable URL using the stripped string as its command, then asyncTune starts
            // playback and sets playingChannel. This early return skips the reset of
            // playInFullscreen, which asyncTune does instead.
            if (channel.useTmpLink()) {
                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelName());

                try
                {
                    if(channel.logoUrl().isEmpty() == true )
                    {
                        Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                    }
                    else
                    {
                        Picasso.with(this).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                channelFullNumber.setText(""+channel.channelNumber());
                new Thread(new AsyncTuneRunnable(ExoClassicTvPlayerActivity.this,streamUrl,channel)).start();
                return;
            } else {

                Map<String, String> header = new HashMap<>();
                header.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");

                header.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

                // Direct channels play the stored URL at once. playingChannel is set right after,
                // so labels and EPG now belong to this channel.
                playerOnExoPlayer(streamUrl);
                playingChannel = channel;
                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelName());
                try
                {
                    if(channel.logoUrl().isEmpty() == true )
                    {
                        Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
                    }
                    else
                    {
                        Picasso.with(this).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }


                channelFullNumber.setText(""+channel.channelNumber());

                if (playInFullscreen) {
                    enterFullscreen();
                }
                // Reuses the playing channel's EPG if it is under 5 minutes old; otherwise
                // FetchShortEpgRunnable2 fetches it and updates the playing-programme views.
                if (channel.epg == null || (System.currentTimeMillis() - channel.epg.getCreated().getTime()) > (300 * 1000)) {
                    new Thread(new FetchShortEpgRunnable2(ExoClassicTvPlayerActivity.this, "" + channel.channelId(), channel)).start();
                } else {
                    updateShortEPG2(channel.epg);
                }

                try {
                    // Reports the play to the server with the channel id and link id. A conversion
                    // or execute failure is only printed.
                    new setLogPlayTask().execute(Integer.valueOf(channel.channelId()), Integer.valueOf(channel.getChannelLinkId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        playInFullscreen = false;
    }

    /**
     * Plays the next channel in the shown list. At the last loaded or last available position it
     * replays the current channel instead.
     */
    void playNextChannel() {
        try {

            if (favoriteClicked) {
                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    playingChannelIndex += 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();


                int cnt;
                if (cat.getTitle().equalsIgnoreCase("ALL")) {
                    cnt = ChannelManager.getChannelList().size();
                } else {
                    cnt = cat.getChannels().size();
                }

                int lastIdx = playingChannelIndex;
                if ((playingChannelIndex + 1) < cnt) {

                    playingChannelIndex += 1;

                    // request the next page when the last loaded channel is reached
                    if (cnt < currentCategory.getTotalItems()) {
                        if ((playingChannelIndex + 1) == cnt) {
                            int page = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, page, page + 1);
                        }
                    }

                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        playChannel(ChannelManager.getChannelList().get(playingChannelIndex));
                    } else {
                        playChannel(cat.getChannels().get(playingChannelIndex));
                    }
                } else {
                    playChannel(playingChannel);
                }
            }

            // In fullscreen the info panel is shown again, or kept up longer, so the new channel's
            // name is visible.
            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();

                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the previous channel in the shown list, or replays the current one at position 0. No
     * page is requested when moving back.
     */
    void playPrevChannel() {
        try {

            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex -= 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                if (playingChannelIndex - 1 >= 0) {
                    int lastIdx = playingChannelIndex;
                    playingChannelIndex -= 1;

                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        playChannel(ChannelManager.getChannelList().get(playingChannelIndex));
                    } else {
                        playChannel(cat.getChannels().get(playingChannelIndex));
                    }
                } else {
                    playChannel(playingChannel);
                }
            }

            if(isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();

                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the guide list for the selected channel with "start - name" for every programme. It
     * returns the first programme as "start - end     name", for example "20:00 - 21:00     News",
     * or null when there are no programmes.
     */
    String updateShortEPG(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int i = 0;
        String ret = null;
        for (ChannelEPG.Program p : programs) {
            p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (i == 0) {
                ret = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
            }
            i++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (channelFullProgram != null && ret != null) {
            channelFullProgram.setText(ret);
        } else {
            channelFullProgram.setText("");
        }

        return ret;
    }

    /**
     * Like updateShortEPG, but also writes the first programme and its description into the
     * playing-channel views and recalculates the progress bars right away.
     */
    String updateShortEPG2(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int i = 0;
        String ret = null;
        String ret_descr = null;
        for (ChannelEPG.Program p : programs) {
            p.time.split(" ");
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (i == 0) {
                ret = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                ret_descr = p.descr;

            }
            i++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (channelFullProgram != null && ret != null) {
            channelFullProgram.setText(ret);
        } else {
            channelFullProgram.setText("");
        }

        if (currentChannelProgram != null && ret != null) {
            currentChannelProgram.setText(ret);
        } else {
            currentChannelProgram.setText("");
        }

        if (currentChannelDesc != null && ret_descr != null) {
            currentChannelDesc.setText(ret_descr);
        } else {
            currentChannelDesc.setText("");
        }

        setProgressBarPlease();

        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat timeDateFormatHour;
    String timeStart;
    String timeEnd;
    /**
     * 12-hour "hh:mm aa" format, for example "08:45 PM". Programme start and end strings must use
     * it to parse or compare, and it has no seconds field.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");

    /**
     * Every 5 s, for a playing channel with programmes, refetches the EPG when the formatted
     * current time equals the first programme's end. It then sets both bars from the minutes
     * elapsed since that programme started.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {

                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar now = Calendar.getInstance();

                    // reload the EPG when the current program has ended
                    if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(now.getTime()))) {
                        new Thread(new FetchShortEpgRunnable2(ExoClassicTvPlayerActivity.this, "" + playingChannel.channelId(), playingChannel)).start();
                    }

                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(now.getTime());

                    // Both strings parse to times on the same epoch day, so their difference is
                    // the elapsed time within a day.
                    Date d1 = simpleDateFormat.parse(timeStart);
                    Date d2 = simpleDateFormat.parse(timeEnd);
                    // A PM start with an AM now means the programme started before midnight. For
                    // example, start 11:30 PM and now 12:15 AM give d1 - d2 = 23:15 = 83700 s, and
                    // 86400 - 83700 = 2700 s, which is 45 minutes elapsed.
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {

                        long diff = d1.getTime() - d2.getTime();

                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);

                        String resultTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                        long passed = 0;

                        // the program started before midnight
                        passed = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                        passed = (24 * 60 * 60) - passed;

                        // duration is in seconds, so the elapsed time and the duration are both
                        // passed in ms to Utilities.getProgressPercentage, and its result sets the
                        // bars (max 100).
                        long duration = playingChannel.epg.programs.get(0).duration * 1000;

                        int seconds = utils.getProgressPercentage(passed * 1000, duration);

                        progressBar.setProgress(seconds);
                        progressBar2.setProgress(seconds);

                    } else {

                        // Same-half case: for example, start 8:00 PM and now 8:45 PM give 45
                        // minutes, so 2700 s elapsed.
                        long diff = d2.getTime() - d1.getTime();

                        long diffSeconds = diff / 1000 % 60;
                        long diffMinutes = diff / (60 * 1000) % 60;
                        long diffHours = diff / (60 * 60 * 1000);

                        String resultTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                        long passed = 0;

                        passed = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                        long duration = playingChannel.epg.programs.get(0).duration * 1000;

                        int seconds = utils.getProgressPercentage(passed * 1000, duration);

                        progressBar.setProgress(seconds);
                        progressBar2.setProgress(seconds);
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            // Re-posts itself unless the activity is being destroyed. onDestroy also removes any
            // tick already queued.
            if (!destroying) {
                mHandler.postDelayed(timerNumber, 5000);
            }
        }
    };

    /**
     * One-off copy of timerNumber's progress calculation, without the EPG reload. It runs whenever
     * updateShortEPG2 shows new data, so the bars are right before the next 5 s tick.
     */
    private void setProgressBarPlease() {
        try {

            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                Calendar now = Calendar.getInstance();

                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(now.getTime());

                Date d1 = null;
                Date d2 = null;

                d1 = simpleDateFormat.parse(timeStart);
                d2 = simpleDateFormat.parse(timeEnd);
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {

                    long diff = d1.getTime() - d2.getTime();

                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000);

                    String resultTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                    long passed = 0;

                    // the program started before midnight
                    passed = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;
                    passed = (24 * 60 * 60) - passed;

                    long duration = playingChannel.epg.programs.get(0).duration * 1000;

                    int seconds = utils.getProgressPercentage(passed * 1000, duration);

                    progressBar.setProgress(seconds);
                    progressBar2.setProgress(seconds);

                } else {

                    long diff = d2.getTime() - d1.getTime();


                    long diffSeconds = diff / 1000 % 60;
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffHours = diff / (60 * 60 * 1000);

                    String resultTime = diffHours + ":" + diffMinutes + ":" + diffSeconds;
                    long passed = 0;

                    passed = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;


                    long duration = playingChannel.epg.programs.get(0).duration * 1000;

                    int seconds = utils.getProgressPercentage(passed * 1000, duration);

                    progressBar.setProgress(seconds);
                    progressBar2.setProgress(seconds);
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Code 100 reloads the genre list only if it is still empty.
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {

            // Code 7 comes back from the guide opened with DPAD_RIGHT, and the replay is queued 2
            // s later.
            reconnectHandler.postDelayed(replayRunnable, 2000);
        }
    }

    static boolean isConnecting = false;
    static boolean isConnectRead = false;

    /**
     * Shared static connection flags. Each change also resets isConnectRead.
     */
    public void setConnecting(boolean conn) {
        isConnecting = conn;
        isConnectRead = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // The search key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            return true;

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return super.onKeyDown(keyCode, msg);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // BACK in fullscreen only leaves fullscreen. HOME is not consumed in fullscreen and
            // goes on to the checks below.
            if (isFullscreen) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitFullscreen();
                    return true;
                }

            }
            // A BACK already handled by chanList's key listener (which set isFocusOnVOD) is
            // consumed once. Otherwise BACK or HOME closes the screen.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, msg);
    }

    RelativeLayout mainBackLayout;
    boolean isFocusOnVOD;
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Queues a page request unless an equal one is already waiting, then tries to start the queue.
     * Repeated row draws for the same missing page therefore add only one item.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem di : downloads) {
            if (di.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found) {
            downloads.add(item);
        }
        dequeueDownload();
    }

    boolean gettingMovieList = false;
    DownloadMovieList currentDownloadTask;

    /**
     * Runs one download at a time. The head item stays in the list while its task runs and is
     * removed in onMovieListDownloaded, which then calls this method again.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem item = downloads.get(0);

            gettingMovieList = true;
            if (currentDownloadTask != null) {
                // Cancel only sets the old task's flag, which its genre retry loop checks.
                currentDownloadTask.Cancel();
            }
            currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
        }
    }

    /**
     * One queued request: a category (null means genres) and the start and end page numbers passed
     * to getChannelsOfCat.
     */
    class DownloadItem {
        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        public Category cat;
        public int start;
        public int end;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem other = (DownloadItem) obj;
                // Two null-category requests are equal whatever their pages. Category requests
                // must match id (ignoring case), start and end.
                if (other.cat == null && this.cat == null) {
                    return true;
                } else if(other.cat != null && this.cat != null && other.cat.getId().equalsIgnoreCase(this.cat.getId())
                        && other.start == start
                        && other.end == end){
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // destroying is set first so callbacks already posted see it, then the timers, the running
        // task and the player are stopped.
        destroying = true;
        mHandler.removeCallbacks(timerNumber);
        reconnectHandler.removeCallbacks(replayRunnable);

        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive())
            currentDownloadThread.stop();
        currentDownloadThread = null;
        releasePlayer();
        super.onDestroy();
    }

    AlertDialog errorDialog = null;
    boolean catsListEmpty = true;

    /**
     * Sends the comma-separated channel id list in params[0] to the server. Failures are only
     * printed.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }
    }

    /**
     * Fetches the favourites off the UI thread. curFavChannels is replaced and the adapter is
     * built in onPostExecute on the UI thread, and the counter restarts at "1 / n".
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {

        /**
         * Starts empty, so a failed fetch puts an empty list on screen rather than null.
         */
        Vector<Channel> fetchedFavChannels = new Vector<>();

        @Override
        protected String doInBackground(String... params) {
            String returnData = "";
            try {
                fetchedFavChannels = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnData;

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                ChannelManager.favoriteChannels.clear();
                curFavChannels = fetchedFavChannels;
                ChannelManager.updateFavoriteChannels(curFavChannels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            customeFavoriteAdapter = new CustomeFavoriteAdapter55(ExoClassicTvPlayerActivity.this,
                    R.layout.text_item6, curFavChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
            if (channelsCountTv != null && curFavChannels != null) {
                totalCategoryItems = curFavChannels.size();
                channelsCountTv.setText("1 / " + totalCategoryItems);
            }

        }
    }

    /**
     * Background worker for one queued request. It makes sure there is a session, then loads a
     * page of one category, or the genres followed by the first page of categories[0].
     * onPostExecute always reports back so the queue can move on.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start;
        int end;
        Category cat;

        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoClassicTvPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        ExoClassicTvPlayerActivity context;

        @Override
        protected String doInBackground(String... args) {
            gettingMovieList = true;
            boolean retry = false;
            int error_403 = 0;
            do {
                // With no session, or on a retry, a new bearer token is requested and the profile
                // loaded. Any profile or login failure ends the task with null, and
                // onMovieListDownloaded then shows the error dialog from
                // StalkerProtocol.getLastError().
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    // 2: the portal asks for login credentials
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) == false) {
                            return null;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0) {
                            return null;
                        }
                    } else if (res != 0) {
                        return null;
                    }
                }

                if (cat != null) {

                    Vector<Channel> allc = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    // An empty page is fetched again. With the counter starting at 1 and the break
                    // only after the fetch once it passes 3, this makes at most 5 calls in total.
                    while (allc.isEmpty()) {
                        allc = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only the "ALL" result is stored in the shared channel list here.
                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        ChannelManager.updateChannelList(allc);
                    }
                } else {
                    Vector<Category> cats = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // A 403 on the genre request re-authenticates and tries again. ++error_403 < 3
                    // allows at most 3 genre attempts.
                    if (StalkerProtocol.getLastError() == 403 && ++error_403 < 3) {
                        retry = true;
                    } else {
                        retry = false;
                    }
                    if (!cats.isEmpty()) {
                        ChannelManager.updateCategories(cats, context);

                        // Shows the category column on the UI thread before the first category's
                        // channels arrive.
                        publishProgress(args);
                        Vector<Channel> allc = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                        channelsRetry = 1;
                        while (allc.isEmpty()) {
                            allc = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(),
                                    StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);

                            if (channelsRetry > 3) {
                                break;
                            }
                            channelsRetry++;
                        }
                        // The result for categories[0] is stored in the shared channel list,
                        // whatever that category's title is.
                        ChannelManager.updateChannelList(allc);
                        try {
                            totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            } while (retry && !canceled);
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args) {
            context.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String args) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Runs on the UI thread after every DownloadMovieList. It refreshes the counter and the
     * channel list, removes the finished queue head and starts the next request, then shows one
     * error dialog if the last call failed.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying == true)
            return;
        try {
            try {

                if (channelsCountTv != null) {
                    channelsCountTv.setText("" + (selChannelPos) + " / " + totalCategoryItems);
                }

                if (adapter == null) {
                    if (cat == null && !ChannelManager.getCategories().isEmpty())
                        cat = ChannelManager.getCategories().get(0);

                    if (cat != null) {
                        adapter = new MovieAdapter(this);
                        adapter.setCategory(cat);
                        chanList.setAdapter(adapter);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    // Below API 19 the adapter is set again and the selection restored to the last
                    // id handed out, so the list does not jump to the top.
                    if (Build.VERSION.SDK_INT < 19) {
                        int stop = adapter.getLastId();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(stop);
                    } else {
                        chanList.invalidate();
                    }
                }
                // Removing the head and clearing gettingMovieList is what lets the next queued
                // page start.
                downloads.remove(0);
                gettingMovieList = false;
                dequeueDownload();
                if (StalkerProtocol.getLastError() != 0) {
                    // Only one error dialog at a time. Dismissing it, including through OK, closes
                    // this screen.
                    if (errorDialog == null || errorDialog.isShowing() == false) {
                        // 1: account expired
                        if (Constants.stalkerProtocolStatus == 1) {
                            errorDialog = new AlertDialog.Builder(ExoClassicTvPlayerActivity.this).create();

                            errorDialog.setTitle("Account Expired");
                            errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");

                            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            errorDialog = new AlertDialog.Builder(ExoClassicTvPlayerActivity.this).create();

                            errorDialog.setTitle("Error ");
                            errorDialog.setMessage("Please make sure that your device is properly connected to Internet." + "\nOR \n" + "Exit dialog and go to main screen. press menu button and connect to your server again.");

                            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                        try {
                            errorDialog.show();
                        } catch (Exception e) {

                        }
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The first call fills the category column and selects position 0, which fires the selection
     * that execOncePlease skips. Later calls create the channel adapter or refresh it while a
     * download is running.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter3(ExoClassicTvPlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            if (cat == null)
                cat = ChannelManager.getCategories().get(0);
            if (adapter == null && cat != null) {

                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int stop = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(stop);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }


    /**
     * Reports the category's total as its count, so rows for channels not yet downloaded exist.
     * getItem and getView request the page of such a row and show it blank. For example, with 14
     * per page, position 30 requests page 2 as downloadMovieList(cat, 2, 3).
     */
    class MovieAdapter extends BaseAdapter {
        private Context context1;
        private LayoutInflater inflater;
        Category cat;
        int lastId = -1;

        public MovieAdapter(Context context) {
            this.context1 = context;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat){
            this.cat = cat;
            // Also sets the activity's currentCategory, which playNextChannel uses for page
            // requests.
            currentCategory = cat;
        }

        public Category getCategory(){
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        @Override
        public int getCount() {
            // The total from the server, not the loaded size, so positions past the loaded items
            // are possible and handled below.
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int position) {
            // Negative positions return null.
            if(position < 0)
                return null;
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    // not loaded yet: request the page holding this position
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                } else {
                    return ChannelManager.getChannelList().get(position);
                }
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int page = position / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                } else {

                    return cat.getChannels().get(position);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Remembers the last position handed out. onMovieListDownloaded and onMoviesListUpdate
            // use it to restore the selection below API 19.
            lastId = position;
            if (Build.VERSION.SDK_INT < 19) {
                Channel c = (Channel) getItem(lastId);
            }
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {

            // Rows are recycled, so each branch below sets every field to avoid showing a previous
            // channel's name, logo or icons.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_item6, parent, false);
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.chan_name);
            TextView numberView = (TextView) convertView.findViewById(R.id.chan_number);
            ImageView logoView = (ImageView) convertView.findViewById(R.id.chan_logo);
            ImageView timeShiftClock = (ImageView) convertView.findViewById(R.id.timeshift_clock);
            ImageView lockImg = (ImageView) convertView.findViewById(R.id.movie_lock);

            if (cat.getId().equalsIgnoreCase("*")) {
                // A row past the loaded part queues its page and shows blank text, a placeholder
                // logo and no icons until the data arrives.
                if (index >= ChannelManager.getChannelList().size() && index < cat.getTotalItems()) {
                    int page = index / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    nameView.setText("");
                    numberView.setText("");
                    Picasso.with(ExoClassicTvPlayerActivity.this).load(R.drawable.placefinal2).into(logoView);
                    timeShiftClock.setVisibility(View.INVISIBLE);
                    lockImg.setVisibility(View.GONE);
                } else {
                    Channel c = ChannelManager.getChannelList().get(index);

                    nameView.setText(c.channelName());
                    numberView.setText("" + c.channelNumber());

                    if (!c.getArchive().equals("0")) {
                        timeShiftClock.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftClock.setVisibility(View.INVISIBLE);

                    }

                    try {
                        if (c.logoUrl().isEmpty() == true) {
                            Picasso.with(ExoClassicTvPlayerActivity.this).load(R.drawable.placefinal2)
                                    .into(logoView);
                        } else {
                            Picasso.with(ExoClassicTvPlayerActivity.this).load(c.logoUrl()).placeholder(R.drawable.placefinal2)
                                    .into(logoView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Locked channels get a lock icon. The long-press handler refuses to make them
                    // favourites.
                    if (c.isCensored()) {
                        lockImg.setVisibility(View.VISIBLE);
                    } else {
                        lockImg.setVisibility(View.GONE);
                    }
                }
            } else {
                if (index >= cat.getChannels().size() && index < cat.getTotalItems()) {
                    int page = index / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    nameView.setText("");
                    numberView.setText("");
                    Picasso.with(ExoClassicTvPlayerActivity.this).load(R.drawable.placefinal2).into(logoView);
                    timeShiftClock.setVisibility(View.INVISIBLE);
                    lockImg.setVisibility(View.GONE);
                } else {

                    Channel c = cat.getChannels().get(index);

                    nameView.setText(c.channelName());
                    numberView.setText("" + c.channelNumber());

                    if (!c.getArchive().equals("0")) {
                        timeShiftClock.setVisibility(View.VISIBLE);
                    } else {
                        timeShiftClock.setVisibility(View.INVISIBLE);

                    }

                    try {
                        if (c.logoUrl().isEmpty() == true) {
                            Picasso.with(ExoClassicTvPlayerActivity.this).load(R.drawable.placefinal2)
                                    .into(logoView);
                        } else {
                            Picasso.with(ExoClassicTvPlayerActivity.this).load(c.logoUrl()).placeholder(R.drawable.placefinal2)
                                    .into(logoView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (c.isCensored()) {
                        lockImg.setVisibility(View.VISIBLE);
                    } else {
                        lockImg.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * The player is released on every pause and the server gets a stop log. onResume restarts
     * playingChannel, which also cancels the guide replay that onActivityResult posts.
     */
    @Override
    protected void onPause() {

        super.onPause();
        // While set, asyncTune ignores a temporary link that resolves after the screen was paused.
        isPausedNow = true;
        reconnectHandler.removeCallbacks(replayRunnable);
        try {
            releasePlayer();
            new setLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isPausedNow;

    @Override
    protected void onResume() {
        super.onResume();
        isPausedNow = false;
        // Replays only when there is no player (it was released) and something was playing before.
        if (player == null && playingChannel != null)
            playChannel(playingChannel);
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Resolves a temporary stream URL on a worker thread, then hands it to asyncTune on the UI
     * thread. It always posts back, even after a login failure, and asyncTune then checks the last
     * error.
     */
    class AsyncTuneRunnable implements Runnable {

        ExoClassicTvPlayerActivity context;
        Channel ch;
        String cmd;
        String streamUrl;

        public AsyncTuneRunnable(ExoClassicTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            boolean retry = false;
            int error_403 = 0;
            do {

                // Same session bootstrap as DownloadMovieList, except a failure breaks out with an
                // empty URL instead of returning.
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);

                    // 2: the portal asks for login credentials
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()) == false
                                || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0) {
                            break;
                        }
                    } else if (res != 0) {
                        break;
                    }
                }

                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                int urlRetry = 1;
                // An empty URL is requested again. The counter allows at most 3 createTmpUrl calls
                // in total.
                while (streamUrl.isEmpty() == true) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }

                // A 403 gets one new session and one more round, since ++error_403 < 2 allows a
                // single retry.
                if (StalkerProtocol.getLastError() == 403 && ++error_403 < 2) {
                    retry = true;
                } else {
                    retry = false;
                }

            } while (retry);
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });


        }
    }

    /**
     * Fetches the playing channel's short EPG and shows it through updateShortEPG2. A null result
     * leaves ch.epg unchanged, so the next check fetches again.
     */
    class FetchShortEpgRunnable2 implements Runnable {

        ExoClassicTvPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(ExoClassicTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;

            // Stored on the Channel so later selections and plays within 5 minutes use this EPG
            // without fetching.
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    String curPrg = updateShortEPG2(epg);

                    if (ch == playingChannel && curPrg != null) {
                        currentChannelProgram.setText(curPrg);
                        channelFullProgram.setText(curPrg);
                    }
                }
            });
        }
    }

    /**
     * Fetches the EPG of the highlighted channel. The guide list is updated only if that channel
     * is still selected when the result arrives.
     */
    class FetchShortEpgRunnable implements Runnable {

        ExoClassicTvPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable(ExoClassicTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;

            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (ch != selectedChannel)
                        return;
                    String curPrg = updateShortEPG(epg);

                    if (ch == playingChannel && curPrg != null) {
                        channelFullProgram.setText(curPrg);
                    }
                }
            });
        }
    }

    /**
     * Playback step for temporary links, on the UI thread. It ignores results for anything but the
     * last requested channel and does nothing after a server error or while paused, in which case
     * playInFullscreen is cleared.
     */
    public void asyncTune(Channel selectedChannel, String streamUrl) {
        if (selectedChannel != pendingTuneChannel)
            return;
        if (StalkerProtocol.getLastError() != 0 || isPausedNow) {
            playInFullscreen = false;
            return;
        }

        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        header.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

        // From here on it matches the direct path in playChannel: start the player, record
        // playingChannel, refresh the EPG and log the play.
        playerOnExoPlayer(streamUrl);
        playingChannel = selectedChannel;

        if (playInFullscreen)
            enterFullscreen();
        if (selectedChannel.epg == null || (System.currentTimeMillis() - selectedChannel.epg.getCreated().getTime()) > (300 * 1000)) {
            new Thread(new ExoClassicTvPlayerActivity.FetchShortEpgRunnable2(ExoClassicTvPlayerActivity.this, "" + selectedChannel.channelId(), selectedChannel)).start();
        } else {
            updateShortEPG2(selectedChannel.epg);
        }


        try {
            new setLogPlayTask().execute(Integer.valueOf(selectedChannel.channelId()), Integer.valueOf(selectedChannel.getChannelLinkId()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        playInFullscreen = false;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    @Override
    public void onStop() {
        super.onStop();

        // From API 24 the player is also released in onStop. releasePlayer does nothing when the
        // player is already null, so calling it again is harmless.
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    /**
     * The listener is detached before release so no callback runs against a released player.
     * Nulling the field tells onResume and onPlayerError that there is no player.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            player.removeListener(playbackStateListener);
            player.release();
            player = null;
            Log.d(TAG, "releasePlayer: " + playWhenReady);
        }
    }

    /**
     * A new player is built for every stream after the old one is released. The state listener is
     * created once and reused. A null URL leaves the current player unchanged.
     */
    private void playerOnExoPlayer(String streamUrl) {
        if (streamUrl != null) {
            try {
                releasePlayer();
                if (playbackStateListener == null) {
                    playbackStateListener = new PlaybackStateListener();
                    Log.d(TAG, "initializeExoPlayer: initialize listeners");
                }

                player = ExoPlayerFactory.newSimpleInstance(ExoClassicTvPlayerActivity.this);

                playerView.setPlayer(player);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                MediaSource mediaSource = buildMediaSource(Uri.parse(streamUrl));

                player.setPlayWhenReady(playWhenReady);

                player.addListener(playbackStateListener);

                // prepare is called with resetPosition and resetState both false.
                player.prepare(mediaSource, false, false);
                Log.d(TAG, "initializePlayer: " + playWhenReady);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks the source type from the last path segment. For example, ".../index.m3u8" gives HLS,
     * "manifest.mpd" gives DASH, and anything else, such as ".../live.ts", plays progressively.
     * With no path segment the resulting exception is caught in playerOnExoPlayer before prepare.
     */
    private MediaSource buildMediaSource(Uri uri) {
        Log.d(TAG, "playerOnExoPlayer: " + uri.getLastPathSegment());
        String lastSegment = uri.getLastPathSegment();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoClassicTvPlayerActivity.this, userAgent);

        if (lastSegment.contains("m3u8") || lastSegment.contains("m3u") ||
                lastSegment.contains("M3U8") || lastSegment.contains("M3U")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else if (lastSegment.contains("mpd") || lastSegment.contains("MPD")) {
            return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Logs each state change. On an error it shows the channel info panel for 2 s if it was hidden
     * and retries the same source.
     */
    private class PlaybackStateListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhen, int playbackState) {

            String stateString;
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case ExoPlayer.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case ExoPlayer.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
                default:
                    stateString = "UNKNOWN_STATE             -";
                    break;
            }

            Log.d(TAG, "changed state to " + stateString + " playWhenReady: " + playWhen);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(TAG, "onPlayerError: called");

            if (channelInfo.getVisibility() == View.GONE) {
                channelInfo.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelInfo.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            // retry prepares the current media source again. The player is not replaced.
            if (player != null)
                player.retry();
        }

    }

    /**
     * Reports playback stopped to the server. onPause runs it after releasing the player.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * params[0] is the channel id and params[1] the channel link id, as passed by playChannel and
     * asyncTune.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                        params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Intent extra key carrying selectedChannel to TvGuideActivity.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    static Object padLock = new Object();
}
