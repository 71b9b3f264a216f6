package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ChannelsNewActivity2 extends Activity {
    /**
     * Intent extra key under which the selected Channel is passed to TvGuideActivity.
     */
    static final String CURRENT_CHANNEL = "currentChannelObj";
    final String TAG = "StalkerProtocol";
    IjkVideoView videoView;
    ListView catsList;
    ListView chanList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    TextView currentChannelText;
    ImageView currentChannelLogo;
    TextView selectedChannelText;
    ImageView selectedChannelLogo;
    TextView currentChannelProgram;
    LinearLayout channelInfo;
    ImageView channelFullLogo;
    TextView channelFullText;
    TextView channelFullProgram;
    TextView channelFullNumber;
    /**
     * Adapter for ordinary categories. It is created lazily on the first category click or
     * finished download and then reused through setCategory, which also keeps currentCategory in
     * step.
     */
    MovieAdapter adapter;
    boolean sizeKnown;
    int videoWidth;
    int videoHeight;
    /**
     * Channel that last received focus in chanList. The menu dialog's favourite and guide actions
     * use it, and FetchShortEpgRunnable shows its results only for this channel or the playing
     * one.
     */
    Channel selectedChannel;
    /**
     * Channel last handed to the player. replayRunnable, onResume and the next/previous key
     * handlers fall back to it when no other channel applies.
     */
    Channel playingChannel;
    /**
     * Set by the error listener and cleared by playChannel. While it is set, the completion
     * listener skips its own 200 ms replay, because the error path has already scheduled one at
     * 4000 ms.
     */
    boolean isErrorOccured;
    Category lastCat;
    int lastIdx;
    /**
     * Uptime in milliseconds when the channel info overlay was last shown or extended;
     * channelInfoTimer measures its 5000 ms timeout from this value.
     */
    long lastShowing;
    /**
     * True while a DownloadMovieList is in flight. dequeueDownload checks it, so at most one list
     * download runs at a time.
     */
    boolean gettingMovieList;
    Thread currentDownloadThread;
    /**
     * Static, so every instance shares it. onDestroy sets it to stop the EPG timer and to make
     * onMovieListDownloaded ignore late results; onCreate clears it again.
     */
    static boolean destroying;
    Handler timerHandler = new Handler();
    static boolean isConnecting;
    static boolean isConnectRead;
    /**
     * The list that chanList positions index into. A category click refills it, finished page
     * downloads append to it, and the favourites task replaces it with the server's list.
     */
    Vector<Channel> currentChannels = new Vector<>();
    /**
     * Position of the playing channel in currentChannels, -1 until the first click. The
     * next/previous key handlers step from this value.
     */
    int playingChannelIndex = -1;
    /**
     * Position of a locked channel waiting for its PIN; showChannelLockDialog plays
     * currentChannels at this index once the PIN matches.
     */
    int clickedChannelIndex = 0;
    /**
     * One-shot request to enter fullscreen once playback starts. playChannel and asyncTune always
     * reset it.
     */
    boolean playInFullscreen;
    DownloadMovieList currentDownloadTask;
    ImageView vod_logo;
    TextView vod_name;
    protected boolean isFullscreen = false;
    /**
     * Handler that schedules replays. playChannel removes any pending replay first, so a delayed
     * replay cannot bring back an old channel after the user switches.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Replays playingChannel. While the activity is paused it only sets replayOnResume, and
     * onResume performs the replay instead.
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
    boolean paused;
    boolean replayOnResume;
    /**
     * Last channel asked to play. AsyncTuneRunnable delivers its URL only if this is still the
     * same object, so a slow resolve cannot override a newer choice.
     */
    Channel requestedChannel;
    /**
     * When true, exitFullscreen skips moving the list back to the playing row. The flag is reset
     * on every exit.
     */
    private boolean goTofullScreenByKeyPad=false;
    /**
     * Static and created only once in onCreate, so later instances share the same favourites
     * store.
     */
    static FavouriteDB fav;
    static int displayWidth;
    static int displayHeight;
    /**
     * selectedChannelNumber holds the channel id as text; joined to Constants.connectedServerName
     * it forms the favourite key, for example server "alpha" and id 42 give "alpha42".
     */
    String selectedChannelNumber, selectedChannelName="";
    /**
     * True while a long-press favourites dialog is open. The item click handler returns early
     * meanwhile, so a click that arrives during the dialog does not also play the channel.
     */
    boolean onLongClick=false;
    /**
     * True while the Favourites row (category position 1) is chosen. It turns the dialogs into
     * remove mode, makes next/previous a plain step, and stops finished page downloads from
     * appending to currentChannels.
     */
    boolean favoriteClicked=false;
    CustomeFavoriteAdapter55 customeFavoriteAdapter;
    static ChannelsNewActivity2 currentInstance;
    /**
     * Counters for retrying an empty channel page: channelsRetry for the initial load and
     * channelsRetry1 for category pages. Each is reset before its loop.
     */
    int channelsRetry=1,channelsRetry1=1;
    /**
     * Set once the overlay has been hidden, which stops channelInfoTimer from scheduling itself
     * again.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Checks once a second whether 5000 ms have passed since lastShowing. If shown at uptime
     * 10000, the ticks near 11000 through 15000 reschedule (the difference is not above 5000), and
     * the tick near 16000 hides the overlay.
     */
    Runnable channelInfoTimer = new Runnable() {
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    String searchedMovie=null;
    String abcMovie=null;
    Category movieSearchList=new Category();
    /**
     * Runs every second while the activity lives. When the playing channel's guide is more than
     * 300000 ms (five minutes) old it fetches a fresh one; a channel with no guide yet is not
     * fetched here.
     */
    Runnable timerNumber = new Runnable() {
        public void run() {
            try {
                if (playingChannel != null && playingChannel.epg != null && System.currentTimeMillis() - playingChannel.epg.getCreated().getTime() > 300000L) {
                    new Thread(new FetchShortEpgRunnable(ChannelsNewActivity2.this, "" + playingChannel.channelId(), playingChannel)).start();
                }
                // Stops rescheduling after onDestroy, which also removes any pending tick.
                if (!destroying)
                    timerHandler.postDelayed(timerNumber, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * FIFO queue of list downloads. The head is the item being downloaded and stays in the list
     * until onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * True until onMoviesListUpdate first binds the category list; category clicks are ignored
     * until then.
     */
    boolean catsListEmpty = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_channels_new2);
        HomeActivity.hideActionBar(this);
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        if (fav == null) {
            fav = new FavouriteDB(this);
        }
        favoriteClicked = false;
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.d(TAG, "metrics density: " + dm.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Snaps the height reported by the display to a common value: anything from 1001 to 1399
        // becomes 1080 and 651 to 799 becomes 720, so 1200 gives 1080 and other values stay as
        // they are.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Snaps the width the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280,
        // so 1900 gives 1920.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        // Starts the once-a-second guide refresh; onDestroy removes it.
        timerHandler.postDelayed(timerNumber, 1000);
        videoView = (IjkVideoView) findViewById(R.id.video_window);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);
        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        currentChannelLogo = (ImageView) findViewById(R.id.viewing_channel_logo);
        currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        selectedChannelText = (TextView) findViewById(R.id.selected_channel_text);
        selectedChannelLogo = (ImageView) findViewById(R.id.selected_channel_logo);
        channelInfo = (LinearLayout) findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);
        // The video box starts unfocusable so D-pad focus stays on the lists; enterFullscreen
        // makes it focusable.
        videoView.clearFocus();
        videoView.setFocusable(false);
        // The info listener is installed on each prepared player, so each new stream gets the
        // stall watchdog.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {

                mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        // Code 701 (buffering started, as marked below) schedules a replay in
                        // 20000 ms. The three cases below cancel it, so only a stall that lasts
                        // longer than 20 seconds restarts the stream.
                        switch (what) {
                            case 701:
                                // buffering started: replay if it does not recover in time
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        reconnectHandler
                                                .postDelayed(
                                                        replayRunnable,
                                                        20000);
                                    }
                                });
                                break;
                            // Rendering start, code 10002 and buffering end all count as recovery
                            // and cancel a pending replay.
                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case 10002:
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        reconnectHandler
                                                .removeCallbacks(replayRunnable);
                                    }
                                });
                                break;
                        }

                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what
                                + " extra=" + extra);
                        return false;
                    }
                });

            }
        });
        // On a player error, schedules a replay after 4000 ms and flashes the channel info overlay
        // for 2000 ms if it is hidden, so the viewer can see which channel is retrying.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The completion listener checks this flag and skips its own 200 ms replay when it
                // is set.
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4000);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                Log.d("CHANNEL", "\n\n========= onError what=" + what
                        + " extra=" + extra);
                // Hides the system bars again 3000 ms later, once any error UI has appeared.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                HomeActivity
                                        .hideActionBar(ChannelsNewActivity2.this);

                            }
                        }, 3000);
                    }
                });
                return false;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.d("CHANNEL", "\n\n========= onCompletion "
                        + isErrorOccured);
                // A stream that ends without an error is restarted after 200 ms, so a live channel
                // keeps playing.
                if (!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });
        // Clears the static channel and category state so this screen starts from empty lists.
        // This has to happen before the first downloadMovieList call below fills them.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();
        ChannelManager.censoredMap.clear();
        vod_name = (TextView) findViewById(R.id.vod_name);
        vod_logo = (ImageView) findViewById(R.id.vod_logo);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        // Set up the list/catsList handlers
        catsList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Clicks are ignored before categories are bound and while in fullscreen.
                if (catsListEmpty)
                    return;
                if (isFullscreen)
                    return;
                try {
                    // currentChannels is emptied before any branch runs, including the
                    // locked-category branch, which refills it only after the PIN is accepted.
                    currentChannels.clear();
                    // Row 0 is category 0, row 1 is Favourites, and each later row is the category
                    // one below it; for example, row 3 uses category index 2.
                    if (pos == 0) {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(pos);
                        if (adapter == null) {
                            adapter = new MovieAdapter(ChannelsNewActivity2.this);
                        }
                        adapter.setCategory(cat);
                        // The "*" category reads from ChannelManager's global channel list instead
                        // of its own channel list.
                        if (cat.getId().equalsIgnoreCase("*")) {
                            if (cat != null && ChannelManager.getChannelList().size() > 0) {
                                currentChannels.addAll(ChannelManager.getChannelList());
                            }
                        } else {
                            if (cat != null && cat.getChannels().size() > 0) {
                                currentChannels.addAll(cat.getChannels());
                            }
                        }
                        // Asks for page 0 when fewer than one page is loaded, or when a normal
                        // category reports zero total items.
                        if (cat.getId().equalsIgnoreCase("*")) {
                            if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        } else {
                            if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                downloadMovieList(cat, 0, 1);
                            }
                        }
                        // The adapter is reattached after notifying it, so chanList reads the
                        // newly chosen category.
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);
                        return;
                    } else if (pos == 1) {
                        favoriteClicked = true;
                        try {
                            // The adapter is detached at once; getAllFavChannelsTask binds the
                            // favourites adapter when the server answers.
                            chanList.setAdapter(null);
                            new getAllFavChannelsTask().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        favoriteClicked = false;
                        Category cat = ChannelManager.getCategories().get(pos - 1);
                        // Categories with a nonzero censored flag open the PIN dialog, which
                        // repeats this binding once the PIN matches.
                        if (cat.getCensored() == 0) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ChannelsNewActivity2.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null && ChannelManager.getChannelList().size() > 0) {
                                    currentChannels.addAll(ChannelManager.getChannelList());
                                }
                            } else {
                                if (cat != null && cat.getChannels().size() > 0) {
                                    currentChannels.addAll(cat.getChannels());
                                }
                            }
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                        } else {
                            showLockDialog(cat);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        chanList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                try {
                    // In fullscreen, a click on the list leaves fullscreen and plays nothing.
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    }
                    if (onLongClick)
                        return;
                    Channel chan = currentChannels.get(pos);
                    playingChannelIndex = pos;
                    // Counts the clicked row as the playing channel when the numbers match and the
                    // playing name contains the clicked name (for example number 5 with "News HD"
                    // playing and "News" clicked), or when the names are equal ignoring case. In
                    // that case it goes fullscreen if playing, and otherwise resumes.
                    if (chan != null && playingChannel != null &&
                            ((playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(chan.channelNumber()) && playingChannel.channelName().toLowerCase().contains(chan.channelName().toLowerCase()))
                                    || playingChannel.channelName().equalsIgnoreCase(chan.channelName()))) {
                        if (videoView.isPlaying())
                            enterFullscreen();
                        else
                            videoView.start();
                        return;
                    }
                    Log.d("Bala", "ijkVideoView Starts ");
                    Channel channel = currentChannels.get(pos);
                    // A locked channel is remembered by its position, and the PIN dialog plays it
                    // once the PIN matches.
                    if (channel.isCensored()) {
                        clickedChannelIndex = pos;
                        showChannelLockDialog();
                    } else {
                        playChannel(channel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the video toggles between fullscreen and the small box.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                // Set before the dialog opens and cleared by each of its buttons or on the
                // locked-channel exit below.
                onLongClick = true;
                Channel channel = currentChannels.get(arg2);
                // Locked channels cannot become favourites; the flag is cleared at once because no
                // dialog opens.
                if (channel.isCensored()) {
                    onLongClick = false;
                    Toast.makeText(ChannelsNewActivity2.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                    return false;
                }
                selectedChannelName = channel.channelName();
                selectedChannelNumber = String.valueOf(channel.channelId());
                Log.d(TAG, "onItemLongClick: " + channel.channelId());
                AlertDialog dialog = new AlertDialog.Builder(ChannelsNewActivity2.this, R.style.FavCustomDialogTheme)
                        .create();
                if (favoriteClicked) {
                    dialog.setTitle("Remove Channel");
                    dialog.setMessage("Do you want to remove channel "
                            + selectedChannelName
                            + " from Favorite?");
                    dialog.setCancelable(false);
                    dialog.setButton(Dialog.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // After removing the key, the remaining keys for this server
                                    // are joined and sent, then the list is reloaded from the
                                    // server.
                                    fav.removeChannel(Constants.connectedServerName+selectedChannelNumber);
                                    List<String> channelList = fav.allChannels();
                                    String spaceReplacedChannel = "";
                                    for (String channelName : channelList) {
                                        // Keeps only keys that start with the current server name
                                        // and strips that prefix. Keys "alpha42", "alpha7" and
                                        // "beta3" with server "alpha" give "42,7,", and the
                                        // trailing comma is dropped below to give "42,7".
                                        if (channelName.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(channelName.substring(0, Constants.connectedServerName.length()))) {
                                            Log.d(TAG, "onClick: " + channelName.substring(0, Constants.connectedServerName.length()));
                                            spaceReplacedChannel += channelName.substring(Constants.connectedServerName.length()) + ",";
                                        }
                                    }
                                    // When no favourites remain, an empty string is sent. With the
                                    // default serial AsyncTask executor, the reload starts only
                                    // after the send has finished.
                                    if (spaceReplacedChannel.isEmpty()) {
                                        new sendFavChannelsInfoTask().execute("");
                                        new getAllFavChannelsTask().execute();
                                    } else {
                                        Log.d(TAG, "onClick: " + spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                        new sendFavChannelsInfoTask().execute(spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                        new getAllFavChannelsTask().execute();
                                    }

                                    onLongClick = false;
                                    HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                                }
                            });
                    dialog.setButton(Dialog.BUTTON_POSITIVE, "Cancel",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                                }
                            });
                    dialog.show();
                } else {
                    dialog.setTitle("Add Channel");
                    dialog.setMessage("Do you want to add channel "
                            + selectedChannelName
                            + " to Favourite?");
                    dialog.setCancelable(false);
                    dialog.setButton(Dialog.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    List<String> channelList = fav.allChannels();
                                    // A key that already exists only shows a toast; nothing is
                                    // stored or sent.
                                    if (channelList.contains(Constants.connectedServerName+selectedChannelNumber)) {
                                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                                    } else {
                                        fav.addChannel(Constants.connectedServerName+selectedChannelNumber);
                                        String spaceReplacedChannel = "";
                                        for (String channelName : fav.allChannels()) {
                                            if (channelName.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(channelName.substring(0, Constants.connectedServerName.length()))) {
                                                Log.d(TAG, "onClick: " + channelName.substring(0, Constants.connectedServerName.length()));
                                                // The key just added always carries the server
                                                // prefix, so the joined string has at least one id
                                                // plus a trailing comma to drop.
                                                spaceReplacedChannel += channelName.substring(Constants.connectedServerName.length()) + ",";
                                            }
                                        }
                                        Log.d(TAG, "onClick: " + spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                        new sendFavChannelsInfoTask().execute(spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                    }
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                                }

                            });
                    dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    onLongClick = false;
                                    HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                                }
                            });
                    dialog.show();
                }

                // Returning false leaves the event unconsumed; the onLongClick flag is what keeps
                // the click handler from playing the channel.
                return false;
            }
        });
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                try {
                    // Focus changes update the preview name and logo and record selectedChannel,
                    // even before anything plays.
                    Channel channel = currentChannels.get(pos);
                    selectedChannelText.setText(channel.channelName());
                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(R.drawable.placefinal2)
                                    .into(selectedChannelLogo);
                        } else {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(channel.logoUrl())
                                    .placeholder(R.drawable.placefinal2)
                                    .into(selectedChannelLogo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedChannel = channel;


                    // A guide younger than 300000 ms is reused; for example, one created four
                    // minutes ago is shown without a new request.
                    if (channel.epg != null && System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000L) {
                        updateShortEPG(channel.epg);
                    } else {
                        new Thread(new FetchShortEpgRunnable(ChannelsNewActivity2.this, "" + channel.channelId(), channel)).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // A null category means: fetch the genre list first, then the first page of the first
        // category.
        downloadMovieList(null, 0, 1);

        // Reset here because the flag is static and an earlier instance's onDestroy may have left
        // it true.
        destroying = false;

        // hide the system bars again shortly after they become visible
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // If either the hide-navigation flag or the fullscreen flag has been
                        // cleared, the bars are hidden again 2000 ms later.
                        if (((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) || ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    HomeActivity.hideActionBar(ChannelsNewActivity2.this);

                                }
                            }, 2000);
                        }
                    }
                });


    }

    /**
     * Asks for the parental PIN before opening a locked category. A correct PIN binds the category
     * with the same steps as an unlocked click and closes the dialog; a wrong or empty PIN leaves
     * the dialog open with a toast.
     */
    public void showLockDialog(final Category cat) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) convertView.findViewById(R.id.lock_et);
            final Button okButton = (Button) convertView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) convertView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        // The entry is compared with the stored parental password exactly,
                        // including case.
                        String parentalPassword = StalkerProtocol.getParentPassword();
                        if (parentalPassword.equals(reqET.getText().toString())) {
                            if (adapter == null) {
                                adapter = new MovieAdapter(ChannelsNewActivity2.this);
                            }
                            adapter.setCategory(cat);
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null && ChannelManager.getChannelList().size() > 0) {
                                    currentChannels.addAll(ChannelManager.getChannelList());
                                }
                            } else {
                                if (cat != null && cat.getChannels().size() > 0) {
                                    currentChannels.addAll(cat.getChannels());
                                }
                            }
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            chanList.setAdapter(adapter);
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else {
                            Toast.makeText(ChannelsNewActivity2.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChannelsNewActivity2.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same PIN dialog for a single locked channel. On success it plays currentChannels at
     * clickedChannelIndex, which the item click handler set.
     */
    public void showChannelLockDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) convertView.findViewById(R.id.lock_et);
            final Button okButton = (Button) convertView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = (Button) convertView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        String parentalPassword = StalkerProtocol.getParentPassword();
                        if (parentalPassword.equals(reqET.getText().toString())) {
                            Channel channel = currentChannels.get(clickedChannelIndex);
                            playChannel(channel);
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else {
                            Toast.makeText(ChannelsNewActivity2.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ChannelsNewActivity2.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog.isShowing())
                        seriesEpDialog.dismiss();
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // get the active network and check if it's connected
        NetworkInfo tNetwork = cm.getActiveNetworkInfo();
        return tNetwork != null && tNetwork.isConnected();
    }


    /**
     * Stretches the video to fill its parent and moves focus to it. It then shows the channel info
     * overlay with its 5 second auto-hide; if the overlay is already visible it only resets
     * lastShowing, so no second timer chain starts.
     */
    @SuppressWarnings("deprecation")
    void enterFullscreen() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        videoView.setLayoutParams(lp);
        videoView.setFocusable(true);
        videoView.requestFocus();
        isFullscreen = true;
        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            new Handler().postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }
        HomeActivity.hideActionBar(ChannelsNewActivity2.this);
    }

    /**
     * Puts the video back in its box of 500 by 276 density units at left 730 and top 65, so a
     * density of 2.0 gives 1000 by 552 pixels at 1460, 130. It also hides the overlay and returns
     * focus to the channel list.
     */
    void exitFullscreen() {
        if (!goTofullScreenByKeyPad)
            chanList.setSelection(playingChannelIndex);
        goTofullScreenByKeyPad = false;
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width = (int) (500 * dm.density);
        lp.height = (int) (276 * dm.density);
        lp.leftMargin = (int) (730 * dm.density);
        lp.topMargin = (int) (65 * dm.density);
        channelInfo.setVisibility(View.GONE);
        videoView.setLayoutParams(lp);
        videoView.clearFocus();
        videoView.setFocusable(false);
        isFullscreen = false;
        chanList.requestFocus();
        HomeActivity.hideActionBar(ChannelsNewActivity2.this);
    }

    void playChannel(Channel channel) {
        if (channel != null) {
            Log.d("Bala", "inside play channel ");
            // Any pending replay is cancelled first, so a replay scheduled for the previous
            // channel cannot restart it.
            reconnectHandler.removeCallbacks(replayRunnable);
            isErrorOccured = false;
            replayOnResume = false;
            requestedChannel = channel;
            // the stream command may carry a prefix before the actual url
            String streamUrl = channel.streamUrl();
            int idx = streamUrl.indexOf(" ");
            if (idx > 0)
                streamUrl = streamUrl.substring(idx + 1);
            // For temporary-link channels only the labels change here. AsyncTuneRunnable resolves
            // the real URL on a worker thread, and asyncTune then switches the player and
            // playingChannel.
            if (channel.useTmpLink()) {
                currentChannelText.setText(channel.channelName());
                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ChannelsNewActivity2.this)
                                .load(R.drawable.placefinal2)
                                .into(currentChannelLogo);
                    } else {
                        Picasso.with(ChannelsNewActivity2.this)
                                .load(channel.logoUrl())
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(currentChannelLogo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelFullText.setText(channel.channelName());
                try {
                    if (channel.logoUrl().isEmpty()) {
                        Picasso.with(ChannelsNewActivity2.this)
                                .load(R.drawable.placefinal2)
                                .resize(60, 60)
                                .into(channelFullLogo);
                    } else {
                        Picasso.with(ChannelsNewActivity2.this)
                                .load(channel.logoUrl())
                                .resize(60, 60)
                                .placeholder(R.drawable.placefinal2)
                                .error(R.drawable.placefinal2)
                                .into(channelFullLogo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                channelFullNumber.setText(channel.channelNumber());
                Log.d("Bala", "Use temp link ");
                new Thread(new AsyncTuneRunnable(ChannelsNewActivity2.this, streamUrl, channel)).start();
                return;
            }
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // Each stream request carries these fixed User-Agent and X-User-Agent header values.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
            videoView.setVideoURI(Uri.parse(streamUrl), headers);
            videoView.start();
            Log.d("Bala", "ijkVideoView Actually Starts ");
            // playingChannel changes only after the new stream has been started.
            playingChannel = channel;
            currentChannelText.setText(channel.channelName());
            try {
                if (channel.logoUrl().isEmpty()) {
                    Picasso.with(ChannelsNewActivity2.this)
                            .load(R.drawable.placefinal2)
                            .into(currentChannelLogo);
                } else {
                    Picasso.with(ChannelsNewActivity2.this)
                            .load(channel.logoUrl())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(currentChannelLogo);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullText.setText(channel.channelName());
            try {
                if (channel.logoUrl().isEmpty()) {
                    Picasso.with(ChannelsNewActivity2.this)
                            .load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Picasso.with(ChannelsNewActivity2.this)
                            .load(channel.logoUrl())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelFullNumber.setText(channel.channelNumber());
            if (playInFullscreen) {
                enterFullscreen();
            }
            Log.d("Bala", "at the end of play channel ");
            // updateShortEPG2 sets both current-program labels; FetchShortEpgRunnable2 does the
            // same once a stale or missing guide has been fetched.
            if (channel.epg != null && System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000L) {
                updateShortEPG2(channel.epg);
            } else {
                new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity2.this, "" + channel.channelId(), channel)).start();
            }
            try {
                // Reports the play to the server in the background with the channel id and its
                // link id.
                new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fullscreen request is cleared even when channel is null, so it never carries over to
        // a later call.
        playInFullscreen = false;
    }

    /**
     * Moves to the next channel. In favourites it is a plain step, and at the end it replays the
     * current channel. Otherwise it steps forward, requests the next page when the new row is the
     * last one loaded, and skips locked channels; if none is found it stays on the old channel.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                int bakPlayingChannelIndex = playingChannelIndex;
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    Log.d(TAG, "playNextChannel: " + playingChannelIndex + " " + currentCategory.getMaxPageItems());
                    Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentChannels.size() + " " + currentCategory.getTotalItems());
                    // With 14 items per page, 40 in total and 14 loaded, stepping from 12 to 13
                    // makes 13 + 1 equal to 14. That gives index 14 and start = 14 / 14 = 1, so
                    // pages 1 to 2 are requested.
                    if (currentChannels.size() < currentCategory.getTotalItems() &&
                            playingChannelIndex + 1 == currentChannels.size()) {
                        int index = playingChannelIndex + 1;
                        Log.d(TAG, "playNextChannel: load data..... " + index + " " + currentCategory.getMaxPageItems());
                        int start = index / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, start, start + 1);
                    }
                    videoView.stopPlayback();
                    // The requested pages arrive later, so this loop sees only rows already
                    // loaded. Running off the end, or reaching the category's last item while it
                    // is locked, restores the starting index.
                    while (playingChannelIndex < currentChannels.size() &&
                            currentChannels.get(playingChannelIndex).isCensored()) {
                        if (playingChannelIndex == currentCategory.getTotalItems() - 1) {
                            playingChannelIndex = bakPlayingChannelIndex;
                            break;
                        }
                        playingChannelIndex++;
                        if (playingChannelIndex >= currentChannels.size()) {
                            playingChannelIndex = bakPlayingChannelIndex;
                            break;
                        }
                        if (currentChannels.size() < currentCategory.getTotalItems() &&
                                playingChannelIndex + 1 == currentChannels.size()) {
                            int index = playingChannelIndex + 1;
                            Log.d(TAG, "playNextChannel: load data..... " + index + " " + currentCategory.getMaxPageItems());
                            int start = index / currentCategory.getMaxPageItems();
                            downloadMovieList(currentCategory, start, start + 1);
                        }
                    }
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }
            // In fullscreen, each channel change shows the overlay or extends its timeout, the
            // same way enterFullscreen does.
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
     * Moves back one channel with no page fetching, skipping locked rows. From index 3, if rows 2,
     * 1 and 0 are all locked, the loop reaches 0 and restores 3, so the current channel is
     * replayed.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex - 1 >= 0) {
                    int bakPlayingChannelIndex = playingChannelIndex;
                    playingChannelIndex--;
                    videoView.stopPlayback();

                    while (playingChannelIndex >= 0 &&
                            currentChannels.get(playingChannelIndex).isCensored()) {
                        if (playingChannelIndex == 0) {
                            playingChannelIndex = bakPlayingChannelIndex;
                            break;
                        }
                        playingChannelIndex--;
                    }
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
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
     * Fills the short EPG list. For the playing channel, the first program is shown as its current
     * program, and a list with no programs clears it.
     */
    String updateShortEPG(ChannelEPG epgData) {
        Vector<ChannelEPG.Program> epgList = epgData.getPrograms();
        epgAdapter.clear();
        String firstProgramName = null;
        boolean first = true;
        for (ChannelEPG.Program p : epgList) {
            // Each row reads "time - name", built from the program's time and name fields.
            epgAdapter.add(p.time + " - " + p.name);
            if (first)
                firstProgramName = p.name;
            first = false;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        // Compared by identity: only the exact guide object stored on playingChannel updates the
        // fullscreen label.
        if (playingChannel != null && epgData == playingChannel.epg) {
            if (channelFullProgram != null && firstProgramName != null) {
                channelFullProgram.setText(firstProgramName);
            } else {
                channelFullProgram.setText("");
            }
        }
        // Returns null when the guide has no programs.
        return firstProgramName;
    }

    /**
     * Same list fill as updateShortEPG, but it always writes both the fullscreen and the
     * small-view program labels; the playing-channel paths use it.
     */
    String updateShortEPG2(ChannelEPG epgData) {
        Vector<ChannelEPG.Program> epgList = epgData.getPrograms();
        epgAdapter.clear();
        String firstProgramName = null;
        boolean first = true;
        for (ChannelEPG.Program p : epgList) {
            epgAdapter.add(p.time + " - " + p.name);
            if (first)
                firstProgramName = p.name;
            first = false;
        }
        epgAdapter.notifyDataSetChanged();
        shortEPG.invalidate();
        if (channelFullProgram != null && firstProgramName != null) {
            channelFullProgram.setText(firstProgramName);
        } else {
            channelFullProgram.setText("");
        }
        if (currentChannelProgram != null && firstProgramName != null) {
            currentChannelProgram.setText(firstProgramName);
        } else {
            currentChannelProgram.setText("");
        }
        return firstProgramName;
    }

    /**
     * Returns the width snapped in the last onCreate, or 0 if no instance has been created yet.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Request code 100 reloads only if no categories are loaded. Code 7 is the TV guide, which
        // this screen opens after stopping playback, so the channel is replayed 2000 ms after
        // returning.
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        } else if (requestCode == 7) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playChannel(playingChannel);
                }
            }, 2000);
        }
    }

    public void setConnecting(boolean b) {
        // Setting the connecting state also clears isConnectRead, so any earlier read no longer
        // counts.
        isConnecting = b;
        isConnectRead = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            playPrevChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // left/right keep the default handling
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back leaves fullscreen and is consumed; outside fullscreen, Back and Home fall
            // through to the default handling.
            if (isFullscreen && keyCode == KeyEvent.KEYCODE_BACK) {
                exitFullscreen();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showTVOptionDialog();
            return true;
        }
        // All keys not consumed above, including Left, Right and channel changes, also go to the
        // default handler.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Menu-key dialog with three buttons: add or remove the focused channel as a favourite, change
     * the aspect ratio in fullscreen or open the TV guide otherwise, and cancel. It can only be
     * closed through its buttons.
     */
    private void showTVOptionDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.custom_tv_dialog, null);
            final Button moviesButton = (Button) convertView.findViewById(R.id.movies_button);
            final Button seriesButton = (Button) convertView.findViewById(R.id.series_button);
            final Button cancelButton = (Button) convertView.findViewById(R.id.cancel_button);
            if (favoriteClicked)
                moviesButton.setText("Remove From Favourites");
            else
                moviesButton.setText("Add To Favourites");
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);
            seriesEpDialog.setCancelable(false);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null)
                        seriesEpDialog.dismiss();
                }
            });
            moviesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works on the focused row's channel, not the playing one; with nothing
                    // focused it just closes.
                    final Channel selectedChannel = ChannelsNewActivity2.this.selectedChannel;
                    if (selectedChannel == null) {
                        onLongClick = false;
                        if (seriesEpDialog.isShowing())
                            seriesEpDialog.dismiss();
                        return;
                    }
                    if (selectedChannel.isCensored()) {
                        onLongClick = false;
                        Toast.makeText(ChannelsNewActivity2.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedChannelName = selectedChannel.channelName();
                    selectedChannelNumber = String.valueOf(selectedChannel.channelId());
                    Log.d(TAG, "onItemLongClick: " + selectedChannel.channelId());
                    // Same add and remove steps as the long-press dialog, without the confirmation
                    // step.
                    if (favoriteClicked) {
                        try {
                            fav.removeChannel(Constants.connectedServerName+selectedChannelNumber);
                            List<String> channelList = fav.allChannels();
                            String spaceReplacedChannel = "";
                            for (String channelName : channelList) {
                                if (channelName.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(channelName.substring(0, Constants.connectedServerName.length()))) {
                                    Log.d(TAG, "onClick: " + channelName.substring(0, Constants.connectedServerName.length()));
                                    spaceReplacedChannel += channelName.substring(Constants.connectedServerName.length()) + ",";
                                }
                            }
                            if (spaceReplacedChannel.isEmpty()) {
                                new sendFavChannelsInfoTask().execute("");
                                new getAllFavChannelsTask().execute();
                            } else {
                                Log.d(TAG, "onClick: " + spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                new sendFavChannelsInfoTask().execute(spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                new getAllFavChannelsTask().execute();
                            }

                            onLongClick = false;
                            HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            List<String> channelList = fav.allChannels();
                            if (channelList.contains(Constants.connectedServerName+selectedChannelNumber)) {
                                Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                            } else {
                                fav.addChannel(Constants.connectedServerName+selectedChannelNumber);
                                String spaceReplacedChannel = "";
                                for (String channelName : fav.allChannels()) {
                                    if (channelName.length() >= Constants.connectedServerName.length() && Constants.connectedServerName.equals(channelName.substring(0, Constants.connectedServerName.length()))) {
                                        Log.d(TAG, "onClick: " + channelName.substring(0, Constants.connectedServerName.length()));
                                        spaceReplacedChannel += channelName.substring(Constants.connectedServerName.length()) + ",";
                                    }
                                }
                                Log.d(TAG, "onClick: " + spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                                new sendFavChannelsInfoTask().execute(spaceReplacedChannel.substring(0, spaceReplacedChannel.length() - 1));
                            }
                            onLongClick = false;
                            HomeActivity.hideActionBar(ChannelsNewActivity2.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (seriesEpDialog.isShowing() && seriesEpDialog != null)
                        seriesEpDialog.dismiss();
                }
            });
            seriesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;
                        // In fullscreen this button only changes the aspect ratio; otherwise it
                        // stops playback and opens the guide with request code 7, so
                        // onActivityResult replays the channel on return.
                        if (isFullscreen)
                            videoView.toggleAspectRatio();
                        else {
                            Channel playingChannel = selectedChannel;
                            if (playingChannel != null) {
                                videoView.stopPlayback();
                                Intent i = new Intent(ChannelsNewActivity2.this, TvGuideActivity.class);
                                i.putExtra(CURRENT_CHANNEL, selectedChannel);
                                startActivityForResult(i, 7);
                            }
                        }
                        if (seriesEpDialog.isShowing() && seriesEpDialog != null)
                            seriesEpDialog.dismiss();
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
     * Adds a download to the queue unless an equal item is already queued, then tries to start
     * one. With 14 items per page, rows 20 and 25 both map to page 1, so the second request is
     * dropped while the first is still queued.
     */
    public void downloadMovieList(Category selCat, int start, int end) {
        DownloadItem newDownload = new DownloadItem(selCat, start, end);
        boolean dup = false;
        for (DownloadItem dl : downloads) {
            if (dl.equals(newDownload)) {
                Log.d("downloads", "found same download item " + start + " " + end);
                dup = true;
                break;
            }
        }
        if (!dup)
            downloads.add(newDownload);
        dequeueDownload();
    }

    /**
     * Starts the queue head only when no download is running; otherwise onMovieListDownloaded
     * calls this again when the current one finishes. Cancel on the previous task only sets its
     * flag.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty() && !gettingMovieList) {
            DownloadItem dlItem = downloads.get(0);
            gettingMovieList = true;
            if (currentDownloadTask != null)
                currentDownloadTask.Cancel();
            currentDownloadTask = new DownloadMovieList(ChannelsNewActivity2.this, dlItem.cat, dlItem.start, dlItem.end);
            currentDownloadTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Set first so the EPG timer stops rescheduling and any download that finishes later is
        // ignored.
        destroying = true;
        timerHandler.removeCallbacks(timerNumber);
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null &&
                currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        if (videoView.isPlaying())
            videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Called from DownloadMovieList.onPostExecute. It binds or refreshes the channel adapter,
     * removes the finished head from the queue, starts the next download, and shows an error
     * dialog if the last protocol call failed.
     */
    public void onMovieListDownloaded(Category selCat) {
        if (destroying) {
            return;
        }
        try {
            if (adapter == null) {
                // On the first load no adapter exists yet, so the first category is bound when the
                // download carried no category.
                if (selCat == null && !ChannelManager.getCategories().isEmpty()) {
                    selCat = (Category) ChannelManager.getCategories()
                            .get(0);
                }
                if (selCat != null) {
                    adapter = new MovieAdapter(ChannelsNewActivity2.this);
                    adapter.setCategory(selCat);
                    chanList.setAdapter(adapter);
                }
            } else {
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is reattached and the list is moved back to the row
                // last asked for an id.
                if (Build.VERSION.SDK_INT < 19) {
                    int idx = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(idx);
                } else {
                    chanList.invalidate();
                }
            }

            // Only one download runs at a time, so the head of the queue is always the one that
            // just finished.
            downloads.remove(0);
            gettingMovieList = false;
            dequeueDownload();
            // A last error of 0 means success and no dialog is shown.
            if (StalkerProtocol.getLastError() == 0)
                return;
            // At most one error dialog is shown at a time.
            if (errorDialog == null || !errorDialog.isShowing()) {
                // A status of 1 picks the expired-account text; any other value picks the
                // connectivity text. Closing either dialog finishes the activity.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(ChannelsNewActivity2.this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider." + "\n"
                            + "OR " + "\n"
                            + "Exit dialog and go to main screen. press menu button and connect to your server again.");
                    errorDialog.setButton(Dialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    errorDialog = new AlertDialog.Builder(ChannelsNewActivity2.this).create();
                    errorDialog.setTitle("Error ");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet." + "\n"
                            + "OR " + "\n"
                            + "Exit dialog and go to main screen. press menu button and connect to your server again.");
                    errorDialog.setButton(Dialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }

                // If the dialog cannot be shown, for example after the activity has gone, the
                // exception is ignored.
                try {
                    errorDialog.show();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The category bound to the channel adapter, set by MovieAdapter.setCategory. Finished
     * downloads append to currentChannels only when their category is this same object, and
     * playNextChannel pages through it.
     */
    Category currentCategory;
    AlertDialog errorDialog = null;

    /**
     * Runs on the UI thread after the genre list is saved. The first call binds the category list
     * and focuses its first row; later calls bind the channel adapter or refresh it while a
     * download is running.
     */
    public void onMoviesListUpdate(Category selCat) {
        if (catsListEmpty) {
            catsList.setAdapter(new ChannelCustomArrayAdapter(this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            if (selCat == null)
                selCat = ChannelManager.getCategories().get(0);

            if (adapter == null && selCat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(selCat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int idx = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(idx);
                } else {
                    chanList.invalidate();
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, replayRunnable only sets replayOnResume, so no stream restarts in the
        // background.
        paused = true;
        try {
            if (videoView != null)
                videoView.stopPlayback();
            // Sends the server a stop log in the background.
            new setLogStopTask().execute();
        } catch (Exception se) {
            Log.d("Bala", "Exception of ChannelList bsmart");
        }
        Log.d("Bala", "onPause of ChannelList bsmart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Performs a replay that was deferred while the activity was paused.
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(playingChannel);
        }
    }

    /**
     * Resolves a temporary stream URL on a worker thread. cmd holds the command with its prefix
     * already removed by playChannel, and streamUrl receives the result.
     */
    class AsyncTuneRunnable implements Runnable {
        Channel channel;
        ChannelsNewActivity2 context;
        String cmd;
        String streamUrl;

        public AsyncTuneRunnable(ChannelsNewActivity2 context, String what,
                                 Channel ch) {
            this.context = context;
            this.cmd = what;
            this.channel = ch;
        }

        @Override
        public void run() {
            boolean retry = false;
            int reauthretry = 0;
            int urlError;
            streamUrl = "";
            do {
                // Authentication is renewed when none exists or after a 403. Profile result 2
                // needs a login with the server's credentials, and any other nonzero result ends
                // the loop.
                if (retry || StalkerThread.getAuth() == null) {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int r = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), newAuth, context);

                    if (r == 2) {
                        if (StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), newAuth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                                break;
                            r = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread
                                            .getHost(), newAuth, context);
                        } else
                            break;
                    }
                    if (r != 0) {
                        break;
                    }
                }
                streamUrl = StalkerProtocol.createTmpUrl(
                        StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), cmd);
                int urlRetry = 1;
                // createTmpUrl is called at most three times in all: after the first empty answer,
                // urlRetry goes 1 then 2, and the third call breaks out.
                while (streamUrl.isEmpty()) {
                    Log.d(TAG, "run: send request again.");
                    streamUrl = StalkerProtocol.createTmpUrl(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cmd);
                    if (urlRetry > 1)
                        break;
                    urlRetry++;
                }
                urlError = StalkerProtocol.getLastError();
                // A 403 triggers one more pass with fresh authentication. reauthretry reaches 2
                // after the second pass, which ends the loop.
                retry = urlError == 403;
                reauthretry++;
            } while (retry && reauthretry < 2);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the user asked for another channel while this one was resolving, the
                    // result is dropped.
                    if (channel == context.requestedChannel)
                        context.asyncTune(channel, streamUrl);
                }
            });
        }
    }

    /**
     * Fetches a channel's short guide in the background using its id as text, stores it on the
     * channel, and shows it only if the channel is still focused or playing.
     */
    class FetchShortEpgRunnable implements Runnable {
        ChannelsNewActivity2 context;
        ChannelEPG epg;
        Channel channel;
        String cmd;

        public FetchShortEpgRunnable(ChannelsNewActivity2 context, String what, Channel ch) {
            this.context = context;
            this.cmd = what;
            this.channel = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            // On failure the channel keeps its old guide, so timerNumber tries again on its next
            // tick while that guide is older than five minutes.
            if (epg == null)
                return;
            channel.epg = epg;
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Compared by identity with the current selected and playing channels, which
                    // may have changed during the fetch.
                    if (channel != selectedChannel && channel != playingChannel)
                        return;
                    String firstProgramName = context.updateShortEPG(epg);
                    if (channel == playingChannel && firstProgramName != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                        channelFullProgram.setText(firstProgramName);
                    }
                }
            });
        }
    }

    /**
     * Variant for the playing channel only; it fills the list and both current-program labels.
     */
    class FetchShortEpgRunnable2 implements Runnable {
        ChannelsNewActivity2 context;
        ChannelEPG epg;
        Channel channel;
        String cmd;

        public FetchShortEpgRunnable2(ChannelsNewActivity2 context, String what, Channel ch) {
            this.context = context;
            this.cmd = what;
            this.channel = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
            if (epg == null)
                return;
            channel.epg = epg;
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (channel != playingChannel)
                        return;
                    String firstProgramName = context.updateShortEPG2(epg);
                    if (channel == playingChannel && firstProgramName != null) {
                        Log.d(TAG, "run: fetch short epg    ");
                        currentChannelProgram.setText(firstProgramName);
                        channelFullProgram.setText(firstProgramName);
                    }
                }
            });
        }
    }

    /**
     * One queued download: a category and a page range, where start and end are page numbers such
     * as 1 and 2.
     */
    class DownloadItem {
        public int start;
        public int end;
        public Category cat;

        public DownloadItem(Category selCat, int start2, int end2) {
            cat = selCat;
            start = start2;
            end = end2;
        }

        /**
         * Two items without a category always count as equal, whatever their pages. Otherwise the
         * ids must match ignoring case and both page numbers must be the same.
         */
        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadItem) {
                DownloadItem dli = (DownloadItem) other;
                if (dli.cat == null && cat == null) {
                    return true;
                } else if (dli.cat != null
                        && cat != null
                        && dli.cat.getId().equalsIgnoreCase(cat.getId())
                        && dli.start == start && dli.end == end)
                    return true;
            }
            return false;
        }
    }

    public Channel getSelectedChannel() {
        return selectedChannel;

    }

    /**
     * Channel list adapter for one category. It reports the category's total count, so rows that
     * have not loaded yet show "Loading..." and request their page.
     */
    class MovieAdapter extends BaseAdapter {
        Category cat;
        private Context context;
        private LayoutInflater inflater;

        public MovieAdapter(Context c) {
            context = c;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        int lastId = -1;

        /**
         * Also sets the activity's currentCategory, which is what lets later downloads of this
         * category append to currentChannels.
         */
        public void setCategory(Category selCat) {
            cat = selCat;
            currentCategory = cat;
        }

        public Category getCategory() {
            return cat;
        }

        /**
         * Counts every item the server reports, including rows not downloaded yet.
         */
        public int getCount() {
            return cat.getTotalItems();
        }

        public Object getItem(int position) {
            if (position < 0) {
                return null;
            }
            if(cat.getId().equalsIgnoreCase("*")){
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    //need to request page for this item
                    int start = position / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: if " + start);
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return ChannelManager.getChannelList().get(position);
            }else{
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    //need to request page for this item
                    int start = position / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: another if " + start);
                    downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return cat.getChannels().get(position);
            }
        }

        public long getItemId(int position) {
            // lastId is read below API 19 to restore the selection after the adapter is
            // reattached; the getItem call here also requests a page when the row is missing.
            lastId = position;
            if (Build.VERSION.SDK_INT < 19) {
                Channel m = (Channel) getItem(lastId);
            }
            return position;
        }

        public int getLastId() {
            return lastId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView logoView;
            final TextView nameView, numberView;
            final ImageView clockView;
            final ImageView lockView;
            View v = null;
            if (convertView == null) {
                v = inflater.inflate(R.layout.text_item4, parent, false);
            } else {
                v = convertView;
            }

            nameView = (TextView) v.findViewById(R.id.chan_name);
            numberView = (TextView) v.findViewById(R.id.chan_number);
            logoView = (ImageView) v.findViewById(R.id.chan_logo);
            clockView = (ImageView) v.findViewById(R.id.timeshift_clock);
            lockView = (ImageView) v.findViewById(R.id.movie_lock);


            if(cat.getId().equalsIgnoreCase("*")){
                // A row that has not loaded yet requests its page and shows "Loading..."; the
                // duplicate check in downloadMovieList stops repeated draws from queueing the same
                // page twice.
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    //need to request page for this item
                    int start = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    downloadMovieList(cat, start, start + 1);
                    nameView.setText("Loading...");
                } else {
                    Channel channel = ChannelManager.getChannelList().get(position);
                    nameView.setText(channel.channelName());
                    // The number label is made visible when channelNumber is non-empty, and its
                    // text comes from number().
                    if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                        numberView.setVisibility(View.VISIBLE);
                        numberView.setText(channel.number());
                    }
                    // The clock icon shows for any archive value other than "0"; the lock icon
                    // shows for locked channels.
                    if (!channel.getArchive().equals("0")) {
                        clockView.setVisibility(View.VISIBLE);
                    } else {
                        clockView.setVisibility(View.GONE);
                    }
                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(R.drawable.placefinal2)
                                    .resize(60, 60)
                                    .into(logoView);
                        } else {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(channel.logoUrl())
                                    .resize(60, 60)
                                    .placeholder(R.drawable.placefinal2)
                                    .into(logoView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (channel.isCensored()) {
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        lockView.setVisibility(View.GONE);
                    }
                }
            }else{
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    //need to request page for this item
                    int start = position / cat.getMaxPageItems();
                    Log.d(TAG, "getView: else " + start);
                    downloadMovieList(cat, start, start + 1);
                    nameView.setText("Loading...");
                } else {
                    Channel channel = cat.getChannels().get(position);
                    nameView.setText(channel.channelName());
                    if (channel.channelNumber() != null && !channel.channelNumber().isEmpty()) {
                        numberView.setVisibility(View.VISIBLE);
                        numberView.setText(channel.number());
                    }

                    if (!channel.getArchive().equals("0")) {
                        clockView.setVisibility(View.VISIBLE);
                    } else {
                        clockView.setVisibility(View.GONE);
                    }
                    try {
                        if (channel.logoUrl().isEmpty()) {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(R.drawable.placefinal2)
                                    .resize(60, 60)
                                    .into(logoView);
                        } else {
                            Picasso.with(ChannelsNewActivity2.this)
                                    .load(channel.logoUrl())
                                    .resize(60, 60)
                                    .placeholder(R.drawable.placefinal2)
                                    .into(logoView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (channel.isCensored()) {
                        lockView.setVisibility(View.VISIBLE);
                    } else {
                        lockView.setVisibility(View.GONE);
                    }
                }
            }

            return v;
        }
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Runs on the UI thread once AsyncTuneRunnable has a URL. Any protocol error from that
     * resolution keeps the current stream playing and drops the fullscreen request.
     */
    public void asyncTune(final Channel channel, final String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            playInFullscreen = false;
            return;
        }
        // Reached only without a protocol error. The old stream stops, and the new URL starts with
        // the same fixed headers as playChannel.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        videoView.setVideoURI(Uri.parse(streamUrl), headers);
        videoView.start();
        // For temporary-link channels, playingChannel changes only here, after the URL has
        // arrived.
        playingChannel = channel;
        if (playInFullscreen) {
            enterFullscreen();
        }
        if (channel.epg != null && System.currentTimeMillis() - channel.epg.getCreated().getTime() <= 300000L) {
            updateShortEPG2(channel.epg);
        } else {
            new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity2.this, "" + channel.channelId(), channel)).start();
        }
        try {
            new setLogPlayTask().execute(channel.channelId(), channel.getChannelLinkId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        playInFullscreen = false;
    }

    /**
     * Downloads either a page range of one category or, when the category is null, the genre list
     * followed by that page range of the first genre. Results go into ChannelManager and into
     * loaded, which onPostExecute uses.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        Category cat;
        ChannelsNewActivity2 context;
        int start, end;
        boolean canceled;
        Vector<Channel> loaded;

        /**
         * Only sets a flag, which the retry loop checks at its end; onDestroy uses
         * AsyncTask.cancel instead.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ChannelsNewActivity2 context, Category selCat,
                                 int start2, int end2) {
            this.context = context;
            start = start2;
            end = end2;
            cat = selCat;
        }

        @Override
        protected String doInBackground(String... f_url) {
            boolean reauth = false;
            int authRetry = 0;
            int urlError;
            context.gettingMovieList = true;
            do {
                // Authentication renewal follows the same rules as AsyncTuneRunnable: renew when
                // none exists or after a 403, log in on profile result 2 when credentials are
                // configured, and stop on any other nonzero result.
                if (reauth || StalkerThread.getAuth() == null) {
                    String newAuth = StalkerProtocol.getBearer(StalkerThread.getMac(),
                            StalkerThread.getHost());
                    StalkerThread.setAuth(newAuth);
                    int r = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                            StalkerThread.getHost(), newAuth, context);
                    if (r == 2) {
                        if (StalkerThread.getActiveServer()
                                .isCredetialUsed()) {
                            if (!StalkerProtocol.doAuth(
                                    StalkerThread.getMac(), StalkerThread.getHost(),
                                    newAuth, StalkerThread.getActiveServer()
                                            .getUsername(),
                                    StalkerThread.getActiveServer()
                                            .getPassword()))
                                break;
                            r = StalkerProtocol.getProfiles(StalkerThread.getMac(),
                                    StalkerThread
                                            .getHost(), newAuth, context);
                        } else
                            break;
                    }
                    if (r != 0) {
                        break;
                    }
                }
                Vector<Channel> allch;
                if (cat != null) {
                    Log.d(TAG, "doInBackground: " + start + " " + end);
                    allch = StalkerProtocol.getChannelsOfCat(
                            StalkerThread.getMac(), StalkerThread.getHost(),
                            StalkerThread.getAuth(), cat, start, end);
                    channelsRetry1 = 1;
                    // An empty page is requested again up to four more times, five calls in all:
                    // channelsRetry1 goes 1, 2, 3, 4, and the fifth call breaks out.
                    while (allch.isEmpty()) {
                        Log.e(TAG, "doInBackground: empty result " + start + " " + end);
                        allch = StalkerProtocol.getChannelsOfCat(
                                StalkerThread.getMac(), StalkerThread.getHost(),
                                StalkerThread.getAuth(), cat, start, end);
                        if (channelsRetry1 > 3)
                            break;
                        channelsRetry1++;
                    }
                    loaded = allch;
                    // Pages of a category titled "ALL", ignoring case, are also added to the
                    // global channel list.
                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        ChannelManager.updateChannelList(allch);
                    }
                } else {
                    Vector<Category> allCategories = StalkerProtocol
                            .getGenres(StalkerThread.getMac(),
                                    StalkerThread.getHost(),
                                    StalkerThread.getAuth());
                    urlError = StalkerProtocol.getLastError();
                    // A 403 from the genre request retries with new authentication while fewer
                    // than three attempts have been made: authRetry becomes 1, then 2, then 3,
                    // which stops the loop.
                    reauth = urlError == 403 && ++authRetry < 3;
                    if (!allCategories.isEmpty()) {
                        ChannelManager.updateCategories(allCategories, ChannelsNewActivity2.this);
                        // Binds the category list on the UI thread before the first channel page
                        // arrives.
                        publishProgress();

                        Log.d(TAG, "doInBackground: " + start + " " + end);
                        // The first genre's page gets the same empty-result retries and also goes
                        // into the global channel list.
                        allch = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), allCategories.get(0), start, end);
                        channelsRetry = 1;
                        while (allch.isEmpty()) {
                            Log.e(TAG, "doInBackground: empty result " + start + " " + end);
                            allch = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), allCategories.get(0), start, end);
                            if (channelsRetry > 3)
                                break;
                            channelsRetry++;
                        }
                        loaded = allch;
                        ChannelManager.updateChannelList(allch);
                        return null;
                    }
                }
            } while (reauth && !canceled);
            return null;
        }

        protected final void onProgressUpdate(String... progress) {
            onMoviesListUpdate(cat);
        }

        /**
         * Loaded rows are appended only when favourites are not shown and this task's category is
         * the bound one. On the first load both are null, so the first page is appended before
         * onMovieListDownloaded binds category 0.
         */
        @Override
        protected final void onPostExecute(String file_path) {
            if (loaded != null && !context.favoriteClicked && cat == currentCategory)
                currentChannels.addAll(loaded);
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Fetches the server's favourites in the background; currentChannels is replaced and bound
     * to the adapter on the UI thread.
     */
    public class getAllFavChannelsTask extends AsyncTask<String, String, String> {
        Vector<Channel> favs;

        @Override
        protected String doInBackground(String... params) {
            try {
                favs = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure favs stays null and onPostExecute shows an empty list.
            return "";
        }

        @Override
        protected void onPostExecute(final String jsonStr) {
            try {
                // Both lists are emptied first, so a failed fetch leaves the favourites view
                // empty.
                ChannelManager.favoriteChannels.clear();
                currentChannels.clear();
                if (favs != null) {
                    // The server's vector replaces currentChannels itself, so later clears and
                    // additions act on that vector.
                    currentChannels = favs;
                    ChannelManager.updateFavoriteChannels(currentChannels);
                }
                Log.d(TAG, "doInBackground: " + currentChannels.size() + " " + ChannelManager.getfavoriteChannels().size());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Built on currentChannels, so list positions match the indexes used by the click
            // handler and the next/previous handlers.
            customeFavoriteAdapter = new CustomeFavoriteAdapter55(ChannelsNewActivity2.this, R.layout.text_item4, currentChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);
        }
    }

    /**
     * Sends the server the comma-joined favourite ids given as the single parameter; an empty
     * string is sent when none remain. Errors are only printed.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Logs a play on the server; params[0] is the channel id and params[1] its link id.
     */
    public class setLogPlayTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvPlayLog(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Logs a stop on the server, using the stored authentication and no parameters.
     */
    public class setLogStopTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }
}
