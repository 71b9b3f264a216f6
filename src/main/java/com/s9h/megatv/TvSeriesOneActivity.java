/*
 * Runs the series browser screen: a category list, a grid of series beside it, and a details panel
 * that is filled from the server whenever a grid item gains focus. Every category view, favourite
 * change, history deletion and search clears and refills the one shared currentChannels vector,
 * notifies seriesAdapter, and rewrites the "position / total" counter. Category rows 0, 1 and 2
 * stand for all series, favourites and history, and each later row maps to an entry of
 * ChannelManager1.tvSeriesCategories. Moving through categories goes through the catInfoTimer
 * debounce, while a click loads the category at once. Long presses, the favourite key and returns
 * from the detail screen update the favourite or history store and then
 * ChannelManager1.favSeriesIdsList.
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
import android.os.SystemClock;
import android.util.DisplayMetrics;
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
import android.widget.HorizontalScrollView;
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
import com.s9h.megatv.Adapter.CustomArrayAdapter4;
import com.s9h.megatv.Adapter.CustomArrayAdapterTv;
import com.s9h.megatv.Adapter.TvSeriesOneAdapter;
import com.s9h.megatv.Adapter.TvSeriesOneSeasonAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.SeasonChannels;
import com.s9h.megatv.Models.TvSeriesCategory;
import com.s9h.megatv.Models.TvSeriesChannels;
import com.squareup.picasso.Picasso;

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

/*
 * On this class we can perform features like,
 * 1. On this class we can show the categories and series under particular categories.
 * 2. We can search for particular series. For doing this we are using the search option from
 *        Alert dialog option.
 * 3. On Series we can perform the long click option for marking it as favorite and also delete from favorite.
 * 4. We can click on series and redirect to the next window to see about it.
 * 5. We have channel position, so that we can know which point we are on the list of items.
 *
 *  */


public class TvSeriesOneActivity extends AppCompatActivity {
    /**
     * Also used as the Volley request tag, so showSelectedSeriesInfoVolley can cancel its own
     * earlier requests by this value.
     */
    private static final String TAG = "TvSeriesOneActivity";
    // We wave one history option to know whether user has clicked on history...
    boolean historyClicked = false;
    // We have one horizontal scrol view where we are showing the ListVIew which is basically the categories.
    HorizontalScrollView horizontalScrollView;
    // image shown while a category change is pending.
    ImageView sampleImg;
    // we have TextView for categoriews.
    TextView chanCategory;
    // our adpter for series is taken.
    TvSeriesOneAdapter seriesAdapter;
    // set once the category timer has loaded the selected category
    boolean dismissCatInfoLayout;
    // uptime of the last category selection change.
    long lastCatShowing;
    // this is layout where we are keeping the category and number of channels.
    LinearLayout groupInfoLayout;
    // listView to display the categories
    ListView catsList;
    // gridview to display the show on favourite, history and categories
    GridView chanList;
    // this is taken for checkutils class
    Utils checkUtils;
    // set when back is pressed on the series grid, so the next back key is consumed
    boolean isFocusOnVOD;
    // variablw storing is to store the current selected index position.
    int indexIs;

    // this is used to store the total category items
    int totalCategoryItems;
    // this is our textview which is used to display the time and date on channel list
    TextView vodDateTv;

    // this is to show the search button layoit to search the series
    ImageView searchButton;

    // it is our channel lake vector of type TvSeriesChannels, we are adding and ramving it based on category
    Vector<TvSeriesChannels> currentChannels = new Vector<>();
    // we are getting the value from DIsplayMertics as taken below
    DisplayMetrics metrics;
    // to check whether the device if tablet or not
    boolean tabletSize;
    // this is TextView to store the channels count
    TextView channelsCountTv;

    // this is for tv series details page.
    TextView age, genre, year, director, actors, description, length;
    /**
     * Poster, title and rating widgets of the same details panel; init looks them up and the
     * get_series_info reply handlers write to them without null checks.
     */
    ImageView poster;
    TextView movieName;
    RatingBar ratingBar;

