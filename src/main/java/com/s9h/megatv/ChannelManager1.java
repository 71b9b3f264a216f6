/*
 * Static cache for a player server: category vectors, flat lists of all live channels, movies and
 * series, the seasons of the series on screen, and favourite name and id lists. The *CatString
 * methods build list labels with fixed leading rows, so a list position maps back to a category by
 * subtracting 1 for live or 3 for movies and series. sortMoviesNewestFirst reorders the flat movie
 * list and each category's own list in place. clearAll empties every collection.
 */
package com.s9h.megatv;

import android.content.Context;

import com.s9h.megatv.Models.LiveCategory;
import com.s9h.megatv.Models.LiveChannels;
import com.s9h.megatv.Models.MovieCategory;
import com.s9h.megatv.Models.MovieChannels;
import com.s9h.megatv.Models.SeasonChannels;
import com.s9h.megatv.Models.TvSeriesCategory;
import com.s9h.megatv.Models.TvSeriesChannels;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Player-server (M3U/Xtream) cache. The category lists hold only the categories not hidden for
 * the server; SettingsActivity fills them.
 */
public class ChannelManager1 {

    public static final Vector<LiveCategory> liveCategories = new Vector<>();
    public static final Vector<MovieCategory> movieCategories = new Vector<>();
    public static final Vector<TvSeriesCategory> tvSeriesCategories = new Vector<>();
    /**
     * Package-private; filled one item at a time by the update methods below.
     */
    static final Vector<LiveChannels> liveChannels = new Vector<>();
    static final Vector<String> catchUpCategories = new Vector<>();
    static final Vector<LiveChannels> catchUpChannels = new Vector<>();
    static final Vector<MovieChannels> allMovies = new Vector<>();
    static final Vector<TvSeriesChannels> allSeries = new Vector<>();
    // Seasons of the series being shown, by season number in ascending order.
    public static final Map<Integer, SeasonChannels> seasonChannelsHashMap = new ConcurrentSkipListMap<>();
    public static final Vector<String> favChannelsNamesList = new Vector<>();
    public static final Vector<String> favMovieIdsList = new Vector<>();
    public static final Vector<String> favSeriesIdsList = new Vector<>();

    /**
     * Row 0 is the favourites entry, row n liveCategories[n-1].
     */
    public static Vector<String> getLiveCatString(Context context) {
        // The favourites label goes first, so row 0 never maps to a live category.
        Vector<String> names = new Vector<>();
        names.add(ChannelManager.FAVOURITE);
        synchronized (liveCategories) {
            for (LiveCategory c : liveCategories) {
                names.add(c.getCatName());
            }
        }
        return names;
    }

    /**
     * Rows 0 All, 1 Favourites, 2 History, row n movieCategories[n-3].
     */
    public static Vector<String> getMovieCatString(Context context) {
        Vector<String> names = fixedRows();
        synchronized (movieCategories) {
            for (MovieCategory c : movieCategories) {
                names.add(c.getCatName());
            }
        }
        return names;
    }

    /**
     * Rows 0 All, 1 Favourites, 2 History, row n tvSeriesCategories[n-3].
     */
    public static Vector<String> getSeriesCatString(Context context) {
        // Same fixed rows as the movie list, so the subtract-3 mapping holds for both.
        Vector<String> names = fixedRows();
        synchronized (tvSeriesCategories) {
            for (TvSeriesCategory c : tvSeriesCategories) {
                names.add(c.getCatName());
            }
        }
        return names;
    }

    private static Vector<String> fixedRows() {
        Vector<String> names = new Vector<>();
        names.add("All");
        names.add(ChannelManager.FAVOURITE);
        names.add(ChannelManager.HISTORY);
        return names;
    }

    public static void updateChannels(LiveChannels channel) {
        liveChannels.add(channel);
    }

    public static void addCatchUpCategory(String categoryId) {
        // The contains check and add run under one lock, so two threads adding the same id store
        // it once.
        synchronized (catchUpCategories) {
            if (!catchUpCategories.contains(categoryId)) {
                catchUpCategories.add(categoryId);
            }
        }
    }

    public static void updateCatchUpChannel(LiveChannels channel) {
        catchUpChannels.add(channel);
    }

    public static void updateMovies(MovieChannels movie) {
        allMovies.add(movie);
    }

    public static Vector<MovieChannels> getAllMovies() {
        return allMovies;
    }

    /**
     * Newest first, by the added date as the movie screens read it: they sort their copy of a
     * category so (a stable sort keeps this order), and the players' next and previous walk these
     * lists by the screen's position.
     */
    public static void sortMoviesNewestFirst() {
        // SimpleDateFormat is not thread-safe, so a fresh one is made per call and shared only by
        // this sort's comparator.
        SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        Comparator<MovieChannels> newestFirst = (a, b) -> {
            Date da = parseAdded(f, a);
            Date db = parseAdded(f, b);
            if (da == null || db == null)
                return da == null ? (db == null ? 0 : 1) : -1;
            // Comparing b to a reverses the natural order, so a later added date sorts earlier.
            return db.compareTo(da);
        };
        // Vector overrides sort as a synchronized method, so this reorders allMovies while holding
        // its lock.
        allMovies.sort(newestFirst);
        // Iterates movieCategories without holding its lock.
        for (MovieCategory c : movieCategories)
            c.getChannels().sort(newestFirst);
    }

    private static Date parseAdded(SimpleDateFormat f, MovieChannels m) {
        try {
            // Any failure, a null value or a different format alike, yields null and sends the
            // movie to the end.
            return f.parse(m.getMovieAdded());
        } catch (Exception e) {
            return null;
        }
    }

    public static void updateSeries(TvSeriesChannels series) {
        allSeries.add(series);
    }

    public static Vector<TvSeriesChannels> getAllSeries() {
        return allSeries;
    }

    /**
     * seasonKey is the season number as the episodes JSON names it, e.g. "1".
     */
    public static void updateSeasons(String seasonKey, SeasonChannels season) {
        // Integer keys make the skip-list order numeric, so season 10 follows 2 instead of falling
        // between 1 and 2; a non-numeric key throws NumberFormatException, and a repeated key
        // replaces the earlier season.
        seasonChannelsHashMap.put(Integer.parseInt(seasonKey.trim()), season);
    }

    public static void clearAll() {
        liveCategories.clear();
        movieCategories.clear();
        tvSeriesCategories.clear();
        liveChannels.clear();
        catchUpCategories.clear();
        catchUpChannels.clear();
        allMovies.clear();
        allSeries.clear();
        seasonChannelsHashMap.clear();
        favChannelsNamesList.clear();
        favMovieIdsList.clear();
        favSeriesIdsList.clear();
    }
}
