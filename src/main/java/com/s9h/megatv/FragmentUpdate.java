/*
 * Shows the running version and, on button press, sends a Volley GET to Constants.updateUrl with
 * the version appended. The response listener either reports that there is no update or reads the
 * apk URL and opens a dialog whose Update button passes that URL to SettingActivity.installUpdate.
 * The request queue is made on the first check, reused for later checks, and stopped in onDestroy.
 */
package com.s9h.megatv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * Asks the update endpoint about the current version. It answers "[]" when there is nothing
 * newer, or {"file": apkUrl}, which SettingActivity then downloads and installs.
 */
public class FragmentUpdate extends Fragment {

    /**
     * Kept as a field so the response and error callbacks can write their status into it.
     */
    TextView messageTv;
    /**
     * Null until the first check and set back to null in onDestroy.
     */
    private RequestQueue requestQueue;

    public FragmentUpdate() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_action, container, false);
        messageTv = (TextView) rootVw.findViewById(R.id.setting_message);
        messageTv.setText("Current Application Version: " + Constants.softwareVersion);
        Button checkButton = (Button) rootVw.findViewById(R.id.setting_action_button);
        checkButton.setText("Check For Updates");
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version string is appended to the base URL as it is, with no separator added
                // here.
                fetchUpdateInfo(Constants.updateUrl + Constants.softwareVersion);
            }
        });
        return rootVw;
    }

    private void fetchUpdateInfo(String url) {
        StringRequest updateRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Trimming lets whitespace or a trailing newline around "[]" still count
                        // as no update.
                        if (response.trim().equals("[]")) {
                            messageTv.setText("No Update Available...");
                            return;
                        }
                        try {
                            // Final so the dialog's click listener can capture it. A reply that is
                            // not JSON or has no "file" key throws here and is caught below, so no
                            // dialog appears.
                            final String updateApkUrl = new JSONObject(response).getString("file");
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n")
                                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                        // This cast requires the fragment to be hosted by
                                        // SettingActivity.
                                        public void onClick(DialogInterface dialog, int id) {
                                            ((SettingActivity) getActivity()).installUpdate(updateApkUrl);
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .show();
                        } catch (Exception e) {
                            // A parse failure is only logged and the message text stays as it was.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures end here instead of in the response listener.
                        messageTv.setText("Unable to check for updates. Please try again.");
                    }
                });
        // The queue is built on the first click and the same queue serves later clicks.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(updateRequest);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping halts the queue's dispatch threads, and clearing the field keeps a stopped
            // queue from being reused.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
