package com.s9h.megatv;

/**
 * Picks the STB model, stored under "stbmodelis" in "Preferences" as "mag250" or "mag254".
 */
public class FragmentStbModel extends SettingChoiceFragment {

    public FragmentStbModel() {
        super(SettingActivity.stb_model_Pref, SettingActivity.stb_model_Pref_name, SettingActivity.stb_mag_250, "MAG 250", SettingActivity.stb_mag_254, "MAG 254");
    }
}
