package com.s9h.megatv;

/**
 * Picks the STB hardware, stored under "stbhwis" in "StbHwPreferences" as "hw17" or "hw26".
 */
public class FragmentHwInfo extends SettingChoiceFragment {

    public FragmentHwInfo() {
        super(SettingActivity.stb_hw_Pref, SettingActivity.stb_hw_Pref_name, SettingActivity.stb_hw_17, "HW 1.7", SettingActivity.stb_hw_26, "HW 2.6");
    }
}
