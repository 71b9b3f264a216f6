package com.s9h.megatv;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.warkiz.widget.IndicatorSeekBar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Movie player screen: fast-backward seek preview, playback-speed indicator, and next/previous
 * stepping through M3U lists and series episodes.
 */
public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    boolean dismissFrChannelInfoLayout = false;
    private SimpleExoPlayer mExoPlayer;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;

    String catIdIs;
    int channelIdIs;
    String channelName;
    int catIndexIs;
    int movieIndexIs;
    int backwardTime;
    int forwardTime;
    LinearLayout For_Back_Layout;
    long lastFrShowing;
    TextView songCurrentDurationLabel;
    TextView forwardTimeTV;
    private IndicatorSeekBar progressBar;
    boolean isForward;
    boolean isBackward;
    /**
     * One-shot latch: while true, the next backward press captures the base position into
     * currentDuration. It is cleared on that press and set again 150 ms after
     * resetPlaybackControls.
     */
    boolean cc;
    long currentDuration;
    private Utilities utils;
    long setForwardCurrentTime = 0;
    long setBackwardCurrentTime = 0;
    /**
     * Seconds subtracted from backwardTime per backward press. It is chosen from playbackSpeed.
     */
    private int fastBackwardTimeIs = 10;
    boolean isForwardPlaybackSpeedRunning = false;
    boolean isBackwardPlaybackSpeedRunning = false;
    boolean executeForwardOnce = true;
    boolean executeBackwardOnce = true;
    private float playbackSpeed = 1;
    /**
     * Allowed playbackSpeed values. backwardThePlaybackSpeedPlease maps each one to a step size by
     * exact float comparison.
     */
    private static float SPEED_NORMAL = 1;
    private static float SPEED_MEDIUM = 2;
    private static float SPEED_HIGH = 4;
    private static float SPEED_Full_HIGH = 8;
    private static float SPEED_Ultra_HIGH = 16;
    private static float SPEED_LAST = 32;
    boolean dd = true;

    ImageView playbackSpeedIv;
    TextView playbackSpeedTv;

    boolean isAscendingOrder;
    MovieChannels nextPrevMoviesCh;
    PlayerFavoriteDB fav = null;
    Vector<MovieChannels> currentFavHisMovies = new Vector<>();
    String orgVodNameIs;
    public static String NEXT_MOVIE = "nextmovie";
    public static String PREVIOUS_MOVIE = "previousmovie";
    HashMap<String, String> paramHash;
    int episodePos;

    /**
     * Shows a backward seek preview and does not seek the player. The preview position is base
     * position + backwardTime seconds. Example: base 120000 ms, speed 4, three presses give
     * backwardTime -12 and a preview at 108000 ms. Any exception is only printed.
     */
    private void backwardThePlaybackSpeedPlease() {
        try {
            if (mExoPlayer != null) {

                dd = true;

                // Clears any forward offset so a later forward run starts from zero.
                forwardTime = 0;
                // If the previous mode was forward, the base is the forward preview position, so
                // backward continues from where forward stopped. Otherwise it is the live player
                // position.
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

                // Step size equals the speed factor, except normal speed, which adds 0 s per
                // press. A speed not listed here keeps the previous step.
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

                // The layout is already showing, so only the position is updated. The press time
                // is refreshed in lastFrShowing.
                if (For_Back_Layout.getVisibility() == View.VISIBLE) {
                    lastFrShowing = SystemClock.uptimeMillis();
                    backwardTime -= fastBackwardTimeIs;

                    setBackwardCurrentTime = currentDuration + (backwardTime * 1000);
                    // A preview at or before the start is displayed as 0:00 with progress 0.
                    // setBackwardCurrentTime itself keeps the negative value.
                    if (setBackwardCurrentTime > 0) {
                        forwardTimeTV.setText(utils.milliSecondsToTimer(setBackwardCurrentTime) + " / " + utils.milliSecondsToTimer(mExoPlayer.getDuration()));

                        int progress = (int) (utils.getProgressPercentage(setBackwardCurrentTime, mExoPlayer.getDuration()));
                        progressBar.setProgress(progress);
                        // The format string keeps the ${PROGRESS} placeholder and appends the
                        // preview time.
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
                    // This branch runs only on the press that first makes the layout visible, so
                    // channelFrInfoTimer is posted once per showing. The flag is cleared before
                    // posting.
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
     * Returns to normal-speed playback state. The direction flags and speed reset at once. cc and
     * dd are re-armed only after 150 ms, so a backward press inside that window keeps the old base
     * position.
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
     * Steps to the previous episode of the current series. Only applies when the intent has the
     * "vivaVod" extra. Ascending order means index - 1; descending order means index + 1. A null
     * extras bundle throws, and the exception is only printed.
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
                            // episodePos changes before the range check. A refused step leaves it
                            // outside 0..size-1.
                            episodePos--;
                            Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + episodePos + " " + allVodFiles.size());

                            // Nothing is requested when catIdIs is null or the new index is out of
                            // range.
                            if (episodePos >= 0)
                                if (catIdIs != null)
                                    new TVSerialDownloader(ExoNewMoviesPlayerActivity.this, catIdIs, channelIdIs, allVodFiles.get(episodePos).season_id, allVodFiles.get(episodePos).id, allVodFiles.get(episodePos).series_number).execute();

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

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playVivaPreviousProgramPlease. Ascending order means index + 1; descending order
     * means index - 1. episodePos is also changed before the range check.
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
     * Does not play when StalkerProtocol reports a non-zero last error or the URL is null or
     * empty. The displayed name is taken from orgVodNameIs before playback starts.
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
     * Moves movieIndexIs to the next movie of the current list and requests its VOD info.
     * catIndexIs selects the list: 0 is all movies, 1 is favorites, 2 is history, and 3 or more is
     * movieCategories[catIndexIs - 3]. At the last entry nothing changes and no request is made.
     */
    private void playNextM3uMoviePlease() {
        try {
            // Cleared first so the request below fires only when a neighbour was found.
            nextPrevMoviesCh = null;
            MovieCategory movieCategory;
            if (catIndexIs == 0) {
                int allChannelSize = ChannelManager1.getAllMovies().size();
                if (movieIndexIs + 1 < allChannelSize) {
                    movieIndexIs++;
                    nextPrevMoviesCh = ChannelManager1.getAllMovies().get(movieIndexIs);
                }
            } else if (catIndexIs == 1) {
                // The favorites list is rebuilt on every call. movieIndexIs indexes this filtered
                // list, not the raw database rows.
                currentFavHisMovies.clear();
                if (fav != null) {
                    Vector<String> favMovies = fav.allVodChannels();
                    for (String favMurl : favMovies) {
                        try {
                            // Keeps only entries prefixed with Constants.ServerName whose
                            // remainder is a key in vodStreamIdMap. Entries that fail are skipped
                            // individually by the inner catch.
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
                    // History is read from the last stored entry to the first. This ordering must
                    // match the one used to pick movieIndexIs. There is no inner catch here, so
                    // one failing entry ends the whole step.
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

                // Request parameters for the get_vod_info call. The map is rebuilt for each step.
                paramHash = new HashMap<String, String>();
                paramHash.clear();
                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);
                paramHash.put("action", "get_vod_info");
                paramHash.put("vod_id", nextPrevMoviesCh.getStreamId());

                // NEXT_MOVIE labels the direction of the request.
                getVodInfoVolley(NEXT_MOVIE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of playNextM3uMoviePlease. It moves movieIndexIs back by one and requests the
     * previous movie's info. At index 0 nothing changes.
     */
    private void playPreviousM3uMoviePlease() {
        try {
            nextPrevMoviesCh = null;
            MovieCategory movieCategory;
            if (catIndexIs == 0) {
                Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndexIs);
                // Only the lower bound is checked here, so movieIndexIs must already be within the
                // all-movies list.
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
                    // Same reverse order as the next-movie path, so both directions index the same
                    // sequence.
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

                // PREVIOUS_MOVIE labels the direction of the request.
                getVodInfoVolley(PREVIOUS_MOVIE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
