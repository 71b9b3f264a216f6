/*
 * Shows the movie catalogue as two linked lists: a category ListView on the left and a movie
 * GridView on the right, both filled from ChannelManager1 and the favourite and history databases.
 * Category positions 0, 1 and 2 are all movies, favourites and history, and a position n of 3 or
 * more maps to movieCategories index n minus 3. Any category whose name contains "adult" is shown
 * only after a PIN dialog. Every loader clears and refills the one shared Vector currentChannels
 * and then notifies moviesAdapter. Selecting a movie posts a get_vod_info request that fills the
 * detail panel, and clicking one posts the same request and opens MoviesOneSingleActivity, whose
 * return refreshes favourites.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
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
import com.s9h.megatv.Adapter.MoviesOneAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The fields hold screen state shared by the listeners, the debounce timer and the Volley
 * callbacks. All of these run on the main thread: listeners, Handler posts made from the main
 * thread, and Volley response delivery by default.
 */
public class MoviesOneActivity extends AppCompatActivity {
    private static final String TAG = "MoviesOneActivity";
    ListView catsList;
    GridView chanList;
    /**
     * Every loader clears and refills this same Vector and then calls notifyDataSetChanged on
     * moviesAdapter, which was constructed with it, so code here never assigns a new list to this
     * field.
     */
    Vector<MovieChannels> currentChannels = new Vector<>();
    MoviesOneAdapter moviesAdapter;
    /**
     * Shows "selected / total" for the grid; after the third of forty movies is selected it reads
     * "3 / 40".
     */
    TextView channelsCountTv;
    TextView chanCategory;

    /**
     * Info panel that is visible while focus is in the grid. It is hidden again when the category
     * list regains focus or Back is pressed in the grid.
     */
    LinearLayout groupInfoLayout;
    ImageView searchButton;
    HorizontalScrollView horizontalScrollView;
    /**
     * Set by the grid's Back key listener. onKeyDown then consumes that same Back press instead of
     * finishing the activity, and clears the flag.
     */
    boolean isFocusOnVOD;
    boolean tabletSize;
    DisplayMetrics metrics;
    RelativeLayout mainBack;
    Utils checkUtils;

    /**
     * Static and created only when null, so after the first onCreate every later instance of this
     * activity reuses the same PlayerFavoriteDB.
     */
    static PlayerFavoriteDB fav;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    /**
     * One-based position of the selected movie, used as the counter's numerator. Loaders that
     * rebuild the list after a deletion or a search reset it to 1.
     */
    int selChannelPos = 0;
    /**
     * Form fields for the get_vod_info POST. A new map is built on every movie selection and on
     * every click. showSelectedVodInfoVolley reads whatever map is stored here at the moment
     * Volley builds the body.
     */
    HashMap<String, String> paramHash;
    /**
     * True only while the history category is loaded. It switches long-press from the favourite
     * dialog to the delete-from-history dialog.
     */
    boolean historyClicked = false;

    /**
     * Raised by a long-press so that the item click which can follow on the same touch is ignored;
     * that click can arrive because the long-click listener returns false. The dialog buttons and
     * a new category selection reset it.
     */
    boolean onLongClick = false;
    /**
     * True only while the favourites category is loaded. Long-press and the favourite key then
     * remove instead of toggling, and onActivityResult rebuilds the list.
     */
    boolean favoriteClicked = false;
    /**
     * Stream id captured when a favourite dialog opens or the favourite key is handled. The
     * dialog's OK button reads it later, so it acts on the movie that was long-pressed.
     */
    String selectedVodStreamId = "";
    /**
     * Category list position last selected or clicked: 0 is all movies, 1 favourites, 2 history,
     * and n of 3 or more is movieCategories index n minus 3. It is also passed to the detail
     * screen as catIndex.
     */
    int indexIs;

    /**
     * Size of currentChannels after the last load, used as the denominator of the counter.
     */
    int totalCategoryItems;
    /**
     * When true, the debounce timer stops polling. It is set false when a timer is started and
     * true once that timer has loaded a category.
     */
    boolean dismissCatInfoLayout;
    /**
     * uptimeMillis of the latest category selection. catInfoTimer loads a category only after more
     * than 500 ms pass without a newer selection.
     */
    long lastCatShowing;
    /**
     * Its visibility doubles as the timer-running flag. It is VISIBLE from the moment
     * onItemSelected starts catInfoTimer until the timer loads, and GONE otherwise.
     */
    ImageView sampleImg;

