/*
 * Renders favourite live channels as rows showing logo, running number, name, current programme,
 * its progress bar and duration, plus a favourite marker. getView recycles rows through a holder
 * in the row tag and fills each field from the Channel at the position. Fields whose data is
 * missing are set to fallback values so recycled rows do not keep stale values. The favourite
 * marker depends on the shared ChannelManager.favChannelsIdList, and the context must be an
 * Activity for inflation.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.s9h.megatv.Channel;
import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class CustomeFavoriteAdapter55 extends ArrayAdapter<Channel> {
    Context context;
    int layoutResourceId;
    Vector<Channel> data = new Vector<Channel>();
    FavChannelsDB favChDatabase;


    public CustomeFavoriteAdapter55(Context context, int layoutResourceId, Vector<Channel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        favChDatabase = new FavChannelsDB(context);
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
            holder.chNumber = (TextView) row.findViewById(R.id.chan_number);
            holder.chEpg = (TextView) row.findViewById(R.id.chan_epg);
            holder.timeShiftClock = (ImageView) row.findViewById(R.id.timeshift_clock);
            holder.chSeekBar = (SeekBar) row.findViewById(R.id.ch_progressBar);
            holder.chProgDuration = (TextView) row.findViewById(R.id.prog_duration);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);

            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        // The displayed number is one-based: position 0 shows "1" and position 4 shows "5", so it
        // follows list order rather than any number stored on the channel.
        int pos = position + 1;

        Channel objectItem = data.get(position);

        holder.chName.setText(objectItem.channelName());
        // Concatenating with "" turns the int into text; passing the int alone would be read as a
        // string resource id.
        holder.chNumber.setText(pos + "");

        boolean isCatchUPEnabled = objectItem.getArchive().equals("0");

        try {
            // An empty logo URL loads the local placeholder directly; otherwise the URL is loaded
            // with the placeholder shown meanwhile. Any exception is caught so the row still
            // renders.
            if (objectItem.logoUrl().isEmpty()) {
                Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
            } else {
                Picasso.with(context).load(objectItem.logoUrl()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
            }
        } catch (Exception e) {

            e.printStackTrace();

        }

        isCatchUPEnabled = objectItem.getArchive().equals("0");

        // A missing programme shows "No Epg" after the same dash prefix, so the text is always
        // overwritten on recycled rows.
        if (objectItem.getChCurrentProgram() != null && !objectItem.getChCurrentProgram().isEmpty()) {
            holder.chEpg.setText("  - " + objectItem.getChCurrentProgram());
        } else {
            holder.chEpg.setText("  - " + "No Epg");
        }
        // Negative progress is clamped to 0; larger values go to the SeekBar, which limits
        // progress to its own maximum.
        if (objectItem.getChCurrentProgramProgress() < 0) {
            holder.chSeekBar.setProgress(0);
        } else {
            holder.chSeekBar.setProgress(objectItem.getChCurrentProgramProgress());
        }
        // The duration is cleared to an empty string when missing, so a recycled row does not show
        // the previous channel's duration.
        if (objectItem.getChCurrentProgramDuration() != null && !objectItem.getChCurrentProgramDuration().isEmpty()) {
            holder.chProgDuration.setText(objectItem.getChCurrentProgramDuration());
        } else {
            holder.chProgDuration.setText("");
        }


        if (favChDatabase != null) {

            // The marker is visible only when the shared list is non-null, non-empty and contains
            // this channel id; every other path sets GONE so recycled rows lose it.
            if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {

                if (ChannelManager.favChannelsIdList.contains(objectItem.channelId())) {
                    holder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favIcon.setVisibility(View.GONE);

                }
            } else {
                holder.favIcon.setVisibility(View.GONE);

            }
        } else {
            holder.favIcon.setVisibility(View.GONE);

        }


        return row;
    }


    static class channelListDialogHolder {

        ImageView chLogo;
        TextView chName;
        TextView chNumber;
        TextView chEpg;
        ImageView timeShiftClock;
        SeekBar chSeekBar;
        TextView chProgDuration;
        ImageView favIcon;


    }

}
