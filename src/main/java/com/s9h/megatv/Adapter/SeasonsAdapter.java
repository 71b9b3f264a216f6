/*
 * Shows the name of each SeriesFile in a list, one row per entry, inflated from season_items. The
 * size of seriesFileList drives getCount, and getView reads the entry at the given position.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.s9h.megatv.R;
import com.s9h.megatv.SeriesFile;

import java.util.Vector;

public class SeasonsAdapter extends BaseAdapter {

    Vector<SeriesFile> seriesFileList;
    Context context;
    /**
     * Static, so every constructor call replaces the one inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public SeasonsAdapter(Context context, Vector<SeriesFile> seriesFileList) {
        this.seriesFileList = seriesFileList;
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return seriesFileList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, boxed, so callers get an index into seriesFileList rather
        // than the SeriesFile.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class Holder {
        TextView os_text;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        View rowView;

        // A fresh row is inflated on every call with no parent, and convertView is not reused.
        rowView = inflater.inflate(R.layout.season_items, null);
        holder.os_text = (TextView) rowView.findViewById(R.id.episode_tv);

        holder.os_text.setText(seriesFileList.get(position).getName());


        return rowView;
    }

}
