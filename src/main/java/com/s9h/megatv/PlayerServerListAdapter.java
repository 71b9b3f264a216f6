/*
 * Feeds a ListView of player servers straight from the caller's Vector. Each row shows either the
 * add layout, for the entry with id 0, or the server's name, address, expiry and online state. The
 * address can be masked through the hidePortalPreferences file, and the expiry is read from
 * M3UPreferences, both keyed by host. The online state is read from StalkerThread each time a row
 * is bound.
 */
package com.s9h.megatv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.PlayerServer;

import java.util.Vector;

/**
 * Lists player servers straight from the passed Vector, as ServerListAdapter does for portals. The
 * server with id 0 is the "add server" entry.
 */
public class PlayerServerListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    /**
     * Shared with the caller, not copied, so getCount and getView always read its current
     * contents.
     */
    Vector<PlayerServer> activeServers;

    public PlayerServerListAdapter(Context context, Vector<PlayerServer> servers) {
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
        // The row position doubles as the item id, so ids shift when servers are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Rows are recycled, so every visibility and text below is set again on each bind, not
            // only when the row is inflated.
            view = inflater.inflate(R.layout.server_item, null);
        }
        PlayerServer serverDb = activeServers.get(position);
        // The early return for the add entry skips the server fields, since their layout is hidden
        // on that row.
        boolean addEntry = serverDb.getId() == 0;
        view.findViewById(R.id.add_portal_layout).setVisibility(addEntry ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.existing_portal_layout).setVisibility(addEntry ? View.GONE : View.VISIBLE);
        if (addEntry)
            return view;

        ((TextView) view.findViewById(R.id.server_text)).setText(serverDb.getServername() + "");
        TextView txtServerUrl = (TextView) view.findViewById(R.id.server_url);
        txtServerUrl.setText(serverDb.getHost() + "");
        // Same preference file and key as the portal list: "yeshide" masks the address.
        if (context.getSharedPreferences("hidePortalPreferences", Context.MODE_PRIVATE).getString(serverDb.getHost(), "nohide").equals("yeshide"))
            txtServerUrl.setText("****");

        // The default "" leaves the expiry text blank when nothing has been stored for this host.
        String expiryDate = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).getString(serverDb.getHost(), "");
        ((TextView) view.findViewById(R.id.server_expiry)).setText(expiryDate.isEmpty() ? "" : "Expiry Date: " + expiryDate);
        // Online is shown only on the row of the active player server.
        boolean online = StalkerThread.getActivePlayerServer() != null
                && StalkerThread.getActivePlayerServer().getId() == serverDb.getId();
        // The online and offline markers are always set as a pair, so a recycled row never shows
        // both.
        view.findViewById(R.id.server_online_status).setVisibility(online ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.server_offline_status).setVisibility(online ? View.GONE : View.VISIBLE);
        return view;
    }

}
