/*
 * Supplies rows for a list of saved portals from a Vector shared with the caller, which is held
 * directly and not copied. A server with id 0 renders as the "add portal" row; every other server
 * shows name, host, an expiry date from "ServerPreferences" and an online or offline marker. Both
 * preference stores are keyed by host, and the host is masked when "hidePortalPreferences" marks
 * it hidden, the same rule PureServerDialog uses.
 */
package com.s9h.megatv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s9h.megatv.Models.Server;

import java.util.Vector;

public class ServerListAdapter extends BaseAdapter {
    private static final String TAG = ServerListAdapter.class.getSimpleName();

    Context context;
    LayoutInflater inflater;

    Vector<Server> activeServers;

    public ServerListAdapter(Context context, Vector<Server> servers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        activeServers = servers;
    }

    @Override
    public int getCount() {
        return activeServers.size();
    }

    @Override
    public Object getItem(int position) {
        return activeServers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the vector changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are, which is why each branch below sets both layouts'
        // visibility and all texts on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.server_item, null);
        }
        Server serverDb = activeServers.get(position);
        TextView txtServerName = (TextView) view.findViewById(R.id.server_text);
        TextView txtServerUrl = (TextView) view.findViewById(R.id.server_url);

        // A server with id 0 is the "add portal" entry
        if (serverDb.getId() == 0) {
            LinearLayout existingPortalLayout = view.findViewById(R.id.existing_portal_layout);
            existingPortalLayout.setVisibility(View.GONE);

            LinearLayout addPortalLayout = view.findViewById(R.id.add_portal_layout);
            addPortalLayout.setVisibility(View.VISIBLE);

        } else {
            LinearLayout addPortalLayout = view.findViewById(R.id.add_portal_layout);
            addPortalLayout.setVisibility(View.GONE);

            LinearLayout existingPortalLayout = view.findViewById(R.id.existing_portal_layout);
            existingPortalLayout.setVisibility(View.VISIBLE);

            // Appending "" turns a null name or host into the text "null" instead of passing null
            // to setText.
            txtServerName.setText(serverDb.getServername() + "");
            txtServerUrl.setText(serverDb.getHost() + "");

            SharedPreferences prefs = context.getSharedPreferences("hidePortalPreferences", Context.MODE_PRIVATE);
            boolean hidePortal = prefs.getString(serverDb.getHost(), "nohide").equals("yeshide");
            // The real host is still written first and then replaced, so a hidden portal only ever
            // shows "****".
            if (hidePortal)
                txtServerUrl.setText("****");

            TextView txtExpiryDate = (TextView) view.findViewById(R.id.server_expiry);
            TextView txtOnline = (TextView) view.findViewById(R.id.server_online_status);
            TextView txtOffline = (TextView) view.findViewById(R.id.server_offline_status);
            String expiryDate = context.getSharedPreferences("ServerPreferences", Context.MODE_PRIVATE).getString(serverDb.getHost(), "");
            // No stored expiry clears the field, so a recycled row cannot keep another server's
            // date.
            if (!expiryDate.isEmpty()) {
                txtExpiryDate.setText("Expiry Date: " + expiryDate);
            } else {
                txtExpiryDate.setText("");
            }
            txtOnline.setVisibility(View.GONE);
            txtOffline.setVisibility(View.GONE);
            // Online is shown only for the server whose id equals the active server's id; with no
            // active server every row shows offline.
            if (StalkerThread.getActiveServer() != null) {
                if (StalkerThread.getActiveServer().getId() == activeServers.get(position).getId()) {
                    txtOnline.setVisibility(View.VISIBLE);
                    txtOffline.setVisibility(View.GONE);
                } else {
                    txtOnline.setVisibility(View.GONE);
                    txtOffline.setVisibility(View.VISIBLE);
                }
            } else {
                txtOnline.setVisibility(View.GONE);
                txtOffline.setVisibility(View.VISIBLE);
            }
        }


        return view;
    }

}