    // To check whether we need need to display series item on favourite or not.
    boolean favoriteClicked = false;
    // this is store the series Id, this is needed in caclulating the favourite part.
    String selectedSeriesStreamId = "";
    // Newest seriesAdded first. A missing date or one that does not parse as "MM-dd-yyyy HH:mm:ss"
    // sorts after the dated series, so the order stays consistent.
    final Comparator<TvSeriesChannels> newestFirst = new Comparator<TvSeriesChannels>() {
        @Override
        public int compare(TvSeriesChannels lhs, TvSeriesChannels rhs) {
            // Both seriesAdded strings are parsed on every comparison, each through a new
            // SimpleDateFormat, so an unparseable date costs only one caught exception per
            // comparison.
            Date l = parseAdded(lhs.getSeriesAdded());
            Date r = parseAdded(rhs.getSeriesAdded());
            // Worked cases: if only lhs is undated the result is 1 - 0 = 1 and lhs goes after rhs;
            // if only rhs is undated it is 0 - 1 = -1; if both are undated it is 0, and
            // Collections.sort, being stable, keeps their previous order.
            if (l == null || r == null)
                return (l == null ? 1 : 0) - (r == null ? 1 : 0);
            // The arguments are swapped so the later date compares smaller and sorts first; if rhs
            // is one day newer than lhs, r.compareTo(l) is positive and lhs moves behind rhs.
            return r.compareTo(l);
        }

        // Returns null instead of throwing, both for a null string and for text in another
        // pattern, and the comparator then treats that series as undated.
        private Date parseAdded(String added) {
            try {
                return new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(added);
            } catch (Exception e) {
                return null;
            }
        }
    };
    // We wave one portion where we are calling the catIntoTimer method. This will be called after 100 millisecond
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {

                // Debounce: onItemSelected stamps lastCatShowing on every category move, and while
                // the last move is at most 500 ms old this runnable re-posts itself every 100 ms
                // and returns. Example: moves at 0 ms and 300 ms; the checks from 100 ms to 800 ms
                // see a gap of at most 500, and the check near 900 ms sees 600 and loads the
                // category.
                long l = SystemClock.uptimeMillis();
                if (l - lastCatShowing <= 500) {
                    // The flag ends the polling chain once a load has run; a new chain starts only
                    // from onItemSelected, which clears the flag first.
                    if (!dismissCatInfoLayout)
                        new Handler().postDelayed(catInfoTimer, 100);
                    return;
                }
                // Marking the load done and hiding sampleImg lets the next category move start a
                // fresh chain, because onItemSelected starts one only while sampleImg is not
                // visible.
                dismissCatInfoLayout = true;
                // Here we have to make the visibility gone, as we are not showing anything on picture sample.
                sampleImg.setVisibility(View.GONE);
                // This is for implementing the categories portion and updating its value.
                try {
                    // The vector handed to seriesAdapter in onCreate is cleared and refilled in
                    // place, then notifyDataSetChanged makes the grid redraw from it.
                    currentChannels.clear();
                    // Row mapping shared with the category click handler: 0 is all series, 1
                    // favourites, 2 history, and 3 and up the entries of tvSeriesCategories; the
                    // two copies must be changed together.
                    if (indexIs == 0) {
                        // this if for all series, newest first
                        historyClicked = false;
                        // Both view flags are cleared so long presses offer add or remove
                        // favourite instead of history deletion.
                        favoriteClicked = false;
                        currentChannels.addAll(ChannelManager1.getAllSeries());
                        // Sorts newest first, the later seriesAdded date first.
                        Collections.sort(currentChannels, newestFirst);
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        // Moving the grid back to its first item matches the counter, which is
                        // reset to position 1 below.
                        chanList.setSelection(0);
                    } else if (indexIs == 1) {
                        // this is for favorite Series
                        ChannelManager1.favSeriesIdsList.clear();
                        historyClicked = false;
                        favoriteClicked = true;
                        // Favourite ids are stored as ServerName followed by the series id; the
                        // prefix is cut off to look the series up in seriesStreamIdMap. Ids stored
                        // under another prefix, or no longer in the map, are skipped, and
                        // favSeriesIdsList is rebuilt in the same walk so it holds exactly the ids
                        // shown. Favourites keep the store's order, with no date sort.
                        for (String fId : fav.allSeriesChannels()) {
                            try {
                                if (fId.startsWith(Constants.ServerName)) {
                                    if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                        ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one id is logged and the walk continues with the
                                // next, so one bad entry does not empty the favourite view.
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (indexIs == 2) {
                        // this if for History Series
                        historyClicked = true;
                        favoriteClicked = false;
                        Vector<String> saveIds = playerMoviesSeriesHistoryDB.allSeriesHistory();
                        // History is not date sorted; the ids are walked from the last element to
                        // the first, so the entry at the end of the stored list is shown first.
                        for (int i1 = saveIds.size() - 1; i1 >= 0; i1--)
                        {
                            String fId = saveIds.get(i1);
                            try {
                                if (fId.startsWith(Constants.ServerName)) {
                                    if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                    }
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

                        TvSeriesCategory seCat;
                        // Rows from 3 on read tvSeriesCategories with an offset of three: row 3
                        // reads element 0, row 7 element 4. A row past the end throws, the catch
                        // below logs it and returns before the counter is touched, and
                        // currentChannels stays cleared.
                        seCat = ChannelManager1.tvSeriesCategories.get(indexIs - 3);
                        currentChannels.addAll(seCat.getChannels());
                        // User categories get the same newest-first order as the all-series row.
                        Collections.sort(currentChannels, newestFirst);
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // The counter reads "position / total". The grid was just moved to its first
                    // item, so the position restarts at 1.
                    selChannelPos = 1;
                    // totalCategoryItems is kept for the grid's selection listener, which rewrites
                    // only the position half; an empty category shows "1 / 0".
                    totalCategoryItems = currentChannels.size();
                    if (channelsCountTv != null) {
                        channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };
    // this is FavoriteDatabae to store the favorite channel
    static PlayerFavoriteDB fav;
    // this is for history database
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;

    // request params for the get_series_info call to the server
    HashMap<String, String> paramHash;
    // shared queue for the details panel requests
    RequestQueue infoQueue;

    // our adapter where we are storing the data related to season numbers.
    TvSeriesOneSeasonAdapter tvSeriesSeasonAdapter;
    // this is Vector which contains the season data
    Vector<String> seasonsList = new Vector<String>();

    // this variable is to check whether wa have clicked on the long click item or not.
    boolean onLongClick = false;

    // here we are getting the date and time and setting it on the textView
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                // Redraws the clock label as the time, then " | ", then weekday, day, month name
                // and year, and re-posts itself every 20 s through a new Handler until onDestroy
                // sets destroying.
                Calendar now = Calendar.getInstance();
                SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(stf.format(now.getTime()) + " | " + sdf.format(now.getTime()));
                }
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                Log.d("Tracer","Exception in setTime");
            }
        }
    };

    // variable to store the coverBack image. some time coverback is not present, at that time we have store it in some variable.
    String coverBack = "";
    // variable to store the relase date of selected Series.
    String releaseDate = "";
    /**
     * Details of the focused series as last parsed from get_series_info; a key missing from the
     * reply is stored as the text "n/a".
     */
    String seriesRating = "";
    String seriesDirector = "";
    String seriesCast = "";
    String seriesPlot = "";
    String seriesGenre = "";
    String seriesImage = "";
    String seriesName = "";
    // to store the youtube trailer of the selecte series.
    String youtubeTrailer = "";

    String seriesStreamId = "";

    /**
     * Set in onDestroy; setDateTime checks it before scheduling its next run.
     */
    boolean destroying;

    // this is for getingthe position of the selected channel.
    int selChannelPos = 0;

    /**
     * Root layout; its background is set by the Glide target in onCreate.
     */
    RelativeLayout mainBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: " + this.tabletSize + " " + this.metrics.densityDpi + " " + this.metrics.density + " " + this.metrics.widthPixels + " " + this.metrics.heightPixels);

        

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // isItSmartTv picks the layout here and later the category adapter, the grid item layout
        // and the search dialog layout, so both layouts must carry every view id this class looks
        // up.
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi))
            setContentView(R.layout.activity_tv_series_one_tv);
        else
            setContentView(R.layout.activity_tv_series_one);


        // Both branches add full screen and keep-screen-on; only tablets also hide the action bar,
        // both the platform one and through HomeActivity.hideActionBar.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = this.getActionBar();
            if (actionBar != null)
                actionBar.hide();

            HomeActivity.hideActionBar(TvSeriesOneActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously; onLoadStarted and onLoadFailed paint the
            // setting colour, so the layout shows that colour while loading and keeps it if the
            // image fails.
            Glide.with(this).load(R.drawable.home_bg_v1).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            // Reached only if the Glide call throws; mainBack was assigned first, so it can still
            // be painted with the plain colour.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOneActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // init must run after setContentView, because it looks up the details-panel views in the
        // layout chosen above.
        init();
        checkUtils = new Utils(); // this is to check for the utilities.
        currentChannels.clear(); // this is for clearing the channel Vector
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout); // giving id to groupInfoLayout
        chanCategory = findViewById(R.id.channels_category); // giving id to channel category.
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this); // creating the history database.
        // fav is static, so every instance of this activity shares one PlayerFavoriteDB, built by
        // the first instance that finds it null.
        if (fav == null) {  // if favourite is null we are creating a new one
            fav = new PlayerFavoriteDB(this);
        }
        // Skipping the grid refresh matters here, because seriesAdapter and chanList are only
        // created further down.
        updateFavouriteSeriesIdsList("no"); // this is to update the favorite series ids list without refreshing the grid.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // keep the soft keyboard hidden.
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar now = Calendar.getInstance();
            SimpleDateFormat stf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(stf.format(now.getTime()) + " | " + sdf.format(now.getTime()));
            // Starts the 20 s refresh chain; the text set just above covers the first interval.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = findViewById(R.id.sample_img);
        searchButton = findViewById(R.id.search_btn);
        // Kept invisible while focus is in the category list; the DPAD_RIGHT handler shows it once
        // focus moves to the grid.
        searchButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                // Back on the grid scrolls the panel back to the categories, hides the group info
                // and sets isFocusOnVOD, which onKeyDown reads to consume the press instead of
                // finishing. Returning false leaves the event unconsumed here.
                if (arg1 == KeyEvent.KEYCODE_BACK && arg2.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
                return false;
            }

        });
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
                try {
                    // Moving right from the categories selects and focuses the first series,
                    // scrolls the panel to the grid and shows the group info; the search button
                    // appears 700 ms later. Returning false lets normal key handling continue.
                    if (arg1 == KeyEvent.KEYCODE_DPAD_RIGHT && arg2.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null)
                                    searchButton.setVisibility(View.VISIBLE);
                            }
                        }, 700);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Whenever the category list regains focus, the grid-only widgets are hidden
                // again, undoing what the DPAD_RIGHT handler showed.
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Explicit focus links let the left and right keys jump between the two lists.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            // The handlers below read row 0 as all series, 1 as favourites, 2 as history and row n
            // from 3 as tvSeriesCategories element n - 3, so getSeriesCatString must keep its rows
            // in that order.
            catsList.setAdapter(new CustomArrayAdapterTv(this, ChannelManager1.getSeriesCatString(this)));
        } else {
            catsList.setAdapter(new CustomArrayAdapter4(this, ChannelManager1.getSeriesCatString(this)));
        }

        // Selecting row 0 at start fires onItemSelected, whose debounced load is what first fills
        // the empty grid.
        catsList.requestFocus();
        catsList.setSelection(0);
        if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi)) {
            // The adapter gets currentChannels itself; each later list change refills that vector
            // and calls notifyDataSetChanged.
            seriesAdapter = new TvSeriesOneAdapter(this, R.layout.category_text_item_androidtv, currentChannels);
        } else {
            seriesAdapter = new TvSeriesOneAdapter(this, R.layout.category_text_item95, currentChannels);
        }
        seriesAdapter.notifyDataSetChanged();
        chanList.setAdapter(seriesAdapter);
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // A category move also clears any long-press guard left over from the grid.
                    onLongClick = false;
                    TextView label = (TextView) v.findViewById(R.id.label);
                    if (label != null && chanCategory != null) {
                        // Row 1 always gets the fixed "Favourite" caption; every other row copies
                        // its label text.
                        if (position == 1) {
                            chanCategory.setText("Group  |  Favourite");
                        } else {
                            chanCategory.setText("Group  |  " + label.getText().toString());
                        }
                    }
                    indexIs = position;
                    // If sampleImg is visible, a timer chain is already polling, so only the
                    // timestamp moves forward; otherwise a new chain is started 100 ms out. Either
                    // way the load waits until 500 ms pass with no further move.
                    if (sampleImg.getVisibility() == View.VISIBLE) {
                        lastCatShowing = SystemClock.uptimeMillis();
                    } else {
                        dismissCatInfoLayout = false;
                        new Handler().postDelayed(catInfoTimer, 100); // calling catInfoLayout when moving to another button we are moving for 100 millisecond.
                        lastCatShowing = SystemClock.uptimeMillis();
                        sampleImg.setVisibility(View.VISIBLE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // onLongClick is set by the long-click handler below; while a favourite or
                    // history dialog is open it stops the same press from also opening the detail
                    // screen.
                    if (onLongClick) {
                        return;
                    }
                    TvSeriesChannels seriesChannels = currentChannels.get(position);
                    Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                    intent.putExtra("seriesName", seriesChannels.getName());
                    intent.putExtra("seriesImage", seriesChannels.getCover());
                    intent.putExtra("releaseDate", seriesChannels.getReleaseDate());
                    intent.putExtra("seriesRating", seriesChannels.getRating());
                    intent.putExtra("youtube", seriesChannels.getYoutubeTrailer());
                    intent.putExtra("series_stream_id", seriesChannels.getSeriesId());
                    // Request code 7274 is matched in onActivityResult, which refreshes the
                    // favourite state when the detail screen closes.
                    startActivityForResult(intent, 7274);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The handler returns false, so the framework may still deliver a click for this
                // press; this flag makes onItemClick ignore it until a dialog button clears the
                // flag again.
                onLongClick = true;
                // historyClicked selects the delete-from-history dialog; otherwise a favourite
                // dialog opens, whose wording depends on favoriteClicked and on the store.
                if (historyClicked) {
                    final TvSeriesChannels curCh = currentChannels.get(position);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(TvSeriesOneActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialog_layout = layoutInflater.inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialog_layout);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView historyText = (TextView) dialog_layout.findViewById(R.id.history_text);

                        Button okayButton = (Button) dialog_layout.findViewById(R.id.dialog_yes);
                        Button cancelButton = (Button) dialog_layout.findViewById(R.id.dialog_no);
                        // Not cancelable, so the dialog only closes through its buttons, and both
                        // of them clear onLongClick; a back-key dismissal would leave grid clicks
                        // blocked.
                        historyDialog.setCancelable(false);
                        historyText.setText("Do you want to delete " + curCh.getName() + " from history?");

                        okayButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                try {
                                    // History ids carry the same ServerName prefix as favourites.
                                    // After the removal the whole history view is rebuilt from the
                                    // store in reverse, as the history row does, instead of
                                    // deleting one grid item.
                                    playerMoviesSeriesHistoryDB.removeSeriesHistory(Constants.ServerName + curCh.getSeriesId());
                                    currentChannels.clear();

                                    Vector<String> saveIds = playerMoviesSeriesHistoryDB.allSeriesHistory();

                                    for (int i1 = saveIds.size() - 1; i1 >= 0; i1--)
                                    {
                                        String fId = saveIds.get(i1);
                                        try {
                                            if (fId.startsWith(Constants.ServerName)) {
                                                if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                                    currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    seriesAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();
                                    try {
                                        // The counter restarts at 1 with the new size, for example
                                        // "1 / 4" after deleting one of five entries.
                                        selChannelPos = 1;
                                        totalCategoryItems = currentChannels.size();
                                        if (channelsCountTv != null) {
                                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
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
                    final TvSeriesChannels curCh = currentChannels.get(position);
                    if (curCh != null) {
                        final Dialog fav_layout = new Dialog(TvSeriesOneActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialog_layout = layoutInflater.inflate(R.layout.app_fav_dialog, null);

                        fav_layout.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        fav_layout.setContentView(dialog_layout);
                        try {
                            fav_layout.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView favText = (TextView) dialog_layout.findViewById(R.id.fav_text);

                        Button favOkayButton = (Button) dialog_layout.findViewById(R.id.dialog_okay);
                        Button favCancelButton = (Button) dialog_layout.findViewById(R.id.dialog_cancel);
                        // Kept in a field and read again when a dialog button is pressed; the
                        // favourite key in onKeyDown writes the same field.
                        selectedSeriesStreamId = curCh.getSeriesId();
                        // In the favourite view the dialog can only remove, and the view is
                        // rebuilt from the store so the removed series leaves the grid at once.
                        if (favoriteClicked) {
                            fav_layout.setCancelable(false);
                            favText.setText("Do you want to remove " + curCh.getName() + " from Favorite?");
                            favOkayButton.setText("Remove");
                            favOkayButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        currentChannels.clear();
                                        ChannelManager1.favSeriesIdsList.clear();
                                        for (String fId : fav.allSeriesChannels()) {
                                            try {
                                                if (fId.startsWith(Constants.ServerName)) {
                                                    if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                                        currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                                        ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                                                    }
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
                                            if (channelsCountTv != null) {
                                                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Cleared outside the try, so grid clicks are unblocked even
                                    // if the removal threw.
                                    onLongClick = false;
                                    if (fav_layout.isShowing()) {
                                        fav_layout.dismiss();
                                    }
                                }

                            });

                            favCancelButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        onLongClick = false;
                                        if (fav_layout.isShowing()) {
                                            fav_layout.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            });


                            fav_layout.show();
                        } else {
                            fav_layout.setCancelable(false);
                            // Membership is checked when the dialog opens to pick its wording, and
                            // again on the button press, so the action follows the store at that
                            // moment.
                            if (fav.allSeriesChannels().contains(Constants.ServerName + selectedSeriesStreamId)) {
                                favText.setText("Do you want to remove " + curCh.getName() + " from Favourite?");
                                favOkayButton.setText("Remove");
                            } else {
                                favText.setText("Do you want to add " + curCh.getName() + " to Favourite?");
                                favOkayButton.setText("Add");
                            }
                            favOkayButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    if (fav.allSeriesChannels().contains(Constants.ServerName + selectedSeriesStreamId)) {

                                        fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        fav.addSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Outside the favourite view the grid contents stay; only
                                    // favSeriesIdsList is rebuilt and the grid redrawn against it.
                                    updateFavouriteSeriesIdsList("yes");
                                    onLongClick = false;
                                    if (fav_layout.isShowing()) {
                                        fav_layout.dismiss();
                                    }
                                }

                            });

                            favCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    try {
                                        onLongClick = false;
                                        if (fav_layout.isShowing()) {
                                            fav_layout.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });

                            fav_layout.show();
                        }
                    }
                }
                return false;
            }
        });

        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int adapterPosition, long id) {
                try {
                    // Every grid selection starts a get_series_info request for the details panel;
                    // paramHash is replaced by a new map first, because the request's getParams
                    // reads this field.
                    TvSeriesChannels CAC = currentChannels.get(adapterPosition);
                    if (CAC != null) {  // get footer series image to display....
                        try {
                            paramHash = new HashMap<String, String>();
                            paramHash.clear();
                            paramHash.put("username", Constants.ServerUserName);
                            paramHash.put("password", Constants.ServerPassword);
                            paramHash.put("action", "get_series_info");
                            paramHash.put("series_id", CAC.getSeriesId());
                            showSelectedSeriesInfoVolley();

                        } catch (Exception extw) {
                            extw.printStackTrace();
                        }
                    }
                    try {
                        // Positions are zero based and the counter is one based: position 4 shows
                        // "5 / " followed by totalCategoryItems, which only list rebuilds change.
                        selChannelPos = adapterPosition + 1;
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception exs) {
                    exs.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A click loads the row at once, bypassing the catInfoTimer debounce; a chain
                    // that is still polling may run afterwards and reload the same row. indexIs is
                    // set so that chain and this handler agree.
                    indexIs = position;
                    currentChannels.clear();

                    if (position == 0) {
                        // this if for all series, newest first
                        historyClicked = false;
                        favoriteClicked = false;
                        currentChannels.addAll(ChannelManager1.getAllSeries());
                        Collections.sort(currentChannels, newestFirst);
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (position == 1) {
                        // this is for favorite Series
                        ChannelManager1.favSeriesIdsList.clear();
                        historyClicked = false;
                        favoriteClicked = true;
                        // Same favourite walk as in catInfoTimer: strip the ServerName prefix,
                        // skip unknown ids, and rebuild favSeriesIdsList in step with the grid.
                        for (String fId : fav.allSeriesChannels()) {
                            try {
                                if (fId.startsWith(Constants.ServerName)) {
                                    if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                        ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (position == 2) {
                        // this if for History Series
                        historyClicked = true;
                        favoriteClicked = false;
                        Vector<String> saveIds = playerMoviesSeriesHistoryDB.allSeriesHistory();
                        // Walked from the end of the stored history list, so its last entry is
                        // shown first.
                        for (int i1 = saveIds.size() - 1; i1 >= 0; i1--)
                        {
                            String fId = saveIds.get(i1);
                            try {
                                if (fId.startsWith(Constants.ServerName)) {
                                    if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                    }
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

                        TvSeriesCategory seCat;
                        // Same offset as in catInfoTimer: row 4 reads tvSeriesCategories element
                        // 1, and a row past the end throws and is logged by the outer catch.
                        seCat = ChannelManager1.tvSeriesCategories.get(position - 3);
                        currentChannels.addAll(seCat.getChannels());
                        Collections.sort(currentChannels, newestFirst);
                        seriesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    }


                    try {
                        selChannelPos = 1;
                        // The counter restarts at 1 with the new list size, matching the grid
                        // moved to its first item.
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Fetches get_series_info with the current paramHash and fills the details panel. All calls
     * share one RequestQueue, and each call cancels the previous pending request.
     */
    private void showSelectedSeriesInfoVolley() {
        // The queue is created on first use, reused for every later selection, and stopped in
        // onDestroy.
        if (infoQueue == null) infoQueue = Volley.newRequestQueue(this);
        RequestQueue queue = infoQueue;
        // Cancelling by TAG before adding means that, when focus moves quickly across the grid,
        // replies to older selections not yet delivered are dropped and cannot overwrite the
        // panel.
        queue.cancelAll(TAG);
        // POST to ServerName plus seriesCatDataURL; the form body comes from getParams below.
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A reply without an "info" object throws here; the catch logs it and the
                    // panel keeps the previous series' values.
                    JSONObject info = jsonObject.getJSONObject("info");

                    // Each missing key becomes "n/a", which is then shown as text in the panel.
                    if (info.has("name")) {
                        seriesName = info.getString("name");
                    } else {
                        seriesName = "n/a";
                    }
                    if (info.has("cover")) {
                        seriesImage = info.getString("cover");
                    } else {
                        seriesImage = "n/a";
                    }
                    if (info.has("genre")) {
                        seriesGenre = info.getString("genre");
                    } else {
                        seriesGenre = "n/a";
                    }
                    if (info.has("plot")) {
                        seriesPlot = info.getString("plot");
                    } else {
                        seriesPlot = "n/a";
                    }
                    if (info.has("cast")) {
                        seriesCast = info.getString("cast");
                    } else {
                        seriesCast = "n/a";
                    }
                    if (info.has("rating")) {
                        seriesRating = info.getString("rating");
                    } else {
                        seriesRating = "n/a";
                    }
                    if (info.has("director")) {
                        seriesDirector = info.getString("director");
                    } else {
                        seriesDirector = "n/a";
                    }
                    if (info.has("releaseDate")) {
                        releaseDate = info.getString("releaseDate");
                    } else {
                        releaseDate = "n/a";
                    }

                    try {
                        // A missing cover was already turned into "n/a", so the placeholder-only
                        // branch runs only when the server sends a null-free but empty cover
                        // string.
                        if (seriesImage != null && !seriesImage.isEmpty()) {
                            Picasso.with(TvSeriesOneActivity.this).load(seriesImage).fit()
                                    .placeholder(R.drawable.placeholderblue1).into(poster);
                        } else {
                            Picasso.with(TvSeriesOneActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    movieName.setText(seriesName);
                    // age and length have no source in this reply and are blanked so they do not
                    // keep the previous series' values.
                    age.setText("");
                    genre.setText(seriesGenre);
                    year.setText(releaseDate);
                    length.setText("");
                    director.setText("" + seriesDirector);
                    actors.setText("" + seriesCast);
                    description.setText(seriesPlot);
                    try {
                        Log.d(TAG, "onCreateView: " + seriesRating);
                        // The server rating is halved for the bar: "8" becomes 4.0 and "7.5"
                        // becomes 3.75. Empty text, "null" or "N/A" in any case give 0; text that
                        // does not parse throws, is logged, and leaves the bar at its previous
                        // value.
                        if (seriesRating != null && !"null".equals(seriesRating) && !seriesRating.isEmpty()) {
                            if (!seriesRating.equalsIgnoreCase("N/A")) {
                                float r = Float.parseFloat(seriesRating) / 2;
                                Log.d(TAG, "onCreateView: " + r);
                                ratingBar.setRating(r);
                            } else {
                                ratingBar.setRating(0);
                            }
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
                // Failures are only logged; the panel keeps whatever it showed before.
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // paramHash is read when Volley builds the request body, not when the request is
                // queued; a null map sends no form fields.
                if (paramHash == null) return null;

                Map<String, String> params = new HashMap<String, String>();

                // Copied into a new map, so the body is built from the values present at this
                // moment.
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding that Volley uses for the getParams body of a POST.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        sr.setTag(TAG);
        queue.add(sr);
    }

    /**
     * Fetches get_series_info with paramHash and, when the reply has "episodes", stores each
     * season through ChannelManager1.updateSeasons and opens a season picker; tapping a season
     * opens the detail screen for it. It builds a new RequestQueue on each call and cancels
     * nothing.
     */
    private void getSeriesInfoVolley() {

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject info = jsonObject.getJSONObject("info");
                    if (info.has("youtube_trailer")) {
                        // Same "n/a" fallback as the panel request, plus the trailer value passed
                        // on to the detail screen.
                        youtubeTrailer = info.getString("youtube_trailer");
                    } else {
                        youtubeTrailer = "n/a";
                    }
                    if (info.has("name")) {
                        seriesName = info.getString("name");
                    } else {
                        seriesName = "n/a";
                    }
                    if (info.has("cover")) {
                        seriesImage = info.getString("cover");
                    } else {
                        seriesImage = "n/a";
                    }
                    if (info.has("genre")) {
                        seriesGenre = info.getString("genre");
                    } else {
                        seriesGenre = "n/a";
                    }
                    if (info.has("plot")) {
                        seriesPlot = info.getString("plot");
                    } else {
                        seriesPlot = "n/a";
                    }
                    if (info.has("cast")) {
                        seriesCast = info.getString("cast");
                    } else {
                        seriesCast = "n/a";
                    }
                    if (info.has("rating")) {
                        seriesRating = info.getString("rating");
                    } else {
                        seriesRating = "n/a";
                    }
                    if (info.has("director")) {
                        seriesDirector = info.getString("director");
                    } else {
                        seriesDirector = "n/a";
                    }
                    if (info.has("releaseDate")) {
                        releaseDate = info.getString("releaseDate");
                    } else {
                        releaseDate = "n/a";
                    }
                    try {
                        // backdrop_path is read as an array and its first element becomes
                        // coverBack; a missing key, an empty array or a non-string element leaves
                        // the text "null".
                        if (info.has("backdrop_path")) {
                            JSONArray array = info.getJSONArray("backdrop_path");
                            String val = (String) array.get(0);
                            coverBack = val;
                        } else {
                            coverBack = "null";
                        }
                    } catch (Exception e) {
                        coverBack = "null";
                        e.printStackTrace();
                    }

                    if (jsonObject.has("episodes")) {
                        JSONObject episodeObject = jsonObject.getJSONObject("episodes");
                        Iterator<String> keys = episodeObject.keys();
                        // Each key of "episodes" names a season; every episode in its array is
                        // parsed into one SeasonChannels and stored under that key.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONArray epJsonArray = episodeObject.getJSONArray(key);
                            SeasonChannels seasonChannels = new SeasonChannels();
                            for (int i = 0; i < epJsonArray.length(); i++) {
                                seasonChannels.addEpisode(EpisodeChannels.FROMJson(epJsonArray.getJSONObject(i)));
                            }
                            ChannelManager1.updateSeasons(key, seasonChannels);
                        }

                        final Dialog episodeDialog = new Dialog(TvSeriesOneActivity.this);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        View dialog_layout = layoutInflater.inflate(R.layout.series_season_listview, null);

                        ListView episodeListView = (ListView) dialog_layout.findViewById(R.id.series_ep_listview);
                        episodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        episodeDialog.setContentView(dialog_layout);
                        try {
                            episodeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On tablets, closing the season picker hides the action bar again.
                        episodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                if (tabletSize)
                                    HomeActivity.hideActionBar(TvSeriesOneActivity.this);
                            }
                        });
                        // The picker rows are the keys of seasonChannelsHashMap as text, in the
                        // map's iteration order; the click handler parses the row text back to an
                        // int.
                        seasonsList.clear();
                        for (int seasonNum : ChannelManager1.seasonChannelsHashMap.keySet()) {
                            seasonsList.add(seasonNum + "");
                        }
                        tvSeriesSeasonAdapter = new TvSeriesOneSeasonAdapter(TvSeriesOneActivity.this, seasonsList);
                        episodeListView.setAdapter(tvSeriesSeasonAdapter);
                        episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    TextView epTv = (TextView) view.findViewById(R.id.episode_tv);
                                    // Row text that is not a whole number throws
                                    // NumberFormatException; the catch logs it and nothing opens.
                                    int selSeasonNum = Integer.parseInt(epTv.getText().toString().trim());
                                    Intent detailActivity = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                                    detailActivity.putExtra("seriesName", seriesName);
                                    detailActivity.putExtra("seriesImage", seriesImage);
                                    detailActivity.putExtra("seriesGenre", seriesGenre);
                                    detailActivity.putExtra("seriesPlot", seriesPlot);
                                    detailActivity.putExtra("seriesCast", seriesCast);
                                    detailActivity.putExtra("seriesDirector", seriesDirector);
                                    detailActivity.putExtra("releaseDate", releaseDate);
                                    detailActivity.putExtra("seriesRating", seriesRating);
                                    detailActivity.putExtra("coverback", coverBack);
                                    detailActivity.putExtra("youtube", youtubeTrailer);
                                    detailActivity.putExtra("seasonNumIs", selSeasonNum);
                                    // Tells the detail screen whether the favourite view was open;
                                    // onActivityResult reacts to code 7274 the same way as for a
                                    // grid click.
                                    detailActivity.putExtra("isFav", favoriteClicked);
                                    detailActivity.putExtra("series_stream_id", seriesStreamId);
                                    startActivityForResult(detailActivity, 7274);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        episodeDialog.show();
                    } else {
                        // A reply without "episodes" only shows this toast; the fields parsed
                        // above still keep their new values.
                        Toast.makeText(TvSeriesOneActivity.this, "No Data Available....", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (paramHash == null) return null;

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

        // Add the request to the RequestQueue.
        queue.add(sr);
    }

    private void searchVod(String newText) {
        // An empty query returns without touching the grid; the search dialog already refuses
        // empty text.
        if (newText.length() == 0)
            return;
        // Search does not change indexIs. It clears historyClicked and favoriteClicked, so
        // long-press and favourite-key handling treat the results as a plain list.
        historyClicked = false;
        favoriteClicked = false;
        // indexIs is left unchanged, so the category list still points at its previous row while
        // the grid shows search results.
        currentChannels.clear();
        for (TvSeriesChannels vod : ChannelManager1.getAllSeries()) {
            // Matching is a case-insensitive substring test on the name over all series: the query
            // "ab" matches "Abc" and "xAB". Results keep getAllSeries order, without the
            // newest-first sort.
            if (vod.getName().toLowerCase().contains(newText.toString().toLowerCase())) {
                currentChannels.add(vod);
            }
        }
        seriesAdapter.notifyDataSetChanged();
        try {
            selChannelPos = 1;
            totalCategoryItems = currentChannels.size();
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A grid back press has already set isFocusOnVOD through the grid's key listener; that
            // press is consumed and the flag cleared, and only a back press with the flag clear
            // finishes the activity.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            } else
                finish();

        } else if (keyCode == KeyEvent.KEYCODE_MENU) {

            // The menu key and Constants.blueCode both open the search dialog.
            showSearchDialog();
        } else if (keyCode == Constants.blueCode) {
            showSearchDialog();
        } else if (keyCode == Constants.favoriteCode) {
            try {
                if (currentChannels != null && chanList != null) {
                    TvSeriesChannels tvSeriesChannels;
                    // Acts on the grid's selected item. With no selection getSelectedItemPosition
                    // gives -1, Vector.get throws, and the catch below leaves everything
                    // unchanged.
                    tvSeriesChannels = (TvSeriesChannels) currentChannels.get(chanList.getSelectedItemPosition());
                    if (tvSeriesChannels != null) {
                        selectedSeriesStreamId = tvSeriesChannels.getSeriesId();
                        // Does what the long-press dialog does, without asking: in the favourite
                        // view it removes the series and rebuilds the grid; elsewhere it toggles
                        // membership and rebuilds only the id list.
                        if (favoriteClicked) {
                            fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                            currentChannels.clear();
                            ChannelManager1.favSeriesIdsList.clear();
                            for (String fId : fav.allSeriesChannels()) {
                                try {
                                    if (fId.startsWith(Constants.ServerName)) {
                                        if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                            ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                                        }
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
                                if (channelsCountTv != null) {
                                    channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (fav.allSeriesChannels().contains(Constants.ServerName + selectedSeriesStreamId)) {
                                fav.removeSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                fav.addSeriesChannel(Constants.ServerName + selectedSeriesStreamId);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                            }
                            updateFavouriteSeriesIdsList("yes");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every key, including those handled above, is passed on to the superclass, except the
        // consumed back press.
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public void onDestroy() {
        // Setting destroying stops the clock chain at its next run; stopping infoQueue halts the
        // details requests.
        destroying = true;
        if (infoQueue != null) infoQueue.stop();
        super.onDestroy();
    }

    /**
     * Looks up the details-panel views in the current layout; it must run after setContentView and
     * before any get_series_info reply arrives, since the reply handlers write to these views
     * directly.
     */
    private void init() {


        movieName = (TextView) findViewById(R.id.movie_name_is);
        genre = (TextView) findViewById(R.id.genre);
        age = (TextView) findViewById(R.id.age);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        poster = findViewById(R.id.poster);
    }

    public static final String DATE_FORMAT = "d/M/yyyy";

    /**
     * Shows a dialog with a text box, with the TV or phone layout chosen as in onCreate. It is
     * opened from the search button and from the menu and blue keys; OK with text closes the
     * dialog and filters the grid through searchVod.
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(TvSeriesOneActivity.this);
            LayoutInflater layoutInflater = getLayoutInflater();
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View dialog_layout;
            if (HomeActivity.isItSmartTv(uiModeManager, metrics.densityDpi))
                dialog_layout = layoutInflater.inflate(R.layout.series_search_dialog_tv, null);
            else
                dialog_layout = layoutInflater.inflate(R.layout.series_search_dialog, null);
            final EditText searchET = dialog_layout.findViewById(R.id.search_et);
            final Button searchOkButton = dialog_layout.findViewById(R.id.search_ok_button);
            final Button searchCancelButton = (Button) dialog_layout.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialog_layout);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Empty text only shows a toast and leaves the dialog open, so searchVod never
                    // sees an empty query from here.
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        searchVod(searchET.getText().toString());
                    }
                }

            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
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
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        // Only a return from the detail screen (code 7274) refreshes state. In the favourite view
        // the grid is rebuilt from the favourite store so it matches the store as it is now; in
        // any other view only favSeriesIdsList is rebuilt and the grid redrawn.
        if (req == 7274) {
            try {
                if (favoriteClicked) {
                    currentChannels.clear();
                    ChannelManager1.favSeriesIdsList.clear();
                    for (String fId : fav.allSeriesChannels()) {
                        try {
                            if (fId.startsWith(Constants.ServerName)) {
                                if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())));
                                    ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d(TAG, "onClick: " + currentChannels.size());
                    seriesAdapter.notifyDataSetChanged();
                    chanList.invalidate();
                    // The counter is reset below with the rebuilt size, as after a removal in the
                    // favourite dialog.
                    catsList.clearFocus();
                    try {
                        selChannelPos = 1;
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        updateFavouriteSeriesIdsList("yes");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every result, whatever the request code.
        HomeActivity.hideActionBar(TvSeriesOneActivity.this);
    }

    /**
     * Rebuilds ChannelManager1.favSeriesIdsList from the favourite store, keeping only ids with
     * the ServerName prefix that resolve in seriesStreamIdMap. Pass "yes" in any case to also
     * redraw the grid; any other value only updates the list, which onCreate needs because the
     * adapter does not exist yet. A null fav leaves the list unchanged, but "yes" still redraws.
     */
    private void updateFavouriteSeriesIdsList(String val) {
        try {
            if (fav != null) {
                ChannelManager1.favSeriesIdsList.clear();
                for (String fId : fav.allSeriesChannels()) {
                    try {
                        if (fId.startsWith(Constants.ServerName)) {
                            if (TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())) != null) {
                                ChannelManager1.favSeriesIdsList.add(TvSeriesChannels.seriesStreamIdMap.get(fId.substring(Constants.ServerName.length())).getSeriesId());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Without "yes" the grid is not redrawn, so any favourite marks shown keep their old
            // state until the next refresh.
            if (val.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager1.favSeriesIdsList.size());
                seriesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
