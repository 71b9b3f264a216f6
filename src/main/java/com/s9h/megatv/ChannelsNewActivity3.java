package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter4;
import com.s9h.megatv.Adapter.CustomGridFavoriteAdapter;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The view fields are bound once in onCreate, and the methods, listeners, timers and background
 * runnables all share the package-private fields below; the EPG and tune runnables return to the
 * UI thread through runOnUiThread before they touch views or the requested, selected or playing
 * channel checks.
 */
public class ChannelsNewActivity3 extends Activity {

    final String TAG = "StalkerProtocol";
    /**
     * progressBar and progressBar2 both show how much of the current program has elapsed, from 0
     * to 100, and every shown update sets both to the same value.
     */
    private SeekBar progressBar;

    private Utilities utils;
    private SeekBar progressBar2;
    IjkVideoView videoView;
    TextView currentChannelText, currentChannelDesc, curProgDateTime, nextProgDateTime;
    LinearLayout channelInfo, channelFullEpgLayout;
    TextView currentChannelProgram, channelFullProgram, channelNextFullProgram, chanFullCategory;
    TextView channelFullEpgProgram, channelFullEpgProgramDesc;
    TextView curProgramDuration;
    ImageView channelFullLogo;
    TextView channelFullText;
    ImageView timeShiftLogo;
    /**
     * Position last selected in the category list, read by catInfoTimer when the debounce ends: 0
     * opens the first category, 1 opens favourites, and any n from 2 up opens category n-1.
     */
    int indexIs;
    protected boolean isFullscreen;    
    Category currentCategory;
    /**
     * playingChannelIndex is the grid position of the playing channel within whichever list
     * favoriteClicked points at; playNextChannel and playPrevChannel step it, and exitFullscreen
     * uses it to restore the grid selection. It stays -1 until a channel is clicked.
     */
    int playingChannelIndex = -1, clickedChannelIndex = 0;
    TextView channelResolutionTv;
    
    
    /**
     * Intent extra key under which a Channel is passed to TvGuideActivity; both the EPG key and
     * the option dialog start that activity with request code 7.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    /**
     * Channel whose stream is currently set on videoView; it changes only when playback actually
     * starts, either directly in playChannel or later in asyncTune, which is why it can lag behind
     * requestedChannel.
     */
    Channel playingChannel;
    ListView catsList, shortEPG;
    GridView chanList;
    MovieAdapter adapter;
    Category lastCat;
    ArrayAdapter<String> epgAdapter;
    /**
     * Stays false until the category list reports its first selection, so the selection that comes
     * from filling the list updates the group label but does not open a category through
     * catInfoTimer.
     */
    boolean execOncePlease;
    /**
     * Static connection flags changed only through setConnecting, so they are shared by every
     * instance of this activity.
     */
    static boolean isConnecting, isConnectRead;
    static Object padLock = new Object();
    /**
     * All replay posts go through this one handler so that playChannel and the buffering-end info
     * codes can cancel a pending replayRunnable with removeCallbacks.
     */
    Handler reconnectHandler = new Handler();
    ImageView sampleImg;
    TextView channelsCountTv;


    FavChannelsDB favChDatabase;
    CustomGridFavoriteAdapter customeFavoriteAdapter;

