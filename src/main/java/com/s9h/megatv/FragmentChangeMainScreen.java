/*
 * Lets the user choose one of two main-screen styles, stored as the "stbmainscreen" value in the
 * "MainScreenPreferences" file. The first checkbox stands for "stbmainscreenitalic" and the second
 * for "stbmainscreengrid". onCreateView ticks the box that matches the saved value. Each box's
 * click handler saves its own value, shows a restart notice and unticks the other box, so the pair
 * acts like radio buttons.
 */
package com.s9h.megatv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentChangeMainScreen extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * The arguments go into the fragment's Bundle, and onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static FragmentChangeMainScreen newInstance(String param1, String param2) {
        FragmentChangeMainScreen fragment = new FragmentChangeMainScreen();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentChangeMainScreen() {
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
        // The same layout is used on every device; this screen has no TV or tablet variant.
        View rootVw = inflater.inflate(R.layout.fragment_change_main_screen,container,false);
        try
        {
            // Both lookups and all listener setup are inside the try block. If either id is
            // missing, the exception is printed and the screen is returned with both boxes inert.
            final CheckBox p1Checkbox = (CheckBox) rootVw.findViewById(R.id.p1_checkbox);
            final CheckBox p2Checkbox = (CheckBox) rootVw.findViewById(R.id.p2_checkbox);
            SharedPreferences prefs = getActivity().getSharedPreferences("MainScreenPreferences",
                    Context.MODE_PRIVATE);

            // Defaults to "" when nothing has been saved. That value, or any value other than the
            // two known ones, leaves both boxes unticked.
            String infoTextOption23 = prefs.getString("stbmainscreen", "");

            if (infoTextOption23.equals("stbmainscreenitalic")) {
                p1Checkbox.setChecked(true);
            } if (infoTextOption23.equals("stbmainscreengrid")) {
                p2Checkbox.setChecked(true);
            }

            // A CheckBox toggles itself before its click listener runs. So tapping a box that is
            // already ticked unticks it, while the saved value stays the same.
            p1Checkbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {

                    SharedPreferences prefs = getActivity().getSharedPreferences("MainScreenPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // commit() writes synchronously, so the new value is on disk before the toast
                    // shows. Nothing on this screen applies the style itself.
                    editor.putString("stbmainscreen", "stbmainscreenitalic");
                    editor.commit();
                    Toast.makeText(getActivity(), "Please Restart Your Application To Apply Changes. ", Toast.LENGTH_LONG).show();
                    // Unticking the other box keeps the display in line with the single stored
                    // value.
                    if (p2Checkbox.isChecked()) {
                        p2Checkbox.setChecked(false);
                    }
                }
            });

            p2Checkbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {

                    SharedPreferences prefs = getActivity().getSharedPreferences("MainScreenPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stbmainscreen", "stbmainscreengrid");
                    editor.commit();
                    Toast.makeText(getActivity(), "Please Restart Your Application To Apply Changes. ", Toast.LENGTH_LONG).show();
                    if (p1Checkbox.isChecked()) { p1Checkbox.setChecked(false); }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  rootVw;
    }
}
