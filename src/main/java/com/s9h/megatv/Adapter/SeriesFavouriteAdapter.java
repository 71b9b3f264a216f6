/*
 * Fills each row of a favourite-series list from a SeriesChannel: its name, its logo, a relative
 * publish label and a favourite marker. getView inflates the caller's layout through the
 * Activity's inflater and caches the child views in a holder kept in the row tag. The publish
 * label comes from Utils.getPublishDate; getPublishDay then compares it with today to give Today,
 * Yesterday, Last Week or a month and year. The marker reads the shared
 * ChannelManager.favSeriesIdList, so it reflects that list at the moment a row is bound.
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

public class SeriesFavouriteAdapter extends ArrayAdapter<SeriesChannel> {
    int layoutResourceId;
    Context context;
    Vector<SeriesChannel> data = new Vector<>();
    Utils checkUtils;
    FavTvSeriesDB favTvSeriesDB;

    public SeriesFavouriteAdapter(Context context, int layoutResourceId,
                              Vector<SeriesChannel> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        checkUtils=new Utils();
        favTvSeriesDB=new FavTvSeriesDB(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        channelListDialogHolder holder = null;

        if (row == null) {
            // The context must be an Activity; any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new channelListDialogHolder();

            holder.movieLogo = (ImageView) row.findViewById(R.id.movie_logo);
            holder.name = (TextView) row.findViewById(R.id.label);
            holder.pubDate = (TextView) row.findViewById(R.id.pub_date);
            holder.favIcon = (ImageView) row.findViewById(R.id.fav_icon);
            row.setTag(holder);
        } else {
            holder = (channelListDialogHolder) row.getTag();
        }

        SeriesChannel data1 = data.get(position);

        holder.name.setText(data1.channelName());
        // getPubDate must not be null, since equals is called on it. The literal text "null" gets
        // a fixed label instead of a computed one.
        if(data1.getPubDate().equals("null")){
            holder.pubDate.setText("January 1970");
        }else {
            holder.pubDate.setText(getPublishDay(checkUtils.getPublishDate(data1.getPubDate())));
        }
        try{
            // fit() scales the logo to the ImageView's bounds, and the same placeholder covers
            // both loading and a failed load.
            Picasso.with(context).load(data1.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(holder.movieLogo);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(favTvSeriesDB!=null){
            // The marker is shown only when the list exists, is non-empty and holds this series
            // id. Every other case hides it, so a recycled row never keeps a stale marker.
            if(ChannelManager.favSeriesIdList!=null&&!ChannelManager.favSeriesIdList.isEmpty()){
                if(ChannelManager.favSeriesIdList.contains(data1.getSeries_id())){
                    holder.favIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.favIcon.setVisibility(View.GONE);
                }
            }else{
                holder.favIcon.setVisibility(View.GONE);
            }
        }else{
            holder.favIcon.setVisibility(View.GONE);
        }


        return row;

    }

    static class channelListDialogHolder {
        ImageView movieLogo;
        ImageView favIcon;
        TextView name;
        TextView pubDate;

    }

    private String getPublishDay(String pubDate){
        String day="month";
        Calendar calendar_today = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String todayDate = sdf.format(calendar_today.getTime());
        // Today is formatted with DATE_FORMAT so that both dates share one pattern; pubDate is
        // expected to follow the same pattern.
        long daysDiff=checkUtils.getDaysBetweenDates(pubDate,todayDate);
        if (daysDiff==0){
            day="Today";
        }else if(daysDiff==1){
            day="Yesterday";
        }else if(daysDiff==2||daysDiff==3||daysDiff==4||daysDiff==5||daysDiff==6||daysDiff==7){
            day="Last Week";
        }else{
            try{
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
                // pubDate is parsed with DATE_FORMAT, and the output pattern gives the full month
                // name and four-digit year in the default locale. If parsing fails, the initial
                // value "month" is returned.
                Date date = sdf.parse(pubDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                day = simpleDateFormat.format(calendar.getTime()); //January 2014

            }catch (ParseException e){
                e.printStackTrace();
            }

        }
        return day;
    }
    public static final String DATE_FORMAT = "d/M/yyyy";

}
