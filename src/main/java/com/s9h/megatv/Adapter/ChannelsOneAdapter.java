/*
 * Renders LiveChannels as list rows showing a logo, name, number, current programme text, progress
 * bar and favourite marker. getView recycles rows through a channelListDialogHolder kept in the
 * view tag and loads logos with Picasso. The favourite marker comes from the static name list
 * ChannelManager1.favChannelsNamesList. Each constructor call creates a PlayerFavoriteDB and
 * stores it in a static field shared by all instances.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.s9h.megatv.ChannelManager1;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Models.LiveChannels;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class ChannelsOneAdapter extends ArrayAdapter<LiveChannels> {

	Vector<LiveChannels> data = new Vector<LiveChannels>();
	Context context;
	/**
	 * Because this field is static, each new adapter replaces the instance that earlier adapters
	 * also see.
	 */
	static PlayerFavoriteDB fav;
	int layoutResourceId;
	private static final String TAG = "ChannelsOneAdapter";

	public ChannelsOneAdapter(Context context, int layoutResourceId,
			Vector<LiveChannels> objects) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = objects;
		fav = new PlayerFavoriteDB(context);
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
			holder.chNum = (TextView) row.findViewById(R.id.chan_number);
			holder.timeShiftClock = (ImageView) row
					.findViewById(R.id.timeshift_clock);
			holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);
			holder.chEpg=(TextView)row.findViewById(R.id.chan_epg);
			holder.chSeekBar=(SeekBar)row.findViewById(R.id.ch_progressBar);
			row.setTag(holder);
		} else {
			holder = (channelListDialogHolder) row.getTag();
		}

		LiveChannels cha = data.get(position);
		holder.chName.setText(cha.getName());
		// String concatenation turns the channel number into text before it is set.
		holder.chNum.setText(cha.getNum()+"");

		// An empty icon string loads the placeholder drawable directly. Otherwise the URL is
		// loaded with the same placeholder shown meanwhile. Errors, such as a null icon string,
		// are printed and leave the ImageView as it was.
		try {
			if(cha.getStreamIcon().isEmpty()){
				Picasso.with(context).load(R.drawable.placefinal2).into(holder.chLogo);
			}else {
				Picasso.with(context).load(cha.getStreamIcon()).placeholder(R.drawable.placefinal2).into(holder.chLogo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		cha.getTvArchive().equals("0");

		// A null current programme clears the text. An empty one
		// shows "No Epg".
		if(cha.getCurrentProgram()!=null) {
			if(!cha.getCurrentProgram().isEmpty()){
				holder.chEpg.setText("  - "+cha.getCurrentProgram());
			}else {
				holder.chEpg.setText("  - No Epg");
			}
		} else {
			holder.chEpg.setText("");
		}

		// Negative progress is clamped, so -5 becomes 0. Other values pass to the SeekBar
		// unchanged.
		if(cha.getCurProgramProgress()<0)
			holder.chSeekBar.setProgress(0);
		else
			holder.chSeekBar.setProgress(cha.getCurProgramProgress());

		// The marker shows only when the database object exists and the name list is non-null,
		// non-empty and contains this channel's name. Every other case hides it, which also clears
		// a marker left on a recycled row. Matching is by name, so two channels with the same name
		// both show the marker.
		if (fav != null) {
			if (ChannelManager1.favChannelsNamesList != null) {
				if (!ChannelManager1.favChannelsNamesList.isEmpty()) {
					if (ChannelManager1.favChannelsNamesList.contains(cha.getName())){
						holder.favIcon.setVisibility(View.VISIBLE);
					} else {
						holder.favIcon.setVisibility(View.GONE);
					}
				} else {
					holder.favIcon.setVisibility(View.GONE);
				}
			} else {
				holder.favIcon.setVisibility(View.GONE);
			}
		} else
			holder.favIcon.setVisibility(View.GONE);

		return row;

	}

	/**
	 * Holds the cached child views of one row. It is stored in the row's tag so recycled rows skip
	 * findViewById.
	 */
	static class channelListDialogHolder {
		ImageView chLogo;
		TextView chName;
		TextView chNum;
		ImageView timeShiftClock,favIcon;
		TextView chEpg;
		SeekBar chSeekBar;
	}

}
