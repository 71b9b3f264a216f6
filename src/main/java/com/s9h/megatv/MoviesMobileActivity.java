/*
 * Runs the movie browser screen, with a category list beside a grid of movies, both filled from
 * the in-memory catalogue in ChannelManager1 and MovieChannels.vodStreamIdMap. Picking a category
 * rebuilds the shared vector currentChannels behind the grid adapter from one of these sources:
 * all movies, the favorites store, the watch-history store, one category, or a PIN-gated category.
 * Tapping a movie posts a get_vod_info request and opens MoviesM3uDetailActivity with the parsed
 * details, and onActivityResult re-syncs favorites when that screen returns. Long-pressing a movie
 * opens a dialog that removes it from history or adds or removes it as a favorite, and the
 * onLongClick flag keeps the tap handler idle meanwhile. Favorite and history entries are keys
 * made of Constants.ServerName followed by a stream id, so only entries for the current server are
 * listed.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.s9h.megatv.Adapter.MoviesOneAdapter;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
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
 * Most fields are package-private and are read and written by the anonymous listeners built in
 * onCreate, so their values carry over from one tap to the next.
 */
public class MoviesMobileActivity extends AppCompatActivity {

    private static final String TAG = "MoviesMobileActivity";

    /**
     * Positions 0, 1 and 2 of catsList are handled as all movies, favorites and history, and every
     * later position p maps to ChannelManager1.movieCategories entry p - 3.
     */
    ListView catsList;
    GridView chanList;
    Utils checkUtils;
    /**
     * Movies the grid currently shows, in display order. Each category click, search, dialog
     * action and return from the detail screen clears and refills it, then notifies moviesAdapter.
     */
    Vector<MovieChannels> currentChannels = new Vector<>();
    /**
     * First number of the "pos / total" counter. It starts at 0 and is set to 1 whenever a list is
     * rebuilt by a dialog, a search or a return from the detail screen. The category click shows
     * whatever value it holds.
     */
    int selChannelPos = 0;
    TextView channelsCountTv;
    /**
     * Static, so the first instance creates the favorites store in onCreate and later instances
     * reuse it.
     */
    static PlayerFavoriteDB fav;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    /**
     * True while the history category is shown. The long-press handler then offers removal from
     * history instead of the favorites dialog.
     */
    boolean historyClicked = false;
    MoviesOneAdapter moviesAdapter;

    TextView movieName, genre, age, year, length, director, actors, description;
    RatingBar ratingBar;
    /**
     * POST form fields for the next get_vod_info request, rebuilt on every grid tap.
     */
    HashMap<String, String> paramHash;
    ImageView poster;
    RelativeLayout mainBack;

    EditText searchET;
    ImageButton searchButton;
    LinearLayout searchDialog;

    /**
     * Set by a long press and cleared when its dialog closes or the category selection moves.
     * While it is true, grid taps return early, so a tap cannot open the detail screen while a
     * long-press dialog is pending.
     */
    boolean onLongClick = false;
    TextView vodDateTv;
    /**
     * True while the favorites category is shown. It chooses the long-press dialog mode, is sent
     * to the detail screen as isFav, and makes onActivityResult rebuild the grid from the store.
     */
    boolean favoriteClicked = false;
    /**
     * Read from R.bool.isTablet. Only the window flags in onCreate depend on it.
     */
    boolean tabletSize;
    /**
     * Stream id of the movie last long-pressed outside history. The favorites dialog's OK handler
     * reads it at click time.
     */
    String selectedVodStreamId = "";

    String movieImage = "", movieGenre = "", moviePlot = "", movieCast = "", movieRating = "", movieDirector = "", releaseDate = "", duration = "",
            ageIs = "", trailerIs = "";
    /**
     * totalCategoryItems is the second number of the counter. indexIs is the last clicked category
     * position, sent to the detail screen as catIndex.
     */
    int totalCategoryItems, indexIs;

    public static final String DATE_FORMAT = "d/M/yyyy";

