/*
 * Keeps one episode entry from a portal list item. optString turns any missing id, name or
 * series_number into an empty string, so building one never throws on absent keys.
 */
package com.s9h.megatv.Models;

import org.json.JSONObject;

/**
 * One episode of a season, as listed by the portal.
 */
public class SeriesEpisodeFile {
    String id;
    String name;
    String seriesNumber;

    public SeriesEpisodeFile(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        seriesNumber = json.optString("series_number");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }
}
