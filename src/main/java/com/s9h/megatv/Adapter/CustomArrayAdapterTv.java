/*
 * Shows strings as rows of category_text_item_tv. Each getView call inflates a new row and sets
 * its label text from values at that position. Both constructors use the same layout and the same
 * values vector for the rows.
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

public class CustomArrayAdapterTv extends ArrayAdapter<String> {

	private Vector<String> values;

	private Vector<String> numbers;
    private Context context;
    public CustomArrayAdapterTv(Context context, Vector<String> values) {
		super(context, R.layout.category_text_item_tv, values);
		this.context = context;
		this.values = values;
    }

    //Constructor with channel numbers
    public CustomArrayAdapterTv(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.category_text_item_tv, values);
        this.context = context;
        this.values = values;
        this.numbers= numbers;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      // Inflating against parent with attachToRoot false applies the parent's layout parameters
      // without adding the row. The list view attaches the returned row itself.
      View rowView = inflater.inflate(R.layout.category_text_item_tv, parent, false);
      TextView catName = (TextView) rowView.findViewById(R.id.label);

      catName.setText(values.get(position));
      

      return rowView;
    }
	
}
