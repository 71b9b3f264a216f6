package com.s9h.megatv.Models;

import org.json.JSONObject;

/**
 * A radio station from the player API live stream list (get_live_streams).
 */
public class RadioChannels {
    private String name;
    private String streamId;

    public String getName() {
        return name;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * The list mixes TV and radio; only entries whose stream_type is "radio_streams" are radio.
     * Returns null for any other entry, or when name or stream_id is missing.
     */
    public static RadioChannels FROMJson(JSONObject jsonObject) {
        if (!"radio_streams".equals(jsonObject.optString("stream_type")))
            return null;
        RadioChannels channel = new RadioChannels();
        try {
            channel.name = jsonObject.getString("name");
            channel.streamId = jsonObject.getString("stream_id");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return channel;
    }
}
