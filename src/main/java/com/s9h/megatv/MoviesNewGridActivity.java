/*
 * Runs a remote-control movie browser: a category list on the left, a poster grid on the right,
 * and a detail pane that fills in for whichever grid cell has focus. Moving through the category
 * list is debounced by catInfoTimer, which then either points MovieAdapter at a server category or
 * swaps in favourites or history read from local databases into curFavChannels. Server pages are
 * queued in downloads and fetched one at a time: dequeueDownload starts a DownloadMovieList task,
 * and onMovieListDownloaded redraws the grid, pops the head of the queue and starts the next item,
 * with gettingMovieList marking the one request in flight. The favoriteClicked and historyClicked
 * flags decide whether a grid position indexes curFavChannels or the adapter, so every click,
 * long-press, selection and key handler checks them first. Opening a movie stores it in
 * ChannelManager and launches a detail activity whose result refreshes favourites and restores the
 * grid selection.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.app.ActionBar;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.CustomVodFavAdapter;
import com.s9h.megatv.Adapter.MovieHistoryAdapter;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Fields here are shared between UI-thread listeners and the DownloadMovieList background task,
 * which writes gettingMovieList and totalCategoryItems directly; the SeriesListener callbacks at
 * the bottom do nothing on this screen.
 */
public class MoviesNewGridActivity extends AppCompatActivity implements SeriesListener {
    final String TAG = "MoviesNewGridActivity";
    public static String childEpisodeNum = "";
    public static boolean ifChildEpisode;
    Utils checkUtils;
    ImageView poster;
    RelativeLayout mainBack;
    HorizontalScrollView horizontalScrollView;
    int totalCategoryItems;
    AsyncTuneRunnable asyncTuneThread;
    /**
     * Pattern used by getPublishDay both to format today's date and to parse a movie's publish
     * date, so the two strings must share it: day and month without leading zeros, then a
     * four-digit year.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Set first thing in onDestroy; onMovieListDownloaded returns at once when it is true, and
     * setDateTime stops re-posting itself.
     */
    boolean destroying;
    /**
     * The single task dequeueDownload last started; it is flagged as cancelled when a newer task
     * replaces it, when Back leaves the screen, and in onDestroy.
     */
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    CustomVodFavAdapter customeFavoriteAdapter;
    MovieHistoryAdapter customHistoryAdapter;
    CustomVodFavAdapter customVodFavoriteAdapter;
    ImageView sampleImg;
    ListView catsList;
    GridView chanList;
    int lastIdx;
    MovieAdapter adapter;
    VodChannel waitPinChannel;
    LinearLayout groupInfoLayout;
    VodChannel waitSeriesChannel;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    private int lastExpandedPosition = -1;
    List<String> seriesListIs = new ArrayList<>();
    /**
     * Backing list for both the favourites and the history adapters; whenever favoriteClicked or
     * historyClicked is true, grid positions index this vector, and a search filters it in place
     * from ChannelManager.favOrHisVodList.
     */
    Vector<VodChannel> curFavChannels = new Vector<>();
    TextView channelsCountTv, chanCategory;
    /**
     * One-based position of the focused grid cell used in the counter, so focusing index 4 shows
     * "5 / total".
     */
    int selChannelPos = 0;
    /**
     * catInfoTimer sets at most one of these to true: favourites for category row 1, history for
     * row 2, neither for server categories.
     */
    boolean favoriteClicked = false, historyClicked = false;
    /**
     * execOncePlease ignores the first category selection event, which arrives as soon as the list
     * gets its adapter; onLongClick stops the click that can follow a long-press; isFocusOnVOD
     * makes onKeyDown swallow one Back press after the grid's own Back handler ran.
     */
    boolean execOncePlease, gettingMovieList, onLongClick, isFocusOnVOD;
    /**
     * Uptime in milliseconds of the last category move; catInfoTimer waits until 500 ms have
     * passed since this value before loading the grid.
     */
    long lastCatShowing;
    /**
     * Raw display size, snapped below to the nearest standard height or width when it falls inside
     * a band around it.
     */
    static int displayWidth, displayHeight;
    boolean dismissCatInfoLayout;
    /**
     * Stays true until the category list gets its adapter, either from cached categories in
     * onCreate or from the first progress update of a download.
     */
    boolean catsListEmpty = true;
    /**
     * Category list position last selected: row 1 is favourites, row 2 is history, and every other
     * row indexes ChannelManager.getVodCategories() directly; it is also sent to detail screens as
     * "catIndex".
     */
    int indexIs;
    TextView vodDateTv,genre,movieName,year,age,actors,description,length,director,imgPubDate;

