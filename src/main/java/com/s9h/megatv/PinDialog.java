/*
 * Shows a PIN entry dialog and reports the outcome through a PinListener. A non-empty PIN goes to
 * onApplyPin and the dialog is then dismissed. The Cancel button and Back both go through cancel()
 * to onCancelPin. Views are looked up in onCreate, so pinEt stays null until the dialog is first
 * shown.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * PIN entry on the lock_dialog layout. OK hands the typed PIN to the listener and closes; Cancel
 * or Back reports a cancel.
 */
public class PinDialog extends Dialog {
    PinListener listener;
    EditText pinEt;

    public PinDialog(Context context, PinListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lock_dialog);
        // A transparent window background lets the lock_dialog layout draw its own shape rather
        // than sit on the default dialog panel.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pinEt = (EditText) findViewById(R.id.lock_et);
        Button okButton = (Button) findViewById(R.id.lock_ok_button);
        Button cancelBtn = (Button) findViewById(R.id.lock_cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so only a truly empty field is refused and the dialog
                // stays open with a toast.
                if (pinEt.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null)
                        listener.onApplyPin(pinEt.getText().toString());
                    // dismiss() does not fire the OnCancelListener, so a submitted PIN never also
                    // reports onCancelPin.
                    dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used instead of dismiss() so the cancel listener below runs, which
                // is the same path the Back key takes.
                cancel();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onCancelPin();
            }
        });
    }
}
