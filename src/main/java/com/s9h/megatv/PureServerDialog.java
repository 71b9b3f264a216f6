/*
 * Shows a form for a portal's name, address and optional username and password, prefilled from the
 * given Server, and hands the edited Server to the ServerConnectListener when the user presses
 * connect. onCreate builds the whole UI and wires two handlers: the credential checkbox, which
 * shows or hides the credential fields and updates the server at once, and the connect button,
 * which validates input, writes the field values into the server, calls onConnecting and
 * dismisses. The "hidePortalPreferences" store, keyed by host, is shared with ServerListAdapter
 * and picks a layout that hides the address. Stored host names in ServerDatabase are consulted for
 * the duplicate check.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.s9h.megatv.Databases.ServerDatabase;
import com.s9h.megatv.Models.Server;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PureServerDialog extends Dialog {

    private static final String TAG = PureServerDialog.class.getSimpleName();

    Context context;

    Server server;

    String serverStatus;
    RadioButton mac1;
    RadioButton mac2;
    CheckBox useCredential;
    View credentialGroup;
    ServerConnectListener listener;
    EditText portalName;
    EditText portalHost;
    TextView portalNameIs;
    EditText user;
    EditText password;
    Button connect;
    /**
     * First MAC address reported by NetworkUtility; filled at the end of onCreate and copied into
     * the server on every successful connect.
     */
    String macStr;


    boolean isEdit;
    /**
     * Chooses the connect path: 0 runs the duplicate-host check before connecting, any other value
     * updates and connects without it.
     */
    int position;

    public PureServerDialog(Context context, Server server, ServerConnectListener listener, String serverStatus, int position, boolean isEdit) {
        super(context);
        this.server = server;
        this.listener = listener;
        this.serverStatus = serverStatus;
        this.context = context;
        this.position = position;
        this.isEdit = isEdit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Portals marked as hidden use a layout that does not reveal the address
        SharedPreferences prefs = context.getSharedPreferences("hidePortalPreferences", Context.MODE_PRIVATE);
        // The key is the server's host; only the exact value "yeshide" selects the hidden layout,
        // and a host with no entry falls back to "nohide", the normal layout.
        boolean hidePortal = prefs.getString(server.getHost(), "nohide").equals("yeshide");

        if (hidePortal) {
            setContentView(R.layout.hide_server_dialog);
        } else {
            setContentView(R.layout.pure_server_dialog);
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        portalName = (EditText) findViewById(R.id.portal_name);
        portalHost = (EditText) findViewById(R.id.portal_host);
        portalNameIs = (TextView) findViewById(R.id.portal_name_is);
        portalName.setText(server.getServername());
        portalNameIs.setText(server.getServername());

        if (server.getHost() != null && !server.getHost().isEmpty()) {
            portalHost.setText(server.getHost());
            try {
                portalHost.requestFocus();
                portalHost.setSelection(portalHost.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            portalHost.setText("http://");
            try {
                portalHost.requestFocus();
                portalHost.setSelection(portalHost.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        useCredential = (CheckBox) findViewById(R.id.use_credential);
        if (server.isCredetialUsed()) {
            useCredential.setChecked(true);
        } else {
            useCredential.setChecked(false);
        }
        credentialGroup = findViewById(R.id.credential_group);
        // Only the checked case is forced visible here; when unchecked the credential group keeps
        // whatever visibility the layout gives it.
        if (useCredential.isChecked()) {
            credentialGroup.setVisibility(View.VISIBLE);
        }
        useCredential.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    credentialGroup.setVisibility(View.VISIBLE);
                } else {
                    credentialGroup.setVisibility(View.GONE);
                }
                // The server's credential flag changes as soon as the box is toggled, even if the
                // dialog is later closed without connecting.
                server.useCredential(isChecked);
            }
        });
        user = (EditText) findViewById(R.id.portal_user);

        // An empty stored username leaves the field untouched, so the layout's hint stays visible;
        // the password below is handled the same way.
        if (!server.getUsername().isEmpty()) {
            user.setText(server.getUsername());
        }

        // TYPE_TEXT_FLAG_NO_SUGGESTIONS
        user.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        password = (EditText) findViewById(R.id.portal_password);

        if (!server.getPassword().isEmpty()) {
            password.setText(server.getPassword());
        }
        // The text class plus the password variation masks the typed characters, and the
        // no-suggestions flag keeps the keyboard from offering completions.
        password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        connect = (Button) findViewById(R.id.button_connect);
        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Trimming is used only to decide emptiness. When both fields are empty both
                    // get an error, and because the address is checked second, focus ends on the
                    // address field.
                    if (portalName.getText().toString().trim().isEmpty() || portalHost.getText().toString().trim().isEmpty()) {

                        if (portalName.getText().toString().trim().isEmpty()) {
                            portalName.setError("Portal name cannot be empty");
                            portalName.setHint("Enter Portal Name");
                            portalName.requestFocus();
                        }

                        if (portalHost.getText().toString().trim().isEmpty()) {
                            portalHost.setError("Portal address cannot be empty");
                            portalHost.setHint("Enter Portal Address");
                            portalHost.requestFocus();
                        }
                    } else {

                        // Values are saved untrimmed, so leading or trailing spaces reach the URL
                        // check and the server as typed.
                        String portalNameStr = portalName.getText().toString();
                        String portalHostStr = portalHost.getText().toString();

                        Log.d("TAG", "onClick: "+ position);

                        // Failing this check keeps the dialog open with an error on the address;
                        // nothing is written to the server.
                        if (isValidUrl(portalHostStr))
                        {
                            // A duplicate host only shows a toast and leaves the dialog open, so
                            // the user can change the address and try again.
                            if (position == 0){
                                if(checkServerAlreadyExists(portalHostStr)){
                                    Toast.makeText(context, "Portal Already Exists...", Toast.LENGTH_SHORT).show();
                                }else{
                                    server.setServername(portalNameStr);
                                    server.setHost(portalHostStr);
                                    server.setMac(macStr);

                                    if (useCredential.isChecked()) {
                                        // Username and password are copied only when the box is
                                        // checked; when unchecked, any values already in the
                                        // server stay there but are marked unused.
                                        server.setCredential(user.getText().toString(), password.getText().toString());
                                        server.useCredential(true);
                                    } else {
                                        server.useCredential(false);
                                    }

                                    if (listener != null) {
                                        listener.onConnecting(server);
                                    }

                                    // Dismissal follows the listener call, so the listener sees
                                    // the updated server while the dialog is still showing.
                                    PureServerDialog.this.dismiss();
                                }

                            }
                            else{
                                server.setServername(portalNameStr);
                                server.setHost(portalHostStr);
                                server.setMac(macStr);

                                if (useCredential.isChecked()) {
                                    server.setCredential(user.getText().toString(), password.getText().toString());
                                    server.useCredential(true);
                                } else {
                                    server.useCredential(false);
                                }

                                if (listener != null) {
                                    listener.onConnecting(server);
                                }

                                PureServerDialog.this.dismiss();
                            }

                        }
                        else{
                            portalHost.setError("Please enter valid url...");
                            portalHost.setHint("Enter Portal Address");
                            portalHost.requestFocus();
                        }
                    }
                } catch (Exception e) {
                    // Any exception inside the handler is only printed; the dialog stays open and
                    // the listener is not called.
                    e.printStackTrace();
                }
            }

        });


        // Set after the click listener is registered, which still works because the handler reads
        // macStr only when clicked, after onCreate has finished.
        macStr = NetworkUtility.getMacAddresses(getContext())[0];
    }

    /**
     * matches() demands that the whole string fit Patterns.WEB_URL; a URL found only as part of
     * the text is rejected.
     */
    private boolean isValidUrl(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        return m.matches();
    }

    /**
     * Uses Vector.contains, an exact, case-sensitive string match, so the same host with a
     * trailing slash or different case counts as new. A null or empty host list, or any exception
     * while reading it, yields false.
     */
    private boolean checkServerAlreadyExists(String serverUrl) {
        boolean isAlreadyServerExist = false;

        try {
            Vector<String> allServerHostName = ServerDatabase.getInstance().getAllServerHostNames();

            if (allServerHostName != null && !allServerHostName.isEmpty()){
                if (allServerHostName.contains(serverUrl)){
                    isAlreadyServerExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isAlreadyServerExist;
    }

}
