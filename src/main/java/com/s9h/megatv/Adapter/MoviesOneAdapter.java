/*
 * Binds each MovieChannels item to a grid row, reusing the recycled row when one is given and
 * inflating the layout through the hosting Activity otherwise. Every bind rewrites the text,
 * restarts the Picasso poster load and recomputes the favourite marker from the shared
 * ChannelManager1 id list, so a recycled row does not keep the previous movie's values.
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
import com.s9h.megatv.Models.MovieChannels;
import com.s9h.megatv.R;
import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Player-server movie grid: poster, name, rating, and a favourite marker shown when the stream id
 * is in ChannelManager1.favMovieIdsList.
 */
public class MoviesOneAdapter extends ArrayAdapter<MovieChannels> {
    Context context;
    int layoutResourceId;

    public MoviesOneAdapter(Context context, int layoutResourceId, Vector<MovieChannels> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws here.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        }
        MovieChannels movie = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(movie.getName());
        ((TextView) row.findViewById(R.id.rating)).setText(movie.getMovieRating());
        try {
            // An empty icon becomes null, which Picasso accepts as a request with no image, so
            // only the placeholder shows; a null icon throws on isEmpty and is caught below.
            Picasso.with(context).load(movie.getStreamIcon().isEmpty() ? null : movie.getStreamIcon())
                    .placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1)
                    .into((ImageView) row.findViewById(R.id.movie_logo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Vector.contains matches by equals, so the marker appears only when the stream id equals
        // a stored entry exactly.
        row.findViewById(R.id.fav_icon).setVisibility(
                ChannelManager1.favMovieIdsList.contains(movie.getStreamId()) ? View.VISIBLE : View.GONE);
        return row;
    }

}
