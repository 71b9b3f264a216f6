/*
 * Shows a list of strings, one per row, in the label view of the category_mobile_item_list layout.
 * getView inflates a fresh row on every call without using convertView, and position indexes the
 * vector passed to the constructor.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.R;

import java.util.Vector;

public class CustomMobileArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;

    public CustomMobileArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.category_mobile_item_list, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_mobile_item_list, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        textView.setText(values.get(position));
        return rowView;
    }
}