    /**
     * Restarts playingChannel; when the activity is paused it sets replayOnResume instead, and
     * onResume then performs the deferred replay.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                replayOnResume = true;
                return;
            }
            playChannel(playingChannel);
        }
    };
    /**
     * Set in onPause and cleared in onResume; replayRunnable reads it to decide whether to play
     * now or wait for the resume.
     */
    boolean paused;
    boolean replayOnResume;
    /**
     * Last channel handed to playChannel; AsyncTuneRunnable compares its channel with this before
     * tuning, so a slow temporary-link answer for an older request is dropped.
     */
    Channel requestedChannel;
    String videoResolutionIs;
    int videoWidth;
    int videoHeight;
    /**
     * Set by the error listener so that a completion event after an error does not schedule a
     * second replay; playChannel clears it for each new stream.
     */
    boolean isErrorOccured;
    /**
     * Channel currently highlighted in the grid, which may differ from the playing one; the short
     * EPG list follows it, and the EPG key opens the guide for it.
     */
    Channel selectedChannel;
    boolean sizeKnown;
    /**
     * Screen size from the last onCreate, snapped to 1920/1280 wide and 1080/720 high when close,
     * and exposed through getScreenWidth and getScreenHeight; both read 0 before any onCreate.
     */
    static int displayWidth;
    static int displayHeight;
    int lastIdx;
    /**
     * Uptime timestamps of the last channel-overlay and category-list activity; the info and
     * category timers compare against them, so each new interaction pushes the dismissal further
     * out.
     */
    long lastShowing, lastCatShowing;
    /**
     * When true, channelInfoTimer stops rescheduling itself, which leaves the overlay in whatever
     * state the last tick left it.
     */
    boolean dismissChannelInfoLayout;
    /**
     * When true, catInfoTimer stops rescheduling itself; it is cleared each time a new debounce
     * starts.
     */
    boolean dismissCatInfoLayout;
    RelativeLayout mainBackLayout;
    /**
     * When true, exitFullscreen leaves the grid selection alone instead of moving it to
     * playingChannelIndex; exitFullscreen clears it on every call.
     */
    private boolean goTofullScreenByKeyPad = false;
    /**
     * Name of the channel shown in the favourites dialog text; it is filled from the long-pressed
     * or option-dialog channel.
     */
    String selectedChannelName = "";
    /**
     * Holds the channel id as text, not the channel number.
     */
    String selectedChannelNumber;
    /**
     * onLongClick blocks the item click that can follow a long press until a dialog button resets
     * it; favoriteClicked is true while the grid shows favourites and makes positions index
     * curFavChannels instead of the adapter's category.
     */
    boolean onLongClick = false, favoriteClicked=false;
    SimpleDateFormat timeDateFormatHour;
    /**
     * Set in onDestroy; timerNumber stops reposting itself and onMovieListDownloaded returns early
     * once it is true.
     */
    boolean destroying;
    /**
     * One-shot request to enter fullscreen when the next stream starts; playChannel and asyncTune
     * reset it after use.
     */
    boolean playInFullscreen;
    int urlRetry = 1;
    /**
     * Attempt counters for the empty-result retry loops in DownloadMovieList: channelsRetry for
     * the first category after a genre load, channelsRetry1 for an explicit category; each loop
     * resets its counter before it starts.
     */
    int channelsRetry = 1;
    int channelsRetry1 = 1;
    /**
     * Builds the screen, installs every list, player and key listener, then queues the first
     * download, so the first category selection and the first grid items are handled as soon as
     * they arrive.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, otherwise Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channels_new3);
        
        
        
        try {

            mainBackLayout = findViewById(R.id.top_relative_layout);

            // The background drawable is loaded by Glide into a custom target; the settings colour
            // is used while it loads and if it fails, so the layout is never left without a
            // background during loading.
            Glide.with(ChannelsNewActivity3.this)
                    .load(R.drawable.back15)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity3.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity3.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });


        } catch (Exception exception) {
            // If building the Glide request throws, the plain background colour is applied
            // instead.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            exception.printStackTrace();
        }
        

        // Keeps the display awake during playback and hides the status bar for the whole window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HomeActivity.hideActionBar(ChannelsNewActivity3.this);
        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        favChDatabase = new FavChannelsDB(ChannelsNewActivity3.this);
        favoriteClicked = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);


        WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Heights from 1001 to 1399 become 1080 and from 651 to 799 become 720, e.g. 1104 is
        // stored as 1080; anything outside both ranges is kept as measured.
        displayHeight = w.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = w.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Widths from 1851 to 1999 become 1920 and from 1201 to 1349 become 1280, e.g. 1280 stays
        // 1280 and 1900 becomes 1920.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        // Starts the EPG progress tick one second after creation; timerNumber then reposts itself
        // every five seconds until destroying is set.
        new Handler().postDelayed(timerNumber, 1000);
        // Both program bars use a 0 to 100 scale, matching the percentage produced by
        // utils.getProgressPercentage.
        progressBar = ((SeekBar) findViewById(R.id.progressBar));
        progressBar.setProgress(0);
        progressBar.setMax(100);
        

        progressBar2 = ((SeekBar) findViewById(R.id.progressBar2));
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
        videoView = (IjkVideoView) findViewById(R.id.video_window);
        channelFullEpgProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        channelFullEpgProgramDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);
        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        // The full EPG panel starts hidden and is shown only through the info key in fullscreen.
        channelFullEpgLayout.setVisibility(LinearLayout.GONE);

        sampleImg = (ImageView) findViewById(R.id.sample_img);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.chan_list);

        shortEPG = (ListView) findViewById(R.id.short_epg);


        // Pressing right in the category list moves focus to the first grid cell; returning false
        // still lets the list process the key itself.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    try{
                        chanList.setSelection(0);
                        chanList.requestFocus();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // epgAdapter backs the short EPG list; the list is not focusable, so D-pad navigation
        // skips it.
        epgAdapter = new ArrayAdapter<String>(ChannelsNewActivity3.this, R.layout.text_item11);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        timeShiftLogo   = (ImageView) findViewById(R.id.timeshift_logo);

        channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
        curProgDateTime = (TextView) findViewById(R.id.current_program_date_time);
        channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgDateTime = (TextView) findViewById(R.id.next_program_date_time);
        chanFullCategory = (TextView) findViewById(R.id.channels_full_category);
        curProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);
        channelsCountTv  = (TextView) findViewById(R.id.channels_count);

        // In preview mode the player takes no focus, so the D-pad stays on the lists;
        // enterFullscreen makes it focusable and exitFullscreen takes that back.
        videoView.clearFocus();
        videoView.setFocusable(false);
        // Each prepared stream shows its resolution as width * height, e.g. "1280 * 720", and gets
        // a fresh info listener that watches buffering.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer preparedMp) {
                try {
                    if(channelResolutionTv!=null) {
                        videoResolutionIs = "" + preparedMp.getVideoWidth() + " * " + preparedMp.getVideoHeight();
                        channelResolutionTv.setText(videoResolutionIs);
                    } }catch (Exception eee){
                    eee.printStackTrace();
                }
                preparedMp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        // MEDIA_INFO_BUFFERING_START = 701, MEDIA_INFO_BUFFERING_END = 702
                        if( what == 701 ) {
                            // Arms a 20-second watchdog on the UI thread when buffering starts; if
                            // no buffering-end code arrives before it fires, replayRunnable
                            // restarts the channel.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // replay the channel if buffering does not end within 20s
                                    reconnectHandler.postDelayed(replayRunnable, 20000);
                                }
                            });
                        } else if( what == 3 || what == 10002 || what == 702 ) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The buffering-end code and the other listed codes cancel the
                                    // watchdog, so a stall that recovers on its own is not
                                    // replayed.
                                    reconnectHandler.removeCallbacks(replayRunnable);
                                }
                            });
                        }
                        Log.d("CHANNEL", "\n\n========= onInfo what="+what+" extra="+extra);
                        // Returning false leaves the info event unconsumed for the player.
                        return false;
                    }
                });
            }
        });

        // On a playback error, isErrorOccured is set and a replay is scheduled after 4 s; if the
        // channel overlay was hidden it is flashed for 2 s, and the system bars are hidden again 3
        // s later.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4000);
                if (channelInfo.getVisibility() == LinearLayout.GONE) {
                    channelInfo.setVisibility(LinearLayout.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(LinearLayout.GONE);
                            hideFullEpgLayout();
                        }
                    }, 2000);
                }
                Log.d("CHANNEL", "\n\n========= onError what="+what+" extra="+extra);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.hideActionBar(ChannelsNewActivity3.this);
                            }
                        }, 3000);
                    }
                });
                // Returning false reports that the error was not handled here.
                return false;
            }
        });

        // A stream that ends without an earlier error is replayed after 200 ms, which keeps live
        // channels running when the server closes the stream.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("CHANNEL", "\n\n========= onCompletion "+isErrorOccured);
                if( !isErrorOccured ) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });

        // The shared ChannelManager category and censor lists and the class caches are emptied
        // before the first download so the screen is rebuilt from the server rather than from an
        // earlier session.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();

        ChannelManager.censoredMap.clear();

        // Category selection is debounced: each move refreshes lastCatShowing, and the first move
        // of a burst shows sampleImg and starts catInfoTimer, which opens the category only after
        // 500 ms without another move. Scrolling through three categories 200 ms apart therefore
        // opens only the last one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    TextView textView = view.findViewById(R.id.cat_name);
                    if(textView!=null && chanFullCategory!=null) {
                        // The group label reads like "Group  |  Sports" and is updated on every
                        // selection, including the first one that does not open a category.
                        chanFullCategory.setText("Group  |  " + textView.getText().toString());
                    }
                    // From the second selection on, indexIs records the position; a timer is
                    // started only if none is running, which sampleImg being visible indicates.
                    if (execOncePlease) {
                        indexIs = position;
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        }
                        else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    execOncePlease = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Pressing left in the first grid column sends focus back to the category list; returning
        // false still lets the grid handle the key.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_DPAD_LEFT  && keyEvent.getAction( ) == KeyEvent.ACTION_DOWN){
                    try{
                        if(chanList!=null) {
                            // The remainder by 5 takes the grid as five columns wide: position 10
                            // gives column 0 and moves focus to the categories, while position 12
                            // gives column 2 and leaves focus in the grid.
                            int column = chanList.getSelectedItemPosition() % 5;
                            Log.d(TAG, "onKey: "+column);
                            if (column == 0) {
                                catsList.requestFocus();
                            }
                        }
                    }catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                return false;
            }
        });

        // A grid click leaves fullscreen if active, is ignored right after a long press, and
        // otherwise resolves the clicked channel from favourites or from the current category
        // before playing it.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    if (isFullscreen) { exitFullscreen(); return;}
                    if(onLongClick){return;}
                    if(favoriteClicked){

                        // In favourites mode the position indexes curFavChannels directly and
                        // becomes the new playingChannelIndex.
                        Channel selectedFavCh = curFavChannels.get(position);
                        playingChannelIndex = position;

                        // The click counts as the playing channel when the numbers match ignoring
                        // case and the playing name contains the clicked name, or when the names
                        // match ignoring case; e.g. playing "7"/"News HD" and clicked "7"/"News"
                        // match.
                        if( selectedFavCh!=null && playingChannel!=null && (
                                (playingChannel.channelNumber()!=null && playingChannel.channelNumber().equalsIgnoreCase(selectedFavCh.channelNumber()) && playingChannel.channelName().toLowerCase().contains(selectedFavCh.channelName().toLowerCase())) ||
                                        playingChannel.channelName().equalsIgnoreCase(selectedFavCh.channelName()) )) {
                            // Clicking the channel that is already playing goes fullscreen; if it
                            // is stopped, the existing stream is resumed instead of being
                            // re-requested.
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                            return;
                                            }
                        playChannel(selectedFavCh);
                    }
                        else{

                        // In category mode the position indexes the channels loaded so far; a
                        // position that is not loaded yet makes get throw, and the catch below
                        // ends the click without playing.
                        Category selCat = adapter.getCategory( );
                        Channel selectedCh = selCat.getChannels().get(position);
                        playingChannelIndex = position;
                        if( selectedCh!=null && playingChannel!=null && (
                                (playingChannel.channelNumber()!=null && playingChannel.channelNumber().equalsIgnoreCase(selectedCh.channelNumber()) && playingChannel.channelName().toLowerCase().contains(selectedCh.channelName().toLowerCase())) ||
                                        playingChannel.channelName().equalsIgnoreCase(selectedCh.channelName()) )) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                            return;
                        }
                        playChannel(selectedCh);
                    }
                }
                  catch (Exception e){
                      e.printStackTrace();
                  }
            }
        });

        // Tapping the player toggles between preview and fullscreen.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });

        // A long press offers to add the channel to favourites or, in favourites mode, to remove
        // it; onLongClick is set first because returning false lets the normal click fire as well.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long selected) {

                onLongClick = true;
                Channel selectedCh;
                if(favoriteClicked){
                     selectedCh = curFavChannels.get(position);
                }else {
                     selectedCh = (Channel) adapter.getCategory( ).getChannels( ).get(position);
                }


                if (selectedCh!=null) {

                    // Locked channels are refused and onLongClick is cleared at once, since no
                    // dialog will be shown to clear it.
                    if(selectedCh.isCensored()){
                        onLongClick = false;
                        Toast.makeText(ChannelsNewActivity3.this,"Cannot add lock channel to favorites.",Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    selectedChannelName = selectedCh.channelName();
                    selectedChannelNumber = String.valueOf(selectedCh.channelId());
                    Log.d(TAG, "onItemLongClick: "+selectedCh.channelId());
                    final Channel curCh = selectedCh;



                    // The dialog is made non-cancelable below, so only its two buttons close it,
                    // and both reset onLongClick.
                    final Dialog deleteDialog = new Dialog(ChannelsNewActivity3.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View view1 = inflater.inflate(R.layout.app_fav_dialog, null);
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deleteDialog.setContentView(view1);
                    try {
                        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }
                    TextView favText =  view1.findViewById(R.id.fav_text);
                    Button okayButton = (Button) view1.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) view1.findViewById(R.id.dialog_cancel);

                    if (favoriteClicked) {
                        okayButton.setText("Remove");
                        favText.setText("Do you want to remove channel "+selectedChannelName+" from Favorite?");
                        deleteDialog.setCancelable(false);
                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (favChDatabase != null) {
                                        // After a removal the favourites are reloaded from the
                                        // database into the same curFavChannels vector the
                                        // favourites adapter was built with, so
                                        // notifyDataSetChanged shows the new list; the counter
                                        // resets to "(1/N)".
                                        favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                        Toast that = Toast.makeText(ChannelsNewActivity3.this, "Removed From Favorites.", Toast.LENGTH_LONG);
                                        that.show();
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        if( channelsCountTv!=null&& curFavChannels !=null ){
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                        }
                                    }
                                    onLongClick = false;
                                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        deleteDialog.show( );

                    }
                    else {

                        okayButton.setText("Add");
                        favText.setText("Do you want to add channel "+selectedChannelName+" to Favourite?");
                        deleteDialog.setCancelable(false);
                        okayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    if (favChDatabase != null) {
                                        // The database is checked by channel id and server name
                                        // first, so a channel already stored is reported as
                                        // present instead of being inserted twice.
                                        if (!favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                            favChDatabase.insertCatData(curCh, Constants.connectedServerName);
                                            Toast that = Toast.makeText(ChannelsNewActivity3.this, "Added To Favorites.", Toast.LENGTH_LONG);
                                            that.show();
                                        }
                                        else {
                                            Toast that = Toast.makeText(ChannelsNewActivity3.this, "Already In Favorites.", Toast.LENGTH_LONG);
                                            that.show();
                                        }

                                    }
                                    onLongClick = false;
                                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (deleteDialog.isShowing())deleteDialog.dismiss();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        });
                        deleteDialog.show( );

                    }
                }
                return false;
            }
        });


        // Each selection starts its own short EPG fetch thread; only the result for the channel
        // still selected reaches the list.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    Channel selectedCh;
                    if(favoriteClicked ){
                        selectedCh = curFavChannels.get(position);
                    }else {
                        selectedCh = (Channel) adapter.getCategory( ).getChannels( ).get(position);
                    }

                    selectedChannel = selectedCh;
                    // selChannelPos is one-based for display: highlighting position 4 of 120
                    // channels shows "5 / 120".
                    selChannelPos = position+1;
                    Thread temp = new Thread( new ChannelsNewActivity3.FetchShortEpgRunnable(ChannelsNewActivity3.this, ""+selectedCh.channelId(), selectedCh) );
                    temp.start();
                    try {
                        if(channelsCountTv!=null)
                            channelsCountTv.setText(selChannelPos+" / "+totalCategoryItems);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch(Exception eee ){
                    eee.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A null category makes the download load the genre list first and then pages 0 to 1 of
        // the first category.
        downloadMovieList(null, 0, 1);

        destroying = false;
        // Whenever the system bars become visible again, they are hidden two seconds later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideActionBar(ChannelsNewActivity3.this);
                                }
                            }, 2000);
                        }
                    }
                });

    }


    /**
     * Asks for the parent PIN before opening a censored category; on a match it opens the category
     * exactly as catInfoTimer does, and on a mismatch it keeps the dialog open with a toast.
     */
    public void showLockDialog(final Category selCat){

        try{
            final Dialog dialog = new Dialog(ChannelsNewActivity3.this);
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = view.findViewById(R.id.lock_et);


            // The button bound from lock_ok_button checks the PIN, and the one from
            // lock_cancel_button only closes the dialog.
            Button cancelButton = view.findViewById(R.id.lock_ok_button);
            Button okButton     = view.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception ee){
                ee.printStackTrace();
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty entry is refused before comparing it with
                    // StalkerProtocol.getParentPassword().
                    if (reqET.getText( ).toString().equals("") || reqET.getText( ).toString().isEmpty()){
                        Toast.makeText(ChannelsNewActivity3.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    } else if(StalkerProtocol.getParentPassword().equals(reqET.getText( ).toString())){
                        if (adapter == null) {
                            adapter = new MovieAdapter(ChannelsNewActivity3.this);
                        }
                        adapter.setCategory(selCat);
                        // A first page is requested when the category has no total yet or fewer
                        // channels are loaded than one page; e.g. with 14 items per page and 5
                        // loaded, pages 0 to 1 are downloaded.
                        if( selCat.getTotalItems()==0 || selCat.getChannels().size()<selCat.getMaxPageItems() )
                            downloadMovieList(selCat, 0, 1);
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);
                        if( channelsCountTv!=null && selCat!=null ){
                            totalCategoryItems = selCat.getTotalItems();
                            channelsCountTv.setText("1 / "+totalCategoryItems);
                        }
                        if (dialog.isShowing())dialog.dismiss();
                    } else {
                        Toast.makeText(ChannelsNewActivity3.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing())dialog.dismiss();

                }
            });
            dialog.show( );
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when the ConnectivityManager reports an active network that is connected;
     * a missing network info counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stretches the player over its parent with zero margins, gives it focus so keys reach the
     * fullscreen handling, and shows the channel overlay with a five-second auto-hide.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();

