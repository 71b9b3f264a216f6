/*
 * Plays live TV channels in an IjkVideoView next to a category list and a channel list, and
 * switches the video between a small preview box and fullscreen. Choosing a category fills the
 * shared currentChannels vector, which backs channelsOneAdapter: position 0 gives favourites from
 * PlayerFavoriteDB, and any other position p gives ChannelManager1.liveCategories entry p-1.
 * Playing a channel builds a live URL and resolves one redirect on a worker thread in
 * AsyncTuneRunnable. The result goes back to playStream on the UI thread, and only the newest
 * tune, matched by the tuneSeq counter, is started. Player callbacks post replayRunnable on
 * reconnectHandler to retune after errors, completion or long buffering. Self-reposting Runnables
 * hide overlays after a timeout, settle category selection and refresh the clock.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter2;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapterTv;
import com.s9h.megatv.Adapter.ChannelsOneAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Most fields are package-private and are read by the anonymous listeners and Runnables inside
 * onCreate. The timer state fields near the end of the class (lastShowing, lastCatShowing, the
 * dismiss flags, onLongClick, favoriteClicked) are used by methods declared above them.
 */
public class IjkClassicTvPlayerActivity extends AppCompatActivity {
    private static final String TAG = "IjkClassicTvPlayerAct";
    int backwardTime;
    int forwardTime;
    private SeekBar progressBar2;
    /**
     * Set in onPrepared to the decoded frame size as "width * height", for example "1920 * 1080",
     * and shown in channelResolutionTv.
     */
    String videoResolutionIs;
    DisplayMetrics metrics;
    /**
     * Set to true just before EpgListingsActivity is launched, so onRestart does not retune when
     * the user comes back from it. onActivityResult clears the flag and retunes itself.
     */
    boolean isInCatchup;

    /**
     * Static, so the queue of channel indices filled by loadExitScreenEpgChunkPlease is shared by
     * every instance of this activity.
     */
    public static Queue<Integer> m3uTvEpgChannels = new LinkedList<Integer>();
    /**
     * False until the category list reports its first selection. That first event, caused by
     * setSelection(1) in loadFreshChannelsPlease, only updates the labels and does not start the
     * delayed category load.
     */
    boolean execOncePlease;
    String sPassword;
    String sUserName;
    TextView currentChannelProgram;
    TextView currentChannelDesc;
    TextView channelFullProgram;
    TextView channelNextFullProgram;
    TextView curProgDateTime;
    TextView nextProgDateTime;
    TextView channelFullEpgProgram;
    TextView channelFullEpgProgramDesc;
    TextView curProgramDuration;
    /**
     * Static and created only while null, so later instances of the activity reuse the database
     * helper made by the first one.
     */
    static PlayerFavoriteDB fav=null;
    /**
     * Index into currentChannels of the channel last started from the list, and -1 before any
     * start. Changing category does not reset it, so it always refers to whatever list
     * currentChannels holds at that moment.
     */
    int playingChannelIndex = -1;
    /**
     * Screen size from onCreate, snapped to 1080/720 high and 1920/1280 wide when the raw value
     * lies near those sizes.
     */
    static int displayHeight, displayWidth;
    private Utilities utils;
    private SeekBar progressBar;
    TextView forwardTimeTV;
    ImageView timeShiftLogoImg;
    LinearLayout For_Back_Layout;
    TextView chanFullCategory;
    IjkVideoView videoView;
    ChannelsOneAdapter channelsOneAdapter;
    JSONParser jParser = new JSONParser();
    /**
     * The one Vector handed to channelsOneAdapter. Every category change clears and refills this
     * same object and then calls notifyDataSetChanged. Assigning a new Vector to the field would
     * leave the adapter showing the old one.
     */
    Vector<LiveChannels> currentChannels = new Vector<LiveChannels>();

    protected boolean isFullscreen;
    boolean tabletSize;
    boolean destroying;
    boolean playInFullscreen;
    ListView catsList;
    ListView chanList;
    RelativeLayout catListLayout;
    RelativeLayout chanListLayout;
    ImageView sampleImg;
    TextView chanCategory;
    TextView channelsCountTv;
    ImageView timeShiftLogo;
    TextView currentChannelText;
    TextView channelFullText;
    ImageView channelFullLogo;
    TextView channelsQuality;
    TextView channelResolutionTv;
    View channelInfo;
    RelativeLayout videoViewRL;
    TextView vodDateTv;
    LinearLayout channelFullEpgLayout;

    /**
     * Created while the activity is constructed on the main thread, so its callbacks run there. It
     * holds at most the pending replayRunnable retune, and the code cancels that retune by object
     * identity.
     */
    Handler reconnectHandler = new Handler();
    boolean isErrorOccured;
    boolean isZappingBlack;

    AlertDialog downDialog;
    int totalCategoryItems;
    int indexIs;
    /**
     * A single shared instance, so removeCallbacks(replayRunnable) in playChannel, onPause and the
     * buffering-end handler cancels every pending retune whichever path posted it.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    LiveChannels playingChannel, selectedChannel;
    /**
     * Generation counter for tunes. playChannel and onPause increment it, and an AsyncTuneRunnable
     * only starts playback if its copied value still equals this field.
     */
    int tuneSeq;

    /**
     * When true, exitFullscreen skips restoring the channel list selection and building the EPG
     * chunk. exitFullscreen resets it to false on every exit.
     */
    private boolean goTofullScreenByKeyPad = false;

    boolean authenticateAdult = true;
    RelativeLayout mainBack;

