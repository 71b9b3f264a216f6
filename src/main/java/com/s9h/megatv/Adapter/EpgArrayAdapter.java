/*
 * Lists short EPG entries as rows of start time and programme title in short_epg_layout. Items are
 * read through getItem from the superclass, so what shows depends on the items ArrayAdapter holds
 * rather than the dataSet field. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.M3uShortEpg;
import com.s9h.megatv.R;

import java.util.Vector;

public class EpgArrayAdapter extends ArrayAdapter<M3uShortEpg> {

    private Vector<M3uShortEpg> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView progTime;
        TextView progName;

    }

    /**
     * Starts with no backing list and leaves dataSet null; rows appear only after items are added
     * through ArrayAdapter methods such as add.
     */
    public EpgArrayAdapter(Context mContext) {
        super(mContext, R.layout.short_epg_layout);
        this.mContext = mContext;
    }

    public EpgArrayAdapter(Vector<M3uShortEpg> data, Context context) {
        super(context, R.layout.short_epg_layout, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        M3uShortEpg epg = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.short_epg_layout, parent, false);
            viewHolder.progTime = (TextView) convertView.findViewById(R.id.prog_time);
            viewHolder.progName = (TextView) convertView.findViewById(R.id.prog_name);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Appending "" turns the start time into text whatever type getStartTime returns, so it is
        // never taken as a resource id.
        viewHolder.progTime.setText(epg.getStartTime() + "");
        viewHolder.progName.setText(epg.getTitle());
        // Return the completed view to render on screen
        return result;
    }
}
