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
 * Picks the STB hardware, stored under "stbhwis" in "StbHwPreferences" as "hw17" or "hw26".
 */
public class FragmentHwInfo extends Fragment {

    public FragmentHwInfo() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_choice, container, false);
        final CheckBox p1Checkbox = (CheckBox) rootVw.findViewById(R.id.choice1_checkbox);
        final CheckBox p2Checkbox = (CheckBox) rootVw.findViewById(R.id.choice2_checkbox);
        p1Checkbox.setText("HW 1.7");
        p2Checkbox.setText("HW 2.6");
        final SharedPreferences prefs = getActivity().getSharedPreferences(SettingActivity.stb_hw_Pref, Context.MODE_PRIVATE);
        String option = prefs.getString(SettingActivity.stb_hw_Pref_name, "");
        p1Checkbox.setChecked(option.equals(SettingActivity.stb_hw_17));
        p2Checkbox.setChecked(option.equals(SettingActivity.stb_hw_26));

        // Each box stores its value and leaves the pair with only itself checked.
        p1Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_hw_Pref_name, SettingActivity.stb_hw_17).commit();
                p1Checkbox.setChecked(true);
                p2Checkbox.setChecked(false);
            }
        });
        p2Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(SettingActivity.stb_hw_Pref_name, SettingActivity.stb_hw_26).commit();
                p2Checkbox.setChecked(true);
                p1Checkbox.setChecked(false);
            }
        });
        return rootVw;
    }
}
