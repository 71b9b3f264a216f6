/*
 * Lets the user choose which live, movie and series categories stay hidden, for either a Stalker
 * portal or a player-API server, as picked by Constants.checkStalkerOrM3U. onCreate picks a
 * layout, wires three whole-type toggle rows and then loads three lists of category names. In
 * Stalker mode one background task loads them through StalkerProtocol; otherwise a chain of three
 * Volley POSTs runs, where each response starts the next request and the last one attaches the
 * adapters. Tapping a row writes or removes a key made of Constants.connectedServerName plus the
 * category name, in CatDatabase or PlayerCatDatabase, with one table per content type. The toggle
 * rows stay invisible until the adapters exist, and the bulk hide tasks, deleteServerCats and the
 * adapters all read the shared tvList, movieList and seriesList fields.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.HideCatAdapter;
import com.s9h.megatv.Adapter.PlayerHideCatAdapter;
import com.s9h.megatv.Databases.CatDatabase;
import com.s9h.megatv.Databases.PlayerCatDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatActivity extends AppCompatActivity {

    private static final String TAG = "HideCatActivity";
    /**
     * Whole-type toggle rows, one per column, each holding one of the checkboxes below. They start
     * invisible and are shown only once the matching adapters have been attached.
     */
    LinearLayout manTvCatLayout, manVodCatLayout, manSeriesCatLayout;
    /**
     * A checked box means no category of that type is hidden. Hiding any single row unchecks it,
     * and tapping its layout runs the bulk hide or the bulk unhide.
     */
    CheckBox manTVCheckbox, manVodCheckbox, manSeriesCheckbox;
    ListView tvListIs, moviesListIs, tvSeriesListIs;
    /**
     * Category names in server order. The player-API responses fill these vectors in place, while
     * the Stalker task swaps in new vectors from StalkerProtocol, so any reference taken before
     * that load still points at the old vector.
     */
    Vector<String> tvList = new Vector<>();
    Vector<String> movieList = new Vector<>();
    Vector<String> seriesList = new Vector<>();
    /**
     * Form parameters for the request now in flight. Each load method replaces this map before it
     * queues its request, and getParams copies it when Volley builds the request body.
     */
    HashMap<String, String> paramHash;
    /**
     * Created on first use by whichever request method runs first, reused by later stages and
     * stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Stalker-mode adapters, set only in getCategoriesInfoTask.onPostExecute. They stay null until
     * then, and both the toggle handlers and the bulk tasks test for that.
     */
    HideCatAdapter stalkerTvCatAdapter, stalkerVodCatAdapter, stalkerSeriesCatAdapter;
    /**
     * Player-API adapters, set only in managePlayerCategories, which runs after the third category
     * response has arrived.
     */
    PlayerHideCatAdapter tvCatAdapter, vodCatAdapter, seriesCatAdapter;
    boolean tabletSize;
    RelativeLayout mainBackLayout;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A resource-qualified boolean. Together with the smart-TV check it picks one of three
        // screen layouts here and one of three row layouts for the player adapters.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        // Filled before isItSmartTv so that densityDpi can be passed in; managePlayerCategories
        // reads the same field again later.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+
                metrics.widthPixels+" "+metrics.heightPixels);

        // Check if it is running on a SmartTV
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The smart-TV test wins over the tablet flag, so a TV that also reports isTablet still
        // gets the _tv layout.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            setContentView(R.layout.activity_hide_cat_tv);
        } else {
            if (tabletSize) {
                setContentView(R.layout.activity_hide_cat);
            } else {
                setContentView(R.layout.activity_hide_cat_mobile);
            }
        }

        // Window flags depend only on tabletSize, not on the smart-TV result above.
        if (tabletSize) {
            // Keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // To remove the top bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            // Hides both the framework action bar, whose getter may give null and is therefore
            // checked, and the bar handled by HomeActivity.hideActionBar.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideActionBar(this);

        } else {
            // To remove the top bar with the time and wifi options
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Keep the screen on
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // Assigned before the Glide call so that the catch block below can still set a colour
            // on it.
            mainBackLayout = findViewById(R.id.top_relative_layout);
            // Loads the background drawable without blocking; the CustomTarget callbacks decide
            // what the layout shows at each stage.
            Glide.with(this)
                    .load(R.drawable.niceback)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBackLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // While the image loads, the plain setting colour is shown, so the
                            // screen always has a background.
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure the loading colour simply stays, so the screen looks the
                            // same as it did during the load.
                            mainBackLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            // Reached only if setting up Glide throws, in which case the layout falls back to the
            // plain colour.
            mainBackLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        manTvCatLayout = findViewById(R.id.man_tv_cat_layout);
        manVodCatLayout = findViewById(R.id.man_vod_cat_layout);
        manSeriesCatLayout = findViewById(R.id.man_series_cat_layout);

        // INVISIBLE keeps the space in the layout while blocking taps, so no toggle can run before
        // its list has loaded.
        manTvCatLayout.setVisibility(View.INVISIBLE);
        manVodCatLayout.setVisibility(View.INVISIBLE);
        manSeriesCatLayout.setVisibility(View.INVISIBLE);

        manTVCheckbox = findViewById(R.id.cat_tv_checkbox);
        manVodCheckbox = findViewById(R.id.cat_vod_checkbox);
        manSeriesCheckbox = findViewById(R.id.cat_series_checkbox);

        // Toggles every live category at once. When checked (nothing hidden), it unchecks and
        // hides every listed category on a worker task. When unchecked, it becomes checked and this
        // server's rows are removed here, which unhides everything. The adapter is notified only
        // when it exists.
        manTvCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read from the shared Constants field on every tap, so each tap
                // chooses between the Stalker tables and the player tables.
                if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                    if (manTVCheckbox.isChecked()) {
                        manTVCheckbox.setChecked(false);
                        // Tasks started with execute() share AsyncTask's serial executor, so a
                        // bulk hide started while getCategoriesInfoTask is still running waits for
                        // it to finish.
                        new manTvCategoriesTask().execute();
                    } else {
                        manTVCheckbox.setChecked(true);
                        // Both the list view and the Stalker adapter must exist. Before loading
                        // ends the checkbox still turns checked, but no rows are removed.
                        if (tvListIs != null && stalkerTvCatAdapter != null) {
                            CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                            // Removing this server's rows is the whole "show all" action; no rows
                            // need to be written.
                            deleteServerCats(catDatabase, tvList, "cattable");
                            stalkerTvCatAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (manTVCheckbox.isChecked()) {
                        manTVCheckbox.setChecked(false);
                        // The bulk insert runs on a worker thread, and the checkbox is already
                        // unchecked when the task starts.
                        new manTvPlayerCategoriesTask().execute();
                    } else {
                        manTVCheckbox.setChecked(true);
                        // Same guard as in Stalker mode, here tested against the player adapter.
                        if (tvListIs != null && tvCatAdapter != null) {
                            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(HideCatActivity.this);
                            deleteServerCats(playerCatDatabase, tvList, "catptable");
                            tvCatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Same toggle as the live row, applied to movieList and to movietable or movieptable.
        manVodCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                    if (manVodCheckbox.isChecked()) {
                        manVodCheckbox.setChecked(false);
                        new manVodCategoriesTask().execute();
                    } else {
                        manVodCheckbox.setChecked(true);
                        if (moviesListIs != null && stalkerVodCatAdapter != null) {
                            CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                            deleteServerCats(catDatabase, movieList, "movietable");
                            stalkerVodCatAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (manVodCheckbox.isChecked()) {
                        manVodCheckbox.setChecked(false);
                        new manVodPlayerCategoriesTask().execute();
                    } else {
                        manVodCheckbox.setChecked(true);
                        if (moviesListIs != null && vodCatAdapter != null) {
                            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(HideCatActivity.this);
                            deleteServerCats(playerCatDatabase, movieList, "movieptable");
                            vodCatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Same toggle as the live row, applied to seriesList and to seriestable or seriesptable.
        manSeriesCatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
                    if (manSeriesCheckbox.isChecked()) {
                        manSeriesCheckbox.setChecked(false);
                        new manSeriesCategoriesTask().execute();
                    } else {
                        manSeriesCheckbox.setChecked(true);
                        if (tvSeriesListIs != null && stalkerSeriesCatAdapter != null) {
                            CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                            deleteServerCats(catDatabase, seriesList, "seriestable");
                            stalkerSeriesCatAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    if (manSeriesCheckbox.isChecked()) {
                        manSeriesCheckbox.setChecked(false);
                        new manSeriesPlayerCategoriesTask().execute();
                    } else {
                        manSeriesCheckbox.setChecked(true);
                        if (tvSeriesListIs != null && seriesCatAdapter != null) {
                            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(HideCatActivity.this);
                            deleteServerCats(playerCatDatabase, seriesList, "seriesptable");
                            seriesCatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Found after the toggle listeners are set; this is harmless because those listeners test
        // these fields for null at click time, not now.
        tvListIs = findViewById(R.id.tv_list_is);
        moviesListIs = findViewById(R.id.movies_list_is);
        tvSeriesListIs = findViewById(R.id.tvseries_list_is);

        // Sets the D-pad focus order so a remote's arrow keys move right from live to movies to
        // series and left back again.
        tvListIs.setNextFocusRightId(R.id.movies_list_is);
        moviesListIs.setNextFocusRightId(R.id.tvseries_list_is);
        tvSeriesListIs.setNextFocusLeftId(R.id.movies_list_is);
        moviesListIs.setNextFocusLeftId(R.id.tv_list_is);

        // Emptied before loading starts; each player-API response also clears its own list before
        // it fills it.
        tvList.clear();
        movieList.clear();
        seriesList.clear();

        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            // Stalker categories need an authenticated session
            if (StalkerThread.getAuth() == null) {
                Toast.makeText(this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
            } else {
                // Loads all three Stalker lists in one background pass and builds the adapters
                // when it finishes.
                new getCategoriesInfoTask().execute();
            }
        } else {
            Log.d(TAG, "onCreate: load player categories");
            // Starts the live, then VOD, then series chain. The lists appear only after all three
            // responses have been parsed without error.
            loadTvCategories();
        }

        // If no category of a type is hidden, check its "all" checkbox
        if (Constants.checkStalkerOrM3U.equals(Constants.STALKER)) {
            // Runs straight away, while the load is still pending, so the checkbox state comes
            // from rows already stored and not from the lists being fetched.
            CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
            Vector<String> stalkerTvCats = catDatabase.getCategoryData("cattable");
            Vector<String> stalkerMovieCats = catDatabase.getCategoryData("movietable");
            Vector<String> stalkerSeriesCats = catDatabase.getCategoryData("seriestable");

            if (stalkerTvCats != null) {
                // Only a non-null, empty result checks the box. A null result, or any stored row,
                // leaves the box as the layout set it.
                if (stalkerTvCats.isEmpty()) {
                    manTVCheckbox.setChecked(true);
                }
            }
            if (stalkerMovieCats != null) {
                if (stalkerMovieCats.isEmpty()) {
                    manVodCheckbox.setChecked(true);
                }
            }
            if (stalkerSeriesCats != null) {
                if (stalkerSeriesCats.isEmpty()) {
                    manSeriesCheckbox.setChecked(true);
                }
            }
        } else {
            // Same check as in Stalker mode, run against the three player-API tables.
            PlayerCatDatabase playerCatDatabase = new PlayerCatDatabase(HideCatActivity.this);
            Vector<String> playTvCats = playerCatDatabase.getCategoryData("catptable");
            Vector<String> playerMovieCats = playerCatDatabase.getCategoryData("movieptable");
            Vector<String> playerSeriesCats = playerCatDatabase.getCategoryData("seriesptable");

            if (playTvCats != null) {
                if (playTvCats.isEmpty()) {
                    manTVCheckbox.setChecked(true);
                }
            }
            if (playerMovieCats != null) {
                if (playerMovieCats.isEmpty()) {
                    manVodCheckbox.setChecked(true);
                }
            }
            if (playerSeriesCats != null) {
                if (playerSeriesCats.isEmpty()) {
                    manSeriesCheckbox.setChecked(true);
                }
            }
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Builds the three player-API adapters over the filled lists and wires the row taps. It is
     * called only from the series response, so all three lists are complete by then. Rows use the
     * _tv layout on a smart TV, text_item24 on tablets and _mobile otherwise. One
     * PlayerCatDatabase instance serves all three listeners. Any exception skips the rest of the
     * method, including revealing the toggle rows.
     */
    private void managePlayerCategories() {
        try {
            PlayerCatDatabase catDatabase = new PlayerCatDatabase(HideCatActivity.this);

            // Check if it is running on a SmartTV
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                // The adapter receives the tvList field itself, so later changes to that vector
                // appear after notifyDataSetChanged.
                tvCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_tv, tvList, "live");
            } else {
                if (tabletSize) {
                    tvCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24, tvList, "live");
                } else {
                    tvCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_mobile, tvList, "live");
                }
            }

            tvListIs.setAdapter(tvCatAdapter);
            // A tap flips the checkbox inside the tapped row. A checked row, which is shown,
            // becomes hidden and gets a row inserted; an unchecked row becomes shown and its row
            // is deleted. For example, server "Alpha" and category "News" give the key
            // "AlphaNews", since no separator is added.
            tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The checkbox text is taken as the category name, so the key written here
                        // matches the keys that deleteServerCats builds from tvList.
                        CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            // One hidden category means not all are shown, so the live toggle is
                            // cleared. Unhiding a category does not check the toggle again.
                            manTVCheckbox.setChecked(false);
                            catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "catptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "catptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Check if it is running on a SmartTV
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                // Same device-based choice of row layout, used for the movie list.
                vodCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_tv, movieList, "vod");
            } else {
                if (tabletSize) {
                    vodCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24, movieList, "vod");
                } else {
                    vodCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_mobile, movieList, "vod");
                }
            }

            moviesListIs.setAdapter(vodCatAdapter);
            // Same tap rule for movies, writing to movieptable and clearing the VOD toggle when a
            // category is hidden.
            moviesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            manVodCheckbox.setChecked(false);
                            catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "movieptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "movieptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Check if it is running on a SmartTV
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
                // Same device-based choice of row layout, used for the series list.
                seriesCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_tv, seriesList, "series");
            } else {
                if (tabletSize) {
                    seriesCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24, seriesList, "series");
                } else {
                    seriesCatAdapter = new PlayerHideCatAdapter(this, R.layout.text_item24_mobile, seriesList, "series");
                }
            }

            tvSeriesListIs.setAdapter(seriesCatAdapter);
            // Same tap rule for series, writing to seriesptable and clearing the series toggle
            // when a category is hidden.
            tvSeriesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                        if (checkBox.isChecked()) {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                            manSeriesCheckbox.setChecked(false);
                            catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "seriesptable");
                        } else {
                            Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(true);
                            catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "seriesptable");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Reached only after all three adapters are set, which is what lets the toggle
            // handlers pass their adapter checks.
            manTvCatLayout.setVisibility(View.VISIBLE);
            manVodCatLayout.setVisibility(View.VISIBLE);
            manSeriesCatLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes this server's key for each listed name from the given table, using the same
     * server-name-plus-category key that the taps write. A null list returns at once and an empty
     * list deletes nothing. The first exception ends the loop and leaves the later names
     * untouched.
     */
    private void deleteServerCats(CatDatabase db, Vector<String> list, String table) {
        if (list == null) return;
        try {
            for (String name : list) {
                db.deleteCategory(Constants.connectedServerName + name, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loop for the player-API database type; the two overloads differ only in the type of the
     * db parameter.
     */
    private void deleteServerCats(PlayerCatDatabase db, Vector<String> list, String table) {
        if (list == null) return;
        try {
            for (String name : list) {
                db.deleteCategory(Constants.connectedServerName + name, table);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a player-API request was made. Stopping it keeps Volley from
        // dispatching the remaining stages after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////// load tv categories -----> movies -----> series ----> finally manage all the data

    private void loadTvCategories() {
        try {
            // Each load method builds a fresh map. Only the action value differs between them:
            // get_live_categories here, then get_vod_categories and get_series_categories.
            paramHash = new HashMap<>();
            paramHash.clear();
            paramHash.put("username", Constants.ServerUserName);
            paramHash.put("password", Constants.ServerPassword);
            paramHash.put("action", "get_live_categories");
            getTvCategoriesVolley();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the live response, after tvList is filled. Replacing paramHash at this point
     * cannot affect the live request, because it has already been answered.
     */
    private void loadVodCategories() {
        paramHash = new HashMap<>();
        paramHash.clear();
        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_vod_categories");
        getMovieCategoriesVolley();
    }

    /**
     * Called from the VOD response. Its request goes to Constants.seriesCatDataURL rather than
     * playerApiURL.
     */
    private void loadSeriesCategories() {
        paramHash = new HashMap<>();
        paramHash.clear();
        paramHash.put("username", Constants.ServerUserName);
        paramHash.put("password", Constants.ServerPassword);
        paramHash.put("action", "get_series_categories");
        getTvSeriesCategoriesVolley();
    }

    /**
     * POSTs the live-category request, then parses the body as a JSON array and keeps each
     * element's category_name in order. For example,
     * [{"category_name":"News"},{"category_name":"Sports"}] leaves tvList as [News, Sports] and
     * then starts the VOD load. A Volley error only logs, and the chain stops there.
     */
    private void getTvCategoriesVolley() {
        // Created lazily here and reused by the two later stages.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared first, so the list holds only the names from this response.
                            tvList.clear();

                            // Any response that is not a JSON array throws here; the catch then
                            // ends the chain and no adapters are built.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws if an element has no category_name, which
                                // leaves the list partly filled and stops the chain.
                                tvList.add(jsonObject.getString("category_name"));
                            }

                            // The next stage starts only from here, which keeps the three requests
                            // strictly in sequence and means paramHash always holds the current
                            // action.
                            loadVodCategories();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Copies paramHash when the body is built. A null map gives null, which Volley
                // sends as no form fields.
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
                Map<String, String> headers = new HashMap<String, String>();
                // Marks the body as form-encoded, matching the key-value pairs that getParams
                // returns.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // Uses a 10000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not cached, so every visit fetches fresh categories.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Same request shape for the VOD stage. Success fills movieList and starts the series stage,
     * while an error only logs.
     */
    private void getMovieCategoriesVolley() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.playerApiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared first, so the list holds only the names from this response.
                            movieList.clear();

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // An element without category_name throws here and ends the chain
                                // with movieList partly filled.
                                movieList.add(jsonObject.getString("category_name"));
                            }

                            // The series stage starts only after movieList is complete.
                            loadSeriesCategories();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Final stage of the chain, posting to seriesCatDataURL. On success all three lists are
     * complete, and managePlayerCategories attaches them.
     */
    private void getTvSeriesCategoriesVolley() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Cleared first, so the list holds only the names from this response.
                            seriesList.clear();

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                seriesList.add(jsonObject.getString("category_name"));
                            }

                            // Logs the three list sizes just before the adapters are built.
                            Log.d(TAG, "onCreate: " + tvList.size());
                            Log.d(TAG, "onCreate: " + movieList.size());
                            Log.d(TAG, "onCreate: " + seriesList.size());

                            // The only place where the player-API adapters are created.
                            managePlayerCategories();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the three Stalker category lists on a worker thread, using the mac, host and auth held
     * by StalkerThread, then builds the adapters and row listeners on the UI thread. It is started
     * only when StalkerThread.getAuth() is not null.
     */
    public class getCategoriesInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Assigns the returned vectors to the fields, replacing the ones cleared in
                // onCreate. If a call throws, that list and every later one keep their previous,
                // empty vectors.
                tvList = StalkerProtocol.getGenresString(
                        StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());

                movieList = StalkerProtocol.getVodCategoryString(
                        StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());

                seriesList = StalkerProtocol.getTvSeriesCategoryString(
                        StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is not used; onPostExecute works from the fields.
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // One CatDatabase instance serves the three tap listeners below.
                CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                // Stalker lists always use the text_item24 row layout, whatever the device type.
                stalkerTvCatAdapter = new HideCatAdapter
                        (HideCatActivity.this, R.layout.text_item24, tvList, "live");
                tvListIs.setAdapter(stalkerTvCatAdapter);
                // Same tap rule as the player lists: a hidden category is written to cattable with
                // the server-name prefix and clears the live toggle, and an unhidden one is
                // deleted.
                tvListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                            if (checkBox.isChecked()) {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                manTVCheckbox.setChecked(false);
                                catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "cattable");
                            } else {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true);
                                catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "cattable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                stalkerVodCatAdapter = new HideCatAdapter
                        (HideCatActivity.this, R.layout.text_item24, movieList, "vod");
                moviesListIs.setAdapter(stalkerVodCatAdapter);
                // Same tap rule for movies, writing to movietable and clearing the VOD toggle when
                // a category is hidden.
                moviesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                            if (checkBox.isChecked()) {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                manVodCheckbox.setChecked(false);
                                catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "movietable");
                            } else {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true);
                                catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "movietable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                stalkerSeriesCatAdapter = new HideCatAdapter
                        (HideCatActivity.this, R.layout.text_item24, seriesList, "series");
                tvSeriesListIs.setAdapter(stalkerSeriesCatAdapter);
                // Same tap rule for series, writing to seriestable and clearing the series toggle
                // when a category is hidden.
                tvSeriesListIs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            CheckBox checkBox = view.findViewById(R.id.cat_checkbox);
                            if (checkBox.isChecked()) {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(false);
                                manSeriesCheckbox.setChecked(false);
                                catDatabase.insertCatData(Constants.connectedServerName + checkBox.getText().toString(), "seriestable");
                            } else {
                                Toast.makeText(HideCatActivity.this, checkBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                checkBox.setChecked(true);
                                catDatabase.deleteCategory(Constants.connectedServerName + checkBox.getText().toString(), "seriestable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Showing the toggle rows only now, after the adapters exist, lets their handlers
                // pass the adapter checks.
                manTvCatLayout.setVisibility(View.VISIBLE);
                manVodCatLayout.setVisibility(View.VISIBLE);
                manSeriesCatLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides every live Stalker category. It removes this server's rows from cattable, then writes one row per listed
     * category, with the progress indicator shown meanwhile. It does nothing unless the Stalker
     * adapter exists, which means the lists have loaded.
     */
    public class manTvCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts; onPostExecute hides the indicator
            // again.
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Checked on the worker thread. If the adapter is still null, nothing is written,
                // but onPostExecute runs anyway.
                if (tvListIs != null && stalkerTvCatAdapter != null) {
                    CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                    // Removing this server's rows first means each category ends up stored once,
                    // even if some were already hidden.
                    deleteServerCats(catDatabase, tvList, "cattable");

                    // With an empty list only the delete pass runs. For example, tvList [News,
                    // Sports] on server "Alpha" leaves the rows AlphaNews and AlphaSports in
                    // cattable.
                    if (tvList != null && !tvList.isEmpty()) {
                        Iterator<String> sIter = tvList.iterator();
                        while (sIter.hasNext()) {
                            String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "cattable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Runs on the UI thread after every write has finished, so the list is redrawn
                // against the new stored state.
                stalkerTvCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides every VOD Stalker category in movietable, following the same remove-then-insert
     * rule.
     */
    public class manVodCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress indicator for the length of the bulk write.
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (moviesListIs != null && stalkerVodCatAdapter != null) {
                    CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                    // Deletes this server's movie rows before writing, so each name is stored only
                    // once even if some were already hidden.
                    deleteServerCats(catDatabase, movieList, "movietable");

                    if (movieList != null && !movieList.isEmpty()) {
                        Iterator<String> sIter = (Iterator<String>) movieList.iterator();
                        while (sIter.hasNext()) {
                            final String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "movietable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Refreshes the movie list on the UI thread once the writes are done, then hides
                // the indicator.
                stalkerVodCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides every series Stalker category in seriestable, following the same remove-then-insert
     * rule.
     */
    public class manSeriesCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress indicator for the length of the bulk write.
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (tvSeriesListIs != null && stalkerSeriesCatAdapter != null) {
                    CatDatabase catDatabase = new CatDatabase(HideCatActivity.this);
                    // Deletes this server's series rows before writing, so each name is stored
                    // only once.
                    deleteServerCats(catDatabase, seriesList, "seriestable");

                    if (seriesList != null && !seriesList.isEmpty()) {
                        Iterator<String> sIter = (Iterator<String>) seriesList.iterator();
                        while (sIter.hasNext()) {
                            final String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "seriestable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Refreshes the series list on the UI thread once the writes are done, then hides
                // the indicator.
                stalkerSeriesCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Player-API counterpart of manTvCategoriesTask. It hides every live category by first
     * deleting this server's catptable rows and then inserting one row per tvList name, with the
     * progress indicator shown meanwhile. Nothing is written unless tvCatAdapter exists.
     */
    public class manTvPlayerCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Both the list view and the player adapter must be set, which happens only at the
                // end of the three-stage chain.
                if (tvListIs != null && tvCatAdapter != null) {
                    PlayerCatDatabase catDatabase = new PlayerCatDatabase(HideCatActivity.this);
                    // Removing this server's rows before inserting keeps one row per category.
                    deleteServerCats(catDatabase, tvList, "catptable");

                    if (tvList != null && !tvList.isEmpty()) {
                        Iterator<String> sIter = tvList.iterator();
                        while (sIter.hasNext()) {
                            String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "catptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // The adapter refresh and the hiding of the indicator run on the UI thread once
                // the worker has finished.
                tvCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * VOD counterpart of the player bulk hide. It rewrites this server's movieptable rows from
     * movieList, deleting first and then inserting one row per name.
     */
    public class manVodPlayerCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Writes only once vodCatAdapter exists, that is, after managePlayerCategories has
                // run.
                if (moviesListIs != null && vodCatAdapter != null) {
                    PlayerCatDatabase catDatabase = new PlayerCatDatabase(HideCatActivity.this);
                    deleteServerCats(catDatabase, movieList, "movieptable");

                    if (movieList != null && !movieList.isEmpty()) {
                        Iterator<String> sIter = (Iterator<String>) movieList.iterator();
                        while (sIter.hasNext()) {
                            final String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "movieptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Refreshes the movie list after the writes and hides the indicator.
                vodCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Series counterpart of the player bulk hide. It rewrites this server's seriesptable rows from
     * seriesList, deleting first and then inserting one row per name.
     */
    public class manSeriesPlayerCategoriesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Writes only once seriesCatAdapter exists, that is, after managePlayerCategories
                // has run.
                if (tvSeriesListIs != null && seriesCatAdapter != null) {
                    PlayerCatDatabase catDatabase = new PlayerCatDatabase(HideCatActivity.this);
                    deleteServerCats(catDatabase, seriesList, "seriesptable");

                    if (seriesList != null && !seriesList.isEmpty()) {
                        Iterator<String> sIter = (Iterator<String>) seriesList.iterator();
                        while (sIter.hasNext()) {
                            final String nextStr = sIter.next();
                            catDatabase.insertCatData(Constants.connectedServerName + nextStr, "seriesptable");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String res) {
            try {
                // Refreshes the series list after the writes and hides the indicator.
                seriesCatAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
