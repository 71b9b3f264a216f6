package com.s9h.megatv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The default settings page: the network connection type and the box MAC address.
 */
public class FragmentWifi extends Fragment {

    public FragmentWifi() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootVw = inflater.inflate(R.layout.fragment_setting_action, container, false);
        rootVw.findViewById(R.id.setting_action_button).setVisibility(View.GONE);
        // Any status other than "wifi" or "eth", ignoring case, means no connection.
        String status = NetworkUtil.getConnectivityStatusString(getActivity());
        String type = status.equalsIgnoreCase("wifi") ? "WiFi" : status.equalsIgnoreCase("eth") ? "Ethernet" : "Not Connected";
        ((TextView) rootVw.findViewById(R.id.setting_message)).setText("Connection Type: " + type
                + "\nMAC: " + NetworkUtility.getMacAddresses(getActivity())[0]);
        return rootVw;
    }
}
