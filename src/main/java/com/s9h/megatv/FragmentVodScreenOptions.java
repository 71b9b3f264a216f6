package com.s9h.megatv;

/**
 * Picks the VOD screen style, stored under "vodstyle" in "vodPreferences" as "liststyle" or "gridstyle".
 */
public class FragmentVodScreenOptions extends SettingChoiceFragment {

    public FragmentVodScreenOptions() {
        super(SettingActivity.stb_vod_Pref, SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_list, "List Style", SettingActivity.stb_vod_grid, "Grid Style");
    }
}
