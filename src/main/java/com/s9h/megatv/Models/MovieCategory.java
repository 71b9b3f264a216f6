/*
 * Parses movie categories from JSON and registers each one in a static map keyed by its category
 * id. MovieChannels.FROMJson looks categories up there and appends its movies to them, so
 * categories need to be parsed before the movies that refer to them.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class MovieCategory implements Serializable {
    /**
     * Shared by all instances. A second category with the same id replaces the first, and the
     * replaced object keeps any movies already added to it.
     */
    public static Map<String, MovieCategory> numberMap = new HashMap<>();
    protected Vector<MovieChannels> movieChannels = new Vector<MovieChannels>();

    private String catId;
    private String catName;
    private String parentId;

    MovieCategory() {
    }

    public Vector<MovieChannels> getChannels() {
        return movieChannels;
    }

    public void addChannel(MovieChannels u) {
        movieChannels.add(u);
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
     * The map entry is added only after all three keys are read. If a read fails, the stack trace
     * is printed and the partly filled object is still returned, but it is not registered.
     */
    public static MovieCategory FROMJson(JSONObject json) {
        MovieCategory t = new MovieCategory();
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

    public static MovieCategory lookupCategoryByNumber(String n) {
        return numberMap.get(n);
    }

}
