/*
 * Shows the account screen: it picks one of three layouts from a smart-TV check and a tablet
 * resource flag, then looks for a stored username in the "loginauthprefs" preferences. When a
 * username is there, it shows the saved registration and expiry values and a logout button.
 * Otherwise it shows only a message. Pressing the button erases "loginauthprefs" and asks the
 * hosting SettingActivity to restart the app.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class LogoutFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings and under which onCreate reads them
     * back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    DisplayMetrics metrics;
    boolean tabletSize;

    TextView regDateTv;
    TextView expiryDateTv;
    Button loginLogoutBtn;
    TextView loginMessageTv;

    public LogoutFragment() {
    }

    /**
     * Puts the values in the arguments bundle rather than in fields, because the framework keeps
     * arguments when it recreates the fragment.
     */
    public static LogoutFragment newInstance(String param1, String param2) {
        LogoutFragment fragment = new LogoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the public constructor and
        // setArguments was never called, so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // The value comes from resources, so it can differ by resource qualifier such as screen
        // size.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        // Fills metrics from the default display, because the smart-TV check below needs
        // densityDpi.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The TV check wins over the tablet flag, so a device where both hold still gets
        // fragment_logout_tv.
        boolean smartTV = HomeActivity.isItSmartTv((UiModeManager)getActivity().getSystemService(Context.UI_MODE_SERVICE),metrics.densityDpi);
        if(smartTV){
            view = inflater.inflate(R.layout.fragment_logout_tv, container, false);
        } else {
            if(tabletSize){
                view = inflater.inflate(R.layout.fragment_logout, container, false);
            }
            else{
                view = inflater.inflate(R.layout.fragment_logout_mobile, container, false);

            }
        }

        // Each of the three layouts must define these ids, because the setVisibility calls below
        // dereference them without a null check.
        regDateTv = (TextView) view.findViewById(R.id.reg_date);
        expiryDateTv = (TextView) view.findViewById(R.id.expiry_date);
        loginLogoutBtn = (Button) view.findViewById(R.id.login_logout_btn);
        loginMessageTv = (TextView) view.findViewById(R.id.login_message);

        // Everything is hidden first, so only the branch below decides what becomes visible.
        loginLogoutBtn.setVisibility(View.GONE);
        loginMessageTv.setVisibility(View.GONE);
        regDateTv.setVisibility(View.GONE);
        expiryDateTv.setVisibility(View.GONE);

        final SharedPreferences prefUsername = getActivity().getSharedPreferences(
                "loginauthprefs", Context.MODE_PRIVATE);
        // "no" is the default when the key is missing, so a stored value equal to "no" is treated
        // the same as no login.
        String usernamePref = prefUsername.getString("usernameauth", "no");

        if(!usernamePref.equals("no")){
            loginLogoutBtn.setVisibility(View.VISIBLE);
            loginMessageTv.setVisibility(View.GONE);

            regDateTv.setVisibility(View.VISIBLE);
            expiryDateTv.setVisibility(View.VISIBLE);

            // The registration and expiry values come from two different preference files under
            // the same key, Constants.ServerName, and each falls back to "n/a".
            SharedPreferences prefRegDate = getActivity().getSharedPreferences(
                    "M3URegPreferences", Context.MODE_PRIVATE);
            String savedRegDate = prefRegDate.getString(Constants.ServerName, "n/a");
            regDateTv.setText("" + savedRegDate);

            SharedPreferences prefExpiryDate = getActivity().getSharedPreferences(
                    "M3UPreferences", Context.MODE_PRIVATE);
            String savedExpiryDate = prefExpiryDate.getString(Constants.ServerName, "n/a");
            expiryDateTv.setText("" + savedExpiryDate);

        }else{
            loginLogoutBtn.setVisibility(View.GONE);
            loginMessageTv.setVisibility(View.VISIBLE);
        }

        loginLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // clear() removes every key in "loginauthprefs", not only the username, and
                    // apply() updates memory at once but writes to disk in the background.
                    final SharedPreferences preferencesUsername = getActivity().getSharedPreferences("loginauthprefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferencesUsername.edit();
                    editor.clear();
                    editor.apply();

                    // The cast requires the host to be SettingActivity. A ClassCastException, or a
                    // null activity, is caught below and only printed.
                    SettingActivity settingActivity = (SettingActivity) getActivity();
                    settingActivity.doApplicationRestartPlease();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        return view;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
