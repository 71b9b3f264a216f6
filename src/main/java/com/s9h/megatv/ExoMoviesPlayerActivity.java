/*
 * Plays one movie or series episode full-screen with ExoPlayer and drives the whole screen from
 * key events. onCreate reads the intent extras, builds an episode grid when series data is
 * present, starts the stream through playStream and arms several Handler loops: a 500 ms progress
 * ticker, a 20 s clock, and watchdogs that hide the control bar and carry out the seeks built up
 * by key presses. Each playStream call releases the previous player and builds a new one, so the
 * track lists, the resume dialog and the error retries all hang off listener callbacks of the
 * current player. Watch positions are keyed by channelName in a shared NewPlayerDB; they are saved
 * on back press and cleared when playback ends. Episode changes go through background tasks that
 * fetch a stream URL and return it to playStream on the UI thread.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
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
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.s9h.megatv.Adapter.AspectRatioAdapter;
import com.s9h.megatv.Adapter.AvAdapter;
import com.s9h.megatv.Databases.NewPlayerDB;
import com.s9h.megatv.Models.AspectRatio;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.SeasonChannels;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import okhttp3.OkHttpClient;

/**
 * Most state sits in package-private fields that the anonymous runnables, listeners and inner
 * tasks read and write directly. Handler callbacks and player listeners run on the main thread.
 * The background tasks write a few fields, such as movieStreamUrl, and return to the UI thread
 * through onPostExecute or runOnUiThread before anything is played.
 */
public class ExoMoviesPlayerActivity extends Activity {

    private static final String TAG = "ExoMoviesPlayerActivity";
    private IndicatorSeekBar progressBar;
    /**
     * One instance, created in onCreate, is used for every conversion between milliseconds, time
     * labels and seekbar progress in this class.
     */
    private Utilities utils;
    /**
     * Null whenever no player exists. releasePlayer sets it to null and every play method builds a
     * new one, so handlers that can run between streams, such as playControl and the progress
     * ticker, test for null first.
     */
    private SimpleExoPlayer mExoPlayer;
    /**
     * Replaced together with the player in initExoPlayer, so the track dialogs and trackClicked
     * always act on the selector of the player that is currently playing.
     */
    private DefaultTrackSelector mTrackSelector;
    private ImageView btnPause;
    private LinearLayout playerControlsLayout;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    PlayerView playerView;

    /**
     * True from onCreate and onResume until onPause. The play methods prepare the player only
     * while it is true. onResume reads its old value to tell a return from pause apart from the
     * first start, where it is already true.
     */
    private boolean isInFront;
    private boolean mTracksReady = false;

    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    RelativeLayout playerUpperLayout;
    int channelIdIs;
    String catIdIs;
    List<String> series = new ArrayList<String>();
    String movieStreamUrl, orgVodNameIs, vodOrTvSeries, channelName, updatechannelName;
    String cmd = "";
    LinearLayout For_Back_Layout;
    int seasonNumberIs;
    /**
     * Static and public, so every instance shares it. Each play method stores the kind of source
     * it built here, and onPlayerError reads it to pick the other source type for a retry.
     */
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_DASH = "dashvideo";
    private int retryCount = 0;
    /**
     * Counts error retries for the current stream. onPlayerError allows two retries and resets it
     * to 0 on the third failure; onRenderedFirstFrame also resets it once a frame is shown.
     */
    int retryPlayer;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    /**
     * Last non-zero playback position in milliseconds, sampled by the progress ticker. onResume
     * seeks the rebuilt player to this value.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;
    int vId = 0;
    boolean destroying;
    private int videoRenderIndex;
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    /**
     * Rebuilt by analyzeTracks on the first rendered frame of each player. They stay null until
     * that first frame, which is why the dialog click handlers test for null before using them.
     */
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    boolean isTvSeries = false;
    ImageView vodPoster;
    TextView vodNameTv, channelResolutionTv, forwardTimeTV;
    /**
     * Index of the current episode in whichever list is active: series, episodeChannelsList or the
     * vivaVod file list. Next, previous and end-of-stream handling move it by one and then start
     * that entry.
     */
    int episodePos;
    GridView seriesEpGridView;
    ImageView upDownIv;
    /**
     * gridFocusOrNot follows the episode grid's focus and blocks left/right seeking in series
     * mode. checkHandlerRunning is true while channelInfoTimer is scheduled, so startInfoHandler
     * does not post a second copy of it.
     */
    boolean tabletSize, changeDualAudio, gridFocusOrNot, checkHandlerRunning;
    DisplayMetrics metrics;
    private Handler mHandler = new Handler();
    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();
    boolean setAspectRatioFirstTime;
    AspectRatioAdapter aspectRatioAdapter;
    AvAdapter audioAdapter, subAdapter;
    private long lastClickTime = 0;
    /**
     * Seek key presses that come less than this many milliseconds apart count as one run, and a
     * run's step size grows with its press count.
     */
    private long threshHoldDelay = 500;
    /**
     * Static, and overwritten in onCreate with the screen size snapped to 1920/1280 wide and
     * 1080/720 high when the real size is close to those values.
     */
    static int displayWidth, displayHeight;

    /**
     * Static, so the first onCreate creates one NewPlayerDB and later instances reuse it. Keys are
     * channelName strings; stored times are playback positions in milliseconds written as strings.
     */
    static NewPlayerDB playerDB;
    static String PLAYER_PREF_NAME = "playerintro";
    static String PLAYER_PREF_KEY = "playerinfois";
    Dialog dialogIntro;
    MediaController mc;
    boolean paused;
    ImageView playPauseIv;

    private String currentFormatId;
    /**
     * Seek step in seconds for the current press, chosen from incrementCount. It stays 10 unless
     * the left/right keys are pressed in quick succession.
     */
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;

    /**
     * Number of quick seek presses in the current run. It is reset to 0 when a press comes more
     * than threshHoldDelay after the previous one, and it decides the step size.
     */
    private int incrementCount = 0;
    /**
     * Direction of the vivaVod episode list. When true, next means episodePos + 1; when false,
     * next, previous and end-of-stream all step the other way.
     */
    boolean isAscendingOrder;
    TextView vodDateTv;
    String videoResolutionIs;
    AlertDialog downDialog;
    int seekTimeIs;

