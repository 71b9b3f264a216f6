/*
 * Lists one category's channels, plays the chosen one in an ExoPlayer shown on a SurfaceView, and
 * switches that view between a preview box and fullscreen. The intent extra catPos picks the list:
 * 0 is the first category, 1 the favorites table, and any larger value category catPos minus one,
 * possibly behind a parental PIN. playChannel either plays a stream command directly or has a
 * worker thread fetch a temporary link for asyncTune on the UI thread; both then load the short
 * EPG and log the play. Channel pages load on demand through a queue that dequeueDownload drains
 * one DownloadMovieList task at a time. Handler timers hide the overlay, refresh programme
 * progress and retry failed playback.
 */
package com.s9h.megatv;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Several members are static and so shared by every instance of this screen: currentInstance,
 * isConnecting, isConnectRead, displayHeight and displayWidth. Everything else belongs to one
 * instance and, apart from the fields written by worker threads noted below, is touched only on
 * the UI thread.
 */
@SuppressWarnings({"ALL", "CanBeFinal"})
public class ExoSmartTvPlayerActivity extends Activity {

    // True while the surface fills the screen. D-pad up and down, back, the info key, the favorite
    // key, list clicks and the option dialog all branch on it, so it must change only through
    // enterFullscreen and exitFullscreen.
    protected boolean isFullscreen;
    // The rows behind chanList; click and selection positions index straight into it, so it has to
    // stay in step with the adapter. It is refilled from a category, from ChannelManager's full
    // list or from the favorites table, and DownloadMovieList appends pages to it from its worker
    // thread, which is why a synchronized Vector is used.
    Vector<Channel> currentChannels = new Vector<>();
    String selectedChannelNumber;
    SurfaceView surfaceView;
    LinearLayout channelInfo;
    LinearLayout channelFullEpgLayout;
    RelativeLayout mainBackLayout;
    ImageView channelFullLogo;
    TextView channelFullText;
    TextView channelFullEpgProgram;
    TextView channelFullEpgProgramDesc;
    TextView channelFullProgram;
    TextView curProgDateTime;
    TextView channelNextFullProgram;
    TextView nextProgDateTime;
    TextView chanFullCategory;
    TextView currentChannelText;
    TextView currentChannelProgram;
    TextView currentChannelDesc;
    ListView chanList;
    ListView shortEPG;

    TextView vod_name;
    ImageView vod_logo;
    TextView channelResolutionTv;
    ImageView timeShiftLogo;

    Category currentCategory;

    // Channel under the list focus, set by onItemSelected. FetchShortEpgRunnable applies its
    // result only while its channel is still this one, and the EPG key and guide button pass it to
    // TvGuideActivity.
    Channel selectedChannel;
    String videoResolutionIs;
    int videoHeight;
    int videoWidth;
    boolean isErrorOccured;

