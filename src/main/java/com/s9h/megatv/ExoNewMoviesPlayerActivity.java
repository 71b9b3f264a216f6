package com.s9h.megatv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.s9h.megatv.Adapter.AspectRatioAdapter;
import com.s9h.megatv.Adapter.AvAdapter;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.s9h.megatv.Databases.NewPlayerDB;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.AspectRatio;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.MovieChannels;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "ExoNewMoviesPlayerAct";

    /**
     * Keys that name the kind of media source to build for a stream.
     */
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_HLS = "hlsvideo";

    /**
     * Speed steps double each time, from 1x up to 32x.
     */
    private static float SPEED_NORMAL = 1.0f;
    private static float SPEED_MEDIUM = 2.0f;
    private static float SPEED_HIGH = 4.0f;
    private static float SPEED_Full_HIGH = 8.0f;
    private static float SPEED_Ultra_HIGH = 16.0f;
    private static float SPEED_LAST = 32.0f;


    static NewPlayerDB newPlayerDB;

    private SimpleExoPlayer mExoPlayer = null;
    PlayerView playerView;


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

    long lastShowing;
    boolean checkHandlerRunning;
    boolean dismissChannelInfoLayout = false;



    HashMap<String, String> paramHash;
    int retryPlayer;
    MediaController mc;
    String updatechannelName;
    AspectRatioAdapter aspectRatioAdapter;
    AsyncTuneRunnable asyncTuneThread;
    boolean isBackward, isForward;
    VodCategory vodCat;
    VodChannel vodChannel;
    DownloadMovieList currentDownloadTask;
    DisplayMetrics metrics;
    /**
     * Static, so the display size is shared by every instance of this activity.
     */
    static int displayWidth, displayHeight;
    private boolean isInFront;
    String userName;
    String passWord;
    String streamId;
    String movieStreamUrl;
    String movieYear;
    String movieGenre;
    private String currentFormatId;
    boolean paused;
    boolean dismissPlaybackText;
    AlertDialog downDialog;

    TextView vodDay;
    TextView vodDate;
    TextView vodTime;
    ImageView vodPoster;
    LinearLayout vodLaytout;
    TextView vodYearAndGenreTv;
    TextView vodQuality4kTv, vodQualityFullTv, vodQualityHdTv,vodNameTv,vodDescription;

    boolean gettingMovieList;
    boolean setAspectRatioFirstTime;

    String description = "";
    boolean destroying;
    String logoUrlIs = "";

    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();


    AvAdapter audioAdapter;
    AvAdapter subAdapter;
    boolean changeDualAudio;

    String vodOrTvSeries;
    List<String> series = new ArrayList<>();
    String year_genre = "";
    String isFavouriteOrNot;
    String videoResolutionIs;
    String isTvOrNot;
    boolean isM3uSeriesOrNot;
    boolean isAscendingOrder;
    int seekTimeIs;
    String cmd = "";


    private int retryCount = 0;
    private boolean checkChannelPlays = false;

    private boolean isFrameError = false;

    String orgVodNameIs;
    int episodePos;
    boolean tabletSize;
    boolean cc;

    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;

    PlayerFavoriteDB fav = null;
    int channelIdIs;
    String catIdIs;
    int catIndexIs;
    boolean executeOnlyOncePlease;
    boolean gridFocusOrNot;
    int seasonNumberIs;
    String seasonNameNumberIs;
    int movieIndexIs;
    boolean isSeekBarFocused;


    int vId = 0;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    int selectedTrackIs;

    private ArrayList<ExoTrackClass> exoVideoTrackClasses, exoAudioTrackClasses, exoSubtitleTrackClasses;
    private DefaultTrackSelector mTrackSelector;
    private int videoRenderIndex, audioRenderIndex, subtitleRenderIndex;
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    boolean isTvSeries = false;

    private long lastClickTime = 0;
    private long threshHoldDelay = 500;

    Thread currentDownloadThread;
    LinearLayout For_Back_Layout;
    int backwardTime, forwardTime;       // In Seconds
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    private int incrementCount = 0;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;

    /**
     * Refreshes the day, date and time labels every 20 seconds until destroying is set. The null
     * check lets it run before the views exist.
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
                // Polls every 200 ms. Refreshing lastShowing pushes the hide back, and setting
                // dismissChannelInfoLayout ends the polling. uptimeMillis is monotonic, so
                // changing the wall clock does not affect the 5 second window.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Runnable channelFrInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Applies a forward or backward jump only after 1 second with no new key press
                // (lastFrShowing not refreshed), so repeated presses add up into one seek. Until
                // then it polls every 100 ms, and setting dismissFrChannelInfoLayout ends the
                // polling.
                if (SystemClock.uptimeMillis() - lastFrShowing > 1000) {

                    dismissFrChannelInfoLayout = true;
                    // If forwardTimeTV is null, the dismiss flag is already set, so the loop stops
                    // without seeking or resetting anything.
                    if (forwardTimeTV != null) {
                        Log.d(TAG, "run: " + utils.milliSecondsToTimer(currentDuration));

                        if (isForward) {

                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setForwardCurrentTime));

                            if (mExoPlayer != null) {
                                if ((currentDuration + forwardTime) <= mExoPlayer.getDuration()) {
                                    // forwardTime is counted in seconds and becomes milliseconds
                                    // only here. For example, a position of 60000 ms with
                                    // forwardTime 30 seeks to 90000 ms.
                                    forwardTime = (forwardTime * 1000);
                                    mExoPlayer.seekTo(currentDuration + forwardTime);
                                } else {
                                    // Seeks to the end of the media when the jump would pass the
                                    // total duration.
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
                        resetPlaybackControls();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableTheFocusPlease();
                        // Resetting the amounts and direction flags makes the next burst of
                        // presses start from zero.
                        forwardTime = 0;
                        backwardTime = 0;
                        isForward = false;
                        isBackward = false;
                        For_Back_Layout.setVisibility(View.GONE);

                        if (progressBar != null) {
                            progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
                        }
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
    private boolean mTracksReady = false;

    int execute5Times = 0;
    /**
     * Hides the seek bar's indicator bubble again over several frames. Started with the counter at
     * 0, it runs 6 times, 50 ms apart. The counter is never reset here, so starting it again runs
     * it only once.
     */
    Runnable checkPlease = new Runnable() {

        @Override
        public void run() {

            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }

            // The check comes before the increment, so the value reached 5 still runs once more
            // before the reposting stops.
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, 50);
            }
            execute5Times++;

        }
    };

    boolean dismissFrChannelInfoLayout = false;
    private SubtitleView subtitles;
    private IndicatorSeekBar progressBar;
    private Utilities utils;
    private Handler mHandler = new Handler();
    long currentDuration;
    TextView songCurrentDurationLabel;
    private TextView songTitleLabel;

    List<DownloadItem> downloads = new ArrayList<>();
    String searchedMovie = null;
    String abcMovie = null;
    long lastFrShowing;

    String currentDurationTime = "";
    String totalDurationTime = "";

    private Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            try {
                // Position updates are skipped while the forward/backward overlay is visible, so
                // they don't overwrite the pending jump shown there.
                if (For_Back_Layout.getVisibility() != View.VISIBLE) {
                    if (mExoPlayer != null) {

                        long totalDuration = mExoPlayer.getDuration();
                        long currentDuration = mExoPlayer.getCurrentPosition();

                        // ExoPlayer reports a negative duration while it is unknown. Clamping it
                        // to 0 keeps the labels and the percentage from using that value.
                        if (mExoPlayer.getDuration() < 0) {
                            totalDuration = 0;
                        }

                        // Displaying time completed playing
                        currentDurationTime = utils.milliSecondsToTimer(currentDuration);
                        totalDurationTime = utils.milliSecondsToTimer(totalDuration);


                        // Once the position passes the known total, the elapsed label stops at the
                        // total.
                        if (currentDuration > totalDuration) {
                            songCurrentDurationLabel.setText(totalDurationTime + "/-"
                                    + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        } else {
                            songCurrentDurationLabel.setText(currentDurationTime + "/-"
                                    + utils.milliSecondsToTimer(totalDuration - currentDuration));
                        }

                        try {
                            // A position of 0 is not stored, so currentSeekTime keeps the last
                            // non-zero position.
                            if (mExoPlayer.getCurrentPosition() != 0) {
                                currentSeekTime = mExoPlayer.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Updating progress bar
                        int progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));
                        progressBar.setProgress(progress);
                        // The elapsed time is appended after the library's progress placeholder in
                        // the indicator text.
                        progressBar.setIndicatorTextFormat("${PROGRESS}"+currentDurationTime);
                    }
                }

                // Running this thread after 500 milliseconds
                if (!destroying) {
                    // Repeats every 500 ms on mHandler until destroying is set, even when the
                    // update itself is skipped.
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Identifies one slice of a category's movie list by category, start and end.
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

            // Two items with null categories are equal whatever their ranges. Otherwise the search
            // flag must match, the ids must match ignoring case, and start and end must match
            // exactly.
            if ((obj instanceof DownloadItem)) {
                DownloadItem temp = (DownloadItem) obj;
                if (temp.cat == null && cat == null) {
                    return true;
                }
                if (temp.cat != null && cat != null) {
                    if (temp.cat.isSearch() != cat.isSearch())
                        return false;
                    // When both categories are non-null, temp.cat.getId() is dereferenced, so it
                    // must not be null.
                    if (temp.cat.getId().equalsIgnoreCase(cat.getId()) && temp.start == start && temp.end == end)
                        return true;
                }
            }
            return false;
        }
    }

    public static String NEXT_MOVIE = "nextmovie";

    public static String PREVIOUS_MOVIE = "previousmovie";

    TextView forwardTimeTV;

    long setForwardCurrentTime = 0;
    long setBackwardCurrentTime = 0;

    boolean isForwardPlaybackSpeedRunning, isBackwardPlaybackSpeedRunning, executeForwardOnce = true, executeBackwardOnce = true;
    private float playbackSpeed = 1.0f;
    boolean dd = true;
    /**
     * Calls the forward speed step every 100 ms while isForwardPlaybackSpeedRunning is set.
     * Clearing the flag stops it after at most one more call.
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
     * Backward counterpart of the forward rate loop, governed by isBackwardPlaybackSpeedRunning.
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
}
