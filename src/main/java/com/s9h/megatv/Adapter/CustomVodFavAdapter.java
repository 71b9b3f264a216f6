/*
 * Renders favourite movies as rows with poster, title, IMDb rating text and a relative publish
 * label. getView reuses rows through a holder kept in the row tag, reads the VodChannel at the
 * position and loads the poster with Picasso. getPublishDay buckets the publish date against today
 * using the Utils helper created in the constructor. Rows are inflated through the Activity's
 * inflater, so the context must be an Activity.
 */
package com.s9h.megatv.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.s9h.megatv.R;
import com.s9h.megatv.Utils;
import com.s9h.megatv.VodChannel;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CustomVodFavAdapter extends ArrayAdapter<VodChannel> {
    public static final String DATE_FORMAT = "d/M/yyyy";
    Context context;
    int layoutResourceId;
    Vector<VodChannel> data = new Vector<VodChannel>();
    Utils checkUtils;


    public CustomVodFavAdapter(Context context, int layoutResourceId, Vector<VodChannel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        checkUtils = new Utils();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final channelListDialogHolder holder;

        if (row == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.movieLogo = (ImageView) row.findViewById(R.id.movie_logo);
            holder.name = (TextView) row.findViewById(R.id.label);
            holder.pubDate = (TextView) row.findViewById(R.id.pub_date);
            // The layout must contain the movie_logo, label, pub_date and rating ids, or
            // findViewById returns null and the setText calls below throw.
            holder.rating = (TextView) row.findViewById(R.id.rating);

            row.setTag(holder);

        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        VodChannel objectItem = data.get(position);

        holder.name.setText(objectItem.channelName());

        // The rating is shown as given, with no formatting or fallback for an empty value.
        holder.rating.setText(objectItem.getRatingImdb());

        // The string "null" signals a missing publish date; such rows show the fixed label and
        // skip the date helpers.
        if (!objectItem.getPubDate().equals("null")) {

            holder.pubDate.setText(getPublishDay(checkUtils.getPublishDate(objectItem.getPubDate())));
        } else {
            holder.pubDate.setText("January 1970");

        }

        // Picasso failures are caught and printed; fit() sizes the image to the ImageView, so
        // Picasso waits until the view is laid out, and the placeholder covers both loading and
        // errors.
        try {

            Picasso.with(context).load(objectItem.logoUrl())
                    .fit()
                    .placeholder(R.drawable.placeholderblue1)
                    .error(R.drawable.placeholderblue1)
                    .into(holder.movieLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }


    static class channelListDialogHolder {

        ImageView movieLogo;
        TextView name;
        TextView pubDate;
        TextView rating;


    }

    /**
     * Counts the days from publishDate to today's d/M/yyyy date. For example, 0 returns "Today", 5
     * returns "Last Week", and 8 falls through to the MMMM yyyy month label. An unparseable
     * publishDate leaves the initial "month" text as the result.
     */
    private String getPublishDay(String publishDate) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        String lastWeekDate = simpleDateFormat.format(calendar.getTime());
        long getDays = checkUtils.getDaysBetweenDates(publishDate, lastWeekDate);
        String monthString = "month";
        if (getDays == 0) {
            return "Today";
        }
        if (getDays == 1) {
            return "Yesterday";
        }
        if (getDays == 2 || getDays == 3 || getDays == 4 || getDays == 5 || getDays == 6 || getDays == 7) {

            return "Last Week";
        } else {

            try {
                SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy");
                Date date = simpleDateFormat.parse(publishDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                monthString = df.format(cal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return monthString;
        }
    }


}
