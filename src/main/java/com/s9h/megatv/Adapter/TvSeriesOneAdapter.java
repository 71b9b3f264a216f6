/*
 * Binds each TvSeriesChannels item to a grid row, reusing the recycled row when one is given and
 * inflating through the hosting Activity otherwise. Every bind rewrites name and rating, restarts
 * the Picasso cover load and recomputes the favourite marker from
 * ChannelManager1.favSeriesIdsList, so recycled rows show no stale values.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.ChannelManager1;
import com.s9h.megatv.Models.TvSeriesChannels;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Player-server series grid: cover, name, rating, and a favourite marker shown when the series id
 * is in ChannelManager1.favSeriesIdsList.
 */
public class TvSeriesOneAdapter extends ArrayAdapter<TvSeriesChannels> {
    Context context;
    int layoutResourceId;

    public TvSeriesOneAdapter(Context context, int layoutResourceId, Vector<TvSeriesChannels> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The cast requires an Activity context; any other Context throws here.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        TvSeriesChannels series = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(series.getName());
        ((TextView) row.findViewById(R.id.rating)).setText(series.getRating());
        try {
            // An empty cover becomes null so Picasso leaves only the placeholder; a null cover
            // throws on isEmpty and the catch keeps the row usable.
            Picasso.with(context).load(series.getCover().isEmpty() ? null : series.getCover())
                    .placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1)
                    .into((ImageView) row.findViewById(R.id.movie_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The series id must equal a stored entry exactly, since Vector.contains compares with
        // equals.
        row.findViewById(R.id.fav_icon).setVisibility(
                ChannelManager1.favSeriesIdsList.contains(series.getSeriesId()) ? View.VISIBLE : View.GONE);
        return row;
    }

}
