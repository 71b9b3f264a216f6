/*
 * Lists SeriesCateogory items by title in rows of category_text_item23. Each getView call inflates
 * a new row and writes the title of the item at that position in the constructor's vector.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.R;
import com.s9h.megatv.SeriesCateogory;

import java.util.Vector;

public class ClassicSeriesCustomArrayAdapter extends ArrayAdapter<SeriesCateogory> {

    private Vector<SeriesCateogory> values;
    private Context context;
    public ClassicSeriesCustomArrayAdapter(Context context, Vector<SeriesCateogory> values) {
        super(context, R.layout.category_text_item23, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.category_text_item23, parent, false);
        TextView catName = (TextView) rowView.findViewById(R.id.label);

        // Only the title is read from the item, and it goes into the view with id label.
        catName.setText(values.get(position).getTitle());

        return rowView;
    }

}