    /**
     * Sets the screen up in a fixed order: layout and background, detail views, window flags,
     * clock, databases, favorite ids, then lists and listeners. The favorite ids are filled before
     * the grid adapter exists, so that call must not ask for a grid refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabletSize = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_movies_mobile);

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // Loads the background asynchronously through Glide. The custom target paints a solid
            // setting color while loading or after a failure and swaps in the drawable once it is
            // ready.
            Glide.with(this).load(R.drawable.home_bg_v1)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        // Left empty, so the background already set stays in place when Glide
                        // clears the target.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            // Falls back to the same solid color used while the image loads.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Binds the detail-panel views. It needs the layout set just above.
        init();
        checkUtils = new Utils();
        currentChannels.clear();

        // Tablets also hide the navigation bar and the action bars. Phones only go fullscreen and
        // keep the screen on.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideActionBar(MoviesMobileActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            // Shows the clock at once as time, then " | ", then weekday, day, month name and year.
            // setDateTime refreshes it later.
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(timeformat.format(c.getTime()) + " | " + sdf.format(c.getTime()));

            Handler handler = new Handler();
            // The first refresh comes 20000 ms, that is 20 seconds, later. setDateTime then
            // re-posts itself until onDestroy sets destroying.
            handler.postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only the first instance creates the static store. Later instances reuse the existing
        // one.
        if (fav == null) {
            fav = new PlayerFavoriteDB(this);
        }

        playerMoviesSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        // Passing "no" fills ChannelManager1.favMovieIdsList without touching moviesAdapter, which
        // is still null at this point.
        updateFavouriteMovieIdsList("no");

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        // D-pad focus moves right from the categories to the grid and left back again.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        // The click handler below depends on positions 0 to 2 of this label list being the fixed
        // rows it handles itself, and on the later rows following ChannelManager1.movieCategories
        // order.
        catsList.setAdapter(new CustomMobileArrayAdapter(MoviesMobileActivity.this, ChannelManager1.getMovieCatString(MoviesMobileActivity.this)));
        catsList.requestFocus();
        catsList.setSelection(0);

        currentChannels.clear();
        // The first grid shows all movies in catalogue order. The newest-first sort runs only when
        // category 0 is clicked.
        currentChannels.addAll(ChannelManager1.getAllMovies());

        // Every list change below mutates currentChannels and then calls notifyDataSetChanged on
        // this adapter.
        moviesAdapter = new MoviesOneAdapter(MoviesMobileActivity.this, R.layout.category_text_item96, currentChannels);
        moviesAdapter.notifyDataSetChanged();
        chanList.setAdapter(moviesAdapter);

        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                try {
                    currentChannels.clear();

                    indexIs = i;

                    // Position 0 shows all movies, newest added first. Both view flags are
                    // cleared, so long presses open the favorites toggle dialog.
                    if (i == 0) {
                        historyClicked = false;
                        favoriteClicked = false;

                        currentChannels.addAll(ChannelManager1.getAllMovies());

                        Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                            @Override
                            public int compare(MovieChannels movieChannels, MovieChannels t1) {
                                try {
                                    // A missing added date, or one that fails to parse, sorts
                                    // after every dated movie, so the order stays consistent.
                                    Date d1 = parseMovieAdded(movieChannels), d2 = parseMovieAdded(t1);
                                    // The arguments are compared in reverse. If movieChannels was
                                    // added one day after t1, then d1 is later than d2,
                                    // d2.compareTo(d1) is negative, and movieChannels sorts first.
                                    if (d1 != null && d2 != null) {
                                        return d2.compareTo(d1);
                                    } else {
                                        // For example, d1 null with d2 set returns 1, so the
                                        // undated movie moves after the dated one. Both null
                                        // returns 0, and because Collections.sort is stable their
                                        // existing order is kept.
                                        return d1 == null ? (d2 == null ? 0 : 1) : -1;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Reached only when a comparison throws. Returning 0 leaves that
                                // pair in its existing relative order.
                                return 0;
                            }
                        });
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        // Scrolls the grid back to the top for the new list.
                        chanList.setSelection(0);
                    } else if (i == 1) {
                        ChannelManager1.favMovieIdsList.clear();
                        historyClicked = false;
                        favoriteClicked = true;
                        for (String s : fav.allVodChannels()) {
                            try {
                                // A stored key is the server name followed by a stream id, so for
                                // a key "<server>123" the lookup uses "123". Keys from another
                                // server, and ids missing from vodStreamIdMap, are skipped.
                                if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())));

                                    ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())).getStreamId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else if (i == 2) {
                        historyClicked = true;
                        favoriteClicked = false;
                        try {
                            Vector<String> searchedList = playerMoviesSeriesHistoryDB.allVodHistory();
                            for (int j = searchedList.size() - 1; j >= 0; j--) {
                                String s = searchedList.get(j);
                                if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())));
                                }
                            }
                        } catch (Exception e) {
                            // A failure while reading stops the loop, and the entries added so far
                            // stay in the grid.
                            e.printStackTrace();
                        }

                        moviesAdapter.notifyDataSetChanged();
                        chanList.invalidate();
                        chanList.setSelection(0);
                    } else {
                        historyClicked = false;
                        favoriteClicked = false;

                        // The category is picked before the lock check. A name containing "adult"
                        // in any letter case, such as "Adults HD", goes to showLockDialog and
                        // leaves currentChannels empty until the PIN is accepted. Position 5, for
                        // example, opens movieCategories entry 2.
                        MovieCategory movCat = ChannelManager1.movieCategories.get(i - 3);
                        // Adult categories are only shown after the parental PIN is entered
                        if (!movCat.getCatName().toLowerCase().contains("adults") && !movCat.getCatName().toLowerCase().contains("adult")) {
                            currentChannels.addAll(movCat.getChannels());
                            // Unlocked categories are sorted newest first with the same rule as
                            // position 0.
                            Collections.sort(currentChannels, new Comparator<MovieChannels>() {
                                @Override
                                public int compare(MovieChannels movieChannels, MovieChannels t1) {
                                    try {
                                        Date d1 = parseMovieAdded(movieChannels), d2 = parseMovieAdded(t1);
                                        if (d1 != null && d2 != null) {
                                            return d2.compareTo(d1);
                                        } else {
                                            return d1 == null ? (d2 == null ? 0 : 1) : -1;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return 0;
                                }
                            });
                            moviesAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            showLockDialog(movCat);
                        }
                    }

                    // The counter shows selChannelPos over the new list size. selChannelPos is not
                    // reset here, so it keeps its previous value, which is 0 until a dialog, a
                    // search or a return sets it to 1.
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

        // Moving the category selection with the D-pad clears onLongClick, so a flag left set
        // cannot keep blocking grid taps.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    onLongClick = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Returns early while a long-press dialog is pending.
                    if (onLongClick) {
                        return;
                    }

                    // The grid position indexes currentChannels directly, so the grid must show
                    // that vector exactly.
                    final MovieChannels curCh = currentChannels.get(i);

                    // paramHash is a field, not a local. getVodInfoVolley captures the current map
                    // when the request is queued.
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    // Form fields for get_vod_info: the server credentials, the action name and
                    // the movie's stream id.
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_vod_info");
                    paramHash.put("vod_id", curCh.getStreamId());

                    // The position also reaches the detail screen as mIndex.
                    getVodInfoVolley(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                onLongClick = true;
                // In the history view the dialog offers removal from history. In every other view
                // it is the favorites dialog.
                if (historyClicked) {
                    final MovieChannels curCh = currentChannels.get(i);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(MoviesMobileActivity.this);
                        final View fullScreenView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(fullScreenView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView selected_movie_name = (TextView) fullScreenView.findViewById(R.id.history_text);
                        Button okBtn = (Button) fullScreenView.findViewById(R.id.dialog_yes);
                        Button cancelBtn = (Button) fullScreenView.findViewById(R.id.dialog_no);
                        // Not cancelable, so the dialog closes only through its buttons, and both
                        // buttons clear onLongClick.
                        historyDialog.setCancelable(false);
                        selected_movie_name.setText("Do you want to delete " + curCh.getName() + " from history?");

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Removes the server-prefixed key, then rebuilds the history
                                    // list with the same last-stored-first walk as the category
                                    // click.
                                    playerMoviesSeriesHistoryDB.removeVodHistory(Constants.ServerName + curCh.getStreamId());

                                    currentChannels.clear();
                                    Vector<String> hisList = playerMoviesSeriesHistoryDB.allVodHistory();
                                    for (int j = hisList.size() - 1; j >= 0; j--) {
                                        String s = hisList.get(j);
                                        if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                                            currentChannels.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())));
                                        }
                                    }

                                    moviesAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();

                                    try {
                                        // After the rebuild the counter restarts at 1 over the new
                                        // size.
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
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    final MovieChannels curCh = currentChannels.get(i);
                    if (curCh != null) {
                        final Dialog favDialog = new Dialog(MoviesMobileActivity.this);
                        final View fullScreenView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(fullScreenView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView selected_movie_name = (TextView) fullScreenView.findViewById(R.id.fav_text);
                        Button okBtn = (Button) fullScreenView.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) fullScreenView.findViewById(R.id.dialog_cancel);
                        // Kept in a field so the OK handler reads this movie's id when the button
                        // is pressed.
                        selectedVodStreamId = curCh.getStreamId();

                        // Inside the favorites view the dialog only removes. It then rebuilds the
                        // grid and favMovieIdsList from the store, so the removed movie leaves the
                        // grid at once.
                        if (favoriteClicked) {
                            favDialog.setCancelable(false);
                            selected_movie_name.setText("Do you want to remove " + curCh.getName() + " from Favorite?");
                            okBtn.setText("Remove");
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Uses the id saved at long press, prefixed with the server
                                    // name as the store expects.
                                    fav.removeVodChannel(Constants.ServerName + selectedVodStreamId);

                                    currentChannels.clear();
                                    ChannelManager1.favMovieIdsList.clear();
                                    for (String s : fav.allVodChannels()) {
                                        try {
                                            if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                                                currentChannels.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())));
                                                ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())).getStreamId());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d(TAG, "onClick: " + currentChannels.size());
                                    moviesAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    catsList.clearFocus();

                                    Toast.makeText(MoviesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();

                                    try {
                                        selChannelPos = 1;
                                        totalCategoryItems = currentChannels.size();
                                        if (channelsCountTv != null) {
                                            channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Cleared before dismissing, so the next grid tap opens the
                                    // detail screen again.
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                            // Outside the favorites view the dialog toggles. The text and button
                            // label come from whether the server-prefixed key is already in the
                            // store.
                            if (fav.allVodChannels().contains(Constants.ServerName + selectedVodStreamId)) {
                                selected_movie_name.setText("Do you want to remove " + curCh.getName() + " from Favourite?");
                                okBtn.setText("Remove");
                            } else {
                                selected_movie_name.setText("Do you want to add " + curCh.getName() + " to Favourite?");
                                okBtn.setText("Add");
                            }

                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Membership is checked again when OK is pressed, so the store
                                    // decides between add and remove at that moment.
                                    if (fav.allVodChannels().contains(Constants.ServerName + selectedVodStreamId)) {
                                        fav.removeVodChannel(Constants.ServerName + selectedVodStreamId);
                                        Toast.makeText(MoviesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        fav.addVodChannel(Constants.ServerName + selectedVodStreamId);
                                        Toast.makeText(MoviesMobileActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Refreshes favMovieIdsList and redraws the grid. The list
                                    // itself stays, because this is not the favorites view.
                                    updateFavouriteMovieIdsList("yes");
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                // Returns false, so the long press is reported as not consumed. Grid taps are held
                // off through onLongClick instead.
                return false;
            }
        });

        chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        searchET = findViewById(R.id.search_et);

        searchButton = findViewById(R.id.movie_drama_search_button);
        searchDialog = findViewById(R.id.search_dialog);
        // Empty text shows a toast. Otherwise the trimmed text is searched, so input of only
        // spaces passes this check but then does nothing in searchVod, because the trimmed query
        // has length 0.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchET != null && searchET.getText().toString().isEmpty()) {
                    Toast.makeText(MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    searchVod(searchET.getText().toString().trim());
                }
            }
        });

    }

    /**
     * Redraws the clock and re-posts itself every 20 seconds through a new Handler on the current
     * thread's looper, until destroying is set. An exception skips the re-post, which ends the
     * refresh chain.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (vodDateTv != null) {
                    vodDateTv.setText(timeformat.format(c.getTime()) + " | " + sdf.format(c.getTime()));
                }
                if (!destroying) {
                    Handler handler = new Handler();
                    handler.postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    private void showSelectedVodInfoVolley(String name) {
        RequestQueue requestQueue = Volley.newRequestQueue(MoviesMobileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONObject info = jsonObject.getJSONObject("info");
                            if (info.has("movie_image")) {
                                movieImage = info.getString("movie_image");
                            } else {
                                movieImage = "n/a";
                            }

                            if (info.has("genre")) {
                                movieGenre = info.getString("genre");
                            } else {
                                movieGenre = "n/a";
                            }

                            if (info.has("plot")) {
                                moviePlot = info.getString("plot");
                            } else {
                                moviePlot = "n/a";
                            }
                            if (info.has("cast")) {
                                movieCast = info.getString("cast");
                            } else {
                                movieCast = "n/a";
                            }

                            if (info.has("rating")) {
                                movieRating = info.getString("rating");
                            } else {
                                movieRating = "n/a";
                            }
                            if (info.has("director")) {
                                movieDirector = info.getString("director");
                            } else {
                                movieDirector = "n/a";
                            }
                            if (info.has("releasedate")) {
                                releaseDate = info.getString("releasedate");
                            } else {
                                releaseDate = "n/a";
                            }

                            if (info.has("duration")) {
                                duration = info.getString("duration");
                            } else {
                                duration = "n/a";
                            }
                            if (info.has("age")) {
                                ageIs = info.getString("age");
                            } else {
                                ageIs = "n/a";
                            }

                            try {
                                if (movieImage != null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")) {
                                    Picasso.with(MoviesMobileActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                                } else {
                                    Picasso.with(MoviesMobileActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            movieName.setText(name);
                            age.setText("" + ageIs);
                            genre.setText(movieGenre);
                            year.setText(releaseDate);
                            length.setText(duration);
                            director.setText("" + movieDirector);
                            actors.setText("" + movieCast);
                            description.setText(moviePlot);

                            try {
                                Log.d(TAG, "onCreateView: " + movieRating);
                                if (movieRating != null && !movieRating.equals("null") && !movieRating.isEmpty()) {
                                    if (!movieRating.equalsIgnoreCase("N/A")) {
                                        float rateIs = Float.parseFloat(movieRating);
                                        rateIs = rateIs / 2;
                                        Log.d(TAG, "onCreateView: " + rateIs);
                                        ratingBar.setRating(rateIs);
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
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Volley error : " + volleyError.toString());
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches get_vod_info for the clicked movie and opens MoviesM3uDetailActivity with its
     * details. All calls share one RequestQueue, which is stopped in onDestroy.
     */
    private void getVodInfoVolley(final int posIndex) {
        final HashMap<String, String> requestParams = paramHash;
        // Created on the first tap and reused afterwards, so onDestroy has a single queue to stop.
        if (vodRequestQueue == null) {
            vodRequestQueue = Volley.newRequestQueue(MoviesMobileActivity.this);
        }
        RequestQueue requestQueue = vodRequestQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.ServerName + Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        try {
                            Log.d(TAG, "onResponse: " + response);
                            JSONObject info = null;
                            // A response without an info object, or later without a movie_data
                            // object, throws. The error is logged and no detail screen opens.
                            JSONObject jsonObject = new JSONObject(response);
                            info = jsonObject.getJSONObject("info");

                            // These locals shadow the like-named fields, so this request leaves
                            // those fields untouched. Absent keys stay "n/a", and coverback
                            // defaults to the text "null".
                            String youTubeTrailer = "n/a", movieImage = "n/a", movieGenre = "n/a", moviePlot = "n/a", movieCast = "n/a", movieRating = "n/a",
                                    movieDirector = "n/a", releaseDate = "n/a", duration = "n/a", coverback = "null";
                            if (info.has("youtube_trailer")) {
                                youTubeTrailer = info.getString("youtube_trailer");
                            }
                            if (info.has("movie_image")) {
                                movieImage = info.getString("movie_image");
                            }
                            if (info.has("genre")) {
                                movieGenre = info.getString("genre");
                            }
                            if (info.has("plot")) {
                                moviePlot = info.getString("plot");
                            }
                            if (info.has("cast")) {
                                movieCast = info.getString("cast");
                            }
                            if (info.has("rating")) {
                                movieRating = info.getString("rating");
                            }
                            if (info.has("director")) {
                                movieDirector = info.getString("director");
                            }
                            if (info.has("releasedate")) {
                                releaseDate = info.getString("releasedate");
                            }
                            if (info.has("duration")) {
                                duration = info.getString("duration");
                            }

                            try {
                                if (info.has("backdrop_path")) {
                                    // Takes the first backdrop entry. An empty array, or a first
                                    // entry that is not a string, throws and is logged, which
                                    // leaves coverback as "null".
                                    coverback = (String) info.getJSONArray("backdrop_path").get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            JSONObject movieData = jsonObject.getJSONObject("movie_data");

                            // stream_id, name and container_extension are required. If any of them
                            // is missing, the navigation is aborted.
                            String streamId = movieData.getString("stream_id");
                            String name = movieData.getString("name");
                            String streamExt = movieData.getString("container_extension");

                            Intent intent = new Intent(MoviesMobileActivity.this, MoviesM3uDetailActivity.class);
                            intent.putExtra("movieImage", movieImage);
                            intent.putExtra("movieGenre", movieGenre);
                            intent.putExtra("moviePlot", moviePlot);
                            intent.putExtra("movieCast", movieCast);
                            intent.putExtra("movieRating", movieRating);
                            intent.putExtra("movieDirector", movieDirector);
                            intent.putExtra("releaseDate", releaseDate);
                            intent.putExtra("duration", duration);
                            intent.putExtra("coverback", coverback);
                            intent.putExtra("youtube", youTubeTrailer);

                            intent.putExtra("streamId", streamId);
                            intent.putExtra("name", name);
                            intent.putExtra("streamExt", streamExt);
                            // isFav tells the detail screen whether it was opened from the
                            // favorites view. mIndex and catIndex give the grid position and the
                            // category position.
                            intent.putExtra("isFav", favoriteClicked);
                            intent.putExtra("mIndex", posIndex);
                            intent.putExtra("catIndex", indexIs);

                            // Request code 7274 is the value onActivityResult matches to re-sync
                            // favorites when this screen comes back.
                            startActivityForResult(intent, 7274);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Volley error : " + volleyError.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Parameters are copied from the map captured when the request was queued, and
                // null sends none.
                if (requestParams == null)
                    return null;

                Map<String, String> params = new HashMap<String, String>();

                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Declares the body as URL-encoded form data, matching the fields supplied by
                // getParams.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Set in onDestroy. setDateTime stops re-posting once it is true.
     */
    boolean destroying;
    RequestQueue vodRequestQueue;

    /**
     * Stops the shared queue's dispatchers before the activity goes away, so queued get_vod_info
     * requests are not dispatched afterwards. destroying then ends the clock refresh.
     */
    @Override
    public void onDestroy() {
        if (vodRequestQueue != null) {
            vodRequestQueue.stop();
        }
        destroying = true;
        super.onDestroy();
    }

    /**
     * Parses getMovieAdded() with the pattern MM-dd-yyyy HH:mm:ss, month first. A null value or
     * any parse failure returns null, which the comparators sort last. A new formatter is made on
     * each call because SimpleDateFormat keeps mutable state.
     */
    private static Date parseMovieAdded(MovieChannels m) {
        try {
            DateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            return m.getMovieAdded() == null ? null : f.parse(m.getMovieAdded());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Binds the detail-panel views from the layout set in onCreate. findViewById returns null for
     * any id the layout lacks.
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
        poster = (ImageView) findViewById(R.id.poster);
    }

    /**
     * Matches names case-insensitively as substrings, so the query "star" matches a movie named
     * "Lone Star". Matches keep catalogue order and are not sorted. An empty query leaves the grid
     * as it was.
     */
    private void searchVod(String query) {
        if (query.length() != 0) {
            currentChannels.clear();
            // Scans ChannelManager1.getAllMovies() rather than the current list, so a search
            // covers every movie whatever category was open.
            for (final MovieChannels movies : ChannelManager1.getAllMovies()) {
                if (movies.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                    currentChannels.add(movies);
                }
            }
            moviesAdapter.notifyDataSetChanged();

            try {
                // After a search the counter reads 1 over the number of matches.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the parental PIN. A correct entry appends the category's movies to currentChannels,
     * unsorted, and closes the dialog. A wrong or empty entry shows a toast and keeps the dialog
     * open. Cancel closes it and leaves the grid as the caller left it.
     */
    public void showLockDialog(final MovieCategory moviesCategory) {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View fullScreenView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText reqET = (EditText) fullScreenView.findViewById(R.id.lock_et);
            Button okBtn = (Button) fullScreenView.findViewById(R.id.lock_ok_button);
            Button cancelBtn = (Button) fullScreenView.findViewById(R.id.lock_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(fullScreenView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {
                        // Exact, case-sensitive comparison with Constants.parentPasswordIs.
                        if (Constants.parentPasswordIs.equals(reqET.getText().toString())) {
                            currentChannels.addAll(moviesCategory.getChannels());
                            moviesAdapter.notifyDataSetChanged();
                            chanList.setSelection(0);
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MoviesMobileActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MoviesMobileActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Search in a popup dialog. The local searchET here shadows the field, and its text is passed
     * untrimmed, so leading or trailing spaces become part of the query.
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            View fullScreenView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            final EditText searchET = (EditText) fullScreenView.findViewById(R.id.search_et);
            Button okBtn = (Button) fullScreenView.findViewById(R.id.search_ok_button);
            Button cancelBtn = (Button) fullScreenView.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(fullScreenView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        searchVod(searchET.getText().toString());
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Runs for every activity that returns a result. Only request code 7274, from the detail
     * screen, is handled, and the result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274) {
            try {

                // In the favorites view the grid and favMovieIdsList are rebuilt from the store,
                // so the grid matches the store on return and the counter restarts at 1.
                if (favoriteClicked) {
                    if (fav != null) {
                        currentChannels.clear();

                        ChannelManager1.favMovieIdsList.clear();
                        for (String s : fav.allVodChannels()) {
                            try {
                                if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                                    currentChannels.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())));
                                    ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())).getStreamId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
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
                    }
                } else {
                    // Other views keep their list and only refresh favMovieIdsList and the grid's
                    // drawing.
                    try {
                        updateFavouriteMovieIdsList("yes");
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
     * Rebuilds ChannelManager1.favMovieIdsList from the favorites store, keeping only keys for the
     * current server whose stream id is in vodStreamIdMap. Passing "yes", in any letter case, also
     * refreshes the grid; any other value skips that step. A null store leaves the id list as it
     * was.
     */
    private void updateFavouriteMovieIdsList(String isRefresh) {
        try {
            if (fav != null) {
                ChannelManager1.favMovieIdsList.clear();
                for (String s : fav.allVodChannels()) {
                    try {
                        if (s.startsWith(Constants.ServerName) && MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())) != null) {
                            ChannelManager1.favMovieIdsList.add(MovieChannels.vodStreamIdMap.get(s.substring(Constants.ServerName.length())).getStreamId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            if (isRefresh.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager1.favMovieIdsList.size());
                moviesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
