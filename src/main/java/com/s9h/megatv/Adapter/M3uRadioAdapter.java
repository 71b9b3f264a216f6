package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.RadioChannels;
import com.s9h.megatv.R;

import java.util.Vector;

/**
 * Radio channel names. Rows reuse convertView, and the holder is kept in the view's tag.
 */
public class M3uRadioAdapter extends ArrayAdapter<RadioChannels> {

    private Vector<RadioChannels> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView radioChannelName;

    }

    public M3uRadioAdapter(Vector<RadioChannels> data, Context context) {
        super(context, R.layout.text_item_radio, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RadioChannels channel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.text_item_radio, parent, false);
            viewHolder.radioChannelName = (TextView) convertView.findViewById(R.id.chan_name);

            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        viewHolder.radioChannelName.setText(channel.getName() + "");

        // Return the completed view to render on screen
        return result;
    }

}
