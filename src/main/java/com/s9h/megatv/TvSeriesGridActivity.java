/*
 * Shows a TV-series catalogue as a category list beside a poster grid, with a detail panel for the
 * focused series, a live clock and a search dialog. Category and series pages come from the
 * Stalker protocol on background tasks. Those tasks run one at a time from a de-duplicated queue:
 * downloadMovieList adds a request, dequeueDownload starts the head, and onMovieListDownloaded
 * removes it and starts the next. The category list and MovieAdapter read the results through
 * ChannelManager and SeriesCateogory. Clicking a series fetches its seasons into a dialog, and
 * picking a season opens the detail screen. The activity-level flags destroying and
 * gettingMovieList gate timers, callbacks and the queue.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.ClassicSeriesCustomArrayAdapter;
import com.s9h.megatv.Adapter.SeasonsAdapter;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class TvSeriesGridActivity extends Activity implements SeriesListener, SearchMovieListener {
    /**
     * Screen size read in onCreate and snapped to common TV sizes; static, so it holds the value
     * from the most recent onCreate.
     */
    static int displayHeight;
    static int displayWidth;
    final String TAG = "TvSeriesGridActivity";
    ImageView sampleImg;
    /**
     * False until the category list has reported its first selection, so the automatic selection
     * made when the list is filled does not start a category load.
     */
    boolean execOncePlease;
    /**
     * Uptime in milliseconds of the latest category change; catInfoTimer waits until 500 ms have
     * passed since this value.
     */
    long lastCatShowing;
    /**
     * Not read or written by any method in this class.
     */
    int lastIdx;
    /**
     * Set when Back is pressed inside the grid so that onKeyDown treats that same press as leaving
     * the grid rather than closing the screen.
     */
    boolean isFocusOnVOD;
    RelativeLayout mainBack;
    HorizontalScrollView horizontalScrollView;
    LinearLayout groupInfoLayout;
    TextView chanCategory;
    ListView catsList;
    GridView chanList;
    TextView channelsCountTv;
    /**
     * Total series in the shown category, used as the denominator of the "n / total" counter; the
     * download task also writes it from its background thread.
     */
    int totalCategoryItems;
    boolean tabletSize;
    MovieAdapter adapter;
    /**
     * Stops catInfoTimer from rescheduling itself once it has loaded a category; cleared again
     * when a new selection starts the timer.
     */
    boolean dismissCatInfoLayout;
    /**
     * Set in onDestroy so the clock stops rescheduling and late download callbacks return without
     * touching views.
     */
    boolean destroying;
    String selectedVodNumber = "";
    /**
     * One-based position of the focused grid item, used as the numerator of the counter.
     */
    int selChannelPos = 0;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Index of the category last selected in the list, read by catInfoTimer when the debounce
     * expires.
     */
    int indexIs;
    Utils checkUtils;
    TextView movieName, genre, age, year, length, director, actors, description, imgPubDate;
    ImageView poster;
    RatingBar ratingBar;
    Vector<SeriesFile> seriesFileList;
    /**
     * Not read or written by any method in this class.
     */
    SeriesChannel waitPinChannel;

    /**
     * Debounces category changes: it re-posts itself every 100 ms until 500 ms have passed with no
     * further selection, then loads the category once. For example, three categories scrolled
     * through 200 ms apart each refresh lastCatShowing, so the load runs only for the third, about
     * 500 ms after it.
     */
    Runnable catInfoTimer = new Runnable() {

        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    dismissCatInfoLayout = true;
                    // sampleImg stays visible while the timer is pending; hiding it here lets the
                    // next selection start a fresh timer.
                    sampleImg.setVisibility(View.GONE);
                    SeriesCateogory sc = ChannelManager.getSeriesCategories().get(indexIs);
                    if (adapter == null) {
                        adapter = new MovieAdapter(TvSeriesGridActivity.this);
                    }
                    adapter.setCategory(sc);

                    // The "*" category, outside search, keeps its series in ChannelManager's
                    // shared series list, while other categories keep them in their own vod
                    // channel list. The first page is requested only when fewer items than one
                    // page are held.
                    if (sc.getId().equalsIgnoreCase("*") && !sc.isSearch()) {
                        if (ChannelManager.getSeriesList().size() < sc.getMaxPageItems()) {
                            downloadMovieList(sc, 0, 1);
                        }
                    } else {
                        // A category is also fetched when its total is still zero, meaning nothing
                        // has been loaded for it yet.
                        if (sc.getTotalItems() == 0 || sc.getVodChannels().size() < sc.getMaxPageItems()) {
                            downloadMovieList(sc, 0, 1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Setting the adapter again resets the grid so it shows the new category from
                    // its first item.
                    chanList.setAdapter(adapter);
                    if (channelsCountTv != null && sc != null) {
                        totalCategoryItems = sc.getTotalItems();
                        channelsCountTv.setText("1 / " + totalCategoryItems);
                    }
                } else {
                    // Once a load has run, the flag stops any leftover pending run from
                    // rescheduling.
                    if (!dismissCatInfoLayout)
                        new Handler().postDelayed(catInfoTimer, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    TextView vodDateTv;
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Refreshes the clock text every 20 seconds and reschedules itself until destroying is set in
     * onDestroy.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar currentDate = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(timeFormat.format(currentDate.getTime()) + " | " + dateFormat.format(currentDate.getTime()));
                }
                if (destroying == false) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };

    /**
     * Builds the screen. It loads the background, resets the shared series data, starts the clock
     * and wires focus and key handling between the category list and the grid. It then snaps the
     * display size, attaches the selection and click listeners and queues the initial category
     * download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_grid);
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the background image asynchronously; a flat colour is shown while
            // loading and if loading fails.
            Glide.with(this).load(R.drawable.chan_list_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesGridActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesGridActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });

        } catch (Exception e) {
            // mainBack has been assigned before the Glide call, so the fallback colour can still
            // be applied here.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesGridActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        execOncePlease = false;
        // init must run before the grid listeners fire, because the selection listener writes into
        // the detail views it binds.
        init();
        checkUtils = new Utils();
        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = (ImageView) findViewById(R.id.sample_img);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        chanCategory = (TextView) findViewById(R.id.channels_category);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= 21) {
            hideActionBar();
        }
        // Clears any series data left in the shared holders from an earlier visit so this screen
        // downloads fresh data.
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();

        // Show Time
        try {
            vodDateTv = (TextView) findViewById(R.id.vod_date_time);
            Calendar currentDate = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(timeFormat.format(currentDate.getTime()) + " | " + dateFormat.format(currentDate.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCountTv = (TextView) findViewById(R.id.channels_count);

        // Back inside the grid scrolls the two-pane view to the category list and hides the group
        // info. Returning false lets the same press reach onKeyDown, where isFocusOnVOD stops it
        // from closing the screen.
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

        // D-pad right on the category list moves focus to the first grid item and scrolls the
        // two-pane view to show the grid and group info. Returning false keeps default key
        // handling.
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

        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && groupInfoLayout != null) {
                    groupInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        // Lets the framework's own focus search also move right from the category list into the
        // grid.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        // Heights between 1000 and 1400 count as 1080 and those between 650 and 800 as 720; for
        // example 1200 becomes 1080, while 900 is kept as is.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        displayWidth = wm.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + displayWidth);
        // Widths between 1850 and 2000 count as 1920 and those between 1200 and 1350 as 1280; for
        // example 1900 becomes 1920.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // At 560 dpi the grid is set to five columns; at any other density the layout's column
        // count stays.
        if (metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }

        // Moving through categories updates the "Group" header at once, but loading the category's
        // series is deferred through catInfoTimer. If sampleImg is already visible a timer is
        // pending, so only lastCatShowing is refreshed; otherwise a new timer is started.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    TextView tv = ((TextView) view.findViewById(R.id.label));
                    if (tv != null && chanCategory != null) {
                        if (position == 0) {
                            chanCategory.setText("Group  |  " + tv.getText().toString());
                        } else {
                            chanCategory.setText("Group  |  " + tv.getText().toString());
                        }
                    }

                    if (execOncePlease) {
                        indexIs = position;
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set after the check, so only the first selection ever reported is ignored.
                    execOncePlease = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Clicking a series looks it up in the same source the adapter reads (the shared series
        // list for "*", the category's own list otherwise). Positions not yet loaded give no
        // series. Only series that report files fetch their seasons, which then open in a dialog.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    if (isNetworkAvailable()) {
                        SeriesCateogory sc = adapter.getCategory();
                        SeriesChannel ch = null;
                        if (sc.getId().equalsIgnoreCase("*") && !sc.isSearch()) {
                            if (ChannelManager.getSeriesList().size() > position) {
                                ch = ChannelManager.getSeriesList().get(position);
                            }
                        } else {
                            if (sc.getVodChannels().size() > position) {
                                ch = sc.getVodChannels().get(position);
                            }
                        }
                        if (ch != null) {
                            ChannelManager.setSeriesChannel(ch);
                            if (ch.getHasFiles() > 0) {
                                ChannelManager.setSeriesCat(sc);
                                Log.d(TAG, "onItemClick: drama viva");
                                new getSeriesFileTask(sc, ch).execute();
                            }
                        }
                    } else {
                        Toast.makeText(TvSeriesGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TvSeriesGridActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

        });

        // Focus-driven detail updates are only attached on API 19 and above; older versions
        // refresh through the adapter's getItemId path instead.
        if (Build.VERSION.SDK_INT >= 19) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SeriesChannel ch;
                        // getItem returns null for positions not loaded yet and queues their page,
                        // so the panel keeps its previous contents until the data arrives.
                        ch = (SeriesChannel) adapter.getItem(position);

                        if (ch != null) {
                            try {
                                Picasso.with(TvSeriesGridActivity.this)
                                        .load(ch.logoUrl())
                                        .fit()
                                        .placeholder(R.drawable.placeholderblue1)
                                        .error(R.drawable.placeholderblue1)
                                        .into(poster);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            movieName.setText(ch.channelName());
                            age.setText(ch.getAge() + "");
                            genre.setText(ch.channelCategory() + "");
                            year.setText(ch.getYear() + "");
                            length.setText(ch.getTime() + "");
                            director.setText(ch.getDirector() + "");
                            actors.setText(ch.getActors() + "");
                            description.setText(ch.channelDescription());

                            // The server's literal text "null" for a missing date gets a fixed
                            // label instead of being parsed.
                            if (ch.getPubDate().equals("null")) {
                                imgPubDate.setText("January 1970");
                            } else {
                                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                            }

                            try {
                                Log.d(TAG, "onCreateView: " + ch.getRatingImdb());
                                // The IMDb score out of 10 is halved for the 5-star bar, so "7.4"
                                // shows as 3.7 stars; null, empty, "null" and "N/A" show zero. A
                                // non-numeric value throws inside the inner try and leaves the bar
                                // unchanged.
                                if (ch.getRatingImdb() == null || ch.getRatingImdb().equals("null") || ch.getRatingImdb().isEmpty()) {
                                    ratingBar.setRating(0);
                                } else {
                                    if (!ch.getRatingImdb().equalsIgnoreCase("N/A")) {
                                        float rating = Float.parseFloat(ch.getRatingImdb()) / 2;
                                        Log.d(TAG, "onCreateView: " + rating);
                                        ratingBar.setRating(rating);
                                    } else {
                                        ratingBar.setRating(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        selChannelPos = position + 1;
                        try {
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

        }

        // With no categories held, a null-category request fetches the category list together with
        // the first category's first page. Otherwise the lists are bound directly from the data
        // already held.
        if (ChannelManager.getSeriesCategories().isEmpty()) {
            downloadMovieList(null, 0, 1);
        } else {

            catsList.setAdapter(new ClassicSeriesCustomArrayAdapter(this, ChannelManager.getSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            SeriesCateogory sc = SeriesCateogory.lookupCategoryByNumber("*");
            if (sc != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(sc);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            // Passing null makes the callback bind or refresh the grid from data already held,
            // without a download result of its own.
            onMovieListDownloaded(null);
        }
        destroying = false;

        // Whenever the navigation or status bar becomes visible again, the bars are hidden once
        // more.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                        || ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)) {
                    hideActionBar();
                }
            }
        });
    }

    /**
     * Binds the detail panel views that the grid's selection listener fills.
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
        imgPubDate = (TextView) findViewById(R.id.img_pub_date);
    }

    /**
     * Hides the system bars through HomeActivity, but only on devices whose resources mark them as
     * tablets.
     */
    public void hideActionBar() {
        if (tabletSize)
            HomeActivity.hideActionBar(this);
    }

    /**
     * Reports true only when an active network exists and is connected; the series click checks it
     * before any request.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    void showProgress() {
    }

    void hideProgress() {
    }

    /*
     * Dialog box for search option
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(TvSeriesGridActivity.this);

            LayoutInflater inflater = getLayoutInflater();
            View convertView = (View) inflater.inflate(R.layout.series_search_dialog, null);
            final EditText searchET = (EditText) convertView.findViewById(R.id.search_et);
            Button searchOkButton = (Button) convertView.findViewById(R.id.search_ok_button);
            Button searchCancelButton = (Button) convertView.findViewById(R.id.search_cancel_button);

            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(convertView);

            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                        onMainSearch(searchET.getText().toString(), null);
                    }
                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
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
     * Menu opens search. Back first leaves the grid when isFocusOnVOD is set; otherwise it cancels
     * the running tune and download tasks and finishes. In both cases the key is also passed to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            } else {
                hideProgress();
                if (asyncTuneThread != null) {
                    asyncTuneThread.Cancel();
                    asyncTuneThread = null;
                }
                if (currentDownloadTask != null) {
                    currentDownloadTask.Cancel();
                    currentDownloadTask = null;
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearMovieSearchList() {
        // Every access to movieSearchList locks on it because the download task fills it from a
        // background thread while the UI may read it.
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * Censored series are left out of search results; a null result adds nothing.
     */
    private void updateMovieSearchList(Vector<SeriesChannel> list) {
        if (list == null) return;
        synchronized (movieSearchList) {
            for (SeriesChannel ch : list) {
                if (!ch.isCensored())
                    movieSearchList.addVodChannel(ch);
            }
        }
    }

    private SeriesChannel getMovieSearchList(int i) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(i);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    /**
     * Request code 100 retries the category download if the categories are still empty; every
     * result re-hides the system bars.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        Log.d(TAG, "onActivityResult req=" + reqCode + ", res=" + resCode);

        hideProgress();

        if (reqCode == 100) {
            if (ChannelManager.getSeriesCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }

        hideActionBar();
    }

    /**
     * A pending download request: a category, or null for the category list itself, plus start and
     * end page numbers. The queue compares requests with equals.
     */
    class DownloadItem {
        public DownloadItem(SeriesCateogory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem dl = (DownloadItem) o;

                if (dl.cat == null && cat == null)
                    return true;

                if (dl.cat != null && cat != null) {
                    if (dl.cat.isSearch() != cat.isSearch())
                        return false;

                    if (dl.cat.getId().equalsIgnoreCase(cat.getId()) && dl.start == start && dl.end == end)
                        return true;
                }
            }
            return false;
        }

        public SeriesCateogory cat;
        public int start;

        public int end;
    }

    /**
     * FIFO of pending requests. The head stays in the list while its task runs and is removed in
     * onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();

    /**
     * Queues a request unless an equal one is already waiting or running, then tries to start the
     * head. Scrolling over many "Loading..." cells in one page therefore queues that page only
     * once.
     */
    public void downloadMovieList(SeriesCateogory cat, int start, int end) {
        DownloadItem item = new DownloadItem(cat, start, end);

        boolean found = false;

        for (DownloadItem d : downloads) {
            if (d.equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        if (!found)
            downloads.add(item);

        dequeueDownload();
    }

    /**
     * True while a queued download is in progress. It keeps dequeueDownload from starting a second
     * task and lets onMoviesListUpdate refresh the grid mid-download.
     */
    boolean gettingMovieList;

    void dequeueDownload() {
        // Starts nothing while a task is running; the next request starts from
        // onMovieListDownloaded when the current one ends.
        if (downloads.isEmpty() || gettingMovieList)
            return;

        DownloadItem item = downloads.get(0);
        gettingMovieList = true;

        // Flags any previous task as canceled before replacing it; that flag only stops its retry
        // loop.
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, item.cat, item.start, item.end);
        currentDownloadTask.execute();
        showProgress();
    }

    /**
     * Marks the activity as destroying so the clock and pending download callbacks stop. It then
     * cancels the current download and stops any download thread before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
            currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        super.onDestroy();
    }

    /**
     * True until the category list has an adapter; the first progress update fills the list and
     * then clears it.
     */
    boolean catsListEmpty = true;

    /**
     * Runs on the UI thread when a download task ends. It refreshes the counter and binds or
     * refreshes the grid. It then pops the finished queue head and starts the next one, and if the
     * protocol reports an error it shows one dialog whose dismissal closes the screen.
     */
    public void onMovieListDownloaded(SeriesCateogory cat) {

        if (destroying)
            return;

        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            Log.d(TAG, "onMovieListDownloaded: movies");
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                // Without a category, the first entry in ChannelManager's category name list is
                // looked up and shown.
                if (cat == null && !ChannelManager.getSeriesCategoriesString().isEmpty()) {
                    String category = ChannelManager.getSeriesCategoriesString().get(0);
                    cat = SeriesCateogory.lookupCategory(category);
                }
                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());
                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A search result replaces the grid's category only when the grid is not already
                // showing a search.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }
                adapter.notifyDataSetChanged();
                // Below API 19 the adapter is re-attached and the selection restored from the last
                // id requested, because there the detail panel is driven by getItemId rather than
                // a selection listener.
                if (Build.VERSION.SDK_INT < 19) {
                    int idx = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(idx);
                } else {
                    chanList.invalidate();
                }
            }

            // Removes the finished head; this must happen before dequeueDownload or the same
            // request would run again.
            downloads.remove(0);
            gettingMovieList = false;

            hideProgress();
            dequeueDownload();

            // Error 0 means success, so no dialog is shown.
            if (StalkerProtocol.getLastError() == 0)
                return;

            // An error dialog already on screen is kept and no second one is stacked.
            if (errorDialog != null) {
                if (errorDialog.isShowing())
                    return;
            }

            // Status 1 gets the account-expired message; any other status gets the connection
            // message. Both close the activity when dismissed.
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Account Expired");
                errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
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
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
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
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AlertDialog errorDialog = null;

    /**
     * Runs on the UI thread from publishProgress once categories have arrived but before the first
     * category's series do. The first call fills the category list and focuses its first entry;
     * later calls bind or refresh the grid.
     */
    public void onMoviesListUpdate(SeriesCateogory cat) {

        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new ClassicSeriesCustomArrayAdapter(this, ChannelManager.getSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // Falls back to the first category name held when no category was given.
            if (cat == null) {
                String category = ChannelManager.getSeriesCategoriesString().get(0);
                cat = SeriesCateogory.lookupCategory(category);
            }

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else {
                // Refreshes only while a download is running, so a late update after the queue has
                // drained does nothing.
                if (adapter != null && gettingMovieList) {
                    if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                    adapter.notifyDataSetChanged();
                    if (Build.VERSION.SDK_INT < 19) {
                        int idx = adapter.getLastId();
                        chanList.setAdapter(adapter);
                        chanList.setSelection(idx);
                    } else {
                        chanList.invalidate();
                    }
                }
            }
        }
    }

    /**
     * Returns a relative label for a publish date given in d/M/yyyy format.
     */
    private String getPublishDay(String strPubDate) {
        Calendar currentDate = Calendar.getInstance();
        String todayDate, pubDate;
        // Today is formatted in the same d/M/yyyy pattern so both dates reach getDaysBetweenDates
        // in one format.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        todayDate = dateFormat.format(currentDate.getTime());
        pubDate = strPubDate;

        long days = checkUtils.getDaysBetweenDates(pubDate, todayDate);
        if (days == 0) {
            return "Today";
        } else if (days == 1) {
            return "Yesterday";
        } else if (days == 2 || days == 3 || days == 4 || days == 5
                || days == 6 || days == 7) {
            return "Last Week";
        } else {
            try {
                SimpleDateFormat monthFormatter = new SimpleDateFormat(
                        "MMMM yyyy");
                Date pDate = dateFormat.parse(pubDate);
                Calendar pc = Calendar.getInstance();
                pc.setTime(pDate);

                String monthStr = monthFormatter.format(pc.getTime());
                return monthStr;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "month";
        }
    }


    /**
     * Fetches one queued request on a background thread and reports back through
     * onMoviesListUpdate and onMovieListDownloaded on the UI thread. It re-authorizes when no
     * token is held or the server answered 403, and returns early when authorization fails. Its
     * result string is always null and unused.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        int start;
        int end;
        SeriesCateogory cat;
        TvSeriesGridActivity context;
        volatile boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(TvSeriesGridActivity context, SeriesCateogory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... param) {
            String auth;

            // The flag is set again here because the task can also be started outside
            // dequeueDownload.
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");
            int retryCount = 0;
            boolean retry = false;

            do {
                // a retry forces a fresh authorization
                if (retry || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            return null;

                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            return null;
                    } else {
                        if (res != 0)
                            return null;
                    }
                }

                // A text search fetches only the page given by end and adds its uncensored results
                // to movieSearchList; it makes a single attempt with no 403 retry.
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    Vector<SeriesChannel> tmplist = StalkerProtocol.searchTvSeries(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(tmplist);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // A letter-filter search with no search text downloads nothing and just completes.
                if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    return null;
                }

                try {
                    if (cat == null) {
                        // A null category means the category list itself: the categories are
                        // stored, progress is published so the list appears, and then the first
                        // category's start-to-end page is loaded.
                        Vector<SeriesCateogory> vec = StalkerProtocol.getTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());

                        // Only the category fetch can retry: with a 403 the counter goes 1 and 2
                        // (retry) then 3 (stop), so at most three attempts. For a given category,
                        // retry stays false and the loop runs once.
                        retry = StalkerProtocol.getLastError() == 403 && ++retryCount < 3;

                        if (!vec.isEmpty()) {
                            ChannelManager.updateSeriesCategories(vec, TvSeriesGridActivity.this);
                            // publishProgress hands off to the UI thread; onMoviesListUpdate needs
                            // the categories stored just above.
                            publishProgress(param);
                            ChannelManager.updateSeriesList(StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getSeriesCategories().get(0), start, end));
                            try {
                                totalCategoryItems = ChannelManager.getSeriesCategories().get(0).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ChannelManager.updateSeriesList(StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));

                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retry && !canceled);
            return null;
        }

        /**
         * Runs on the UI thread after the category list is stored.
         */
        protected final void onProgressUpdate(String... progress) {
            onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(String result) {
            // Called even when the task returned early, so the queue always advances past this
            // request.
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Grid adapter for one category. The cell count is the category's server total, so cells whose
     * page is not loaded show "Loading..." and queue that page.
     */
    class MovieAdapter extends BaseAdapter {
        /**
         * Last position passed to getItemId, or -1 before any; used to restore the selection below
         * API 19.
         */
        int lastId = -1;
        SeriesCateogory cat;

        public void setCategory(SeriesCateogory cat) {
            this.cat = cat;
        }

        public SeriesCateogory getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Uses the server total rather than the loaded count, so the grid can be scrolled to
            // any item before its page arrives.
            int count = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + count);
            return count;
        }

        @Override
        public Object getItem(int pos) {
            if (pos < 0)
                return null;

            // For a position in range but not loaded, page = pos / max page items; with 20 per
            // page, position 45 queues pages 2 to 3 and returns null until they arrive.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (pos >= ChannelManager.getSeriesList().size() && pos < cat.getTotalItems()) {
                    int start = pos / cat.getMaxPageItems();
                    TvSeriesGridActivity.this.downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return ChannelManager.getSeriesList().get(pos);
            } else {
                if (pos >= cat.getVodChannels().size() && pos < cat.getTotalItems()) {
                    int start = pos / cat.getMaxPageItems();
                    TvSeriesGridActivity.this.downloadMovieList(cat, start, start + 1);
                    return null;
                }
                return cat.getVodChannels().get(pos);
            }
        }

        @Override
        public long getItemId(int pos) {
            // Records the position, and below API 19 calls getItem for its side effect of queuing
            // the page, since the selection listener is not attached there.
            lastId = pos;
            if (Build.VERSION.SDK_INT < 19) {
                SeriesChannel ch = (SeriesChannel) getItem(lastId);
            }
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_text_item93, parent, false);
            }
            TextView tv = ((TextView) convertView.findViewById(R.id.label));
            TextView pubDate = ((TextView) convertView.findViewById(R.id.pub_date));
            ImageView poster = ((ImageView) convertView.findViewById(R.id.movie_logo));

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (position >= ChannelManager.getSeriesList().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    TvSeriesGridActivity.this.downloadMovieList(cat, start, start + 1);
                    tv.setText("Loading...");
                    pubDate.setText("");
                } else {
                    SeriesChannel ch = ChannelManager.getSeriesList().get(position);
                    tv.setText(ch.channelName());
                    if (ch.getPubDate().equals("null")) {
                        pubDate.setText("January 1970");
                    } else {
                        pubDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }
                    try {
                        Picasso.with(TvSeriesGridActivity.this)
                                .load(ch.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(poster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                    int start = position / cat.getMaxPageItems();
                    TvSeriesGridActivity.this.downloadMovieList(cat, start, start + 1);
                    tv.setText("Loading...");
                    pubDate.setText("");
                } else {
                    SeriesChannel ch = cat.getVodChannels().get(position);
                    tv.setText(ch.channelName());
                    if (ch.getPubDate().equals("null")) {
                        pubDate.setText("January 1970");
                    } else {
                        pubDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                    }
                    try {
                        Picasso.with(TvSeriesGridActivity.this)
                                .load(ch.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(poster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return convertView;
        }

        private Context context;
        private LayoutInflater inflater;
    }

    /**
     * Opens the movie player with the stream address and display details; the request code comes
     * back through onActivityResult.
     */
    protected void openPlayer(String url, String desc, String logoUrl, String name, int req) {
        Intent intent = new Intent(this, ExoMoviesPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", desc);
        intent.putExtra("logo", logoUrl);
        intent.putExtra("name", name);
        startActivityForResult(intent, req);
    }

    /**
     * Final step of tuning, on the UI thread. A non-zero protocol error shows a dialog whose OK
     * closes this screen. Otherwise an empty or null resolved address falls back to the series'
     * own stream URL before the player opens.
     */
    public void asyncTune(SeriesChannel ch, String url) {

        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog errorDialog;
            if (Constants.stalkerProtocolStatus == 1) {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                });
            } else {
                errorDialog = new AlertDialog.Builder(this).create();
                errorDialog.setTitle("Error");
                errorDialog.setMessage("Cannot Play at this time. please try later.");
                errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                });
            }
            try {
                errorDialog.show();
            } catch (Exception ignored) {
            }

            return;
        }

        String streamUrl = url;
        if (streamUrl == null || streamUrl.isEmpty()) {
            streamUrl = ch.streamUrl();
        }
        Log.d("Bala", "go to player...");
        openPlayer(streamUrl, ch.channelDescription(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Starts a search from the dialog. Spaces become "%20" for the request, movieSearchList takes
     * the current category's ids and the search flag, and page 0 is queued.
     */
    public void onMainSearch(String searchTxt, String abc) {
        searchedMovie = searchTxt.replaceAll(" ", "%20");
        abcMovie = abc;

        SeriesCateogory sc = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(sc.getId(), sc.getTitle(), sc.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }

    private void searchChannel(String searchTxt) {

    }

    /**
     * Same search set-up as onMainSearch, but the text is used as given and page 1 is queued.
     */
    @Override
    public void onSearch(String searchedMovie, String abc) {
        this.searchedMovie = searchedMovie;
        abcMovie = abc;

        SeriesCateogory sc = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(sc.getId(), sc.getTitle(), sc.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 1, 1);
    }

    @Override
    public void onSearchDone() {

    }

    @Override
    public void onOpenSerie(final String name) {
    }

    @Override
    public void onCancelSerie() {

    }

    String searchedMovie = null;
    String abcMovie = null;

    /**
     * One shared search category, reused for each search and locked by the helpers above because
     * the download task writes to it.
     */
    SeriesCateogory movieSearchList = new SeriesCateogory();

    /**
     * Lets callers outside the activity check whether a download is in progress.
     */
    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Resolves a playable address for a series on a worker thread, then hands it to asyncTune on
     * the UI thread unless canceled.
     */
    class AsyncTuneRunnable implements Runnable {
        TvSeriesGridActivity context;
        String cmd;
        String streamUrl;
        SeriesChannel ch;
        volatile boolean canceled;

        public AsyncTuneRunnable(TvSeriesGridActivity context, String cmd, SeriesChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            String auth;
            streamUrl = "";
            int retryCount = 0;
            boolean retry = false;
            do {
                // a retry forces a fresh authorization
                if (retry || StalkerThread.getAuth() == null) {
                    auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else {
                        if (res != 0) {
                            break;
                        }
                    }
                }
                String vod = "/media/" + ch.channelNumber() + ".mpg";
                String serie = ch.getSelectedSerie();
                // A stream URL with an http, https, rtmp or rtsp scheme is replaced by the
                // "/media/<number>.mpg" path; any other value is sent to the server as is.
                if (ch.streamUrl().startsWith("http://") || ch.streamUrl().startsWith("https://")
                        || ch.streamUrl().startsWith("rtmp://") || ch.streamUrl().startsWith("rtsp://")) {

                } else {
                    vod = ch.streamUrl();
                }
                String url = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), vod, serie, "");

                // At most two attempts: a first 403 sets the count to 1 (retry) and a second sets
                // it to 2 (stop).
                retry = StalkerProtocol.getLastError() == 403 && ++retryCount < 2;

                streamUrl = url;

            } while (retry && !canceled);

            // A canceled tune never reaches the UI, so no player opens after the user has left.
            if (canceled)
                return;

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }

    }

    /**
     * Fetches the season files of a clicked series in the background, then shows them in a dialog
     * on the UI thread. Choosing a season stores it in ChannelManager and opens the detail screen
     * with its name.
     */
    public class getSeriesFileTask extends AsyncTask<Integer, String, String> {
        SeriesCateogory seriesCateogory;
        SeriesChannel seriesChannel;

        public getSeriesFileTask(SeriesCateogory sc, SeriesChannel ch) {
            this.seriesCateogory = sc;
            this.seriesChannel = ch;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                // The result goes into the activity's seriesFileList, which the dialog's click
                // handler reads later; a failure leaves it null, so no dialog appears.
                seriesFileList = StalkerProtocol.getSeriesFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), seriesCateogory, seriesChannel, 1, "0", "0");
            } catch (Exception e) {
                seriesFileList = null;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if (seriesFileList != null) {

                    final Dialog seriesEpDialog = new Dialog(TvSeriesGridActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View convertView = (View) inflater.inflate(R.layout.series_season_listview, null);
                    ListView listView = (ListView) convertView.findViewById(R.id.series_ep_listview);
                    seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    seriesEpDialog.setContentView(convertView);

                    try {
                        seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closing the dialog can bring the system bars back, so tablets hide them
                    // again.
                    seriesEpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (tabletSize)
                                HomeActivity.hideActionBar((Activity) TvSeriesGridActivity.this);
                        }
                    });

                    listView.setAdapter(new SeasonsAdapter(TvSeriesGridActivity.this, seriesFileList));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            ChannelManager.setSeriesFile(seriesFileList.get(i));
                            Intent intent = new Intent(TvSeriesGridActivity.this, TvSeriesDetailActivity.class);
                            intent.putExtra("seriesnumber", seriesFileList.get(i).getName());
                            startActivity(intent);
                        }
                    });
                    seriesEpDialog.show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
