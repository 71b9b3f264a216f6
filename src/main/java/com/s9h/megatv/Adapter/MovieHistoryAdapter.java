package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.R;
import com.s9h.megatv.VodChannel;

import java.util.Vector;

/**
 * Watched movies: the rows of CustomVodFavAdapter plus a favourite marker taken from
 * ChannelManager.favMoviesIdList, as CustomHistoryTvSeriesAdapter does for series.
 */
public class MovieHistoryAdapter extends CustomVodFavAdapter {

    public MovieHistoryAdapter(Context context, int layoutResourceId, Vector<VodChannel> data) {
        super(context, layoutResourceId, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.fav_icon).setVisibility(
                ChannelManager.favMoviesIdList.contains(getItem(position).channelId()) ? View.VISIBLE : View.GONE);
        return row;
    }

}
