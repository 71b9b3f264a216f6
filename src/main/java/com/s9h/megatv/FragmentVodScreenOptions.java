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
 * Picks the VOD screen style, stored under "vodstyle" in "vodPreferences" as "liststyle" or "gridstyle".
 */
public class FragmentVodScreenOptions extends Fragment {

    public FragmentVodScreenOptions() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_choice, container, false);
        final CheckBox p1Checkbox = (CheckBox) rootVw.findViewById(R.id.choice1_checkbox);
        final CheckBox p2Checkbox = (CheckBox) rootVw.findViewById(R.id.choice2_checkbox);
        p1Checkbox.setText("List Style");
        p2Checkbox.setText("Grid Style");
        final SharedPreferences prefs = getActivity().getSharedPreferences(SettingActivity.stb_vod_Pref, Context.MODE_PRIVATE);
        String option = prefs.getString(SettingActivity.stb_vod_Pref_name, "");
        p1Checkbox.setChecked(option.equals(SettingActivity.stb_vod_list));
        p2Checkbox.setChecked(option.equals(SettingActivity.stb_vod_grid));

        // Each box stores its value and leaves the pair with only itself checked.
        p1Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_list).commit();
                p1Checkbox.setChecked(true);
                p2Checkbox.setChecked(false);
            }
        });
        p2Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_vod_Pref_name, SettingActivity.stb_vod_grid).commit();
                p2Checkbox.setChecked(true);
                p1Checkbox.setChecked(false);
            }
        });
        return rootVw;
    }
}
