/*
 * Shows plain strings as rows of text_item20 with the row's logo hidden. getView inflates a new
 * row on every call, ignoring convertView, and takes the text from the vector given to the
 * constructor.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.R;

import java.util.Vector;

public class ChannelCustomArrayAdapter2 extends ArrayAdapter<String> {

    private Vector<String> values;
    private Context context;
    public ChannelCustomArrayAdapter2(Context context, Vector<String> values) {
        super(context, R.layout.text_item20, values);
        this.context = context;
        this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item20, parent, false);
        TextView catName = (TextView) rowView.findViewById(R.id.cat_name);
        ImageView catLogo=(ImageView)rowView.findViewById(R.id.cat_logo);

        catName.setText(values.get(position));

        // GONE removes the logo from the layout entirely, so the name can use the space.
        catLogo.setVisibility(View.GONE);



        return rowView;
    }

}
