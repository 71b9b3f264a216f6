/*
 * Gives concrete settings pages a two-option screen. Subclasses pass the preferences file, the
 * key, and a stored value and a label for each box through the constructor. onCreateView checks
 * the box whose value matches the saved string, or neither box when the saved string matches
 * neither value. Each click writes its value and unchecks the other box, so the pair acts like
 * radio buttons.
 */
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
 * A settings page of two check boxes that stores the chosen one's value under one preference.
 */
public abstract class SettingChoiceFragment extends Fragment {
    /**
     * Final and set only by the constructor, so each page instance always edits the same key in
     * the same file.
     */
    private final String prefFile, prefName, value1, label1, value2, label2;

    /**
     * The constructor is package-private, so subclasses have to live in this package.
     */
    SettingChoiceFragment(String prefFile, String prefName, String value1, String label1, String value2, String label2) {
        this.prefFile = prefFile;
        this.prefName = prefName;
        this.value1 = value1;
        this.label1 = label1;
        this.value2 = value2;
        this.label2 = label2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_choice, container, false);
        final CheckBox p1Checkbox = (CheckBox) rootVw.findViewById(R.id.choice1_checkbox);
        final CheckBox p2Checkbox = (CheckBox) rootVw.findViewById(R.id.choice2_checkbox);
        p1Checkbox.setText(label1);
        p2Checkbox.setText(label2);
        final SharedPreferences prefs = getActivity().getSharedPreferences(prefFile, Context.MODE_PRIVATE);
        // With no saved choice, neither box starts checked.
        String option = prefs.getString(prefName, "");
        p1Checkbox.setChecked(option.equals(value1));
        p2Checkbox.setChecked(option.equals(value2));

        // Each box stores its value and leaves the pair with only itself checked.
        p1Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // commit() writes synchronously, so the choice is on disk before the boxes change.
                prefs.edit().putString(prefName, value1).commit();
                // Clicking a box that is already checked would toggle it off, so it is set back to
                // checked; after any click exactly one box is checked.
                p1Checkbox.setChecked(true);
                p2Checkbox.setChecked(false);
            }
        });
        p2Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                prefs.edit().putString(prefName, value2).commit();
                p2Checkbox.setChecked(true);
                p1Checkbox.setChecked(false);
            }
        });
        return rootVw;
    }
}
