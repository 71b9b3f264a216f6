/*
 * Checks that RadioChannels.FROMJson gives null for a live entry and builds a RadioChannels, with
 * name and stream id, only for a radio_streams entry.
 */
package com.s9h.megatv.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioChannelsTest {

    @Test
    public void liveStreamListKeepsOnlyRadioStreams() throws Exception {
        JSONObject live = new JSONObject().put("name", "News TV").put("stream_id", "7").put("stream_type", "live");
        assertNull(RadioChannels.FROMJson(live));
        // put changes the same JSONObject in place, so this call sees stream_id 7 with the new
        // name and type.
        RadioChannels radio = RadioChannels.FROMJson(live.put("name", "Jazz FM").put("stream_type", "radio_streams"));
        assertEquals("Jazz FM", radio.getName());
        assertEquals("7", radio.getStreamId());
    }
}
