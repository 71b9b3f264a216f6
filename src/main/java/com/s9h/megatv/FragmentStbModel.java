package com.s9h.megatv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

/**
 * Picks the STB model, stored under "stbmodelis" in "Preferences" as "mag250" or "mag254".
 */
public class FragmentStbModel extends Fragment {

    public FragmentStbModel() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_choice, container, false);
        final CheckBox p1Checkbox = (CheckBox) rootVw.findViewById(R.id.choice1_checkbox);
        final CheckBox p2Checkbox = (CheckBox) rootVw.findViewById(R.id.choice2_checkbox);
        p1Checkbox.setText("MAG 250");
        p2Checkbox.setText("MAG 254");
        final SharedPreferences prefs = getActivity().getSharedPreferences(SettingActivity.stb_model_Pref, Context.MODE_PRIVATE);
        String option = prefs.getString(SettingActivity.stb_model_Pref_name, "");
        p1Checkbox.setChecked(option.equals(SettingActivity.stb_mag_250));
        p2Checkbox.setChecked(option.equals(SettingActivity.stb_mag_254));

        // Each box stores its value and leaves the pair with only itself checked.
        p1Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_model_Pref_name, SettingActivity.stb_mag_250).commit();
                p1Checkbox.setChecked(true);
                p2Checkbox.setChecked(false);
            }
        });
        p2Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_model_Pref_name, SettingActivity.stb_mag_254).commit();
                p2Checkbox.setChecked(true);
                p1Checkbox.setChecked(false);
            }
        });
        return rootVw;
    }
}
