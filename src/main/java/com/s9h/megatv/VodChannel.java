/*
 * Parses VOD items from portal JSON into VodChannel objects, registers them in two static maps
 * keyed by name and by id, and attaches each one to its VodCategory. fromJSON must run after the
 * categories are parsed, since it finds the category through VodCategory.lookupCategoryByNumber; a
 * channel whose category is not yet registered is kept without one. Unless the vlc flag is set, a
 * name already in the registry makes fromJSON return null, so repeated listings add no duplicates.
 * useCustomProtocol reports, from the protocol field and the stream URL's scheme, whether the item
 * counts as custom-protocol, and clear empties both registries.
 */
package com.s9h.megatv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodChannel extends Channel {
    private static final long serialVersionUID = 2541859336925977873L;
    static Map<String, VodChannel> vodChannelMap = new HashMap<String, VodChannel>();
    static Map<String, VodChannel> vodNumberMap = new HashMap<String, VodChannel>();
    String protocol;
    /**
     * Set only when the category was already registered at parse time; otherwise it stays null.
     */
    public VodCategory cat;
    public String pubDate = "";
    public String director = "";
    public String actors = "";
    public String elapsed = "";
    public String year = "";
    public String age = "";
    public String rating_mpaa = "";
    public String rating_imdb = "";
    /**
     * Empty by default; fromJSON replaces it with the parsed series in reversed order.
     */
    public List<String> series = new ArrayList<String>();
    public String selectedSerie = "";
    public int hasFiles;
    String kinopoisk_id = "";

    public static VodChannel fromJSON(JSONObject jsonObject, String portalName) {
        // Same as the three-argument form with vlc false, so duplicate names are rejected.
        return fromJSON(jsonObject, portalName, false);
    }

    public static VodChannel fromJSON(JSONObject jsonObject, String portalName, boolean vlc) {
        VodChannel channel = new VodChannel();
        try {
            channel.id = Integer.parseInt(jsonObject.getString("id"));
            String cmd = jsonObject.getString("cmd");
            // The stream URL is the text after the first space, so a cmd of "ffmpeg /media/a.mp4"
            // gives "/media/a.mp4". A cmd with no space, or whose first space is at index 0, is
            // used whole.
            int idx = cmd.indexOf(" ");
            if (idx > 0)
                channel.streamUrl = cmd.substring(idx + 1);
            else
                channel.streamUrl = cmd;
            // Falls back to genre_id; if neither key exists, the outer catch returns the partly
            // filled channel.
            if (jsonObject.has("category_id"))
                channel.categoryNum = jsonObject.getString("category_id");
            else
                channel.categoryNum = jsonObject.getString("genre_id");

            channel.name = jsonObject.getString("name");
            // The duplicate check runs before anything is registered or attached, so a rejected
            // item leaves the maps and its category unchanged. In vlc mode a duplicate name is
            // accepted and replaces the earlier map entry.
            if (!vlc)
                if (vodChannelMap.containsKey(channel.name))
                    return null;
            channel.description = jsonObject.getString("description");
            String logoUrl = jsonObject.getString("screenshot_uri");

            // Absolute logo URLs are kept as they are. Others get the portal scheme, "://" and
            // portalName put in front with no separator added, so a relative path such as
            // "/img/1.jpg" must carry its own leading slash.
            if (logoUrl.startsWith("http://") || logoUrl.startsWith("https://")) {
                channel.logoUrl = logoUrl;
            } else {
                channel.logoUrl = StalkerProtocol.getPortalScheme() + "://" + portalName + logoUrl;
            }

            channel.number = jsonObject.getString("id");

            if (jsonObject.has("director"))
                channel.director = jsonObject.getString("director");
            if (jsonObject.has("actors"))
                channel.actors = jsonObject.getString("actors");
            if (jsonObject.has("age"))
                channel.age = jsonObject.getString("age");
            if (jsonObject.has("year"))
                channel.year = jsonObject.getString("year");
            if (jsonObject.has("time"))
                channel.elapsed = jsonObject.getString("time");
            // rating_imdb falls back to tmdb_rating when absent, and both stay empty if neither
            // key exists.
            if (jsonObject.has("rating_imdb"))
                channel.rating_imdb = jsonObject.getString("rating_imdb");
            else if (jsonObject.has("tmdb_rating"))
                channel.rating_imdb = jsonObject.getString("tmdb_rating");
            if (jsonObject.has("rating_mpaa"))
                channel.rating_mpaa = jsonObject.getString("rating_mpaa");
            if (jsonObject.has("added"))
                channel.pubDate = jsonObject.getString("added");
            if (jsonObject.has("has_files"))
                channel.hasFiles = jsonObject.getInt("has_files");

            if (jsonObject.has("series")) {
                try {
                    // series are stored in reverse order
                    List<String> series = new ArrayList<String>();
                    JSONArray arr = jsonObject.getJSONArray("series");
                    // Walks the array from its end, so ["a","b","c"] becomes ["c","b","a"]. A
                    // malformed array is ignored and the default empty list stays, because series
                    // is assigned only after the loop finishes.
                    for (int i = arr.length() - 1; i >= 0; i--) {
                        String serie = arr.getString(i);
                        series.add(serie);
                    }
                    channel.series = series;
                } catch (JSONException exception) {
                }
            }

            // censored must be a numeric string: "1" gives true, any other number gives false, and
            // a non-numeric value goes to the outer catch.
            if (Integer.parseInt(jsonObject.getString("censored")) == 1)
                channel.censored = true;
            else
                channel.censored = false;
            channel.protocol = jsonObject.getString("protocol").trim();

            try {
                if (jsonObject.has("kinopoisk_id"))
                    channel.kinopoisk_id = jsonObject.getString("kinopoisk_id");
                else
                    channel.kinopoisk_id = "";
            } catch (Exception e) {
                channel.kinopoisk_id = "";
                e.printStackTrace();
            }

            // Attaching happens last in the try, so a channel that fails earlier is never added to
            // its category.
            VodCategory cat = VodCategory.lookupCategoryByNumber(channel.categoryNum);
            if (cat != null) {
                channel.category = cat.getTitle();
                channel.cat = cat;
                cat.addVodChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return channel;
        }

        try {
            // Registered by name, then by its id string.
            vodChannelMap.put(channel.name, channel);
        } catch (Exception exception) {
            return null;
        }
        try {
            vodNumberMap.put(channel.number, channel);
        } catch (Exception exception) {

        }

        return channel;
    }

    /**
     * A "custom" protocol, in any letter case, forces true. Otherwise streams with an http, https,
     * rtmp or rtsp scheme return false and anything else returns true, so "/media/a.mp4" with
     * protocol "http" gives true.
     */
    public boolean useCustomProtocol() {
        if (this.protocol != null && this.protocol.equalsIgnoreCase("custom"))
            return true;
        if (this.streamUrl.startsWith("http://") ||
                this.streamUrl.startsWith("https://") ||
                this.streamUrl.startsWith("rtmp://") ||
                this.streamUrl.startsWith("rtsp://"))
            return false;

        return true;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public static VodChannel lookupChannel(String chname) {
        return vodChannelMap.get(chname);
    }

    public static VodChannel lookupChannelByNumber(String number) {
        return vodNumberMap.get(number);
    }

    public static void clear() {
        vodChannelMap.clear();
        vodNumberMap.clear();
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    /**
     * Returns the value parsed from the "time" key.
     */
    public String getTime() {
        return elapsed;
    }

    public String getYear() {
        return year;
    }

    public String getAge() {
        return age;
    }

    public String getRatingMpaa() {
        return rating_mpaa;
    }

    public String getRatingImdb() {
        return rating_imdb;
    }

    public List<String> getSeries() {
        return series;
    }

    public void setSelectedSerie(String serie) {
        selectedSerie = serie;
    }

    public String getSelectedSerie() {
        return selectedSerie;
    }

    public int getHasFiles() {
        return hasFiles;
    }

    public VodCategory getCat() {
        return cat;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getKinopoisk_id() {
        return kinopoisk_id;
    }

    public void setKinopoisk_id(String kinopoisk_id) {
        this.kinopoisk_id = kinopoisk_id;
    }
}
