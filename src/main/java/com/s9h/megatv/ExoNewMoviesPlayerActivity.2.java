package com.s9h.megatv;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.s9h.megatv.Databases.NewPlayerDB;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener{

    static NewPlayerDB newPlayerDB;
    String userName,  passWord;
    VodCategory vodCat;
    VodChannel vodChannel;
    DisplayMetrics metrics;
    boolean tabletSize;

    /**
     * Values of the "sFocus" extra that choose which control gets initial focus.
     */
    public static String PREVIOUS_MOVIE = "previousmovie";
    public static String NEXT_MOVIE = "nextmovie";
    /**
     * Static, so the last opened instance's display size is what other code reading these fields
     * sees.
     */
    static int displayHeight, displayWidth;
    boolean isSeekBarFocused;
    RelativeLayout playerUpperLayout;
    PlayerFavoriteDB fav = null;

    String isTvOrNot, vodOrTvSeries, catIdIs, cmd = "", channelName, movieStreamUrl, description = "", orgVodNameIs, movieGenre, movieYear, streamId, seasonNameNumberIs;
    int catIndexIs, channelIdIs, episodePos, seasonNumberIs, movieIndexIs, vId = 0;
    boolean isTvSeries = false;
    private SimpleExoPlayer mExoPlayer;
    TextView channelResolutionTv, epgProgramResolution;
    LinearLayout liveLaytout, vodLaytout, For_Back_Layout;
    LinearLayout playerControlsLayout;
    boolean isAscendingOrder;
    ImageView livePoster, vodPoster, playPauseIcon, playNextIcon, playPrevIcon, playForwardIcon, playBackwordIcon, playBackIcon,  playAudioTrackIcon, playFavouriteIcon, playSubtitleIcon, playZoomIcon, playSettingsIcon;
    TextView vodDescription, vodNameTv, upperVodNameTv, vodDay, vodTime, vodDate, vodYearAndGenreTv, vodQualityFullTv, vodQualityHdTv, vodQuality4kTv, songCurrentDurationLabel;
    PlayerView playerView;
    TextView forwardTimeTV, playbackSpeedTv;
    ImageView upDownArrowIv, playbackSpeedIv;

    int execute5Times = 0;
    private IndicatorSeekBar progressBar;
    private Utilities utils;
    private SubtitleView subtitles;
    String logoUrlIs = "", year_genre = "";
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // Smart TVs get their own layout. Both layouts must provide every view id looked up below.
        if (HomeActivity.isItSmartTv(uiManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_exo_new_movies_player_tv);
        }else{
            setContentView(R.layout.activity_exo_new_movies_player);
        }

        // Both branches keep the screen on and go fullscreen; tablets additionally hide the action
        // bars.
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
        hidePlaybackSpeedView();

        progressBar = findViewById(R.id.progressBar);
        upDownArrowIv = findViewById(R.id.down_arrow);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast assumes the seek bar's parent is a LinearLayout in both layouts; any
                // other parent makes this throw a ClassCastException. The resize is delayed one
                // second.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                progressBar.setLayoutParams(layoutParams);
            }
        }, 1000);

        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The thumb is shown only while the seek bar holds focus, and isSeekBarFocused
                // mirrors that state.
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

        progressBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // When playPauseIcon is not focusable, DPAD down keeps focus on the seek bar
                // instead of moving into the controls. Returning false leaves normal key handling
                // in place.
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
        setDefaultValuesPlease();

        vodChannel = ChannelManager.getVodChannel();
        vodCat = ChannelManager.getVodCat();
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        fav = new PlayerFavoriteDB(this);
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // Track selections are reset to the first track every time this screen is created.
        Constants.selectedSubtitleTrackIs = 0;
        Constants.selectedAudioTrackIs = 0;

        isAscendingOrder = true;

        // This local shadows the metrics field, which keeps the values read at the start of
        // onCreate.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: "+ metrics.density);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: "+ displayHeight);

        // Heights strictly between 1000 and 1400 snap to 1080, and those strictly between 650 and
        // 800 snap to 720. Other heights, including exactly 1000 or 1400, are kept as read.
        if (displayHeight > 1000 && displayHeight<1400 ){
            displayHeight = 1080;
        }else if(displayHeight > 650 && displayHeight<800){
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: "+ displayWidth);


        // Widths strictly between 1850 and 2000 snap to 1920, and those strictly between 1200 and
        // 1350 snap to 1280. All other widths stay unchanged.
        if (displayWidth > 1850 && displayWidth<2000 ){
            displayWidth = 1920;
        }else if(displayWidth > 1200 && displayWidth<1350){
            displayWidth = 1280;
        }

        playerView = findViewById(R.id.playerView);
        playerView.setUseController(false);
        subtitles = (SubtitleView) findViewById(R.id.subtitle);
        subtitles.setVisibility(View.GONE);
        // White text on a fully transparent background and window, with no edge effect.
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

            // The date and time header is filled once here, and setDateTime is posted to run after
            // 20 seconds.
            new Handler().postDelayed(setDateTime, 20000);
        }catch (Exception e){
            e.printStackTrace();
        }

        // One NewPlayerDB is shared across instances and created only the first time it is needed.
        if(newPlayerDB==null){
            newPlayerDB = new NewPlayerDB(this);
        }

        // If the intent has no extras, the first call throws, so none of the keys in this block
        // are read and the fields keep their defaults. The same holds for the two blocks below.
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
        vId = getIntent().getIntExtra("vId", 0);
        description = getIntent().getStringExtra("description");


        // A null or empty description shows "N/A" and is stored as "", so the field is never null
        // after this point.
        if (description!=null&&!description.isEmpty()) {
            vodDescription.setText(description);
        } else {
            vodDescription.setText("N/A");
            description = "";
        }

        // The intent must carry an extras bundle from here on, because these reads sit outside any
        // try block.
        if(getIntent().getExtras().containsKey("name")) {
            channelName = getIntent().getStringExtra("name");
        }else{
            channelName = "";
        }

        if(getIntent().getExtras().containsKey("orgName")) {
            vodNameTv.setText(getIntent().getStringExtra("orgName"));
            orgVodNameIs = getIntent().getStringExtra("orgName");
            // The upper title is the original name followed by " - Summary and Details".
            upperVodNameTv.setText(getIntent().getStringExtra("orgName")+" - Summary and Details");

        }else{
            vodNameTv.setText("");
            orgVodNameIs = "";
            upperVodNameTv.setText("");
        }

        if(getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrTvSeries = getIntent().getStringExtra("vodOrSeries");
        }else{
            // When "vodOrSeries" is absent, the screen treats the content as "vod".
            vodOrTvSeries = "vod";
        }

        Log.d("ExoNewMoviesPlayerAct", "onCreate: "+ episodePos);

        isTvOrNot = "no";
        try {
            // Only the presence of the "isTv" key matters, not its value. When the key is present,
            // the live layout is shown and the VOD layout hidden.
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

                    // The VOD poster is resized to 150x200 before display.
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
            if (getIntent().getExtras().containsKey("portal")) {
                    // Because containsKey is checked first, the "no" default applies only when
                    // "portal" maps to null. Only "m3uplay" picks the m3u favourites path.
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
            if (getIntent().getExtras().containsKey("portal"))
                if (getIntent().getExtras().getString("portal", "no").equals("m3uplay")) {

                    // On the m3u path, year and genre come from the intent extras; otherwise they
                    // come from vodChannel, or are left empty when it is null.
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

        // The counter is reset before checkPlease is first posted, 100 ms after creation.
        execute5Times = 0;
        new Handler().postDelayed(checkPlease, 100);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imgSample100 = findViewById(R.id.sample100_img);
                imgSample100.setVisibility(View.GONE);
            }
        }, 1000);


        if(!isTvSeries) {
            playStream(movieStreamUrl);
        }

        // Progress starts at 0 with a maximum of 100 before updates begin.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        // Updating progress bar
        updateProgressBar();

        progressBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                if (seekParams.fromUser) {
                    // Only user-driven changes seek the player; without the fromUser check,
                    // progress set by updateProgressBar would also trigger a seek.
                    long totalDuration = mExoPlayer.getDuration();

                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: "+ seekParams.progress);

                    int currentDuration = utils.progressToTimer(seekParams.progress + 1, totalDuration);

                    mExoPlayer.seekTo(currentDuration);

                    long videoDuration = mExoPlayer.getDuration();
                    long currentPosition = mExoPlayer.getCurrentPosition();

                    // The label reads "elapsed/-remaining". Elapsed is capped at the duration once
                    // the position runs past it. For example, position 30000 ms of 90000 ms shows
                    // the timer for 30000 followed by "/-" and the timer for 60000.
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

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // hideActionBar runs when either the fullscreen or the hide-navigation flag is
                // cleared. It is skipped only when both are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideActionBar();
                } else {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        hideActionBar();
                    }
                }
            }
        });

        try{
            // vId is sent as a string next to the stream URL; vId is 0 when the extra is missing.
            String[] paramsOne = {String.valueOf(vId), movieStreamUrl};
            new setVodLogPlayTask().execute(paramsOne);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A missing "sFocus" defaults to "natural", which focuses the seek bar. NEXT_MOVIE or
            // PREVIOUS_MOVIE puts focus on the matching button and keeps the thumb hidden.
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
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

}
