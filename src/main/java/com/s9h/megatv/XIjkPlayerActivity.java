/*
 * Live TV player screen that loads the category list and paged channel lists from the server
 * through StalkerProtocol, shows them in two side-by-side lists, and plays the chosen channel in
 * an IjkVideoView that can grow to fill the screen. Category and channel downloads go through a
 * de-duplicated queue (downloads) that runs one DownloadMovieList task at a time, and each
 * finished task removes the queue head and starts the next. Channels flagged useTmpLink are
 * resolved to a stream URL on a worker thread and are only tuned if tuneSeq has not moved since
 * the request. Handler-posted runnables on the main thread debounce category selection, auto-hide
 * the info overlay, refresh the clock and redraw program progress; the clock and progress loops
 * stop reposting once destroying is set. Short EPG data is fetched per channel on plain threads,
 * cached on the Channel and drawn back on the UI thread.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class XIjkPlayerActivity extends Activity {

    /**
     * True while a DownloadMovieList task is in flight; dequeueDownload refuses to start another
     * until onMovieListDownloaded clears it, so category and channel pages download strictly one
     * at a time.
     */
    boolean gettingMovieList;
    /**
     * Most recent download task; dequeueDownload flags it as canceled before replacing it, and
     * onDestroy cancels it through AsyncTask.cancel.
     */
    DownloadMovieList currentDownloadTask;
    protected boolean isFullscreen;
    HashMap<String, String> paramHash;
    static Object padLock = new Object();
    /**
     * Static connection flags shared by every instance; setConnecting writes isConnecting and
     * always resets isConnectRead to false.
     */
    static boolean isConnectRead;
    static boolean isConnecting;
    /**
     * Screen size in pixels, stored statically in onCreate after near-standard values are snapped,
     * and read through getScreenWidth and getScreenHeight.
     */
    static int displayHeight;
    static int displayWidth;
    static XIjkPlayerActivity currentInstance;
    final String TAG = "StalkerProtocol";
    /**
     * Intent extra key under which the chosen Channel is handed to TvGuideActivity; the
     * right-arrow handler, the EPG key and the option dialog all use it.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    /**
     * Position last chosen in the category list, read by catInfoTimer once selection settles: 0 is
     * the first category, 1 the favourites, and any n of 2 or more is category n-1.
     */
    int indexIs;
    int lastIdx;
    private Handler mHandler = new Handler();

    MovieAdapter adapter;
    IjkVideoView videoView;
    RelativeLayout catListLayout;
    ListView catsList;
    TextView chanCategory,chanFullCategory;
    ListView chanList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    RelativeLayout chanListLayout;
    LinearLayout channelInfo;
    LinearLayout channelFullEpgLayout;
    TextView  channelFullEpgProgram;
    TextView channelFullEpgProgramDesc;
    int videoWidth;
    int videoHeight;
    Thread currentDownloadThread;
    int totalCategoryItems;

    Category currentCategory;
    TextView selChannelText,currentChannelProgram,currentChannelDesc,channelFullText
            ,channelFullProgram,curProgDateTime,channelNextFullProgram
            ,nextProgDateTime,channelResolutionTv,curProgramDuration,channelsCountTv;
    ImageView channelFullLogo,timeShiftLogo ,timeShiftLogoImg;
    boolean destroying;
    ImageView sampleImg;
    Channel playingChannel;
    /**
     * Tune generation counter. playChannel and onPause increment it and AsyncTuneRunnable captures
     * it when built, so a temporary link that resolves after the user has switched channel or left
     * the screen is dropped instead of played.
     */
    int tuneSeq;
    /**
     * Index of the playing channel inside whichever list is active (curFavChannels when
     * favoriteClicked, otherwise the adapter's category); -1 until a row is clicked or the first
     * channel autoplays. Next, previous and exitFullscreen's reselection read it.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    /**
     * Set by the error listener and cleared by playChannel; the completion listener checks it so
     * that an error does not also schedule the 200 ms replay on top of the 4 s one.
     */
    boolean isErrorOccured;
    /**
     * Replays playingChannel after a delay. The player callbacks schedule it on buffering start,
     * error and completion, and it is removed when rendering or buffering resumes, when
     * playChannel starts a new tune and in onPause.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * When true, exitFullscreen skips reselecting the playing row; it is reset to false on every
     * exit.
     */
    private boolean goTofullScreenByKeyPad = false;

    RelativeLayout mainBackLayout;

    Category lastCat;
    String selectedChannelName = "";
    /**
     * executeIfOnlyOnce gates the one-time autoplay of the first channel after the first load;
     * dismissChannelInfoLayout and dismissCatInfoLayout stop channelInfoTimer and catInfoTimer
     * from reposting themselves.
     */
    boolean executeIfOnlyOnce = true,dismissChannelInfoLayout,dismissCatInfoLayout;
    Channel selectedChannel;
    /**
     * While true, channel row clicks are ignored; the cancel and guide buttons of the option
     * dialog reset it, and so does the favourite button when it refuses a censored channel.
     */
    boolean onLongClick;
    /**
     * True until onMoviesListUpdate fills the category list for the first time; after that its
     * calls only create or refresh the channel adapter.
     */
    boolean catsListEmpty = true;
    boolean sizeKnown;
    /**
     * Uptime stamps of the last time the info overlay was shown and the last category selection
     * move; the timers compare against them to decide when things have been quiet long enough.
     */
    long lastShowing,lastCatShowing;
    /**
     * False until the first category selection event, so the selection the list reports when it is
     * first filled does not start a load.
     */
    boolean execOncePlease;
    String searchedMovie;
    String abcMovie;
    Category movieSearchList = new Category();
    /**
     * One-shot request to enlarge the video when the next tune starts. playChannel clears it at
     * the end of a direct tune or a null call, and asyncTune clears it for temporary links whether
     * or not the tune goes ahead.
     */
    boolean playInFullscreen;
    String selectedChannelNumber,videoResolutionIs;
    private Utilities utils;
    /**
     * Scratch strings shared by the progress routines on the main thread: the current program's
     * start time and the present time, both in the hh:mm aa form of simpleDateFormat.
     */
    String timeStart ;
    String timeEnd  ;
    private SeekBar progressBar;
    private SeekBar progressBar2;

    FavChannelsDB favChDatabase;

    boolean favoriteClicked;
    /**
     * Duration in milliseconds of the program whose progress was last drawn on the main thread; it
     * feeds the "N Min" label.
     */
    long curProgramDurationIs;
    /**
     * Counters for re-requesting an empty channel page inside DownloadMovieList; each is reset to
     * 1 before its retry loop.
     */
    int channelsRetry = 1,channelsRetry1 = 1;
    String updateApkUrl = "";
    /**
     * FIFO of pending downloads. Its head is the item currently running; onMovieListDownloaded
     * removes index 0 and then starts the next one.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    AlertDialog alertDialog;
    SimpleDateFormat timeDateFormatHour;

    /**
     * 12-hour clock format used by the main-thread progress code to parse program start times and
     * format the present time; AllChProgressBar builds its own copy for worker threads.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
    TextView vodDateTv;
    /**
     * Favourite channels of the connected server loaded from FavChannelsDB, backing
     * customeFavoriteAdapter while the favourites entry is chosen; indexes in the channel list
     * refer to this vector in that mode.
     */
    Vector<Channel> curFavChannels = new Vector<Channel>();
    CustomeFavoriteAdapter55 customeFavoriteAdapter;

    /**
     * One-based position of the highlighted channel row, shown as the numerator of the (n/total)
     * counter.
     */
    int selChannelPos = 0;
    /**
     * Builds the screen: wires views and player listeners, clears the shared channel caches,
     * starts the clock and progress loops, and queues the first download with a null category,
     * which fetches the category list and then the first page of the first category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_x_ijk_player);

        try {
            mainBackLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The backdrop loads asynchronously; the settings colour fills in while it loads, when
            // it fails, or when Glide itself throws here.
            Glide.with(this).load(R.drawable.channel_list_background1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBackLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mainBackLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(XIjkPlayerActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Keeps the display on during playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        HomeActivity.hideActionBar(this);

        execOncePlease = false;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        favChDatabase = new FavChannelsDB(this);
        favoriteClicked = false;
        // Loads the favourite channel ids into ChannelManager.favChannelsIdList before any row is
        // drawn so getView can show the favourite icons; "no" skips the adapter refresh because no
        // adapter exists yet.
        updateFavouriteChIdsList("no");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        Log.d(TAG, "metrics density: " + density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);

        // Snaps near-standard heights to the nominal value: 1104 becomes 1080 and 736 becomes 720,
        // while 900 or 1440 stay as reported.
        if ((displayHeight > 1000)&& displayHeight < 1400) {
            displayHeight = 1080;
        } else if ((displayHeight > 650)&& displayHeight <800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width: anything from 1851 to 1999 becomes 1920 and anything from 1201
        // to 1349 becomes 1280.
        if ((displayWidth > 1850)&& displayWidth <2000) {
            displayWidth = 1920;
        } else if ((displayWidth > 1200)&& displayWidth <1350) {
            displayWidth = 1280;
        }

        // Starts the 5 s program progress loop; timerNumber reposts itself until destroying is
        // set.
        new Handler().postDelayed(timerNumber,1000);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);

        utils = new Utilities();
        timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");

        channelFullEpgProgram = (TextView)findViewById(R.id.channel_full_epg_cur_program);
        channelFullEpgProgramDesc = (TextView)findViewById(R.id.channel_full_epg_cur_program_desc);

        channelFullEpgLayout = (LinearLayout) findViewById(R.id.channel_full_epg_layout);
        channelFullEpgLayout.setVisibility(View.GONE);

        videoView = (IjkVideoView) findViewById(R.id.video_window);
        // Tapping the video toggles between the fullscreen layout and the preview box.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });
        // The video starts unfocusable so remote focus stays on the lists; enterFullscreen makes
        // it focusable and exitFullscreen reverts that.
        videoView.clearFocus();
        videoView.setFocusable(false);
        // Once a stream is prepared its pixel size is shown and the info listener that drives the
        // stall watchdog is installed on that player.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

                try {
                    if(channelResolutionTv != null) {
                        videoResolutionIs = iMediaPlayer.getVideoWidth() + " x " + iMediaPlayer.getVideoHeight();
                        channelResolutionTv.setText(videoResolutionIs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int extra) {

                        switch(i)
                        {
                            // A stall arms a replay of the channel in 20 s; if rendering starts or
                            // buffering ends first, the case below removes it again.
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        reconnectHandler.postDelayed(replayRunnable,20000);
                                    }
                                });
                            }
                            break;
                            // Any of these events means data is flowing, so a pending replay is
                            // dropped.
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reconnectHandler.removeCallbacks(replayRunnable);
                                    }
                                });
                            }
                            break;
                            default:
                                break;
                        }

                        Log.d("CHANNEL", "\n\n========= onInfo what="+i+" extra="+extra);
                        return false;
                    }
                });
            }
        });
        // On a playback error the channel is retried after 4 s, and if the info overlay was hidden
        // it is flashed for 2 s together with hiding the full EPG. The system bars are hidden
        // again 3 s later.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {

                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable,4000);
                if(channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                            hideFullEpgLayout();
                        }
                    },2000);
                }

                Log.d("CHANNEL","\n\n========= onError what="+i+" extra="+i1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                HomeActivity.hideActionBar(XIjkPlayerActivity.this);
                            }
                        }, 3000);
                    }
                });

                return false;
            }
        });

        // A stream that ends without an error is restarted after 200 ms; after an error the 4 s
        // replay from onError is already pending, so none is added here.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {

                Log.d("CHANNEL","\n\n========= onCompletion "+isErrorOccured);
                if (!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });

        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dft1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dft11 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            // Shows 24-hour time, a bar, then the weekday, day, month name and year.
            vodDateTv.setText(dft1.format(c.getTime()) + " | " + dft11.format(c.getTime()));

            // Starts the 20 s clock refresher; it stops reposting once destroying is set or the
            // runnable throws.
            new Handler().postDelayed(setDateTime,20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sampleImg = (ImageView)findViewById(R.id.sample_img);
        catsList = (ListView)findViewById(R.id.cat_list);
        chanList = (ListView)findViewById(R.id.chan_list);
        shortEPG = (ListView)findViewById(R.id.short_epg);
        catListLayout = (RelativeLayout)findViewById(R.id.cat_list_layout);
        chanListLayout = (RelativeLayout)findViewById(R.id.chan_list_layout);
        chanCategory = (TextView)findViewById(R.id.channels_category);
        chanFullCategory = (TextView)findViewById(R.id.channels_full_category);

        // Right on the category list moves focus to the first channel row and slides the category
        // panel away; returning false still lets the list process the key.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        catListLayout.setVisibility(View.GONE);

                        Animation arm_swing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                        chanListLayout.startAnimation(arm_swing);

                        Animation move_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                        catListLayout.startAnimation(move_anim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // Right on a channel row opens the TV guide for the highlighted channel with request code
        // 7; onActivityResult replays the current channel when the guide returns.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if ((i == KeyEvent.KEYCODE_DPAD_RIGHT) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        if(selectedChannel != null) {
                            Intent intentGuide = new Intent(XIjkPlayerActivity.this,TvGuideActivity.class);
                            intentGuide.putExtra(CURRENT_CHANNEL, selectedChannel);
                            startActivityForResult(intentGuide, 7);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        epgAdapter = new ArrayAdapter<String>(XIjkPlayerActivity.this,R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);

        selChannelText = (TextView)findViewById(R.id.viewing_channel_text);
        currentChannelProgram = (TextView)findViewById(R.id.viewing_channel_program);
        currentChannelDesc = (TextView)findViewById(R.id.viewing_channel_desc);
        channelInfo = (LinearLayout)findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView)findViewById(R.id.channel_full_logo);
        channelFullText = (TextView)findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView)findViewById(R.id.channel_full_program);
        curProgDateTime = (TextView)findViewById(R.id.current_program_date_time);
        channelNextFullProgram = (TextView)findViewById(R.id.channel_next_full_program);
        nextProgDateTime = (TextView)findViewById(R.id.next_program_date_time);
        timeShiftLogo = (ImageView)findViewById(R.id.timeshift_logo);
        channelResolutionTv = (TextView)findViewById(R.id.channel_resolution);
        curProgramDuration = (TextView)findViewById(R.id.cur_prog_duration);
        channelsCountTv = (TextView)findViewById(R.id.channels_count);
        timeShiftLogoImg = (ImageView)findViewById(R.id.timeshift_clock_img);

        // Empties the shared category, channel and censorship caches so this screen rebuilds them
        // from its own downloads.
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();

        // Category selection is debounced: each move updates the group headers and lastCatShowing,
        // and a move while sampleImg is hidden shows it and starts catInfoTimer, which loads the
        // entry only after selection has rested for 500 ms. sampleImg's visibility marks that the
        // timer is running.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    TextView tv = (TextView)view.findViewById(R.id.cat_name);

                    if(tv != null && chanCategory != null && chanFullCategory != null) {

                        if(i == 0) {
                            chanCategory.setText("Group  |  "+tv.getText().toString());
                            chanFullCategory.setText("Group  |  "+tv.getText().toString());
                        } else {
                            chanCategory.setText("Group  |  "+tv.getText().toString());
                            chanFullCategory.setText("Group  |  "+tv.getText().toString());
                        }
                    }

                    // The first event only arms execOncePlease; every later one sets indexIs for
                    // catInfoTimer.
                    if(execOncePlease) {
                        indexIs = i;

                        if(sampleImg.getVisibility() == View.VISIBLE) {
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
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Row click: in fullscreen it just returns to the list; otherwise, if the row is the
        // channel already playing, it goes fullscreen when playing or resumes when paused, and any
        // other row is tuned with playChannel.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    if(isFullscreen) {
                        exitFullscreen();
                    } else {

                        if(onLongClick) {
                            return;
                        }

                        if(favoriteClicked) {
                            Channel chan = curFavChannels.get(i);
                            playingChannelIndex = i;

                            // A row counts as the playing channel when the numbers match and the
                            // playing name contains the row name ignoring case, or when the names
                            // are equal ignoring case; e.g. playing number 12 named "Sport HD"
                            // matches a row numbered 12 named "Sport".
                            if(chan != null && playingChannel != null && ((playingChannel.channelNumber()!= null && playingChannel.channelNumber()
                                    .equalsIgnoreCase(chan.channelNumber()) && playingChannel.channelName().toLowerCase().contains(chan.channelName().toLowerCase()))
                                    || playingChannel.channelName().equalsIgnoreCase(chan.channelName()))){
                                if(videoView.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    videoView.start();
                                }
                            } else {
                                Log.d(TAG, "ijkVideoView Fav Starts ");
                                playChannel(chan);
                            }
                        } else {
                            Channel chan = adapter.getCategory().getChannels().get(i);
                            playingChannelIndex = i;

                            if(chan != null && playingChannel != null && ((playingChannel.channelNumber()!= null && playingChannel.channelNumber()
                                    .equalsIgnoreCase(chan.channelNumber()) && playingChannel.channelName().toLowerCase().contains(chan.channelName().toLowerCase()))
                                    || playingChannel.channelName().equalsIgnoreCase(chan.channelName()))){
                                if(videoView.isPlaying()) {
                                    enterFullscreen();
                                } else {
                                    videoView.start();
                                }
                            } else {
                                Log.d(TAG, "ijkVideoView Starts ");
                                playChannel(chan);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Highlighting a row (not clicking it) fetches that channel's short EPG on a worker thread
        // and updates the name, the (position/total) counter and the archive clock icon; it does
        // not change what is playing.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                try {
                    Log.d(TAG, "onItemSelected: called");
                    Channel chan;
                    if(favoriteClicked) {
                        chan = curFavChannels.get(pos);
                    } else {
                        chan = adapter.getCategory().getChannels().get(pos);
                    }
                    selectedChannel = chan;
                    selChannelPos = (pos+1);
                    // The fetch result is drawn by updateShortEPG, which fills the preview texts
                    // and the preview progress bar from this channel's EPG.
                    new Thread(new FetchShortEpgRunnable(XIjkPlayerActivity.this, "" + chan.channelId(), chan)).start();

                    try {
                        selChannelText.setText(chan.channelName());

                        if(channelsCountTv != null) {
                            channelsCountTv.setText("("+selChannelPos+"/"+totalCategoryItems+")");
                        }

                        if(timeShiftLogoImg != null) {
                            // Any archive value other than "0" shows the timeshift clock;
                            // getArchive returning null throws and lands in the inner catch.
                            if (!selectedChannel.getArchive().equals("0")) {
                                timeShiftLogoImg.setVisibility(View.VISIBLE);
                            } else {
                                timeShiftLogoImg.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        // The video view is made visible one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                videoView.setVisibility(View.VISIBLE);
            }
        },1000);

        // A null category makes DownloadMovieList fetch the category list first; see its
        // doInBackground.
        downloadMovieList(null, 0, 1);
        destroying = false;

        // Whenever the navigation or status bar reappears it is hidden again after 2 s.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {

                if((i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || ( i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(XIjkPlayerActivity.this);
                        }
                    },2000);

                }
            }
        });

    }

    /**
     * Asks for the parent PIN before showing a censored category. The right PIN installs the
     * category in the channel adapter the same way catInfoTimer does for unlocked ones; an empty
     * or wrong entry shows a toast and leaves the dialog open.
     */
    public void showLockDialog(Category cat){
        try {

            final Category cat1 = cat;
            final Dialog dialog = new Dialog(this);
            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText)v.findViewById(R.id.lock_et);
            Button ok = (Button)v.findViewById(R.id.lock_ok_button);
            Button cancel = (Button)v.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                   if(reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {
                       Toast.makeText(XIjkPlayerActivity.this,"Field cannot be empty", Toast
                               .LENGTH_SHORT).show();
                   } else {
                       // The typed text must equal StalkerProtocol.getParentPassword exactly, case
                       // included.
                       if(StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
                           if (adapter == null) {
                               adapter = new MovieAdapter(XIjkPlayerActivity.this);
                           }
                           adapter.setCategory(cat1);

                           // A page is requested when the server has not reported a total yet or
                           // fewer rows than one page are loaded; catInfoTimer empties the channel
                           // vector before calling here, so with a positive page size page 0 is
                           // always requested.
                           if (cat1.getTotalItems() == 0 || cat1.getChannels().size() < cat1.getMaxPageItems()) {
                               downloadMovieList(cat1, 0, 1);
                           }

                           adapter.notifyDataSetChanged();
                           chanList.setAdapter(adapter);
                           if(channelsCountTv != null && cat1 != null) {
                               totalCategoryItems = cat1.getTotalItems();
                               channelsCountTv.setText("(1/"+totalCategoryItems+")");
                           }
                           if (dialog.isShowing()) {
                               dialog.dismiss();
                           }
                       } else {
                           Toast.makeText(XIjkPlayerActivity.this,"Incorrect Pin", Toast
                                   .LENGTH_SHORT).show();
                       }
                   }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stretches the video to its parent (-1 is MATCH_PARENT) with zero margins, moves focus to it
     * and away from both lists, and shows the info overlay, arming channelInfoTimer if the overlay
     * was hidden so it auto-hides after 5 s.
     */
    void enterFullscreen() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = -1;
        lp.height = -1;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        videoView.setLayoutParams(lp);
        videoView.setFocusable(true);
        videoView.requestFocus();

        catsList.setFocusable(false);
        chanList.setFocusable(false);

        isFullscreen = true;

        // If the overlay is already up only its timestamp moves forward; the timer already running
        // sees the new stamp and keeps waiting.
        if(channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(this);
    }

    /**
     * Shrinks the video back to the preview box beside the lists, hides the overlay and the full
     * EPG, restores list focusability and returns focus to the channel list, reselecting the
     * playing row when its index is still in range.
     */
    void exitFullscreen() {

        // With the category adapter this assumes adapter is set; a null adapter throws here before
        // the layout is restored.
        if(!goTofullScreenByKeyPad) {
            if(favoriteClicked) {
                if(playingChannelIndex < curFavChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            } else {
                if (playingChannelIndex < adapter.getCategory().getChannels().size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            }
        }

        goTofullScreenByKeyPad = false;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The preview box is sized in dp: at density 2.0 it is 900 x 506 px with its left edge at
        // 1600 px and its top at 120 px.
        lp.width = (int) (450 * dm.density);
        lp.height = (int) (253 * dm.density);
        lp.leftMargin = (int) (800 * dm.density);
        lp.topMargin = (int) (60 * dm.density);

        channelInfo.setVisibility(View.GONE);
        hideFullEpgLayout();
        videoView.setLayoutParams(lp);
        videoView.clearFocus();
        videoView.setFocusable(false);
        catsList.setFocusable(true);
        chanList.setFocusable(true);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(this);
    }

    /**
     * Tunes a channel. Links flagged useTmpLink are resolved first on an AsyncTuneRunnable thread
     * and played by asyncTune; other links play at once. A cached EPG younger than five minutes is
     * reused, otherwise it is fetched, and a play log is sent. A null channel only clears
     * playInFullscreen.
     */
    void playChannel(Channel chan) {

        if (chan != null) {

            if(curProgramDuration != null) {
                curProgramDuration.setVisibility(View.INVISIBLE);
            }

            if(timeShiftLogo != null) {
                if (!chan.getArchive().equals("0")) {
                    timeShiftLogo.setVisibility(View.VISIBLE);
                } else {
                    timeShiftLogo.setVisibility(View.GONE);
                }
            }

            Log.d("Bala", "inside play channel " + chan.streamUrl());
            // Cancels any pending replay and starts a new tune generation, so a temporary-link
            // result from an earlier tune is ignored when it arrives.
            reconnectHandler.removeCallbacks(replayRunnable);
            isErrorOccured = false;
            tuneSeq++;
            String streamUrl = chan.streamUrl();
            // Commands may carry a prefix before the first space; only the text after that space
            // is used, e.g. "cmd url" keeps "url". A space at index 0 is left alone because the
            // test is i > 0.
            int i = streamUrl.indexOf(" ");
            if (i > 0) {
                streamUrl = streamUrl.substring(i + 1);
            }

            // Temporary links: name and logo are shown now, while playback, playingChannel and the
            // EPG are set later by asyncTune; this path returns before playInFullscreen is
            // cleared.
            if(chan.useTmpLink()) {
                channelFullText.setText(chan.channelNumber()+". "+chan.channelName());
                try {
                    if (chan.logoUrl().isEmpty()) {
                        Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                    } else {
                        Picasso.with(XIjkPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2).into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("Bala","Use temp link ");
                new Thread(new AsyncTuneRunnable(this,streamUrl,chan)).start();
                return;
            }

            // The old stream is stopped before the new URI is set; stopPlayback is only called
            // when the player reports it is playing.
            if (this.videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            Map<String, String> headers = new HashMap<>();
            // Every stream request carries these two fixed headers; asyncTune sends the same pair.
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

            videoView.setVideoURI(Uri.parse(streamUrl), headers);
            videoView.start();
            Log.d("Bala", "ijkVideoView Actually Starts ");

            playingChannel = chan;
            channelFullText.setText(chan.channelNumber()+". "+chan.channelName());

            try {
                if (chan.logoUrl().isEmpty()) {
                    Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(XIjkPlayerActivity.this).load(chan.logoUrl()).placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (playInFullscreen)
                enterFullscreen();

            Log.d("Bala","at the end of play channel ");

            // Reuses the EPG when it was created at most 300000 ms (5 min) ago: one fetched 4 min
            // ago is drawn straight away, one fetched 6 min ago is fetched again.
            if (chan.epg != null &&
                    System.currentTimeMillis() - chan.epg.getCreated().getTime() <= 300000) {
                updateShortEPG2(chan.epg);
            } else {
                new Thread(new FetchShortEpgRunnable2(XIjkPlayerActivity.this, "" + chan.channelId(), chan)).start();
            }

            try {
                // Reports the channel id and link id to the server on an AsyncTask; a failure is
                // only printed.
                setLogPlayTask task = new setLogPlayTask();
                task.execute(new Integer[]{chan.channelId(), chan.getChannelLinkId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for direct tunes and null channels only, so a one-shot fullscreen request never
        // outlives the tune it was made for.
        playInFullscreen = false;
    }

    /**
     * Moves to the next row of the active list; at the last row it replays the current channel
     * instead of wrapping. In fullscreen the info overlay is then shown or its timer extended.
     */
    void playNextChannel() {

        try {
            if (favoriteClicked) {
                if ((playingChannelIndex + 1) < curFavChannels.size()) {
                    playingChannelIndex = playingChannelIndex + 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                int currentSize = cat.getChannels().size();
                int lastIndex = playingChannelIndex;
                if ((playingChannelIndex + 1) < currentSize) {
                    playingChannelIndex = playingChannelIndex + 1;
                    Log.d(TAG, "playNextChannel: " + (playingChannelIndex) + " " + currentCategory.getMaxPageItems());
                    Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentSize + " " + currentCategory.getTotalItems());
                    // When the new index is the last loaded row and the category has more items,
                    // the following page is queued early. Example: 14 rows loaded, total 40, 14
                    // per page, moving to index 13 gives nextIndex 14 and page 1, so pages 1 to 2
                    // are requested.
                    if (currentSize < currentCategory.getTotalItems() && (playingChannelIndex + 1) == currentSize) {
                        int nextIndex = playingChannelIndex + 1;
                        Log.d(TAG, "playNextChannel: load data..... " + (nextIndex) + " " + currentCategory.getMaxPageItems());
                        int index = nextIndex / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, index, index + 1);
                    }

                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else
                    playChannel(playingChannel);
            }

            if(isFullscreen) {
                if(channelInfo.getVisibility() == View.VISIBLE) {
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
     * Mirror of playNextChannel for the previous row; no page prefetch happens going backwards,
     * and at index 0 the current channel is replayed.
     */
    void playPrevChannel() {

        try {
            if (favoriteClicked) {
                if ((playingChannelIndex - 1) >= 0) {
                    playingChannelIndex = playingChannelIndex - 1;
                    playChannel(curFavChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                Category cat = adapter.getCategory();
                if ((playingChannelIndex - 1) >= 0) {
                    int lastIndex = playingChannelIndex;
                    playingChannelIndex = playingChannelIndex - 1;
                    playChannel(cat.getChannels().get(playingChannelIndex));
                } else
                    playChannel(playingChannel);
            }

            if(isFullscreen) {
                if(channelInfo.getVisibility() == View.VISIBLE) {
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
     * Draws the EPG of the highlighted channel: the first two programs go into the short list as
     * "start - name", and the first also gives the title "start - end     name" and the
     * description. The preview progress bar is then computed from this same EPG by
     * selChProgressBar.
     */
    String updateShortEPG(ChannelEPG epg) {

        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        String title = null;
        String descr = null;

        epgAdapter.clear();
        int pos = 0;

        for (ChannelEPG.Program p : programs) {
            if (pos > 1)
                break;

            epgAdapter.add(p.t_time_24 + " - " + p.name);

            // Program 0 is treated as the one on air now; with an empty program list title stays
            // null and the texts are cleared.
            if (pos == 0) {
                title = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                descr = p.descr;
            }

            pos++;
        }

        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if (currentChannelProgram != null && title != null) {
            currentChannelProgram.setText(title);
        } else {
            currentChannelProgram.setText("");
            if (progressBar != null)
                progressBar.setProgress(0);
        }

        if(currentChannelDesc != null && descr != null) {
            currentChannelDesc.setText(descr);
        } else {
            currentChannelDesc.setText("");
        }

        selChProgressBar(epg);
        return title;
    }

    /**
     * Variant used for the playing channel that also fills the fullscreen overlay: current program
     * name and time range, next program name and time range, and the full EPG panel text. Both
     * progress bars are then redrawn from playingChannel's EPG by setProgressBarPlease, not from
     * the epg argument.
     */
    String updateShortEPG2(ChannelEPG epg) {

        Vector<ChannelEPG.Program> programs = epg.getPrograms();
        String title = null;
        String descr = null,progName = null,progDateTime = null
                ,nextProgTime = null,nextProgName = null;

        epgAdapter.clear();
        int pos = 0;

        for (ChannelEPG.Program p : programs) {
            if (pos > 1)
                break;

            epgAdapter.add(p.t_time_24 + " - " + p.name);

            if (pos == 0) {
                title = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
                descr = p.descr;

                progName = p.name;
                progDateTime = p.t_time_24 + " - " + p.t_time_to_24;
            }

            // Program 1 is the one that follows, shown as "next" in the overlay; with only one
            // program those fields are cleared.
            if(1 == pos) {
                nextProgName = p.name;
                nextProgTime = p.t_time_24 + " - " + p.t_time_to_24;
            }

            pos++;
        }

        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();

        if(channelFullEpgProgram != null && channelFullProgram != null && curProgDateTime != null && progName != null && progDateTime != null) {
            channelFullProgram.setText(progName);
            curProgDateTime.setText(progDateTime);
            channelFullEpgProgram.setText(progName);
        } else {
            channelFullProgram.setText("");
            curProgDateTime.setText("");
            channelFullEpgProgram.setText("");

            if(progressBar != null)
                progressBar.setProgress(0);
            if(progressBar2 != null)
                progressBar2.setProgress(0);
        }

        if(channelNextFullProgram != null && nextProgDateTime != null && nextProgName != null && nextProgTime != null) {
            channelNextFullProgram.setText(nextProgName);
            nextProgDateTime.setText(nextProgTime);
        } else {
            channelNextFullProgram.setText("");
            nextProgDateTime.setText("");
        }

        if (currentChannelProgram != null && title != null) {
            currentChannelProgram.setText(title);
        } else {
            currentChannelProgram.setText("");
        }

        if(channelFullEpgProgramDesc != null && currentChannelDesc != null && descr != null) {
            currentChannelDesc.setText(descr);
            channelFullEpgProgramDesc.setText(descr);
        } else {
            currentChannelDesc.setText("");
            channelFullEpgProgramDesc.setText("");
        }

        // Uses playingChannel.epg, which the fetch runnables set before posting this redraw.
        setProgressBarPlease();
        return title;
    }

    /**
     * Sets both progress bars from the first program of the playing channel's EPG. Start and
     * present time are both parsed as times of day in 12-hour form, so only clock time is
     * compared; elapsed and total milliseconds go to Utilities.getProgressPercentage, and the
     * duration is shown in whole minutes.
     */
    private void setProgressBarPlease() {

        try {

            if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {

                Calendar c = Calendar.getInstance();
                timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(c.getTime());

                Date d1 = null;
                Date d2 = null;
                d1 = simpleDateFormat.parse(timeStart);
                d2 = simpleDateFormat.parse(timeEnd);
                long diff;
                int progress=0;

                // program started before midnight and it is now after midnight
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    // Worked example: start "09:30 PM", now "12:15 AM". d1 is 21:30 and d2 00:15
                    // on the same base day, so d1 - d2 is 21 h 15 min; 86400 - 76500 gives 9900 s,
                    // which is 2 h 45 min elapsed.
                    diff = d1.getTime() - d2.getTime();

                    // diff is cast to int before dividing; a full day in milliseconds, 86,400,000,
                    // fits in an int, so differences under 24 h do not overflow.
                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = 24 * 3600 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    // The EPG duration is treated as seconds and multiplied by 1000 so it is in
                    // the same unit as totalSecs * 1000.
                    long durationIs = playingChannel.epg.programs.get(0).duration * 1000;

                    curProgramDurationIs = durationIs;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);

                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);
                }  else {

                    // Otherwise elapsed time is now minus start, e.g. "10:00 AM" to "10:40 AM"
                    // gives 2400 s; a start later than now gives a negative value.
                    diff = d2.getTime() - d1.getTime();

                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long durationIs = playingChannel.epg.programs.get(0).duration * 1000;

                    curProgramDurationIs = durationIs;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);

                    progressBar.setProgress(progress);
                    progressBar2.setProgress(progress);
                }

                // A duration of 5400 s shows "90 Min".
                if(curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);
                    curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Same computation as setProgressBarPlease, but for the epg passed in, which is the
     * highlighted channel's, and only the preview progressBar is set.
     */
    private void selChProgressBar(ChannelEPG epg) {
        try {
            if (epg != null && !epg.programs.isEmpty()) {

                Calendar c = Calendar.getInstance();
                timeStart = String.valueOf(epg.programs.get(0).t_time);
                timeEnd = simpleDateFormat.format(c.getTime());

                Date d1 = null;
                Date d2 = null;
                d1 = simpleDateFormat.parse(timeStart);
                d2 = simpleDateFormat.parse(timeEnd);
                long diff;
                int progress=0;

                // program started before midnight and it is now after midnight
                if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                    diff = d1.getTime() - d2.getTime();

                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = 24 * 3600 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long durationIs = epg.programs.get(0).duration * 1000;

                    curProgramDurationIs = durationIs;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);
                    progressBar.setProgress(progress);
                }  else {

                    diff = d2.getTime() - d1.getTime();

                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long durationIs = epg.programs.get(0).duration * 1000;

                    curProgramDurationIs = durationIs;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);
                    progressBar.setProgress(progress);
                }

                if(curProgramDuration != null) {
                    curProgramDuration.setVisibility(View.VISIBLE);
                    curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapped width from the last onCreate; 0 before any instance has run onCreate.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Request 100 reloads the category list when none is cached; request 7, the TV guide, replays
     * playingChannel because onPause stopped playback when the guide came to the front. The result
     * code is not checked.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent i) {
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);

        if (req == 100) {

            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if(req == 7) {
            playChannel(playingChannel);
        }
    }

    /**
     * Always clears isConnectRead, so a reader sees each new connecting state as unread.
     */
    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
        isConnectRead = false;
    }

    /**
     * Remote key routing. Up, down and the channel keys zap only in fullscreen; left toggles the
     * category panel only outside it. Back leaves fullscreen, then closes the category panel, then
     * finishes. The EPG, info, favourite and menu keys have their own handlers below, and most
     * paths still reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up means next channel and down previous, and both only act in fullscreen; in the list
        // the key is left to the ListView.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(isFullscreen) {

                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(isFullscreen) {
                playPrevChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left toggles the category panel with the slide animations, focusing the category
            // list when it opens.
            if(!isFullscreen) {

                if (catListLayout.getVisibility() == View.VISIBLE) {
                    catListLayout.setVisibility(View.GONE);

                    Animation arm_swing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    chanListLayout.startAnimation(arm_swing);

                    Animation move_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(move_anim);
                } else {
                    catListLayout.setVisibility(View.VISIBLE);

                    Animation arm_swing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                    chanListLayout.startAnimation(arm_swing);

                    Animation move_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                    catListLayout.startAnimation(move_anim);

                    catsList.requestFocus();
                }
            }
        }

        // Back is handled in layers: each of the first two steps consumes the key with true, so
        // finish only runs when neither fullscreen nor the category panel is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                exitFullscreen();
                return true;
            } else if (catListLayout.getVisibility() == View.VISIBLE) {
                catListLayout.setVisibility(View.GONE);

                Animation arm_swing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                chanListLayout.startAnimation(arm_swing);

                Animation move_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                catListLayout.startAnimation(move_anim);
                return true;
            }
            finish();
        } else if (keyCode == Constants.epgCode) {
            // Opens the guide for the highlighted row, not the playing channel; its return replays
            // playback through request code 7.
            try {
                if(selectedChannel != null) {
                    Intent intentGuide = new Intent(XIjkPlayerActivity.this,TvGuideActivity.class);
                    intentGuide.putExtra(CURRENT_CHANNEL, selectedChannel);
                    startActivityForResult(intentGuide, 7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == Constants.infoCode) {
            // The info key cycles in fullscreen: overlay hidden gives overlay plus full EPG;
            // overlay without full EPG adds it; both shown hides both. Setting
            // dismissChannelInfoLayout stops channelInfoTimer from reposting, so the overlay then
            // stays up unless a run already pending finds 5 s elapsed.
            if(isFullscreen) {

                if(channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    showFullEpgLayout();
                    dismissChannelInfoLayout = true;
                } else {
                    if(channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE) {
                        showFullEpgLayout();
                        dismissChannelInfoLayout = true;
                    } else {

                        channelInfo.setVisibility(View.GONE);
                        hideFullEpgLayout();
                    }
                }
            }
        } else if (keyCode == Constants.favoriteCode) {

            try {

                // Favourite key. In fullscreen it acts on playingChannel, removing it when viewing
                // favourites and otherwise adding it unless already stored; outside fullscreen it
                // acts on the highlighted row the same way. With no selection the index is -1, the
                // lookup throws and the outer catch absorbs it.
                if (chanList != null && adapter != null) {

                    Channel chan;

                    if(favoriteClicked) {
                        chan = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else {
                        chan = adapter.getCategory().getChannels().get(chanList.getSelectedItemPosition());
                    }

                    // A null channel at the highlighted position passes the key on untouched.
                    if(chan == null) {
                        return super.onKeyDown(keyCode, event);
                    }

                    // The fullscreen branch returns here, so the highlighted-row handling below
                    // only runs with the lists showing.
                    if(isFullscreen) {

                        if(playingChannel != null) {
                            if(favoriteClicked) {
                                if(favChDatabase != null) {
                                    favChDatabase.deleteFavChannel(playingChannel, Constants.connectedServerName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    // After a removal the favourites vector is reloaded from the
                                    // database, the list redrawn, one queued EPG fetch started,
                                    // and the counter reset to (1/size).
                                    curFavChannels.clear();
                                    curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                    customeFavoriteAdapter.notifyDataSetChanged();
                                    chanList.invalidate();

                                    try {
                                        // Polls one channel number from the shared tvEpgChannels
                                        // queue and fetches its EPG; FetchShortEpgRunnable55 keeps
                                        // polling the queue itself, so starting one fetch drains
                                        // the whole queue one channel at a time.
                                        if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                            String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                            Log.d(TAG, "dequeue the channels epg: " + chNumberIs);

                                            if (chNumberIs != null && chNumberIs != "null") {
                                                Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                                if (ch != null) {
                                                    new Thread(new FetchShortEpgRunnable55(this, "" + ch.channelId(), ch)).start();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if(channelsCountTv != null && curFavChannels != null) {
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if(favChDatabase != null) {
                                    if (favChDatabase.checkAlreadyExist(playingChannel.channelId(), Constants.connectedServerName)) {
                                        Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favChDatabase.insertCatData(playingChannel, Constants.connectedServerName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        return super.onKeyDown(keyCode, event);
                    }

                    // Outside the favourites view the key only adds; inside it, it always removes
                    // the highlighted channel.
                    if(!favoriteClicked) {
                        if(favChDatabase != null) {
                            if (favChDatabase.checkAlreadyExist(chan.channelId(), Constants.connectedServerName)) {
                                Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                favChDatabase.insertCatData(chan, Constants.connectedServerName);
                                Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    } else {

                            if(favChDatabase != null) {
                                favChDatabase.deleteFavChannel(chan, Constants.connectedServerName);
                                Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG)
                                        .show();
                                curFavChannels.clear();
                                curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                customeFavoriteAdapter.notifyDataSetChanged();
                                chanList.invalidate();

                                try {
                                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                        Log.d(TAG, "dequeue the channels epg: " + chNumberIs);

                                        if (chNumberIs != null && chNumberIs != "null") {
                                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                            if (ch != null) {
                                                new Thread(new FetchShortEpgRunnable55(this, "" + ch.channelId(), ch)).start();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if(channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == Constants.chUpCode && isFullscreen) {
            playNextChannel();
        } else if (keyCode == Constants.chDownCode && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !isFullscreen) {

            // Menu outside fullscreen opens the option dialog for the highlighted row; the bounds
            // checks make a -1 or stale position do nothing.
            if (chanList != null && adapter != null) {
                Channel chan = null;
                int pos = chanList.getSelectedItemPosition();
                if(favoriteClicked) {
                    if (pos >= 0 && pos < curFavChannels.size())
                        chan = curFavChannels.get(pos);
                } else {
                    if (pos >= 0 && pos < adapter.getCategory().getChannels().size())
                        chan = adapter.getCategory().getChannels().get(pos);
                }
                if(chan != null)
                    showTVOptionDialog(chan);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Non-cancelable dialog for one channel with a favourite button, a guide button and a cancel
     * button; it is only built outside fullscreen. The favourite label reads "Remove" when the id
     * is already stored for the connected server and "Add" otherwise.
     */
    private void showTVOptionDialog(Channel curCh) {

        try {
            if (!isFullscreen) {
                final Dialog dialog = new Dialog(this);
                LayoutInflater li = getLayoutInflater();
                View v1 = li.inflate(R.layout.custom_tv_dialog, null);

                final Channel cur_ch = curCh;

                Button favButton = (Button) v1.findViewById(R.id.movies_button);
                Button guideButton = (Button)v1.findViewById(R.id.series_button);
                Button cancel = (Button) v1.findViewById(R.id.cancel_button);
                if(favChDatabase != null) {
                    if(favChDatabase.checkAlreadyExist(curCh.channelId(), Constants.connectedServerName)) {
                        favButton.setText("Remove From Favourites");
                    } else {
                        favButton.setText("Add To Favourites");
                    }
                }

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(v1);
                dialog.setCancelable(false);

                try {
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onLongClick = false;
                        if (dialog.isShowing()) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }
                });

                favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Censored channels are refused as favourites and the dialog stays open.
                        if(cur_ch.isCensored()) {
                            onLongClick = false;
                            Toast.makeText(XIjkPlayerActivity.this,"Cannot add lock channel to favorites.", Toast
                                    .LENGTH_SHORT).show();
                            return;
                        }

                        selectedChannelName = cur_ch.channelName();
                        selectedChannelNumber= String.valueOf(cur_ch.channelId());

                        // Inside the favourites view the button always removes; elsewhere it
                        // toggles according to what the database holds, then refreshes the id list
                        // so the category rows update their favourite icons.
                        if(favoriteClicked) {
                            try {
                                if(favChDatabase != null) {
                                    favChDatabase.deleteFavChannel(cur_ch, Constants.connectedServerName);
                                    Toast.makeText(XIjkPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    curFavChannels.clear();
                                    curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                    customeFavoriteAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    updateFavouriteChIdsList("yes");

                                    try {
                                        if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                            String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                            Log.d(TAG, "dequeue the channels epg: " + chNumberIs);

                                            if (chNumberIs != null && chNumberIs != "null") {
                                                Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                                if (ch != null) {
                                                    new Thread(new FetchShortEpgRunnable55(XIjkPlayerActivity.this,
                                                            "" + ch.channelId(), ch)).start();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if(channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if(favChDatabase != null) {
                                if(favChDatabase.checkAlreadyExist(cur_ch.channelId(), Constants.connectedServerName)) {
                                    favChDatabase.deleteFavChannel(cur_ch, Constants.connectedServerName);
                                    Toast.makeText(XIjkPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favChDatabase.insertCatData(cur_ch, Constants.connectedServerName);
                                    Toast.makeText(XIjkPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                updateFavouriteChIdsList("yes");
                            }
                        }

                        if (dialog.isShowing()) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }
                });

                guideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            onLongClick = false;
                            if(cur_ch != null) {
                                Intent intentGuide = new Intent(XIjkPlayerActivity.this,TvGuideActivity.class);
                                intentGuide.putExtra(CURRENT_CHANNEL, cur_ch);
                                startActivityForResult(intentGuide, 7);
                            }
                            if (dialog.isShowing()) {
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFullEpgLayout() {
        if(channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFullEpgLayout() {
        if(channelFullEpgLayout != null) {
            channelFullEpgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Debounced category loader, run first from the category selection listener and then every 100
     * ms. Once 500 ms pass with no new selection it hides sampleImg and loads the chosen entry;
     * until then it reposts itself while dismissCatInfoLayout is false.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if((SystemClock.uptimeMillis() - lastCatShowing)> 500) {
                    dismissCatInfoLayout = true;

                    sampleImg.setVisibility(View.GONE);

                    try {
                        // Entry 0 maps to category 0; its cached channels, the global channel map
                        // and the EPG queue are emptied so the adapter starts from nothing.
                        if(indexIs == 0) {
                            favoriteClicked = false;
                            Category c = ChannelManager.getCategories().get(0);
                            c.getChannels().clear();
                            Channel.clear();
                            ChannelManager.tvEpgChannels.clear();

                            // A censored value other than 0 sends the category through
                            // showLockDialog instead of loading it directly.
                            if (c.getCensored() == 0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(XIjkPlayerActivity.this);
                                }
                                adapter.setCategory(c);

                                if (c.getTotalItems() == 0 || c.getChannels().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);
                                if(channelsCountTv != null && c != null) {
                                    totalCategoryItems = c.getTotalItems();
                                    channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                }

                            } else {
                               showLockDialog(c);
                            }
                        } else if(indexIs == 1) {

                            // the second entry of the category list shows the favourite channels
                            try {
                                favoriteClicked = true;
                                // Detaching the adapter first means the list shows nothing while
                                // curFavChannels is rebuilt.
                                chanList.setAdapter(null);

                                curFavChannels.clear();
                                ChannelManager.tvEpgChannels.clear();
                                Channel.clear();

                                if(favChDatabase == null) {
                                    return;
                                }

                                curFavChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
                                updateFavouriteChIdsList("no");

                                customeFavoriteAdapter = new CustomeFavoriteAdapter55(
                                        XIjkPlayerActivity.this, R.layout.text_item5, curFavChannels);

                                customeFavoriteAdapter.notifyDataSetChanged();
                                chanList.setAdapter(customeFavoriteAdapter);

                                // Starts the favourites EPG chain with one queued channel;
                                // FetchShortEpgRunnable55 keeps pulling the rest.
                                try {
                                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                                        Log.d(TAG, "dequeue the channels epg: " + chNumberIs);

                                        if (chNumberIs != null && chNumberIs != "null") {
                                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                                            if (ch != null) {
                                                new Thread(new FetchShortEpgRunnable55(XIjkPlayerActivity.this, ""
                                                        + ch.channelId(), ch)).start();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if(channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            favoriteClicked = false;
                            // Entries from 2 on are shifted down by one because entry 1 is the
                            // favourites: entry 5 loads category 4.
                            Category c = ChannelManager.getCategories().get(indexIs - 1);
                            c.getChannels().clear();
                            Channel.clear();
                            ChannelManager.tvEpgChannels.clear();
                            if (c.getCensored() == 0) {
                                if (adapter == null) {
                                    adapter = new MovieAdapter(XIjkPlayerActivity.this);
                                }
                                adapter.setCategory(c);

                                if (c.getTotalItems() == 0 || c.getChannels().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }

                                adapter.notifyDataSetChanged();
                                chanList.setAdapter(adapter);

                                if(channelsCountTv != null && c != null) {
                                    totalCategoryItems = c.getTotalItems();
                                    channelsCountTv.setText("(1/"+totalCategoryItems+")");
                                }
                            } else {

                                showLockDialog(c);
                            }

                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(!dismissCatInfoLayout) {
                    new Handler().postDelayed(catInfoTimer,100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clock refresher, rescheduled every 20 s until destroying is set; the repost sits inside the
     * try, so an exception ends the loop.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {

            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat dft1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dft11 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(vodDateTv != null) {
                    vodDateTv.setText(dft1.format(c.getTime()) + " | "+ dft11.format(c.getTime()));
                }
                if(!destroying)
                    new Handler().postDelayed(setDateTime,20000);
            } catch (Exception e) {
                Log.d("Bala","Exception in setTime");
            }
        }
    };

    /**
     * Overlay auto-hide: once 5000 ms have passed since lastShowing it hides channelInfo and the
     * full EPG, otherwise it checks again every second while dismissChannelInfoLayout is false.
     * Showing the overlay again only moves lastShowing, so each zap restarts the 5 s.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if((SystemClock.uptimeMillis() - lastShowing) > 5000) {
                    dismissChannelInfoLayout = true;

                    if(channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                    hideFullEpgLayout();
                }
                else if(!dismissChannelInfoLayout) {
                    new Handler().postDelayed(channelInfoTimer,1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every 5 s while not destroying: refetches the playing channel's EPG when the first program's
     * end time equals the present time string, then redraws the fullscreen progress bar. The
     * repost sits outside the try, so an exception does not stop the loop.
     */
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            try {
                if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {

                    Calendar c = Calendar.getInstance();

                    // reload the EPG once the current program has ended
                    if (playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(c.getTime()))) {
                        // The comparison is on hh:mm aa strings, so it matches for the whole
                        // minute and each 5 s tick in that minute starts another fetch.
                        new Thread(new FetchShortEpgRunnable2(XIjkPlayerActivity.this, "" + playingChannel.channelId(), playingChannel)).start();
                    }

                    timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
                    timeEnd = simpleDateFormat.format(c.getTime());

                    Date d1 = null;
                    Date d2 = null;
                    d1 = simpleDateFormat.parse(timeStart);
                    d2 = simpleDateFormat.parse(timeEnd);
                    long diff;
                    int progress=0;

                    // program started before midnight and it is now after midnight
                    if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
                        diff = d1.getTime() - d2.getTime();

                        int hours = (int) diff / (1000 * 60 * 60);
                        int minutes = (int) (diff / (1000 * 60)) % 60;
                        long seconds = (int) (diff / (1000)) % 60;
                        String timeDiff = hours + ":" + minutes + ":" + seconds;

                        long totalSecs = 24 * 3600 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                        long durationIs = playingChannel.epg.programs.get(0).duration * 1000;

                        curProgramDurationIs = durationIs;

                        progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);
                        // Only progressBar2, the fullscreen bar, is refreshed by this loop; the
                        // preview bar is set when EPG data arrives.
                        progressBar2.setProgress(progress);
                    } else {

                        diff = d2.getTime() - d1.getTime();

                        int hours = (int) diff / (1000 * 60 * 60);
                        int minutes = (int) (diff / (1000 * 60)) % 60;
                        long seconds = (int) (diff / (1000)) % 60;
                        String timeDiff = hours + ":" + minutes + ":" + seconds;

                        long totalSecs = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                        long durationIs = playingChannel.epg.programs.get(0).duration * 1000;

                        curProgramDurationIs = durationIs;

                        progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);
                        progressBar2.setProgress(progress);
                    }

                    if(curProgramDuration != null) {
                        curProgramDuration.setVisibility(View.VISIBLE);
                        curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!destroying)
                new Handler().postDelayed(timerNumber,5000);
        }
    };

    /**
     * Queues a download unless an equal item is already waiting, then tries to start the head.
     * Equality is by category id and page range, and any two null-category items match, so
     * repeated category-list requests collapse into one.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem newDownload = new DownloadItem(cat, start, end);
        boolean found = false;

        for (DownloadItem download : downloads) {
            // A duplicate is not added, but dequeueDownload still runs below, so the queue is
            // kicked either way.
            if (download.equals(newDownload)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        if (!found)
            downloads.add(newDownload);

        dequeueDownload();
    }

    /**
     * Starts the queue head unless the queue is empty or a task is running. The head stays in the
     * list while it runs; onMovieListDownloaded removes it.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList)
            return;

        DownloadItem d = downloads.get(0);

        gettingMovieList = true;

        // Cancel only sets a flag that ends the old task's retry loop; its onPostExecute still
        // runs.
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();

        currentDownloadTask = new DownloadMovieList(this, d.cat, d.start, d.end);
        currentDownloadTask.execute();
    }

    /**
     * Worker that turns a channel command into a temporary stream URL. It renews the token and
     * profile when none is held or the server answered 403, requests the URL with up to two
     * immediate retries on an empty answer, and passes the result to asyncTune on the UI thread
     * only if tuneSeq has not moved since construction.
     */
    class AsyncTuneRunnable implements Runnable {
        String g_uri;
        XIjkPlayerActivity context;
        String cmd;
        Channel ch;
        /**
         * Captured when the runnable is built, right after playChannel increments tuneSeq, so it
         * equals the counter for this tune.
         */
        final int seq = tuneSeq;

        public AsyncTuneRunnable(XIjkPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }


        @Override
        public void run() {

            g_uri = "";
            int authorizeRetry = 0;
            boolean retry = false;

            // Profile result 0 proceeds; 2 with stored credentials triggers a login and a second
            // profile fetch that must return 0; anything else leaves the loop with g_uri still
            // empty.
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int val = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);

                    if (val == 2 && (StalkerThread.getActiveServer().isCredetialUsed())) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {

                            val = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (val == 0) {

                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    } else if (val == 0) {

                    } else {
                        break;
                    }
                }

                g_uri = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                int urlRetry = 1;
                // An empty URL is requested again at most twice: urlRetry 1 retries and becomes 2,
                // and the next retry sees 2 > 1 and stops, three requests in all.
                while(g_uri.isEmpty()) {

                    Log.d(TAG, "run: send request again. "+urlRetry);
                    g_uri = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

                    if(urlRetry > 1) {
                        break;
                    }
                    urlRetry++;
                }

                // A 403 allows one re-authorised pass: authorizeRetry becomes 1, which is below 2,
                // the first time, and 2 the second time, which ends the loop.
                if ((StalkerProtocol.getLastError() == 403) && ((++authorizeRetry) < 2))
                    retry = true;
                else
                    retry = false;

            } while (retry);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A newer playChannel or an onPause since construction makes this result
                    // stale, and it is dropped without touching the player.
                    if (seq == context.tuneSeq)
                        context.asyncTune(ch,g_uri);
                }
            });
        }
    }

    /**
     * UI-thread half of a temporary-link tune: stops current playback, gives up if StalkerProtocol
     * recorded an error, otherwise plays g_uri with the fixed headers, records playingChannel,
     * fetches a fresh EPG and sends the play log.
     */
    public void asyncTune(Channel chan,String g_uri) {
        try {
            if (this.videoView.isPlaying()) {
                videoView.stopPlayback();
            }

            // Playback was already stopped above, so a failed resolution leaves nothing playing.
            if (StalkerProtocol.getLastError() != 0) {
                playInFullscreen = false;
                return;
            }

            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

            videoView.setVideoURI(Uri.parse(g_uri), headers);
            videoView.start();

            playingChannel = chan;

            if (playInFullscreen)
                enterFullscreen();

            // Unlike playChannel there is no five-minute EPG reuse here; the EPG is always
            // refetched.
            new Thread(new FetchShortEpgRunnable2(XIjkPlayerActivity.this, "" + chan.channelId(), chan)).start();

            try {
                setLogPlayTask task = new setLogPlayTask();
                task.execute(new Integer[]{chan.channelId(), chan.getChannelLinkId()});
            } catch (Exception e) {
                e.printStackTrace();
            }

            playInFullscreen = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the short EPG for the highlighted channel off the UI thread, caches it on the
     * Channel and draws it with updateShortEPG on the UI thread; a null result changes nothing.
     */
    class FetchShortEpgRunnable implements Runnable {

        ChannelEPG epg;
        String cmd;
        Channel ch;
        XIjkPlayerActivity context;

        public FetchShortEpgRunnable(XIjkPlayerActivity context, String s, Channel chan) {

            this.context = context;
            cmd = s;
            ch = chan;
        }

        @Override
        public void run() {

            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;
            // ch.epg is written on the worker thread; playChannel later reads it for the
            // five-minute reuse check.
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String s = updateShortEPG(epg);

                    // Only logs; the drawing has already happened in updateShortEPG.
                    if (ch == playingChannel && s != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                    }
                }
            });
        }
    }

    /**
     * Same fetch for the playing channel, drawn with updateShortEPG2 into the fullscreen overlay
     * and both progress bars.
     */
    class FetchShortEpgRunnable2 implements Runnable {

        ChannelEPG epg;
        String cmd;
        Channel ch;
        XIjkPlayerActivity context;

        public FetchShortEpgRunnable2(XIjkPlayerActivity context, String s, Channel chan) {

            this.context = context;
            cmd = s;
            ch = chan;
        }

        @Override
        public void run() {

            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;
            ch.epg = epg;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String s = updateShortEPG2(epg);

                    if (ch == playingChannel && s != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                    }
                }
            });
        }
    }

    /**
     * Fills the per-row EPG text, progress and duration of the channel list. Each run stores the
     * current program name, or "No Epg." for an empty list, computes row progress with
     * AllChProgressBar, refreshes the adapter, then polls the next channel number and starts a new
     * thread for it, so rows fill one after another until the queue empties or a fetch returns
     * null.
     */
    class FetchShortEpgRunnable3 implements Runnable {

        ChannelEPG epg;
        String cmd;
        Channel ch;
        XIjkPlayerActivity context;

        public FetchShortEpgRunnable3(XIjkPlayerActivity context, String s, Channel chan) {

            this.context = context;
            cmd = s;
            ch = chan;
        }

        @Override
        public void run() {

             try {
                 epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                         StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                 if (epg == null)
                     return;
                 ch.epg = epg;

                 Vector<ChannelEPG.Program> programs = epg.getPrograms();
                 if(!programs.isEmpty()) {
                     ch.setChCurrentProgram(programs.get(0).name);
                 } else {
                     ch.setChCurrentProgram("No Epg.");
                 }
                 // Runs on this worker thread, which is why AllChProgressBar writes only to the
                 // Channel and uses its own formatter.
                 AllChProgressBar(epg,ch);
                 context.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         adapter.notifyDataSetChanged();
                     }
                 });

                 // continue with the next queued channel
                 try {
                     if (!ChannelManager.tvEpgChannels.isEmpty()) {
                         String chNumberIs = ChannelManager.tvEpgChannels.poll();
                         Log.d(TAG, "run: chNumberIs: "+chNumberIs);

                         if (chNumberIs != null && chNumberIs != "null") {
                             Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                             // If the lookup finds no channel the dereference throws, the inner
                             // catch prints it and the chain stops.
                             new Thread(new FetchShortEpgRunnable3(XIjkPlayerActivity.this, "" + ch.channelId(), ch)).start();
                         }
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }

    /**
     * Favourites twin of FetchShortEpgRunnable3: the same per-channel chain, but it refreshes
     * customeFavoriteAdapter when one exists.
     */
    class FetchShortEpgRunnable55 implements Runnable {

        ChannelEPG epg;
        String cmd;
        Channel ch;
        XIjkPlayerActivity context;

        public FetchShortEpgRunnable55(XIjkPlayerActivity context, String s, Channel chan) {
            this.context = context;
            cmd = s;
            ch = chan;
        }

        @Override
        public void run() {

            try {
                epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                if (epg == null)
                    return;
                ch.epg = epg;

                Vector<ChannelEPG.Program> programs = epg.getPrograms();
                if(!programs.isEmpty()) {
                    ch.setChCurrentProgram(programs.get(0).name);
                } else {
                    ch.setChCurrentProgram("No Epg.");
                }
                AllChProgressBar(epg,ch);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(customeFavoriteAdapter != null) {
                            customeFavoriteAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // continue with the next queued channel
                try {
                    if (!ChannelManager.tvEpgChannels.isEmpty()) {
                        String chNumberIs = ChannelManager.tvEpgChannels.poll();
                        Log.d(TAG, "run: chNumberIs: "+chNumberIs);

                        if (chNumberIs != null && chNumberIs != "null") {
                            Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                            new Thread(new FetchShortEpgRunnable55(XIjkPlayerActivity.this, "" + ch.channelId(), ch)).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazy, paged adapter over one Category. getCount reports the server's total rather than the
     * rows loaded, so the list can scroll over rows that are not downloaded yet; asking for such a
     * row queues its page and yields null or a blank row until onMovieListDownloaded refreshes.
     */
    class MovieAdapter extends BaseAdapter {
        int lastId = -1;
        private Context context;
        private LayoutInflater inflater;
        Category cat;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category cat) {
            this.cat = cat;
            // Also sets the activity's currentCategory, which playNextChannel uses for its paging
            // arithmetic.
            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        @Override
        public int getCount() {
            // The total from the server, so with 40 total and 14 loaded the list shows 40 rows.
            return cat.getTotalItems();
        }

        @Override
        public Object getItem(int i) {
            if (i < 0) {
                return null;
            }

            // A missing row i maps to page i / maxPageItems; with 14 per page row 30 queues pages
            // 2 to 3. The "*" id and every other id take the same steps.
            if (cat.getId().equalsIgnoreCase("*")) {
                if (i >= cat.getChannels().size() && i < cat.getTotalItems()) {
                    int index = i / cat.getMaxPageItems();

                    Log.d(TAG, "getItem: if " + index);
                    downloadMovieList(cat, index, index + 1);
                    return null;
                } else {
                    return cat.getChannels().get(i);
                }
            } else {
                if (i >= cat.getChannels().size() && i < cat.getTotalItems()) {
                    int index = i / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: another if " + index);
                    downloadMovieList(cat, index, index + 1);
                    return null;
                } else {
                    return cat.getChannels().get(i);
                }
            }
        }

        @Override
        public long getItemId(int i) {
            // Remembers the last id asked for, which pre-API-19 refreshes use to restore
            // selection; on those versions it also calls getItem for its side effect of queuing a
            // missing page.
            lastId = i;

            if (Build.VERSION.SDK_INT < 19) {
                Channel tmp = (Channel) getItem(lastId);
            }

            return i;
        }

        /**
         * Recycles the row view and fills name, number, logo, lock icon, current program,
         * progress, duration and favourite icon. A row past the loaded channels queues its page
         * and is drawn blank.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            View vi = view;

            if (view == null) {
                vi = inflater.inflate(R.layout.text_item5, viewGroup, false);
            }

            TextView tname = (TextView) vi.findViewById(R.id.chan_name);
            TextView tNum = (TextView) vi.findViewById(R.id.chan_number);
            ImageView imgUrl = (ImageView) vi.findViewById(R.id.chan_logo);
            ImageView lockImg = (ImageView)vi.findViewById(R.id.movie_lock);
            TextView epgName = (TextView) vi.findViewById(R.id.chan_epg);
            SeekBar progBar = (SeekBar)vi.findViewById(R.id.ch_progressBar);
            TextView progDur = (TextView)vi.findViewById(R.id.prog_duration);
            ImageView favIcon = (ImageView)vi.findViewById(R.id.fav_icon);

            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    // row not loaded yet: fetch its page and show an empty row
                    int index = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    downloadMovieList(cat, index, index + 1);
                    tname.setText("");
                    tNum.setText("");
                    epgName.setText("");
                    progBar.setProgress(0);
                    progDur.setText("");
                } else {
                    Channel current = cat.getChannels().get(position);
                    tname.setText(current.channelName());

                    if(current.channelNumber() != null && !current.channelNumber().isEmpty()) {
                        tNum.setVisibility(View.VISIBLE);
                        tNum.setText(""+current.channelNumber());
                    }

                    boolean showArchive = !current.getArchive().equals("0");

                    try {
                        if (current.logoUrl().isEmpty()) {
                            Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2).into(imgUrl);
                        } else {
                            Picasso.with(XIjkPlayerActivity.this).load(current.logoUrl()).placeholder(R.drawable.placefinal2).into(imgUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(current.isCensored()) {
                        lockImg.setVisibility(View.VISIBLE);
                    } else {
                        lockImg.setVisibility(View.GONE);
                    }

                    // Program text falls back to "  - No Epg" when empty; the text comes from
                    // FetchShortEpgRunnable3.
                    if(current.getChCurrentProgram().isEmpty() || current.getChCurrentProgram() == null) {
                        epgName.setText("  - No Epg");
                    } else {
                        epgName.setText("  - "+current.getChCurrentProgram());
                    }

                    // A negative progress, such as one computed for a program starting later than
                    // now, is drawn as 0.
                    if(current.getChCurrentProgramProgress() < 0) {
                        progBar.setProgress(0);
                    } else {
                        progBar.setProgress(current.getChCurrentProgramProgress());
                    }

                    if(current.getChCurrentProgramDuration().isEmpty() || current.getChCurrentProgramDuration() == null) {
                        progDur.setText("");
                    } else {
                        progDur.setText(current.getChCurrentProgramDuration());
                    }

                    if (favChDatabase != null) {
                        // The favourite icon shows only when ChannelManager.favChannelsIdList
                        // holds this channel's id; an empty or null list, or no database, hides
                        // it.
                        if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                            if (ChannelManager.favChannelsIdList.contains(current.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);
                            } else {
                                favIcon.setVisibility(View.GONE);
                            }
                        } else {
                            favIcon.setVisibility(View.GONE);
                        }
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                }
            } else  {

                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    int index = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: else " + index);
                    downloadMovieList(cat, index, index + 1);
                    tname.setText("");
                    tNum.setText("");
                    epgName.setText("");

                    progBar.setProgress(0);
                    progDur.setText("");
                } else {

                    Channel current = cat.getChannels().get(position);
                    tname.setText(current.channelName());

                    if(current.channelNumber() != null && !current.channelNumber().isEmpty()) {
                        tNum.setVisibility(View.VISIBLE);
                        tNum.setText(""+current.channelNumber());
                    }

                    boolean showArchive = !current.getArchive().equals("0");

                    try {
                        if (current.logoUrl().isEmpty()) {
                            Picasso.with(XIjkPlayerActivity.this).load(R.drawable.placefinal2).into(imgUrl);
                        } else {
                            Picasso.with(XIjkPlayerActivity.this).load(current.logoUrl()).placeholder(R.drawable.placefinal2).into(imgUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(current.isCensored()) {
                        lockImg.setVisibility(View.VISIBLE);
                    } else {
                        lockImg.setVisibility(View.GONE);
                    }

                    if(current.getChCurrentProgram().isEmpty() || current.getChCurrentProgram() == null) {
                        epgName.setText("  - No Epg");
                    } else {
                        epgName.setText("  - "+current.getChCurrentProgram());
                    }

                    if(current.getChCurrentProgramProgress() < 0) {
                        progBar.setProgress(0);
                    } else {
                        progBar.setProgress(current.getChCurrentProgramProgress());
                    }

                    if(current.getChCurrentProgramDuration().isEmpty() || current.getChCurrentProgramDuration() == null) {
                        progDur.setText("");
                    } else {
                        progDur.setText(current.getChCurrentProgramDuration());
                    }

                    if(favChDatabase != null) {
                        if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
                            if(ChannelManager.favChannelsIdList.contains(current.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);
                            } else {
                                favIcon.setVisibility(View.GONE);
                            }
                        } else {
                            favIcon.setVisibility(View.GONE);
                        }
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                }
            }
            return vi;
        }
    }

    /**
     * Queue entry for one download: the category, where null means the category list, and the page
     * range; equals backs the duplicate check in downloadMovieList.
     */
    class DownloadItem {
        public Category cat;
        public int start, end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem d = (DownloadItem) o;
                // Two null-category items are equal whatever their pages; a null and a non-null
                // category never are.
                if (d.cat == null && cat == null)
                    return true;
                if (d.cat != null && cat != null && d.cat.getId().equalsIgnoreCase(cat.getId()) && d.start == start && d.end == end) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Sends the stop-playing log on a background thread; errors are only printed.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {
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
     * Sends the play log; the two Integer arguments are the channel id and the channel link id, in
     * that order.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), integers[0], integers[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    /**
     * Background download of one queue item. With a category it fetches the given pages of that
     * category; with null it fetches the category list, publishes it to onMoviesListUpdate, then
     * fetches the first category's pages. onPostExecute always calls onMovieListDownloaded, which
     * releases the queue.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        boolean canceled;
        int start, end;
        Category cat;
        XIjkPlayerActivity context;

        /**
         * Soft cancel: only ends the do-while retry loop; a request already under way still
         * completes and onPostExecute still runs.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(XIjkPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... args) {
            // Set again from the worker thread; dequeueDownload has already set it before execute.
            context.gettingMovieList = true;

            int authorizeRetry = 0;
            boolean retry = false;

            do {

                // Same renewal rules as AsyncTuneRunnable, except that a failed profile or login
                // ends the task with null, which still reaches onPostExecute.
                if (retry || StalkerThread.getAuth() == null) {

                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    int val = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);

                    if (val == 2 && (StalkerThread.getActiveServer().isCredetialUsed())) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {

                            val = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                            if (val == 0) {

                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    } else if (val == 0) {

                    } else {
                        return null;
                    }
                }

                if (cat != null) {
                    Log.d(TAG, "doInBackground: " + start + " " + end + cat.getTitle());
                    Vector<Channel> r = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    // An empty page is re-requested up to four times: the counter goes from 1 to 4
                    // over the first three retries and the fourth retry sees 4 > 3 and stops, five
                    // requests in all.
                    while (r.isEmpty()) {
                        Log.e(TAG, "doInBackground: empty result " + start + " " + end + " "+channelsRetry1);
                        r = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

                        if(channelsRetry1 > 3) {
                            break;
                        }
                        channelsRetry1++;
                    }

                    // totalCategoryItems is refreshed from the category for the (n/total) counter.
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cat.getTitle().equalsIgnoreCase("ALL");
                    // A 403 allows up to two re-authorised passes, since authorizeRetry values 1
                    // and 2 are below 3.
                    if ((StalkerProtocol.getLastError() == 403) && ((++authorizeRetry) < 3))
                        retry = true;
                    else
                        retry = false;
                } else {

                    Vector<Category> r = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    if ((StalkerProtocol.getLastError() == 403) && ((++authorizeRetry) < 3))
                        retry = true;
                    else
                        retry = false;

                    // When categories arrive they are stored in ChannelManager and published so
                    // the UI builds the category list, then the first category's pages are fetched
                    // with the same retry rule and the task ends. An empty category store goes
                    // back to the loop condition through continue.
                    if (!r.isEmpty()) {
                        ChannelManager.updateCategories(r, XIjkPlayerActivity.this);
                        // Runs onProgressUpdate, and through it onMoviesListUpdate, on the UI
                        // thread while this task goes on.
                        publishProgress(args);
                        Log.d(TAG, "doInBackground: " + start + " " + end);
                        if (!ChannelManager.getCategories().isEmpty()) {
                            Vector<Channel> m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);
                            channelsRetry = 1;
                            while(m.isEmpty()) {
                                Log.e(TAG, "doInBackground: empty result " + start + " " + end + " "+channelsRetry);
                                m = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getCategories().get(0), start, end);

                                if(channelsRetry > 3) {
                                    break;
                                }
                                channelsRetry++;
                            }

                            try {
                                totalCategoryItems = ChannelManager.getCategories().get(0).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        } else {
                            continue;
                        }
                    }
                }
            } while (retry && !canceled);

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... args) {
            // cat is null for the category-list download, which onMoviesListUpdate handles.
            context.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Completion of any queued download. When no adapter exists yet it picks category 0 if cat is
     * null, autoplays its first channel once, and installs a MovieAdapter; later it only refreshes
     * the list. It then drops the queue head, starts the next item and starts the row EPG chain.
     */
    public void onMovieListDownloaded(Category cat) {
        // After onDestroy a late completion returns here, leaving the queue as it is.
        if (destroying)
            return;

        try {
            Log.d(TAG, "onMovieListDownloaded: called...");

            if(channelsCountTv != null) {
                channelsCountTv.setText("("+selChannelPos+"/"+totalCategoryItems+")");
            }

            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: called..... adapter if");
                if (cat == null && !ChannelManager.getCategories().isEmpty()) {
                    cat = ChannelManager.getCategories().get(0);
                        // start the first channel once after the initial load
                        try {
                            if (executeIfOnlyOnce) {
                                if (cat != null) {
                                    playingChannelIndex = 0;
                                    // get(0) throws when the first page came back empty; the catch
                                    // skips the autoplay.
                                    Channel ch1 = cat.getChannels().get(0);
                                    if (ch1 != null) {
                                        playChannel(ch1);
                                    }
                                }
                                executeIfOnlyOnce = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                // A null cat with no categories leaves the adapter unset, so the next completion
                // takes this branch again.
                if (cat != null) {
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                // Before API 19 the adapter is reattached and the last requested row reselected;
                // later versions only redraw.
                if (Build.VERSION.SDK_INT < 19) {
                    int i = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(i);
                } else {
                    chanList.invalidate();
                }
            }

            // Removing index 0 assumes the head is the item this task ran; it has to happen before
            // gettingMovieList is cleared and the next item is started.
            downloads.remove(0);

            gettingMovieList = false;
            dequeueDownload();

            try {
                // Starts the category EPG chain with one queued channel; FetchShortEpgRunnable3
                // keeps pulling the rest.
                if (!ChannelManager.tvEpgChannels.isEmpty()) {
                    String chNumberIs = ChannelManager.tvEpgChannels.poll();
                    Log.d(TAG, "onMovieListDownloaded: dequeue the channels epg: " + chNumberIs);

                    if (chNumberIs != null && chNumberIs != "null") {
                        Channel ch = Channel.lookupChannelByNumber(chNumberIs);
                        if (ch != null) {
                            new Thread(new FetchShortEpgRunnable3(XIjkPlayerActivity.this, "" + ch.channelId(), ch)).start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            StalkerProtocol.getLastError();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from DownloadMovieList through publishProgress. The first call fills the category
     * list, sets the group headers to the first name, opens the category panel and focuses its
     * first entry; later calls create the channel adapter for cat, or category 0 when cat is null,
     * or refresh it while a download is running.
     */
    public void onMoviesListUpdate(Category cat) {

        if (catsListEmpty) {

            catsList.setAdapter(new ChannelCustomArrayAdapter(XIjkPlayerActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;

            try {
                if(ChannelManager.getCategoriesString() != null && chanCategory != null && chanFullCategory != null) {
                    chanCategory.setText("Group  |  "+ChannelManager.getCategoriesString().get(0));
                    chanFullCategory.setText("Group  |  "+ChannelManager.getCategoriesString().get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            catListLayout.setVisibility(View.VISIBLE);

            Animation arm_swing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            chanListLayout.startAnimation(arm_swing);

            Animation move_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(move_anim);

            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            // Throws when no category is cached, which nothing here catches.
            if (cat == null) {
                cat = ChannelManager.getCategories().get(0);
            }

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT < 19) {
                    int i = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(i);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * Leaving the screen cancels the pending replay, invalidates any in-flight temporary-link
     * tune, stops playback and sends the stop log; onActivityResult restarts playback when the
     * guide returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        reconnectHandler.removeCallbacks(replayRunnable);
        // Bumping tuneSeq makes an AsyncTuneRunnable that finishes after this point skip
        // asyncTune.
        tuneSeq++;

        try {

            if(videoView != null) {
                videoView.stopPlayback();
            }

            setLogStopTask stopTask = new setLogStopTask();
            stopTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets destroying first so the clock and progress loops stop reposting and late download
     * completions return early, then cancels the current task and stops the player.
     */
    @Override
    public void onDestroy() {
        destroying = true;

        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;

        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;

        if (videoView != null) {
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }


    /**
     * Reloads the favourite ids of the connected server into ChannelManager.favChannelsIdList.
     * With "yes" it also redraws the category adapter; when that adapter does not exist yet the
     * exception is printed and the id list stays updated.
     */
    private void updateFavouriteChIdsList(String puttingAdapter) {
        try {
            if (favChDatabase != null) {
                ChannelManager.favChannelsIdList.clear();
                ChannelManager.favChannelsIdList.addAll(favChDatabase.getFavChannelsIdList(Constants.connectedServerName));
            }
            // Any value other than "yes", ignoring case, skips the redraw.
            if(!puttingAdapter.isEmpty() && puttingAdapter.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... "+ChannelManager.favChannelsIdList.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Row-level version of the progress computation, run on EPG worker threads: it stores progress
     * and a "N min." duration on the Channel for getView instead of touching views or the shared
     * time fields.
     */
    private void AllChProgressBar(ChannelEPG epg,Channel ch) {
        try {
            if (epg != null && !epg.programs.isEmpty()) {

                Calendar c = Calendar.getInstance();
                String timeStart1 = String.valueOf(epg.programs.get(0).t_time);
                // A local formatter, because this runs on EPG worker threads.
                SimpleDateFormat localDateFormat = new SimpleDateFormat("hh:mm aa");
                String timeEnd1 = localDateFormat.format(c.getTime());

                Date d1 = null;
                Date d2 = null;
                d1 = localDateFormat.parse(timeStart1);
                d2 = localDateFormat.parse(timeEnd1);
                long diff;
                int progress=0;

                // program started before midnight and it is now after midnight
                if ((timeStart1.contains("PM") || timeStart1.contains("pm")) && (timeEnd1.contains("AM") || timeEnd1.contains("am"))) {
                    diff = d1.getTime() - d2.getTime();

                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = 24 * 3600 - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);

                    long durationIs = epg.programs.get(0).duration * 1000;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);

                    ch.setChCurrentProgramProgress(progress);
                    ch.setChCurrentProgramDuration(TimeUnit.MILLISECONDS.toMinutes(durationIs) + " min.");
                }  else {

                    diff = d2.getTime() - d1.getTime();

                    int hours = (int) diff / (1000 * 60 * 60);
                    int minutes = (int) (diff / (1000 * 60)) % 60;
                    long seconds = (int) (diff / (1000)) % 60;
                    String timeDiff = hours + ":" + minutes + ":" + seconds;

                    long totalSecs = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                    long durationIs = epg.programs.get(0).duration * 1000;

                    progress = utils.getProgressPercentage(totalSecs * 1000, durationIs);

                    ch.setChCurrentProgramProgress(progress);
                    ch.setChCurrentProgramDuration(TimeUnit.MILLISECONDS.toMinutes(durationIs) + " min.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Channel last reported by the list's selection listener; it can differ from playingChannel.
     */
    public Channel getSelectedChannel(){
        return selectedChannel;
    }
}
