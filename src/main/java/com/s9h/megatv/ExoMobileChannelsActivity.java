/*
 * Runs a live TV screen with a category list, a channel list and a small video preview that can be
 * enlarged to fill the screen, playing each channel through an ExoPlayer that is built on demand.
 * Clicking a category refills the shared currentChannels vector, and the channel adapter redraws
 * from it; the source is the favorites database, a plain category, or an adult category once a PIN
 * is accepted. Clicking a channel goes through playChannel, which builds a stream URL and hands it
 * to playStream, which picks an HLS, DASH or progressive source. playingChannel and
 * playingChannelIndex record what is on screen, so next/previous, leaving fullscreen, resuming and
 * error retries all return to it. onPause and onDestroy release the player, the next playStream
 * call rebuilds it, and a player error schedules a replay of playingChannel four seconds later.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter55;
import com.s9h.megatv.Adapter.MobileChannelsOneAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.LiveChannels;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Vector;

import okhttp3.OkHttpClient;

public class ExoMobileChannelsActivity extends Activity {
    /**
     * Category list. Position 0 is the favorites entry, and position i of 1 or more maps to
     * ChannelManager1.liveCategories.get(i - 1).
     */
    ListView catsList;
    ListView chanList;
    ImageView channelFullLogo;
    TextView channelFullText, channelFullProgram, channelFullNumber, channelResolutionTv;
    MobileChannelsOneAdapter channelsOneAdapter;
    View channelInfo;
    LiveChannels selectedChannel;
    TextView currentChannelText;

    boolean tabletSize;

    /**
     * Backing list of channelsOneAdapter, which is built over this instance. Every refill clears
     * and adds to this same Vector and then calls notifyDataSetChanged, so the field should not be
     * reassigned.
     */
    Vector<LiveChannels> currentChannels = new Vector<LiveChannels>();
    private static final String TAG = "ExoMobileChannelsAct";

    /**
     * Channel last passed to playChannel with a non-null argument. replayRunnable, onResume and
     * onActivityResult replay it.
     */
    LiveChannels playingChannel;

    /**
     * Posts replayRunnable four seconds after a player error. playChannel, onPause and onDestroy
     * remove it, so a pending retry cannot override a manual channel change or rebuild a released
     * player.
     */
    Handler reconnectHandler = new Handler();
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };

    /**
     * Display size in pixels, snapped in onCreate to 1080/720 and 1920/1280 when close to those
     * values. The fields are static, so the last activity instance to be created sets them.
     */
    static int displayHeight;
    static int displayWidth;

    /**
     * When true, exitFullscreen leaves the channel list selection alone. exitFullscreen always
     * clears it again.
     */
    private boolean goTofullScreenByKeyPad = false;
    String sUserName;
    String sPassword;
    boolean authenticateAdult = true;
    /**
     * Position in currentChannels of the playing channel, -1 before anything plays. Channel
     * clicks, onCreate and next/previous set it; exitFullscreen scrolls back to it.
     */
    int playingChannelIndex = -1;
    int clickedChannelIndex = 0;
    boolean isErrorOccured;
    /**
     * Set by a long press and cleared by either favorites dialog button. While it is true, taps on
     * channels are ignored.
     */
    boolean onLongClick = false;
    /**
     * True while the favorites list is shown. It switches the long-press dialog from adding to
     * removing.
     */
    boolean favoriteClicked = false;
    /**
     * playStream only prepares the player while this is true. onPause clears it; onCreate,
     * onResume and onActivityResult set it.
     */
    private boolean isInFront;
    String selectedChannelName = "";
    Runnable setDateTime = new Runnable() {

        @Override
        public void run() {
        }
    };
    LiveChannels selCh;
    ImageView timeShiftLogo;
    private DefaultTrackSelector mTrackSelector;
    private SimpleExoPlayer mExoPlayer;
    SurfaceView surfaceView;
    RelativeLayout mainBack, mainBackLayout;
    ImageView next, prev, backArrowIV;
    LinearLayout backArrowLayout;
    TextClock textClock;
    /**
     * Static, so it is created by the first instance and then shared by every later instance in
     * the process.
     */
    static PlayerFavoriteDB fav;
    /**
     * Toggled only by enterFullscreen and exitFullscreen. Taps, keys and the overlay timers all
     * branch on it.
     */
    protected boolean isFullscreen;
    /**
     * Stops the channelInfoTimer chain once the overlay has been hidden. enterFullscreen and
     * next/previous reset it before they start a new chain.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Uptime in milliseconds when the channel info overlay was last shown or refreshed.
     * channelInfoTimer measures five seconds from here.
     */
    long lastShowing;
    // Hides the channel info overlay once it has been shown for more than 5 seconds
    Runnable channelInfoTimer = new Runnable() {

        public void run() {
            try {

                // Example: shown at uptime 10000, the first check runs at 11000 and the chain
                // reposts each second. At 15000 the difference is exactly 5000, which is not
                // greater, so it reposts once more; at 16000 it hides, about six seconds after
                // showing.
                if ((SystemClock.uptimeMillis() - lastShowing) > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else {
                    // Once the overlay has been dismissed, the chain ends instead of polling
                    // forever. Each repost goes through a new Handler bound to the main thread's
                    // looper.
                    if (!dismissChannelInfoLayout) {
                        new Handler().postDelayed(channelInfoTimer, 1000);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    AlertDialog downDialog;
    boolean destroying;
    private boolean mTracksReady = false;
    boolean isFocusOnVOD;
    /**
     * One-shot request to enter fullscreen after the next playChannel call. playChannel always
     * clears it, even when the channel is null.
     */
    boolean playInFullscreen;
    /**
     * Reset to 0 on the first rendered frame and logged on each player error.
     */
    int retryPlayer;
    Animation animationFadeOut = null;
    Animation animationFadeIn = null;
    /**
     * Created in onCreate. It carries the five-second hideButtons timers for the overlay controls.
     */
    Handler handler = null;
    /**
     * Fades out and hides the next, previous and back controls. It acts only while fullscreen, so
     * a late run after leaving fullscreen does nothing.
     */
    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Log.d("ButtonsDebug", "here");
            if (isFullscreen) {
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);
                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Rebuilt by analyzeTracks each time a first frame renders. They are null until that first
     * happens.
     */
    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    /**
     * Each holds the index of the last renderer of that type that analyzeTracks found with at
     * least one track.
     */
    private int audioRenderIndex;
    private int subtitleRenderIndex;
    private int videoRenderIndex;
    String videoResolutionIs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously. While it loads, or if it fails, the
            // plain settings color stands in; if the request itself throws, the catch below
            // applies the same color.
            Glide.with(this)
                    .load(R.drawable.home_bg_v1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Read from a resource boolean, so the value follows the device's resource qualifiers.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        // Tablets also hide the system UI and action bar. Only the phone branch keeps the screen
        // on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.hide();
            }
            hideActionBar();
        } else {
            // make full screen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);
        // Example: a reported height of 1200 becomes 1080, 700 becomes 720, and 1500 stays 1500.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Example: a reported width of 1900 becomes 1920, 1300 becomes 1280, and 2400 is left
        // unchanged.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }


        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);

        // Resets per-screen state, including the server credentials that makeLiveUrl puts into
        // each stream URL.
        try {
            authenticateAdult = true;
            goTofullScreenByKeyPad = false;
            clickedChannelIndex = 0;

            sUserName = Constants.ServerUserName;
            sPassword = Constants.ServerPassword;

            favoriteClicked = false;

            isInFront = true;

            // Reused when this activity is opened again, because the field is static.
            if (fav == null) {
                fav = new PlayerFavoriteDB(ExoMobileChannelsActivity.this);
            }


            surfaceView = findViewById(R.id.surfaceView);
            Log.d(TAG, "onCreate: " + displayWidth * 9 / 16);


            // The preview starts unfocusable so D-pad focus lands on the lists. enterFullscreen
            // makes it focusable, and exitFullscreen reverses that.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });
            catsList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            channelResolutionTv = (TextView) findViewById(R.id.channel_resolution);
            timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);


            // Selecting position 1 highlights the first real category, which matches
            // liveCategories.get(0) loaded just below, because position 0 is favorites.
            catsList.setAdapter(new ChannelCustomArrayAdapter55(ExoMobileChannelsActivity.this, ChannelManager1.getLiveCatString(ExoMobileChannelsActivity.this)));
            catsList.setSelection(1);


            // If liveCategories is empty, get(0) throws. The outer catch then skips every listener
            // and layout step that follows.
            currentChannels.clear();
            LiveCategory lc = ChannelManager1.liveCategories.get(0);
            currentChannels.addAll(lc.getChannels());
            channelsOneAdapter = new MobileChannelsOneAdapter(ExoMobileChannelsActivity.this, R.layout.text_item49, currentChannels);
            channelsOneAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelsOneAdapter);

            chanList.requestFocus();
            chanList.setSelection(0);

            // Starts the first channel of the first category at once, so the preview is never
            // blank on entry when that category has channels.
            if (lc.getChannels() != null && !lc.getChannels().isEmpty()) {
                playingChannelIndex = 0;
                playChannel(lc.getChannels().get(0));
            }

            catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        // In fullscreen the lists are unfocusable, and a stray click must not
                        // replace the playing list.
                        if (isFullscreen) {
                            return;
                        }
                        authenticateAdult = true;


                        currentChannels.clear();
                        // Favorites are stored as ServerName followed by the channel name.
                        // Example: with ServerName "S", the entry "SNews" strips to "News", which
                        // is looked up in LiveChannels.channelMap. Entries saved under another
                        // server prefix, or naming a channel that no longer exists, are skipped.
                        if (i == 0) {
                            favoriteClicked = true;
                            for (String s : fav.allChannels()) {
                                try {
                                    if (s.startsWith(Constants.ServerName)) {
                                        if (LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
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
                            LiveCategory lc = ChannelManager1.liveCategories.get(i - 1);
                            // Case-insensitive substring test, so any name containing "adult",
                            // such as "Adults HD", opens the PIN dialog. The list stays cleared
                            // until the PIN is accepted.
                            if (lc.getCatName().toLowerCase().contains("adults") || lc.getCatName().toLowerCase().contains("adult")) {
                                showLockDialog(lc);
                            } else {
                                currentChannels.addAll(lc.getChannels());
                                channelsOneAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                        // For an adult category the list is still empty here, because the dialog
                        // fills it later, so selectedChannel keeps its old value.
                        try {
                            if (!currentChannels.isEmpty()) {
                                selectedChannel = currentChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // In fullscreen a tap on the list area returns to the windowed layout
                        // instead of switching channel.
                        if (isFullscreen) {

                            exitFullscreen();

                        } else {
                            // The long-click listener returns false, so a normal click can follow
                            // the long press. This flag swallows that click while the favorites
                            // dialog is open.
                            if (onLongClick) {
                                return;
                            }
                            LiveChannels lc = currentChannels.get(i);
                            playingChannelIndex = i;
                            // Treats a channel as the same one when its number matches and the
                            // playing name contains the clicked name, or when the names are equal
                            // ignoring case. Example: playing "News HD" number 5, clicked "news"
                            // number 5, counts as the same.
                            if (lc != null && playingChannel != null && ((playingChannel.getNum() != null && playingChannel.getNum().equalsIgnoreCase(lc.getNum()) && playingChannel.getName().toLowerCase().contains(lc.getName().toLowerCase())) || playingChannel.getName().equalsIgnoreCase(lc.getName()))) {
                                // Clicking the channel that is already playing restarts it if the
                                // player was released, enlarges it once it is ready, and does
                                // nothing while it is still buffering.
                                if (mExoPlayer == null) {
                                    playChannel(lc);
                                } else if (mExoPlayer.getPlaybackState() == Player.STATE_READY) {
                                    enterFullscreen();
                                }
                            } else {
                                Log.d("PlayerDebug", "ijkVideoView Starts ");
                                LiveChannels channel = currentChannels.get(i);
                                playChannel(channel);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // D-pad movement only updates the label above the preview; playback changes on click.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        Log.d(TAG, "onItemSelected: called...");
                        selCh = currentChannels.get(i);
                        selectedChannel = selCh;
                        currentChannelText.setText(selCh.getName());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Builds the add-to or remove-from favorites dialog for the pressed channel. It is not
            // cancelable, so one of its two buttons must run to clear onLongClick.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("PlayerDebug", "long click pressed");
                    onLongClick = true;

                    LiveChannels lc = currentChannels.get(i);
                    // Kept in a field because the button handlers read it later. A later long
                    // press overwrites it.
                    selectedChannelName = lc.getName();
                    final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView textView = (TextView) (dialogView.findViewById(R.id.fav_text));
                    final Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    final Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                    if (favoriteClicked) {
                        okButton.setText("Remove");
                        textView.setText("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                        dialog.setCancelable(false);

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // After removing, the favorites list is rebuilt with the same
                                    // prefix-strip lookup as a category click, so the removed
                                    // channel disappears at once.
                                    fav.removeChannel(Constants.ServerName + selectedChannelName);
                                    currentChannels.clear();
                                    for (String s : fav.allChannels()) {
                                        if (s.startsWith(Constants.ServerName) && LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(LiveChannels.channelMap.get(s.substring(Constants.ServerName.length())));
                                        }
                                        Log.d(TAG, "onClick:1 " + s);
                                    }
                                    Log.d(TAG, "onClick: " + currentChannels.size());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();

                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    } else {
                        okButton.setText("Add");
                        textView.setText("Do you want to add channel " + selectedChannelName + " to Favourite?");
                        dialog.setCancelable(false);

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The exact prefixed key is checked first, so adding a channel
                                    // twice leaves one database entry and shows a toast.
                                    if (fav.allChannels().contains(Constants.ServerName + selectedChannelName)) {
                                        Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                                        Log.d("PlayerDebug", "exists");
                                    } else {
                                        Log.d("PlayerDebug", "channel is added to Db " + Constants.ServerName.length() + " " + Constants.ServerName + selectedChannelName);
                                        fav.addChannel(Constants.ServerName + selectedChannelName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    onLongClick = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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

            next = (ImageView) findViewById(R.id.next);
            prev = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowIV = (ImageView) findViewById(R.id.back_arrow_iv);
            textClock = (TextClock) findViewById(R.id.text_clock);

            animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            handler = new Handler();
            backArrowIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each tap restarts the five-second hide timer, so the controls stay visible while the
            // user keeps stepping through channels.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons, 5000);
                    playNextChannel();

                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(hideButtons);
                    handler.postDelayed(hideButtons, 5000);
                    playPrevChannel();
                }
            });

            long currentTime = System.currentTimeMillis();
            // Runs for every touch event and returns true, consuming the gesture. The first touch
            // enlarges the preview; later touches show the controls, or keep them shown, for
            // another five seconds.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        if (next.isShown()) {
                            Log.d("ButtonsDebug", "it is visible");
                            handler.removeCallbacks(hideButtons);
                            handler.postDelayed(hideButtons, 5000);
                        } else {
                            next.startAnimation(animationFadeIn);
                            prev.startAnimation(animationFadeIn);
                            backArrowLayout.startAnimation(animationFadeIn);
                            next.setVisibility(View.VISIBLE);
                            prev.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            handler.postDelayed(hideButtons, 5000);
                        }
                    }
                    return true;
                }

            });

            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Geometry only for 480 and 560 dpi screens; other densities keep the XML layout.
            // Example: at 480 dpi the density is 3.0, so 200 dp gives a 600 px preview width at a
            // 1185 px left margin.
            if (metrics.densityDpi == 480) {
                ViewGroup.LayoutParams params = chanList.getLayoutParams();
                params.width = (int) (200 * metrics.density);
                chanList.setLayoutParams(params);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                clockParams.width = (int) (200 * metrics.density);
                clockParams.leftMargin = (int) (395 * metrics.density);
                textClock.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                paramds.width = (int) (200 * metrics.density);
                paramds.height = (int) (106 * metrics.density);
                paramds.leftMargin = (int) (395 * metrics.density);
                surfaceView.setLayoutParams(paramds);

                RelativeLayout.LayoutParams channelText = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                channelText.width = (int) (200 * metrics.density);
                channelText.leftMargin = (int) (395 * metrics.density);
                currentChannelText.setLayoutParams(channelText);

            } else if (metrics.densityDpi == 560) {
                ViewGroup.LayoutParams params = catsList.getLayoutParams();
                params.width = (int) (190 * metrics.density);
                catsList.setLayoutParams(params);

                RelativeLayout.LayoutParams clockParams = (RelativeLayout.LayoutParams) textClock.getLayoutParams();
                clockParams.width = (int) (270 * metrics.density);
                clockParams.leftMargin = (int) (500 * metrics.density);
                textClock.setLayoutParams(clockParams);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
                params1.width = (int) (275 * metrics.density);
                params1.leftMargin = (int) (215 * metrics.density);
                chanList.setLayoutParams(params1);

                RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                paramds.width = (int) (270 * metrics.density);
                paramds.height = (int) (136 * metrics.density);
                paramds.leftMargin = (int) (500 * metrics.density);
                surfaceView.setLayoutParams(paramds);

                RelativeLayout.LayoutParams channelText = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
                channelText.width = (int) (270 * metrics.density);
                channelText.leftMargin = (int) (500 * metrics.density);
                channelText.topMargin = (int) (190 * metrics.density);
                currentChannelText.setLayoutParams(channelText);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the parent PIN before showing an adult category. A match adds the category's
     * channels to the already cleared currentChannels and closes the dialog; a wrong or empty PIN
     * shows a toast and leaves the dialog open. Cancel leaves the list empty.
     */
    public void showLockDialog(final LiveCategory cs) {
        try {

            final Dialog seriesEpDialog = new Dialog(ExoMobileChannelsActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                                // Compared with Constants.parentPasswordIs as an exact,
                                // case-sensitive string.
                                if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                                    currentChannels.addAll(cs.getChannels());
                                    channelsOneAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    chanList.setSelection(0);
                                    if (seriesEpDialog.isShowing())
                                        seriesEpDialog.dismiss();

                                } else {
                                    Toast.makeText(ExoMobileChannelsActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                Toast.makeText(ExoMobileChannelsActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        }
                    }
            );

            seriesEpDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On tablets, delegates hiding to HomeActivity. Phones keep their window as set in onCreate.
     */
    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    @Override
    public void onDestroy() {
        // The pending retry is removed before the release. Otherwise replayRunnable could reach
        // playStream, which would build a new player after this one was freed.
        destroying = true;
        reconnectHandler.removeCallbacks(replayRunnable);
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Stretches the preview to fill its parent and makes the lists unfocusable, so D-pad keys
     * reach onKeyDown's fullscreen branch. It then shows the channel info overlay for about five
     * seconds.
     */
    void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.alignWithParent = true;
            params.leftMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            surfaceView.setLayoutParams(params);
            surfaceView.setFocusable(true);
            surfaceView.requestFocus();
        }

        catsList.setFocusable(false);
        chanList.setFocusable(false);

        isFullscreen = true;

        // If the overlay is already visible, only lastShowing is refreshed, so a running timer
        // chain keeps it up for another five seconds; otherwise a new chain starts.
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

    void exitFullscreen() {
        // Scrolls the list back to the playing channel. The size check skips this when the index
        // no longer fits the current list, for example after switching to a shorter category.
        if (!goTofullScreenByKeyPad) {
            try {
                if (playingChannelIndex < currentChannels.size()) {
                    chanList.setSelection(playingChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Restores the same per-density geometry as onCreate, adding a top margin of 50 dp for the
        // preview.
        if (metrics.densityDpi == 480) {
            ViewGroup.LayoutParams params2 = chanList.getLayoutParams();
            params2.width = (int) (200 * metrics.density);
            chanList.setLayoutParams(params2);

            RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            paramds.width = (int) (200 * metrics.density);
            paramds.height = (int) (106 * metrics.density);

            paramds.leftMargin = (int) (395 * metrics.density);
            paramds.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(paramds);


            RelativeLayout.LayoutParams channelText = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            channelText.width = (int) (200 * metrics.density);
            channelText.leftMargin = (int) (395 * metrics.density);
            currentChannelText.setLayoutParams(channelText);

        } else if (metrics.densityDpi == 560) {
            ViewGroup.LayoutParams params = catsList.getLayoutParams();
            params.width = (int) (190 * metrics.density);
            catsList.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            params1.width = (int) (275 * metrics.density);
            params1.leftMargin = (int) (215 * metrics.density);
            chanList.setLayoutParams(params1);

            RelativeLayout.LayoutParams paramds = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            paramds.width = (int) (270 * metrics.density);
            paramds.height = (int) (136 * metrics.density);
            paramds.leftMargin = (int) (500 * metrics.density);
            paramds.topMargin = (int) (50 * metrics.density);
            surfaceView.setLayoutParams(paramds);

            RelativeLayout.LayoutParams channelText = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            channelText.width = (int) (270 * metrics.density);
            channelText.leftMargin = (int) (500 * metrics.density);
            channelText.topMargin = (int) (190 * metrics.density);
            currentChannelText.setLayoutParams(channelText);
        } else {
            RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            p2.width = (int) (230 * metrics.density);
            p2.height = (int) (116 * metrics.density);
            p2.leftMargin = (int) (430 * metrics.density);
            p2.topMargin = (int) (50 * metrics.density);
            channelInfo.setVisibility(View.GONE);
            surfaceView.setLayoutParams(p2);
        }

        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        // Focus returns to the lists so D-pad navigation works in the windowed layout.
        catsList.setFocusable(true);
        chanList.setFocusable(true);

        isFullscreen = false;
        chanList.requestFocus();

        // The overlay controls are hidden directly, because hideButtons does nothing once
        // isFullscreen is false.
        if (next != null && prev != null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        hideActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // For this request code, the activity is marked as in front again and the last channel is
        // replayed.
        if (requestCode == 12219) {
            isInFront = true;
            playChannel(playingChannel);
        }
    }

    /**
     * Joins the server, credentials and stream id with slashes. Example: ServerName "S", user "u",
     * password "p" and id "42" give "S/u/p/42". The id is the last path segment, which playStream
     * inspects to choose the source type.
     */
    private String makeLiveUrl(final String id) {
        return Constants.ServerName + "/" + sUserName + "/" + sPassword + "/" + id;
    }

    /**
     * Starts the stream and then updates the info panel: name, logo, number and timeshift badge. A
     * null channel plays nothing but still clears playInFullscreen.
     */
    void playChannel(LiveChannels channel) {
        if (channel != null) {
            isErrorOccured = false;
            // Cancels any retry still pending for the previous channel, so it cannot restart the
            // old stream over this one.
            reconnectHandler.removeCallbacks(replayRunnable);
            playStream(makeLiveUrl(channel.getStreamId()));
            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
            playingChannel = channel;

            try {
                if (Build.VERSION.SDK_INT < 16) {
                } else {
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            channelFullText.setText(channel.getName());
            try {
                // An empty icon URL loads the placeholder directly; otherwise the placeholder
                // covers both loading and failure.
                if (channel.getStreamIcon().isEmpty()) {
                    Picasso.with(ExoMobileChannelsActivity.this).load(R.drawable.placefinal2).into(channelFullLogo);
                } else {
                    Picasso.with(ExoMobileChannelsActivity.this).load(channel.getStreamIcon()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullNumber.setText("" + channel.getNum());
            if (timeShiftLogo != null) {
                // Any value other than "0" counts as having an archive and shows the timeshift
                // badge.
                if (!channel.getTvArchive().equals("0"))
                    timeShiftLogo.setVisibility(View.VISIBLE);
                else
                    timeShiftLogo.setVisibility(View.GONE);
            }
            if (playInFullscreen) {
                enterFullscreen();
            }
            Log.d("PlayerDebug", "at the end of play LiveChannels ");
        }
        playInFullscreen = false;
    }

    /**
     * Steps forward in currentChannels. At the end of the list it restarts the current channel
     * instead of wrapping. Example: with 5 channels at index 4 it replays, and from -1 it plays
     * index 0.
     */
    void playNextChannel() {
        try {
            if (playingChannelIndex + 1 < currentChannels.size()) {
                playingChannelIndex += 1;
                playChannel(currentChannels.get(playingChannelIndex));
            } else {
                playChannel(playingChannel);
            }
            // In fullscreen, the overlay is shown or refreshed, so the new channel's details
            // appear for about five seconds.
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
     * Steps backward. At index 0, or -1 before anything has played, it restarts the current
     * channel instead of wrapping to the end.
     */
    void playPrevChannel() {
        try {
            if (playingChannelIndex - 1 >= 0) {
                playingChannelIndex -= 1;
                playChannel(currentChannels.get(playingChannelIndex));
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


    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        // onPause released the player, so it is rebuilt here. On first launch onCreate has already
        // created it, which keeps the channel from starting twice.
        if (mExoPlayer == null && playingChannel != null)
            playChannel(playingChannel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Clearing isInFront first means a retry or result that races with the pause will not
            // prepare a new source.
            isInFront = false;
            reconnectHandler.removeCallbacks(replayRunnable);
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Up and down switch channels only in fullscreen, and those keys still reach the default
     * handling below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

            playNextChannel();

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {

            playPrevChannel();
        }
        // In fullscreen, Back first hides the info overlay, and a second press leaves fullscreen;
        // returning true keeps the activity open. Outside fullscreen, Back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    channelInfo.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!isFullscreen) {
                enterFullscreen();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a player with adaptive track selection that prefers extension renderers, and draws it
     * into surfaceView scaled to fit. The listeners added here drive the resolution label, error
     * retries and track analysis.
     */
    private void initExoPlayer() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, mTrackSelector, loadControl);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mExoPlayer.setVideoSurfaceView(surfaceView);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                        break;
                    // The first video format sets the resolution label, for example "1920 x 1080".
                    // Without a video format the call throws, the catch absorbs it, and the old
                    // label stays.
                    case Player.STATE_READY:
                        // Show the resolution of the playing video
                        if (mExoPlayer != null) {
                            if (channelResolutionTv != null) {
                                try {
                                    videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                    channelResolutionTv.setText(videoResolutionIs);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d(TAG, "onPlayerError: called "+retryPlayer);
                // Flashes the channel info for two seconds when it was hidden, so the user sees
                // which channel failed.
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // The player is not released on error, so this condition holds and a replay is
                // scheduled four seconds later for every error reported.
                if (mExoPlayer != null && playingChannel != null) {
                    reconnectHandler.postDelayed(replayRunnable, 4000);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        mExoPlayer.addVideoListener(new com.google.android.exoplayer2.video.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }

            // A frame on screen counts as successful playback. The retry counter resets, and the
            // track lists are rebuilt from the selector's current mapping.
            @Override
            public void onRenderedFirstFrame() {
                Log.e(TAG, "play");
                retryPlayer = 0;
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });

    }

    /**
     * Walks renderer, then track group, then format, and adds one entry per format. Each entry
     * carries the group index i, the group array and the renderer index, labeled with the language
     * for audio and text or the bitrate for video. When the mapping is null the lists stay empty
     * and mTracksReady is not set.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();
        if (mappedTrackInfo == null) return;

        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            for (int i = 0; i < trackGroupArray.length; i++) {
                TrackGroup trackGroup = trackGroupArray.get(i);
                for (int j = 0; j < trackGroup.length; j++) {
                    Format trackFormat = trackGroup.getFormat(j);
                    // The renderer type decides the bucket. Renderers of other types add nothing.
                    int rendererType = mExoPlayer.getRendererType(rendererIndex);
                    switch (rendererType) {
                        case C.TRACK_TYPE_AUDIO:
                            audioRenderIndex = rendererIndex;
                            exoAudioTrackClasses.add(new ExoTrackClass(i, trackGroupArray, rendererIndex, trackFormat.language));
                            break;
                        case C.TRACK_TYPE_TEXT:
                            // CEA-608 captions are not offered as subtitle tracks
                            if (!trackFormat.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                                subtitleRenderIndex = rendererIndex;
                                exoSubtitleTrackClasses.add(new ExoTrackClass(i, trackGroupArray, rendererIndex, trackFormat.language));
                            }
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            videoRenderIndex = rendererIndex;
                            exoVideoTrackClasses.add(new ExoTrackClass(i, trackGroupArray, rendererIndex, String.valueOf(trackFormat.bitrate)));
                            break;
                    }
                }
            }
        }
        // When any subtitle exists, an entry with index -1 and a null group is inserted at
        // position 0, so real subtitle entries start at position 1.
        if (exoSubtitleTrackClasses.size() > 0)
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "dddddd"));
        mTracksReady = true;
    }

    /**
     * Creates the player on first use, then stops the current playback before preparing the new
     * source. A new HTTP client and data source factory are created on every call.
     */
    public final void playStream(String url) {
        if (mExoPlayer == null) {
            initExoPlayer();
        }
        mExoPlayer.stop();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        OkHttpClient okHttpClient = new OkHttpClient();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoMobileChannelsActivity.this,
                bandwidthMeter,
                new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(ExoMobileChannelsActivity.this, "com.google.android.exoplayer2.core")));
        new DefaultExtractorsFactory().setTsExtractorFlags(9);
        String mLastPath = Uri.parse(url).getLastPathSegment();
        BaseMediaSource videoSource;
        // The source type comes from the last path segment, matched as a substring in lower or
        // upper case. Example: "42.m3u8" gives HLS, "live.mpd" gives DASH, and "42.ts" gives a
        // progressive source.
        if (mLastPath.contains("m3u8") || mLastPath.contains("m3u") || mLastPath.contains("M3U8") || mLastPath.contains("M3U")) {
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();

            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(url));
        } else {
            // mpd means MPEG-DASH, anything else is played as a progressive stream
            videoSource = (mLastPath.contains("mpd") || mLastPath.contains("MPD")) ?
                    new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)) :
                    new ProgressiveMediaSource
                            .Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url));
        }
        // In the background the source is built but never prepared. onResume or onActivityResult
        // later replays the channel.
        if (isInFront) {
            mExoPlayer.prepare(videoSource);
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Stops and frees the player and nulls the field, so the next playStream call builds a fresh
     * one. Calling it twice does nothing the second time.
     */
    public void releasePlayer() {
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * Returns the list from the most recent analyzeTracks call, with the -1 entry first when
     * subtitles exist. It is null until a first frame has rendered.
     */
    public ArrayList<ExoTrackClass> getSubtitleTracks() {
        return exoSubtitleTrackClasses;
    }

    public ArrayList<ExoTrackClass> getAudioTracks() {
        return exoAudioTrackClasses;
    }

    public ArrayList<ExoTrackClass> getVideoTracks() {
        return exoVideoTrackClasses;
    }

    /**
     * Returns the selector of the most recently built player. releasePlayer does not clear it.
     */
    public DefaultTrackSelector getTrackSelector() {
        return mTrackSelector;
    }
}
