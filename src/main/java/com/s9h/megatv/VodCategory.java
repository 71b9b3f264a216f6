/*
 * Keeps VOD categories in two static registries, one keyed by title and one by id, and holds the
 * VodChannel entries attached to each category. fromJSON parses a category and registers it in
 * both maps, and the lookup methods read them back, so lookups find only categories parsed since
 * the last clear. VodChannel.fromJSON uses lookupCategoryByNumber to find a channel's category and
 * attach the channel through addVodChannel.
 */
package com.s9h.megatv;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class VodCategory extends Category {
    /**
     * Keyed by title; a later category with the same title replaces the earlier one. vodNumberMap
     * works the same way by id.
     */
    static Map<String, VodCategory> vodCategoryMap = new HashMap<String, VodCategory>();
    static Map<String, VodCategory> vodNumberMap = new HashMap<String, VodCategory>();
    boolean searchMovie;
    Vector<VodChannel> vodChannels = new Vector<VodChannel>();

    protected VodCategory() {
    }

    public VodCategory(String title, String alias, int censored) {
        this.title = title;
        this.alias = alias;
        this.censored = censored;
    }

    public VodCategory(String id, String title, String alias, int censored) {
        this.id = id;
        this.title = title;
        this.alias = alias;
        this.censored = censored;
    }

    public static void clear() {
        vodCategoryMap.clear();
        vodNumberMap.clear();
    }

    public static VodCategory fromJSON(JSONObject jsonObject) {
        // A missing alias falls back to the title, and a missing censored to 0. The maps are
        // written last, so if id or title is missing, or censored is not an int, the method
        // returns null and registers nothing.
        VodCategory category = new VodCategory();
        try {
            category.id = jsonObject.getString("id");
            category.title = jsonObject.getString("title");
            if (jsonObject.has("alias"))
                category.alias = jsonObject.getString("alias");
            else
                category.alias = category.title;
            if (jsonObject.has("censored"))
                category.censored = jsonObject.getInt("censored");
            else
                category.censored = 0;

            vodCategoryMap.put(category.title, category);
            vodNumberMap.put(category.id, category);
        } catch (Exception e) {
            e.printStackTrace();
            category = null;
        }

        return category;
    }

    public void setIds(String id, String title, String alias) {
        this.id = id;
        this.title = title;
        this.alias = alias;
    }

    public Vector<VodChannel> getVodChannels() {
        return this.vodChannels;
    }

    public void addVodChannel(VodChannel channel) {
        this.vodChannels.add(channel);
    }

    public void addVodChannels(Vector<VodChannel> channels) {
        this.vodChannels.addAll(channels);
    }

    public void clearVodChannels() {
        if (this.vodChannels != null)
            this.vodChannels.clear();
    }

    public boolean isSearch() {
        return this.searchMovie;
    }

    public void setSearch(boolean search) {
        this.searchMovie = search;
    }

    /**
     * Both lookups return null for a key that was never registered or was removed by clear.
     */
    public static VodCategory lookupCategory(String category) {
        return vodCategoryMap.get(category);
    }

    public static VodCategory lookupCategoryByNumber(String number) {
        return vodNumberMap.get(number);
    }
}
