package com.s9h.megatv.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.s9h.megatv.R;

import java.util.Vector;

/**
 * Season list of a player-server series, one row per season like VivaDramaEpisodesAdapter. The
 * row's episode_tv holds only the season number, which the click handler parses back.
 */
public class TvSeriesOneSeasonAdapter extends ArrayAdapter<String> {

    public TvSeriesOneSeasonAdapter(Context context, Vector<String> seasonsList) {
        super(context, R.layout.episodes_viva_grid_items, R.id.episode_tv, seasonsList);
    }

}
