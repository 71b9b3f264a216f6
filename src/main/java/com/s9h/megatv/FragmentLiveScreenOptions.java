/*
 * Chooses the live TV screen style from three options, stored as "tvlivestyle" in the
 * "livetvPreferences" file. The values are "tvsmartstyle", "tvclassicstyle" and "tvgridstyle".
 * onCreateView uses one layout on every device and ticks the box that matches the saved value.
 * Each box's handler saves its own value and unticks the other two, so the boxes act as one
 * choice. onButtonPressed passes a Uri to mListener only when that field is non-null, and onDetach
 * sets the field to null.
 */
package com.s9h.megatv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

public class FragmentLiveScreenOptions extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set to null in onDetach, so the fragment keeps no listener reference after it is detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Puts both strings in the argument Bundle, and onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static FragmentLiveScreenOptions newInstance(String param1, String param2) {
        FragmentLiveScreenOptions fragment = new FragmentLiveScreenOptions();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentLiveScreenOptions() {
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

        // A single layout serves phones, tablets and TVs here.
        View rootView = inflater.inflate(R.layout.fragment_live_screen_options, container, false);
        try {
            // All three lookups are inside the try block. If an id is missing, the exception is
            // printed and the screen is returned without working handlers.
            final CheckBox smartCheckbox = (CheckBox) rootView.findViewById(R.id.smart_checkbox);
            final CheckBox classicCheckbox = (CheckBox) rootView.findViewById(R.id.classic_checkbox);
            final CheckBox gridCheckbox = (CheckBox) rootView.findViewById(R.id.grid_checkbox);

            SharedPreferences prefs1 = getActivity().getSharedPreferences("livetvPreferences",
                    Context.MODE_PRIVATE);
            // With no saved value the default is "", and none of the three boxes starts ticked.
            String infoTextOption = prefs1.getString("tvlivestyle", "");
            // Each string matches at most one branch. For example, a saved "tvgridstyle" ticks
            // only gridCheckbox.
            if (infoTextOption.equals("tvsmartstyle")) {
                smartCheckbox.setChecked(true);
            }
            if (infoTextOption.equals("tvclassicstyle")) {
                classicCheckbox.setChecked(true);
            }if (infoTextOption.equals("tvgridstyle")) {
                gridCheckbox.setChecked(true);
            }

            // The box has already toggled when its listener runs. A second tap on a ticked box
            // unticks it, but the value stays saved as "tvsmartstyle".
            smartCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    SharedPreferences prefs = getActivity().getSharedPreferences("livetvPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tvlivestyle", "tvsmartstyle");
                    // commit() writes synchronously and returns only after the file is updated.
                    editor.commit();

                    // Both other boxes are cleared, because three boxes share one key.
                    if (classicCheckbox.isChecked()) { classicCheckbox.setChecked(false); }
                    if (gridCheckbox.isChecked()) { gridCheckbox.setChecked(false); }

                }
            });

            classicCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {


                    SharedPreferences prefs = getActivity().getSharedPreferences("livetvPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tvlivestyle", "tvclassicstyle");
                    editor.commit();

                    if (smartCheckbox.isChecked()) { smartCheckbox.setChecked(false); }
                    if (gridCheckbox.isChecked()) { gridCheckbox.setChecked(false); }
                }
            });
            gridCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {



                    SharedPreferences prefs = getActivity().getSharedPreferences("livetvPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tvlivestyle", "tvgridstyle");
                    editor.commit();

                    // The same rule applies here: choosing grid clears both the smart and the
                    // classic box.
                    if (smartCheckbox.isChecked()) { smartCheckbox.setChecked(false); }
                    if (classicCheckbox.isChecked()) { classicCheckbox.setChecked(false); }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return  rootView;
    }

    /**
     * Does nothing while mListener is null. Otherwise it passes the Uri through unchanged.
     */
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

    /**
     * Callback type for a Uri sent from this fragment to its listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
