/*
 * Shows a screen of TV series with a category column on the left, a poster grid on the right, a
 * preview panel, a clock and an "x / y" position counter. Choosing a category row refills the
 * shared currentChannels vector from ChannelManager1, the favorite store or the history store,
 * then tells the grid adapter to redraw. Highlighting a grid item posts a get_series_info request,
 * and its answer fills the preview panel. A tap opens TvSeriesM3uDetailActivity for a result, and
 * onActivityResult rebuilds the favorites view or the shared favorite id list on return. A long
 * press opens a dialog that removes a series from history, or adds it to or removes it from
 * favorites, while the onLongClick flag stops the tap handler from also opening the details.
 * Favorite and history entries are stored as Constants.ServerName followed by the series id, and
 * are turned back into series through TvSeriesChannels.seriesStreamIdMap.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.CustomMobileArrayAdapter;
import com.s9h.megatv.Adapter.TvSeriesOneAdapter;
import com.s9h.megatv.Adapter.TvSeriesOneSeasonAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.SeasonChannels;
import com.s9h.megatv.Models.TvSeriesCategory;
import com.s9h.megatv.Models.TvSeriesChannels;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are read and written from view callbacks and Volley listeners, which Volley delivers
 * on the main thread, so no locking is used.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    public static final String DATE_FORMAT = "d/M/yyyy";
    private static final String TAG = "TvSeriesMobileActivity";
    ListView catsList;
    GridView chanList;
    TvSeriesOneAdapter seriesAdapter;
    /**
     * Denominator of the "x / y" counter. It is recomputed from currentChannels.size() after every
     * refill of the list, while moving the highlight only changes selChannelPos.
     */
    int totalCategoryItems;
    Utils checkUtils;
    /**
     * Set in onDestroy. The clock runnable checks it before it reposts itself, so the 20-second
     * refresh loop ends with the activity.
     */
    boolean destroying;
    TextView channelsCountTv;
    /**
     * Together with favoriteClicked, records which special view the grid shows. When both are
     * false the grid holds all series, one category or search results. The long-press handler and
     * onActivityResult branch on these two flags.
     */
    boolean historyClicked = false;
    /**
     * Rows shown by the grid. The adapter is built over this vector, and every view change clears
     * and refills it in place before calling notifyDataSetChanged. Grid positions from the click,
     * long-click and selection listeners index straight into it.
     */
    Vector<TvSeriesChannels> currentChannels = new Vector<>();
    /**
     * History store, read in reverse order to build the history view and written to by the history
     * dialog's delete button.
     */
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    TvSeriesOneSeasonAdapter tvSeriesSeasonAdapter;
    /**
     * Season keys shown in the season picker of getSeriesInfoVolley. It is cleared and refilled
     * from ChannelManager1.seasonChannelsHashMap each time the picker opens.
     */
    Vector<String> seasonsList = new Vector<>();
    /**
     * True from a long press until a dialog button or a highlight change in the category column
     * resets it. While it is set, a tap on a grid item is ignored.
     */
    boolean onLongClick = false;
    boolean favoriteClicked = false;
    /**
     * Series id captured when the favorite dialog is built. The dialog's OK handler reads it
     * later, when the button is tapped.
     */
    String selectedSeriesStreamId = "";
    String seriesStreamId = "";
    /**
     * Static, so the first instance that finds it null creates it and every later instance reuses
     * the same store.
     */
    static PlayerFavoriteDB fav;
    /**
     * 1-based position shown before the slash. A refill of the list resets it to 1, and a grid
     * highlight sets it to position + 1.
     */
    int selChannelPos = 0;
    /**
     * Read from the R.bool.isTablet resource. It picks the window flags in onCreate and whether
     * dismissing the season picker hides the action bar again.
     */
    boolean tabletSize;
    /**
     * Filled from the default display in onCreate. showSearchDialog passes its densityDpi on, so
     * that method needs onCreate to have run first.
     */
    DisplayMetrics metrics;
    /**
     * Form fields for the latest get_series_info request. Each grid highlight replaces the map
     * rather than editing it, so a queued preview request can tell by identity whether it is still
     * the newest one.
     */
    HashMap<String, String> paramHash;
    /**
     * Created on first use by showSelectedSeriesInfoVolley and stopped in onDestroy.
     */
    RequestQueue seriesInfoQueue;
    /**
     * These fields hold the details of the last parsed get_series_info answer, with each missing
     * key stored as "n/a". getSeriesInfoVolley forwards them as extras to the detail screen.
     */
    String youtubeTrailer = "";
    String seriesName = "";
    String seriesImage = "";
    String seriesGenre = "";
    String seriesPlot = "";
    String seriesCast = "";
    String seriesDirector = "";
    String releaseDate = "";
    String seriesRating = "";
    String coverBack = "";
    RelativeLayout mainBack;
    LinearLayout searchDialog;
    ImageButton searchButton;
    EditText searchET;

    TextView vodDateTv;
    /**
     * Clock updater. It writes the time, a bar, then the weekday, day, month name and year, using
     * the device's default locale. It then reposts itself on a new Handler every 20000 ms until
     * destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                // The first run comes from onCreate after vodDateTv is assigned. The null check
                // covers the case where that lookup failed.
                if (vodDateTv != null)
                    vodDateTv.setText(sdf.format(c.getTime()) + " | " + sdfDate.format(c.getTime()));
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                // Any failure is only logged, and the runnable is not reposted in that case, so
                // the clock stops updating.
                Log.d("Tomo", "Exception in setTime");
            }
        }
    };
    /**
     * Preview panel views, looked up once by init and written by the preview response handler.
     */
    TextView movieName, genre, age, year, length, director, actors, description;
    RatingBar ratingBar;
    ImageView poster;

    /**
     * The order of steps matters here. The layout comes before every findViewById, init comes
     * before any preview reply can arrive, the favorite store comes before
     * updateFavouriteSeriesIdsList, and the grid adapter exists before any listener calls
     * notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics=new DisplayMetrics();
        // Fills metrics with the real display size and density. They are logged below and used
        // later for the smart-TV check in showSearchDialog.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);

        setContentView(R.layout.activity_tv_series_mobile);

        // Tablets keep the screen on, go fullscreen and hide both action bars. Other devices only
        // get the fullscreen and keep-screen-on flags.
        if(tabletSize) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            // getActionBar returns the framework action bar, which can be null under an AppCompat
            // theme, hence the null check.
            ActionBar actionBar = getActionBar();
            if(actionBar!=null)
                actionBar.hide();

            HomeActivity.hideActionBar(TvSeriesMobileActivity.this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously. While it loads, or if it fails, the
            // layout shows the flat settings color instead, and onLoadCleared leaves whatever
            // background was last set.
            Glide.with(TvSeriesMobileActivity.this)
                    .load(R.drawable.home_bg_v1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }
                        @Override public void onLoadStarted(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                        }
                        @Override public void onLoadFailed(Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                        }
                        @Override public void onLoadCleared(Drawable placeholder) {}
                    });
        }catch (Exception e){
            // mainBack is assigned before the Glide call starts, so this fallback can still color
            // it if Glide throws.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Binds the preview views before anything can trigger a series-info reply that writes to
        // them.
        init();

        checkUtils = new Utils();

        currentChannels.clear();

        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // Created only when no earlier instance has made it. A later instance keeps the store
        // built with the first instance's context.
        if (fav == null) {
            fav = new PlayerFavoriteDB(this);
        }

        // "no" fills the shared favSeriesIdsList without redrawing, because seriesAdapter has not
        // been created yet at this point.
        updateFavouriteSeriesIdsList("no");

        // Keeps the soft keyboard hidden when the screen opens, even though a search field is part
        // of the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Draws the clock once right away, then hands off to setDateTime for the 20-second
        // refreshes.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(sdf.format(c.getTime()) + " | " + sdfDate.format(c.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Returns false for every key, so back and all other keys go on to the grid's own handling
        // and to onKeyDown.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
        });

        // Links D-pad focus both ways: right from the category column enters the grid, and left
        // from the grid goes back.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        // The click handler below reads rows 0, 1 and 2 as all series, favorites and history. Rows
        // from 3 onward map to tvSeriesCategories at index position - 3.
        catsList.setAdapter(new CustomMobileArrayAdapter(this, ChannelManager1.getSeriesCatString(this)));
        catsList.requestFocus();
        catsList.setSelection(0);

        currentChannels.clear();
        // The screen opens on all series, sorted newest first like the "all" row, before any
        // category has been clicked.
        currentChannels.addAll(ChannelManager1.getAllSeries());

        // Newest series first
        final Comparator<TvSeriesChannels> newestFirst = new Comparator<TvSeriesChannels>() {
            @Override
            public int compare(TvSeriesChannels lhs, TvSeriesChannels rhs) {
                int exitCode = 0;
                // The added date is expected in the form month-day-year followed by the
                // time, such as "03-15-2021 08:30:00". A missing date or any other form
                // sorts after the dated entries.
                final DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
                Date lhsDate = null;
                Date rhsDate = null;
                try {
                    if (lhs.getSeriesAdded() != null)
                        lhsDate = format.parse(lhs.getSeriesAdded());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (rhs.getSeriesAdded() != null)
                        rhsDate = format.parse(rhs.getSeriesAdded());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When both dates parse, the later date sorts first, because rhs is compared to
                // lhs. If lhs was added after rhs, rhs.compareTo(lhs) is negative and lhs goes
                // first.
                if (lhsDate != null && rhsDate != null)
                    exitCode = rhsDate.compareTo(lhsDate);
                else
                    exitCode = (lhsDate == null ? 1 : 0) - (rhsDate == null ? 1 : 0);
                return exitCode;
            }
        };
        Collections.sort(currentChannels, newestFirst);


        seriesAdapter = new TvSeriesOneAdapter(this, R.layout.category_text_item96, currentChannels);
        // Taken after the sort, which does not change the count.
        totalCategoryItems = currentChannels.size();

        seriesAdapter.notifyDataSetChanged();
        chanList.setAdapter(seriesAdapter);

        // Rebuilds currentChannels for the chosen row, sets the two view flags, redraws the grid
        // and moves to the first item, then resets the counter. An exception part way through
        // leaves the list as far as it got.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    currentChannels.clear();
                    // Row 0 shows every series from ChannelManager1, sorted newest first.
                    if (position == 0) {
                        historyClicked = false;
                        favoriteClicked = false;
                        currentChannels.addAll(ChannelManager1.getAllSeries());

                        Collections.sort(currentChannels, newestFirst);

                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (position == 1) {

                        // Row 1 builds the favorites view from the favorite store. The same pass
                        // also rebuilds the shared favSeriesIdsList from the same entries.
                        ChannelManager1.favSeriesIdsList.clear();
                        historyClicked = false;
                        favoriteClicked = true;
                        for (String channel : fav.allSeriesChannels()) {
                            try {
                                // Only entries that begin with this server's prefix are used. The
                                // rest of the entry is the series id, which is looked up in
                                // seriesStreamIdMap, and ids that are no longer in the map are
                                // skipped. With prefix P, the entry P123 looks up id 123.
                                if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())));
                                    ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())).getSeriesId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);

                    } else if (position == 2) {

                        historyClicked = true;
                        favoriteClicked = false;

                        // Row 2 walks the stored history from last to first, so the entry that
                        // allSeriesHistory returns last is shown first. Entries are matched by the
                        // same prefix rule as favorites.
                        Vector<String> uids = playerMoviesSeriesHistoryDB.allSeriesHistory();

                        for (int i = uids.size() - 1; i >= 0; i--) {
                            String channel = uids.get(i);
                            try {
                                if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);

                    } else {

                        historyClicked = false;
                        favoriteClicked = false;

                        // Rows from 3 onward are server categories. Row 3 reads tvSeriesCategories
                        // index 0, and that category's channels are sorted newest first.
                        TvSeriesCategory category = ChannelManager1.tvSeriesCategories.get(position - 3);

                        currentChannels.addAll(category.getChannels());

                        Collections.sort(currentChannels, newestFirst);

                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    }

                    try {
                        // The counter restarts at 1 for every refill, so an empty list shows "1 /
                        // 0".
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null)
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Moving the highlight in the category column clears onLongClick. This is a second way out
        // of the state a long press sets, alongside the dialog buttons.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onLongClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A tap opens the detail screen for the tapped series, unless a long press has just opened
        // a dialog.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                try {
                    // The long-click handler returns false, so a tap can still follow a long
                    // press. This early return is what stops that tap.
                    if (onLongClick) {
                        return;
                    }
                    // Passes the list item's own name, cover, release date, rating, trailer and
                    // id, so the detail screen opens without waiting for get_series_info.
                    TvSeriesChannels currentCh = currentChannels.get(mPosition);
                    Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesM3uDetailActivity.class);
                    intent.putExtra("seriesName",currentCh.getName());
                    intent.putExtra("seriesImage",currentCh.getCover());
                    intent.putExtra("releaseDate",currentCh.getReleaseDate());
                    intent.putExtra("seriesRating",currentCh.getRating());
                    intent.putExtra("youtube",currentCh.getYoutubeTrailer());
                    intent.putExtra("series_stream_id",currentCh.getSeriesId());
                    // Request code 7274 is the value onActivityResult checks for before refreshing
                    // favorites.
                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Picks a dialog from the current view. The history view offers removal from history, the
        // favorites view offers removal from favorites, and any other view offers adding to or
        // removing from favorites based on the store's current contents.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before either dialog opens, and reset only by the dialog buttons or a
                // category highlight change.
                onLongClick = true;

                if (historyClicked) {
                    final TvSeriesChannels curCh = currentChannels.get(position);

                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(TvSeriesMobileActivity.this);

                        final View historyView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(historyView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView text = (TextView) historyView.findViewById(R.id.history_text);
                        Button yesButton = historyView.findViewById(R.id.dialog_yes);
                        Button noButton = historyView.findViewById(R.id.dialog_no);

                        // Not cancelable, so the dialog closes only through its buttons, and each
                        // button resets onLongClick. A back press or a tap outside therefore
                        // cannot leave the flag set.
                        historyDialog.setCancelable(false);
                        text.setText("Do you want to delete " + curCh.getName() + " from history?");

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Deletes the entry by the same server-prefixed key the
                                    // history view reads. It then rebuilds the history view in the
                                    // same reversed order that the category click uses.
                                    playerMoviesSeriesHistoryDB.removeSeriesHistory(Constants.ServerName + curCh.getSeriesId());
                                    currentChannels.clear();
                                    Vector<String> uids = playerMoviesSeriesHistoryDB.allSeriesHistory();
                                    for (int i = uids.size() - 1; i >= 0; i--) {
                                        String channel = uids.get(i);
                                        try {
                                            if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    seriesAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    // Clears focus from the category column, so it does not hold
                                    // focus after the list changes.
                                    catsList.clearFocus();

                                    try {
                                        selChannelPos = 1;
                                        totalCategoryItems = currentChannels.size();
                                        if (channelsCountTv != null)
                                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Reset only after the delete succeeds. If an exception
                                    // occurs, the dialog stays open and the flag stays set.
                                    onLongClick = false;

                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        historyDialog.show();
                    }
                } else {

                    // Outside the history view, the same dialog layout serves both favorite
                    // removal and the add-or-remove toggle.
                    final TvSeriesChannels currentCh = currentChannels.get(position);

                    if (currentCh != null) {

                        final Dialog favDialog = new Dialog(TvSeriesMobileActivity.this);

                        final View favView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(favView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView text = favView.findViewById(R.id.fav_text);
                        Button okButton = favView.findViewById(R.id.dialog_okay);
                        Button cancelButton = favView.findViewById(R.id.dialog_cancel);

                        // Captured now, and read by the OK handler when it is tapped.
                        selectedSeriesStreamId = currentCh.getSeriesId();

                        // In the favorites view, OK always removes the series and then rebuilds
                        // both the visible list and the shared id list.
                        if (favoriteClicked) {
                            favDialog.setCancelable(false);
                            text.setText("Do you want to remove " + currentCh.getName() + " from Favorite?");
                            okButton.setText("Remove");
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // Removes the series by its server-prefixed key, then
                                        // refills the favorites view and favSeriesIdsList with the
                                        // same prefix and lookup rule used by the category click.
                                        fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        currentChannels.clear();

                                        ChannelManager1.favSeriesIdsList.clear();

                                        for (String channel : fav.allSeriesChannels()) {
                                            try {
                                                if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                                                    currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())));
                                                    ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())).getSeriesId());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }


                                        Log.d(TAG, "onClick: " + currentChannels.size());


                                        seriesAdapter.notifyDataSetChanged();

                                        chanList.invalidate();
                                        catsList.clearFocus();

                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                        try {
                                            selChannelPos = 1;
                                            totalCategoryItems = currentChannels.size();
                                            if (channelsCountTv != null)
                                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Placed outside the try block, so the flag is cleared and the
                                    // dialog closes even if the refresh throws.
                                    onLongClick = false;

                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favDialog.show();

                        } else {
                            favDialog.setCancelable(false);
                            // The label is chosen from the store's state when the dialog opens.
                            // The OK handler checks the store again when tapped and toggles based
                            // on that state.
                            if (fav.allSeriesChannels().contains(Constants.ServerName + selectedSeriesStreamId)) {
                                text.setText("Do you want to remove " + currentCh.getName() + " from Favourite?");
                                okButton.setText("Remove");
                            }
                            else {
                                text.setText("Do you want to add " + currentCh.getName() + " to Favourite?");
                                okButton.setText("Add");
                            }
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Toggles membership. A series already in the store is
                                    // removed, and any other series is added under its
                                    // server-prefixed key.
                                    if (fav.allSeriesChannels().contains(Constants.ServerName + selectedSeriesStreamId)) {
                                        fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        fav.addSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }

                                    // The visible list stays the same here, because this branch is
                                    // not the favorites view. "yes" rebuilds the shared favorite
                                    // id list and redraws the grid.
                                    updateFavouriteSeriesIdsList("yes");

                                    onLongClick = false;

                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favDialog.isShowing()) {
                                            favDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            favDialog.show();
                        }
                    }
                }
                // Returns false, leaving the long press unconsumed. The grid may still deliver an
                // item click afterwards, and the onLongClick flag is what stops that click from
                // opening the details.
                return false;
            }
        });

        // Fires as the highlight moves, for example with the D-pad. It drives both the preview
        // request and the counter.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    final TvSeriesChannels currentCh = currentChannels.get(position);

                    if (currentCh != null) {

                        try {

                            // paramHash is a shared field that the preview request captures when
                            // it is queued, so each selection replaces it with a fresh map.
                            paramHash = new HashMap<>();
                            paramHash.clear();
                            // These four form fields make up the whole get_series_info request.
                            // The server address and path come from Constants in the request
                            // itself.
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_series_info");
                            paramHash.put("series_id", currentCh.getSeriesId());
                            showSelectedSeriesInfoVolley();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        // The counter is 1-based, so highlighting position 4 of a 20-item list
                        // shows "5 / 20".
                        selChannelPos = position + 1;
                        if (channelsCountTv != null)
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Inline search field and button from the layout. showSearchDialog builds a separate
        // dialog with its own field.
        searchET = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs on the raw text and the query is trimmed afterwards. Text
                // of only spaces passes the check, trims to empty, and searchVod then leaves the
                // list unchanged.
                if (searchET != null && searchET.getText().toString().isEmpty()){
                    Toast.makeText(TvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                }else {
                    searchVod( searchET.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Fetches get_series_info for the highlighted series and fills the preview panel. The
     * RequestQueue is created on first use and reused. Keys missing from "info" are shown as "n/a", and age
     * and length are always blanked.
     */
    private void showSelectedSeriesInfoVolley() {
        // The queue is created once and reused for every highlight, which lets onDestroy stop this
        // one queue.
        if (seriesInfoQueue == null)
            seriesInfoQueue = Volley.newRequestQueue(this);
        RequestQueue requestQueue = seriesInfoQueue;
        // Captures this request's own parameter map, because paramHash may be replaced by later
        // highlights before the answer arrives.
        final HashMap<String, String> requestParams = paramHash;
        StringRequest request = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the highlight has moved on, paramHash now holds a newer map and this
                        // answer is dropped, so only the newest selection fills the panel. If A is
                        // highlighted and then B, A's reply finds B's map and returns without
                        // drawing.
                        if (requestParams != paramHash)
                            return;
                        try {
                            // A reply that is not a JSON object, or that has no "info" object,
                            // throws here and is caught below. In that case the panel keeps its
                            // previous contents.
                            JSONObject obj = new JSONObject(response);

                            JSONObject userinfoObject = obj.getJSONObject("info");

                            // Each field falls back to "n/a" when its key is absent. A key that is
                            // present but holds JSON null comes back from getString as the text
                            // "null".
                            if (userinfoObject.has("name")) {
                                seriesName = userinfoObject.getString("name");
                            } else {
                                seriesName = "n/a";
                            }
                            if (userinfoObject.has("cover")) {
                                seriesImage = userinfoObject.getString("cover");
                            } else {
                                seriesImage = "n/a";
                            }
                            if (userinfoObject.has("genre")) {
                                seriesGenre = userinfoObject.getString("genre");
                            } else {
                                seriesGenre = "n/a";
                            }
                            if (userinfoObject.has("plot")) {
                                seriesPlot = userinfoObject.getString("plot");
                            } else {
                                seriesPlot = "n/a";
                            }
                            if (userinfoObject.has("cast")) {
                                seriesCast = userinfoObject.getString("cast");
                            } else {
                                seriesCast = "n/a";
                            }
                            if (userinfoObject.has("rating")) {
                                seriesRating = userinfoObject.getString("rating");
                            } else {
                                seriesRating = "n/a";
                            }
                            if (userinfoObject.has("director")) {
                                seriesDirector = userinfoObject.getString("director");
                            } else {
                                seriesDirector = "n/a";
                            }
                            if (userinfoObject.has("releaseDate")) {
                                releaseDate = userinfoObject.getString("releaseDate");
                            } else {
                                releaseDate = "n/a";
                            }

                            try {
                                // A non-empty cover URL is loaded with the placeholder shown in
                                // the meantime, and fit() scales it to the poster view. An empty
                                // cover shows only the placeholder drawable.
                                if (seriesImage != null && !seriesImage.isEmpty()) {
                                    Picasso.with(TvSeriesMobileActivity.this).load(seriesImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                                }else {
                                    Picasso.with(TvSeriesMobileActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            movieName.setText(seriesName);
                            age.setText("");
                            genre.setText(seriesGenre);
                            year.setText(releaseDate);
                            length.setText("");
                            // Concatenating with "" turns the field into a String for setText.
                            director.setText("" + seriesDirector);
                            actors.setText("" + seriesCast);
                            description.setText(seriesPlot);

                            try {
                                Log.d(TAG, "onCreateView: " + seriesRating);
                                // The source rating is halved onto the bar, so "7.6" becomes 3.8.
                                // Null, the text "null", an empty string or "N/A" in any case set
                                // the bar to 0. Any other text that Float.parseFloat rejects is
                                // caught, leaving the bar's previous rating.
                                if (seriesRating != null && !seriesRating.equals("null") && !seriesRating.isEmpty()) {
                                    if(!seriesRating.equalsIgnoreCase("N/A")){
                                        float rating = Float.parseFloat(seriesRating) / 2;
                                        Log.d(TAG, "onCreateView: " + rating);
                                        ratingBar.setRating(rating);
                                    }else{
                                        ratingBar.setRating(0);}
                                } else {
                                    ratingBar.setRating(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, and the panel keeps the previous
                // series' details.
                Log.d(TAG, "Volley error" + " : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the copy comes from the
                // map captured at queue time, not from the current paramHash. Returning null sends
                // the POST without form fields.
                if (requestParams == null)
                    return null;

                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Sends the fields as a URL-encoded form, matching the key-value map from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The request is only queued here. Its listeners run later on the main thread, once the
        // activity has moved on from this call.
        requestQueue.add(request);

    }

    /**
     * Like the preview request, but it also reads the trailer, the backdrop and the episodes. It
     * then opens a season picker that leads into TvSeriesM3uDetailActivity.
     */
    private void getSeriesInfoVolley() {
        // Builds a new RequestQueue on each call instead of reusing seriesInfoQueue, so onDestroy
        // does not stop this queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            JSONObject userinfoObject = obj.getJSONObject("info");
                            // The trailer is read only here, not in the preview request. It
                            // becomes the "youtube" extra passed to the detail screen.
                            if (userinfoObject.has("youtube_trailer")) {
                                youtubeTrailer = userinfoObject.getString("youtube_trailer");
                            } else {
                                youtubeTrailer = "n/a";
                            }

                            if (userinfoObject.has("name")) {
                                seriesName = userinfoObject.getString("name");
                            } else {
                                seriesName = "n/a";
                            }
                            if (userinfoObject.has("cover")) {
                                seriesImage = userinfoObject.getString("cover");
                            } else {
                                seriesImage = "n/a";
                            }
                            if (userinfoObject.has("genre")) {
                                seriesGenre = userinfoObject.getString("genre");
                            } else {
                                seriesGenre = "n/a";
                            }
                            if (userinfoObject.has("plot")) {
                                seriesPlot = userinfoObject.getString("plot");
                            } else {
                                seriesPlot = "n/a";
                            }
                            if (userinfoObject.has("cast")) {
                                seriesCast = userinfoObject.getString("cast");
                            } else {
                                seriesCast = "n/a";
                            }
                            if (userinfoObject.has("rating")) {
                                seriesRating = userinfoObject.getString("rating");
                            } else {
                                seriesRating = "n/a";
                            }
                            if (userinfoObject.has("director")) {
                                seriesDirector = userinfoObject.getString("director");
                            } else {
                                seriesDirector = "n/a";
                            }
                            if (userinfoObject.has("releaseDate")) {
                                releaseDate = userinfoObject.getString("releaseDate");
                            } else {
                                releaseDate = "n/a";
                            }

                            try {
                                // Takes the first element of backdrop_path. A missing key, an
                                // empty array or a non-string first element all leave the text
                                // "null" for the detail screen.
                                if (userinfoObject.has("backdrop_path")) {
                                    JSONArray backDrop = userinfoObject.getJSONArray("backdrop_path");
                                    coverBack = (String) backDrop.get(0);
                                } else {
                                    coverBack = "null";
                                }
                            } catch (Exception e) {
                                coverBack = "null";
                                e.printStackTrace();
                            }

                            // Each key of "episodes" names a season and holds an array of episode
                            // objects. Each array is turned into a SeasonChannels and handed to
                            // ChannelManager1.updateSeasons under that key.
                            if (obj.has("episodes")) {
                                JSONObject episodes = obj.getJSONObject("episodes");

                                Iterator<String> it = episodes.keys();

                                while (it.hasNext()) {
                                    String season = it.next();

                                    JSONArray episodesArray = episodes.getJSONArray(season);
                                    SeasonChannels sc = new SeasonChannels();
                                    for (int j = 0; j < episodesArray.length(); j++) {
                                        EpisodeChannels epCh = EpisodeChannels.FROMJson(episodesArray.getJSONObject(j));
                                        sc.addEpisode(epCh);
                                    }
                                    ChannelManager1.updateSeasons(season, sc);
                                }

                                final Dialog seriesEpDialog = new Dialog(TvSeriesMobileActivity.this);

                                final View seasonView = getLayoutInflater().inflate(R.layout.series_season_listview, null);

                                ListView epListVew = (ListView) seasonView.findViewById(R.id.series_ep_listview);

                                seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                seriesEpDialog.setContentView(seasonView);
                                try {
                                    seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Dismissing the picker hides the action bar again on tablets, the
                                // same step onCreate takes for tablets.
                                seriesEpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (tabletSize) {
                                            HomeActivity.hideActionBar(TvSeriesMobileActivity.this);
                                        }
                                    }
                                });

                                // The picker rows are the integer keys of
                                // ChannelManager1.seasonChannelsHashMap, in that map's iteration
                                // order, turned into text.
                                seasonsList.clear();
                                for (int seasonInt : ChannelManager1.seasonChannelsHashMap.keySet()) {
                                    seasonsList.add(seasonInt + "");
                                }

                                tvSeriesSeasonAdapter = new TvSeriesOneSeasonAdapter(TvSeriesMobileActivity.this, seasonsList);
                                epListVew.setAdapter(tvSeriesSeasonAdapter);

                                epListVew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {

                                        try {
                                            // Reads the season number back from the row's text. A
                                            // row whose text is not an integer throws, the
                                            // exception is caught, and nothing opens.
                                            TextView tv = view.findViewById(R.id.episode_tv);
                                            int seasonNumIs = Integer.parseInt(tv.getText().toString().trim());
                                            Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesM3uDetailActivity.class);
                                            intent.putExtra("seriesName",seriesName);
                                            intent.putExtra("seriesImage",seriesImage);
                                            intent.putExtra("seriesGenre",seriesGenre);
                                            intent.putExtra("seriesPlot",seriesPlot);
                                            intent.putExtra("seriesCast",seriesCast);
                                            intent.putExtra("seriesDirector",seriesDirector);
                                            intent.putExtra("releaseDate",releaseDate);
                                            intent.putExtra("seriesRating",seriesRating);
                                            intent.putExtra("coverback",coverBack);
                                            intent.putExtra("youtube",youtubeTrailer);
                                            intent.putExtra("seasonNumIs",seasonNumIs);
                                            // Passes the screen's current favoriteClicked flag
                                            // along with the season number and all parsed details.
                                            intent.putExtra("isFav",favoriteClicked);
                                            intent.putExtra("series_stream_id",seriesStreamId);
                                            startActivityForResult(intent, 7274);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                seriesEpDialog.show();

                            } else {
                                // Shown when the reply has "info" but no "episodes" object, and no
                                // picker is opened in that case.
                                Toast.makeText(TvSeriesMobileActivity.this, "No Data Available....", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error" + " : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Unlike the preview request, this reads paramHash when Volley builds the body, so
                // it sends whatever map the latest highlight left there. A null map sends no form
                // fields.
                if (paramHash == null)
                    return null;

                Map<String, String> params = new HashMap<>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        requestQueue.add(request);

    }

    /**
     * Case-insensitive substring match over all series that keeps the getAllSeries order, without
     * the newest-first sort. It also clears both view flags, so a long press on a result gets the
     * add-or-remove dialog. An empty query changes nothing.
     */
    private void searchVod(String str) {
        if (str.length() != 0) {
            historyClicked = false;
            favoriteClicked = false;
            currentChannels.clear();
            for (TvSeriesChannels ch : ChannelManager1.getAllSeries()) {
                // Both sides are lowercased in the default locale, so the query "ab" matches a
                // name containing "AB", "Ab" or "ab".
                if (ch.getName().toLowerCase().contains(str.toString().toLowerCase())) {
                    currentChannels.add(ch);
                }
            }

            // Unlike the category click, this does not move the grid's selection back to the first
            // item. Only the counter is reset, to 1 over the new count.
            seriesAdapter.notifyDataSetChanged();

            try {
                selChannelPos = 1;
                totalCategoryItems = currentChannels.size();
                if (channelsCountTv != null)
                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back finishes the activity first, and the event is still passed to the superclass
     * afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets destroying so setDateTime stops reposting, and stops the preview queue's dispatchers
     * before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (seriesInfoQueue != null)
            seriesInfoQueue.stop();
        super.onDestroy();
    }

    /**
     * Must run after setContentView and before any preview reply arrives, because the response
     * handler writes to these views without null checks.
     */
    private void init(){
        movieName = findViewById(R.id.movie_name_is);
        genre = findViewById(R.id.genre);
        age = findViewById(R.id.age);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        poster = findViewById(R.id.poster);
    }

    /**
     * Builds a modal search dialog, using the TV layout when HomeActivity.isItSmartTv reports a
     * smart TV. Because it reads metrics, it needs onCreate to have run first.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(TvSeriesMobileActivity.this);
            View searchDialogView = null;

            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi)) {
                searchDialogView = this.getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            }else {
                searchDialogView = this.getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }

            EditText searchText = searchDialogView.findViewById(R.id.search_et);
            Button okButton = searchDialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = searchDialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(searchDialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the raw text. Unlike the inline button, this path passes the text to
                    // searchVod without trimming, so surrounding spaces become part of the query.
                    if (searchText != null && searchText.getText().toString().isEmpty()){
                        Toast.makeText(TvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        // The dialog closes before the search runs, so the grid shows the results
                        // as soon as the dialog is gone.
                        searchVod(searchText.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });

            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 7274, used by both detail launches, is handled here. The result code and
     * the returned data are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if(requestCode == 7274) {
            try {
                // In the favorites view, the visible list is rebuilt from the store, so it matches
                // the store after returning from the detail screen.
                if (favoriteClicked) {
                    currentChannels.clear();
                    ChannelManager1.favSeriesIdsList.clear();

                    for (String channel : fav.allSeriesChannels()) {
                        try {
                            if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                                currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())));
                                ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())).getSeriesId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "onClick: " + currentChannels.size());
                    seriesAdapter.notifyDataSetChanged();

                    chanList.invalidate();
                    // Clears focus from the category column after the rebuild, as the
                    // favorite-removal dialog also does.
                    catsList.clearFocus();

                    try {
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null)
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // In any other view the list stays the same. Only the shared favorite id list
                    // is rebuilt, and the grid is redrawn.
                    try {
                        updateFavouriteSeriesIdsList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelManager1.favSeriesIdsList from the favorite store, keeping only entries with
     * this server's prefix whose id is still in seriesStreamIdMap. "yes" in any case also redraws
     * the grid. Any other value, such as onCreate's "no", skips the redraw, because the adapter
     * may not exist yet.
     */
    private void updateFavouriteSeriesIdsList(String value) {

        try {
            // With no store, the shared list is left as it was, and the redraw step below still
            // runs for "yes".
            if (fav != null) {

                ChannelManager1.favSeriesIdsList.clear();

                for (String channel : fav.allSeriesChannels()) {
                    try {
                        if (channel.startsWith(Constants.ServerName) && TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())) != null) {
                            ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(channel.substring(Constants.ServerName.length())).getSeriesId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The redraw goes through notifyDataSetChanged and invalidate, the same pair that
            // every list refill in this class uses.
            if (value.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager1.favSeriesIdsList.size());
                seriesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
