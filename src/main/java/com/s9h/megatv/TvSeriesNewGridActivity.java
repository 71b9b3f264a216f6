/*
 * Shows TV series as a category list beside a grid. The data comes page by page from a
 * StalkerProtocol server, and local favourite and history lists appear as category positions 1 and
 * 2. Page requests are queued as DownloadItem entries. dequeueDownload runs the head entry in a
 * DownloadMovieList task while gettingMovieList is set, and onMovieListDownloaded removes that
 * entry and starts the next. MovieAdapter sizes the grid from the category's total count and asks
 * for a page whenever an unloaded slot is drawn or fetched. Category changes are debounced through
 * catInfoTimer. A series click loads its seasons in getSeriesFileTask and opens a detail screen,
 * and the result of that screen refreshes the favourite marks held in static ChannelManager lists.
 */
package com.s9h.megatv;

import android.annotation.SuppressLint;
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
import com.s9h.megatv.Adapter.ClassicSeriesCustomArrayAdapter;
import com.s9h.megatv.Adapter.CustomHistoryTvSeriesAdapter;
import com.s9h.megatv.Adapter.SeasonsAdapter;
import com.s9h.megatv.Adapter.SeriesFavouriteAdapter;
import com.s9h.megatv.Databases.FavTvSeriesDB;
import com.s9h.megatv.Databases.FavTvSeriesHistoryDB;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Of the overridden listener callbacks, only onSearch does any work; it starts a search download
 * for the current category, the same way onMainSearch does from the search dialog.
 */
public class TvSeriesNewGridActivity extends AppCompatActivity implements SeriesListener,SearchMovieListener {
    /**
     * Log tag used by most log calls in this class; a few calls repeat the same text as a literal.
     */
    final String TAG = "TvSeriesNewGridActivity";
    RelativeLayout mainBack;
    MovieAdapter adapter;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    AsyncTuneRunnable asyncTuneThread;
    ListView catsList;
    GridView chanList;
    /**
     * Screen height, rounded in onCreate to 1080 or 720 when the measured value falls in a window
     * around those sizes.
     */
    static int displayHeight;
    /**
     * Screen width, rounded in onCreate to 1920 or 1280 the same way as the height.
     */
    static int displayWidth;
    TextView channelsCountTv;
    HorizontalScrollView horizontalScrollView;
    /**
     * Category list position chosen by the last selection. catInfoTimer reads it once the debounce
     * has passed: 1 means favourites, 2 means history, and any other value is an index into
     * ChannelManager.getSeriesCategories().
     */
    int indexIs;
    public static String IS_FAVOURITE = "favouritecat";
    public static String IS_HISTORY = "historycat";
    SeriesFavouriteAdapter customeFavoriteAdapter;
    CustomHistoryTvSeriesAdapter customHistoryTvSeriesAdapter;
    /**
     * Backing list of the favourite and history adapters. The click, long-click and selection
     * handlers index it by grid position while one of those tabs is shown, and a local search
     * filters it in place.
     */
    Vector<SeriesChannel> curFavChannels = new Vector<SeriesChannel>();
    /**
     * Favourites store, created in onCreate. Null checks elsewhere skip favourite work when it is
     * missing.
     */
    FavTvSeriesDB favTvSeriesDB;
    FavTvSeriesHistoryDB favTvSeriesHistoryDB;
    LinearLayout groupInfoLayout;
    TextView chanCategory;
    ImageView sampleImg;
    SeriesCateogory lastCat;
    int lastIdx;
    SeriesChannel waitPinChannel;
    /**
     * favoriteClicked and historyClicked decide which list a grid position refers to. isFocusOnVOD
     * is set when back is pressed inside the grid, and the next back in onKeyDown consumes it.
     */
    boolean favoriteClicked = false, tabletSize, isFocusOnVOD;
    /**
     * selChannelPos is the 1-based selected position shown in the counter; totalCategoryItems is
     * the counter's denominator and is also written by the download task.
     */
    int selChannelPos = 0, totalCategoryItems;
    /**
     * execOncePlease makes the first category selection event be ignored. onLongClick blocks the
     * item click that can follow a long click until a dialog button resets it.
     * dismissCatInfoLayout stops catInfoTimer from rescheduling itself.
     */
    boolean execOncePlease, onLongClick, dismissCatInfoLayout, historyClicked = false;
    /**
     * Debounces category changes. Each selection refreshes lastCatShowing, and this runnable keeps
     * reposting itself every 100 ms until 500 ms pass with no new selection. Example: selections
     * at 0, 200 and 400 ms are each superseded, so only the category chosen at 400 ms is loaded,
     * at about 900 ms or later.
     */
    Runnable catInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // Acts only after more than 500 ms of uptime since the last selection; before that
                // the else branch reposts.
                if (SystemClock.uptimeMillis() - lastCatShowing > 500) {
                    // Setting this flag and hiding sampleImg lets the next selection start a new
                    // timer, because the selection listener starts one only while sampleImg is
                    // hidden.
                    dismissCatInfoLayout = true;
                    sampleImg.setVisibility(View.GONE);

                    // Position 0 is treated as an ordinary category; this branch repeats the
                    // general branch further down.
                    if (indexIs == 0) {

                        historyClicked = false;
                        favoriteClicked = false;
                        // Static flag cleared so that code reading it sees an ordinary category,
                        // not favourites.
                        Constants.isFavoriteCategorySelected = false;
                        SeriesCateogory cat = ChannelManager.getSeriesCategories().get(indexIs);

                        // The adapter is created lazily and then reused for every ordinary
                        // category; only its category is swapped.
                        if (adapter == null) {
                            adapter = new MovieAdapter(TvSeriesNewGridActivity.this);
                        }

                        adapter.setCategory(cat);

                        // The "*" category (when not a search) reads its items from
                        // ChannelManager.getSeriesList() rather than its own channel list. The
                        // first page is requested while fewer than a full page are loaded.
                        // Example: with a page size of 14 and 10 items loaded, pages 0 to 1 are
                        // queued.
                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getSeriesList().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        } else if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                            downloadMovieList(cat, 0, 1);

                        // Setting the adapter again, not just notifying it, also resets the grid's
                        // scroll and selection for the new category.
                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if (channelsCountTv != null) {
                            if (cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                // The counter restarts at 1; the grid selection listener updates
                                // it as the user moves.
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        }
                    } else if (indexIs == 1) {

                        historyClicked = false;
                        favoriteClicked = true;
                        Constants.isFavoriteCategorySelected = true;

                        // The grid is detached while both favourite lists are emptied and refilled
                        // from the database for the connected server.
                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        ChannelManager.favOrHisSeriesList.clear();
                        if (favTvSeriesDB != null) {
                            // curFavChannels is what the grid shows and what a search filters.
                            // favOrHisSeriesList keeps the full list that
                            // searchHistoryOrFavoriteVod filters from, so each one is filled by
                            // its own database read.
                            curFavChannels.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                            ChannelManager.favOrHisSeriesList.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                            // With "no", only the favourite id set is reloaded; the movie adapter
                            // is not notified because it is not on screen.
                            updateFavouriteSeriesIdList("no");
                            // A new adapter is built over curFavChannels each time the favourites
                            // tab opens.
                            customeFavoriteAdapter = new SeriesFavouriteAdapter(TvSeriesNewGridActivity.this, R.layout.category_text_item93, curFavChannels);
                            customeFavoriteAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customeFavoriteAdapter);
                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        }
                    } else if (indexIs == 2) {

                        historyClicked = true;
                        favoriteClicked = false;

                        chanList.setAdapter(null);
                        curFavChannels.clear();
                        ChannelManager.favOrHisSeriesList.clear();

                        // History is shown only when the history store exists; it is created early
                        // in onCreate.
                        if (favTvSeriesHistoryDB != null) {

                            final Vector<SeriesChannel> mediaHisFav;

                            mediaHisFav = favTvSeriesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);

                            // history is stored oldest first, show newest first
                            if (mediaHisFav != null && !mediaHisFav.isEmpty()) {
                                // Example: stored entries A, B, C are added as C, B, A to both
                                // lists.
                                for (int i = mediaHisFav.size() - 1; i >= 0; i--) {
                                    curFavChannels.add(mediaHisFav.get(i));
                                    ChannelManager.favOrHisSeriesList.add(mediaHisFav.get(i));
                                }
                            }

                            // A new history adapter is built over the same curFavChannels list
                            // that the click handlers index.
                            customHistoryTvSeriesAdapter = new CustomHistoryTvSeriesAdapter(TvSeriesNewGridActivity.this, R.layout.category_text_item93, curFavChannels);
                            customHistoryTvSeriesAdapter.notifyDataSetChanged();
                            chanList.setAdapter(customHistoryTvSeriesAdapter);

                            if (channelsCountTv != null && curFavChannels != null) {
                                totalCategoryItems = curFavChannels.size();
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        }
                    } else {
                        // Every position other than 0, 1 and 2 is an index into the category list.
                        historyClicked = false;
                        favoriteClicked = false;
                        Constants.isFavoriteCategorySelected = false;
                        SeriesCateogory cat = ChannelManager.getSeriesCategories().get(indexIs);

                        if (adapter == null) {
                            adapter = new MovieAdapter(TvSeriesNewGridActivity.this);
                        }

                        adapter.setCategory(cat);

                        if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
                            if (ChannelManager.getSeriesList().size() < cat.getMaxPageItems())
                                downloadMovieList(cat, 0, 1);
                        } else if (cat.getTotalItems() == 0 || cat.getVodChannels().size() < cat.getMaxPageItems())
                            downloadMovieList(cat, 0, 1);

