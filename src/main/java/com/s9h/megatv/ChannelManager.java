/*
 * Keeps process-wide static state for a Stalker server: categories, channels, EPG, movies and
 * series, plus volatile single selections that one screen sets and another reads. Category updates
 * first drop the categories hidden in CatDatabase, then swap the shared vector's contents while
 * holding that vector's lock, and titles() reads under the same lock. Channel, movie and series
 * lists only grow through their update methods. clearAll resets everything, selections to null and
 * the movie index to -1.
 */
package com.s9h.megatv;

import android.content.Context;

import com.s9h.megatv.Databases.CatDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stalker-side cache shared by the screens and their worker threads. Category lists leave out
 * the categories hidden for the connected server in CatDatabase.
 */
public class ChannelManager {

    /**
     * Row labels for the placeholder entries; package-private so ChannelManager1 builds its rows
     * from the same text.
     */
    static final String FAVOURITE = "Favourite";
    static final String HISTORY = "History";

    public static final Vector<Category> categories = new Vector<>();
    /**
     * Category title to its censored value, rebuilt together with categories in updateCategories.
     */
    public static final Map<String, Integer> censoredMap = Collections.synchronizedMap(new HashMap<String, Integer>());
    public static final Vector<Channel> channelList = new Vector<>();
    public static final Vector<Channel> favoriteChannels = new Vector<>();
    public static final Vector<Integer> favChannelsIdList = new Vector<>();
    // Channel numbers whose short EPG is still to be fetched.
    public static final Queue<String> tvEpgChannels = new ConcurrentLinkedQueue<>();
    public static final Vector<ChannelEpgListings> epgListings = new Vector<>();

    public static final Vector<VodCategory> vodCategories = new Vector<>();
    public static final Vector<VodChannel> movieList = new Vector<>();
    public static final Vector<Integer> favMoviesIdList = new Vector<>();
    public static final Vector<VodChannel> favOrHisVodList = new Vector<>();
    /**
     * -1 means no movie chosen; setVodChannel writes it together with vodChannel.
     */
    public static volatile int currentVodIndex = -1;
    private static volatile VodChannel vodChannel;
    private static volatile VodCategory vodCat;
    private static volatile VodFile vivaSeriesFile;

    public static final Vector<SeriesCateogory> seriesCategories = new Vector<>();
    public static final Vector<SeriesChannel> seriesList = new Vector<>();
    public static final Vector<String> favSeriesIdList = new Vector<>();
    public static final Vector<SeriesChannel> favOrHisSeriesList = new Vector<>();
    private static volatile SeriesChannel seriesChannel;
    private static volatile SeriesCateogory seriesCat;
    private static volatile SeriesFile seriesFile;

    /**
     * The categories whose connectedServerName + title is not in the given CatDatabase table.
     */
    private static <T extends Category> Vector<T> visible(Vector<T> cats, Context context, String table) {
        // Opens the database on every call, so the update methods do this read on the caller's
        // thread.
        Vector<String> hidden = new CatDatabase(context).getCategoryData(table);
        Vector<T> shown = new Vector<>();
        for (T c : cats) {
            // Matches the exact concatenation with no separator: server "A" and title "News" are
            // hidden only when the table holds "ANews".
            if (!hidden.contains(Constants.connectedServerName + c.getTitle())) {
                shown.add(c);
            }
        }
        return shown;
    }

    private static Vector<String> titles(Vector<? extends Category> cats) {
        Vector<String> names = new Vector<>();
        // Holding the vector's lock keeps an update's clear and addAll from running mid-iteration,
        // which would make Vector's fail-fast iterator throw ConcurrentModificationException.
        synchronized (cats) {
            for (Category c : cats) {
                names.add(c.getTitle());
            }
        }
        return names;
    }

    public static Vector<Category> getCategories() {
        return categories;
    }

    public static void updateCategories(Vector<Category> cats, Context context) {
        // Filtering runs before taking the lock, so the database read does not block readers of
        // categories.
        Vector<Category> shown = visible(cats, context, "cattable");
        synchronized (categories) {
            categories.clear();
            categories.addAll(shown);
            // Rebuilt inside the same lock so the map and the list name the same categories.
            censoredMap.clear();
            for (Category c : shown) {
                censoredMap.put(c.getTitle(), c.getCensored());
            }
        }
    }

    /**
     * Row 0 is categories[0], row 1 the favourites entry, row n categories[n-1].
     */
    public static Vector<String> getCategoriesString() {
        Vector<String> names = titles(categories);
        if (!names.isEmpty()) {
            // Only for a non-empty list: add(1) on an empty vector would throw; with titles
            // "All","News" the result is "All","Favourite","News".
            names.add(1, FAVOURITE);
        }
        return names;
    }

    public static Vector<Channel> getChannelList() {
        return channelList;
    }

    public static void updateChannelList(List<Channel> channels) {
        if (channels != null) {
            // Appends without clearing, so duplicates stay; a null list leaves it unchanged.
            channelList.addAll(channels);
        }
    }

    public static Vector<Channel> getfavoriteChannels() {
        return favoriteChannels;
    }

    public static void updateFavoriteChannels(List<Channel> channels) {
        if (channels != null) {
            favoriteChannels.addAll(channels);
        }
    }

