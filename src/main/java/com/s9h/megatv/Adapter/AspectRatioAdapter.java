/*
 * Binds aspect-ratio choices to rows of aspect_ratio_layout, one row per AspectRatio item. getView
 * reuses a recycled row through a ViewHolder kept in the view's tag, numbers each row from 1 and
 * maps the item's size index to a fixed label. It shows a tick image only on the row whose
 * position matches the item's stored selected index.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.Models.AspectRatio;
import com.s9h.megatv.R;

import java.util.Vector;

public class AspectRatioAdapter extends ArrayAdapter<AspectRatio> {
    private Vector<AspectRatio> dataSet;
    Context mContext;
    private static final String TAG = "AspectRatioAdapter";

    // View lookup cache
    private static class ViewHolder {
        TextView txtTitle;
        ImageView selTrackIV;
    }

    /**
     * The same vector is handed to ArrayAdapter, so getItem and getCount read it directly.
     */
    public AspectRatioAdapter(Vector<AspectRatio> data, Context context) {
        super(context, R.layout.aspect_ratio_layout, data);
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Get the data item for this position
        AspectRatio aspectRatio = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means there is no row to recycle. The row is inflated, both child
        // views are looked up once, and they are stored in the tag so later reuse skips
        // findViewById.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aspect_ratio_layout, parent, false);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.selTrackIV = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        Log.d(TAG, "getView: "+position);
        // Labels are 1-based, so position 0 with size index 3 shows "1- Fill The Screen".
        int index = position+1;
        // Only size indexes 0 to 4 set text. Any other value leaves the TextView with whatever
        // text the inflated or recycled row already held.
        if(aspectRatio.getSizeIndex()==0)
            viewHolder.txtTitle.setText(index+"- Fit To Screen");
        else if(aspectRatio.getSizeIndex()==1)
            viewHolder.txtTitle.setText(index+"- Fixed Width");
        else if(aspectRatio.getSizeIndex()==2)
            viewHolder.txtTitle.setText(index+"- Fixed Height");
        else if(aspectRatio.getSizeIndex()==3)
            viewHolder.txtTitle.setText(index+"- Fill The Screen");
        else if(aspectRatio.getSizeIndex()==4)
            viewHolder.txtTitle.setText(index+"- Zoom The Screen");

        // Each item carries the selected position, so the tick appears only where that value
        // equals this row's own position. INVISIBLE rather than GONE keeps the image's space, so
        // titles do not shift between ticked and unticked rows.
        if(aspectRatio.getItemSelected()==position)
            viewHolder.selTrackIV.setVisibility(View.VISIBLE);
        else
            viewHolder.selTrackIV.setVisibility(View.INVISIBLE);

        return result;
    }


}
