/*
 * Builds movie entries from JSON, formats the time each was added, and links each entry into three
 * places: its category's list, ChannelManager1.updateMovies and a static map keyed by stream id.
 * FROMJson writes into the Calendar it is given. One Calendar can therefore be reused across a
 * batch of parses, but it should not be used by two threads parsing at the same time.
 */
package com.s9h.megatv.Models;

import android.text.format.DateFormat;

import com.s9h.megatv.ChannelEPG;
import com.s9h.megatv.ChannelManager1;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MovieChannels implements Serializable {
    /**
     * Keyed by stream id. A later item with the same id replaces the earlier one here, although a
     * category list would still hold both.
     */
    public static Map<String, MovieChannels> vodStreamIdMap = new HashMap<>();

    private String num;
    private String name;
    private String streamType;
    private String streamId;
    private String streamIcon;
    private String categoryId;
    private String tvArchive;
    private String tvArchiveDuration;
    private String movieAdded;
    private String movieRating;

    public String getMovieAdded() {
        return movieAdded;
    }

    public void setMovieAdded(String movieAdded) {
        this.movieAdded = movieAdded;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public String getTvArchive() {
        return tvArchive;
    }

    public void setTvArchive(String tvArchive) {
        this.tvArchive = tvArchive;
    }

    public String getTvArchiveDuration() {
        return tvArchiveDuration;
    }

    public void setTvArchiveDuration(String tvArchiveDuration) {
        this.tvArchiveDuration = tvArchiveDuration;
    }

    /**
     * FROMJson leaves this null.
     */
    public ChannelEPG epg;

    /**
     * streamType, tvArchive and tvArchiveDuration are not read here and stay null. If any read
     * throws, the stack trace is printed and the partly filled object is returned without being
     * added to a category, to ChannelManager1 or to the map.
     */
    public static MovieChannels FROMJson(JSONObject json, Calendar c) {
        MovieChannels t = new MovieChannels();
        try {
            t.num = json.getString("num");
            t.name = json.getString("name");
            t.streamId = json.getString("stream_id");
            t.streamIcon = json.getString("stream_icon");
            t.categoryId = json.getString("category_id");
            t.movieRating = json.getString("rating");

            // HH is the 24-hour clock field.
            String dateformat = "MM-dd-yyyy HH:mm:ss";
            // The added value is in seconds since the epoch, so it is scaled to milliseconds. For
            // example, 1000000 becomes 1000000000 ms, which formats as 01-12-1970 13:46:40 in UTC.
            // The text depends on the time zone of c.
            c.setTimeInMillis(json.getLong("added") * 1000L);
            t.movieAdded = DateFormat.format(dateformat, c).toString();

            // A category id with no parsed category gives null, and the item is then simply not
            // attached to any list.
            MovieCategory category = MovieCategory.lookupCategoryByNumber(t.categoryId);
            if (category != null) {
                category.addChannel(t);
            }

            ChannelManager1.updateMovies(t);
            vodStreamIdMap.put(t.streamId, t);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
    }

    /**
     * Empties only the stream id map; category lists keep their items.
     */
    public static void clear() {
        vodStreamIdMap.clear();
    }

    public String getMovieRating() {
        return movieRating;
    }

    public void setMovieRating(String movieRating) {
        this.movieRating = movieRating;
    }
}