    /**
     * Builds the screen in a fixed order: window flags, then view lookups, then the favourites
     * database, then the player listeners, then the list listeners. loadFreshChannelsPlease runs
     * in the middle of that order to load the first category and start playing its first channel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from a boolean resource, so its value depends on the resource qualifiers of the
        // device.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " "
                + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // Smart-TV devices, as judged by HomeActivity.isItSmartTv from the UI mode and the
        // density, get their own layout. The same test picks the category adapter, the row layout
        // and the preview box size later on.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_ijk_classic_tv_player_tv);
        } else {
            setContentView(R.layout.activity_ijk_classic_tv_player);
        }


        // Both branches keep the screen on and request fullscreen. Only the tablet branch also
        // changes the system UI visibility and hides both the framework and the app action bars.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar action = getActionBar();
            if (action != null)
                action.hide();
            hideActionBar();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The background image is loaded asynchronously through Glide into a CustomTarget. The
        // settings colour is shown while it loads and if it fails. onLoadCleared does nothing, so
        // the last background stays in place.
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            Glide.with(this).load(R.drawable.channel_list_background1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(IjkClassicTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(IjkClassicTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            // Reached if Glide throws synchronously. mainBack was already found by then, so the
            // plain colour is applied instead.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        Log.d(TAG, "metrics density: " + density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getting the height and width
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        // Snaps heights near common panel sizes. For example, 1200 becomes 1080 and 768 becomes
        // 720. Values outside both ranges are kept as they are, so 1440 stays 1440 and 1000 stays
        // 1000.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for the width. For example, 1950 becomes 1920 and 1300 becomes 1280, while
        // 1366 stays 1366 because it is above 1349.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        this.currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelsCountTv = (TextView) findViewById(R.id.channels_count);
        this.timeShiftLogoImg = (ImageView) findViewById(R.id.timeshift_clock_img);

        this.channelInfo = findViewById(R.id.channel_info_layout);
        this.channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelFullText = (TextView) findViewById(R.id.channel_full_name);
        this.channelFullProgram = (TextView) findViewById(R.id.channel_full_program);

        this.chanCategory = (TextView) findViewById(R.id.channels_category);
        chanFullCategory = (TextView) findViewById(R.id.channels_full_category);
        this.channelsQuality = (TextView) findViewById(R.id.channels_quality);

        this.channelFullEpgProgram = (TextView) findViewById(R.id.channel_full_epg_cur_program);
        this.channelFullEpgProgramDesc = (TextView) findViewById(R.id.channel_full_epg_cur_program_desc);

        this.currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        this.currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);

        this.curProgDateTime = (TextView) findViewById(R.id.current_program_date_time);
        this.channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        this.nextProgDateTime = (TextView) findViewById(R.id.next_program_date_time);
        this.curProgramDuration = (TextView) findViewById(R.id.cur_prog_duration);

        // The full EPG panel starts hidden and is only shown by the info key while in fullscreen.
        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        channelFullEpgLayout.setVisibility(View.GONE);
        // Both progress bars work on a 0..100 scale. playChannel resets progressBar2 to 0 for each
        // new channel.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        utils = new Utilities();

        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        forwardTimeTV = (TextView) findViewById(R.id.sec_forward);
        For_Back_Layout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        For_Back_Layout.setVisibility(View.GONE);


        // The rest of the setup runs inside one try block. An exception at any step leaves every
        // later listener unregistered and the activity only partly wired.
        try {
            authenticateAdult = true;
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;
            isInCatchup = false;
            // The credentials are copied when the activity is created. makeLiveUrl uses these
            // copies, so a later change to Constants is only seen after the activity is recreated.
            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;

            favoriteClicked = false;
            execOncePlease = false;
            if (fav == null) {
                 fav = new PlayerFavoriteDB(this);
            }
            // Called with "no" because channelsOneAdapter is still null at this point. Only the
            // "yes" flag touches the adapter.
            updateFavouriteChNameList("no");

            videoView = (IjkVideoView) findViewById(R.id.video_window);

            // In preview mode the video view must not take D-pad focus, so that focus stays on the
            // two lists. enterFullscreen makes it focusable and exitFullscreen reverses that.
            videoView.clearFocus();
            videoView.setFocusable(false);
            // Runs each time a stream is prepared. It shows the resolution and a quality label,
            // and then registers the info listener on that player instance, so every new stream
            // gets its own buffering watchdog.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (channelResolutionTv != null) {
                            videoResolutionIs = mp.getVideoWidth() + " * " + mp.getVideoHeight();
                            channelResolutionTv.setText(videoResolutionIs);
                        }
                        try {
                            // The quality label comes from StalkerProtocol.getChannelQuality using
                            // only the video width. "  HEVC" is appended when the playing
                            // channel's name contains HEVC, and that check is case-sensitive.
                            String quality = StalkerProtocol.getChannelQuality(mp.getVideoWidth());
                            if (playingChannel.getName().contains("HEVC")) {
                                quality += "  HEVC";
                            }

                            channelsQuality.setText(quality);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Acts as a buffering watchdog. When buffering starts, a retune is scheduled
                    // 20 s later. When rendering starts or buffering ends, that retune is
                    // cancelled. A stall that lasts longer than 20 s therefore replays the
                    // channel.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    // Handler access is wrapped in runOnUiThread so
                                    // reconnectHandler is always used from the UI thread,
                                    // whichever thread delivers the info event.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            reconnectHandler.removeCallbacks(replayRunnable);
                                        }
                                    });
                                    break;
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    // reconnect if buffering does not end in time
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            reconnectHandler.postDelayed(replayRunnable, 20000);
                                        }
                                    });
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            // Returning false marks the info event as not consumed.
                            return false;
                        }
                    });
                }
            });
            // On a playback error the code flags the error, schedules a retune after 4 s, flashes
            // the channel info overlay for 2 s if it was hidden, and hides the action bar again
            // after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // isErrorOccured stops onCompletion from posting a second, 200 ms retune after
                    // an error. playChannel clears the flag on the next tune.
                    isErrorOccured = true;
                    reconnectHandler.postDelayed(replayRunnable, 4000);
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
                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideActionBar();
                                }
                            }, 3000);
                        }
                    });

                    return false;
                }
            });
            // A live stream that ends without an error is retuned after 200 ms. An ending that
            // follows an error relies on the 4 s retune already posted by onError.
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + isErrorOccured);
                    if (!isErrorOccured) {
                        reconnectHandler.postDelayed(replayRunnable, 200);
                    }
                }
            });

            // Only reachable in fullscreen or on touch, since the view is not focusable in
            // preview. A tap toggles between fullscreen and the preview box.
            videoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            catsList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            chanListLayout = (RelativeLayout) findViewById(R.id.chan_list_layout);
            sampleImg = (ImageView) findViewById(R.id.sample_img);

            channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);

            timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
            videoViewRL = (RelativeLayout) findViewById(R.id.video_view_rl);

            isZappingBlack = false;
            // Shows the time and the long date in the pattern "HH:mm | EEEE, dd. MMMM yyyy".
            // setDateTime then refreshes it every 20 s until the activity is destroyed.
            try {
                vodDateTv = (TextView) findViewById(R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                vodDateTv.setText(df1.format(c.getTime()) + " | " + df2.format(c.getTime()));
                new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final int sdk = Build.VERSION.SDK_INT;

            // D-pad right on the category list moves focus to the first channel and hides the
            // category panel with its animations. Returning false still lets the default key
            // handling run.
            catsList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {

                                Log.d(TAG, "onKey: calls");
                                chanList.setSelection(0);
                                chanList.requestFocus();
                                catListLayout.setVisibility(View.GONE);
                                Animation catListDownAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                chanListLayout.startAnimation(catListDownAnim1);

                                Animation catListDownAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(catListDownAnim2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });

            // D-pad right on the channel list opens EpgListingsActivity for the highlighted
            // channel.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (selectedChannel != null) {

                                    isInCatchup = true;
                                    Log.d(TAG, "onKey: calls " + selectedChannel.getTvArchiveDuration() + " " + selectedChannel.getStreamId());

                                    // The archive duration string is read as days and passed on in
                                    // hours. For example, "3" becomes 72. A non-numeric value
                                    // throws, the catch swallows it, and nothing is launched.
                                    int days = Integer.parseInt(selectedChannel.getTvArchiveDuration()) * 24;
                                    Intent xModal = new Intent(IjkClassicTvPlayerActivity.this, EpgListingsActivity.class);
                                    xModal.putExtra("chid", selectedChannel.getStreamId());
                                    xModal.putExtra("duration", days);
                                    xModal.putExtra("logo", selectedChannel.getStreamIcon());
                                    // Request code 12219 is the value onActivityResult matches to
                                    // clear isInCatchup and retune.
                                    startActivityForResult(xModal, 12219);


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        event.getAction();
                    }

                    return false;
                }
            });
            currentChannels.clear();

            // Category adapter position 0 is treated as Favourites everywhere else in this class.
            // Position p stands for ChannelManager1.liveCategories.get(p - 1).
            if (HomeActivity.isItSmartTv(uiModeManager, displayMetrics.densityDpi)) {
                catsList.setAdapter(new ChannelCustomArrayAdapterTv(this,
                        ChannelManager1.getLiveCatString(this)));
            } else {
                catsList.setAdapter(new ChannelCustomArrayAdapter2(this,
                        ChannelManager1.getLiveCatString(this)));
            }
            Log.d(TAG, "Fresh Load: 5");
            loadFreshChannelsPlease();

            // Category selection debounces D-pad scrolling. The labels update at once, but the
            // channels load only after the selection has stayed put for 500 ms, which catInfoTimer
            // checks every 100 ms.
            catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");
                        TextView txtView = (TextView) view.findViewById(R.id.cat_name);
                        if (txtView != null && chanCategory != null && chanFullCategory != null) {
                            // Position 0 is always labelled Favourite, whatever text its row view
                            // shows.
                            if (pos == 0) {
                                chanCategory.setText(" | Favourite");
                                chanFullCategory.setText("Group |  Favourite");
                            } else {
                                chanCategory.setText(" | " + txtView.getText().toString());
                                chanFullCategory.setText("Group | " + txtView.getText().toString());
                            }
                        }

                        if (execOncePlease) {
                            indexIs = pos;
                            // sampleImg doubles as a marker that catInfoTimer is already polling.
                            // If it is visible, the code only pushes the settle time forward. For
                            // example, moving every 200 ms keeps the load from happening until 500
                            // ms after the last move.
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

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // A click after a long press is ignored while onLongClick is set. A click in
            // fullscreen only leaves fullscreen.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        } else {
                            if (onLongClick) {
                                return;
                            }
                            LiveChannels chan = currentChannels.get(position);
                            // The row counts as the playing channel when the numbers match,
                            // ignoring case, and the playing name contains the row name, ignoring
                            // case. It also counts when the names are equal, ignoring case. For
                            // example, playing "5"/"News HD" matches a clicked row "5"/"news".
                            if (chan != null && playingChannel != null && ((playingChannel.getNum() != null &&
                                    playingChannel.getNum().equalsIgnoreCase(chan.getNum()) &&
                                    playingChannel.getName().toLowerCase().contains(chan.getName().toLowerCase()))
                                    || playingChannel.getName().equalsIgnoreCase(chan.getName()))) {
                                // Clicking the playing channel enlarges it if it is running, or
                                // restarts the paused view otherwise, instead of retuning it.
                                if (videoView.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    videoView.start();
                                }
                            } else {
                                Log.d("PlayerDebug", "ijkVideoView Starts ");
                                // Recorded before playChannel so playNextChannel, playPrevChannel
                                // and exitFullscreen work from this row.
                                playingChannelIndex = position;
                                LiveChannels channel = currentChannels.get(position);
                                playChannel(channel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Highlighting a row, without clicking it, stores it as selectedChannel for the EPG
            // key. It also updates the 1-based counter, so position 4 of 30 shows "(5 / 30)", and
            // shows the timeshift icon unless the archive flag is "0".
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        LiveChannels chan = currentChannels.get(pos);
                        selectedChannel = chan;


                        try {
                            selChannelPos = pos + 1;

                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // show the timeshift icon for channels with an archive
                        if (selectedChannel != null) {
                            if (timeShiftLogoImg != null) {
                                if (selectedChannel.getTvArchive().equals("0")) {
                                    timeShiftLogoImg.setVisibility(View.GONE);
                                } else {
                                    timeShiftLogoImg.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        currentChannelText.setText(chan.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Returning false does not consume the long press, so a normal click may follow it.
            // onLongClick stays true until a dialog button clears it, and the click listener
            // checks that flag.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                    Log.d("PlayerDebug", "long click pressed");
                    onLongClick = true;
                    LiveChannels chan = currentChannels.get(position);
                    selectedChannelName = chan.getName();
                    final Dialog dialog = new Dialog(IjkClassicTvPlayerActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View xView = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(xView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView text1 = (TextView) xView.findViewById(R.id.fav_text);
                    Button dialogbutton = (Button) xView.findViewById(R.id.dialog_okay);
                    Button dialogbutton2 = (Button) xView.findViewById(R.id.dialog_cancel);
                    // While the favourites category is shown, the dialog only offers removal. It
                    // then rebuilds currentChannels from the database, so the removed row
                    // disappears from the list.
                    if (favoriteClicked) {
                        dialogbutton.setText("Remove");
                        text1.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");

                        dialog.setCancelable(false);

                        dialogbutton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Favourite keys are Constants.ServerName followed by the
                                    // channel name, so each server keeps its own favourites. The
                                    // rebuild strips that prefix and skips names that are no
                                    // longer in LiveChannels.channelMap.
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    currentChannels.clear();
                                    ChannelManager1.favChannelsNamesList.clear();
                                    for (String s : fav.allChannels()) {
                                        if (s.startsWith(Constants.ServerName)) {
                                            if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                                ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                            }
                                        }
                                    }
                                    Log.d(TAG, "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    onLongClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogbutton2.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        // In other categories, the dialog label is chosen from whether the
                        // prefixed name is already stored.
                        if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                            dialogbutton.setText("Remove");
                            text1.setText("Do you want to remove channel " + selectedChannelName + " from Favourite?");
                        } else {
                            dialogbutton.setText("Add");
                            text1.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        }

                        dialog.setCancelable(false);

                        dialogbutton.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                try {
                                    // The database is checked again at click time, so the button
                                    // toggles the stored state even if it changed after the label
                                    // was set.
                                    if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {

                                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();

                                    } else {
                                        Log.d("PlayerDebug", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Rebuilds favChannelsNamesList and redraws the channel rows.
                                    // currentChannels itself is not changed here.
                                    updateFavouriteChNameList("yes");

                                    onLongClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogbutton2.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();


                    }

                    return false;
                }
            });

            // A category click loads the category at once, with the same steps as catInfoTimer and
            // without the 500 ms delay. It is ignored in fullscreen.
            catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {
                    try {
                        if (isFullscreen) {
                            return;
                        } else {
                            indexIs = pos;
                            authenticateAdult = true;
                            currentChannels.clear();

                            // Favourites are rebuilt from the database, keeping only entries for
                            // the current server whose names are still in channelMap.
                            if (pos == 0) {
                                ChannelManager1.favChannelsNamesList.clear();
                                favoriteClicked = true;
                                for (String s : fav.allChannels()) {
                                    try {
                                        if (s.startsWith(Constants.ServerName)) {
                                            if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                                ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            } else {
                                favoriteClicked = false;
                                Log.d(TAG, "run: else called...");
                                // Position p is mapped to liveCategories index p-1 because
                                // position 0 is Favourites.
                                LiveCategory cat = ChannelManager1.liveCategories.get(pos - 1);

                                // Any category whose lowercase name contains "adult" or "top xxx"
                                // is held back behind showLockDialog. currentChannels stays empty
                                // until the right PIN is entered.
                                if (cat.getCatName().toLowerCase().contains("adults") ||
                                        cat.getCatName().toLowerCase().contains("adult") || cat.getCatName().toLowerCase().contains("top xxx")) {
                                    showLockDialog(cat);
                                } else {
                                    currentChannels.addAll(cat.getChannels());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);
                                }
                            }
                            // selectedChannel moves to the first row of the new list. An empty
                            // list keeps the previous selectedChannel.
                            try {
                                if (!currentChannels.isEmpty()) {
                                    selectedChannel = currentChannels.get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // The total is refreshed here. selChannelPos keeps its last value
                                // until the channel list's selection listener fires for the new
                                // rows.
                                totalCategoryItems = currentChannels.size();
                                if (channelsCountTv != null) {
                                    channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the indices of the rows below the current selection, at most 12, and then removes the
     * first one. For example, with 30 channels and row 4 selected, index starts at 5, totalcount
     * is capped at 11, the loop queues 5..16 because count runs 0..11, and poll removes 5, leaving
     * 6..16. With no selection, getSelectedItemPosition returns -1, so index starts at 0.
     */
    private void loadExitScreenEpgChunkPlease() {
        try {
            if (chanList != null && currentChannels != null) {
                if (!currentChannels.isEmpty()) {
                    int index = chanList.getSelectedItemPosition() + 1;
                    int totalcount = currentChannels.size() - index;
                    Log.d(TAG, "loadExitScreenEpgChunkPlease: " + currentChannels.size() + " - " + index + " = " + totalcount);
                    if (totalcount >= 11) {
                        totalcount = 11;
                    }

                    m3uTvEpgChannels.clear();
                    int count = 0;
                    // The size check also stops the loop near the end of the list. For example,
                    // with 30 channels and row 25 selected, totalcount is 4, and only 26..29 fit.
                    while (index < currentChannels.size() && count <= totalcount) {
                        m3uTvEpgChannels.add(index++);
                        count++;
                    }

                    Log.d(TAG, "loadExitScreenEpgChunkPlease: " + m3uTvEpgChannels.size());
                    Log.d(TAG, "loadExitScreenEpgChunkPlease: " + totalcount);

                    if (!m3uTvEpgChannels.isEmpty()) {
                        int iFirst = m3uTvEpgChannels.poll();
                        if (iFirst >= 0) {
                            Log.d(TAG, "loadFirstEpgChunkPlease: first one " + iFirst);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the category panel, highlights category position 1, which is liveCategories[0], loads
     * that category, creates channelsOneAdapter around the shared currentChannels vector, and
     * starts its first channel. Any exception along the way is caught, which stops the rest of the
     * setup.
     */
    private void loadFreshChannelsPlease() {
        try {

            currentChannels.clear();
            catListLayout.setVisibility(View.VISIBLE);
            Animation catListUpAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            chanListLayout.startAnimation(catListUpAnim1);

            Animation catListUpAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(catListUpAnim2);
            catsList.requestFocus();
            // Position 1 is chosen to match liveCategories.get(0) below. The first selection event
            // it causes is ignored by the execOncePlease check.
            catsList.setSelection(1);
            LiveCategory cat = ChannelManager1.liveCategories.get(0);
            currentChannels.addAll(cat.getChannels());
            totalCategoryItems = cat.getChannels().size();

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                channelsOneAdapter = new ChannelsOneAdapter(IjkClassicTvPlayerActivity.this, R.layout.text_item_androidtv, currentChannels);
            } else {
                channelsOneAdapter = new ChannelsOneAdapter(IjkClassicTvPlayerActivity.this, R.layout.text_item7, currentChannels);
            }

            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);
            // An empty first category leaves the list empty and nothing starts playing.
            if (cat.getChannels() != null) {
                if (!cat.getChannels().isEmpty()) {
                    playingChannelIndex = 0;

                    playChannel((LiveChannels) cat.getChannels().get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a PIN dialog for a locked category. The right PIN appends the category's channels to
     * currentChannels and closes the dialog. A wrong PIN or an empty field shows a toast and keeps
     * the dialog open. Cancel closes the dialog and leaves the list as the caller left it.
     */
    public void showLockDialog(LiveCategory cat) {
        try {

            final Dialog seriesEpDialog = new Dialog(IjkClassicTvPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View xView = inflater.inflate(R.layout.lock_dialog, null);
            EditText reqET = (EditText) xView.findViewById(R.id.lock_et);

            Button reqMore = (Button) xView.findViewById(R.id.lock_ok_button);

            Button button = (Button) xView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(xView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            reqMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {

                        // The entered text must exactly equal Constants.parentPasswordIs. The
                        // comparison is case-sensitive and leading and trailing spaces are not
                        // trimmed.
                        if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                            currentChannels.addAll(cat.getChannels());
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(IjkClassicTvPlayerActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(IjkClassicTvPlayerActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    public void hideActionBar() {
        HomeActivity.hideActionBar(this);
    }

    /**
     * destroying stops the clock Runnable from posting itself again. Playback is stopped before
     * the activity is torn down.
     */
    @Override
    public void onDestroy() {
        destroying = true;

        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Expands both the video view and its container to match the parent with zero margins. It
     * gives the video view focus and makes both lists unfocusable, so D-pad up and down reach
     * onKeyDown for zapping. It then shows the channel info overlay, which channelInfoTimer hides
     * 5 s after lastShowing.
     */
    void enterFullscreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams4.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams4.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams4.alignWithParent = true;
        layoutParams4.leftMargin = 0;
        layoutParams4.topMargin = 0;
        layoutParams4.rightMargin = 0;
        videoView.setLayoutParams(layoutParams4);
        videoView.setFocusable(true);

        videoView.requestFocus();
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
        layoutParams5.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams5.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams5.alignWithParent = true;
        layoutParams5.leftMargin = 0;
        layoutParams5.topMargin = 0;
        layoutParams5.rightMargin = 0;
        videoViewRL.setLayoutParams(layoutParams5);
        catsList.setFocusable(false);
        chanList.setFocusable(false);
        isFullscreen = true;
        // If the overlay is already visible, only its timer is extended. Otherwise
        // channelInfoTimer is started, with its dismiss flag cleared so it keeps polling every
        // second.
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }

        hideActionBar();
    }

    /**
     * Leaves fullscreen. It restores the list selection to the playing row and refills the EPG
     * queue, then shrinks the video to the preview box and hands focus back to the channel list.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad) {
            try {
                // Only the upper bound is checked, which keeps an index from a longer, earlier
                // list from selecting past the end of the current one.
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
                loadExitScreenEpgChunkPlease();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        goTofullScreenByKeyPad = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            // The preview box is given in dp and scaled by density. On TV it is 342x192 at left
            // 594, top 40. For example, a density of 2.0 gives 684x384 px at 1188, 80. Other
            // devices use 450x253 at 800, 60.
            layoutParams4.width = (int) (342 * displayMetrics.density);
            layoutParams4.height = (int) (192 * displayMetrics.density);
            layoutParams4.leftMargin = (int) (594 * displayMetrics.density);
            layoutParams4.topMargin = (int) (40 * displayMetrics.density);
            channelInfo.setVisibility(View.GONE);
            videoView.setLayoutParams(layoutParams4);
            videoView.clearFocus();
            videoView.setFocusable(false);
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams4.width = (int) (450 * displayMetrics.density);
            layoutParams4.height = (int) (253 * displayMetrics.density);
            layoutParams4.leftMargin = (int) (800 * displayMetrics.density);
            layoutParams4.topMargin = (int) (60 * displayMetrics.density);
            channelInfo.setVisibility(View.GONE);
            videoView.setLayoutParams(layoutParams4);
            videoView.clearFocus();
            videoView.setFocusable(false);
        }

        hideFullEpgLayout();


        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            // The container is sized to the same dp box, using the metrics saved in onCreate
            // rather than the fresh ones used for the video view above.
            RelativeLayout.LayoutParams videoViewLayout = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            videoViewLayout.width = (int) (342 * metrics.density);
            videoViewLayout.height = (int) (192 * metrics.density);
            videoViewLayout.leftMargin = (int) (594 * metrics.density);
            videoViewLayout.topMargin = (int) (40 * metrics.density);
            videoViewRL.setLayoutParams(videoViewLayout);
        } else {
            RelativeLayout.LayoutParams videoViewLayout = (RelativeLayout.LayoutParams) videoViewRL.getLayoutParams();
            videoViewLayout.width = (int) (450 * metrics.density);
            videoViewLayout.height = (int) (253 * metrics.density);
            videoViewLayout.leftMargin = (int) (800 * metrics.density);
            videoViewLayout.topMargin = (int) (60 * metrics.density);
            videoViewRL.setLayoutParams(videoViewLayout);
        }


        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        chanList.requestFocus();
        hideActionBar();
    }


    /**
     * Any return from the EPG screen with request code 12219, whatever its result code, ends
     * catch-up mode and retunes the last live channel. onPause stopped playback when that screen
     * was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 12219) {
            isInCatchup = false;
            playChannel(playingChannel);
        }
    }

    /**
     * The live stream URL is built from path segments. For example, user u, password p and stream
     * 123 give baseM3uLink + "/u/p/123".
     */
    private String makeLiveUrl(String streamId) {
        return Constants.baseM3uLink + "/" + sUserName + "/" + sPassword + "/" + streamId;
    }

    /**
     * With a null channel, the only effect is to clear playInFullscreen. Otherwise the method
     * cancels any pending retune, clears the error flag, starts an asynchronous tune and updates
     * the overlay for the new channel.
     */
    void playChannel(LiveChannels chan) {
        if (chan != null) {
            if (curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }

            if (progressBar2 != null) {
                progressBar2.setProgress(0);
            }

            isErrorOccured = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            String link = makeLiveUrl(chan.getStreamId());
            // The increment must come before the AsyncTuneRunnable is constructed, because that
            // runnable copies tuneSeq into its seq field at construction. For example, tune A gets
            // 5 and a quick second tune B gets 6. If A's redirect resolves later, 5 no longer
            // equals 6, and A's URL is dropped.
            tuneSeq++;
            // A new worker thread is started for each tune, because doDrill does network I/O,
            // which Android does not allow on the main thread.
            new Thread(new IjkClassicTvPlayerActivity.AsyncTuneRunnable(this, link)).start();
            Log.d("PlayerDebug", "ijkVideoView Actually Starts " );
            playingChannel = chan;
            try {
                int sdkInt = Build.VERSION.SDK_INT;
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullText.setText(chan.getNum() + ". " + chan.getName());
            try {
                // The logo is always set to the placeholder drawable, whatever channel is playing.
                Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (timeShiftLogo != null) {
                if (chan.getTvArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.GONE);
                } else {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                }
            }

            // playInFullscreen is one-shot. It is cleared at the end of every call, including a
            // call with a null channel.
            if (playInFullscreen) {
                enterFullscreen();
            }

            Log.d("PlayerDebug", "at the end of play LiveChannels ");
        }
        playInFullscreen = false;

    }

    // resolves a single redirect so the player gets the final stream URL
    protected String doDrill(String url) {
        // With redirects turned off, the first 301, 302 or 303 response can be read, and its
        // Location header is used as the stream URL. Only one hop is followed. A Location that
        // starts with "/" is resolved against the request URL, so it keeps that URL's scheme, host
        // and port. A 200, any other status or any exception returns the input URL unchanged.
        try {
            URL mUrl = new URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
            urlConnection.setRequestProperty("User-Agent", Constants.UserAgent);

            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.connect();
            urlConnection.setReadTimeout(5000);

            int status = urlConnection.getResponseCode();

            Log.v(TAG, " - Status: " + status);

            String location = url;
            switch (status) {

                case 200:
                    break;

                case 301:
                case 302:
                case 303:
                    location = urlConnection.getHeaderField("Location");

                    if (location.startsWith("/")) {
                        location = new URL(mUrl, location).toString();
                    }
                    break;

                default:
                    Log.d(TAG, "- default call...");
                    break;
            }
            urlConnection.disconnect();
            url = location;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Runs on the UI thread through AsyncTuneRunnable. It stops a running stream and then opens
     * the new URI. The same User-Agent header that doDrill sent is used here.
     */
    private void playStream(String streamUrl) {
        try {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", Constants.UserAgent);
            videoView.setVideoURI(Uri.parse(streamUrl), headers);
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves one row forward in currentChannels. On the last row, for example index 29 of 30, the
     * index stays put and the current channel is retuned. In fullscreen the overlay is shown or
     * its timer is extended.
     */
    void playNextChannel() {
        try {
            if (playingChannelIndex + 1 < currentChannels.size()) {
                playingChannelIndex++;
                LiveChannels channel = currentChannels.get(playingChannelIndex);
                playChannel(channel);
            } else {
                playChannel(playingChannel);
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
     * Moves one row back. At index 0, or at the initial -1, the current channel is retuned
     * instead. In fullscreen the overlay is shown or extended the same way as in playNextChannel.
     */
    void playPrevChannel() {
        try {
            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex--;
                LiveChannels channel = currentChannels.get(playingChannelIndex);
                playChannel(channel);
            } else {
                playChannel(playingChannel);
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
     * onPause stopped playback, so coming back retunes the last channel. The exception is a return
     * from the EPG screen, where onActivityResult does the retune.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (!isInCatchup) {
            if (playingChannel != null) {
                playChannel(playingChannel);
            }
            Log.d(TAG, "onRestart: called");
        }

    }

    /**
     * Cancels any pending retune and increments tuneSeq, so a redirect lookup still in flight will
     * not start playback while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        reconnectHandler.removeCallbacks(replayRunnable);
        tuneSeq++;
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In fullscreen, D-pad up plays the next row and down plays the previous one. Outside
     * fullscreen, left shows or hides the category panel. Back and the info key are handled
     * separately below. Every key except the consumed Back cases also goes to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !isFullscreen) {
            if (catListLayout.getVisibility() == View.VISIBLE) {
                catListLayout.setVisibility(View.GONE);
                Animation catListDownAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(catListDownAnim1);

                Animation catListDownAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                catListLayout.startAnimation(catListDownAnim2);
            } else {
                catListLayout.setVisibility(View.VISIBLE);
                Animation catListUpAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                chanListLayout.startAnimation(catListUpAnim1);

                Animation catListUpAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                catListLayout.startAnimation(catListUpAnim2);
                catsList.requestFocus();
            }
        }

        // In fullscreen, Back first hides a visible overlay and only exits fullscreen on the next
        // press. Outside fullscreen, it hides an open category panel, or finishes the activity
        // otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                if (catListLayout.getVisibility() == View.VISIBLE) {

                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        catListLayout.setVisibility(View.GONE);
                        Animation catListDownAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        chanListLayout.startAnimation(catListDownAnim1);

                        Animation catListDownAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(catListDownAnim2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    finish();
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == Constants.favoriteCode) {
            // menu and favourite keys are ignored here
        } else if (keyCode == Constants.infoCode) {
            // In fullscreen, the info key cycles through three states. The first press shows the
            // overlay with the EPG. If the overlay is already visible without the EPG, the EPG is
            // added. The next press hides both. Setting dismissChannelInfoLayout stops
            // channelInfoTimer from posting itself again, so an overlay opened this way stays
            // until the next key press.
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else if (channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE) {
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else {
                    channelInfo.setVisibility(View.GONE);
                    hideFullEpgLayout();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Targets the playing channel in fullscreen, and otherwise the highlighted row. With no
     * highlighted row the position is -1, get throws, and the catch shows no dialog.
     */
    private void showTVOptionDialog() {
        try {
            final LiveChannels curCh;
            if (isFullscreen) {
                selectedChannelName = playingChannel.getName();
                curCh = playingChannel;
            } else {
                selectedChannelName = currentChannels.get(chanList.getSelectedItemPosition()).getName();
                curCh = currentChannels.get(chanList.getSelectedItemPosition());
            }
            final Dialog seriesEpDialog = new Dialog(IjkClassicTvPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View xView = inflater.inflate(R.layout.custom_tv_dialog, null);

            Button addToFav = (Button) xView.findViewById(R.id.movies_button);
            Button showEpg = (Button) xView.findViewById(R.id.series_button);
            Button cancelDialog = (Button) xView.findViewById(R.id.cancel_button);

            if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                addToFav.setText("Remove From Favourites");
            } else {
                addToFav.setText("Add To Favourites");
            }

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(xView);
            seriesEpDialog.setCancelable(false);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLongClick = false;
                    if (seriesEpDialog != null && seriesEpDialog.isShowing() && seriesEpDialog != null) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            addToFav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onLongClick = false;

                    // The favourite button works the same way as the long-press dialog. Inside the
                    // favourites category it removes the channel and rebuilds the list from the
                    // database. Elsewhere it toggles the channel's stored state and refreshes the
                    // name list.
                    if (favoriteClicked) {

                        fav.removeChannel(Constants.ServerName + selectedChannelName);
                        Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();


                        currentChannels.clear();
                        ChannelManager1.favChannelsNamesList.clear();
                        for (String s : fav.allChannels()) {
                            if (s.startsWith(Constants.ServerName)) {
                                if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                    ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                }
                            }
                        }
                        Log.d(TAG, "onClick: " + currentChannels.size());
                        channelsOneAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        catsList.clearFocus();

                    } else {

                        if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                            fav.removeChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Removed From Favourites.", Toast.LENGTH_LONG).show();
                        } else {
                            Log.d("PlayerDebug", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                            fav.addChannel(Constants.ServerName + selectedChannelName);
                            Toast.makeText(getBaseContext(), "Added To Favourites.", Toast.LENGTH_LONG).show();
                        }


                        updateFavouriteChNameList("yes");
                    }

                    if (seriesEpDialog != null && seriesEpDialog.isShowing()) {
                        seriesEpDialog.dismiss();
                    }
                }
            });

            // The EPG button opens EpgListingsActivity with the archive days converted to hours,
            // for example "7" becomes 168, under the same request code that onActivityResult
            // handles.
            showEpg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        onLongClick = false;
                        if (curCh != null && curCh != null) {
                            isInCatchup = true;
                            Log.d(TAG, "onKey: calls " + curCh.getTvArchiveDuration() + " " + curCh.getStreamId());

                            int days = Integer.parseInt(curCh.getTvArchiveDuration()) * 24;
                            Intent xModal = new Intent(IjkClassicTvPlayerActivity.this, EpgListingsActivity.class);
                            xModal.putExtra("chid", curCh.getStreamId());
                            xModal.putExtra("duration", days);
                            xModal.putExtra("logo", curCh.getStreamIcon());
                            startActivityForResult(xModal, 12219);
                        }


                        if (seriesEpDialog != null && seriesEpDialog.isShowing() && seriesEpDialog != null) {
                            seriesEpDialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the channel info overlay, or extends its 5 s timeout if it is already visible, with
     * the same steps as enterFullscreen.
     */
    private void showControls() {
        try {
            if (channelInfo.getVisibility() == View.VISIBLE) {
                lastShowing = SystemClock.uptimeMillis();
            } else {
                dismissChannelInfoLayout = false;
                new Handler().postDelayed(channelInfoTimer, 1000);
                lastShowing = SystemClock.uptimeMillis();
                channelInfo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelManager1.favChannelsNamesList from the database entries for the current
     * server whose names are still in channelMap. A null fav leaves the list untouched. Only the
     * flag "yes", checked ignoring case, also redraws the channel list, which needs
     * channelsOneAdapter to exist.
     */
    private void updateFavouriteChNameList(String chgFlag) {
        try {
            if (fav != null) {
                ChannelManager1.favChannelsNamesList.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                for (String s : fav.allChannels()) {
                    try {
                        if (s.startsWith(Constants.ServerName)) {
                            if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                Log.d(TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (chgFlag.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager1.favChannelsNamesList.size());
                channelsOneAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFullEpgLayout() {
        if (channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.GONE);
        }
    }

    // loads the selected category once the selection has settled for 500 ms
    Runnable catInfoTimer = new Runnable() {
        public void run() {

            try {
                // Polls every 100 ms and loads the category indexIs once more than 500 ms have
                // passed since lastCatShowing. For example, if the last move was at t=1000, a run
                // at 1300 posts itself again and a run at 1600 loads. Setting dismissCatInfoLayout
                // stops further polling.
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        // In fullscreen the timer ends without loading. sampleImg is already
                        // hidden, so the next selection starts a fresh timer.
                        if (isFullscreen) {
                            return;
                        }
                        authenticateAdult = true;
                        currentChannels.clear();

                        // The loading steps match the category click listener, with position 0 for
                        // favourites and index-1 for real categories, including the PIN lock on
                        // adult-named ones.
                        if (indexIs == 0) {
                            ChannelManager1.favChannelsNamesList.clear();
                            favoriteClicked = true;

                            for (String s : fav.allChannels()) {
                                try {
                                    if (s.startsWith(Constants.ServerName)) {
                                        if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                            ChannelManager1.favChannelsNamesList.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())).getName());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelsOneAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favoriteClicked = false;
                            Log.d(TAG, "run: else called...");
                            LiveCategory cat = ChannelManager1.liveCategories.get(indexIs - 1);
                            if (cat.getCatName().toLowerCase().contains("adults") ||
                                    cat.getCatName().toLowerCase().contains("adult") || cat.getCatName().toLowerCase().contains("top xxx")) {
                                showLockDialog(cat);
                            } else {
                                currentChannels.addAll(cat.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }

                        try {
                            if (!currentChannels.isEmpty()) {
                                selectedChannel = currentChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            totalCategoryItems = currentChannels.size();
                            if (channelsCountTv != null) {
                                channelsCountTv.setText("(" + selChannelPos + " / " + totalCategoryItems + ")");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!dismissCatInfoLayout) {
                    new Handler().postDelayed(catInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the date and time label and posts itself again every 20 s until onDestroy sets
     * destroying.
     */
    Runnable setDateTime = new Runnable() {
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (vodDateTv != null) {
                    vodDateTv.setText(df1.format(c.getTime()) + " | " + df2.format(c.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };

    boolean dismissChannelsVodPlayerInfoLayout;
    long lastChannelsVodPlayerShowing;
    /**
     * Set to true by catInfoTimer when it loads, which stops it from posting itself again. It is
     * reset when a new selection starts the timer.
     */
    boolean dismissCatInfoLayout;
    long lastCatShowing;
    /**
     * When true, channelInfoTimer stops polling. It may still hide the overlay on a run that is
     * already queued, if 5 s have passed.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Uptime in milliseconds when the channel info overlay was last shown or extended.
     * channelInfoTimer compares it against a 5 s timeout.
     */
    long lastShowing;

    // hides the channel info overlay 5 seconds after it was last shown
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                // Polls once a second and hides the overlay and the EPG more than 5 s after
                // lastShowing. For example, shown at t=0, the runs up to 5 s post themselves again
                // and the run after that hides. A run at or before 5 s with the dismiss flag set
                // just stops.
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }

                    hideFullEpgLayout();
                } else if (!dismissChannelInfoLayout) {
                    new Handler().postDelayed(channelInfoTimer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    int clickedChannelIndex = 0;
    /**
     * True from a long press until a button in its dialog is pressed. The click listener checks it
     * to ignore the click that follows the long press.
     */
    boolean onLongClick = false;
    /**
     * True while the favourites category is loaded. It makes the favourites dialogs remove the
     * channel and rebuild the list instead of toggling its stored state.
     */
    boolean favoriteClicked = false;
    /**
     * Channel name captured when a favourites dialog opens. The dialog buttons read it later, when
     * they are clicked.
     */
    String selectedChannelName = "";
    /**
     * 1-based position of the highlighted channel row, shown as the first number of the "(n /
     * total)" counter.
     */
    int selChannelPos = 0;


    /**
     * Inner class, so it reads the activity's tuneSeq and calls its doDrill. The redirect lookup
     * runs on the worker thread, and playback is posted back to the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {

        IjkClassicTvPlayerActivity context;

        String streamurl;

        /**
         * Copied from tuneSeq when the object is constructed, which playChannel does right after
         * incrementing the counter.
         */
        final int seq = tuneSeq;

        public AsyncTuneRunnable(IjkClassicTvPlayerActivity context, String streamurl1) {
            this.context = context;
            streamurl = streamurl1;
        }

        @Override
        public void run() {
            // Blocks this worker thread for the HTTP round trip. A failed lookup returns the
            // unresolved URL, which is then still played.
            final String url = doDrill(streamurl);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Plays only if no newer tune or pause has changed tuneSeq since this runnable
                    // was built. The comparison happens on the UI thread, where those changes are
                    // made.
                    if (seq == context.tuneSeq) {
                        playStream(url);
                    }
                }
            });
        }
    }

    boolean isForward;
    boolean isBackward;

}
