package com.s9h.megatv;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.warkiz.widget.IndicatorSeekBar;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    String movieStreamUrl,vodOrTvSeries;
    LinearLayout For_Back_Layout,playerControlsLayout;
    TextView forwardTimeTV,songCurrentDurationLabel;
    int forwardTime,backwardTime;
    ImageView playPauseIcon;
    long currentDuration;

    boolean isForward,isBackward;

    private Utilities utils;
    long lastFrShowing;
    boolean gridFocusOrNot;
    RelativeLayout playerUpperLayout;
    private IndicatorSeekBar progressBar;
    private SimpleExoPlayer mExoPlayer;

    boolean destroying;

    private long lastClickTime=0,threshHoldDelay=500;
    private int fastForwardTimeIs=10,fastBackwardTimeIs=10,incrementCount=0;

    boolean dismissFrChannelInfoLayout=false,dismissChannelInfoLayout=false;

    long setForwardCurrentTime=0,setBackwardCurrentTime=0;
    boolean isForwardPlaybackSpeedRunning=false,isBackwardPlaybackSpeedRunning =false,cc;


    boolean checkHandlerRunning;
    /**
     * Only computes a forward target from the base position and updates the overlay labels and
     * seek bar; no seek is issued on the player here.
     */
    private void forwardTheMoviePlease() {
        try {

            // Presses are ignored while the grid has focus on a series.
            if (gridFocusOrNot && vodOrTvSeries.equals("series")) {
                return;
            }

            cc = true;

            // The backward offset is cleared so switching to backward starts counting from the new
            // base.
            backwardTime=0;

            if(dd){

                // Continuing from a backward run keeps its pending target rather than the player's
                // actual position.
                if(isBackward){

                    currentDuration=setBackwardCurrentTime;

                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");

                }else {
                    currentDuration=mExoPlayer.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }

                dd=false;

            }

            // This press marks forward as the last direction, which backwardTheMoviePlease reads
            // when it takes its base.
            isForward=true;isBackward=false;isForwardPlaybackSpeedRunning =false;isBackwardPlaybackSpeedRunning =false;


                startInfoTimerHandler();

            if( progressBar!=null){
                progressBar.getIndicator().getContentView().setVisibility(View.VISIBLE);
            }

            // Quick repeated presses make each seek step larger
            if ((SystemClock.elapsedRealtime() - lastClickTime) < threshHoldDelay) {

                // The step in seconds grows with the number of quick presses in the run, from 10
                // up to 120.
                if(incrementCount >= 0 && incrementCount <= 5) {
                    fastForwardTimeIs=10;
                } else if(incrementCount >= 5 && incrementCount <= 10) {
                    fastForwardTimeIs=30;
                } else if(incrementCount >= 15 && incrementCount <=20) {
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


            if (For_Back_Layout.getVisibility() == View.VISIBLE) {

                // lastFrShowing uses uptimeMillis, while lastClickTime uses elapsedRealtime; the
                // two are never compared.
                lastFrShowing = SystemClock.uptimeMillis();

                forwardTime = forwardTime + fastForwardTimeIs;

                // Example: a base of 60000 ms and three 10 s steps give forwardTime 30, so the
                // target is 60000 + 30000 = 90000 ms.
                setForwardCurrentTime=currentDuration+(forwardTime*1000);

                // A target past the end is shown as the full duration at 100% with no time
                // remaining, but setForwardCurrentTime itself keeps the unclamped value.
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

                // When the overlay was hidden, the flag is cleared and the overlay timer is posted
                // 100 ms later, before the layout becomes visible.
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
     * dd and cc pair up: each direction sets the other's flag, so the first press after a change
     * of direction (or the very first forward press) takes a new base position once, and later
     * presses in the same direction keep adding to that base.
     */
    boolean dd=true;

    /**
     * Mirror of forwardTheMoviePlease: backwardTime stays zero or negative, and the target is the
     * base plus that offset in milliseconds.
     */
    private void backwardTheMoviePlease() {
        try {

            if (gridFocusOrNot) {
                if (vodOrTvSeries.equals("series")) {
                    return;
                }
            }

            dd=true;

            // The forward offset is cleared so that a later forward press starts counting from its
            // own base.
            forwardTime=0;

            if(cc){

                // Continuing from a forward run uses its pending target as the new base.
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
                } else if(incrementCount >= 15 && incrementCount <=20) {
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

                // Example: a base of 90000 ms and two 10 s steps give backwardTime -20, so the
                // target is 90000 - 20000 = 70000 ms.
                setBackwardCurrentTime=currentDuration+(backwardTime*1000);

                // A target at or below zero is shown as 0:00 with 0% progress;
                // setBackwardCurrentTime keeps the negative value.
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
     * OK dismisses the dialog and then calls saveMovieLastTime; Cancel only dismisses it.
     */
    private void showPlayerExitDialogPlease() {
        try {
            final Dialog seriesEpDialog=new Dialog(this);
            View layout = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            Button help_Ok_Button = (Button) layout.findViewById(R.id.exit_ok_button);
            Button help_cancel_Button = (Button) layout.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(layout);
            // Kept in its own try so a failure setting the background still lets the dialog be
            // shown.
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

    private boolean isInFront;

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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isInFront = true;

        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause, and a stop log is then sent in the background.
        try {
            isInFront = false;
            resetPlaybackControls();
            Log.d("ExoNewMoviesPlayerAct", "onPause: called");
            releasePlayer();
            new setVodLogStopTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the stop log call off the main thread; any exception is printed and dropped, and the
     * result is unused.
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // Returning true consumes the centre key release so the default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // destroying is set before the player is released.
        destroying = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Toggles playWhenReady. Pausing shows the upper layout and controls, and sets
     * dismissChannelInfoLayout. Resuming hides the upper layout and restarts the info timer after
     * clearing checkHandlerRunning.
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

}
