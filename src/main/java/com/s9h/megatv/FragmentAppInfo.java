/*
 * Shows the app's version name and code and the device's Wi-Fi and Ethernet MAC addresses in one
 * of three layouts. onCreateView picks the TV layout first when HomeActivity.isItSmartTv reports a
 * TV for the display density, then the tablet layout when the isTablet resource is true, and
 * otherwise the phone layout. The listener interface lets a host activity receive the URIs passed
 * to onButtonPressed, and onDetach drops that reference.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragmentAppInfo extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read from the arguments bundle in onCreate.
     */
    private String mParam1;
    private String mParam2;
    boolean tabletSize;
    DisplayMetrics metrics;

    private OnFragmentInteractionListener mListener;

    public FragmentAppInfo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentAppInfo.
     */
    public static FragmentAppInfo newInstance(String param1, String param2) {
        // Arguments survive when the system re-creates the fragment, unlike constructor
        // parameters, which is also why the empty public constructor must exist.
        FragmentAppInfo fragment = new FragmentAppInfo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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

        // isTablet is a boolean resource, so its value follows the resource qualifiers of the
        // current configuration.
        tabletSize = getResources().getBoolean(R.bool.isTablet);

        metrics = new DisplayMetrics();
        // Only densityDpi from these metrics is used, as input to the TV check.
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);

        View v;
        // The order matters: a TV that also matches isTablet still gets the TV layout.
        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi)) {
             v = inflater.inflate(R.layout.fragment_app_info_tv, container, false);
        } else if (tabletSize) {
            // Inflate the layout for this fragment
            v = inflater.inflate(R.layout.fragment_app_info, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_app_info_mobile, container, false);
        }

        try {
            // Any exception in this block, including a view id that the chosen layout lacks, skips
            // the rest of the text filling.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionname = pInfo.versionName;
            int versioncode = pInfo.versionCode;
            TextView tv = (TextView) v.findViewById(R.id.app_version);
            TextView tvCode = (TextView) v.findViewById(R.id.app_versioncode);
            TextView tvInfo = (TextView) v.findViewById(R.id.appversioninfo);
            tv.setText(versionname+"");
            tvCode.setText(versioncode+"");
            tvInfo.setText("Current Application Version: "+versionname);

            TextView tvMac1 = (TextView) v.findViewById(R.id.app_mac1);
            TextView tvMac2 = (TextView) v.findViewById(R.id.app_mac2);

            try {
                // Each address is looked up again for the null check, the empty check and the
                // display; a null or empty address shows a placeholder, and a failure in the Wi-Fi
                // lookup also skips the Ethernet one, because both share one catch.
                if (GetWifiAndMacAddress.getWifiMacAddress(getActivity()) != null && !GetWifiAndMacAddress.getWifiMacAddress(getActivity()).isEmpty()) {
                    tvMac1.setText(GetWifiAndMacAddress.getWifiMacAddress(getActivity())+"");
                } else {
                    tvMac1.setText("No Mac Id Available! ");
                }

                if (GetWifiAndMacAddress.getEthernetMacAddress(getActivity()) != null && !GetWifiAndMacAddress.getEthernetMacAddress(getActivity()).isEmpty()) {
                    tvMac2.setText(GetWifiAndMacAddress.getEthernetMacAddress(getActivity())+"");
                } else {
                    tvMac2.setText("No Mac Id Available! ");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // version info unavailable; the layout is returned as is
        }

        return v;
    }

    /**
     * Forwards only when a listener is set; with none, the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from calling into an activity it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives whatever URI onButtonPressed is given.
         */
        void onFragmentInteraction(Uri uri);
    }
}
