/*
 * Builds one node of a VOD file tree from JSON and links it to the given parent node. Each field
 * is copied only when its key exists, so absent strings stay null and absent flags stay false;
 * is_season, is_episode and is_file mark what kind of node it is. The vodFileList child list
 * starts empty, and nothing here fills it.
 */
package com.s9h.megatv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VodFile {
    public String name;
    public String video_id;
    public String id;
    public String series_id;
    public String series_name;
    public String series_number;
    public String season_id;
    public String season_name;
    public String protocol;
    public String url;
    public String cmd;
    public String tmp_link_type;
    /**
     * Whatever node the caller passed in, possibly null.
     */
    public VodFile parent;
    public List<VodFile> vodFileList = new ArrayList<VodFile>();
    public boolean is_season;
    public boolean is_episode;
    public boolean is_file;


    public static VodFile fromJSON(String appendToName, JSONObject jsonObject, VodFile parent) {
        VodFile file = null;
        try {
            file = new VodFile();
            file.parent = parent;
            // The prefix is joined directly, so appendToName "S1 " with name "E2" gives "S1 E2".
            // Without a name key the prefix is dropped and name stays null.
            if (jsonObject.has("name"))
                file.name = appendToName + jsonObject.getString("name");

            if (jsonObject.has("video_id"))
                file.video_id = jsonObject.getString("video_id");

            if (jsonObject.has("id"))
                file.id = jsonObject.getString("id");

            if (jsonObject.has("series_id"))
                file.series_id = jsonObject.getString("series_id");

            if (jsonObject.has("series_name"))
                file.series_name = jsonObject.getString("series_name");

            if (jsonObject.has("series_number"))
                file.series_number = jsonObject.getString("series_number");

            if (jsonObject.has("season_id"))
                file.season_id = jsonObject.getString("season_id");

            if (jsonObject.has("season_name"))
                file.season_name = jsonObject.getString("season_name");

            if (jsonObject.has("protocol"))
                file.protocol = jsonObject.getString("protocol");

            if (jsonObject.has("url"))
                file.url = jsonObject.getString("url");

            if (jsonObject.has("cmd"))
                file.cmd = jsonObject.getString("cmd");

            if (jsonObject.has("tmp_link_type"))
                file.tmp_link_type = jsonObject.getString("tmp_link_type");

            // getBoolean throws for a value that org.json cannot read as a boolean, and the catch
            // turns that into a null result for the whole node.
            if (jsonObject.has("is_season"))
                file.is_season = jsonObject.getBoolean("is_season");
            if (jsonObject.has("is_episode"))
                file.is_episode = jsonObject.getBoolean("is_episode");
            if (jsonObject.has("is_file"))
                file.is_file = jsonObject.getBoolean("is_file");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }
}
