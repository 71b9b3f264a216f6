/*
 * Parses series categories from JSON and registers each one in a static map keyed by category id.
 * TvSeriesChannels.FROMJson looks categories up there and appends series to them, so categories
 * must be parsed first.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class TvSeriesCategory implements Serializable {
    /**
     * Shared by all instances. A repeated category id replaces the earlier entry, and the replaced
     * object keeps any series already added to it.
     */
    public static Map<String, TvSeriesCategory> numberMap = new HashMap<>();
    protected Vector<TvSeriesChannels> tvSeriesChannels = new Vector<TvSeriesChannels>();

    private String catId;
    private String catName;
    private String parentId;

    TvSeriesCategory() {
    }

    public Vector<TvSeriesChannels> getChannels() {
        return tvSeriesChannels;
    }

    public void addChannel(TvSeriesChannels u) {
        tvSeriesChannels.add(u);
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
     * Registration happens only after the three reads. On a parse failure the stack trace is
     * printed and the partly filled object is returned, but it is not put in the map.
     */
    public static TvSeriesCategory FROMJson(JSONObject json) {
        TvSeriesCategory t = new TvSeriesCategory();
        try {
            t.catId = json.getString("category_id");
            t.catName = json.getString("category_name");
            t.parentId = json.getString("parent_id");

            numberMap.put(t.catId, t);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return t;
    }

    public static TvSeriesCategory lookupCategoryByNumber(String n) {
        return numberMap.get(n);
    }

}
