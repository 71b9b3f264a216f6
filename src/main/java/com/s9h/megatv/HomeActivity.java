/*
 * Builds the home menu from the GridLayout's children, each carrying its destination as a String
 * tag, and routes clicks by that tag and by whether Constants mark the portal as Stalker. Look
 * choices such as the background drawable, grid columns, italic labels, live style, player and VOD
 * style come from SharedPreferences, read in onCreate or at click time. The static instance and
 * icon let other classes reach the activity and update the network icon. onDestroy clears the icon
 * and unregisters the connectivity receiver, while weather JSON arrives later through
 * WeatherTask's listener callbacks.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.s9h.megatv.Databases.ServerDatabase;
import com.s9h.megatv.Databases.ServerPlayerDatabase;

import org.json.JSONObject;

import java.util.Vector;

/**
 * Main screen: the menu of live TV, movies, series, radio, apps, settings and portals, the network
 * icon and the weather. Live TV, movies and series open the screen the settings pick.
 */
public class HomeActivity extends Activity implements View.OnClickListener, WeatherTask.WeatherTaskListener {

    /**
     * Set in onCreate and not cleared here, so getInstance returns the most recently created home
     * screen.
     */
    private static HomeActivity instance;
    /**
     * Static so the static changeNetworkImage can be called without an activity reference; while
     * it is null those calls do nothing.
     */
    static ImageView connectionIcon;
    TextView weatherLocation, weatherText, weatherTemp;
    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Hides both the AppCompat and the framework action bar, whichever exists, then sets
     * fullscreen, hidden navigation and sticky immersive flags on the decor view.
     */
    public static void hideActionBar(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only the UI mode decides the result, which is true when the device reports television mode.
     */
    public static boolean isItSmartTv(UiModeManager uiModeManager, int densityDpi) {
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Neither a TV nor a tablet: the screens made for phones are opened.
     */
    static boolean isPhone(Activity activity) {
        // A non-TV device counts as a phone unless the isTablet resource is true.
        return !isItSmartTv((UiModeManager) activity.getSystemService(UI_MODE_SERVICE), activity.getResources().getDisplayMetrics().densityDpi)
                && !activity.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Case is ignored, so "WIFI" and "wifi" pick the same icon, and any other string, empty
     * included, shows the no-network icon.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        hideActionBar(this);

        // The server databases are created before any menu action can use them.
        ServerDatabase.createInstance(this);
        ServerPlayerDatabase.createInstance(this);
        // The saved portal password replaces the current Constants value, which remains the
        // fallback when nothing is saved.
        Constants.parentPasswordIs = getSharedPreferences("Preferences", MODE_PRIVATE).getString("portalpass", Constants.parentPasswordIs);

        String background = getSharedPreferences(SettingActivity.sharedPrefName, MODE_PRIVATE).getString(SettingActivity.sharedPrefBackGround, "home_bg_v1");
        // The preference holds a drawable name, resolved at runtime with getIdentifier, and
        // "home_bg_v1" is used when it is unset.
        findViewById(R.id.home_layout).setBackgroundResource(getResources().getIdentifier(background, "drawable", getPackageName()));

        String mainScreen = getSharedPreferences(SettingActivity.stb_main_screen_Pref, MODE_PRIVATE).getString(SettingActivity.stb_main_screen_Pref_name, "");
        GridLayout menu = findViewById(R.id.home_menu);
        // The grid option forces four columns; otherwise the layout's own column count stays.
        if (mainScreen.equals(SettingActivity.stb_main_screen_grid)) {
            menu.setColumnCount(4);
        }
        // Every child is cast to TextView, and onClick later reads its tag as a String, so each
        // menu child must be a TextView with a String tag.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i);
            item.setOnClickListener(this);
            if (mainScreen.equals(SettingActivity.stb_main_screen_italic)) {
                item.setTypeface(null, Typeface.ITALIC);
            }
        }

        connectionIcon = findViewById(R.id.home_net_iv);
        // Sets the icon straight away; the receiver registered next keeps it current after that.
        changeNetworkImage(NetworkUtil.getConnectivityStatusString(this));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        weatherLocation = findViewById(R.id.weather_location);
        weatherText = findViewById(R.id.weather_text);
        weatherTemp = findViewById(R.id.weather_temp);
        WeatherTask weatherTask = new WeatherTask();
        weatherTask.setListener(this);
        // The weather URL comes from preferences, with the weather_url string resource as the
        // default.
        weatherTask.execute(getSharedPreferences("weatherPreferences", MODE_PRIVATE).getString("weatherurl", getString(R.string.weather_url)));
    }

    /**
     * Nothing needs to happen before the weather request runs.
     */
    @Override
    public void onPreExecuteConcluded() {
    }

    @Override
    public void onPostExecuteConcluded(String result) {
        // Expects the keys location, weather, current_temp, min_temp and max_temp. A missing key
        // throws, and only the fields set before it are updated. For example, 21, 15 and 25 show
        // as "21   15 / 25".
        try {
            JSONObject weather = new JSONObject(result);
            weatherLocation.setText(weather.getString("location"));
            weatherText.setText(weather.getString("weather"));
            weatherTemp.setText(weather.getString("current_temp") + "   " + weather.getString("min_temp") + " / " + weather.getString("max_temp"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The tag names the menu item, such as "settings", "apps", "portals", "radio", "live" or
        // "movies".
        String item = (String) view.getTag();
        boolean stalker = Constants.checkStalkerOrM3U.equals(Constants.STALKER);
        // Order matters. Settings and apps always open. Next, "portals", or a Stalker portal with
        // no active server or auth, or a player portal with no active player server, sends the
        // user to SettingsActivity before any content screen is tried.
        if (item.equals("settings")) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (item.equals("apps")) {
            startActivity(new Intent(this, AppListActivity.class));
        } else if (item.equals("portals") || (stalker ? StalkerThread.getActiveServer() == null || StalkerThread.getAuth() == null
                : StalkerThread.getActivePlayerServer() == null)) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (stalker && Constants.stalkerProtocolStatus == 1) {
            // Once a server is known, a Stalker status of 1 sends every remaining item here.
            startActivity(new Intent(this, AccountExpireActivity.class));
        } else if (!stalker) {
            // For a non-Stalker portal, every other item goes to SettingsActivity with the item
            // name in the "load" extra.
            startActivity(new Intent(this, SettingsActivity.class).putExtra("load", item));
        } else if (item.equals("radio")) {
            startActivity(new Intent(this, RadioPlayerActivity.class));
        } else if (item.equals("live")) {
            openLiveTv();
        } else {
            // Grid is the default when no VOD style is saved. "movies" picks a movie screen and
            // any other tag picks a series screen; for example, "series" with "liststyle" opens
            // TvSeriesGridActivity.
            boolean grid = getSharedPreferences(SettingActivity.stb_vod_Pref, MODE_PRIVATE).getString(SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_grid).equals(SettingActivity.stb_vod_grid);
            startActivity(new Intent(this, item.equals("movies") ? (grid ? MoviesNewGridActivity.class : MoviesActivity.class)
                    : (grid ? TvSeriesNewGridActivity.class : TvSeriesGridActivity.class)));
        }
    }

    /**
     * Off a TV, phones get ChannelsNewActivity4 and tablets get the ExoPlayer or the plain classic
     * screen. On a TV, the smart style loads categories first, the classic style opens an X player
     * screen, and any other saved style opens ChannelsNewActivity3. Smart and ExoPlayer are the
     * defaults.
     */
    void openLiveTv() {
        String style = getSharedPreferences(SettingActivity.stb_live_Pref, MODE_PRIVATE).getString(SettingActivity.stb_live_Pref_name, SettingActivity.stb_live_smart);
        boolean exo = getSharedPreferences(SettingActivity.live_stb_player_Pref, MODE_PRIVATE).getString(SettingActivity.live_stb_player_Pref_name, SettingActivity.live_stb_player_exo).equals(SettingActivity.live_stb_player_exo);
        if (!isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), getResources().getDisplayMetrics().densityDpi)) {
            startActivity(new Intent(this, !getResources().getBoolean(R.bool.isTablet) ? ChannelsNewActivity4.class
                    : exo ? ExoClassicTvPlayerActivity.class : ChannelsNewActivity2.class));
        } else if (style.equals(SettingActivity.stb_live_smart)) {
            // The smart screen needs a chosen category, so categories are loaded and offered
            // before it opens.
            new LoadCategoriesTask(exo ? ExoSmartTvPlayerActivity.class : ChannelsNewActivity5.class).execute();
        } else if (style.equals(SettingActivity.stb_live_classic)) {
            startActivity(new Intent(this, exo ? XExoPlayerActivity.class : XIjkPlayerActivity.class));
        } else {
            startActivity(new Intent(this, ChannelsNewActivity3.class));
        }
    }

    /**
     * Loads the Stalker genres each time, then lists them (row 1 = favourites) and opens
     * the chosen one in the smart-style live screen.
     */
    class LoadCategoriesTask extends AsyncTask<String, String, String> {
        /**
         * The activity that the chosen category opens.
         */
        Class<?> screen;

        LoadCategoriesTask(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread because it fetches the genres over the network;
            // ChannelManager keeps the result for onPostExecute.
            ChannelManager.updateCategories(StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth()), HomeActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog position equals the index in names, so it is passed as catPos together
            // with the matching name.
            final Vector<String> names = ChannelManager.getCategoriesString();
            new AlertDialog.Builder(HomeActivity.this).setTitle("Live TV").setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(HomeActivity.this, screen).putExtra("catPos", which).putExtra("catName", names.get(which)));
                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens SettingsActivity, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and drops the static icon, so later
        // network changes do not touch a destroyed view.
        unregisterReceiver(networkReceiver);
        connectionIcon = null;
        super.onDestroy();
    }
}
