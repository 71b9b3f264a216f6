/*
 * Checks the word NetworkUtil gives for each active network type and for no network, and that
 * NetworkUtility's first address has MAC form. The shadow ConnectivityManager's active network is
 * replaced before each call, so each assertion sees only the type set just before it.
 */
package com.s9h.megatv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void connectivityWordsAndMac() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // types and words are paired by index: Wi-Fi gives wifi, Ethernet gives eth and mobile
        // gives mobile.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE};
        String[] words = {"wifi", "eth", "mobile"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(words[i], NetworkUtil.getConnectivityStatusString(context));
        }
        // With a null active network the word is none.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", NetworkUtil.getConnectivityStatusString(context));

        // Six upper-case hex pairs joined by colons, such as 00:1A:79:00:00:01; only index 0 is
        // checked.
        assertTrue(NetworkUtility.getMacAddresses(context)[0].matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }
}
