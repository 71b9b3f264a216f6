/*
 * Fills the shared setting-action layout with a short message and one button. All of the category
 * work is left to HideCatActivity, which the button starts, and this fragment keeps no state of
 * its own.
 */
package com.s9h.megatv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Settings page for hiding categories: opens HideCatActivity, which does the job.
 */
public class HideCatFragment extends Fragment {

    /**
     * An empty public constructor lets the framework recreate the fragment.
     */
    public HideCatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setting_message and setting_action_button belong to the layout shared with the other
        // action pages.
        View rootVw = inflater.inflate(R.layout.fragment_setting_action, container, false);
        ((TextView) rootVw.findViewById(R.id.setting_message)).setText("Choose which live, VOD and series categories are shown.");
        Button manageButton = (Button) rootVw.findViewById(R.id.setting_action_button);
        manageButton.setText("Manage Categories");
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the activity with no extras and expects no result back.
                startActivity(new Intent(getActivity(), HideCatActivity.class));
            }
        });
        return rootVw;
    }
}
