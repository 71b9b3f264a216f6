/*
 * Lists ExoPlayer track choices, wrapped as ExoTrackClass items, as numbered rows of item_track
 * with a tick on the selected one. Rows are recycled through a ViewHolder stored in the view tag.
 * Each label is the row's 1-based position plus the item's label, and the tick shows where the
 * item's selected index equals the row position. The constructor also keeps a DefaultTrackSelector
 * alongside the list.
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

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.s9h.megatv.ExoTrackClass;
import com.s9h.megatv.R;

import java.util.ArrayList;

public class AvAdapter extends ArrayAdapter<ExoTrackClass> {
    private ArrayList<ExoTrackClass> tracks;
    private Context mContext;
    private DefaultTrackSelector mTrackSelector;
    private String currentFormatId;
    private static final String TAG = "AvAdapter";

    // View lookup cache
    private static class ViewHolder {
        TextView txtTitle;
        ImageView selTrackIV;
    }

    /**
     * The same list is passed to ArrayAdapter and kept in tracks, so the count ArrayAdapter
     * reports and the elements getView reads come from one list.
     */
    public AvAdapter(Context context, DefaultTrackSelector trackSelector, ArrayList<ExoTrackClass> tracks) {
        super(context, R.layout.item_track, tracks);
        this.tracks=tracks;
        this.mTrackSelector=trackSelector;
        this.mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Get the data item for this position
        ExoTrackClass etc = tracks.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Inflate and cache the child views only for a new row. A recycled row brings its holder
        // back through getTag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_track, parent, false);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.selTrackIV = (ImageView) convertView.findViewById(R.id.sel_track_iv);
            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        Log.d(TAG, "getView: "+position);
        // Position 0 with label "English" shows "1- English".
        viewHolder.txtTitle.setText((position+1)+"- "+etc.getLabel());
        // Compares the item's stored selection index with this row's position. INVISIBLE keeps the
        // image's space, so titles stay aligned whether or not the row is ticked.
        if(etc.getSelectedItemIs()==position)
            viewHolder.selTrackIV.setVisibility(View.VISIBLE);
        else
            viewHolder.selTrackIV.setVisibility(View.INVISIBLE);

        return result;
    }

    public void setCurrentTrackId(String currentFormatId){
        this.currentFormatId=currentFormatId;
    }

        private void trackClicked(int isClicked, TrackGroupArray trackGroups, int rendererIndex) {
        if(isClicked==-1) {
            mTrackSelector.setParameters(
                    mTrackSelector.buildUponParameters()
                            .setRendererDisabled(rendererIndex, true));
        }else {
            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(isClicked, 0);
            mTrackSelector.setParameters(
                    mTrackSelector.buildUponParameters()
                            .setSelectionOverride(rendererIndex, trackGroups, selectionOverride));
        }
    }

}
