/*
 * Picks one of three player-settings layouts for the device, then wires two checkboxes that store
 * the chosen video player in the "playerPreferences" shared preferences under the key "appplayer".
 * onCreateView reads the saved value to pre-check a box. Each box's click writes its own value and
 * unchecks the other, so after any click at most one box is checked. newInstance packs two strings
 * into the argument bundle that onCreate reads back, and onButtonPressed forwards a Uri to
 * mListener only while it is set; onDetach clears it.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

public class VideoPlayerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    DisplayMetrics metrics;

    boolean tabletSize;

    private OnFragmentInteractionListener mListener;

    public static VideoPlayerFragment newInstance(String param1, String param2) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoPlayerFragment() {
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
        View view;
        // tabletSize comes from a boolean resource, so its value depends on which resource
        // qualifiers match the device.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // The smart-TV test runs first, so a device that passes it gets the TV layout even when
        // tabletSize is true; only devices that fail it fall through to the tablet or mobile
        // layout.
        if (HomeActivity.isItSmartTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_video_player_tv, container, false);
        } else if (tabletSize) {
            view = inflater.inflate(R.layout.fragment_video_player, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_video_player_mobile, container, false);
        }
        // Any exception while wiring the boxes, for instance from a layout that lacks one of the
        // checkbox ids, is printed, and the inflated view is still returned without listeners.
        try {
            final CheckBox androidPlayerBox = (CheckBox) view.findViewById(R.id.android_player_checkbox);
        final CheckBox vlcPlayerBox = (CheckBox) view.findViewById(R.id.vlc_player_checkbox);
            final SharedPreferences appPrefs = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);

        // The empty default matches neither value below, so with nothing saved both boxes start
        // unchecked.
        String player = appPrefs.getString("appplayer", "");

            // The stored value "vodvlcplayer" checks androidPlayerBox and "vodexoplayer" checks
            // vlcPlayerBox, matching what each box's click listener writes.
            if (player.equals("vodvlcplayer")) {
            androidPlayerBox.setChecked(true);
        }

            if (player.equals("vodexoplayer")) {
            vlcPlayerBox.setChecked(true);
        }


            androidPlayerBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences appPrefs = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
                    appPrefsEditor.putString("appplayer", "vodvlcplayer");
                    // commit writes synchronously, so the choice is stored before the handler
                    // returns; the value is written on every click, including a click that
                    // unchecks this box.
                    appPrefsEditor.commit();

                    // Unchecking the other box keeps the pair exclusive after a click.
                    if (vlcPlayerBox.isChecked()) {
                        vlcPlayerBox.setChecked(false);
                    }


                }
            });


            vlcPlayerBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences appPrefs = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
                    appPrefsEditor.putString("appplayer", "vodexoplayer");
                    appPrefsEditor.commit();

                    if (androidPlayerBox.isChecked()) {
                        androidPlayerBox.setChecked(false);
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
