/*
 * Shows a form prefilled from the passed PlayerServer and, on Connect, checks it field by field.
 * It checks that no field is empty, that the host is a URL, and, when position is 0, that the host
 * is not already stored. Only when every check passes does it write the values back into that same
 * PlayerServer object and add the box's first MAC. It then calls the listener and closes. Any
 * failed check leaves the dialog open with an error or a toast.
 */
package com.s9h.megatv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.s9h.megatv.Databases.ServerPlayerDatabase;
import com.s9h.megatv.Models.PlayerServer;

import java.util.Vector;

/**
 * Dialog for entering or editing a player server's name, address, user name and password. A valid
 * submit fills the passed PlayerServer, hands it to the listener and closes the dialog.
 */
public class PurePlayerServerDialog extends Dialog {

    Context context;
    PlayerServer server;
    PlayerServerConnectListener listener;
    EditText serverName;
    EditText serverHost;
    EditText user;
    EditText password;
    Button connect;
    boolean isEdit;
    /**
     * When 0, Connect first rejects a host that is already saved; any other value skips that
     * check.
     */
    int position;

    public PurePlayerServerDialog(Context context, PlayerServer server, PlayerServerConnectListener listener, boolean isEdit, int position) {
        super(context);
        this.context = context;
        this.server = server;
        this.listener = listener;
        this.isEdit = isEdit;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pure_player_server_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        serverName = (EditText) findViewById(R.id.portal_name);
        serverHost = (EditText) findViewById(R.id.portal_host);
        user = (EditText) findViewById(R.id.portal_user);
        password = (EditText) findViewById(R.id.portal_password);
        serverName.setText(server.getServername());
        serverHost.setText(server.getHost() != null && !server.getHost().isEmpty() ? server.getHost() : "http://");
        serverHost.requestFocus();
        serverHost.setSelection(serverHost.getText().length());
        user.setText(server.getUsername());
        password.setText(server.getPassword());

        connect = (Button) findViewById(R.id.button_connect);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Non-short-circuit | makes all four checks run, so every empty field gets its
                    // error mark; with || the later ones would stay unmarked.
                    if (isEmpty(password, "Password") | isEmpty(user, "User name") | isEmpty(serverHost, "Server address") | isEmpty(serverName, "Server name")) {
                        return;
                    }
                    String hostStr = serverHost.getText().toString();
                    // A host that fails Android's WEB_URL pattern gets an error and focus, and
                    // nothing is saved.
                    if (!Patterns.WEB_URL.matcher(hostStr).matches()) {
                        serverHost.setError("Please enter valid url...");
                        serverHost.requestFocus();
                    } else if (position == 0 && checkServerAlreadyExists(hostStr)) {
                        Toast.makeText(context, "Server Already Exists...", Toast.LENGTH_SHORT).show();
                    } else {
                        server.setServername(serverName.getText().toString());
                        server.setHost(hostStr);
                        // getMacAddresses always returns at least one entry, falling back to an
                        // id-based address, so index 0 exists.
                        server.setMac(NetworkUtility.getMacAddresses(getContext())[0]);
                        server.setCredential(user.getText().toString(), password.getText().toString());
                        server.useCredential(true);
                        if (listener != null) {
                            listener.onConnecting(server);
                        }
                        // Reached only after the listener call; an exception before it is caught
                        // below and the dialog stays open.
                        PurePlayerServerDialog.this.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks an empty field with an error and focuses it. Called for every field, last field
     * first, so the first empty field ends up focused.
     */
    private boolean isEmpty(EditText field, String label) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError(label + " cannot be empty");
            field.requestFocus();
            return true;
        }
        return false;
    }

    private boolean checkServerAlreadyExists(String serverUrl) {
        try {
            // If the database read fails, the check returns false and the server is treated as
            // new.
            Vector<String> allServerHostNames = ServerPlayerDatabase.getInstance().getAllServersHostNames();
            return allServerHostNames.contains(serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
