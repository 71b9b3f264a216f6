/*
 * Uses the shared setting-action layout for one message and one button. The click handler walks
 * the activity's cache directory, removes each entry depth first through deleteFile, and then
 * shows a toast.
 */
package com.s9h.megatv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Deletes everything in the app's cache directory.
 */
public class FragmentClearCache extends Fragment {

    public FragmentClearCache() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_action, container, false);
        ((TextView) rootVw.findViewById(R.id.setting_message)).setText("Clear the application cache.");
        Button clearButton = (Button) rootVw.findViewById(R.id.setting_action_button);
        clearButton.setText("Clear Cache");
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listFiles returns null when the directory cannot be listed, and then nothing is
                // deleted.
                File[] files = getActivity().getCacheDir().listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file);
                    }
                }
                // The toast shows after the loop whatever each delete returned.
                Toast.makeText(getActivity(), "Cache Cleared", Toast.LENGTH_SHORT).show();
            }
        });
        return rootVw;
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a directory that
     * still has contents. For a plain file, listFiles returns null and only the file itself is
     * deleted.
     */
    private void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
