/*
 * Full-screen video player for movies and series episodes, built on ExoPlayer with its own control
 * bar driven by remote-control keys and touch. onCreate reads the launch intent (stream url,
 * names, logo, list indexes, portal kind), fills the info panels and calls playStream, which picks
 * an HLS, DASH or progressive source from the url's last path segment. Several self-rescheduling
 * Runnables share fields such as lastShowing, lastFrShowing, destroying and the dismiss flags;
 * they hide panels, refresh the clock and progress bar, and apply seeks that were built up over
 * several key presses. Next/previous finds the neighbouring item in a list chosen by catIndexIs
 * and the portal extra, then relaunches this same activity with a new intent and finishes the
 * current one. Resume positions are stored in NewPlayerDB under channelName and offered when the
 * first frame renders.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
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
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.s9h.megatv.Databases.NewPlayerDB;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.AspectRatio;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;
import okhttp3.OkHttpClient;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements View.OnClickListener so every control icon shares the single onClick dispatcher
 * further down instead of each icon having its own listener object.
 */
public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "ExoNewMoviesPlayerAct";

    /**
     * Tags for the kind of media source in use. They are plain static strings, compared by equals,
     * and only VIDEO_EXTRACTOR is ever reassigned.
     */
    public static String VIDEO_DASH = "dashvideo";
    /**
     * Overwritten with VIDEO_HLS, VIDEO_DASH or VIDEO_MPEG each time a source is built;
     * onPlayerError reads it to decide which other source type to try. Because it is static, the
     * last value is shared by every instance of this activity, including the one that replaces the
     * current one on next/previous.
     */
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";

    /**
     * Trick-play speed steps. They only choose the badge text and how many seconds each 100 ms
     * tick adds to the pending seek; the player's own playback rate is never changed with them.
     * Pressing fast-forward or rewind cycles 1, 2, 4, 8, 16, 32 and then back to 2.
     */
    private static float SPEED_NORMAL = 1.0f;
    private static float SPEED_MEDIUM = 2.0f;
    private static float SPEED_HIGH = 4.0f;
    private static float SPEED_Full_HIGH = 8.0f;
    private static float SPEED_Ultra_HIGH = 16.0f;
    private static float SPEED_LAST = 32.0f;


    /**
     * Static so the resume-position database outlives each activity instance; onCreate creates it
     * only when it is still null, so relaunches for next/previous reuse the same object.
     */
    static NewPlayerDB newPlayerDB;

    /**
     * Created by initExoPlayer and set back to null by releasePlayer, so it is absent between
     * onPause and onRestart and during a rebuild; most callers null-check it for that reason.
     */
    private SimpleExoPlayer mExoPlayer = null;
    PlayerView playerView;


    /**
     * Rebuilt on every M3U next/previous press from the stored favourite or history keys, keeping
     * only entries that still resolve through MovieChannels.vodStreamIdMap.
     */
    Vector<MovieChannels> currentFavHisMovies = new Vector<>();


    /*****initial TV views*****/
    RelativeLayout playerUpperLayout;
    LinearLayout liveLaytout;
    String channelName;
    TextView channelResolutionTv, epgProgramResolution;
    ImageView livePoster;

    LinearLayout playerControlsLayout;
    ImageView playNextIcon, playPrevIcon, playZoomIcon, playSettingsIcon, playFavouriteIcon, playBackIcon,
            playSubtitleIcon, playAudioTrackIcon;
    ImageView playbackSpeedIv, playForwardIcon, playBackwordIcon, playPauseIcon, upDownArrowIv;
    TextView playbackSpeedTv;

    TextView upperVodNameTv;
    MovieChannels nextPrevMoviesCh;

    /**
     * Uptime in milliseconds when the control bar was last shown or a key extended it;
     * channelInfoTimer hides the bar once more than 5000 ms have passed since this moment.
     */
    long lastShowing;
    /**
     * True while a channelInfoTimer chain is running; startInfoTimerHandler checks it so it only
     * moves the deadline instead of posting a second chain.
     */
    boolean checkHandlerRunning;
    /**
     * When true, channelInfoTimer stops rescheduling itself, so whatever visibility the panels
     * have at that moment stays. Pausing sets it to keep the panels on screen.
     */
    boolean dismissChannelInfoLayout = false;



    HashMap<String, String> paramHash;
    /**
     * Counts consecutive player errors. onPlayerError tries the other source type on the first two
     * and then resets it; onRenderedFirstFrame resets it to 0 once video actually appears.
     */
    int retryPlayer;
    MediaController mc;
    String updatechannelName;
    AspectRatioAdapter aspectRatioAdapter;
    /**
     * Background resolver for custom-protocol movie urls. Starting a new one first calls Cancel on
     * the old one, so only the latest result reaches asyncTune.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Direction of the seek currently being built up; channelFrInfoTimer reads them to know
     * whether to apply the forward or the backward target, and the opposite handlers read them to
     * choose their base position.
     */
    boolean isBackward, isForward;
    /**
     * Category and channel taken from ChannelManager in onCreate; the portal navigation, favourite
     * and history methods treat them as the current list context and the current movie.
     */
    VodCategory vodCat;
    VodChannel vodChannel;
    DownloadMovieList currentDownloadTask;
    DisplayMetrics metrics;
    /**
     * Screen size in pixels, snapped to 1920/1080 or 1280/720 when close to those values. Static,
     * so the last instance's values are shared.
     */
    static int displayWidth, displayHeight;
    /**
     * Gate for prepare: the play methods build a source but only prepare and start the player
     * while this is true. onPause sets it to false and onRestart/onResume set it back.
     */
    private boolean isInFront;
    String userName;
    String passWord;
    String streamId;
    String movieStreamUrl;
    String movieYear;
    String movieGenre;
    /**
     * Format id of the last track picked in the audio or subtitle dialog, or the string "-1" after
     * subtitles were switched off.
     */
    private String currentFormatId;
    boolean paused;
    /**
     * Set by setPlaybackSpeed: cleared when a fast speed is shown, and checked by the delayed hide
     * that runs after switching to normal speed.
     */
    boolean dismissPlaybackText;
    AlertDialog downDialog;

    TextView vodDay;
    TextView vodDate;
    TextView vodTime;
    ImageView vodPoster;
    LinearLayout vodLaytout;
    TextView vodYearAndGenreTv;
    TextView vodQuality4kTv, vodQualityFullTv, vodQualityHdTv,vodNameTv,vodDescription;

    /**
     * True while a page download runs; dequeueDownload starts a new download only when it is
     * false, so at most one runs at a time. onMovieListDownloaded clears it.
     */
    boolean gettingMovieList;
    /**
     * Makes the aspect-ratio dialog build its list and mark the first row only on its first
     * opening; later openings keep the previous selection.
     */
    boolean setAspectRatioFirstTime;

    String description = "";
    /**
     * Set on exit or in onDestroy. The clock and progress runnables stop rescheduling when they
     * see it, and onMovieListDownloaded returns early.
     */
    boolean destroying;
    String logoUrlIs = "";

    /**
     * Resize mode numbers in the order they appear in the aspect-ratio dialog, used to build
     * aspectRatiosList.
     */
    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();


    AvAdapter audioAdapter;
    AvAdapter subAdapter;
    boolean changeDualAudio;

    /**
     * "vod" or "series", from the vodOrSeries extra; the seek handlers compare it with "series".
     */
    String vodOrTvSeries;
    List<String> series = new ArrayList<>();
    String year_genre = "";
    /**
     * Holds the text of either the add_fav or the remove_fav string resource. The favourite
     * handlers compare it with add_fav to decide whether a press adds or removes, and swap it
     * after each change so the next press does the opposite.
     */
    String isFavouriteOrNot;
    String videoResolutionIs;
    String isTvOrNot;
    boolean isM3uSeriesOrNot;
    /**
     * Direction of the episode list. When false, the next-episode handler steps episodePos down
     * and the previous-episode handler steps it up.
     */
    boolean isAscendingOrder;
    int seekTimeIs;
    String cmd = "";


    private int retryCount = 0;
    private boolean checkChannelPlays = false;

    private boolean isFrameError = false;

    String orgVodNameIs;
    /**
     * Index of the current episode in the series file list held by ChannelManager; moved by one on
     * each episode next/previous press.
     */
    int episodePos;
    boolean tabletSize;
    boolean cc;

    /**
     * Last non-zero position reported by the progress task, also saved in onPause. onRestart seeks
     * back to it after rebuilding the player.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;

    PlayerFavoriteDB fav = null;
    int channelIdIs;
    String catIdIs;
    /**
     * Selects the list next/previous walks: 0 all movies, 1 favourites, 2 history, anything higher
     * a category (for the M3U portal, movieCategories entry catIndexIs - 3). It travels with each
     * relaunch as the catIndex extra.
     */
    int catIndexIs;
    /**
     * Lets the resume logic in onRenderedFirstFrame run for the first rendered frame only; a
     * re-render after an error retry does not ask again.
     */
    boolean executeOnlyOncePlease;
    boolean gridFocusOrNot;
    int seasonNumberIs;
    String seasonNameNumberIs;
    /**
     * Position of the current movie inside the list selected by catIndexIs; stepped before
     * relaunch and passed on as the mIndex extra.
     */
    int movieIndexIs;
    /**
     * Tracks seek-bar focus so D-pad left/right can seek from the bar even when the control bar is
     * visible.
     */
    boolean isSeekBarFocused;


    int vId = 0;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    int selectedTrackIs;

    /**
     * Filled by analyzeTracks each time a first frame renders. Each entry records a group index,
     * the group array, the renderer index and a label; the subtitle list gets an extra disable
     * entry at index 0.
     */
    private ArrayList<ExoTrackClass> exoVideoTrackClasses, exoAudioTrackClasses, exoSubtitleTrackClasses;
    private DefaultTrackSelector mTrackSelector;
    /**
     * Renderer indexes of the last audio, text and video renderer that had tracks; trackClicked
     * disables subtitleRenderIndex when the off entry is chosen.
     */
    private int videoRenderIndex, audioRenderIndex, subtitleRenderIndex;
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    /**
     * Set to false in setDefaultValuesPlease and not changed before the check in onCreate, so
     * onCreate always starts the intent url.
     */
    boolean isTvSeries = false;

    /**
     * Elapsed realtime of the last manual seek press. Presses closer together than threshHoldDelay
     * (500 ms) count as one burst and enlarge the step size.
     */
    private long lastClickTime = 0;
    private long threshHoldDelay = 500;
    /**
     * Created on first use in getVodInfoVolley and stopped in onDestroy so no further requests are
     * dispatched after the screen goes away.
     */
    private RequestQueue vodInfoQueue;

    Thread currentDownloadThread;
    /**
     * Overlay that previews the target time of a pending seek. While it is visible the progress
     * task leaves the seek bar alone, and the seek handlers only move the apply deadline.
     */
    LinearLayout For_Back_Layout;
    int backwardTime, forwardTime;       // In Seconds
    /**
     * Seconds added per step: 10, 30, 60 or 120 for manual key presses, or the speed factor (0 to
     * 32) for trick-play ticks. fastBackwardTimeIs plays the same part for rewinding.
     */
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    /**
     * Number of presses in the current quick burst; chooses the step size and restarts at 0 after
     * a pause of 500 ms or more.
     */
    private int incrementCount = 0;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;

    /**
     * Refreshes the day, date and time labels every 20 s. onCreate fills the labels once and
     * starts the chain; it ends once destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calender = Calendar.getInstance();
                SimpleDateFormat days = new SimpleDateFormat("EEEE");
                SimpleDateFormat date = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat time = new SimpleDateFormat("HH:mm");
                if (vodDay != null && vodDate != null && vodTime != null) {
                    vodDay.setText(days.format(calender.getTime()));
                    vodDate.setText(date.format(calender.getTime()));
                    vodTime.setText(time.format(calender.getTime()));
                }
                if (!destroying) {
                    // A new main-thread Handler re-posts this same runnable. The chain is started
                    // once in onCreate, so there is one refresh loop per activity.
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    // Hides the info and control layouts once they have been shown for more than 5 seconds
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 200 ms instead of waiting 5 s once, so each key press that moves
                // lastShowing forward extends the display without posting another runnable.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                } else {
                    // Stops polling when something else has already hidden or pinned the panels,
                    // for example pause, the info key or BACK.
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies the seek built up by the forward/backward handlers once no press or tick has come
     * for 1000 ms, then clears the seek state, restores focus to the icons and shows the control
     * bar again.
     */
    Runnable channelFrInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Example: presses at 0 ms and 400 ms move lastFrShowing to 400, so the seek is
                // applied on the first 100 ms poll after 1400 ms.
                if (SystemClock.uptimeMillis() - lastFrShowing > 1000) {

                    dismissFrChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        Log.d(TAG, "run: " + utils.milliSecondsToTimer(currentDuration));

                        if (isForward) {

                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setForwardCurrentTime));

                            if (mExoPlayer != null) {
                                // forwardTime is still in seconds here; for example
                                // currentDuration 60000 with forwardTime 30 seeks to 90000, and a
                                // target past the end seeks to the duration.
                                if ((currentDuration + forwardTime * 1000L) <= mExoPlayer.getDuration()) {
                                    // The field holds milliseconds only briefly; it is cleared to
                                    // 0 further down before another press can add seconds to it.
                                    forwardTime = (forwardTime * 1000);
                                    mExoPlayer.seekTo(currentDuration + forwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }
                        if (isBackward) {

                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setBackwardCurrentTime));

                            if (mExoPlayer != null) {
                                if ((currentDuration + backwardTime) <= mExoPlayer.getDuration()) {
                                    backwardTime = (backwardTime * 1000);
                                    mExoPlayer.seekTo(currentDuration + backwardTime);
                                } else {
                                    mExoPlayer.seekTo(mExoPlayer.getDuration());
                                }
                            }
                        }
                        // Ends any trick play, hides the speed badge and, 150 ms later, re-arms cc
                        // and dd so the next press reads the live position again.
                        resetPlaybackControls();
                        // Restores the normal down target from the seek bar, which the seek bar's
                        // key listener may have pointed back at itself while the icons were
                        // unfocusable.
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        // Icons were made unfocusable when the seek began; they get focus back
                        // only after the seek has been applied.
                        enableTheFocusPlease();
                        // Clearing the offsets and direction flags makes the next seek start from
                        // a fresh base.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
                        // Shows the control bar again and restarts its 5 s hide timer, so the
                        // result of the seek is visible.
                        startInfoTimerHandler();
                    }
                } else {
                    if (!dismissFrChannelInfoLayout) {
                        new Handler().postDelayed(channelFrInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set once analyzeTracks has finished building the track lists.
     */
    private boolean mTracksReady = false;

    int execute5Times = 0;
    /**
     * Hides the seek bar's floating indicator, repeating the hide six times 50 ms apart: counts 0
     * to 4 each post another run, and the run at count 5 posts nothing.
     */
    Runnable checkPlease = new Runnable() {

        @Override
        public void run() {

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times++;

        }
    };

    boolean dismissFrChannelInfoLayout = false;
    private SubtitleView subtitles;
    /**
     * Progress is a 0 to 100 percentage (max set in onCreate), not a time; the handlers convert
     * targets to a percentage before setting it.
     */
    private IndicatorSeekBar progressBar;
    private Utilities utils;
    private Handler mHandler = new Handler();
    long currentDuration;
    TextView songCurrentDurationLabel;
    private TextView songTitleLabel;

    List<DownloadItem> downloads = new ArrayList<>();
    String searchedMovie = null;
    String abcMovie = null;
    /**
     * Uptime of the last seek press or tick; channelFrInfoTimer applies the seek 1000 ms after it.
     */
    long lastFrShowing;

    String currentDurationTime = "";
    String totalDurationTime = "";

    /**
     * Refreshes the time label, the seek bar and currentSeekTime every 500 ms for as long as the
     * activity lives.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            try {
                // Skipped while the seek overlay is visible, so the preview of a pending seek is
                // not overwritten with the real position.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    if (mExoPlayer != null) {

                        long totalDuration = mExoPlayer.getDuration();
                        long currentDuration = mExoPlayer.getCurrentPosition();

                        // getDuration is negative (C.TIME_UNSET) until the duration is known;
                        // treating it as 0 keeps the labels and the percentage defined.
                        if (mExoPlayer.getDuration() < 0) {
                            totalDuration = 0;
                        }

                        // Displaying time completed playing
                        currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = utils.milliSecondsToTimer(totalDuration);


                        // After the end, the elapsed part shows the total instead of a value past
                        // it.
                        if (currentDuration > totalDuration) {
                            songCurrentDurationLabel.setText(totalDurationTime + "/-"
                                    + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        } else {
                            songCurrentDurationLabel.setText(currentDurationTime + "/-"
                                    + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        }

                        try {
                            // A zero position is ignored so a reset player does not wipe the last
                            // real position that onRestart seeks back to.
                            if (mExoPlayer.getCurrentPosition() != 0) {
                                currentSeekTime = mExoPlayer.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Updating progress bar
                        int progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));
                        progressBar.setProgress(progress);
                        // The elapsed time is appended after the seek bar library's ${PROGRESS}
                        // placeholder so the floating indicator shows a time.
                        progressBar.setIndicatorTextFormat("${PROGRESS}"+currentDurationTime);
                    }
                }

                // Running this thread after 500 milliseconds
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A pending request for pages start to end of a category; equals lets downloadMovieList drop a
     * request that is already queued.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start, end;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object obj) {

            if ((obj instanceof DownloadItem)) {
                DownloadItem temp = (DownloadItem) obj;
                if (temp.cat == null && cat == null) {
                    return true;
                }
                if (temp.cat != null && cat != null) {
                    if (temp.cat.isSearch() != cat.isSearch())
                        return false;
                    if (temp.cat.getId().equalsIgnoreCase(cat.getId()) && temp.start == start && temp.end == end)
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Passed as the sFocus extra so the relaunched player starts with focus on the next icon;
     * PREVIOUS_MOVIE does the same for the previous icon, and the Volley error handler checks it
     * to step the index back the right way.
     */
    public static String NEXT_MOVIE = "nextmovie";

    public static String PREVIOUS_MOVIE = "previousmovie";

    TextView forwardTimeTV;

    long setForwardCurrentTime = 0;
    long setBackwardCurrentTime = 0;

    /**
     * The two running flags keep the trick-play tick chains going; the two Once flags make the
     * first fast-forward or rewind press reset the controls, and resetPlaybackControls sets them
     * back to true.
     */
    boolean isForwardPlaybackSpeedRunning, isBackwardPlaybackSpeedRunning, executeForwardOnce = true, executeBackwardOnce = true;
    private float playbackSpeed = 1.0f;
    /**
     * dd and cc latch the base position: forward handlers read a new base only while dd is true
     * and backward handlers only while cc is true, and each direction re-arms the other. When the
     * direction changes, the base becomes the other direction's pending target, so the preview
     * continues from where it stood.
     */
    boolean dd = true;
    /**
     * Ticks every 100 ms while isForwardPlaybackSpeedRunning is true; each tick adds the current
     * speed factor in seconds to the pending forward seek.
     */
    Runnable setMovieForwardRateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                forwardThePlaybackSpeedPlease();
                if (isForwardPlaybackSpeedRunning) {
                    new Handler().postDelayed(setMovieForwardRateRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Rewind counterpart of the forward tick runnable; each 100 ms tick subtracts the current
     * speed factor in seconds while isBackwardPlaybackSpeedRunning is true.
     */
    Runnable setMovieBackwardRateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                backwardThePlaybackSpeedPlease();
                if (isBackwardPlaybackSpeedRunning) {
                    new Handler().postDelayed(setMovieBackwardRateRunnable, 100);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the screen from the launch intent: picks the layout, finds the views, reads the
     * extras, fills the info panels, starts playback and the periodic tasks, and sets the initial
     * focus from the sFocus extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // Smart TV devices get a separate layout; both layouts must provide every view id looked
        // up below.
        if (HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_exo_new_movies_player_tv);
        }else{
            setContentView(R.layout.activity_exo_new_movies_player);
        }

        // Tablets additionally hide the action bar; both paths keep the screen on and run full
        // screen.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        utils = new Utilities();
        playbackSpeedTv = findViewById(R.id.playback_speed);
        playbackSpeedIv = findViewById(R.id.playback_speed_img);
        // The speed badge starts hidden; setPlaybackSpeed shows it during trick play.
        hidePlaybackSpeedView();

        progressBar = findViewById(R.id.progressBar);
        upDownArrowIv = findViewById(R.id.down_arrow);


        // After 1 s the seek bar is stretched to full width. Its layout params are cast to
        // LinearLayout.LayoutParams, so the bar's parent must be a LinearLayout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                progressBar.setLayoutParams(layoutParams);
            }
        }, 1000);

        // The thumb is shown only while the bar has focus, and isSeekBarFocused lets left/right
        // seek from the bar even when the control bar is visible.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: true");
                    isSeekBarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: false");
                    isSeekBarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });

        playerUpperLayout = findViewById(R.id.player_upper_layout);
        playerControlsLayout = findViewById(R.id.player_controls_layout);

        songCurrentDurationLabel = findViewById(R.id.durationLabel);


        For_Back_Layout = this.findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);

        forwardTimeTV = findViewById(R.id.sec_forward);

        channelResolutionTv = findViewById(R.id.channel_resolution);
        epgProgramResolution = findViewById(R.id.channel_tv_resolution);
        livePoster = findViewById(R.id.live_poster);
        liveLaytout = this.findViewById(R.id.tv_layout);
        vodLaytout = findViewById(R.id.vod_layout);
        vodDescription = findViewById(R.id.vod_desc);
        vodQualityFullTv = findViewById(R.id.vod_quality_full);
        vodQualityHdTv = findViewById(R.id.vod_quality_hd);
        vodQuality4kTv = findViewById(R.id.vod_quality_4k);

        playPauseIcon =  findViewById(R.id.play_pause_icon);

        playNextIcon =  findViewById(R.id.next_icon);
        playPrevIcon =  findViewById(R.id.prev_icon);
        playForwardIcon =  findViewById(R.id.forward_icon);
        playBackwordIcon =  findViewById(R.id.backward_icon);
        playBackIcon =  findViewById(R.id.movie_back);
        playAudioTrackIcon = findViewById(R.id.movie_audiotrack);
        playFavouriteIcon =  findViewById(R.id.movie_favourite);
        playSubtitleIcon =  findViewById(R.id.movie_subtitle);
        playZoomIcon =  findViewById(R.id.movie_zoom);
        playSettingsIcon =  findViewById(R.id.movie_settings);

        setAllClickListenersPlease();
        setUpLeftRightUpDown();

        // While the icons are unfocusable during a seek, DOWN from the bar points back at the bar
        // so focus cannot leave it. Returning false lets normal key handling continue.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN && event.getAction()==KeyEvent.ACTION_DOWN){
                    if(!playPauseIcon.isFocusable()) {
                        progressBar.setNextFocusDownId(R.id.progressBar);
                    }
                }

                return false;
            }
        });

        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;

        playPauseIcon.setBackgroundResource(R.drawable.play_back);
        // Defaults must be applied before the extras are read, because they also clear movieGenre,
        // movieYear and streamId, which the extras may then fill.
        setDefaultValuesPlease();

        vodChannel = ChannelManager.getVodChannel();
        vodCat = ChannelManager.getVodCat();
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        fav = new PlayerFavoriteDB(this);
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // The chosen track indexes are static in Constants, so each player start resets them to
        // the first entry.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        isAscendingOrder = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: "+ metrics.density);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        // Heights between 1000 and 1400 snap to 1080 and between 650 and 800 to 720; for example
        // 1032 becomes 1080, while 900 is kept.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: "+ displayHeight);

        if (displayHeight > 1000 && displayHeight<1400 ){
            displayHeight = 1080;
        }else if(displayHeight > 650 && displayHeight<800){
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: "+ displayWidth);


        // Widths between 1850 and 2000 snap to 1920 and between 1200 and 1350 to 1280; for example
        // 1896 becomes 1920.
        if (displayWidth > 1850 && displayWidth<2000 ){
            displayWidth = 1920;
        }else if(displayWidth > 1200 && displayWidth<1350){
            displayWidth = 1280;
        }

        playerView = findViewById(R.id.playerView);
        // ExoPlayer's built-in controls are turned off; the custom control layouts take their
        // place.
        playerView.setUseController(false);
        subtitles = (SubtitleView) findViewById(R.id.subtitle);
        // The subtitle view stays hidden until a subtitle entry other than the first (disable) one
        // is picked.
        subtitles.setVisibility(View.GONE);
        // White text on a transparent background and window, with no edge and the default
        // typeface.
        subtitles.setStyle(new CaptionStyleCompat(Color.WHITE, 0, 0,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null));

        Log.d("ExoNewMoviesPlayerAct", "onCreate: "+ displayWidth*9/16);

        try {
            vodDay =  findViewById(R.id.vod_day);
            vodDate =  findViewById(R.id.vod_date);
            vodTime =  findViewById(R.id.vod_time);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
            SimpleDateFormat datemonth = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

            vodDay.setText(simpleDateformat.format(cal.getTime()));
            vodDate.setText(datemonth.format(cal.getTime()));
            vodTime.setText(timeFormat.format(cal.getTime()));

            // Starts the 20 s clock refresh chain.
            new Handler().postDelayed(setDateTime, 20000);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(newPlayerDB==null){
            newPlayerDB = new NewPlayerDB(this);
        }

        // Each extra is read only when present, so missing keys keep the defaults; an exception,
        // such as null extras, skips the rest of that block only.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                catIdIs = getIntent().getExtras().getString("vivaCatId");
            }

            if (getIntent().getExtras().containsKey("vivaChId")) {
                channelIdIs = getIntent().getExtras().getInt("vivaChId");
            }

            if (getIntent().getExtras().containsKey("cmd")) {
                cmd = getIntent().getExtras().getString("cmd");
            }

            if (getIntent().getExtras().containsKey("epPos")) {
                episodePos = getIntent().getExtras().getInt("epPos");
            }

            if (getIntent().getExtras().containsKey("seasonNo")) {
                seasonNumberIs = getIntent().getExtras().getInt("seasonNo");
            }

            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNameNumberIs = getIntent().getExtras().getString("seasonNameNumberIs");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {


            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndexIs = getIntent().getExtras().getInt("mIndex");
            }

            if (getIntent().getExtras().containsKey("catIndex")) {
                catIndexIs = getIntent().getExtras().getInt("catIndex");
            }
            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + catIndexIs+ " " + movieIndexIs);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("streamId")) {
                streamId = getIntent().getExtras().getString("streamId");
            }
            if (getIntent().getExtras().containsKey("mGenre")) {
                movieGenre = getIntent().getExtras().getString("mGenre");
            }
            if (getIntent().getExtras().containsKey("mYear")) {
                movieYear = getIntent().getExtras().getString("mYear");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        vodPoster = findViewById(R.id.player_vod_logo);

        vodNameTv = findViewById(R.id.player_vod_name);
        upperVodNameTv = findViewById(R.id.upper_movie_name);
        vodYearAndGenreTv = findViewById(R.id.player_vod_year_genre);

        movieStreamUrl = getIntent().getStringExtra("url");
        // vId defaults to 0 when the extra is missing.
        vId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");


        // A missing or empty description shows N/A on screen but keeps the field empty.
        if (description!=null&&!description.isEmpty()) {
            vodDescription.setText(description);
        } else {
            vodDescription.setText("N/A");
            description = "";
        }

        // channelName is also the key under which resume positions are stored in NewPlayerDB.
        if(getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        }else{
            channelName = "";
        }

        if(getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
            upperVodNameTv.setText(getIntent().getStringExtra("orgName")+" - Summary and Details");

        }else{
            vodNameTv.setText("");
            orgVodNameIs = "";
            upperVodNameTv.setText("");
        }

        if(getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        }else{
            vodOrTvSeries = "vod";
        }

        Log.d("ExoNewMoviesPlayerAct", "onCreate: "+ episodePos);

        // The presence of the isTv extra, not its value, switches to the live layout and its
        // poster.
        isTvOrNot = "no";
        try {
            if (getIntent().getExtras().containsKey("isTv")) {
                isTvOrNot = "yes";
                liveLaytout.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);

                logoUrlIs = getIntent().getExtras().getString("logo");

                Picasso.with(this)
                        .load(logoUrlIs)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);

            } else {
                isTvOrNot = "no";
                liveLaytout.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrlIs = getIntent().getExtras().getString("logo");

                    Picasso.with(this)
                            .load(logoUrlIs)
                            .resize(150, 200)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodPoster);

                } else {

                    Picasso.with(this)
                            .load(R.drawable.placeholderblue1)
                            .fit()
                            .into(vodPoster);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The portal extra chooses between the M3U favourites store and the portal favourites
            // database; without a portal extra the favourite state is not set at all.
            if (getIntent().getExtras().containsKey("portal")) {
                    if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                        setM3uFavouritePlease();
                    }else{
                        setFavouritePlease();
                    }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            // M3U entries take year and genre from the extras; portal entries take them from the
            // current channel, or show nothing when there is none.
            if (getIntent().getExtras().containsKey("portal"))
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {

                    year_genre = movieYear + "   " + movieGenre;
                    vodYearAndGenreTv.setText(year_genre);
                } else {
                    if (vodChannel != null){
                        year_genre =vodChannel.getYear()+ "   " + vodChannel.channelCategory();
                        vodYearAndGenreTv.setText(year_genre);
                    }else{
                        year_genre = "";
                        vodYearAndGenreTv.setText(year_genre);
                    }
                }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Restarts the six-step indicator hide chain from count 0.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imgSample100 = findViewById(R.id.sample100_img);
                imgSample100.setVisibility(View.GONE);
            }
        }, 1000);


        // isTvSeries is false here, so the intent url starts playing straight away.
        if(!isTvSeries) {
            playStream(movieStreamUrl);
        }

        progressBar.setProgress(0);
        progressBar.setMax(100);

        // Updating progress bar
        updateProgressBar();

        // User drags map the percentage back to milliseconds through utils.progressToTimer and
        // seek at once; changes made from code are ignored through fromUser.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long totalDuration = mExoPlayer.getDuration();

                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: "+ seekParams.progress);

                    int currentDuration = utils.progressToTimer(seekParams.progress + 1, totalDuration);

                    mExoPlayer.seekTo(currentDuration);

                    long videoDuration = mExoPlayer.getDuration();
                    long currentPosition = mExoPlayer.getCurrentPosition();

                    // The label shows elapsed and remaining time, with the total in place of a
                    // position past the end.
                    if (currentPosition > videoDuration) {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(videoDuration) + "/-" + utils.milliSecondsToTimer(videoDuration - currentPosition));

                    } else {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentPosition) + "/-" + utils.milliSecondsToTimer(videoDuration - currentPosition));
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        // Whenever the system bars come back, hideActionBar runs again; it only acts on tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideActionBar();
                } else {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        hideActionBar();
                    }
                }
            }
        });

        // Reports the start of playback with the movie id and url in the background; a failure
        // only prints a trace.
        try{
            String[] paramsOne = {String.valueOf(vId), movieStreamUrl};
            new setVodLogPlayTask().execute(paramsOne);
        }catch (Exception e){
            e.printStackTrace();
        }

        // sFocus puts focus back on the button that led here, so repeated next or previous presses
        // continue without moving focus; otherwise the seek bar gets focus.
        try {
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals(NEXT_MOVIE)){
                playNextIcon.requestFocus();
                progressBar.hideThumb(true);
            }else if(sFocus.equals(PREVIOUS_MOVIE)) {
                playPrevIcon.requestFocus();
                progressBar.hideThumb(true);
            } else{
                progressBar.requestFocus();
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        addAllAvailableSizesToAspectRation();
    }

    // Reports the played VOD (id, stream url) to the portal in the background.
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the movie id and params[1] the stream url, in the order built in
                // onCreate.
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * D-pad routing: up from every icon goes to the seek bar, down from the bar goes to
     * play/pause, and left/right wrap between the back, previous, next and favourite icons.
     */
    private void setUpLeftRightUpDown() {
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        playNextIcon.setNextFocusUpId(R.id.progressBar);
        playPrevIcon.setNextFocusUpId(R.id.progressBar);
        playForwardIcon.setNextFocusUpId(R.id.progressBar);
        playBackwordIcon.setNextFocusUpId(R.id.progressBar);
        playBackIcon.setNextFocusUpId(R.id.progressBar);
        playAudioTrackIcon.setNextFocusUpId(R.id.progressBar);
        playFavouriteIcon.setNextFocusUpId(R.id.progressBar);
        playSubtitleIcon.setNextFocusUpId(R.id.progressBar);
        playZoomIcon.setNextFocusUpId(R.id.progressBar);
        playSettingsIcon.setNextFocusUpId(R.id.progressBar);
        playFavouriteIcon.setNextFocusLeftId(R.id.next_icon);
        playBackIcon.setNextFocusRightId(R.id.prev_icon);
        playPrevIcon.setNextFocusLeftId(R.id.movie_back);
        playNextIcon.setNextFocusRightId(R.id.movie_favourite);
    }

    /**
     * Every icon uses the activity as its click listener, so onClick dispatches on the view id.
     */
    private void setAllClickListenersPlease() {
        playPauseIcon.setOnClickListener(this);
        playNextIcon.setOnClickListener(this);
        playPrevIcon.setOnClickListener(this);
        playForwardIcon.setOnClickListener(this);
        playBackwordIcon.setOnClickListener(this);
        playBackIcon.setOnClickListener(this);
        playAudioTrackIcon.setOnClickListener(this);
        playFavouriteIcon.setOnClickListener(this);
        playSubtitleIcon.setOnClickListener(this);
        playZoomIcon.setOnClickListener(this);
        playSettingsIcon.setOnClickListener(this);
    }

    // Player resize modes in the order they are listed in the aspect ratio dialog
    private void addAllAvailableSizesToAspectRation() {
        // Each value is a resize mode number in dialog order; onItemClick maps the row positions
        // back to the same modes, so both lists must be changed together.
        try {
            aspectRatioSizes.clear();
            aspectRatioSizes.add(0);
            aspectRatioSizes.add(3);
            aspectRatioSizes.add(4);
            aspectRatioSizes.add(1);
            aspectRatioSizes.add(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on each call; the selection state lives in aspectRatiosList, so it
     * survives between openings.
     */
    public void showAspectRatioDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            ListView aspectRatioListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first opening marks row 0 (fit) as selected, which matches the mode
            // initExoPlayer sets.
            if (setAspectRatioFirstTime) {
                loadAndSelectAspectRatioPlease();
                aspectRatiosList.get(0).setItemSelected(0);
                setAspectRatioFirstTime = false;
            }
            aspectRatioAdapter = new AspectRatioAdapter(aspectRatiosList, this);
            aspectRatioListView.setAdapter(aspectRatioAdapter);
            aspectRatioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        // Rebuilding the list clears every selection mark before the clicked row
                        // is marked, so exactly one row is marked.
                        loadAndSelectAspectRatioPlease();
                        aspectRatiosList.get(position).setItemSelected(position);
                        // resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom
                        if (position == 0) {
                            playerView.setResizeMode(0);
                        } else if (position == 1) {
                            playerView.setResizeMode(3);
                        } else if (position == 2) {
                            playerView.setResizeMode(4);
                        } else if (position == 3) {
                            playerView.setResizeMode(1);
                        } else if (position == 4) {
                            playerView.setResizeMode(2);
                        }
                        if (aspectRatioAdapter != null) {
                            aspectRatioAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry starts with -1 as its selection value, meaning not selected.
     */
    private void loadAndSelectAspectRatioPlease() {
        try {
            aspectRatiosList.clear();
            for (int i = 0; i < aspectRatioSizes.size(); i++) {
                aspectRatiosList.add(new AspectRatio(aspectRatioSizes.get(i), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourites are looked up by channel id together with the server name, so the same movie on
     * another server counts separately.
     */
    private void setFavouritePlease() {
        if (favMoviesDB != null && vodChannel != null) {
            if (favMoviesDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Puts all playback, seek and navigation state back to its starting values; called from
     * onCreate before the extras are read.
     */
    private void setDefaultValuesPlease() {
        checkHandlerRunning = false;
        setAspectRatioFirstTime = true;
        fastForwardTimeIs = 10;
        fastBackwardTimeIs = 10;
        incrementCount = 0;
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
        isSeekBarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    /**
     * All control icons land here; each branch is wrapped so a failing action only prints a trace.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.movie_back:
                    showPlayerExitDialogPlease();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;

                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;

                case R.id.movie_favourite:
                    try {
                        manageFavorites();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.play_pause_icon:
                    playControl();
                    break;
                case R.id.forward_icon:
                    setMovieForwardRate();
                    break;
                case R.id.backward_icon:
                    setMovieBackwardRate();
                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the M3U or portal favourite handler from the portal extra; without that extra a
     * press does nothing.
     */
    private void manageFavorites() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    manageM3uFavouritePlease();
                } else {
                    manageStalkerFavouritePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three sources for the next item: the M3U portal, a series episode list (vivaVod extra) or
     * the portal movie lists. Without a portal extra nothing happens.
     */
    private void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    playNextM3uMoviePlease();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playVivaNextProgramPlease();
                } else {
                    playNextMoviePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dispatch as playNext, toward the previous item.
     */
    private void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    playPreviousM3uMoviePlease();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playVivaPreviousProgramPlease();
                } else {
                    playPreviousMoviePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps movieIndexIs forward in the list chosen by catIndexIs, then either resolves a
     * custom-protocol url on a background thread or relaunches the player directly. At the end of
     * a list nothing happens.
     */
    private void playNextMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null) {
                    int allMovieSize = ChannelManager.getMovieList().size();
                    Log.d("ExoNewMoviesPlayerAct", ": " + movieIndexIs + " " + allMovieSize + " " + vodCat.getTotalItems());
                    if (movieIndexIs + 1 < allMovieSize) {
                        movieIndexIs++;
                        // reaching the last loaded movie: fetch the next page
                        if (allMovieSize < vodCat.getTotalItems() && (movieIndexIs + 1) == allMovieSize) {
                            // Page index of the movies that follow; for example with 14 items per
                            // page and movieIndexIs 27, (27 + 1) / 14 gives 2, so pages 2 to 3 are
                            // requested.
                            int currentPageIs = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                            downloadMovieList(vodCat, currentPageIs, currentPageIs + 1);
                        }

                        // List entries are stored untyped and cast to VodChannel.
                        VodChannel vodChannelObj = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannelObj, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannelObj.streamUrl());
                        // Custom-protocol channels need a temporary url from the portal first;
                        // AsyncTuneRunnable resolves it and calls asyncTune on the UI thread,
                        // which then opens the player.
                        if (vodChannelObj.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannelObj.streamUrl(), vodChannelObj, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            // Returning here leaves opening the player to the background job.
                            return;
                        }
                        openPlayer(vodChannelObj.streamUrl(), vodChannelObj.channelDescription(), vodChannelObj.logoUrl(), vodChannelObj.channelName(), NEXT_MOVIE);
                    }
                }
            } else if (catIndexIs == 1) {
                // Favourites are reloaded from the database on each press, so the index refers to
                // the current stored order.
                if (favMoviesDB != null) {
                    Vector<VodChannel> allFavMoviesPlease = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (allFavMoviesPlease != null && !allFavMoviesPlease.isEmpty() && (movieIndexIs + 1) < allFavMoviesPlease.size()) {
                        movieIndexIs++;
                        vodChannel = allFavMoviesPlease.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), NEXT_MOVIE);
                    }
                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    // History is copied in reverse so the index refers to the newest-first order.
                    Vector<VodChannel> favoriteVodChannels = new Vector<>();
                    favoriteVodChannels.clear();
                    Vector<VodChannel> allFavMoviesPlease = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    // history is listed newest first
                    for (int i = allFavMoviesPlease.size() - 1; i >= 0; i--) {
                        favoriteVodChannels.add(allFavMoviesPlease.get(i));
                    }
                    if (!favoriteVodChannels.isEmpty() && (movieIndexIs + 1) < favoriteVodChannels.size()) {
                        movieIndexIs++;
                        vodChannel = favoriteVodChannels.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), NEXT_MOVIE);
                    }
                }
            } else {
                // Category lists hold only the pages loaded so far; reaching the last loaded item
                // triggers the same page fetch as the all-movies case.
                if (vodCat != null && vodChannel != null) {
                    int allMovieSize = vodCat.getVodChannels().size();
                    Log.d("ExoNewMoviesPlayerAct", ": " + movieIndexIs + " " + allMovieSize + " " + vodCat.getTotalItems());
                    if (movieIndexIs + 1 < allMovieSize) {
                        movieIndexIs++;
                        if (allMovieSize < vodCat.getTotalItems() && (movieIndexIs + 1) == allMovieSize) {
                            Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                            int currentPageIs = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                            downloadMovieList(vodCat, currentPageIs, currentPageIs + 1);
                        }
                        VodChannel vodChannelObj = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannelObj, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannelObj.streamUrl());
                        if (vodChannelObj.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannelObj.streamUrl(), vodChannelObj, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannelObj.streamUrl(), vodChannelObj.channelDescription(), vodChannelObj.logoUrl(), vodChannelObj.channelName(), NEXT_MOVIE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirror of playNextMoviePlease without page loading, since earlier items are already loaded;
     * index 0 is the lower bound, where a press does nothing.
     */
    private void playPreviousMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null && (movieIndexIs - 1) >= 0) {
                    movieIndexIs--;
                    vodChannel = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                    ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                    Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }
                        asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                        new Thread(asyncTuneThread).start();
                        return;
                    }
                    openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                }

            } else if (catIndexIs == 1) {
                if (favMoviesDB != null) {
                    Vector<VodChannel> allFavMoviesPlease = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (allFavMoviesPlease != null && !allFavMoviesPlease.isEmpty() && (movieIndexIs - 1) >= 0) {
                        movieIndexIs--;
                        vodChannel = allFavMoviesPlease.get(movieIndexIs);

                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                    }
                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    Vector<VodChannel> favoriteVodChannels = new Vector<>();
                    favoriteVodChannels.clear();
                    Vector<VodChannel> allFavMoviesPlease = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    // history is listed newest first
                    for (int i = allFavMoviesPlease.size() - 1; i >= 0; i--) {
                        favoriteVodChannels.add(allFavMoviesPlease.get(i));
                    }
                    if (!favoriteVodChannels.isEmpty() && (movieIndexIs - 1) >= 0) {
                        movieIndexIs--;
                        vodChannel = favoriteVodChannels.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                    }
                }
            } else {
                if (vodCat != null && vodChannel != null && (movieIndexIs - 1) >= 0) {
                    movieIndexIs--;
                    vodChannel = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                    ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                    Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }
                        asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                        new Thread(asyncTuneThread).start();
                        return;
                    }
                    openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Censored categories cannot be favourited. Otherwise a press toggles based on
     * isFavouriteOrNot, updating the database, the icon and the stored label together.
     */
    private void manageStalkerFavouritePlease()
    {
        try {
            if(vodChannel!=null && vodCat!=null) {
                if (vodCat.getCensored() == 1) {
                    Toast.makeText(ExoNewMoviesPlayerActivity.this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                } else {
                    if (isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {

                        if (favMoviesDB != null) {
                            isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                            favMoviesDB.insertCatData(vodChannel,Constants.connectedServerName);
                            playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                            Toast.makeText(ExoNewMoviesPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        try {
                            if (favMoviesDB != null) {
                                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                                favMoviesDB.deleteFavChannel(vodChannel,Constants.connectedServerName);
                                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                                Toast.makeText(ExoNewMoviesPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Schedules the progress update task
     * */
    public  void updateProgressBar(){
        // The progress task reschedules itself every 500 ms after this first post.
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Only tablets hide the action bar here.
     */
    void hideActionBar()
    {
        if ( tabletSize )
        {
            HomeActivity.hideActionBar( this );
        }
    }


    /**
     * Touch actions are observed but not handled; the event always goes to the default handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event2)
    {
        switch (event2.getAction())
        {
            case MotionEvent.ACTION_DOWN :
            {
                break;
            }

            case MotionEvent.ACTION_MOVE :
            {

                break;
            }

            case MotionEvent.ACTION_UP:
            {

                break;
            }

        }

        return super.onTouchEvent(event2);
    }
    /**
     * Lists the text tracks found by analyzeTracks, with the added disable entry at index 0.
     * Picking it disables the subtitle renderer and hides the view; any other entry forces that
     * track on its renderer and shows the view.
     */
    public void showSubtitleDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.subtitle_listview, (ViewGroup) null);
            ListView episodesLV = inflate.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }




            // The adapter gets the track selector and the current list; the list is the one built
            // at the last first-frame render.
            subAdapter = new AvAdapter(this,getTrackSelector(), getSubtitleTracks());
            episodesLV.setAdapter(subAdapter);
            episodesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      try {
                                                          if(getSubtitleTracks()!=null){
                                                              if(getSubtitleTracks().isEmpty()){
                                                              }else {
                                                                  Constants.selectedSubtitleTrackIs = position;

                                                                  ExoTrackClass subTrack = getSubtitleTracks().get(position);

                                                                  // The disable entry has no group array, so
                                                                  // trackGroup is null and the off path is taken.
                                                                  TrackGroup trackGroup = subTrack.getTrackGroups() == null ? null : subTrack.getTrackGroups().get(subTrack.getTrackGroupIndex());
                                                                  if (trackGroup == null) {
                                                                      // trackClicked treats a first argument of -1 as
                                                                      // turning subtitles off.
                                                                      trackClicked(-1 ,null,-1);
                                                                      setCurrentTrackId("-1");
                                                                      Log.d("ExoNewMoviesPlayerAct", "onItemClick: if called...");
                                                                  } else {
                                                                      Log.d("ExoNewMoviesPlayerAct", "onItemClick: else called..."+subTrack.getTrackGroupIndex()+" "+subTrack.getTrackGroups()+" "+subTrack.getRendererIndex());
                                                                      // Arguments are the group index, the group array and
                                                                      // the renderer index, in that order, as trackClicked
                                                                      // expects them.
                                                                      trackClicked(subTrack.getTrackGroupIndex() ,subTrack.getTrackGroups(),subTrack.getRendererIndex());
                                                                      setCurrentTrackId(trackGroup.getFormat(0).id);
                                                                  }
                                                                  // The picked entry records its own position as
                                                                  // selected; the loop below marks all others as -1.
                                                                  subTrack.setSelectedItemIs(position);

                                                                  /**
                                                                   * Clear the selection mark on every other track
                                                                   * */
                                                                  for (int i = 0; i < getSubtitleTracks().size(); i++) {
                                                                      ExoTrackClass p = getSubtitleTracks().get(i);
                                                                      if (i != position)
                                                                          p.setSelectedItemIs(-1);
                                                                  }




                                                                  // Position 0 is the disable entry, so the subtitle
                                                                  // view is hidden for it.
                                                                  if (position == 0) {
                                                                      subtitles.setVisibility(View.GONE);
                                                                  }else {
                                                                      subtitles.setVisibility(View.VISIBLE);

                                                                  }

                                                                  if (subAdapter != null)
                                                                      subAdapter.notifyDataSetChanged();

                                                              }
                                                          }

                                                      }catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                  }

                                              }
            );


            if (seriesEpDialog != null  )
            {
                seriesEpDialog.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the subtitle dialog over the audio list, which has no disable entry; the
     * subtitle view is left unchanged.
     */
    public void showAudioTrackDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.audio_track_listview, (ViewGroup) null);
            ListView episodesLV = inflate.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            audioAdapter = new AvAdapter(this,getTrackSelector(),getAudioTracks());
            episodesLV.setAdapter(audioAdapter);
            episodesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      try {
                                                          if(getAudioTracks()!=null){
                                                              if(getAudioTracks().isEmpty()){
                                                              }else {
                                                                  Constants.selectedAudioTrackIs = position;
                                                                  ExoTrackClass subTrack = getAudioTracks().get(position);
                                                                  TrackGroup trackGroup = subTrack.getTrackGroups() == null ? null : subTrack.getTrackGroups().get(subTrack.getTrackGroupIndex());
                                                                  if (trackGroup == null) {
                                                                      trackClicked(-1 ,null,-1);
                                                                      setCurrentTrackId("-1");
                                                                  } else {
                                                                      trackClicked(subTrack.getTrackGroupIndex() ,subTrack.getTrackGroups(),subTrack.getRendererIndex());
                                                                      setCurrentTrackId(trackGroup.getFormat(0).id);
                                                                  }
                                                                  subTrack.setSelectedItemIs(position);
                                                                  /**
                                                                   * Clear the selection mark on every other track
                                                                   * */
                                                                  for (int i = 0; i < getAudioTracks().size(); i++) {
                                                                      ExoTrackClass p = getAudioTracks().get(i);
                                                                      if (i != position)
                                                                          p.setSelectedItemIs(-1);
                                                                  }



                                                                  if (audioAdapter != null)
                                                                      audioAdapter.notifyDataSetChanged();

                                                              }
                                                          }
                                                      }catch (Exception e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                  }

                                              }
            );


            if (seriesEpDialog != null )
            {
                seriesEpDialog.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    public void setCurrentTrackId(String trackId) {
        currentFormatId = trackId;
    }

    /**
     * A first argument of -1 disables the renderer at subtitleRenderIndex. Otherwise the first
     * argument is the group index inside trackGroups and the third the renderer index: that
     * renderer is enabled and forced to track 0 of the group through a SelectionOverride.
     */
    private void trackClicked(int rendererId, TrackGroupArray trackGroups, int trackIndex) {
        if (rendererId == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(subtitleRenderIndex, true));
        } else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(rendererId, 0);
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(trackIndex, false)
                    .setSelectionOverride(trackIndex, trackGroups, selectionOverride));
        }


    }

    /**
     * Small menu that opens the audio or subtitle dialog or closes itself; the menu stays open
     * underneath when a track dialog opens.
     */
    public void playerMenuDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.player_menu, (ViewGroup) null);
            Button audioTrackBt =  inflate.findViewById(R.id.audio_track_bt);
            Button subTrackBt =  inflate.findViewById(R.id.subtitle_track_bt);
            Button exitBt = inflate.findViewById(R.id.exit_bt);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }




            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        /**
                         * Audio track menu
                         * */
                        showAudioTrackDialog();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            subTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        /**
                         * Subtitle track menu
                         * */
                        showSubtitleDialog();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        /**
                         * Exit button; dismiss the dialog
                         * */
                        if(seriesEpDialog!=null && seriesEpDialog.isShowing())
                        {
                            seriesEpDialog.dismiss();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            if (seriesEpDialog != null)
            {
                seriesEpDialog.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores or clears the resume position under channelName, records the stream id and index for
     * MoviesOneSingleActivity, then finishes. Positions of 60 s or less are not stored and an
     * entry in the last 60 s is removed. Example: duration 5400000 and position 1200000 saves
     * 1200000; position 5350000 is past 5340000 and removes the entry.
     */
    private void saveMovieLastTime()
    {
        try {
            // Set first so the periodic runnables stop rescheduling before the screen goes away.
            destroying = true;
            String channelUrl = channelName;
            long timing = mExoPlayer.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: "+channelUrl+" "+timing+" "+mExoPlayer.getDuration());
            // With an unknown (negative) duration nothing is saved or removed.
            if(mExoPlayer.getDuration()>=0){
                if (timing < (mExoPlayer.getDuration() - 60000) || mExoPlayer.getDuration() == -1) {
                    if (newPlayerDB.checkExist().contains(channelUrl)) {
                        Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + timing);
                        if (timing > 60000) {
                            newPlayerDB.updateMovie(channelUrl, String.valueOf(timing));
                        }
                    } else {
                        if (timing > 60000) {
                            newPlayerDB.addMovie(channelUrl, String.valueOf(timing), String.valueOf(mExoPlayer.getDuration()));
                            Log.d("ExoNewMoviesPlayerAct", "onKeyDown: add timing " + String.valueOf(timing) + " " + String.valueOf(mExoPlayer.getDuration()));

                        }
                    }
                }else {
                    /**
                     * This is last one minute reached remove from the db
                     * */
                    if(newPlayerDB.checkExist().contains(channelUrl)){
                        newPlayerDB.removeMovie(channelUrl);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");

                }
            }



        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Runs even when saving failed, so the exit always finishes the activity.
        MoviesOneSingleActivity.lastStreamid = streamId;
        MoviesOneSingleActivity.lastStreamIndex = movieIndexIs;
        finish();


    }
    /**
     * Key routing: BACK leaves trick play, then hides the control bar, then asks to exit;
     * left/right seek when the bar is hidden or the seek bar has focus; the remote keys in
     * Constants map to play, pause, stop, info, favourite, next, previous and trick play. Apart
     * from BACK and MENU the key also goes to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /**
         * BACK BUTTON PRESSED
         * */
       if(keyCode == KeyEvent.KEYCODE_BACK){
            // A visible speed badge means trick play is on; BACK then only leaves it through
            // playControl.
            if(playbackSpeedIv.getVisibility()==View.VISIBLE){
                playControl();
                return true;
            }


            /**
             * Check control layout visibility
             * */
            if(playerControlsLayout.getVisibility()==View.VISIBLE){
                ImageView logoIcon = findViewById(R.id.sample100_img);
                logoIcon.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                checkHandlerRunning = false;
                dismissChannelInfoLayout = true;
                return true;
            }

            showPlayerExitDialogPlease();
            return true;
        }

        /**
         * For Ignoring Menu Key
         * */
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }

        /**
         * UP OR DOWN PRESSED
         * */
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP )||(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // Up/down only show the bar or extend its timer; the focus moves are left to the
            // views.
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            startInfoTimerHandler();
        }
        /**
         * CENTER PRESSED; ignored while a control icon has focus
         * */
        else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
        {
            // When an icon has focus, center is consumed here without toggling playback.
            if (playPauseIcon.isFocused() || playNextIcon.isFocused() || playPrevIcon.isFocused()
                    || playForwardIcon.isFocused() || playBackwordIcon.isFocused() || playFavouriteIcon.isFocused()
                    || playAudioTrackIcon.isFocused() || playSubtitleIcon.isFocused() || playZoomIcon.isFocused()
                    || playSettingsIcon.isFocused() || playBackIcon.isFocused())
            {
                return true;
            }
            playControl();
        }
        else if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
        {
            // A hidden control bar means right seeks. Focus is taken off the icons first so the
            // D-pad stays with the seek while it is previewed.
            if (playerControlsLayout.getVisibility()==View.GONE)
            {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");

                disableTheFocusPlease();
                forwardTheMoviePlease();
            }
            else
                if(isSeekBarFocused)
                {

                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                    disableTheFocusPlease();
                    forwardTheMoviePlease();
            }
            else
                {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                    startInfoTimerHandler();
                }
        }
        else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
        {

            if (playerControlsLayout.getVisibility()==View.GONE)
            {
                disableTheFocusPlease();
                backwardTheMoviePlease();
            }
            else
            if(isSeekBarFocused){
                disableTheFocusPlease();
                backwardTheMoviePlease();
            }
            else
            {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                startInfoTimerHandler();
            }

        }
        else if(keyCode == Constants.playCode){
            try {
                // During trick play, play returns to normal; otherwise it resumes only a paused
                // player.
                if (playbackSpeedIv.getVisibility() == View.VISIBLE) {
                    playControl();
                } else if (!mExoPlayer.getPlayWhenReady() && mExoPlayer != null) {
                    mExoPlayer.setPlayWhenReady(true);
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    checkHandlerRunning = false;
                    startInfoTimerHandler();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.pauseCode){
            try {
                if (mExoPlayer.getPlayWhenReady() && mExoPlayer != null) {
                    mExoPlayer.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.stopCode){
            try {
                if (mExoPlayer != null) {
                    showPlayerExitDialogPlease();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.infoCode){
            try {
                // Info toggles both panels; both branches pin the state so the panels do not
                // auto-hide.
                if(playerUpperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE ){
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    dismissChannelInfoLayout = true;
                    checkHandlerRunning = false;
                }else {
                    playerUpperLayout.setVisibility(View.VISIBLE);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                    checkHandlerRunning = false;
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.favoriteCode){
            try {
                manageFavorites();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.nextProgram){
            try{
                playNext();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else if(keyCode == Constants.prevProgram){
            try{
                playPrevious();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(keyCode == Constants.fastForward){
            try{
                setMovieForwardRate();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        } else if(keyCode == Constants.fastRewind){
            try{
                setMovieBackwardRate();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return super.onKeyDown( keyCode, event );

    }

    /**
     * Called on each seek press; enableTheFocusPlease undoes it when channelFrInfoTimer applies
     * the seek.
     */
    private void disableTheFocusPlease()
    {
        try {
            playPauseIcon.setFocusable(false);
            playNextIcon.setFocusable(false);
            playPrevIcon.setFocusable(false);

            playForwardIcon.setFocusable(false);
            playBackwordIcon.setFocusable(false);

            playBackIcon.setFocusable(false);
            playAudioTrackIcon.setFocusable(false);
            playFavouriteIcon.setFocusable(false);
            playSubtitleIcon.setFocusable(false);
            playZoomIcon.setFocusable(false);
            playSettingsIcon.setFocusable(false);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void enableTheFocusPlease()
    {
        try {
            playPauseIcon.setFocusable(true);
            playNextIcon.setFocusable(true);
            playPrevIcon.setFocusable(true);

            playForwardIcon.setFocusable(true);
            playBackwordIcon.setFocusable(true);

            playBackIcon.setFocusable(true);
            playAudioTrackIcon.setFocusable(true);
            playFavouriteIcon.setFocusable(true);
            playSubtitleIcon.setFocusable(true);
            playZoomIcon.setFocusable(true);
            playSettingsIcon.setFocusable(true);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Each right-press adds one step to the pending forward offset and previews the target on the
     * overlay, the seek bar and the time label; the real seek happens in channelFrInfoTimer 1 s
     * after the last press.
     */
    private void forwardTheMoviePlease() {
        try {

            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return;
            }

            cc = true;

            backwardTime=0;

            // Base position: the pending backward target if the last direction was backward, else
            // the live position; it stays latched until a backward press re-arms dd.
            if(dd){

                if(isBackward){

                    currentDuration=setBackwardCurrentTime;

                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");

                }else {
                    currentDuration=mExoPlayer.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }

                dd=false;

            }

            // Stops any trick-play tick chains, because a manual step takes over.
            isForward=true;isBackward=false;isForwardPlaybackSpeedRunning =false;isBackwardPlaybackSpeedRunning =false;


                startInfoTimerHandler();

            if( progressBar!=null){
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Quick repeated presses make each seek step larger
            if ((SystemClock.elapsedRealtime() - lastClickTime) < threshHoldDelay) {

                // Within a burst, presses 1 to 6 add 10 s, 7 to 11 add 30 s, 12 to 21 add 60 s and
                // later ones 120 s; a gap of 500 ms or more starts over at 10 s.
                if(incrementCount >= 0 && incrementCount <= 5) {
                    fastForwardTimeIs=10;
                } else if(incrementCount >= 5 && incrementCount <= 10) {
                    fastForwardTimeIs=30;
                } else if(incrementCount >= 10 && incrementCount <=20) {
                    fastForwardTimeIs=60;
                } else {
                    fastForwardTimeIs=120;
                }

            } else {
                fastForwardTimeIs= (int) 10;
                incrementCount=0;
            }

            incrementCount++;
            lastClickTime = SystemClock.elapsedRealtime();


            // An overlay that is already showing means its apply timer is running, so only the
            // deadline moves.
            if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                lastFrShowing = SystemClock.uptimeMillis();

                forwardTime = forwardTime + fastForwardTimeIs;

                // For example base 600000 ms and forwardTime 40 s gives 640000 ms.
                setForwardCurrentTime=currentDuration+(forwardTime*1000);

                // A target past the end is previewed as the duration and 100 %.
                if(setForwardCurrentTime<=mExoPlayer.getDuration()){

                    forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int playbackProgress=utils.getProgressPercentage(setForwardCurrentTime,mExoPlayer.getDuration());
                    progressBar.setProgress(playbackProgress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration()-setForwardCurrentTime));

                }else {

                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + "/-00:00:00");

                }

            } else {

                // First press: start the 100 ms apply poll and show the overlay.
                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(this.channelFrInfoTimer,100);

                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);

                forwardTime = forwardTime + fastForwardTimeIs;

                setForwardCurrentTime=currentDuration+(forwardTime*1000);

                if(setForwardCurrentTime<=mExoPlayer.getDuration()){

                    forwardTimeTV.setText(utils.milliSecondsToTimer(setForwardCurrentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    int playbackProgress=utils.getProgressPercentage(setForwardCurrentTime,mExoPlayer.getDuration());
                    progressBar.setProgress(playbackProgress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration()-setForwardCurrentTime));

                }else {

                    forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration())+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                    progressBar.setProgress(100.0F);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + "/-00:00:00");

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of forwardTheMoviePlease: steps are subtracted, so backwardTime goes negative, and
     * targets at or below 0 are previewed as 0:00.
     */
    private void backwardTheMoviePlease() {
        try {

            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series")) {
                    return;
                }
            }

            dd=true;

            forwardTime=0;

            if(cc){

                if(isForward){

                    currentDuration=setForwardCurrentTime;

                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if "+utils.milliSecondsToTimer(currentDuration));

                }else {

                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");

                    currentDuration=mExoPlayer.getCurrentPosition();

                }

                cc=false;

            }

            isForward=false;isBackward=true;isForwardPlaybackSpeedRunning =false;isBackwardPlaybackSpeedRunning =false;

            startInfoTimerHandler();

            if( progressBar!=null){
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Quick repeated presses make each seek step larger
            if ((SystemClock.elapsedRealtime() - lastClickTime) < threshHoldDelay) {

                if(incrementCount >= 0 && incrementCount <= 5) {
                    fastBackwardTimeIs=10;
                } else if(incrementCount >= 5 && incrementCount <= 10) {
                    fastBackwardTimeIs=30;
                } else if(incrementCount >= 10 && incrementCount <=20) {
                    fastBackwardTimeIs=60;
                } else {
                    fastBackwardTimeIs=120;
                }

            } else {
                fastBackwardTimeIs= (int) 10;
                incrementCount=0;
            }

            incrementCount++;
            lastClickTime = SystemClock.elapsedRealtime();

            if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                lastFrShowing = SystemClock.uptimeMillis();

                backwardTime = backwardTime - fastBackwardTimeIs;

                // For example base 600000 ms and backwardTime -30 s gives 570000 ms.
                setBackwardCurrentTime=currentDuration+(backwardTime*1000);

                if(setBackwardCurrentTime>0){

                    forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(utils.getProgressPercentage(setBackwardCurrentTime,mExoPlayer.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration()-setBackwardCurrentTime));

                }else {

                    forwardTimeTV.setText("0:00"+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00"+ "");
                    songCurrentDurationLabel.setText("0:00");

                }

            } else {


                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(this.channelFrInfoTimer,100);

                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);

                backwardTime = backwardTime - fastBackwardTimeIs;

                setBackwardCurrentTime=currentDuration+(backwardTime*1000);

                if(setBackwardCurrentTime>0){

                    forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime)+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(utils.getProgressPercentage(setBackwardCurrentTime,mExoPlayer.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "");

                    songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration()-setBackwardCurrentTime));

                }else {

                    forwardTimeTV.setText("0:00"+" / "+utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                    progressBar.setProgress(0);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00"+ "");
                    songCurrentDurationLabel.setText("0:00");

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK saves the resume position and finishes through saveMovieLastTime; cancel only closes the
     * dialog.
     */
    private void showPlayerExitDialogPlease() {
        try {
            final Dialog seriesEpDialog=new Dialog(this);
            View layout = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button help_Ok_Button = (Button) layout.findViewById(R.id.exit_ok_button);
            Button help_cancel_Button = (Button) layout.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(layout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            help_Ok_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        saveMovieLastTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            help_cancel_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            try {
                seriesEpDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause released the player, so returning rebuilds it from movieStreamUrl, shows the pause
     * icon with the panels hidden, and seeks to the position saved in currentSeekTime.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            isInFront = true;
            resetPlaybackControls();
            Log.d("ExoNewMoviesPlayerAct", "onRestart exomoviesplayer: called");
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            playStream(movieStreamUrl);
            // A zero position is skipped, so the movie then starts from the beginning.
            if (mExoPlayer != null && currentSeekTime > 0) mExoPlayer.seekTo(currentSeekTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the foreground flag only; the player itself is rebuilt in onRestart.
        isInFront = true;

        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");

    }

    /**
     * Saves the position, releases the player and reports the stop to the portal; isInFront false
     * keeps any later play call from starting playback in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isInFront = false;
            resetPlaybackControls();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            if (mExoPlayer != null) currentSeekTime = mExoPlayer.getCurrentPosition();
            releasePlayer();
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports playback stop to the portal from a background thread; it sends only the device and
     * login values, no movie id.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {

                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Center key-up is consumed here; other keys go to the default handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * destroying stops the clock and progress chains; the player is released and the Volley queue
     * stopped.
     */
    @Override
    protected void onDestroy() {

        destroying = true;
        releasePlayer();
        if (vodInfoQueue != null) vodInfoQueue.stop();
        super.onDestroy();
    }

    /**
     * Play/pause toggle. Pausing shows both panels and pins them; resuming hides the upper panel
     * and starts the 5 s control-bar timer. Trick play is reset first.
     */
    public void playControl(){

        try{

            resetPlaybackControls();

            if (mExoPlayer != null) {

                if (mExoPlayer.getPlayWhenReady()) {
                    // Player is currently playing
                    if (mExoPlayer != null) {
                        mExoPlayer.setPlayWhenReady(false);
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout=true;
                    }

                } else {

                    if (mExoPlayer != null) {
                        mExoPlayer.setPlayWhenReady(true);
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        checkHandlerRunning=false;
                        startInfoTimerHandler();

                    }


                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Builds the player with an adaptive track selector, kept in mTrackSelector for later
     * overrides, attaches it to the view and the subtitle output, and registers the state, error
     * and first-frame listeners.
     */
    private void initExoPlayer() {


        AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(adaptiveTrackSelection);

        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, 2), mTrackSelector, defaultLoadControl);


        playerView.setPlayer(mExoPlayer);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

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
                    case Player.STATE_BUFFERING:

                        break;
                    case Player.STATE_ENDED:


                        Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State end called...");
                        String s1 = channelName;

                        // The movie finished, so its saved resume position is no longer needed
                        if (newPlayerDB.checkExist().contains(s1)) {
                            newPlayerDB.removeMovie(s1);
                        }

                        // A finished movie moves straight on to the next one in the current list.
                        try {
                            playNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Player.STATE_IDLE:

                        Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State idle called " + currentSeekTime + " " + mExoPlayer.getDuration());

                        break;
                    // Shows the resolution and lights the quality labels from
                    // StalkerProtocol.getVodQuality: white greys all three, hd lights one, fullhd
                    // two and 4k all three.
                    case Player.STATE_READY:
                        if (mExoPlayer != null && channelResolutionTv != null) {

                            try {
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                                if (epgProgramResolution != null) {
                                    epgProgramResolution.setText(videoResolutionIs);
                                }

                                try {
                                    String vodQualityVld = StalkerProtocol.getVodQuality(mExoPlayer.getVideoFormat().width);

                                    if (vodQualityVld.equals("white")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("hd")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("fullhd")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("4k")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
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

            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // Retry with the other stream type twice, then fall back to the VLC player
                if (retryPlayer++ < 2) {
                    Log.d("ExoNewMoviesPlayerAct", "onPlayerError: called " + VIDEO_EXTRACTOR + " " + retryPlayer);
                    if (VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                        playHlsStream(movieStreamUrl);
                    } else if (VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                        playMpegStream(movieStreamUrl);
                    } else {
                        Toast.makeText(ExoNewMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    retryPlayer = 0;
                    startVlcPlayerPlease();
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

            // Runs on each first frame after a prepare: clears the error counter, handles resume
            // once per activity and rebuilds the track lists.
            @Override
            public void onRenderedFirstFrame() {

                Log.e("ExoNewMoviesPlayerAct", "player render first time...");


                retryPlayer = 0;
                if (executeOnlyOncePlease) {


                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    updatechannelName = channelName;
                    // Offer to resume from the saved position or to start from the beginning
                    if (newPlayerDB.checkExist().contains(updatechannelName)) {


                        // The stored time is a string of milliseconds.
                        long channelTime = Long.parseLong(newPlayerDB.getMovieTime(updatechannelName));
                        Log.d("Corvin", "channelTime: " + channelTime + " " + mExoPlayer.getDuration());
                        // The dialog is offered only when the saved time fits within this movie's
                        // duration; otherwise playback goes on with no dialog.
                        if (channelTime <= mExoPlayer.getDuration()) {


                            // Playback pauses while the choice is open.
                            mExoPlayer.setPlayWhenReady(false);


                            dismissChannelInfoLayout = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);


                            final Dialog appPlayerDialogue = new Dialog(ExoNewMoviesPlayerActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            appPlayerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            appPlayerDialogue.setContentView(view);

                            try {
                                appPlayerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button dialogResume = view.findViewById(R.id.dialog_resume);
                            Button dialogStart = view.findViewById(R.id.dialog_start);


                            // The dialog is cancelable; cancelling leaves the player paused.
                            appPlayerDialogue.setCancelable(true);

                            dialogResume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {


                                        mExoPlayer.setPlayWhenReady(true);

                                        playerUpperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);

                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                        startInfoTimerHandler();


                                        mExoPlayer.seekTo(channelTime);

                                        if (appPlayerDialogue.isShowing()) {
                                            appPlayerDialogue.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialogStart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    try {

                                        // Start over deletes the saved entry before playing from
                                        // the beginning.
                                        newPlayerDB.removeMovie(updatechannelName);


                                        mExoPlayer.setPlayWhenReady(true);


                                        playerUpperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);

                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                        startInfoTimerHandler();

                                        if (appPlayerDialogue.isShowing()) {
                                            appPlayerDialogue.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            try {
                                appPlayerDialogue.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {


                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);


                        startInfoTimerHandler();


                    }

                    executeOnlyOncePlease = false;
                }


                // The dialogs read the lists built here; they are null until a frame has rendered.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }


    /**
     * Walks every renderer, group and track: audio and text tracks are labelled by language, video
     * tracks by bitrate. CEA-608 caption tracks are left out of the subtitle list. If any subtitle
     * track is found, a disable entry goes to index 0, which the subtitle dialog relies on.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {


        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();


        // The lists are reset before the null check, so a missing mapping leaves empty lists
        // instead of stale ones.
        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            TrackGroup trackGroup;
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                trackGroup = trackGroupArray.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format track = trackGroup.getFormat(trackIndex);

                    if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                        // The renderer index fields keep the last renderer of each type that had
                        // tracks.
                        audioRenderIndex = rendererIndex;
                        exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, track.language));
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        if (!track.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                            subtitleRenderIndex = rendererIndex;
                            exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, track.language));
                        }
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                        videoRenderIndex = rendererIndex;
                        exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, String.valueOf(track.bitrate)));
                    }
                }
            }
        }
        if (exoSubtitleTrackClasses.size() > 0) {
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));
        }
        mTracksReady = true;
    }


    /**
     * Always starts from a new player: the old one is released and a fresh one built. The last
     * path segment picks the source: m3u8 or m3u (in the cases listed) gives HLS, mpd gives DASH,
     * anything else progressive. Example: a path ending 1.m3u8 is HLS, one ending 1.mkv
     * progressive.
     */
    public final void playStream(String streamUri){
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();


        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoNewMoviesPlayerActivity.this, BANDWIDTH_METER, new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent));
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        // Allow non-IDR keyframes and detect access units in TS streams
        defaultExtractorsFactory.setTsExtractorFlags(9);


        String streamType = Uri.parse(streamUri).getLastPathSegment();
        BaseMediaSource mediaSource;

        if (streamType.contains("m3u8") || streamType.contains("m3u") || streamType.contains("M3U8") || streamType.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(streamUri));
        } else if (streamType.contains("mpd") || streamType.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUri));
        } else  {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUri));
        }

        // In the background the source is built but not prepared; onRestart calls playStream
        // again.
        if (isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }

    }

    /**
     * Used by onPlayerError to force a progressive source for the same url after an HLS failure.
     */
    public final void playMpegStream(String url) {

        releasePlayer();


        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                    new OkHttpDataSourceFactory(client, Constants.UserAgent));

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
            VIDEO_EXTRACTOR = VIDEO_MPEG;

            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            if (isInFront) {
                mExoPlayer.prepare(videoSource);
                mExoPlayer.setPlayWhenReady(true);
            }
    }

    /**
     * Used by onPlayerError to force an HLS source for the same url after a progressive failure.
     */
    public final void playHlsStream(String url) {


        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient client = builder.build();

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, bandwidthMeter,
                    new OkHttpDataSourceFactory(client, Constants.UserAgent));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
            VIDEO_EXTRACTOR = VIDEO_HLS;

            HlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(url));
            if (isInFront) {
                mExoPlayer.prepare(videoSource);
                mExoPlayer.setPlayWhenReady(true);
            }
    }

    /**
     * Stops, releases and drops the reference, so the next play call builds a new player through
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
     * These getters return the lists from the last analyzeTracks call; they are null before a
     * frame has rendered.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {

        return this.exoAudioTrackClasses;

    }

    public ArrayList<ExoTrackClass> getVideoTracks() {

        return this.exoVideoTrackClasses;
    }


    public DefaultTrackSelector getTrackSelector() {

        return this.mTrackSelector;
    }

    /**
     * Queues a page request unless an equal one is already queued, then tries to start the head of
     * the queue.
     */
    public void downloadMovieList(VodCategory cat, int start, int end)
    {
        DownloadItem item = new DownloadItem(cat,start,end);
        boolean found = false;
        for (DownloadItem di : downloads) {

            if (di.equals(item)) {
                Log.d("downloads","found same download item " + start + " " + end);
                found = true;
                break;
            }

        }

        if (!found) downloads.add(item);
        dequeueDownload();

    }

    // Starts the next queued download unless one is already running
    void dequeueDownload()
    {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem item = downloads.get(0);

            gettingMovieList = true;

            // Any older task is flagged canceled before the new one starts.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(ExoNewMoviesPlayerActivity.this,item.cat,item.start,item.end);
            currentDownloadTask.execute();
        }
    }


    /**
     * Removes the finished head item, frees the slot and starts the next queued download.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying) {
            return;
        }

        try {


            Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");

            downloads.remove(0);

            gettingMovieList = false;
            dequeueDownload();

            StalkerProtocol.getLastError();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGettingMovieList() { return gettingMovieList; }



    /**
     * Called on the UI thread by AsyncTuneRunnable. Any portal error stops here, and an empty
     * resolved url falls back to the channel's own url.
     */
    public void asyncTune(VodChannel ch, String url, String sFocus) {

        int lastErr = StalkerProtocol.getLastError();
        if (lastErr != 0) {
            return;
        }

        if ((url == null) || url.isEmpty()) {
            url = ch.streamUrl();
        }

        openPlayer(url, ch.channelDescription(), ch.logoUrl(), ch.channelName(), sFocus);


    }


    /**
     * Records the current movie in history, then replaces this activity with a new instance for
     * the target url, carrying the list indexes and the focus hint so next/previous keeps working
     * there.
     */
    protected void openPlayer(String url, String description, String logo, String name, String sFocus) {


        try {
            addMovieToHistory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



        Intent i = new Intent(ExoNewMoviesPlayerActivity.this, ExoNewMoviesPlayerActivity.class);

        i.putExtra("url", url);
        i.putExtra("description", description);
        i.putExtra("logo", logo);
        i.putExtra("name", name);
        i.putExtra("orgName", name);
        i.putExtra("vodOrSeries", "vod");
        i.putExtra("mIndex", movieIndexIs);
        i.putExtra("catIndex",catIndexIs);
        i.putExtra("sFocus", sFocus);
        i.putExtra("portal","stalkerplay");

        startActivity(i);
        finish();

    }
    private void addMovieToHistory()
    {


        try {
            // History entries are keyed by channel id and server name and added only once.
            if (favMoviesHistoryDB!=null &&  vodChannel!=null) {

                boolean exists = favMoviesHistoryDB.checkAlreadyExist(vodChannel.channelId(),Constants.connectedServerName);

                if (!exists) {
                    favMoviesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }


    }
    /**
     * If the bar is visible with a timer running, only the deadline moves; otherwise the bar is
     * shown and a new 200 ms poll chain starts.
     */
    public void startInfoTimerHandler() {

        if (playerControlsLayout.getVisibility() == View.VISIBLE && checkHandlerRunning) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            checkHandlerRunning = true;
            new Handler().postDelayed(channelInfoTimer, 200);
            lastShowing = SystemClock.uptimeMillis();
            playerControlsLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each press pauses playback and moves one step along the speed cycle; the first step from
     * normal also starts the 100 ms tick chain. Example: successive presses give x2, x4, x8, x16,
     * x32, then x2 again.
     */
    private void setMovieForwardRate() {

        try {
            if (executeForwardOnce) {
                resetPlaybackControls();
                executeForwardOnce = false;
            }
            try {
                pauseThePlayerPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissChannelInfoLayout = true;

            playbackSpeedIv.setBackgroundResource(R.drawable.forward_color);

            if (playbackSpeed == SPEED_NORMAL) {
                setPlaybackSpeed(SPEED_MEDIUM);
                isForwardPlaybackSpeedRunning = true;
                // The first tick comes after 300 ms, later ones every 100 ms.
                new Handler().postDelayed(setMovieForwardRateRunnable, 300);
            } else if (playbackSpeed == SPEED_MEDIUM) {
                setPlaybackSpeed(SPEED_HIGH);

            } else if (playbackSpeed == SPEED_HIGH) {
                setPlaybackSpeed(SPEED_Full_HIGH);
            } else if (playbackSpeed == SPEED_Full_HIGH) {
                setPlaybackSpeed(SPEED_Ultra_HIGH);

            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                setPlaybackSpeed(SPEED_LAST);

            } else if (playbackSpeed == SPEED_LAST) {
                setPlaybackSpeed(SPEED_MEDIUM);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind counterpart of setMovieForwardRate with the same speed cycle and its own tick chain.
     */
    private void setMovieBackwardRate() {

        try {

            if (executeBackwardOnce) {
                resetPlaybackControls();
                executeBackwardOnce = false;
            }
            try {
                pauseThePlayerPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }

            dismissChannelInfoLayout = true;

            playbackSpeedIv.setBackgroundResource(R.drawable.backward_color);


            if (playbackSpeed == SPEED_NORMAL) {
                setPlaybackSpeed(SPEED_MEDIUM);
                isBackwardPlaybackSpeedRunning = true;
                new Handler().postDelayed(setMovieBackwardRateRunnable, 300);
            } else if (playbackSpeed == SPEED_MEDIUM) {
                setPlaybackSpeed(SPEED_HIGH);

            } else if (playbackSpeed == SPEED_HIGH) {
                setPlaybackSpeed(SPEED_Full_HIGH);
            } else if (playbackSpeed == SPEED_Full_HIGH) {
                setPlaybackSpeed(SPEED_Ultra_HIGH);

            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                setPlaybackSpeed(SPEED_LAST);

            } else if (playbackSpeed == SPEED_LAST) {
                setPlaybackSpeed(SPEED_MEDIUM);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses only a playing player and pins the control bar on screen.
     */
    private void pauseThePlayerPlease() {

        try {

            if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
                if (mExoPlayer != null) {
                    mExoPlayer.setPlayWhenReady(false);
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    playerControlsLayout.setVisibility(View.VISIBLE);
                    dismissChannelInfoLayout = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only the label and the badge change here. The normal speed hides the badge after 1.5 s if
     * dismissPlaybackText is set then; every faster speed clears that flag and shows the badge.
     */
    private void setPlaybackSpeed(float speed) {

        if (mExoPlayer != null) {

            playbackSpeed = speed;
            if (playbackSpeed == SPEED_NORMAL) {
               playbackSpeedTv.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (dismissPlaybackText) {
                            hidePlaybackSpeedView();
                            dismissPlaybackText = true;

                        }

                    }
                }, 1500);



            } else if (playbackSpeed == SPEED_MEDIUM) {
                dismissPlaybackText = false;

                playbackSpeedTv.setText(" x 2");
                showPlaybackSpeedView();


            } else if (playbackSpeed == SPEED_HIGH) {
                dismissPlaybackText = false;

               playbackSpeedTv.setText(" x 4");
                showPlaybackSpeedView();


            } else if (playbackSpeed == SPEED_Full_HIGH) {
                dismissPlaybackText = false;

                playbackSpeedTv.setText(" x 8");
                showPlaybackSpeedView();

            } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                dismissPlaybackText = false;

              playbackSpeedTv.setText(" x 16");
                showPlaybackSpeedView();

            } else if (playbackSpeed == SPEED_LAST) {
                dismissPlaybackText = false;

                playbackSpeedTv.setText(" x 32");
                showPlaybackSpeedView();

            }
        }

    }

    /**
     * One trick-play tick: the same build-up as forwardTheMoviePlease, but the step is the speed
     * factor in seconds. Example: at x4, ten ticks in one second add 40 s to the target.
     */
    private void forwardThePlaybackSpeedPlease() {

        try {

            if (mExoPlayer != null) {
                cc = true;
                backwardTime = 0;
                if (dd) {
                    if (isBackward) {
                        currentDuration = setBackwardCurrentTime;
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                    } else {
                        currentDuration = mExoPlayer.getCurrentPosition();
                        Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                    }
                    dd = false;
                }

                isForward = true;
                isBackward = false;
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == SPEED_NORMAL) {
                    fastForwardTimeIs = 0;
                } else if (playbackSpeed == SPEED_MEDIUM) {
                    fastForwardTimeIs = 2;

                } else if (playbackSpeed == SPEED_HIGH) {
                    fastForwardTimeIs = 4;
                } else if (playbackSpeed == SPEED_Full_HIGH) {
                    fastForwardTimeIs = 8;
                } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                    fastForwardTimeIs = 16;

                } else if (playbackSpeed == SPEED_LAST) {
                    fastForwardTimeIs = 32;

                }
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    // Moving lastFrShowing on every tick keeps channelFrInfoTimer from applying
                    // the seek until the ticks have stopped for 1 s.
                    lastFrShowing = SystemClock.uptimeMillis();
                    forwardTime = forwardTime + fastForwardTimeIs;

                    long seekForwardPositionIs;

                    // forwardTime is in seconds
                    seekForwardPositionIs = currentDuration + (forwardTime * 1000);
                    setForwardCurrentTime = seekForwardPositionIs;

                    if (seekForwardPositionIs <= mExoPlayer.getDuration()) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(seekForwardPositionIs) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        int progress = (int) utils.getProgressPercentage(seekForwardPositionIs, mExoPlayer.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(seekForwardPositionIs));

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(seekForwardPositionIs) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration() - seekForwardPositionIs));


                    } else {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) +"/-" + "00:00:00");


                    }
                } else {
                    dismissFrChannelInfoLayout = false;
                    new Handler().postDelayed(channelFrInfoTimer, 100);
                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    forwardTime = forwardTime + fastForwardTimeIs;

                    long seekForwardPositionIs;

                    seekForwardPositionIs = currentDuration + (forwardTime * 1000);
                    setForwardCurrentTime = seekForwardPositionIs;


                    if (seekForwardPositionIs <= mExoPlayer.getDuration()) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(seekForwardPositionIs) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        int progress = (int) utils.getProgressPercentage(seekForwardPositionIs, mExoPlayer.getDuration());

                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(seekForwardPositionIs));

                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(seekForwardPositionIs) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration() - seekForwardPositionIs));


                    } else {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(mExoPlayer.getDuration()) +"/-" + "00:00:00");


                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewind tick: subtracts the speed factor in seconds per tick, clamps the preview at 0:00 and
     * keeps the apply deadline moving like the forward tick.
     */
    private void backwardThePlaybackSpeedPlease() {
        try {
            if (mExoPlayer != null) {

                dd = true;

                forwardTime = 0;
                if (cc) {
                    if (isForward) {
                        currentDuration = setForwardCurrentTime;
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + utils.milliSecondsToTimer(currentDuration));
                    } else {
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                        currentDuration = mExoPlayer.getCurrentPosition();
                    }
                    cc = false;
                }
                isForward = false;
                isBackward = true;

                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == SPEED_NORMAL)
                    fastBackwardTimeIs = 0;
                else if (playbackSpeed == SPEED_MEDIUM)
                    fastBackwardTimeIs = 2;
                else if (playbackSpeed == SPEED_HIGH)
                    fastBackwardTimeIs = 4;
                else if (playbackSpeed == SPEED_Full_HIGH)
                    fastBackwardTimeIs = 8;
                else if (playbackSpeed == SPEED_Ultra_HIGH)
                    fastBackwardTimeIs = 16;
                else if (playbackSpeed == SPEED_LAST)
                    fastBackwardTimeIs = 32;

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    backwardTime -= fastBackwardTimeIs;

                    setBackwardCurrentTime = currentDuration + (backwardTime * 1000);
                    if (setBackwardCurrentTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        int progress = (int) (utils.getProgressPercentage(setBackwardCurrentTime, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                        // Displaying time completed playing
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) 0.0f;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                        songCurrentDurationLabel.setText("0:00");
                    }

                } else {
                    dismissFrChannelInfoLayout = false;
                    new Handler().postDelayed(channelFrInfoTimer, 100);

                    lastFrShowing = SystemClock.uptimeMillis();
                    For_Back_Layout.setVisibility(View.VISIBLE);
                    backwardTime -= fastBackwardTimeIs;

                    setBackwardCurrentTime = currentDuration + (backwardTime * 1000);
                    if (setBackwardCurrentTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) (utils.getProgressPercentage(setBackwardCurrentTime, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);

                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(mExoPlayer.getDuration() - setBackwardCurrentTime));
                    } else {
                        forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));
                        int progress = (int) 0.0f;
                        progressBar.setProgress(progress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                        songCurrentDurationLabel.setText("0:00");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the speed badge icon and its text together.
     */
    private void showPlaybackSpeedView() {
        try {
            playbackSpeedIv.setVisibility(View.VISIBLE);
            playbackSpeedTv.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hidePlaybackSpeedView() {
        try{
            playbackSpeedIv.setVisibility(View.GONE);
            playbackSpeedTv.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns trick play to normal: clears the direction flags, the speed, the tick chains and the
     * badge. cc and dd are re-armed 150 ms later, so a tick already queued (100 ms) runs before
     * they are.
     */
    private void resetPlaybackControls() {
        isForward = false;
        isBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cc = true;
                dd = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150);
        playbackSpeed = SPEED_NORMAL;
        executeForwardOnce = true;
        executeBackwardOnce = true;
        isForwardPlaybackSpeedRunning = false;
        isBackwardPlaybackSpeedRunning = false;
        hidePlaybackSpeedView();
    }

    /**
     * Moves episodePos one step back, or forward in descending order. Playing continues in
     * TVSerialDownloader, then VivaAsyncTuneRunnable, then asyncTune(String), which plays in this
     * same activity instead of relaunching.
     */
    private void playVivaPreviousProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> allVodFiles = (List<VodFile>) ChannelManager.getVivaSeriesFile().vodFileList;
                        if (allVodFiles != null && !allVodFiles.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());
                            // episodePos changes before the range check. A refused step is undone.
                            episodePos--;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());

                            if (episodePos >= 0)
                                if (catIdIs != null)
                                    new TVSerialDownloader(ExoNewMoviesPlayerActivity.this, catIdIs, channelIdIs, allVodFiles.get(episodePos).season_id, allVodFiles.get(episodePos).id, allVodFiles.get(episodePos).series_number).execute();
                            if (episodePos < 0) episodePos++;

                        }
                    } else {
                        List<VodFile> allVodFiles = (List<VodFile>) ChannelManager.getVivaSeriesFile().vodFileList;
                        if (allVodFiles != null && !allVodFiles.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());
                            episodePos++;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());

                            if (episodePos < allVodFiles.size())
                                if (catIdIs != null)
                                    new TVSerialDownloader(ExoNewMoviesPlayerActivity.this, catIdIs, channelIdIs, allVodFiles.get(episodePos).season_id, allVodFiles.get(episodePos).id, allVodFiles.get(episodePos).series_number).execute();
                            if (episodePos >= allVodFiles.size()) episodePos--;

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chain as the previous-episode handler with the directions swapped; nothing is requested
     * when the new position is outside the list or no category id is known.
     */
    private void playVivaNextProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> allVodFiles = (List<VodFile>) ChannelManager.getVivaSeriesFile().vodFileList;
                        if (allVodFiles != null && !allVodFiles.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());
                            episodePos++;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());

                            if (episodePos < allVodFiles.size())
                                if (catIdIs != null)
                                    new TVSerialDownloader(ExoNewMoviesPlayerActivity.this, catIdIs, channelIdIs, allVodFiles.get(episodePos).season_id, allVodFiles.get(episodePos).id, allVodFiles.get(episodePos).series_number).execute();

                        }
                    } else {
                        List<VodFile> allVodFiles = (List<VodFile>) ChannelManager.getVivaSeriesFile().vodFileList;
                        if (allVodFiles != null && !allVodFiles.isEmpty()) {
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());
                            episodePos--;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());

                            if (episodePos >= 0)
                                if (catIdIs != null)
                                    new TVSerialDownloader(ExoNewMoviesPlayerActivity.this, catIdIs, channelIdIs, allVodFiles.get(episodePos).season_id, allVodFiles.get(episodePos).id, allVodFiles.get(episodePos).series_number).execute();

                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays an episode url in place; channelName is set back to the show name, which is the key
     * for resume positions.
     */
    public void asyncTune(String url) {
        if (StalkerProtocol.getLastError() != 0)
            return;
        if (url == null || url.isEmpty())
            return;
        channelName = orgVodNameIs;
        playStream(url);
    }

    /**
     * Picks the next M3U movie from the list chosen by catIndexIs, then fetches its details with
     * get_vod_info; the player opens only when the response arrives. Favourites and history are
     * rebuilt from keys made of server name plus stream id.
     */
    private void playNextM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            MovieCategory movieCategory;
            if (catIndexIs == 0) {
                int allChannelSize = ChannelManager1.getAllMovies().size();
                if (movieIndexIs + 1 < allChannelSize) {
                    movieIndexIs++;
                    nextPrevMoviesCh = ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                currentFavHisMovies.clear();
                if (fav != null) {
                    Vector<String> favMovies = fav.allVodChannels();
                    for (String favMurl : favMovies) {
                        try {
                            if (favMurl.startsWith(Constants.ServerName)) {
                                // The server-name prefix is cut off to get the stream id used as
                                // the map key.
                                if (MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length())) != null) {
                                    currentFavHisMovies.add((MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length()))));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if (movieIndexIs + 1 < currentFavHisMovies.size()) {
                            movieIndexIs++;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }
                }
            } else if (catIndexIs == 2) {
                currentFavHisMovies.clear();
                if (playerMoviesSeriesHistoryDB != null) {
                    Vector<String> hisMovies = playerMoviesSeriesHistoryDB.allVodHistory();
                    // History is walked from the end so the newest entry comes first.
                    for (int i = hisMovies.size() - 1; i >= 0; i--) {
                        String favMurl = hisMovies.get(i);
                        if (favMurl.startsWith(Constants.ServerName)) {
                            if (MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length())) != null) {
                                currentFavHisMovies.add((MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length()))));
                            }
                        }
                    }
                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if (movieIndexIs + 1 < currentFavHisMovies.size()) {
                            movieIndexIs++;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }
                }
            } else {
                // Category lists start at catIndexIs 3 because 0 to 2 are all, favourites and
                // history.
                movieCategory = ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (movieCategory != null) {
                    if (!movieCategory.getChannels().isEmpty()) {
                        int categoryLen = movieCategory.getChannels().size();
                        Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndexIs + " " + categoryLen);
                        if (movieIndexIs + 1 < categoryLen) {
                            movieIndexIs++;
                            nextPrevMoviesCh = movieCategory.getChannels().get(movieIndexIs);
                        }
                    }
                }
            }
            if (nextPrevMoviesCh != null) {

                // Form fields for the POST; getParams in getVodInfoVolley copies them when the
                // request is sent.
                paramHash = new HashMap<String, String>();
                paramHash.clear();
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());

                getVodInfoVolley(NEXT_MOVIE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of playNextM3uMoviePlease stepping the index down, with 0 as the lower bound.
     */
    private void playPreviousM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            MovieCategory movieCategory;
            if (catIndexIs == 0) {
                Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndexIs);
                if (movieIndexIs - 1 >= 0) {
                    movieIndexIs--;
                    nextPrevMoviesCh = ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                if (fav != null) {
                    currentFavHisMovies.clear();
                    Vector<String> favMovies = fav.allVodChannels();
                    for (String favMurl : favMovies) {
                        try {
                            if (favMurl.startsWith(Constants.ServerName)) {
                                if (MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length())) != null) {
                                    currentFavHisMovies.add((MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length()))));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {

                        if (movieIndexIs - 1 >= 0) {
                            movieIndexIs--;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }
                }
            } else if (catIndexIs == 2) {
                if (playerMoviesSeriesHistoryDB != null) {
                    currentFavHisMovies.clear();
                    Vector<String> hisMovies = playerMoviesSeriesHistoryDB.allVodHistory();
                    for (int i = hisMovies.size() - 1; i >= 0; i--) {
                        String favMurl = hisMovies.get(i);
                        if (favMurl.startsWith(Constants.ServerName)) {
                            if (MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length())) != null) {
                                currentFavHisMovies.add((MovieChannels.vodStreamIdMap.get(favMurl.substring(Constants.ServerName.length()))));
                            }
                        }
                    }
                    if (currentFavHisMovies != null && !currentFavHisMovies.isEmpty()) {
                        if (movieIndexIs - 1 >= 0) {
                            movieIndexIs--;
                            nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                        }
                    }
                }
            } else {
                movieCategory = ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (movieCategory != null) {
                    if (!movieCategory.getChannels().isEmpty()) {
                        if (movieIndexIs - 1 >= 0) {
                            movieIndexIs--;
                            nextPrevMoviesCh = movieCategory.getChannels().get(movieIndexIs);
                        }
                    }
                }
            }
            if (nextPrevMoviesCh != null) {
                paramHash = new HashMap<String, String>();
                paramHash.clear();
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());

                getVodInfoVolley(PREVIOUS_MOVIE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************************************
     ************* XCHS PARSE JSON **************
     ********************************************/

    private void getVodInfoVolley(String sFocus) {
        // POSTs the get_vod_info form and, on success, builds the stream url as server, /movie/,
        // user, password, stream id and container extension, then relaunches through
        // openM3uPlayer.
        if (vodInfoQueue == null) vodInfoQueue = Volley.newRequestQueue(this);
        vodInfoQueue.add(new StringRequest(Request.Method.POST,
                        Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject jsonInfoObject = jsonObj.getJSONObject("info");
                    // Missing info fields fall back to n/a.
                    String movie_logo = "n/a", genre = "n/a", description = "n/a", releasedate = "n/a";

                    if (jsonInfoObject.has("movie_image")) {
                        movie_logo = jsonInfoObject.getString("movie_image");
                    }

                    if (jsonInfoObject.has("genre")) {
                        genre = jsonInfoObject.getString("genre");
                    }

                    if (jsonInfoObject.has("plot")) {
                        description = jsonInfoObject.getString("plot");
                    }

                    if (jsonInfoObject.has("releasedate")) {
                        releasedate = jsonInfoObject.getString("releasedate");
                    }

                    JSONObject jsonMovieDataObject = jsonObj.getJSONObject("movie_data");

                    String streamId = jsonMovieDataObject.getString("stream_id");
                    String movieName = jsonMovieDataObject.getString("name");
                    String containerExt = jsonMovieDataObject.getString("container_extension");

                    String vodUrl = Constants.ServerName + "/movie/" + userName + "/" + passWord + "/" + streamId + "." + containerExt;

                    openM3uPlayer(vodUrl, description, movie_logo, movieName, sFocus, streamId, genre, releasedate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error.toString());
                // The index was moved before the request, so a failure steps it back and
                // movieIndexIs again points at the movie still playing.
                if (NEXT_MOVIE.equals(sFocus)) {
                    movieIndexIs--;
                } else {
                    movieIndexIs++;
                }
                Toast.makeText(ExoNewMoviesPlayerActivity.this, "Unable to load this movie.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the fields only when paramHash is set.
                if (paramHash == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        });
    }

    /**
     * Same relaunch as openPlayer for the M3U portal; it also carries stream id, genre and year so
     * the new instance can show them and look up favourites.
     */
    protected void openM3uPlayer(String url, String desc, String logo, String name, String sFocus, String streamId, String mgenre, String myear) {

        try {
            addM3uMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intentMxPlayer = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intentMxPlayer.putExtra("url", url);
        intentMxPlayer.putExtra("name", name);
        intentMxPlayer.putExtra("description", desc);
        intentMxPlayer.putExtra("orgName", name);
        intentMxPlayer.putExtra("logo", logo);

        intentMxPlayer.putExtra("vodOrSeries", "vod");
        intentMxPlayer.putExtra("mIndex", movieIndexIs);
        intentMxPlayer.putExtra("catIndex", catIndexIs);
        intentMxPlayer.putExtra("sFocus", sFocus);
        intentMxPlayer.putExtra("streamId", streamId);
        intentMxPlayer.putExtra("mGenre", mgenre);
        intentMxPlayer.putExtra("mYear", myear);
        intentMxPlayer.putExtra("portal", "m3uplay");

        startActivity(intentMxPlayer);
        finish();
    }

    private void addM3uMovieToHistory() {

        try {
            if (playerMoviesSeriesHistoryDB != null) {
                // The key is server name plus the current streamId and is added only once.
                if (!playerMoviesSeriesHistoryDB.allVodHistory().contains(Constants.ServerName + streamId)) {
                    playerMoviesSeriesHistoryDB.addVodHistory(Constants.ServerName + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Favourite state for M3U movies is the presence of server name plus streamId in the
     * favourites store.
     */
    private void setM3uFavouritePlease() {

        if (fav != null) {
            if (fav.allVodChannels().contains(Constants.ServerName + streamId)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Toggles the M3U favourite based on isFavouriteOrNot, updating the store, the icon and the
     * stored label together.
     */
    private void manageM3uFavouritePlease() {
        try {
            if (isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
                if (fav != null) {
                    isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                    fav.addVodChannel(Constants.ServerName + streamId);
                    playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    if (fav != null) {
                        isFavouriteOrNot = getResources().getString(R.string.add_fav);
                        fav.removeVodChannel(Constants.ServerName + streamId);
                        playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /******************* M3U PLAY ENDS HERE ************************/

    class DownloadMovieList extends AsyncTask<String, String, String> {

        /**
         * Loads one range of pages for a category on a background thread and reports back to the
         * activity when done.
         */
        ExoNewMoviesPlayerActivity context;
        int start;
        int end;
        VodCategory cat;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoNewMoviesPlayerActivity context,
                                 VodCategory cat,
                                 int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Logs in first if no auth token is held: gets a token and loads profiles, and when the
         * server answers 2 and the server uses credentials, authenticates and reloads profiles.
         * Any failed step returns without loading; otherwise the page range is fetched and merged
         * through ChannelManager.updateMovieList.
         */
        @Override
        protected String doInBackground(String... args) {


            context.gettingMovieList = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            if (StalkerThread.getAuth() == null) {
                String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                StalkerThread.setAuth(auth);
                int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                // test credentials if server requires them
                if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                    if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        return null;
                    if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                        return null;
                } else {
                    if (ret != 0) return null;
                }
            }
            try {
                if (cat != null)
                    ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... p) {
        }
        @Override
        protected final void onPostExecute(String result) {
            // Runs even when login failed, so the download queue always advances.
            context.onMovieListDownloaded(cat);
        }
    }

    private void startVlcPlayerPlease() {
    }


    /**
     * Row adapter for episode names using a view holder: the row is inflated once and its TextView
     * kept in the view's tag for reuse.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> myList) {
            super(context, resource, myList);
            this.myContext = context;
            this.newList = myList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);

                viewHolder.tvSname = (TextView) convertView
                        .findViewById(R.id.episode_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvSname.setText("" + newList.get(position).toString());

            return convertView;
        }

    }

    /**
     * Same row pattern as MyStalkerAdapter, showing each episode's number.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {

        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater inflater;

        public MyM3uAdapter(Context context, int resource, Vector<EpisodeChannels> myList) {
            super(context, resource, myList);
            this.myContext = context;
            this.newList = myList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);

                viewHolder.tvSname = (TextView) convertView
                        .findViewById(R.id.episode_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvSname.setText("" + newList.get(position).getEpisodeNum());

            return convertView;
        }

    }

    /**
     * Cached row views for the two list adapters.
     */
    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Background resolver for a series episode: builds the media path from the episode id, asks
     * the portal for a temporary url, and passes the result to asyncTune(String) on the UI thread
     * unless canceled.
     */
    class VivaAsyncTuneRunnable implements Runnable {
        Context context;
        String episodeId;
        String seriesNumber;
        String streamUrl;
        boolean canceled;

        public VivaAsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                // Login runs on the first pass when no token is held, and on every retry.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }

                String cNumber = "/media/" + "file_" + episodeId + ".mpg";

                String sNumber = seriesNumber;
                Log.d("ExoNewMoviesPlayerAct", "run: "+cNumber +" "+ sNumber);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cNumber, sNumber, "");
                int err = StalkerProtocol.getLastError();
                retry = false;
                // MAX_RETRY 2 allows one retry: the first 403 makes the counter 1, below 2, so the
                // loop repeats; a second 403 makes it 2 and the loop ends.
                if (err == 403) {
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            if (canceled) return;
            ExoNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExoNewMoviesPlayerActivity.this.asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Background resolver for a custom-protocol movie, with the same login and single 403 retry;
     * the result goes to asyncTune(VodChannel, String, String) on the UI thread unless canceled.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        String streamUrl;
        boolean canceled;
        String cmd;
        String sFocus;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch, String sFocus) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
            this.sFocus = sFocus;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }

                // Default media path built from the channel number.
                String cNumber = "/media/" + ch.channelNumber() + ".mpg";

                String sNumber = ch.getSelectedSerie();
                // a stream url without a known scheme is used as the media path
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    cNumber = ch.streamUrl();
                }

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cNumber, sNumber, "");
                int err = StalkerProtocol.getLastError();
                retry = false;
                if (err == 403) {
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            if (canceled) return;

            ExoNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ExoNewMoviesPlayerActivity.this.asyncTune(ch, streamUrl, sFocus);
                }
            });
        }
    }

    /**
     * Looks up the file id for one episode with the same login and single 403 retry, then starts
     * VivaAsyncTuneRunnable for it straight from the background thread.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {

        String Id = "";
        Context context;
        String catId;
        int chId;
        String seasonId;
        String episodeId;
        String epNoIs;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId, String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }

        @Override
        protected String doInBackground(String... args) {
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }
                Log.d("ExoNewMoviesPlayerAct", "doInBackground: "+catId+" "+ chId+" "+ seasonId+" "+episodeId);
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId,episodeId);
                int err = StalkerProtocol.getLastError();
                retry = false;
                if (err == 403) {
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            if (canceled) return null;
            // No file id means nothing further is started.
            if (Id == null || Id.isEmpty())
                return null;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: "+Id +" "+ epNoIs);
            VivaAsyncTuneRunnable  ta = new VivaAsyncTuneRunnable(ExoNewMoviesPlayerActivity.this, Id , epNoIs);
            Thread t = new Thread(ta);
            t.start();


            return null;
        }

    }

    /**
     * Resolves a temporary series url in the background into movieStreamUrl, then on the UI thread
     * sets the resume key and plays the url in this same activity.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        String seriesEpNo = "";


        @Override
        protected String doInBackground(String... streamid) {
            seriesEpNo = "";
            try {
                String tmpUrlTv = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), streamid[0], streamid[1], "");

                movieStreamUrl = tmpUrlTv;
                seriesEpNo = streamid[1];
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The resume key joins show name, season text and episode number with no
                // separators.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;

                playStream(movieStreamUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