    // Channel whose stream was last handed to playStream. It is set only after playback starts, in
    // the direct branch of playChannel or in asyncTune, and it drives replay, the progress bars
    // and the fullscreen favorite key.
    Channel playingChannel;
    // Most recent channel passed to playChannel. asyncTune compares by reference and drops any
    // link that arrives for another channel, so fast zapping only ends up playing the last
    // request.
    Channel pendingTuneChannel;
    // Position in currentChannels of the last clicked or zapped row, -1 before any.
    // playNextChannel and playPrevChannel step from it and exitFullscreen moves the list selection
    // back to it.
    int playingChannelIndex = -1;
    // replayRunnable re-tunes playingChannel. It is posted four seconds after a player error and
    // removed at the start of playChannel, in onPause and in onDestroy, so a stale retry cannot
    // restart a channel the user already left.
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        public void run() {
            playChannel(playingChannel);
        }
    };
    // Row the channel PIN dialog plays on success; set just before showChannelLockDialog opens,
    // because the dialog reads it only when OK is pressed.
    int clickedChannelIndex = 0;


    @SuppressWarnings({"CanBeFinal", "SpellCheckingInspection"})
    private SimpleExoPlayer mExoPlayer;
    private DefaultTrackSelector mTrackSelector;

    private Utilities utils;
    static ExoSmartTvPlayerActivity currentInstance;
    // Set once analyzeTracks has rebuilt the track lists after the first rendered frame.
    private boolean mTracksReady;
    // Static, so every instance sees the same connection flags; setConnecting writes isConnecting
    // and always clears isConnectRead.
    static boolean isConnecting = false;
    static boolean isConnectRead = false;

    // Track lists rebuilt from scratch by analyzeTracks at each first rendered frame and handed
    // out by the getters below; they are null until that first frame.
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    // Renderer index of the last video, audio and text track that analyzeTracks met; when several
    // renderers share a type, the highest index wins.
    private int subtitleRenderIndex;
    private int audioRenderIndex;
    private int videoRenderIndex;
    private Handler mHandler = new Handler();


    // When true, the next successful tune enters fullscreen. The direct branch of playChannel and
    // asyncTune both clear it, while the temporary-link branch returns early so the flag survives
    // until asyncTune runs.
    boolean playInFullscreen;
    // Whether this screen is in the foreground. playStream prepares the player only when it is
    // true and asyncTune ignores links that arrive while it is false; onPause clears it and
    // onCreate, onResume and the guide result set it.
    private boolean isInFront;
    final String TAG = "StalkerProtocol";
    // When true, exitFullscreen leaves the list selection alone instead of moving it back to the
    // playing row; exitFullscreen clears it each time.
    private boolean goTofullScreenByKeyPad = false;
    // Rows of the short EPG list, each "start - name"; updateShortEPG fills it with every
    // programme and updateShortEPG2 with at most two.
    ArrayAdapter<String> epgAdapter;
    String selectedChannelName = "";


    CustomeFavoriteAdapter55 customeFavoriteAdapter;
    // While true, list clicks are ignored; the option dialog's buttons clear it.
    boolean onLongClick = false;
    // True when the list shows the favorites table. It makes zapping a plain bounds check with no
    // page prefetch and turns the favorite key and option button into removal.
    boolean favoriteClicked = false;
    FavChannelsDB favChDatabase;
    // Attempt counters for the empty-result retries in DownloadMovieList: channelsRetry for the
    // genre path, channelsRetry1 for the single category path.
    int channelsRetry = 1;
    int channelsRetry1 = 1;


    // Intent extra key under which the channel is passed to TvGuideActivity.
    static final String CURRENT_CHANNEL = "currentChannelObj";

    // Category position and name from the launching intent; catPosIs follows the 0 first category,
    // 1 favorites, n category n-1 scheme.
    int catPosIs = 0;
    String catNameIs = "";

    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();


    @SuppressWarnings("SpellCheckingInspection")
    String userAgent = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";


    // Stops channelInfoTimer from rescheduling. The timer sets it when it hides the overlay, the
    // info key sets it to keep the overlay up, and enterFullscreen and zapping clear it before
    // starting a fresh timer.
    boolean dismissChannelInfoLayout = false;

    // Polls once a second and hides the overlay and full EPG panel when lastShowing is more than
    // 5000 ms old. Example: overlay shown at uptime 10000, ticks at 11000 to 15000 reschedule, the
    // tick at 16000 sees 6000 ms and hides it. Each reschedule creates a new Handler on the main
    // thread, and exceptions are printed so the UI never fails here.
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // hide channel info if no key press for 5 seconds
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    // Set before hiding so a tick already queued elsewhere stops rescheduling.
                    dismissChannelInfoLayout = true;

                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }

                    hideFullEpgLayout();
                }
                // check again after one second
                else {
                    // Once the flag is set the loop simply ends, leaving the overlay as it is.
                    if (!dismissChannelInfoLayout)
                        new Handler().postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // Two bars show the same value, the elapsed part of the current programme as a percentage in 0
    // to 100.
    private SeekBar progressBar;
    private SeekBar progressBar2;
    // Programme start and current time as "hh:mm aa" strings, kept between progress updates.
    String timeStart;
    String timeEnd;
    TextView curProgramDuration;
    // Length of the current programme in milliseconds, shown in whole minutes in
    // curProgramDuration.
    long curProgramDurationIs;

    // Screen size in pixels, snapped to 1080/720 high and 1920/1280 wide when close to them;
    // static so getScreenWidth and getScreenHeight can read it without an instance.
    static int displayHeight;
    static int displayWidth;


    // Builds the screen in this order: window flags and background, favorite ids, screen size, the
    // progress timer, view lookups, the first list fill from catPos, and the list, surface and
    // system bar listeners. getIntent().getExtras() must be non-null, since catPos and catName are
    // read without a check; a failing list fill is printed and leaves the list empty.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exo_smart_tv_player);

        try {
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable asynchronously; while it loads, or if it fails,
            // the plain setting colour is shown instead, and the catch gives the same colour if
            // the request itself throws.
            Glide.with(ExoSmartTvPlayerActivity.this).load(R.drawable.back15).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBackLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoSmartTvPlayerActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoSmartTvPlayerActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {


                }
            });
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ExoSmartTvPlayerActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Keeps the screen awake during playback and removes the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        HomeActivity.hideActionBar(ExoSmartTvPlayerActivity.this);

        goTofullScreenByKeyPad = false;

        clickedChannelIndex = 0;
        isInFront = true;
        favChDatabase = new FavChannelsDB(this);
        favoriteClicked = false;

        // Make all channels favorite Ids List
        updateFavouriteChIdsList("no");



        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        /* Get Resolution of screen on Mobile */
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Snaps near-standard heights: 1200 becomes 1080 and 700 becomes 720, while 1000, 1400 or
        // 1500 stay as they are because both ranges are exclusive.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080; // FHD screen on mobile
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720; // HD screen on mobile
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280; 2000 or 1350 are left
        // unchanged.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920; // FHD screen on mobile
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280; // HD screen on mobile
        }

        // Starts timerNumber, which reschedules itself every five seconds until destroying is set.
        new Handler().postDelayed(timerNumber, 1000);

        progressBar = (SeekBar)findViewById(R.id.progressBar);
        // Both bars take a percentage, so max is 100.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar)findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        surfaceView = findViewById(R.id.surfaceView);

       Log.d(TAG, "onCreate: "+ displayWidth*9/16);

        channelFullEpgProgram = findViewById(R.id.channel_full_epg_cur_program);
        channelFullEpgProgramDesc = findViewById(R.id.channel_full_epg_cur_program_desc);
        channelFullEpgLayout = findViewById(R.id.channel_full_epg_layout);
        // The full EPG panel starts hidden; only the info key in fullscreen shows it.
        channelFullEpgLayout.setVisibility(View.GONE);
        chanList = findViewById(R.id.chan_list);
        shortEPG = findViewById(R.id.short_epg);
        TextView liveTVCat = findViewById(R.id.live_tv_cat);

        // catPos defaults to 0, the first category; catName may be null, in which case the header
        // texts keep their layout values.
        catPosIs = getIntent().getExtras().getInt("catPos", 0);
        catNameIs = getIntent().getExtras().getString("catName");
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item15);
        shortEPG.setAdapter(epgAdapter);
        // The short EPG list takes no focus so the D-pad stays on the channel list.
        shortEPG.setFocusable(false);
        currentChannelText = findViewById(R.id.viewing_channel_text);
        currentChannelProgram = findViewById(R.id.viewing_channel_program);
        currentChannelDesc = findViewById(R.id.viewing_channel_desc);
        timeShiftLogo = findViewById(R.id.timeshift_logo);
        channelResolutionTv = findViewById(R.id.channel_resolution);
        chanFullCategory = findViewById(R.id.channels_full_category);
        curProgramDuration = findViewById(R.id.cur_prog_duration);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = findViewById(R.id.channel_full_logo);
        channelFullText = findViewById(R.id.channel_full_name);
        channelFullProgram = findViewById(R.id.channel_full_program);
        curProgDateTime = findViewById(R.id.current_program_date_time);
        channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        nextProgDateTime = findViewById(R.id.next_program_date_time);
        try {

            if (catNameIs !=null) {
                liveTVCat.setText("TV - Channels - " + catNameIs);
                chanFullCategory.setText("Group  |  " + catNameIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        vod_name = (TextView) findViewById(R.id.vod_name);
        vod_logo = findViewById(R.id.vod_logo);



        //for all
        try {
            // Starts from an empty list because each branch below adds to it.
            currentChannels.clear();
            if (catPosIs == 0) {
                favoriteClicked = false;
                Category cat = ChannelManager.getCategories().get(catPosIs);
                if (adapter == null)
                    adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                // A category with id "*" (compared ignoring case) covers every channel, so its
                // rows come from ChannelManager.getChannelList() rather than the category's own
                // vector.
                if (cat.getId().equalsIgnoreCase("*")) {
                    if (cat != null && ChannelManager.getChannelList().size() > 0)
                        currentChannels.addAll(ChannelManager.getChannelList());
                } else {
                    if (cat != null && cat.getChannels().size() > 0)
                        currentChannels.addAll(cat.getChannels());
                }
                // Requests page 0 when fewer channels than one page are cached. Example:
                // maxPageItems 14 and 10 cached gives downloadMovieList(cat, 0, 1); a non-"*"
                // category with totalItems 0 is always requested. Repeated requests collapse in
                // the queue.
                if (cat.getId().equalsIgnoreCase("*")) {
                    if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
                        downloadMovieList(cat, 0, 1);
                } else {
                    if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                        downloadMovieList(cat, 0, 1);
                }

                adapter.notifyDataSetChanged();
                chanList.setAdapter(adapter);
            } else if (catPosIs == 1) {
                // for favorites
                try {
                    // Favorites mode: rows come from the favorites table for
                    // Constants.connectedServerName and are shown by CustomeFavoriteAdapter55 over
                    // the same currentChannels vector, so list positions still index it directly.
                    favoriteClicked = true;
                    chanList.setAdapter(null);
                    currentChannels.clear();
                    if (favChDatabase != null) {
                        currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                        updateFavouriteChIdsList("no");
                        customeFavoriteAdapter = new CustomeFavoriteAdapter55(this, R.layout.text_item4, currentChannels);
                        customeFavoriteAdapter.notifyDataSetChanged();
                        chanList.setAdapter(customeFavoriteAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                favoriteClicked = false;
                // Positions above 1 are shifted by one because position 1 is the favorites entry:
                // catPos 3 opens category index 2.
                Category cat = ChannelManager.getCategories().get(catPosIs - 1);
                // A censored category waits for the parental PIN; showLockDialog does the same
                // fill on success, and the list stays empty if it is cancelled.
                if (cat.getCensored() == 0) {
                    if (adapter == null)
                        adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    if (cat.getId().equalsIgnoreCase("*")) {
                        if (cat != null && ChannelManager.getChannelList().size() > 0)
                            currentChannels.addAll(ChannelManager.getChannelList());
                    } else {
                        if (cat != null && cat.getChannels().size() > 0)
                            currentChannels.addAll(cat.getChannels());
                    }
                    if (cat.getId().equalsIgnoreCase("*")) {
                        if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
                            downloadMovieList(cat, 0, 1);
                    } else {
                        if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                            downloadMovieList(cat, 0, 1);
                    }

                    adapter.notifyDataSetChanged();
                    chanList.setAdapter(adapter);
                } else {
                    showLockDialog(cat);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // In fullscreen any click only returns to preview. Otherwise a click on the playing
        // channel, matched by equal number plus name containment or by equal name ignoring case,
        // goes fullscreen once the player is READY or re-tunes if the player was released; any
        // other row is played, or sent to the PIN dialog when locked.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    }

                    if (onLongClick)
                        return;

                    // pos indexes currentChannels, which must match the adapter's rows; an
                    // unloaded row throws here and is caught below.
                    Channel ch = currentChannels.get(pos);

                    playingChannelIndex = pos;

                    // check whether channel is changed
                    if (ch != null && playingChannel != null && ((playingChannel.channelNumber() != null
                            && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber())
                            && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase()))
                            || playingChannel.channelName().equalsIgnoreCase(ch.channelName())
                    )
                    ) {
                        // still playing same channel
                        // go to full screen if already playing
                        if (mExoPlayer == null) {
                            // The player is null after onPause released it, so the same channel is
                            // tuned again instead of going fullscreen.
                            playChannel(playingChannel);
                        } else if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                            enterFullscreen();
                        } // else already showing main layout
                    } else {
                        Channel channel = currentChannels.get(pos);
                        // Locked rows are remembered and played only after the PIN dialog accepts
                        // the parental password.
                        if (channel.isCensored()) {
                            clickedChannelIndex = pos;
                            showChannelLockDialog();
                        } else {
                            playChannel(channel);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // In preview the surface takes no focus so D-pad keys move through the list;
        // enterFullscreen makes it focusable.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                        exitFullscreen();

                }
            }
        });

        // Moving the focus over rows fetches that channel's short EPG on a plain thread; results
        // for rows the user has already passed are dropped by FetchShortEpgRunnable.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    Channel ch = currentChannels.get(pos);
                    selectedChannel = ch;
                    new Thread(new FetchShortEpgRunnable(ExoSmartTvPlayerActivity.this,
                            "" + ch.channelId(), ch)).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // The surface is made visible one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView.setVisibility(View.VISIBLE);

            }
        }, 1000);
        // Cleared here so timerNumber keeps rescheduling for this instance.
        destroying = false;

        // Whenever the status or navigation bar becomes visible, it is hidden again two seconds
        // later through HomeActivity.hideActionBar.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // The system bars are visible, hide them again after a delay
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            HomeActivity.hideActionBar(ExoSmartTvPlayerActivity.this);
                        }
                    }, 2000);
                }
            }


        });

    }


    // Parental PIN gate for a locked category. The entry must equal
    // StalkerProtocol.getParentPassword() exactly; on success the list is filled as in onCreate
    // and the dialog closes, on a wrong entry a toast appears and the dialog stays open for
    // another try.
    public void showLockDialog(final Category cat) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View dialogBoxView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) dialogBoxView.findViewById(R.id.lock_et);
            final Button okButton = (Button) dialogBoxView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) dialogBoxView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogBoxView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is rejected with a toast before any comparison.
                    if (reqET.getText().toString().equals("") ||
                            reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // check entered password correct or not
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            if (adapter == null)
                                adapter = new MovieAdapter(ExoSmartTvPlayerActivity.this);
                            adapter.setCategory(cat);
                            // Appends to currentChannels, which onCreate cleared before opening
                            // this dialog, and queues page 0 when the cache holds less than one
                            // page.
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null && ChannelManager.getChannelList().size() > 0)
                                    currentChannels.addAll(ChannelManager.getChannelList());
                            } else {
                                if (cat != null && cat.getChannels().size() > 0)
                                    currentChannels.addAll(cat.getChannels());
                            }
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
                                    downloadMovieList(cat, 0, 1);
                            }

                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);

                            // dismiss main dialog
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();

                        } else {
                            Toast.makeText(ExoSmartTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Cancelling closes the dialog and leaves the channel list empty.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Check Network Connection
    public boolean isNetworkAvailable() {
        // A null active network, as when no network is up, and a network that is not connected
        // both give false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Uptime in milliseconds of the last time the overlay was shown or refreshed; channelInfoTimer
    // measures its five idle seconds from here. Uptime does not jump when the wall clock is
    // changed.
    long lastShowing;

    // Stretches the surface to match its parent with zero margins and gives it focus so key events
    // reach this activity's onKeyDown instead of the list. The overlay is then shown and the idle
    // timer started; if the overlay is already visible only its five-second window restarts.
    void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        surfaceView.setLayoutParams(params);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        isFullscreen = true;

        // No second timer is posted when the overlay is already up, so at most one polling loop
        // starts from here.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(ExoSmartTvPlayerActivity.this);
    }

    // Returns to preview: the list selection goes back to the playing row, the overlay and full
    // EPG panel are hidden, the surface shrinks to a fixed box and focus returns to the list.
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad)
            chanList.setSelection(playingChannelIndex);

        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Fixed box of 520 by 293 dp, about 16:9, placed 710 dp from the left and 70 dp from the
        // top. Example: at density 1.5 it is 780 by 439 px at 1065, 105.
        int width = (int) (metrics.density * 520.0f);
        int height = (int) (metrics.density * 293.0f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        int left = (int) (metrics.density * 710.0f);
        int top = (int) (metrics.density * 70.0f);
        channelInfo.setVisibility(View.GONE);
        hideFullEpgLayout();
        params.leftMargin = left;
        params.topMargin = top;
        surfaceView.setLayoutParams(params);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        isFullscreen = false;
        // Focus must return to the list so the D-pad moves through rows again.
        chanList.requestFocus();

        HomeActivity.hideActionBar(ExoSmartTvPlayerActivity.this);
    }

    // Tunes a channel; null input only clears playInFullscreen. It hides the programme duration,
    // shows the timeshift logo when the archive value is not "0", cancels a pending replay and
    // records pendingTuneChannel. Channels that need a temporary link update name and logo now and
    // defer playback, playingChannel, EPG and play log to asyncTune; others play at once and do
    // all of it here.
    void playChannel(final Channel channel) {


        if (channel != null) {
            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }

            if(timeShiftLogo != null){
                if (!channel.getArchive().equals("0"))
                    timeShiftLogo.setVisibility(View.VISIBLE);
                else
                    timeShiftLogo.setVisibility(View.GONE);
            }
            // A queued replay would otherwise re-tune the old channel over this one.
            reconnectHandler.removeCallbacks(replayRunnable);
            pendingTuneChannel = channel;
            isErrorOccured = false;
            String cmd = channel.streamUrl();
            int pos = -1;
            if ((pos = cmd.indexOf(" ")) > 0) {
                cmd = cmd.substring(pos + 1);
            }
            // Temporary-link channels need a server round trip, so only the name and logo are
            // updated here.
            if (channel.useTmpLink()) {
                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelNumber() + ". " + channel.channelName());
                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    } else {
                        Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl())
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The worker fetches the link and returns it through runOnUiThread to asyncTune,
                // which checks that this is still the requested channel.
                Thread t = new Thread(new AsyncTuneRunnable(this, cmd, channel));
                t.start();
                // playInFullscreen is kept for asyncTune
                return;
            } else { // no need to request stream link from server, play directly
                // Direct path: the stream starts first and playingChannel is set right after, so
                // the error listener and timers follow the new channel.
                playStream(cmd);
                playingChannel = channel;

                currentChannelText.setText(channel.channelName());
                channelFullText.setText(channel.channelNumber() + ". " + channel.channelName());
                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    } else {
                        Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl())
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (playInFullscreen)
                    enterFullscreen();


                // Cached EPG is reused when created at most five minutes (300000 ms) ago. Example:
                // fetched 4 minutes ago it fills the overlay now; fetched 6 minutes ago, or never,
                // a FetchShortEpgRunnable2 thread fetches it and fills the overlay on arrival.
                if (channel.epg != null) {

                    long lastTm = System.currentTimeMillis() - channel.epg.getCreated().getTime();
                    if (lastTm <= 5 * 60 * 1000) {
                        // valid EPG
                        updateShortEPG2(channel.epg);
                    } else {
                        // existing EPG is too old
                        new Thread(new FetchShortEpgRunnable2(ExoSmartTvPlayerActivity.this, "" + channel.channelId(), channel)).start();
                    }
                } else {
                    // No cache of EPG
                    new Thread(new FetchShortEpgRunnable2(ExoSmartTvPlayerActivity.this,"" + channel.channelId(), channel)).start();
                }

                try {
                    // Logs the play in the background with the channel id and link id as the two
                    // Integer parameters setLogPlayTask expects.
                    new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached by the direct branch and by null input; the temporary-link branch returned above
        // so the flag is still set for asyncTune.
        playInFullscreen = false;

    }

    // Channel up. In favorites mode it just steps forward; in category mode stepping onto the last
    // loaded row while the category has more items queues the next page. At the end of the list it
    // re-tunes the current channel. In fullscreen the overlay is shown or its idle window
    // restarted.
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                  playOrAskPin(playingChannelIndex);
                } else {
                    playChannel(playingChannel);
                }
            } else {
                int pos = playingChannelIndex;
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    // Example: maxPageItems 14, 28 rows loaded, 50 in total; moving from index 26
                    // to 27 makes 28 equal the size, so page 28 / 14 = 2 is requested with
                    // downloadMovieList(currentCategory, 2, 3). currentCategory comes from
                    // MovieAdapter.setCategory.
                    if (currentChannels.size() < currentCategory.getTotalItems()
                            && playingChannelIndex + 1 == currentChannels.size()) {
                        int page = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, page, page + 1);
                    }
                    playOrAskPin(playingChannelIndex);
                } else {
                    // At the last row the playing channel is tuned again; with no playing channel
                    // playChannel only clears playInFullscreen.
                    playChannel(playingChannel);
                }
            }
            // The overlay shows the newly tuned channel; a new idle timer starts only when the
            // overlay was hidden.
            if (isFullscreen) {

                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                }
                else {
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

    // Channel down, mirroring playNextChannel without any page prefetch; at index 0 or below the
    // playing channel is tuned again.
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    playOrAskPin(playingChannelIndex);
                } else
                    playChannel(playingChannel);
            } else {
                if (playingChannelIndex - 1 >= 0) {
                    int pos = playingChannelIndex;
                    playingChannelIndex--;
                    playOrAskPin(playingChannelIndex);
                } else {
                    playChannel(playingChannel);
                }
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                }
                else {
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

    // Plays a row, or records it and opens the PIN dialog when it is locked.
    private void playOrAskPin(int index) {
        Channel channel = currentChannels.get(index);
        if (channel.isCensored()) {
            clickedChannelIndex = index;
            showChannelLockDialog();
        } else {
            playChannel(channel);
        }
    }

    // Fills the short EPG list with every programme as "start - name" and returns the first one as
    // "start - end     name". It returns null for an empty programme vector and "" if anything
    // throws.
    String updateShortEPG(ChannelEPG epg) {
        try {
            String curProg = null;
            Vector<ChannelEPG.Program> programs = epg.getPrograms();
            int pos = 0;
            epgAdapter.clear();
            for (ChannelEPG.Program data : programs) {

                epgAdapter.add(data.t_time_24 + " - " + data.name);

                if (pos++ == 0) {
                    // update channel info
                    curProg = data.t_time_24 + " - " + data.t_time_to_24 + "     " + data.name;
                    String currentDesc = data.descr;
                }
            }
            epgAdapter.notifyDataSetChanged();
            shortEPG.invalidate();
            return curProg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Applies a fetched EPG to the overlay using only the first two programmes, taken as current
    // and next. Fields with no data are set to "" and the progress bars drop to 0 when there is no
    // current programme; progress is then recomputed from playingChannel's cached EPG.
    String updateShortEPG2(ChannelEPG epg) {
        String curProg = null;
        String currentProgramDesc = null;
        String currentListProgram = null;
        String currentListProgramDesc = null;
        String nextListProgramName = null;
        String nextListProgramTime = null;


        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        int pos = 0;
        epgAdapter.clear();
        for (ChannelEPG.Program data : programs) {
            // At most two rows reach the short EPG list here.
            if (pos > 1)
                break;

            epgAdapter.add(data.t_time_24 + " - " + data.name);

            if (pos == 0) {
                curProg = data.t_time_24 + " - " + data.t_time_to_24 + "     " + data.name;
                currentProgramDesc = data.descr;

                currentListProgram = data.name;
                currentListProgramDesc = data.t_time_24 + " - " + data.t_time_to_24;
            }
            if (1 == pos) {
                nextListProgramName = data.name;
                nextListProgramTime = data.t_time_24 + " - " + data.t_time_to_24;
            }
            pos++;

        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        // Current programme name and time range go to the overlay and the full EPG panel.
        if (channelFullEpgProgram != null && channelFullProgram != null && curProgDateTime != null
                        && currentListProgram != null && currentListProgramDesc != null){
            channelFullProgram.setText(currentListProgram);
            curProgDateTime.setText(currentListProgramDesc);
            channelFullEpgProgram.setText(currentListProgram);
        } else{
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            channelFullEpgProgram.setText("");

            if (progressBar != null)
                progressBar.setProgress(0);
            if (progressBar2 != null)
                progressBar2.setProgress(0);

        }

        if( channelNextFullProgram != null && nextProgDateTime != null && nextListProgramName != null &&  nextListProgramTime != null) {
            channelNextFullProgram.setText(nextListProgramName);
            nextProgDateTime.setText(nextListProgramTime);
        }else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if(currentChannelProgram != null && curProg != null){
            currentChannelProgram.setText(curProg);
        } else {
            currentChannelProgram.setText("");
        }

        if(channelFullEpgProgramDesc != null && currentChannelDesc != null && currentProgramDesc != null) {
            currentChannelDesc.setText(currentProgramDesc);
            channelFullEpgProgramDesc.setText(currentProgramDesc);
        } else{
            currentChannelDesc.setText("");
            channelFullEpgProgramDesc.setText("");
        }

        // Uses playingChannel.epg, which the fetch thread stored before posting this update.
        setProgressBarPlease();
        return curProg;
    }

    // Computes how far the current programme has run and sets both bars and the duration label.
    // Both times are parsed back with "hh:mm aa", so only the clock time counts and both land on
    // the same day.
    private void setProgressBarPlease() {
        try {

            if (playingChannel != null) {
                if (playingChannel.epg != null) {
                    if (!playingChannel.epg.programs.isEmpty()) {
                        Calendar calender = Calendar.getInstance();
                        // First programme's t_time is taken as the start; the current time is
                        // formatted the same way so the two parse alike.
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(calender.getTime());

                        Date d1 = null;
                        Date d2 = null;

                        try {
                            d1 = simpleDateFormat.parse(timeStart);
                            d2 = simpleDateFormat.parse(timeEnd);

                            // program started before midnight and now it is after midnight
                            if ((timeStart.contains("PM") || timeStart.contains("pm")) &&
                                    (timeEnd.contains("AM") || timeEnd.contains("am"))) {

                                // Start in PM and now in AM means midnight was crossed, so the gap
                                // is measured from now to start within one day and taken from
                                // 86400 s. Example: start "11:30 PM", now "12:15 AM": 23:30 minus
                                // 00:15 is 83700 s, and 86400 - 83700 = 2700 s elapsed.
                                long difference2 = d1.getTime() - d2.getTime();
                                int hours = (int) (difference2 / (1000 * 60 * 60));
                                int minutes = (int) (difference2 / (1000 * 60)) % 60;
                                long seconds = (int) (difference2 / 1000) % 60;
                                String printDifference2 = "" + hours + ":" + minutes + ":" + seconds;
                                long timePassed = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                long totalDuration = 86400L - timePassed;
                                long totalProgramDurationMilliseconds = playingChannel.epg.programs.get(0).duration * 1000;

                                curProgramDurationIs = totalProgramDurationMilliseconds;
                                int progress = (int) (utils.getProgressPercentage(totalDuration * 1000, totalProgramDurationMilliseconds));
                                progressBar.setProgress(progress);
                                progressBar2.setProgress(progress);

                            } else {

                                // Same day: elapsed is now minus start. Example: start "08:30 PM",
                                // now "09:15 PM" gives 2700 s; with a duration of 3600 s,
                                // getProgressPercentage receives 2700000 and 3600000 ms. The hour,
                                // minute and second split recombines to the same whole seconds.
                                long difference = d2.getTime() - d1.getTime();
                                int hours = (int) (difference / (1000 * 60 * 60));
                                int minutes = (int) (difference / (1000 * 60)) % 60;
                                long seconds = (int) (difference / 1000) % 60;
                                String printDifference1 = "" + hours + ":" + minutes + ":" + seconds;
                                long timePassed = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                                long totalDuration = timePassed;
                                long totalProgramDurationMilliseconds = playingChannel.epg.programs.get(0).duration * 1000;

                                curProgramDurationIs = totalProgramDurationMilliseconds;

                                // Milli seconds to percentage
                                int progress = (int) (utils.getProgressPercentage(totalDuration * 1000, totalProgramDurationMilliseconds));
                                progressBar.setProgress(progress);
                                progressBar2.setProgress(progress);

                            }

                            // Duration is shown in whole minutes, e.g. 3600000 ms as "60 Min".
                            if (curProgramDuration != null) {
                                curProgramDuration.setVisibility(View.VISIBLE);
                                curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                            }
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    // Runs every five seconds on the main thread. When the current programme's end time equals now
    // at minute resolution, a fresh EPG is fetched; since the match lasts the whole minute, each
    // tick in that minute starts a fetch. Progress is then recomputed exactly as in
    // setProgressBarPlease. Errors are printed and the loop reschedules unless destroying is set.
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                // Nothing is computed until a channel with a non-empty cached EPG is playing.
                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar calender = Calendar.getInstance();
                    // refresh EPG when the current program ends
                    if (playingChannel.epg.programs.get(0).t_time_to
                            .equalsIgnoreCase(simpleDateFormat.format(calender.getTime()))) {
                        new Thread(new FetchShortEpgRunnable2(ExoSmartTvPlayerActivity.this,
                                "" + playingChannel.channelId(), playingChannel)).start();
                    }
                        // Midnight handling and percentages follow setProgressBarPlease.
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(calender.getTime());

                        Date d1 = null;
                        Date d2 = null;

                        try {
                            d1 = simpleDateFormat.parse(timeStart);
                            d2 = simpleDateFormat.parse(timeEnd);

                        if ((timeStart.contains("PM") || timeStart.contains("pm")) &&
                                (timeEnd.contains("AM") || timeEnd.contains("am"))) {

                            long difference2 = d1.getTime() - d2.getTime();
                            int hours = (int) (difference2 / (1000 * 60 * 60));
                            int minutes = (int) (difference2 / (1000 * 60)) % 60;
                            long seconds = (int) (difference2 / 1000) % 60;
                            String printDifference = "" + hours + ":" + minutes + ":" + seconds;
                            long timePassed = (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                            long totalDuration = 86400L - timePassed;
                            long totalProgramDurationMilliseconds = playingChannel.epg.programs.get(0).duration * 1000;

                            curProgramDurationIs = totalProgramDurationMilliseconds;
                           int progress = (int) (utils.getProgressPercentage(totalDuration * 1000, totalProgramDurationMilliseconds));
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);

                        } else {
                            long difference = d2.getTime() - d1.getTime();
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int minutes = (int) (difference / (1000 * 60)) % 60;
                            long seconds = (int) (difference / 1000) % 60;
                            String printDifference = "" + hours + ":" + minutes + ":" + seconds;
                            long timePassed = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            long totalDuration = timePassed;
                            long totalProgramDurationMilliseconds = playingChannel.epg.programs.get(0).duration * 1000;

                            curProgramDurationIs = totalProgramDurationMilliseconds;
                            // Milli seconds to percentage
                            int progress = (int) (utils.getProgressPercentage(totalDuration * 1000, totalProgramDurationMilliseconds));
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);
                        }


                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    } catch (ParseException pe) {
                            pe.printStackTrace();
                        }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Run every 5 sec
            if (!destroying)
                new Handler().postDelayed(timerNumber, 5000);
        }
    };

    // Snapped width from the last onCreate; 0 before any instance has been created.
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    // Request 100 reloads categories when none are known, by queuing a null-category download.
    // Request 7 returns from TvGuideActivity and tunes playingChannel again, since onPause
    // released the player.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        switch (requestCode) {
            case 100:
                if (ChannelManager.getCategories().isEmpty()) {
                    downloadMovieList(null, 0, 1);
                }
                break;
            // isInFront is set first because this callback runs before onResume and playStream
            // only prepares the player while it is true.
            case 7: // play channel in TvGuideActivity
                isInFront = true;
                playChannel(playingChannel);
                break;

        }
    }

    // Updates the static connection flags; the read flag is reset on every call.
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;

    }

    // Creates the player with an adaptive track selector, default load control and extension
    // decoders preferred, scaled to fit and drawn on surfaceView. Its listeners show the video
    // size when READY, flash the overlay and schedule a replay on error, and collect tracks at the
    // first rendered frame.
    private void initExoPlayer() {
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        this.mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        // EXTENSION_RENDERER_MODE_PREFER lets extension decoders, when present, take priority over
        // the platform ones.
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
         mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, defaultRenderersFactory, this.mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

        this.mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // Only READY is handled: the label shows "width x height" of the current video format.
            // getVideoFormat() is null when no video track is selected; the exception that follows
            // is caught and the label keeps its old text.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {

                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_READY:
                        if (ExoSmartTvPlayerActivity.this.mExoPlayer != null) {
                            if (ExoSmartTvPlayerActivity.this.channelResolutionTv != null) {
                                try {
                                    Log.d(TAG, "onPlayerStateChanged: " + ExoSmartTvPlayerActivity.this.mExoPlayer.getVideoFormat().width);
                                    Log.d(TAG, "onPlayerStateChanged: " + ExoSmartTvPlayerActivity.this.mExoPlayer.getVideoFormat().height);
                                    videoResolutionIs = ExoSmartTvPlayerActivity.this.mExoPlayer.getVideoFormat().width + " x " + ExoSmartTvPlayerActivity.this.mExoPlayer.getVideoFormat().height;
                                    channelResolutionTv.setText(videoResolutionIs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // On error the overlay flashes for two seconds if hidden, and a replay of
            // playingChannel is scheduled four seconds later while a player and playing channel
            // exist.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called");

                // show channel info
                if (channelInfo.getVisibility() == View.GONE)
                {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                            hideFullEpgLayout();
                        }
                    }, 2000);

                }

                // reconnect if underlying stream is broken
                if (ExoSmartTvPlayerActivity.this.mExoPlayer != null && playingChannel != null) {
                    // playChannel removes this callback first, so the retry cannot pile onto a
                    // channel change.
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


        this.mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }

            // Track mapping is only known once tracks are selected, so it is read at the first
            // rendered frame.
            @Override
            public void onRenderedFirstFrame() {
                Log.e("StalkerProtocol","play");
                MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();

                analyzeTracks(trackInfo);
            }

        });

    }

    // Rebuilds the three track lists, empty when no mapping exists. Every format adds one
    // ExoTrackClass holding its group index, the group array, the renderer index and a label: the
    // bitrate for video, the language for audio and text. Formats of one group share the same
    // group index.
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {

        this.exoSubtitleTrackClasses = new ArrayList<>();
        this.exoAudioTrackClasses = new ArrayList();
        this.exoVideoTrackClasses = new ArrayList<>();
        if (trackInfo == null) {
            return;
        }


        for (int r = 0; r < trackInfo.getRendererCount(); r++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(r);

            for (int j = 0; j < trackGroups.length; j++) {

                TrackGroup group = trackGroups.get(j);

                for (int k = 0; k < group.length; k++) {

                    Format format = group.getFormat(k);

                    // The renderer type decides the list; other types such as metadata are
                    // skipped.
                    switch (mExoPlayer.getRendererType(r)) {

                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = r;
                            this.exoVideoTrackClasses.add(new ExoTrackClass(j, trackGroups, r, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = r;
                            this.exoAudioTrackClasses.add(new ExoTrackClass(j, trackGroups, r, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 caption tracks are left out of the subtitle list.
                            if (!format.sampleMimeType.equals("application/cea-608")) {
                                subtitleRenderIndex = r;
                                this.exoSubtitleTrackClasses.add(new ExoTrackClass(j, trackGroups, r, format.language));
                            }
                            break;


                    }

                }
            }
        }

        // When subtitles exist, an entry with group and renderer -1 and null groups is placed
        // first, so real subtitle tracks start at index 1.
        if (exoSubtitleTrackClasses.size() > 0)
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));

        mTracksReady = true;
    }

    @SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
    public final void  playStream(String cmd) {
        if (this.mExoPlayer == null) {
            this.initExoPlayer();
        }
        mExoPlayer.stop();
        BaseMediaSource videoSource = null;

        // A new OkHttp client and data source factory are built for every stream.
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = client.build();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactroy
                = new DefaultDataSourceFactory(ExoSmartTvPlayerActivity.this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(this, "com.s9h.megatv")));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);


        String type = Uri.parse(cmd).getLastPathSegment();
        if (type.contains("m3u8") || type.contains("m3u") || type.contains("M3U8") || type.contains("M3U")) { // hls
            // This is the MediaSource representing the media to be played.
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            HlsMediaSource hlsMediaSource =
                    new HlsMediaSource.Factory(dataSourceFactroy)
                            .setExtractorFactory(extractorFactory)
                            .createMediaSource(Uri.parse(cmd));
            videoSource = hlsMediaSource;

        } else if (type.contains("mpd") || type.contains("MPD")) { // Dash
            // This is the MediaSource representing the media to be played.
            DashMediaSource dashMediaSource

                    = new DashMediaSource.Factory(dataSourceFactroy).createMediaSource(Uri.parse(cmd));
            videoSource = dashMediaSource;

        } else {
            ProgressiveMediaSource progressiveMediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactroy).createMediaSource(Uri.parse(cmd));

            videoSource = progressiveMediaSource;
        }

        // In the background the source is built but not prepared, leaving the player stopped.
        if (isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    // Release ExoPlayer
    @SuppressWarnings("ConstantConditions")
    public void releasePlayer() {

        // Stop, release and null: the null is what onResume and list clicks test to decide the
        // channel must be tuned again, and the next playStream builds a new player.
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    // These return the lists from the last analyzeTracks, null before the first rendered frame.
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }


    // Remote key dispatch. Search is swallowed; up and down zap only in fullscreen; back leaves
    // fullscreen and is consumed; menu opens the option dialog. The Constants key codes open the
    // guide, cycle the overlay, toggle favorites or zap. Branches are tested in order, so a
    // Constants code equal to an earlier key code never reaches its own branch. Unconsumed keys go
    // to the superclass, where back in preview gets default handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumed so the system search does not open.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;

        // Up is next channel, down previous.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back in preview is not consumed and falls through to the default handling below.
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
                exitFullscreen();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showTVOptionDialog();

            return true;
        } else if (keyCode == Constants.epgCode) {
            // The guide opens for the focused row and returns with request 7, which tunes
            // playingChannel again.
            Intent intent = new Intent(this, TvGuideActivity.class);
            intent.putExtra(CURRENT_CHANNEL, selectedChannel);
            startActivityForResult(intent, 7);
        } else if (keyCode == Constants.infoCode) {
            // In fullscreen the info key cycles: hidden gives overlay plus full EPG panel; overlay
            // without panel adds the panel; both showing hides both.
            if (isFullscreen) {
                if (channelInfo.getVisibility()==View.GONE){
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    // Setting the flag stops the idle timer from rescheduling, so the overlay
                    // stays until the info key hides it.
                    dismissChannelInfoLayout = true;
                } else {
                    if (channelFullEpgLayout != null &&  channelFullEpgLayout.getVisibility() == View.GONE){
                        showFullEpgLayout();
                        dismissChannelInfoLayout = true;
                    } else {
                        channelInfo.setVisibility(View.GONE);
                        hideFullEpgLayout();
                    }
                }
            }
        } else if (keyCode == Constants.favoriteCode) {
            // favorite
            try {
                if (chanList != null && currentChannels != null) {
                    // Fullscreen acts on the playing channel, preview on the focused row. With no
                    // focused row getSelectedItemPosition() is -1, get throws, and the outer catch
                    // ends the handling.
                    final Channel ch = isFullscreen ? playingChannel : currentChannels.get(chanList.getSelectedItemPosition());
                    if (ch != null) {
                        if (isFullscreen) {
                            if (playingChannel != null) {
                                if (favoriteClicked) {
                                    try {
                                        if (favChDatabase != null) {
                                            // In favorites mode removal reloads the list from the
                                            // table so rows stay aligned with currentChannels.
                                            favChDatabase.deleteFavChannel(playingChannel, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                            currentChannels.clear();
                                            currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    if (favChDatabase != null) {
                                        // A duplicate is detected by channel id and server name,
                                        // and only a toast is shown.
                                        if (favChDatabase.checkAlreadyExist(playingChannel.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favChDatabase.insertCatData(playingChannel, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (favoriteClicked) {
                                try {
                                    if (favChDatabase != null) {
                                        favChDatabase.deleteFavChannel(ch, Constants.connectedServerName);
                                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        currentChannels.clear();
                                        currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (favChDatabase != null) {

                                    if (favChDatabase.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Already In Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favChDatabase.insertCatData(ch, Constants.connectedServerName);
                                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        // Refreshes the favorite id list so the list rows show the
                                        // heart icon.
                                        updateFavouriteChIdsList("yes");
                                    }
                                }
                            }

                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.chUpCode) {
            // channel up
            if (isFullscreen) {
                playNextChannel();
            }
        } else if (keyCode == Constants.chDownCode) {
            // channel down
            if (isFullscreen) {
                playPrevChannel();
            }
        }
        // Only search, back in fullscreen and menu return true; every other key also reaches the
        // superclass.
        return super.onKeyDown(keyCode, event);
    }



    // Reloads ChannelManager.favChannelsIdList from the favorites table for the current server;
    // MovieAdapter.getView reads it to show the favorite icon. "yes" (ignoring case) also redraws
    // the list through adapter.
    private void updateFavouriteChIdsList(String status) {
        try {

            if (favChDatabase != null) {
                ChannelManager.favChannelsIdList.clear();
                ChannelManager.favChannelsIdList.addAll(favChDatabase.getFavChannelsIdList(Constants.connectedServerName));
            }
            if (status.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... "+ ChannelManager.favChannelsIdList.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    // Null check because the timers and error handler call this.
    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.GONE);
        }
    }


    // Options for the focused row, available in preview only: one button toggles favorite, one
    // opens the guide, one cancels. The favorite button's label follows whether the channel is
    // already stored for this server.
    private void showTVOptionDialog() {
        try {
            if (isFullscreen || chanList == null || currentChannels == null) {
                return;
            }
            // With no focused row this throws and the outer catch skips the dialog.
            final Channel ch = currentChannels.get(chanList.getSelectedItemPosition());
            final Dialog seriesEpDialog = new Dialog(this);
            View dialogBoxView = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null);
            final Button moviesButton = (Button) dialogBoxView.findViewById(R.id.movies_button);
            final Button seriesButton = (Button) dialogBoxView.findViewById(R.id.series_button);
            final Button cancelButton = (Button) dialogBoxView.findViewById(R.id.cancel_button);

            if (favChDatabase != null) {
                if (favChDatabase.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                    moviesButton.setText("Remove From Favourites");
                } else {
                    moviesButton.setText("Add To Favourites");
                }
            }
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogBoxView);
            // Back and outside touches do not close it; only the three buttons do.
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            }catch (Exception e){
                e.printStackTrace();
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (seriesEpDialog!= null && seriesEpDialog.isShowing()){
                        seriesEpDialog.dismiss();
                    }
                }
            });

            moviesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (chanList == null || currentChannels == null || ch == null) {
                            return;
                        }
                        // Locked channels cannot be added; the dialog stays open.
                        if (ch.isCensored()) {
                            onLongClick = false;
                            Toast.makeText(ExoSmartTvPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        selectedChannelName = ch.channelName();
                        selectedChannelNumber = String.valueOf(ch.channelId());
                        // Outside favorites mode the button toggles; in favorites mode it always
                        // removes and reloads the list from the table.
                        if (!favoriteClicked) {
                            if (favChDatabase != null) {
                                if (favChDatabase.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                                    favChDatabase.deleteFavChannel(ch, Constants.connectedServerName);
                                    Toast.makeText(ExoSmartTvPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favChDatabase.insertCatData(ch, Constants.connectedServerName);
                                    Toast.makeText(ExoSmartTvPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }

                                updateFavouriteChIdsList("yes");
                            }
                        } else {
                            // Delete ChannelData From Fav Channels Table
                            try {
                                if (favChDatabase != null) {
                                    favChDatabase.deleteFavChannel(ch, Constants.connectedServerName);
                                    Toast.makeText(ExoSmartTvPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    currentChannels.clear();
                                    currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                    customeFavoriteAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    updateFavouriteChIdsList("yes");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                    onLongClick = false;
                        // The guide gets selectedChannel, the row whose focus onItemSelected last
                        // reported.
                        if (!isFullscreen && selectedChannel != null) {
                            Intent intent = new Intent(ExoSmartTvPlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                            startActivityForResult(intent, 7);
                        }

                        if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // PIN gate for a locked channel. It plays the row stored in clickedChannelIndex, which a list
    // click or a channel up/down step sets.
    public void showChannelLockDialog() {
        try {

            final Dialog seriesEpDialog = new Dialog(this);
            View dialogBoxView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) dialogBoxView.findViewById(R.id.lock_et);
            final Button okButton = (Button) dialogBoxView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) dialogBoxView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            seriesEpDialog.setContentView(dialogBoxView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (reqET.getText().toString().equals("") ||
                            reqET.getText().toString().isEmpty()) {
                        Toast.makeText(ExoSmartTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        // check entered password correct or not
                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                            // The row is read when OK is pressed, so it is whatever
                            // currentChannels holds at clickedChannelIndex then.
                            Channel channel = currentChannels.get(clickedChannelIndex);

                            playChannel(channel);
                            // dismiss main dialog
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else {
                            Toast.makeText(ExoSmartTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });

            seriesEpDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends the stop log in the background; the result is an empty string and failures are only
    // printed.
    public class setLogStopTask extends AsyncTask<Integer, String, String> {

        protected String doInBackground(Integer... numbers) {
            String rc = "";
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rc;
        }

    }


    // Sends the play log; numbers[0] is the channel id and numbers[1] the link id, so exactly two
    // values must be passed.
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {

        protected String doInBackground(Integer... numbers) {
            String rc = "";

            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), numbers[0], numbers[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rc;
        }
    }

    // Requests a temporary stream link from the server, then tunes to it
    class AsyncTuneRunnable implements Runnable {
        ExoSmartTvPlayerActivity context;
        String cmd;
        String streamUrl;
        Channel ch;

        public AsyncTuneRunnable(ExoSmartTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        /**
         * Re-authenticates when retrying or when no token exists: a new bearer is stored and
         * profiles are requested. Code 0 goes on; code 2 needs a login, done only when the active
         * server uses credentials and followed by a second profile request that must return 0; any
         * other outcome leaves the loop with streamUrl "" and still calls asyncTune.
         */
        @Override
        public void run() {

            streamUrl = "";

            int retry = 0;
            int forbidden_retry = 0;

            do {
                // Get bearer profile etc if no existing auth token
                if (retry != 0 || StalkerThread.getAuth() == null) {

                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());

                    StalkerThread.setAuth(bearer);

                    int rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), bearer, context);

                    // rc 2 with no credentials ends the attempt.
                    if (rc == 2) {
                        if (!StalkerThread.getActiveServer().isCredetialUsed()) {
                            break;
                        }
                        // need to do auth first
                        boolean ok = StalkerProtocol.doAuth(StalkerThread.getMac(),
                                StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword());

                        if (!ok) {
                            break;
                        }
                        rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                StalkerThread.getHost(), bearer, context);
                        if (rc != 0) {
                            break;
                        }
                    } else if (rc != 0) {
                        break;
                    }
                }

                // Up to three link requests in total: the first call, then the loop calls again
                // with urlRetry 1 and 2, and breaks after the third.
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                int urlRetry = 1;
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }

                // A 403 triggers one fresh login and another pass: forbidden_retry 1 sets retry, 2
                // stops, so at most two passes.
                if (StalkerProtocol.getLastError() == 403) {
                    forbidden_retry++;
                    if (forbidden_retry < 2) {
                        retry = 1; // forbidden
                    } else {
                        retry = 0;
                    }
                } else {
                    retry = 0;
                }

            } while (retry != 0);

            // UI work must run on the main thread, so the result is posted back to asyncTune.
            Runnable myRunnable = new Runnable() {
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            };
            context.runOnUiThread(myRunnable);
        }
    }

    // Finishes a temporary-link tune on the UI thread. Results for a channel other than
    // pendingTuneChannel, compared by reference, or arriving while in the background are dropped.
    // A non-zero StalkerProtocol.getLastError() counts as failure and only clears
    // playInFullscreen. Otherwise it plays, sets playingChannel, enters fullscreen if asked,
    // fetches a fresh EPG and logs the play.
    public void asyncTune(Channel channel, String streamUrl) {
        if (channel != pendingTuneChannel || !isInFront)
            return;
        // Failure is judged by the last protocol error, not by whether streamUrl is empty.
        if (StalkerProtocol.getLastError() != 0) { // play failed
            playInFullscreen = false;
            return;
        }

        playStream(streamUrl);
        playingChannel = channel;

        if (playInFullscreen)
            enterFullscreen();
        new Thread(new FetchShortEpgRunnable2(ExoSmartTvPlayerActivity.this, "" + channel.channelId(), channel)).start();


        try {
            new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        playInFullscreen = false;
    }

    // Fetches a short EPG for the focused row on a worker thread; cmd is the channel id as a
    // string. A null reply changes nothing.
    class FetchShortEpgRunnable implements Runnable {
        ExoSmartTvPlayerActivity context;
        String cmd;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable(ExoSmartTvPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {

            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;
            // Cached on the channel from the worker thread; playChannel reuses it for five
            // minutes.
            ch.epg = epg;
            Runnable myRunnable = new Runnable() {
                public void run() {
                    // Replies for rows the focus has already left are dropped, so only the current
                    // row fills the list.
                    if (ch != selectedChannel)
                        return;
                    context.updateShortEPG(epg);
                    if (ch == playingChannel) { // delayed update from channel play
                    }
                }
            };
            context.runOnUiThread(myRunnable);
        }
    }

    // 12-hour clock with AM/PM, shared by the progress code and timerNumber; both run only on the
    // main thread.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    SimpleDateFormat timeDateFormatHour;


    // Like FetchShortEpgRunnable, but the result goes to the overlay through updateShortEPG2
    // without checking which channel is focused or playing.
    class FetchShortEpgRunnable2 implements Runnable {
        ExoSmartTvPlayerActivity context;
        String cmd;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable2(ExoSmartTvPlayerActivity context, String cmd, Channel ch) {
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
            Runnable myRunnable = new Runnable() {
                public void run() {
                    context.updateShortEPG2(epg);
                    if (ch == playingChannel) { // delayed update from channel play
                    }
                }
            };
            context.runOnUiThread(myRunnable);
        }
    }
    // Channel list adapter for category modes; created in onCreate, showLockDialog or
    // onMovieListDownloaded.
    MovieAdapter adapter;
    // FIFO queue of page requests. The head is the one being downloaded while gettingMovieList is
    // true, and onMovieListDownloaded removes it.
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    // Adapter whose count is the category's total, not the loaded size, so unloaded rows exist and
    // show "Loading..." while their page is queued. A row at pos belongs to page pos /
    // maxPageItems: with 14 per page, row 30 requests downloadMovieList(cat, 2, 3). The "*"
    // category reads rows from ChannelManager's full list, any other from its own vector.
    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastId = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also sets the activity's currentCategory, which playNextChannel uses for prefetching.
         */
        public void setCategory(Category c) {
            cat = c;
            currentCategory = c;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        /**
         * Total from the server, so the list can be longer than what is loaded.
         */
        @Override
        public int getCount() {
            return cat.getTotalItems();

        }

        /**
         * Returns null for negative positions and for rows not yet loaded, queuing their page in
         * the second case.
         */
        @Override
        public Object getItem(int pos) {
            if (pos < 0)
                return null;

            if (cat.getId().equalsIgnoreCase("*")) {
                if (pos >= ChannelManager.getChannelList().size() && pos < cat.getTotalItems()) {
                    int page = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return ChannelManager.getChannelList().get(pos);
            } else {
                if (pos >= cat.getChannels().size() && pos < cat.getTotalItems()) {
                    int page = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return cat.getChannels().get(pos);
            }
        }

        /**
         * Records the position as lastId, which onMovieListDownloaded uses on SDK below 19 to
         * restore the selection.
         */
        @Override
        public long getItemId(int position) {
            lastId = position;
            Channel ch;
            if (Build.VERSION.SDK_INT < 19) {
                ch = (Channel) getItem(lastId);
            }
            return position;
        }

        /**
         * Builds one row; recycled views are reset first so old names, icons and logos do not show
         * on a new channel.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.text_item4, parent, false
                );
            }

            TextView chanName = (TextView) convertView.findViewById(R.id.chan_name);
            TextView chanNumber = convertView.findViewById(R.id.chan_number);
            ImageView chanImage = convertView.findViewById(R.id.chan_logo);
            ImageView timeShiftClock = convertView.findViewById(R.id.timeshift_clock);
            ImageView movieLock = convertView.findViewById(R.id.movie_lock);
            ImageView favIcon = convertView.findViewById(R.id.fav_icon);
            // Cancelling the pending Picasso request stops a logo meant for an earlier row from
            // landing in this recycled view.
            chanNumber.setText("");
            Picasso.with(ExoSmartTvPlayerActivity.this).cancelRequest(chanImage);
            chanImage.setImageDrawable(null);
            timeShiftClock.setVisibility(View.GONE);
            movieLock.setVisibility(View.GONE);
            favIcon.setVisibility(View.GONE);

            if (cat.getId().equalsIgnoreCase("*")) {
                if (pos >= ChannelManager.getChannelList().size() && pos < cat.getTotalItems()) {
                    int page = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    chanName.setText("Loading...");
                } else {
                    Channel channel = ChannelManager.getChannelList().get(pos);
                    chanName.setText(channel.channelName());
                    // The number view is shown only when channelNumber() is non-empty.
                    if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                        chanNumber.setVisibility(View.VISIBLE);
                        chanNumber.setText(channel.number());
                    }
                    // Any archive value other than "0" shows the timeshift clock.
                    if (!channel.getArchive().equals("0"))
                        timeShiftClock.setVisibility(View.VISIBLE);
                    else
                        timeShiftClock.setVisibility(View.GONE);

                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2).into(chanImage);
                        } else {
                            Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl()).placeholder(R.drawable.placefinal2).into(chanImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (channel.isCensored())
                        movieLock.setVisibility(View.VISIBLE);
                    else
                        movieLock.setVisibility(View.GONE);

                    // The favorite icon comes from membership of the channel id in
                    // favChannelsIdList.
                    if (favChDatabase != null) {
                        if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                            if (ChannelManager.favChannelsIdList.contains(channel.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);
                            } else {
                                favIcon.setVisibility(View.GONE);
                            }
                        } else
                            favIcon.setVisibility(View.GONE);
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // Same logic as above for categories other than "*", reading the category's own
                // vector.
                if (pos >= cat.getChannels().size() && pos < cat.getTotalItems()) {
                    int page = pos / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    chanName.setText("Loading...");
                } else {
                    Channel channel = (cat.getChannels().get(pos));
                    chanName.setText(channel.channelName());
                    if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                        chanNumber.setVisibility(View.VISIBLE);
                        chanNumber.setText(channel.number());
                    }
                    if (!channel.getArchive().equals("0"))
                        timeShiftClock.setVisibility(View.VISIBLE);
                    else
                        timeShiftClock.setVisibility(View.GONE);

                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ExoSmartTvPlayerActivity.this).load(R.drawable.placefinal2).into(chanImage);
                        } else {
                            Picasso.with(ExoSmartTvPlayerActivity.this).load(channel.logoUrl())
                                    .placeholder(R.drawable.placefinal2).into(chanImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (channel.isCensored())
                        movieLock.setVisibility(View.VISIBLE);
                    else
                        movieLock.setVisibility(View.GONE);

                    if (favChDatabase != null) {
                        if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                            if (ChannelManager.favChannelsIdList.contains(channel.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);
                            } else {
                                favIcon.setVisibility(View.GONE);
                            }
                        } else
                            favIcon.setVisibility(View.GONE);
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }
    }


    // Queues a page request unless an equal one is already queued, then tries to start the queue
    // head.
    public void downloadMovieList(Category cat, int start, int end) {
        // a null category downloads the genre list first
        boolean found = false;
        // Example: two requests for category "5" pages 2 to 3 are equal, so the second is not
        // queued; two null-category requests are always equal whatever their range.
        DownloadItem item = new DownloadItem(cat, start, end);

        for (DownloadItem i : downloads) {
            if (i.equals(item)) {
                Log.d("downloads", "found same download item " + start + " " + end);
                found = true;
                break;
            }
        }

        if (!found) {
            downloads.add(item);
        }
        dequeueDownload();
    }

    // A page range of one category, or the genre list when cat is null.
    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Equal when both categories are null, or when the ids match ignoring case and start and
         * end match; a null against a non-null category is never equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem i = (DownloadItem) o;
                // nulls
                if (i.cat == null && cat == null)
                    return true;

                if ((i.cat != null && cat != null) && i.cat.getId().equalsIgnoreCase(cat.getId())
                        && (i.start == start && i.end == end)) {
                    return true;
                }
            }
            return false;
        }
    }

    // Starts the queue head only when no download is running; gettingMovieList is set before
    // execute so a second call cannot start another.
    void dequeueDownload() {

        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem item = downloads.get(0);
            gettingMovieList = true;
            // Cancel only sets a flag that the retry loop checks at the end of each pass.
            if (currentDownloadTask != null)
                currentDownloadTask.Cancel();
            currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
        }
    }

    // Downloads one queued request in the background and reports to onMovieListDownloaded on the
    // UI thread.
    class DownloadMovieList extends AsyncTask<String, String, String> {
        ExoSmartTvPlayerActivity context;
        Category cat;
        int start;
        int end;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoSmartTvPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Logs in as AsyncTuneRunnable does, then loads either one category's page range or the
         * genre list plus the first category's range. Any login failure returns null, which still
         * leads to onPostExecute. The loop repeats only for a 403 on the genre path and only while
         * not canceled.
         */
        @Override
        protected String doInBackground(String... params) {

            int rc;
            context.gettingMovieList = true;
            int retry = 0;
            int forbidden_retry = 0;
            do {
                // Get bearer profile etc if no existing auth token
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());

                    StalkerThread.setAuth(bearer);

                    rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), bearer, context);

                    if (rc == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            // need to do auth first
                            boolean ok = StalkerProtocol.doAuth(StalkerThread.getMac(),
                                    StalkerThread.getHost(), bearer,
                                    StalkerThread.getActiveServer().getUsername(),
                                    StalkerThread.getActiveServer().getPassword());

                            if (!ok)
                                return null;
                            rc = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread.getHost(), bearer, context);
                            if (rc != 0)
                                return null;
                        } else
                            return null;
                    } else if (rc != 0) {
                        return null;
                    }
                }

                // Category path: a single pass, since retry stays 0.
                if (cat != null) {
                    Vector<Channel> newMovies = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                    // Up to five fetches in total while the result is empty: the first call and
                    // four in the loop, with the counter reaching 4 before the break.
                    channelsRetry1 = 1;
                    while (newMovies.isEmpty()) {
                        newMovies = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }

                    // Appends from this worker thread; a category titled "ALL", ignoring case,
                    // also updates ChannelManager's full list.
                    currentChannels.addAll(newMovies);
                    if(cat.getTitle().equalsIgnoreCase("ALL")){
                        ChannelManager.updateChannelList(newMovies);
                    }
                } else {

                    // Genre path, for requests with a null category.
                    Vector<Category> newCats = StalkerProtocol.getGenres(StalkerThread.getMac(),
                            StalkerThread.getHost(), StalkerThread.getAuth());

                    // Example: 403 on passes one and two sets retry, the third 403 brings
                    // forbidden_retry to 3 and ends the loop.
                    if (StalkerProtocol.getLastError() == 403) {
                        retry = 1;
                        forbidden_retry++;
                        if (forbidden_retry >= 3) {
                            retry = 0;
                        }
                    } else {
                        retry = 0;
                    }


                    // Categories are replaced only when the server returned some; then the first
                    // category's range is fetched with up to five attempts and the task ends.
                    if (!newCats.isEmpty()) { // over ride only if we got new categories
                        ChannelManager.updateCategories(newCats, ExoSmartTvPlayerActivity.this);

                        publishProgress(params);
                        // start downloading the first category list


                        Vector<Channel> newMovies = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), newCats.get(0), start, end);

                        channelsRetry = 1;
                        while (newMovies.isEmpty()) {
                            newMovies = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
                                    StalkerThread.getHost(), StalkerThread.getAuth(), newCats.get(0), start, end);

                            if (channelsRetry > 3) {
                                break;
                            }
                            channelsRetry++;
                        }
                        currentChannels.addAll(newMovies);
                        ChannelManager.updateChannelList(newMovies);

                        return null;
                    }
                }
            } while (retry != 0 && !canceled);

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... text) {


        }

        /**
         * Runs on the UI thread with the task's category, null for a genre download.
         */
        @Override
        protected final void onPostExecute(String msg) {
            context.onMovieListDownloaded(cat);
        }
    }

    Category lastCat;
    int lastIdx;
    boolean sizeKnown;
    // True from dequeueDownload until onMovieListDownloaded, so at most one download task runs at
    // a time.
    boolean gettingMovieList;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;

    // Set in onDestroy; stops timerNumber rescheduling and makes onMovieListDownloaded ignore late
    // results.
    boolean destroying;
    // Kept so only one error dialog shows at a time.
    AlertDialog errorDialog = null;

    // destroying is set first so late callbacks back out; then pending replays, the download task
    // and the player are stopped before the superclass runs.
    @Override
    public void onDestroy() {
        destroying = true;
        reconnectHandler.removeCallbacks(replayRunnable);
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;

        if (currentDownloadThread != null && currentDownloadThread.isAlive())
            currentDownloadThread.stop();
        currentDownloadThread = null;


        // remove player
        releasePlayer();
        super.onDestroy();
    }

    // After a download: the adapter is created on the first load, otherwise refreshed; the
    // finished head leaves the queue and the next request starts. If the protocol reported an
    // error and no error dialog is up, an expired-account or connectivity dialog opens, and
    // dismissing it finishes this screen.
    public void onMovieListDownloaded(Category cat) {
        if (destroying) {
            return;
        }

        try {

            // create adapter first time for adjustment purpose
            if (adapter == null) {
                // new loaded adapter for channels
                if (cat == null && !ChannelManager.getCategories().isEmpty()) {
                    // A genre download has no category, so the first category is shown.
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();

                // On SDK below 19 the adapter is set again and the selection restored from lastId.
                if (Build.VERSION.SDK_INT < 19) {
                    int pos = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }

            }

            // The head is removed and the flag cleared before dequeueDownload, otherwise it would
            // see a running download or start the finished item again.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();


            // Error code 0 means success; nothing more to do.
            if (StalkerProtocol.getLastError() == 0 || (errorDialog != null && errorDialog.isShowing()))
                return;


            // Status 1 gets the expired-account message, any other value the connectivity message.
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // Dismissing the dialog, including by OK, finishes this screen.
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error ");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            // show() can throw when the window is already gone; that failure is ignored.
            try {
                errorDialog.show();
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    // Back in front; tunes playingChannel again when onPause had released the player.
    @Override
    protected void onResume(){
        super.onResume();
        isInFront = true;
        if (mExoPlayer == null && playingChannel != null)
            playChannel(playingChannel);
    }

    // Leaving the screen always drops the player and logs a stop. onResume tunes playingChannel
    // again.
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            // isInFront is cleared first so a link arriving later is dropped, and the replay is
            // removed so it cannot build a new player in the background.
            reconnectHandler.removeCallbacks(replayRunnable);
            releasePlayer();
            new setLogStopTask().execute();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // True while a download task runs or is about to start.
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    // Focused row as last reported by onItemSelected; null before any selection.
    public Channel getSelectedChannel() {
        return selectedChannel;
    }

}
