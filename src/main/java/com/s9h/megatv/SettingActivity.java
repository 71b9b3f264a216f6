/*
 * Hosts the settings screen: a menu of text items on one side and a content frame that shows one
 * settings fragment at a time. onCreate picks a TV, tablet or phone layout, sets window flags,
 * wires the menu items to onClick and opens the Network fragment first. Each menu click replaces
 * whatever fragment is in settings_frame_container and updates the caption in current_option.
 * Fragments can call back into the activity: installUpdate downloads an APK on a background task
 * and hands it to the system installer, and doApplicationRestartPlease relaunches the app through
 * an alarm before the process exits.
 */
package com.s9h.megatv;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as the click listener for every menu item, so all menu navigation goes through the single
 * switch in onClick.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes passed to requestPermissions, so a permission result can be matched to the
     * request that asked for it. Both requests ask for the same permission and differ only in this
     * code.
     */
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int FIREBASE_UPDATE_REQUEST_CODE = 1812;
    private static final String TAG = "SettingActivity";
    /**
     * Key names made public for use elsewhere; nothing in this class reads or writes them.
     */
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    /**
     * Preference file and key for the background choice. Unlike the constants below these two are
     * not final, so other code can reassign them at runtime.
     */
    public static String sharedPrefName = "backgroundPref";
    public static String sharedPrefBackGround = "backgroundis";
    /**
     * Each group below is a preference file name, the key stored in it, and the allowed string
     * values for that key. For example, the VOD layout is stored in file vodPreferences under key
     * vodstyle as either liststyle or gridstyle. Code reading these must compare against the same
     * constants, because a misspelled value will never match.
     */
    public static final String stb_vod_Pref = "vodPreferences";
    public static final String stb_vod_Pref_name = "vodstyle";
    public static final String stb_vod_list = "liststyle";
    public static final String stb_vod_grid = "gridstyle";
    public static final String stb_live_Pref = "livetvPreferences";
    public static final String stb_live_Pref_name = "tvlivestyle";
    public static final String stb_live_smart = "tvsmartstyle";
    public static final String stb_live_grid = "tvgridstyle";
    public static final String stb_live_classic = "tvclassicstyle";
    /**
     * Player choice for VOD playback. Live playback uses a separate file and key below, so the two
     * players are chosen independently.
     */
    public static final String stb_player_Pref = "playerPreferences";
    public static final String stb_player_Pref_name = "appplayer";
    public static final String stb_player_vlcplayer = "vodvlcplayer";
    public static final String stb_player_exoplayer = "vodexoplayer";
    public static final String live_stb_player_Pref = "liveplayerPreferences";
    public static final String live_stb_player_Pref_name = "liveappplayer";
    public static final String live_stb_player_exo = "liveexoplayer";
    public static final String live_stb_player_android = "liveandroidplayer";
    public static final String stb_main_screen_Pref = "MainScreenPreferences";
    public static final String stb_main_screen_Pref_name = "stbmainscreen";
    public static final String stb_main_screen_grid = "stbmainscreengrid";
    public static final String stb_main_screen_italic = "stbmainscreenitalic";
    /**
     * Hardware and model choices are stored the same way as the layout choices: one key per file
     * with a fixed set of string values.
     */
    public static final String stb_hw_Pref = "StbHwPreferences";
    public static final String stb_hw_Pref_name = "stbhwis";
    public static final String stb_hw_17 = "hw17";
    public static final String stb_hw_26 = "hw26";
    public static final String stb_model_Pref = "Preferences";
    public static final String stb_model_Pref_name = "stbmodelis";
    public static final String stb_mag_250 = "mag250";
    public static final String stb_mag_254 = "mag254";
    /**
     * Menu items looked up in onCreate. Each one is registered with this activity as its click
     * listener.
     */
    TextView wifiTv, updateTv, appInfoTv, clearCacheTv, stbPlayer, allSettings, manageCatTv, parentalControlTv, livePlayerTv, userAccountTv, mainBackgroundTv;
    boolean tabletSize;
    DisplayMetrics metrics;
    InputMethodManager imm, immanger;
    ProgressDialog dialog3;
    /**
     * Caption that shows which settings page is open. It may be absent from a layout, so every
     * write to it is null-checked.
     */
    TextView currentOption;
    Button fireBaseUpdateButton;
    Dialog dialog;
    /**
     * The running download task. It is kept in a field so the progress dialog's Cancel button can
     * reach it and cancel it. Each call to installUpdate replaces it.
     */
    private frontInstallApplication frontinstall = null;
    /**
     * Counts MENU key presses in onKeyDown and resets to zero on the fourth press.
     */
    int clickcount = 0;
    String updateUrlIs;
    String fireBaseAppUrl = "";


    /**
     * The order matters here: setContentView must run before any findViewById call. The window
     * flags and fragment transaction also depend on the layout being inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + tabletSize + " " + metrics.densityDpi + " " + metrics.density + " " + metrics.widthPixels + " " + metrics.heightPixels);
        // Smart TV detection is checked before the tablet resource flag. A device that counts as a
        // TV gets the TV layout even if isTablet is also true.
        Boolean isSmartTV = HomeActivity.isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi);
        if (isSmartTV) {
            setContentView(R.layout.activity_mainsettings_tv);
        } else if (tabletSize)
            setContentView(R.layout.activity_mainsettings);
        else
            setContentView(R.layout.activity_mainsettings_mobile);

        // Both branches keep the screen on and go fullscreen. Only the tablet branch also changes
        // the system UI visibility and hides both the framework and support action bars.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // will hide the status bar
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (null != actionBar)
                actionBar.hide();
            HomeActivity.hideActionBar(this); // hide the support action bar
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // will hide the status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen on
        }

        // On API 23 and above this asks for storage write access up front, so a later
        // installUpdate call can start the download without prompting. On older versions
        // requestUpdatePerms does nothing.
        if (!hasPermissions()) {
            requestUpdatePerms();
        }
        wifiTv = findViewById(R.id.wifi_tv);
        updateTv = findViewById(R.id.update_tv);
        appInfoTv = findViewById(R.id.appinfo_tv);
        clearCacheTv = findViewById(R.id.clearcache_tv);
        stbPlayer = findViewById(R.id.stbplayer_tv);
        allSettings = findViewById(R.id.allsettings_tv);
        manageCatTv = findViewById(R.id.manage_cat_tv);
        parentalControlTv = findViewById(R.id.parental_control_tv);
        mainBackgroundTv = findViewById(R.id.stb_background);
        livePlayerTv = findViewById(R.id.stbplayer_live);
        userAccountTv = findViewById(R.id.user_account_tv);

        currentOption = findViewById(R.id.current_option);
        wifiTv.setOnClickListener(this);
        updateTv.setOnClickListener(this);
        appInfoTv.setOnClickListener(this);
        clearCacheTv.setOnClickListener(this);
        stbPlayer.setOnClickListener(this);
        allSettings.setOnClickListener(this);
        manageCatTv.setOnClickListener(this);
        parentalControlTv.setOnClickListener(this);
        mainBackgroundTv.setOnClickListener(this);
        livePlayerTv.setOnClickListener(this);
        userAccountTv.setOnClickListener(this);
        // Moving the D-pad down from All Settings goes to Network, which makes remote-control
        // focus wrap around the menu.
        allSettings.setNextFocusDownId(R.id.wifi_tv);

        // The update button is found but always hidden here; nothing in this class makes it
        // visible again.
        fireBaseUpdateButton = findViewById(R.id.firebase_update_button);
        fireBaseUpdateButton.setVisibility(View.GONE);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        immanger = (InputMethodManager) SettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);

        TextView setting_text = findViewById(R.id.settings_text);
        // Loads the font from the app's assets on every onCreate. If the asset is missing,
        // createFromAsset throws and the activity fails to start.
        Typeface face1 = Typeface.createFromAsset(getAssets(), "santor.otf");
        setting_text.setTypeface(face1);

        // Shows the Network page by default, so the frame is never empty. This is the same
        // transaction and caption that the wifi_tv click performs.
        FragmentWifi wifiFrag = new FragmentWifi();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.settings_frame_container, wifiFrag);
        transaction.commit();
        if (currentOption != null) {
            currentOption.setText("Network");
        }

    }


    /**
     * Same storage request as requestUpdatePerms, sent under FIREBASE_UPDATE_REQUEST_CODE so its
     * result can be told apart. Below API 23 permissions are granted at install time, so nothing
     * is requested.
     */
    private void requestFireBaseUpdatePerms() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            requestPermissions(permissions, FIREBASE_UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Requests storage write access under UPDATE_REQUEST_CODE. The call returns at once; the
     * user's answer arrives later through the activity's permission callback, not as a return
     * value.
     */
    private void requestUpdatePerms() {

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We don't have permission so prompt the user
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Returns true only if every permission in the list is granted. With the single entry here,
     * that means the storage write permission alone decides the result.
     */
    private boolean hasPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String perms : permissions) {
            int res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hidden trigger: every fourth MENU key press reloads the installed versionName into
     * Constants.softwareVersion. Presses of other keys do not reset the count.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                clickcount++;
                if (clickcount == 4) {
                    clickcount = 0;
                    try {
                        // Flag 0 requests only the basic package info, which is enough for
                        // versionName. A null versionName leaves the stored value unchanged.
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        if (pInfo.versionName != null) {
                            Constants.softwareVersion = pInfo.versionName;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The event is always passed on to the superclass, so the counter never consumes MENU or
        // any other key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every case follows the same steps: create a fresh fragment, replace the frame's content with
     * it, commit, and set the caption. A fragment swap therefore discards the previous page's
     * state. Each case catches its own exception, so a failed page leaves the earlier page
     * showing.
     */
    @Override
    public void onClick(View view) {
        try {
            // Cases such as live_options_tv, vod_options_tv, stbmodel_tv, stbhw_tv and
            // main_screen_options_tv only run if a view with that id is given this activity as its
            // click listener. onCreate registers eleven other ids.
            switch (view.getId()) {
                case R.id.wifi_tv:
                    try {
                        FragmentWifi wififrag = new FragmentWifi();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, wififrag);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Network");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.live_options_tv:

                    try {
                        FragmentLiveScreenOptions liveFragment = new FragmentLiveScreenOptions();
                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, liveFragment);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("LIVE Screen Options");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.vod_options_tv:
                    try {
                        FragmentVodScreenOptions options = new FragmentVodScreenOptions();
                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, options);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("VOD Screen Options");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.stb_background:

                    try {
                        FragmentChangeBackground frag = new FragmentChangeBackground();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, frag);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Change STB Background");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.stbplayer_live:

                    try {
                        FragmentLivePlayerOptions options = new FragmentLivePlayerOptions();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, options);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Choose Live Player");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.stbmodel_tv:
                    try {
                        FragmentStbModel stbModel = new FragmentStbModel();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, stbModel);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("STB Model");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.stbhw_tv:
                    try {
                        FragmentHwInfo hwInfo = new FragmentHwInfo();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, hwInfo);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("STB Hardware");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.appinfo_tv:
                    try {
                        FragmentAppInfo fragmentAppInfo = new FragmentAppInfo();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, fragmentAppInfo);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Application Info");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.stbplayer_tv:
                    try {
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, videoPlayerFragment);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Choose VOD Player");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case R.id.allsettings_tv:
                    try {
                        FragmentAllSettings allSettings = new FragmentAllSettings();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, allSettings);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("All Settings");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                case R.id.main_screen_options_tv:
                    try {
                        FragmentChangeMainScreen changeMainScreen = new FragmentChangeMainScreen();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, changeMainScreen);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Main Screen Options");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.clearcache_tv:
                    try {
                        FragmentClearCache clearCache = new FragmentClearCache();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, clearCache);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Clear Application Cache");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The update page runs inside this activity, so it can call installUpdate on it.
                case R.id.update_tv:
                    try {
                        FragmentUpdate fragMentUpdate = new FragmentUpdate();
                        FragmentManager updateManager = getSupportFragmentManager();
                        FragmentTransaction updateTransaction = updateManager.beginTransaction();
                        updateTransaction.replace(R.id.settings_frame_container, fragMentUpdate);
                        updateTransaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Check For Updates");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // The account page shows LogoutFragment; doApplicationRestartPlease shows a
                // "Logout...." message, which fits a logout step followed by a restart.
                case R.id.user_account_tv:
                    try {
                        LogoutFragment logoutFragment = new LogoutFragment();
                        FragmentManager logoutManager = getSupportFragmentManager();
                        FragmentTransaction logoutTransaction = logoutManager.beginTransaction();
                        logoutTransaction.replace(R.id.settings_frame_container, logoutFragment);
                        logoutTransaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("User Account");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.parental_control_tv:
                    try {
                        FragmentParentalControl parentalControlFragment = new FragmentParentalControl();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, parentalControlFragment);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Parental Control");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.manage_cat_tv:
                    try {
                        HideCatFragment manageCategFragment = new HideCatFragment();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.settings_frame_container, manageCategFragment);
                        transaction.commit();
                        if (currentOption != null) {
                            currentOption.setText("Manage Categories");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Restarts the whole app. It shows a progress dialog, changes its text after 2 s, and after 4
     * s schedules HomeActivity through AlarmManager and kills the process. Must be called on a
     * thread with a Looper, usually the main thread, because new Handler() binds to the calling
     * thread.
     */
    public void doApplicationRestartPlease() {
        try {
            dialog3 = new ProgressDialog(SettingActivity.this);
            dialog3.setMessage("Logout....");
            dialog3.setIndeterminate(false);
            dialog3.setCancelable(true);
            dialog3.show();

            // Both delays are measured from this call and not chained, so the message changes at 2
            // s and the restart runs at 4 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog3.isShowing() && dialog3 != null) {
                        dialog3.setMessage("Application Is Going To Restart....");
                    }
                }
            }, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog3.isShowing() && dialog3 != null) {
                        dialog3.dismiss();
                    }
                    Intent homeActivity = new Intent(SettingActivity.this, HomeActivity.class);
                    // FLAG_CANCEL_CURRENT drops any pending intent left under request code 123456
                    // before creating this one, so only the latest restart intent is live.
                    PendingIntent homeScreenIntent = PendingIntent.getActivity(SettingActivity.this, 123456, homeActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // The alarm fires 50 ms from now by wall-clock time. Because it belongs to the
                    // system, it survives the process exit on the next line and starts
                    // HomeActivity in a new process.
                    manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 50, homeScreenIntent);
                    // Ends the process at once, without finishing activities, so the alarm is the
                    // only way the app comes back.
                    System.exit(0);
                }
            }, 4000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads and installs the APK at apkUrl (FragmentUpdate), once storage may be written.
     */
    public void installUpdate(String apkUrl) {
        // The download starts only if storage write access is already granted. Otherwise the user
        // is asked and this call returns without downloading, so the caller has to invoke it again
        // after the grant.
        if (hasPermissions()) {
            // An AsyncTask can run only once, so a new instance is built for every update attempt.
            frontinstall = new frontInstallApplication(SettingActivity.this);
            frontinstall.execute(apkUrl);
        } else {
            requestUpdatePerms();
        }
    }

    /**
     * Downloads the APK at args[0] into the app's files directory with a cancellable progress
     * dialog, then starts the package installer. doInBackground returns the directory path on
     * success or after a cancel, the marker "shut" when the server reports no length, and null on
     * any exception; onPostExecute turns the last two into a toast.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {
        /**
         * Shadows the activity's dialog field, so this progress dialog is separate from the one
         * used elsewhere.
         */
        ProgressDialog dialog;
        Context icont;

        public frontInstallApplication(Context icont) {
            this.icont = icont;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The horizontal style with max 100
            // matches the percentage values that onProgressUpdate receives.
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading Application..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            // setCancelable(false) blocks dismissal with the Back key, so this button is the only
            // way to stop the download.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    "Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // cancel(true) also interrupts the worker thread. The copy loop checks
                            // isCancelled on each chunk and stops at the next read.
                            frontinstall.cancel(true);

                        }
                    });
            // show() is guarded because showing a dialog can throw if the window is no longer
            // valid. The download still starts if that happens.
            try {
                dialog.show();
            } catch (Exception e) {

            }
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. Every exception, including network and file errors, ends in a
         * null result and no installer is launched.
         */
        @Override
        protected String doInBackground(String... args) {
            try {
                URL url = new URL(args[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // getContentLength returns -1 when the response gives no usable length. In that
                // case no percentage can be computed, so the task gives up.
                int lengthOfFile = connection.getContentLength();

                // "shut" is a marker string; onPostExecute compares against it to show the failure
                // toast.
                if (lengthOfFile == -1) {
                    return "shut";
                }

                // The app's private files directory. On API 24 and above, the FileProvider path
                // configuration must include it so that getUriForFile below accepts the file.
                String PATH = getFilesDir() + "/";

                Log.d("app Path", PATH);
                File file = new File(PATH);
                file.mkdirs();
                // Always the same name, so each new download replaces the previous APK instead of
                // building up copies.
                File outputFile = new File(file, "app.apk");

                if (outputFile.exists()) {
                    outputFile.delete();
                }

                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = null;
                try {
                    is = connection.getInputStream();
                    // Copies the body 1024 bytes at a time and reports progress after each chunk.
                    byte data[] = new byte[1024]; // downloaded file data in bytes
                    int count;
                    long total = 0;
                    while ((count = is.read(data)) != -1) {

                        // Checked before writing a chunk, so on cancel the loop breaks and leaves
                        // a partial file that is never installed.
                        if (isCancelled()) {
                            break;
                        }
                        // total is a long and is multiplied before dividing, so large files do not
                        // overflow. For example, 512000 bytes of 2048000 gives 51200000 / 2048000
                        // = 25, published as "25".
                        total += count;
                        // publishing the progress....

                        publishProgress("" + (int) ((total * 100) / lengthOfFile)); // after this onProgressUpdate will be called

                        // The output stream is closed before the input stream in the finally
                        // blocks. The nested finally still closes the input if closing the output
                        // throws.
                        fos.write(data, 0, count); // writing data to file

                    }
                } finally {
                    // closing streams
                    try {
                        fos.close();
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                }

                // Cancellation is checked again after the copy, because cancel may arrive during
                // the last read. Both branches return PATH, but after a cancel AsyncTask calls
                // onCancelled instead of onPostExecute.
                if (!isCancelled()) {
                    final Intent intent2;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        intent2 = new Intent(Intent.ACTION_VIEW);

                        // The authority string must match the provider declared for this app, or
                        // getUriForFile throws and the task returns null.
                        Uri apkUri = FileProvider.getUriForFile(SettingActivity.this, "com.s9h.megatv.provider",
                                new File(PATH + "app.apk"));
                        intent2.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Granting temporary permission to provide the file to install app.
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent2);
                    } else {
                        String str_path = PATH;
                        // Before API 24 the installer reads the file by path, so the file is made
                        // readable by everyone; otherwise the installer could not open it from the
                        // private directory.
                        outputFile.setReadable(true, false);
                        Uri path = Uri.fromFile(new File(str_path, "app.apk"));
                        intent2 = new Intent(Intent.ACTION_VIEW);
                        intent2.setDataAndType(path, "application/vnd.android.package-archive");
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }

                    return PATH;

                } else {

                    return PATH;
                }

            } catch (Exception e) {
                // The null result makes onPostExecute show the failure toast.
                return null;

            }

        }

        /**
         * Runs on the UI thread in place of onPostExecute once cancel has been called, and only
         * closes the dialog.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // this method will be called when download is cancelled...
            try {
                // if the progress bar is showing , it will be dismissed..
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
                Log.d("Tobin",
                        "exception in oncancelled of asynk "
                                + e.getLocalizedMessage());
            }

        }

        /**
         * parseInt cannot fail here, because doInBackground only publishes integer strings.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Setting progress to progress bar...
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread after a task that was not cancelled. The dialog is always closed
         * first, then the result picks the message.
         */
        @Override
        protected void onPostExecute(String filepath) {
            // will be called after dowloading completes..
            try {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (Exception e) {
                Log.d("Tobin",
                        "Exception in on post execute . "
                                + e.getLocalizedMessage());

            }

            // A null result, the text "null" or an empty string means the download failed, and a
            // toast is shown.
            if (filepath != null && !filepath.equalsIgnoreCase("null")
                    && !filepath.isEmpty()) {

                // A normal path gives no message, since the installer screen is already open; only
                // the "shut" marker shows the toast.
                if (filepath != null && filepath.equals("shut")) {
                    Toast.makeText(icont,
                            "Sorry, Application cannot be downloaded at the moment !!!",
                            Toast.LENGTH_SHORT).show();
                }

            } else {

                Toast.makeText(icont,
                        "Sorry, Application cannot be downloaded at the moment !!!",
                        Toast.LENGTH_SHORT).show();


            }

        }

    }


    /**
     * Calls StalkerProtocol.getSettingsInfo on a worker thread using the current MAC, host and
     * auth from StalkerThread. Any exception is printed, and the result is always an empty string
     * that onPostExecute ignores.
     */
    public class getParentPassInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                StalkerProtocol.getSettingsInfo(StalkerThread.getMac(),
                        StalkerThread.getHost(), StalkerThread.getAuth());
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String volume) {

        }
    }

}
