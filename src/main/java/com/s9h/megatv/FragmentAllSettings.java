package com.s9h.megatv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Buttons for the live, VOD and main screen options, the STB model and the STB hardware. Their
 * clicks go to SettingActivity's onClick, which shows the matching page.
 */
public class FragmentAllSettings extends Fragment {

    public FragmentAllSettings() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_all_settings, container, false);
        int[] buttonIds = {R.id.live_options_tv, R.id.vod_options_tv, R.id.main_screen_options_tv, R.id.stbmodel_tv, R.id.stbhw_tv};
        for (int id : buttonIds) {
            rootVw.findViewById(id).setOnClickListener((View.OnClickListener) getActivity());
        }
        return rootVw;
    }
}