        isFullscreen = true;

        // If the overlay is already up, only its timestamp is refreshed, so the running
        // channelInfoTimer keeps going and no second timer is started.
        if( channelInfo.getVisibility() == LinearLayout.VISIBLE )  {
            lastShowing = SystemClock.uptimeMillis();
        }
        else {
            dismissChannelInfoLayout = false;
            // A new overlay starts a timer that checks every second and hides the overlay five
            // seconds after the last refresh.
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(LinearLayout.VISIBLE);
        }


            HomeActivity.hideActionBar(ChannelsNewActivity3.this);
    }

    /**
     * Returns the player to the preview box, hides the overlays, moves grid focus back and, unless
     * goTofullScreenByKeyPad is set, selects the playing channel if its index is still within the
     * current list.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad)
        {
            if(favoriteClicked){
                // The bound check matters because the favourites list or the loaded category can
                // be shorter than when the channel was started.
                if (playingChannelIndex < curFavChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            }else{
                Category selCat = adapter.getCategory( );
                if (playingChannelIndex < selCat.getChannels( ).size( )) {
                    chanList.setSelection(playingChannelIndex);
                }
            }

        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Preview size and offsets are given in dp and scaled by density; at density 1.5 the box
        // is 420 by 237 pixels at left 1425 and top 150.
        params.width = (int)(280*metrics.density);
        params.height = (int)(158*metrics.density);
        params.leftMargin = (int) (950 * metrics.density);
        params.topMargin = (int) (100 * metrics.density);
        channelInfo.setVisibility(LinearLayout.GONE);
        hideFullEpgLayout();
        videoView.setLayoutParams(params);
        videoView.clearFocus();
        videoView.setFocusable(false);
        isFullscreen = false;
        chanList.requestFocus();
            HomeActivity.hideActionBar(ChannelsNewActivity3.this);
    }

    /**
     * Starts a channel: it cancels pending replays, records requestedChannel, and then either asks
     * AsyncTuneRunnable for a temporary link or plays the stream URL at once, loads the overlay
     * name and logo, and refreshes the EPG. A null channel only resets playInFullscreen.
     */
    void playChannel(final Channel playCh) {
        if (playCh != null) {
            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }
            if(timeShiftLogo!=null){
                // The timeshift icon is shown for any archive value other than "0".
                if(!playCh.getArchive().equals("0")){
                    timeShiftLogo.setVisibility(View.VISIBLE);
                }
                else{
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            reconnectHandler.removeCallbacks(replayRunnable);
            isErrorOccured = false;
            replayOnResume = false;
            requestedChannel = playCh;
            String curCmd = playCh.streamUrl();
            // the stream url may be prefixed with a player name separated by a space
            int begin = curCmd.indexOf(" ");
            if (begin > 0) {
                curCmd = curCmd.substring(begin + 1);
            }

            // For temporary-link channels only the overlay name and logo change here;
            // playingChannel and the stream stay as they were until asyncTune runs.
            if( playCh.useTmpLink( ) ) {
                currentChannelText.setText(playCh.channelName());
                channelFullText.setText(playCh.channelNumber() + ". " + playCh.channelName());

                try {
                    if (playCh.logoUrl( ).isEmpty( )) {
                        Picasso.with(ChannelsNewActivity3.this)
                                .load(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    } else {
                        Picasso.with(ChannelsNewActivity3.this).load(playCh.logoUrl( ))
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception eee) {eee.printStackTrace( );}

                Thread temp = new Thread( new ChannelsNewActivity3.AsyncTuneRunnable(ChannelsNewActivity3.this, curCmd, playCh) );
                temp.start();
                // asyncTune resets playInFullscreen once the stream is tuned
                return;
            }else {
                // The current stream is stopped before the new URI is set.
                if (videoView.isPlaying( )) {
                    videoView.stopPlayback( );
                }

                // These two headers are sent with every stream request made by this activity;
                // asyncTune sends the same pair.
                Map<String, String> headers = new HashMap<>( );
                headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
                videoView.setVideoURI(Uri.parse(curCmd), headers);
                videoView.start( );

                // playingChannel is updated only after the new stream has started, so callbacks
                // that compare against it follow the new channel from here on.
                playingChannel = playCh;
                currentChannelText.setText(playCh.channelName( ));
                channelFullText.setText(playCh.channelNumber( ) + ". " + playCh.channelName( ));

                try {
                    if (playCh.logoUrl( ).isEmpty( )) {
                        Picasso.with(ChannelsNewActivity3.this)
                                .load(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    } else {
                        Picasso.with(ChannelsNewActivity3.this).load(playCh.logoUrl( ))
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

                if (playInFullscreen) enterFullscreen();
                // A cached EPG is reused when it was created within the last 300 seconds; e.g. one
                // built 4 minutes ago is shown at once, one built 6 minutes ago triggers a
                // background fetch.
                if ((playCh.epg != null) && (System.currentTimeMillis( ) - playCh.epg.getCreated( ).getTime( ) <= 300 * 1000)) {
                    updateShortEPG2(playCh.epg);
                } else {
                    Thread temp = new Thread(new ChannelsNewActivity3.FetchShortEpgRunnable2(this, "" + playCh.channelId( ), playCh));
                    temp.start( );
                }
                try {
                    // The play log runs on an AsyncTask with the channel id and link id; failures
                    // are only printed.
                    new setLogPlayTask( ).execute(playCh.channelId(), playCh.getChannelLinkId());
                } catch (Exception e) {
                    e.printStackTrace( );
                }
            }

        }
        // The fullscreen request is consumed here, so it applies to one playChannel call only.
        playInFullscreen = false;
    }

    /**
     * Steps to the next channel of the current list; at the end of the list the current channel is
     * replayed, and in category mode the next page is requested when the last loaded channel is
     * reached.
     */
    void playNextChannel(){

        try {
            if(favoriteClicked){
                // In favourites mode there is no paging; the index only advances while another
                // favourite exists.
                if (playingChannelIndex + 1 < curFavChannels.size()) {
                    playingChannelIndex++;
                    videoView.stopPlayback();
                    playChannel(curFavChannels.get(playingChannelIndex));
                }else {
                    playChannel(playingChannel);
                }

            }else{
                Category menu = adapter.getCategory();
                int totalMenuitem = menu.getChannels().size();
                int oldIndex = playingChannelIndex;
                if (playingChannelIndex + 1 < totalMenuitem) {
                    playingChannelIndex++;
                    // Paging is needed only while fewer channels are loaded than the category
                    // reports through currentCategory, which adapter.setCategory keeps equal to
                    // the grid's category.
                    if (totalMenuitem < currentCategory.getTotalItems()) {
                        // load the next page when the last loaded channel is reached
                        if ((playingChannelIndex + 1) == totalMenuitem) {
                            // With 14 per page, 28 loaded and the index moving to 27, currentPage
                            // is 28 / 14 = 2, so pages 2 to 3 are requested before the last loaded
                            // channel plays.
                            int currentPage = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, currentPage, (currentPage + 1));
                        }
                    }
                    videoView.stopPlayback();
                    playChannel(menu.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }

            // In fullscreen the channel overlay is shown or kept for another five seconds after
            // the switch, the same way as in enterFullscreen.
            if (isFullscreen) { if( channelInfo.getVisibility() == LinearLayout.VISIBLE ){
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(LinearLayout.VISIBLE);
            }}
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Steps to the previous channel of the current list; at index 0 the current channel is
     * replayed instead.
     */
    void playPrevChannel(){

        try {
            if(favoriteClicked){

                if (playingChannelIndex -1 >= 0) {
                    playingChannelIndex--;
                    videoView.stopPlayback();
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }

            }else{
                Category menu = adapter.getCategory();

                int oldIndex = playingChannelIndex;
                if (playingChannelIndex -1 >= 0) {
                    playingChannelIndex--;
                    videoView.stopPlayback();
                    playChannel(menu.getChannels().get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }

            }

            if (isFullscreen) { if( channelInfo.getVisibility() == LinearLayout.VISIBLE )  {
                lastShowing = SystemClock.uptimeMillis();
            }
            else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(LinearLayout.VISIBLE);
            }}}catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the short EPG list with one "start - name" line for every program and returns the
     * first program as "start - end     name"; with no programs the list is emptied and null is
     * returned.
     */
    String updateShortEPG(final ChannelEPG epg) {

        String ret = null;
        Vector<ChannelEPG.Program> progArray = epg.getPrograms();
        epgAdapter.clear();
        int index = 0;
        for (ChannelEPG.Program prog : progArray) {
            String[] tmp = prog.time.split(" ");
            epgAdapter.add(prog.t_time_24+" - "+prog.name );
            if (index == 0) {
                ret = prog.t_time_24+" - "+prog.t_time_to_24+"     "+prog.name;
            }
            index++;
        }
        epgAdapter.notifyDataSetChanged();

        shortEPG.invalidate();
        return ret;
    }
    String timeStart, timeEnd;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    long curProgramDurationIs;
    /**
     * Updates the short list and the overlay fields from the first two programs only: index 0 is
     * the current program and index 1 the next. Fields whose data is missing are blanked, and the
     * progress bars are recomputed at the end.
     */
    String updateShortEPG2(final ChannelEPG epg) {

        String crntprgmName = null;
        String currentProgramDuration = null;
        String crntprgmDesc = null;
        String nxtProgramName = null;
        String nextPgrmDuration = null;
        String currentChannelProgram = null;
        String nextChannelProgram = null;


        Vector<ChannelEPG.Program> progArray = epg.getPrograms();
        epgAdapter.clear();
        int index = 0;
        for (ChannelEPG.Program prog : progArray) {
            // The loop stops after two programs, so longer guides do not grow the list.
            if(index>1){break;}
            epgAdapter.add(prog.t_time_24+" - "+prog.name );
            if (index == 0) {
                currentChannelProgram = prog.t_time_24+" - "+prog.t_time_to_24 +"     "+ prog.name;
                crntprgmName        =   prog.name;
                crntprgmDesc        =   prog.descr;
                currentProgramDuration  =   prog.t_time_24+" - "+prog.t_time_to_24;

            }
            if(1==index){
                nextChannelProgram   =   prog.name;
                nextPgrmDuration    =   prog.t_time_24+" - "+prog.t_time_to_24;
            }
            index++;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        // Without a current program the current fields are cleared and both bars return to 0.
        if( channelFullEpgProgram!=null && channelFullProgram!=null && curProgDateTime!=null &&
                crntprgmName!=null && currentProgramDuration!=null ){
            channelFullProgram.setText(crntprgmName);
            curProgDateTime.setText(currentProgramDuration);
            channelFullEpgProgram.setText(crntprgmName);
        }else {
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            channelFullEpgProgram.setText("");
            if(progressBar!=null)  progressBar.setProgress(0);
            if(progressBar2!=null) progressBar2.setProgress(0);
        }
        if(channelNextFullProgram!=null  && nextProgDateTime!=null && nextChannelProgram!=null && nextPgrmDuration!=null ){
            channelNextFullProgram.setText(nextChannelProgram);
            nextProgDateTime.setText(nextPgrmDuration);
        }else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }
        // this.currentChannelProgram is the TextView field, while the unqualified name is the
        // local string of the same name built in the loop.
        if( this.currentChannelProgram !=null && currentChannelProgram !=null ){
            this.currentChannelProgram.setText(currentChannelProgram);
        }else {
            this.currentChannelProgram.setText("");
        }
        if(channelFullEpgProgramDesc!=null && currentChannelDesc!=null && crntprgmDesc!=null){
            currentChannelDesc.setText(crntprgmDesc);
            channelFullEpgProgramDesc.setText(crntprgmDesc);
        }else {
            currentChannelDesc.setText("");
            channelFullEpgProgramDesc.setText("");
        }

        // setProgressBarPlease reads playingChannel.epg rather than the epg argument, so the bars
        // follow the playing channel.
        setProgressBarPlease();
        return currentChannelProgram;
    }



    /**
     * Computes how far the first program of the playing channel has run from clock strings in
     * "hh:mm aa" form and sets both bars; a start time that does not parse throws into the catch
     * and leaves the bars unchanged.
     */
    private void setProgressBarPlease(){
        try {
            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);

                timeEnd = simpleDateFormat.format(calendar.getTime());

                // Both strings are parsed with the same hour-and-minute pattern and so land on the
                // same base date; only the time of day takes part in the difference.
                java.util.Date inTime = simpleDateFormat.parse(timeStart);

                java.util.Date currentTime = simpleDateFormat.parse(timeEnd);

                // a program that started before midnight is measured across the day boundary
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    // Here the parsed start is later in the day than now, so start minus now is
                    // positive: start "11:30 PM" and now "12:15 AM" give 23 h 15 min, 83,700 s.
                    long difference = inTime.getTime() - currentTime.getTime();
                    // days is 0 because both times share a date; hours, min and sec just split the
                    // difference into clock parts, e.g. 2,700,000 ms into 0 h 45 min 0 s.
                    int days = (int) (difference / (1000 * 60 * 60 * 24));
                    int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                    int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                    long sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                    String current = hours + ":" + min + ":" + sec;

                    long totalDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                    // Subtracting from a full day turns the gap into time elapsed across midnight:
                    // 86,400 - 83,700 = 2,700 s, i.e. 45 minutes, passed on in milliseconds.
                    long middleDuration = (SECONDS_IN_A_DAY - totalDuration) * 1000;
                    // duration is taken in seconds and scaled to milliseconds, so it matches the
                    // elapsed value passed to getProgressPercentage.
                    curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                    int progress1 = (utils.getProgressPercentage(middleDuration, curProgramDurationIs));

                    progressBar.setProgress(progress1);
                    progressBar2.setProgress(progress1);
                } else {
                    // On the same side of midnight the elapsed time is simply now minus start,
                    // e.g. "08:30 PM" to "09:15 PM" gives 2,700 s.
                    long difference = currentTime.getTime() - inTime.getTime();
                    int days = (int) (difference / (1000 * 60 * 60 * 24));
                    int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                    int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                    long sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                    String current = hours + ":" + min + ":" + sec;

                    long totalDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                    curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;

                    int progress = (utils.getProgressPercentage(totalDuration * 1000, curProgramDurationIs));
                    progressBar.setProgress(progress);

                    progressBar2.setProgress(progress);

                }
                if (curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);
                    // The shown length is the duration in whole minutes, e.g. a duration of 5,400
                    // s displays "90 Min".
                    curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 86,400 seconds, used to wrap program times across midnight.
     */
    private static final long SECONDS_IN_A_DAY = 60 * 60 * 24;

    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Code 100 reloads the list if the categories are still empty; code 7 comes back from
     * TvGuideActivity, which was started only after stopping playback, so the playing channel is
     * restarted.
     */
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult req=" + reqCode + ", res=" + resultCode);

        if (reqCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }
         else if( reqCode == 7 ) {
            playChannel(playingChannel);
        }
    }

    /**
     * Runs every 100 ms after a category move; once 500 ms pass without another move it hides
     * sampleImg and opens the entry at indexIs, and until then it reschedules itself unless
     * dismissed.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
            if( SystemClock.uptimeMillis() - lastCatShowing > 500 ) {
                dismissCatInfoLayout = true;
                sampleImg.setVisibility(View.GONE);
                try {
                    if(indexIs==0){

                        favoriteClicked = false;
                        // List position 0 opens categories[0]; because position 1 is taken by
                        // favourites, later positions map to categories[n-1].
                        final Category selCat = ChannelManager.getCategories().get(0);
                        // A censored value of 0 opens the category directly, and any other value
                        // goes through the PIN dialog first.
                        if( selCat.getCensored( )==0 ) {

                            if (adapter == null) {
                                adapter = new MovieAdapter(ChannelsNewActivity3.this);
                            }
                            adapter.setCategory(selCat);
                            if( selCat.getTotalItems()==0 || selCat.getChannels().size()<selCat.getMaxPageItems() )
                                downloadMovieList(selCat, 0, 1);
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if( channelsCountTv!=null && selCat!=null ){
                                totalCategoryItems = selCat.getTotalItems();
                                channelsCountTv.setText("1 / "+totalCategoryItems);
                            }
                        }else{
                            showLockDialog(selCat);
                        }

                    }
                    else if(indexIs==1) {

                        // the second entry of the category list shows the favourites
                        try {
                            // Favourites mode clears the grid and the ChannelManager EPG list and
                            // channel cache, then rebuilds the list from the database for the
                            // connected server.
                            favoriteClicked = true;
                            chanList.setAdapter(null);
                            curFavChannels.clear();
                            ChannelManager.tvEpgChannels.clear();
                            Channel.clear();

                            if (favChDatabase != null) {
                                curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));

                                // The adapter is given curFavChannels itself, which is why later
                                // removals clear and refill that vector in place instead of
                                // replacing it.
                                customeFavoriteAdapter = new CustomGridFavoriteAdapter( ChannelsNewActivity3.this, R.layout.text_item8, curFavChannels);
                                customeFavoriteAdapter.notifyDataSetChanged( );
                                chanList.setAdapter(customeFavoriteAdapter);
                                if( channelsCountTv!=null && curFavChannels !=null ){
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("("+1+"/"+totalCategoryItems+")");
                                }

                            }

                        } catch (Exception TEx) {TEx.printStackTrace();}
                    }
                    else {

                        favoriteClicked = false;
                        // Selecting list position 5, for example, opens categories[4].
                        final Category selCat = ChannelManager.getCategories().get(indexIs - 1);
                        if (selCat.getCensored( ) == 0) {

                            if (adapter == null) {
                                adapter = new MovieAdapter(ChannelsNewActivity3.this);
                            }

                            adapter.setCategory(selCat);
                            if( selCat.getTotalItems()==0 || selCat.getChannels().size()<selCat.getMaxPageItems() )
                                downloadMovieList(selCat, 0, 1);
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if( channelsCountTv!=null && selCat!=null ){
                                totalCategoryItems = selCat.getTotalItems();
                                channelsCountTv.setText("1 / "+totalCategoryItems);
                            }
                        }else{

                            showLockDialog(selCat);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                // Another check is scheduled only while dismissCatInfoLayout is false, which a
                // completed debounce sets.
                if( !dismissCatInfoLayout ) new Handler().postDelayed(catInfoTimer, 100);
            }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Checks once a second and hides the channel overlay and the full EPG panel five seconds after
     * lastShowing; the info key sets dismissChannelInfoLayout so that a pending tick either hides
     * the overlay, if the five seconds have passed, or stops without rescheduling.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try{
                if( SystemClock.uptimeMillis() - lastShowing > 5*1000 ) {
                    dismissChannelInfoLayout = true;
                    if(channelInfo!=null)channelInfo.setVisibility(LinearLayout.GONE);
                    hideFullEpgLayout();
                } else {
                    if( !dismissChannelInfoLayout ) new Handler().postDelayed(channelInfoTimer, 1000);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets the shared connecting flag and always clears isConnectRead.
     */
    public void setConnecting(boolean b) {
        isConnecting = b;
        isConnectRead = false;
    }

    /**
     * Key handling: up, down and the channel keys switch channels only in fullscreen; menu changes
     * the aspect ratio in fullscreen and otherwise opens the option dialog; the EPG, info and
     * favourite keys act as described below; back leaves fullscreen or closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

           // Up moves to the next index in the list and down to the previous one.
           playNextChannel();
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {

           playPrevChannel();
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // left and right are handled by the key listeners of the lists
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        }
        else if( keyCode == KeyEvent.KEYCODE_MENU ) {

            if (isFullscreen) {
                // In fullscreen the menu key changes the aspect ratio of the video view.
                videoView.toggleAspectRatio();
            }else{
                try {
                if(chanList!=null && adapter!=null) {
                    Channel seltChannel;
                    if(favoriteClicked){
                        // getSelectedItemPosition returns -1 when nothing is highlighted; get then
                        // throws and the catch drops the key.
                        seltChannel = curFavChannels.get(chanList.getSelectedItemPosition());
                    }else{
                        seltChannel = (Channel) adapter.getCategory().getChannels().get(chanList.getSelectedItemPosition());

                    }
                    if( seltChannel!=null ) {
                        showTVOptionDialog(seltChannel);
                    }
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        else if (keyCode == Constants.epgCode) {

            try {
                if(selectedChannel!=null) {
                    // Playback is stopped before opening the guide; request code 7 makes
                    // onActivityResult restart the playing channel on return.
                    videoView.stopPlayback();
                    Intent myIntent = new Intent(ChannelsNewActivity3.this, TvGuideActivity.class);
                    myIntent.putExtra(ChannelsNewActivity3.CURRENT_CHANNEL,selectedChannel);
                    startActivityForResult(myIntent, 7);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if(keyCode == KeyEvent.KEYCODE_HOME)
        {
            finish();
        }
        else if (keyCode == Constants.infoCode) {
           // In fullscreen the info key cycles through three states: hidden shows the overlay with
           // the full EPG, overlay without EPG adds the EPG, and both shown hides both; each time
           // it shows something it sets dismissChannelInfoLayout.
           if(isFullscreen){
                if(channelInfo.getVisibility() == LinearLayout.GONE){
                    channelInfo.setVisibility(LinearLayout.VISIBLE);
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                }
                else{

                    if(channelFullEpgLayout!=null && channelFullEpgLayout.getVisibility()==LinearLayout.GONE){
                        showFullEpgLayout();
                        dismissChannelInfoLayout = true;
                    }
else{
                        channelInfo.setVisibility(LinearLayout.GONE);
                        hideFullEpgLayout();
                    }
                }
            }
        }
        else if(keyCode == Constants.favoriteCode)
        {

            try {
                // The favourite key needs a grid and a category adapter; in fullscreen it acts on
                // the playing channel, otherwise on the highlighted one.
                if(chanList!=null && adapter!=null) {
                    Channel seltChannel;
                    if(favoriteClicked){
                        seltChannel = curFavChannels.get(chanList.getSelectedItemPosition());
                    }else{
                        seltChannel = (Channel) adapter.getCategory().getChannels().get(chanList.getSelectedItemPosition());

                    }
                    if( seltChannel!=null ) {

                        if(isFullscreen) {
                            if (playingChannel != null) {
                                // In favourites mode the key removes the channel; otherwise it
                                // adds it unless the database already has that id for the server.
                                if (favoriteClicked) {
                                    try {
                                        if (favChDatabase != null) {
                                            favChDatabase.deleteFavChannel(playingChannel, Constants.connectedServerName);
                                            Toast that = Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG);
                                            that.show();
                                            curFavChannels.clear();
                                            curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            if( channelsCountTv!=null && curFavChannels !=null ){
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                            }
                                        }
                                    }catch (Exception e){e.printStackTrace();}

                                }
                                else {
                                    if (favChDatabase != null) {
                                        if (!favChDatabase.checkAlreadyExist(playingChannel.channelId(), Constants.connectedServerName)) {
                                            favChDatabase.insertCatData(playingChannel, Constants.connectedServerName);
                                            Toast that = Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG);
                                            that.show();
                                        }
                                        else {
                                            Toast that = Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG);
                                            that.show();
                                        }
                                    }

                                }
                            }
                        }else{

                            if (favoriteClicked) {
                                try {
                                    if (favChDatabase != null) {
                                        favChDatabase.deleteFavChannel(seltChannel, Constants.connectedServerName);
                                        Toast that = Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG);
                                        that.show();
                                        curFavChannels.clear();
                                        curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                        customeFavoriteAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        if( channelsCountTv!=null && curFavChannels !=null ){
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                        }
                                    }

                                }catch (Exception e){e.printStackTrace();}

                            }
                            else {
                                if (favChDatabase != null) {
                                    if (!favChDatabase.checkAlreadyExist(seltChannel.channelId(), Constants.connectedServerName)) {
                                        favChDatabase.insertCatData(seltChannel, Constants.connectedServerName);
                                        Toast that = Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG);
                                        that.show();
                                    }
                                    else {
                                        Toast that = Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG);
                                        that.show();
                                    }

                                }
                            }


                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
         }
        else if(keyCode== Constants.chUpCode) {
            if (isFullscreen)
                playNextChannel();
        }
        else if(keyCode== Constants.chDownCode)
        {
            if( isFullscreen ) playPrevChannel();
        }
        else if( keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if( isFullscreen ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    exitFullscreen();
                    // Returning true consumes back, so super does not close the activity while
                    // leaving fullscreen.
                    return true;
                }
            }
            // Back or home outside fullscreen closes the activity; the key is still passed on to
            // super below.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private Handler mHandler = new Handler();

    /**
     * Shows a three-button dialog for one grid channel: the favourites button adds or removes it
     * according to favoriteClicked, the guide button opens TvGuideActivity for it, and the close
     * button only dismisses.
     */
    private void showTVOptionDialog(final Channel curCh) {

        try{
            final Dialog dialog = new Dialog(ChannelsNewActivity3.this);
            LayoutInflater inflater = getLayoutInflater();
            final View view = inflater.inflate(R.layout.custom_tv_dialog, null);
            // The button from movies_button holds the favourites action, the one from
            // series_button opens the guide, and the one from cancel_button closes the dialog.
            Button cancelButton = view.findViewById(R.id.movies_button);
            Button okButton     = view.findViewById(R.id.series_button);
            Button back_button  = view.findViewById(R.id.cancel_button);
            if(favoriteClicked){
                cancelButton.setText("Remove From Favourites");
            }else{
                cancelButton.setText("Add To Favourites");
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setCancelable(false);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception ee){
                ee.printStackTrace();
            }

            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onLongClick = false;
                    if (dialog.isShowing()) {if(dialog!=null){dialog.dismiss();}}

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {




                    // Locked channels are refused with a toast and the dialog stays open.
                    if(curCh.isCensored()){
                        onLongClick = false;
                        Toast.makeText(ChannelsNewActivity3.this,"Cannot add lock channel to favorites.",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedChannelName = curCh.channelName();
                    selectedChannelNumber = String.valueOf(curCh.channelId());



                    if(favoriteClicked){
                        try {
                            if (favChDatabase != null) {
                                // Removal refreshes curFavChannels in place and resets the
                                // counter, the same way as the long-press dialog.
                                favChDatabase.deleteFavChannel(curCh, Constants.connectedServerName);
                                Toast that = Toast.makeText(ChannelsNewActivity3.this, "Removed From Favorites.", Toast.LENGTH_LONG);
                                that.show();
                                curFavChannels.clear();
                                curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                customeFavoriteAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                if( channelsCountTv!=null && curFavChannels !=null ){
                                    totalCategoryItems = curFavChannels.size();
                                    channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        if (favChDatabase != null) {
                            if (!favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                                favChDatabase.insertCatData(curCh, Constants.connectedServerName);
                                Toast that = Toast.makeText(ChannelsNewActivity3.this, "Added To Favorites.", Toast.LENGTH_LONG);
                                that.show();
                            }
                            else {
                                Toast that = Toast.makeText(ChannelsNewActivity3.this, "Already In Favorites.", Toast.LENGTH_LONG);
                                that.show();
                            }

                        }
                    }

                    if (dialog.isShowing()) {if(dialog!=null){dialog.dismiss();}}
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        onLongClick = false;

                        // Request code 7 makes onActivityResult replay the playing channel when
                        // the guide closes.
                        if(curCh!=null){
                            Intent myIntent = new Intent(ChannelsNewActivity3.this, TvGuideActivity.class);
                            myIntent.putExtra(ChannelsNewActivity3.CURRENT_CHANNEL,curCh);
                            startActivityForResult(myIntent, 7);
                        }

                        if (dialog.isShowing()) { if(dialog!=null){dialog.dismiss(); }  }
                    } catch (Exception e){e.printStackTrace();}

                }
            });
            dialog.show( );
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(LinearLayout.GONE);
        }
    }


    /**
     * Ticks every five seconds while the activity lives: it refetches the EPG when the first
     * program's end time equals the current minute, then recomputes both progress bars and the
     * duration label the same way as setProgressBarPlease.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if( playingChannel!=null && playingChannel.epg!=null ) {
                    if (!playingChannel.epg.programs.isEmpty()) {
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        // refresh the EPG once the current program has ended
                        if( playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(calendar.getTime()))) {
                            // The end-time match holds for the whole minute, so several ticks
                            // within that minute can each start a fetch.
                            Thread temp = new Thread( new ChannelsNewActivity3.FetchShortEpgRunnable2(ChannelsNewActivity3.this, ""+playingChannel.
                                    channelId(), playingChannel) );
                            temp.start();
                        }
                        // The start time must be in "hh:mm aa" form to parse; otherwise the catch
                        // skips this tick and the timer still reposts.
                        timeStart = String.valueOf( playingChannel.epg.programs.get(0).t_time);
                        timeEnd = simpleDateFormat.format(calendar.getTime());
                        java.util.Date inTime = simpleDateFormat.parse(timeStart);
                        java.util.Date currentTime = simpleDateFormat.parse(timeEnd);
                        if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                            long difference = inTime.getTime() - currentTime.getTime();
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            long sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                            String current = hours + ":" + min + ":" + sec;
                            long totalDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                            long middleDuration = (SECONDS_IN_A_DAY - totalDuration) * 1000;
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress2 = (utils.getProgressPercentage(middleDuration, curProgramDurationIs));
                            progressBar.setProgress(progress2);
                            progressBar2.setProgress(progress2);
                        } else {
                            long difference = currentTime.getTime() - inTime.getTime();
                            int days = (int) (difference / (1000 * 60 * 60 * 24));
                            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
                            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
                            long sec = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours) - (1000 * 60 * min)) / 1000;
                            String current = hours + ":" + min + ":" + sec;
                            long totalDuration = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;
                            curProgramDurationIs = playingChannel.epg.programs.get(0).duration * 1000;
                            int progress = (utils.getProgressPercentage(totalDuration * 1000, curProgramDurationIs));
                            progressBar.setProgress(progress);
                            progressBar2.setProgress(progress);
                        }
                        if (curProgramDuration != null) {
                            curProgramDuration.setVisibility(View.VISIBLE);
                            curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting stops once onDestroy has set destroying, so no further ticks are queued
            // after that.
            if(!destroying){
                new Handler().postDelayed(timerNumber, 5000);
            }

        }
    };



    /**
     * Fetches the short EPG for a highlighted channel on a worker thread, stores it on the
     * channel, and fills the short list only if that channel is still selectedChannel when the UI
     * thread runs; a null EPG is dropped.
     */
    class FetchShortEpgRunnable implements Runnable {
        ChannelsNewActivity3 context;
        String cmd;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable(ChannelsNewActivity3 ctx, String c, Channel chp) {
            context = ctx;
            cmd = c;
            ch  = chp;
        }

        public void run() {
            // The request uses the MAC, host and token currently held by StalkerThread.
            epg = StalkerProtocol.getShortEpg( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if( epg==null ) return;
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (ch == selectedChannel) updateShortEPG(epg);
                }
            });
        }
    }
    /**
     * Same fetch for the playing channel; the result goes to updateShortEPG2 only if the channel
     * is still playingChannel, so an answer for a channel that was left is stored but not shown.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        ChannelsNewActivity3 context;
        String cmd;
        ChannelEPG epg;
        Channel ch;

        public FetchShortEpgRunnable2(ChannelsNewActivity3 ctx, String c, Channel chp) {
            context = ctx;
            cmd = c;
            ch  = chp;
        }

        public void run() {
            epg = StalkerProtocol.getShortEpg( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if( epg==null ) return;
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (ch == playingChannel) updateShortEPG2(epg);
                }
            });
        }
    }
    /**
     * Obtains a temporary stream link on a worker thread, signing in again when needed, and hands
     * it to asyncTune on the UI thread only if the channel is still requestedChannel.
     */
    class AsyncTuneRunnable implements Runnable {
        ChannelsNewActivity3 context;
        String cmd;
        Channel ch;
        String streamUrl;

        public AsyncTuneRunnable(ChannelsNewActivity3 ctx, String c, Channel chp) {
            context = ctx;
            cmd = c;
            ch = chp;
        }

        public void run() {
            streamUrl = "";
            boolean needRetry = false;
            int totalTry = 0;
            do {
                // authenticate again when there is no token or the server answered 403
                if (needRetry || StalkerThread.getAuth() == null) {
                    // A fresh bearer token is stored before the profile check so that later calls
                    // use it; getProfiles returning 2 with stored credentials needs doAuth and a
                    // second check returning 0, and any other nonzero result stops with an empty
                    // link.
                    String auth = StalkerProtocol.getBearer( StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int p = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if( p==2 && StalkerThread.getActiveServer().isCredetialUsed() ) {
                        if( !StalkerProtocol.doAuth( StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer( ).getUsername( ), StalkerThread.getActiveServer( ).getPassword( ) )
                                || StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context)!=0 ) {
                            break;
                        }
                    }
                    else if( p!=0 ) {
                        break;
                    }
                }

                // urlRetry is reset for each round.
                streamUrl = StalkerProtocol.createTmpUrl( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                // Declared locally, so each round starts at 1 and the field of the same name is
                // left untouched.
                int urlRetry=1;
                // An empty link is requested up to twice more: call 2 raises urlRetry to 2, and
                // call 3 leaves the loop, so at most three calls per round.
                while (streamUrl.isEmpty()) {
                    streamUrl = StalkerProtocol.createTmpUrl( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                    if(urlRetry>1){
                        break;
                    }
                    urlRetry++;
                }

                // A 403 triggers one more round: totalTry becomes 1, which is below 2; after the
                // second round it becomes 2 and the loop ends.
                needRetry = StalkerProtocol.getLastError() == 403 && ++totalTry < 2;
            } while (needRetry);

            context.runOnUiThread(new Runnable() {
                public void run() {
                    // Even a failed or empty link is passed to asyncTune, which checks the
                    // protocol's last error before playing.
                    if (ch == context.requestedChannel) context.asyncTune(ch, streamUrl);
                }
            });
        }
    }
    public Channel getSelectedChannel() {
        return selectedChannel;
    }
    /**
     * Favourites for the connected server, shared with the favourites adapter; code that changes
     * it clears and refills it rather than replacing it.
     */
    Vector<Channel> curFavChannels = new Vector<Channel>();
    /**
     * One-based position of the highlighted grid cell, shown in the counter as position / total.
     */
    int selChannelPos=0;
    /**
     * Grid adapter for one category; getCount reports the category total rather than the loaded
     * count, so cells for channels not yet loaded exist, and showing or fetching one of them
     * requests the page that holds it.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        Category cat;
        private LayoutInflater inflater;
        int lastId = -1;

        public MovieAdapter(Context cx) {
            context = cx;
            inflater = (LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also sets currentCategory, which playNextChannel uses for its paging checks.
         */
        public void setCategory(Category selCat) {
            cat = selCat;
            currentCategory = selCat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastId() { return lastId; }
        @Override
        public int getCount() {
            // The count is the server total, e.g. 120 cells while only 28 channels are loaded.
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int position) {
            // Both branches below apply the same paging rule; a loaded position returns its
            // channel, and an unloaded one queues its page and returns null.
            if (position < 0) return null;
            if( cat.getId().equalsIgnoreCase("*") ) {
                if(( position>=cat.getChannels().size()) && (position<cat.getTotalItems()) ) {
                    // The page is the position divided by the page size: with 14 per page,
                    // position 30 falls on page 2 and pages 2 to 3 are requested.
                    int currentPage = position/cat.getMaxPageItems();
                    downloadMovieList(cat, currentPage, (currentPage+1));
                    return null;
                }
                return cat.getChannels().get(position);
            }
            if(( position>=cat.getChannels().size()) && (position<cat.getTotalItems()) ) {
                int currentPage = position/cat.getMaxPageItems();
                downloadMovieList(cat, currentPage, (currentPage+1));
                return null;
            }
            return cat.getChannels().get(position);
        }



        @Override
        public long getItemId(int position) {
            // lastId remembers the last position asked for; onMovieListDownloaded restores it as
            // the selection on SDK levels below 19, where the adapter is reset after each page.
            lastId = position;
            if( Build.VERSION.SDK_INT < 19 ) {
                Channel curCh = (Channel)getItem(lastId);
            }
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            TextView label2;
            ImageView imageView, clockImageView;
            int page;

            // Recycled cells are reused, and the name, timeshift clock and logo are set again for
            // each loaded position.
            if (cv == null) cv = inflater.inflate(R.layout.text_item8, parent, false);
            label2 = (TextView)cv.findViewById(R.id.chan_name);
            imageView = (ImageView) cv.findViewById(R.id.chan_logo);
            clockImageView = (ImageView) cv.findViewById(R.id.timeshift_clock);

            if( cat.getId().equalsIgnoreCase("*") ) {
                // An unloaded position shows an empty name and queues its page, e.g. position 45
                // with 14 per page requests pages 3 to 4; downloadMovieList drops the duplicates
                // that repeated redraws produce.
                if(( position>=cat.getChannels().size()) && (position<cat.getTotalItems()) ) {
                    page = position/cat.getMaxPageItems();
                    downloadMovieList(cat, page, (page+1));
                    label2.setText("");
                    return cv;
                }
                Channel curCh = cat.getChannels().get(position);
                // Loaded cells read "number  name", e.g. "12  News".
                label2.setText( curCh.channelNumber( )+"  " + curCh.channelName());
                if(!curCh.getArchive().equals("0")){
                    clockImageView.setVisibility(View.VISIBLE);
                }
                else{
                    clockImageView.setVisibility(View.GONE);
                }

                try {
                    if (curCh.logoUrl().isEmpty()) {
                        Picasso.with(ChannelsNewActivity3.this)
                                .load(R.drawable.placefinal2)
                                .into(imageView);
                    } else {
                        Picasso.with(ChannelsNewActivity3.this).load(curCh.logoUrl())
                                .placeholder(R.drawable.placefinal2)
                                .into(imageView);
                    }
                }catch(Exception ee){
                    ee.printStackTrace();
                }
                return cv;
            }
            if(( position>=cat.getChannels().size()) && (position<cat.getTotalItems()) ) {
                page = position/cat.getMaxPageItems();
                downloadMovieList(cat, page, (page+1));
                label2.setText("");
                return cv;
            }
            Channel curCh = cat.getChannels().get(position);
            label2.setText(curCh.channelNumber()+"  " + curCh.channelName());
            if(!curCh.getArchive().equals("0")){
                clockImageView.setVisibility(View.VISIBLE);
            }
            else{
                clockImageView.setVisibility(View.GONE);
            }
            try {
                if (curCh.logoUrl().isEmpty()) {
                    Picasso.with(ChannelsNewActivity3.this)
                            .load(R.drawable.placefinal2)
                            .into(imageView);
                } else {
                    Picasso.with(ChannelsNewActivity3.this).load(curCh.logoUrl())
                            .placeholder(R.drawable.placefinal2)
                            .into(imageView);
                }
            }catch(Exception ee){
                ee.printStackTrace();
            }
            return cv;
        }
    }


    /**
     * Plays the temporary link from AsyncTuneRunnable only when the protocol's last error is 0; on
     * success it sets playingChannel, honours the fullscreen request, fetches the EPG without the
     * five-minute cache check and sends the play log.
     */
    public void asyncTune(Channel selCh, String cmd) {
        if (StalkerProtocol.getLastError() == 0) {
            if( videoView.isPlaying()) videoView.stopPlayback();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

            videoView.setVideoURI(Uri.parse(cmd), headers);
            videoView.start( );

            playingChannel = selCh;
            if (playInFullscreen) enterFullscreen();
            Thread temp = new Thread( new ChannelsNewActivity3.FetchShortEpgRunnable2( ChannelsNewActivity3.this, "" + selCh.channelId( ), selCh ) );
            temp.start();

            try{
                new setLogPlayTask( ).execute(selCh.channelId(), selCh.getChannelLinkId() );
            }catch (Exception r){
                r.printStackTrace( );
            }
        }
        // The fullscreen request is cleared whether or not the stream started.
        playInFullscreen = false;
    }

    /**
     * One queued page request for a category; start and end are the page range passed to the
     * server.
     */
    class DownloadItem {
        public Category cat;
        public int start, end;
        public DownloadItem(Category m, int f, int t) {
            cat = m;
            start = f;
            end   = t;
        }

        @Override
        public boolean equals(Object o) {
            if( o instanceof DownloadItem ) {
                DownloadItem obj = (DownloadItem)o;
                // Two requests with null categories are equal whatever their pages, so (null, 0,
                // 1) and (null, 2, 3) count as the same item.
                if( ( obj.cat==null && cat==null) ) {
                    return true;
                }
                if (obj.cat != null && cat != null) {
                    // Otherwise equality needs the same category id, ignoring case, and the same
                    // start and end, e.g. pages 2 to 3 and 3 to 4 of one category are different
                    // items.
                    if (obj.cat.getId().equalsIgnoreCase(cat.getId())) {
                        if( obj.start == start && obj.end == end ) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
    /**
     * FIFO queue of page requests; the head stays in the list while its task runs and is removed
     * in onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    Category movieSearchList = new Category();
    String searchedMovie;
    String abcMovie;

    /**
     * Appends a request unless an equal one, including the one running, is already queued, and
     * then tries to start the next download.
     */
    public void downloadMovieList(Category selCat, int from, int to) {
        DownloadItem listReq = new DownloadItem(selCat, from, to);
        boolean alreadyInList = false;
        for( DownloadItem item : downloads ) {
            if( item.equals( listReq ) ) {
                alreadyInList = true;
                Log.d("downloads", "found same download item "+from+" "+to);
                break;
            }
        }
        if( !alreadyInList ) downloads.add( listReq );

        dequeueDownload();
    }

    boolean gettingMovieList;
    /**
     * Starts the head request unless the queue is empty or a download is running, so only one
     * DownloadMovieList runs at a time.
     */
    void dequeueDownload() {
        if( downloads.isEmpty() ) return;
        if( gettingMovieList ) return;
        DownloadItem req = downloads.get(0);
        gettingMovieList = true;

        if( currentDownloadTask!=null ) {
            // Cancel only sets the old task's flag, which stops its sign-in retry loop.
            currentDownloadTask.Cancel();
        }
        currentDownloadTask = new ChannelsNewActivity3.DownloadMovieList( ChannelsNewActivity3.this, req.cat, req.start, req.end);
        currentDownloadTask.execute();
    }

    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    int totalCategoryItems;
    @Override
    public void onDestroy() {
        // destroying stops timerNumber and makes a late onMovieListDownloaded return at once.
        destroying = true;
        if( currentDownloadTask!=null ) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if( currentDownloadThread!=null && currentDownloadThread.isAlive() ) currentDownloadThread.stop();
        currentDownloadThread = null;
        if( videoView.isPlaying() ) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Runs on the UI thread when a download task ends; it refreshes the counter and the grid, pops
     * the queue head, starts the next request, and then reports a nonzero protocol error in a
     * dialog whose dismissal closes the activity.
     */
    public void onMovieListDownloaded(Category selCat) {
        if( destroying ) return;
        try {
            if( channelsCountTv!=null ){
                channelsCountTv.setText(selChannelPos+" / "+totalCategoryItems);
            }
            if (adapter == null) {
                // Without an adapter the grid opens the first category when none was given; if
                // there are no categories, the grid stays empty.
                if (selCat == null && !ChannelManager.getCategories().isEmpty()) {
                    selCat = ChannelManager.getCategories().get(0);
                }
                if (selCat != null) {
                    adapter = new MovieAdapter(ChannelsNewActivity3.this);
                    adapter.setCategory(selCat);
                    chanList.setAdapter(adapter);
                }
            } else {

                adapter.notifyDataSetChanged();

                // Below SDK 19 the adapter is set again and the last requested position selected;
                // newer levels only invalidate the grid.
                if (Build.VERSION.SDK_INT < 19) {
                    int lastId = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastId);
                } else {
                    chanList.invalidate();
                }
            }

            // The head is popped and the busy flag cleared before the next request starts, which
            // keeps the queue moving even when the task failed or returned early.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();

            if (StalkerProtocol.getLastError() != 0) {
                // An error dialog that is already showing is not stacked with another.
                if( (errorDialog!=null) && (errorDialog.isShowing()) ) return;
                // A stalkerProtocolStatus of 1 shows the account message; any other status shows
                // the connection message.
                if(Constants.stalkerProtocolStatus == 1){
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling the dialog also dismisses it, which runs the
                                    // dismiss listener and closes the activity.
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }else{
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Error ");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                }
                try{
                    errorDialog.show();
                }catch (Exception e){e.printStackTrace();}
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    AlertDialog errorDialog = null;
    boolean catsListEmpty = true;

    /**
     * Called from the task's progress step after the genres are stored: the first call fills the
     * category list and focuses its first entry; later calls create the grid adapter if missing or
     * refresh it while a download runs.
     */
    public void onMoviesListUpdate(Category selCat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter4(ChannelsNewActivity3.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        }
        else {
            if (selCat == null) {
                // Without a category the first stored category is used.
                selCat = ChannelManager.getCategories().get(0);
            }
            if( (adapter == null) && (selCat!=null) ) {
                adapter = new MovieAdapter(ChannelsNewActivity3.this);
                adapter.setCategory(selCat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            else if( adapter!=null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int lastId = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastId);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }


    /**
     * Background download of one queued request: it signs in again if needed, then loads the
     * requested pages of a category, or, with no category, loads the genre list, publishes it and
     * loads pages of the first category.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        ChannelsNewActivity3 context;
        Category selCat;
        int fromPage, toPage;
        boolean canceled;
        public void Cancel() { canceled = true; }

        public DownloadMovieList(ChannelsNewActivity3 ctx, Category m, int from, int to) {
            context = ctx;
            fromPage = from;
            toPage   = to;
            selCat = m;
        }

        @Override
        protected String doInBackground(String... args) {
            // The busy flag is set again here, in addition to dequeueDownload, and stays set until
            // onMovieListDownloaded clears it.
            context.gettingMovieList = true;
            boolean needRetry = false;
            int totalTry = 0;

            do {
                // Sign-in follows the same rules as AsyncTuneRunnable, but any failure returns at
                // once; onPostExecute still runs and pops the queue head.
                if (needRetry || StalkerThread.getAuth() == null) {

                    String auth = StalkerProtocol.getBearer( StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth( auth);

                    int p = StalkerProtocol.getProfiles( StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if( p==2 && StalkerThread.getActiveServer().isCredetialUsed() ) {
                        if( !StalkerProtocol.doAuth( StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer( ).getUsername( ), StalkerThread.getActiveServer( ).getPassword( ) ) ) {
                            return null;
                        }
                        if(StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context)!=0) return null;
                    }
                    else if( p!=0 ) {

                        return null;
                    }
                }
                if (selCat != null) {

                    // An empty page is requested up to four more times: the counter reaches 4 on
                    // the fifth call and the loop ends, so at most five calls.
                    Vector<Channel> kidsList = StalkerProtocol.getChannelsOfCat( StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), selCat, fromPage, toPage);
                    channelsRetry1=1;
                    while (kidsList.isEmpty()){
                        kidsList = StalkerProtocol.getChannelsOfCat( StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), selCat, fromPage, toPage);
                        if(channelsRetry1>3){
                            break;
                        }
                        channelsRetry1++;
                    }
                    try{
                        // totalCategoryItems is taken from the category after the pages have been
                        // fetched.
                        totalCategoryItems = selCat.getTotalItems();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    selCat.getTitle().equalsIgnoreCase("ALL");
                }
                else {
                    // no category yet: load the category list first, then the first category
                    Vector<Category> temp = StalkerProtocol.getGenres( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    // A 403 on the genre request allows up to three rounds: totalTry goes 1, 2, 3
                    // and the check fails on the third.
                    needRetry = StalkerProtocol.getLastError() == 403 && ++totalTry < 3;

                    if (!temp.isEmpty( )) {
                        ChannelManager.updateCategories( temp, ChannelsNewActivity3.this);
                        // publishProgress makes onMoviesListUpdate fill the category list on the
                        // UI thread while the first category's channels are still loading.
                        publishProgress( args);
                        Vector<Channel> kidsList = StalkerProtocol.getChannelsOfCat( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth( ), (Category)ChannelManager.getCategories( ).get( 0 ), fromPage, toPage);
                        channelsRetry=1;
                        while (kidsList.isEmpty()){
                            kidsList = StalkerProtocol.getChannelsOfCat( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth( ), (Category)ChannelManager.getCategories( ).get( 0 ), fromPage, toPage);
                            if(channelsRetry>3){
                                break;
                            }
                            channelsRetry++;
                        }
                        try{
                            totalCategoryItems = ((Category)ChannelManager.getCategories( ).get( 0 )).getTotalItems();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // After a non-empty genre list the task ends without another round; with
                        // an empty one it loops only on a 403 while not cancelled.
                        return null;
                    }
                }
            } while (needRetry && !canceled);

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args) {
            onMoviesListUpdate( selCat );
        }

        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded( selCat );
        }
    }

    public boolean isGettingMovieList() { return gettingMovieList; }

    /**
     * Playback stops whenever the activity pauses, and the server gets a stop log. Coming back
     * from the guide resumes through onActivityResult, and a replay that came due while away
     * runs on resume.
     */
    protected void onPause() {
        super.onPause();
        // While paused is set, replayRunnable defers any replay to onResume instead of starting a
        // stream in the background.
        paused = true;
        try {
            if(videoView!=null){videoView.stopPlayback();}
            new setLogStopTask( ).execute();
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A replay deferred during the pause restarts playingChannel here and clears the flag, so
        // it runs once.
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(playingChannel);
        }
    }
    /**
     * Sends the stop log on a background thread with the current MAC, host and token; errors are
     * only printed.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... Params) {
            try{
                StalkerProtocol.setTvStopLog( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            }catch (Exception e){
                e.printStackTrace( );
            }
            return "";
        }

    }

    /**
     * Sends the play log in the background; the first parameter is the channel id and the second
     * the channel link id, in the order playChannel and asyncTune pass them.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... Params) {
            try{
                StalkerProtocol.setTvPlayLog( StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), Params[0], Params[1]);
            }catch (Exception e){
                e.printStackTrace( );
            }


            return "";
        }

    }
}
