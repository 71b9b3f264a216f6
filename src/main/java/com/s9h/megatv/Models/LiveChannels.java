/*
 * Represents a live channel parsed from JSON. FROMJson also wires the channel into other
 * structures: it appends it to its category found through LiveCategory, passes it to
 * ChannelManager1.updateChannels, stores it in the static channelMap by name, and, when tv_archive
 * is not "0", registers its category and itself for catch-up. The current program title and
 * progress start empty and 0 and are set later through setters.
 */
package com.s9h.megatv.Models;

import com.s9h.megatv.ChannelEPG;
import com.s9h.megatv.ChannelManager1;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveChannels implements Serializable {
    private String num;
    private String name;
    private String streamId;
    private String streamIcon;
    private String categoryId;
    private String tvArchive;
    private String tvArchiveDuration;
    private String currentProgram;
    private int curProgramProgress;
    /**
     * Public and not set by FROMJson.
     */
    public ChannelEPG epg;

    public int getCurProgramProgress()
    {
        return this.curProgramProgress;
    }

    public void setCurProgramProgress(int progress){
        this.curProgramProgress = progress;
    }


    public String getCurrentProgram()
    {
        return this.currentProgram;
    }

    public void setCurrentProgram(String program){
        this.currentProgram = program;
    }

    /**
     * Keyed by channel name, so a later channel with the same name replaces the earlier one.
     */
    public static Map<String,LiveChannels> channelMap = new HashMap<>();

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamIcon() {
        return streamIcon;
    }

    public void setStreamIcon(String streamIcon) {
        this.streamIcon = streamIcon;
    }

    public String getTvArchive() {
        return tvArchive;
    }

    public void setTvArchive(String tvArchive) {
        this.tvArchive = tvArchive;
    }

    public String getTvArchiveDuration() {
        return tvArchiveDuration;
    }

    public void setTvArchiveDuration(String tvArchiveDuration) {
        this.tvArchiveDuration = tvArchiveDuration;
    }

    /**
     * All seven keys are read before any registration. A missing key throws before anything is
     * wired, so the channel is returned unregistered with the later fields null. The category
     * lookup finds something only if that category was parsed earlier.
     */
    public static LiveChannels FROMJson(JSONObject jsonObject) {
        LiveChannels channels = new LiveChannels();
        try{
            channels.num = jsonObject.getString("num");
            channels.name = jsonObject.getString("name");
            channels.streamId = jsonObject.getString("stream_id");
            channels.streamIcon = jsonObject.getString("stream_icon");
            channels.categoryId = jsonObject.getString("category_id");
            channels.tvArchive = jsonObject.getString("tv_archive");
            channels.tvArchiveDuration = jsonObject.getString("tv_archive_duration");
            channels.currentProgram = "";
            channels.curProgramProgress = 0;


            LiveCategory category = LiveCategory.lookupCategoryByNumber(channels.categoryId);
            if(category != null){
                category.addChannel(channels);
            }

            ChannelManager1.updateChannels(channels);

            channelMap.put(channels.name, channels);

            // The check is a string comparison with "0". For example, "1" registers catch-up and
            // "0" does not. Any other text, including an empty string, also registers.
            if(!channels.tvArchive.equals("0")) {
                ChannelManager1.addCatchUpCategory(channels.categoryId);
                ChannelManager1.updateCatchUpChannel(channels);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return channels;
    }

    /**
     * Empties only channelMap. Category channel lists and whatever ChannelManager1 holds are left
     * as they were.
     */
    public static void clear(){
        channelMap.clear();
    }
}
