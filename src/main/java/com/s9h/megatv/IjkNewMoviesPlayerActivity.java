/*
 * Plays one video-on-demand title full screen in an Ijk video view, driven by remote keys and
 * on-screen icons. onCreate reads the launching intent's extras, fills the poster, title, year,
 * genre and description views, marks the favourite icon and hands the URL to playStream.
 * onPrepared then starts playback, offers to resume from a saved position and collects the audio
 * tracks. Left/right and the rewind/fast-forward keys build up a pending seek in an overlay, and
 * channelFrInfoTimer applies it with one seekTo after a quiet second. Next and previous resolve
 * the neighbouring title on a worker thread or through Volley, then relaunch this activity with
 * new extras and finish the current one.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.s9h.megatv.Adapter.AspectRatioAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The activity registers itself as click listener for every icon and as the player's error,
 * completion and prepared listener, so all of those events arrive here. Most methods wrap their
 * bodies in try/catch and only print the stack trace, so a failing step usually leaves the screen
 * as it was instead of closing it.
 */
public class IjkNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Value of the "sFocus" extra. A relaunch carrying it puts focus on the next icon, so repeated
     * presses keep stepping forward. getVodInfoVolley also compares against it to decide which way
     * to undo the index step when a lookup fails.
     */
    public static String NEXT_MOVIE = "nextmovie";
    /**
     * Counterpart of NEXT_MOVIE: a relaunch carrying it focuses the previous icon, and a failed
     * Volley lookup tagged with it increments movieIndexIs back.
     */
    public static String PREVIOUS_MOVIE = "previousmovie";
    private static final String TAG = "ExoNewMoviesPlayerAct";
    public static String VIDEO_DASH = "dashvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    /**
     * Screen height in pixels, static so it is shared by every instance. onCreate snaps it to a
     * standard value inside two bands, e.g. a raw 1200 becomes 1080 and 700 becomes 720.
     */
    static int displayHeight;
    static int displayWidth;
    /**
     * Overlay that previews a pending seek target. Its visibility is the signal the seek-step
     * methods use to tell a first step from a follow-up step, and it also pauses the periodic
     * progress refresh while shown.
     */
    LinearLayout For_Back_Layout;
    AspectRatioAdapter aspectRatioAdapter;
    /**
     * Worker that asks the portal for a temporary link to the next or previous movie. It is kept
     * so a newer step can cancel the older fetch before starting its own thread, so only the
     * latest request relaunches the player.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Pending rewind offset in whole seconds, kept negative while stepping back because each step
     * subtracts fastBackwardTimeIs. Forward steps zero it, and channelFrInfoTimer zeroes it after
     * applying the seek.
     */
    int backwardTime;
    String catIdIs;
    int catIndexIs;
    /**
     * Latch paired with dd. While it is true, the next backward step snapshots its starting
     * position into currentDuration and then clears it. Every forward step sets it true again, so
     * switching from forward to backward starts from the forward preview instead of the playing
     * position.
     */
    boolean cc;

    /**
     * Set once the user picks an audio track. After the stream is reopened, onPrepared seeks back
     * to seekTimeIs and the info listener deselects the current audio track and selects
     * selectedTrackIs.
     */
    boolean changeDualAudio;
    int channelIdIs;
    String channelName;
    TextView channelResolutionTv;
    /**
     * True while channelInfoTimer is scheduled for the control bar. startInfoTimerHandler uses it
     * to only push lastShowing forward instead of posting a second polling chain.
     */
    boolean checkHandlerRunning;
    /**
     * The page download currently running. dequeueDownload cancels it before starting the next
     * queued page.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    /**
     * Base position in milliseconds for a pending seek. The previewed target is this value plus
     * the accumulated offset in seconds times 1000, and channelFrInfoTimer seeks from it.
     */
    long currentDuration;
    /**
     * Once true, the self-reposting clock and progress runnables stop rescheduling and
     * onMovieListDownloaded ignores late results. Both saveMovieLastTime and onDestroy set it.
     */
    boolean destroying;
    boolean dismissPlaybackText;
    AlertDialog downDialog;
    TextView epgProgramResolution;
    /**
     * Position of the playing episode in the series file list. The next and previous episode
     * methods move it one step before fetching the neighbouring file.
     */
    int episodePos;
    /**
     * Lets the resume prompt in onPrepared run only for the first prepare of this activity. Later
     * prepares, after an audio-track change or onRestart, skip the prompt because this flag has
     * been cleared.
     */
    boolean executeOnlyOncePlease;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    /**
     * Pending forward offset in whole seconds, grown by fastForwardTimeIs on each step.
     * channelFrInfoTimer turns it into milliseconds for the seek and then resets it to zero.
     */
    int forwardTime;
    TextView forwardTimeTV;
    boolean gettingMovieList;
    /**
     * Cleared by setDefaultValuesPlease. When it is true and vodOrTvSeries is "series", left/right
     * seek steps are ignored.
     */
    boolean gridFocusOrNot;
    IjkMediaPlayer iijkmediaPlayer;
    /**
     * Set true in onCreate. It decides whether "next" in the series methods means episodePos + 1
     * (true) or episodePos - 1 (false).
     */
    boolean isAscendingOrder;
    /**
     * Direction flags of the pending seek. channelFrInfoTimer reads them to choose which offset to
     * apply, and a step in one direction always clears the other flag.
     */
    boolean isBackward;
    /**
     * Set by onError and cleared by playStream. While it is set, onCompletion skips its cleanup,
     * so an errored stream keeps its saved resume position.
     */
    boolean isErrorOccured;
    /**
     * Holds either the add or the remove favourite string from resources. Both toggle methods
     * compare it with the add text to decide whether the next press adds or removes. It stays null
     * when no "portal" extra was passed.
     */
    String isFavouriteOrNot;
    boolean isForward;
    boolean isM3uSeriesOrNot;
    /**
     * Mirrors the seek bar's focus. Left/right trigger a seek step only when the controls are
     * hidden or this is true; otherwise they move focus between icons.
     */
    boolean isSeekBarFocused;
    String isTvOrNot;
    /**
     * uptimeMillis of the last seek step. channelFrInfoTimer applies the seek once more than 1000
     * ms have passed since it.
     */
    long lastFrShowing;
    /**
     * uptimeMillis of the last interaction with the controls. channelInfoTimer hides the bars once
     * more than 5000 ms have passed since it.
     */
    long lastShowing;
    LinearLayout liveLaytout;
    ImageView livePoster;
    MediaController mc;
    String movieGenre;
    /**
     * Index of the playing movie inside the list chosen by catIndexIs. Next and previous step it
     * before resolving the neighbour and pass it on in the relaunch intent as "mIndex".
     */
    int movieIndexIs;
    String movieStreamUrl;
    String movieYear;
    /**
     * Neighbouring title chosen by the m3u next/previous methods. It stays null when the step
     * falls outside the list, and then no info request is sent.
     */
    MovieChannels nextPrevMoviesCh;
    String orgVodNameIs;
    /**
     * Form fields for the VOD info request. It is replaced before each request, and getParams
     * copies it when Volley builds the body.
     */
    HashMap<String, String> paramHash;
    String passWord;
    boolean paused;
    ImageView playAudioTrackIcon;
    ImageView playBackIcon;
    ImageView playBackwordIcon;
    ImageView playFavouriteIcon;
    ImageView playForwardIcon;
    ImageView playNextIcon;
    ImageView playPauseIcon;
    ImageView playPrevIcon;
    ImageView playSettingsIcon;
    ImageView playSubtitleIcon;
    ImageView playZoomIcon;
    ImageView playbackSpeedIv;
    TextView playbackSpeedTv;
    LinearLayout playerControlsLayout;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    RelativeLayout playerUpperLayout;
    private IndicatorSeekBar progressBar;
    String seasonNameNumberIs;
    int seasonNumberIs;
    /**
     * Position in milliseconds to return to after the stream is reopened, set by onRestart and by
     * the audio-track dialog.
     */
    int seekTimeIs;
    /**
     * Index into the player's track-info array of the chosen audio track, looked up through
     * audiotrackMap.
     */
    int selectedTrackIs;
    boolean setAspectRatioFirstTime;
    TextView songCurrentDurationLabel;
    private TextView songTitleLabel;
    String streamId;
    boolean tabletSize;
    ImageView upDownArrowIv;
    /**
     * Name under which the resume position was found. onPrepared captures it so the start-over
     * button deletes that same entry.
     */
    String updatechannelName;
    TextView upperVodNameTv;
    String userName;
    private Utilities utils;
    String videoResolutionIs;
    IjkVideoView videoView;
    VodCategory vodCat;
    VodChannel vodChannel;
    TextView vodDate;
    TextView vodDay;
    TextView vodDescription;
    LinearLayout vodLaytout;
    TextView vodNameTv;
    String vodOrTvSeries;
    ImageView vodPoster;
    TextView vodQuality4kTv;
    TextView vodQualityFullTv;
    TextView vodQualityHdTv;
    TextView vodTime;
    TextView vodYearAndGenreTv;
    /**
     * Languages of the audio tracks in player order, filled when rendering starts and shown by the
     * audio dialog. audiotrackMap maps each language to its track index; with two tracks of the
     * same language the map keeps the later index, so both list rows select that one.
     */
    ArrayList<String> audioTrackArrayList = new ArrayList<>();
    HashMap<String, Integer> audiotrackMap = new HashMap<>();
    /**
     * Handler used only by the progress refresh loop.
     */
    private Handler mHandler = new Handler();
    String description = "";
    String logoUrlIs = "";
    List<String> series = new ArrayList<>();
    String cmd = "";
    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    /**
     * Last non-zero position seen by mUpdateTimeTask. onPause stops playback, so onRestart seeks
     * back to this value after reopening the stream.
     */
    private long currentSeekTime = 0;
    private int recordedSeekTime = 0;
    private boolean checkIfStart = false;
    int vId = 0;
    Vector<EpisodeChannels> episodeChannelsList = new Vector<>();
    boolean isTvSeries = false;
    String year_genre = "";
    /**
     * Sizes that loadAndSelectAspectRatioPlease turns one by one into AspectRatio entries.
     */
    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();
    /**
     * Time of the last seek step. Steps less than threshHoldDelay (500 ms) apart count as one
     * burst, and the step size grows with the burst length.
     */
    private long lastClickTime = 0;
    private long threshHoldDelay = 500;
    /**
     * Seconds added per forward step. Burst presses raise it from 10 to 30, 60 or 120, and the
     * speed-mode ticks set it equal to the multiplier.
     */
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    /**
     * Presses in the current burst of seek steps. It is reset to 0 when a press comes 500 ms or
     * more after the previous one.
     */
    private int incrementCount = 0;
    /**
     * Resume-position store keyed by movie name, static so later instances reuse the first one
     * created.
     */
    static NewPlayerDB newPlayerDB = null;
    /**
     * Refreshes the day, date and time labels and reposts itself on a new Handler every 20 s until
     * destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {
            try {
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
                // Writes only when all three label views exist.
                if (!(vodDay == null || vodDate == null || vodTime == null)) {
                    vodDay.setText(simpleDateFormat.format(instance.getTime()));
                    vodDate.setText(simpleDateFormat2.format(instance.getTime()));
                    vodTime.setText(simpleDateFormat3.format(instance.getTime()));
                }
                if (!destroying) {
                    // Reposting stops once the activity is being destroyed, which ends the chain.
                    new Handler().postDelayed(setDateTime, (long) 20000);
                }
            } catch (Exception e) {
                Log.d("Dev", "Exception in setTime");
            }
        }
    };
    String currentDurationTime = "";
    String totalDurationTime = "";
    /**
     * Every 500 ms refreshes the elapsed/remaining label and the progress bar from the player. It
     * skips the refresh while the seek overlay is visible, so the previewed target shown during a
     * pending seek is not overwritten.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // 0 is View.VISIBLE, so the refresh runs only while the seek overlay is hidden.
                if (For_Back_Layout.getVisibility() != 0) {
                    if (videoView != null) {
                        long duration = videoView.getDuration();
                        long currentPosition = videoView.getCurrentPosition();
                        // A negative duration from the player is treated as 0 for the label and
                        // percentage.
                        if (videoView.getDuration() < 0) {
                            duration = 0;
                        }
                        currentDurationTime = utils.milliSecondsToTimer(currentPosition);
                        totalDurationTime = utils.milliSecondsToTimer(duration);
                        // When the position passes the duration, the left side shows the total
                        // instead. For example, a position of 5,460,000 ms in a 5,400,000 ms title
                        // shows the total time.
                        if (currentPosition > duration) {
                            songCurrentDurationLabel.setText("" + totalDurationTime + "/-" + utils.milliSecondsToTimer(duration - currentPosition));
                        } else {
                            songCurrentDurationLabel.setText("" + currentDurationTime + "/-" + utils.milliSecondsToTimer(duration - currentPosition));
                        }
                        try {
                            // Zero positions are skipped so a stop and reopen, which reports 0,
                            // does not wipe the position onRestart needs.
                            if (((int) videoView.getCurrentPosition()) != 0) {
                                currentSeekTime = (long) videoView.getCurrentPosition();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Progress is a percentage, matching the bar's 0–100 range set in
                        // onCreate.
                        int progressPercentage = utils.getProgressPercentage(currentPosition, duration);
                        progressBar.setProgress((float) progressPercentage);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + currentDurationTime);
                    }
                }
                if (!destroying) {
                    mHandler.postDelayed(this, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    int execute5Times = 0;
    /**
     * Hides the seek bar's indicator bubble repeatedly at 50 ms intervals while the bar settles
     * after start. With execute5Times reset to 0, the runnable runs six times: the counter reaches
     * 5 on the fifth run, and the sixth run does not repost.
     */
    Runnable checkPlease = new Runnable() {
        public void run() {
            if (progressBar != null) {
                progressBar.getIndicator().getContentView().setVisibility(View.INVISIBLE);
            }
            if (execute5Times < 5) {
                new Handler().postDelayed(checkPlease, (long) 50);
            }
            execute5Times++;
        }
    };
    boolean dismissFrChannelInfoLayout = false;
    /**
     * Polls every 100 ms while a seek is pending. Once more than 1 s has passed since the last
     * step, it applies the offset with a single seekTo, restores the controls and focus, hides the
     * overlay and restarts the auto-hide timer.
     */
    Runnable channelFrInfoTimer = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastFrShowing > 1000) {
                    dismissFrChannelInfoLayout = true;
                    if (forwardTimeTV != null) {
                        Log.d(TAG, "run: " + utils.milliSecondsToTimer(currentDuration));
                        if (isForward) {
                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setForwardCurrentTime));
                            if (videoView != null) {
                                // forwardTime is converted to milliseconds in place before
                                // seeking. For example, base 600,000 ms plus 30 s gives 630,000 ms
                                // when that fits in the duration; otherwise the seek goes to the
                                // end.
                                if (currentDuration + ((long) forwardTime) * 1000 <= videoView.getDuration()) {
                                    forwardTime *= 1000;
                                    videoView.seekTo((int) (currentDuration + ((long) forwardTime)));
                                } else {
                                    videoView.seekTo((int) videoView.getDuration());
                                }
                            }
                        }
                        if (isBackward) {
                            Log.d(TAG, "run: " + utils.milliSecondsToTimer(setBackwardCurrentTime));
                            if (videoView != null) {
                                // backwardTime holds negative seconds, so after conversion the sum
                                // moves back, e.g. 600,000 + (-20 × 1000) = 580,000 ms.
                                if (currentDuration + ((long) backwardTime) <= videoView.getDuration()) {
                                    backwardTime *= 1000;
                                    videoView.seekTo((int) (currentDuration + ((long) backwardTime)));
                                } else {
                                    videoView.seekTo((int) videoView.getDuration());
                                }
                            }
                        }
                        // Leaves speed mode, sends down-focus from the seek bar back to the play
                        // icon and makes the icons focusable again after the step methods disabled
                        // them.
                        resetPlaybackControls();
                        progressBar.setNextFocusDownId(R.id.play_pause_icon);
                        enableTheFocusPlease();
                        // Offsets and direction are cleared only after the seek, so the next step
                        // starts a new pending seek from a fresh base.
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
                } else if (!dismissFrChannelInfoLayout) {
                    new Handler().postDelayed(channelFrInfoTimer, (long) 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    List<DownloadItem> downloads = new ArrayList<>();
    String searchedMovie = null;
    String abcMovie = null;
    boolean dismissChannelInfoLayout = false;
    /**
     * Hides the upper and control bars after 5 s without interaction, polling every 200 ms.
     * Setting dismissChannelInfoLayout elsewhere, such as when pausing, stops the polling at its
     * next tick unless the 5 s have already passed, which keeps the controls up.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    playerControlsLayout.setVisibility(View.GONE);
                    checkHandlerRunning = false;
                    return;
                }
                if (!dismissChannelInfoLayout) {
                    new Handler().postDelayed(channelInfoTimer, (long) 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Previewed seek targets in milliseconds. A direction switch copies one into currentDuration
     * so the new direction continues from the shown position.
     */
    long setForwardCurrentTime = 0;
    long setBackwardCurrentTime = 0;
    /**
     * While set, the matching speed runnable reposts itself every 100 ms. Any manual left/right
     * step or resetPlaybackControls clears both flags.
     */
    boolean isForwardPlaybackSpeedRunning = false;
    boolean isBackwardPlaybackSpeedRunning = false;

    /**
     * The first speed press after a reset first calls resetPlaybackControls, then clears this flag
     * so later presses only raise the multiplier.
     */
    boolean executeForwardOnce = true;
    boolean executeBackwardOnce = true;
    /**
     * Current speed-mode multiplier, compared by exact equality with the SPEED_ constants.
     * resetPlaybackControls sets it back to 1.
     */
    private float playbackSpeed = 1.0f;
    boolean dd = true;

    /**
     * Each 100 ms tick calls forwardThePlaybackSpeedPlease, which adds seconds equal to the
     * multiplier to the pending forward offset. At x2, ten ticks move the preview 20 s per second
     * while the video stays paused. Each tick also refreshes lastFrShowing, which holds off the
     * seek until ticking stops.
     */
    Runnable setMovieForwardRateRunnable = new Runnable() {
        public void run() {
            try {
                forwardThePlaybackSpeedPlease();
                if (isForwardPlaybackSpeedRunning) {
                    new Handler().postDelayed(setMovieForwardRateRunnable, (long) 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Backward twin of the forward speed runnable. Each tick subtracts the multiplier in seconds
     * from the pending offset.
     */
    Runnable setMovieBackwardRateRunnable = new Runnable() {
        public void run() {
            try {
                backwardThePlaybackSpeedPlease();
                if (isBackwardPlaybackSpeedRunning) {
                    new Handler().postDelayed(setMovieBackwardRateRunnable, (long) 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Favourite store for m3u titles, keyed by server name followed by stream id.
     */
    PlayerFavoriteDB fav = null;
    /**
     * Favourite or history titles for the m3u next/previous step, rebuilt from the stores on every
     * call.
     */
    Vector<MovieChannels> currentFavHisMovies = new Vector<>();

    /**
     * Builds the screen, reads the launch extras, starts playback and the periodic runnables, then
     * chooses the starting focus from the "sFocus" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_new_movies_player);
        // Tablet flag from resources. hideActionBar acts only when it is true.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // Keeps the screen on during playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        utils = new Utilities();
        HomeActivity.hideActionBar(this);
        playbackSpeedTv = (TextView) findViewById(R.id.playback_speed);
        playbackSpeedIv = (ImageView) findViewById(R.id.playback_speed_img);
        // The speed badge stays hidden until a rewind or fast-forward key enters speed mode.
        hidePlaybackSpeedView();
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        upDownArrowIv = (ImageView) findViewById(R.id.down_arrow);

        // After one second, forces the seek bar to full width and wrap-content height.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                progressBar.setLayoutParams(params);
            }
        }, 1000);

        // The seek thumb is shown only while the bar has focus, and the flag feeds the left/right
        // handling in onKeyDown.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Log.d(TAG, "onFocusChange seekbar: true");
                    isSeekBarFocused = true;
                    progressBar.hideThumb(false);
                } else {
                    Log.d(TAG, "onFocusChange seekbar: false");
                    isSeekBarFocused = false;
                    progressBar.hideThumb(true);
                }
            }
        });
        playerUpperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        playerControlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        songCurrentDurationLabel = (TextView) findViewById(R.id.durationLabel);

        // The seek overlay starts hidden, so the first left/right step is treated as the start of
        // a new pending seek.
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        channelResolutionTv = findViewById(R.id.channel_resolution);
        epgProgramResolution = findViewById(R.id.channel_tv_resolution);

        livePoster = findViewById(R.id.live_poster);
        liveLaytout = findViewById(R.id.tv_layout);
        vodLaytout = findViewById(R.id.vod_layout);
        vodDescription = findViewById(R.id.vod_desc);

        vodQualityFullTv = findViewById(R.id.vod_quality_full);
        vodQualityHdTv = findViewById(R.id.vod_quality_hd);
        vodQuality4kTv = findViewById(R.id.vod_quality_4k);

        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        playNextIcon = (ImageView) findViewById(R.id.next_icon);
        playPrevIcon = (ImageView) findViewById(R.id.prev_icon);
        playForwardIcon = (ImageView) findViewById(R.id.forward_icon);
        playBackwordIcon = (ImageView) findViewById(R.id.backward_icon);
        playBackIcon = (ImageView) findViewById(R.id.movie_back);
        playAudioTrackIcon = findViewById(R.id.movie_audiotrack);
        playFavouriteIcon = findViewById(R.id.movie_favourite);
        playSubtitleIcon = findViewById(R.id.movie_subtitle);
        playZoomIcon = findViewById(R.id.movie_zoom);
        playSettingsIcon = findViewById(R.id.movie_settings);

        // Wires every icon to onClick and sets the D-pad focus routes between the seek bar and the
        // icons.
        setAllClickListenersPlease();
        setUpLeftRightUpDown();

        // While a pending seek has made the play icon unfocusable, down keeps focus on the seek
        // bar instead of moving to an icon. Returning false lets normal key handling continue.
        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && !playPauseIcon.isFocusable()) {
                        progressBar.setNextFocusDownId(R.id.progressBar);
                    }
                }
                return false;
            }
        });


        // Account credentials used later to build m3u movie URLs and the info request form.
        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;
        playPauseIcon.setBackgroundResource(R.drawable.play_back);

        // Defaults are reset before the extras are read, so extras such as "streamId", "mGenre"
        // and "mYear" override the empty strings set here.
        setDefaultValuesPlease();


        // Channel and category currently held by ChannelManager. The next/previous methods step
        // through them and update ChannelManager before relaunching.
        vodChannel = ChannelManager.getVodChannel();
        vodCat = ChannelManager.getVodCat();
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        fav = new PlayerFavoriteDB(this);
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);


        // Audio and subtitle selections start from track 0 on every launch.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;
        isAscendingOrder = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        //noinspection deprecation
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        //noinspection deprecation
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths between 1850 and 2000, exclusive, become 1920, and widths between 1200 and 1350
        // become 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        videoView = findViewById(R.id.movie);
        // No stock media controller is attached, since the layout provides its own controls. The
        // video view is made unfocusable so D-pad focus stays on the icons and seek bar.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setFocusable(false);

        try {
            // The clock is filled at once, then the setDateTime chain refreshes it every 20 s.
            vodDay = findViewById(R.id.vod_day);
            vodDate = findViewById(R.id.vod_date);
            vodTime = findViewById(R.id.vod_time);
            Calendar instance = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("HH:mm");
            vodDay.setText(simpleDateFormat.format(instance.getTime()));
            vodDate.setText(simpleDateFormat2.format(instance.getTime()));
            vodTime.setText(simpleDateFormat3.format(instance.getTime()));
            new Handler().postDelayed(setDateTime, (long) 20000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The resume store is created once and shared by later instances through the static field.
        if (newPlayerDB == null) {
            newPlayerDB = new NewPlayerDB(this);
        }

        // Extras are read in groups, each in its own try, so an exception in one group does not
        // stop the others from being read.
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("mIndex")) {
                movieIndexIs = getIntent().getExtras().getInt("mIndex");
            }
            if (getIntent().getExtras().containsKey("catIndex")) {
                catIndexIs = getIntent().getExtras().getInt("catIndex");
            }
            Log.d(TAG, "onCreate: " + catIndexIs + " " + movieIndexIs);
        } catch (Exception e) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }


        vodPoster = findViewById(R.id.player_vod_logo);
        vodNameTv = findViewById(R.id.player_vod_name);
        upperVodNameTv = findViewById(R.id.upper_movie_name);
        vodYearAndGenreTv = findViewById(R.id.player_vod_year_genre);
        // Stream URL and numeric VOD id. The id goes to the play log task sent at the end of
        // onCreate.
        movieStreamUrl = getIntent().getStringExtra("url");
        vId = getIntent().getIntExtra("vId", 0);

        // A missing or empty description shows "N/A" on screen and is stored as an empty string.
        this.description = getIntent().getStringExtra("description");
        if (!(this.description == null || this.description.isEmpty())) {
            vodDescription.setText(this.description);
        } else {
            vodDescription.setText("N/A");
            this.description = "";
        }


        // channelName is the key for the saved resume position in newPlayerDB.
        if (getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        } else {
            channelName = "";
        }

        // The upper title appends " - Summary and Details" to the title passed as "orgName".
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
            upperVodNameTv.setText(getIntent().getStringExtra("orgName") + " - " + "Summary and Details");
        } else {
            vodNameTv.setText("");
            orgVodNameIs = "";
            upperVodNameTv.setText("");
        }


        // Without the extra, the content type defaults to "vod".
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        } else {
            vodOrTvSeries = "vod";
        }
        Log.d(TAG, "onCreate: " + episodePos);

        isTvOrNot = "no";
        try {
            // The presence of an "isTv" extra switches to the live layout with its logo. Otherwise
            // the VOD layout is used with a 150×200 poster, or the placeholder when no logo was
            // passed.
            if (getIntent().getExtras().containsKey("isTv")) {
                isTvOrNot = "yes";
                liveLaytout.setVisibility(View.VISIBLE);
                vodLaytout.setVisibility(View.GONE);

                logoUrlIs = getIntent().getExtras().getString("logo");
                Picasso.with(this).load(logoUrlIs).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                isTvOrNot = "no";
                liveLaytout.setVisibility(View.GONE);
                vodLaytout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrlIs = getIntent().getExtras().getString("logo");
                    Picasso.with(this).load(logoUrlIs).resize(150, 200).placeholder(R.drawable.placeholderblue1).into(vodPoster);
                } else {
                    Picasso.with(this).load(R.drawable.placeholderblue1).fit().into(vodPoster);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A "portal" of "m3uplay" checks PlayerFavoriteDB by stream id; any other portal value
            // checks FavMoviesDB by the current channel. Without a portal extra, isFavouriteOrNot
            // stays null, and manageFavorites also does nothing in that case.
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    this.setM3uFavouritePlease();
                } else {
                    this.setFavouritePlease();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
                    // Year and genre text separated by three spaces, e.g. "2019   Drama". It comes
                    // from the extras for m3u and from vodChannel for other portals.
                    year_genre = movieYear + "   " + movieGenre;
                    vodYearAndGenreTv.setText(year_genre);
                } else if (vodChannel != null) {
                    year_genre = vodChannel.getYear() + "   " + vodChannel.channelCategory();
                    vodYearAndGenreTv.setText(year_genre);
                } else {
                    year_genre = "";
                    vodYearAndGenreTv.setText(year_genre);
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }

        // Restarts the counter so checkPlease runs its full six passes.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, (long) 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView image31000 = findViewById(R.id.sample100_img);
                image31000.setVisibility(View.GONE);
            }
        }, 1000);

        // setDefaultValuesPlease has just cleared isTvSeries, so playback starts here.
        if (!isTvSeries) {
            playStream(movieStreamUrl);
        }

        // The progress bar runs from 0 to 100, matching the percentages from
        // getProgressPercentage.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // Starts the 500 ms refresh loop. Each call to updateProgressBar adds another
        // self-reposting chain.
        updateProgressBar();


        // Dragging the bar seeks at once, unlike the key steps. The progress plus one is converted
        // to a position in milliseconds of the current duration, and the label is rewritten right
        // after the seek.
        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    long duration = videoView.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.progress);
                    int seekPosition = utils.progressToTimer(seekParams.progress + 1, duration);
                    videoView.seekTo(seekPosition);
                    duration = videoView.getDuration();
                    long currentPosition = videoView.getCurrentPosition();
                    if (currentPosition > duration) {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(duration) + "/-" + utils.milliSecondsToTimer(duration - currentPosition));
                    } else {
                        songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentPosition) + "/-" + utils.milliSecondsToTimer(duration - currentPosition));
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


        // Whenever the system bars reappear, the action bar is hidden again, which happens only on
        // tablets.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });

        // Reports the start of playback with the VOD id and URL on a background task.
        try {
            new setVodLogPlayTask().execute(String.valueOf(vId), movieStreamUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Focus follows the "sFocus" extra: next or previous icon for relaunches from those
            // buttons, with the seek thumb hidden, and the seek bar otherwise.
            String sFocus = getIntent().getExtras().getString("sFocus", "natural");
            if (sFocus.equals(NEXT_MOVIE)) {
                playNextIcon.requestFocus();
                progressBar.hideThumb(true);
            } else if (sFocus.equals(PREVIOUS_MOVIE)) {
                playPrevIcon.requestFocus();
                progressBar.hideThumb(true);
            } else {
                progressBar.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Up from any icon returns to the seek bar, and down from the seek bar goes to play/pause. The
     * explicit left/right links below join the row's ends.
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
        playBackIcon.setNextFocusRightId(R.id.prev_icon); // Back icon right linked with playPrev
        playPrevIcon.setNextFocusLeftId(R.id.movie_back); // Prev icon left linked with back
        playNextIcon.setNextFocusRightId(R.id.movie_favourite); // Next icon right linked with favourite
    }

    /**
     * Every icon shares the single onClick dispatcher.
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

    /**
     * Rebuilds aspectRatiosList from aspectRatioSizes, one AspectRatio per size, each created with
     * -1 as its second argument.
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
     * Marks the favourite icon red and sets the text to "remove" when FavMoviesDB already holds
     * this channel id for the connected server; otherwise it shows the add state.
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
     * Puts playback, seek and favourite state back to start values. Seek steps start at 10 s, and
     * the first prepare will offer the resume prompt.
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
        isSeekBarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    /**
     * Dispatches icon clicks by view id. Ids without a case do nothing, and the favourite case
     * returns early if its own handler throws.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.play_pause_icon:
                    playControl();
                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
                case R.id.forward_icon:
                    setMovieForwardRate();
                    break;
                case R.id.backward_icon:
                    setMovieBackwardRate();
                    break;
                case R.id.movie_audiotrack:
                    showAudioDialog();
                    break;
                case R.id.movie_favourite:
                    try {
                        manageFavorites();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;
                case R.id.movie_back:
                    showPlayerExitDialogPlease();
                    break;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Routes the favourite toggle by the "portal" extra: m3u titles use the stream-id store, other
     * portals use FavMoviesDB.
     */
    private void manageFavorites() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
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
     * Three routes: m3u portal uses a Volley info lookup, a "vivaVod" extra uses the series
     * episode path, and anything else steps through the portal movie lists. Nothing happens
     * without a "portal" extra.
     */
    private void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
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
     * Mirror of playNext for the previous title or episode, with the same three routes.
     */
    private void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {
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
     * catIndexIs selects the list: 0 is ChannelManager's movie list, 1 the favourites, 2 the
     * history newest-first, and higher values the category's own channel list. The index moves
     * before the link is resolved. Custom-protocol channels resolve their link on a thread and
     * come back through asyncTune; others relaunch directly.
     */
    private void playNextMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null) {
                    int size = ChannelManager.getMovieList().size();
                    Log.d(TAG, ": " + movieIndexIs + " " + size + " " + vodCat.getTotalItems());
                    if (movieIndexIs + 1 < size) {
                        movieIndexIs++;
                        // Reaching the last loaded item while the server holds more starts a page
                        // fetch. For example, with 14 items per page, 28 loaded of 100 and the
                        // index now 27, chunk = 28 / 14 = 2, so pages 2 to 3 are requested.
                        if (size < vodCat.getTotalItems() && movieIndexIs + 1 == size) {
                            int chunk = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                            downloadMovieList(vodCat, chunk, chunk + 1);
                        }
                        VodChannel chan = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                        ChannelManager.setVodChannel(chan, movieIndexIs);
                        Log.d(TAG, ": " + chan.streamUrl());
                        if (chan.useCustomProtocol()) {
                            // Cancels any earlier tune still running, so only the newest step
                            // relaunches the player.
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, chan.streamUrl(), chan, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(chan.streamUrl(), chan.channelDescription(), chan.logoUrl(), chan.channelName(), NEXT_MOVIE);
                    }
                }
            } else if (catIndexIs == 1) {
                // Favourites list for the connected server. The index moves only when a following
                // entry exists.
                if (favMoviesDB != null) {
                    Vector favCh = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (favCh != null && !favCh.isEmpty() && movieIndexIs + 1 < favCh.size()) {
                        movieIndexIs++;
                        vodChannel = (VodChannel) favCh.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d(TAG, ": " + vodChannel.streamUrl());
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
                // History rows are copied in reverse, so index 0 is the last row the store
                // returns.
                if (favMoviesHistoryDB != null) {
                    Vector favCh = new Vector<>();
                    Vector historyCh;
                    favCh.clear();
                    historyCh = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    for (int ij = historyCh.size() - 1; ij >= 0; ij--) {
                        favCh.add(historyCh.get(ij));
                    }

                    if (!favCh.isEmpty() && movieIndexIs + 1 < favCh.size()) {
                        movieIndexIs++;
                        vodChannel = (VodChannel) favCh.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d(TAG, ": " + vodChannel.streamUrl());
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
            } else if (vodCat != null && vodChannel != null) {
                int size = vodCat.getVodChannels().size();
                Log.d(TAG, ": " + movieIndexIs + " " + size + " " + vodCat.getTotalItems());
                if (movieIndexIs + 1 < size) {
                    movieIndexIs++;
                    if (size < vodCat.getTotalItems() && movieIndexIs + 1 == size) {
                        Log.d(TAG, ": load new chunk please....");
                        int chunk = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                        downloadMovieList(vodCat, chunk, chunk + 1);
                    }
                    VodChannel chan = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                    ChannelManager.setVodChannel(chan, movieIndexIs);
                    Log.d(TAG, ": " + chan.streamUrl());
                    if (chan.useCustomProtocol()) {
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }
                        asyncTuneThread = new AsyncTuneRunnable(this, chan.streamUrl(), chan, NEXT_MOVIE);
                        new Thread(asyncTuneThread).start();
                        return;
                    }
                    openPlayer(chan.streamUrl(), chan.channelDescription(), chan.logoUrl(), chan.channelName(), NEXT_MOVIE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Previous-title counterpart of playNextMoviePlease, over the same lists chosen by catIndexIs.
     * It stops at index 0, requests no pages, and stores the chosen channel in vodChannel before
     * relaunching.
     */
    private void playPreviousMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null && movieIndexIs - 1 >= 0) {
                    movieIndexIs--;
                    vodChannel = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                    ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                    Log.d(TAG, ": " + vodChannel.streamUrl());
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
                    Vector favCh = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (favCh != null && !favCh.isEmpty() && movieIndexIs - 1 >= 0) {
                        movieIndexIs--;
                        vodChannel = (VodChannel) favCh.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d(TAG, ": " + vodChannel.streamUrl());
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
                    Vector favCh = new Vector<>();
                    Vector historyCh;
                    favCh.clear();
                    historyCh = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    // History is reversed here too, so the previous index points at the same
                    // entries playNextMoviePlease walks.
                    for (int ij = historyCh.size() - 1; ij >= 0; ij--) {
                        favCh.add(historyCh.get(ij));
                    }

                    if (!favCh.isEmpty() && movieIndexIs - 1 >= 0) {
                        movieIndexIs--;
                        vodChannel = (VodChannel) favCh.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d(TAG, ": " + vodChannel.streamUrl());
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
            } else if (vodCat != null && vodChannel != null && movieIndexIs - 1 >= 0) {
                movieIndexIs--;
                vodChannel = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                Log.d(TAG, ": " + vodChannel.streamUrl());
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the current channel in FavMoviesDB. Channels in a category whose getCensored()
     * returns 1 are refused with a toast. The icon, the state text and the store change together
     * on each press.
     */
    private void manageStalkerFavouritePlease() {
        if (vodChannel != null && vodCat != null) {

            try {
                if (vodCat.getCensored() == 1) {
                    Toast.makeText(this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Anything other than the add text, i.e. the remove state, means the channel is
                // stored and this press removes it.
                if (!isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
                    try {
                        if (favMoviesDB != null) {
                            isFavouriteOrNot = getResources().getString(R.string.add_fav);
                            favMoviesDB.deleteFavChannel(vodChannel, Constants.connectedServerName);
                            playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                            Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (favMoviesDB != null) {
                    isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                    favMoviesDB.insertCatData(vodChannel, Constants.connectedServerName);
                    playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules the first run of mUpdateTimeTask after 500 ms; the task then keeps itself running.
     */
    public void updateProgressBar() {
        Log.d(TAG, "updateProgressBar: called...");
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    /**
     * Action bar hiding applies only on tablets.
     */
    void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Saves or clears the resume point, then closes the player. Within the last 60 s of the
     * duration the entry is removed; otherwise a position past 60 s is updated or added. For
     * example, at 5,360,000 ms of 5,400,000 the entry is removed, and at 45,000 ms nothing is
     * stored. Stream id and index are published to MoviesOneSingleActivity's static fields before
     * finishing.
     */
    private void saveMovieLastTime() {
        try {
            // Set first so the periodic runnables stop rescheduling while the activity closes.
            destroying = true;
            String name = channelName;
            long im = videoView.getCurrentPosition();
            Log.d(TAG, "back: " + name + " " + im + " " + videoView.getDuration());
            if (videoView.getDuration() >= 0) {
                if (im >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                    if (newPlayerDB.checkExist().contains(name)) {
                        newPlayerDB.removeMovie(name);
                    }
                    Log.d(TAG, "onKeyDown: last minute...");
                } else if (newPlayerDB.checkExist().contains(name)) {
                    Log.d(TAG, "onKeyDown: update timing " + im);
                    if (im > (long) 60000) {
                        newPlayerDB.updateMovie(name, String.valueOf(im));
                    }
                } else if (im > (long) 60000) {
                    newPlayerDB.addMovie(name, String.valueOf(im), String.valueOf(videoView.getDuration()));
                    Log.d(TAG, "onKeyDown: add timing " + String.valueOf(im) + " " + String.valueOf(videoView.getDuration()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MoviesOneSingleActivity.lastStreamid = streamId;
        MoviesOneSingleActivity.lastStreamIndex = movieIndexIs;
        finish();
    }

    /**
     * Back first leaves speed mode, then hides visible controls, and only then asks whether to
     * exit. Menu is swallowed. The other keys map to seek steps, play/pause, favourites and
     * next/previous, mostly falling through to super afterwards.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedIv.getVisibility() == View.VISIBLE) {
                playControl();
                return true;
            }
            if (playerControlsLayout.getVisibility() == View.VISIBLE) {
                ImageView image3 = findViewById(R.id.sample100_img);
                image3.setVisibility(View.GONE);
                playerControlsLayout.setVisibility(View.GONE);
                playerUpperLayout.setVisibility(View.INVISIBLE);
                checkHandlerRunning = false;
                dismissChannelInfoLayout = true;
                return true;
            } else {
                showPlayerExitDialogPlease();
                return true;
            }
        } else if (i == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            // Up and down only show the controls or extend their auto-hide timer; the framework
            // moves the focus.
            if (i == KeyEvent.KEYCODE_DPAD_DOWN || i == KeyEvent.KEYCODE_DPAD_UP) {
                Log.d(TAG, "up/down button is pressed");
                startInfoTimerHandler();
            } else if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
                // Center toggles play/pause only when no icon has focus. On a focused icon it is
                // consumed here without toggling.
                if (!(playPauseIcon.isFocused()) &&
                        !(playNextIcon.isFocused()) &&
                        !(playPrevIcon.isFocused()) &&
                        !(playForwardIcon.isFocused()) &&
                        !(playBackwordIcon.isFocused()) &&
                        !(playFavouriteIcon.isFocused()) &&
                        !(playAudioTrackIcon.isFocused()) &&
                        !(playSubtitleIcon.isFocused()) &&
                        !(playZoomIcon.isFocused()) &&
                        !(playSettingsIcon.isFocused()) &&
                        !(playBackIcon.isFocused())) {
                    playControl();
                } else {
                    return true;
                }
            } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                // With the controls hidden, or with the seek bar focused, left stages a rewind
                // step and makes the icons unfocusable so repeated presses stay on the bar.
                // Otherwise it only extends the auto-hide timer while focus moves.
                if (playerControlsLayout.getVisibility() == View.GONE) {
                    disableTheFocusPlease();
                    backwardTheMoviePlease();
                } else {
                    if (isSeekBarFocused) {
                        disableTheFocusPlease();
                        backwardTheMoviePlease();
                    } else {
                        Log.d(TAG, "onKeyDown: Left comes in seekbar else");
                        startInfoTimerHandler();
                    }
                }
            } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right mirrors left, staging forward steps instead.
                if (playerControlsLayout.getVisibility() == View.GONE) {
                    Log.d(TAG, "onKeyDown: GONE");
                    disableTheFocusPlease();
                    forwardTheMoviePlease();
                } else {
                    if (isSeekBarFocused) {
                        Log.d(TAG, "onKeyDown: is seekbar");
                        disableTheFocusPlease();
                        forwardTheMoviePlease();
                    } else {
                        Log.d(TAG, "onKeyDown: Right comes in seekbar else");
                        startInfoTimerHandler();
                    }
                }
            } else if (i == Constants.playCode) {
                try {
                    if (playbackSpeedIv.getVisibility() == View.VISIBLE) {
                        playControl();
                        return super.onKeyDown(i, keyEvent);
                    } else if (!(videoView.isPlaying()) && videoView != null) {
                        videoView.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        checkHandlerRunning = false;
                        startInfoTimerHandler();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.pauseCode) {
                try {
                    if (videoView.isPlaying() && videoView != null) {
                        videoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.stopCode) {
                try {
                    if (videoView != null) {
                        showPlayerExitDialogPlease();
                        return super.onKeyDown(i, keyEvent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.infoCode) {
                try {
                    if (playerUpperLayout.getVisibility() == View.VISIBLE && playerControlsLayout.getVisibility() == View.VISIBLE) {
                        playerUpperLayout.setVisibility(View.INVISIBLE);
                        playerControlsLayout.setVisibility(View.GONE);
                        dismissChannelInfoLayout = true;
                        checkHandlerRunning = false;
                    } else {
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                        checkHandlerRunning = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.favoriteCode) {
                try {
                    manageFavorites();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.nextProgram) {
                try {
                    playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.prevProgram) {
                try {
                    playPrevious();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.fastForward) {
                try {
                    setMovieForwardRate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (i == Constants.fastRewind) {
                try {
                    setMovieBackwardRate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.onKeyDown(i, keyEvent);
        }
    }

    /**
     * Makes every icon unfocusable while a seek is pending, so left/right cannot move focus off
     * the seek bar. enableTheFocusPlease undoes this.
     */
    private void disableTheFocusPlease() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores focus on all icons once channelFrInfoTimer has applied a pending seek.
     */
    private void enableTheFocusPlease() {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one forward step to the pending seek and previews it. Burst presses under 500 ms apart
     * grow the step: 10 s while the count is 0 to 5, 30 s for 6 to 10, 60 s for 11 to 20 and 120 s
     * beyond. Seven quick presses therefore add 6×10 + 30 = 90 s.
     */
    private void forwardTheMoviePlease() {
        try {
            if (!gridFocusOrNot || !vodOrTvSeries.equals("series")) {
                cc = true;
                backwardTime = 0;
                // First forward step after a reset or a backward step: take the base from the
                // backward preview if one was pending, otherwise from the playing position.
                if (dd) {
                    if (isBackward) {
                        currentDuration = setBackwardCurrentTime;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        currentDuration = videoView.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
                    }
                    dd = false;
                }
                isForward = true;
                isBackward = false;
                isForwardPlaybackSpeedRunning = false;
                isBackwardPlaybackSpeedRunning = false;
                startInfoTimerHandler();
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount < 0 || incrementCount > 5) {
                        if (incrementCount >= 5 && incrementCount <= 10) {
                            fastForwardTimeIs = 30;
                        } else if (incrementCount > 20) {
                            fastForwardTimeIs = 120;
                        } else {
                            fastForwardTimeIs = 60;
                        }
                    } else {
                        fastForwardTimeIs = 10;
                    }
                } else {
                    fastForwardTimeIs = 10;
                    incrementCount = 0;
                }
                incrementCount++;
                lastClickTime = SystemClock.elapsedRealtime();
                // A visible overlay means a seek is already pending: only the target and the
                // timestamp move. The first step below starts the polling timer and shows the
                // overlay.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    forwardTime += fastForwardTimeIs;
                    // Target = base + seconds × 1000, e.g. 600,000 + 20 × 1000 = 620,000 ms. A
                    // target past the duration is shown clamped to the end at 100%.
                    setForwardCurrentTime = currentDuration + ((long) (forwardTime * 1000));
                    if (setForwardCurrentTime <= videoView.getDuration()) {
                        forwardTimeTV.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress((float) utils.getProgressPercentage(setForwardCurrentTime, videoView.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setForwardCurrentTime));
                        return;
                    }
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((long) videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + "/-" + "00:00:00");
                    return;
                }
                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(channelFrInfoTimer, (long) 100);
                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime += fastForwardTimeIs;
                setForwardCurrentTime = currentDuration + ((long) (forwardTime * 1000));
                if (setForwardCurrentTime <= videoView.getDuration()) {
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress((float) utils.getProgressPercentage(setForwardCurrentTime, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setForwardCurrentTime));
                    return;
                }
                forwardTimeTV.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                progressBar.setProgress(100.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((long) videoView.getDuration()));
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + "/-" + "00:00:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind twin of forwardTheMoviePlease with the same burst step sizes. The step is subtracted,
     * and a target at or below 0 shows 0:00 and 0% progress.
     */
    private void backwardTheMoviePlease() {
        try {
            if (!gridFocusOrNot || !vodOrTvSeries.equals("series")) {
                dd = true;
                forwardTime = 0;
                // First backward step after a forward one continues from the forward preview;
                // otherwise it starts from the playing position.
                if (cc) {
                    if (isForward) {
                        currentDuration = setForwardCurrentTime;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + utils.milliSecondsToTimer(currentDuration));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        currentDuration = videoView.getCurrentPosition();
                    }
                    cc = false;
                }
                isForward = false;
                isBackward = true;
                isForwardPlaybackSpeedRunning = false;
                isBackwardPlaybackSpeedRunning = false;
                startInfoTimerHandler();
                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }
                if (SystemClock.elapsedRealtime() - lastClickTime < threshHoldDelay) {
                    if (incrementCount < 0 || incrementCount > 5) {
                        if (incrementCount >= 5 && incrementCount <= 10) {
                            fastBackwardTimeIs = 30;
                        } else if (incrementCount > 20) {
                            fastBackwardTimeIs = 120;
                        } else {
                            fastBackwardTimeIs = 60;
                        }
                    } else {
                        fastBackwardTimeIs = 10;
                    }
                } else {
                    fastBackwardTimeIs = 10;
                    incrementCount = 0;
                }
                incrementCount++;
                lastClickTime = SystemClock.elapsedRealtime();
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    backwardTime -= fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration + ((long) (backwardTime * 1000));
                    if (setBackwardCurrentTime > 0) {
                        forwardTimeTV.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress((float) utils.getProgressPercentage(setBackwardCurrentTime, videoView.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setBackwardCurrentTime));
                        return;
                    }
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                    songCurrentDurationLabel.setText("0:00");
                    return;
                }
                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(channelFrInfoTimer, (long) 100);
                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime -= fastBackwardTimeIs;
                setBackwardCurrentTime = currentDuration + ((long) (backwardTime * 1000));
                if (setBackwardCurrentTime > 0) {
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress((float) utils.getProgressPercentage(setBackwardCurrentTime, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setBackwardCurrentTime));
                    return;
                }
                forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                songCurrentDurationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms leaving the player. OK saves the resume point and finishes through
     * saveMovieLastTime; Cancel only closes the dialog.
     */
    private void showPlayerExitDialogPlease() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button exitOkBtn = (Button) inflate.findViewById(R.id.exit_ok_button);
            Button exitCancelBtn = (Button) inflate.findViewById(R.id.exit_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitOkBtn.setOnClickListener(new View.OnClickListener() {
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
            exitCancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });
            try {
                seriesEpDialog.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * onPause stopped playback, so the stream is reopened and sought to the last non-zero
     * position. The resume prompt does not return because executeOnlyOncePlease is already
     * cleared.
     */
    protected void onRestart() {
        super.onRestart();
        try {
            resetPlaybackControls();
            Log.d(TAG, "onRestart exomoviesplayer: called");
            playerUpperLayout.setVisibility(View.INVISIBLE);
            playerControlsLayout.setVisibility(View.GONE);
            playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            seekTimeIs = (int) currentSeekTime;
            playStream(movieStreamUrl);
            videoView.seekTo(seekTimeIs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: exomovies player");
    }

    /**
     * Stops playback whenever the screen leaves the foreground and sends the stop log in the
     * background.
     */
    protected void onPause() {
        super.onPause();
        try {
            resetPlaybackControls();
            if (videoView != null) {
                videoView.stopPlayback();
            }
            new setVodLogStopTask().execute(new Integer[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Center key-up is always consumed; other keys go to the default handling.
     */
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        if (i != KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.onKeyUp(i, keyEvent);
        }
        Log.d(TAG, "center button is pressed");
        return true;
    }


    /**
     * Stops the runnables from reposting and stops playback before the activity is torn down.
     */
    protected void onDestroy() {
        destroying = true;
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Toggles play/pause after leaving speed mode. Pausing keeps both bars visible and stops
     * auto-hide. Resuming hides the upper bar and restarts the control bar timer.
     */
    public void playControl() {
        try {
            resetPlaybackControls();
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        videoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerUpperLayout.setVisibility(View.VISIBLE);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                    }
                } else if (videoView != null) {
                    videoView.start();
                    playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    playerUpperLayout.setVisibility(View.INVISIBLE);
                    checkHandlerRunning = false;
                    startInfoTimerHandler();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the error flag and opens the URL with the configured User-Agent header. The player
     * then reports through onPrepared, onError or onCompletion.
     */
    public final void playStream(String str) {
        try {
            isErrorOccured = false;
            Map<String, String> hs = new HashMap<>();
            hs.put("User-Agent", Constants.UserAgent);
            if (mc == null) {
                // Created once, with show() overridden to hide instead, so this controller never
                // appears.
                mc = new MediaController(this, true) {
                    public void show() {
                        super.hide();
                    }
                };
                mc.hide();
            }
            videoView.setVideoURI(Uri.parse(str), hs);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Queues a page range of a category unless an equal item (same search flag, id, start and end)
     * is already queued, then tries to start the next download.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        DownloadItem download = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem d : downloads) {
            if (d.equals(download)) {
                Log.d("downloads", "found same download item " + start + " " + end);
                found = true;
                break;
            }
        }
        if (!found) {
            downloads.add(download);
        }
        dequeueDownload();
    }

    /**
     * Runs one download at a time, guarded by gettingMovieList. The head item stays in the list
     * until onMovieListDownloaded removes it.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem download = downloads.get(0);
            gettingMovieList = true;
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d(TAG, "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(IjkNewMoviesPlayerActivity.this, download.cat, download.start, download.end);
            currentDownloadTask.execute(new String[0]);
        }
    }

    /**
     * Drops the finished head item and starts the next queued page. While the activity is being
     * destroyed it does nothing, so the queue is left as is.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (!destroying) {
            try {
                Log.d(TAG, "onMovieListDownloaded: movies");
                downloads.remove(0);
                gettingMovieList = false;
                dequeueDownload();
                StalkerProtocol.getLastError();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Relaunches with the resolved link, or with the channel's own stream URL when the link is
     * empty. Nothing happens when the portal reported an error.
     */
    public void asyncTune(VodChannel ch, String cmd, String sFocus) {
        if (StalkerProtocol.getLastError() == 0) {
            openPlayer((cmd == null || cmd.isEmpty()) ? ch.streamUrl() : cmd, ch.channelDescription(), ch.logoUrl(), ch.channelName(), sFocus);
        }
    }

    /**
     * Records the current title in history, then starts a new instance with the neighbour's data
     * and finishes this one. The intent marks the portal as "stalkerplay", so the new instance
     * steps through the portal lists again.
     */
    protected void openPlayer(String cmd, String desc, String logo, String name, String sFocus) {
        try {
            addMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(IjkNewMoviesPlayerActivity.this, IjkNewMoviesPlayerActivity.class);
        intent.putExtra("url", cmd);
        intent.putExtra("description", desc);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        intent.putExtra("orgName", name);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndexIs);
        intent.putExtra("catIndex", catIndexIs);
        intent.putExtra("sFocus", sFocus);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }

    /**
     * Adds vodChannel to the history store once per channel id and server.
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

    /**
     * While the controls are visible and a timer is already polling, only the last-interaction
     * time moves. Otherwise a new polling chain starts and the control bar is shown.
     */
    public void startInfoTimerHandler() {

        if (playerControlsLayout.getVisibility() == View.VISIBLE && checkHandlerRunning) {
            lastShowing = SystemClock.uptimeMillis();
            return;
        }
        dismissChannelInfoLayout = false;
        checkHandlerRunning = true;
        new Handler().postDelayed(channelInfoTimer, (long) 200);
        lastShowing = SystemClock.uptimeMillis();
        playerControlsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the player and cycles the forward multiplier x2, x4, x8, x16, x32, then back to x2.
     * Only the step from x1 starts the 100 ms tick runnable, after 300 ms.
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
            // Stops control-bar auto-hide while in speed mode.
            dismissChannelInfoLayout = true;
            playbackSpeedIv.setBackgroundResource(R.drawable.forward_color);
            if (playbackSpeed == SPEED_NORMAL) {
                setPlaybackSpeed(SPEED_MEDIUM);
                isForwardPlaybackSpeedRunning = true;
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
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Rewind twin of setMovieForwardRate, sharing the same multiplier cycle and pausing the player
     * the same way.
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
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Pauses only a playing video and keeps the control bar up, with auto-hide stopped.
     */
    private void pauseThePlayerPlease() {
        try {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        videoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        playerControlsLayout.setVisibility(View.VISIBLE);
                        dismissChannelInfoLayout = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Multipliers shown in the speed badge. The speed ticks also use them as seconds moved per 100
     * ms tick.
     */
    private static float SPEED_NORMAL = 1.0f;
    private static float SPEED_MEDIUM = 2.0f;
    private static float SPEED_HIGH = 4.0f;
    private static float SPEED_Full_HIGH = 8.0f;
    private static float SPEED_Ultra_HIGH = 16.0f;
    private static float SPEED_LAST = 32.0f;


    /**
     * Stores the multiplier and updates the badge; the player's own rate is not changed here.
     * Faster speeds show the badge. x1 schedules a hide after 1.5 s, which happens only if
     * dismissPlaybackText is true by then.
     */
    private void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            playbackSpeed = speed;
            if (playbackSpeed == SPEED_NORMAL) {
                playbackSpeedTv.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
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
     * One speed-mode tick forward. It moves the pending target by the multiplier in seconds (x1
     * adds 0, x8 adds 8) using the same base snapshot and preview as forwardTheMoviePlease, but
     * without burst counting or touching the control-bar timer.
     */
    private void forwardThePlaybackSpeedPlease() {
        try {
            if (videoView != null) {
                cc = true;
                backwardTime = 0;
                if (dd) {
                    if (isBackward) {
                        currentDuration = setBackwardCurrentTime;
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: if");
                    } else {
                        currentDuration = videoView.getCurrentPosition();
                        Log.d(TAG, "forwardThePlaybackSpeedPlease: else");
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
                    lastFrShowing = SystemClock.uptimeMillis();
                    forwardTime += fastForwardTimeIs;
                    setForwardCurrentTime = currentDuration + ((long) (forwardTime * 1000));
                    if (setForwardCurrentTime <= videoView.getDuration()) {
                        forwardTimeTV.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress((float) utils.getProgressPercentage(setForwardCurrentTime, videoView.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setForwardCurrentTime));
                        return;
                    }
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((long) videoView.getDuration()));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + "/-" + "00:00:00");
                    return;
                }
                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(channelFrInfoTimer, (long) 100);
                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                forwardTime += fastForwardTimeIs;
                setForwardCurrentTime = currentDuration + ((long) (forwardTime * 1000));
                if (setForwardCurrentTime <= videoView.getDuration()) {
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress((float) utils.getProgressPercentage(setForwardCurrentTime, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setForwardCurrentTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setForwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setForwardCurrentTime));
                    return;
                }
                forwardTimeTV.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                progressBar.setProgress(100.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer((long) videoView.getDuration()));
                songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer((long) videoView.getDuration()) + "/-" + "00:00:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backward speed-mode tick: subtracts the multiplier in seconds and previews the target,
     * clamped to 0:00 when it reaches zero or below.
     */
    private void backwardThePlaybackSpeedPlease() {
        try {
            if (videoView != null) {
                dd = true;
                forwardTime = 0;
                if (cc) {
                    if (isForward) {
                        currentDuration = setForwardCurrentTime;
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in if " + utils.milliSecondsToTimer(currentDuration));
                    } else {
                        Log.d(TAG, "backwardThePlaybackSpeedPlease: in else");
                        currentDuration = videoView.getCurrentPosition();
                    }
                    cc = false;
                }
                isForward = false;
                isBackward = true;

                if (progressBar != null) {
                    progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == SPEED_NORMAL) {
                    fastBackwardTimeIs = 0;
                } else if (playbackSpeed == SPEED_MEDIUM) {
                    fastBackwardTimeIs = 2;
                } else if (playbackSpeed == SPEED_HIGH) {
                    fastBackwardTimeIs = 4;
                } else if (playbackSpeed == SPEED_Full_HIGH) {
                    fastBackwardTimeIs = 8;
                } else if (playbackSpeed == SPEED_Ultra_HIGH) {
                    fastBackwardTimeIs = 16;
                } else if (playbackSpeed == SPEED_LAST) {
                    fastBackwardTimeIs = 32;
                }

                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    backwardTime -= fastBackwardTimeIs;
                    setBackwardCurrentTime = currentDuration + ((long) (backwardTime * 1000));
                    if (setBackwardCurrentTime > 0) {
                        forwardTimeTV.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                        progressBar.setProgress((float) utils.getProgressPercentage(setBackwardCurrentTime, videoView.getDuration()));
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                        songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setBackwardCurrentTime));
                        return;
                    }
                    forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}00:00");
                    songCurrentDurationLabel.setText("0:00");
                    return;
                }
                dismissFrChannelInfoLayout = false;
                new Handler().postDelayed(channelFrInfoTimer, (long) 100);
                lastFrShowing = SystemClock.uptimeMillis();
                For_Back_Layout.setVisibility(View.VISIBLE);
                backwardTime -= fastBackwardTimeIs;
                setBackwardCurrentTime = currentDuration + ((long) (backwardTime * 1000));
                if (setBackwardCurrentTime > 0) {
                    forwardTimeTV.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                    progressBar.setProgress((float) utils.getProgressPercentage(setBackwardCurrentTime, videoView.getDuration()));
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + utils.milliSecondsToTimer(setBackwardCurrentTime));
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(setBackwardCurrentTime) + "/-" + utils.milliSecondsToTimer(videoView.getDuration() - setBackwardCurrentTime));
                    return;
                }
                forwardTimeTV.setText("0:00" + " / " + utils.milliSecondsToTimer(videoView.getDuration()));
                progressBar.setProgress(0.0f);
                progressBar.setIndicatorTextFormat("${PROGRESS}0:00");
                songCurrentDurationLabel.setText("0:00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the speed icon and its text together.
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
        try {
            playbackSpeedIv.setVisibility(View.GONE);
            playbackSpeedTv.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves speed mode and clears the pending seek direction. The base-position latches are
     * re-armed only after 150 ms, so a step pressed within that window still continues from the
     * old base.
     */
    private void resetPlaybackControls() {
        isForward = false;
        isBackward = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cc = true;
                dd = true;

                Log.d(TAG, "run: reseet please");
            }
        }, 150);
        playbackSpeed = 1.0f;
        executeForwardOnce = true;
        executeBackwardOnce = true;
        isForwardPlaybackSpeedRunning = false;
        isBackwardPlaybackSpeedRunning = false;
        hidePlaybackSpeedView();
    }

    /**
     * Series path: the previous episode is episodePos - 1 in ascending order or + 1 otherwise, and
     * an out-of-range step is undone. The file lookup runs in TVSerialDownloader, whose result
     * comes back through asyncTune(String) and plays in this activity without relaunching.
     */
    private void playVivaPreviousProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> episodesPlace = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (episodesPlace != null && !episodesPlace.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            episodePos--;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            if (episodePos >= 0 && catIdIs != null) {
                                new TVSerialDownloader(IjkNewMoviesPlayerActivity.this, catIdIs, channelIdIs, episodesPlace.get(episodePos).season_id, episodesPlace.get(episodePos).id, episodesPlace.get(episodePos).series_number).execute(new String[0]);
                            } else {
                                episodePos++;
                            }
                        }
                    } else {
                        List<VodFile> episodesPlace = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (episodesPlace != null && !episodesPlace.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            episodePos++;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            if (episodePos < episodesPlace.size() && catIdIs != null) {
                                new TVSerialDownloader(IjkNewMoviesPlayerActivity.this, catIdIs, channelIdIs, episodesPlace.get(episodePos).season_id, episodesPlace.get(episodePos).id, episodesPlace.get(episodePos).series_number).execute(new String[0]);
                            } else {
                                episodePos--;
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
     * Next episode is episodePos + 1 in ascending order or - 1 otherwise. It is fetched only when
     * the new index is inside the list and a category id is known.
     */
    private void playVivaNextProgramPlease() {
        try {
            if (getIntent().getExtras().containsKey("vivaVod")) {
                Log.d(TAG, "onPlayerStateChanged: yes inside.");
                if (ChannelManager.getVivaSeriesFile() != null) {
                    if (isAscendingOrder) {
                        List<VodFile> episodesPlace = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (episodesPlace != null && !episodesPlace.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            episodePos++;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            if (episodePos < episodesPlace.size() && catIdIs != null) {
                                new TVSerialDownloader(IjkNewMoviesPlayerActivity.this, catIdIs, channelIdIs, episodesPlace.get(episodePos).season_id, episodesPlace.get(episodePos).id, episodesPlace.get(episodePos).series_number).execute(new String[0]);
                            }
                        }
                    } else {
                        List<VodFile> episodesPlace = ChannelManager.getVivaSeriesFile().vodFileList;
                        if (episodesPlace != null && !episodesPlace.isEmpty()) {
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            episodePos--;
                            Log.d(TAG, "onPlayerStateChanged: " + episodePos + " " + episodesPlace.size());
                            if (episodePos >= 0 && catIdIs != null) {
                                new TVSerialDownloader(IjkNewMoviesPlayerActivity.this, catIdIs, channelIdIs, episodesPlace.get(episodePos).season_id, episodesPlace.get(episodePos).id, episodesPlace.get(episodePos).series_number).execute(new String[0]);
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
     * Plays a resolved episode link in place, resetting channelName to the title. An error from
     * the last portal call or an empty link leaves the current stream playing.
     */
    public void asyncTune(String cmd) {
        if (StalkerProtocol.getLastError() == 0) {
            if ((cmd == null || cmd.isEmpty())) {
                return;
            }
            channelName = orgVodNameIs;
            playStream(cmd);
        }
    }

    /**
     * m3u next title. catIndexIs 0 uses all movies, 1 the favourites, 2 the history newest-first,
     * and higher values movieCategories[catIndexIs - 3]. Favourite and history keys are server
     * name followed by stream id, so cutting off the server name's length leaves the id for
     * vodStreamIdMap. Keys from another server or without a known title are skipped.
     */
    private void playNextM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            if (catIndexIs == 0) {
                int size = ChannelManager1.getAllMovies().size();
                if (movieIndexIs + 1 < size) {
                    movieIndexIs++;
                    nextPrevMoviesCh = (MovieChannels) ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                currentFavHisMovies.clear();
                if (fav != null) {
                    Iterator it = fav.allVodChannels().iterator();
                    while (it.hasNext()) {
                        try {
                            String k = (String) it.next();
                            if (k.startsWith(Constants.ServerName)) {
                                if (MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())) != null) {
                                    currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The index moves only when the rebuilt list has a following entry.
                    if (!currentFavHisMovies.isEmpty() && currentFavHisMovies != null && movieIndexIs + 1 < currentFavHisMovies.size()) {
                        movieIndexIs++;
                        nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                    }
                }
            } else if (catIndexIs == 2) {
                currentFavHisMovies.clear();
                if (playerMoviesSeriesHistoryDB != null) {
                    Vector abc = playerMoviesSeriesHistoryDB.allVodHistory();
                    for (int ij = abc.size() - 1; ij >= 0; ij--) {
                        String k = (String) abc.get(ij);
                        if (k.startsWith(Constants.ServerName)) {
                            if (MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())) != null) {
                                currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())));
                            }
                        }
                    }
                    if (!currentFavHisMovies.isEmpty() && currentFavHisMovies != null && movieIndexIs + 1 < currentFavHisMovies.size()) {
                        movieIndexIs++;
                        nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                    }
                }
            } else {
                // Categories start at catIndexIs 3, so 3 maps to index 0 of movieCategories.
                MovieCategory cc = ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (cc != null) {
                    if (!cc.getChannels().isEmpty()) {
                        int size = cc.getChannels().size();
                        Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndexIs + " " + size);
                        if (movieIndexIs + 1 < size) {
                            movieIndexIs++;
                            nextPrevMoviesCh = (MovieChannels) cc.getChannels().get(movieIndexIs);
                        }
                    }
                }
            }
            // A neighbour was found: its details are requested with get_vod_info, and the response
            // relaunches the player.
            if (nextPrevMoviesCh != null) {
                paramHash = new HashMap<>();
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
     * Previous-title twin of playNextM3uMoviePlease over the same lists. The index stops at 0, and
     * the request is tagged PREVIOUS_MOVIE so a failure steps the index back up.
     */
    private void playPreviousM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            if (catIndexIs == 0) {
                Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndexIs);
                if (movieIndexIs - 1 >= 0) {
                    movieIndexIs--;
                    nextPrevMoviesCh = (MovieChannels) ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                if (fav != null) {
                    currentFavHisMovies.clear();
                    Iterator it = fav.allVodChannels().iterator();
                    while (it.hasNext()) {
                        try {
                            String k = (String) it.next();
                            if (k.startsWith(Constants.ServerName)) {
                                if (MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())) != null) {
                                    currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (!currentFavHisMovies.isEmpty() && currentFavHisMovies != null && movieIndexIs - 1 >= 0) {
                        movieIndexIs--;
                        nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                    }
                }
            } else if (catIndexIs == 2) {
                if (playerMoviesSeriesHistoryDB != null) {
                    currentFavHisMovies.clear();
                    Vector abc = playerMoviesSeriesHistoryDB.allVodHistory();
                    for (int ij = abc.size() - 1; ij >= 0; ij--) {
                        String k = (String) abc.get(ij);
                        if (k.startsWith(Constants.ServerName)) {
                            if (MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())) != null) {
                                currentFavHisMovies.add(MovieChannels.vodStreamIdMap.get(k.substring(Constants.ServerName.length())));
                            }
                        }
                    }
                    if (!currentFavHisMovies.isEmpty() && currentFavHisMovies != null && movieIndexIs - 1 >= 0) {
                        movieIndexIs--;
                        nextPrevMoviesCh = currentFavHisMovies.get(movieIndexIs);
                    }
                }
            } else {
                MovieCategory cc = ChannelManager1.movieCategories.get(catIndexIs - 3);
                if (cc != null) {
                    if (!cc.getChannels().isEmpty()) {
                        if (movieIndexIs - 1 >= 0) {
                            movieIndexIs--;
                            nextPrevMoviesCh = (MovieChannels) cc.getChannels().get(movieIndexIs);
                        }
                    }
                }
            }
            if (nextPrevMoviesCh != null) {
                paramHash = new HashMap<>();
                paramHash.clear();
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());
                getVodInfoVolley(PREVIOUS_MOVIE);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * POSTs the form in paramHash (method 1 is POST in Volley) to the server's VOD info endpoint,
     * using a fresh queue that both callbacks stop. On success it builds the movie URL and
     * relaunches; on failure it undoes the index step and shows a toast.
     */
    private void getVodInfoVolley(String str) {
        final RequestQueue requestQueue = Volley.newRequestQueue(IjkNewMoviesPlayerActivity.this);
        requestQueue.add(new StringRequest(1, Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {
            public void onResponse(String s) {
                requestQueue.stop();
                try {
                    JSONObject response = new JSONObject(s);
                    JSONObject infoObject = response.getJSONObject("info");
                    // Info fields default to "n/a" when absent. movie_data and its stream_id, name
                    // and container_extension are required, and their absence ends the handler in
                    // the catch.
                    String moviePoster = "n/a";
                    String movieDescription = "n/a";
                    String movieReleaseDate = "n/a";
                    String movieGenre = "n/a";
                    if (infoObject.has("movie_image")) {
                        moviePoster = infoObject.getString("movie_image");
                    }
                    if (infoObject.has("genre")) {
                        movieGenre = infoObject.getString("genre");
                    }
                    if (infoObject.has("plot")) {
                        movieDescription = infoObject.getString("plot");
                    }
                    if (infoObject.has("releasedate")) {
                        movieReleaseDate = infoObject.getString("releasedate");
                    }
                    JSONObject movieDataObject = response.getJSONObject("movie_data");
                    String vodStreamId = movieDataObject.getString("stream_id");
                    String movieName = movieDataObject.getString("name");
                    String movieExt = movieDataObject.getString("container_extension");
                    // For example, stream id 123 with container "mp4" gives the server name, then
                    // "/movie/", user, "/", password, "/123.mp4".
                    String movieUrl = Constants.ServerName + "/movie/" + IjkNewMoviesPlayerActivity.this.userName + "/" + IjkNewMoviesPlayerActivity.this.passWord + "/" + vodStreamId + "." + movieExt;
                    IjkNewMoviesPlayerActivity.this.openM3uPlayer(movieUrl, movieDescription, moviePoster, movieName, str, vodStreamId, movieGenre, movieReleaseDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Log.d(IjkNewMoviesPlayerActivity.TAG, "Volley error : " + volleyError.toString());
                // Reverts the index moved before the request, so a failed lookup leaves the
                // position unchanged.
                if (NEXT_MOVIE.equals(str)) {
                    movieIndexIs--;
                } else {
                    movieIndexIs++;
                }
                Toast.makeText(IjkNewMoviesPlayerActivity.this, "Unable to load this movie.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Copies paramHash at send time. A null map sends no form fields.
            protected Map<String, String> getParams() {
                if (IjkNewMoviesPlayerActivity.this.paramHash == null) {
                    return null;
                }
                Map<String, String> mapHeader = new HashMap<>();
                for (String sKey : IjkNewMoviesPlayerActivity.this.paramHash.keySet()) {
                    mapHeader.put(sKey, IjkNewMoviesPlayerActivity.this.paramHash.get(sKey));
                }
                return mapHeader;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        });
    }

    /**
     * Records the current title in the m3u history, then starts a new instance for the neighbour,
     * passing its stream id, genre and year, and finishes this one.
     */
    protected void openM3uPlayer(String url, String desc, String logo, String name, String focus, String streamId, String genre, String year) {
        try {
            addM3uMovieToHistory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent(IjkNewMoviesPlayerActivity.this, IjkNewMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("description", desc);
        intent.putExtra("orgName", name);
        intent.putExtra("logo", logo);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndexIs);
        intent.putExtra("catIndex", catIndexIs);
        intent.putExtra("sFocus", focus);
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", genre);
        intent.putExtra("mYear", year);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    /**
     * The history key is server name plus the current streamId, added only when not yet present.
     */
    private void addM3uMovieToHistory() {
        try {
            if (playerMoviesSeriesHistoryDB != null) {
                if (!playerMoviesSeriesHistoryDB.allVodHistory().contains(Constants.ServerName + streamId)) {
                    playerMoviesSeriesHistoryDB.addVodHistory(Constants.ServerName + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the red icon and remove text when the m3u favourite store holds server name plus
     * streamId.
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
     * Adds or removes server name plus streamId in PlayerFavoriteDB according to the current state
     * text, updating icon and text to match.
     */
    private void manageM3uFavouritePlease() {
        try {
            if (!isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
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
            } else if (fav != null) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                fav.addVodChannel(Constants.ServerName + streamId);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the resolution, lights the quality labels cumulatively ("hd" lights HD, "fullhd" HD
     * and Full, "4k" all three, "white" none), and installs the track listener. It then starts
     * playback and, on the first prepare only, offers to resume from a saved position.
     */
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        hideActionBar();
        if (!(videoView == null || channelResolutionTv == null)) {
            try {
                Log.d(TAG, "onPlayerStateChanged: " + iMediaPlayer.getVideoWidth());
                Log.d(TAG, "onPlayerStateChanged: " + iMediaPlayer.getVideoHeight());
                videoResolutionIs = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                channelResolutionTv.setText(videoResolutionIs);
                if (epgProgramResolution != null) {
                    epgProgramResolution.setText(videoResolutionIs);
                }


                try {
                    String quality = StalkerProtocol.getVodQuality(iMediaPlayer.getVideoWidth());
                    if (quality.equals("white")) {
                        vodQualityHdTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                        vodQualityFullTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                        vodQuality4kTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    } else if (quality.equals("hd")) {
                        vodQualityHdTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                        vodQualityFullTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                        vodQuality4kTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    } else if (quality.equals("fullhd")) {
                        vodQualityHdTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                        vodQualityFullTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                        vodQuality4kTv.setTextColor(ContextCompat.getColor(this, R.color.colorMoreDarkGrey));
                    } else if (quality.equals("4k")) {
                        vodQualityHdTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                        vodQualityFullTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                        vodQuality4kTv.setTextColor(ContextCompat.getColor(this, R.color.fastlane_background));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
                // When rendering starts, the audio tracks are listed again so the audio dialog
                // shows the current stream's tracks.
                if (arg1 == IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START /*3*/) {
                    iijkmediaPlayer = (IjkMediaPlayer) iMediaPlayer;
                    IjkTrackInfo[] trackInfos = iijkmediaPlayer.getTrackInfo();
                    audioTrackArrayList.clear();
                    audiotrackMap.clear();
                    Log.d(TAG, "onInfoooo: " + trackInfos.length);
                    for (int i = 0; i < trackInfos.length; i++) {
                        Log.d(TAG, "onInfo inside: " + trackInfos[i].getLanguage() + " " + trackInfos[i].getTrackType() + " " + trackInfos[i].getInfoInline());
                        if (trackInfos[i].getTrackType() == 2) {
                            audioTrackArrayList.add(trackInfos[i].getLanguage());
                            audiotrackMap.put(trackInfos[i].getLanguage(), i);
                        }
                    }

                    if (changeDualAudio) {
                        // 2 is the audio track type
                        Log.d(TAG, "onPrepared: on info" + selectedTrackIs + " " + iijkmediaPlayer.getSelectedTrack(2));
                        iijkmediaPlayer.deselectTrack(iijkmediaPlayer.getSelectedTrack(2));
                        iijkmediaPlayer.selectTrack(selectedTrackIs);
                    }
                }
                return true;
            }
        });


        Log.d(TAG, "onPrepared: " + seekTimeIs + " " + videoView.getDuration());

        // After an audio-track change, playback returns to the remembered position when it lies
        // within the duration.
        if (seekTimeIs <= videoView.getDuration() && changeDualAudio) {
            videoView.start();
            videoView.seekTo(seekTimeIs);
        } else {
            videoView.start();

        }


        // The resume check runs only on the first prepare; reopening the stream later starts
        // without a prompt.
        if (executeOnlyOncePlease) {
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            updatechannelName = channelName;
            if (newPlayerDB.checkExist().contains(updatechannelName)) {
                // The saved time is stored as text and parsed back to milliseconds. A time past
                // the duration skips the prompt, and playback simply continues.
                int time = Integer.parseInt(newPlayerDB.getMovieTime(updatechannelName));
                Log.d("Dev", "channelTime: " + time + " " + videoView.getDuration());
                if (time <= videoView.getDuration()) {
                    videoView.pause();
                    dismissChannelInfoLayout = true;
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    final Dialog playerDialogue = new Dialog(IjkNewMoviesPlayerActivity.this);
                    View v = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                    playerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    playerDialogue.setContentView(v);
                    try {
                        playerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Button resumeButton = (Button) v.findViewById(R.id.dialog_resume);
                    Button startButton = (Button) v.findViewById(R.id.dialog_start);
                    playerDialogue.setCancelable(true);
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                videoView.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                startInfoTimerHandler();
                                // Resume starts playback and then seeks to the saved time.
                                videoView.seekTo(time);
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    startButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                // Start over deletes the saved entry, so the next launch of this
                                // title will not ask again.
                                newPlayerDB.removeMovie(updatechannelName);
                                videoView.start();
                                playerUpperLayout.setVisibility(View.INVISIBLE);
                                playerControlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                startInfoTimerHandler();
                                if (playerDialogue.isShowing()) {
                                    playerDialogue.dismiss();
                                }
                            } catch (Exception ez) {
                                ez.printStackTrace();
                            }
                        }
                    });
                    try {
                        playerDialogue.show();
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
    }

    /**
     * After a normal finish the saved resume point is deleted. After an error the entry is kept,
     * because onError set isErrorOccured.
     */
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        hideActionBar();
        try {
            if (!isErrorOccured) {
                isErrorOccured = false;
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                if (newPlayerDB.checkExist().contains(channelName)) {
                    newPlayerDB.removeMovie(channelName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the stream as failed and shows a toast. The flag makes a following onCompletion keep
     * the resume entry, and playStream clears it on the next open.
     */
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        Log.d(TAG, "onError: " + videoView.getCurrentPosition());
        isErrorOccured = true;
        hideActionBar();
        try {
            Toast.makeText(this, "This stream is currently offline. It will be back soon", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Lists the audio languages. A pick remembers the position, looks up the track index and
     * reopens the same URL. onPrepared then seeks back and the track listener selects the chosen
     * track.
     */
    private void showAudioDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.audio_track_listview, null);
            ListView seriesEpListview = (ListView) inflate.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            seriesEpListview.setAdapter(new MyAdapter(this, R.layout.series_episode_listitems2, audioTrackArrayList));
            seriesEpListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long j) {
                    try {
                        seekTimeIs = videoView.getCurrentPosition();
                        changeDualAudio = true;
                        selectedTrackIs = audiotrackMap.get(audioTrackArrayList.get(index));
                        videoView.stopPlayback();

                        Map<String, String> hs = new HashMap<>();
                        hs.put("User-Agent", Constants.UserAgent);
                        videoView.setVideoURI(Uri.parse(movieStreamUrl), hs);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    seriesEpDialog.cancel();
                }
            });
            seriesEpDialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void showAspectRatioDialog() {
    }

    /**
     * Background half builds a temporary series link from the two string arguments and stores it
     * in movieStreamUrl. The UI half names the item title + season + episode number and plays it
     * in place.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        String seriesEpNo = "";

        protected String doInBackground(String... strings) {
            seriesEpNo = "";
            try {
                String tmpUrl = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1], "");
                movieStreamUrl = tmpUrl;
                seriesEpNo = strings[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        protected void onPostExecute(String s) {
            try {
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;
                playStream(movieStreamUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Worker that turns a channel into a temporary playable link: it renews the portal session
     * when needed, requests the link and, unless canceled, hands it to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        boolean canceled;
        String cmd;
        VodChannel ch;
        Context context;
        String streamUrl;
        String sFocus;

        public AsyncTuneRunnable(Context context2, String cmd2, VodChannel ch2, String sFocus) {
            context = context2;
            cmd = cmd2;
            ch = ch2;
            this.sFocus = sFocus;
        }

        /**
         * Only sets a flag. It is read between attempts and before the UI hand-off, so a request
         * already in progress still runs to its end.
         */
        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            boolean retry = false;
            streamUrl = "";
            int retryNumber = 0;
            do {
                // A missing session or a retry fetches a new bearer and loads the profiles. A
                // profile result of 2 on a server set to use credentials triggers a login and a
                // second profile load. Any failure leaves the loop with an empty link.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profresult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profresult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (profresult != 0) {
                        break;
                    }
                }
                String ts = "/media/" + ch.channelNumber() + ".mpg";
                String series = ch.getSelectedSerie();
                // Web and streaming URLs are replaced by "/media/<channel number>.mpg", e.g.
                // channel 57 gives "/media/57.mpg". Any other stream value is sent to the portal
                // unchanged.
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    ts = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ts, series, "");
                // a 403 is retried once with a fresh auth
                retry = StalkerProtocol.getLastError() == 403 && ++retryNumber < 2;
            } while (retry && !canceled);
            // A canceled tune never reaches asyncTune, so a newer step keeps control of the
            // relaunch.
            if (canceled) {
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(ch, streamUrl, sFocus);
                }
            });
        }
    }

    /**
     * Fetches one page range of a category in the background, after the same session checks as the
     * tune worker, and merges it through ChannelManager.updateMovieList. onPostExecute reports
     * back after every run, including early returns, which releases the download queue.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        boolean canceled;
        IjkNewMoviesPlayerActivity context;
        int start, end;
        VodCategory cat;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(IjkNewMoviesPlayerActivity context, VodCategory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        protected String doInBackground(String... params) {
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            if (StalkerThread.getAuth() == null) {

                String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                StalkerThread.setAuth(auth);
                int profresult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                if (profresult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                    if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                            StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                        return null;
                    }
                    if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                        return null;
                    }
                } else if (profresult != 0) {
                    return null;
                }
            }
            try {
                if (cat != null) {
                    ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }

        @Override
        protected final void onProgressUpdate(String... values) {

        }
    }

    /**
     * Queue entry for one page range of a category.
     */
    class DownloadItem {
        public VodCategory cat;
        public int end;
        public int start;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            // Two entries match when both categories are null, or when they agree on search flag,
            // id ignoring case, start and end.
            if (o instanceof DownloadItem) {
                DownloadItem d = (DownloadItem) o;
                if (d.cat == null && this.cat == null) {
                    return true;
                }
                if (d.cat != null && this.cat != null) {
                    if (d.cat.isSearch() != this.cat.isSearch()) {
                        return false;
                    } else if (d.cat.getId().equalsIgnoreCase(this.cat.getId()) && d.start == this.start && d.end == this.end) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Shows the audio track languages, reusing row views through a holder stored in each view's
     * tag.
     */
    class MyAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyAdapter(Context context, int textViewResId, List<String> strings) {
            super(context, textViewResId, strings);
            this.myContext = context;
            this.newList = strings;
            this.inflater = LayoutInflater.from(context);
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            MyAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new MyAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.series_episode_listitems2, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText(this.newList.get(position).toString());
            return convertView;
        }

        class ViewHolder {
            TextView tvSname;

            ViewHolder() {
            }
        }
    }

    /**
     * Shows episode numbers from EpisodeChannels, reusing row views through a holder stored in
     * each view's tag.
     */
    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {
        Context myContext;
        LayoutInflater inflater;
        Vector<EpisodeChannels> newList;

        public MyM3uAdapter(Context context, int textViewResId, Vector<EpisodeChannels> strings) {
            super(context, textViewResId, strings);
            this.myContext = context;
            this.newList = strings;
            this.inflater = LayoutInflater.from(context);
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            MyM3uAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new MyM3uAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (MyM3uAdapter.ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + this.newList.get(position).getEpisodeNum());
            return convertView;
        }

        class ViewHolder {
            TextView tvSname;

            ViewHolder() {
            }
        }
    }

    /**
     * Shows plain strings with the episode row layout, reusing row views the same way.
     */
    class MyStalkerAdapter extends ArrayAdapter<String> {
        Context myContext;
        LayoutInflater inflater;
        List<String> newList;

        public MyStalkerAdapter(Context context, int textViewResId, List<String> strings) {
            super(context, textViewResId, strings);
            this.myContext = context;
            this.newList = strings;
            this.inflater = LayoutInflater.from(context);
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            MyStalkerAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new MyStalkerAdapter.ViewHolder();
                convertView = this.inflater.inflate(R.layout.series_player_listitems1, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.episode_tv);
                convertView.setTag(holder);
            } else {
                holder = (MyStalkerAdapter.ViewHolder) convertView.getTag();
            }
            holder.tvSname.setText("" + this.newList.get(position).toString());
            return convertView;
        }

        class ViewHolder {
            TextView tvSname;

            ViewHolder() {
            }
        }
    }

    /**
     * Sends the play log for the VOD id in strings[0] and the URL in strings[1].
     */
    public class setVodLogPlayTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Sends the stop log with the current session, ignoring the integer arguments.
     */
    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {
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
     * Looks up the file id for one series episode, retrying once after a 403 with a fresh session.
     * When an id comes back, it starts VivaAsyncTuneRunnable with that id and the episode number.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {
        boolean canceled;
        String catId;
        int chId;
        Context context;
        String Id = "";
        String seasonId;
        String epNoIs;
        String episodeId;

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

        protected String doInBackground(String... strings) {
            boolean retry = false;
            int retryNumber = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profresult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profresult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        } else if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (profresult != 0) {
                        break;
                    }
                }
                Log.d(TAG, "doInBackground: " + catId + " " + chId + " " + seasonId + " " + episodeId);
                Id = "";
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId, episodeId);
                // a 403 is retried once with a fresh auth
                retry = StalkerProtocol.getLastError() == 403 && ++retryNumber < 2;
            } while (retry && !canceled);
            if (canceled) {
                return null;
            }
            // An empty or null id means the lookup failed, and the current stream keeps playing.
            if (!(Id == null || Id.isEmpty())) {
                Log.d(TAG, "doInBackground: " + Id + " " + epNoIs);
                VivaAsyncTuneRunnable asyc = new VivaAsyncTuneRunnable(IjkNewMoviesPlayerActivity.this, Id, epNoIs);
                new Thread(asyc).start();
            }
            return null;
        }
    }

    /**
     * Builds "/media/file_<id>.mpg" for an episode file, e.g. id 42 gives "/media/file_42.mpg",
     * and asks the portal for a temporary link. Unless canceled, it plays the link in place
     * through asyncTune(String).
     */
    class VivaAsyncTuneRunnable implements Runnable {
        boolean canceled;
        Context context;
        String episodeId, seriesNumber;
        String streamUrl;

        public VivaAsyncTuneRunnable(Context context2, String s, String t) {
            context = context2;
            episodeId = s;
            seriesNumber = t;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            boolean retry = false;
            streamUrl = "";
            int retryNumber = 0;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int profresult = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (profresult == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (profresult != 0) {
                        break;
                    }
                }
                String ts = "/media/file_" + episodeId + ".mpg";
                String series = seriesNumber;
                Log.d(TAG, "run: " + ts + " " + series);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ts, series, "");
                // a 403 is retried once with a fresh auth
                retry = StalkerProtocol.getLastError() == 403 && ++retryNumber < 2;
            } while (retry && !canceled);
            if (canceled) {
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(streamUrl);
                }
            });
        }
    }

}
