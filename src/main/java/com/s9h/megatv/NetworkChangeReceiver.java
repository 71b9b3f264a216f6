/*
 * Handles connectivity broadcasts by setting HomeActivity's network icon to "wifi", "eth" or
 * "none" from NetworkUtil's status string, matched ignoring case; any other status counts as none.
 */
package com.s9h.megatv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
       String status = NetworkUtil.getConnectivityStatusString(context);
       if(status.equalsIgnoreCase("wifi")){
           HomeActivity.changeNetworkImage("wifi");
       }else if(status.equalsIgnoreCase("eth")){
           HomeActivity.changeNetworkImage("eth");
       }else{
           HomeActivity.changeNetworkImage("none");
       }
    }
}