    RatingBar ratingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_new_grid);

        try {
            mainBack = findViewById(R.id.top_relative_layout);
            // Loads the background drawable asynchronously; the layout stays black while loading
            // or if the load fails, and takes the drawable only once it is ready.
            Glide.with(this).load(R.drawable.chan_list_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesNewGridActivity.this, R.color.colorBlack));
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesNewGridActivity.this, R.color.colorBlack));
                }
            });
        } catch (Exception e) {
            // Used if the Glide call itself throws before any callback runs.
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlack));
            e.printStackTrace();
        }

        // Binds the detail-pane views; it must run before the grid selection listener below, which
        // writes into them.
        init();
        checkUtils = new Utils();
        horizontalScrollView = findViewById(R.id.hor_scroll_view);

        sampleImg = findViewById(R.id.sample_img);
        chanCategory = findViewById(R.id.channels_category);
        execOncePlease = false;

        groupInfoLayout = findViewById(R.id.group_info_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(this);
        }
        // Both databases are keyed by Constants.connectedServerName in every call below, so
        // favourites and history are kept per server.
        favMoviesDB = new FavMoviesDB(this);
        favMoviesHistoryDB = new FavMoviesHistoryDB(this);
        // With "no" and historyClicked still false, this only reloads favourite ids into
        // ChannelManager.favMoviesIdList and never touches the adapter, which does not exist yet.
        updateFavouriteMoviesIdList("no");

        // Empties the shared movie and category stores before the category check near the end of
        // onCreate.
        ChannelManager.movieList.clear();
        ChannelManager.vodCategories.clear();
        VodCategory.clear();
        VodChannel.clear();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Clock line: 24-hour time, then weekday, day, month name and year; setDateTime refreshes
        // it every 20 seconds.
        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(dateFormat.format(cal.getTime()) + " | " + dateFormat1.format(cal.getTime()));
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        // Back inside the grid scrolls the horizontal container back to the categories and hides
        // the group panel; returning false lets the event reach onKeyDown, which sees isFocusOnVOD
        // and consumes this press instead of closing the screen.
        chanList.setOnKeyListener(new View.OnKeyListener() {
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
        catsList.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right from the category list jumps to the first grid cell, scrolls the container
                // right and shows the group panel; returning false keeps the default focus
                // handling too.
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

        // Whenever focus comes back to the categories, the group panel is hidden so it only shows
        // while the grid is in use.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Explicit focus links so left and right on the remote move between the two lists even
        // after the container scrolls.
        catsList.setNextFocusRightId(R.id.vod_chan_list);
        chanList.setNextFocusLeftId(R.id.cat_list);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        //Here are the heights and widths

        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);
        // Snaps heights of 1001 to 1399 to 1080 and 651 to 799 to 720, so a reported 1128 becomes
        // 1080; anything else is kept as is.
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;

        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }

        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same banding for width: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes 1280.
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;

        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;

        }

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screens reporting 560 dpi get a five-column grid; other densities keep the layout's
        // column count.
        if (metrics.densityDpi == 560) {
            chanList.setNumColumns(5);
        }


        // Category selection updates the header text at once but only loads the grid through the
        // debounced catInfoTimer, so scrolling past categories does not start a download for each
        // one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    onLongClick = false;

                    TextView label = view.findViewById(R.id.label);
                    if (label != null && chanCategory != null) {
                        // Row 1 gets a plain "Group " prefix, every other row a prefix with a bar
                        // separator.
                        if (position == 1) {
                            chanCategory.setText("Group " + label.getText().toString());
                        } else {
                            chanCategory.setText("Group  |  " + label.getText().toString());

                        }
                    }


                    if (execOncePlease) {
                        indexIs = position;
                        // A visible sampleImg means a timer poll is already pending, so only the
                        // timestamp moves; otherwise a 100 ms poll starts. Moving three rows 200
                        // ms apart keeps pushing the timestamp, and the grid loads once, over 500
                        // ms after the last move.
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }
                    // Arms the debounce for every later selection; the first event only sets the
                    // header.
                    execOncePlease = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Click on a grid cell: ignored right after a long-press, refused with a toast when there
        // is no connected network, otherwise the movie is stored in ChannelManager and a detail
        // screen opens.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (onLongClick) {
                        return;
                    }
                    if (!isNetworkAvailable()) {

                        Toast.makeText(MoviesNewGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();

                    } else {
                        VodCategory cat = adapter.getCategory();
                        VodChannel ch = null;
                        // In favourites or history mode the position indexes curFavChannels;
                        // otherwise adapter.getItem may return null for a cell whose page is not
                        // loaded yet, and that click then does nothing beyond queueing the page.
                        if (favoriteClicked || historyClicked) {
                            ch = curFavChannels.get(position);
                        } else {
                            ch = (VodChannel) adapter.getItem(position);
                        }


                        if (ch != null) {
                            ChannelManager.setVodChannel(ch, position);
                            if (favoriteClicked || historyClicked) {
                                Log.d(TAG, "onItemClick: " + ch.channelCategory());
                                // Favourite and history entries come from the local database, so
                                // their category is looked up from the movie's category value;
                                // when it is not among the loaded categories, an "All" category
                                // with id "*" is used instead.
                                VodCategory newCat = VodCategory.lookupCategory(ch.channelCategory());
                                if (newCat != null) {
                                    Log.d(TAG, "onItemClick: in if");
                                    ChannelManager.setVodCat(newCat);
                                } else {
                                    Log.d(TAG, "onItemClick: in else");

                                    ChannelManager.setVodCat(new VodCategory("*", "All", "All", 0));
                                }
                            } else {
                                ChannelManager.setVodCat(cat);
                            }
                            // Routing: a positive file count opens MoviesVivaDramaDetailActivity,
                            // a non-empty series list opens MoviesDramaDetailActivity, anything
                            // else opens MoviesSingleActivity; only the first and last use request
                            // code 7274, so only they trigger the refresh in onActivityResult.
                            if (ch.getHasFiles() > 0) {
                                Log.d(TAG, "onItemClick: drama viva " + ch.getHasFiles());
                                Intent i = new Intent(MoviesNewGridActivity.this, MoviesVivaDramaDetailActivity.class);
                                i.putExtra("mIndex", position);
                                i.putExtra("catIndex", indexIs);
                                startActivityForResult(i, 7274);
                            } else {

                                if (ch.getSeries() != null && ch.getSeries().size() > 0) {
                                    Log.d(TAG, "onItemClick: drama detail");
                                    Intent intent = new Intent(MoviesNewGridActivity.this, MoviesDramaDetailActivity.class);
                                    startActivity(intent);

                                } else {
                                    Intent i = new Intent(MoviesNewGridActivity.this, MoviesSingleActivity.class);
                                    i.putExtra("mIndex", position);
                                    i.putExtra("catIndex", indexIs);
                                    startActivityForResult(i, 7274);

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows the exception text to the user instead of crashing the screen.
                    Toast.makeText(MoviesNewGridActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Long-press opens a confirmation dialog: delete from history in history mode, remove from
        // favourites in favourites mode, or add or remove in the normal grid.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false below does not consume the long-press, so a click may follow;
                // this flag makes onItemClick ignore it until a dialog button clears the flag
                // again.
                onLongClick = true;
                if (historyClicked) {
                    final VodChannel curCh = curFavChannels.get(position);
                    if (curCh != null) {
                        final Dialog historyDialog = new Dialog(MoviesNewGridActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);

                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialogView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView mTextView1 = dialogView.findViewById(R.id.history_text);
                        Button mButton1 = (Button) dialogView.findViewById(R.id.dialog_yes);
                        Button mButton2 = (Button) dialogView.findViewById(R.id.dialog_no);

                        // Not cancellable, so the dialog can only close through its buttons, which
                        // also reset onLongClick.
                        historyDialog.setCancelable(false);

                        mTextView1.setText("Do you want to delete " + curCh.channelName() + " from history?");

                        mButton1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    if (favMoviesHistoryDB != null) {
                                        // After deleting, history is reloaded from the database
                                        // and rebuilt in reverse order of the returned vector: a
                                        // result of A, B, C shows as C, B, A. favOrHisVodList gets
                                        // the same full copy because search filters curFavChannels
                                        // from it.
                                        favMoviesHistoryDB.deleteHistoryChannel(curCh, Constants.connectedServerName);
                                        curFavChannels.clear();
                                        ChannelManager.favOrHisVodList.clear();
                                        Vector<VodChannel> allChannels = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                                        if (allChannels != null && !allChannels.isEmpty()) {
                                            for (int i = allChannels.size() - 1; i >= 0; i--) {
                                                curFavChannels.add(allChannels.get(i));
                                                ChannelManager.favOrHisVodList.add(allChannels.get(i));
                                            }
                                        }
                                        // customHistoryAdapter wraps curFavChannels, so notifying
                                        // it shows the rebuilt list without creating a new
                                        // adapter.
                                        customHistoryAdapter.notifyDataSetChanged();
                                        chanList.invalidate();

                                        if (channelsCountTv != null && curFavChannels != null) {
                                            totalCategoryItems = curFavChannels.size();
                                            // The counter restarts at position 1 of the new list
                                            // size.
                                            channelsCountTv.setText("1 / " + totalCategoryItems);
                                        }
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
                        mButton2.setOnClickListener(new View.OnClickListener() {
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
                    // Favourites mode and the normal grid share the dialog; only the text and the
                    // button action differ.
                    final VodChannel ch;
                    if (favoriteClicked) {
                        ch = curFavChannels.get(position);
                    } else {
                        ch = (VodChannel) adapter.getItem(position);
                    }
                    if (ch != null) {
                        final Dialog favDialog = new Dialog(MoviesNewGridActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(dialogView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView mTextView1 = dialogView.findViewById(R.id.fav_text);
                        Button mButton1 = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button mButton2 = (Button) dialogView.findViewById(R.id.dialog_cancel);
                        if (favoriteClicked) {
                            favDialog.setCancelable(false);
                            mTextView1.setText("Do you want to remove " + ch.channelName() + " from Favorite?");
                            mButton1.setText("Remove");
                            mButton1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        if (favMoviesDB != null) {

                                            // In favourites mode the item is always removed; both
                                            // lists are reloaded with two database reads and the
                                            // id list is refreshed with "no" because the grid
                                            // currently shows the favourites adapter, not
                                            // MovieAdapter.
                                            favMoviesDB.deleteFavChannel(ch, Constants.connectedServerName);

                                            curFavChannels.clear();
                                            ChannelManager.favOrHisVodList.clear();
                                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            ChannelManager.favOrHisVodList.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                            updateFavouriteMoviesIdList("no");
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            if (channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText("1 / " + totalCategoryItems);
                                            }
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onLongClick = false;

                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });
                            mButton2.setOnClickListener(new View.OnClickListener() {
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

                            if (favMoviesDB != null) {
                                // Button text is chosen from the current database state when the
                                // dialog opens, and the click handler checks the state again.
                                if (favMoviesDB.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                                    mTextView1.setText("Do you want to remove " + ch.channelName() + " from Favourite?");
                                    mButton1.setText("Remove");
                                } else {
                                    mTextView1.setText("Do you want to add " + ch.channelName() + " to Favourite?");
                                    mButton1.setText("Add");
                                }
                            }

                            mButton1.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (favMoviesDB != null) {
                                        // Toggles membership at click time; the "yes" refresh
                                        // redraws MovieAdapter so the favourite icon on the cell
                                        // changes at once.
                                        if (favMoviesDB.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                                            favMoviesDB.deleteFavChannel(ch, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favMoviesDB.insertCatData(ch, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        updateFavouriteMoviesIdList("yes");

                                    }
                                    onLongClick = false;

                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            mButton2.setOnClickListener(new View.OnClickListener() {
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
                return false;
            }
        });

        // The detail-pane listener is registered only on KitKat and later; on older versions
        // MovieAdapter.getItemId and the setSelection calls elsewhere handle focus state instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        VodChannel ch = null;
                        // Picks the movie from the same source onItemClick uses; a null item from
                        // an unloaded page leaves the pane unchanged but still moves the counter.
                        if (!favoriteClicked && !historyClicked) {
                            ch = (VodChannel) adapter.getItem(position);
                        } else {
                            ch = curFavChannels.get(position);
                        }
                        if (ch != null) {

                            try {
                                // Picasso fits the poster to the view and shows the placeholder
                                // while loading or when the logo address fails.
                                Picasso.with(MoviesNewGridActivity.this)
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
                            genre.setText(ch.channelCategory()+"");
                            year.setText(ch.getYear() + "");
                            length.setText(ch.getTime() + " Min");
                            director.setText(ch.getDirector() + "");
                            actors.setText(ch.getActors() + "");
                            description.setText(ch.channelDescription());

                            // A publish date equal to the text "null" shows a fixed label; any
                            // other value goes through Utils.getPublishDate and getPublishDay,
                            // which turn it into a relative label.
                            if(ch.getPubDate().equals("null")){
                                imgPubDate.setText("January 1970");
                            }else {

                                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(ch.getPubDate())));
                            }


                            try {
                                Log.d(TAG, "onCreateView: " + ch.getRatingImdb());
                                // A rating that is null, the text "null", empty or "N/A" sets zero
                                // stars; otherwise the ten-point value is halved for the five-star
                                // bar, so "7.4" shows 3.7 stars.
                                if (ch.getRatingImdb() != null) {
                                    if (!ch.getRatingImdb().equals("null")) {
                                        if (!ch.getRatingImdb().isEmpty()) {
                                            if (!ch.getRatingImdb().equalsIgnoreCase("N/A")) {
                                                float rating;

                                                // A value that does not parse throws, the catch
                                                // below swallows it, and the bar keeps its previous
                                                // rating.
                                                rating = Float.parseFloat(ch.getRatingImdb());

                                                rating = rating / 2;
                                                Log.d(TAG, "onCreateView: " + rating);
                                                ratingBar.setRating(rating);

                                            } else {
                                                ratingBar.setRating(0);

                                            }
                                        } else {
                                            ratingBar.setRating(0);

                                        }
                                    } else {
                                        ratingBar.setRating(0);

                                    }
                                } else {
                                    ratingBar.setRating(0);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Counter uses the one-based position against totalCategoryItems, which
                        // the download task and tab switches keep current.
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

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // With no categories cached, a null-category download fetches the category list and the
        // first page; otherwise cached categories are shown, the grid starts on the "*" category,
        // and the completion handler runs at once.
        if (ChannelManager.getVodCategories().isEmpty()) {
            downloadMovieList(null, 0, 1);

        } else {
            catsList.setAdapter(new CustomArrayAdapter3(this, ChannelManager.getVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            VodCategory cat1 = VodCategory.lookupCategoryByNumber("*");
            if (cat1 != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat1);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            onMovieListDownloaded(null);
        }

        destroying = false;
        // Whenever the navigation or status bar reappears, it is hidden again two seconds later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                if ((i & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeActivity.hideActionBar(MoviesNewGridActivity.this);
                        }
                    }, 2000);
                }

            }
        });

    }

    /**
     * Binds the detail-pane views that the grid selection listener fills; onCreate calls it before
     * registering that listener.
     */
    private void init() {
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
        imgPubDate=findViewById(R.id.img_pub_date);




    }


    /**
     * Parental PIN prompt for a censored category; only an entry equal to
     * Constants.parentPasswordIs loads the category, while an empty or wrong entry shows a toast
     * and leaves the dialog open.
     */
    public void showLockDialog(final VodCategory cat1) {
        try {
            final Dialog myDialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText mEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button mButton1 = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button mButton2 = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(dialogView);
            try {
                myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            mButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!mEditText.getText().toString().equals("") && !mEditText.getText().toString().isEmpty()) {
                        // On a match this repeats the unlocked path of catInfoTimer: leave
                        // favourite and history modes, point the adapter at the category, queue
                        // its first page if needed and reset the counter.
                        if (Constants.parentPasswordIs.equals(mEditText.getText().toString())) {
                            historyClicked = false;
                            favoriteClicked = false;
                            Constants.isFavoriteCategorySelected = false;
                            if (adapter == null) {
                                adapter = new MoviesNewGridActivity.MovieAdapter(MoviesNewGridActivity.this);
                            }

                            adapter.setCategory(cat1);

                            // The "*" category reads the shared movie list and downloads when that
                            // list holds less than one page; other categories download when their
                            // total is still 0 or fewer than a page is loaded, so with a page size
                            // of 20 and 12 loaded, page 0 is requested.
                            if (cat1.getId().equalsIgnoreCase("*") && !cat1.isSearch()) {
                                if (ChannelManager.getMovieList().size() < cat1.getMaxPageItems()) {
                                    downloadMovieList(cat1, 0, 1);
                                }
                            } else {
                                if (cat1.getTotalItems() == 0 || cat1.getVodChannels().size() < cat1.getMaxPageItems()) {
                                    downloadMovieList(cat1, 0, 1);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && cat1 != null) {
                                totalCategoryItems = cat1.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                            if (myDialog.isShowing()) {
                                myDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(MoviesNewGridActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MoviesNewGridActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myDialog.isShowing()) {
                        myDialog.dismiss();
                    }
                }
            });
            myDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when an active network exists and reports connected; onItemClick refuses to open
     * movies otherwise.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    void showProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        } else {
        }
    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        } else {
        }
    }

    /**
     * Search dialog opened by the Menu key; it filters locally in favourites or history mode and
     * otherwise starts a server search through onMainSearch.
     */
    public void showSearchDialog() {

        try {
            final Dialog searchDialog = new Dialog(this);

            View dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);

            final EditText mEditText = (EditText) dialogView.findViewById(R.id.search_et);
            Button mButton1 = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button mButton2 = (Button) dialogView.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empty text is refused; the text is trimmed only when passed on, so a query
                    // of spaces still reaches the search with an empty string.
                    if (mEditText != null && mEditText.getText().toString().isEmpty()) {
                        Toast.makeText(MoviesNewGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {

                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        // The tab flags pick the search target, and IS_FAVOURITE or IS_HISTORY
                        // tells the filter which adapter to notify.
                        if (favoriteClicked) {
                            searchHistoryOrFavoriteVod(mEditText.getText().toString().trim(), IS_FAVOURITE);
                        } else if (historyClicked) {
                            searchHistoryOrFavoriteVod(mEditText.getText().toString().trim(), IS_HISTORY);
                        } else {
                            onMainSearch(mEditText.getText().toString().trim(), null);
                        }
                    }
                }
            });

            mButton2.setOnClickListener(new View.OnClickListener() {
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
     * Key handling: Back leaves the screen unless the grid just handled it, Menu opens search, the
     * colour keys do nothing, and the favourite key toggles the selected movie.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the Back press that the grid's key listener already used to scroll back to
            // the categories.
            if (isFocusOnVOD) {
                isFocusOnVOD = false;
                return true;
            }

            // Both Cancel calls only set a flag that the running loop reads, then the references
            // are dropped before finish.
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
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == Constants.redCode) {

        } else if (keyCode == Constants.yellowCode) {

        } else if (keyCode == Constants.blueCode) {

        } else if (keyCode == Constants.favoriteCode) {
            // The favourite key acts on the grid's selected position; with no selection that is
            // -1, so the adapter returns null and nothing happens, while the vector lookup in the
            // other modes throws and is caught below.
            try {
                // MovieAdapter must exist even in favourites or history mode, or the key is
                // ignored.
                if (chanList != null && adapter != null) {
                    VodChannel ch;
                    if (favoriteClicked) {
                        ch = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else if (historyClicked) {
                        ch = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else {
                        ch = (VodChannel) adapter.getItem(chanList.getSelectedItemPosition());
                    }
                    if (ch != null) {
                        // Outside favourites mode the key toggles membership, as the long-press
                        // dialog does; in favourites mode it always removes and reloads the list.
                        if (!favoriteClicked) {
                            if (favMoviesDB != null) {
                                if (favMoviesDB.checkAlreadyExist(ch.channelId(), Constants.connectedServerName)) {
                                    favMoviesDB.deleteFavChannel(ch, Constants.connectedServerName);
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favMoviesDB.insertCatData(ch, Constants.connectedServerName);
                                    Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                updateFavouriteMoviesIdList("yes");
                            }
                        } else {
                            try {
                                if (favMoviesDB != null) {
                                    favMoviesDB.deleteFavChannel(ch, Constants.connectedServerName);

                                    curFavChannels.clear();
                                    ChannelManager.favOrHisVodList.clear();
                                    curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                                    ChannelManager.favOrHisVodList.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));

                                    updateFavouriteMoviesIdList("no");
                                    customeFavoriteAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    if (channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText("1 / " + totalCategoryItems);
                                    }
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Every key, including a handled Back, is still passed on to the base activity.
        return super.onKeyDown(keyCode, keyevent);
    }

    /**
     * Worker that turns a movie into a playable address: it logs in again on demand, asks the
     * server for a temporary stream address, and hands the result to asyncTune on the UI thread
     * unless cancelled.
     */
    class AsyncTuneRunnable implements Runnable {
        /**
         * Set from the UI thread by Cancel and read by the loop; once set, no result is posted.
         */
        boolean canceled;
        MoviesNewGridActivity context;
        VodChannel ch;
        String cmd, streamUrl;

        public AsyncTuneRunnable(MoviesNewGridActivity c, String command, VodChannel channel) {
            context = c;
            cmd = command;
            ch = channel;
        }

        public void Cancel() {
            canceled = true;
        }

        public void run() {
            streamUrl = "";
            boolean reauth = false;
            int err, retryCount = 0;

            do {
                // Auth runs when none is stored or after a 403: fetch a bearer token, store it,
                // load profiles; a profile result of 2 on a server with saved credentials triggers
                // a login and a second profile load, and any other failure ends the loop.
                if (StalkerThread.getAuth() == null || reauth) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            break;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            break;
                        }
                    } else if (err != 0) {
                        break;
                    }
                }
                // perform action
                String chUrl = "/media/" + ch.channelNumber() + ".mpg";
                String serie = ch.getSelectedSerie();
                // The default path is built from the channel number; a stream value that is not an
                // http, https, rtmp or rtsp address is used as the path instead.
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    chUrl = ch.streamUrl();
                }
                // Uses whatever auth StalkerThread holds now, which the block above may have just
                // replaced.
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), chUrl, serie, "");

                err = StalkerProtocol.getLastError();
                // A 403 retries with fresh auth once: the first 403 makes retryCount 1, below 2,
                // so it loops; a second 403 makes it 2 and the loop ends, at most two attempts.
                if (err == 403) {
                    if (++retryCount < 2) {
                        reauth = true;
                    } else {
                        reauth = false;
                    }
                } else {
                    reauth = false;
                }
            } while (reauth && !canceled);
            if (canceled) {
                return;
            }

            // The callback touches views and starts an activity, so it must run on the UI thread.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Background fetch of one queued item: the category list plus the first category's page when
     * cat is null, one page range for a category, or search results for the shared search
     * category.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        /**
         * Volatile because Cancel is called on the UI thread while doInBackground reads the flag
         * on a worker thread.
         */
        volatile boolean canceled;
        int start, end;
        MoviesNewGridActivity context;
        VodCategory cat;


        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(MoviesNewGridActivity c, VodCategory cat, int start, int end) {
            this.context = c;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        /**
         * Every normal return, including the early null returns, still leads to onPostExecute,
         * which pops the queue and shows an error dialog if the protocol recorded one.
         */
        @Override
        protected String doInBackground(String... args) {
            boolean reauth = false;
            int err, retryCount = 0;
            // Written from the worker thread; dequeueDownload has already set it before execute.
            context.gettingMovieList = true;
            Log.d(TAG, "doInBackground: called movies");

            do {
                // Same login sequence as AsyncTuneRunnable, but failure returns from the task
                // instead of breaking a loop.
                if (StalkerThread.getAuth() == null || reauth) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
                            return null;
                        }
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
                            return null;
                        }
                    } else if (err != 0) {
                        return null;
                    }
                }
                // perform action
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    // A search query takes precedence over the letter pick below; results are
                    // appended to movieSearchList off the UI thread and shown when onPostExecute
                    // refreshes the adapter.
                    Vector<VodChannel> vodChannels = StalkerProtocol.searchVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(vodChannels);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Letter pick uses pickVod with abcMovie; like the search it makes one attempt
                // with no 403 retry.
                if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    Vector<VodChannel> vodChannels = StalkerProtocol.pickVod(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.abcMovie);
                    context.updateMovieSearchList(vodChannels);
                    return null;
                }
                try {

                    // The category list request retries on 403 up to three attempts: retryCount 1
                    // and 2 loop again, 3 stops.
                    if (cat == null) {
                        Vector<VodCategory> auxCat = StalkerProtocol.getVodCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                        err = StalkerProtocol.getLastError();
                        if (err == 403) {
                            if (++retryCount < 3) {
                                reauth = true;
                            } else {
                                reauth = false;
                            }
                        } else {
                            reauth = false;
                        }
                        if (!auxCat.isEmpty()) {
                            // Categories are stored before publishProgress so onMoviesListUpdate
                            // on the UI thread can build the category list while the first page is
                            // still loading.
                            ChannelManager.updateVodCategories(auxCat, MoviesNewGridActivity.this);
                            publishProgress(args);
                            // The first page range is fetched for category 0, and its total
                            // becomes the counter's total.
                            ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getVodCategories().get(0), start, end));
                            try {
                                totalCategoryItems = ChannelManager.getVodCategories().get(0).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // For a given category there is no 403 check, so reauth stays false and
                        // the loop body runs once.
                        ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (reauth && !canceled);

            return null;
        }

        /**
         * Runs on the UI thread after the categories are stored and builds the category list or
         * the adapter.
         */
        @Override
        protected final void onProgressUpdate(String... items) {
            onMoviesListUpdate(cat);
        }

        /**
         * Finishes the queue step for this item on the UI thread.
         */
        @Override
        protected final void onPostExecute(String result) {
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * Grid adapter over one server category that reports the category's full total, not just what
     * is loaded; unloaded positions show blank cells and queue the page that holds them.
     */
    class MovieAdapter extends BaseAdapter {

        VodCategory cat;
        int lastId = -1;
        private Context context;
        private LayoutInflater inflater;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(VodCategory c) {
            cat = c;
        }

        public VodCategory getCategory() {
            return cat;

        }

        public int getLastId() {
            return lastId;

        }

        @Override
        public int getCount() {
            // The server-reported total, so the grid can scroll to cells whose page has not
            // arrived yet.
            int total = cat.getTotalItems();
            Log.d(TAG, "getCount() movies " + total);
            return total;
        }

        @Override
        public Object getItem(int i) {

            // Negative positions, such as an empty selection, yield null without any download.
            if (i < 0) {
                return null;
            }
            // The "*" category reads the shared ChannelManager movie list; every other category
            // and every search reads its own vector.
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (i >= ChannelManager.getMovieList().size() && i < cat.getTotalItems()) {
                    // The page holding a position is the position divided by the page size: with
                    // 20 items a page, position 45 queues page 2 as the range 2 to 3. Repeated
                    // calls for the same page are merged by downloadMovieList.
                    int page = i / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return ChannelManager.getMovieList().get(i);
            } else {
                if (i >= cat.getVodChannels().size() && i < cat.getTotalItems()) {
                    int page = i / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    return null;
                }
                return cat.getVodChannels().get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            // Remembers the last position asked for, which onMovieListDownloaded uses on
            // pre-KitKat devices to restore the selection after re-attaching the adapter.
            lastId = i;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                VodChannel ch = (VodChannel) getItem(lastId);
            }
            return i;
        }

        /**
         * Recycles the cell view; an unloaded position only clears both texts and queues its page,
         * while a loaded one fills name, date label, poster and favourite icon.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.category_text_item93, viewGroup, false);
            }
            ImageView logo = view.findViewById(R.id.movie_logo);
            TextView tvLabel = view.findViewById(R.id.label);
            TextView tvPubDate = view.findViewById(R.id.pub_date);
            ImageView favIcon = view.findViewById(R.id.fav_icon);

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                if (i >= ChannelManager.getMovieList().size() && i < cat.getTotalItems()) {
                    int page = i / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    tvLabel.setText("");
                    tvPubDate.setText("");
                } else {
                    VodChannel item = ChannelManager.getMovieList().get(i);
                    tvLabel.setText(item.channelName());
                    // The text "null" gets the fixed label; other values go through the same
                    // relative labelling as the detail pane.
                    if(item.getPubDate().equals("null")){
                        tvPubDate.setText("January 1970");
                    }else {
                        tvPubDate.setText(getPublishDay(checkUtils.getPublishDate(item.getPubDate())));

                    }
                    try {
                        Picasso.with(MoviesNewGridActivity.this)
                                .load(item.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The favourite icon shows only when the movie id is in
                    // ChannelManager.favMoviesIdList, which updateFavouriteMoviesIdList reloads
                    // after every change.
                    if (favMoviesDB != null) {

                        if (ChannelManager.favMoviesIdList != null && !ChannelManager.favMoviesIdList.isEmpty()) {
                            if (ChannelManager.favMoviesIdList.contains(item.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);
                            } else {
                                favIcon.setVisibility(View.GONE);
                            }
                        } else {
                            favIcon.setVisibility(View.GONE);
                        }
                    } else {
                        favIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // Same paging rule against the category's own vector of channels.
                if (i >= cat.getVodChannels().size() && i < cat.getTotalItems()) {
                    int page = i / cat.getMaxPageItems();
                    downloadMovieList(cat, page, page + 1);
                    tvLabel.setText("");
                    tvPubDate.setText("");
                } else {
                    VodChannel item = cat.getVodChannels().get(i);
                    tvLabel.setText(item.channelName());
                    if(item.getPubDate().equals("null")){
                        tvPubDate.setText("January 1970");
                    }else {
                        tvPubDate.setText(getPublishDay(checkUtils.getPublishDate(item.getPubDate())));

                    }
                    try {
                        Picasso.with(MoviesNewGridActivity.this)
                                .load(item.logoUrl())
                                .fit()
                                .placeholder(R.drawable.placeholderblue1)
                                .error(R.drawable.placeholderblue1)
                                .into(logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (favMoviesDB != null) {
                        if (ChannelManager.favMoviesIdList != null && !ChannelManager.favMoviesIdList.isEmpty()) {
                            if (ChannelManager.favMoviesIdList.contains(item.channelId())) {
                                favIcon.setVisibility(View.VISIBLE);

                            } else {
                                favIcon.setVisibility(View.GONE);

                            }
                        } else {
                            favIcon.setVisibility(View.GONE);

                        }
                    } else {
                        favIcon.setVisibility(View.GONE);

                    }
                }
            }
            return view;
        }
    }

    /**
     * Starts the player with the address, display name and logo; the authorName argument travels
     * as the "description" extra, and index becomes the request code.
     */
    protected void openPlayer(String streamUrl, String authorName, String imgIcon, String name, int index) {
        Intent intent = new Intent(this, ExoMoviesPlayerActivity.class);
        intent.putExtra("url", streamUrl);
        intent.putExtra("description", authorName);
        intent.putExtra("logo", imgIcon);
        intent.putExtra("name", name);
        startActivityForResult(intent, index);
    }

    /**
     * Request 100 downloads categories if none are cached; request 7274, from the detail screens,
     * refreshes favourites or favourite icons and moves the grid selection to
     * ChannelManager.currentVodIndex.
     */
    protected void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        Log.d(TAG, "onActivityResult req=" + req + ", res=" + res);
        hideProgress();
        if (req == 100) {
            if (ChannelManager.getVodCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }
        if (req == 7274) {
            try {
                // In favourites mode only curFavChannels is reloaded, not favOrHisVodList, then
                // the counter restarts at 1.
                if (favoriteClicked) {
                    if (favMoviesDB != null) {
                        curFavChannels.clear();
                        curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                        customeFavoriteAdapter.notifyDataSetChanged();
                        chanList.invalidate();

                        if (channelsCountTv != null && curFavChannels != null) {
                            totalCategoryItems = curFavChannels.size();
                            channelsCountTv.setText("1 / " + totalCategoryItems);
                        }
                    }
                } else if (historyClicked) {
                    try {
                        // In history mode this reloads favourite ids and redraws the history
                        // adapter, because updateFavouriteMoviesIdList checks historyClicked
                        // first.
                        updateFavouriteMoviesIdList("no");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        updateFavouriteMoviesIdList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {

                    // A current index of -1 means no movie was stored, so the selection stays
                    // where it is.
                    if (chanList != null && ChannelManager.currentVodIndex != -1) {
                        Log.d(TAG, "onActivityResult: " + ChannelManager.currentVodIndex);
                        chanList.setSelection(ChannelManager.currentVodIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returning from another activity can show the system bars, so they are hidden again.
        HomeActivity.hideActionBar(this);

    }

    /**
     * Opens the player only when the last protocol call reported no error, using the resolved
     * address or, if that came back empty, the movie's own stream value; on error both status
     * branches show the same retry message.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {

        if (StalkerProtocol.getLastError() == 0) {

            if (streamUrl == null || streamUrl.isEmpty()) {
                streamUrl = ch.streamUrl();
            }
            Log.d("DevTag", "go to player...");

            openPlayer(streamUrl, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);

        } else {
            int error = Constants.stalkerProtocolStatus;
            if (error == 1) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

                try {
                    alertDialog.show();
                } catch (Exception e) {

                }

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Error");
                alertDialog.setMessage("Cannot Play at this time. please try later.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });

                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            }

        }

    }

    /**
     * Read by DownloadMovieList to choose between a text search and a letter pick; onMainSearch
     * sets both on each call.
     */
    String searchedMovie = null;
    String abcMovie = null;

    /**
     * Server search: spaces become %20, so "star wars" becomes "star%20wars"; the shared search
     * category takes the ids of the category now in the grid, is emptied and marked as search, and
     * is queued from 0 to 0. The adapter must already exist.
     */
    public void onMainSearch(String search, String abcMovie) {
        searchedMovie = search.replaceAll(" ", "%20");
        this.abcMovie = abcMovie;
        VodCategory cat = adapter.getCategory();
        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }


    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Called on the worker thread, so it locks movieSearchList like the other helpers below;
     * censored movies are left out of results.
     */
    private void updateMovieSearchList(Vector<VodChannel> movies) {
        if (movies == null) {
            return;
        }
        synchronized (movieSearchList) {
            for (VodChannel ch : movies) {
                if (!ch.isCensored()) {
                    movieSearchList.addVodChannel(ch);
                }
            }
        }
    }

    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    private VodChannel getMovieSearchList(int i) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(i);
        }
    }

    /**
     * FIFO queue of page requests; the head is the request in flight and stays in the list until
     * onMovieListDownloaded removes it.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * One search category object reused for every search, which is why DownloadItem compares
     * categories by id and search flag rather than by identity.
     */
    VodCategory movieSearchList = new VodCategory();


    /**
     * Adds the request unless an equal one is already queued or running, then tries to start the
     * queue; twenty blank cells on one unloaded page therefore produce a single request.
     */
    public void downloadMovieList(VodCategory cat, int start, int end) {
        boolean skip = false;
        DownloadItem newItem = new DownloadItem(cat, start, end);
        for (DownloadItem item : downloads) {
            if (item.equals(newItem)) {
                skip = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!skip) {
            downloads.add(newItem);
        }
        dequeueDownload();
    }

    /**
     * Starts the head of the queue unless the queue is empty or a request is already running; the
     * head is read but not removed here.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList) {
            return;
        }
        DownloadItem item = downloads.get(0);
        // Set before the task starts so any downloadMovieList call made in the meantime only
        // queues its item.
        gettingMovieList = true;
        // The previous task is only flagged; its loop ends at the next check, but a fetch already
        // running completes.
        if (currentDownloadTask != null) {
            currentDownloadTask.Cancel();
        }

        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(MoviesNewGridActivity.this, item.cat, item.start, item.end);
        currentDownloadTask.execute();

        showProgress();
    }

    /**
     * Queue entry for one request; the category may be null for the initial category-list fetch.
     */
    class DownloadItem {
        public VodCategory cat;
        public int start, end;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two null categories are equal; null against non-null is not; otherwise the search flag
         * must match and the ids must match ignoring case, then start and end decide.
         */
        public boolean equals(Object o) {
            if (!(o instanceof DownloadItem)) {
                return false;
            }
            DownloadItem item = (DownloadItem) o;
            if (item.cat == null && this.cat == null) {
                return true;
            }
            if (item.cat == null || this.cat == null) {
                return false;
            }
            if (item.cat.isSearch() != this.cat.isSearch()) {
                return false;
            }
            if (item.cat.getId().equalsIgnoreCase(this.cat.getId())) {
                return item.start == start && item.end == end;
            }
            return false;
        }
    }

    /**
     * Sets destroying before cancelling so any callback that still arrives returns at once; an
     * AsyncTask cancelled this way runs onCancelled instead of onPostExecute.
     */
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
     * Kept so only one error dialog is shown at a time across downloads.
     */
    AlertDialog errorDialog = null;

    /**
     * Completion step for each download: attach or refresh the grid adapter, pop the finished
     * request, start the next one, then report a protocol error if the last call recorded one.
     */
    public void onMovieListDownloaded(VodCategory cat) {

        if (destroying) {
            return;
        }

        try {

            // Refreshes the counter with the total the task may have just written.
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }
            Log.d(TAG, "onMovieListDownloaded: movies");
            // With no adapter yet and no category given, the first category id in ChannelManager
            // picks the category to show.
            if (adapter == null) {
                Log.d(TAG, "onMovieListDownloaded: if movies");
                if (cat == null && !ChannelManager.getVodCategoriesString().isEmpty()) {
                    String catId = ChannelManager.getVodCategoriesString().get(0);
                    cat = VodCategory.lookupCategory(catId);
                }

                if (cat != null) {
                    Log.d(TAG, "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());
                    adapter = new MovieAdapter(MoviesNewGridActivity.this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {
                Log.d(TAG, "onMovieListDownloaded: else movies");
                // A finished search switches the adapter to the search category unless it already
                // shows one; other results only trigger a redraw.
                if (cat != null && cat.isSearch()) {
                    if (!adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                }
                adapter.notifyDataSetChanged();

                // Before KitKat the adapter is re-attached and the remembered position restored;
                // later versions only redraw.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }

            // Removing the head must happen before the flag is cleared and the next request
            // starts, or dequeueDownload would start the same item again.
            downloads.remove(0);
            gettingMovieList = false;
            hideProgress();
            dequeueDownload();
            // Either dialog closes the screen when dismissed; a status of 1 picks the account
            // message, any other value the connection message.
            if (StalkerProtocol.getLastError() != 0) {
                if (errorDialog != null && errorDialog.isShowing()) {
                    // already shown, return...
                } else {
                    if (Constants.stalkerProtocolStatus == 1) {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Account Expired");
                        errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });

                        try {
                            errorDialog.show();
                        } catch (Exception e) {

                        }

                    } else {
                        errorDialog = new AlertDialog.Builder(this).create();
                        errorDialog.setTitle("Error");
                        errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });

                        try {
                            errorDialog.show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onProgressUpdate once categories arrive: the first time it builds the category
     * list and focuses its first row, later it makes sure the grid has an adapter or redraws it
     * while a download is running.
     */
    public void onMoviesListUpdate(VodCategory cat) {

        if (catsListEmpty) {
            Log.d(TAG, "onMoviesListUpdate: called if");
            catsList.setAdapter(new CustomArrayAdapter3(this, ChannelManager.getVodCategories()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);

        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            // A null category falls back to the first category id in ChannelManager, as in
            // onMovieListDownloaded.
            if (cat == null) {
                String catId = ChannelManager.getVodCategoriesString().get(0);
                cat = VodCategory.lookupCategory(catId);
            }
            if (adapter == null && cat != null) {
                adapter = new MoviesNewGridActivity.MovieAdapter(MoviesNewGridActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {
                if (cat.isSearch()) {
                    if (!adapter.getCategory().isSearch()) {
                        adapter.setCategory(cat);
                    }
                }
                adapter.notifyDataSetChanged();

                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                    int pos = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(pos);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * Series callbacks need no action on this screen.
     */
    @Override
    public void onOpenSerie(String serieName) {
    }

    @Override
    public void onCancelSerie() {
    }

    // Loads the selected category into the grid once the category selection has settled for 500 ms.
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Loads only once 500 ms have passed since the last category move: a move at 1000
                // ms polled at 1400 ms is re-posted, and the poll at 1600 ms loads the grid.
                if ((SystemClock.uptimeMillis() - lastCatShowing) > 500) {
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);
                    // Row 0 and rows above 2 follow the same server-category path; rows 1 and 2
                    // are the local favourites and history tabs.
                    if (indexIs == 0) {
                        VodCategory c = ChannelManager.getVodCategories().get(indexIs);
                        // A nonzero censored value asks for the parental PIN before the grid
                        // changes, and the tab flags change with the grid.
                        if (c.censored == 0) {
                            historyClicked = false;
                            favoriteClicked = false;
                            Constants.isFavoriteCategorySelected = false;
                            if (adapter == null) {
                                adapter = new MoviesNewGridActivity.MovieAdapter(MoviesNewGridActivity.this);
                            }

                            adapter.setCategory(c);

                            // Same first-page rule as in showLockDialog: download when the "*"
                            // list or the category's own list holds less than one page.
                            if (c.getId().equalsIgnoreCase("*") && !c.isSearch()) {
                                if (ChannelManager.getMovieList().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }
                            } else {
                                if (c.getTotalItems() == 0 || c.getVodChannels().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }
                            }


                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && c != null) {
                                totalCategoryItems = c.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        } else {
                            showLockDialog(c);
                        }
                    } else if (indexIs == 1) {
                        historyClicked = false;
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;

                        // The grid is detached before the lists are cleared, so it never draws a
                        // half-filled list.
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        ChannelManager.favOrHisVodList.clear();
                        if (favMoviesDB != null) {
                            curFavChannels.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            ChannelManager.favOrHisVodList.addAll(favMoviesDB.getFavChannelsData(Constants.connectedServerName));
                            updateFavouriteMoviesIdList("no");
                            // The favourites adapter wraps curFavChannels itself, so later deletes
                            // and searches only change that vector and notify.
                            customeFavoriteAdapter = new CustomVodFavAdapter(MoviesNewGridActivity.this, R.layout.category_text_item93, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        }
                    } else if (indexIs == 2) {
                        // History mode; entries are added in reverse order of the database result,
                        // as in the long-press delete.
                        historyClicked = true;
                        favoriteClicked = false;

                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        ChannelManager.favOrHisVodList.clear();
                        if (favMoviesHistoryDB != null) {
                            Vector<VodChannel> allChannels = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                            if (allChannels != null && !allChannels.isEmpty()) {
                                for (int i = allChannels.size() - 1; i >= 0; i--) {
                                    curFavChannels.add(allChannels.get(i));
                                    ChannelManager.favOrHisVodList.add(allChannels.get(i));
                                }
                            }
                            customHistoryAdapter = new MovieHistoryAdapter(MoviesNewGridActivity.this, R.layout.category_text_item93, curFavChannels);
                            customHistoryAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customHistoryAdapter);
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }

                        }
                    } else {
                        // Rows above 2 index getVodCategories() directly, which relies on the
                        // category list being built from that same list in the same order.
                        VodCategory c = ChannelManager.getVodCategories().get(indexIs);
                        if (c.censored == 0) {
                            historyClicked = false;
                            favoriteClicked = false;
                            Constants.isFavoriteCategorySelected = false;
                            if (adapter == null) {
                                adapter = new MoviesNewGridActivity.MovieAdapter(MoviesNewGridActivity.this);
                            }

                            adapter.setCategory(c);

                            if (c.getId().equalsIgnoreCase("*") && !c.isSearch()) {
                                if (ChannelManager.getMovieList().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }
                            } else {
                                if (c.getTotalItems() == 0 || c.getVodChannels().size() < c.getMaxPageItems()) {
                                    downloadMovieList(c, 0, 1);
                                }
                            }


                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);
                            if (channelsCountTv != null && c != null) {
                                totalCategoryItems = c.getTotalItems();
                                channelsCountTv.setText("1 / " + totalCategoryItems);
                            }
                        } else {
                            showLockDialog(c);
                        }
                    }
                } else {
                    // Keeps polling every 100 ms until the 500 ms quiet time has passed.
                    if (!dismissCatInfoLayout) {
                        new Handler().postDelayed(catInfoTimer, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Redraws the clock and re-posts itself every 20 seconds until destroying is set.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTv != null) {
                    vodDateTv.setText(dateFormat.format(cal.getTime()) + " | " + dateFormat1.format(cal.getTime()));
                }
                if (!destroying) {
                    new Handler().postDelayed(setDateTime, 20000);
                }
            } catch (Exception e) {
                Log.d("DevTag", "Exception in setTime");
            }
        }
    };

    /**
     * Turns a date in DATE_FORMAT into a label: 0 days ago is "Today", 1 is "Yesterday", 2 to 7 is
     * "Last Week", any other count gives month name and year. An empty date gives "", an
     * unparsable one "month", and any other exception "".
     */
    private String getPublishDay(String date) {
        String dynamicDate = "";
        try {
            if (date.isEmpty()) {
                return dynamicDate;
            }
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            Date c = calendar.getTime();
            String c1 = dateFormat.format(c);

            // Day count between the publish date and today, as computed by Utils; negative counts
            // fall through to the month label.
            long i = checkUtils.getDaysBetweenDates(date, c1);

            if (i == 0) {
                return "Today";
            } else if (i == 1) {
                return "Yesterday";
            } else if (i == 2 || i == 3 || i == 4 || i == 5 || i == 6 || i == 7) {
                return "Last Week";
            } else {
                try {
                    Calendar calenders = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
                    // Parsing with the same d/M/yyyy pattern, so 10 days ago gives the month and
                    // year of that date.
                    Date dateIs = dateFormat.parse(date);
                    calenders.setTime(dateIs);
                    return simpleDateFormat.format(calenders.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "month";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }

    /**
     * Tags passed to searchHistoryOrFavoriteVod to pick which adapter to notify after filtering.
     */
    public static String IS_FAVOURITE = "favouritecat";
    public static String IS_HISTORY = "historycat";

    /**
     * Filters the favourites or history grid by case-insensitive substring of the name, so "war"
     * matches "Star Wars"; it does nothing while curFavChannels is empty or the query is blank.
     */
    private void searchHistoryOrFavoriteVod(String search, String isCatFrom) {
        try {
            if (curFavChannels != null && !curFavChannels.isEmpty()) {
                if (search.length() == 0) {
                    return;
                }
                curFavChannels.clear();
                // Filtering always starts from the unfiltered favOrHisVodList, so a second search
                // is not limited to the first one's matches.
                for (VodChannel vodChannel : ChannelManager.favOrHisVodList) {
                    if (vodChannel.channelName().toLowerCase().contains(search.toString().toLowerCase())) {
                        curFavChannels.add(vodChannel);
                    }
                }
                if (isCatFrom.equals(IS_FAVOURITE)) {
                    customeFavoriteAdapter.notifyDataSetChanged();
                }
                if (isCatFrom.equals(IS_HISTORY)) {
                    customHistoryAdapter.notifyDataSetChanged();
                }
                if (channelsCountTv != null && curFavChannels != null) {
                    totalCategoryItems = curFavChannels.size();
                    channelsCountTv.setText("1 / " + totalCategoryItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads favourite ids for the current server, then redraws: history mode always redraws the
     * history adapter, otherwise "yes" redraws MovieAdapter and "no" only reloads ids. Errors are
     * caught and printed, so a missing adapter is swallowed here.
     */
    private void updateFavouriteMoviesIdList(String isNeedToUpdate) {
        try {
            if (favMoviesDB != null) {
                ChannelManager.favMoviesIdList.clear();
                ChannelManager.favMoviesIdList.addAll(favMoviesDB.getFavMoviesId(Constants.connectedServerName));
            }
            if (historyClicked) {
                customHistoryAdapter.notifyDataSetChanged();
                chanList.invalidate();
            } else if (isNeedToUpdate.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager.favMoviesIdList.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
