/*
 * Shows strings as rows of category_text_item_list with the favourite logo hidden. getView
 * inflates a new row on every call rather than reusing convertView, and it reads the text from the
 * constructor's vector.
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

public class CustomArrayAdapter4 extends ArrayAdapter<String> {

	private Vector<String> values;
	private Context context;
    public CustomArrayAdapter4(Context context, Vector<String> values) {
		super(context, R.layout.category_text_item_list, values);
		this.context = context;
		this.values = values;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.category_text_item_list, parent, false);
      TextView catName = (TextView) rowView.findViewById(R.id.label);
      ImageView catLogo=(ImageView)rowView.findViewById(R.id.fav_logo);

      catName.setText(values.get(position));
      // GONE takes the favourite logo out of the layout for every row, so no row shows it.
      catLogo.setVisibility(View.GONE);
      

      return rowView;
    }
	
}
