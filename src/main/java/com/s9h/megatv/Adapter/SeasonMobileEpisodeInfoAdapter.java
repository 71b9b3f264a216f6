/*
 * Fills each row of a mobile-layout episode list from an EpisodeChannels item: title, air date,
 * duration, plot, a rating bar and a Picasso-loaded poster. getView reuses a recycled row through
 * the ViewHolder in its tag; otherwise it inflates season_mobile_episode_info_layout and tags a
 * new holder. The poster falls back from the episode's own image to the constructor's movieImage,
 * then to the episode_placeholder drawable. Binding errors are caught and printed, and the row is
 * still returned.
 */
package com.s9h.megatv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class SeasonMobileEpisodeInfoAdapter extends ArrayAdapter<EpisodeChannels> {
    private Vector<EpisodeChannels> dataSet;
    Context mContext;
    /**
     * Poster of the parent title, shared by every row. It is used when an episode has no poster or
     * its poster fails to load; null or empty means the placeholder drawable is used instead.
     */
    String movieImage;

    /**
     * Caches the child views found once per inflated row, so binding a recycled row needs no
     * further findViewById calls.
     */
    private static class ViewHolder {
        ImageView episodePoster;
        TextView episodeTitle;
        TextView episodeAirDate;
        TextView episodePlot;
        TextView episodeLength;
        RatingBar episodeRatingbar;
    }

    public SeasonMobileEpisodeInfoAdapter(String movieImage, Vector<EpisodeChannels> data, Context context) {
        super(context, R.layout.season_mobile_episode_info_layout, data);
        this.dataSet = data;
        this.mContext = context;
        this.movieImage = movieImage;

    }

    private static final String TAG = "SeasonMobileEpis";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EpisodeChannels dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // No row to recycle, so one is inflated. Any recycled row must already carry the
        // ViewHolder set by setTag below, since the else branch casts the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_mobile_episode_info_layout, parent, false);
            viewHolder.episodePoster = (ImageView) convertView.findViewById(R.id.episode_poster);
            viewHolder.episodeTitle = (TextView) convertView.findViewById(R.id.episode_title);
            viewHolder.episodeAirDate = (TextView) convertView.findViewById(R.id.episode_airdate);
            viewHolder.episodeRatingbar = (RatingBar) convertView.findViewById(R.id.rating_bar);
            viewHolder.episodeLength = (TextView) convertView.findViewById(R.id.length);
            viewHolder.episodePlot = (TextView) convertView.findViewById(R.id.episode_plot);

            result = convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // An exception anywhere in binding, for example from a null item, is printed, and the row
        // is returned showing whatever it held.
        try {
            viewHolder.episodeTitle.setText(dataModel.getEpisodeTitle());
            // A null field clears the view's text.
            if (dataModel.getEpAirDate() != null) {
                // The air date is preceded by a fixed label and two spaces, so a value v shows as
                // "air Date  v".
                viewHolder.episodeAirDate.setText("air Date  " + dataModel.getEpAirDate());
            } else {
                viewHolder.episodeAirDate.setText("");
            }
            if (dataModel.getEpDuration() != null) {
                viewHolder.episodeLength.setText(dataModel.getEpDuration());
            } else {
                viewHolder.episodeLength.setText("");
            }
            if (dataModel.getEpPlot() != null) {
                viewHolder.episodePlot.setText(dataModel.getEpPlot());
            } else {
                viewHolder.episodePlot.setText("");
            }

            try {
                if (dataModel.getEpPoster() != null&&!dataModel.getEpPoster().isEmpty()) {
                    // The placeholder covers the loading time of the episode poster. A failed load
                    // triggers onError, which starts another load into the same ImageView through
                    // the final viewHolder.
                    Picasso.with(mContext)
                            .load(dataModel.getEpPoster())
                            .placeholder(R.drawable.episode_placeholder)
                            .into(viewHolder.episodePoster, new Callback() {
                                // Nothing is needed on success, because the poster is already
                                // shown.
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // Same fallback order as the outer branches: movieImage if
                                    // non-null and non-empty, otherwise the placeholder drawable.
                                    if (movieImage != null&&!movieImage.isEmpty()) {
                                        Picasso.with(mContext)
                                                .load(movieImage)
                                                .into(viewHolder.episodePoster);
                                    } else {
                                        Picasso.with(mContext)
                                                .load(R.drawable.episode_placeholder)
                                                .into(viewHolder.episodePoster);
                                    }
                                }
                            });
                } else if (movieImage != null&&!movieImage.isEmpty()) {
                    Picasso.with(mContext)
                            .load(movieImage)
                            .into(viewHolder.episodePoster);
                } else {
                    Picasso.with(mContext)
                            .load(R.drawable.episode_placeholder)
                            .into(viewHolder.episodePoster);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // A null rating, the literal text "null" or an empty string resets the bar to 0,
                // so a recycled row does not keep old stars.
                if (dataModel.getEpRating() != null && !"null".equals(dataModel.getEpRating())&&!dataModel.getEpRating().isEmpty()) {
                    // "N/A", compared ignoring case, also gives 0.
                    if (!dataModel.getEpRating().equalsIgnoreCase("N/A")) {
                        float d = Float.parseFloat(dataModel.getEpRating());
                        // The value is halved for display: "8.0" sets the bar to 4.0.
                        d = d / 2;
                        viewHolder.episodeRatingbar.setRating(d);
                    } else {
                        viewHolder.episodeRatingbar.setRating(0);
                    }

                } else {
                    viewHolder.episodeRatingbar.setRating(0);
                }
            } catch (Exception e) {
                // Text that is not a number makes parseFloat throw NumberFormatException, caught
                // here, and the bar keeps its previous rating.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
