/*
 * Fills each row of a mobile-layout season list from a SeasonInfo item, showing the season number
 * and its episode count from season_mobile_info_layout. getView reuses a recycled row through the
 * ViewHolder stored in its tag, and it inflates and tags a new row only when none is given.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.SeasonInfo;
import com.s9h.megatv.R;

import java.util.Vector;

public class SeasonMobileInfoAdapter extends ArrayAdapter<SeasonInfo> {
    private Vector<SeasonInfo> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView seasonNumber;
        TextView seasonEpisodeCount;
    }

    public SeasonMobileInfoAdapter(Vector<SeasonInfo> data, Context context) {
        super(context, R.layout.season_mobile_info_layout, data);
        this.dataSet = data;
        this.mContext = context;

    }

    private static final String TAG = "SeasonMobileInfoAdap";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        SeasonInfo dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A recycled row must carry the ViewHolder set by setTag below, because the else branch
        // casts the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_mobile_info_layout, parent, false);
            viewHolder.seasonNumber = (TextView) convertView.findViewById(R.id.season_number);
            viewHolder.seasonEpisodeCount = (TextView) convertView.findViewById(R.id.season_episode_count);

            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        try {
            // Concatenating an empty string turns the value into text for setText, whatever its
            // type.
            viewHolder.seasonNumber.setText(dataModel.getSeasonNumber() +"");

            // The count is followed by a fixed suffix, so a count of 10 shows as "10 Episodes".
            viewHolder.seasonEpisodeCount.setText(dataModel.getEpisodesCount() + " Episodes");

        } catch (Exception e) {
            // Errors, such as a null item, are printed, and the row is returned as it stands.
            e.printStackTrace();
        }

        return result;

    }
}
