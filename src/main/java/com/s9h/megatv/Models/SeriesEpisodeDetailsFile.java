package com.s9h.megatv.Models;

import org.json.JSONObject;

/**
 * One playable file of an episode: a "custom" protocol needs a temporary link, any other is
 * played from its url.
 */
public class SeriesEpisodeDetailsFile {
    String id;
    String protocol;
    String url;

    public SeriesEpisodeDetailsFile(JSONObject json) {
        id = json.optString("id");
        protocol = json.optString("protocol");
        url = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUrl() {
        return url;
    }
}