                        adapter.notifyDataSetChanged();
                        chanList.setAdapter(adapter);

                        if (channelsCountTv != null) {
                            if (cat != null) {
                                totalCategoryItems = cat.getTotalItems();
                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
                            }
                        }
                    }
                } else {
                    // Reposts the check in 100 ms unless a finished run has already set
                    // dismissCatInfoLayout.
                    if (!dismissCatInfoLayout)
                        new Handler().postDelayed(catInfoTimer, 100);
                }
            } catch (Exception e) {
                // Any failure in a branch, such as an index beyond the loaded categories, is only
                // logged, and the grid keeps its previous content.
                e.printStackTrace();
            }
        }
    };
    ImageView poster;
    TextView movieName, genre, age, year, length, director, actors, description, imgPubDate, vodDateTv;
    RatingBar ratingBar;

    /**
     * Resolves a playable URL for a series channel on a worker thread, re-authenticating when
     * needed, and hands the result to asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        TvSeriesNewGridActivity context;
        SeriesChannel ch;
        String cmd;
        boolean canceled;
        String streamUrl;

        public AsyncTuneRunnable(TvSeriesNewGridActivity context, String cmd, SeriesChannel ch) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
        }

        /**
         * Only sets a flag. The flag is checked between retries and before the result is posted; a
         * network call already in progress runs to the end.
         */
        public void Cancel() {
            this.canceled = true;
        }

        public void run() {
            boolean retryRequest = false;
            String url = "";
            int retries = 0;

            do {
                // A session is requested when no token is held yet, or again after a 403 reply
                // triggered a retry.
                if ((StalkerThread.getAuth() == null) || retryRequest) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // A profile result of 2 on a server that uses credentials triggers a login and
                    // a second profile request. A failed login, or any other nonzero result,
                    // leaves the loop with url still empty.
                    if ((result == 2) && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;

                        result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (result != 0)
                            break;
                    } else if (result != 0) {
                        break;
                    }
                }

                // Default filename built from the channel number, for example "/media/42.mpg" for
                // channel 42. When the stream URL has no http, https, rtmp or rtsp scheme, that
                // stream URL is sent instead.
                String filename = "/media/" + ch.channelNumber() + ".mpg";
                String query = ch.getSelectedSerie();

                if (!(ch.streamUrl().startsWith("http://")) && !(ch.streamUrl().startsWith("https://")) && !(ch.streamUrl().startsWith("rtmp://")) && !(ch.streamUrl().startsWith("rtsp://")))
                    filename = ch.streamUrl();

                // Asks the server for a temporary playback URL, passing the selected serie as the
                // query.
                url = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), filename, query, "");

                retryRequest = false;
                // A 403 reply is retried once. The first 403 sets retries to 1 and loops again; a
                // second 403 makes retries 2 and ends the loop with whatever URL came back.
                if ((StalkerProtocol.getLastError() == 403)) {
                    retries++;
                    if (retries < 2)
                        retryRequest = true;
                }
            } while (retryRequest && !canceled);

            // Stored before the cancel check, so a cancelled run still holds the last URL it
            // received.
            this.streamUrl = url;

            if (canceled)
                return;

            // asyncTune shows dialogs and starts the player, so it must run on the UI thread.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Kept as a field so onMovieListDownloaded can skip building a new error dialog while one is
     * still showing.
     */
    AlertDialog errorDialog = null;

    /**
     * Runs the download at the head of the queue in one of three modes: a null category loads the
     * category list and then the first page of category 0; a search category runs a server search;
     * any other category loads pages start to end. Results go into ChannelManager statics, and
     * onPostExecute moves the queue on.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        /**
         * Volatile because Cancel is called on the UI thread while doInBackground reads the flag
         * on a worker thread.
         */
        volatile boolean canceled;
        TvSeriesNewGridActivity context;
        SeriesCateogory cat;
        int start, end;

        /**
         * Only stops the retry loop. onDestroy uses AsyncTask.cancel(true) instead, which also
         * skips onPostExecute.
         */
        public void Cancel() {
            this.canceled = true;
        }

        public DownloadMovieList(TvSeriesNewGridActivity context, SeriesCateogory cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        protected String doInBackground(String... string) {
            // The flag stays true until onMovieListDownloaded clears it, which keeps
            // dequeueDownload from starting a second task meanwhile.
            gettingMovieList = true;

            Log.d("TvSeriesNewGridActivity", "doInBackground: called movies");

            boolean retryRequest = false;
            int retries = 0;

            do {
                if ((StalkerThread.getAuth() == null) || retryRequest) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Returning null here still reaches onPostExecute, so the queue head is
                    // removed and the error check in onMovieListDownloaded sees the protocol
                    // error.
                    if ((result == 2) && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
                                StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            return null;

                        result = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        if (result != 0)
                            return null;
                    } else if (result != 0) {
                        return null;
                    }
                }

                // Search mode. searchTvSeries gets the end page and the text from onMainSearch or
                // onSearch, and updateMovieSearchList keeps the uncensored results. A search is
                // never retried.
                if (cat != null && cat.isSearch() && context.searchedMovie != null) {
                    Vector<SeriesChannel> channels = StalkerProtocol.searchTvSeries(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, end, context.searchedMovie);
                    context.updateMovieSearchList(channels);
                    try {
                        totalCategoryItems = cat.getTotalItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                // When abcMovie is set and no search text is present, the task ends without
                // fetching anything.
                if (cat != null && cat.isSearch() && context.abcMovie != null) {
                    return null;
                }
                try {
                    if (cat == null) {

                        // The category list is fetched only when no category was given, which
                        // onCreate and onActivityResult request when no categories are held.
                        Vector<SeriesCateogory> newCats = StalkerProtocol.getTvSeriesCategory(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                        retryRequest = false;
                        // A 403 reply retries up to twice: retries becomes 1 and then 2, both
                        // below 3, so there are at most three attempts before the loop ends.
                        if ((StalkerProtocol.getLastError() == 403)) {
                            retries++;
                            if (retries < 3)
                                retryRequest = true;
                        }

                        // With an empty reply nothing is published, and onPostExecute still runs
                        // to advance the queue.
                        if (!newCats.isEmpty()) {

                            // Categories are stored before publishProgress, because
                            // onMoviesListUpdate builds the category list from ChannelManager on
                            // the UI thread while this thread goes on to load the first page.
                            ChannelManager.updateSeriesCategories(newCats, TvSeriesNewGridActivity.this);

                            publishProgress(string);

                            // Loads pages start to end of the first category, which the grid shows
                            // first.
                            Vector<SeriesChannel> channels = StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), ChannelManager.getSeriesCategories().get(0), start, end);
                            ChannelManager.updateSeriesList(channels);

                            try {
                                // Written from the worker thread and read by the UI thread when it
                                // updates the counter.
                                totalCategoryItems = ChannelManager.getSeriesCategories().get(0).getTotalItems();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // In this branch retryRequest stays false, so the loop body runs once and
                        // a 403 reply is not retried.
                        Vector<SeriesChannel> channels = StalkerProtocol.getSeriesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                        ChannelManager.updateSeriesList(channels);

                        try {
                            totalCategoryItems = cat.getTotalItems();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (retryRequest && !canceled);

            return null;
        }

        /**
         * Receives this.cat, which is null in category mode; onMoviesListUpdate then falls back to
         * the first category.
         */
        protected final void onProgressUpdate(String... string) {
            onMoviesListUpdate(cat);
        }

        /**
         * Reached after Cancel too, since Cancel only sets a flag, so the queue still advances; it
         * is skipped after the cancel(true) used in onDestroy.
         */
        protected final void onPostExecute(String string) {
            context.onMovieListDownloaded(this.cat);
        }
    }

    /**
     * Queue entry for one download request; equals lets downloadMovieList drop a request identical
     * to one already queued.
     */
    class DownloadItem {
        public SeriesCateogory cat;
        public int start, end;

        public DownloadItem(SeriesCateogory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two entries are equal when both categories are null, or when both have the same search
         * flag, ids that match ignoring case, and the same start and end. Example: two requests
         * for category "12" with pages 2 to 3 are equal, but a search on "12" with the same pages
         * is not. Search text is not part of the comparison.
         */
        @Override
        public boolean equals(final Object that) {
            if (that instanceof DownloadItem) {
                DownloadItem down = (DownloadItem) that;

                if (down.cat == null && cat == null)
                    return true;

                if (down.cat != null && cat != null) {
                    if (down.cat.isSearch() != cat.isSearch())
                        return false;

                    if (down.cat.getId().equalsIgnoreCase(cat.getId()))
                        if (down.start == start && down.end == end)
                            return true;
                }
            }

            return false;
        }
    }

    /**
     * Grid adapter for an ordinary or search category. It reports the category's total count, so
     * slots exist for items not yet loaded; touching such a slot queues the page that holds it and
     * shows a placeholder.
     */
    class MovieAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        SeriesCateogory cat;
        /**
         * Last position passed to getItemId. Below API 19 it restores the grid selection after the
         * adapter is set again.
         */
        int lastId = -1;

        public MovieAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(SeriesCateogory cat) {
            this.cat = cat;
        }

        public SeriesCateogory getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }

        /**
         * Uses the server total rather than the loaded count, so the count is 0 until the first
         * page reports a total.
         */
        public int getCount() {
            int count = cat.getTotalItems();

            Log.d("TvSeriesNewGridActivity", "getCount() movies " + count);

            return count;
        }

        /**
         * Returns null for a negative id or for a slot that is not loaded yet; the click,
         * long-click, selection and favourite-key handlers check for null before use.
         */
        public Object getItem(int id) {

            if (id < 0)
                return null;

            // items not loaded yet trigger a download of their page
            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch())
                if (id >= ChannelManager.getSeriesList().size() && id < cat.getTotalItems()) {
                    // Page index from the position. Example: with 14 items per page and 28 loaded,
                    // id 30 gives page 30 / 14 = 2, so pages 2 to 3 are queued and null is
                    // returned.
                    int start = id / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    return null;
                } else
                    return ChannelManager.getSeriesList().get(id);
            else if (id >= cat.getVodChannels().size() && id < cat.getTotalItems()) {
                int start = id / cat.getMaxPageItems();
                downloadMovieList(cat, start, start + 1);
                return null;
            } else
                return cat.getVodChannels().get(id);
        }

        /**
         * Records the position in lastId. Below API 19 it also calls getItem, whose visible effect
         * is queuing the page of an unloaded position.
         */
        public long getItemId(int id) {
            lastId = id;
            if (Build.VERSION.SDK_INT < 19) {
                SeriesChannel chan = (SeriesChannel) getItem(lastId);
            }
            return id;
        }

        /**
         * Reuses the recycled row view when there is one. Every branch sets the label, date, logo
         * and favourite icon, so values from a recycled row do not carry over.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                view = inflater.inflate(R.layout.category_text_item93, parent, false);
            }

            TextView labelView = (TextView) view.findViewById(R.id.label);
            TextView pubDate = (TextView) view.findViewById(R.id.pub_date);

            ImageView imgChanLogo = view.findViewById(R.id.movie_logo);
            ImageView imgFavIcon = view.findViewById(R.id.fav_icon);

            if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch())
                if (position >= ChannelManager.getSeriesList().size() && position < cat.getTotalItems()) {
                    // Same page arithmetic as getItem. Every unloaded row of one page asks for the
                    // same pages, and the queue keeps just one entry for them.
                    int start = position / cat.getMaxPageItems();
                    downloadMovieList(cat, start, start + 1);
                    labelView.setText("Loading...");
                    pubDate.setText("");
                } else {
                    SeriesChannel chan = ChannelManager.getSeriesList().get(position);
                    labelView.setText(chan.channelName());
                    // A pub date equal to the literal text "null" gets a fixed label and does not
                    // go through getPublishDay.
                    if (chan.getPubDate().equals("null")) {
                        pubDate.setText("January 1970");
                    } else {
                        pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));
                    }
                    try {
                        // Picasso scales the logo to the view and shows the placeholder both while
                        // loading and on error; exceptions from the call are only logged.
                        Picasso.with(TvSeriesNewGridActivity.this).load(chan.logoUrl()).fit().
                                placeholder(R.drawable.placeholderblue1).
                                error(R.drawable.placeholderblue1).into(imgChanLogo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The star shows only when the favourites store exists and the id set holds
                    // this series id. Every other case hides it explicitly, which matters because
                    // row views are reused.
                    if (favTvSeriesDB != null) {
                        if (ChannelManager.favSeriesIdList != null && !ChannelManager.favSeriesIdList.isEmpty()) {
                            if (ChannelManager.favSeriesIdList.contains(chan.getSeries_id())) {
                                imgFavIcon.setVisibility(View.VISIBLE);
                            } else {
                                imgFavIcon.setVisibility(View.GONE);
                            }
                        } else {
                            imgFavIcon.setVisibility(View.GONE);
                        }
                    } else {
                        imgFavIcon.setVisibility(View.GONE);
                    }
                }
            else if (position >= cat.getVodChannels().size() && position < cat.getTotalItems()) {
                int start = position / cat.getMaxPageItems();
                downloadMovieList(cat, start, start + 1);
                labelView.setText("Loading...");
                pubDate.setText("");
            } else {
                // Categories other than "*" read the item from their own channel list.
                SeriesChannel chan = cat.getVodChannels().get(position);
                labelView.setText(chan.channelName());
                if (chan.getPubDate().equals("null")) {
                    pubDate.setText("January 1970");
                } else {
                    pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));
                }
                try {
                    Picasso.with(TvSeriesNewGridActivity.this).load(chan.logoUrl()).fit().
                            placeholder(R.drawable.placeholderblue1).
                            error(R.drawable.placeholderblue1).into(imgChanLogo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (favTvSeriesDB != null) {
                    if (ChannelManager.favSeriesIdList != null && !ChannelManager.favSeriesIdList.isEmpty()) {
                        if (ChannelManager.favSeriesIdList.contains(chan.getSeries_id())) {
                            imgFavIcon.setVisibility(View.VISIBLE);
                        } else {
                            imgFavIcon.setVisibility(View.GONE);
                        }
                    } else {
                        imgFavIcon.setVisibility(View.GONE);
                    }
                } else {
                    imgFavIcon.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tv_series_new_grid);
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        mainBack = findViewById(R.id.top_relative_layout);
        try {
            // The background loads through Glide into the root layout; a plain colour is shown
            // while it loads, if it fails, or if the call throws.
            Glide.with(this)
                    .load(R.drawable.chan_list_background)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(
                                @NonNull Drawable resource,
                                @Nullable Transition<? super Drawable> transition
                        ) {
                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // called when the download starts
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesNewGridActivity.this,
                                    R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // called when the resource is unloaded for any reason.
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // called when the download fails
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesNewGridActivity.this,
                                    R.color.colorSettingBackground));
                        }
                    });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesNewGridActivity.this,
                    R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Reset so the first category selection event after layout is ignored.
        execOncePlease = false;

        // Must run after setContentView, because it looks up the info panel views.
        init();

        // Created before any grid adapter is attached, because getView and the selection listener
        // use it to format publish dates.
        checkUtils = new Utils();

        horizontalScrollView = findViewById(R.id.hor_scroll_view);
        sampleImg = findViewById(R.id.sample_img);
        groupInfoLayout = findViewById(R.id.group_info_layout);
        chanCategory = findViewById(R.id.channels_category);

        // Created before the category list can trigger catInfoTimer, which shows history only when
        // this store exists.
        favTvSeriesHistoryDB = new FavTvSeriesHistoryDB(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar();
        }

        favTvSeriesDB = new FavTvSeriesDB(this);
        // With "no" and historyClicked still false, neither adapter is touched, so calling this
        // before any adapter exists is harmless; it only loads the favourite ids used for the
        // grid's star icons.
        updateFavouriteSeriesIdList("no");

        // Series and category data kept in statics from an earlier visit is cleared, so this
        // screen starts empty.
        ChannelManager.seriesList.clear();
        ChannelManager.seriesCategories.clear();
        SeriesCateogory.clear();
        SeriesChannel.clear();

        try {
            vodDateTv = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            vodDateTv.setText(sdf1.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
            // Starts the clock refresh, which then reposts itself every 20 seconds until
            // destroying is set.
            new Handler().postDelayed(setDateTime, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        catsList = findViewById(R.id.cat_list);
        chanList = findViewById(R.id.vod_chan_list);
        channelsCountTv = findViewById(R.id.channels_count);

        // Back inside the grid scrolls to the categories and sets isFocusOnVOD. Returning false
        // passes the key on to onKeyDown, which consumes it because of that flag, so the first
        // back leaves the grid and does not close the screen.
        chanList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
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
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Right on the category list moves focus to the first grid item, scrolls the pane
                // into view and shows the group info line.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("TvSeriesNewGridActivity", "onKey: calls");
                        chanList.setSelection(0);
                        chanList.requestFocus();
                        horizontalScrollView.setSmoothScrollingEnabled(true);
                        horizontalScrollView.arrowScroll(View.FOCUS_RIGHT);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Group info belongs to the grid, so it is hidden whenever the category list gains focus.
        catsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
            }
        });

        catsList.setNextFocusRightId(R.id.vod_chan_list);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "metrics density: " + metrics.density);
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Snaps near-standard heights. Example: a measured 1200 becomes 1080 and 700 becomes 720,
        // while 900 is left as it is.
        displayHeight = wm.getDefaultDisplay().getHeight();

        Log.d(TAG, "Height: " + displayHeight);

        if ((displayHeight > 1000) && (displayHeight < 1400)) {
            displayHeight = 1080;
        } else if ((displayHeight > 650) && (displayHeight < 800))
            displayHeight = 720;

        //Get the Width
        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);

        // Same snapping for width. Example: 1900 becomes 1920 and 1300 becomes 1280.
        if ((displayWidth > 1850) && (displayWidth < 2000)) {
            displayWidth = 1920;
        } else if ((displayWidth > 1200) && (displayWidth < 1350))
            displayWidth = 1280;

        //Get device density
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int devDensity = metrics.densityDpi;

        // Only a 560 dpi screen overrides the column count; other densities keep the layout's
        // value.
        if (devDensity == DisplayMetrics.DENSITY_560) {
            chanList.setNumColumns(5);
        }

        // Updates the group title at once, but the grid is switched only through catInfoTimer, so
        // fast scrolling through categories does not start a download for each one.
        catsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {
                    onLongClick = false;

                    TextView labelView = view.findViewById(R.id.label);

                    if (labelView != null) {
                        if (chanCategory != null) {
                            // Position 1, the favourites entry, gets its title without the
                            // separator used by other positions.
                            if (position == 1)
                                chanCategory.setText("Group " + labelView.getText().toString());
                            else
                                chanCategory.setText("Group  |  " + labelView.getText().toString());
                        }
                    }

                    // the first selection happens on layout and is ignored
                    if (execOncePlease) {

                        // Stores the target position for catInfoTimer, which reads it when the
                        // debounce ends.
                        indexIs = position;

                        // A visible sampleImg means a timer is already pending, so the selection
                        // only pushes the deadline back; otherwise a new timer starts and
                        // sampleImg is shown.
                        if (sampleImg.getVisibility() == View.VISIBLE) {
                            lastCatShowing = SystemClock.uptimeMillis();
                        } else {
                            dismissCatInfoLayout = false;
                            new Handler().postDelayed(catInfoTimer, 100);
                            lastCatShowing = SystemClock.uptimeMillis();
                            sampleImg.setVisibility(View.VISIBLE);
                        }
                    }

                    execOncePlease = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the season list of the clicked series. Clicks are ignored while a long-click
        // dialog is active.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onLongClick)
                    return;

                try {
                    if (isNetworkAvailable()) {
                        SeriesCateogory cat = adapter.getCategory();
                        SeriesChannel ch;
                        // In the favourites and history tabs, grid positions index curFavChannels,
                        // which after a local search holds only the matches and so still lines up
                        // with the grid.
                        if (favoriteClicked) {
                            ch = curFavChannels.get(position);
                        } else if (historyClicked) {
                            ch = curFavChannels.get(position);
                        } else {
                            ch = (SeriesChannel) adapter.getItem(position);
                        }

                        if (ch != null) {
                            ChannelManager.setSeriesChannel(ch);
                            // Only series that report files open the season list; others do
                            // nothing on click.
                            if (ch.getHasFiles() > 0) {
                                // The file request needs a category. In the ordinary case it is
                                // the grid's category; in favourites or history it is looked up
                                // from the series' own category, with a newly built "*" category
                                // as the fallback when that lookup fails.
                                if (!favoriteClicked && !historyClicked) {
                                    ChannelManager.setSeriesCat(cat);
                                } else {
                                    Log.d(TAG, "onItemClick: " + ch.channelCategory());
                                    SeriesCateogory cat_2 = SeriesCateogory.lookupCategory(ch.channelCategory());
                                    if (cat_2 != null) {
                                        Log.d(TAG, "onItemClick: in if");
                                        ChannelManager.setSeriesCat(cat_2);
                                    } else {
                                        Log.d(TAG, "onItemClick: in else");
                                        ChannelManager.setSeriesCat(new SeriesCateogory("*", "All", "All", 0));
                                    }
                                }
                                Log.d(TAG, "onItemClick: drama viva " + ch.getHasFiles());
                                // Season loading runs off the UI thread; its onPostExecute shows
                                // the season dialog.
                                new getSeriesFileTask(ChannelManager.getSeriesCat(), ch).execute();
                            }
                        }
                    } else {
                        Toast.makeText(TvSeriesNewGridActivity.this, "Please make sure that device is properly connected to network.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception text is also shown to the user, not only logged.
                    Toast.makeText(TvSeriesNewGridActivity.this, "e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // In history a long press offers deletion; in every other tab it offers to remove or add a
        // favourite.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Set so that an item click arriving after the long press is ignored. Each dialog
                // button resets it.
                onLongClick = true;

                if (historyClicked) {

                    final SeriesChannel ch = curFavChannels.get(position);

                    if (ch != null) {
                        final Dialog historyDialog = new Dialog(TvSeriesNewGridActivity.this);
                        LayoutInflater inflater_1 = getLayoutInflater();
                        @SuppressLint("InflateParams") View dialogsView = inflater_1.inflate(R.layout.app_history_dialog, null);
                        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        historyDialog.setContentView(dialogsView);
                        try {
                            historyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView msg_tv = dialogsView.findViewById(R.id.history_text);
                        Button btnOk = dialogsView.findViewById(R.id.dialog_yes);
                        Button btnCancel = dialogsView.findViewById(R.id.dialog_no);
                        historyDialog.setCancelable(false);
                        msg_tv.setText("Do you want to delete " + ch.channelName() + " from history?");
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // After the delete, both lists are rebuilt from the store
                                    // newest first, in the same order as the history tab, and the
                                    // existing history adapter is notified.
                                    if (favTvSeriesHistoryDB != null) {
                                        favTvSeriesHistoryDB.deleteHistoryChannel(ch, Constants.connectedServerName);
                                        curFavChannels.clear();
                                        ChannelManager.favOrHisSeriesList.clear();

                                        final Vector<SeriesChannel> mediaHisFav;

                                        mediaHisFav = favTvSeriesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);

                                        if (mediaHisFav != null && !mediaHisFav.isEmpty()) {
                                            for (int j = mediaHisFav.size() - 1; j >= 0; j--) {
                                                curFavChannels.add(mediaHisFav.get(j));
                                                ChannelManager.favOrHisSeriesList.add(mediaHisFav.get(j));
                                            }
                                        }

                                        customHistoryTvSeriesAdapter.notifyDataSetChanged();
                                        chanList.invalidate();
                                        if (channelsCountTv != null && curFavChannels != null) {
                                            totalCategoryItems = curFavChannels.size();
                                            channelsCountTv.setText(1 + " / " + totalCategoryItems);
                                        }
                                    }
                                    onLongClick = false;
                                    if (historyDialog != null) {
                                        if (historyDialog.isShowing()) {
                                            historyDialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    onLongClick = false;
                                    if (historyDialog != null) {
                                        if (historyDialog.isShowing()) {
                                            historyDialog.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        historyDialog.show();
                    }
                } else {
                    SeriesChannel ch;
                    if (favoriteClicked) {
                        ch = curFavChannels.get(position);
                    } else {
                        ch = (SeriesChannel) adapter.getItem(position);
                    }

                    Log.d("TvSeriesNewGridActivity", "onItemLongClick: here 1");

                    if (ch != null) {
                        final Dialog favDialog = new Dialog(TvSeriesNewGridActivity.this);
                        LayoutInflater inflater_1 = getLayoutInflater();
                        @SuppressLint("InflateParams") View dialogsView = inflater_1.inflate(R.layout.app_fav_dialog, null);
                        favDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        favDialog.setContentView(dialogsView);
                        try {
                            favDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView msg_tv = dialogsView.findViewById(R.id.fav_text);
                        Button btnOk = dialogsView.findViewById(R.id.dialog_okay);
                        Button btnCancel = dialogsView.findViewById(R.id.dialog_cancel);
                        // In the favourites tab the dialog can only remove; the list and counter
                        // are rebuilt after deletion.
                        if (favoriteClicked) {
                            favDialog.setCancelable(false);
                            msg_tv.setText("Do you want to remove " + ch.channelName() + " from Favorite?");
                            btnOk.setText("Remove");
                            final SeriesChannel finalCh1 = ch;
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (favTvSeriesDB != null) {
                                            favTvSeriesDB.deleteFavChannel(finalCh1, Constants.connectedServerName);
                                            curFavChannels.clear();
                                            ChannelManager.favOrHisSeriesList.clear();
                                            curFavChannels.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                                            ChannelManager.favOrHisSeriesList.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                                            // Reloads the favourite id set without notifying the
                                            // movie adapter, which is not on screen in this tab.
                                            updateFavouriteSeriesIdList("no");
                                            customeFavoriteAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            if (channelsCountTv != null && curFavChannels != null) {
                                                totalCategoryItems = curFavChannels.size();
                                                channelsCountTv.setText(1 + " / " + totalCategoryItems);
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
                            btnCancel.setOnClickListener(new View.OnClickListener() {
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
                            if (favTvSeriesDB != null) {
                                // The wording and button label depend on whether the series is
                                // already stored for the connected server.
                                if (favTvSeriesDB.checkSeriesAlreadyExist(ch.getSeries_id(), Constants.connectedServerName)) {
                                    msg_tv.setText("Do you want to remove " + ch.channelName() + " from Favourite?");
                                    btnOk.setText("Remove");
                                } else {
                                    msg_tv.setText("Do you want to add " + ch.channelName() + " to Favourite?");
                                    btnOk.setText("Add");
                                }
                            }
                            final SeriesChannel finalCh = ch;
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Membership is checked again on click, so the action matches
                                    // the store even if it changed while the dialog was open.
                                    if (favTvSeriesDB != null) {
                                        if (favTvSeriesDB.checkSeriesAlreadyExist(finalCh.getSeries_id(), Constants.connectedServerName)) {
                                            favTvSeriesDB.deleteFavChannel(finalCh, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        } else {
                                            favTvSeriesDB.insertCatData(finalCh, Constants.connectedServerName);
                                            Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                        }
                                        // With "yes" the movie adapter is notified, so the grid's
                                        // star icon for this series updates.
                                        updateFavouriteSeriesIdList("yes");
                                    }
                                    onLongClick = false;
                                    if (favDialog.isShowing()) {
                                        favDialog.dismiss();
                                    }
                                }
                            });

                            btnCancel.setOnClickListener(new View.OnClickListener() {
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
                // Returning false leaves the event unconsumed, so an item click can still arrive;
                // onLongClick is what stops it.
                return false;
            }
        });

        // From API 19 the selection listener fills the info panel. Below that, getItemId is what
        // queues unloaded pages as the user moves.
        if (Build.VERSION.SDK_INT >= 19) {
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        SeriesChannel chan;
                        if (favoriteClicked) {
                            chan = curFavChannels.get(position);
                        } else if (historyClicked) {
                            chan = curFavChannels.get(position);
                        } else {
                            // Returns null for an unloaded slot; the panel then keeps its previous
                            // content and only the counter updates.
                            chan = (SeriesChannel) adapter.getItem(position);
                        }
                        if (chan != null) {
                            try {
                                Picasso.with(TvSeriesNewGridActivity.this).load(chan.logoUrl()).fit().
                                        placeholder(R.drawable.placeholderblue1).
                                        error(R.drawable.placeholderblue1).into(poster);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            movieName.setText(chan.channelName());
                            age.setText("" + chan.getAge());
                            genre.setText("" + chan.channelCategory());
                            year.setText("" + chan.getYear());
                            length.setText("" + chan.getTime());
                            director.setText("" + chan.getDirector());
                            actors.setText("" + chan.getActors());
                            description.setText(chan.channelDescription());
                            if (chan.getPubDate().equals("null")) {
                                imgPubDate.setText("January 1970");
                            } else {
                                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));
                            }
                            try {
                                Log.d(TAG, "onCreateView: " + chan.getRatingImdb());
                                // A missing, "null", empty or "N/A" rating shows 0 stars. A value
                                // that does not parse throws, and the exception is caught, leaving
                                // the previous rating on the bar.
                                if (chan.getRatingImdb() != null && !chan.getRatingImdb().equals("null") && !chan.getRatingImdb().isEmpty()) {
                                    if (!chan.getRatingImdb().equalsIgnoreCase("N/A")) {
                                        // IMDb rates out of 10, the bar shows 5 stars
                                        float value = Float.parseFloat(chan.getRatingImdb()) / 2;
                                        Log.d(TAG, "onCreateView: " + value);
                                        ratingBar.setRating(value);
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

                        // Stored as a 1-based position, so the first item reads "1 / total".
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

        // With no categories held, a category download is queued. Otherwise the held categories
        // are shown, the "*" category fills the grid, and onMovieListDownloaded is called directly
        // to refresh the counter and grid.
        if (ChannelManager.getSeriesCategories().isEmpty())
            downloadMovieList(null, 0, 1);
        else {
            catsList.setAdapter(new ClassicSeriesCustomArrayAdapter(this, ChannelManager.getSeriesCategories()));
            catsList.invalidate();
            catsListEmpty = false;

            SeriesCateogory cat = SeriesCateogory.lookupCategoryByNumber("*");
            if (cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            }
            onMovieListDownloaded(null);
        }

        // Cleared so the download and clock callbacks act until onDestroy sets it again.
        destroying = false;

        // Hides the bars again whenever the system shows the status bar or navigation bar.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    hideActionBar();
                }
            }
        });
    }

    /**
     * Looks up the info panel views that the grid selection listener fills.
     */
    private void init() {
        movieName = (TextView) findViewById(R.id.movie_name_is);
        genre = (TextView) findViewById(R.id.genre);
        age = (TextView) findViewById(R.id.age);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);

        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        poster = (ImageView) findViewById(R.id.poster);
        imgPubDate = (TextView) findViewById(R.id.img_pub_date);
    }

    public void hideActionBar() {
        // Only tablets hide the bars, through HomeActivity.
        if (tabletSize)
            HomeActivity.hideActionBar(TvSeriesNewGridActivity.this);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

    void showProgress() {
        if (Build.VERSION.SDK_INT >= 17) {
        }
    }

    void hideProgress() {
        if (Build.VERSION.SDK_INT >= 17) {
        }
    }

    /**
     * Empty text shows a toast and keeps the dialog open. Otherwise the dialog closes and the
     * search depends on the tab: favourites and history filter locally with trimmed text, while
     * other tabs run a server search with the text as typed.
     */
    public void showSearchDialog() {
        try {
            final Dialog seriesEpDialog = new Dialog(this);
            LayoutInflater inflater_1 = getLayoutInflater();
            @SuppressLint("InflateParams") View dialogsView = inflater_1.inflate(R.layout.series_search_dialog, null);
            EditText searchET = dialogsView.findViewById(R.id.search_et);
            Button okBtn = dialogsView.findViewById(R.id.search_ok_button);
            Button cnclBtn = dialogsView.findViewById(R.id.search_cancel_button);
            seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            seriesEpDialog.setContentView(dialogsView);
            try {
                seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesNewGridActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (seriesEpDialog != null) {
                            if (seriesEpDialog.isShowing()) {
                                seriesEpDialog.dismiss();
                            }
                        }
                        if (favoriteClicked) {
                            searchHistoryOrFavoriteVod(searchET.getText().toString().trim(), IS_FAVOURITE);
                        } else if (historyClicked) {
                            searchHistoryOrFavoriteVod(searchET.getText().toString().trim(), IS_HISTORY);
                        } else
                            onMainSearch(searchET.getText().toString(), null);
                    }
                }
            });
            cnclBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seriesEpDialog != null) {
                        if (seriesEpDialog.isShowing()) {
                            seriesEpDialog.dismiss();
                        }
                    }
                }
            });
            seriesEpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first undoes a back pressed inside the grid. Only after that does it cancel the
        // tune and download work and close the screen.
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
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showSearchDialog();
        } else if (keyCode == Constants.favoriteCode) {
            try {
                if (chanList != null && adapter != null) {
                    SeriesChannel ch;
                    if (favoriteClicked) {
                        // With no selection the position is -1: getItem then returns null, and the
                        // list lookups throw and are caught.
                        ch = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else if (historyClicked) {
                        ch = curFavChannels.get(chanList.getSelectedItemPosition());
                    } else {
                        ch = (SeriesChannel) adapter.getItem(chanList.getSelectedItemPosition());
                    }
                    if (ch != null) {
                        try {
                            if (favoriteClicked) {
                                if (favTvSeriesDB != null) {
                                    favTvSeriesDB.deleteFavChannel(ch, Constants.connectedServerName);
                                    curFavChannels.clear();
                                    ChannelManager.favOrHisSeriesList.clear();
                                    curFavChannels.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                                    ChannelManager.favOrHisSeriesList.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                                    updateFavouriteSeriesIdList("no");
                                    customeFavoriteAdapter.notifyDataSetChanged();
                                    chanList.invalidate();
                                    if (channelsCountTv != null && curFavChannels != null) {
                                        totalCategoryItems = curFavChannels.size();
                                        channelsCountTv.setText(1 + " / " + totalCategoryItems);
                                    }
                                    Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (favTvSeriesDB != null) {
                                    if (favTvSeriesDB.checkSeriesAlreadyExist(ch.getSeries_id(), Constants.connectedServerName)) {
                                        favTvSeriesDB.deleteFavChannel(ch, Constants.connectedServerName);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favTvSeriesDB.insertCatData(ch, Constants.connectedServerName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // With "yes" the movie adapter redraws its star icons.
                                    updateFavouriteSeriesIdList("yes");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Keys other than a consumed back still reach the default handling, including back after
        // finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while a DownloadMovieList runs; it keeps dequeueDownload from starting another task.
     */
    boolean gettingMovieList;
    /**
     * One search category reused for every search. Access is synchronized because the background
     * task adds results while the UI thread reads them.
     */
    SeriesCateogory movieSearchList = new SeriesCateogory();
    /**
     * Download queue. The head is the running entry, and it is removed only in
     * onMovieListDownloaded.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * The category list adapter is attached once, by onCreate or by the first progress update.
     */
    boolean catsListEmpty = true;
    /**
     * Set in onDestroy so late download callbacks and the clock runnable stop acting on the
     * screen.
     */
    boolean destroying;

    private void clearMovieSearchList() {
        synchronized (movieSearchList) {
            movieSearchList.clearVodChannels();
        }
    }

    /**
     * A null result is ignored, and censored entries are not added to the search list.
     */
    private void updateMovieSearchList(Vector<SeriesChannel> channels) {

        if (channels == null)
            return;

        synchronized (movieSearchList) {
            for (SeriesChannel ch : channels) {
                if (!ch.isCensored())
                    movieSearchList.addVodChannel(ch);
            }
        }
    }

    private SeriesChannel getMovieSearchList(int position) {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().get(position);
        }
    }

    private int sizeMovieSearchList() {
        synchronized (movieSearchList) {
            return movieSearchList.getVodChannels().size();
        }
    }

    protected void openPlayer(String url, String streamServer, String epg, String descEncoded, int idx) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

        hideProgress();

        if ((requestCode == 100) && ChannelManager.getSeriesCategories().isEmpty())
            downloadMovieList(null, 0, 1);

        if (requestCode == 7274) {
            try {
                // In the favourites tab the shown list and counter are rebuilt from the store.
                if (favoriteClicked) {
                    if (favTvSeriesDB != null) {
                        curFavChannels.clear();
                        curFavChannels.addAll(favTvSeriesDB.getFavChannelsData(Constants.connectedServerName));
                        customeFavoriteAdapter.notifyDataSetChanged();
                        chanList.invalidate();

                        if (channelsCountTv != null && curFavChannels != null) {
                            totalCategoryItems = curFavChannels.size();
                            channelsCountTv.setText(1 + " / " + totalCategoryItems);
                        }
                    }
                } else if (historyClicked) {
                    // With "no" while history is shown, updateFavouriteSeriesIdList redraws the
                    // history list.
                    try {
                        updateFavouriteSeriesIdList("no");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // In ordinary tabs the grid's star icons are redrawn with the reloaded
                        // ids.
                        updateFavouriteSeriesIdList("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        hideActionBar();
    }

    /**
     * Queues a request unless an equal one is already waiting, then tries to start the queue head.
     * Example: every unloaded row of page 2 asks for pages 2 to 3, and only the first ask is
     * queued.
     */
    public void downloadMovieList(SeriesCateogory cat, int start, int end) {

        DownloadItem dnItem = new DownloadItem(cat, start, end);

        boolean found = false;
        for (DownloadItem item : downloads) {
            if (item.equals(dnItem)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }
        if (!found)
            downloads.add(dnItem);

        dequeueDownload();
    }

    void dequeueDownload() {
        // Starts only when work is queued and no task runs. The entry stays at the head until
        // onMovieListDownloaded removes it.
        if (downloads.isEmpty() || gettingMovieList)
            return;

        DownloadItem item = downloads.get(0);

        gettingMovieList = true;

        // The previous task only gets its flag set here; it is not interrupted.
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();

        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(TvSeriesNewGridActivity.this, item.cat, item.start, item.end);
        currentDownloadTask.execute();
        showProgress();
    }

    @Override
    public void onDestroy() {
        // Set first, so callbacks that arrive during teardown return early.
        destroying = true;

        if (currentDownloadTask != null)
            currentDownloadTask.cancel(true);

        currentDownloadTask = null;

        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive())
                currentDownloadThread.stop();
        }

        currentDownloadThread = null;

        super.onDestroy();
    }

    /**
     * Runs after each download. It refreshes the counter and the grid, removes the finished queue
     * head, starts the next download, and then reports a nonzero protocol error in a dialog whose
     * dismissal closes the screen.
     */
    public void onMovieListDownloaded(SeriesCateogory cat) {
        if (destroying)
            return;
        try {
            if (channelsCountTv != null) {
                channelsCountTv.setText(selChannelPos + " / " + totalCategoryItems);
            }

            Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: movies");

            if (adapter == null) {
                Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: if movies");
                // With no category given, the first category name in ChannelManager picks the grid
                // category.
                if (cat == null && !ChannelManager.getSeriesCategoriesString().isEmpty())
                    cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));

                if (cat != null) {

                    Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: comes in else movies " + cat.getChannels().size());

                    adapter = new MovieAdapter(this);
                    adapter.setCategory(cat);
                    chanList.setAdapter(adapter);
                }
            } else {

                Log.d("TvSeriesNewGridActivity", "onMovieListDownloaded: else movies");

                // A finished search replaces an ordinary category in the adapter; an adapter
                // already on a search keeps its own category.
                if (cat != null && cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }

                adapter.notifyDataSetChanged();

                // Below API 19 the adapter is set again and the selection restored from lastId;
                // newer versions only redraw.
                if (Build.VERSION.SDK_INT < 19) {
                    int position = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(position);
                } else {
                    chanList.invalidate();
                }
            }

            // Assumes the head entry is the one that just finished, because dequeueDownload always
            // runs the head.
            downloads.remove(0);

            gettingMovieList = false;
            hideProgress();
            // The next queued download starts before any error dialog is shown.
            dequeueDownload();

            if (StalkerProtocol.getLastError() != 0) {
                // A dialog that is still showing is left alone, so repeated failures do not stack
                // dialogs.
                if (errorDialog != null) {
                    if (errorDialog.isShowing()) {
                        return;
                    }
                }
                // Status 1 gets the account message; any other status gets the connection message.
                // Dismissing either one finishes the activity.
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Error");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the download task's progress step. The first call fills and focuses the category
     * list; later calls create or refresh the grid adapter for the given category or the first
     * one.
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

            // A null category falls back to the first category name held in ChannelManager.
            if (cat == null)
                cat = SeriesCateogory.lookupCategory(ChannelManager.getSeriesCategoriesString().get(0));

            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
                chanList.invalidate();
            } else if (adapter != null && gettingMovieList) {

                if (cat.isSearch() && !adapter.getCategory().isSearch()) {
                    adapter.setCategory(cat);
                }

                adapter.notifyDataSetChanged();

                if (Build.VERSION.SDK_INT < 19) {
                    int position = adapter.getLastId();
                    chanList.setAdapter(adapter);
                    chanList.setSelection(position);
                } else {
                    chanList.invalidate();
                }
            }
        }
    }

    /**
     * Turns a d/M/yyyy date into a label from its day difference to today: 0 gives "Today", 1
     * "Yesterday", 2 to 7 "Last Week", and any other difference the month and year. Example: a
     * difference of 3 gives "Last Week", 40 gives the month name and year. An empty input gives
     * "", a parse failure "month", and any other exception "".
     */
    private String getPublishDay(String m_pub) {
        try {
            if (m_pub.isEmpty())
                return "";

            final Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

            String mtoday = dateFormat.format(c.getTime());

            long diff = checkUtils.getDaysBetweenDates(m_pub, mtoday);

            if (diff == 0) {
                return "Today";
            } else if (diff == 1) {
                return "Yesterday";
            } else if (diff == 2 || diff == 3 || diff == 4 || diff == 5 || diff == 6 || diff == 7) {
                return "Last Week";
            } else {
                try {
                    SimpleDateFormat postFormatter = new SimpleDateFormat("MMMM yyyy");
                    Date date = dateFormat.parse(m_pub);
                    c.setTime(date);
                    return postFormatter.format(c.getTime());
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
     * Used both to format today and to parse the publish date, so both sides of the day difference
     * share one pattern.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    Utils checkUtils;

    /**
     * A nonzero protocol error shows a dialog whose OK closes the screen. Otherwise the temporary
     * URL is preferred over the channel's own stream URL and passed to openPlayer.
     */
    public void asyncTune(SeriesChannel ch, String tmp) {
        if (StalkerProtocol.getLastError() != 0) {
            if (Constants.stalkerProtocolStatus == 1) {
                AlertDialog dialog = new AlertDialog.Builder(TvSeriesNewGridActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("Cannot Play at this time. please try later.");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AlertDialog dialog = new AlertDialog.Builder(TvSeriesNewGridActivity.this).create();
                dialog.setTitle("Error");
                dialog.setMessage("Cannot Play at this time. please try later.");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });

                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        String url = "";

        if (tmp != null && !tmp.isEmpty())
            url = tmp;
        else
            url = ch.streamUrl();

        Log.d("Bala", "go to player...");

        openPlayer(url, ch.getActors(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Search text set by onMainSearch or onSearch and read by the download task to choose search
     * mode.
     */
    String searchedMovie = null;
    String abcMovie = null;

    @Override
    public void onSearchDone() {

    }

    @Override
    public void onOpenSerie(String s) {

    }

    @Override
    public void onCancelSerie() {

    }

    public void onMainSearch(String str, final String s) {
        // Spaces are encoded for the request, for example "love story" becomes "love%20story";
        // other characters pass through unchanged.
        searchedMovie = str.replaceAll(" ", "%20");
        abcMovie = s;
        SeriesCateogory cat = adapter.getCategory();
        clearMovieSearchList();
        // The search category copies the ids of the category on screen, and the download is queued
        // for pages 0 to 0.
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 0, 0);
    }

    @Override
    public void onSearch(String str, final String s) {
        // Unlike onMainSearch, the text is used as given and the download is queued for pages 1 to
        // 1.
        searchedMovie = str;
        abcMovie = s;
        SeriesCateogory cat = adapter.getCategory();

        clearMovieSearchList();
        movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
        movieSearchList.setSearch(true);
        downloadMovieList(movieSearchList, 1, 1);
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    /**
     * Loads the file list of a series off the UI thread and shows it as a season dialog. A season
     * with an empty cmd opens the season screen with its id; any other opens the detail screen
     * after storing the file in ChannelManager. Both use request 7274, handled in
     * onActivityResult.
     */
    public class getSeriesFileTask extends AsyncTask<Integer, String, String> {
        SeriesChannel seriesChannel;
        SeriesCateogory seriesCateogory;

        public getSeriesFileTask(SeriesCateogory cat, SeriesChannel ch1) {
            seriesCateogory = cat;
            seriesChannel = ch1;
        }

        @Override
        protected String doInBackground(Integer... params) {

            try {
                // Writes the shared seriesFileList field; a failure leaves it null, so no dialog
                // is shown.
                seriesFileList = StalkerProtocol.getSeriesFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), seriesCateogory, seriesChannel, 1, "0", "0");
            } catch (Exception e) {
                seriesFileList = null;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String temp) {
            try {
                if (seriesFileList != null) {
                    final Dialog seriesEpDialog = new Dialog(TvSeriesNewGridActivity.this);
                    LayoutInflater inflater_1 = getLayoutInflater();
                    @SuppressLint("InflateParams") View dialogsView = inflater_1.inflate(R.layout.series_season_listview, null);
                    ListView sEpLv = dialogsView.findViewById(R.id.series_ep_listview);
                    seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    seriesEpDialog.setContentView(dialogsView);
                    try {
                        seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closing the dialog hides the bars again on tablets.
                    seriesEpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (tabletSize)
                                HomeActivity.hideActionBar(TvSeriesNewGridActivity.this);
                        }
                    });
                    sEpLv.setAdapter(new SeasonsAdapter(TvSeriesNewGridActivity.this, seriesFileList));
                    sEpLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the same shared list the dialog's adapter was built from, so
                            // positions match.
                            SeriesFile file = seriesFileList.get(position);
                            // a season without a command holds episodes to be listed separately
                            if (file.cmd.isEmpty()) {
                                Intent intent = new Intent(TvSeriesNewGridActivity.this, TvSeriesOldStalkerDetailActivity.class);
                                intent.putExtra("seasonid", file.getId());
                                startActivityForResult(intent, 7274);
                            } else {
                                ChannelManager.setSeriesFile(seriesFileList.get(position));
                                Log.d(TAG, "onItemClick: " + seriesFileList.get(position).getName());
                                Intent i = new Intent(TvSeriesNewGridActivity.this, TvSeriesDetailActivity.class);
                                i.putExtra("seriesnumber", seriesFileList.get(position).getName());
                                startActivityForResult(i, 7274);
                            }
                        }
                    });
                    seriesEpDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Refreshes the clock text and reposts itself every 20 seconds until destroying is set.
     */
    Runnable setDateTime = new Runnable() {

        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (vodDateTv != null)
                    vodDateTv.setText(sdf1.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
                if (!destroying)
                    new Handler().postDelayed(setDateTime, 20000);
            } catch (Exception e) {
                Log.d("Bala", "Exception in setTime");
            }
        }
    };
    /**
     * Season list shared between getSeriesFileTask and its dialog's click listener.
     */
    Vector<SeriesFile> seriesFileList;

    /**
     * Filters the full favourite or history list, favOrHisSeriesList, into curFavChannels by
     * case-insensitive substring and notifies the matching adapter. Example: "news" matches
     * "Evening News". An empty query does nothing, and so does an already empty shown list, so a
     * search with no matches blocks further searches until the tab is opened again.
     */
    private void searchHistoryOrFavoriteVod(String query, String tabName) {
        try {
            if (curFavChannels != null && !curFavChannels.isEmpty()) {
                if (query.length() == 0)
                    return;
                curFavChannels.clear();
                for (SeriesChannel mediaObject : ChannelManager.favOrHisSeriesList) {
                    if ((mediaObject.channelName().toLowerCase()).contains(query.toString().toLowerCase())) {
                        curFavChannels.add(mediaObject);
                    }
                }
                if (tabName.equals(IS_FAVOURITE)) {
                    customeFavoriteAdapter.notifyDataSetChanged();
                }
                if (tabName.equals(IS_HISTORY)) {
                    customHistoryTvSeriesAdapter.notifyDataSetChanged();
                }
                if (channelsCountTv != null && curFavChannels != null) {
                    totalCategoryItems = curFavChannels.size();
                    channelsCountTv.setText(1 + " / " + totalCategoryItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchChannel(String query) {
    }

    /**
     * Reloads the favourite series ids for the connected server. In the history tab the history
     * adapter is redrawn; elsewhere "yes" redraws the movie adapter and "no" only reloads the ids.
     */
    private void updateFavouriteSeriesIdList(String action) {

        try {
            if (favTvSeriesDB != null) {
                ChannelManager.favSeriesIdList.clear();
                ChannelManager.favSeriesIdList.addAll(favTvSeriesDB.getFavTvSeriesIdData(Constants.connectedServerName));
            }

            if (historyClicked) {
                customHistoryTvSeriesAdapter.notifyDataSetChanged();
                chanList.invalidate();
            } else if (action.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelManager.favSeriesIdList.size());
                adapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uptime in milliseconds of the last category selection, compared against the 500 ms debounce
     * in catInfoTimer.
     */
    long lastCatShowing;
}
