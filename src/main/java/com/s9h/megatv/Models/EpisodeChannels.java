/*
 * Builds episode records from JSON. FROMJson first reads four required string fields, then
 * optional details from a nested "info" object. Each missing detail key becomes an empty string.
 * Errors are printed instead of thrown, so the caller always gets an object back, never null,
 * though it may be only partly filled.
 */
package com.s9h.megatv.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class EpisodeChannels implements Serializable {

    private static final String TAG = "EpisodeChannels";

    private String episodeId;
    private String episodeTitle;
    private String episodeExt;
    private String episodeNum;
    private String epPoster;
    private String epAirDate;
    private String epRating;
    private String epDuration;
    private String epPlot;

    public String getEpRating() {
        return epRating;
    }

    public void setEpRating(String epRating) {
        this.epRating = epRating;
    }

    public String getEpPlot() {
        return epPlot;
    }

    public void setEpPlot(String epPlot) {
        this.epPlot = epPlot;
    }

    public String getEpAirDate() {
        return epAirDate;
    }

    public void setEpAirDate(String epAirDate) {
        this.epAirDate = epAirDate;
    }

    public String getEpPoster() {
        return epPoster;
    }

    public void setEpPoster(String epPoster) {
        this.epPoster = epPoster;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getEpisodeExt() {
        return episodeExt;
    }

    public void setEpisodeExt(String episodeExt) {
        this.episodeExt = episodeExt;
    }

    /**
     * Fields are read in order, and the first missing required key throws into the outer catch.
     * Every field after it stays null, and "info" is not read at all. For example, a missing
     * "title" leaves episodeId and episodeNum set, while the title, the extension and all five
     * details stay null.
     */
    public static EpisodeChannels FROMJson(JSONObject object){
        EpisodeChannels episodeChannels = new EpisodeChannels();
        try {

            episodeChannels.episodeId = object.getString("id");
            episodeChannels.episodeNum = object.getString("episode_num");
            episodeChannels.episodeTitle = object.getString("title");
            episodeChannels.episodeExt = object.getString("container_extension");

            try {
                // When "info" is absent, the five detail fields stay null rather than empty. Only
                // a present "info" gives each missing key the empty string.
                if (object.has("info")) {
                    JSONObject jsonObject1 = object.getJSONObject("info");

                    if (jsonObject1.has("movie_image")) {
                        episodeChannels.epPoster = jsonObject1.getString("movie_image");
                    }
                    else
                    {
                        episodeChannels.epPoster = "";
                    }

                    if (jsonObject1.has("releasedate")) {
                        episodeChannels.epAirDate = jsonObject1.getString("releasedate");
                    }
                    else
                    {
                        episodeChannels.epAirDate = "";
                    }

                    if (jsonObject1.has("rating")) {
                        episodeChannels.epRating = jsonObject1.getString("rating");
                    }
                    else
                    {
                        episodeChannels.epRating = "";
                    }

                    if (jsonObject1.has("duration")) {
                        episodeChannels.epDuration = jsonObject1.getString("duration");
                    }
                    else
                    {
                        episodeChannels.epDuration = "";
                    }

                    if (jsonObject1.has("plot")) {
                        episodeChannels.epPlot = jsonObject1.getString("plot");
                    }else
                    {
                        episodeChannels.epPlot = "";
                    }

                }
            }
            catch (Exception e)
            {
                // If "info" is not an object or any detail read fails, all five details are reset
                // to empty, including ones already read successfully.
                episodeChannels.epPoster = "";
                episodeChannels.epAirDate = "";
                episodeChannels.epRating = "";
                episodeChannels.epDuration = "";
                episodeChannels.epPlot = "";
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return episodeChannels;
    }

    public String getEpDuration() {
        return epDuration;
    }

    public void setEpDuration(String epDuration) {
        this.epDuration = epDuration;
    }
}
