/*
 * Shows a list of names in text_item33 rows and adds a lock icon to each name that
 * ChannelManager.censoredMap marks as locked. The adapter keeps the same Vector it hands to
 * ArrayAdapter, and getView reads row text from it by position.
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

public class ChannelCustomArrayAdapter extends ArrayAdapter<String> {
    private Context context;
    private Vector<String> values;

    public ChannelCustomArrayAdapter(Context context, Vector<String> objects) {
        super(context, R.layout.text_item33, objects);
        this.context = context;
        this.values = objects;
    }
    private static final String TAG = "ChannelCustomArrayAdapt";
    /**
     * A new row is inflated on every call and convertView is ignored. The icon is hidden when the
     * name has no censoredMap entry or its entry equals 0, and shown otherwise. If an exception
     * occurs, it is printed and the row is returned with the icon as the layout defines it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.text_item33, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView locImage =  (ImageView) rowView.findViewById(R.id.movie_lock);
        textView.setText(values.get(position));
        try {
            if(ChannelManager.censoredMap.get(values.get(position)) == null) {
                locImage.setVisibility(View.GONE);
            } else {
                if(ChannelManager.censoredMap.get(values.get(position)) == 0) {
                    locImage.setVisibility(View.GONE);
                } else {
                    locImage.setVisibility(View.VISIBLE);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }
}
