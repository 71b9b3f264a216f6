package com.s9h.megatv;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.s9h.megatv.Adapter.AvAdapter;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.NewPlayerDB;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created together with the activity on the main thread, so posted tasks run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private SubtitleView subtitles;

    LinearLayout playerControlsLayout;
    RelativeLayout playerUpperLayout;

    boolean destroying;

    ImageView playPauseIcon,playNextIcon,playPrevIcon,playForwardIcon,playBackwordIcon;
    ImageView playBackIcon,playAudioTrackIcon,playFavouriteIcon,playSubtitleIcon,playZoomIcon,playSettingsIcon;
    String isFavouriteOrNot;

    private SimpleExoPlayer mExoPlayer;
    /**
     * Holds a format id, or "-1" when a selection had no track group.
     */
    private String currentFormatId;

    private DefaultTrackSelector mTrackSelector;

    String channelName,streamId;
    int movieIndexIs;
    boolean checkHandlerRunning, isSeekBarFocused;

    AvAdapter audioAdapter,subAdapter;

    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    static  NewPlayerDB newPlayerDB;
    FavMoviesDB favMoviesDB;

    VodChannel vodChannel;
    VodCategory vodCat;
    ImageView playbackSpeedIv;

    /**
     * Toggles the favorite by comparing the label in isFavouriteOrNot. A match with the add label
     * inserts the channel and flips the label to the remove label; any other label deletes the
     * channel. Censored categories (getCensored() == 1) are neither added nor removed. Nothing
     * happens unless vodChannel, vodCat and favMoviesDB are all present.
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
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        // Posts mUpdateTimeTask once after 500 ms; every call adds one more pending post.
        mHandler.postDelayed(mUpdateTimeTask, 500);
    }

    void hideActionBar()
    {
        // The action bar is hidden only when tabletSize is set.
        if ( tabletSize )
        {
            HomeActivity.hideActionBar( this );
        }
    }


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


    boolean tabletSize;
    public void showSubtitleDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.subtitle_listview, (ViewGroup) null);
            ListView episodesLV = inflate.findViewById(R.id.series_ep_listview);
            // 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the
            // dialog throws.
            seriesEpDialog.requestWindowFeature(1);
            seriesEpDialog.setContentView(inflate);
            try {
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }




            // The field is replaced each time the dialog opens, and the click handler refreshes
            // the adapter that was built last.
            subAdapter = new AvAdapter(this,getTrackSelector(), getSubtitleTracks());
            episodesLV.setAdapter(subAdapter);
            episodesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      try {
                                                          // A null or empty track list makes a click do
                                                          // nothing.
                                                          if(getSubtitleTracks()!=null){
                                                              if(getSubtitleTracks().isEmpty()){
                                                              }else {
                                                                  // Stored globally before the track is applied, so
                                                                  // the stored value is kept even if applying it
                                                                  // throws.
                                                                  Constants.selectedSubtitleTrackIs = position;

                                                                  ExoTrackClass subTrack = getSubtitleTracks().get(position);

                                                                  // An entry without track groups takes the -1 path,
                                                                  // which disables the renderer and records "-1" as
                                                                  // the current format id.
                                                                  TrackGroup trackGroup = subTrack.getTrackGroups() == null ? null : subTrack.getTrackGroups().get(subTrack.getTrackGroupIndex());
                                                                  if (trackGroup == null) {
                                                                      trackClicked(-1 ,null,-1);
                                                                      setCurrentTrackId("-1");
                                                                      Log.d("ExoNewMoviesPlayerAct", "onItemClick: if called...");
                                                                  } else {
                                                                      Log.d("ExoNewMoviesPlayerAct", "onItemClick: else called..."+subTrack.getTrackGroupIndex()+" "+subTrack.getTrackGroups()+" "+subTrack.getRendererIndex());
                                                                      trackClicked(subTrack.getTrackGroupIndex() ,subTrack.getTrackGroups(),subTrack.getRendererIndex());
                                                                      // The id of the group's first format becomes the
                                                                      // current format id; ExoPlayer allows that id to be
                                                                      // null.
                                                                      setCurrentTrackId(trackGroup.getFormat(0).id);
                                                                  }
                                                                  subTrack.setSelectedItemIs(position);

                                                                  /**
                                                                   * Clear the selection mark on every other track
                                                                   * */
                                                                  for (int i = 0; i < getSubtitleTracks().size(); i++) {
                                                                      ExoTrackClass p = getSubtitleTracks().get(i);
                                                                      if (i != position)
                                                                          p.setSelectedItemIs(-1);
                                                                  }




                                                                  // Row 0 hides the subtitle view and any other row
                                                                  // shows it, whether or not a track group was found
                                                                  // for that row.
                                                                  if (position == 0) {
                                                                      subtitles.setVisibility(View.GONE);
                                                                  }else {
                                                                      subtitles.setVisibility(View.VISIBLE);

                                                                  }

                                                                  // Redraw so the changed selection marks appear.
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

    public void showAudioTrackDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.audio_track_listview, (ViewGroup) null);
            ListView episodesLV = inflate.findViewById(R.id.series_ep_listview);
            seriesEpDialog.requestWindowFeature(1);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // The field is replaced each time the dialog opens, and the click handler refreshes
            // the adapter that was built last.
            audioAdapter = new AvAdapter(this,getTrackSelector(),getAudioTracks());
            episodesLV.setAdapter(audioAdapter);
            episodesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                  @Override
                                                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                      try {
                                                          if(getAudioTracks()!=null){
                                                              if(getAudioTracks().isEmpty()){
                                                              }else {
                                                                  // Stored globally before the track is applied, so
                                                                  // the stored value is kept even if applying it
                                                                  // throws.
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
     * Going by the call sites, the first argument is the track group index within trackGroups and
     * the third is the renderer index. A first argument of -1 disables the renderer instead of
     * overriding its selection.
     */
    private void trackClicked(int rendererId, TrackGroupArray trackGroups, int trackIndex) {
        if (rendererId == -1) {
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setRendererDisabled(trackIndex, true));
        } else {
            // The override picks track 0 of the chosen group.
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(rendererId, 0);
            // buildUponParameters starts from the current parameters, so overrides already set on
            // other renderers are kept.
            mTrackSelector.setParameters(mTrackSelector.buildUponParameters()
                    .setSelectionOverride(trackIndex, trackGroups, selectionOverride));
        }


    }

    public void playerMenuDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View inflate = getLayoutInflater().inflate(R.layout.player_menu, (ViewGroup) null);
            Button audioTrackBt =  inflate.findViewById(R.id.audio_track_bt);
            Button subTrackBt =  inflate.findViewById(R.id.subtitle_track_bt);
            Button exitBt = inflate.findViewById(R.id.exit_bt);
            seriesEpDialog.requestWindowFeature(1);
            seriesEpDialog.setContentView(inflate);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e)
            {
                e.printStackTrace();
            }




            // The track dialogs open on top of this menu, which stays open beneath them.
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

            // Exit closes only this menu, not the player.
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

    private void saveMovieLastTime()
    {
        try {
            // Set first, so it is already true if anything below throws.
            destroying = true;
            // The channel name is the key under which the position is stored.
            String channelUrl = channelName;
            long timing = mExoPlayer.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: "+channelUrl+" "+timing+" "+mExoPlayer.getDuration());
            // Resume positions are kept only for streams with a known length. ExoPlayer reports a
            // negative duration while the length is unknown, so nothing is saved or removed then.
            if(mExoPlayer.getDuration()>=0){
                // A position is worth keeping only while more than one minute remains. Example: a
                // duration of 5,400,000 ms gives a cutoff of 5,340,000; stopping at 3,000,000
                // saves the position, and stopping at 5,350,000 drops the entry.
                if (timing < (mExoPlayer.getDuration() - 60000) || mExoPlayer.getDuration() == -1) {
                    // Membership in checkExist() decides between update and insert, so a name
                    // already present is updated rather than added again.
                    if (newPlayerDB.checkExist().contains(channelUrl)) {
                        Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + timing);
                        // The first minute is never stored. An existing entry keeps its older
                        // value when playback stops before 60,000 ms.
                        if (timing > 60000) {
                            newPlayerDB.updateMovie(channelUrl, String.valueOf(timing));
                        }
                    } else {
                        if (timing > 60000) {
                            // Position and duration are stored as decimal strings of milliseconds.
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
        // Reached even when saving threw, so the last stream id and index are always handed back
        // to MoviesOneSingleActivity before the activity finishes.
        MoviesOneSingleActivity.lastStreamid = streamId;
        MoviesOneSingleActivity.lastStreamIndex = movieIndexIs;
        finish();


    }


    boolean dismissChannelInfoLayout = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /**
         * BACK BUTTON PRESSED
         * */
       if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back unwinds in a fixed order: the speed overlay first, then the control bars, and
            // only then the exit dialog. Each step returns true, so super never finishes the
            // activity on Back.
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
            // Menu is consumed so that it never reaches super.
            return true;
        }

        /**
         * UP OR DOWN PRESSED
         * */
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP )||(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            startInfoTimerHandler();
        }
        /**
         * CENTER PRESSED; ignored while a control icon has focus
         * */
        else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
        {
            // While any control icon has focus, Center is consumed here and playback is not
            // toggled.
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
            // Right seeks forward when the controls are hidden or the seek bar has focus. The
            // icons lose focusability first, so the key cannot move focus onto them. Otherwise
            // Right only restarts the info timer.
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

            // Left mirrors Right: it seeks backward when the controls are hidden or the seek bar
            // has focus, and otherwise only restarts the info timer.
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
                // Play first leaves the speed overlay when it is shown; otherwise it resumes only
                // while playback is paused.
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
                // Pause also shows both control bars and leaves them up.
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
                // Info toggles both bars together. If only one of them is visible, both are shown.
                // checkHandlerRunning is cleared in both branches.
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

        // Every key not returned early above still reaches super, including the keys handled here.
        return super.onKeyDown( keyCode, event );

    }

    /**
     * This list must name the same icons as enableTheFocusPlease, so that every icon can get its
     * focus back.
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



}
