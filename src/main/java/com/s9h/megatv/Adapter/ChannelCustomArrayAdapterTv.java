/*
 * Shows strings as rows of text_item_tv with the row's logo hidden. Every getView call inflates a
 * new row, ignoring convertView, and takes the text from the constructor's vector.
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

public class ChannelCustomArrayAdapterTv extends ArrayAdapter<String> {

	private Vector<String> values;
	private Context context;
    public ChannelCustomArrayAdapterTv(Context context, Vector<String> values) {
		super(context, R.layout.text_item_tv, values);
		this.context = context;
		this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.text_item_tv, parent, false);
      TextView catName = (TextView) rowView.findViewById(R.id.cat_name);
      ImageView catLogo=(ImageView)rowView.findViewById(R.id.cat_logo);

      catName.setText(values.get(position));

      // GONE removes the logo from the layout, so only the name takes up space in the row.
      catLogo.setVisibility(View.GONE);
      

      return rowView;
    }
	
}
