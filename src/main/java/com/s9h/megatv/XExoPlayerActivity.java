/*
 * Runs a live-TV screen that loads channel categories and paged channel lists from a portal server
 * through StalkerProtocol, shows them in two D-pad driven lists beside a small video window, and
 * plays the chosen channel with ExoPlayer on a SurfaceView that can switch to fullscreen. Page
 * requests pass through one queue (downloads plus the gettingMovieList flag) that a single
 * AsyncTask works through. Short EPG data is fetched on plain threads that post back with
 * runOnUiThread, and some of them chain through ChannelManager.tvEpgChannels one channel at a
 * time. Channels with a temporary link are resolved on a worker first, and pendingTuneChannel lets
 * only the latest request start playback. Handler runnables on the main thread refresh the clock,
 * progress bars and auto-hiding panels, and they stop re-posting once destroying is set.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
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
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class XExoPlayerActivity extends Activity {
    final String TAG = "StalkerProtocol";

    ImageView sampleImg;
    TextView curProgramDuration;
    /**
     * Skips the first category selection event, which the list fires by itself once its adapter is
     * set. Every later selection sets indexIs and starts or extends the debounced load in
     * catInfoTimer.
     */
    boolean execOncePlease;
    /**
     * Uptime of the latest category selection. catInfoTimer loads a category only after 500 ms
     * pass with no newer selection, and dismissCatInfoLayout stops the timer from re-posting once
     * it has acted.
     */
    long lastCatShowing;
    boolean dismissCatInfoLayout;

    /**
     * Static, so these flags are shared by every instance of the activity; setConnecting sets
     * isConnecting and always clears isConnectRead.
     */
    static boolean isConnecting, isConnectRead;
    static Object padLock = new Object();
    /**
     * True while the video fills the screen. onKeyDown then maps D-pad up/down and the channel
     * keys to zapping, both lists are unfocusable, and a row click only leaves fullscreen.
     */
    protected boolean isFullscreen;
    SurfaceView surfaceView;
    LinearLayout channelInfo;
    TextView currentChannelProgram, currentChannelDesc, channelFullProgram, curProgDateTime, channelNextFullProgram, nextProgDateTime, channelResolutionTv,
            channelsCountTv, channelFullEpgProgram, channelFullEpgProgramDesc;
    ImageView channelFullLogo, timeShiftLogo, timeShiftLogoImg;
    TextView chanCategory, chanFullCategory;
    TextView channelFullText;
    ListView chanList, catsList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;

    TextView selChannelText;
    MovieAdapter adapter;
    TextView vodDateTv;

    Category lastCat;
    /**
     * Only one DownloadMovieList runs at a time. dequeueDownload flags the previous task through
     * Cancel before replacing it, and onDestroy cancels it through AsyncTask.cancel.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    /**
     * Set by MovieAdapter.setCategory whenever a category is attached; playNextChannel reads its
     * page size and total from here.
     */
    Category currentCategory;

    /**
     * Busy flag of the download queue. dequeueDownload sets it when it starts a task and starts
     * nothing while it is set, and onMovieListDownloaded clears it before starting the next item.
     */
    boolean gettingMovieList;
    /**
     * playingChannel is set only once a stream is handed to the player. pendingTuneChannel is set
     * on every playChannel call, so asyncTune can drop answers for channels the user has already
     * zapped past.
     */
    Channel playingChannel;
    Channel pendingTuneChannel;
    /**
     * Row of the playing channel in whichever list is active, favourites or category; -1 until
     * something is played. Zapping steps it, and exitFullscreen moves the list cursor back to it.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    /**
     * Total size of the shown list, used as N in the "(pos/N)" counter. It is also written from
     * the download task's background thread.
     */
    int totalCategoryItems;
    /**
     * Set in onDestroy. It stops setDateTime and timerNumber from re-posting and makes
     * onMovieListDownloaded return at once.
     */
    boolean destroying;
    boolean isErrorOccured;
    /**
     * onPlayerError posts replayRunnable 4 s later to restart playingChannel. playChannel, onPause
     * and onDestroy all remove it, so a pending retry cannot restart an older channel after a new
     * choice or run after the screen is left.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * One-shot request to go fullscreen when the next stream starts. playChannel clears it after a
     * direct play; the temporary-link path returns early and leaves it for asyncTune to use and
     * clear.
     */
    boolean playInFullscreen;
    private boolean goTofullScreenByKeyPad = false;
    static XExoPlayerActivity currentInstance;
    RelativeLayout catListLayout;
    RelativeLayout chanListLayout;

    /**
     * Screen size snapped to 1280/1920 and 720/1080 in onCreate. It is static and is read through
     * getScreenWidth and getScreenHeight.
     */
    static int displayWidth;
    static int displayHeight;
    /**
     * False between onPause and onResume or onActivityResult. While it is false, playStream
     * prepares no media and asyncTune ignores finished link lookups.
     */
    private boolean isInFront;
    /**
     * Channel under the list cursor, which need not be the one playing. FetchShortEpgRunnable
     * shows EPG only for this channel, and the EPG key and right key open the guide for it.
     */
    Channel selectedChannel;
    String selectedChannelName = "";
    String selectedChannelNumber;
    LinearLayout channelFullEpgLayout;
    /**
     * While true, channel row clicks are ignored; the buttons of the option dialog set it back to
     * false.
     */
    boolean onLongClick = false;
    /**
     * True while the channel list shows favourites (curFavChannels in customeFavoriteAdapter)
     * instead of a category in MovieAdapter. Click, selection, zapping and favourite-key code all
     * branch on it to choose where a row position points.
     */
    boolean favoriteClicked = false;
    /**
     * Counters for the empty-result retry loops in DownloadMovieList; each loop resets its own
     * counter to 1 before it starts.
     */
    int channelsRetry = 1;
    int channelsRetry1 = 1;
    private Handler mHandler = new Handler();
    private SeekBar progressBar, progressBar2;
    private Utilities utils;
    SimpleDateFormat timeDateFormatHour;
    /**
     * Favourites for the connected server, reloaded from FavChannelsDB after each change. Row
     * positions in chanList index into it while favoriteClicked is set.
     */
    Vector<Channel> curFavChannels = new Vector<Channel>();
    CustomeFavoriteAdapter55 customeFavoriteAdapter;
    FavChannelsDB favChDatabase;
    /**
     * One-based cursor position shown in the counter, for example 5 for the fifth row; 0 before
     * any row has been selected.
     */
    int selChannelPos = 0;
    int lastIdx;
    HashMap<String, String> paramHash;
    boolean sizeKnown;
    int videoHeight;
    int videoWidth;
    /**
     * Debounced loader for the chosen category. It re-posts itself every 100 ms while selections
     * keep arriving and acts once 500 ms pass with none. Example: moving through five categories
     * 200 ms apart loads only the last one, about 500–600 ms after the final move.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        // List row 0 maps to category 0, row 1 is the favourites entry, and any
                        // row n from 2 up maps to category n − 1. For example, row 3 loads
                        // ChannelManager.getCategories().get(2).
                        if (indexIs == 0) {
                            favoriteClicked = false;
                            Category favCat = ChannelManager.getCategories().get(0);
                            // The category's loaded channels and the global channel and EPG caches
                            // are emptied. The size check below then holds whenever maxPageItems
                            // is above zero, so page 0 is requested again.
                            favCat.getChannels().clear();
                            Channel.clear();
                            ChannelManager.tvEpgChannels.clear();
                            // A censored category (getCensored() not 0) is loaded only after the
                            // PIN is entered in showLockDialog.
                            if (favCat.getCensored() == 0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(XExoPlayerActivity.this);
                                }
                                adapter.setCategory(favCat);
                                if (favCat.getTotalItems() == 0 || favCat.getChannels().size() < favCat.getMaxPageItems())
                                    downloadMovieList(favCat, 0, 1);
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && favCat != null) {
                                    totalCategoryItems = favCat.getTotalItems();
                                    // The counter restarts at "(1/N)" for the new list; N is the
                                    // total the category reports, not the number loaded so far.
                                    channelsCountTv.setText("(" + "1" + "/" + totalCategoryItems + ")");
                                }
                            } else {
                                showLockDialog(favCat);
                            }

                        } else if (indexIs != 1) {
                            favoriteClicked = false;
                            Category selectedCat = ChannelManager.getCategories().get(indexIs - 1);
                            selectedCat.getChannels().clear();
                            Channel.clear();
                            ChannelManager.tvEpgChannels.clear();
                            if (selectedCat.getCensored() == 0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(XExoPlayerActivity.this);
                                }
                                adapter.setCategory(selectedCat);
                                if (selectedCat.getTotalItems() == 0
                                        || selectedCat.getChannels().size() < selectedCat.getMaxPageItems())
                                    downloadMovieList(selectedCat, 0, 1);
                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if (channelsCountTv != null && selectedCat != null) {
                                    totalCategoryItems = selectedCat.getTotalItems();
                                    channelsCountTv.setText("(" + "1" + "/" + totalCategoryItems + ")");
                                }
                            } else {
                                showLockDialog(selectedCat);
                            }

                        } else {
                            // Favourites view: the list is detached, refilled from the database
                            // for Constants.connectedServerName, and shown through a new
                            // CustomeFavoriteAdapter55.
                            favoriteClicked = true;
                            chanList.setAdapter(null);
                            curFavChannels.clear();
                            ChannelManager.tvEpgChannels.clear();
                            Channel.clear();
                            if (favChDatabase == null)
                                return;
                            curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                            // "no" refreshes the favourite id list without notifying adapter,
                            // which belongs to the category view.
                            updateFavouriteChIdsList("no");
                            customeFavoriteAdapter = new CustomeFavoriteAdapter55(XExoPlayerActivity.this, R.layout.text_item5,
                                    curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);

                            try {
                                // Starts the favourites EPG chain. Each FetchShortEpgRunnable55
                                // polls the next queued number when it finishes, so queued
                                // channels are fetched one after another rather than all at once.
                                if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                    String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                    Log.d(TAG, "dequeue the channels epg: " + chNumberIs);
                                    // Null entries and the literal string "null" are skipped, as
                                    // is a number that matches no known channel.
                                    if (chNumberIs != null && !"null".equals(chNumberIs)) {
                                        Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                        if (ch != null) {
                                            (new Thread(new FetchShortEpgRunnable55(XExoPlayerActivity.this, ch.channelId() + "", ch))).start();
                                        }
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (channelsCountTv != null && curFavChannels != null) {
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("(" + 1 + "/" + totalCategoryItems + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!dismissCatInfoLayout) {
                    // Selections are still arriving, so the check runs again in 100 ms. Once
                    // dismissCatInfoLayout is set, the chain ends.
                    new Handler().postDelayed(catInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Refreshes the clock line every 20 s while the activity lives. The text is the time as HH:mm,
     * a bar, then the weekday and the full date.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null)
                    vodDateTv.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Jorin", "Exception in setTime");
            }
        }
    };
    boolean dismissChannelInfoLayout = false;
    /**
     * Hides the info panel and the full EPG panel 5 s after lastShowing, checking once a second.
     * Showing the panel again only moves lastShowing forward; once dismissChannelInfoLayout is
     * set, the checks stop re-posting, so a panel opened by key stays up.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null)
                        channelInfo.setVisibility(View.GONE);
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
    long lastShowing;
    int indexIs;
    AlertDialog alertDialog;
    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    String timeStart;
    String timeEnd;
    String videoResolutionIs;
    long curProgramDurationIs;
    static final String CURRENT_CHANNEL = "currentChannelObj";
    /**
     * Runs every 5 s until destroying. It refetches the playing channel's EPG when the first
     * programme's end time, formatted "hh:mm aa", equals the current minute, and it moves
     * progressBar2 to the elapsed share of that programme.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null) {
                    if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                        Calendar now = Calendar.getInstance();

                        if (playingChannel.epg.programs.get(0).t_time_to
                                .equalsIgnoreCase(simpleDateFormat.format(now.getTime()))) {
                            (new Thread(new FetchShortEpgRunnable2(XExoPlayerActivity.this, playingChannel.channelId() + "",
                                    playingChannel))).start();

                        }
                        // Both times are parsed with the 12-hour pattern and so land on the same
                        // reference day; only hour, minute and AM/PM count.
                        timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(now.getTime());
                        Date date1 = simpleDateFormat.parse(timeStart);
                        Date date2 = simpleDateFormat.parse(timeEnd);

                        // A PM start with an AM clock means the programme began before midnight.
                        // The parsed start is then later than now, so the gap is measured
                        // backwards and taken from 24 h. Example: start 11:30 PM, now 12:15 AM
                        // gives 23 h 15 min, and 86400 − 83700 = 2700 s, which is 45 min elapsed.
                        if ((timeStart.contains("PM") || timeStart.contains("pm"))
                                && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                            long difference = date1.getTime() - date2.getTime();
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int mins = (int) (difference / (1000 * 60)) % 60;
                            long secs = (int) (difference / 1000) % 60;
                            String diff = hours + ":" + mins + ":" + secs;
                            long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                            // duration is scaled by 1000 and shown through MILLISECONDS.toMinutes,
                            // so it is handled as seconds. For example, 3600 becomes 3,600,000 ms
                            // and the label reads "60 Min".
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress = utils.getProgressPercentage(
                                    (TimeUnit.HOURS.toSeconds(24) - elap) * 1000, curProgramDurationIs);
                            progressBar2.setProgress(progress);
                        } else {
                            // Same-day case. Example: start 10:30 AM, now 11:15 AM are 45 min
                            // apart, so elap is 2700 s and 2,700,000 ms is compared with the
                            // duration.
                            long difference = date2.getTime() - date1.getTime();
                            int hours = (int) (difference / (1000 * 60 * 60));
                            int mins = (int) (difference / (1000 * 60)) % 60;
                            long secs = (int) (difference / 1000) % 60;
                            String diff = hours + ":" + mins + ":" + secs;
                            long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress = utils.getProgressPercentage(elap * 1000, curProgramDurationIs);
                            progressBar2.setProgress(progress);
                        }

                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            curProgramDuration
                                    .setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " " + "Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!destroying) {
                new Handler().postDelayed(timerNumber, 5000);
            }
        }
    };
    String updateApkUrl = "";
    /**
     * Queue of pending page requests. The head stays in the list while its task runs and is
     * removed in onMovieListDownloaded, and equal items are never queued twice.
     */
    List<DownloadItem> downloads = new ArrayList<XExoPlayerActivity.DownloadItem>();
    /**
     * True until the first category list is published; the first onMoviesListUpdate call fills
     * catsList and clears it.
     */
    boolean catsListEmpty = true;
    /**
     * Lets the first channel of the first category start playing only once, on the first finished
     * download that has no adapter yet.
     */
    boolean executeIfOnlyOnce = true;


    /**
     * Builds the screen: loads the background, forces fullscreen and keep-screen-on, snaps the
     * display size, starts the clock and progress timers, binds the views, and wires the key and
     * list listeners. It clears the static category and channel caches and then queues the
     * category request that starts the whole load chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_x_exo_player);
        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background off the main thread. Until it arrives, or if it fails,
            // the layout shows a plain colour instead.
            Glide.with(XExoPlayerActivity.this).load(R.drawable.channel_list_background1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBackLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(XExoPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }
        HomeActivity.hideActionBar(this);
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        isInFront = true;
        favoriteClicked = false;
        favChDatabase = new FavChannelsDB(XExoPlayerActivity.this);
        // Loads the favourite ids before any row is drawn. "no" leaves adapter alone, which is
        // still null at this point.
        updateFavouriteChIdsList("no");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Heights from 1001 to 1399 become 1080 and from 651 to 799 become 720. For example, a
        // reported 1104 becomes 1080, while 900 is kept as it is.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths from 1851 to 1999 become 1920 and from 1201 to 1349 become 1280; any other width
        // is kept.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        // Starts the 5 s progress loop a second after creation; it does nothing until a channel
        // with EPG is playing.
        new Handler().postDelayed(timerNumber, 1000);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        Log.d(TAG, "onCreate: " + ((displayWidth * 9) / 16));

        // In list mode the surface takes no focus, so the D-pad moves only between the lists. A
        // click on it still toggles fullscreen.
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
            // Shows the clock at once and hands later refreshes to setDateTime.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
        chanListLayout = (RelativeLayout) findViewById(R.id.chan_list_layout);
        chanCategory = (TextView) findViewById(R.id.channels_category);
        chanFullCategory = (TextView) findViewById(R.id.channels_full_category);
        channelFullEpgProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        channelFullEpgProgramDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);
        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        channelFullEpgLayout.setVisibility(View.GONE);
        // Right from the category list hides that list, puts the cursor on the first channel and
        // focuses the channel list. Returning false lets the list handle the key as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {

                        Log.d(TAG, "onKey: calls");

                        chanList.setSelection(0);
                        chanList.requestFocus();
                        catListLayout.setVisibility(View.GONE);
                        Animation leftListAni = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.tvlist_zoom_out);
                        chanListLayout.startAnimation(leftListAni);
                        Animation leftListAni1 = AnimationUtils.loadAnimation(
                                getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(leftListAni1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Right from the channel list opens the TV guide for the cursor channel. Request code 7
        // makes onActivityResult replay the playing channel on return.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    try {

                        Log.d(TAG, "onKey: calls");

                        if (selectedChannel != null) {
                            Intent intent = new Intent(XExoPlayerActivity.this, TvGuideActivity.class);
                            intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                            startActivityForResult(intent, 7);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Backs the short EPG list, which updateShortEPG and updateShortEPG2 fill with up to two
        // "start - name" lines.
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);
        selChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        curProgDateTime = (TextView) findViewById(R.id.current_program_date_time);
        channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgDateTime = (TextView) findViewById(R.id.next_program_date_time);
        timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        curProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);
        timeShiftLogoImg = (ImageView) findViewById(R.id.timeshift_clock_img);

        // Static caches are emptied so the category and channel lists are built fresh from the
        // server.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();
        // Updates the group header for the highlighted category and schedules its load through
        // catInfoTimer. While the preview image is visible, a new selection only moves
        // lastCatShowing forward instead of posting a second timer.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int position, long id) {
                try {
                    TextView current = (TextView) selectedItemView.findViewById(R.id.cat_name);
                    if (current != null && chanCategory != null && chanFullCategory != null) {
                        if (position != 0) {
                            chanCategory.setText("Group  |  " + current.getText().toString());
                            chanFullCategory.setText("Group  |  " + current.getText().toString());
                        } else {
                            chanCategory.setText("Group  |  " + current.getText().toString());
                            chanFullCategory.setText("Group  |  " + current.getText().toString());
                        }
                    }

                    if (execOncePlease == true) {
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
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // Plays the clicked channel, or goes fullscreen when it is already playing, following the
        // match rule below.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A click while fullscreen only returns to the list view and plays nothing.
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    } else if (onLongClick == true)
                        return;
                    else {

                        if (favoriteClicked) {
                            // In the favourites view the row position indexes curFavChannels, not
                            // the category adapter.
                            Channel currentChannel = curFavChannels.get(position);
                            playingChannelIndex = position;
                            if (currentChannel != null && playingChannel != null && mExoPlayer != null) {
                                // While a player exists, clicking the channel already playing does
                                // not restart it; it goes fullscreen if the player is ready. A match is the same
                                // number and a playing name that contains the row's name, or the
                                // same name ignoring case.
                                if ((playingChannel.channelNumber() != null && (playingChannel.channelNumber())
                                        .equalsIgnoreCase(currentChannel.channelNumber()) && playingChannel
                                        .channelName().toLowerCase().contains(currentChannel.channelName().toLowerCase()))
                                        || (playingChannel.channelName().equalsIgnoreCase(currentChannel.channelName()))) {
                                    if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                        enterFullscreen();
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                    }
                                    return;
                                }
                            }

                            Log.d(TAG, "ijkVideoView Fav Starts ");
                            playChannel(currentChannel);
                        } else {

                            // In the category view the row position indexes the category's loaded
                            // channels. A row not yet downloaded throws, and the outer catch
                            // ignores the click.
                            Channel currentChannel = (Channel) adapter.getCategory().getChannels().get(position);
                            playingChannelIndex = position;
                            if (currentChannel != null && playingChannel != null && mExoPlayer != null) {
                                if ((playingChannel.channelNumber() != null && (playingChannel.channelNumber()).equalsIgnoreCase(
                                        currentChannel.channelNumber()) && playingChannel.channelName().toLowerCase()
                                        .contains(currentChannel.channelName().toLowerCase()))
                                        || (playingChannel.channelName().equalsIgnoreCase(currentChannel.channelName()))) {
                                    if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                        enterFullscreen();
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                    }
                                    return;
                                }
                            }

                            Log.d(TAG, "ijkVideoView Starts ");
                            playChannel(currentChannel);
                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tracks the cursor channel, updates the counter and the timeshift icon, and starts a
        // preview EPG fetch.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {
                    Log.d(TAG, "onItemSelected: called");
                    Channel currentChannel;
                    if (favoriteClicked) {
                        currentChannel = curFavChannels.get(position);
                    } else {
                        currentChannel = (Channel) adapter.getCategory().getChannels().get(position);
                    }
                    // FetchShortEpgRunnable drops its result if the cursor has moved to another
                    // channel by the time the EPG arrives, so fast scrolling shows only the last
                    // row's programmes.
                    selectedChannel = currentChannel;
                    selChannelPos = position + 1;

                    (new Thread(new FetchShortEpgRunnable(XExoPlayerActivity.this, currentChannel.channelId() + "", currentChannel)))
                            .start();
                    try {
                        selChannelText.setText(currentChannel.channelName());
                        if (channelsCountTv != null) {
                            // Example: the fifth row of a category with 120 channels shows
                            // "(5/120)".
                            channelsCountTv.setText("(" + selChannelPos + "/" + totalCategoryItems + ")");
                        }
                        if (timeShiftLogoImg != null) {
                            // Any archive value other than "0" shows the timeshift icon.
                            if (!selectedChannel.getArchive().equals("0")) {
                                timeShiftLogoImg.setVisibility(View.VISIBLE);
                            } else {
                                timeShiftLogoImg.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        // The video surface is shown a second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // A null category requests the category list. The task publishes it through
        // onMoviesListUpdate and then loads this page range of category 0.
        downloadMovieList(null, 0, 1);

        destroying = false;


        // Whenever the fullscreen or hide-navigation flag is cleared, the bars are hidden again
        // after 2 s.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // System bars became visible: hide them again after a short delay.
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
					        HomeActivity.hideActionBar(XExoPlayerActivity.this);
						}
					}, 2000);
                }
            }
        });
    }

    /**
     * Asks for the parental PIN before opening a censored category. A match with
     * StalkerProtocol.getParentPassword() loads the category into chanList the same way
     * catInfoTimer does for unlocked ones. A wrong or empty entry shows a toast and keeps the
     * dialog open, and Cancel only closes it.
     */
    public void showLockDialog(final Category category) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);

            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.lock_dialog, null);

            final EditText reqET = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okBtn = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        String pass = StalkerProtocol.getParentPassword();
                        if (pass.equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(XExoPlayerActivity.this);
                            }
                            adapter.setCategory(category);
                            if (category.getTotalItems() == 0
                                    || category.getChannels().size() < category.getMaxPageItems())
                                downloadMovieList(category, 0, 1);
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && category != null) {
                                totalCategoryItems = category.getTotalItems();
                                channelsCountTv.setText("(" + "1" + "/" + totalCategoryItems + ")");
                            }
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(XExoPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(XExoPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    /**
     * True only when there is an active network and it reports connected; false when there is no
     * active network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Makes the video fill its parent, moves focus to the surface and makes both lists
     * unfocusable, so D-pad keys reach onKeyDown for zapping. It also shows the channel info panel
     * and starts or extends its 5 s auto-hide.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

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
        catsList.setFocusable(false);
        chanList.setFocusable(false);
        isFullscreen = true;
        // A panel already showing only gets a later deadline; a hidden one starts a new
        // channelInfoTimer chain.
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

    /**
     * Returns to the list layout. The video shrinks to a 450 × 253 dp window (16:9, since 450 × 9
     * / 16 ≈ 253) placed 800 dp from the left and 60 dp from the top. Example at density 1.5: 675
     * × 379 px at 1200, 90. Info panels hide and focus goes back to the channel list.
     */
    void exitFullscreen() {

        // Unless goTofullScreenByKeyPad is set, the cursor moves back to the playing channel. The
        // size check keeps an index from a longer earlier list from selecting past the end.
        if (!goTofullScreenByKeyPad) {
            if (favoriteClicked) {
                if (playingChannelIndex < curFavChannels.size())
                    chanList.setSelection(playingChannelIndex);
            } else {
                if (playingChannelIndex < adapter.getCategory().getChannels().size())
                    chanList.setSelection(playingChannelIndex);
            }
        }
        goTofullScreenByKeyPad = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = (int) (450.f * metrics.density);
        layoutParams.height = (int) (253.f * metrics.density);
        layoutParams.leftMargin = (int) (800.f * metrics.density);
        layoutParams.topMargin = (int) (60.f * metrics.density);

        channelInfo.setVisibility(View.GONE);
        hideFullEpgLayout();

        surfaceView.setLayoutParams(layoutParams);
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(XExoPlayerActivity.this);
    }

    /**
     * Starts a channel. A direct link is played at once and the header, EPG and play log are
     * updated. A channel that needs a temporary link is resolved on a worker and finished in
     * asyncTune. A null channel only clears playInFullscreen.
     */
    void playChannel(Channel chan) {
        if (chan != null) {
            if (curProgramDuration != null)
                curProgramDuration.setVisibility(View.INVISIBLE);
            if (timeShiftLogo != null) {
                if (!chan.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }
            Log.d("Jorin", "inside play channel " + chan.streamUrl());

            // Any pending error retry is removed first so it cannot restart an older channel.
            reconnectHandler.removeCallbacks(replayRunnable);
            // Every call marks the requested channel, so a link lookup still running for an
            // earlier channel is ignored by asyncTune.
            pendingTuneChannel = chan;
            isErrorOccured = false;
            String streamUrl = chan.streamUrl();
            int pos = streamUrl.indexOf(" ");
            if (pos > 0) {
                streamUrl = streamUrl.substring(pos + 1);
            }

            // Channels with a temporary link show their name and logo at once but play only after
            // AsyncTuneRunnable returns a URL. The stripped URL is passed along as the command for
            // the lookup.
            if (chan.useTmpLink()) {
                channelFullText.setText(chan.channelNumber() + ". " + chan.channelName());
                try {
                    if (chan.logoUrl().isEmpty()) {
                        Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(XExoPlayerActivity.this).load(chan.logoUrl())
                                .placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Jorin", "Use temp link ");
                (new Thread(new AsyncTuneRunnable(XExoPlayerActivity.this, streamUrl, chan))).start();
                // Returns before playingChannel and playInFullscreen change; asyncTune updates
                // both once the link arrives.
                return;
            }
            playStream(streamUrl);
            Log.d("Jorin", "ijkVideoView Actually Starts ");
            // playingChannel is updated only after the stream is handed to the player, so error
            // retries and EPG timers follow the new channel from here on.
            playingChannel = chan;
            channelFullText.setText(chan.channelNumber() + ". " + chan.channelName());
            try {
                if (chan.logoUrl().isEmpty()) {
                    Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(XExoPlayerActivity.this).load(chan.logoUrl())
                            .placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (playInFullscreen)
                enterFullscreen();
            Log.d("Jorin", "at the end of play channel ");
            // A cached EPG is reused when it was created at most 5 min (300,000 ms) ago; otherwise
            // FetchShortEpgRunnable2 loads it again.
            if (chan.epg != null && System.currentTimeMillis() - chan.epg.getCreated().getTime() <= 5 * 60 * 1000) {
                updateShortEPG2(chan.epg);
            } else
                (new Thread(new FetchShortEpgRunnable2(XExoPlayerActivity.this, chan.channelId() + "", chan))).start();

            try {
                // Reports the play to the server with the channel id and link id; any exception
                // from starting the task is only printed.
                new setLogPlayTask().execute(chan.channelId(), chan.getChannelLinkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playInFullscreen = false;
    }

    /**
     * Zaps forward in the active list. At the last loaded row it replays the current channel
     * instead of wrapping to the start. In a category it also queues the next page when the new
     * index reaches the last loaded row.
     */
    void playNextChannel() {
        try {

            if (favoriteClicked) {
                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    playingChannelIndex++;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else
                    playChannel(playingChannel);
            } else {
                Category cat = adapter.getCategory();

                int currentItems = cat.getChannels().size();
                int currentIndex = playingChannelIndex;
                if (playingChannelIndex + 1 < currentItems) {
                    playingChannelIndex++;
                    Log.d(TAG, "playNextChannel: " + playingChannelIndex + " " + currentCategory.getMaxPageItems());
                    Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentItems + " " + currentCategory.getTotalItems());
                    // Example: 14 per page, 14 loaded, 50 in total. Stepping from 12 to 13 makes
                    // 13 + 1 == 14, so pageNo = 14 / 14 = 1 and page range (1, 2) is queued while
                    // channel 13 starts.
                    if (currentItems < currentCategory.getTotalItems() && playingChannelIndex + 1 == currentItems) {
                        int currentPageNum = (playingChannelIndex + 1);
                        Log.d(TAG, "playNextChannel: load data..... " + currentPageNum + " " + currentCategory.getMaxPageItems());
                        int pageNo = currentPageNum / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, pageNo, pageNo + 1);
                    }
                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }
            // While fullscreen, each zap shows the info panel or extends its 5 s auto-hide.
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back in the active list; at row 0 it replays the current channel. No page is queued in
     * this direction.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else
                    playChannel(playingChannel);
            } else {
                Category cat = adapter.getCategory();

                if (playingChannelIndex - 1 >= 0) {
                    int currentIndex = playingChannelIndex;
                    playingChannelIndex--;
                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }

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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the preview EPG for the cursor channel. The first two programmes go into the short
     * list, and the first one, with its end time and description, fills the programme lines;
     * selChProgressBar then moves progressBar. Returns that top line, or null when the EPG has no
     * programmes, in which case the texts clear and the bar resets.
     */
    String updateShortEPG(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String topMessage = null;
        String desciption = null;
        for (ChannelEPG.Program p : programs) {
            if (count > 1)
                break;
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            // count++ == 0 is true only on the first pass, so the top line and the description
            // always come from the first programme.
            if (count++ == 0) {
                topMessage = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                desciption = p.descr;
            }
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (currentChannelProgram != null && topMessage != null)
            currentChannelProgram.setText(topMessage);
        else {
            currentChannelProgram.setText("");
            if (progressBar != null)
                progressBar.setProgress(0);
        }

        if (currentChannelDesc != null && desciption != null)
            currentChannelDesc.setText(desciption);
        else
            currentChannelDesc.setText("");
        selChProgressBar(epg);
        return topMessage;
    }

    /**
     * Same short list, plus the current and next programme for the playing channel's info and full
     * EPG panels. Missing data clears those texts and both bars. It ends by recomputing both bars
     * from playingChannel.epg, not from the argument.
     */
    String updateShortEPG2(ChannelEPG epg) {
        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        epgAdapter.clear();
        int count = 0;
        String topMessage = null;
        String desciption = null;
        String curProgName = null;
        String nextProgName = null;
        String curTime = null;
        String nextTime = null;
        for (ChannelEPG.Program p : programs) {
            if (count > 1)
                break;
            epgAdapter.add(p.t_time_24 + " - " + p.name);
            if (count == 0) {
                topMessage = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                desciption = p.descr;
                curProgName = p.name;
                curTime = p.t_time_24 + " - " + p.t_time_to_24;
            }
            // The second programme, if there is one, becomes the "next" entry; with a single
            // programme the next lines stay empty.
            if (1 == count) {
                nextProgName = p.name;
                nextTime = p.t_time_24 + " - " + p.t_time_to_24;
            }

            count++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (channelFullEpgProgram != null && channelFullProgram != null && curProgDateTime != null &&
                curProgName != null && curTime != null) {
            channelFullProgram.setText(curProgName);
            curProgDateTime.setText(curTime);
            channelFullEpgProgram.setText(curProgName);
        } else {
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            channelFullEpgProgram.setText("");
            if (progressBar != null)
                progressBar.setProgress(0);

            if (progressBar2 != null)
                progressBar2.setProgress(0);
        }

        if (channelNextFullProgram != null && nextProgDateTime != null && nextProgName != null
                && nextTime != null) {
            channelNextFullProgram.setText(nextProgName);
            nextProgDateTime.setText(nextTime);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && topMessage != null)
            currentChannelProgram.setText(topMessage);
        else
            currentChannelProgram.setText("");

        if (channelFullEpgProgramDesc != null && currentChannelDesc != null && desciption != null) {
            currentChannelDesc.setText(desciption);
            channelFullEpgProgramDesc.setText(desciption);
        } else {
            currentChannelDesc.setText("");
            channelFullEpgProgramDesc.setText("");
        }

        setProgressBarPlease();
        return topMessage;
    }

    /**
     * Sets both progress bars and the duration label from the first programme of
     * playingChannel.epg, with the same clock arithmetic as timerNumber. A parse failure is caught
     * and leaves the bars as they were.
     */
    private void setProgressBarPlease() {
        try {
            if (playingChannel != null) {
                if (playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                    Calendar now = Calendar.getInstance();
                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(now.getTime());
                    Date date1 = simpleDateFormat.parse(timeStart);
                    Date date2 = simpleDateFormat.parse(timeEnd);

                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        long difference = date1.getTime() - date2.getTime();
                        int hours = (int) (difference / (1000 * 60 * 60));
                        int mins = (int) (difference / (1000 * 60)) % 60;
                        long secs = (int) (difference / 1000) % 60;
                        String diff = hours + ":" + mins + ":" + secs;
                        long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progress = utils.getProgressPercentage((TimeUnit.HOURS.toSeconds(24) - elap) * 1000, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);
                    } else {
                        long difference = date2.getTime() - date1.getTime();
                        int hours = (int) (difference / (1000 * 60 * 60));
                        int mins = (int) (difference / (1000 * 60)) % 60;
                        long secs = (int) (difference / 1000) % 60;
                        String diff = hours + ":" + mins + ":" + secs;
                        long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                        curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                        int progress = utils.getProgressPercentage((elap) * 1000, curProgramDurationIs);
                        progressBar.setProgress(progress);
                        progressBar2.setProgress(progress);
                    }

                    if (curProgramDuration != null) {
                        curProgramDuration.setVisibility(View.VISIBLE);
                        curProgramDuration
                                .setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " " + "Min");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same calculation for any EPG, but it moves only progressBar, the cursor preview bar. It
     * still overwrites the shared curProgramDurationIs and the duration label.
     */
    private void selChProgressBar(ChannelEPG epg) {
        try {
            if (epg != null && !epg.programs.isEmpty()) {
                Calendar now = Calendar.getInstance();
                timeStart = String.valueOf(epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(now.getTime());
                Date date1 = simpleDateFormat.parse(timeStart);
                Date date2 = simpleDateFormat.parse(timeEnd);

                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long difference = date1.getTime() - date2.getTime();
                    int hours = (int) (difference / (1000 * 60 * 60));
                    int mins = (int) (difference / (1000 * 60)) % 60;
                    long secs = (int) (difference / 1000) % 60;
                    String diff = hours + ":" + mins + ":" + secs;
                    long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                    curProgramDurationIs = epg.programs.get(0).duration * 1000;
                    int progress = utils.getProgressPercentage((TimeUnit.HOURS.toSeconds(24) - elap) * 1000, curProgramDurationIs);
                    progressBar.setProgress(progress);
                } else {
                    long difference = date2.getTime() - date1.getTime();
                    int hours = (int) (difference / (1000 * 60 * 60));
                    int mins = (int) (difference / (1000 * 60)) % 60;
                    long secs = (int) (difference / 1000) % 60;
                    String diff = hours + ":" + mins + ":" + secs;
                    long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                    curProgramDurationIs = epg.programs.get(0).duration * 1000;
                    int progress = utils.getProgressPercentage((elap) * 1000, curProgramDurationIs);
                    progressBar.setProgress(progress);
                }

                if (curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);
                    curProgramDuration
                            .setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " " + "Min");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Request 100 reloads categories when none are present. Request 7 returns from TvGuideActivity
     * after onPause released the player: isInFront is set first, because playStream prepares media
     * only when it is true, and then the channel plays again. onResume then skips its own replay
     * when a player already exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Marks a connection attempt in the static flags and resets isConnectRead so the new state is
     * read again.
     */
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    /**
     * Central key router. Most branches still fall through to super.onKeyDown; only the back cases
     * that leave fullscreen or close the category panel consume the key. The epg, info, favourite
     * and channel keys are compared with values from Constants.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent kevent) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        }
        else if (isFullscreen == false && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (catListLayout.getVisibility() == View.VISIBLE) {
                catListLayout.setVisibility(View.GONE);
                Animation leftListAni = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(leftListAni);
                Animation leftListAni1 = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_down);
                catListLayout.startAnimation(leftListAni1);
            } else {
                catListLayout.setVisibility(View.VISIBLE);
                Animation leftListAni = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.tvlist_zoom_in);
                chanListLayout.startAnimation(leftListAni);
                Animation leftListAni1 = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_up);
                catListLayout.startAnimation(leftListAni1);
                catsList.requestFocus();
            }
        }

        // Back leaves fullscreen first, then closes the category panel, and only then finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                exitFullscreen();
                return true;
            } else if (catListLayout.getVisibility() == View.VISIBLE) {
                catListLayout.setVisibility(View.GONE);
                Animation leftListAni = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(leftListAni);
                Animation leftListAni1 = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.bottom_down);
                catListLayout.startAnimation(leftListAni1);
                return true;
            } else {
                finish();
            }
        } else if (keyCode == Constants.epgCode) {

            // Opens the guide for the cursor channel. Request code 7 replays the playing channel
            // when the guide returns.
            try {

                if (selectedChannel != null) {
                    Intent intent = new Intent(XExoPlayerActivity.this, TvGuideActivity.class);
                    intent.putExtra(CURRENT_CHANNEL, selectedChannel);
                    startActivityForResult(intent, 7);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == Constants.infoCode) {
            // Works only in fullscreen. The first press shows the info and full EPG panels; a
            // press while the info panel is up without the EPG adds the EPG; a further press hides
            // both. Setting dismissChannelInfoLayout stops channelInfoTimer from re-posting, so
            // panels opened this way stay up.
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
        } else if (keyCode == Constants.favoriteCode) {
            try {
                // Needs adapter even in the favourites view. In fullscreen it acts on
                // playingChannel, removing it while favourites are shown and adding it otherwise;
                // in the list it adds the cursor channel of a category or removes it from
                // favourites.
                if (chanList != null && adapter != null) {
                    Channel curCh = null;
                    if (isFullscreen) {
                        curCh = playingChannel;
                    } else if (favoriteClicked) {
                        // With no selection, getSelectedItemPosition returns -1; the lookup then
                        // throws and the outer catch ignores the key.
                        curCh = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else {
                        curCh = (Channel) adapter.getCategory().getChannels().get(chanList.getSelectedItemPosition());
                    }
                    if (curCh != null) {
                        if (isFullscreen) {
                            if (playingChannel != null) {
                                if (favoriteClicked) {
                                    if (favChDatabase != null) {
                                        favChDatabase.deleteFavChannel(playingChannel, Constants.connectedServerName);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        curFavChannels.clear();
                                        // The list is reloaded from the database, so the removed
                                        // channel disappears and the remaining rows keep database
                                        // order.
                                        curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();

                                        try {
                                            if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                                String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                                Log.d(TAG, "dequeue the channels epg: " + chNumberIs);
                                                if (chNumberIs != null && !"null".equals(chNumberIs)) {
                                                    Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                                    if (ch != null) {
                                                        (new Thread(new FetchShortEpgRunnable55(this, ch.channelId() + "", ch))).start();
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("(" + 1 + "/" + totalCategoryItems + ")");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    if (favChDatabase != null) {
                                        if (favChDatabase.checkAlreadyExist(playingChannel.channelId(), Constants.connectedServerName)) {
                                            Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favChDatabase.insertCatData(playingChannel, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        } else if (!favoriteClicked) {
                            if (favChDatabase != null) {
                                if (favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                    Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favChDatabase.insertCatData(curCh, Constants.connectedServerName);
                                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    // "yes" refreshes the favourite id list and redraws the rows
                                    // so the new heart icon appears.
                                    updateFavouriteChIdsList("yes");
                                }

                            }
                        } else {
                            if (favChDatabase != null) {
                                favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                curFavChannels.clear();
                                curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                customeFavoriteAdapter.notifyDataSetChanged();
                                chanList.invalidate();

                                try {
                                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                        Log.d(TAG, "dequeue the channels epg: " + chNumberIs);
                                        if (chNumberIs != null && !"null".equals(chNumberIs)) {
                                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                            if (ch != null) {
                                                (new Thread(new FetchShortEpgRunnable55(this, ch.channelId() + "", ch))).start();
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText("(" + 1 + "/" + totalCategoryItems + ")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.chUpCode && isFullscreen) {
            playNextChannel();
        } else if (keyCode == Constants.chDownCode && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && isFullscreen == false) {
            if (chanList != null && adapter != null) {
                Channel channel = null;
                if (favoriteClicked) {
                    channel = curFavChannels.get(chanList.getSelectedItemPosition());
                } else {
                    channel = (Channel) adapter.getCategory().getChannels().get(chanList.getSelectedItemPosition());
                }
                if (channel != null) {
                    showTVOptionDialog(channel);
                }
            }
        }

        return super.onKeyDown(keyCode, kevent);
    }

    /**
     * Options for a list channel, shown only outside fullscreen and not closable with back: toggle
     * the favourite, open the TV guide, or close. The first button's label says whether the
     * channel is already stored for this server.
     */
    private void showTVOptionDialog(final Channel curCh) {
        try {
            if (!isFullscreen) {
                final Dialog seriesEpDialog = new Dialog(XExoPlayerActivity.this);

                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_tv_dialog, null);

                Button movieBtn = (Button) dialogView.findViewById(R.id.movies_button);
                Button serieBtn = (Button) dialogView.findViewById(R.id.series_button);
                Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);

                if (favChDatabase != null) {
                    if (favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                        movieBtn.setText("Remove From Favourites");
                    } else {
                        movieBtn.setText("Add To Favourites");
                    }
                }
                seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                seriesEpDialog.setContentView(dialogView);
                seriesEpDialog.setCancelable(false);
                try {
                    seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLongClick = false;
                        if (seriesEpDialog.isShowing()) {
                            if (seriesEpDialog != null)
                                seriesEpDialog.dismiss();
                        }
                    }
                });
                movieBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Censored channels are refused; the dialog stays open.
                        if (curCh.isCensored()) {
                            onLongClick = false;
                            Toast.makeText(XExoPlayerActivity.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        } else {
                            selectedChannelName = curCh.channelName();
                            selectedChannelNumber = String.valueOf(curCh.channelId());
                            // In the favourites view the button always removes and reloads the
                            // list. In a category view it toggles the stored state by checking the
                            // database first.
                            if (favoriteClicked) {
                                try {
                                    if (favChDatabase != null) {
                                        favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                        Toast.makeText(XExoPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        updateFavouriteChIdsList("yes");


                                        try {


                                            if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                                String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                                Log.d(TAG, "dequeue the channels epg: " + chNumberIs);
                                                if (chNumberIs != null && !"null".equals(chNumberIs)) {
                                                    Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                                    if (ch != null) {
                                                        (new Thread(new FetchShortEpgRunnable55(XExoPlayerActivity.this, ch.channelId() + "", ch))).start();
                                                    }
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (channelsCountTv != null && curFavChannels != null) {
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText("(" + 1 + "/" + totalCategoryItems + ")");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                if (favChDatabase != null) {
                                    if (favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                        favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                        Toast.makeText(XExoPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favChDatabase.insertCatData(curCh, Constants.connectedServerName);
                                        Toast.makeText(XExoPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    updateFavouriteChIdsList("yes");
                                }
                            }
                            if (seriesEpDialog.isShowing()) {
                                if (seriesEpDialog != null)
                                    seriesEpDialog.dismiss();
                            }
                        }

                    }
                });
                serieBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            onLongClick = false;
                            if (curCh != null) {
                                Intent intent = new Intent(XExoPlayerActivity.this, TvGuideActivity.class);
                                intent.putExtra(CURRENT_CHANNEL, curCh);
                                startActivityForResult(intent, 7);
                            }
                            if (seriesEpDialog.isShowing()) {
                                if (seriesEpDialog != null)
                                    seriesEpDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                seriesEpDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null)
            channelFullEpgLayout.setVisibility(View.VISIBLE);
    }

    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null)
            channelFullEpgLayout.setVisibility(View.GONE);
    }


    /**
     * One page request: a category plus start and end page numbers, which callers pass as pageNo
     * and pageNo + 1. equals treats any two null-category items as equal, so repeated
     * category-list requests collapse into one. With categories it needs the same id, ignoring
     * case, and the same range; a null and a non-null category never match.
     */
    class DownloadItem {
        public Category cat;
        public int start;
        public int end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem i = (DownloadItem) o;
                if (i.cat == null && cat == null)
                    return true;
                if (i.cat != null && cat != null && i.cat.getId().equalsIgnoreCase(cat.getId())
                        && i.start == start && i.end == end)
                    return true;
            }
            return false;
        }

    }

    /**
     * Queues a request unless an equal one is pending, then tries to start the head. Example: rows
     * 42 to 55 with 14 per page each ask for page 3, but only one item (cat, 3, 4) is queued.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        boolean found = false;
        DownloadItem downItem = new DownloadItem(cat, start, end);
        for (DownloadItem i : downloads) {
            if (i.equals(downItem)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found)
            downloads.add(downItem);
        dequeueDownload();
    }

    /**
     * Starts the head item when nothing is running. The item stays in the list until
     * onMovieListDownloaded removes index 0, so the head also records which request is running.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem pos = downloads.get(0);
            gettingMovieList = true;
            // The old task is only flagged; Cancel stops it from retrying auth but does not
            // interrupt it.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            currentDownloadTask = new DownloadMovieList(XExoPlayerActivity.this, pos.cat, pos.start, pos.end);
            currentDownloadTask.execute();
        }
    }

    /**
     * Background loader for one queue item. With a category it requests that category's page
     * range; with none it requests the category list, publishes it, then loads that range of
     * category 0. Both paths authenticate first when no token is held. onPostExecute reports to
     * onMovieListDownloaded even after an early return, so the queue keeps moving.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        XExoPlayerActivity context;
        int start;
        int end;
        Category cat;

        boolean canceled;

        /**
         * Only stops further passes of the auth retry loop; a request already running finishes.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(XExoPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... params) {
            context.gettingMovieList = true;
            boolean retryAuth = false;
            int forbiddenCount = 0;
            do {
                // Auth is rebuilt when none is held or after a 403: a new bearer, then
                // getProfiles. A result of 2 with stored credentials triggers doAuth and a second
                // getProfiles, which must return 0. Any other non-zero result ends the task with
                // no data.
                if (retryAuth || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (profiles == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean loggedIn = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (loggedIn) {
                            profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (profiles != 0)
                                return null;
                        } else {
                            return null;
                        }
                    } else if (profiles != 0) {

                        return null;
                    }
                }
                if (cat != null) {
                    Log.d(TAG, "doInBackground: " + start + " " + end + cat.getTitle());
                    Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                            cat, start, end);
                    channelsRetry1 = 1;
                    // Empty answers are retried. Counting the first call, at most five requests
                    // are made: the counter goes 1 to 4 and the check after the fifth call breaks.
                    // The returned vector is only tested for emptiness here.
                    while (channels.isEmpty()) {
                        Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry1);
                        channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                cat, start, end);
                        if (channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }

                    try {
                        // Runs on the background thread and writes the shared total used by the
                        // counter.
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cat.getTitle().equalsIgnoreCase("ALL");

                } else {
                    Vector<Category> categories = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // 403 (forbidden): authenticate again, at most twice
                    retryAuth = StalkerProtocol.getLastError() == 403 && ++forbiddenCount < 3;
                    // An empty category list skips channel loading. The loop repeats only when the
                    // 403 check above asked for it.
                    if (!categories.isEmpty()) {
                        ChannelManager.updateCategories(categories, XExoPlayerActivity.this);
                        // Sends the category list to the UI thread; onProgressUpdate calls
                        // onMoviesListUpdate with this task's null category.
                        publishProgress(params);
                        Log.d(TAG, "doInBackground: " + start + " " + end);
                        if (!ChannelManager.getCategories().isEmpty()) {
                            Vector<Channel> channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                    ChannelManager.getCategories().get(0), start, end);
                            channelsRetry = 1;
                            while (channels.isEmpty()) {
                                Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry);
                                channels = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                                        ChannelManager.getCategories().get(0), start, end);
                                if (channelsRetry > 3) {
                                    break;
                                }
                                channelsRetry++;
                            }
                            try {
                                totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }
                }


            } while (retryAuth && !canceled);
            // Reached after a pass that did not return early. The category path never sets
            // retryAuth, so it always ends after one pass.
            return null;
        }

        @Override
        protected final void onProgressUpdate(String... progress) {
            XExoPlayerActivity.this.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * The first call fills catsList, sets the group header to the first category, opens the
     * category panel and focuses it. Later calls attach MovieAdapter to lastCat, or to category 0
     * when it is null, or refresh the existing adapter while a download is running.
     */
    public void onMoviesListUpdate(Category lastCat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter(XExoPlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            try {
                if (ChannelManager.getCategoriesString() != null && chanCategory != null && chanFullCategory != null) {
                    chanCategory.setText("Group  |  " + ChannelManager.getCategoriesString().get(0));
                    chanFullCategory.setText("Group  |  " + ChannelManager.getCategoriesString().get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            catListLayout.setVisibility(View.VISIBLE);
            Animation leftListAni = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.tvlist_zoom_in);
            chanListLayout.startAnimation(leftListAni);
            Animation leftListAni1 = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.bottom_up);

            catListLayout.startAnimation(leftListAni1);
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            if (lastCat == null) {
                lastCat = ChannelManager.getCategories().get(0);
            }

            if (adapter == null && lastCat != null) {
                adapter = new MovieAdapter(XExoPlayerActivity.this);
                adapter.setCategory(lastCat);
                chanList.setAdapter(adapter);
                chanList.invalidate();

            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is set again and the cursor restored from the last
                // position passed to getItemId; from API 19 up the list is only invalidated.
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    int index = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(index);
                } else {
                    chanList.invalidate();
                }
            }

        }
    }

    /**
     * Reports a started channel, with the channel id then the link id, to the server off the UI
     * thread; failures are only printed.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... parms) {
            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), parms[0], parms[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Reports that playback stopped; onPause starts it each time the screen is left.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... parms) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * UI-thread end of every download task. It updates the counter, attaches or refreshes the
     * channel adapter, pops the finished queue head, starts the next item, and starts the row EPG
     * chain. On the very first load with no adapter it also starts channel 0 of category 0 once.
     */
    public void onMovieListDownloaded(Category lastCat) {
        if (destroying)
            return;
        try {
            Log.d(TAG, "onMovieListDownloaded: called...");
            if (channelsCountTv != null) {
                channelsCountTv.setText("(" + selChannelPos + "/" + totalCategoryItems + ")");
            }
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: called..... adapter if");
                if (lastCat == null && !ChannelManager.getCategories().isEmpty()) {
                    lastCat = ChannelManager.getCategories().get(0);
                    try {
                        if (executeIfOnlyOnce) {
                            if (lastCat != null) {
                                playingChannelIndex = 0;
                                // If category 0 has no loaded channels, get(0) throws; the inner
                                // catch skips autoplay, and executeIfOnlyOnce stays true for a
                                // later try.
                                Channel channel = lastCat.getChannels().get(0);
                                if (channel != null)
                                    playChannel(channel);
                            }
                            executeIfOnlyOnce = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (lastCat != null) {
                    adapter = new MovieAdapter(XExoPlayerActivity.this);
                    adapter.setCategory(lastCat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    int index = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(index);
                } else {
                    chanList.invalidate();
                }
            }

            // The head is removed only here; this frees the queue for dequeueDownload on the next
            // line.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();

            try {
                // Starts the EPG chain for category rows. Each FetchShortEpgRunnable3 polls the
                // next number when it finishes, so the queue is worked through one request at a
                // time.
                if (!ChannelManager.tvEpgChannels.isEmpty()) {
                    String chNumberIs = ChannelManager.tvEpgChannels.poll();
                    Log.d(TAG, "onMovieListDownloaded: dequeue the channels epg: " + chNumberIs);
                    if (chNumberIs != null && !"null".equals(chNumberIs)) {
                        Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                        if (ch != null) {
                            (new Thread(new FetchShortEpgRunnable3(XExoPlayerActivity.this, ch.channelId() + "", ch))).start();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StalkerProtocol.getLastError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the player was released in onPause and a channel had played, it is started again. After
     * a guide return, onActivityResult has usually done this already.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        if (mExoPlayer == null && playingChannel != null)
            playChannel(playingChannel);
    }

    /**
     * The player is released and the error retry removed each time the screen is left, so no audio
     * or retries continue in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            // The player is released when the screen is left, and the stop log is sent to the
            // server. onResume starts the channel again on return.
            releasePlayer();

            new setLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Sets destroying first so timers stop re-posting and late download callbacks return at once,
     * then cancels the running task, stops the download thread and releases the player.
     */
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
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Worker that fetches one channel's short EPG for the category rows. It stores the EPG, the
     * current programme name (or "No Epg." when empty) and the row progress from AllChProgressBar
     * on the channel, refreshes adapter on the UI thread, then polls the next queued number and
     * starts the next fetch. A null EPG ends the chain at this channel.
     */
    class FetchShortEpgRunnable3 implements Runnable {
        XExoPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable3(XExoPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            try {
                epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                if (epg == null) {
                    return;
                }

                ch.epg = epg;
                Vector<ChannelEPG.Program> programs = epg.getPrograms();
                if (!programs.isEmpty()) {
                    ch.setChCurrentProgram(programs.get(0).name);
                } else {
                    ch.setChCurrentProgram("No Epg.");
                }
                AllChProgressBar(epg, ch);

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                try {
                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                        Log.d(TAG, "run: chNumberIs: " + chNumberIs);
                        if (chNumberIs != null && !"null".equals(chNumberIs)) {
                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);

                            (new Thread(new FetchShortEpgRunnable3(XExoPlayerActivity.this, ch.channelId() + "", ch))).start();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same chained EPG fetch for the favourites view; only customeFavoriteAdapter is refreshed,
     * and only when it exists.
     */
    class FetchShortEpgRunnable55 implements Runnable {
        XExoPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable55(XExoPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            try {
                epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                if (epg == null) {
                    return;
                }

                ch.epg = epg;
                Vector<ChannelEPG.Program> programs = epg.getPrograms();
                if (!programs.isEmpty()) {
                    ch.setChCurrentProgram(programs.get(0).name);
                } else {
                    ch.setChCurrentProgram("No Epg.");
                }
                AllChProgressBar(epg, ch);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (customeFavoriteAdapter != null)
                            customeFavoriteAdapter.notifyDataSetChanged();
                    }
                });
                try {
                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                        Log.d(TAG, "run: chNumberIs: " + chNumberIs);
                        if (chNumberIs != null && !"null".equals(chNumberIs)) {
                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);

                            (new Thread(new FetchShortEpgRunnable55(XExoPlayerActivity.this, ch.channelId() + "", ch))).start();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the playing channel's EPG and passes it to updateShortEPG2 on the UI thread. A null
     * answer leaves the channel's cached EPG unchanged.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        XExoPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable2(XExoPlayerActivity context, String cmd, Channel ch) {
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
                @Override
                public void run() {
                    String desc = updateShortEPG2(epg);
                    if (ch == playingChannel && desc != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                    }
                }
            });
        }
    }

    /**
     * Fetches the preview EPG for a cursor channel. The UI is updated only when that channel is
     * still selectedChannel, so results for rows already scrolled past are dropped.
     */
    class FetchShortEpgRunnable implements Runnable {
        XExoPlayerActivity context;
        String cmd;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable(XExoPlayerActivity context, String cmd, Channel ch) {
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
                @Override
                public void run() {
                    if (ch != selectedChannel)
                        return;
                    String desc = updateShortEPG(epg);
                    if (ch == playingChannel && desc != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                    }
                }
            });
        }
    }

    /**
     * Resolves a temporary stream URL on a worker, using the same auth steps as DownloadMovieList,
     * and hands the result to asyncTune on the UI thread. When auth fails, the loop breaks with
     * streamUrl still empty.
     */
    class AsyncTuneRunnable implements Runnable {
        XExoPlayerActivity context;
        String cmd;
        Channel ch;
        String streamUrl;

        public AsyncTuneRunnable(XExoPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            boolean retryAuth = false;
            int forbiddenCount = 0;
            do {
                if (retryAuth || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    if (profiles == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        boolean loggedIn = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword());
                        if (loggedIn) {
                            profiles = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (profiles != 0)
                                break;
                        } else {
                            break;
                        }
                    } else if (profiles != 0) {
                        break;
                    }
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                int urlRetry = 1;
                // An empty answer is retried; counting the first call, at most three requests are
                // made, since the check after the third call breaks.
                while (streamUrl.isEmpty()) {
                    Log.d(TAG, "run: send request again. " + urlRetry);
                    streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }
                // 403 (forbidden): authenticate again, at most once
                retryAuth = StalkerProtocol.getLastError() == 403 && ++forbiddenCount < 2;
            } while (retryAuth);
            // Always posts, even with an empty URL; asyncTune decides from the protocol's last
            // error and the pending channel whether anything plays.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }

    }

    /**
     * Finishes a temporary-link tune on the UI thread. It is ignored when the user has since
     * requested another channel or the screen is not in front. With no protocol error it plays the
     * URL, makes the channel current, applies a pending fullscreen request, and fetches the EPG
     * and sends the play log. An empty URL makes playStream do nothing.
     */
    public void asyncTune(Channel chan, String streamUrl) {
        if (chan != pendingTuneChannel || !isInFront)
            return;
        if (StalkerProtocol.getLastError() == 0) {
            playStream(streamUrl);
            playingChannel = chan;
            if (playInFullscreen)
                enterFullscreen();
            (new Thread(new FetchShortEpgRunnable2(XExoPlayerActivity.this, chan.channelId() + "", chan))).start();
            try {
                new setLogPlayTask().execute(chan.channelId(), chan.getChannelLinkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playInFullscreen = false;
    }

    /**
     * Stores the first programme's progress and a "N min." label on the channel for its list row,
     * with the same clock arithmetic as timerNumber. It runs on worker threads and keeps its
     * formatter and results in locals, not in the fields used by the UI-thread timers.
     */
    private void AllChProgressBar(ChannelEPG epg, Channel ch) {
        try {
            if (epg != null && !epg.programs.isEmpty()) {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
                String timeStart = String.valueOf(epg.programs.get(0).t_time);
                String timeEnd = simpleDateFormat.format(now.getTime());
                Date date1 = simpleDateFormat.parse(timeStart);
                Date date2 = simpleDateFormat.parse(timeEnd);

                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    long difference = date1.getTime() - date2.getTime();
                    int hours = (int) (difference / (1000 * 60 * 60));
                    int mins = (int) (difference / (1000 * 60)) % 60;
                    long secs = (int) (difference / 1000) % 60;
                    String diff = hours + ":" + mins + ":" + secs;
                    long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                    long curProgramDurationIs = epg.programs.get(0).duration * 1000;
                    int progress = utils.getProgressPercentage((TimeUnit.HOURS.toSeconds(24) - elap) * 1000, curProgramDurationIs);
                    ch.setChCurrentProgramProgress(progress);
                    String curProgDur = TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " " + "min.";
                    ch.setChCurrentProgramDuration(curProgDur);
                } else {
                    long difference = date2.getTime() - date1.getTime();
                    int hours = (int) (difference / (1000 * 60 * 60));
                    int mins = (int) (difference / (1000 * 60)) % 60;
                    long secs = (int) (difference / 1000) % 60;
                    String diff = hours + ":" + mins + ":" + secs;
                    long elap = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(mins) + secs;
                    long curProgramDurationIs = epg.programs.get(0).duration * 1000;
                    int progress = utils.getProgressPercentage(elap * 1000, curProgramDurationIs);
                    ch.setChCurrentProgramProgress(progress);
                    String curProgDur = TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " " + "min.";
                    ch.setChCurrentProgramDuration(curProgDur);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Channel list adapter for one category. Its count is the category's total, not the number
     * loaded, so rows past the loaded part appear as blanks that queue their page when requested.
     * setCategory also sets currentCategory for playNextChannel.
     */
    class MovieAdapter extends BaseAdapter {
        Category cat;
        int lastId = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat) {
            this.cat = cat;

            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        /**
         * Example: 120 in total with 28 loaded shows 120 rows; rows 28 to 119 stay blank until
         * their pages arrive.
         */
        @Override
        public int getCount() {

            return cat.getTotalItems();
        }

        /**
         * Returns null for a negative position and for a row not yet loaded, in which case the
         * row's page is queued. Example: position 45 with 14 per page queues page range (3, 4),
         * since 45 / 14 = 3.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0)
                return null;
            if (!cat.getId().equalsIgnoreCase("*")) {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: another if " + pageNo);
                    downloadMovieList(cat, pageNo, pageNo + 1);
                    return null;
                }
                return cat.getChannels().get(position);
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: if " + pageNo);
                    downloadMovieList(cat, pageNo, pageNo + 1);
                    return null;
                }
                return cat.getChannels().get(position);
            }

        }


        /**
         * Remembers the last position asked for; below API 19, onMoviesListUpdate and
         * onMovieListDownloaded restore the cursor from it.
         */
        @Override
        public long getItemId(int position) {
            lastId = position;
            if (android.os.Build.VERSION.SDK_INT < 19) {
                Channel ch = (Channel) getItem(lastId);
            }
            return position;
        }

        /**
         * Fills a channel row: name, number, logo, lock icon, current programme, progress,
         * duration and favourite heart. An unloaded row is drawn blank and queues its page.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            if (convertView == null)
                vi = inflater.inflate(R.layout.text_item5, parent, false);
            TextView moviename = (TextView) vi.findViewById(R.id.chan_name);
            TextView chanNumber = (TextView) vi.findViewById(R.id.chan_number);
            ImageView chanLogo = (ImageView) vi.findViewById(R.id.chan_logo);
            ImageView movieLock = (ImageView) vi.findViewById(R.id.movie_lock);
            TextView chanEpg = (TextView) vi.findViewById(R.id.chan_epg);
            SeekBar progressBar = (SeekBar) vi.findViewById(R.id.ch_progressBar);
            TextView progDuration = (TextView) vi.findViewById(R.id.prog_duration);
            ImageView favIcon = (ImageView) vi.findViewById(R.id.fav_icon);
            chanNumber.setText("");
            // A recycled row may still carry the previous channel, so its logo request is
            // cancelled and the number, logo, lock and heart are reset first.
            Picasso.with(XExoPlayerActivity.this).cancelRequest(chanLogo);
            chanLogo.setImageDrawable(null);
            movieLock.setVisibility(View.GONE);
            favIcon.setVisibility(View.GONE);


            if (cat.getId().equalsIgnoreCase("*")) {
                // Unloaded row: the page is queued and blank texts and a zero bar are shown until
                // the download refreshes the list.
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    downloadMovieList(cat, pageNo, pageNo + 1);

                    moviename.setText("");

                    chanNumber.setText("");
                    chanEpg.setText("");
                    progressBar.setProgress(0);
                    progDuration.setText("");
                    return vi;
                }

                Channel currentChannel = cat.getChannels().get(position);
                moviename.setText(currentChannel.channelName());

                // The number view is only ever made visible; a missing number leaves the text
                // cleared above.
                if (currentChannel.channelNumber() != null && !currentChannel.channelNumber().isEmpty()) {
                    chanNumber.setVisibility(View.VISIBLE);
                    chanNumber.setText("" + currentChannel.channelNumber());
                }

                currentChannel.getArchive().equals("0");
                try {
                    if (currentChannel.logoUrl().isEmpty()) {
                        Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2).into(chanLogo);
                    } else {
                        Picasso.with(XExoPlayerActivity.this).load(currentChannel.logoUrl())
                                .placeholder(R.drawable.placefinal2).into(chanLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentChannel.isCensored()) {
                    movieLock.setVisibility(View.VISIBLE);
                } else
                    movieLock.setVisibility(View.GONE);

                if (currentChannel.getChCurrentProgram().isEmpty() || currentChannel.getChCurrentProgram() == null) {
                    chanEpg.setText("  " + "-" + " " + "No Epg");
                } else {
                    chanEpg.setText("  " + "-" + " " + currentChannel.getChCurrentProgram());
                }

                // A negative progress, as stored when no EPG was computed, is drawn as an empty
                // bar.
                if (currentChannel.getChCurrentProgramProgress() < 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(currentChannel.getChCurrentProgramProgress());
                }

                if (currentChannel.getChCurrentProgramDuration().isEmpty() || currentChannel.getChCurrentProgramDuration() == null) {
                    progDuration.setText("");
                } else {
                    progDuration.setText(currentChannel.getChCurrentProgramDuration());
                }

                // The heart shows only when the channel id is in ChannelManager.favChannelsIdList,
                // which updateFavouriteChIdsList refreshes from the database.
                if (favChDatabase != null) {
                    if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                        if (ChannelManager.favChannelsIdList.contains(currentChannel.channelId())) {
                            favIcon.setVisibility(View.VISIBLE);
                        } else {
                            favIcon.setVisibility(View.GONE);
                        }
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                } else {
                    favIcon.setVisibility(View.GONE);
                }

            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int pageNo = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: else " + pageNo);
                    downloadMovieList(cat, pageNo, pageNo + 1);
                    moviename.setText("");
                    chanNumber.setText("");
                    chanEpg.setText("");
                    progressBar.setProgress(0);
                    progDuration.setText("");
                    return vi;
                }

                Channel currentChannel = cat.getChannels().get(position);
                moviename.setText(currentChannel.channelName());

                if (currentChannel.channelNumber() != null && !currentChannel.channelNumber().isEmpty()) {
                    chanNumber.setVisibility(View.VISIBLE);
                    chanNumber.setText("" + currentChannel.channelNumber());
                }

                currentChannel.getArchive().equals("0");
                try {
                    if (currentChannel.logoUrl().isEmpty()) {
                        Picasso.with(XExoPlayerActivity.this).load(R.drawable.placefinal2).into(chanLogo);
                    } else {
                        Picasso.with(XExoPlayerActivity.this).load(currentChannel.logoUrl())
                                .placeholder(R.drawable.placefinal2).into(chanLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentChannel.isCensored()) {
                    movieLock.setVisibility(View.VISIBLE);
                } else
                    movieLock.setVisibility(View.GONE);

                if (currentChannel.getChCurrentProgram().isEmpty() || currentChannel.getChCurrentProgram() == null) {
                    chanEpg.setText("  " + "-" + " " + "No Epg");
                } else {
                    chanEpg.setText("  " + "-" + " " + currentChannel.getChCurrentProgram());
                }

                if (currentChannel.getChCurrentProgramProgress() < 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress(currentChannel.getChCurrentProgramProgress());
                }

                if (currentChannel.getChCurrentProgramDuration().isEmpty() || currentChannel.getChCurrentProgramDuration() == null) {
                    progDuration.setText("");
                } else {
                    progDuration.setText(currentChannel.getChCurrentProgramDuration());
                }

                if (favChDatabase != null) {
                    if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                        if (ChannelManager.favChannelsIdList.contains(currentChannel.channelId())) {
                            favIcon.setVisibility(View.VISIBLE);
                        } else {
                            favIcon.setVisibility(View.GONE);
                        }
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                } else {
                    favIcon.setVisibility(View.GONE);
                }
            }

            return vi;
        }

        private Context context;
        private LayoutInflater inflater;
    }

    // exo player
    private SimpleExoPlayer mExoPlayer;
    /**
     * mExoPlayer, declared just above, is created lazily by playStream through initExoPlayer and
     * reset to null by releasePlayer. A new track selector is made with each player and is read by
     * analyzeTracks.
     */
    private DefaultTrackSelector mTrackSelector;
    /**
     * Renderer indexes of the last video, audio and text track seen by analyzeTracks; each ends up
     * holding the last renderer of its type.
     */
    private int subtitleRenderIndex;
    private int audioRenderIndex;
    private int videoRenderIndex;
    /**
     * Set once analyzeTracks has built the track lists for the current stream.
     */
    private boolean mTracksReady = false;
    /**
     * Track lists for the current stream, rebuilt on each first rendered frame; each stays null
     * until the first frame has been analysed.
     */
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Root layout whose background Glide fills in onCreate.
     */
    RelativeLayout mainBackLayout;

    /**
     * Creates the player with an adaptive track selector and default load control, draws into
     * surfaceView scaled to fit, and registers listeners. A ready state shows the video
     * resolution, an error schedules a replay, and the first frame triggers the track analysis.
     */
    private void initExoPlayer() {

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // EXTENSION_RENDERER_MODE_PREFER makes extension decoders, when present, take priority
        // over the built-in ones.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(XExoPlayerActivity.this, new DefaultRenderersFactory(XExoPlayerActivity.this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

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
                        break;
                    case Player.STATE_BUFFERING:
                        break;
                    // Ready shows the video size, for example "1280 x 720". With no break, this
                    // case continues into STATE_ENDED, which only breaks.
                    case Player.STATE_READY:
                        if (null != mExoPlayer && channelResolutionTv != null) {
                            try {
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                Log.d(TAG, "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    case Player.STATE_ENDED:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Flashes the info panel for 2 s if it was hidden and schedules replayRunnable in 4 s
            // to retry playingChannel. Each later playChannel call removes that retry.
            @Override
            public void onPlayerError(final ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called");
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


                if (mExoPlayer != null) {

                    if (playingChannel != null) {
                        reconnectHandler.postDelayed(replayRunnable, 4000);
                    }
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

            // Called on the first frame of each new stream; it rebuilds the track lists from the
            // selector's current mapping.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });

    }

    /**
     * Sorts every track of every renderer into video, audio or subtitle lists. Video entries are
     * labelled with their bitrate and audio and subtitle entries with their language. A null
     * mapping leaves the three lists empty and mTracksReady unchanged.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {

        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();

        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            for (int j = 0; j < groups.length; j++) {
                TrackGroup group = groups.get(j);
                for (int k = 0; k < group.length; k++) {
                    Format format = group.getFormat(k);
                    int rendererType = mExoPlayer.getRendererType(i);
                    switch (rendererType) {
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = i;
                            exoVideoTrackClasses.add(new ExoTrackClass(j, groups, i, String.valueOf(format.bitrate)));
                            break;
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = i;
                            exoAudioTrackClasses.add(new ExoTrackClass(j, groups, i, format.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // skip CEA-608 caption track
                            if (format.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                break;
                            }
                            subtitleRenderIndex = i;
                            exoSubtitleTrackClasses.add(new ExoTrackClass(j, groups, i, format.language));
                            break;
                        default:
                    }
                }
            }
        }

        // The added entry uses -1 for both the group and renderer index, so the real subtitle
        // tracks start at list index 1.
        if (exoSubtitleTrackClasses.size() > 0) {
            // add disable track
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        }

        mTracksReady = true;
    }

    /**
     * Plays a URL on the one shared player: it creates the player if needed, stops the current
     * stream, builds an OkHttp-backed data source, picks HLS, DASH or progressive from the last
     * path segment, and prepares only when the screen is in front. Null or empty URLs do nothing,
     * and any exception is printed and leaves the player stopped.
     */
    public final void playStream(String streamURL) {
        try {
            if (streamURL != null && !streamURL.isEmpty()) {
                if (mExoPlayer == null) {
                    initExoPlayer();
                }
                // Stopping first means a failed preparation below never leaves the old stream
                // running.
                mExoPlayer.stop();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient okHttpClient = builder.build();
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDataSourceFactory dataSourceFactory =
                        new DefaultDataSourceFactory(XExoPlayerActivity.this, bandwidthMeter,
                                new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(XExoPlayerActivity.this, "com.s9h.megatv")));

                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory()
                        .setTsExtractorFlags(9);

                String videoURL;
                Uri videoUri = Uri.parse(streamURL);
                videoURL = videoUri.getLastPathSegment();
                BaseMediaSource mediaSource;

                // Any segment containing "m3u" in either case is treated as HLS, "mpd" as DASH,
                // and everything else as a progressive stream such as .ts.
                if (videoURL.contains("m3u8") || videoURL.contains("m3u") || videoURL.contains("M3U8") || videoURL.contains("M3U")) {
                    // HLS
                    DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
                    HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory)
                            .setExtractorFactory(hlsExtractorFactory);
                    mediaSource = hlsFactory.createMediaSource(Uri.parse(streamURL));
                } else if (videoURL.contains("mpd") || videoURL.contains("MPD")) {
                    // DASH
                    DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(dataSourceFactory);
                    mediaSource = dashMediaSourceFactory.createMediaSource(Uri.parse(streamURL));
                } else {
                    // Progressive Stream
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(streamURL));
                }

                // A URL prepared while in the background would play unseen, so in that case the
                // source is built but not prepared.
                if (isInFront) {
                    mExoPlayer.prepare(mediaSource);
                    mExoPlayer.setPlayWhenReady(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops and frees the player and clears the reference, so the next playStream builds a new one
     * and onResume can tell it was released.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * These getters return the lists from the last analyzeTracks run, or null before any stream
     * has rendered a frame.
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
     * Reloads the favourite ids for the connected server into ChannelManager.favChannelsIdList.
     * "yes" (in any case) also redraws the category rows so their hearts update; with adapter
     * still null, that throws and the catch ignores it.
     */
    private void updateFavouriteChIdsList(String update) {
        try {
            if (favChDatabase != null) {
                ChannelManager.favChannelsIdList.clear();
                ChannelManager.favChannelsIdList.addAll(favChDatabase.getFavChannelsIdList(Constants.connectedServerName));
            }
            if (update.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager.favChannelsIdList.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
