/*
 * Shows each string of a vector as a text_item3 row. Every getView call inflates a new row instead
 * of reusing convertView. The row's cat_name text is taken from values at that position.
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

public class ChannelCustomArrayAdapter3 extends ArrayAdapter<String> {

	private Vector<String> values;
	private Context context;
	private Vector<String> numbers;
    public ChannelCustomArrayAdapter3(Context context, Vector<String> values) {
		super(context, R.layout.text_item3, values);
		this.context = context;
		this.values = values;
    }

    //Constructor with channel numbers
    public ChannelCustomArrayAdapter3(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.text_item3 , values);
        this.context = context;
        this.values = values;
        this.numbers= numbers;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      // Inflating against parent with attachToRoot false applies the parent's layout parameters
      // without adding the row. The list view adds the returned row itself.
      View rowView = inflater.inflate(R.layout.text_item3, parent, false);
      TextView catName = (TextView) rowView.findViewById(R.id.cat_name);

      catName.setText(values.get(position));
      

      return rowView;
    }
	
}
