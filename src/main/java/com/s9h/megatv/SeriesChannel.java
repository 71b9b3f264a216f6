/*
 * Series entry parsed from a portal's JSON, adding metadata such as director, year, ratings and an
 * episode list to Channel. fromJSON maps required and optional fields, builds absolute stream and
 * logo URLs, reverses the episode list and, for any category other than "All", attaches itself to
 * the SeriesCateogory found by category id. useCustomProtocol later decides from the stored
 * protocol and stream URL how playback should treat the entry.
 */
package com.s9h.megatv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesChannel extends Channel {

    private static final long serialVersionUID = 2541859336925977873L;
    public String pubDate = "";
    public String director = "";
    public String actors = "";
    public String elapsed = "";
    public String year = "";
    public String age = "";
    public String rating_mpaa = "";
    public String rating_imdb = "";
    public String series_id;
    public int hasFiles;
    /**
     * Episode names in reverse of the JSON order; stays empty when the JSON has no usable "series"
     * array.
     */
    List<String> series = new ArrayList<String>();
    String selectedSerie = "";
    String protocol;
    SeriesCateogory cat;

    public static SeriesChannel fromJSON(JSONObject json, String portalHost, String cat) {
        return fromJSON(json, portalHost, false, cat);
    }

    /**
     * Never returns null: any exception is printed and the partly filled channel is returned,
     * missing every field that would have been set after the failing line.
     */
    public static SeriesChannel fromJSON(JSONObject json, String portalHost, boolean vpn, String cat) {
        SeriesChannel channel = new SeriesChannel();
        try {
            channel.series_id = json.getString("id");
            String cmd = json.getString("cmd");
            int n = cmd.indexOf(" ");
            channel.streamUrl = n > 0 ? cmd.substring(n + 1) : cmd;
            // Portals supply either category_id or genre_id; category_id wins when both are
            // present.
            if (json.has("category_id"))
                channel.categoryNum = json.getString("category_id");
            else
                channel.categoryNum = json.getString("genre_id");

            channel.name = json.getString("name");
            channel.description = json.getString("description");
            String logourl = json.getString("screenshot_uri");
            // A relative screenshot path is joined to the portal scheme and host, so host "h" and
            // "/img/a.jpg" give scheme + "://h/img/a.jpg".
            if (logourl.startsWith("http://") || logourl.startsWith("https://"))
                channel.logoUrl = logourl;
            else
                channel.logoUrl = StalkerProtocol.getPortalScheme() + "://" + portalHost + logourl;
            channel.number = json.getString("id");

            if (json.has("director"))
                channel.director = json.getString("director");
            if (json.has("actors"))
                channel.actors = json.getString("actors");
            if (json.has("age"))
                channel.age = json.getString("age");
            if (json.has("year"))
                channel.year = json.getString("year");
            if (json.has("time"))
                channel.elapsed = json.getString("time");
            // The IMDb rating is preferred; tmdb_rating fills the same field only when rating_imdb
            // is absent.
            if (json.has("rating_imdb"))
                channel.rating_imdb = json.getString("rating_imdb");
            else if (json.has("tmdb_rating")) {
                channel.rating_imdb = json.getString("tmdb_rating");
            }

            if (json.has("rating_mpaa"))
                channel.rating_mpaa = json.getString("rating_mpaa");

            if (json.has("added"))
                channel.pubDate = json.getString("added");

            if (json.has("has_files"))
                channel.hasFiles = json.getInt("has_files");

            if (json.has("series")) {
                try {
                    // Episodes are stored in reverse order of the JSON array
                    List<String> seriesList = new ArrayList<String>();
                    JSONArray jarray = json.getJSONArray("series");
                    // Walking backwards stores the array reversed, so ["1","2","3"] becomes
                    // ["3","2","1"].
                    for (int index = jarray.length() - 1; index >= 0; index--) {
                        String strSerie = jarray.getString(index);
                        seriesList.add(strSerie);
                    }
                    channel.series = seriesList;
                } catch (JSONException je) {

                }
            }

            // "censored" must be a numeric string; "1" means censored, any other number not, and a
            // non-number throws to the outer catch before protocol and category are set.
            if (Integer.parseInt(json.getString("censored")) == 1)
                channel.censored = true;
            else
                channel.censored = false;

            channel.protocol = json.getString("protocol").trim();
            // Linking needs the category already registered by SeriesCateogory.fromJSON; an
            // unknown id leaves category and cat unset and adds the channel nowhere.
            if (!cat.equalsIgnoreCase("All")) {
                SeriesCateogory c = SeriesCateogory.lookupCategoryByNumber(channel.categoryNum);
                if (c != null) {
                    channel.category = c.getTitle();
                    channel.cat = c;
                    c.addVodChannel(channel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }


    /**
     * True when the portal marks the protocol "custom" in any case, or when the stream URL lacks
     * an http, https, rtmp or rtsp prefix, which also covers a null protocol left by a failed
     * parse.
     */
    public boolean useCustomProtocol() {
        if (protocol != null && protocol.equalsIgnoreCase("custom")) {
            return true;
        }

        return !(streamUrl.startsWith("http://") || streamUrl.startsWith("https://") || streamUrl.startsWith("rtmp://") || streamUrl.startsWith("rtsp://"));
    }

    public String getProtocol() {
        return protocol;
    }


    public String getSeries_id() {
        return series_id;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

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

    public SeriesCateogory getCat() {
        return cat;
    }

    public String getPubDate() {
        return pubDate;
    }
}