    TextView movieName,genre,age,year,length,director,actors,description;
    RatingBar ratingBar;
    ImageView poster;
    /**
     * Detail values filled by showSelectedVodInfoVolley from the response's info object. Each
     * becomes "n/a" when the response lacks its key.
     */
    String movieImage = "";
    String movieGenre = "";
    String moviePlot = "";
    String movieCast = "";
    String movieRating = "";
    String movieDirector = "";
    String releaseDate = "";
    String duration = "";
    String ageIs = "";
    String trailerIs = "";
    /**
     * Set in onDestroy so that setDateTime stops rescheduling itself.
     */
    boolean destroying;
    /**
     * Created lazily by the first info request and shared by both request methods. It is stopped
     * in onDestroy.
     */
    private RequestQueue requestQueue;
    TextView vodDateTv;
    /**
     * Writes the clock label as time, a bar, then weekday, day, month name and year, and reposts
     * itself every 20 seconds on a new main-thread Handler. A missing label is skipped but the
     * loop keeps running; only the destroying flag ends it.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try  {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(sdf.format(c.getTime()) + " | " + sdfDay.format(c.getTime()));
                }
                if (!destroying)
                    new Handler().postDelayed(this, 20000);
            }catch(Exception e){
                Log.d("Dev","Exception in setTime");
            }
        }
    };

    // Loads the selected category once the selection has been stable for 500 ms
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            // Polls every 100 ms. For example, with selections at 0 ms and 300 ms the timer first
            // runs at 100 ms and keeps polling through 800 ms, where the gap is exactly 500. It
            // loads at about 900 ms, so scrolling quickly through categories loads only the last
            // one.
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing <= 500) {
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(this, 100);
                    }
                } else {
                    // Marks the timer as finished and hides sampleImg. The next selection in
                    // onItemSelected then starts a fresh timer instead of only moving
                    // lastCatShowing.
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    try {
                        currentChannels.clear();
                        // Falls back to the phone item layout if no adapter exists yet. Each
                        // branch below notifies moviesAdapter, so it must not be null here.
                        if (moviesAdapter == null) {
                            moviesAdapter = new MoviesOneAdapter(MoviesOneActivity.this,R.layout.category_text_item95, currentChannels);
                        }
                        // These are the same four branches as the category click listener: 0, 1
                        // and 2 are the fixed rows, and anything else indexes movieCategories.
                        if (indexIs == 0) {
                            historyClicked = false;
                            favoriteClicked = false;
                            currentChannels.addAll(ChannelManager1.getAllMovies());
                            // The parameters are declared in reverse order (movie2 first), so
                            // date1 comes from the second argument and the list sorts newest
                            // first. An entry with a null date, or one that fails to parse with
                            // this pattern, sorts after every dated movie.
                            Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                @Override
                                public int compare(MovieChannels movie2, MovieChannels movie1)
                                {
                                    try {
                                        Date date1 = parseMovieAdded(movie1), date2 = parseMovieAdded(movie2);
                                        if (date1 != null && date2 != null){
                                            return date1.compareTo(date2);
                                        }else
                                            return date2 == null ? (date1 == null ? 0 : 1) : -1;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (indexIs == 1) {
                            // Favourites
                            ChannelManager1.favMovieIdsList.clear();
                            historyClicked = false;
                            favoriteClicked = true;
                            // Favourite keys are stored as Constants.ServerName followed by the
                            // stream id. Only keys with the current server prefix whose id is
                            // still in vodStreamIdMap are shown; with prefix P, the key "P42"
                            // shows the movie with stream id 42. favMovieIdsList is rebuilt
                            // alongside with the same ids.
                            Vector<String> vodChannels = fav.allVodChannels();
                            for (String chId : vodChannels) {
                                try {
                                    if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())));
                                        ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (indexIs == 2) {
                            // History
                            historyClicked = true;
                            favoriteClicked = false;
                            try {
                                Vector<String> vodChannels = playerMoviesSeriesHistoryDB.allVodHistory();
                                // Walks the stored history from its last entry to its first, so
                                // the grid shows the reverse of the database order. Entries under
                                // another server prefix, or no longer present in vodStreamIdMap,
                                // are skipped.
                                for (int i = vodChannels.size() - 1; i >= 0; i--) {
                                    String historyMovieUrl = vodChannels.get(i);
                                    if (historyMovieUrl.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())) != null) {
                                        currentChannels.add(MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            historyClicked = false;
                            favoriteClicked = false;
                            // Position 3 maps to movieCategories index 0, so position 5 loads
                            // index 2.
                            MovieCategory cat = ChannelManager1.movieCategories.get(indexIs - 3);
                            // A name containing "adult" in any letter case, such as "Adult
                            // Movies", is not loaded here. showLockDialog adds its channels only
                            // after the PIN matches, so the grid stays empty until then.
                            if (cat.getCatName().toLowerCase().contains("adults") || cat.getCatName().toLowerCase().contains("adult")) {
                                showLockDialog(cat);
                            } else {
                                currentChannels.addAll(cat.getChannels());
                                Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                    @Override
                                    public int compare(MovieChannels movie2, MovieChannels movie1)
                                    {
                                        try {
                                            Date date1 = parseMovieAdded(movie1), date2 = parseMovieAdded(movie2);
                                            if (date1 != null && date2 != null){
                                                return date1.compareTo(date2);
                                            }else
                                                return date2 == null ? (date1 == null ? 0 : 1) : -1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return 0;
                                    }
                                });
                                moviesAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }
                    } catch (Exception e) {
                        // On a failure the count label is left as it was.
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // The count is taken right after loading, so a category waiting on its PIN
                        // reports 0. The numerator keeps the previous selChannelPos until the
                        // grid's item-selected listener sets position + 1.
                        totalCategoryItems = currentChannels.size();
                        if (channelsCountTv != null) {
                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the isTablet resource and the display metrics. densityDpi is later passed to
        // HomeActivity.isItSmartTv to choose the layouts, the adapters and the search dialog.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" " +metrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The TV layout is used only when isItSmartTv is true; tablets and phones both get
        // activity_movies_one.
        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi)) {
            setContentView(R.layout.activity_movies_one_tv);
        } else if (tabletSize) {
            setContentView(R.layout.activity_movies_one);
        } else {
            setContentView(R.layout.activity_movies_one);
        }

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously. A solid setting-background colour is
            // shown while loading and when loading fails, and clearing leaves the current
            // background in place.
            Glide.with(this)
                    .load(R.drawable.home_bg_v1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            // If Glide throws synchronously, the solid colour is used instead.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // init must run after setContentView because it looks up the detail-panel views that
        // showSelectedVodInfoVolley writes to.
        init();
        checkUtils = new Utils();
        currentChannels.clear();

        chanCategory = findViewById(R.id.channels_category);
        groupInfoLayout = findViewById(R.id.group_info_layout);
        // Tablets also get a system UI visibility value, and their action bar is hidden through
        // both getActionBar and HomeActivity.hideActionBar. Other devices get only full-screen and
        // keep-screen-on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            if (getActionBar() != null)
                getActionBar().hide();
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Sets the clock once now and starts the setDateTime loop 20 s later. If the label is
        // missing, setText throws into the catch and the loop is never started.
        try  {
            vodDateTv = findViewById(R.id.vod_date_time);
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(sdf.format(c.getTime()) + " | " + sdfDay.format(c.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        }catch(Exception e){
            e.printStackTrace();
        }


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The search button starts INVISIBLE and becomes visible only after focus moves into the
        // grid.
        sampleImg = findViewById(R.id.sample_img);
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        searchButton = findViewById(R.id.search_btn);
        searchButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

        if (fav == null)
            fav = new PlayerFavoriteDB(this);
        // A new history database wrapper is created for each instance, unlike the static
        // favourites one.
        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // "no" only rebuilds favMovieIdsList. The adapter and grid that "yes" would also refresh
        // are assigned further down.
        updateFavouriteMovieIdsList("no");
        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);
        // Back in the grid scrolls the container left, hides the info panel and sets isFocusOnVOD.
        // Returning false lets the same press continue to onKeyDown, which consumes it because of
        // that flag, so the activity stays open.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    isFocusOnVOD = true;
                    horizontalScrollView.setSmoothScrollingEnabled(true);
                    horizontalScrollView.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });
        // D-pad right from the category list selects the first movie, moves focus to the grid and
        // scrolls the container right; the search button appears 700 ms later. Returning false
        // keeps the default key handling as well.
        catsList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d(TAG, "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null)
                                    searchButton.setVisibility(View.VISIBLE);
                            }
                        }, 700);

                        if (groupInfoLayout != null) {
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // When the category list regains focus, the grid-only controls are hidden again.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Links the two lists for d-pad focus movement in both directions.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);
        // TV devices get CustomArrayAdapterTv for the categories and other devices get
        // CustomArrayAdapter4, both built over getMovieCatString.
        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi)) {
            CustomArrayAdapterTv customArrayAdapter = new CustomArrayAdapterTv(MoviesOneActivity.this, ChannelManager1.getMovieCatString(MoviesOneActivity.this));
            catsList.setAdapter(customArrayAdapter);
        }
        else {
            catsList.setAdapter(new CustomArrayAdapter4(MoviesOneActivity.this, ChannelManager1.getMovieCatString(MoviesOneActivity.this)));
        }
        catsList.requestFocus();
        catsList.setSelection(0);

        // The grid adapter wraps currentChannels, which onCreate has just cleared, so the grid
        // starts empty until a category loads. TV devices use their own item layout.
        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
            moviesAdapter = new MoviesOneAdapter(MoviesOneActivity.this,R.layout.category_text_item_androidtv,currentChannels);
        else
            moviesAdapter = new MoviesOneAdapter(MoviesOneActivity.this,R.layout.category_text_item95,currentChannels);
        moviesAdapter.notifyDataSetChanged();
        chanList.setAdapter(moviesAdapter);
        // Selecting a category only updates the header and arms or re-arms the debounce timer. The
        // list itself is loaded in catInfoTimer.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    onLongClick = false;
                    TextView catTextView = view.findViewById(R.id.label);
                    if (catTextView != null && chanCategory != null) {
                        // Position 1 is always labelled Favourite, whatever text its row shows.
                        if (position == 1) {
                            chanCategory.setText("Group"+"  |  "+"Favourite");
                        }else {
                            chanCategory.setText("Group"+"  |  "+catTextView.getText().toString());
                        }
                    }

                    indexIs = position;
                    // If sampleImg is visible, a timer is already polling, so only its timestamp
                    // moves. Otherwise a new timer is posted and the image is shown as the running
                    // marker.
                    if (sampleImg.getVisibility() == View.VISIBLE) {
                        lastCatShowing = SystemClock.uptimeMillis();
                    } else {
                        dismissCatInfoLayout = false;
                        new Handler().postDelayed(catInfoTimer, 100);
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

        // Clicking a movie requests its full info and opens the detail screen from the response.
        // The click index i is used directly as an index into currentChannels.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                try {
                    // Skips the click that can follow a long-press on the same touch.
                    if (onLongClick) {
                        return;
                    }
                    MovieChannels ch = currentChannels.get(i);
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_vod_info");
                    paramHash.put("vod_id", ch.getStreamId());
                    getVodInfoVolley(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Long-press opens one of three dialogs. In the history category it offers
        // delete-from-history, in the favourites category it offers remove, and elsewhere it
        // offers add or remove depending on whether the movie's key is already in the favourites
        // database. It returns false, which is why onLongClick is needed to drop the click that
        // follows.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                onLongClick = true;
                if (historyClicked) {
                    final MovieChannels curCh = currentChannels.get(pos);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(MoviesOneActivity.this);
                        View deleteHistoryDialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(deleteHistoryDialogView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView favoriteDialogTextView = (TextView) deleteHistoryDialogView.findViewById(R.id.history_text);
                        Button okButton = (Button) deleteHistoryDialogView.findViewById(R.id.dialog_yes);
                        Button cancelButton = (Button) deleteHistoryDialogView.findViewById(R.id.dialog_no);
                        historyDialog.setCancelable(false);
                        favoriteDialogTextView.setText("Do you want to delete " + curCh.getName() + " from history?");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After deleting, the history list is rebuilt from the
                                    // database in the same reversed order the loader uses, and the
                                    // counter restarts at 1.
                                    playerMoviesSeriesHistoryDB.removeVodHistory(Constants.ServerName+curCh.getStreamId());
                                    currentChannels.clear();

                                    Vector<String> vodChannels = playerMoviesSeriesHistoryDB.allVodHistory();
                                    for (int i = vodChannels.size() - 1; i >= 0; i--) {
                                        String historyMovieUrl = vodChannels.get(i);
                                        if (historyMovieUrl.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())));
                                        }
                                    }
                                    moviesAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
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
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null && historyDialog.isShowing()) {
                                        historyDialog.dismiss();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        historyDialog.show();
                    }
                }else {
                    final MovieChannels curCh = currentChannels.get(pos);
                    if (curCh != null) {
                        final Dialog favoriteDialog = new Dialog(MoviesOneActivity.this);
                        View addFavoriteDialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favoriteDialog.setContentView(addFavoriteDialogView);
                        try {
                            favoriteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView favoriteDialogTextView = addFavoriteDialogView.findViewById(R.id.fav_text);
                        Button okButton = addFavoriteDialogView.findViewById(R.id.dialog_okay);
                        Button cancelButton = addFavoriteDialogView.findViewById(R.id.dialog_cancel);

                        // Stored in a field so the OK handler acts on the movie that was
                        // long-pressed.
                        selectedVodStreamId = curCh.getStreamId();
                        // In the favourites category, OK only removes. It then rebuilds both
                        // currentChannels and favMovieIdsList from the database so the grid drops
                        // the movie at once.
                        if (favoriteClicked) {
                            favoriteDialog.setCancelable(false);
                            favoriteDialogTextView.setText("Do you want to remove " + curCh.getName() + " from Favorite?");
                            okButton.setText("Remove");
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fav.removeVodChannel(Constants.ServerName + selectedVodStreamId);
                                    currentChannels.clear();
                                    ChannelManager1.favMovieIdsList.clear();
                                    Vector<String> chList = fav.allVodChannels();
                                    for (String chId : chList) {
                                        try {
                                            if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())));
                                                ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d(TAG, "onClick: "+currentChannels.size());
                                    moviesAdapter.notifyDataSetChanged();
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
                                    onLongClick = false;
                                    if (favoriteDialog.isShowing())
                                        favoriteDialog.dismiss();
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favoriteDialog.isShowing()) favoriteDialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            favoriteDialog.show();
                        } else {
                            favoriteDialog.setCancelable(false);
                            // The dialog text and button label are chosen from the database when
                            // the dialog opens. The OK handler checks the database again, so it
                            // toggles by the state at the moment of the press.
                            if (fav.allVodChannels().contains(Constants.ServerName+ selectedVodStreamId)) {
                                favoriteDialogTextView.setText("Do you want to remove " + curCh.getName() + " from Favourite?");
                                okButton.setText("Remove");
                            } else {
                                favoriteDialogTextView.setText("Do you want to add " + curCh.getName() + " to Favourite?");
                                okButton.setText("Add");
                            }
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fav.allVodChannels().contains(Constants.ServerName+ selectedVodStreamId)) {
                                        fav.removeVodChannel(Constants.ServerName+ selectedVodStreamId);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        fav.addVodChannel(Constants.ServerName+ selectedVodStreamId);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Refreshes favMovieIdsList and redraws the grid. Outside the
                                    // favourites category the list contents themselves stay as
                                    // they are.
                                    updateFavouriteMovieIdsList("yes");
                                    onLongClick = false;
                                    if (favoriteDialog.isShowing())
                                        favoriteDialog.dismiss();
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        onLongClick = false;
                                        if (favoriteDialog.isShowing()) {
                                            favoriteDialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            favoriteDialog.show();
                        }
                    }
                }

                return false;
            }
        });

        // Every selection change posts a get_vod_info request for the detail panel and updates the
        // counter. The panel shows the fields of whichever response arrives last.
        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    MovieChannels vodChannel=currentChannels.get(position);
                    if (vodChannel!=null){
                            try
                            {
                                //show movies information
                                paramHash  =  new HashMap<>();
                                paramHash.clear();
                                paramHash.put("username", Constants.ServerUserName);
                                paramHash.put("password", Constants.ServerPassword);
                                paramHash.put("action", "get_vod_info");
                                paramHash.put("vod_id", vodChannel.getStreamId());
                                showSelectedVodInfoVolley(vodChannel.getName());
                            }catch (Exception e)
                            {e.printStackTrace();}
                    }
                    try {
                        // Selecting grid position 2 in a list of 40 shows "3 / 40".
                        selChannelPos = position + 1;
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

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Clicking a category loads it at once, without catInfoTimer's 500 ms wait, through the
        // same four branches. The list is cleared before branching, so a locked category stays
        // empty until its PIN is entered.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                try {
                    indexIs = i;
                    currentChannels.clear();
                    if (i == 0) {
                        //All Movies
                        historyClicked = false;
                        favoriteClicked = false;
                        currentChannels.addAll(ChannelManager1.getAllMovies());
                        // Sorts newest first by movie-added date, with undated or unparseable
                        // entries last, exactly as in catInfoTimer.
                        Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                            @Override
                            public int compare(MovieChannels movie2, MovieChannels movie1)
                            {
                                try {
                                    Date date1 = parseMovieAdded(movie1), date2 = parseMovieAdded(movie2);
                                    if (date1 != null && date2 != null){
                                        return date1.compareTo(date2);
                                    }else
                                        return date2 == null ? (date1 == null ? 0 : 1) : -1;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return 0;
                            }
                        });
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (i == 1) {
                        // Favourites
                        ChannelManager1.favMovieIdsList.clear();
                        historyClicked = false;
                        favoriteClicked = true;
                        Vector<String> vodChannels = fav.allVodChannels();
                        for (String chId : vodChannels) {
                            try {
                                if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())));
                                    ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (i == 2) {
                        // History
                        historyClicked = true;
                        favoriteClicked = false;
                        try {
                            Vector<String> vodChannels = playerMoviesSeriesHistoryDB.allVodHistory();
                            // History is again shown from the last stored entry to the first.
                            for (int j = vodChannels.size() - 1; j >= 0; j--) {
                                String historyMovieUrl = vodChannels.get(j);
                                if (historyMovieUrl.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(historyMovieUrl.substring(Constants.ServerName.length())));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else {
                        historyClicked = false;
                        favoriteClicked = false;
                        // Position 3 maps to movieCategories index 0.
                        MovieCategory cat = ChannelManager1.movieCategories.get(i - 3);
                        if (cat.getCatName().toLowerCase().contains("adults") || cat.getCatName().toLowerCase().contains("adult")) {
                            showLockDialog(cat);
                        } else {
                            currentChannels.addAll(cat.getChannels());
                            Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                @Override
                                public int compare(MovieChannels movie2, MovieChannels movie1)
                                {
                                   try {
                                       Date date1 = parseMovieAdded(movie1), date2 = parseMovieAdded(movie2);
                                       if (date1 != null && date2 != null){
                                           return date1.compareTo(date2);
                                       }else
                                               return date2 == null ? (date1 == null ? 0 : 1) : -1;
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                                    return 0;
                                }
                            });
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        }
                    }

                    // The denominator is refreshed after every branch; the numerator is whatever
                    // the last grid selection set.
                    try {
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
     * POSTs to ServerName + vodInfoURL with paramHash as form fields. On success it fills the
     * detail panel from the response's info object, using name as the title. A response that is
     * not JSON or has no info object is caught and leaves the panel unchanged, and network errors
     * are only logged.
     */
    private void showSelectedVodInfoVolley(final String name) {
        StringRequest request=new StringRequest(Request.Method.POST, Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    JSONObject vodInfoObject=object.getJSONObject("info");
                    if (vodInfoObject.has("movie_image")){
                        movieImage=vodInfoObject.getString("movie_image");
                    }else
                        movieImage="n/a";

                    if (vodInfoObject.has("genre")){
                        movieGenre=vodInfoObject.getString("genre");
                    }else
                        movieGenre="n/a";
                    if (vodInfoObject.has("plot")){
                        moviePlot=vodInfoObject.getString("plot");
                    }else
                        moviePlot="n/a";
                    if (vodInfoObject.has("cast")){
                        movieCast=vodInfoObject.getString("cast");
                    }else
                        movieCast="n/a";
                    if (vodInfoObject.has("rating")){
                        movieRating=vodInfoObject.getString("rating");
                    }else
                        movieRating="n/a";
                    if (vodInfoObject.has("director")){
                        movieDirector=vodInfoObject.getString("director");
                    }else
                        movieDirector="n/a";
                    if (vodInfoObject.has("releasedate")){
                        releaseDate=vodInfoObject.getString("releasedate");
                    }else
                        releaseDate="n/a";
                    if (vodInfoObject.has("duration")){
                        duration=vodInfoObject.getString("duration");
                    }else
                        duration="n/a";


                    if (vodInfoObject.has("age")){
                        ageIs=vodInfoObject.getString("age");
                    }else
                        ageIs="n/a";
                    // Picasso loads movie_image into the poster with the placeholder drawable. An
                    // empty or "n/a" image shows only the placeholder.
                    try {
                        //Movie poster
                        if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                            Picasso.with(MoviesOneActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                        } else {
                            Picasso.with(MoviesOneActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    movieName.setText(name);
                    age.setText(""+ageIs);
                    genre.setText(movieGenre);
                    year.setText(releaseDate);
                    length.setText(duration);
                    director.setText(""+movieDirector);
                    actors.setText(""+movieCast);
                    description.setText(moviePlot);
                    // The server rating is halved for the star bar, so "7.4" gives 3.7 stars. The
                    // values "null", empty and "N/A" give 0, and text that is not a number throws
                    // NumberFormatException, which is caught and leaves the previous rating.
                    try {
                        Log.d(TAG, "onCreateView: "+movieRating);
                        if (movieRating != null && !movieRating.equals("null") && !movieRating.isEmpty()) {
                            if (!movieRating.equalsIgnoreCase("N/A")) {
                                //Movie Rating
                                float rating = (Float.parseFloat(movieRating)/2);
                                Log.d(TAG, "onCreateView: "+rating);
                                ratingBar.setRating(rating);
                            }else {
                                ratingBar.setRating(0);
                            }
                        } else {
                            ratingBar.setRating(0);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e)
                {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Copies the shared paramHash at the moment Volley builds the body. With no map,
                // no form fields are sent.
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
                // Declares the body as URL-encoded form data, matching the fields from getParams.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // The queue is built on first use and reused by every later request.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MoviesOneActivity.this);
        requestQueue.add(request);
    }

    /**
     * Sends the same get_vod_info POST for a clicked movie. When both info and movie_data parse,
     * it starts MoviesOneSingleActivity with these extras: the metadata, the stream id, name and
     * extension, the favourites flag, pos and indexIs. Fields missing from info are sent as "n/a".
     */
    private void getVodInfoVolley(final int pos) {
        final HashMap<String, String> requestParams = paramHash;
        StringRequest request=new StringRequest(Request.Method.POST, Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG,"onResponse: "+response);
                    JSONObject object=new JSONObject(response);
                    JSONObject vodInfoObject=object.getJSONObject("info");
                    // These locals shadow the fields of the same names, so opening the detail
                    // screen leaves the info panel's values unchanged. coverBack stays the string
                    // "null" when there is no backdrop.
                    String youtube = "n/a", movieImage = "n/a", movieGenre = "n/a", moviePlot = "n/a", movieCast = "n/a",
                            movieRating = "n/a", movieDirector = "n/a", releaseDate = "n/a", duration = "n/a", coverBack = "null";
                    if (vodInfoObject.has("youtube_trailer")){
                        youtube=vodInfoObject.getString("youtube_trailer");
                    }
                    if (vodInfoObject.has("movie_image")){
                        movieImage=vodInfoObject.getString("movie_image");
                    }

                    if (vodInfoObject.has("genre")){
                        movieGenre=vodInfoObject.getString("genre");
                    }
                    if (vodInfoObject.has("plot")){
                        moviePlot=vodInfoObject.getString("plot");
                    }
                    if (vodInfoObject.has("cast")){
                        movieCast=vodInfoObject.getString("cast");
                    }
                    if (vodInfoObject.has("rating")){
                        movieRating=vodInfoObject.getString("rating");
                    }
                    if (vodInfoObject.has("director")){
                        movieDirector=vodInfoObject.getString("director");
                    }
                    if (vodInfoObject.has("releasedate")){
                        releaseDate=vodInfoObject.getString("releasedate");
                    }
                    if (vodInfoObject.has("duration")){
                        duration=vodInfoObject.getString("duration");
                    }

                    // Only the first backdrop_path entry is used. A missing or empty array, or an
                    // entry that is not a string, keeps "null" without stopping the launch.
                    try {
                        // Backdrop image
                        if (vodInfoObject.has("backdrop_path")) {
                            coverBack = (String) vodInfoObject.getJSONArray("backdrop_path").get(0);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // movie_data is required. If it, or any of its three keys, is missing, the
                    // exception skips startActivityForResult.
                    JSONObject streamIdObj = object.getJSONObject("movie_data");
                    String streamId = streamIdObj.getString("stream_id");
                    String movieName = streamIdObj.getString("name");
                    String streamExt = streamIdObj.getString("container_extension");
                    Intent mEpIntent = new Intent(MoviesOneActivity.this, MoviesOneSingleActivity.class);
                    mEpIntent.putExtra("movieImage", movieImage);
                    mEpIntent.putExtra("movieGenre", movieGenre);
                    mEpIntent.putExtra("moviePlot", moviePlot);
                    mEpIntent.putExtra("movieCast", movieCast);
                    mEpIntent.putExtra("movieRating", movieRating);
                    mEpIntent.putExtra("movieDirector", movieDirector);
                    mEpIntent.putExtra("releaseDate", releaseDate);
                    mEpIntent.putExtra("duration", duration);
                    mEpIntent.putExtra("coverback", coverBack);
                    mEpIntent.putExtra("youtube",youtube);
                    mEpIntent.putExtra("streamId", streamId);
                    mEpIntent.putExtra("name", movieName);
                    mEpIntent.putExtra("streamExt", streamExt);
                    mEpIntent.putExtra("isFav", favoriteClicked);
                    mEpIntent.putExtra("mIndex", pos);
                    mEpIntent.putExtra("catIndex", indexIs);
                    // 7274 is the request code that onActivityResult checks before refreshing
                    // favourites.
                    startActivityForResult(mEpIntent, 7274);
                }catch (Exception e)
                {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The map paramHash held when the click queued this request, so a later
                // selection or click does not change which vod_id is sent.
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
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MoviesOneActivity.this);
        requestQueue.add(request);
    }
    @Override
    public void onDestroy(){
        // Stops the clock loop and the request queue's dispatchers before the base teardown.
        destroying = true;
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Parses the movie-added text as month-day-year with 24-hour time. It returns null for a null
     * value or for text that does not fit the pattern, and the comparators sort those entries
     * last. A new formatter is built on every call.
     */
    private static Date parseMovieAdded(MovieChannels m) {
        try {
            return m.getMovieAdded() == null ? null : new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").parse(m.getMovieAdded());
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Looks up the detail-panel views. This must run after setContentView, or every field stays
     * null.
     */
    private void init(){
        movieName=findViewById(R.id.movie_name_is);
        genre=findViewById(R.id.genre);
        age=findViewById(R.id.age);
        year=findViewById(R.id.year);
        length=findViewById(R.id.length);
        ratingBar=findViewById(R.id.rating_bar);
        director=findViewById(R.id.director);
        actors=findViewById(R.id.actors);
        description=findViewById(R.id.description);
        poster=findViewById(R.id.poster);
    }
    /**
     * Replaces the grid contents with every movie whose name contains the typed text. An empty
     * string leaves the current list untouched.
     */
    private void searchVod(String typedVod){
        if (typedVod.length() != 0) {
            currentChannels.clear();
            for (MovieChannels movieChannels : ChannelManager1.getAllMovies()) {
                // Case-insensitive substring match over all movies, whatever category is shown;
                // for example "ring" matches both "The Ring" and "Boring Days".
                if (movieChannels.getName().toLowerCase().contains(typedVod.toString().toLowerCase())) {
                    currentChannels.add(movieChannels);
                }
            }
            // The result stays in catalogue order, unsorted, and historyClicked and
            // favoriteClicked keep the values from the last category chosen.
            moviesAdapter.notifyDataSetChanged();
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
    }
    /**
     * Back either ends the grid-to-list move started by the grid's key listener or finishes the
     * activity. Menu opens search, and Constants.favoriteCode toggles the favourite of the
     * selected movie. Every branch except the consumed Back falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            // This is true only right after Back was pressed in the grid, so that press is
            // consumed here and the next Back finishes.
            if (isFocusOnVOD)
            {
                isFocusOnVOD = false;
                return true;
            }else {
                finish();
            }

        }
        else if (keyCode ==KeyEvent.KEYCODE_MENU)
        {

            showSearchDialog();
        }
        else if (keyCode==Constants.favoriteCode)
        {

            try {

                if (currentChannels != null && chanList != null) {

                    // With no grid selection, getSelectedItemPosition returns -1 and get throws.
                    // The outer catch absorbs this and nothing changes.
                    MovieChannels ch = currentChannels.get(chanList.getSelectedItemPosition());

                    if (ch != null) {

                        try {
                            selectedVodStreamId = ch.getStreamId();
                            // In the favourites category the key only removes, then reloads the
                            // list and resets the counter. Elsewhere it toggles like the
                            // long-press dialog, without asking.
                            if (favoriteClicked) {
                                fav.removeVodChannel(Constants.ServerName + selectedVodStreamId);
                                currentChannels.clear();
                                ChannelManager1.favMovieIdsList.clear();
                                for (String chId : fav.allVodChannels()) {
                                    try {
                                        if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())));
                                            ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d(TAG, "onClick: "+currentChannels.size());
                                moviesAdapter.notifyDataSetChanged();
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
                                if (fav.allVodChannels().contains(Constants.ServerName+ selectedVodStreamId)) {
                                    fav.removeVodChannel(Constants.ServerName+ selectedVodStreamId);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    fav.addVodChannel(Constants.ServerName+ selectedVodStreamId);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }                            updateFavouriteMovieIdsList("yes");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Asks for the parental PIN before showing a locked category. Empty input or a wrong PIN shows
     * a toast and keeps the dialog open. A match with Constants.parentPasswordIs appends the
     * category's channels in their stored order, unsorted, and jumps to the first; Cancel closes
     * the dialog and leaves the grid empty.
     */
    public  void  showLockDialog(final MovieCategory cat)
    {
        try {
            final Dialog seriesEpDialog = new Dialog(MoviesOneActivity.this);
            View ppvDialog = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) ppvDialog.findViewById(R.id.lock_et);
            Button okButton = (Button) ppvDialog.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) ppvDialog.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(ppvDialog);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                            currentChannels.addAll(cat.getChannels());
                            moviesAdapter.notifyDataSetChanged();
                            chanList.setSelection(0);
                            if (seriesEpDialog.isShowing())
                                seriesEpDialog.dismiss();
                        } else
                            Toast.makeText(MoviesOneActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(MoviesOneActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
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
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Inflates the TV or standard search layout using the same isItSmartTv test as onCreate. Empty
     * text shows a toast and keeps the dialog open; otherwise the dialog closes before searchVod
     * replaces the grid contents.
     */
    public  void  showSearchDialog()
    {
        try {
            final Dialog seriesEpDialog = new Dialog(MoviesOneActivity.this);
            View ppvDialog;
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi)) {
                ppvDialog = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            }else {
                ppvDialog = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }
            final EditText searchET = (EditText) ppvDialog.findViewById(R.id.search_et);
            Button okButton = (Button) ppvDialog.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) ppvDialog.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(ppvDialog);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesOneActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    }else {
                        if (seriesEpDialog.isShowing())
                            seriesEpDialog.dismiss();
                        searchVod(searchET.getText().toString());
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
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs when MoviesOneSingleActivity returns. In the favourites category the list is rebuilt
     * from the database, so a movie removed from favourites on the detail screen disappears and
     * the counter restarts at 1. Elsewhere only favMovieIdsList and the grid are refreshed, and
     * the action bar is hidden again for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (favoriteClicked) {
                    if (fav!=null)
                    {
                        currentChannels.clear();

                        ChannelManager1.favMovieIdsList.clear();
                        Vector<String> movieFavChannels=fav.allVodChannels();
                        for (String chId:movieFavChannels)
                        {
                            try
                            {
                                if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())));
                                    ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                        //  for removing Favorites
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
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
                    }
                }else {
                    try {
                        updateFavouriteMovieIdsList("yes");
                    }catch (Exception e){e.printStackTrace();}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HomeActivity.hideActionBar(this);
    }

    /**
     * Rebuilds ChannelManager1.favMovieIdsList from the favourites database, keeping ids with the
     * current server prefix that are still in vodStreamIdMap. Passing "yes" in any case also
     * redraws the grid. Any other value only rebuilds the list, which is what onCreate needs
     * before the adapter exists.
     */
    private void updateFavouriteMovieIdsList(String s) {
        try
        {
            if (fav!=null){
                ChannelManager1.favMovieIdsList.clear();
                Vector<String> chList = fav.allVodChannels();
                for (String chId:chList)
                {
                    try
                    {
                        if (chId.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length()))!=null)
                            ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(chId.substring(Constants.ServerName.length())).getStreamId());
                    }catch (Exception e){e.printStackTrace();}
                }
            }
            if (s.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " +ChannelManager1.favMovieIdsList.size());
                moviesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Day/month/year pattern without zero padding, so single-digit days and months are formatted
     * and accepted as they are.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
}
