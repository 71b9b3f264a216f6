package com.s9h.megatv;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.warkiz.widget.IndicatorSeekBar;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements  View.OnClickListener {


    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_EXTRACTOR = "videoextractor";

    boolean dismissPlaybackText;

    boolean cc;
    boolean dd = true;
    long currentDuration;
    long setForwardCurrentTime = 0;
    long setBackwardCurrentTime = 0;

    boolean isForward;
    boolean isBackward;
    int forwardTime, backwardTime;
    boolean isForwardPlaybackSpeedRunning = false, isBackwardPlaybackSpeedRunning = false;

    private int fastForwardTimeIs = 10;
    boolean checkHandlerRunning;
    boolean dismissFrChannelInfoLayout = false;
    long lastFrShowing;

    LinearLayout For_Back_Layout;
    TextView forwardTimeTV;
    LinearLayout playerControlsLayout;
    ImageView playPauseIcon;
    ImageView playbackSpeedIv;
    TextView playbackSpeedTv;

    private IndicatorSeekBar progressBar;
    private Utilities utils;

    private SimpleExoPlayer mExoPlayer;

    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;

    private static float SPEED_NORMAL = 1.0f, SPEED_MEDIUM = 2.0f, SPEED_HIGH = 4.0f, SPEED_Full_HIGH = 8.0f, SPEED_Ultra_HIGH = 16.0f, SPEED_LAST = 32.0f;
    private float playbackSpeed = 1.0f;
    private DefaultTrackSelector mTrackSelector;

    private boolean isInFront;

    boolean destroying;
    boolean gettingMovieList;

    List<DownloadItem> downloads = new ArrayList<>();

    DownloadMovieList currentDownloadTask;
    long lastShowing;

    boolean dismissChannelInfoLayout = false;
    TextView songCurrentDurationLabel;

    VodChannel vodChannel;

    /**
     * Each call tears down the old player first, so mExoPlayer is null and initExoPlayer runs
     * every time. The source is only prepared and started while isInFront is set; otherwise it is
     * built and dropped.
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
            // VIDEO_EXTRACTOR is static, so it records the last stream type started by any
            // instance, not just this one.
            VIDEO_EXTRACTOR = VIDEO_MPEG;

            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            if (isInFront) {
                mExoPlayer.prepare(videoSource);
                mExoPlayer.setPlayWhenReady(true);
            }
    }

    /**
     * Same sequence as playMpegStream, but the source is an HLS playlist built with the default
     * HLS extractor factory.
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
     * Stop before release, then null the field, so repeat calls do nothing and the null checks
     * elsewhere skip player work.
     */
    public void releasePlayer() {

        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Returns the field itself, so a caller that changes the list changes this activity's list.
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

    class DownloadItem {
        public int start, end;
        public VodCategory cat;
        public DownloadItem(VodCategory cat, int start, int end)
        {
            this.cat = cat;
            this.start = start;
            this.end = end;

        }

        @Override
        public boolean equals(Object o) {
            // Two items with null categories are equal whatever their ranges. Search and
            // non-search categories never match, even with the same id. Ids are compared ignoring
            // case.
            if (o instanceof DownloadItem) {
                DownloadItem item = (DownloadItem)o;
                if (item.cat == null && cat == null) return true;
                if (item.cat == null || cat == null) return false;
                if (item.cat.isSearch() != cat.isSearch()) {
                    return false;
                }
                if (item.cat.getId().equalsIgnoreCase(cat.getId()) && item.start == start && item.end ==end) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A duplicate request is not queued again, but the queue is still pumped, so a stalled queue
     * can restart here.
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
        // The head item stays at index 0 while its task runs and is removed only in
        // onMovieListDownloaded. Setting gettingMovieList first keeps a second task from starting
        // until that callback clears it.
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem item = downloads.get(0);

            gettingMovieList = true;

            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            currentDownloadTask = new DownloadMovieList(ExoNewMoviesPlayerActivity.this,item.cat,item.start,item.end);
            currentDownloadTask.execute();
        }
    }


    /**
     * After destroy the callback returns without touching the queue, so the flag stays set and
     * nothing more is started.
     */
    public void onMovieListDownloaded(VodCategory cat) {
        if (destroying) {
            return;
        }

        try {


            Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");

            // Assumes index 0 is the item that just finished. On an empty queue remove(0) throws,
            // and the catch skips the flag reset and the next dequeue.
            downloads.remove(0);

            // Clear the flag before dequeueDownload, or it would see a running download and do
            // nothing.
            gettingMovieList = false;
            dequeueDownload();

            StalkerProtocol.getLastError();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGettingMovieList() { return gettingMovieList; }



    public void asyncTune(VodChannel ch, String url, String sFocus) {

        // Any nonzero protocol error makes tuning return silently without opening anything.
        int lastErr = StalkerProtocol.getLastError();
        if (lastErr != 0) {
            return;
        }

        // A null or empty url falls back to the channel's own stream URL.
        if ((url == null) || url.isEmpty()) {
            url = ch.streamUrl();
        }

        openPlayer(url, ch.channelDescription(), ch.logoUrl(), ch.channelName(), sFocus);


    }


    protected void openPlayer(String url, String description, String logo, String name, String sFocus) {


        // A history failure is logged and does not stop playback from opening.
        try {
            addMovieToHistory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



        // Starts a fresh copy of this activity with the new extras and finishes the current one.
        // The indexes are passed as they stand in the fields, which default to 0.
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

    FavMoviesHistoryDB favMoviesHistoryDB;
    private void addMovieToHistory()
    {


        try {
            // Does nothing without a database or a current channel. A row is inserted only if this
            // channel id is not already stored for the connected server.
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
    int catIndexIs,movieIndexIs;
    public void startInfoTimerHandler() {

        // While the controls are showing and the timer is live, only the timestamp moves, which
        // pushes back the hide. Otherwise the layout is shown and the timer is started after 200
        // ms.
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
    boolean executeForwardOnce = true;
    boolean executeBackwardOnce = true;
    private void setMovieForwardRate() {

        try {
            // resetPlaybackControls runs only before the first forward step, until something sets
            // executeForwardOnce true again.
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

            // Speeds step 1 → 2 → 4 → 8 → 16 → 32 → 2. Normal speed is only passed through on the
            // first press, and that press also posts the repeating runnable after 300 ms. Float ==
            // works because playbackSpeed only ever holds these constants.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMovieBackwardRate() {

        try {

            // Forward and backward share playbackSpeed, so changing direction carries on the cycle
            // from the current step rather than restarting it.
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

    private void pauseThePlayerPlease() {

        try {

            // Only a playing player is paused. The controls are pinned visible so the seek UI
            // stays on screen.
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

    private void setPlaybackSpeed(float speed) {

        // Records the speed and updates the label only; the player's own playback rate is left
        // unchanged. Without a player the call does nothing, so playbackSpeed keeps its old value.
        if (mExoPlayer != null) {

            playbackSpeed = speed;
            if (playbackSpeed == SPEED_NORMAL) {
               playbackSpeedTv.setText(" x 1");
                // Hides the label after 1.5 s only if dismissPlaybackText is true by then. Any
                // faster speed set in the meantime clears it and keeps the label.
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

    private void forwardThePlaybackSpeedPlease() {

        try {

            if (mExoPlayer != null) {
                cc = true;
                backwardTime = 0;
                // The base position is latched once through dd. Coming from a backward seek it
                // starts from the backward target, not from where the player is.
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

                // Each tick adds as many seconds as the speed multiplier. Example: base 60 000 ms
                // at x4 for three ticks gives forwardTime 12 and a target of 72 000 ms.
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
                    forwardTime = forwardTime + fastForwardTimeIs;

                    long seekForwardPositionIs;

                    // forwardTime is in seconds
                    seekForwardPositionIs = currentDuration + (forwardTime * 1000);
                    setForwardCurrentTime = seekForwardPositionIs;

                    // Targets past the end are shown pinned at the full duration with 100 % and no
                    // time left. The target itself is still stored unclamped in
                    // setForwardCurrentTime.
                    if (seekForwardPositionIs <= mExoPlayer.getDuration()) {

                        forwardTimeTV.setText(utils.milliSecondsToTimer(seekForwardPositionIs) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        // Cast to int, so the bar moves in whole-percent steps.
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
                    // First tick with the layout hidden: show it, start its hide timer after 100
                    // ms, then do the same step as above.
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

}
