/*
 * Fills each row of a subtitle list with a Subtitle's id and name from subtitle_layout. One
 * constructor takes a backing Vector; the other starts empty, so items are added later through
 * ArrayAdapter's own methods. getView recycles rows through a ViewHolder stored in the row tag.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.Subtitle;
import com.s9h.megatv.R;

import java.util.Vector;

public class SubtitleAdapter extends ArrayAdapter<Subtitle> {
    private Vector<Subtitle> dataSet;
    Context mContext;

    private static class ViewHolder {
        TextView subId;
        TextView subName;

    }

    public SubtitleAdapter(Vector<Subtitle> data, Context context) {
        super(context, R.layout.subtitle_layout, data);
        this.dataSet = data;
        this.mContext = context;

    }
    /**
     * Leaves dataSet null. getView reads items only through getItem, so the adapter's internal
     * list is what gets shown.
     */
    public SubtitleAdapter(Context context) {
        super(context,R.layout.subtitle_layout);
        this.mContext = context;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Subtitle dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A recycled row must carry the ViewHolder tagged below, because the else branch casts the
        // tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.subtitle_layout, parent, false);
            viewHolder.subId = (TextView) convertView.findViewById(R.id.sub_id);
            viewHolder.subName = (TextView) convertView.findViewById(R.id.sub_name);
            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // Binding has no try block here, so a null item throws. The id is turned into text by
        // concatenating an empty string.
        viewHolder.subId.setText(dataModel.getSubId()+"");
        viewHolder.subName.setText(dataModel.getSubName());

        return result;

    }
}
