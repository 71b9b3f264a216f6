/*
 * Shows one series from a season: its artwork, metadata and rating, plus a grid of the season's
 * episodes, and starts playback when an episode is picked. onCreate reads the current series and
 * category from ChannelManager and binds views through init. It fills in the metadata and starts
 * getSeriesEpisodeFilesTask, which fills the grid. Tapping an episode runs
 * getSeriesEpisodeDetailsFilesTask, which either calls openPlayer with a direct URL or first
 * resolves a temporary link through getTvSeriesTempLinkTask. The episode list, the details list,
 * episodeId, episodePos and seasonName live in activity fields that the click handler and tasks
 * write and openPlayer later reads.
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
import com.s9h.megatv.Models.SeriesEpisodeDetailsFile;
import com.s9h.megatv.Models.SeriesEpisodeFile;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TvSeriesOldStalkerDetailActivity extends AppCompatActivity {
    private static final String TAG = "MoviesVivaDramaDetailAc";
    /**
     * Snapshot of the shared series and category taken once in onCreate; every task and openPlayer
     * uses these two fields.
     */
    SeriesChannel vodChannel;
    SeriesCateogory vodCategory;
    /**
     * Result of the most recent episode-details fetch; only its first entry is ever read, and it
     * is reset to null when that fetch throws.
     */
    Vector<SeriesEpisodeDetailsFile> seriesEpisodeDetailsList;
    /**
     * Episodes of the current season, written on a background thread; it backs the grid adapter
     * and is indexed by grid position on click.
     */
    Vector<SeriesEpisodeFile> seriesEpisodesList;

    /**
     * Replaced with the series name near the end of onCreate and passed to openPlayer as the
     * title.
     */
    String seasonName = "";
    /**
     * seasonId comes from the "seasonid" intent extra; episodeId and episodePos are set on each
     * grid click and later read by openPlayer.
     */
    String seasonId;
    String episodeId;
    int episodePos;
    ImageView backButton;
    RelativeLayout mainBack;
    boolean isSonyTvServer;
    FavTvSeriesHistoryDB favTvSeriesHistoryDB;
    Utils checkUtils;
    TextView movieName, age, genre, year, length, director, actors, description, imgPubDate;
    ImageView poster;
    RatingBar ratingBar;
    GridView grid;
    /**
     * Unpadded day/month/year pattern, so day 5 of month 3 is written "5/3/" followed by the
     * four-digit year; getPublishDay both formats and parses with it.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_series_old_stalker_detail);
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        // Runs fullscreen and hides both the platform action bar and, from Lollipop on, whatever
        // HomeActivity.hideActionBar hides.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HomeActivity.hideActionBar(TvSeriesOldStalkerDetailActivity.this);
        }

        isSonyTvServer = false;

        vodChannel = ChannelManager.getSeriesChannel();
        vodCategory = ChannelManager.getSeriesCat();

        // Picks the page background: a null logo URL leaves it untouched, an empty one gives the
        // solid settings colour, and any other URL is loaded with Glide; any exception falls back
        // to the solid colour.
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            if (vodChannel.logoUrl() != null) {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOldStalkerDetailActivity.this, R.color.colorSettingBackground));
                } else {
                    // The logo is decoded at the fixed override size and center-cropped before it
                    // becomes the layout background.
                    Glide.with(TvSeriesOldStalkerDetailActivity.this).load(vodChannel.logoUrl())
                            .override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }

                        // Nothing is done on clear, so the last background drawable stays in
                        // place.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        // Shows the solid colour while loading and keeps it if the load fails.
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOldStalkerDetailActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOldStalkerDetailActivity.this, R.color.colorSettingBackground));
                        }
                    });
                }
            }
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesOldStalkerDetailActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // init binds the view fields used by every setText call below, so it must run after
        // setContentView and before them.
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // checkUtils has to exist before getPublishDay runs a few lines below, which calls into
        // it.
        favTvSeriesHistoryDB = new FavTvSeriesHistoryDB(TvSeriesOldStalkerDetailActivity.this);
        checkUtils = new Utils();

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The back button is made visible one second after creation; the Handler posts to the UI
        // thread because it is created there.
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    backButton.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        try {
            // An empty logo URL is passed to Picasso as null rather than as an empty path, so the
            // placeholder image stays in the poster view.
            Picasso.with(TvSeriesOldStalkerDetailActivity.this).load("".equals(vodChannel.logoUrl()) ? null : vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
            // A pub date equal to the literal text "null" gets a fixed label; any other value is
            // converted by Utils and then bucketed by getPublishDay.
            if (vodChannel.getPubDate().equals("null")) {
                imgPubDate.setText("January 1970");
            } else {
                imgPubDate.setText(getPublishDay(checkUtils.getPublishDate(vodChannel.getPubDate())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        movieName.setText(vodChannel.channelName());
        try {
            Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());
            // Null, "null", empty and "N/A" ratings all show zero stars; any other value is parsed
            // and halved, so "7.4" becomes 3.7. A value that can't be parsed throws and is caught,
            // which leaves the bar at its current rating.
            if (vodChannel.getRatingImdb() == null || "null".equals(vodChannel.getRatingImdb()) || vodChannel.getRatingImdb().isEmpty()) {
                ratingBar.setRating(0f);
            } else {
                if (vodChannel.getRatingImdb().equalsIgnoreCase("N/A")) {
                    ratingBar.setRating(0f);
                } else {
                    float ratingSetting = Float.parseFloat(vodChannel.getRatingImdb());
                    ratingSetting = ratingSetting / 2;
                    Log.d(TAG, "onCreateView: " + ratingSetting);
                    ratingBar.setRating(ratingSetting);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        age.setText("PG - " + vodChannel.getAge());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        grid = (GridView) findViewById(R.id.episodes_gridview);
        // The season id must be supplied by the launching intent; it is kept in a field because
        // the click handler and openPlayer both need it.
        seasonId = getIntent().getExtras().getString("seasonid");
        new getSeriesEpisodeFilesTask(vodCategory, vodChannel, seasonId).execute();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position and id are saved in fields because openPlayer, reached later through
                // one or two tasks, reads them for the title and the epPos extra.
                episodePos = position;
                episodeId = seriesEpisodesList.get(position).getId();
                Log.d(TAG, "onItemClick: " + episodeId);
                new getSeriesEpisodeDetailsFilesTask(vodCategory, vodChannel, seasonId, episodeId, position).execute();
            }
        });
        seasonName = vodChannel.channelName();

        // Whenever the status bar or navigation bar comes back, they are hidden again after a
        // two-second delay.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            HomeActivity.hideActionBar(TvSeriesOldStalkerDetailActivity.this);
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Turns a d/M/yyyy date into a label by comparing it with today, formatted with the same
     * pattern and passed through Utils.getDaysBetweenDates. A result of 0 gives "Today", 1 gives
     * "Yesterday", and 2 to 7 give "Last Week". Any other count, including a negative one, gives
     * the month name and year, so a count of 30 yields "MMMM yyyy" text. If that parse fails, the
     * label is "month".
     */
    private String getPublishDay(String lpublishDate) {
        String date = "";

        Calendar todayCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        String todayDate = dateFormat.format(todayCal.getTime());
        long daysBetween = checkUtils.getDaysBetweenDates(lpublishDate, todayDate);
        if (daysBetween == 0) {
            date = "Today";
        } else if (daysBetween == 1) {
            date = "Yesterday";
        } else if (daysBetween == 2 || daysBetween == 3 || daysBetween == 4 || daysBetween == 5 || daysBetween == 6 || daysBetween == 7) {
            date = "Last Week";
        } else {
            try {
                final DateFormat dateFormatfinal = new SimpleDateFormat("MMMM yyyy");
                // The input is parsed with the d/M/yyyy formatter, not the month-year one, so
                // lpublishDate must already be in DATE_FORMAT form.
                Date currentDate =
                        dateFormat.parse(lpublishDate);
                todayCal = Calendar.getInstance();
                todayCal.setTime(currentDate);
                date = dateFormatfinal.format(todayCal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                date = "month";
            }
        }
        return date;
    }

    /**
     * Looks up every metadata view; the fields stay null if this is not run.
     */
    private void init() {
        movieName = (TextView) findViewById(R.id.movie_name_is);
        poster = (ImageView) findViewById(R.id.poster);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        age = (TextView) findViewById(R.id.age);
        genre = (TextView) findViewById(R.id.genre);
        year = (TextView) findViewById(R.id.year);
        length = (TextView) findViewById(R.id.length);
        director = (TextView) findViewById(R.id.director);
        actors = (TextView) findViewById(R.id.actors);
        description = (TextView) findViewById(R.id.description);
        imgPubDate = (TextView) findViewById(R.id.img_pub_date);
    }

    /**
     * Fetches the season's episode list off the UI thread with the stored MAC, host and auth from
     * StalkerThread, and then shows it in the grid. The page value 1 and the final "0" are passed
     * as fixed arguments.
     */
    public class getSeriesEpisodeFilesTask extends AsyncTask<Integer, String, String> {
        SeriesChannel seriesChannel;
        SeriesCateogory seriesCateogory;
        String seasonId;

        public getSeriesEpisodeFilesTask(SeriesCateogory cateogory, SeriesChannel series, String seasonId) {
            this.seriesCateogory = cateogory;
            this.seriesChannel = series;
            this.seasonId = seasonId;
        }


        @Override
        protected String doInBackground(Integer... integers) {
            try {
                // If the call throws, seriesEpisodesList keeps its previous value, which is null
                // on the first load, and the grid stays empty.
                seriesEpisodesList = StalkerProtocol.getSeriesEpisodeFiles(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth(), seriesCateogory, seriesChannel, 1, seasonId, "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Runs on the UI thread; the adapter wraps the same Vector, so the grid positions
                // match the indexes the click handler uses.
                if (seriesEpisodesList != null) {
                    MyAdapter adapter = new MyAdapter(TvSeriesOldStalkerDetailActivity
                            .this, R.layout.series_episode_listitems, seriesEpisodesList);
                    grid.setAdapter(adapter);
                    // Moves focus to the grid so it receives key input as soon as episodes appear.
                    grid.requestFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's text view in the row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Renders each episode's name into a series_episode_listitems row; it keeps its own reference
     * to the list that is also given to ArrayAdapter, so the count and getView read the same data.
     */
    class MyAdapter extends ArrayAdapter<SeriesEpisodeFile> {
        LayoutInflater inflater;
        Context myContext;
        Vector<SeriesEpisodeFile> newList;

        public MyAdapter(Context context, int textViewResourceId,
                         Vector<SeriesEpisodeFile> newList) {
            super(context, textViewResourceId, newList);
            myContext = context;
            this.newList = newList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the view's tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.series_episode_listitems, null);
                holder.tvSname = (TextView) convertView
                        .findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows only the episode name; a null name would throw here, inside the adapter.
            holder.tvSname.setText(""
                    + newList.get(position).getName().toString());
            return convertView;
        }
    }

    /**
     * Fetches the playable details for one clicked episode, and then either plays it directly or
     * asks for a temporary link.
     */
    public class getSeriesEpisodeDetailsFilesTask extends AsyncTask<Integer, String, String> {
        SeriesChannel seriesChannel;
        SeriesCateogory seriesCateogory;
        String seasonId;
        String episodeId;
        int position;

        public getSeriesEpisodeDetailsFilesTask(SeriesCateogory cateogory,
                                                SeriesChannel series, String seasonId, String episodeId, int position) {
            this.seriesCateogory = cateogory;
            this.seriesChannel = series;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.position = position;
        }


        @Override
        protected String doInBackground(Integer... integers) {
            try {
                seriesEpisodeDetailsList = StalkerProtocol.getSeriesEpisodeDetailsFiles(StalkerThread.getMac(),
                        StalkerThread.getHost(),
                        StalkerThread.getAuth(), seriesCateogory, seriesChannel, 1, seasonId, episodeId);
            } catch (Exception e) {
                // Clearing the field on failure keeps onPostExecute from replaying details left
                // over from an earlier click.
                seriesEpisodeDetailsList = null;
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Only the first details entry is used; a null or empty list, or a null protocol,
                // ends the tap silently.
                if (seriesEpisodeDetailsList != null && !seriesEpisodeDetailsList.isEmpty()) {
                    SeriesEpisodeDetailsFile seriesEpisodeDetails = seriesEpisodeDetailsList.get(0);
                    String protocol = seriesEpisodeDetails.getProtocol();
                    if (protocol != null) {
                        // For the "custom" protocol, a media command is built from the details id
                        // (an id of 42 gives "/media/42.mpg") and sent, with the clicked episode's
                        // series number, to the temp-link task. Any other protocol plays the
                        // details URL as it is.
                        if (protocol.equalsIgnoreCase("custom")) {
                            String cmd = "/media/" + seriesEpisodeDetails.getId() + ".mpg";
                            Log.d(TAG, "onPostExecute: " + cmd + " " + seriesEpisodesList.get(position).getSeriesNumber());
                            new getTvSeriesTempLinkTask().execute(cmd, seriesEpisodesList.get(position).getSeriesNumber());
                        } else {
                            String url = seriesEpisodeDetails.getUrl();
                            openPlayer(url, "n/a", "n/a", seasonName, 0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a temporary playback URL from the media command in strings[0] and the series number
     * in strings[1], and hands it to openPlayer; returning null marks failure for onPostExecute.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String url = StalkerProtocol.
                        createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], strings[1], "");
                openPlayer(url, "n/a", "n/a", seasonName, 0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Null comes only from the exception path, so the toast appears only when resolving
            // the link or starting the player threw.
            if (s == null) {
                Toast.makeText(TvSeriesOldStalkerDetailActivity.this, "Unable to play this episode", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the series in history first, where failures are only logged, and then chooses the
     * player from the "appplayer" preference. A value of "vodexoplayer", or no value, opens
     * ExoMoviesPlayerActivity and anything else opens VlcMoviesPlayerActivity, with identical
     * extras. The name extra is title, seasonId and episodeId joined with no separator, so "Show",
     * "3" and "17" give "Show317", while orgName keeps the plain title. The logo extra comes from
     * vodChannel and not from the logo argument, and pos is not read.
     */
    protected void openPlayer(String url, String description, String logo, String title, int pos) {
        try {
            addTvSeriesToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferencesPlayer = getSharedPreferences(
                "playerPreferences", 0);
        String tempPlayer = sharedPreferencesPlayer.getString("appplayer", "vodexoplayer");
        if (tempPlayer.equals("vodexoplayer")) {
            String orgName = title;
            title = title + seasonId + episodeId;
            Log.d(TAG, "openPlayer: " + title);
            Intent noti = new Intent(TvSeriesOldStalkerDetailActivity.this, ExoMoviesPlayerActivity.class);
            noti.putExtra("url", url);
            noti.putExtra("description", description);
            noti.putExtra("logo", vodChannel.logoUrl());
            noti.putExtra("name", title);
            noti.putExtra("orgName", orgName);
            noti.putExtra("cmd", "");
            noti.putExtra("epPos", episodePos);
            noti.putExtra("vodOrSeries", "series");
            noti.putExtra("seasonNameNumberIs", seasonId);
            startActivityForResult(noti, 1002);
        } else {
            String orgName = title;
            title = title + seasonId + episodeId;
            Log.d(TAG, "openPlayer: " + title);
            Intent noti = new Intent(TvSeriesOldStalkerDetailActivity.this, VlcMoviesPlayerActivity.class);
            noti.putExtra("url", url);
            noti.putExtra("description", description);
            noti.putExtra("logo", vodChannel.logoUrl());
            noti.putExtra("name", title);
            noti.putExtra("orgName", orgName);
            noti.putExtra("cmd", "");
            noti.putExtra("epPos", episodePos);
            noti.putExtra("vodOrSeries", "series");
            noti.putExtra("seasonNameNumberIs", seasonId);
            startActivityForResult(noti, 1002);
        }
    }

    /**
     * Adds the current series to the history database only when its series id is not already
     * stored for the connected server name, so replaying episodes does not create duplicates. It
     * is skipped when the database or the series is null, and any error is logged and swallowed.
     */
    private void addTvSeriesToHistory() {
        try {
            if (favTvSeriesHistoryDB != null) {
                if (vodChannel != null) {
                    if (!favTvSeriesHistoryDB.checkSeriesAlreadyExist(vodChannel.getSeries_id(), Constants.connectedServerName)) {
                        favTvSeriesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
