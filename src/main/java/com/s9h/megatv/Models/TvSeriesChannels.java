/*
 * Builds series entries from JSON and formats their last-modified time. Each entry is then
 * attached to its category, passed to ChannelManager1.updateSeries and recorded in a static map
 * keyed by series id. The Calendar passed in is overwritten on each call.
 */
package com.s9h.megatv.Models;

import android.text.format.DateFormat;

import com.s9h.megatv.ChannelManager1;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TvSeriesChannels implements Serializable {
  private static final String TAG = "TvSeriesChannels";

  /**
   * A repeated series id replaces the earlier entry here, while the category list keeps both
   * objects.
   */
  public static Map<String, TvSeriesChannels> seriesStreamIdMap = new HashMap<>();
  private String num;
  private String name;
  private String seriesId;
  private String cover;
  private String categoryId;
  private String rating;
  private String releaseDate;
  private String youtubeTrailer;
  private String seriesAdded;

  public String getSeriesAdded() {
    return seriesAdded;
  }

  public void setSeriesAdded(String seriesAdded) {
    this.seriesAdded = seriesAdded;
  }

  public String getYoutubeTrailer() {
    return youtubeTrailer;
  }

  public void setYoutubeTrailer(String youtubeTrailer) {
    this.youtubeTrailer = youtubeTrailer;
  }

  public String getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(String releaseDate) {
    this.releaseDate = releaseDate;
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

  public String getSeriesId() {
    return seriesId;
  }

  public void setSeriesId(String seriesId) {
    this.seriesId = seriesId;
  }

  public String getCover() {
    return cover;
  }

  public void setCover(String cover) {
    this.cover = cover;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }


  /**
   * Every key is read with getString before anything is registered. If one read throws, the stack
   * trace is printed and the partly filled object is returned without being linked to anything.
   */
  public static TvSeriesChannels FROMJson(JSONObject json, Calendar c) {
    TvSeriesChannels t = new TvSeriesChannels();
    try {
      t.num = json.getString("num");
      t.name = json.getString("name");
      t.seriesId = json.getString("series_id");
      t.cover = json.getString("cover");
      t.categoryId = json.getString("category_id");
      t.rating = json.getString("rating");
      t.releaseDate = json.getString("releaseDate");
      t.youtubeTrailer = json.getString("youtube_trailer");

      String dateformat = "MM-dd-yyyy HH:mm:ss";
      // last_modified is in seconds, hence the factor of 1000. For example, 86400 becomes 86400000
      // ms, which is shown as 01-02-1970 00:00:00 in UTC; other time zones shift it. The result is
      // stored in seriesAdded.
      c.setTimeInMillis(json.getLong("last_modified") * 1000L);
      t.seriesAdded = DateFormat.format(dateformat, c).toString();


      // If no category has this id, the series is not attached to any list.
      TvSeriesCategory category = TvSeriesCategory.lookupCategoryByNumber(t.categoryId);
      if (category != null) {
        category.addChannel(t);
      }

      ChannelManager1.updateSeries(t);
      seriesStreamIdMap.put(t.seriesId, t);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return t;
  }

  /**
   * Clears only the series id map; categories and their lists are untouched.
   */
  public static void clear() {
    seriesStreamIdMap.clear();
  }

  public String getRating() {
    return rating;
  }

  public void setRating(String rating) {
    this.rating = rating;
  }
}