    public static void updateChannelEpgList(List<ChannelEpgListings> listings) {
        synchronized (epgListings) {
            // Unlike the channel lists this replaces the contents, and a null argument leaves it
            // empty.
            epgListings.clear();
            if (listings != null) {
                epgListings.addAll(listings);
            }
        }
    }

    public static Vector<VodCategory> getVodCategories() {
        return vodCategories;
    }

    /**
     * For the grid screen: Favourites and History placeholders at 1 and 2.
     */
    public static void updateVodCategories(Vector<VodCategory> cats, Context context) {
        Vector<VodCategory> shown = visible(cats, context, "movietable");
        // With one category, [All] becomes [All, Favourite, History]; the check keeps add(1) off
        // an empty vector, where it would throw IndexOutOfBoundsException.
        if (!shown.isEmpty()) {
            shown.add(1, new VodCategory("fav", FAVOURITE, FAVOURITE, 0));
            shown.add(2, new VodCategory("history", HISTORY, HISTORY, 0));
        }
        synchronized (vodCategories) {
            vodCategories.clear();
            vodCategories.addAll(shown);
        }
    }

    /**
     * Same filtering as updateVodCategories but without the two placeholder rows.
     */
    public static void updateSimpleVodCategories(Vector<VodCategory> cats, Context context) {
        Vector<VodCategory> shown = visible(cats, context, "movietable");
        synchronized (vodCategories) {
            vodCategories.clear();
            vodCategories.addAll(shown);
        }
    }

    public static Vector<String> getVodCategoriesString() {
        return titles(vodCategories);
    }

    public static Vector<VodChannel> getMovieList() {
        return movieList;
    }

    public static void updateMovieList(List<VodChannel> movies) {
        // Appends without clearing; null input is ignored.
        if (movies != null) {
            movieList.addAll(movies);
        }
    }

    public static void setVodChannel(VodChannel channel, int index) {
        // Two volatile writes, not one atomic step, so a reader between them can see the new
        // channel with the old index.
        vodChannel = channel;
        currentVodIndex = index;
    }

    public static VodChannel getVodChannel() {
        return vodChannel;
    }

    public static void setVodCat(VodCategory cat) {
        vodCat = cat;
    }

    public static VodCategory getVodCat() {
        return vodCat;
    }

    public static void setVivaSeriesFile(VodFile file) {
        vivaSeriesFile = file;
    }

    public static VodFile getVivaSeriesFile() {
        return vivaSeriesFile;
    }

    public static Vector<SeriesCateogory> getSeriesCategories() {
        return seriesCategories;
    }

    /**
     * Favourites and History placeholders at 1 and 2, as for the VOD grid, for the grid screen that handles them.
     */
    public static void updateSeriesCategories(Vector<SeriesCateogory> cats, Context context) {
        Vector<SeriesCateogory> shown = visible(cats, context, "seriestable");
        // Placeholders are added only for a TvSeriesNewGridActivity context; any other caller gets
        // the filtered categories alone.
        if (!shown.isEmpty() && context instanceof TvSeriesNewGridActivity) {
            shown.add(1, new SeriesCateogory("fav", FAVOURITE, FAVOURITE, 0));
            shown.add(2, new SeriesCateogory("history", HISTORY, HISTORY, 0));
        }
        synchronized (seriesCategories) {
            seriesCategories.clear();
            seriesCategories.addAll(shown);
        }
    }

    public static Vector<String> getSeriesCategoriesString() {
        return titles(seriesCategories);
    }

    public static Vector<SeriesChannel> getSeriesList() {
        return seriesList;
    }

    public static void updateSeriesList(List<SeriesChannel> series) {
        // Appends without clearing; null input is ignored.
        if (series != null) {
            seriesList.addAll(series);
        }
    }

    public static void setSeriesChannel(SeriesChannel channel) {
        seriesChannel = channel;
    }

    public static SeriesChannel getSeriesChannel() {
        return seriesChannel;
    }

    public static void setSeriesCat(SeriesCateogory cat) {
        seriesCat = cat;
    }

    public static SeriesCateogory getSeriesCat() {
        return seriesCat;
    }

    public static void setSeriesFile(SeriesFile file) {
        seriesFile = file;
    }

    public static SeriesFile getSeriesFile() {
        return seriesFile;
    }

    /**
     * Empties the cache when another server is chosen.
     */
    public static void clearAll() {
        // Each clear takes its own vector's lock, one after another, not one lock over the whole
        // reset.
        categories.clear();
        censoredMap.clear();
        channelList.clear();
        favoriteChannels.clear();
        favChannelsIdList.clear();
        tvEpgChannels.clear();
        epgListings.clear();
        vodCategories.clear();
        movieList.clear();
        favMoviesIdList.clear();
        favOrHisVodList.clear();
        currentVodIndex = -1;
        vodChannel = null;
        vodCat = null;
        vivaSeriesFile = null;
        seriesCategories.clear();
        seriesList.clear();
        favSeriesIdList.clear();
        favOrHisSeriesList.clear();
        seriesChannel = null;
        seriesCat = null;
        seriesFile = null;
    }
}
