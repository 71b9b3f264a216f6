/*
 * Manages two grids of saved server entries: Stalker portals (Server) and player servers
 * (PlayerServer). From here the user adds, edits, removes and connects to them, and the screen
 * loads live, movie and series catalogues before opening the matching player screen. A Stalker
 * connect runs onConnecting(Server), which opens WebViewActivity for result 111; onActivityResult
 * then starts StalkerClient, and the timer runnable polls until the client stops and reports the
 * outcome in a dialog. A player connect runs onConnecting(PlayerServer), then playerTimer, then
 * redirect resolution, then checkOrgLoginVolley, then the category and stream requests. Every
 * Volley request posts the shared paramHash field, so each caller refills it before queueing.
 * Digits typed on the remote build a code that is posted after two idle seconds and may add and
 * connect a portal.
 */
package com.s9h.megatv;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Databases.PlayerCatDatabase;
import com.s9h.megatv.Databases.ServerDatabase;
import com.s9h.megatv.Databases.ServerPlayerDatabase;
import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.LiveChannels;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.s9h.megatv.Models.PlayerServer;
import com.s9h.megatv.Models.Server;
import com.s9h.megatv.Models.TvSeriesCategory;
import com.s9h.megatv.Models.TvSeriesChannels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements StalkerThreadListener, ServerConnectListener, PlayerServerConnectListener {

    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    private static final String TAG = "SettingsActivity";

    /**
     * Filled in onCreate from the device's MAC list. macId and serialNumber are posted as "macid"
     * and "snnumber" by getPortalToLoadIfAny and updateUserPortal. macId also becomes the MAC of
     * any Stalker row created from a fast-code response.
     */
    String orgEthMacId = "";
    String macId = "";
    String serialNumber = "";

    /**
     * Retry state for a failed Stalker connect, cleared by resetLoading. Each failure while
     * retryAgain is false schedules another onConnecting and increments retryCount. The third
     * retry sets retryAgain, so the fourth failure shows the Error dialog instead of retrying
     * again.
     */
    boolean retryAgain = false;
    int retryCount = 0;

    /**
     * The grid treats position 0 as the add tile, so grid position p maps to stored entry p - 1.
     * activeServers is refilled from ServerDatabase.getActiveServers after each change and
     * followed by notifyDataSetChanged, so the adapter sees the new rows.
     */
    ServerListAdapter adapter;
    Vector<Server> activeServers = new Vector<Server>();

    /**
     * Player-server counterpart of adapter/activeServers, with the same position-0 add tile and
     * the same refill-then-notify pattern against ServerPlayerDatabase.
     */
    PlayerServerListAdapter playerAdapter;
    Vector<PlayerServer> activePlayerServers = new Vector<PlayerServer>();

    /**
     * selectedPositionIs is the grid position restored with setSelection at the end of
     * onConnecting(Server). ajaxRetry counts how many times onActivityResult has reopened
     * WebViewActivity because no ajax loader was found.
     */
    int selectedPositionIs, ajaxRetry;
    /**
     * Last positions reported by each grid's OnItemSelectedListener, that is, the D-pad focus.
     * onKeyDown reads them to pick the entry to remove or edit, and value 0 (the add tile) is
     * ignored.
     */
    int stalkerPortalPos, m3uPortalPos;
    /**
     * Set true when a Stalker connect starts and false through setConnecting or onDestroy. The
     * timer keeps re-posting itself while this is true, so it only evaluates the result after the
     * client reports it is done.
     */
    boolean connecting;
    /**
     * Raised by a long click so that the item click delivered after the same press returns early.
     * It is lowered after 1000 ms or by either button of a remove dialog.
     */
    boolean onLongClick = false;

    JSONParser jsonParser;

    RelativeLayout mainBack;

    TextView connectingPercentage;
    GridView serverList;
    GridView playerServerList;
    TextView numberView;
    TextView netStatus;
    TextView netType;
    TextView connecting_msg;
    /**
     * Static so that the static changeNetworkImage can update the icon without an instance; it
     * holds the view of the most recently created SettingsActivity.
     */
    static ImageView connectionIcon;

    String networkType = "";
    String networkStatusIs = "";
    /**
     * Polls connectivity every 1200 ms while no network reports CONNECTED and stops re-posting
     * once one does. The icon is updated only on that last, connected run. Example: offline at
     * start, online after 3 s, so it checks at 1.2, 2.4 and 3.6 s and sets the icon on the third
     * check.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            boolean connected = isConnectingToInternet(getApplication());
            if (!connected) {
                Handler h = new Handler();
                h.postDelayed(changeMainScreen, 1200);
            }

            if (connected) {
                // The connectivity string is compared case-insensitively with "wifi" and "eth";
                // any other value shows the no-network image.
                String netType = NetworkUtil.getConnectivityStatusString(SettingsActivity.this);
                if (netType.equalsIgnoreCase("wifi")) {
                    connectionIcon.setImageResource(R.drawable.wifi_net);
                } else if (netType.equalsIgnoreCase("eth")) {
                    connectionIcon.setImageResource(R.drawable.ethernet_net);
                } else {
                    connectionIcon.setImageResource(R.drawable.nonetwork);
                }
            }
        }
    };
    /**
     * hideActionBar only acts while this is true. onCreate sets it to true before testing it.
     */
    boolean tabletSize;
    /**
     * The Stalker entry that was active before the current connect. When a different id becomes
     * active, its flag is cleared in both the database and the in-memory Server list.
     */
    Server prevActiveServer;
    PlayerServer prevPlayerActiveServer;
    /**
     * Runs 1000 ms after onConnecting and re-posts itself every second until connecting is false
     * and the client has stopped. It then saves the active flags and branches on
     * StalkerProtocol.getLastError() and Constants.stalkerProtocolStatus: success, inactive
     * account, expired account, automatic retry, or final error dialog.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                // If client has not been created yet, this call throws. The catch at the end logs
                // it and the timer is not posted again.
                if (!connecting && !client.isRunning()) {
                    adapter.notifyDataSetChanged();
                    serverList.invalidateViews();
                    final Server server = StalkerThread.getActiveServer();
                    server.setActive(true);
                    // Writes the entry both to the database, where flags are stored as 1/0 ints,
                    // and to the in-memory Server list, so the grid and later reads agree.
                    ServerDatabase.getInstance().updateStalkerServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed() ? 1 : 0, server.isActive() ? 1 : 0);
                    Server.updateServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed(), server.isActive());
                    // Comparing ids keeps a reconnect to the same entry from clearing the flag
                    // just set on it.
                    if (prevActiveServer != null && prevActiveServer.getId() != server.getId()) {
                        prevActiveServer.setActive(false);
                        ServerDatabase.getInstance().updateStalkerServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed() ? 1 : 0, prevActiveServer.isActive() ? 1 : 0);
                        Server.updateServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed(), prevActiveServer.isActive());
                    }

                    // A last error of 0 leads to the success-side handling. The account status
                    // below can still turn it into the inactive-account dialog.
                    if (StalkerProtocol.getLastError() == 0) {
                        dismissLoadingDialog();
                        resetLoading();

                        // Status 2 shows the inactive-account dialog. It is posted 1500 ms later
                        // so it appears after dismissLoadingDialog has hidden the indicator at
                        // 1000 ms.
                        if (Constants.stalkerProtocolStatus == 2) {
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog;
                                    try {
                                        // If building the dialog fails, the run returns without
                                        // showing anything. show() sits in its own try because it
                                        // throws when the activity window is no longer valid, and
                                        // that failure is ignored.
                                        alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                                        alertDialog.setTitle("You account is not active");
                                        alertDialog.setMessage("Please contact your provider.\nOR \nExit dialog and connect to your server again.");

                                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 1500);
                        } else {
                            // The success path reports the portal name and host to the backend,
                            // handles a first-time host, and starts the series-category fetch.
                            // Each step has its own try, so one failure does not stop the others.
                            Toast.makeText(SettingsActivity.this, "Server is loaded Successfully...", Toast.LENGTH_LONG).show();
                            try {
                                if (server.servername != null && server.host != null) {
                                    updateUserPortal(server.servername, server.host);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                ServersDb serversDb = new ServersDb(SettingsActivity.this);
                                Vector<String> allServers = serversDb.allServers();

                                // ServersDb records hosts connected to before. Only on a host's
                                // first connection does this run sendFavChannelsInfoTask with an
                                // empty string and then record the host, so later connects skip
                                // it.
                                if (!allServers.contains(server.host)) {
                                    Log.d(TAG, "run: clear....... all favorite");
                                    sendFavChannelsInfoTask mySendFavChannelTask = new sendFavChannelsInfoTask();
                                    mySendFavChannelTask.execute("");
                                    serversDb.addServer(server.host);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                // Runs StalkerProtocol.testTvSeriesCategory in the background for
                                // the server now set in StalkerThread; its result is discarded.
                                getTvSeriesInfo tvSeriesInfoTask = new getTvSeriesInfo();
                                tvSeriesInfoTask.execute();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else {
                        // On the error side, status 1 shows the expired-account dialog, and
                        // resetLoading runs inside the delayed task so the retry counters start
                        // fresh for the next attempt.
                        if (Constants.stalkerProtocolStatus == 1) {
                            dismissLoadingDialog();
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog;
                                    try {
                                        resetLoading();
                                        alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                                        alertDialog.setTitle("Account Expired");
                                        alertDialog.setMessage("Please contact your provider.\nOR \nExit dialog and connect to your server again.");

                                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        alertDialog.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }, 1500);
                        } else {
                            // Any other failure retries automatically: the indicator stays
                            // visible, and one second later onConnecting is called again with the
                            // same active server, which reopens the web view and restarts this
                            // timer.
                            if (!retryAgain) {
                                findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryCount++;
                                        // Example: the first three failures each schedule a retry
                                        // that lifts retryCount to 1, 2 and 3. Reaching 3 sets
                                        // retryAgain, so the fourth failure takes the else branch
                                        // below.
                                        if (retryCount == 3) {
                                            retryAgain = true;
                                        }
                                        Log.d(TAG, "run: " + StalkerThread.getActiveServer().getHost());
                                        onConnecting(StalkerThread.getActiveServer());
                                    }
                                }, 1000);

                                Toast.makeText(SettingsActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Retries are exhausted: the indicator is dismissed and the
                                // network error dialog appears 1500 ms later, after the indicator
                                // has gone.
                                dismissLoadingDialog();
                                Handler h = new Handler();
                                h.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog alertDialog;
                                        try {
                                            resetLoading();
                                            alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                                            alertDialog.setTitle("Error");
                                            alertDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and connect to your server again.");

                                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });

                                            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }

                                        try {
                                            alertDialog.show();
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 1500);
                            }

                        }
                    }
                    // Runs after every result branch, including failures and scheduled retries,
                    // recording the host as the connected server name.
                    Constants.connectedServerName = server.host;
                    Constants.checkServerAdded = true;

                } else {
                    // The client is still connecting or running, so the check is repeated one
                    // second later.
                    Handler h = new Handler();
                    h.postDelayed(timer, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Runs once, 1000 ms after onConnecting(PlayerServer), with no polling. It saves the active
     * flags, puts the credentials from Constants into paramHash, and starts
     * getPortalActualUrlTask, whose result leads to the login request.
     */
    Runnable playerTimer = new Runnable() {
        @Override
        public void run() {
            try {
                PlayerServer playerServer = StalkerThread.getActivePlayerServer();
                playerServer.setActive(true);
                ServerPlayerDatabase.getInstance().updatePlayerServer(playerServer.getId(), playerServer.getHost(), playerServer.getServername(), playerServer.getMac(), playerServer.getUsername(), playerServer.getPassword(), playerServer.isCredetialUsed() ? 1 : 0, playerServer.isActive() ? 1 : 0);
                PlayerServer.updateServer(playerServer.getId(), playerServer.getHost(), playerServer.getServername(), playerServer.getMac(), playerServer.getUsername(), playerServer.getPassword(), playerServer.isCredetialUsed(), playerServer.isActive());

                if (prevPlayerActiveServer != null && prevPlayerActiveServer.getId() != playerServer.getId()) {
                    prevPlayerActiveServer.setActive(false);
                    ServerPlayerDatabase.getInstance().updatePlayerServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed() ? 1 : 0, prevPlayerActiveServer.isActive() ? 1 : 0);
                    PlayerServer.updateServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed(), prevPlayerActiveServer.isActive());
                }

                // checkOrgLoginVolley's getParams reads this shared field when Volley sends the
                // request, not when the request is built. Anything that replaces paramHash before
                // then changes what the login posts.
                paramHash = new HashMap<String, String>();
                paramHash.clear();

                Log.d(TAG, "onClick: " + Constants.ServerName);
                Log.d(TAG, "onClick: " + Constants.ServerUserName);
                Log.d(TAG, "onClick: " + Constants.ServerPassword);

                paramHash.put("username", Constants.ServerUserName);
                paramHash.put("password", Constants.ServerPassword);

                // Redirect resolution uses a blocking HttpURLConnection, so it runs in the task's
                // background method, and the login request is queued from onPostExecute on the
                // main thread.
                getPortalActualUrlTask myTask = new getPortalActualUrlTask();
                myTask.execute(Constants.ServerName);

                Constants.connectedServerName = Constants.ServerName;
                Constants.checkServerAdded = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Download task started from the update prompt or after the storage permission is granted.
     * UPDATE_REQUEST_CODE ties requestUpdatePerms to onRequestPermissionsResult. updateApkUrl
     * holds the "file" value of the update JSON until one of those starts the download.
     */
    private frontInstallApplication frontinstall = null;
    private static final int UPDATE_REQUEST_CODE = 4123;
    String updateApkUrl = "";
    /**
     * The update prompt. Its own button handlers refer to it through this field to dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * One-off fill of the network labels. Wi-Fi gives "W-LAN" and Ethernet gives "LAN"; any other
     * type, or no active network, leaves networkType and the icon background unchanged. The
     * Connected / Not Connected text comes from isConnectingToInternet, which checks every network
     * and not just the active one.
     */
    private void setNetwork() {
        try {
            Context context = SettingsActivity.this;
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = "W-LAN";
                    connectionIcon.setBackgroundResource(R.drawable.wifi_net);
                }

                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    networkType = "LAN";
                    connectionIcon.setBackgroundResource(R.drawable.ethernet_net);
                }
            }

            if (isConnectingToInternet(SettingsActivity.this)) {
                networkStatusIs = "Connected";
            } else {
                networkStatusIs = "Not Connected";
            }

            netStatus.setText(networkStatusIs);
            netType.setText(networkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static entry point for updating the icon with the same "wifi"/"eth" mapping used in
     * onCreate. The null check covers calls made before any instance has found its view.
     */
    public static void changeNetworkImage(String networkType) {
        if (connectionIcon != null) {
            if (networkType.equalsIgnoreCase("wifi")) {
                connectionIcon.setImageResource(R.drawable.wifi_net);
            } else if (networkType.equalsIgnoreCase("eth")) {
                connectionIcon.setImageResource(R.drawable.ethernet_net);
            } else {
                connectionIcon.setImageResource(R.drawable.nonetwork);
            }
        }
    }

    /**
     * Rebuilt before each backend post in getPortalToLoadIfAny and updateUserPortal, then sent as
     * "phoneinfo", "time" and "date".
     */
    String deviceInfo = "";
    String marketTime = "";
    String marketDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background asynchronously into a CustomTarget. The layout shows the
            // settings colour while loading or on failure, and the catch applies the same colour
            // if the load call itself throws.
            Glide.with(SettingsActivity.this).load(R.drawable.back15).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this,R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this,R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(SettingsActivity.this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tabletSize = true;
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            //Only for Lollipop and above
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // HomeActivity.hideActionBar is only called on SDK 21 and above; older devices
                // rely on the fullscreen flag and actionBar.hide().
                HomeActivity.hideActionBar(this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // numericTimer re-posts itself only while this is false; onDestroy sets it to stop the
        // loop.
        destroying = false;

        try {
            // A "showMessage" extra picks a toast: "expire" and "invalid" have their own messages,
            // and any other value gets the portal-address message.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("showMessage")) {
                    String nameOfMessage = getIntent().getExtras().getString("showMessage");

                    if (nameOfMessage.equalsIgnoreCase("expire")) {
                        Toast.makeText(SettingsActivity.this, "Your Account Is Not Active.", Toast.LENGTH_LONG).show();
                    } else if (nameOfMessage.equalsIgnoreCase("invalid")) {
                        Toast.makeText(SettingsActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, "Please check your portal address. And then try again.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Only the first MAC is used. Colons are URL-encoded as %3A before serial generation,
            // so "AA:BB" is passed as "AA%3ABB". An empty array throws here, the catch logs it,
            // and macId and serialNumber stay empty.
            String macAddresses[] = NetworkUtility.getMacAddresses(this);
            if (macAddresses.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
                macId = macAddresses[0];
            } else {
                macId = macAddresses[0];
                serialNumber = StalkerProtocol.generateSerial(macAddresses[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            orgEthMacId = GetWifiAndMacAddress.getEthernetMacAddress(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The percentage view must be found before setNetwork and the timers below, because
        // dismissLoadingDialog and onActivityResult write to it.
        resetLoading();
        connectingPercentage = (TextView) findViewById(R.id.connecting_percentage);
        connectingPercentage.setText("0%");

        serverList = (GridView) findViewById(R.id.server_list);

        numberView = (TextView) findViewById(R.id.channel_numberview);
        connecting_msg = (TextView) findViewById(R.id.connecting_msg);

        netStatus = (TextView) findViewById(R.id.net_status);
        netType = (TextView) findViewById(R.id.net_type);

        connectionIcon = (ImageView) findViewById(R.id.net_iv);

        // setNetwork needs netStatus, netType and connectionIcon, so it runs only after all three
        // views have been looked up.
        setNetwork();

        // This local string shadows the netStatus TextView field; the field is not used in the
        // rest of onCreate.
        String netStatus = NetworkUtil.getConnectivityStatusString(SettingsActivity.this);
        if (netStatus.equalsIgnoreCase("wifi")) {
            connectionIcon.setImageResource(R.drawable.wifi_net);
        } else if (netStatus.equalsIgnoreCase("eth")) {
            connectionIcon.setImageResource(R.drawable.ethernet_net);
        } else {
            connectionIcon.setImageResource(R.drawable.nonetwork);
        }

        // Starts the connectivity poll and the numeric-entry loop; both keep re-posting through
        // their own Handler calls.
        Handler h = new Handler();
        h.postDelayed(changeMainScreen, 1200);

        Handler numberHandler = new Handler();
        numberHandler.postDelayed(numericTimer, 1000);

        activeServers.clear();
        activeServers.addAll(ServerDatabase.getInstance().getActiveServers());

        activePlayerServers.clear();
        activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());
        Log.d(TAG, "onCreate: active servers are: " + activeServers.size());
        Log.d(TAG, "onCreate: active servers are: " + activePlayerServers.size());

        // Index of the first active entry in whichever list Constants.checkStalkerOrM3U names, or
        // 0 if the mode is unset or nothing is active. The same index is then applied to both
        // grids' selection.
        int selectThisPosition = 0;
        if (Constants.checkStalkerOrM3U != null && !Constants.checkStalkerOrM3U.isEmpty())
            if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                for (int i = 0; i < activeServers.size(); i++) {
                    Server server = activeServers.get(i);
                    if (server.isActive()) {
                        selectThisPosition = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < activePlayerServers.size(); i++) {
                    PlayerServer server = activePlayerServers.get(i);
                    if (server.isActive()) {
                        selectThisPosition = i;
                        break;
                    }
                }
            }


        adapter = new ServerListAdapter(this, activeServers);
        serverList.setAdapter(adapter);
        serverList.invalidate();
        try {
            serverList.setSelection(selectThisPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A long click sets onLongClick, and the click delivered for the same press
                // returns here without opening a second dialog.
                if (onLongClick) {
                    return;
                }
                if (position == 0) {
                    // Six entries is the limit for adding through the tile; the fast-code handler
                    // uses the same count to decide whether to overwrite a row.
                    if (activeServers.size() == 6) {
                        Toast.makeText(SettingsActivity.this, "Cannot Add More Servers.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // When adding, the dialog is given the last stored server with status
                            // "new", and selectedPositionIs becomes the list size, the position
                            // the new entry is expected to take.
                            Server server = Server.getServer(activeServers.size() - 1);
                            Log.d(TAG, "add server name: " + server.servername);
                            selectedPositionIs = activeServers.size();
                            serverStatus = "new";

                            new PureServerDialog(SettingsActivity.this, server, SettingsActivity.this, serverStatus, position, true).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Grid position p opens stored entry p - 1 with status "existing", because
                        // position 0 is the add tile.
                        Server server = Server.getServer(position - 1);
                        Log.d(TAG, "update server name: " + server.servername);
                        selectedPositionIs = position;
                        serverStatus = "existing";

                        new PureServerDialog(SettingsActivity.this, server, SettingsActivity.this, serverStatus, position, false).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Returns false, so the item click still follows the long press; the onLongClick flag,
        // cleared after 1000 ms, makes that click return early. On the add tile it returns true
        // and lowers the flag right away.
        serverList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onLongClick = true;
                    if (position == 0) {
                        onLongClick = false;
                        return true;
                    } else if (position != 0) {
                        try {
                            Server server = Server.getServer(position - 1);
                            Log.d(TAG, "update server name: " + server.servername);
                            serverStatus = "existing";

                            new PureServerDialog(SettingsActivity.this, server, SettingsActivity.this, serverStatus, position, true).show();

                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onLongClick = false;
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Tracks D-pad focus only. Touch clicks do not pass through here, so onKeyDown may act on
        // the last focused position.
        serverList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                stalkerPortalPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        playerServerList = (GridView) findViewById(R.id.player_server_list);

        playerAdapter = new PlayerServerListAdapter(this, activePlayerServers);
        playerServerList.setAdapter(playerAdapter);
        playerServerList.invalidate();
        try {
            playerServerList.setSelection(selectThisPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onLongClick) {
                    return;
                }
                // Same add-tile rule as the Stalker grid. The player dialog gets true for an add
                // or a long click and false for a plain click on an existing entry.
                if (position == 0) {
                    try {
                        if (activePlayerServers.size() == 6) {
                            Toast.makeText(SettingsActivity.this, "Cannot Add More Servers.", Toast.LENGTH_SHORT).show();
                        } else {
                            PlayerServer server = PlayerServer.getServer(activePlayerServers.size() - 1);
                            Log.d(TAG, "add server name: " + server.servername);

                            new PurePlayerServerDialog(SettingsActivity.this, server, SettingsActivity.this, true, position).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        PlayerServer server = PlayerServer.getServer(position - 1);
                        Log.d(TAG, "update server name: " + server.servername);

                        new PurePlayerServerDialog(SettingsActivity.this, server, SettingsActivity.this, false, position).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        playerServerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onLongClick = true;
                if (position == 0) {
                    onLongClick = false;
                    return true;
                } else if (position != 0) {
                    try {
                        PlayerServer server = PlayerServer.getServer(position - 1);
                        Log.d(TAG, "update server name: " + server.servername);

                        new PurePlayerServerDialog(SettingsActivity.this, server, SettingsActivity.this, true, position).show();

                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onLongClick = false;
                            }
                        }, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Records the focused player-grid position for the MENU, red and yellow key handlers.
        playerServerList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                m3uPortalPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Both branches show the first MAC, so the label matches the macId chosen in onCreate's
        // earlier block.
        String macAddresses[] = NetworkUtility.getMacAddresses(this);
        TextView macIs = (TextView) findViewById(R.id.mac_text);

        if (macAddresses.length > 1) {
            macIs.setText("MAC: " + macAddresses[0]);
        } else {
            macIs.setText("MAC: " + macAddresses[0]);
        }

        // Seeds the previous-active references from the in-memory lists, so the first connect in
        // this screen can clear the flag of whatever entry was active before.
        for (Server server : Server.getServers()) {
            if (server.isActive()) {
                prevActiveServer = server;
                break;
            }
        }

        for (PlayerServer server : PlayerServer.getServers()) {
            if (server.isActive()) {
                prevPlayerActiveServer = server;
                break;
            }
        }

        // When the system bars come back (the fullscreen bit cleared), they are hidden again after
        // 2000 ms.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideActionBar();
                        }
                    }, 2000);
                }
            }
        });

        // HomeActivity asks for the player server's live TV, movies, series or radio.
        String load = getIntent().getStringExtra("load");
        // Comparing with the literal first means a missing "load" extra matches nothing and the
        // screen simply stays open. "radio" starts the radio screen and closes this one at once.
        if ("live".equals(load)) {
            loadPlayerChannels();
        } else if ("movies".equals(load)) {
            loadPlayerMovies();
        } else if ("series".equals(load)) {
            loadPlayerSeries();
        } else if ("radio".equals(load)) {
            showRadio();
            finish();
        }
    }

    /**
     * MENU and Constants.redCode both open the remove dialog for the focused grid's selected
     * entry, and Constants.yellowCode opens the edit dialog. Position 0 is skipped in every case,
     * and the event is always passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (serverList.hasFocus()) {
                Log.d(TAG, "onKeyDown: upper " + stalkerPortalPos);
                if (stalkerPortalPos != 0) {
                    showRemoveServerDialog(stalkerPortalPos);
                }
            } else if (playerServerList.hasFocus()) {
                Log.d(TAG, "onKeyDown: downward " + m3uPortalPos);
                if (m3uPortalPos != 0) {
                    showRemovePlayerServerDialog(m3uPortalPos);
                }
            }
        } else if (keyCode == Constants.redCode) {
            if (serverList.hasFocus()) {
                Log.d(TAG, "onKeyDown: upper " + stalkerPortalPos);
                if (stalkerPortalPos != 0) {
                    showRemoveServerDialog(stalkerPortalPos);
                }
            } else if (playerServerList.hasFocus()) {
                Log.d(TAG, "onKeyDown: downward " + m3uPortalPos);
                if (m3uPortalPos != 0) {
                    showRemovePlayerServerDialog(m3uPortalPos);
                }
            }
        } else if (keyCode == Constants.yellowCode) {
            if (serverList.hasFocus()) {
                Log.d(TAG, "onKeyDown: upper " + stalkerPortalPos);
                if (stalkerPortalPos != 0) {
                    // Edit maps the focused grid position to stored entry position - 1, the same
                    // mapping as a click, and opens the dialog with the long-click flag value
                    // true.
                    int position = stalkerPortalPos - 1;
                    try {
                        Server server = Server.getServer(position);
                        Log.d(TAG, "update server name: " + server.servername);
                        serverStatus = "existing";

                        new PureServerDialog(SettingsActivity.this, server, SettingsActivity.this, serverStatus, stalkerPortalPos, true).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (playerServerList.hasFocus()) {
                Log.d(TAG, "onKeyDown: downward " + m3uPortalPos);
                if (m3uPortalPos != 0) {
                    int position = m3uPortalPos - 1;
                    try {
                        PlayerServer server = PlayerServer.getServer(position);
                        Log.d(TAG, "update server name: " + server.servername);

                        new PurePlayerServerDialog(SettingsActivity.this, server, SettingsActivity.this, true, m3uPortalPos).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showRadio() {
        startActivity(new Intent(SettingsActivity.this, RadioPlayerActivity.class));
    }

    /**
     * HomeActivity.isPhone picks the phone layout class; otherwise the TV class is started.
     */
    private void openPlayerScreen(Class<?> screen, Class<?> phoneScreen) {
        startActivity(new Intent(SettingsActivity.this, HomeActivity.isPhone(this) ? phoneScreen : screen));
    }

    /**
     * GETs the given URL. A body of "[]" means no update; any other body must be a JSON object
     * whose "file" is the APK URL. The Update button downloads right away when storage write
     * permission is held, otherwise it asks for it and onRequestPermissionsResult continues. A
     * network error issues a new request to Constants.updateUrl + Constants.softwareVersion. Each
     * call builds its own request queue.
     */
    private void fetchUpdateInfo(String replace) {
        StringRequest togetArticlesRequest1 = new StringRequest(Request.Method.GET,
                replace,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.trim().equals("[]")) {
                            Toast.makeText(SettingsActivity.this, "No Update Available...", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject obj = new JSONObject(response);
                                updateApkUrl = obj.getString("file");

                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    builder = new AlertDialog.Builder(SettingsActivity.this);
                                } else {
                                    builder = new AlertDialog.Builder(SettingsActivity.this);
                                }

                                builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                        .setCancelable(true)
                                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (hasPermissions()) {
                                                    if (alertDialog.isShowing()) {
                                                        alertDialog.dismiss();
                                                    }
                                                    frontinstall = new frontInstallApplication(SettingsActivity.this);
                                                    frontinstall.execute(updateApkUrl);
                                                } else {
                                                    requestUpdatePerms();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (alertDialog.isShowing()) {
                                                    alertDialog.dismiss();
                                                }
                                            }
                                        });

                                alertDialog = builder.create();
                                try {
                                    alertDialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        fetchUpdateInfo(Constants.updateUrl + Constants.softwareVersion);
                        error.printStackTrace();
                    }
                });

        RequestQueue requestQueue = Volley.newRequestQueue(SettingsActivity.this);

        requestQueue.add(togetArticlesRequest1);
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED, so a
     * connected interface that is not the default one also counts.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runtime permission requests exist only from Android M. Below that nothing is requested and
     * the Update button keeps taking this path whenever hasPermissions reports false.
     */
    private void requestUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    private boolean hasPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String s : permissions) {
            if (checkCallingOrSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A grant starts the download with the URL saved from the update JSON. A denial shows a toast
     * only while the system would still show a rationale, so a permanent denial is silent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                frontinstall = new frontInstallApplication(this);
                frontinstall.execute(updateApkUrl);
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    public void hideActionBar() {
        if (tabletSize) {
            HomeActivity.hideActionBar(this);
        }
    }

    /**
     * Shows 100%, then one second later hides the Stalker indicator and resets the text to 0% for
     * the next connect. The result dialogs are posted at 1500 ms so they appear after this.
     */
    private void dismissLoadingDialog() {
        try {
            if (connectingPercentage != null) {
                connectingPercentage.setText("100%");
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                    connectingPercentage.setText("0%");
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroying stops the numeric loop, and the Stalker client and shared Volley queue are
     * stopped. The queue is not recreated afterwards because it is only created while it is null.
     */
    @Override
    protected void onDestroy() {
        destroying = true;
        connecting = false;
        if (client != null) {
            client.stop();
        }
        if (queue != null)
            queue.stop();

        super.onDestroy();
    }

    /**
     * Clears the retry state so the next failed connect again gets three automatic retries.
     */
    private void resetLoading() {
        retryAgain = false;
        retryCount = 0;
    }

    /**
     * Listener callback for the Stalker connection state; the timer waits while it holds true.
     */
    @Override
    public void setConnecting(boolean value) {
        connecting = value;
    }

    /**
     * Created on the first successful return from the web view and reused for later connects;
     * stopped in onDestroy.
     */
    StalkerClient client;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is the request code used for every WebViewActivity launch here, and a result of 1122
        // is handled as a user cancel.
        if (requestCode == 111) {
            Log.d(TAG, "onActivityResult: DONE " + requestCode + " " + resultCode);
            if (resultCode == 1122) {
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                Toast.makeText(SettingsActivity.this, "Connection Cancelled.", Toast.LENGTH_SHORT).show();
            } else {
                // ajaxRetry++ only runs when no ajax loader was captured, because the &&
                // short-circuits. Example: with it at 0 and then 1 the web view is reopened; at 2
                // the test fails and the portal-address toast is shown. So there are at most two
                // reopenings per connect.
                if (StalkerProtocol.getAjaxLoader().isEmpty() && ajaxRetry++ < 2) {
                    Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);

                    Server server = StalkerThread.getActiveServer();
                    String host = server.getHost();

                    if (!host.startsWith("http://") && !host.startsWith("https://")) {
                        host = "http://" + host;
                    }
                    intent.putExtra("portalUrl", host);
                    intent.putExtra("user", server.getUsername());
                    intent.putExtra("mac", server.getMac());
                    intent.putExtra("pass", server.getPassword());

                    SettingsActivity.this.startActivityForResult(intent, 111);
                } else {
                    if (StalkerProtocol.getAjaxLoader().isEmpty()) {
                        findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
                        Toast.makeText(SettingsActivity.this, "Please check your portal address. And then try again.", Toast.LENGTH_LONG).show();
                    } else {
                        // Once a loader exists, the indicator jumps to 40% and the client starts.
                        // ajaxRetry is reset so the next connect gets its own reopen attempts.
                        if (connectingPercentage != null) {
                            connectingPercentage.setText("40%");
                        }

                        if (client == null) {
                            client = new StalkerClient(SettingsActivity.this, SettingsActivity.this);
                        }

                        client.start();
                        ajaxRetry = 0;
                    }
                }
            }
        }
    }

    /**
     * Sets Stalker mode and makes this server StalkerThread's active one. It clears the Channel
     * and ChannelManager caches, opens the portal in WebViewActivity, and starts the result timer.
     * It then saves the active flags, refreshes the grid, and deactivates every player server, so
     * only one kind of server is active at a time.
     */
    @Override
    public void onConnecting(Server server) {

        Log.d(TAG, "onConnecting: " + selectedPositionIs + " ");

        Constants.checkStalkerOrM3U = Constants.STALKER;

        // Falls back to StalkerThread's current server when none was seen at creation, so the
        // previous portal still gets deactivated.
        if (prevActiveServer == null) {
            prevActiveServer = StalkerThread.getActiveServer();
        }
        if (prevActiveServer != null) {
            prevActiveServer.setActive(false);
        }
        StalkerThread.setServer(server);
        server.setActive(true);
        ChannelManager.clearAll();
        Channel.clear();

        Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);

        String host = server.getHost();

        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            host = "http://" + host;
        }
        intent.putExtra("portalUrl", host);
        intent.putExtra("user", server.getUsername());
        intent.putExtra("mac", server.getMac());
        intent.putExtra("pass", server.getPassword());

        SettingsActivity.this.startActivityForResult(intent, 111);
        // connecting is set before the timer is posted, so the first tick re-posts instead of
        // reading a result from an earlier connect.
        connecting = true;

        Handler h = new Handler();
        h.postDelayed(timer, 1000);

        connecting_msg.setText("Loading Portal, Please Wait...");
        findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);

        server.setActive(true);
        ServerDatabase.getInstance().updateStalkerServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed() ? 1 : 0, server.isActive() ? 1 : 0);
        Server.updateServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed(), server.isActive());

        if (prevActiveServer != null && prevActiveServer.getId() != server.getId()) {
            prevActiveServer.setActive(false);
            ServerDatabase.getInstance().updateStalkerServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed() ? 1 : 0, prevActiveServer.isActive() ? 1 : 0);
            Server.updateServer(prevActiveServer.getId(), prevActiveServer.getHost(), prevActiveServer.getServername(), prevActiveServer.getMac(), prevActiveServer.getUsername(), prevActiveServer.getPassword(), prevActiveServer.isCredetialUsed(), prevActiveServer.isActive());
        }
        prevActiveServer = server;

        activeServers.clear();
        activeServers.addAll(ServerDatabase.getInstance().getActiveServers());

        adapter.notifyDataSetChanged();
        serverList.invalidateViews();

        // Switching to a Stalker portal clears the player server in StalkerThread and marks every
        // player row inactive in the database.
        try {
            StalkerThread.setPlayerServerToNull();
            ServerPlayerDatabase.getInstance().inActivePlayerServers();
            playerAdapter.notifyDataSetChanged();
            playerServerList.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            serverList.setSelection(selectedPositionIs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies host, username and password into Constants, which playerTimer, the login and all
     * catalogue requests read. It wipes the cached catalogue, so the later loadPlayerChannels
     * fetches from the network. It also deactivates every Stalker server and posts playerTimer for
     * one second later to begin the login chain.
     */
    @Override
    public void onConnecting(PlayerServer server) {
        try {
            Constants.checkStalkerOrM3U = Constants.M3U;
            Constants.ServerName = server.getHost();
            Constants.ServerUserName = server.getUsername();
            Constants.ServerPassword = server.getPassword();

            if (prevPlayerActiveServer == null) {
                prevPlayerActiveServer = StalkerThread.getActivePlayerServer();
            }
            if (prevPlayerActiveServer != null) {
                prevPlayerActiveServer.setActive(false);
            }
            StalkerThread.setActivePlayerServer(server);
            server.setActive(true);
            // Emptying LiveCategory.numberMap and the other maps is what makes loadPlayerChannels
            // take the network path instead of opening the cached catalogue.
            clearEachAndEverything();

            Handler h = new Handler();
            h.postDelayed(playerTimer, 1000);

            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);

            try {
                StalkerThread.setStalkerServerToNull();
                ServerDatabase.getInstance().inActiveStalkerServers();
                adapter.notifyDataSetChanged();
                serverList.invalidateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            server.setActive(true);
            ServerPlayerDatabase.getInstance().updatePlayerServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed() ? 1 : 0, server.isActive() ? 1 : 0);
            PlayerServer.updateServer(server.getId(), server.getHost(), server.getServername(), server.getMac(), server.getUsername(), server.getPassword(), server.isCredetialUsed(), server.isActive());

            if (prevPlayerActiveServer != null && prevPlayerActiveServer.getId() != server.getId()) {
                prevPlayerActiveServer.setActive(false);
                ServerPlayerDatabase.getInstance().updatePlayerServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed() ? 1 : 0, prevPlayerActiveServer.isActive() ? 1 : 0);
                PlayerServer.updateServer(prevPlayerActiveServer.getId(), prevPlayerActiveServer.getHost(), prevPlayerActiveServer.getServername(), prevPlayerActiveServer.getMac(), prevPlayerActiveServer.getUsername(), prevPlayerActiveServer.getPassword(), prevPlayerActiveServer.isCredetialUsed(), prevPlayerActiveServer.isActive());
            }
            prevPlayerActiveServer = server;

            activePlayerServers.clear();
            activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());

            playerAdapter.notifyDataSetChanged();
            playerServerList.invalidateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "new" or "existing", passed to PureServerDialog together with the grid position.
     */
    String serverStatus;

    /**
     * State for remote-number entry: isShowingNumber and lastShowingNumber drive the two-second
     * idle check, and chNumber holds up to four digits.
     */
    boolean destroying, isShowingNumber;
    long lastShowingNumber;
    StringBuffer chNumber = new StringBuffer();
    /**
     * Checks once a second. When the number is showing and more than 2000 ms have passed since the
     * last digit or delete, it hides the view, posts the digits as a fast code if online, and
     * clears them. Example: keys 1, 2, 3 ending at time t are sent as "123" on the first tick
     * after t + 2 s, at most about t + 3 s.
     */
    Runnable numericTimer = new Runnable() {
        @Override
        public void run() {
            if (isShowingNumber) {
                if (SystemClock.uptimeMillis() - lastShowingNumber > 2000) {
                    Log.d(TAG, "run: numeric called... " + getChannelNumber());
                    isShowingNumber = false;
                    numberView.setVisibility(View.GONE);
                    if (chNumber.length() > 0) {
                        try {
                            String getIntoThisChNumber = getChannelNumber();

                            if (getIntoThisChNumber != null && !getIntoThisChNumber.isEmpty()) {
                                try {
                                    boolean connected = isConnectingToInternet(SettingsActivity.this);
                                    if (connected) {
                                        Log.d(TAG, "run: method called... ");
                                        getPortalToLoadIfAny(getIntoThisChNumber.trim());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Cleared on both paths, including an exception, so a failed code is
                            // never resent on the next tick.
                            clearChannelNumber();

                        } catch (Exception e) {
                            clearChannelNumber();
                        }
                    }
                }
            }

            if (!destroying) {
                Handler handler = new Handler();
                handler.postDelayed(numericTimer, 1000);
            }
        }

    };

    /**
     * Opens the live player straight away when categories are already cached. The "liveappplayer"
     * preference, default "liveexoplayer", picks the Exo or Ijk screen, and phones always get the
     * mobile list. Otherwise it shows the indicator and chains get_live_categories into
     * get_live_streams.
     */
    void loadPlayerChannels() {
        if (!LiveCategory.numberMap.isEmpty()) {
            openPlayerScreen(getSharedPreferences("liveplayerPreferences", MODE_PRIVATE).getString("liveappplayer", "liveexoplayer").equals("liveexoplayer") ? XExoPlayerM3UActivity.class : IjkClassicTvPlayerActivity.class, ExoMobileChannelsActivity.class);
            finish();
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();

            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_live_categories");
            getTvCategoriesVolley();
        }
    }

    /**
     * Same cache-or-fetch rule for movies: cached categories open the movie screen, otherwise
     * get_vod_categories is followed by get_vod_streams.
     */
    void loadPlayerMovies() {
        if (!MovieCategory.numberMap.isEmpty()) {
            openPlayerScreen(MoviesOneActivity.class, MoviesMobileActivity.class);
            finish();
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();

            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_vod_categories");
            getMovieCategoriesVolley();
        }
    }

    /**
     * Same rule for series: cached categories open the series screen, otherwise
     * get_series_categories is followed by get_series.
     */
    void loadPlayerSeries() {
        if (!TvSeriesCategory.numberMap.isEmpty()) {
            openPlayerScreen(TvSeriesOneActivity.class, TvSeriesMobileActivity.class);
            finish();
        } else {
            showLoading();
            paramHash = new HashMap<String, String>();
            paramHash.clear();

            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_series_categories");
            getTvSeriesCategoriesVolley();
        }
    }


    /**
     * Resolves a possible redirect off the main thread and then queues the login on it. An empty
     * result keeps Constants.ServerName. A redirect result replaces both ServerName and
     * connectedServerName, so every later catalogue request goes to the redirected base.
     */
    class getPortalActualUrlTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                return getPortalActualURL(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            try {
                if (url == "") {
                    checkOrgLoginVolley(Constants.ServerName);
                } else {
                    Constants.ServerName = url;
                    Constants.connectedServerName = url;
                    checkOrgLoginVolley(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    String portalHost;

    /**
     * Follows a single 301/302 redirect and returns the scheme, host and port it points to, or "" if there is none.
     */
    public String getPortalActualURL(String urlAddress) {
        // Reset first so a call that finds no redirect leaves it empty rather than holding an
        // older result.
        portalHost = "";

        try {
            if (!urlAddress.startsWith("http://") && !urlAddress.startsWith("https://")) {
                urlAddress = "http://" + urlAddress;
            }
            URL url = new URL(urlAddress);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(5000);
            // A connect timeout of 0 means no connect limit, while reads give up after 5 s.
            // Redirects are not followed automatically, so a 301 or 302 status stays visible here.
            connection.setConnectTimeout(0);
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = connection.getHeaderField("Location");

                url = new URL(location);

                if (location.startsWith("http://")) {
                    if (url.getPort() == -1) {
                        portalHost = "http://" + url.getHost() + ":80";
                    } else {
                        portalHost = "http://" + url.getHost() + ":" + url.getPort();
                    }
                } else {
                    if (url.getPort() == -1) {
                        portalHost = "https://" + url.getHost() + ":443";
                    } else {
                        portalHost = "https://" + url.getHost() + ":" + url.getPort();
                    }
                }

                return portalHost;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * POSTs the form-encoded credentials to the host plus Constants.loginOrgURL. From server_info
     * it sets Constants.baseM3uLink and the time zone. From user_info, auth "0" means bad
     * credentials and status "Expired" means an expired account. Any other result saves the
     * username, stores the expiry text under the server name in M3UPreferences, and starts
     * loadPlayerChannels.
     */
    private void checkOrgLoginVolley(final String theHostName) {
        if (queue == null)
            queue = Volley.newRequestQueue(this);
        Log.d(TAG, "login: " + theHostName + Constants.loginOrgURL);
        StringRequest myReq = new StringRequest(Request.Method.POST,
                theHostName + Constants.loginOrgURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONObject userInfo = obj.getJSONObject("user_info");
                            JSONObject serverInfo = obj.getJSONObject("server_info");

                            String protocol = serverInfo.getString("server_protocol");

                            // "https" builds the base link with https_port. "http" and any other
                            // protocol value use the plain port.
                            if (protocol.equals("http")) {
                                Constants.baseM3uLink = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                            } else if (protocol.equals("https")) {
                                Constants.baseM3uLink = "https://" + serverInfo.getString("url") + ":" + serverInfo.getString("https_port");
                            } else {
                                Constants.baseM3uLink = "http://" + serverInfo.getString("url") + ":" + serverInfo.getString("port");
                            }

                            Constants.timeZoneIs = serverInfo.getString("timezone");

                            String status1 = userInfo.getString("auth");
                            if (status1.equals("0")) {
                                cancelLoading();
                                Toast.makeText(SettingsActivity.this, "Incorrect Username Or Password...", Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    String accountStatus = (String) (userInfo.getString("status"));
                                    if (accountStatus.equalsIgnoreCase("Expired")) {
                                        cancelLoading();
                                        Toast.makeText(SettingsActivity.this, "User Account Is Expired...", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(SettingsActivity.this, "User Successfully Added...", Toast.LENGTH_LONG).show();
                                        getSharedPreferences("loginauthprefs", MODE_PRIVATE).edit().putString("usernameauth", Constants.ServerUserName).commit();

                                        try {
                                            if (userInfo.has("exp_date")) {
                                                if (userInfo.isNull("exp_date")) {
                                                    SharedPreferences m3uLoginSettings = getSharedPreferences("M3UPreferences", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = m3uLoginSettings.edit();
                                                    editor.putString(Constants.ServerName, "Unlimited");
                                                    editor.commit();
                                                    Log.d(TAG, "onResponse: " + Constants.ServerName + " Unlimited");
                                                } else {
                                                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                                                    // exp_date is in seconds and Calendar takes
                                                    // milliseconds, hence the multiplication by 1000. It
                                                    // is then formatted as day/month/year plus weekday
                                                    // name, while a JSON null exp_date is stored as
                                                    // "Unlimited".
                                                    calendar.setTimeInMillis(Long.parseLong(userInfo.getString("exp_date")) * 1000);
                                                    String date = DateFormat.format("dd/MM/yyyy EEEE", calendar).toString();

                                                    SharedPreferences m3uLoginSettings = getSharedPreferences("M3UPreferences", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = m3uLoginSettings.edit();
                                                    editor.putString(Constants.ServerName, date);
                                                    editor.commit();
                                                    Log.d(TAG, "onResponse: " + Constants.ServerName + " " + date);
                                                }
                                            }

                                            playerAdapter.notifyDataSetChanged();
                                            playerServerList.invalidateViews();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        cancelLoading();

                                        loadPlayerChannels();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "Error Occurred...", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null makes Volley send no body. Otherwise the current paramHash is
                // copied when the request is sent.
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        // 10 s per attempt with 2 retries and multiplier 1, so the timeout does not grow and the
        // login gets at most three attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Shows the player-side indicator. cancelLoading hides it on every exit path of the player
     * requests.
     */
    public void showLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoading() {
        try {
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every request below. Each caller replaces it just before queueing, and getParams
     * reads it at send time, so two requests in flight together post whatever it holds when each
     * is sent.
     */
    HashMap<String, String> paramHash;
    private RequestQueue queue;


    /**
     * Lists live categories from the player API. A category is left out of
     * ChannelManager1.liveCategories when PlayerCatDatabase's "catptable" holds the connected
     * server name concatenated with the category name. It then requests get_live_streams.
     */
    private void getTvCategoriesVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Vector<String> livePlayerList = new PlayerCatDatabase(SettingsActivity.this).getCategoryData("catptable");

                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                LiveCategory oneCat = LiveCategory.FROMJson(dataList.getJSONObject(i));
                                if (!livePlayerList.contains(Constants.connectedServerName + oneCat.getCatName())) {
                                    ChannelManager1.liveCategories.add(oneCat);
                                }
                            }

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_live_streams");
                            getTvChannelsVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        // One retry at an unchanged 10 s timeout, so at most two attempts. The catalogue,
        // fast-code and portal-report requests below use the same policy.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Passes each stream object to LiveChannels.FROMJson and ignores the return value; the
     * channelMap size is logged afterwards. It then hides the indicator and opens the live player
     * chosen by the same preference as the cached path.
     */
    private void getTvChannelsVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                LiveChannels.FROMJson(dataList.getJSONObject(i));
                            }

                            Log.d(TAG, "onResponse: " + LiveChannels.channelMap.size());
                            cancelLoading();
                            openPlayerScreen(getSharedPreferences("liveplayerPreferences", MODE_PRIVATE).getString("liveappplayer", "liveexoplayer").equals("liveexoplayer") ? XExoPlayerM3UActivity.class : IjkClassicTvPlayerActivity.class, ExoMobileChannelsActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Series categories come from Constants.seriesCatDataURL instead of the player API URL. Hidden
     * ones are matched against "seriesptable" with the same server-plus-category key, and then
     * get_series is requested.
     */
    private void getTvSeriesCategoriesVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Vector<String> seriesPlayerList = new PlayerCatDatabase(SettingsActivity.this).getCategoryData("seriesptable");

                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                TvSeriesCategory oneCat = TvSeriesCategory.FROMJson(dataList.getJSONObject(i));
                                if (!seriesPlayerList.contains(Constants.connectedServerName + oneCat.getCatName())) {
                                    ChannelManager1.tvSeriesCategories.add(oneCat);
                                }
                            }

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_series");
                            getTvSeriesDataVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    private void getTvSeriesDataVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // One Calendar is created and passed to every
                            // TvSeriesChannels.FROMJson call in the loop.
                            Calendar c = Calendar.getInstance(Locale.ENGLISH);

                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                TvSeriesChannels.FROMJson(dataList.getJSONObject(i), c);
                            }

                            cancelLoading();

                            openPlayerScreen(TvSeriesOneActivity.class, TvSeriesMobileActivity.class);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.toString());
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        cancelLoading();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Empties every player catalogue map and ChannelManager1. Each step shares one try, so an
     * exception stops the remaining clears.
     */
    private void clearEachAndEverything() {
        try {
            LiveCategory.numberMap.clear();
            LiveChannels.channelMap.clear();
            MovieCategory.numberMap.clear();
            MovieChannels.vodStreamIdMap.clear();
            TvSeriesChannels.seriesStreamIdMap.clear();
            TvSeriesCategory.numberMap.clear();
            ChannelManager1.clearAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Movie categories are filtered against "movieptable" the same way, then get_vod_streams is
     * requested with the same credentials.
     */
    private void getMovieCategoriesVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Vector<String> moviePlayerList = new PlayerCatDatabase(SettingsActivity.this).getCategoryData("movieptable");

                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                MovieCategory oneCat = MovieCategory.FROMJson(dataList.getJSONObject(i));
                                if (!moviePlayerList.contains(Constants.connectedServerName + oneCat.getCatName())) {
                                    ChannelManager1.movieCategories.add(oneCat);
                                }
                            }

                            paramHash = new HashMap<String, String>();
                            paramHash.clear();

                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_vod_streams");
                            getMoviesVolley();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    private void getMoviesVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Calendar c = Calendar.getInstance(Locale.ENGLISH);

                            JSONArray dataList = new JSONArray(response);

                            for (int i = 0; i < dataList.length(); i++) {
                                MovieChannels.FROMJson(dataList.getJSONObject(i), c);
                            }
                            // Movies are sorted newest first only after every stream has been
                            // parsed, just before the screen opens.
                            ChannelManager1.sortMoviesNewestFirst();
                            cancelLoading();

                            openPlayerScreen(MoviesOneActivity.class, MoviesMobileActivity.class);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();
                        Toast.makeText(SettingsActivity.this, "" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Confirms and removes the Stalker entry at the given index of activeServers. If the host was
     * marked hidden, its saved preferences are deleted. A placeholder row is then added with an
     * empty host, the name "PORTAL", the same MAC and credentials, and id one above
     * Server.getlastServerId(). Example: with highest id 4, removing id 2 adds a placeholder with
     * id 5, so the list keeps its length.
     */
    public void showRemoveServerDialog(final int position) {
        try {

            final Dialog seriesEpDialog = new Dialog(SettingsActivity.this);
            LayoutInflater factory = getLayoutInflater();

            final View seriesDetailLayout = factory.inflate(R.layout.remove_server_dialog, null);

            final EditText lockEditText = (EditText) seriesDetailLayout.findViewById(R.id.lock_et);

            Button okButton = (Button) seriesDetailLayout.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) seriesDetailLayout.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(seriesDetailLayout);
            seriesEpDialog.setCancelable(false);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;

                        Server server = activeServers.get(position);
                        Log.d(TAG, "update server name: " + server.servername);

                        Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());
                        Log.d(TAG, "onClick: " + server.isActive());

                        ServerDatabase.getInstance().removeServer(server.getId());

                        SharedPreferences hidePortalSettings = getSharedPreferences("hidePortalPreferences", MODE_PRIVATE);
                        String savedValue = hidePortalSettings.getString(server.getHost(), "nohide");

                        if (savedValue.equals("yeshide")) {
                            deleteShortCodePortal(server.getHost());
                        }

                        try {
                            server.isActive();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());
                        int serverCount = Server.getlastServerId() + 1;
                        Log.d(TAG, "onItemLongClick: " + serverCount);
                        ServerDatabase.getInstance().addStalkerServer(serverCount, "", "PORTAL", server.getMac(), server.getUsername(), server.getPassword());
                        Log.d(TAG, "onItemLongClick: " + ServerDatabase.getInstance().getServers().size());

                        activeServers.clear();
                        activeServers.addAll(ServerDatabase.getInstance().getActiveServers());
                        ServerDatabase.getInstance().getServers();

                        int i = position;
                        adapter.notifyDataSetChanged();
                        serverList.invalidateViews();
                        Toast.makeText(SettingsActivity.this, "Please Restart Your Application.", Toast.LENGTH_SHORT).show();

                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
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

    /**
     * Player-server version of the remove dialog. The placeholder added after the removal keeps
     * the MAC but gets an empty username and password.
     */
    public void showRemovePlayerServerDialog(final int position) {
        try {

            final Dialog seriesEpDialog = new Dialog(SettingsActivity.this);
            LayoutInflater factory = getLayoutInflater();

            final View seriesDetailLayout = factory.inflate(R.layout.remove_server_dialog, null);

            final EditText lockEditText = (EditText) seriesDetailLayout.findViewById(R.id.lock_et);

            Button okButton = (Button) seriesDetailLayout.findViewById(R.id.exit_ok_button);
            Button cancelButton = (Button) seriesDetailLayout.findViewById(R.id.exit_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(seriesDetailLayout);
            seriesEpDialog.setCancelable(false);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onLongClick = false;

                        PlayerServer server = activePlayerServers.get(position);
                        Log.d(TAG, "update server name: " + server.servername);

                        Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());
                        ServerPlayerDatabase.getInstance().removePlayerServer(server.getId());
                        Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());
                        int serverCount = PlayerServer.getlastPlayerServerId() + 1;
                        Log.d(TAG, "onItemLongClick: " + serverCount);
                        ServerPlayerDatabase.getInstance().addPlayerServer(serverCount, "", "PORTAL", server.getMac(), "", "");
                        Log.d(TAG, "onItemLongClick: " + ServerPlayerDatabase.getInstance().getServers().size());

                        activePlayerServers.clear();
                        activePlayerServers.addAll(ServerPlayerDatabase.getInstance().getActiveServers());
                        ServerPlayerDatabase.getInstance().getServers();

                        playerAdapter.notifyDataSetChanged();
                        playerServerList.invalidateViews();
                        Toast.makeText(SettingsActivity.this, "Please Restart Your Application.", Toast.LENGTH_SHORT).show();
                        Toast.makeText(SettingsActivity.this, "Recommended...", Toast.LENGTH_SHORT).show();

                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLongClick = false;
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

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A digit key adds its character while fewer than four are held. Example: KEYCODE_7 minus
        // KEYCODE_0 gives 7, and 48 + 7 is the character '7'. A leading zero is dropped. A fifth
        // digit is not added but still resets the idle timer.
        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {

            if (chNumber.length() < 4) {
                char keyPressed = (char) keyCode;
                keyPressed -= KeyEvent.KEYCODE_0;

                if ((keyPressed == 0) && (chNumber.length() == 0)) {//we don't allow channel number starting with zero
                    return true;
                }

                char keyName = (char) (48 + keyPressed);
                chNumber.append(keyName);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }

            // The first digit makes the number visible and sets isShowingNumber, which starts the
            // idle check in numericTimer.
            if (!isShowingNumber && (numberView != null) && (numberView.getVisibility() != View.VISIBLE)) {
                isShowingNumber = true;
                numberView.setText(chNumber.toString());
                numberView.setVisibility(View.VISIBLE);
            }
            // Every accepted key restarts the two-second window, so numericTimer waits for a pause
            // before sending.
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (chNumber.length() > 0) {
                chNumber.deleteCharAt(chNumber.length() - 1);
                numberView.setText(chNumber.toString());
                numberView.invalidate();
            }
            lastShowingNumber = SystemClock.uptimeMillis();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Are we showing a channel number now?
     */
    public boolean isShowingChannelNumber() {
        return isShowingNumber && chNumber.length() > 0;
    }

    /**
     * Return number shown on the screen.
     */
    public String getChannelNumber() {
        return chNumber.toString();
    }

    /**
     * Hide the number view and clear the typed number.
     */
    public void clearChannelNumber() {
        // Hides the view and empties the buffer, so the next digit starts a new code and shows the
        // view again.
        isShowingNumber = false;
        numberView.setVisibility(View.GONE);

        if (chNumber.length() > 0) {
            chNumber.delete(0, chNumber.length());
        }
    }


    /**
     * Builds "phoneinfo" as <appVersion>_<sdk>_lio_<model> plus local time as HH:mm and date as
     * dd-MM-yyyy, and posts them to the fast-code endpoint with the typed code, MAC, serial and
     * Utils.getSignature.
     */
    public void getPortalToLoadIfAny(String theCode) {
        String appVersion = Constants.softwareVersion;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String deviceBrand = Build.MODEL;

        try {
            deviceInfo = appVersion + "_" + sdkVersion + "_lio_" + deviceBrand;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
            marketTime = sdf.format(cal.getTime());
            marketDate = sdfDate.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            paramHash = new HashMap<String, String>();
            paramHash.put("macid", macId);
            paramHash.put("snnumber", serialNumber);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("sig", Utils.getSignature(this));
            paramHash.put("phoneinfo", deviceInfo);
            paramHash.put("code", theCode);
            sendFastCodeDataVolley();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spaces are removed from the response, and "null" or "[]" means the code matched nothing.
     * Otherwise it reads current_portal and portal_name and deactivates every Stalker and player
     * server. It stores the portal in a row chosen by whether six entries exist and whether the
     * host is already known, marks it hidden, and connects to it 2000 ms later.
     */
    private void sendFastCodeDataVolley() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.fastCodeRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String trackResponse = response.trim().replace(" ", "");
                            if (trackResponse != null && trackResponse != "null" && !trackResponse.equals("null")) {
                                if (!trackResponse.equals("[]")) {
                                    JSONObject ob = new JSONObject(response);
                                    final String currentShortCodePortal = ob.getString("current_portal");
                                    final String currentShortCodeName = ob.getString("portal_name");

                                    ServerDatabase.getInstance().inActiveStalkerServers();
                                    ServerPlayerDatabase.getInstance().inActivePlayerServers();

                                    // With six active entries and a new host, the row from
                                    // getFirstRowIdOfServer is removed and a new active row is
                                    // added with id one above the last. A known host only has its
                                    // row rewritten.
                                    if (ServerDatabase.getInstance().getActiveServers().size() == 6) {
                                        if (!(Server.getAllHosts()).contains(currentShortCodePortal.trim())) {
                                            int idToOverWriteFromOld = ServerDatabase.getInstance().getFirstRowIdOfServer();
                                            ServerDatabase.getInstance().removeServer(idToOverWriteFromOld);

                                            SharedPreferences hidePortalSettings = getSharedPreferences("hidePortalPreferences", MODE_PRIVATE);
                                            String savedValue = hidePortalSettings.getString(currentShortCodePortal, "nohide");

                                            if (savedValue.equals("yeshide")) {
                                                deleteShortCodePortal(currentShortCodePortal);
                                            }

                                            int serverCount = Server.getlastServerId() + 1;

                                            ServerDatabase.getInstance().addPureStalkerServer(serverCount, currentShortCodePortal, currentShortCodeName, macId, "", "", 0, 1);
                                            activeServers.clear();
                                            activeServers.addAll(ServerDatabase.getInstance().getActiveServers());
                                            hideShortCodePortal(currentShortCodePortal);
                                            adapter.notifyDataSetChanged();
                                            serverList.invalidateViews();
                                            connecting_msg.setText("Fetching Portal Data, Please Wait...");
                                            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                            // prevActiveServer and StalkerThread's server are both
                                            // cleared, so onConnecting finds no previous portal to
                                            // deactivate; the database rows were already
                                            // deactivated above.
                                            prevActiveServer = null;
                                            StalkerThread.setStalkerServerToNull();
                                            Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The delayed connect takes the last entry of the
                                                    // refreshed list and records its index as the
                                                    // position to select.
                                                    int k = activeServers.size() - 1;
                                                    Server e = activeServers.get(k);
                                                    selectedPositionIs = k;
                                                    onConnecting(e);
                                                }
                                            }, 2000);
                                        } else {
                                            int getOldId = Server.getIdFromHostPlease(currentShortCodePortal);
                                            ServerDatabase.getInstance().updateStalkerServer(getOldId, currentShortCodePortal, currentShortCodeName, macId, "", "", 0, 1);
                                            activeServers.clear();
                                            activeServers.addAll(ServerDatabase.getInstance().getActiveServers());

                                            hideShortCodePortal(currentShortCodePortal);
                                            adapter.notifyDataSetChanged();
                                            serverList.invalidateViews();
                                            connecting_msg.setText("Fetching Portal Data, Please Wait...");
                                            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                            prevActiveServer = null;
                                            StalkerThread.setStalkerServerToNull();
                                            final int existingIdIs = getOldId;
                                            Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // For an existing host, the delayed connect searches
                                                    // the refreshed list for the row id; if no row
                                                    // matches, nothing connects.
                                                    Server mainServer = null;
                                                    int k = 0;
                                                    for (Server e : activeServers) {
                                                        if (e.getId() == existingIdIs) {
                                                            selectedPositionIs = k;
                                                            mainServer = e;
                                                            break;
                                                        }
                                                        k++;
                                                    }

                                                    if (mainServer != null) {
                                                        onConnecting(mainServer);
                                                    }
                                                }
                                            }, 2000);
                                        }

                                    } else {
                                        // With fewer than six entries, a new host overwrites the
                                        // row whose id comes from getServerIdPlease, and the
                                        // delayed connect again takes the last list entry.
                                        if (!(Server.getAllHosts()).contains(currentShortCodePortal.trim())) {
                                            int idToOverWriteFromOld = ServerDatabase.getInstance().getServerIdPlease();
                                            ServerDatabase.getInstance().updateStalkerServer(idToOverWriteFromOld, currentShortCodePortal, currentShortCodeName, macId, "", "", 0, 1);
                                            activeServers.clear();
                                            activeServers.addAll(ServerDatabase.getInstance().getActiveServers());
                                            hideShortCodePortal(currentShortCodePortal);
                                            adapter.notifyDataSetChanged();
                                            serverList.invalidateViews();
                                            connecting_msg.setText("Fetching Portal Data, Please Wait...");
                                            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                            prevActiveServer = null;
                                            StalkerThread.setStalkerServerToNull();
                                            Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int k = activeServers.size() - 1;
                                                    Server e = activeServers.get(k);
                                                    selectedPositionIs = k;
                                                    onConnecting(e);
                                                }
                                            }, 2000);
                                        } else {
                                            int getOldId = Server.getIdFromHostPlease(currentShortCodePortal);
                                            ServerDatabase.getInstance().updateStalkerServer(getOldId, currentShortCodePortal, currentShortCodeName, macId, "", "", 0, 1);
                                            activeServers.clear();
                                            activeServers.addAll(ServerDatabase.getInstance().getActiveServers());
                                            hideShortCodePortal(currentShortCodePortal);
                                            adapter.notifyDataSetChanged();
                                            serverList.invalidateViews();
                                            connecting_msg.setText("Fetching Portal Data, Please Wait...");
                                            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
                                            prevActiveServer = null;
                                            StalkerThread.setStalkerServerToNull();
                                            final int existingIdIs = getOldId;
                                            Handler h = new Handler();
                                            h.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Server mainServer = null;
                                                    int k = 0;
                                                    for (Server e : activeServers) {
                                                        if (e.getId() == existingIdIs) {
                                                            selectedPositionIs = k;
                                                            mainServer = e;
                                                            break;
                                                        }
                                                        k++;
                                                    }

                                                    if (mainServer != null) {
                                                        onConnecting(mainServer);
                                                    }
                                                }
                                            }, 2000);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Log.d(TAG, "onErrorResponse: " + error.getLocalizedMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Marks the host "yeshide" in hidePortalPreferences; removal and fast-code overwrites check
     * this mark before deleting the host's saved preferences.
     */
    private void hideShortCodePortal(String portal) {
        SharedPreferences hidePortalSettings = getSharedPreferences("hidePortalPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = hidePortalSettings.edit();
        editor.putString(portal, "yeshide");
        editor.commit();
    }

    /**
     * Removes the host's key from both hidePortalPreferences and ServerPreferences. commit writes
     * synchronously, so the removal is on disk when this returns.
     */
    private void deleteShortCodePortal(String portal) {
        SharedPreferences hidePortalSettings = getSharedPreferences("hidePortalPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = hidePortalSettings.edit();
        editor.remove(portal);
        editor.commit();

        SharedPreferences serverNameSettings = getSharedPreferences("ServerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor nameEditor = serverNameSettings.edit();
        nameEditor.remove(portal);
        nameEditor.commit();
    }

    /**
     * Sends the same device, date and signature fields as the fast-code post, plus the connected
     * portal's name and address. The success reply is only logged, and an error only hides the
     * player indicator.
     */
    public void updateUserPortal(String portalName, String portalAddress) {
        String appVersion = Constants.softwareVersion;
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String deviceBrand = Build.MODEL;

        try {
            deviceInfo = appVersion + "_" + sdkVersion + "_lio_" + deviceBrand;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy");
            marketTime = sdf.format(cal.getTime());
            marketDate = sdfDate.format(cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            paramHash = new HashMap<String, String>();
            paramHash.put("macid", macId);
            paramHash.put("snnumber", serialNumber);
            paramHash.put("date", marketDate);
            paramHash.put("time", marketTime);
            paramHash.put("sig", Utils.getSignature(this));
            paramHash.put("phoneinfo", deviceInfo);
            paramHash.put("portal_name", portalName);
            paramHash.put("portal_address", portalAddress);
            updateUserPortalVolleyPlease();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserPortalVolleyPlease() {
        if (queue == null)
            queue = Volley.newRequestQueue(this);

        StringRequest myReq = new StringRequest(Request.Method.POST,
                Constants.updateUserPortalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: Done.....");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelLoading();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        myReq.setRetryPolicy(policy);
        myReq.setShouldCache(false);
        queue.add(myReq);
    }

    /**
     * Background wrapper around StalkerProtocol.testTvSeriesCategory, using the MAC, host and auth
     * held by StalkerThread; it always returns "".
     */
    public class getTvSeriesInfo extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... strings) {
            try {
                StalkerProtocol.testTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Background wrapper that passes its first argument to StalkerProtocol.sendFavChannels with
     * StalkerThread's MAC, host and auth.
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... integers) {
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Downloads an APK to the app's files directory as app.apk while showing a non-cancelable
     * horizontal progress dialog, then starts the system installer. It returns the directory path
     * on success or cancel, "shut" when the server gives no content length, and null on any
     * exception.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        Context context;

        public frontInstallApplication(Context context) {
            this.context = context;
        }

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel dismisses the dialog and cancels the task stored in
                            // frontinstall, which the download loop notices through isCancelled.
                            frontinstall.cancel(true);
                        }
                    });
            try {
                dialog.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            String PATH = null;
            try {
                URL url = new URL(aurl[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();
                int lenghtOfFile = c.getContentLength();
                // Without a content length no percentage can be computed, so nothing is written
                // and onPostExecute shows the failure toast.
                if (lenghtOfFile == -1) {
                    return "shut";
                } else {

                    PATH = getFilesDir() + "/";
                    Log.d("app Path", PATH);
                    File file = new File(PATH);
                    file.mkdirs();
                    File outputFile = new File(file, "app.apk");
                    // Any earlier app.apk is deleted so the install never picks up a leftover
                    // file.
                    if (outputFile.exists())
                        outputFile.delete();
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = c.getInputStream();
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    while ((count = is.read(buffer)) != -1) {
                        if (isCancelled()) {
                            break;
                        } else {
                            total += count;
                            // total is a long, so total * 100 cannot overflow. Example: a
                            // 30,000,000-byte file reaches 3,000,000,000, which is above the int
                            // limit. Halfway through that file the value published is 50.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            fos.write(buffer, 0, count);
                        }

                    }
                    fos.close();
                    is.close();
                }
                // A cancelled download returns before any installer is started; the partial file
                // stays on disk.
                if (isCancelled()) {
                    return PATH;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File file = new File(PATH + "app.apk");
                    Uri downloaded_apk =
                            FileProvider.getUriForFile(SettingsActivity.this,
                                    "com.s9h.megatv.provider",
                                    file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(downloaded_apk, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    File mediaStorageDir = new File(PATH);
                    // On older versions the installer opens a plain file URI, so the private file
                    // is made world-readable first.
                    new File(mediaStorageDir, "app.apk").setReadable(true, false);
                    Uri uri = Uri.fromFile(new File(mediaStorageDir, "app.apk"));

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                return null;
            }
            return PATH;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            try {
                // Dismisses the progress dialog when the task is cancelled; onPostExecute is not
                // called for a cancelled task.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "exception in oncancelled of asynk "
                        + e.getLocalizedMessage());
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String path) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in on post execute . "
                        + e.getLocalizedMessage());
            }

            // A null, "null" or empty path shows the failure toast and returns; "shut" shows the
            // same toast.
            if (!(path == null) && !(path.equalsIgnoreCase("null"))
                    && !(path.isEmpty())) {
            } else {

                Toast.makeText(context,
                        "Sorry, Application cannot be downloaded at the moment !!!",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!(path == null) && path.equals("shut")) {
                Toast.makeText(
                        context,
                        "Sorry, Application cannot be downloaded at the moment !!!",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
