package com.s9h.megatv;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;
import java.util.Vector;

/**
 * The MAC addresses the box identifies itself with to portals.
 */
public class NetworkUtility {

    /**
     * Never empty: the Ethernet MAC, then the Wi-Fi MAC, as far as the system shows them. When
     * it shows neither, a MAG-style 00:1A:79 address made from the device's ANDROID_ID, so it
     * stays the same across runs.
     */
    public static String[] getMacAddresses(Context context) {
        Vector<String> macs = new Vector<>();
        String eth = GetWifiAndMacAddress.getEthernetMacAddress(context);
        String wifi = GetWifiAndMacAddress.getWifiMacAddress(context);
        if (eth != null && !eth.isEmpty()) {
            macs.add(eth);
        }
        if (wifi != null && !wifi.isEmpty() && !macs.contains(wifi)) {
            macs.add(wifi);
        }
        if (macs.isEmpty()) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            int h = String.valueOf(id).hashCode();
            macs.add(String.format(Locale.US, "00:1A:79:%02X:%02X:%02X", (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF));
        }
        return macs.toArray(new String[0]);
    }
}
