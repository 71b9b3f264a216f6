/*
 * Shows a grid of radio stations and plays the chosen one through an IjkMediaPlayer, with the
 * source chosen by Constants.checkStalkerOrM3U. In STALKER mode, onCreate queues a page download.
 * dequeueDownload runs one DownloadMovieList task at a time; the task authenticates through
 * StalkerProtocol and fills currentChannels and ChannelManager, and onMovieListDownloaded binds a
 * MovieAdapter and starts the next queued page. In the other mode a single Volley POST fills
 * radioList and binds an M3uRadioAdapter. Item clicks go to playRadio or playM3uRadio; playRadio
 * may resolve a temporary link on a worker thread that hands back to asyncTune on the UI thread.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.M3uRadioAdapter;
import com.s9h.megatv.Models.RadioChannels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RadioPlayerActivity extends Activity {

    /**
     * Log tag shared by this activity and its inner classes.
     */
    final String TAG = "RadioPlayerActivity";

    /**
     * Form fields for the Volley POST, filled in onCreate before getRadioChannelsVolley runs;
     * getParams copies them and sends no body while this is null.
     */
    HashMap<String, String> paramHash;
    /**
     * Measured in onCreate and snapped to common sizes when the reading falls in a window: width
     * becomes 1920 or 1280, and height becomes 1080 or 720.
     */
    static int displayWidth;
    static int displayHeight;

    /**
     * Static, so every instance shares them; setConnecting writes isConnecting and clears
     * isConnectRead.
     */
    static boolean isConnecting;
    static boolean isConnectRead;
    
    /**
     * The one active player. Every play path and onPause/onStop stop it, release it and set it to
     * null before anything else, so at most one stream plays at a time.
     */
    IjkMediaPlayer ijkMediaPlayer;
    /**
     * STALKER-mode channels, appended by DownloadMovieList on a background thread; the click
     * handler uses the grid position directly as an index here.
     */
    Vector<Channel> currentChannels = new Vector<Channel>();
    /**
     * Channels from the Volley response, in JSON array order with null conversions skipped; in the
     * other mode the grid position indexes this vector.
     */
    Vector<RadioChannels> radioList = new Vector<RadioChannels>();
    RelativeLayout mainBack;
    
    // radios
    GridView chanList;
    TextView durationTv,currentRadioChannelTv;
    private Utilities utils;

    /**
     * Read from a resource boolean; hideActionBar only acts when it is true.
     */
    boolean tabletSize;
    int clickedChannelIndex = 0;

    Category lastCat;
    int lastIdx;
    /**
     * Created as the activity is constructed on the main thread, so the duration timer it posts
     * runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * The page download in flight. dequeueDownload replaces it and onDestroy cancels it.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    /**
     * Static, so it is shared across instances. onDestroy sets it, which stops the timer from
     * rescheduling and makes onMovieListDownloaded return at once; onCreate resets it.
     */
    static boolean destroying;
    /**
     * Kept by onResume/onPause. AsyncTuneRunnable checks it so that a link resolved while the
     * activity is in the background does not start playback.
     */
    boolean paused;
    /**
     * A new queue is made on each getRadioChannelsVolley call; onDestroy stops it so pending
     * responses are not delivered after teardown.
     */
    RequestQueue requestQueue;
    /**
     * STALKER-mode adapter, built lazily by onMovieListDownloaded or onMoviesListUpdate; once it
     * is non-null, later downloads only refresh it.
     */
    MovieAdapter adapter;
    DisplayMetrics metrics;
    /**
     * Polls the player once per second and shows its current playback position, not the total
     * length. onDestroy removes it from the handler and sets the static destroying flag.
     */
    Runnable RadioDurationRunnable = new Runnable() {
        /**
         * Updates the played time of the current radio
         * */
        public void run() {
            // The reschedule sits inside the try, so an exception from the player or the view ends
            // the one-second loop for good.
            try {
                if (ijkMediaPlayer != null) {
                    // The position is in milliseconds and utils turns it into the text shown.
                    long totalDuration = ijkMediaPlayer.getCurrentPosition();
                    durationTv.setText(utils.milliSecondsToTimer(totalDuration));
                }
                // Running this again after 1000 milliseconds
                if (!destroying)
                    mHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Mirrors the category last given to MovieAdapter.setCategory.
     */
    Category currentCategory;
    /**
     * True from the moment dequeueDownload starts a task until onMovieListDownloaded pops it;
     * while it is set, no second download starts.
     */
    boolean gettingMovieList;
    /**
     * Sets up the full-screen layout, clears the shared channel stores, starts the duration timer
     * and loads the station list for the active mode. destroying is reset only after the timer is
     * posted, but the timer cannot run before onCreate returns because both are on the main
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        // Worked example of the snapping below: a height of 1200 becomes 1080 and 700 becomes 720,
        // while a width of 1900 becomes 1920 and 1300 becomes 1280. Readings outside those windows
        // are kept as measured.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400)
            displayHeight = 1080;
        else if (displayHeight > 650 && displayHeight < 800)
            displayHeight = 720;
        displayWidth = display.getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000)
            displayWidth = 1920;
        else if (displayWidth > 1200 && displayWidth < 1350)
            displayWidth = 1280;

        Log.d(TAG,
                "onCreate: " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " "
                        + metrics.heightPixels);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_radio_player);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Glide loads the background asynchronously. The setting colour stands in while it loads
        // or if it fails, and the catch applies the same colour if setting up the load throws.
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            Glide.with(this).load(R.drawable.tv_back).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(RadioPlayerActivity.this, R.color.colorSettingBackground));
                }

                // A cleared load leaves the last background in place.
                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        // Only has an effect on tablets; see hideActionBar.
        hideActionBar();

        clickedChannelIndex = 0;

        chanList = (GridView) this.findViewById(R.id.chan_list);
        durationTv = (TextView) this.findViewById(R.id.duration);
        currentRadioChannelTv = (TextView) this.findViewById(R.id.current_radio_channel);


        utils = new Utilities();


        // The channel and category stores are static and shared, and later page downloads append
        // to them, so they are emptied first to keep an earlier session's entries from mixing in.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();
        Category.clear();
        Channel.clear();

        // Listeners
        mHandler.postDelayed(RadioDurationRunnable, 500);
        // The grid position picks the channel: currentChannels in STALKER mode, radioList
        // otherwise. An out-of-range index throws, and the try only logs it.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                try {
                    if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                        Channel tempChannel = currentChannels.get(index);
                        playRadio(tempChannel);
                    } else {
                        if (radioList != null && !radioList.isEmpty()) {
                            RadioChannels tempRadioChan = radioList.get(index);
                            if (tempRadioChan != null) {
                                playM3uRadio(tempRadioChan);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // STALKER mode queues a first download with no category and range 0 to 1;
        // DownloadMovieList then builds the synthetic All category. The other mode fills the form
        // fields and posts a single request.
        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            downloadMovieList(null, 0, 1);
        } else {
            radioList.clear();
            paramHash = new HashMap<>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_live_streams");
            getRadioChannelsVolley();
        }
        // Because the flag is static, an earlier instance's onDestroy may have left it true, which
        // would stop the timer and block download callbacks here.
        destroying = false;

        // Whenever the navigation or fullscreen bit is cleared, meaning system UI has reappeared,
        // hiding is retried two seconds later on the main thread.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            hideActionBar();
                        }
                    }, 2000);

                }
            }
        });
    }

    /**
     * Plays an item from the other mode. The URL is baseM3uLink, user name, password and stream id
     * joined by slashes; for base B, user u, password p and id 42 that gives B/u/p/42. Exceptions
     * are only logged, so a failure before the label update leaves the old station name shown.
     */
    private void playM3uRadio(RadioChannels temp) {
        if (temp != null) {
            try {
                // Releasing the old player first keeps two streams from overlapping.
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.stop();
                    ijkMediaPlayer.release();
                    ijkMediaPlayer = null;
                }
                String url = Constants.baseM3uLink + "/" + Constants.ServerUserName + "/" + Constants.ServerPassword + "/" + temp.getStreamId();
                ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setDataSource(this, Uri.parse(url));
                ijkMediaPlayer.prepareAsync();
                ijkMediaPlayer.start();
                currentRadioChannelTv.setText(temp.getName());
                // Once prepared, an info listener is installed that consumes every info event by
                // returning true.
                ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {

                        iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                                return true;
                            }
                        });
                    }
                });


                ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer iMediaPlayer) {

                    }
                });
                // Playback errors only raise a toast; the player object stays in the field until
                // the next play or lifecycle release.
                ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                        Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the form fields to ServerName plus playerApiURL and expects a JSON array of stations.
     * Volley delivers callbacks on the main thread, which is why the response handler can set the
     * grid adapter directly. If parsing fails midway, the entries added so far stay in radioList,
     * but no adapter is set.
     */
    private void getRadioChannelsVolley() {
        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, Constants.ServerName + Constants.playerApiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element goes through RadioChannels.FROMJson; elements that
                        // convert to null are dropped, so positions in radioList can differ from
                        // positions in the array.
                        RadioChannels temp = RadioChannels.FROMJson(jsonArray.getJSONObject(i));
                        if (temp != null) {
                            radioList.add(temp);
                        }
                    }
                    M3uRadioAdapter m3uRadioAdapter = new M3uRadioAdapter(radioList, RadioPlayerActivity.this);
                    chanList.setAdapter(m3uRadioAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the grid stays empty.
                Log.d("mylog", "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null makes Volley send the POST without a body.
                if (paramHash == null) return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as URL-encoded form data, matching the pairs getParams
                // returns.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Ten-second socket timeout with Volley's default retry count and backoff. Caching is off
        // so that each opening asks the server again.
        int socketTimeout = 10 * 1000;// 10 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);

    }

    /**
     * Delegates to HomeActivity, and only on tablet layouts.
     */
    private void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }

    /**
     * Plays a STALKER-mode channel. A channel that needs a temporary link is resolved on a new
     * thread, because that takes network calls, and then reaches asyncTune; any other channel is
     * opened here with the fixed identifying headers.
     */
    private void playRadio(Channel temp) {
        if (temp != null) {
            try {
                Toast.makeText(RadioPlayerActivity.this, "" + temp.channelName(), Toast.LENGTH_SHORT).show();
                String url = temp.streamUrl();
                // Keeps the text after the first space as the URL: "a b" gives "b". A space at
                // position 0 is not stripped, because idx must be above 0.
                int idx = url.indexOf(" ");
                if (idx > 0)
                    url = url.substring(idx + 1);
                if (temp.useTmpLink()) {
                    Log.d("RadioTune", "Use temp link ");
                    // The worker thread must not touch the player; it posts back to asyncTune
                    // through runOnUiThread.
                    AsyncTuneRunnable async = new AsyncTuneRunnable(RadioPlayerActivity.this, url, temp);
                    Thread thread = new Thread(async);
                    thread.start();

                } else {
                    if (ijkMediaPlayer != null) {

                        ijkMediaPlayer.stop();
                        ijkMediaPlayer.release();
                        ijkMediaPlayer = null;
                    }
                    // The same User-Agent and X-User-Agent values are sent by asyncTune, so both
                    // play paths present themselves to the server the same way.
                    Map<String, String> headers;
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                    headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
                    ijkMediaPlayer = new IjkMediaPlayer();
                    ijkMediaPlayer.setDataSource(this, Uri.parse(url), headers);
                    ijkMediaPlayer.prepareAsync();
                    ijkMediaPlayer.start();
                    currentRadioChannelTv.setText(temp.channelName());
                    ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {

                            Log.d(TAG, "onPrepared: called");
                            // Logs one specific info code and returns true for every code, so each
                            // info event counts as handled.
                            iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int i1) {
                                    // audio rendering started
                                    if (what == 10002) {
                                        Log.d(TAG, "onInfo: called  ");
                                    }
                                    return true;
                                }
                            });
                        }
                    });


                    ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {

                        }
                    });
                    ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                            Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Runs on the UI thread with the link resolved by AsyncTuneRunnable. A non-zero last protocol
     * error shows a retry-later dialog and returns before the current player is touched.
     * Dismissing the dialog re-hides the bars on API 21 and above, and a failing show is
     * swallowed.
     */
    public void asyncTune(Channel ch, String url) {
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("Error");
            alert.setMessage("Please try later");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 21)
                        RadioPlayerActivity.this.hideActionBar();
                }
            });
            try {
                alert.show();
            } catch (Exception e) {
            }
            return;
        }
        // Released before the new player is created, the same as in playRadio.
        if (ijkMediaPlayer != null) {

            ijkMediaPlayer.stop();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
        try {
            Map<String, String> headers;
            headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // Same setup as playRadio's direct path, except that the URL was produced by
            // createTmpUrl.
            ijkMediaPlayer = new IjkMediaPlayer();
            ijkMediaPlayer.setDataSource(this, Uri.parse(url), headers);
            ijkMediaPlayer.prepareAsync();
            ijkMediaPlayer.start();
            currentRadioChannelTv.setText(ch.channelName());
            ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer iMediaPlayer) {

                    iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                            return true;
                        }
                    });
                }
            });


            ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {

                }
            });
            ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                    Toast.makeText(RadioPlayerActivity.this, "Error while playing....", Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the static flag, so it affects every instance, and marks the new value as not yet
     * read.
     */
    public void setConnecting(boolean conecting) {
        RadioPlayerActivity.isConnecting = conecting;
        isConnectRead = false;
    }

    /**
     * Resolves a temporary stream link off the UI thread for playRadio. It holds the activity, the
     * stream command and the channel, and it writes streamUrl, which the UI thread reads after the
     * runOnUiThread post.
     */
    class AsyncTuneRunnable implements Runnable {
        RadioPlayerActivity context;
        String cmd;
        Channel ch;
        String streamUrl;

        public AsyncTuneRunnable(RadioPlayerActivity context, String cmd, Channel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        @Override
        public void run() {
            streamUrl = "";
            int retry = 0;
            boolean again;

            do {
                again = false;
                if (retry != 0 || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
                            auth, context);

                    if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {

                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
                                auth, context) != 0)
                            break;
                    } else if (result != 0)
                        break;
                }

                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), cmd);

                // A 403 on link creation allows one more pass, which signs in again because retry
                // is now non-zero. Trace: the first 403 sets retry to 1 and loops; a second 403
                // sets it to 2 and the loop ends with the last URL.
                if (StalkerProtocol.getLastError() == 403) {
                    retry++;

                    if (retry < 2) {
                        again = true;
                    }
                }

            } while (again);

            // The result always goes back to the UI thread, but it is dropped if the activity is
            // paused by then.
            context.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!context.paused)
                        context.asyncTune(ch, streamUrl);
                }
            });

        }
    }

    /**
     * Adds a page request to the queue unless an equal one is already waiting or running, then
     * tries to start the next download. Because the request in flight stays at the head, asking
     * for it again does not queue it twice.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);


        boolean found = false;
        for (DownloadItem d : downloads) {
            if (d.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found) {
            downloads.add(item);
        }

        Log.d(TAG, "downloadMovieList: called");

        dequeueDownload();

    }

    // queue of pending channel page downloads
    class DownloadItem {
        /**
         * start and end are page numbers passed as-is to getRadioOfCat; MovieAdapter asks for page
         * n as start n and end n+1.
         */
        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        public Category cat;
        public int start;
        public int end;

        /**
         * Two items with no category are always equal, whatever their ranges; (null,0,1) equals
         * (null,2,3). Two items with categories match when their ids are equal ignoring case and
         * start and end match. An item with a category and one without never match.
         */
        @Override
        public boolean equals(Object obj) {

            if (obj instanceof DownloadItem) {
                DownloadItem other = (DownloadItem) obj;
                if (other.cat == null && cat == null) {
                    return true;
                }
                if (other.cat != null && cat != null) {
                    if (other.cat.getId().equalsIgnoreCase(cat.getId()) &&
                            other.start == start && other.end == end) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * FIFO of page requests. The head stays in place while it downloads and is removed only in
     * onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Starts the head item only when nothing is downloading. The flag is set before execute so
     * that re-entrant calls return early. The head is not removed here, so an equality check in
     * downloadMovieList still sees it.
     */
    void dequeueDownload() {
        if (!downloads.isEmpty()) {
            if (gettingMovieList) {
                return;
            }
            DownloadItem item = downloads.get(0);

            gettingMovieList = true;

            // Cancel only sets the old task's own flag, which its retry loop checks; it does not
            // interrupt a request already running.
            if (currentDownloadTask != null) {
                currentDownloadTask.Cancel();
            }
            Log.d(TAG, "dequeueDownload: ");
            currentDownloadTask = new RadioPlayerActivity.DownloadMovieList(RadioPlayerActivity.this, item.cat, item.start, item.end);
            currentDownloadTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        destroying = true;
        mHandler.removeCallbacks(RadioDurationRunnable);
        if (requestQueue != null)
            requestQueue.stop();
        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);
        currentDownloadTask = null;
        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive()) {
                currentDownloadThread.stop();
            }
        }
        currentDownloadThread = null;
        super.onDestroy();
    }

    /**
     * Called on the UI thread when a page task ends. The first time, it binds an adapter to the
     * given category, or to the first known one when none is given. After that it refreshes the
     * grid, resetting the adapter and selection on API below 19. It then pops the finished item
     * and starts the next one. It returns early after onDestroy, leaving the queue and busy flag
     * as they were.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying) {
            return;
        }
        try {
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if");
                if (cat == null && !ChannelManager.getCategories().isEmpty()) {
                    cat = ChannelManager.getCategories().get(0);
                }
                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else " + cat.getChannels().size());

                    adapter = new MovieAdapter(RadioPlayerActivity.this);
                    adapter.setCategory(cat);

                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else");
                adapter.notifyDataSetChanged();
                if (Build.VERSION.SDK_INT < 19) {
                    int lastId = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(lastId);
                } else {
                    chanList.invalidate();
                }
            }


            // Removal comes after the refresh and before dequeueDownload, so the next task sees
            // the queue without the finished page.
            downloads.remove(0);

            gettingMovieList = false;
            dequeueDownload();

            // The error dialog is shown only when the last protocol call failed and no error
            // dialog is already on screen.
            if (StalkerProtocol.getLastError() == 0) {
                return;
            }
            if (errorDialog != null && errorDialog.isShowing()) {
                return;
            }
            // Status 1 selects the expired-account text, and any other status the connectivity
            // text. Dismissing either dialog closes the activity.
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error ");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            try {
                errorDialog.show();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Downloads one page of STALKER radio channels in the background, signing in again when
     * needed. Every path returns null, so onPostExecute always runs and the queue keeps moving
     * even after a failed sign-in.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        int start;
        int end;
        RadioPlayerActivity context;
        boolean canceled;
        Category cat;

        /**
         * Separate from AsyncTask.cancel: it only ends the retry loop after the current pass.
         */
        public void Cancel() {
            this.canceled = true;
        }

        public DownloadMovieList(RadioPlayerActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Passes the original category back, so the first pass hands over null and
         * onMovieListDownloaded falls back to the first registered category.
         */
        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }

        @Override
        protected final void onProgressUpdate(String... values) {
        }

        /**
         * Sign-in follows the same steps as AsyncTuneRunnable, but failures return at once. With
         * no category, it builds and registers a synthetic All category with id "*" and fetches
         * the requested page of it. With a category, it fetches that category's page, and only a
         * category titled ALL also feeds the global channel list.
         */
        @Override
        protected String doInBackground(String... progress) {
            try {
                context.gettingMovieList = true;

                Log.d(TAG, "doInBackground: called");
                int retry = 0;
                boolean again;
                do {
                    again = false;
                    if (retry != 0 || StalkerThread.getAuth() == null) {
                        Log.d(TAG, "doInBackground: inside ");
                        String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                        StalkerThread.setAuth(auth);

                        int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
                                auth, context);
                        if (result == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                            if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                    StalkerThread.getActiveServer().getUsername(),
                                    StalkerThread.getActiveServer().getPassword())) {
                                return null;
                            }

                            if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(),
                                    auth, context) != 0)
                                return null;
                        } else if (result != 0)
                            return null;
                    }


                    if (cat == null) {
                        Vector<Category> cats = new Vector<Category>();


                        Category allC = new Category();
                        allC.id = "*";
                        allC.alias = "All";
                        allC.title = "All";

                        // Registered in both lookup maps by title and by id, so later lookups by
                        // either key find it.
                        Category.categoryMap.put(allC.title, allC);
                        Category.numberMap.put(allC.id, allC);
                        cats.add(allC);


                        if (!cats.isEmpty()) {
                            ChannelManager.updateCategories(cats, RadioPlayerActivity.this);
                            publishProgress(progress);
                            Vector<Channel> chans = StalkerProtocol.getRadioOfCat(StalkerThread.getMac(),
                                    StalkerThread.getHost(), StalkerThread.getAuth(), cats.get(0), start, end);
                            currentChannels.addAll(chans);
                            Log.d(TAG, "doInBackground: if " + currentChannels.size());
                            ChannelManager.updateChannelList(chans);
                            // Up to three passes: 403 answers on the first and second passes set
                            // retry to 1 and 2 and loop again, and a third 403 leaves retry at 3
                            // and stops.
                            if (StalkerProtocol.getLastError() == 403) {
                                retry++;

                                if (retry < 3) {
                                    again = true;
                                }
                            }
                            // With no retry pending, this branch returns right after its single
                            // fetch.
                            if (!again)
                                return null;
                        }
                    } else {
                        Vector<Channel> chans = StalkerProtocol.getRadioOfCat(StalkerThread.getMac(),
                                StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        currentChannels.addAll(chans);
                        Log.d(TAG, "doInBackground: else " + currentChannels.size() + " " + cat.getTitle());
                        if (cat.getTitle().equalsIgnoreCase("ALL")) {
                            ChannelManager.updateChannelList(chans);
                        }
                        if (StalkerProtocol.getLastError() == 403) {
                            retry++;

                            if (retry < 3) {
                                again = true;
                            }
                        }
                    }
                } while (again && !canceled);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The first call only clears catsListEmpty and changes nothing else. Later calls fall back to
     * the first known category, build the adapter if there is none, and otherwise refresh the grid
     * only while a download is running.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            catsListEmpty = false;

        } else {
            if (cat == null) {
                Log.d(TAG, ": cat is null");
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                this.adapter = new RadioPlayerActivity.MovieAdapter(RadioPlayerActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                this.chanList.invalidate();
            } else if (adapter != null) {
                if (gettingMovieList) {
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
    }

    /**
     * Starts true so that the first onMoviesListUpdate call is skipped.
     */
    boolean catsListEmpty = true;
    /**
     * Kept so the isShowing check can stop a second error dialog from opening over the first.
     */
    AlertDialog errorDialog = null;

    class MovieAdapter extends BaseAdapter {
        /**
         * Store the context for easy access to system resources
         */
        private Context context;
        /**
         * Inflater taken from the given context and used to build each grid cell.
         */
        private LayoutInflater inflater;
        Category cat;
        /**
         * The index last passed to getItemId, or -1 before any call; used to restore the selection
         * when the adapter is reset on API below 19.
         */
        int lastId = -1;


        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Also copies the category into the activity's currentCategory field.
         */
        public void setCategory(Category cat) {
            this.cat = cat;
            currentCategory = cat;
        }

        public Category getCategory() {
            return this.cat;
        }

        public int getLastId() {
            return lastId;
        }

        /**
         * Uses the server-side total rather than the number downloaded, so the grid shows rows for
         * pages not fetched yet; getView fills those with a loading label.
         */
        @Override
        public int getCount() {
            return cat.getTotalItems();
        }

        /**
         * The "*" category reads from the global ChannelManager list, and any other category from
         * its own channels. An index past what is loaded but under the total queues its page and
         * returns null. For example, with 14 items per page, index 30 gives page 2 and a request
         * for start 2, end 3.
         */
        @Override
        public Object getItem(int index) {
            if (index < 0)
                return null;
            if (this.cat.getId().equalsIgnoreCase("*")) {
                if (index >= ChannelManager.getChannelList().size() && index < this.cat.getTotalItems()) {
                    int snumber = index / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: if " + snumber);
                    downloadMovieList(this.cat, snumber, snumber + 1);
                    return null;
                } else {
                    return ChannelManager.getChannelList().get(index);
                }
            } else {
                if (index >= this.cat.getChannels().size() && index < this.cat.getTotalItems()) {
                    int snumber = index / cat.getMaxPageItems();
                    Log.d(TAG, "getItem: another if " + snumber);
                    downloadMovieList(this.cat, snumber, snumber + 1);
                    return null;
                } else {
                    return this.cat.getChannels().get(index);
                }
            }
        }

        /**
         * Records the index as lastId. On API below 19 it also calls getItem, which can queue a
         * page download.
         */
        @Override
        public long getItemId(int index) {
            lastId = index;
            if (Build.VERSION.SDK_INT < 19) {
                Channel item = (Channel) getItem(lastId);
            }
            return index;
        }

        /**
         * Uses the same lookup as getItem. An unloaded row shows "Loading..." and queues its page.
         * Repeated draws of rows on that page add nothing while the request is still queued,
         * because DownloadItem equality filters duplicates.
         */
        @Override
        public View getView(int index, View view, ViewGroup parent) {
            // Create a new view for each item referenced by the adapter
            if (view == null) {

                // Inflated against the parent without attaching it, so the grid's layout
                // parameters apply; recycled views skip this step.
                view = inflater.inflate(R.layout.text_item_radio, parent, false);

            }

            TextView txt = (TextView) view.findViewById(R.id.chan_name);

            if (this.cat.getId().equalsIgnoreCase("*")) {
                if (index >= ChannelManager.getChannelList().size() && index < this.cat.getTotalItems()) {
                    int snumber = index / cat.getMaxPageItems();
                    Log.d(TAG, "getView: if " + index + " " + cat.getMaxPageItems());
                    downloadMovieList(this.cat, snumber, snumber + 1);
                    txt.setText("Loading...");
                } else {
                    txt.setText(ChannelManager.getChannelList().get(index).channelName());
                }
            } else {
                if (index >= this.cat.getChannels().size() && index < this.cat.getTotalItems()) {
                    int snumber = index / cat.getMaxPageItems();
                    Log.d(TAG, "getView: else " + snumber);
                    downloadMovieList(this.cat, snumber, snumber + 1);
                    txt.setText("Loading...");
                } else {
                    txt.setText(this.cat.getChannels().get(index).channelName());
                }
            }

            return view;
        }
    }

}
