/*
 * Holds a channel category parsed from JSON, with its channels, page sizes and a censored flag.
 * fromJSON registers each parsed category in two static maps, one keyed by title and one by id.
 * lookupCategory and lookupCategoryByNumber read these maps, and clear empties both.
 */
package com.s9h.megatv;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class Category {

    protected int censored;

    public String getAlias() {
        return alias;
    }

    public int getCensored() {
        return censored;
    }

    public void setCensored(int aCensored) {
        this.censored = aCensored;
    }

    public String getId() {
        return id;
    }

    protected Vector<Channel> channels = new Vector<Channel>();

    /**
     * Shared across all instances. A later category with the same title or id replaces the earlier
     * entry.
     */
    static Map<String, Category> categoryMap = new HashMap<String, Category>();
    static Map<String, Category> numberMap = new HashMap<String, Category>();

    protected int totalItems;
    protected String alias;
    protected String id;
    /**
     * Default page size until setMaxPageItems changes it.
     */
    protected int maxPageItems = 14;


    protected String title;
    public String getTitle() {
        return title;
    }


    protected Category() {
    }

    public Vector<Channel> getChannels() {
        return channels;
    }

    public void addChannel(Channel channel) {
        channels.add(channel);
    }


    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int aTotalItems) {
        totalItems = aTotalItems;
    }

    public int getMaxPageItems() {
        return maxPageItems;
    }

    public void setMaxPageItems(int aMaxPages) {
        maxPageItems = aMaxPages;
    }

    public static void clear(){
        categoryMap.clear();
        numberMap.clear();
    }

    public static Category fromJSON(JSONObject json){
        Category cat = new Category();
        try{
            cat.id = json.getString("id");
            cat.title = json.getString("title");
            // A category without an alias uses its title, and one without censored gets 0.
            if (json.has("alias")){
                cat.alias = json.getString("alias");
            }
            else{
                cat.alias = cat.title;
            }

            if (json.has("censored")) {
                cat.censored = json.getInt("censored");
            } else {
                cat.censored = 0;
            }
            // Registration happens only after every field is read. JSON missing id or title makes
            // fromJSON return null and leaves both maps unchanged.
            categoryMap.put(cat.title,cat);
            numberMap.put(cat.id,cat);
        }
        catch (Exception e){
            e.printStackTrace();
            cat = null;
        }
        return cat;
    }

    public static Category lookupCategory(String previousPageTag) {
        return categoryMap.get(previousPageTag);
    }

    public static Category lookupCategoryByNumber(String nextPageNumber) {
        return numberMap.get(nextPageNumber);
    }
}
