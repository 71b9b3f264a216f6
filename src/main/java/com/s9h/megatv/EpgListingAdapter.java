/*
 * Turns a Vector of ChannelEpgListings into rows of the epg_prog_row_item layout and reuses each
 * inflated row through a ViewHolder stored in its tag. Every call to getView rewrites all four
 * views, because a recycled row still shows the previous listing's values.
 */
package com.s9h.megatv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Binds catch-up listings like EpgProgArrayAdapter: title, time range, length in minutes, and a
 * green record icon on programmes that have an archive.
 */
public class EpgListingAdapter extends ArrayAdapter<ChannelEpgListings> {

    public EpgListingAdapter(Vector<ChannelEpgListings> data, Context context) {
        super(context, R.layout.epg_prog_row_item, data);
    }

    /**
     * Holds the row's four child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView progName;
        TextView progStartTime;
        TextView progDuration;
        ImageView recordPic;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ChannelEpgListings listing = getItem(i);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is attached as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_prog_row_item, viewGroup, false);
            viewHolder.progName = convertView.findViewById(R.id.prog_name);
            viewHolder.progStartTime = convertView.findViewById(R.id.prog_start_time);
            viewHolder.progDuration = convertView.findViewById(R.id.prog_duration);
            viewHolder.recordPic = convertView.findViewById(R.id.rec_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.progName.setText(listing.getTitle());
        viewHolder.progStartTime.setText(listing.getStartTime() + " to " + listing.getEndTime());
        try {
            // Start and end are "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The gap in milliseconds is divided by 60000 and the remainder is dropped. For
            // example, 20:00:00 to 21:30:45 gives 5,445,000 ms, which becomes 90 minutes.
            long minutes = (format.parse(listing.getEndTime()).getTime() - format.parse(listing.getStartTime()).getTime()) / 60000;
            viewHolder.progDuration.setText("" + minutes);
        } catch (Exception e) {
            viewHolder.progDuration.setText("");
        }
        viewHolder.recordPic.setImageResource(R.drawable.greenrec);
        // Only the exact string "1" shows the icon. Visibility is set in both cases because a
        // recycled row may still hold the previous state.
        viewHolder.recordPic.setVisibility("1".equals(listing.getHasArchive()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

}
