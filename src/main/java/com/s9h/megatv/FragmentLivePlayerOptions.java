/*
 * Chooses which player live streams use, stored as "liveappplayer" in the "liveplayerPreferences"
 * file. The value is "liveandroidplayer" for the first checkbox and "liveexoplayer" for the
 * second. onCreateView inflates a TV, tablet or phone layout, ticks the box that matches the saved
 * value and gives each box a handler. The handler saves that box's value and unticks the other
 * box, with no message shown.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

public class FragmentLivePlayerOptions extends Fragment {
    /**
     * Re-read from R.bool.isTablet on each onCreateView call. It decides between the tablet and
     * phone layouts once the TV check fails.
     */
    boolean tabletSize;
    /**
     * Filled from the default display. Its densityDpi is passed to HomeActivity.isItSmartTv.
     */
    DisplayMetrics metrics;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Stores both strings as fragment arguments, which onCreate copies into mParam1 and mParam2.
     */
    public static FragmentLivePlayerOptions newInstance(String param1, String param2) {
        FragmentLivePlayerOptions fragment = new FragmentLivePlayerOptions();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentLivePlayerOptions() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order of the checks matters. A TV gets the TV layout even on a device flagged as a
        // tablet. Otherwise isTablet chooses between the tablet and phone layouts.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View rootView = null;

        if (HomeActivity.isItSmartTv((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi)) {
            rootView = inflater.inflate(R.layout.fragment_live_player_options_tv, container, false);
        }else if (tabletSize) {
            rootView = inflater.inflate(R.layout.fragment_live_player_options, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_live_player_options_mobile, container, false);
        }

        try {
            // A missing id gives null here, and the exception it later causes is caught below. The
            // view is then returned with the boxes left unwired.
            final CheckBox androidCheckbox = (CheckBox) rootView.findViewById(R.id.android_player_checkbox);
            final CheckBox exoCheckbox = (CheckBox) rootView.findViewById(R.id.exo_player_checkbox);

            SharedPreferences prefs1 = getActivity().getSharedPreferences("liveplayerPreferences",
                    Context.MODE_PRIVATE);
            // An empty default means that on first use neither box is ticked.
            String infoTextOption = prefs1.getString("liveappplayer", "");
            // These are two separate if statements, but a value can equal at most one of the
            // strings, so at most one box starts ticked.
            if (infoTextOption.equals("liveandroidplayer")) {
                androidCheckbox.setChecked(true);
            }if (infoTextOption.equals("liveexoplayer")) {
                exoCheckbox.setChecked(true);
            }

            // The box has already toggled when this runs. Tapping a ticked box unticks it, but the
            // value is still saved as "liveandroidplayer".
            androidCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("liveappplayer", "liveandroidplayer");
                    // commit() blocks until the value is written, so a player screen opened right
                    // afterwards reads the new value.
                    editor.commit();

                    // Unticking the other box keeps at most one box ticked, which matches the
                    // single stored key.
                    if (exoCheckbox.isChecked()) { exoCheckbox.setChecked(false); }

                }
            });

            exoCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {


                        SharedPreferences prefs = getActivity().getSharedPreferences("liveplayerPreferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("liveappplayer", "liveexoplayer");
                        editor.commit();

                        if (androidCheckbox.isChecked()) { androidCheckbox.setChecked(false); }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  rootView;
    }
}
