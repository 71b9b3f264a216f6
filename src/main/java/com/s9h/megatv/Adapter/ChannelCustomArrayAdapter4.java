/*
 * Lists strings as text_item22 rows and marks censored ones with a lock icon. Each getView call
 * inflates a fresh row and sets the name. It then looks the same string up in the shared static
 * ChannelManager.censoredMap to decide whether the lock shows.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.R;

import java.util.Vector;

public class ChannelCustomArrayAdapter4 extends ArrayAdapter<String> {

	private Vector<String> values;

	private Context context;
	private final static String TAG = "ChannelCustomArrayAdapt";
	public ChannelCustomArrayAdapter4(Context context, Vector<String> values) {
		super(context, R.layout.text_item22, values);
		this.context = context;
		this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      View rowView = inflater.inflate(R.layout.text_item22, parent, false);
      TextView catName = (TextView) rowView.findViewById(R.id.cat_name);
      ImageView movieLock=(ImageView)rowView.findViewById(R.id.movie_lock);


      catName.setText(values.get(position));
      // Any exception in the lookup, such as censoredMap itself being null, is printed. The lock
      // then keeps the visibility set in the layout.
      try {
          // The null check runs first, so the comparison with 0 never unboxes a missing entry. An
          // absent entry or 0 hides the lock; any other value, such as 1, shows it.
          if (ChannelManager.censoredMap.get(values.get(position)) == null) {
              movieLock.setVisibility(View.GONE);
          } else if (ChannelManager.censoredMap.get(values.get(position)) == 0) {
              movieLock.setVisibility(View.GONE);
          } else {
              movieLock.setVisibility(View.VISIBLE);
          }
      }catch (Exception e){e.printStackTrace();}

      

      return rowView;
    }
	
}
