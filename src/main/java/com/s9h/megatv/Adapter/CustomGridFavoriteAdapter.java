/*
 * Fills favourite-channel cells with a logo, a "number name" caption and a catch-up clock icon.
 * Cells are recycled through a channelListDialogHolder kept in the view tag. Logos load through
 * Picasso with a placeholder drawable.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.Channel;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class CustomGridFavoriteAdapter extends ArrayAdapter<Channel> {

	Vector<Channel> data = new Vector<>();
	Context context;
	int layoutResourceId;

	public CustomGridFavoriteAdapter(Context context, int layoutResourceId,
                                     Vector<Channel> objects) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		channelListDialogHolder holder = null;
		if (row == null) {
			// The context must be an Activity; any other Context makes this cast throw
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new channelListDialogHolder();
			holder.chLogo = (ImageView) row.findViewById(R.id.chan_logo);
			holder.chName = (TextView) row.findViewById(R.id.chan_name);
			holder.timeShiftClock = (ImageView) row
					.findViewById(R.id.timeshift_clock);

			row.setTag(holder);
		} else {
			holder = (channelListDialogHolder) row.getTag();
		}

		Channel cha = data.get(position);
		 // The number and name are joined by one space, so 12 and "News" give "12 News".
		 holder.chName.setText(cha.channelNumber()+" "+cha.channelName());

		// Any archive value other than "0" shows the clock, and "0" hides it with GONE. Both
		// branches set the visibility, so a recycled cell never keeps the previous channel's icon
		// state.
		if (!cha.getArchive().equals("0")) //catch update
			holder.timeShiftClock.setVisibility(View.VISIBLE);
		else
			holder.timeShiftClock.setVisibility(View.GONE);


		// An empty logo URL loads the placeholder directly; otherwise the URL loads with the
		// placeholder shown meanwhile. Errors are printed and leave the ImageView unchanged.
		try {
			if(cha.logoUrl().isEmpty()){
				Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
			}else {
				Picasso.with(context).load(cha.logoUrl()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		cha.getArchive().equals("0");

		return row;

	}

	/**
	 * Holds the cached child views of one cell. It is kept in the cell's tag so recycling skips
	 * findViewById.
	 */
	static class channelListDialogHolder {
		ImageView chLogo;
		TextView chName;
		ImageView timeShiftClock;
	}

}
