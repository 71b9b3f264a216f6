/*
 * Shows strings as rows of text_item221 and logs each value as its row is built. getView inflates
 * a new row on every call rather than reusing convertView.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.R;

import java.util.Vector;

public class ChannelCustomArrayAdapter55 extends ArrayAdapter<String> {

    private Vector<String> values;
    private Context context;
    private final static String TAG = "ChannelCustomArrayAdapt";
    public ChannelCustomArrayAdapter55(Context context, Vector<String> values) {
        super(context, R.layout.text_item221, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Logs once per call, so every scroll or relayout that rebuilds a row writes another debug
        // line.
        Log.d(TAG, "getView: "+values.get(position));
        View rowView = inflater.inflate(R.layout.text_item221, parent, false);
        TextView catName = (TextView) rowView.findViewById(R.id.cat_name);

        catName.setText(values.get(position));



        return rowView;
    }

}
