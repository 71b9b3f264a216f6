/*
 * Renders live channels as rows with a logo and a label of channel number and name. getView reuses
 * rows through a holder in the row tag, reads the LiveChannels item at the position from the
 * vector given to the constructor and loads the logo with Picasso. The context must be an Activity
 * since inflation goes through its inflater.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.Models.LiveChannels;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class MobileChannelsOneAdapter extends ArrayAdapter<LiveChannels> {

    Context context;
    int layoutResourceId;
    Vector<LiveChannels> data = new Vector<>();
    private static final String TAG = "MobileChannelsOneAdapter";


    public MobileChannelsOneAdapter(Context context, int layoutResourceId, Vector<LiveChannels> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        final channelListDialogHolder holder;

        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.chLogo = (ImageView) row.findViewById(R.id.chan_logo);
            holder.chName = (TextView) row.findViewById(R.id.chan_name);

            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        LiveChannels objectItem = data.get(position);

        try {
            // The label joins number and name with two spaces; any exception is caught and
            // printed, and in that case the label is not updated.
            holder.chName.setText(objectItem.getNum() + "  " + objectItem.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An empty icon URL loads the local placeholder; otherwise the URL loads with the
            // placeholder shown meanwhile. A null icon throws inside the try and is caught, so no
            // new image is requested for that row.
            if (objectItem.getStreamIcon().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                Picasso.with(context).load(objectItem.getStreamIcon()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isCatchUPEnabled = objectItem.getTvArchive().equals("0");

        return row;
    }


    static class channelListDialogHolder {

        ImageView chLogo;
        TextView chName;

    }

}
