/*
 * Adapts AudioTrack items to rows of audio_track_layout that show the track id and name. Rows are
 * recycled through a ViewHolder stored in the view tag. getView reads items through getItem, so
 * the backing list from either constructor feeds the rows.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.s9h.megatv.Models.AudioTrack;
import com.s9h.megatv.R;

import java.util.Vector;

public class AudioTrackAdapter extends ArrayAdapter<AudioTrack> {

    private Vector<AudioTrack> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder {
        TextView audioId;
        TextView audioName;
    }

    /**
     * Passing the vector to ArrayAdapter makes it the adapter's backing list.
     */
    public AudioTrackAdapter(Vector<AudioTrack> data, Context context) {
        super(context, R.layout.audio_track_layout, data);
        this.dataSet = data;
        this.mContext=context;
    }

    /**
     * Starts with ArrayAdapter's own empty list, so rows exist only for items later added through
     * the adapter, for example with add or addAll.
     */
    public AudioTrackAdapter(Context context) {
        super(context, R.layout.audio_track_layout);
        this.mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Get the data item for this position
        AudioTrack aspectRatio = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Child views are inflated and cached only when there is no recycled row to reuse.
        // Otherwise the cached holder comes back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.audio_track_layout, parent, false);
            viewHolder.audioId = (TextView) convertView.findViewById(R.id.audio_id);
            viewHolder.audioName= (TextView) convertView.findViewById(R.id.audio_name);
            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // String concatenation turns the id into text before it is set on the TextView.
        viewHolder.audioId.setText(""+aspectRatio.getAudioId());
        viewHolder.audioName.setText(aspectRatio.getAudioName());

        return result;
    }
}
