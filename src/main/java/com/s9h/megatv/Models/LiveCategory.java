/*
 * Parses categories from JSON and registers each one in a static map keyed by category_id.
 * LiveChannels.FROMJson uses that map through lookupCategoryByNumber to append each channel to its
 * category. A category must therefore be parsed before its channels, or those channels are not
 * attached to it.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class LiveCategory implements Serializable {

    protected Vector<LiveChannels> liveChannels = new Vector<>();

    private String catId;
    private String catName;
    private String parentId;

    /**
     * Shared by all categories. Nothing in this class removes entries, and a later category with
     * the same id replaces the earlier one.
     */
    public static Map<String,LiveCategory> numberMap = new HashMap<>();

    LiveCategory(){

    }

    public Vector<LiveChannels> getChannels(){
        return this.liveChannels;
    }

    public void addChannel(LiveChannels channel){
        this.liveChannels.add(channel);
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * The category is registered only after all three keys are read. If one is missing, it is
     * returned with some fields null but never added to numberMap.
     */
    public static LiveCategory FROMJson(JSONObject object){
        LiveCategory category = new LiveCategory();
        try {

            category.catId = object.getString("category_id");
            category.catName = object.getString("category_name");
            category.parentId = object.getString("parent_id");
            numberMap.put(category.catId, category);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return category;
    }

    /**
     * Returns null for an id that was never registered.
     */
    public static LiveCategory lookupCategoryByNumber(String number){
        return numberMap.get(number);
    }
}
