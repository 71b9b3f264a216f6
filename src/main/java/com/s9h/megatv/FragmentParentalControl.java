/*
 * Lets the user change the parental password after entering the current one. onCreateView inflates
 * a TV, tablet or phone layout, and parentalControl wires the send button on it. The button
 * handler checks that both fields are filled and compares the current entry with
 * Constants.parentPasswordIs. On a match it saves the trimmed new password to preferences and to
 * Constants. When a Stalker portal session exists, it starts sendParentPassInfoTask, which sends
 * the change off the main thread and on a usable reply calls StalkerProtocol.setParentPassword and
 * shows a toast.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class FragmentParentalControl extends Fragment {
    /**
     * Re-read from R.bool.isTablet each time the view is created. It only matters when the device
     * is not treated as a TV.
     */
    boolean tabletSize;
    /**
     * Filled from the default display. Only densityDpi is used, for the TV check.
     */
    DisplayMetrics metrics;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public static FragmentParentalControl newInstance(String param1, String param2) {
        FragmentParentalControl fragment = new FragmentParentalControl();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentParentalControl() {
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

        // The TV check runs first, then isTablet; the phone layout is the fallback.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        View rootView = null;

        if (HomeActivity.isItSmartTv((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi)) {
            rootView = inflater.inflate(R.layout.fragment_parental_control_tv, container, false);
        }else if (tabletSize) {
            rootView = inflater.inflate(R.layout.fragment_parental_control, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_parental_control_mobile, container, false);
        }


        // This must run after inflation, because the handler looks up its fields in this view.
        parentalControl(rootView);
        return  rootView;
    }

    /**
     * All lookups are inside the try block. A layout without one of these ids leaves the button
     * unwired, and the exception is only printed.
     */
    private void parentalControl(View rootVw) {
        try {
            final EditText parentPassET = rootVw.findViewById(R.id.parent_pass_et);
            final EditText newPassET = rootVw.findViewById(R.id.new_pass_et);

            Button sendButton = rootVw.findViewById(R.id.req_send_button);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields must be non-empty. A new password of only spaces is treated as
                    // empty, since it is saved after trim().
                    if (!parentPassET.getText().toString().equals("") && !parentPassET.getText().toString().isEmpty()
                            && !newPassET.getText().toString().equals("") && !newPassET.getText().toString().trim().isEmpty()) {
                        // The typed current password is compared exactly, without trim. If the
                        // stored value is "1234", typing "1234 " fails, while a new entry " 5678 "
                        // is saved as "5678".
                        if (parentPassET.getText().toString().equals(Constants.parentPasswordIs)){
                            SharedPreferences prefs = getActivity().getSharedPreferences("Preferences",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The new password is saved as "portalpass" in "Preferences". It is
                            // also copied into Constants.parentPasswordIs, so a second change in
                            // the same session checks against it. Signed in to a Stalker portal,
                            // the portal is told too; its success sets the Stalker screens' PIN
                            // and shows a message.
                            editor.putString("portalpass", newPassET.getText().toString().trim());
                            editor.commit();
                            Constants.parentPasswordIs = newPassET.getText().toString().trim();
                            if (Constants.checkStalkerOrM3U.equals(Constants.STALKER) && StalkerThread.getAuth() != null) {
                                // The task gets three arguments: the typed old password, then the
                                // new password twice. doInBackground passes them in that order to
                                // StalkerProtocol.sendParentPassInfo.
                                new sendParentPassInfoTask().execute(parentPassET.getText().toString(), Constants.parentPasswordIs, Constants.parentPasswordIs);
                            }
                        }else {
                            // On a mismatch nothing is saved and nothing is sent to the portal.
                            Toast.makeText(getActivity(), "Please enter correct parent password", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Shown when either field is blank, as tested in the condition above.
                        Toast.makeText(getActivity(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the Uri on only when mListener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting mListener to null means the fragment keeps no listener reference after it leaves
        // its activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * An inner class, so onPostExecute can call getActivity() on the enclosing fragment.
     * doInBackground runs on a worker thread and onPostExecute runs afterwards on the main thread.
     */
    public class sendParentPassInfoTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground from the second argument. It is read later in onPostExecute, which
         * AsyncTask runs after doInBackground finishes.
         */
        String newPass = "";
        @Override
        protected String doInBackground(String... arg0) {
            try {
                newPass = arg0[1];
                // Reads the portal's MAC, host and auth from StalkerThread at the time the task
                // runs. Any exception turns into the "" returned below.
                return StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), arg0[0], arg0[1], arg0[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            // A reply counts as success only if it is non-null, non-empty and not exactly "error".
            // For example, the "" returned after a caught exception changes nothing and shows no
            // message.
            if (result != null && !result.isEmpty() && !result.equals("error")) {
                StalkerProtocol.setParentPassword(newPass);
                // The fragment may be detached by the time the reply arrives. The password is
                // still passed to StalkerProtocol, but the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Password Successfully changed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
