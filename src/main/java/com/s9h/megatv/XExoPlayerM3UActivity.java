/*
 * Plays live channels in a small preview box or in fullscreen, next to a category list and a
 * channel list. Choosing a category fills the shared currentChannels vector, which the channel
 * list adapter reads directly. Choosing a channel calls playChannel. That method builds the stream
 * URL and starts AsyncTuneRunnable, which resolves one redirect with doDrill on a worker thread
 * and then calls playStream on the UI thread to prepare ExoPlayer. Self-reposting Runnables
 * debounce category browsing, hide overlays after idle periods and apply queued seeks. Favourites
 * live in a static PlayerFavoriteDB, and the player is released in onPause and rebuilt by the next
 * playStream.
 */
package com.s9h.megatv;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter2;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapterTv;
import com.s9h.megatv.Adapter.ChannelsOneAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import okhttp3.OkHttpClient;

public class XExoPlayerM3UActivity extends AppCompatActivity {

    /**
     * True while the video fills the screen. Key handling, list clicks, the surface click and
     * catInfoTimer all branch on it, and only enterFullscreen and exitFullscreen change it.
     */
    protected boolean isFullscreen;
    JSONParser jParser = new JSONParser();
    /**
     * The channel most recently passed to playChannel with a non-null value. Error retries,
     * onRestart and the catch-up result all replay it, and AsyncTuneRunnable compares its URL to
     * drop tunes that finish late.
     */
    LiveChannels playingChannel;
    /**
     * Backing list of the channel list adapter, which holds this same Vector. Every clear or add
     * here must be followed by notifyDataSetChanged. List positions, playingChannelIndex and the
     * indexes in m3uTvEpgChannels all point into it.
     */
    Vector<LiveChannels> currentChannels = new Vector<>();
    /**
     * Built during field initialisation on the UI thread, so replayRunnable runs there. Pending
     * callbacks are removed before each new tune and on pause and destroy, so a queued retry
     * cannot restart a channel after the user has moved on.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Retry that onPlayerError posts four seconds after a failure. It replays whatever
     * playingChannel holds when it fires, not the channel that failed.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    DisplayMetrics metrics;
    boolean tabletSize;
    RelativeLayout mainBack;
    /**
     * Static, so the first instance creates the favourites database and later instances reuse it.
     * Each entry is stored as Constants.ServerName followed by the channel name, and every reader
     * strips that prefix before looking the name up.
     */
    static PlayerFavoriteDB fav = null;
    /**
     * Static queue of indexes into currentChannels. loadExitScreenEpgChunkPlease fills it with the
     * channels that follow the current list selection.
     */
    public static Queue<Integer> m3uTvEpgChannels = new LinkedList<>();

    TextView currentChannelText, channelsCountTv, channelFullProgram, channelNextFullProgram;
    TextView nextProgDateTime, curProgDateTime, channelFullText, channelsQuality, curProgramDuration;
    TextView currentChannelProgram, currentChannelDesc, chanCategory, chanFullCategory, channelFullEpgProgram, channelFullEpgProgramDesc;
    ImageView sampleImg, timeShiftLogo, timeShiftLogoImg, channelFullLogo;
    RelativeLayout catListLayout, chanListLayout, videoViewRL;
    ListView catsList, chanList;
    TextView channelResolutionTv;
    View channelInfo;
    ChannelsOneAdapter channelsOneAdapter;
    String sUserName, sPassword, videoResolutionIs;
    /**
     * When true, exitFullscreen does not move the list selection back or rebuild the EPG queue.
     * Every exit resets it to false.
     */
    private boolean goTofullScreenByKeyPad = false;
    SurfaceView surfaceView;
    LiveChannels selectedChannel;
    TextView vodDateTv;
    AlertDialog downDialog;
    /**
     * destroying stops setDateTime from reposting itself. isInCatchup is set while the EPG listing
     * activity is open and makes onRestart skip its replay.
     */
    boolean destroying, isInCatchup;
    boolean isErrorOccured;
    /**
     * playStream only prepares a media source while this is true. onPause clears it, and onResume,
     * onRestart and the catch-up result set it again.
     */
    private boolean isInFront;
    /**
     * Stays false until the first category selection event has been handled. That first event
     * therefore only sets the category labels and does not schedule a reload.
     */
    boolean execOncePlease;
    /**
     * Read and then cleared by every playChannel call, so a true value opens only the next tuned
     * channel in fullscreen.
     */
    boolean playInFullscreen;

    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    TextView forwardTimeTV;
    LinearLayout channelFullEpgLayout, For_Back_Layout;
    /**
     * Seek accumulated in whole seconds while the seek overlay is up. forwardTime grows by 10 per
     * right press and backwardTime falls by 10 per left press. Each press resets the other
     * direction, so only one is pending at a time.
     */
    boolean isForward, isBackward;
    int forwardTime, backwardTime;
    boolean authenticateAdult = true;
    /**
     * Stays at -1 until a channel is played from the list. It is the position in currentChannels
     * used by next and previous zapping, and exitFullscreen restores it as the list selection.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    /**
     * Category position that catInfoTimer loads. 0 means favourites, and any other value n means
     * liveCategories entry n - 1.
     */
    int indexIs;
    /**
     * Set while the favourite dialog opened by a long press is showing. Channel clicks return
     * early until one of the dialog's buttons clears it.
     */
    boolean onLongClick = false;
    /**
     * True while the favourites category is shown. The long-press dialog then offers only removal
     * and rebuilds the visible list after removing.
     */
    boolean favoriteClicked = false;
    String selectedChannelName = "";
    private static final String TAG = "XExoPlayerM3UActivity";
    /**
     * Uptime stamps of the last user action for the info overlay, the seek overlay and the
     * category preview. The matching timers compare these against SystemClock.uptimeMillis to
     * decide when to act, and callers move a stamp forward to extend its timer.
     */
    long lastShowing, lastChannelsVodPlayerShowing, lastCatShowing;
    boolean dismissCatInfoLayout;
    /**
     * Together with selChannelPos, this builds the count label. With the fifth row selected in a
     * category of 40 channels, the label reads (5 / 40).
     */
    int totalCategoryItems;
    int selChannelPos = 0;
    /**
     * When true, playStream shows videoViewRL over the video. It stays visible until the player
     * reports ready or renders its first frame.
     */
    boolean isZappingBlack;
    /**
     * Static screen size from onCreate, snapped to common values when it is close to them.
     */
    static int displayHeight;
    static int displayWidth;

