/*
 * Shows the detail screen of one series: poster, name, year and a star rating taken from the
 * launching intent, an optional looping YouTube trailer, and a season list beside an episode list.
 * onCreate reads the extras, builds the request parameters and calls getSeriesInfoVolley. Its
 * response fills the shared ChannelManager1 season map and seasonsInfoList, then wires the list
 * listeners. Selecting a season copies that season's episodes into episodesList, the same Vector
 * the episode adapter was built with, so notifying the adapter redraws it. Clicking an episode
 * records the series in the history database and starts the player with a URL built from the
 * episode's id and extension; when the player returns, the trailer resumes.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.s9h.megatv.Adapter.SeasonMobileEpisodeInfoAdapter;
import com.s9h.megatv.Adapter.SeasonEpisodeInfoAdapterTv;
import com.s9h.megatv.Adapter.SeasonInfoAdapter;
import com.s9h.megatv.Adapter.SeasonInfoAdapterTv;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.EpisodeChannels;
import com.s9h.megatv.Models.SeasonChannels;
import com.s9h.megatv.Models.SeasonInfo;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesM3uDetailActivity extends AppCompatActivity {

    private static final String TAG = "MoviesVivaDramaDetailAc";
    ImageView poster;
    TextView movieName;
    RatingBar ratingBar;
    TextView year;
    ListView seasonsLv;
    ListView episodesLv;
    /**
     * Used only inside the season loop of the response handler, to pick the first key it yields as
     * the initial season.
     */
    boolean executeOnce;
    SeasonInfoAdapter seasonInfoAdapter;
    SeasonInfoAdapterTv seasonInfoAdapterTv;
    SeasonEpisodeInfoAdapterTv seasonEpisodeInfoAdapterTv;
    SeasonMobileEpisodeInfoAdapter seasonEpisodeInfoAdapter;
    String streamName;
    String movieImage = "";
    RelativeLayout mainBack;
    String movieRating = "";
    String releaseDate = "";
    /**
     * Shared with the episode adapter, so its contents must be replaced in place and the adapter
     * notified rather than the field reassigned.
     */
    Vector<EpisodeChannels> episodesList = new Vector<EpisodeChannels>();
    String seriesStreamId = "";
    /**
     * The season whose episodes are shown, first set from the first map key and then from the text
     * of the selected season row; it is passed to the player with each episode.
     */
    int seasonNumber;
    Vector<SeasonInfo> seasonsInfoList = new Vector<SeasonInfo>();
    String seasonEpNo;

    String userName;
    String passWord;
    HashMap<String, String> paramHash;
    YouTubePlayerView youTubePlayerView;
    YouTubePlayer player;
    boolean isInFront;
    /**
     * Static, so one PlayerFavoriteDB is created by the first instance and then shared by every
     * later instance of this activity.
     */
    static PlayerFavoriteDB fav;
    boolean tabletSize;
    /**
     * Kept after onCreate so onActivityResult can decide whether there is a trailer to resume.
     */
    String trailerIdIs;
    PlayerMoviesSeriesHistoryDB playerSeriesHistoryDB;
    DisplayMetrics metrics;
    /**
     * Holds the queue built by the latest getSeriesInfoVolley call so onDestroy can stop it.
     */
    com.android.volley.RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Taken from a resource boolean; it chooses the window setup below and whether the
        // system-UI listener re-hides the action bar.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+
                metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The same smart-TV test is repeated in the response handler to choose TV or mobile
        // adapters, so the adapter kind follows the layout chosen here as long as the test gives
        // the same answer.
        boolean isItSmartTv = HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi);

        if (isItSmartTv)
        {
            setContentView(R.layout.activity_tv_series_m3u_detail_tv);
        }
        else
        {
            setContentView(R.layout.activity_tv_series_m3u_detail);
        }
        Log.d(TAG, "onCreate: movies viva drama detail actiivty");
        // Both branches keep the screen on and go fullscreen; only tablets also hide the action
        // bar, both through getActionBar and HomeActivity.hideActionBar.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();

            HomeActivity.hideActionBar(TvSeriesM3uDetailActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        ImageView backBtn = findViewById(R.id.back_btn);
        // finish leads to onDestroy, which releases the trailer player and stops the request
        // queue.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    finish();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);

        playerSeriesHistoryDB = new PlayerMoviesSeriesHistoryDB(TvSeriesM3uDetailActivity.this);
        userName = Constants.ServerUserName;
        passWord = Constants.ServerPassword;
        // getExtras is dereferenced outside any try, so the activity must be started with an
        // extras bundle; a missing key only yields null.
        streamName = getIntent().getExtras().getString("seriesName");
        movieImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        movieRating = getIntent().getExtras().getString("seriesRating");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");
        seasonsLv = (ListView) findViewById(R.id.seasons_lv);
        episodesLv = (ListView) findViewById(R.id.episodes_lv);

        poster = (ImageView) findViewById(R.id.poster);
        movieName = (TextView) findViewById(R.id.movie_name_is);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        year = (TextView) findViewById(R.id.year);
        // A non-empty image URL loads with the placeholder shown meanwhile; a null or empty one
        // shows the placeholder drawable itself.
        try {
            if (movieImage != null && !movieImage.isEmpty()) {
                Picasso.with(TvSeriesM3uDetailActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
            } else {
                Picasso.with(TvSeriesM3uDetailActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
            }
            movieName.setText(streamName);
            year.setText(releaseDate);

            try{
                // Null, the text "null", empty, or "N/A" in any case give zero stars; otherwise
                // the value is halved, so "7.4" gives 3.7. Non-numeric text throws
                // NumberFormatException, which is caught here and leaves the bar unchanged.
                if (movieRating!=null&&!movieRating.equals("null") && !movieRating.isEmpty()) {
                    if(!movieRating.equalsIgnoreCase("N/A")) {
                        float rating = Float.parseFloat(movieRating) / 2.0f;
                        Log.d(TAG, "onCreateView: "+rating);
                        ratingBar.setRating(rating);
                    }else{
                        ratingBar.setRating(0.0f);
                    }
                }else{
                    ratingBar.setRating(0.0f);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        if(fav==null){
            fav = new PlayerFavoriteDB(TvSeriesM3uDetailActivity.this);
        }

        try {
            // The season map is static and shared, so it is cleared before the request to keep a
            // previously opened series' seasons out of this list. paramHash is read by getParams
            // when Volley sends the request, so it must be filled before getSeriesInfoVolley adds
            // it.
            ChannelManager1.seasonChannelsHashMap.clear();
            paramHash = new HashMap<>();
            paramHash.clear();
            paramHash.put("username", userName);
            paramHash.put("password", passWord);
            paramHash.put("action", "get_series_info");
            paramHash.put("series_id", seriesStreamId);

            getSeriesInfoVolley();
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            isInFront = true;
            youTubePlayerView = findViewById(R.id.youtube_player_view);
            // Registering the view as a lifecycle observer lets the player view follow this
            // activity's lifecycle events.
            getLifecycle().addObserver(youTubePlayerView);

            trailerIdIs = getIntent().getExtras().getString("youtube");
            Log.d(TAG, "onCreate: "+trailerIdIs);
            // The trailer is set up only when the "youtube" extra is present, non-empty and not
            // "n/a" in any case; otherwise the player view is left as the layout defines it.
            if (trailerIdIs != null&&!trailerIdIs.isEmpty()&&!trailerIdIs.equalsIgnoreCase("n/a")) {

                playYoutubeTrailerPlease(trailerIdIs);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mainBack = (RelativeLayout) findViewById(R.id.top_relative_layout);
            if (movieImage == null) {
                mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
            } else {
                // override(3, 5) decodes the poster to a 3 by 5 pixel centre-cropped image, so
                // when stretched as the layout background it shows only coarse colours.
                // onLoadStarted and onLoadFailed fill the layout with the settings background
                // colour while loading or on failure.
                Glide
                        .with(TvSeriesM3uDetailActivity.this)
                        .load(movieImage)
                        .override(3, 5)
                        .centerCrop()
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                mainBack.setBackground(resource);

                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }
                        });
            }
        } catch (Exception e) {
            // The same solid colour is the fallback when setting up the load throws.
            mainBack.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));

            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0||(visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(tabletSize){
                                HomeActivity.hideActionBar(TvSeriesM3uDetailActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });

    }

    /**
     * POSTs paramHash as form fields to ServerName plus seriesCatDataURL. All list setup happens
     * in the response listener on the main thread; a network error is only logged, so both lists
     * stay without adapters.
     */
    private void getSeriesInfoVolley() {
        // Each call builds its own request queue, which is stopped in onDestroy.
        com.android.volley.RequestQueue queue = Volley.newRequestQueue(this);
        requestQueue = queue;
        StringRequest sr = new StringRequest(Request.Method.POST,Constants.ServerName+Constants.seriesCatDataURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without an "episodes" key only shows a toast; no adapters or
                    // listeners are set.
                    if (!jsonObject.has("episodes")) {
                        Toast.makeText(TvSeriesM3uDetailActivity.this,"No Data Available....",Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject targetJson = jsonObject.getJSONObject("episodes");
                        Iterator<String> keysT = targetJson.keys();
                        // Each key of "episodes" names a season whose array holds its episode
                        // objects. For example, {"1":[a,b],"2":[c]} gives two SeasonChannels with
                        // counts 2 and 1, each stored under its key through updateSeasons.
                        while (keysT.hasNext()) {
                            String movieTitleNameIs = keysT.next();
                            JSONArray channelsArray = targetJson.getJSONArray(movieTitleNameIs);
                            SeasonChannels seasonChannels = new SeasonChannels();
                            for (int i = 0; i < channelsArray.length(); i++) {
                                seasonChannels.addEpisode(EpisodeChannels.FROMJson(
                                        channelsArray.getJSONObject(i)));
                            }
                            if (channelsArray.length() > 0) {
                                seasonChannels.setEpisodeCount(channelsArray.length());
                            } else {
                                seasonChannels.setEpisodeCount(0);
                            }
                            ChannelManager1.updateSeasons(movieTitleNameIs, seasonChannels);
                        }
                        // The season rows are rebuilt from the shared map, not from the JSON, and
                        // the keys are read as int. Row order follows the map's key iteration
                        // order, and the first key yielded becomes seasonNumber.
                        seasonsInfoList.clear();
                        executeOnce = true;
                        // the first season key becomes the initially selected season
                        for (int i:ChannelManager1.seasonChannelsHashMap.keySet()) {
                            if(executeOnce) {
                                seasonNumber = i;
                                executeOnce = false;
                            }
                            seasonsInfoList.add(new SeasonInfo(i, ChannelManager1.seasonChannelsHashMap.get(i).getEpisodeCount()));
                        }

                        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

                        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
                        {
                            seasonInfoAdapterTv = new SeasonInfoAdapterTv(seasonsInfoList, TvSeriesM3uDetailActivity.this);
                            seasonsLv.setAdapter(seasonInfoAdapterTv);
                        }
                        else
                        {
                            seasonInfoAdapter = new SeasonInfoAdapter(seasonsInfoList, TvSeriesM3uDetailActivity.this);
                            seasonsLv.setAdapter(seasonInfoAdapter);
                        }

                        // Focus goes to the season list with row 0 selected, so DPAD navigation
                        // starts on the seasons.
                        seasonsLv.requestFocus();
                        seasonsLv.setSelection(0);

                        if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
                        {
                            // The episode adapter receives episodesList itself, which stays empty
                            // until a season selection fills it.
                            seasonEpisodeInfoAdapterTv = new SeasonEpisodeInfoAdapterTv(movieImage, episodesList, TvSeriesM3uDetailActivity.this);
                            episodesLv.setAdapter(seasonEpisodeInfoAdapterTv);
                        }
                        else
                        {
                            seasonEpisodeInfoAdapter = new SeasonMobileEpisodeInfoAdapter(movieImage, episodesList, TvSeriesM3uDetailActivity.this);
                            episodesLv.setAdapter(seasonEpisodeInfoAdapter);
                        }

                        // The season is read from the row's season_number text rather than from
                        // the position, so that text must parse as an int key present in the map.
                        // If the parse fails, it throws before the clear and the previous episodes
                        // stay. A key absent from the map throws after the clear, leaving the list
                        // empty and the adapter not notified.
                        final AdapterView.OnItemSelectedListener showSeason = new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                try {
                                    Log.d(TAG, "onItemSelected: called...");
                                    TextView temp = (TextView) view.findViewById(R.id.season_number);
                                    seasonNumber = Integer.parseInt(temp.getText().toString().trim());
                                    episodesList.clear();
                                    SeasonChannels seasonChannels = ChannelManager1.seasonChannelsHashMap.get(seasonNumber);

                                    for (int k = 0; k < seasonChannels.getEpisodes().size(); k++) {
                                        episodesList.add(seasonChannels.getEpisodes().get(k));
                                    }

                                    if (HomeActivity.isItSmartTv(uiModeManager,metrics.densityDpi))
                                    {
                                        seasonEpisodeInfoAdapterTv.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        seasonEpisodeInfoAdapter.notifyDataSetChanged();
                                    }

                                    episodesLv.invalidate();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        };
                        seasonsLv.setOnItemSelectedListener(showSeason);
                        // A tap on a season row shows its episodes as a DPAD selection does.
                        seasonsLv.setOnItemClickListener((parent, view, i, l) -> showSeason.onItemSelected(parent, view, i, l));

                        episodesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // History is written before launching, and its exceptions are
                                // caught, so playback starts even if the database call fails.
                                try {
                                    addPlayerSeriesToHistory();

                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                                // With user "u", password "p", episode id "101" and extension
                                // "mkv", this gives baseM3uLink followed by "/series/u/p/101.mkv".
                                // The position indexes episodesList, so it must match the season
                                // currently loaded into the adapter.
                                String url = Constants.baseM3uLink+"/series/"+userName+"/"+passWord+"/"+episodesList.get(position).getEpisodeId()+"."+episodesList.get(position).getEpisodeExt();
                                seasonEpNo = episodesList.get(position).getEpisodeNum();
                                // The parts are joined without separators: series "Show", season 2
                                // and episode "5" give "Show25".
                                String name = streamName+seasonNumber+ seasonEpNo;
                                Log.d(TAG, "onItemClick: "+name);


                                Intent intent = new Intent(TvSeriesM3uDetailActivity.this, ExoMoviesPlayerActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("description", "");
                                intent.putExtra("logo", movieImage);
                                intent.putExtra("name", name);
                                intent.putExtra("orgName",streamName);
                                intent.putExtra("vodOrSeries","series");
                                intent.putExtra("isM3uSeries",true);
                                intent.putExtra("seasonNo",seasonNumber);
                                intent.putExtra("epPos",position);
                                // Request code 99 is matched in onActivityResult to resume the
                                // trailer after playback.
                                startActivityForResult(intent,99);
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returning null sends no form body. Otherwise a new map is filled from paramHash
                // at send time, so it carries whatever paramHash holds when Volley asks for the
                // body.
                Map<String , String> params;
                if (paramHash == null)
                    return null;

                params = new HashMap<>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The content type matches the form encoding Volley applies to the map from
                // getParams.
                Map<String,String> params = new HashMap<String, String>();
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
        };
        queue.add(sr);
    }




    private void addPlayerSeriesToHistory(){
        try {
            // The history key is ServerName plus the series id, so the same id on another server
            // is a separate entry. It is added only if absent from allSeriesHistory, so replaying
            // episodes of one series keeps a single entry.
            if(playerSeriesHistoryDB!=null && !playerSeriesHistoryDB.allSeriesHistory().contains(Constants.ServerName + seriesStreamId)) {
                playerSeriesHistoryDB.addSeriesHistory(Constants.ServerName + seriesStreamId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void playYoutubeTrailerPlease(String trailerId) {
        try {
            Log.d(TAG, "playYoutubeTrailerPlease: called " + trailerId);
            youTubePlayerView.setVisibility(View.VISIBLE);
            // Not focusable, so DPAD focus stays on the season and episode lists instead of moving
            // into the player.
            youTubePlayerView.setFocusable(false);
            if (trailerId != null && !trailerId.isEmpty()&&!trailerId.equalsIgnoreCase("n/a")) {
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                        // Both branches load the trailer from 0 seconds and keep the player for
                        // onPause and onActivityResult. If the activity is already in the
                        // background when the player becomes ready, it is paused at once so the
                        // trailer does not play unseen.
                        if (isInFront) {
                            Log.d(TAG, "onReady: in if");
                            youTubePlayer.loadVideo(trailerId, 0f);
                            player = youTubePlayer;
                        } else {
                            Log.d(TAG, "onReady: in else");
                            youTubePlayer.loadVideo(trailerId, 0f);
                            player = youTubePlayer;
                            player.pause();
                        }

                    }

                    @Override
                    public void onStateChange(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        String stateName = String.valueOf(state);
                        Log.d(TAG, "onStateChange: " + stateName);
                        // States are compared by their string names: PLAYING and PAUSED do
                        // nothing, and ENDED reloads the video from the start, which loops the
                        // trailer.
                        if (stateName.equals("PLAYING")) {

                        } else if (stateName.equals("PAUSED")) {

                        } else if (stateName.equals("ENDED")) {
                            Log.d(TAG, "onStateChange1: " + state);

                            // loop the trailer
                            youTubePlayer.loadVideo(trailerId, 0f);
                            player = youTubePlayer;
                        }
                    }

                    @Override
                    public void onVideoDuration(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float duration) {
                        super.onVideoDuration(youTubePlayer, duration);
                    }

                    @Override
                    public void onCurrentSecond(com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer, float second) {
                        super.onCurrentSecond(youTubePlayer, second);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the trailer's onReady to decide whether the freshly loaded video may keep
        // playing.
        isInFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Pauses a trailer that is already ready and clears isInFront, so a player that
            // becomes ready later starts paused.
            if (youTubePlayerView != null && player != null) {
                player.pause();
                Log.d(TAG, "onPause: the video");
            }
            isInFront = false;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player view's resources, then stops the queue of the latest series request
        // so it processes no further work.
        if(youTubePlayerView!=null){
            youTubePlayerView.release();
        }
        if(requestQueue!=null){
            requestQueue.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // After the player returns with any result code, the trailer resumes only when a valid
        // trailer id was given and the player has already become ready.
        if (requestCode == 99) {
            try {
                Log.d(TAG, "onActivityResult: called... "+trailerIdIs);
                if(trailerIdIs!=null&&!trailerIdIs.isEmpty()&&!trailerIdIs.equalsIgnoreCase("n/a")) {
                    if (youTubePlayerView != null && player != null) {
                        player.play();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
