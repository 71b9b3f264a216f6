package com.s9h.megatv;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * Hardware addresses of the Wi-Fi and Ethernet interfaces as AA:BB:CC:DD:EE:FF, or null where
 * the interface is missing or the system hides its address.
 */
public class GetWifiAndMacAddress {

    public static String getWifiMacAddress(Context context) {
        return getMacAddress("wlan0");
    }

    public static String getEthernetMacAddress(Context context) {
        return getMacAddress("eth0");
    }

    private static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(interfaceName);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
