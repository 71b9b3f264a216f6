/*
 * Adapts a list of episode-name strings to rows for an AdapterView, one row per string, with each
 * string shown in the row's episode_tv text view.
 */
package com.s9h.megatv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class VivaDramaEpisodesAdapter extends BaseAdapter {
    ArrayList<String> EpNameList;
    Context context;
    /**
     * Static, so each new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater = null;

    public VivaDramaEpisodesAdapter(Context context, ArrayList<String> episodeList) {
        EpNameList = episodeList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {
        TextView os_text;
    }

    @Override
    public int getCount() {
        return EpNameList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the episode name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // A fresh row is inflated on every call, and convertView is never reused.
        rowView = inflater.inflate(R.layout.episodes_viva_grid_items, null);
        holder.os_text = (TextView) rowView.findViewById(R.id.episode_tv);

        holder.os_text.setText(EpNameList.get(position));

        return rowView;
    }

}
