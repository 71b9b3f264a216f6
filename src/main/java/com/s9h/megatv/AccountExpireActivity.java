/*
 * Shows a non-cancelable dialog with the device's first MAC address over this screen, and derives
 * a serial from that address at start-up. Key handling stops Back from closing the screen. The OK
 * remote keys bring up the soft keyboard on the dialog, and Menu opens SettingActivity. onStop
 * dismisses the dialog so it is not left showing after the activity stops.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AccountExpireActivity extends Activity {

    EditText inputDomain, inputPin;
    InputMethodManager imm;
    String jsonString = null;
    JSONParser jParser = new JSONParser();
    String macId = "", serialNumber = "";
    private ProgressDialog pDialog;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_expire);

        // Both branches below use only the first address. Colons are percent-encoded before the
        // serial is generated, so "AA:BB" is passed as "AA%3ABB".
        String macIds[] = NetworkUtility.getMacAddresses(this);
        if (macIds.length > 1){
            serialNumber = com.s9h.megatv.StalkerProtocol.generateSerial(macIds[0].replace(":", "%3A"));
            macId = macIds[0];
        }else{
            macId = macIds[0];
            serialNumber = com.s9h.megatv.StalkerProtocol.generateSerial(macIds[0].replace(":", "%3A"));
        }
        dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_layout);
        TextView macSerial = (TextView) dialog.findViewById(R.id.mac_idis);
        macSerial.setText("Mac ID: " + macId);
        try {
            // Making dialog box transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Non-cancelable, so Back and outside taps cannot close it. Only the OK button handler or
        // onStop dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        Button btnOK = (Button) dialog.findViewById(R.id.ok_button);
        // if button is clicked, close the custom dialog
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( dialog != null && dialog.isShowing() ){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming Back on key-up skips Activity's default key-up handling, which would otherwise
        // finish this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }else if(keyCode == Constants.OKButtonKey || keyCode == Constants.OKBtnKey){
            // Forces the soft keyboard to show on the dialog's window when a remote OK key is
            // released; onKeyDown does the same on press.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The null and isShowing checks make this a no-op when the OK button already closed the
        // dialog.
        if( dialog != null && dialog.isShowing() ){
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == Constants.OKButtonKey || keyCode == Constants.OKBtnKey) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }else if(keyCode == KeyEvent.KEYCODE_MENU){
            // Menu opens settings on top of this screen, and the key still falls through to the
            // default handler below.
            Intent in = new Intent(this, SettingActivity.class);
            startActivity(in);
        }
        return super.onKeyDown(keyCode, event);
    }
}
