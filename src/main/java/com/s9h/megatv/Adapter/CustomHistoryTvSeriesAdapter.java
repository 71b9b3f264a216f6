/*
 * Renders each series in a history list as a row with poster, name, a relative publish label and a
 * favourite marker. getView recycles rows through a holder stored in the row tag, fills the text
 * from the SeriesChannel at that position, loads the poster with Picasso and checks the series id
 * against the shared ChannelManager.favSeriesIdList. getPublishDay turns the publish date into a
 * bucket such as "Today" or a month-and-year label, using the Utils helper built in the
 * constructor. The context must be an Activity because row inflation casts it.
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

import com.s9h.megatv.ChannelManager;
import com.s9h.megatv.Databases.FavTvSeriesDB;
import com.s9h.megatv.R;
import com.s9h.megatv.SeriesChannel;
import com.s9h.megatv.Utils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CustomHistoryTvSeriesAdapter extends ArrayAdapter<SeriesChannel> {
    public static final String DATE_FORMAT = "d/M/yyyy";
    Context context;
    int layoutResourceId;
    /**
     * The constructor replaces this with its argument, and getView indexes it directly, so it must
     * hold the same items in the same order as the adapter.
     */
    Vector<SeriesChannel> data = new Vector<SeriesChannel>();
    Utils checkUtils;
    FavTvSeriesDB favTvSeriesDB;


    public CustomHistoryTvSeriesAdapter(Context context, int layoutResourceId, Vector<SeriesChannel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        checkUtils = new Utils();
        favTvSeriesDB = new FavTvSeriesDB(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final channelListDialogHolder holder;

        if (row == null) {

            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException on the first inflation.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new channelListDialogHolder();
            holder.movieLogo = (ImageView) row.findViewById(R.id.movie_logo);
            holder.name = (TextView) row.findViewById(R.id.label);
            holder.pubDate = (TextView) row.findViewById(R.id.pub_date);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);

            // Storing the holder in the tag lets recycled rows skip findViewById; the else branch
            // relies on every row created here carrying it.
            row.setTag(holder);

        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        SeriesChannel objectItem = data.get(position);

        holder.name.setText(objectItem.channelName());

        // The publish date arrives as a string, and the literal text "null" marks a missing date,
        // which gets the fixed fallback label instead of being parsed.
        if (!objectItem.getPubDate().equals("null")) {

            holder.pubDate.setText(getPublishDay(checkUtils.getPublishDate(objectItem.getPubDate())));
        } else {
            holder.pubDate.setText("January 1970");

        }

        // Image loading errors are caught and printed so one bad logo URL does not stop the row
        // from rendering; the placeholder shows while loading and on failure.
        try {

            Picasso.with(context).load(objectItem.logoUrl())
                    .fit()
                    .placeholder(R.drawable.placeholderblue1)
                    .error(R.drawable.placeholderblue1)
                    .into(holder.movieLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favTvSeriesDB != null) {

            // The favourite marker is visible only when the shared id list is non-null, non-empty
            // and contains this series id; every other path sets GONE explicitly, because a
            // recycled row may still show the icon from an earlier item.
            if (ChannelManager.favSeriesIdList != null && !ChannelManager.favSeriesIdList.isEmpty()) {

                if (ChannelManager.favSeriesIdList.contains(objectItem.getSeries_id())) {
                    holder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.favIcon.setVisibility(View.GONE);

                }
            } else {
                holder.favIcon.setVisibility(View.GONE);

            }
        } else {

            holder.favIcon.setVisibility(View.GONE);
        }

        return row;
    }


    static class channelListDialogHolder {

        ImageView movieLogo;
        TextView name;
        TextView pubDate;
        ImageView favIcon;

    }

    /**
     * Compares publishDate with today's date formatted as d/M/yyyy through
     * Utils.getDaysBetweenDates: 0 gives "Today", 1 "Yesterday", and 2 through 7 "Last Week". Any
     * other count, including negatives or 8 and above, formats the date as full month name and
     * year; if publishDate does not parse as d/M/yyyy, the literal "month" is returned.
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
