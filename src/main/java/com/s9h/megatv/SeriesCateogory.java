/*
 * Series categories, each holding its own list of SeriesChannel entries, plus two static lookup
 * tables shared by the whole process: one keyed by title, one by id. fromJSON fills both tables;
 * SeriesChannel.fromJSON later resolves a channel's category id through lookupCategoryByNumber and
 * appends the channel to that category, so categories must be parsed before their channels.
 */
package com.s9h.megatv;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class SeriesCateogory extends Category {

    /**
     * Later entries with the same title or id replace earlier ones; the constructors never add to
     * these maps, only fromJSON does.
     */
    static Map<String, SeriesCateogory> vodCategoryMap = new HashMap<String, SeriesCateogory>();
    static Map<String, SeriesCateogory> vodNumberMap = new HashMap<String, SeriesCateogory>();
    Vector<SeriesChannel> vodChannels = new Vector<SeriesChannel>();

    boolean searchMovie;

    public SeriesCateogory() {
    }

    public SeriesCateogory(String title, String alias, int censored) {
        this.title = title;
        this.alias = alias;
        this.censored = censored;
    }

    public SeriesCateogory(String id, String title, String alias, int censored) {
        this.id = id;
        this.title = title;
        this.alias = alias;
        this.censored = censored;
    }


    /**
     * Empties both lookup tables but leaves each category's channel list as it is.
     */
    public static void clear() {
        vodCategoryMap.clear();
        vodNumberMap.clear();
    }


    /**
     * "id" and "title" are required; if either is missing the exception is printed and null is
     * returned, with both maps left unchanged because the puts come last. A missing "alias" falls
     * back to the title.
     */
    public static SeriesCateogory fromJSON(JSONObject json) {
        SeriesCateogory cateogory = new SeriesCateogory();
        try {
            cateogory.id = json.getString("id");
            cateogory.title = json.getString("title");

            if (json.has("alias"))
                cateogory.alias = json.getString("alias");
            else
                cateogory.alias = cateogory.title;
            vodCategoryMap.put(cateogory.title, cateogory);
            vodNumberMap.put(cateogory.id, cateogory);


        } catch (Exception e) {
            e.printStackTrace();
            cateogory = null;
        }
        return cateogory;
    }

    public void setIds(String id, String title, String alias) {
        this.id = id;
        this.title = title;
        this.alias = alias;
    }
    public Vector<SeriesChannel> getVodChannels() {
        return vodChannels;
    }

    public void addVodChannel(SeriesChannel channel) {
        vodChannels.add(channel);
    }

    public void addVodChannels(Vector<SeriesChannel> channels) {
        vodChannels.addAll(channels);
    }


    /**
     * Empties the list in place, so anyone holding the vector from getVodChannels sees it empty
     * too.
     */
    public void clearVodChannels() {
        if (vodChannels != null)
            vodChannels.clear();
    }

    public boolean isSearch() {
        return searchMovie;
    }

    public void setSearch(boolean searchMovie) {
        this.searchMovie = searchMovie;
    }

    public static SeriesCateogory lookupCategory(String title) {
        return vodCategoryMap.get(title);

    }

    /**
     * Returns null for an id never registered by fromJSON or after clear.
     */
    public static SeriesCateogory lookupCategoryByNumber(String categoryNumber) {
        return vodNumberMap.get(categoryNumber);
    }

}
