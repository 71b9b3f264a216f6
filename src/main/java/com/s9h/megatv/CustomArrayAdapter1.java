/*
 * Binds each VodCategory to a one-text row showing its title, reusing the recycled row when given
 * and inflating category_text_item23 otherwise.
 */
package com.s9h.megatv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * Lists VOD categories by title in R.id.label, as ClassicSeriesCustomArrayAdapter does for series.
 */
public class CustomArrayAdapter1 extends ArrayAdapter<VodCategory> {

    public CustomArrayAdapter1(Context context, Vector<VodCategory> values) {
        super(context, R.layout.category_text_item23, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // LayoutInflater.from(getContext()) works with any Context, and inflating against parent
        // without attaching gives the row the list's layout params.
        View rowView = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.category_text_item23, parent, false);
        ((TextView) rowView.findViewById(R.id.label)).setText(getItem(position).getTitle());
        return rowView;
    }

}