    /**
     * Debounce for category browsing. While the last selection is at most 500 ms old, the timer
     * reposts itself every 100 ms. Once 500 ms pass with no new selection, it hides the preview
     * image and loads the category at indexIs. For example, stepping through five categories 200
     * ms apart loads only the last one, roughly half a second after the final step.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {

            try {
                if (SystemClock.uptimeMillis() - lastCatShowing <= 500) {
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                } else {
                    // Stops further reposts. onItemSelected clears it again when it starts a new
                    // timer chain.
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        if (isFullscreen) {
                            // In fullscreen the pending category is dropped, with the preview
                            // image already hidden.
                            return;
                        }
                        authenticateAdult = true;

                        // Cleared before refilling so the adapter shows only the new category. For
                        // a locked category the list stays empty here, and only showLockDialog
                        // fills it after the correct PIN.
                        currentChannels.clear();
                        if (indexIs == 0) {
                            ChannelManager1.favChannelsNamesList.clear();
                            favoriteClicked = true;
                            // Each stored entry must begin with the server prefix. The prefix is
                            // stripped and the remainder looked up by name in
                            // LiveChannels.channelMap, so entries saved under another server name,
                            // and names no longer in the map, are skipped.
                            for (String s : fav.allChannels()) {
                                try {
                                    if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));

                                        ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The adapter reads currentChannels directly, so this notify is what
                            // makes the rebuilt list appear. The selection then goes back to the
                            // top.
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);

                        } else {
                            favoriteClicked = false;
                            Log.d(TAG, "run: else called...");
                            // Row 0 of the category list is favourites, so positions are shifted
                            // by one. For example, position 3 reads liveCategories index 2.
                            LiveCategory liveCategory = ChannelManager1.liveCategories.get(indexIs - 1);

                            // A category whose lowercased name contains adult or top xxx goes
                            // through the PIN dialog. On success that dialog fills the list
                            // itself.
                            if (liveCategory.getCatName().toLowerCase().contains("adults") || liveCategory.getCatName().toLowerCase().contains("adult") || liveCategory.getCatName().toLowerCase().contains("top xxx")) {
                                showLockDialog(liveCategory);
                            } else {
                                currentChannels.addAll(liveCategory.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }

                        }

                    } catch (Exception e) {
                        // After a failure here the method returns before selectedChannel and the
                        // count label are updated.
                        e.printStackTrace();
                        return;
                    }

                    try {
                        if (!currentChannels.isEmpty()) {
                            // The first channel becomes the target of the right key, so its
                            // catch-up listing can be opened before the user moves in the list.
                            selectedChannel = currentChannels.get(0);
                        }
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }


                    try {
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            // selChannelPos keeps its old value until a channel row is selected.
                            // Until then the label shows that position against the new total.
                            channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                        }
                    } catch (Exception ed) {
                        ed.printStackTrace();
                    }
                }
            } catch (Exception ed) {
                ed.printStackTrace();
            }

        }
    };

    /**
     * Refreshes the clock label every 20 s by reposting itself on a new main-thread Handler, and
     * stops once destroying is set. The text is the time as hours and minutes, a bar, then the
     * weekday, day, month name and year.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calander = Calendar.getInstance();
                SimpleDateFormat simpleTimeDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(simpleTimeDateFormat.format(calander.getTime()) + " | " + simpleDateFormat.format(calander.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    boolean dismissChannelInfoLayout = false;
    /**
     * Auto-hide for the channel info overlay. It checks once per second and hides both the overlay
     * and the EPG panel once more than five seconds have passed since lastShowing. Callers extend
     * the countdown by moving lastShowing forward. A key press at 4.9 s keeps the overlay up until
     * the first check after 9.9 s.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    // Stops rescheduling. The next show path clears the flag and posts a fresh
                    // timer, so only one chain is normally active.
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                    hideFullEpgLayout();
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    boolean dismissChannelsVodPlayerInfoLayout;
    /**
     * Applies the accumulated seek once the seek overlay has gone one second without a key press,
     * polling every 100 ms until then. Going forward from 60 000 ms with forwardTime at 30, the
     * target is 90 000 ms. That target is used if it does not pass the duration; otherwise the
     * player seeks to the end.
     */
    Runnable channelVodPlayerInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastChannelsVodPlayerShowing > 1000) {
                    dismissChannelsVodPlayerInfoLayout = true;
                    if (forwardTimeTV != null) {

                        if (isForward && mExoPlayer != null) {
                            long totalTime = mExoPlayer.getCurrentPosition();
                            if (totalTime + forwardTime * 1000L <= mExoPlayer.getDuration()) {
                                forwardTime = forwardTime * 1000;
                                mExoPlayer.seekTo(totalTime + forwardTime);
                            } else {
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }
                        // backwardTime is zero or negative in seconds. For example, -20 becomes
                        // -20000 and moves the position back by 20 s.
                        if (isBackward && mExoPlayer != null) {
                            long totalTime = mExoPlayer.getCurrentPosition();
                            if (totalTime + backwardTime <= mExoPlayer.getDuration()) {
                                backwardTime = backwardTime * 1000;
                                mExoPlayer.seekTo(totalTime + backwardTime);
                            } else {
                                mExoPlayer.seekTo(mExoPlayer.getDuration());
                            }
                        }
                        // Reset so the next press starts a new seek from zero instead of adding to
                        // the one just applied.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        // Restarts the info overlay countdown so the channel details stay up
                        // briefly after the jump.
                        showControls();
                    }
                } else {
                    if (!dismissChannelsVodPlayerInfoLayout) {
                        new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag and the display metrics are read before the layout is chosen, because
        // the layout, the window flags and the later preview sizing all depend on them.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // Smart TV devices get their own layout. The same check later chooses the list adapters
        // and the preview box size in exitFullscreen.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_x_exo_player_m3_u_tv);
        } else {
            setContentView(R.layout.activity_x_exo_player_m3_u);
        }
        // Both branches keep the screen on and go fullscreen. Tablets also hide the action bar
        // twice, once directly and once through HomeActivity.
        if (tabletSize) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously. A plain colour fills the root layout
            // while it loads and after a failure, and the drawable replaces that colour when
            // ready.
            Glide.with(this)
                    .load(R.drawable.channel_list_background1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(XExoPlayerM3UActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // This local shadows the metrics field and is only logged. The field filled earlier is the
        // one the rest of the class uses.
        DisplayMetrics metrics = new DisplayMetrics();

        XExoPlayerM3UActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Heights close to common values are snapped. Anything from 1001 to 1399 becomes 1080, and
        // anything from 651 to 799 becomes 720. A reported 1032 is stored as 1080; heights outside
        // both ranges are kept.
        displayHeight = w.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        //window width..
        displayWidth = w.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths are snapped the same way. 1851 to 1999 becomes 1920, and 1201 to 1349 becomes
        // 1280, so a reported 1900 is stored as 1920.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);
        timeShiftLogoImg = (ImageView) findViewById(R.id.timeshift_clock_img);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        chanCategory = (TextView) findViewById(R.id.channels_category);
        chanFullCategory = (TextView) findViewById(R.id.channels_full_category);
        channelsQuality = (TextView) findViewById(R.id.channels_quality);
        channelFullEpgProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        channelFullEpgProgramDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        curProgDateTime = (TextView) findViewById(R.id.current_program_date_time);
        channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgDateTime = (TextView) findViewById(R.id.next_program_date_time);
        curProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);
        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The EPG panel starts hidden. The info key in fullscreen shows it, and overlay timeouts
        // hide it again.
        channelFullEpgLayout.setVisibility(View.GONE);
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        // Both seek bars use a 0 to 100 scale. progressBar2 is the one the seek preview updates,
        // as a percentage of the duration.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        //SeekBar for vod...
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        utils = new Utilities();
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The seek overlay stays hidden until the first left or right press in fullscreen on a
        // stream with a known duration.
        For_Back_Layout.setVisibility(View.GONE);

        try {
            authenticateAdult = true;
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            isInCatchup = false;
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;
            favoriteClicked = false;
            isInFront = true;
            execOncePlease = false;


            // Only the first instance creates the database, because the field is static.
            if (fav == null) {
                fav = new PlayerFavoriteDB(this);
            }
            // Passing no rebuilds only the favourite name list. The channel adapter does not exist
            // yet at this point, because loadFreshChannelsPlease creates it later in onCreate.
            updateFavouriteChNameList("no");

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + XExoPlayerM3UActivity.displayWidth * 9 / 16);

            // Outside fullscreen the surface cannot take focus, so D-pad focus stays on the lists.
            // enterFullscreen makes it focusable and exitFullscreen undoes that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            // Tapping the video toggles between the preview box and fullscreen.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });

            catsList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            chanListLayout = (RelativeLayout) findViewById(R.id.chan_list_layout);
            sampleImg = (ImageView) findViewById(R.id.sample_img);
            channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
            timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
            videoViewRL = (RelativeLayout) findViewById(R.id.video_view_rl);
            isZappingBlack = false;

            try {
                vodDateTv = (TextView) findViewById(R.id.vod_date_time);
                Calendar calander = Calendar.getInstance();
                SimpleDateFormat simpleTimeDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTv.setText(simpleTimeDateFormat.format(calander.getTime()) + " | " + simpleDateFormat.format(calander.getTime()));
                // Starts the 20 s clock refresh chain after the first label update above.
                new Handler().postDelayed(setDateTime, 20000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            int apiVersion = android.os.Build.VERSION.SDK_INT;
            // Pressing right on the category list moves focus to the first channel and hides the
            // category panel with animations. Returning false lets the list handle the key as
            // well.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d(TAG, "onKey: calls");
                            chanList.setSelection(0);
                            chanList.requestFocus();
                            catListLayout.setVisibility(View.GONE);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                            chanListLayout.startAnimation(animation);
                            Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                            catListLayout.startAnimation(animation1);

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
                    //from chanlist right key opens the catch-up listings...
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // Nothing opens until a channel is selected or a category has been
                            // loaded.
                            if (selectedChannel != null) {
                                // Set before the listing starts so onRestart skips its replay on
                                // return. onActivityResult does the single replay instead.
                                isInCatchup = true;
                                Log.d(TAG, "onKey: calls " + selectedChannel.getTvArchiveDuration() + " " + selectedChannel.getStreamId());
                                // The archive duration is multiplied by 24 before being passed on,
                                // for example "3" becomes 72. A non-numeric value throws before
                                // the intent is built, so the listing is not opened and
                                // isInCatchup is cleared again.
                                int duration = Integer.parseInt(selectedChannel.getTvArchiveDuration()) * 24;
                                Intent epgActivity = new Intent(XExoPlayerM3UActivity.this, EpgListingsActivity.class);
                                epgActivity.putExtra("chid", selectedChannel.getStreamId());
                                epgActivity.putExtra("duration", duration);
                                epgActivity.putExtra("logo", selectedChannel.getStreamIcon());
                                // This request code is matched in onActivityResult, which resumes
                                // playingChannel when the listing closes.
                                startActivityForResult(epgActivity, 12219);
                            }
                        } catch (Exception e) {
                            isInCatchup = false;
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        event.getAction();
                    }
                    return false;
                }
            });

            currentChannels.clear();// clear previous entries and add new ones---
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                // Category row 0 is favourites, which every handler that reads liveCategories
                // allows for with its minus-one shift.
                catsList.setAdapter(new ChannelCustomArrayAdapterTv(this, ChannelManager1.getLiveCatString(this)));
            } else {
                //working for non-smarttv-vertical-list
                catsList.setAdapter(new ChannelCustomArrayAdapter2(this, ChannelManager1.getLiveCatString(this)));
            }
            Log.d(TAG, "Fresh Load: 5");
            // Shows the category panel, loads the first real category into the channel list and
            // starts playing its first channel.
            loadFreshChannelsPlease();

            //setOnItemSelectedListener ...
            catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        Log.d(TAG, "onItemSelected: catlist...");
                        // The labels come from the row's text view. Both labels change only when
                        // all three views exist.
                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (textView != null && chanCategory != null && chanFullCategory != null) {
                            // Row 0 is favourites, whose label is fixed text rather than the row's
                            // text.
                            if (position == 0) {
                                chanCategory.setText(" | Favourite");
                                chanFullCategory.setText("Group |  Favourite");
                            } else {
                                chanCategory.setText(" | " + textView.getText().toString());
                                chanFullCategory.setText("Group | " + textView.getText().toString());
                            }
                        }
                        // The first event only sets the labels. After that, the first of a run of
                        // selections shows the preview image and posts catInfoTimer. Later
                        // selections while the image is visible just push lastCatShowing forward,
                        // delaying the load.
                        if (execOncePlease) {
                            indexIs = position;
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                lastCatShowing = SystemClock.uptimeMillis();
                            } else {
                                dismissCatInfoLayout = false;
                                new Handler().postDelayed(catInfoTimer, 100);
                                lastCatShowing = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        execOncePlease = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });


            //setOnItemClickListener...
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // In fullscreen, a tap on a row only leaves fullscreen and does not tune.
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        // Ignores the click that can arrive alongside a long press while the
                        // favourite dialog is open.
                        if (onLongClick) {
                            return;
                        }
                        LiveChannels obj = currentChannels.get(position);

                        // The row counts as the playing channel when its number matches ignoring
                        // case and the playing name contains the row name, or when the two names
                        // match ignoring case. In that case the tap only goes fullscreen, and only
                        // once the player is ready, instead of retuning.
                        if (obj != null && playingChannel != null && (playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(obj.getNum()) && playingChannel.getName().toLowerCase().contains(obj.getName().toLowerCase()) || playingChannel.getName().equalsIgnoreCase(obj.getName()))) {
                            //go for fullscreen only...
                            if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("Bala", "ijkVideoView Starts ");
                        // The index is stored before tuning so that next and previous zapping
                        // continue from this row.
                        playingChannelIndex = position;
                        obj = currentChannels.get(position);
                        playChannel(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });


            //setOnItemSelectedListener ...
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

                    try {
                        LiveChannels obj = currentChannels.get(position);

                        selectedChannel = obj;
                        try {
                            // List positions start at 0 but the label starts at 1, so row 4 shows
                            // as (5 / total).
                            selChannelPos = (position + 1);
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (selectedChannel != null && timeShiftLogoImg != null) {
                            // Any archive value other than "0" marks the channel as having
                            // catch-up, so the clock icon is shown.
                            if (!selectedChannel.getTvArchive().equals("0")) {
                                timeShiftLogoImg.setVisibility(View.VISIBLE);
                            } else {
                                timeShiftLogoImg.setVisibility(View.GONE);
                            }
                        }
                        currentChannelText.setText(obj.getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });


            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parentView, View selItemView, int position, long id) {
                    Log.d("Bala", "long click pressed");
                    // Blocks the item click handler until one of the dialog's buttons is pressed.
                    onLongClick = true;
                    LiveChannels selLiveChannel = currentChannels.get(position);
                    selectedChannelName = selLiveChannel.getName();

                    LayoutInflater inflater = (LayoutInflater) XExoPlayerM3UActivity.this.getLayoutInflater();
                    final Dialog d = new Dialog(XExoPlayerM3UActivity.this);
                    @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.app_fav_dialog, null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(v);
                    try {
                        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tv = (TextView) v.findViewById(R.id.fav_text);
                    Button cancel = (Button) v.findViewById(R.id.dialog_okay);
                    Button close = (Button) v.findViewById(R.id.dialog_cancel);
                    // In the favourites view the dialog offers only removal. It cannot be
                    // dismissed by touching outside, so one of its buttons must clear onLongClick.
                    if (favoriteClicked) {
                        //>>>favorite-clicked already..
                        cancel.setText("Remove");
                        tv.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        d.setCancelable(false);

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {

                                    // Removes by the same prefix-plus-name key used when adding.
                                    // It then rebuilds currentChannels and the name list from the
                                    // database so the removed row disappears at once.
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    currentChannels.clear();
                                    ChannelManager1.favChannelsNamesList.clear();
                                    for (String s : fav.allChannels()) {
                                        if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {

                                            currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));

                                            ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                        }
                                    }

                                    Log.d(TAG, "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    onLongClick = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        d.show();
                    } else {
                        //add to favorite...
                        if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                            cancel.setText("Remove");
                            tv.setText("Do you want to remove channel " + selectedChannelName + " from Favourite?");
                        } else {
                            cancel.setText("Add");
                            tv.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        }
                        d.setCancelable(false);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Only the name list and the adapter are refreshed.
                                    // currentChannels stays as it is, because the category on
                                    // screen is not favourites.
                                    updateFavouriteChNameList("yes");
                                    onLongClick = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        d.show();
                    }
                    // Returning false reports the long press as not consumed. The onLongClick flag
                    // is what keeps the click handler out.
                    return false;

                }
            });


            //setOnItemClickListener...
            catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Category clicks are ignored in fullscreen.
                        if (isFullscreen) {
                            return;
                        }
                        // Does the same load as catInfoTimer, but at once: a click skips the 500
                        // ms debounce that selection changes go through.
                        indexIs = position;
                        authenticateAdult = true;
                        currentChannels.clear();
                        if (position == 0) {
                            ChannelManager1.favChannelsNamesList.clear();
                            favoriteClicked = true;
                            for (String s : fav.allChannels()) {
                                try {
                                    if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));

                                        ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favoriteClicked = false;
                            Log.d(TAG, "run: else called...");
                            // Position 0 is favourites, so position n loads liveCategories index n
                            // - 1.
                            LiveCategory liveCategory = ChannelManager1.liveCategories.get(position - 1);
                            if (liveCategory.getCatName().toLowerCase().contains("adults") || liveCategory.getCatName().toLowerCase().contains("adult") || liveCategory.getCatName().toLowerCase().contains("top xxx")) {
                                showLockDialog(liveCategory);
                            } else {
                                currentChannels.addAll(liveCategory.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        try {
                            if (!currentChannels.isEmpty()) {
                                selectedChannel = currentChannels.get(0);
                            }
                        } catch (Exception ed) {
                            ed.printStackTrace();
                        }
                        try {
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                        } catch (Exception ed) {
                            ed.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queues the indexes of channels after the list selection, up to twelve of them, then polls
     * the first and only logs it. With 30 channels and row 3 selected, position1 is 4 and
     * sizePlease is 26, which is cut to 11. The loop adds indexes 4 through 15, and after the poll
     * 5 through 15 remain. With no selection the position is -1, so queuing starts at index 0.
     */
    private void loadExitScreenEpgChunkPlease() {
        //queue the channels following the selected one for epg loading..
        int position1 = 0;
        int count = 0;
        try {

            if (chanList != null && currentChannels != null && !currentChannels.isEmpty()) {
                position1 = (chanList.getSelectedItemPosition() + 1);
                int sizePlease = (currentChannels.size() - position1);
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + currentChannels.size() + " - " + position1 + " = " + sizePlease);
                if (sizePlease >= 11) {
                    sizePlease = 11;
                }
                //clear queue and add few channels in sequence..
                m3uTvEpgChannels.clear();
                // Two bounds apply: count stops after sizePlease + 1 entries, and position1 stops
                // at the end of the list.
                while (position1 < currentChannels.size() && count <= sizePlease) {
                    m3uTvEpgChannels.add(position1);
                    position1 = (position1 + 1);
                    count++;
                }
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + m3uTvEpgChannels.size());
                Log.d(TAG, "loadExitScreenEpgChunkPlease: " + sizePlease);
                if (!m3uTvEpgChannels.isEmpty()) {
                    int one = m3uTvEpgChannels.poll();
                    if (one >= 0) {
                        Log.d(TAG, "loadFirstEpgChunkPlease: first one " + one);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  loading main categories ...

    private void loadFreshChannelsPlease() {
        try {
            currentChannels.clear();
            catListLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            chanListLayout.startAnimation(animation);
            Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(animation1);

            catsList.requestFocus();

            catsList.setSelection(1);
            LiveCategory liveCategory = ChannelManager1.liveCategories.get(0);
            currentChannels.addAll(liveCategory.getChannels());
            totalCategoryItems = liveCategory.getChannels().size();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                // The adapter wraps currentChannels itself, so later clear and add calls followed
                // by notifyDataSetChanged update the list without a new adapter.
                channelsOneAdapter = new ChannelsOneAdapter(this, R.layout.text_item_androidtv, currentChannels);
            } else {
                channelsOneAdapter = new ChannelsOneAdapter(this, R.layout.text_item7, currentChannels);
            }

            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);
            // Auto-play starts only for a non-empty first category, and marks index 0 as playing
            // for zapping.
            if (liveCategory.getChannels() != null && !liveCategory.getChannels().isEmpty()) {
                playingChannelIndex = 0;
                playChannel((LiveChannels) liveCategory.getChannels().get(0));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //dialog for LOCK PIN
    public void showLockDialog(final LiveCategory liveCategory) {
        try {
            final Dialog serEpDialog = new Dialog(this);
            final LayoutInflater mInflater = (LayoutInflater) this.getLayoutInflater();
            @SuppressLint("InflateParams") View vi1 = mInflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) vi1.findViewById(R.id.lock_et);
            Button okB = (Button) vi1.findViewById(R.id.lock_ok_button);
            Button cancelB = (Button) vi1.findViewById(R.id.lock_cancel_button);

            serEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            serEpDialog.setContentView(vi1);

            try {
                serEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                        Toast.makeText(XExoPlayerM3UActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else {
                        if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                            currentChannels.addAll(liveCategory.getChannels());
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            if (serEpDialog.isShowing()) {
                                serEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(XExoPlayerM3UActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (serEpDialog.isShowing()) {
                        serEpDialog.dismiss();
                    }
                }
            });
            serEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hideActionBar() {
        HomeActivity.hideActionBar(this);
    }

    /**
     * destroying stops setDateTime from reposting. The retry is removed before release so it
     * cannot run playChannel and rebuild the player after destroy.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        reconnectHandler.removeCallbacks(replayRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stretches the surface and its overlay container to fill the parent with zero margins. It
     * then gives focus to the surface and makes both lists unfocusable, so D-pad keys stop moving
     * through them. Finally it shows the info overlay and starts its five-second countdown.
     */
    void enterFullscreen() {
        //here to set LayoutParams of the Video View ..to occupy full screen
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();


        layoutParams = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        videoViewRL.setLayoutParams(layoutParams);


        //to reset focus of the catsList and ChansList...
        catsList.setFocusable(false);
        chanList.setFocusable(false);


        isFullscreen = true;


        // If the overlay is already up, only the timestamp moves forward. That avoids posting a
        // second timer chain beside the running one.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        hideActionBar();

    }

    /**
     * Returns the video to the preview box. Unless the keypad flag is set, it moves the list
     * selection back to the playing channel and rebuilds the EPG queue from there.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            try {
                // Skips the selection when the list has been replaced by a category shorter than
                // the stored index.
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
                loadExitScreenEpgChunkPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        goTofullScreenByKeyPad = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Preview sizes are in dp scaled by density. On TV at density 2.0, the box is 684 x
            // 384 px, placed 1188 px from the left and 80 px from the top. Other devices use 450 x
            // 253 dp at 800 and 60 dp.
            layoutParams.width = (int) (342 * displayMetrics.density);
            layoutParams.height = (int) (192 * displayMetrics.density);
            layoutParams.leftMargin = (int) (594 * displayMetrics.density);
            layoutParams.topMargin = (int) (40 * displayMetrics.density);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.width = (int) (450 * displayMetrics.density);
            layoutParams.height = (int) (253 * displayMetrics.density);
            layoutParams.leftMargin = (int) (800 * displayMetrics.density);
            layoutParams.topMargin = (int) (60 * displayMetrics.density);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
        }
        hideFullEpgLayout();
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            // The container is sized from the metrics field read in onCreate, while the surface
            // uses freshly read metrics. Both give the same box while the density is unchanged.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            layoutParams.width = (int) (342 * metrics.density);
            layoutParams.height = (int) (192 * metrics.density);
            layoutParams.leftMargin = (int) (594 * metrics.density);
            layoutParams.topMargin = (int) (40 * metrics.density);
            videoViewRL.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            layoutParams.width = (int) (450 * metrics.density);
            layoutParams.height = (int) (253 * metrics.density);
            layoutParams.leftMargin = (int) (800 * metrics.density);
            layoutParams.topMargin = (int) (60 * metrics.density);
            videoViewRL.setLayoutParams(layoutParams);
        }
        // The lists become focusable again and the channel list takes focus, so D-pad navigation
        // resumes there.
        catsList.setFocusable(true);
        chanList.setFocusable(true);

        isFullscreen = false;

        chanList.requestFocus();
        hideActionBar();
    }

    /**
     * The platform delivers this after onRestart. onRestart skipped its replay because isInCatchup
     * was still set, so this is where the catch-up flag is cleared and the channel retuned. Only
     * the request code is checked, so any result code resumes playback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            //back from catch-up, resume playback...
            isInCatchup = false;
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * The URL is the base link, user name, password and stream id joined by slashes.
     * AsyncTuneRunnable rebuilds it from playingChannel to compare against a finished request, so
     * both uses must keep this exact format.
     */
    private String makeLiveUrl(String streamId) {
        return Constants.baseM3uLink + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * A null channel is ignored apart from clearing playInFullscreen. Otherwise it hides the
     * program duration, zeros the seek bar, cancels any pending retry and starts a tune thread. It
     * then records the channel as playing and updates the info overlay's name, logo and catch-up
     * icon.
     */
    void playChannel(LiveChannels ch) {

        if (ch != null) {
            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }
            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }

            isErrorOccured = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            String streamUrl = makeLiveUrl(ch.getStreamId());

            // playingChannel is assigned after the thread starts. This works because the thread's
            // result is checked on the UI thread, which cannot run that check until this method
            // returns.
            new Thread(new AsyncTuneRunnable(this, streamUrl)).start();

            Log.d("Bala", "ijkVideoView Actually Starts ");
            playingChannel = ch;
            try {

                int apiVersion = android.os.Build.VERSION.SDK_INT;

            } catch (Exception ee) {
                ee.printStackTrace();
            }

            //update that channel is playing ...
            channelFullText.setText(ch.getNum() + ". " + ch.getName());


            try {
                // The logo is reset to a local drawable on every tune.
                Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (timeShiftLogo != null) {
                if (!ch.getTvArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            if (playInFullscreen) {
                enterFullscreen();
            }
            Log.d("Bala", "at the end of play LiveChannels ");
        }
        // Cleared on every call, including a null channel, so a fullscreen request applies to one
        // tune only.
        playInFullscreen = false;
    }

    /**
     * Carries one tune request off the UI thread. It resolves the URL with doDrill, then calls
     * playStream on the UI thread. Each playChannel call starts its own instance, so quick zapping
     * can leave several in flight. They finish in any order, and only one whose URL still matches
     * the playing channel restarts the player.
     */
    class AsyncTuneRunnable implements Runnable {
        String streamUrl;
        XExoPlayerM3UActivity context;

        public AsyncTuneRunnable(XExoPlayerM3UActivity context, String streamUrl) {
            this.context = context;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            // doDrill blocks on the network, which is why this runs on a worker thread.
            final String drilledUrl = doDrill(streamUrl);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If playingChannel is null, nothing is dropped. Two requests for the same
                    // channel both pass the check, so each of them restarts the player.
                    if (playingChannel != null && !streamUrl.equals(makeLiveUrl(playingChannel.getStreamId()))) {
                        return;
                    }
                    playStream(drilledUrl);
                }
            });
        }

    }

    /**
     * Makes one request without following redirects and returns the URL the player should open. A
     * 200 keeps the input. A 301, 302 or 303 returns the Location header, and a path-only value
     * gets the input's protocol, host and any explicit port put in front. Any other status or
     * exception returns the input unchanged, including a redirect with no Location header, which
     * throws at startsWith. Only one hop is resolved here.
     */
    protected String doDrill(String urlIs) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlIs);


            urlConnection = (HttpURLConnection) url.openConnection();
            String userAgent = Constants.UserAgent;
            urlConnection.setRequestProperty("User-Agent", userAgent);

            // Redirects are read by hand so the resolved target, not the original URL, is handed
            // to playStream.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.connect();
            urlConnection.setReadTimeout(5000);

            int responseCode = urlConnection.getResponseCode();
            Log.v(TAG, " - Status: " + responseCode);


            String drilledUrl = urlIs;
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:

                    String location = urlConnection.getHeaderField("Location");
                    //relative redirect: resolve against the original host
                    if (location.startsWith("/")) {
                        // For example, a Location of /live/stream.ts on a request to port 8080
                        // becomes protocol, host, :8080 and that path. Without an explicit port,
                        // the port part is left out.
                        location = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + location;
                    }
                    drilledUrl = location;
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    drilledUrl = urlIs;
                    break;
            }
            urlConnection.disconnect();
            return drilledUrl;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return urlIs;
    }

    /**
     * Moves playingChannelIndex forward within currentChannels. At the last channel it retunes the
     * current one instead of wrapping around. In fullscreen the info overlay is shown, or its
     * countdown restarted if already visible.
     */
    void playNextChannel() {
        try {
            if ((playingChannelIndex + 1) < currentChannels.size()) {
                playingChannelIndex = playingChannelIndex + 1;
                LiveChannels obj = currentChannels.get(playingChannelIndex);
                playChannel(obj);

            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves playingChannelIndex back. At index 0, or at the initial -1, it retunes the current
     * channel instead. In fullscreen the info overlay is shown, or its countdown restarted if
     * already visible.
     */
    void playPrevChannel() {
        try {
            if ((playingChannelIndex - 1) >= 0) {

                playingChannelIndex = playingChannelIndex - 1;
                LiveChannels obj = currentChannels.get(playingChannelIndex);

                playChannel(obj);

            } else {
                playChannel(playingChannel);
            }
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    new Handler().postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Retunes after returning from the background, because onPause released the player. During
     * catch-up it returns early, and onActivityResult does the retune.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isInCatchup) {
            return;
        }
        if (this.playingChannel != null) {
            isInFront = true;
            playChannel(this.playingChannel);
        }
        Log.d(TAG, "onRestart: called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;

    }

    /**
     * Clearing isInFront makes a tune that finishes after this build its source without preparing
     * it. Releasing the player means the next playStream creates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen, up and down zap, while right and left add to the pending seek. Outside
     * fullscreen, left toggles the category panel. Back closes the overlay, then fullscreen, then
     * the category panel, and only then finishes. The info key in fullscreen cycles the overlay
     * and the EPG panel. Every key except a back press handled by a return true also reaches
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up plays the next index in the list and down the previous one.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

            playNextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isFullscreen) {
            forwardTheChannelsVOD();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (isFullscreen) {
                backwardtheChannelsVod();
            } else {
                // Left outside fullscreen shows or hides the category panel with animations. Focus
                // moves to the category list only when the panel opens.
                if (catListLayout.getVisibility() == View.VISIBLE) {
                    catListLayout.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    chanListLayout.startAnimation(animation);
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(animation1);
                } else {
                    catListLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                    chanListLayout.startAnimation(animation);
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                    catListLayout.startAnimation(animation1);
                    catsList.requestFocus();
                }

            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //check if fullscreen.....then
            if (isFullscreen) {
                // In fullscreen, the first back press hides a visible overlay and the second
                // leaves fullscreen. Both are consumed by returning true.
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                // Outside fullscreen, back first closes the category panel and moves focus to the
                // top of the channel list. Only with the panel hidden does it finish the activity.
                if (catListLayout.getVisibility() == View.VISIBLE) {

                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        catListLayout.setVisibility(View.GONE);
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        chanListLayout.startAnimation(animation);
                        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(animation1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == Constants.favoriteCode) {
            // menu and favourite keys take no action here
        } else if (keyCode == Constants.infoCode) {
            // The info key in fullscreen works in three steps. A hidden overlay appears with the
            // EPG panel. A visible overlay without EPG gets the EPG panel. A visible overlay with
            // EPG is hidden along with it. Setting dismissChannelInfoLayout stops a running
            // auto-hide timer from reposting itself.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else {
                    if (channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE) {
                        showFullEpgLayout();
                        dismissChannelInfoLayout = true;
                    } else {
                        channelInfo.setVisibility(View.GONE);
                        hideFullEpgLayout();
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTVOptionDialog() {
        try {

            LiveChannels CurLiveChannels = null;
            if (isFullscreen) {
                selectedChannelName = playingChannel.getName();
                CurLiveChannels = playingChannel;
            } else {
                selectedChannelName = currentChannels.get(chanList.getSelectedItemPosition()).getName();
                CurLiveChannels = currentChannels.get(chanList.getSelectedItemPosition());
            }

            final Dialog serEpDialog = new Dialog(this);
            final LayoutInflater mInflater = (LayoutInflater) this.getLayoutInflater();
            @SuppressLint("InflateParams") View vi1 = mInflater.inflate(R.layout.custom_tv_dialog, null);
            Button add_Button = (Button) vi1.findViewById(R.id.movies_button);
            Button picture_Button = (Button) vi1.findViewById(R.id.series_button);
            Button cancelB = (Button) vi1.findViewById(R.id.cancel_button);
            if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                //already a favourite, change button text to ...
                add_Button.setText("Remove From Favourites");
            } else {
                add_Button.setText("Add To Favourites");
            }

            serEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            serEpDialog.setContentView(vi1);
            serEpDialog.setCancelable(false);
            try {
                serEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (serEpDialog != null && serEpDialog.isShowing() && serEpDialog != null) {
                        serEpDialog.dismiss();
                    }
                }
            });
            //add remove button...

            add_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (favoriteClicked) {
                        //>>>favorite-clicked already..
                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();

                        currentChannels.clear();
                        ChannelManager1.favChannelsNamesList.clear();
                        for (String s : fav.allChannels()) {
                            if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {

                                currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                            }
                        }
                        Log.d(TAG, "onClick: " + currentChannels.size());
                        channelsOneAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        catsList.clearFocus();

                    } else {
                        //add to favorite...
                        if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {

                            fav.removeChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.d("Bala", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                            fav.addChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                        }
                        updateFavouriteChNameList("yes");
                    }

                    if (serEpDialog != null && serEpDialog.isShowing()) {
                        serEpDialog.dismiss();
                    }
                }
            });


            //catchup button...
            final LiveChannels curCh = CurLiveChannels;
            picture_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;
                        if (curCh != null) {
                            if (curCh != null) {
                                isInCatchup = true;
                                Log.d(TAG, "onKey: calls " + curCh.getTvArchiveDuration() + " " + curCh.getStreamId());
                                int duration = Integer.parseInt(curCh.getTvArchiveDuration()) * 24;
                                Intent epgActivity = new Intent(XExoPlayerM3UActivity.this, EpgListingsActivity.class);
                                epgActivity.putExtra("chid", curCh.getStreamId());
                                epgActivity.putExtra("duration", duration);
                                epgActivity.putExtra("logo", curCh.getStreamIcon());
                                startActivityForResult(epgActivity, 12219);
                            }
                        }
                        if (serEpDialog != null && serEpDialog.isShowing() && serEpDialog != null) {
                            serEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            serEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when the player reports a positive duration. Each left press takes 10 s off
     * backwardTime and shows the preview position. The first press also shows the seek overlay and
     * starts channelVodPlayerInfoTimer; later presses only refresh its timestamp. At 50 s with two
     * presses the preview shows 30 s. A preview before the start shows 0:00 and an empty bar.
     */
    private void backwardtheChannelsVod() {
        try {
            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {

                forwardTime = 0;
                isForward = false;
                isBackward = true;
                showControls();

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();

                    backwardTime = backwardTime - 10;
                    // backwardTime is negative, so adding it moves the preview back. For example,
                    // -20 gives the current position minus 20 000 ms.
                    final long newPlayBackTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);
                    if (newPlayBackTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newPlayBackTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        final int progress = utils.getProgressPercentage(newPlayBackTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }

                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    backwardTime = backwardTime - 10;
                    final long newPlayBackTime = mExoPlayer.getCurrentPosition() + (backwardTime * 1000);

                    if (newPlayBackTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newPlayBackTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        final int progress = utils.getProgressPercentage(newPlayBackTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(0);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the backward path in the other direction. Each right press adds 10 s, so at 100 s
     * three presses preview 130 s. A preview past the end shows the full duration with a full bar.
     * The real seek happens later, in channelVodPlayerInfoTimer.
     */
    private void forwardTheChannelsVOD() {
        try {
            if (mExoPlayer != null && mExoPlayer.getDuration() > 0) {

                backwardTime = 0;
                isForward = true;
                isBackward = false;
                showControls();

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();

                    forwardTime = forwardTime + 10;
                    final long newPlayBackTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (newPlayBackTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newPlayBackTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        final int progress = utils.getProgressPercentage(newPlayBackTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }


                } else {
                    dismissChannelsVodPlayerInfoLayout = false;
                    new Handler().postDelayed(channelVodPlayerInfoTimer, 100);
                    lastChannelsVodPlayerShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);

                    forwardTime = forwardTime + 10;
                    final long newPlayBackTime = mExoPlayer.getCurrentPosition() + (forwardTime * 1000);
                    if (newPlayBackTime <= mExoPlayer.getDuration()) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(newPlayBackTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        final int progress = utils.getProgressPercentage(newPlayBackTime, mExoPlayer.getDuration());
                        progressBar2.setProgress(progress);
                    } else {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar2.setProgress(100);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the info overlay and starts the five-second auto-hide, or only refreshes the timestamp
     * when the overlay is already visible. The seek paths call it on each press so the overlay
     * stays up while seeking.
     */
    private void showControls() {
        try {
            if (this.channelInfo.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                this.channelInfo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the player with adaptive track selection and the default load control, scales video
     * to fit, and renders into the layout's SurfaceView. Listeners are attached to each new
     * instance, and releasePlayer drops them together with the player.
     */
    private void initExoPlayer() {
        // 1. Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // 2. Create the player
        DefaultLoadControl loadControl = new DefaultLoadControl();

        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, 2), mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);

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
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_ENDED:
                        break;
                    case Player.STATE_IDLE:
                        break;
                    // On ready, the overlay container is hidden and the resolution label is set
                    // from the current video format, for example 1920 x 1080. The quality text
                    // comes from StalkerProtocol, with HEVC appended when the channel name
                    // contains it. If there is no video format, the call throws and is caught, and
                    // the quality label keeps its old text.
                    case Player.STATE_READY:
                        if (videoViewRL != null) {
                            videoViewRL.setVisibility(View.GONE);
                        }
                        if (mExoPlayer != null && channelResolutionTv != null) {
                            try {
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                                try {
                                    if (playingChannel != null) {
                                        String quality = StalkerProtocol.getChannelQuality(mExoPlayer.getVideoFormat().width);
                                        String qualityIs = quality;
                                        if (playingChannel.getName().contains("HEVC")) {
                                            qualityIs = qualityIs + "  " + "HEVC";
                                        } else {
                                            qualityIs = quality;
                                        }
                                        channelsQuality.setText(qualityIs);
                                    } else {
                                        channelsQuality.setText(StalkerProtocol.getChannelQuality(mExoPlayer.getVideoFormat().width));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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

            // Shows the info overlay for two seconds if it was hidden, then schedules
            // replayRunnable four seconds later. Each error posts its own retry. The playChannel
            // call made by the first retry removes any others still pending.
            @Override
            public void onPlayerError(final ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called ");
                if (mExoPlayer != null && playingChannel != null) {
                    if (channelInfo.getVisibility() == View.GONE) {
                        channelInfo.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfo.setVisibility(View.GONE);
                                hideFullEpgLayout();
                            }
                        }, 2000);
                    }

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

        mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // The first frame hides the overlay container and rebuilds the track lists from the
            // selector's current mapping.
            @Override
            public void onRenderedFirstFrame() {
                Log.e("XExoPlayerM3UActivity", "play");
                if (videoViewRL != null) {
                    videoViewRL.setVisibility(View.GONE);
                }
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();

                analyzeTracks(mappedTrackInfo);

            }
        });
    }

    private DefaultTrackSelector mTrackSelector;
    private boolean mTracksReady = false;
    private SimpleExoPlayer mExoPlayer;
    private int subtitleRenderIndex, audioRenderIndex, videoRenderIndex;

    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    /**
     * Rebuilds the audio, video and text track lists from the selector's mapping. Each entry
     * records the group index, the groups and the renderer index, plus the language for audio and
     * text or the bitrate for video. CEA-608 caption tracks are skipped. The lists are reset
     * first, so a null mapping leaves them empty rather than holding the previous stream's tracks.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mappedTrackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

            for (int i = 0; i < trackGroups.length; i++) {
                TrackGroup trackGroup = trackGroups.get(i);

                for (int k = 0; k < trackGroup.length; k++) {
                    Format trackFormat = trackGroup.getFormat(k);

                    // The renderer type comes from the player, whose renderer indexes match those
                    // in the selector's mapping.
                    switch (mExoPlayer.getRendererType(rendererIndex)) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(i, trackGroups, rendererIndex, trackFormat.language));
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(i, trackGroups, rendererIndex, String.valueOf(trackFormat.bitrate)));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            if (trackFormat.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                continue;
                            }

                            subtitleRenderIndex = rendererIndex;

                            exoSubtitleTrackClasses.add(new ExoTrackClass(i, trackGroups, rendererIndex, trackFormat.language));
                            break;
                    }
                }
            }
        }


        if (exoSubtitleTrackClasses.size() > 0) {
            // When any subtitles exist, an entry with group index -1, no groups and renderer index
            // -1 is put first. The real subtitle tracks therefore start at list position 1.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }
        mTracksReady = true;
    }


    /**
     * Called on the UI thread with the resolved URL. It creates the player if onPause released it,
     * stops current playback, and builds a source over an OkHttp data source that sends
     * Constants.UserAgent.
     */
    public final void playStream(String streamUrl) {


        if (isZappingBlack && videoViewRL != null) {
            videoViewRL.setVisibility(View.VISIBLE);
        }
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();

        OkHttpClient.Builder builderSSl = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = builderSSl.build();


        final OkHttpClient client = okHttpClient;

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter, new OkHttpDataSourceFactory(client, Constants.UserAgent));

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // These flags let the TS extractor start from key frames that are not IDR frames and find
        // access unit boundaries itself.
        extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);

        MediaSource mediaSource = null;
        // The source type comes from the last path segment only. A segment containing m3u or m3u8
        // in all lowercase or all uppercase picks HLS, and mpd picks DASH. Anything else, such as
        // 12345.ts, is played progressively. The query string is not checked.
        String endpointPath = Uri.parse(streamUrl).getLastPathSegment();
        if (endpointPath.contains("m3u8") || endpointPath.contains("m3u") || endpointPath.contains("M3U8") || endpointPath.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(hlsExtractorFactory).createMediaSource(Uri.parse(streamUrl));
        } else if (endpointPath.contains("mpd") || endpointPath.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
        }

        // In the background the source is built but not prepared. onRestart or the catch-up result
        // retunes the channel later.
        if (isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Setting the field to null makes the next playStream create a fresh player through
     * initExoPlayer.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }


    /**
     * Returns the list from the last analyzeTracks run, or null before the first frame of the
     * first stream. The same holds for the audio and video getters below.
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
     * Rebuilds ChannelManager1.favChannelsNamesList from the database, using the same prefix
     * filter as the favourites view. Only when refresh equals yes, in any letter case, is the
     * channel adapter notified so the list redraws with the new names.
     */
    private void updateFavouriteChNameList(String refresh) {
        try {
            if (fav != null) {
                ChannelManager1.favChannelsNamesList.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                for (String s : fav.allChannels()) {
                    try {
                        if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                            ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                            Log.d(TAG, "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager1.favChannelsNamesList.size());
                channelsOneAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These two helpers are null-checked because the overlay timers and key handlers call them.
     */
    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null)
            channelFullEpgLayout.setVisibility(View.VISIBLE);
    }

    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null)
            channelFullEpgLayout.setVisibility(View.GONE);
    }
}
