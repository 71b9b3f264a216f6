/*
 * Fills one row per guide program with its name, its "start to end" times, its duration divided by
 * 60, and a recording icon chosen from its archive flags. Rows reuse recycled views through a
 * ViewHolder kept in the view's tag, so every shown field has to be set again on each call.
 */
package com.s9h.megatv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

public class EpgProgArrayAdapter extends ArrayAdapter<ChannelEPG.Program> {

    Context mContext;
    private Vector<ChannelEPG.Program> dataSet;
    /**
     * Shared by all rows and overwritten on each call; it only carries one row's value from the
     * division to the text view.
     */
    int durationIs = 0;

    public EpgProgArrayAdapter(Vector<ChannelEPG.Program> data, Context context) {
        super(context, R.layout.epg_prog_row_item, data);
        this.dataSet = data;
        this.mContext=context;
    }

    private static class ViewHolder {
        TextView progName;
        TextView progStartTime;
        TextView progDuration;
        ImageView recordPic;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            ChannelEPG.Program epgProgram = getItem(i);

            ViewHolder viewHolder; // view lookup cache stored in tag

            if (convertView == null) {

                // If there's no view to re-use, inflate a brand new view for row
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.epg_prog_row_item, viewGroup, false);
                viewHolder.progName = convertView.findViewById(R.id.prog_name);
                viewHolder.progStartTime =convertView.findViewById(R.id.prog_start_time);
                viewHolder.progDuration =convertView.findViewById(R.id.prog_duration);
                viewHolder.recordPic =convertView.findViewById(R.id.rec_pic);

                convertView.setTag(viewHolder);

            } else {
                // View is being recycled, retrieve the viewHolder object from tag
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // Integer division, so a duration of 5400 shows as 90 and any remainder below 60
                // is dropped.
                durationIs = epgProgram.duration / 60;
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.progName.setText(epgProgram.name);
            viewHolder.progStartTime.setText(epgProgram.t_time + " to " +
                    epgProgram.t_time_to);
            viewHolder.progDuration.setText(""+durationIs);
            try {
                // Hidden first because a recycled row keeps the icon state of whatever program it
                // showed before.
                viewHolder.recordPic.setVisibility(View.GONE);
                // A mark_archive of 1 shows the green icon and 0 shows the red one, and any other
                // value leaves the icon hidden; a 0 together with an open_archive of 0 hides the
                // red icon again.
                if (epgProgram.mark_archive==1) {
                    viewHolder.recordPic.setImageResource(R.drawable.greenrec);
                    viewHolder.recordPic.setVisibility(View.VISIBLE);
                } else if (epgProgram.mark_archive==0) {
                    viewHolder.recordPic.setImageResource(R.drawable.redrec);
                    viewHolder.recordPic.setVisibility(View.VISIBLE);
                }
                if (epgProgram.mark_archive==0 && epgProgram.open_archive==0) {
                    viewHolder.recordPic.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Return the completed view to render on screen
            return convertView;
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

}