    /**
     * Writes the clock label as hours:minutes followed by weekday, day, month and year in the
     * default locale. It then re-posts itself on a new main-thread Handler every 20 s until
     * destroying is set. onCreate draws the first text itself and schedules the first run 20 s
     * later.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(df.format(c.getTime()) + " | " + df2.format(c.getTime()));
                }

                if (!destroying) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(setDateTime, 20000);
                }
            } catch (Exception ex) {
                Log.d("Neva", "Exception in setTime");
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet is a resource boolean, so its value follows the device's resource qualifiers.
        // Later it decides whether hideActionBar does anything.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        UiModeManager uim = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);
        // Smart-TV detection picks a separate layout. Both layouts need every view ID looked up
        // below, because lookups such as upDownIv and For_Back_Layout are used at once without a
        // null test.
        if (HomeActivity.isItSmartTv(uim, metrics.densityDpi)) {
            setContentView(R.layout.activity_exo_movies_player_tv);
        } else {
            setContentView(R.layout.activity_exo_movies_player);
        }

        progressBar = findViewById(R.id.progressBar);

        upDownIv = findViewById(R.id.ud_iv);
        upDownIv.setVisibility(View.GONE);


        // After 1 s the seekbar is set to match its parent's width. The cast requires its parent
        // to be a LinearLayout; any other parent throws a ClassCastException on the main thread,
        // because nothing catches it here.
        Handler mHandler1 = new Handler();
        mHandler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        progressBar.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);

        playPauseIv = findViewById(R.id.play_pause_img);
        playPauseIv.setImageResource(R.drawable.startplay);
        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);

        btnPause = findViewById(R.id.btnply);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        For_Back_Layout = findViewById(R.id.forward_backward_layout);
        // The seek-preview overlay starts hidden. Its visibility tells the progress ticker to stop
        // overwriting the seekbar, and tells the seek methods whether a seek run is already under
        // way.
        For_Back_Layout.setVisibility(View.GONE);

        forwardTimeTV = findViewById(R.id.sec_forward);
        channelResolutionTv = findViewById(R.id.channel_resolution);

        // Resets per-instance state. executeOnlyOncePlease set to true lets the first rendered
        // frame offer the resume dialog. The selected audio and subtitle indices live in static
        // Constants fields, so they are cleared here for the new playback.
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        isTvSeries = false;
        isInFront = true;
        checkHandlerRunning = false;
        setAspectRatioFirstTime = true;

        fastForwardTimeIs = 10;
        fastBackwardTimeIs = 10;
        incrementCount = 0;
        isAscendingOrder = true;
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        float density = displayMetrics.density;

        Log.d(TAG, "metrics density: " + density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights strictly between 1000 and 1400 become 1080, and those strictly between 650 and
        // 800 become 720. For example 1200 becomes 1080 and 768 becomes 720, while 1440 is kept as
        // it is.
        ExoMoviesPlayerActivity.displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        if (displayHeight > 1000 && displayHeight < 1400) {
            ExoMoviesPlayerActivity.displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            ExoMoviesPlayerActivity.displayHeight = 720;
        }

        ExoMoviesPlayerActivity.displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths from 1851 to 1999 become 1920, and those from 1201 to 1349 become 1280. For
        // example 1900 becomes 1920; 1366 is kept because it is above 1349.
        if (displayWidth > 1850 && displayWidth < 2000) {
            ExoMoviesPlayerActivity.displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            ExoMoviesPlayerActivity.displayWidth = 1280;
        }


        playerView = findViewById(R.id.playerView);
        // The built-in controller is off. This activity draws its own seekbar, labels and
        // overlays, and drives them from key events and the progress ticker.
        playerView.setUseController(false);

        subtitles = findViewById(R.id.subtitle);
        subtitles.setVisibility(View.GONE);
        // Subtitles start hidden and appear only when the subtitle dialog picks an entry other
        // than position 0. The style is white text with a transparent background and window and no
        // edge effect.
        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT, 0, Color.WHITE, null));

        Log.d(TAG, "onCreate: " + ((displayWidth * 9) / 16));

        // Draws the clock once at once, then leaves refreshing to setDateTime. Any exception here,
        // for example from a missing label, is only printed and onCreate goes on.
        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(df.format(c.getTime()) + " | " + df2.format(c.getTime()));
            Handler mHandler = new Handler();
            mHandler.postDelayed(setDateTime, 1000 * 20);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (playerDB == null) {
            playerDB = new NewPlayerDB(this);
        }

        seriesEpGridView = findViewById(R.id.series_episodes_gridview);
        try {
            // All extras are read inside one try. If getExtras() returns null or the season lookup
            // fails, the rest of this block, including the episode grid setup, is skipped and
            // onCreate continues below.
            if (getIntent().getExtras().containsKey("vivaCatId"))
                catIdIs = getIntent().getExtras().getString("vivaCatId");

            if (getIntent().getExtras().containsKey("vivaChId"))
                channelIdIs = getIntent().getExtras().getInt("vivaChId");

            if (getIntent().getExtras().containsKey("cmd"))
                cmd = getIntent().getExtras().getString("cmd");

            if (getIntent().getExtras().containsKey("epPos"))
                episodePos = getIntent().getExtras().getInt("epPos");

            if (getIntent().getExtras().containsKey("seasonNo"))
                seasonNumberIs = getIntent().getExtras().getInt("seasonNo");

            if (getIntent().getExtras().containsKey("seasonNameNumberIs"))
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");


            // The "series" extra holds episode labels. Clicking a cell passes cmd and the label to
            // getTvSeriesTempLinkTask, which fetches a stream URL and calls playStream. When cmd
            // is empty, a click only logs the label.
            if (getIntent().getExtras().containsKey("series")) {
                series = getIntent().getExtras().getStringArrayList("series");

                // More than 14 episodes shows the up/down arrow image next to the grid.
                if (series.size() > 14)
                    upDownIv.setVisibility(View.VISIBLE);

                MyStalkerAdapter seriesEpadapter = new MyStalkerAdapter(this, R.layout.series_player_listitems1, series);
                seriesEpGridView.setAdapter(seriesEpadapter);
                seriesEpGridView.setSelection(episodePos);
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Log.d(TAG, "onItemClick: " + series.get(position));
                            if (cmd != null && !cmd.isEmpty()) {
                                episodePos = position;
                                new getTvSeriesTempLinkTask().execute(cmd, series.get(position));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // While the grid has focus, the seekbar thumb is hidden and fastForwardPlease and
                // fastBackwardPlease return early in series mode.
                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            gridFocusOrNot = true;
                            progressBar.hideThumb(true);
                        } else {
                            gridFocusOrNot = false;
                            progressBar.hideThumb(false);
                        }
                    }
                });

                // Starts the episode at episodePos by simulating a click. isTvSeries set to true
                // makes onCreate skip its own playStream(movieStreamUrl), so only the episode
                // plays. getChildAt can return null before layout, but AdapterView still passes
                // the position to the listener.
                try {
                    isTvSeries = true;
                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                } catch (Exception ex1) {
                }
            }

            // For M3U series the episodes come from the season that
            // ChannelManager1.seasonChannelsHashMap stores under seasonNo. A missing season makes
            // getEpisodes() throw, which abandons the rest of the extras block.
            if (getIntent().getExtras().containsKey("isM3uSeries") && getIntent().getExtras().getBoolean("isM3uSeries")) {
                episodeChannelsList.clear();
                SeasonChannels seasonChannels = (SeasonChannels) ChannelManager1.seasonChannelsHashMap.get(getIntent().getExtras().getInt("seasonNo"));

                for (int y = 0; y < seasonChannels.getEpisodes().size(); y++) {
                    episodeChannelsList.add(seasonChannels.getEpisodes().get(y));
                }

                if (episodeChannelsList.size() > 14)
                    upDownIv.setVisibility(View.VISIBLE);

                // TV devices get their own row layout, which MyM3uAdapter inflates in place of the
                // phone layout.
                if (HomeActivity.isItSmartTv(uim, metrics.densityDpi)) {
                    myM3uadapter = new MyM3uAdapter(this, R.layout.series_player_listitems1_tv, episodeChannelsList);
                } else {
                    myM3uadapter = new MyM3uAdapter(this, R.layout.series_player_listitems1, episodeChannelsList);
                }

                seriesEpGridView.setAdapter(myM3uadapter);
                seriesEpGridView.setSelection(episodePos);
                seriesEpGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Builds the episode URL from the server name, "/series/", the user
                            // name, the password, and the episode id with its extension. For
                            // example, episode id 42 with extension mkv ends in "/42.mkv". The
                            // episode is played at once, with no background request.
                            String vodUrl = Constants.ServerName + "/series/" + Constants.ServerUserName + "/" + Constants.ServerPassword
                                    + "/" + episodeChannelsList.get(position).getEpisodeId() + "." + episodeChannelsList.get(position).getEpisodeExt();

                            movieStreamUrl = vodUrl;
                            episodePos = position;
                            // Resume key for this episode, formed by plain concatenation: name
                            // "Show", season 2 and episode number 5 give "Show25".
                            channelName = orgVodNameIs + seasonNumberIs + episodeChannelsList.get(position).getEpisodeNum();

                            playStream(movieStreamUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                seriesEpGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            gridFocusOrNot = true;
                            progressBar.hideThumb(true);
                        } else {
                            gridFocusOrNot = false;
                            progressBar.hideThumb(false);
                        }
                    }
                });

                try {
                    isTvSeries = true;
                    // The listener runs synchronously here, so for M3U series the episode starts
                    // during onCreate, before the lines below.
                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                } catch (Exception ex) {
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);

        // Read after the episode blocks, so for M3U series it replaces the URL that the first grid
        // click stored. onResume restarts whatever this field holds when it returns from a pause.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);
        String desc = getIntent().getStringExtra("description");

        if (desc != null)
            if (desc.isEmpty()) {

            }

        // channelName is the key for saved positions. Here it comes from the "name" extra, or ""
        // when that extra is missing, and it replaces whatever the first M3U grid click set.
        if (getIntent().getExtras().containsKey("name"))
            channelName = getIntent().getStringExtra("name");
        else
            channelName = "";

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
        }


        // "series" (any case) turns on episode navigation and the grid-focus seek block; anything
        // else, including the default "vod", leaves them off.
        if (getIntent().getExtras().containsKey("vodOrSeries"))
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        else
            vodOrTvSeries = "vod";

        Log.d(TAG, "onCreate: " + episodePos);

        try {
            // The poster is loaded at 150×200 with a placeholder while it loads; without a "logo"
            // extra only the placeholder is shown, fitted to the view.
            if (getIntent().getExtras().containsKey("logo")) {
                String logoUrl = getIntent().getExtras().getString("logo");
                Picasso.with(this)
                        .load(logoUrl)
                        .resize(150, 200)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(vodPoster);
            } else {
                Picasso.with(this)
                        .load(R.drawable.placeholderblue1)
                        .fit()
                        .into(vodPoster);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Hides the seekbar's value bubble six times, 50 ms apart, starting 100 ms from now.
        // checkPlease stops re-posting once execute5Times reaches 5.
        execute5Times = 0;
        Handler mHandler111 = new Handler();
        mHandler111.postDelayed(checkPlease, 100);

        Handler mHandler11 = new Handler();
        mHandler11.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView sample100_iv = findViewById(R.id.sample100_img);
                sample100_iv.setVisibility(View.GONE);
            }
        }, 1000);


        utils = new Utilities();

        // Only plain movies start here; both series paths already started or requested their
        // episode through the grid click.
        if(isTvSeries == false)
            playStream(movieStreamUrl);

        // The seekbar works on a 0–100 scale, which the ticker and the seek previews fill through
        // Utilities.
        progressBar.setProgress(0);

        progressBar.setMax(100);
        // Starts the 500 ms ticker once. It re-posts itself, so calling this again would run a
        // second ticker on the same handler.
        updateProgressBar();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only changes made by the user seek, so the ticker's own setProgress calls do not
                // move playback. progress + 1 is turned into milliseconds against the current
                // duration. The labels are then refreshed at once, and the current label is capped
                // at the total.
                if (seekParams.fromUser) {
                    long totalDuration = mExoPlayer.getDuration();

                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    // forward or backward to certain seconds
                    int currentPosition = utils.progressToTimer(seekParams.progress + 1, totalDuration);
                    mExoPlayer.seekTo(currentPosition);

                    long totalDuration1 = mExoPlayer.getDuration();
                    long currentDuration = mExoPlayer.getCurrentPosition();

                    // Displaying Total Duration time
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                    // Displaying time completed playing
                    if (currentDuration > totalDuration1)
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration1));
                    else
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });


        // By all means avoid system bars, so user can watch video without any
        // disruptions.



        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Whenever the navigation bar or the status bar becomes visible again,
                        // hideActionBar runs; it does something only on tablets.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            hideActionBar();
                        }
                    }
                });

        try {
            // Sent once per onCreate with the intent's vId and URL, in the background. Errors are
            // printed inside the task.
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addAllAvailableSizesToAspectRation();

    }

    /**
     * Order matters: index i is the row position in the aspect-ratio dialog, and its click handler
     * maps positions 0 to 4 by number to these same five resize modes.
     */
    private void addAllAvailableSizesToAspectRation() {
        try {
            aspectRatioSizes.clear();
            aspectRatioSizes.add(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            aspectRatioSizes.add(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            aspectRatioSizes.add(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            aspectRatioSizes.add(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
            aspectRatioSizes.add(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        Log.d(TAG, "updateProgressBar: called...");

        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Every 500 ms copies position and duration into the labels and the seekbar. While the seek
     * overlay is visible it skips the update, so the previewed target stays on screen. A negative
     * (unknown) duration counts as 0, and the current label is capped at the total; for example,
     * position 95 s with duration 90 s shows 90 s.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    if (mExoPlayer != null) {
                        long totalDuration = mExoPlayer.getDuration();
                        long currentDuration = mExoPlayer.getCurrentPosition();

                        if (mExoPlayer.getDuration() < 0)
                            totalDuration = 0;

                        currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = utils.milliSecondsToTimer(totalDuration);

                        // Displaying Total Duration time
                        songTotalDurationLabel.setText("" + totalDurationTime);
                        // Displaying time completed playing
                        if (currentDuration > totalDuration)
                            songCurrentDurationLabel.setText("" + totalDurationTime);
                        else
                            songCurrentDurationLabel.setText("" + currentDurationTime);

                        try {
                            // Zero is ignored, so a freshly prepared player does not overwrite the
                            // last real position that onResume would seek back to.
                            if (mExoPlayer.getCurrentPosition() != 0L) {
                                currentSeekTime = mExoPlayer.getCurrentPosition();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Updating progress bar
                        int progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));
                        progressBar.setProgress(progress);
                        // The bubble text is the seekbar library's ${PROGRESS} placeholder
                        // followed by the formatted current time.
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                    }
                }

                // Running this thread after 500 milliseconds
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    int execute5Times = 0;

    /**
     * Runs six times in total: with execute5Times at 0 to 4 it re-posts itself 50 ms later, and
     * the run at 5 only hides the bubble and stops.
     */
    Runnable checkPlease = new Runnable() {
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);

            if (execute5Times < 5) {
                Handler mHandler = new Handler();
                mHandler.postDelayed(checkPlease, 50);
            }
            execute5Times++;
        }
    };

    String currentDurationTime = "", totalDurationTime = "";


    /**
     * Calls HomeActivity.hideActionBar only when the isTablet resource is true; on other devices
     * it does nothing.
     */
    void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();

        return super.onTouchEvent(event);
    }

    int selectedTrackIs;
    private SubtitleView subtitles;

    /**
     * Builds a dialog that lists getSubtitleTracks() through AvAdapter. Position 0 is the
     * "disable" entry that analyzeTracks puts first: clicking it disables the text renderer and
     * hides the subtitle view. Any other position forces the renderer to that entry's group, shows
     * the view, and marks only that entry as selected.
     */
    public void showSubtitleDialog() {
        try {

            final Dialog serverConfigDialog = new Dialog(this);
            View popupView = getLayoutInflater().inflate(R.layout.subtitle_listview, null);

            ListView subtitleListView = popupView.findViewById(R.id.series_ep_listview);

            serverConfigDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            serverConfigDialog.setContentView(popupView);

            try {
                //making transparent dialog box.
                serverConfigDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            subAdapter = new AvAdapter(this, getTrackSelector(), getSubtitleTracks());

            subtitleListView.setAdapter(subAdapter);

            subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Before the first frame is rendered the list is still null. The click
                        // then does nothing, and the adapter is not refreshed either.
                        if (getSubtitleTracks() == null || getSubtitleTracks().isEmpty()) {
                            return;
                        } else {
                            Constants.selectedSubtitleTrackIs = position;

                            ExoTrackClass exoTrackClass = getSubtitleTracks().get(position);

                            // A null TrackGroupArray marks the disable entry, which carries group
                            // index -1 and renderer index -1.
                            TrackGroup trackGroup = exoTrackClass.getTrackGroups() == null ? null : exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex());

                            if (trackGroup == null) {
                                // Disable the subtitle
                                trackClicked(-1, (TrackGroupArray) null, subtitleRenderIndex);
                                setCurrentTrackId("-1");

                                Log.d(TAG, "onItemClick: if called...");
                            } else {
                                Log.d(TAG, "onItemClick: else called..." + exoTrackClass.getTrackGroupIndex() + " " + exoTrackClass.getTrackGroups() + " " + exoTrackClass.getRendererIndex());
                                // Enable the subtitle
                                trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            }

                            // Selection marks are exclusive: the clicked entry stores its
                            // position, every other entry gets -1, and notifyDataSetChanged then
                            // redraws the rows.
                            exoTrackClass.setSelectedItemIs(position);

                            for (int y = 0; y < getSubtitleTracks().size(); y++) {
                                ExoTrackClass exoTrackClass1 = getSubtitleTracks().get(y);
                                if (y != position) {
                                    exoTrackClass1.setSelectedItemIs(-1);
                                }
                            }

                            if (position == 0) {
                                subtitles.setVisibility(View.GONE);
                            } else {
                                subtitles.setVisibility(View.VISIBLE);
                            }
                        }

                        if (subAdapter != null) {
                            subAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            serverConfigDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Lists the five resize modes. The first time it opens, the list is built and row 0 is marked,
     * matching the FIT mode that initExoPlayer sets. Later openings reuse the list, so the last
     * choice stays marked.
     */
    public void showAspectRatioDialog() {
        try {

            final Dialog serverConfigDialog = new Dialog(this);
            View popupView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);

            ListView aspectRatioListView = popupView.findViewById(R.id.series_ep_listview);

            serverConfigDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            serverConfigDialog.setContentView(popupView);

            try {
                //making transparent dialog box.
                serverConfigDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (setAspectRatioFirstTime) {
                loadAndSelectAspectRatioPlease();
                aspectRatiosList.get(0).setItemSelected(0);
                setAspectRatioFirstTime = false;
            }

            aspectRatioAdapter = new AspectRatioAdapter(aspectRatiosList, this);
            aspectRatioListView.setAdapter(aspectRatioAdapter);

            aspectRatioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Rebuilding resets every entry to -1 before the clicked one is marked, so
                        // exactly one row is marked at a time.
                        loadAndSelectAspectRatioPlease();

                        aspectRatiosList.get(position).setItemSelected(position);

                        if (position == 0) {
                            // Fit
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        } else if (position == 1) {
                            // Fill
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        } else if (position == 2) {
                            // Zoom
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        } else if (position == 3) {
                            // Fixed width
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        } else if (position == 4) {
                            // Fixed height
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                        }

                        if (aspectRatioAdapter != null) {
                            aspectRatioAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            serverConfigDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Creates one AspectRatio per entry of aspectRatioSizes, in the same order, all unselected
     * (-1). The old objects are dropped from the shared Vector.
     */
    private void loadAndSelectAspectRatioPlease() {
        try {
            aspectRatiosList.clear();
            for (int i = 0; i < aspectRatioSizes.size(); i++) {
                AspectRatio aspectRatio = new AspectRatio(aspectRatioSizes.get(i), -1);
                aspectRatiosList.add(aspectRatio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the subtitle dialog, but analyzeTracks adds no disable entry for audio. So every row
     * carries a real group and selects a group override on the audio renderer.
     */
    public void showAudioTrackDialog() {
        try {

            final Dialog audioTrackDialog = new Dialog(this);
            View popupView = getLayoutInflater().inflate(R.layout.audio_track_listview, null);

            ListView audioTrackListView = popupView.findViewById(R.id.series_ep_listview);

            audioTrackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            audioTrackDialog.setContentView(popupView);

            try {
                //making transparent dialog box.
                audioTrackDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioAdapter = new AvAdapter(this, getTrackSelector(), getAudioTracks());

            audioTrackListView.setAdapter(audioAdapter);

            audioTrackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        if (getAudioTracks() == null || getAudioTracks().isEmpty()) {
                            return;
                        } else {
                            Constants.selectedAudioTrackIs = position;

                            ExoTrackClass exoTrackClass = getAudioTracks().get(position);

                            TrackGroup trackGroup = exoTrackClass.getTrackGroups() == null ? null : exoTrackClass.getTrackGroups().get(exoTrackClass.getTrackGroupIndex());

                            if (trackGroup == null) {
                                // Disable the track
                                trackClicked(-1, (TrackGroupArray) null, -1);
                                setCurrentTrackId("-1");
                            } else {
                                // Enable the selected audio track
                                trackClicked(exoTrackClass.getTrackGroupIndex(), exoTrackClass.getTrackGroups(), exoTrackClass.getRendererIndex());
                                setCurrentTrackId(trackGroup.getFormat(0).id);
                            }

                            exoTrackClass.setSelectedItemIs(position);

                            for (int y = 0; y < getAudioTracks().size(); y++) {
                                ExoTrackClass exoTrackClass1 = getAudioTracks().get(y);
                                if (y != position)
                                    exoTrackClass1.setSelectedItemIs(-1);
                            }
                        }

                        if (audioAdapter != null)
                            audioAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


            audioTrackDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCurrentTrackId(String id) {
        this.currentFormatId = id;
    }


    /**
     * A group index of -1 disables the renderer. Otherwise the renderer is enabled and forced to
     * track 0 of the chosen group through a SelectionOverride, so only a group's first format can
     * be picked this way, even though analyzeTracks lists every format. Parameters are built on
     * the current ones, so settings for other renderers stay as they were.
     */
    private void trackClicked(int groupIndex, TrackGroupArray groups, int rendererIndex) {
        if (groupIndex == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(rendererIndex, true));
        } else {
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(rendererIndex, false).setSelectionOverride(rendererIndex, groups, override));
        }
    }




    /**
     * Opened by the MENU key. Each button opens its own dialog on top; the menu itself closes only
     * through its exit button or the usual dialog cancel.
     */
    public void playerMenuDialog() {
        try {

            final Dialog seriesEpDialog = new Dialog(this);
            View popupView = getLayoutInflater().inflate(R.layout.player_menu, null);

            Button audioTrackBt = popupView.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = popupView.findViewById(R.id.subtitle_track_bt);
            Button aspectRatioBt = popupView.findViewById(R.id.aspect_ratio_bt);
            Button exitBt = popupView.findViewById(R.id.exit_bt);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(popupView);

            try {
                //making transparent dialog box.
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            aspectRatioBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAspectRatioDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (seriesEpDialog != null && seriesEpDialog.isShowing())
                            seriesEpDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });


            seriesEpDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //To Dismiss app...
            // While the controls are showing, the first back press only hides both overlays and is
            // consumed. dismissChannelInfoLayout stops the info watchdog from re-posting itself.
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView sample100_iv = findViewById(R.id.sample100_img);
                sample100_iv.setVisibility(View.GONE);

                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.GONE);
                checkHandlerRunning = false;
                dismissChannelInfoLayout = true;

                return true;
            } else {
                try {
                    // Setting destroying here stops the ticker and clock loops even before
                    // onDestroy runs.
                    destroying = true;
                    String channelName = this.channelName;
                    long currentPosition = mExoPlayer.getCurrentPosition();

                    Log.d(TAG, "back: " + channelName + " " + currentPosition + " " + mExoPlayer.getDuration());

                    // With a known duration, a position in the last minute deletes the saved
                    // entry; otherwise the position is updated or added, but only beyond 60 s.
                    // Example with duration 5,400,000 ms: position 5,350,000 is at least
                    // 5,340,000, so the entry is removed; position 30,000 saves nothing; position
                    // 600,000 is stored.
                    if (mExoPlayer.getDuration() >= 0) {
                        if (currentPosition >= (mExoPlayer.getDuration() - 1000 * 60) && mExoPlayer.getDuration() != -1) {
                            if (playerDB.checkExist().contains(channelName))
                                playerDB.removeMovie(channelName);

                            Log.d(TAG, "onKeyDown: last minute...");

                        } else if (playerDB.checkExist().contains(channelName)) {
                            Log.d(TAG, "onKeyDown: update timing " + currentPosition);
                            if (currentPosition > (1000 * 60))
                                playerDB.updateMovie(channelName, String.valueOf(currentPosition));
                        } else {
                            Log.d(TAG, "onKeyDown: add timing " + currentPosition);
                            if (currentPosition > (1000 * 60))
                                playerDB.addMovie(channelName, String.valueOf(currentPosition), String.valueOf(mExoPlayer.getDuration()));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                playerMenuDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            startInfoHandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            playControl();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            fastBackwardPlease();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            fastForwardPlease();
        } else if (keyCode == Constants.playCode || keyCode == Constants.pauseCode || keyCode == Constants.stopCode) {
            // no own handling for these keys
        } else if (keyCode == Constants.fastForward) {
            try {
                fastForwardPlease();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == Constants.fastRewind) {
            try {
                fastBackwardPlease();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == Constants.nextProgram) {
            try {
                playNextProgramPlease();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == Constants.prevProgram) {
            try {
                playPreviousProgramPlease();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (keyCode == Constants.infoCode) {

        }

        // Keys not consumed above, back among them once progress is saved, reach the default
        // handler, so back still closes the activity through the platform's usual handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps one episode back in up to three separate sources. The vivaVod file list from
     * ChannelManager is fetched through TVSerialDownloader. The M3U and Stalker episodes are
     * replayed through the grid's click listener. Whenever a step would leave a list, episodePos
     * is put back to its old value.
     */
    private void playPreviousProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList == null || vodFileList.isEmpty()) {

                        } else {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            episodePos = episodePos - 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            if (episodePos >= 0) {
                                if (catIdIs != null) {
                                    // catIdIs must be set for a download; without it episodePos
                                    // still moves but nothing is played.
                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                    groupChannelDownloader.execute();
                                }
                            } else {
                                episodePos = episodePos + 1;
                            }
                        }
                    } else {
                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList == null || vodFileList.isEmpty()) {

                        } else {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            if (episodePos < vodFileList.size()) {
                                if (catIdIs != null) {
                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                    groupChannelDownloader.execute();
                                }
                            } else {
                                episodePos = episodePos - 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (vodOrTvSeries.equalsIgnoreCase("series")) {

                // Local Episode series...
                if (getIntent().getExtras().containsKey("isM3uSeries") && getIntent().getExtras().getBoolean("isM3uSeries")) {
                    if (episodeChannelsList == null || episodeChannelsList.isEmpty()) {

                    } else {
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos - 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos >= 0) {
                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        } else {
                            episodePos = episodePos + 1;
                        }
                    }
                }

                // Load Series from Stalker...
                if (getIntent().getExtras().containsKey("series") && ((!cmd.isEmpty() && cmd != null) || !series.isEmpty())) {
                    if (cmd == null || cmd.isEmpty()) {

                    } else if (series == null || series.isEmpty()) {

                    } else {
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos - 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos >= 0) {
                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        } else {
                            episodePos = episodePos + 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Steps one episode forward in the same three sources as playPreviousProgramPlease. With
     * isAscendingOrder false, the vivaVod list is walked toward index 0.
     */
    private void playNextProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList == null || vodFileList.isEmpty()) {

                        } else {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            episodePos = episodePos + 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            if (episodePos < vodFileList.size()) {
                                if (catIdIs != null) {
                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                    groupChannelDownloader.execute();
                                }
                            }
                        }
                    } else {
                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (vodFileList == null || vodFileList.isEmpty()) {

                        } else {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            episodePos = episodePos - 1;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                            if (episodePos >= 0) {
                                if (catIdIs != null) {
                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                    groupChannelDownloader.execute();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (vodOrTvSeries.equalsIgnoreCase("series")) {

                // Local Episode series...
                if (getIntent().getExtras().containsKey("isM3uSeries") && getIntent().getExtras().getBoolean("isM3uSeries")) {
                    if (episodeChannelsList == null || episodeChannelsList.isEmpty()) {

                    } else {
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos + 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos < episodeChannelsList.size()) {
                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    }
                }

                // Load Series from Stalker...
                if (getIntent().getExtras().containsKey("series") && ((!cmd.isEmpty() && cmd != null) || !series.isEmpty())) {
                    if (cmd == null || cmd.isEmpty()) {

                    } else if (series == null || series.isEmpty()) {

                    } else {
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        episodePos = episodePos + 1;
                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                        if (episodePos < series.size()) {
                            try {
                                if (seriesEpGridView != null) {
                                    isTvSeries = true;
                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                }
                            } catch (Exception ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A press only moves a preview. It subtracts the step from backwardTime (in seconds) and shows
     * the target time and progress. The real seek happens in channelSeekbarInfoTimer once presses
     * stop for 1 s. With presses under 500 ms apart, presses 1–6 step 10 s, 7–11 step 30 s, 12–21
     * step 60 s, and later presses 120 s.
     */
    private void fastBackwardPlease() {
        try {
            if (mExoPlayer != null) {

                // While the episode grid has focus in series mode, left/right move through the
                // grid and do not seek.
                if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                    return;
                }

                // The grid is made unfocusable so further left/right keys stay with the activity;
                // channelSeekbarInfoTimer makes it focusable again after the seek.
                seriesEpGridView.setFocusable(false);

                // Switching direction drops the other direction's pending amount, so a run is
                // always either all forward or all backward.
                forwardTime = 0;
                isForward = false;
                isBackward = true;

                startInfoHandler();
                if (progressBar != null)
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastBackwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastBackwardTimeIs = 30;
                    } else if (incrementCount >= 11 && incrementCount <= 20) {
                        fastBackwardTimeIs = 60;
                    } else {
                        fastBackwardTimeIs = 120;
                    }
                } else {
                    fastBackwardTimeIs = 10;
                    incrementCount = 0;

                }

                Log.d(TAG, "fastBackwardPlease: less then 0.5 seconds " + fastBackwardTimeIs + " " + incrementCount);

                incrementCount = incrementCount + 1;
                lastClickTime = SystemClock.elapsedRealtime();
                // With the overlay already open the run continues and only the timestamp moves.
                // Otherwise this press opens the overlay and starts the 100 ms watchdog.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastSeekbarShowing = SystemClock.uptimeMillis();

                    backwardTime = backwardTime - fastBackwardTimeIs;
                    // Target = current position plus backwardTime in milliseconds. For example,
                    // 120,000 ms with backwardTime -30 gives 90,000 ms; a target of 0 or below
                    // shows 0:00 and zero progress.
                    long time = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                    if (time > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(time) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) (utils.getProgressPercentage(time, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(time));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(time));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = 0;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        songCurrentDurationLabel.setText("" +"0:00");
                    }
                } else {
                    // Cleared so the watchdog keeps re-posting itself until presses stop for a
                    // full second.
                    dismissSeekbarInfoLayout = false;
                    Handler handler = new Handler();
                    handler.postDelayed(channelSeekbarInfoTimer, 100);

                    lastSeekbarShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    backwardTime = backwardTime - fastBackwardTimeIs;
                    long time = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                    if (time > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(time) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) (utils.getProgressPercentage(time, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(time));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(time));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = 0;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        songCurrentDurationLabel.setText("" + "0:00");
                    }


                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * forwardTime and backwardTime build up seconds over a run, with backwardTime counting down
     * below zero. The watchdog turns them into a seek and zeroes both.
     */
    boolean executeOnlyOncePlease, isForward, isBackward;
    int forwardTime, backwardTime;

    /**
     * Forward counterpart of fastBackwardPlease, with the same step schedule. Here the preview is
     * capped at the duration, not at zero.
     */
    private void fastForwardPlease() {
        try {
            if (mExoPlayer != null) {

                if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                    return;
                }

                seriesEpGridView.setFocusable(false);

                backwardTime = 0;
                isForward = true;
                isBackward = false;

                startInfoHandler();
                if (progressBar != null)
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);

                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount >= 0 && incrementCount <= 5) {
                        fastForwardTimeIs = 10;
                    } else if (incrementCount >= 5 && incrementCount <= 10) {
                        fastForwardTimeIs = 30;
                    } else if (incrementCount >= 11 && incrementCount <= 20) {
                        fastForwardTimeIs = 60;
                    } else {
                        fastForwardTimeIs = 120;
                    }
                } else {
                    fastForwardTimeIs = 10;
                    incrementCount = 0;

                }

                Log.d(TAG, "fastForwardPlease: less then 0.5 seconds " + fastForwardTimeIs + " " + incrementCount);

                incrementCount = incrementCount + 1;
                lastClickTime = SystemClock.elapsedRealtime();

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastSeekbarShowing = SystemClock.uptimeMillis();

                    forwardTime = forwardTime + fastForwardTimeIs;
                    // Example: position 5,390,000 ms of a 5,400,000 ms stream with forwardTime 20
                    // gives 5,410,000. That is past the end, so the preview shows the full
                    // duration and 100%.
                    long time = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (time <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(time) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) (utils.getProgressPercentage(time, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(time));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(time));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getDuration())));
                    }
                } else {
                    // The first press of a run opens the overlay and schedules the watchdog 100 ms
                    // later; later presses only push lastSeekbarShowing forward.
                    dismissSeekbarInfoLayout = false;
                    Handler handler = new Handler();
                    handler.postDelayed(channelSeekbarInfoTimer, 100);

                    lastSeekbarShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    forwardTime = forwardTime + fastForwardTimeIs;
                    long time = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (time <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(time) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) (utils.getProgressPercentage(time, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(time));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(time));
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((mExoPlayer.getDuration())));
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean wasPaused = !isInFront;
        isInFront = true;
        try {
            // Rebuilds only after a real pause (isInFront was false) with the player already
            // released, then seeks to the last sampled position. isInFront is set before
            // playStream because the play methods prepare only while it is true.
            if (wasPaused && mExoPlayer == null && movieStreamUrl != null) {
                long resumeAt = currentSeekTime;
                playStream(movieStreamUrl);
                mExoPlayer.seekTo(resumeAt);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            Log.d(TAG, "onPause: called");
            // The player is released on every pause, so coming back always goes through onResume's
            // rebuild; the stop log is then sent in the background.
            releasePlayer();

            // Now call Stop api for VOD...
            new setVodLogStopTask().execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls setTvStopLog with the shared StalkerThread mac, host and auth. Exceptions are printed
     * and the task returns "" either way.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    /**
     * params[0] is the vId as a string and params[1] the stream URL, both passed straight to
     * setVodPlayLog.
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key's release is consumed, because onKeyDown already toggled playback on the
        // press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // destroying is set before the release so the Handler loops stop re-posting themselves.
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Pausing keeps both overlays on screen by stopping the info watchdog through
     * dismissChannelInfoLayout. Resuming swaps the icons back and starts a new 4 s timeout. With
     * no player both branches do nothing.
     */
    public void playControl() {
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
            if (mExoPlayer != null) {
                dismissChannelInfoLayout = true;

                mExoPlayer.setPlayWhenReady(false);
                playPauseIv.setImageResource(R.drawable.startplay);
                btnPause.setBackgroundResource(R.drawable.startplay);
                playerUpperLayout.setVisibility(View.VISIBLE);
                playerControlsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.setPlayWhenReady(true);
                playPauseIv.setImageResource(R.drawable.pauseplay);
                btnPause.setBackgroundResource(R.drawable.pauseplay);
                // Cleared first because the pause stopped the watchdog without clearing this flag.
                // Without it, startInfoHandler would only move lastShowing, and the controls would
                // never hide.
                checkHandlerRunning = false;
                startInfoHandler();
            }
        }
    }

    /**
     * Builds a player with adaptive track selection and the default load control, preferring
     * extension renderers over the platform ones. It attaches the player to playerView in FIT mode
     * and registers the listeners. Because a new player is built for every stream, a resize mode
     * picked in the dialog falls back to FIT when the next stream starts.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(factory);


        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, defaultRenderersFactory, mTrackSelector, loadControl);
        playerView.setPlayer(mExoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        //listener
        mExoPlayer.addTextOutput(subtitles);
        mExoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Log.d(TAG, "onPlayerStateChanged: State idle called " + currentSeekTime + " " + mExoPlayer.getDuration());
                        break;

                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_READY:
                        break;

                    // Playback finished: the saved position is removed so the next start offers no
                    // resume, and then the next episode is chosen as in playNextProgramPlease. For
                    // vivaVod the activity finishes when the series file or list is missing or no
                    // next episode exists. Other content outside series mode stays on the ended
                    // stream.
                    case Player.STATE_ENDED:
                        Log.d(TAG, "onPlayerStateChanged: State end called...");

                        String name = channelName;

                        if (playerDB.checkExist().contains(name)) {
                            playerDB.removeMovie(name);
                        }

                        try {
                            if (getIntent().getExtras().containsKey("vivaVod")) {
                                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                                if (ChannelManager.getVivaSeriesFile() != null) {
                                    if (isAscendingOrder) {
                                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodFileList == null || vodFileList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            finish();
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            episodePos = episodePos + 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            if (episodePos < vodFileList.size()) {
                                                if (catIdIs != null) {
                                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                                    groupChannelDownloader.execute();
                                                }
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                finish();
                                            }
                                        }
                                    } else {
                                        List<VodFile> vodFileList = ChannelManager.getVivaSeriesFile().vodFileList;
                                        if (vodFileList == null || vodFileList.isEmpty()) {
                                            Log.d(TAG, "onPlayerStateChanged: very inner End reached... ");
                                            finish();
                                        } else {
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            episodePos = episodePos - 1;
                                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + vodFileList.size());
                                            if (episodePos >= 0) {
                                                if (catIdIs != null) {
                                                    TVSerialDownloader groupChannelDownloader = new TVSerialDownloader(ExoMoviesPlayerActivity.this, catIdIs, channelIdIs, vodFileList.get(episodePos).season_id, vodFileList.get(episodePos).id, vodFileList.get(episodePos).series_number);
                                                    groupChannelDownloader.execute();
                                                }
                                            } else {
                                                Log.d(TAG, "onPlayerStateChanged: most inner End reached... ");
                                                finish();
                                            }
                                        }
                                    }
                                } else {
                                    Log.d(TAG, "onPlayerStateChanged: " + "End Reached....");
                                    finish();
                                }
                            } else {
                                Log.d(TAG, "onPlayerStateChanged: Outer End Reached....");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            if (vodOrTvSeries.equalsIgnoreCase("series")) {

                                // Local Episode series...
                                if (getIntent().getExtras().containsKey("isM3uSeries") && getIntent().getExtras().getBoolean("isM3uSeries")) {
                                    if (episodeChannelsList == null || episodeChannelsList.isEmpty()) {

                                    } else {
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        episodePos = episodePos + 1;
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        if (episodePos < episodeChannelsList.size()) {
                                            try {
                                                if (seriesEpGridView != null) {
                                                    isTvSeries = true;
                                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                                }
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                // Load Series from Stalker...
                                if (getIntent().getExtras().containsKey("series") && ((!cmd.isEmpty() && cmd != null) || !series.isEmpty())) {
                                    if (cmd == null || cmd.isEmpty()) {

                                    } else if (series == null || series.isEmpty()) {

                                    } else {
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        episodePos = episodePos + 1;
                                        Log.d(TAG, "onPlayerStateChanged: " + episodePos);
                                        if (episodePos < series.size()) {
                                            try {
                                                if (seriesEpGridView != null) {
                                                    isTvSeries = true;
                                                    seriesEpGridView.performItemClick(seriesEpGridView.getChildAt(episodePos), episodePos, episodePos);
                                                }
                                            } catch (Exception ex1) {
                                                ex1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }

                // Shows the video size as "width x height". getVideoFormat() is null for a stream
                // without video; the exception that follows is caught and the label is left
                // unchanged.
                if (playbackState == Player.STATE_READY) {
                    if (mExoPlayer != null && channelResolutionTv != null) {
                        try {
                            Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                            Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                            videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                            channelResolutionTv.setText(videoResolutionIs);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Worked count: the first error (retryPlayer 0, then 1) and the second (1, then 2)
            // retry; the third (2 < 2 is false) resets the counter to 0 and shows the offline
            // toast. A rendered frame also resets the counter.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (retryPlayer++ < 2) { // play error retry
                    Log.d(TAG, "onPlayerError: called " + VIDEO_EXTRACTOR + " " + retryPlayer);
                    // Alternates the source type: a failed progressive source is retried as HLS
                    // and a failed HLS source as progressive. A DASH failure only shows a toast,
                    // yet still uses up a retry.
                    if (VIDEO_EXTRACTOR.equals(VIDEO_MPEG))
                        playHlsStream(movieStreamUrl);
                    else if (VIDEO_EXTRACTOR.equals(VIDEO_HLS))
                        playMpegStream(movieStreamUrl);
                    else //when dash...
                        Toast.makeText(ExoMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();

                } else {
                    retryPlayer = 0;
                    Toast toast = Toast.makeText(ExoMoviesPlayerActivity.this, "This stream is currently offline. It will be back soon.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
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

        mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // Runs for the first frame of every new player. The resume check is guarded by
            // executeOnlyOncePlease; the track analysis below runs every time.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "player render first time...");
                retryPlayer = 0;

                if (executeOnlyOncePlease) {
                    updatechannelName = channelName;
                    if (playerDB.checkExist().contains(updatechannelName)) {

                        // The stored string is parsed as milliseconds. An entry at or below the
                        // duration pauses playback and asks; a larger one shows no dialog, and
                        // playback continues without the icon or info bar being updated.
                        long time = Long.parseLong(playerDB.getMovieTime(updatechannelName));

                        Log.d("Neva", "channelTime: " + time + " " + mExoPlayer.getDuration());

                        // Resume seeks to the saved time, and Start deletes the entry and plays
                        // from where it is. The dialog can be cancelled, which closes it and
                        // leaves playback paused.
                        if (time <= mExoPlayer.getDuration()) {
                            dismissChannelInfoLayout = true;
                            mExoPlayer.setPlayWhenReady(false);
                            playPauseIv.setImageResource(R.drawable.startplay);

                            final Dialog playerDialogue = new Dialog(ExoMoviesPlayerActivity.this);
                            View popupView = getLayoutInflater().inflate(R.layout.app_player_dialog, null);

                            playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            playerDialogue.setContentView(popupView);

                            try {
                                //making transparent dialog box.
                                playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button resume = popupView.findViewById(R.id.dialog_resume);
                            Button start = popupView.findViewById(R.id.dialog_start);

                            playerDialogue.setCancelable(true);

                            resume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        mExoPlayer.setPlayWhenReady(true);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        startInfoHandler();
                                        mExoPlayer.seekTo(time);
                                        if (playerDialogue.isShowing())
                                            playerDialogue.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            start.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        playerDB.removeMovie(updatechannelName);
                                        mExoPlayer.setPlayWhenReady(true);
                                        playPauseIv.setImageResource(R.drawable.pauseplay);
                                        startInfoHandler();
                                        if (playerDialogue.isShowing())
                                            playerDialogue.dismiss();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            playerDialogue.show();
                        }
                    } else {
                        playPauseIv.setImageResource(R.drawable.pauseplay);
                        startInfoHandler();
                    }

                    // Cleared after the first frame, and only onCreate sets it back. So later
                    // episodes played in this same activity never show the resume dialog.
                    executeOnlyOncePlease = false;
                }


                // Tracks are read only once a frame is rendered, so the mapped track info exists
                // by then. A null mapping leaves all three lists empty.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });

    }

    /**
     * Adds one entry per format: group index j, the renderer's group array and renderer index i,
     * labelled by language (audio, text) or bitrate (video). A group with three formats yields
     * three entries with the same group index. CEA-608 text tracks are left out. Each render index
     * keeps the last renderer seen of its type.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) return;

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
            for (int j = 0; j < rendererTrackGroups.length; j++) {
                TrackGroup trackGroup = rendererTrackGroups.get(j);
                for (int k = 0; k < trackGroup.length; k++) {
                    Format format = trackGroup.getFormat(k);
                    int rendererType = mExoPlayer.getRendererType(i);

                    switch (rendererType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, rendererTrackGroups, i, format.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, rendererTrackGroups, i, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (!format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)){
                                subtitleRenderIndex = i;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(j, rendererTrackGroups, i, format.language));
                            }
                            break;
                    }
                }
            }
        }

        // The disable entry is added only when at least one subtitle exists. That keeps position 0
        // of the subtitle dialog meaning "off", as its click handler expects.
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));
        }
        mTracksReady = true;
    }

    /**
     * Always builds a new player, since releasePlayer leaves mExoPlayer null. Requests go through
     * OkHttp with Constants.UserAgent, wrapped by DefaultDataSourceFactory so that non-network
     * URIs still resolve. The source type is picked from the URL.
     */
    public final void playStream(String videoURL) {
        // De-initialize player to prevent last frame of the previous video to be displayed while starting next video
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, defaultBandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent));
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        String extension = Uri.parse(videoURL).getLastPathSegment();

        BaseMediaSource videoSource;
        // Decided only by the last path segment, without the query string. "index.m3u8" gives HLS,
        // "stream.mpd" gives DASH, and anything else, such as "movie.mkv", gives a progressive
        // source. A URL with no path segment makes getLastPathSegment return null and this line
        // throw.
        if (extension.contains("m3u8") || extension.contains("m3u") || extension.contains("M3U8") || extension.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory)
                    .createMediaSource(Uri.parse(videoURL));
        } else if (extension.contains("mpd") || extension.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            videoSource = new DashMediaSource.Factory(dataSourceFactory).
                    createMediaSource(Uri.parse(videoURL));
        } else {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(videoURL));
        }

        // Outside the foreground the player is built but not prepared, so a URL that arrives while
        // paused does not start playback.
        if (this.isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Fallback for onPlayerError: the same setup as playStream, but always a progressive source,
     * whatever the URL's extension.
     */
    public final void playMpegStream(String videoURL) {
        // De-initialize player to prevent last frame of the previous video to be displayed while starting next video
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, defaultBandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent));
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        ProgressiveMediaSource videoSource;

        VIDEO_EXTRACTOR = VIDEO_MPEG;
        videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoURL));

        if (this.isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Fallback for onPlayerError: the same setup as playStream, but always HLS, whatever the URL's
     * extension.
     */
    public final void playHlsStream(String videoURL) {
        // De-initialize player to prevent last frame of the previous video to be displayed while starting next video
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, defaultBandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent));
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        HlsMediaSource videoSource;

        VIDEO_EXTRACTOR = VIDEO_HLS;
        DefaultHlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory();
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(extractorFactory)
                .createMediaSource(Uri.parse(videoURL));

        if (this.isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }


    /**
     * Safe to call twice: a second call finds null and does nothing. After it runs, the next play
     * method builds a new player and a new track selector.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }


    /**
     * Returns the list object itself. analyzeTracks swaps in new lists without clearing the old
     * ones, so an adapter made earlier keeps the previous entries.
     */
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

    /**
     * Runs on the UI thread, posted by AsyncTuneRunnable. It plays only when getLastError reports
     * 0 and the URL is non-empty. The new stream's resume key becomes orgVodNameIs alone.
     */
    public void asyncTune(final String streamUrl) {
        switch (StalkerProtocol.getLastError()) {
            case 0:
                break;
            default:
                return;
        }

        if (streamUrl != null)
            if (!streamUrl.isEmpty()) {
                channelName = orgVodNameIs;
                playStream(streamUrl);
            }
    }


    /**
     * Runs on a plain Thread that TVSerialDownloader starts. It asks createVodTmpUrl for a URL to
     * "/media/file_" plus episodeId plus ".mpg", passing the series number, and posts the result
     * to asyncTune on the UI thread unless Cancel was called. Leaving the auth loop early still
     * posts, with streamUrl left "" or empty.
     */
    class AsyncTuneRunnable implements Runnable {
        boolean canceled;
        String episodeId, seriesNumber;
        Context context;
        String streamUrl;

        public AsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        /**
         * Only checked between loop passes and before posting; a request already in progress still
         * finishes.
         */
        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {

            streamUrl = "";

            boolean retry = false;
            int maxRetries = 0;

            // A token is fetched with getBearer and stored through setAuth before getProfiles
            // runs. Result 0 continues. Result 2 retries with the active server's username and
            // password through doAuth and a second getProfiles, but only when isCredetialUsed is
            // true. Any other result, or a failed step, leaves the loop.
            authLoop:
            do {
                // re-authenticate on a retry or when there is no token yet
                if (retry || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);

                    switch (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context)) {
                        case 0:
                            break;

                        case 2:
                            if (!StalkerThread.getActiveServer().isCredetialUsed()) {
                                break authLoop;
                            }
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                                break authLoop;

                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context) != 0)
                                break authLoop;

                            break;
                        default:
                            break authLoop;
                    }
                }

                retry = false; // optimistic

                String url = "/media/file_" + episodeId + ".mpg";
                String serNo = seriesNumber;

                Log.d(TAG, "run: " + url + " " + serNo);

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), url, serNo, "");
                switch (StalkerProtocol.getLastError()) {
                    case 403:
                        // The first 403 sets maxRetries to 1 and loops again with a new token; a
                        // second 403 sets it to 2 and stops. So at most two URL requests are made.
                        maxRetries = maxRetries + 1;
                        if (maxRetries < 2) {
                            retry = true;
                        }
                        break;
                    default:
                        break;
                }
            } while (retry && !canceled);
            if (canceled) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }


    /**
     * Resolves a vivaVod episode. getPlayerVodFiles gets a file id from the category, channel id,
     * 1, season id and episode id, with the same token handling and single 403 retry as
     * AsyncTuneRunnable. A non-empty id then starts AsyncTuneRunnable on a new thread, together
     * with the series number.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        boolean canceled;
        String Id = "";
        Context context;
        String catId, seasonId, episodeId, epNoIs;
        int chId;

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId, String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        protected String doInBackground(String... params) {
            boolean retry = false;
            int maxRetries = 0;

            authLoop:
            do {
                // re-authenticate on a retry or when there is no token yet
                if (retry || StalkerThread.getAuth() == null) {
                    String token = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(token);

                    switch (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context)) {
                        case 0:
                            break;

                        case 2:
                            if (!StalkerThread.getActiveServer().isCredetialUsed()) {
                                break authLoop;
                            }
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), token, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                                break authLoop;

                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), token, context) != 0)
                                break authLoop;

                            break;
                        default:
                            break authLoop;
                    }
                }

                retry = false;

                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                // Reset on every pass, so a retry that fails cannot reuse the id from the previous
                // attempt.
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);
                switch (StalkerProtocol.getLastError()) {
                    case 403:
                        maxRetries = maxRetries + 1;
                        if (maxRetries < 2) {
                            retry = true;
                        }
                        break;
                    default:
                        break;
                }
            } while (retry && !canceled);
            if (canceled) return null;

            if (Id != null && !Id.isEmpty()) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                AsyncTuneRunnable asyncTuneRunnable = new AsyncTuneRunnable(ExoMoviesPlayerActivity.this, Id, epNoIs);
                new Thread(asyncTuneRunnable).start();
            }
            return null;
        }
    }


    /**
     * Set to true when the watchdog carries out a seek, and to false when a new run opens the
     * overlay. While it is false the watchdog keeps re-posting itself every 100 ms.
     */
    boolean dismissSeekbarInfoLayout = false;
    //watchdog dismiss the seek info window after 1s...
    Runnable channelSeekbarInfoTimer = new Runnable() {
        public void run() {
            try {
                // Polls every 100 ms. Once a full second has passed since the last seek press, it
                // performs the single real seek for the whole run.
                if (SystemClock.uptimeMillis() - lastSeekbarShowing > 1000) {
                    dismissSeekbarInfoLayout = true;

                    if (forwardTimeTV != null) {
                        if (isForward) {
                            if (mExoPlayer != null) {
                                long time = mExoPlayer.getCurrentPosition();

                                // Example: position 60,000 ms with forwardTime 30 seeks to 90,000
                                // when that is within the duration; a target past the end seeks to
                                // the duration itself.
                                if ((time + forwardTime * 1000L) <= mExoPlayer.getDuration()) {
                                    forwardTime = forwardTime * 1000;
                                    mExoPlayer.seekTo(time + forwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }

                        if (isBackward) {
                            if (mExoPlayer != null) {
                                long time = mExoPlayer.getCurrentPosition();

                                if ((time + backwardTime) <= mExoPlayer.getDuration()) {
                                    // backwardTime is negative, so adding it moves back; for
                                    // example, -30 becomes -30,000 ms.
                                    backwardTime = backwardTime * 1000;
                                    mExoPlayer.seekTo(time + backwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }

                        // Restores grid focus, clears the run state, hides the overlay and the
                        // bubble, and restarts the info timer, so the controls stay up for 4 s
                        // after the seek.
                        seriesEpGridView.setFocusable(true);
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);

                        startInfoHandler();
                    }
                } else {
                    if (!dismissSeekbarInfoLayout) {
                        Handler handler = new Handler();
                        handler.postDelayed(channelSeekbarInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set to true to stop channelInfoTimer's polling. Pause uses this to keep the controls
     * visible, and back uses it after hiding them.
     */
    boolean dismissChannelInfoLayout = false;

    //watchdog dismiss the info window after 4s...
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                Log.d(TAG, "run: show info....");

                // Polls every 200 ms instead of posting one 4 s delay, so startInfoHandler can
                // extend the timeout just by moving lastShowing. When the flag stops the polling,
                // nothing is hidden.
                if (SystemClock.uptimeMillis() - lastShowing > 4 * 1000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.GONE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                } else {
                    if (!dismissChannelInfoLayout) {
                        Handler handler = new Handler();
                        handler.postDelayed(channelInfoTimer, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * SystemClock.uptimeMillis timestamps of the last info-bar refresh and the last seek press;
     * the watchdogs measure their 4 s and 1 s timeouts from these.
     */
    long lastShowing, lastSeekbarShowing;

    /**
     * create a timer to check the info layout visibility
     */
    public void startInfoHandler() {
        // With the controls showing and a timer running, only the deadline moves. Otherwise a new
        // timer is posted and the controls are shown. checkHandlerRunning has to go back to false
        // whenever the timer stops for good, or later calls would only move the deadline of a
        // timer that no longer runs.
        if (playerControlsLayout.getVisibility() == View.VISIBLE && checkHandlerRunning) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            checkHandlerRunning = true;
            Handler handler = new Handler();
            handler.postDelayed(channelInfoTimer, 200);
            lastShowing = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * params[0] is cmd and params[1] the episode label from the grid. createSeriesTmpUrl runs in
     * the background, and playback starts from onPostExecute on the UI thread.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        @Override
        protected String doInBackground(String... params) {
            seriesEpNo = "";
            try {
                // A failed request gives an empty URL. Then movieStreamUrl keeps its old value and
                // seriesEpNo stays empty, so onPostExecute plays nothing and tells the user.
                String streamUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], "");
                if (streamUrl.isEmpty()) return "";

                movieStreamUrl = streamUrl;

                seriesEpNo = params[1];

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (seriesEpNo.isEmpty()) {
                    Toast.makeText(ExoMoviesPlayerActivity.this, "Unable to play this episode", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Resume key built by plain concatenation: "Show" + "2" + "5" gives "Show25".
                // Because this runs after onCreate returns, orgVodNameIs already holds the
                // "orgName" extra.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                Log.d(TAG, "onPostExecute: " + channelName);
                Log.d(TAG, "onPostExecute: " + movieStreamUrl);

                playStream(movieStreamUrl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    // attached to the tvseries episodes grid view.
    class MyStalkerAdapter extends ArrayAdapter<String> {
        /**
         * Shows each episode label string unchanged. Rows are inflated from
         * series_player_listitems1 directly, the same layout that onCreate passes as resId.
         */
        LayoutInflater inflater;
        Context myContext;
        List<String> newList;

        public MyStalkerAdapter(Context myContext, int resId, List<String> newList) {
            super(myContext, resId, newList);
            this.myContext = myContext;
            this.newList = newList;

            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(myContext);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                //we are populating tv series episodes listview items layout to adapter
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);

                // Creates a ViewHolder and stores a reference to the child view
                // we want to bind data to.
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);

                convertView.setTag(holder);

            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }

    }


    /**
     * Shared by both episode adapters; it caches the row's episode_tv label so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView tvSname;
    }


    MyM3uAdapter myM3uadapter;


    /**
     * Rows come from the layout passed in, which is the TV or phone variant chosen in onCreate.
     * They are inflated against the parent so the layout parameters apply, and each row shows the
     * episode number.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {
        LayoutInflater inflater;
        Context myContext;
        Vector<EpisodeChannels> newList;
        int layoutResourceId;

        public MyM3uAdapter(Context myContext, int resId, Vector<EpisodeChannels> newList) {
            super(myContext, resId, newList);

            layoutResourceId = resId;
            this.myContext = myContext;
            this.newList = newList;

            inflater = LayoutInflater.from(myContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                //we are populating series episodes listview items layout to adapter
                convertView = getLayoutInflater().inflate(layoutResourceId, parent, false);

                // Creates a ViewHolder and stores a reference to the child view
                // we want to bind data to.
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);

                convertView.setTag(holder);

            } else {
                // Get the ViewHolder back to get fast access to the TextView.
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvSname.setText("" + newList.get(position).getEpisodeNum());
            return convertView;
        }
    }


    /**
     * Season part of the Stalker episode key, from the "seasonNameNumberIs" extra. When that extra
     * is missing the field stays null, and string concatenation then writes "null" into
     * channelName.
     */
    String seasonNameNumberIs;

}
