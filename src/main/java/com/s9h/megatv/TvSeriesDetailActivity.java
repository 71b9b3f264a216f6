/*
 * Shows the detail screen for one TV series entry and starts playback of the episode the user
 * picks. onCreate reads the current series channel and series file from ChannelManager, fills the
 * header views (blurred background, poster, publish-date label, halved rating, metadata text) and
 * lists the file's episode identifiers in a grid. Tapping an episode stores its position,
 * identifier and the file's cmd in fields, then runs getTvSeriesTempLinkTask, which builds a
 * temporary stream URL from the StalkerThread session values and calls openPlayer. openPlayer
 * records the series in the history database and then launches the Exo or VLC player activity
 * chosen in shared preferences, passing the episode list and position along.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Databases.FavTvSeriesHistoryDB;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class TvSeriesDetailActivity extends AppCompatActivity {

    TextView movieName, age, genre, year, length, director, actors, description, imgPubDate;
    private static final String TAG = "MoviesVivaDramaDetailAc";
    ImageView poster, backButton;
    RatingBar ratingBar;
    /**
     * Copy of the episode identifiers, sent to the player under "series" together with episodePos
     * so the player knows the whole episode list and where playback started.
     */
    ArrayList<String> seriesEpList=new ArrayList<>();
    /**
     * episodePos, seasonEpNo and cmd are written by the grid click listener before the link task
     * runs, and openPlayer reads them when it builds the player intent.
     */
    int episodePos;
    String cmd, seasonNumber, seasonEpNo;
    boolean isSonyTvServer=false;
    RelativeLayout mainBack;
    GridView grid;
    /**
     * Set to the channel name in onCreate and passed to openPlayer as seriesName.
     */
    String seasonName="";

    Vector<SeriesFile> vivaVodFiles;
    SeriesFile selectedVodFile=null;
    SeriesChannel vodChannel;
    SeriesCateogory vodCategory;
    SeriesFile seriesFileIs;
    Utils checkUtils;
    /**
     * Same pattern as the literal used by getPublishDay for both the stored publish date and
     * today's date.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";
    /**
     * Created in onCreate only after init and the background setup, so addTvSeriesToHistory checks
     * it for null before use.
     */
    FavTvSeriesHistoryDB favTvSeriesHistoryDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_detail);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(this);
        }

        // Fields are reset on every creation so no selection survives from an earlier instance.
        isSonyTvServer=false;
        vivaVodFiles=null;
        selectedVodFile=null;

        // ChannelManager holds the selection made on the previous screen; later code reads
        // vodChannel and seriesFileIs directly, so both must be set before this activity starts.
        vodChannel=ChannelManager.getSeriesChannel();
        vodCategory=ChannelManager.getSeriesCat();
        seriesFileIs=ChannelManager.getSeriesFile();


        try {
            mainBack=findViewById(R.id.top_relative_layout);
           // A null logo URL leaves the layout's own background, an empty one uses the fallback
           // colour, and anything else is loaded by Glide into a CustomTarget so the image becomes
           // the layout background instead of the content of an ImageView.
           if(vodChannel.logoUrl()!=null)
            {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {


                    Glide.with(this).load(vodChannel.logoUrl())
                            .override(3, 5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    // The fallback colour is shown while the image loads and again
                                    // if loading fails, so the screen is never left without a
                                    // background.
                                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesDetailActivity.this, R.color.colorSettingBackground));

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesDetailActivity.this, R.color.colorSettingBackground));
                                }

                                // Nothing is done on clear, so the last drawable stays in place.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            }
        }
        catch (Exception ex)
        {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // init binds every detail view; the setText and setRating calls below depend on it having
        // run first.
        try{
            init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        favTvSeriesHistoryDB = new FavTvSeriesHistoryDB(this);
        checkUtils = new Utils();

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        // The back button becomes visible only after a delay of 1000 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    backButton.setVisibility(View.VISIBLE);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, 1000);

        try
        {
            // An empty logo URL is passed to Picasso as null, so only the placeholder is shown for
            // the poster.
            Picasso.with(this)
                    .load("".equals(vodChannel.logoUrl()) ? null : vodChannel.logoUrl())
                    .fit()
                    .placeholder(R.drawable.placeholderblue1)
                    .into(poster);
            // A publish date stored as the text "null" gets a fixed label; any other value is
            // converted by Utils.getPublishDate and then turned into a relative label by
            // getPublishDay.
            if(vodChannel.getPubDate().equals("null"))
            {
                imgPubDate.setText("January 1970");
            }
            else
            {
                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(vodChannel.getPubDate())));
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        movieName.setText(vodChannel.channelName());

        /// populate other details
        try {
            Log.d(TAG, "onCreateView: "+vodChannel.getRatingImdb());
            // The rating text is parsed and halved for the bar, so "7.4" becomes 3.7. A null,
            // "null", empty or "N/A" rating sets 0, and text that fails to parse throws and is
            // caught, leaving the bar unchanged.
            if(vodChannel.getRatingImdb()!=null && !"null".equals(vodChannel.getRatingImdb()) && !vodChannel.getRatingImdb().isEmpty()) {
                if(!vodChannel.getRatingImdb().equalsIgnoreCase("N/A")) {
                    float rating = Float.parseFloat(vodChannel.getRatingImdb())/2;
                    Log.d(TAG, "onCreateView: "+rating);
                    ratingBar.setRating(rating);
                }
                else
                {
                    ratingBar.setRating(0);
                }
            }
            else
            {
                ratingBar.setRating(0);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        age.setText("PG - "+vodChannel.getAge());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());
         grid=(GridView) findViewById(R.id.episodes_gridview);
         // The adapter is backed by seriesFileIs.series itself, while seriesEpList is a separate
         // copy that goes into the player intent.
         MyAdapter adapter = new MyAdapter(TvSeriesDetailActivity.this, R.layout.series_episode_listitems, seriesFileIs.series);
         grid.setAdapter(adapter);
         // The grid takes focus so key navigation starts on the episode list.
         grid.requestFocus();
         seriesEpList.clear();
         seriesEpList.addAll(seriesFileIs.series);


         grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click state is stored in fields first because openPlayer, run later from the
                // task, reads these fields rather than taking them as arguments.
                episodePos=position;
                seasonEpNo=seriesFileIs.series.get(position);
                cmd=seriesFileIs.cmd;
                Log.d(TAG, "onItemClick: "+seriesFileIs.series.get(position));

                // The task receives cmd as strings[0] and the episode identifier as strings[1].
                new getTvSeriesTempLinkTask().execute(new String[]{seriesFileIs.cmd, seriesFileIs.series.get(position)});

            }
        });
        // getExtras() is dereferenced directly, so the launching intent must carry extras;
        // "seriesnumber" becomes part of the player's display name.
        seasonNumber=getIntent().getExtras().getString("seriesnumber");
        seasonName=vodChannel.channelName();
        Log.d(TAG, "onCreate: "+seasonNumber);

        ///this hide status bar
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Detect when the status bar is shown.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                                (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                              Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                   HomeActivity.hideActionBar(TvSeriesDetailActivity.this);
                                }
                            }, 2000);

                        }
                    }
                });

    }

    /**
     * Turns a d/M/yyyy date into a label by counting days from it to today through
     * Utils.getDaysBetweenDates: 0 gives "Today", 1 gives "Yesterday", 2 to 7 give "Last Week".
     * Any other count, negative ones included, falls through to the full month name and year, so a
     * date ten days back shows its month and year. If the date cannot be parsed, the method
     * returns "month".
     */
    private String getPublishDay(String strDate)
    {
        String publishDay="";
        Calendar calendar=Calendar.getInstance();
        // Today is formatted with the same pattern as strDate, so getDaysBetweenDates compares two
        // strings in the same format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String currentDate=dateFormat.format(calendar.getTime());
        long dayDiff=checkUtils.getDaysBetweenDates(strDate, currentDate);
        if(dayDiff==0)
        {
            return "Today";
        }
        else if(dayDiff==1)
        {
            return "Yesterday";
        }
        else if(dayDiff==2 || dayDiff==3 ||dayDiff==4 || dayDiff==5 || dayDiff==6 || dayDiff==7 )
        {
            return "Last Week";
        }
        else
        {
            try {
                // Month names come from the device's default locale.
                SimpleDateFormat sdf=new SimpleDateFormat("MMMM yyyy");

                SimpleDateFormat sdf1 = new SimpleDateFormat("d/M/yyyy");
                Date date1 = sdf1.parse(strDate);

                Calendar calendar2=Calendar.getInstance();
                calendar2.setTime(date1);

                publishDay=sdf.format(calendar2.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                return "month";
            }
        }
       return publishDay;
    }


    /**
     * Binds the views filled in onCreate; poster and imgPubDate stay null if this fails, and the
     * exception is only printed by the caller.
     */
    private void init() {
        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        ratingBar = findViewById(R.id.rating_bar);
        age = findViewById(R.id.age);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        imgPubDate = findViewById(R.id.img_pub_date);

    }

    /**
     * Saves the series to history first; a failure there is caught and does not block playback.
     * The preference "appplayer" defaults to "vodexoplayer", which opens ExoMoviesPlayerActivity,
     * and any other stored value opens VlcMoviesPlayerActivity. Both intents carry the same extras
     * and request code 1002.
     */
    protected void openPlayer(String url, String des, String seriesCategoryName, String seriesName, int i)
    {
        try {
            addTvSeriesToHistory();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        String selectedPayer="";
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences getSharedPref= getSharedPreferences("playerPreferences",0);

        selectedPayer=getSharedPref.getString("appplayer","vodexoplayer");
        if(selectedPayer.equals("vodexoplayer"))
        {
                // The display name joins the three strings with no separator, so "Show", "2" and
                // "5" give "Show25", while "orgName" keeps the plain series name.
                String newName = seriesName + seasonNumber + seasonEpNo;
                Log.d(TAG, "openPlayer: "+newName);
                Intent in = new Intent(TvSeriesDetailActivity.this, ExoMoviesPlayerActivity.class);
                in.putExtra("url", url);
                in.putExtra("description", des);
                in.putExtra("logo", vodChannel.logoUrl());
                in.putExtra("name", newName);
                in.putExtra("orgName", seriesName);
                in.putExtra("cmd", cmd);
                in.putExtra("epPos", episodePos);
                in.putStringArrayListExtra("series", seriesEpList);
                in.putExtra("vodOrSeries", "series");
                in.putExtra("seasonNameNumberIs", seasonNumber);

                startActivityForResult(in, 1002);
        }
        else
        {
                String newName = seriesName + seasonNumber + seasonEpNo;
                Log.d(TAG, "openPlayer: "+newName);
                Intent in = new Intent(TvSeriesDetailActivity.this, VlcMoviesPlayerActivity.class);
                in.putExtra("url", url);
                in.putExtra("description", des);
                in.putExtra("logo", vodChannel.logoUrl());
                in.putExtra("name", newName);
                in.putExtra("orgName", seriesName);
                in.putExtra("cmd", cmd);
                in.putExtra("epPos", episodePos);
                in.putStringArrayListExtra("series", seriesEpList);
                in.putExtra("vodOrSeries", "series");
                in.putExtra("seasonNameNumberIs", seasonNumber);

                startActivityForResult(in, 1002);
        }
    }

  /**
   * The series is inserted only if its series_id is not yet stored for the currently connected
   * server name, so playing several episodes keeps a single history row per server.
   */
  private void addTvSeriesToHistory()
    {
        try {
            if (favTvSeriesHistoryDB != null && vodChannel != null) {
                if (!favTvSeriesHistoryDB.checkSeriesAlreadyExist(vodChannel.getSeries_id(), Constants.connectedServerName)) {
                    favTvSeriesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Takes [cmd, episode identifier], builds the temporary series URL with the session MAC, host
     * and auth from StalkerThread plus an empty last argument, and hands the URL to openPlayer.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String,String,String>
    {

        public getTvSeriesTempLinkTask () {

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                String url = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1], "");
                openPlayer(url, "n/a", "n/a", seasonName, 0);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
            // The player is started inside doInBackground. A null result means the link could not
            // be built, and onPostExecute tells the user.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the null result from a failed link build produces a message; success returns an
            // empty string and shows nothing.
            if (s == null) {
                Toast.makeText(TvSeriesDetailActivity.this, "Unable to play this episode", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows one text item per episode identifier, reusing recycled rows through ViewHolder.
     */
    class MyAdapter extends ArrayAdapter<String> {

        Context myContext;
        public List<String> newList;
        LayoutInflater inflater;

        public MyAdapter(Context context, int resourceId, List<String> seson) {
            super(context, resourceId, seson);

            myContext = context;
            newList = seson;

            inflater = LayoutInflater.from(context);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated and its TextView looked up only when no recycled view is given;
            // otherwise the holder stored in the view's tag is reused, which avoids a findViewById
            // call for every row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.tvSname = (TextView) convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The identifier is concatenated onto an empty string before being set as the row
            // text.
            holder.tvSname.setText("" + newList.get(position).toString());
            return convertView;
        }
    }

    /**
     * Caches the row's TextView inside the row view's tag for recycling.
     */
    private class ViewHolder {
        TextView tvSname;
    }

}
