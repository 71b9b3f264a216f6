package com.s9h.megatv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One season of a portal series. An empty cmd means its episodes are listed separately by season
 * id; otherwise series holds the episode numbers played through cmd.
 */
public class SeriesFile {
    String id;
    String name;
    public String cmd;
    public List<String> series = new ArrayList<String>();

    public SeriesFile(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        cmd = json.optString("cmd");
        JSONArray arr = json.optJSONArray("series");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            series.add(arr.optString(i));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
