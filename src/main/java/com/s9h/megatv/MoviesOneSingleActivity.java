/*
 * Shows the details page for one video-on-demand title. onCreate reads the title's metadata from
 * the launching Intent extras, fills the text views, poster, rating bar and background, and starts
 * a looping trailer in the embedded YouTube player when a trailer id is given. The play button
 * records the title in the history database and opens a player activity with request code 99,
 * using a URL built from the server base link, the account name and password, the stream id and
 * the extension. When that player returns, onActivityResult posts a get_vod_info request through
 * Volley, and the response overwrites the same fields and views. The lifecycle callbacks set and
 * clear isInFront, and a trailer that becomes ready while the page is in the background is paused
 * straight away.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesOneSingleActivity extends AppCompatActivity {
    private static final String TAG = "MoviesOneSingleActivity";
    /**
     * The metadata fields start empty and are replaced first from Intent extras and later from the
     * get_vod_info response, which stores "n/a" for any missing key. The poster and rating code
     * treat "n/a" as no value, but the text views show it as it is.
     */
    String movieImage = "";
    String movieGenre = "";
    String moviePlot = "";
    String movieCast = "";
    String movieRating = "";
    String movieDirector = "";
    String releaseDate = "";
    String duration = "";
    /**
     * streamId and streamExt end the playback URL. streamId also forms the history key and the
     * vod_id request parameter.
     */
    String streamId;
    String streamExt;
    String streamName;
    /**
     * Both are copied from Constants in onCreate and become path segments of every playback URL
     * built here.
     */
    String userName,passWord;
    TextView actors, description, director, genre, length, movieName, year;
    /**
     * Static, so the first instance creates one favourites database object and later instances in
     * the same process reuse it.
     */
    static PlayerFavoriteDB fav;
    ImageView poster;
    RatingBar ratingBar;
    Button playMovieButton;
    /**
     * movieIndex and catIndex come from the extras and are passed on to the player as mIndex and
     * catIndex. movieIndex is replaced by lastStreamIndex when a player returns.
     */
    int movieIndex;
    int downloadIdOne;
    int catIndex;
    /**
     * Starts from the "youtube" extra and is replaced by youtube_trailer after a refresh, or by
     * "n/a" when that key is absent. The ENDED handler prefers this field, so a refresh changes
     * which video loops.
     */
    String trailerIdIs;
    YouTubePlayerView youTubePlayerView;
    boolean isFavOrNot,tabletSize;
    Dialog infoDialog;
    ProgressBar progressBarOne;
    TextView textViewProgressOne;
    Button buttonOne;
    Button buttonCancelOne;
    DisplayMetrics metrics;
    RelativeLayout mainBack;
    /**
     * Public static values read in onActivityResult after a player returns. This class only reads
     * them, so the page follows whatever stream was last written there.
     */
    public static int lastStreamIndex;
    public static String lastStreamid;
    PlayerMoviesSeriesHistoryDB playerMoviesHistoryDB;
    /**
     * Form parameters for the next get_vod_info POST. getParams copies them into the request body,
     * and a null map sends no parameters.
     */
    HashMap<String, String> paramHash;
    /**
     * Created lazily on the first refresh and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Assigned only once the trailer player reports ready. It stays null when no usable trailer id
     * was given at start, because the listener that assigns it is then never added.
     */
    YouTubePlayer player;
    /**
     * True between onResume and onPause, and also set in onCreate and on refresh. onReady reads it
     * to decide whether a freshly loaded trailer must be paused.
     */
    boolean isInFront;



    /**
     * The layout must be set before any findViewById below. All extras are then read into fields
     * before the views are filled, so the display code sees only field values.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG, "onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels);
        // The TV check needs metrics.densityDpi, so the display metrics must be filled first. The
        // same check picks the player again when the play button is pressed.
        if(HomeActivity.isItSmartTv((UiModeManager)getSystemService(UI_MODE_SERVICE),metrics.densityDpi)){
            setContentView(R.layout.activity_movies_one_single_tv);
        }else {
            setContentView(R.layout.activity_movies_one_single);
        }
        // Both branches keep the screen on and go fullscreen. Only tablets also hide the action
        // bar.
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar(); //get the actionbar
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Log.d(TAG, "onCreate: movies single activity");
        userName= Constants.ServerUserName;
        passWord=Constants.ServerPassword;
        // getExtras() returns null when the Intent has no extras, and these reads sit outside any
        // try, so the activity needs extras to start. Missing keys yield null strings, false and
        // 0.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        streamName = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");
        isFavOrNot = getIntent().getExtras().getBoolean("isFav");
        movieIndex= getIntent().getExtras().getInt("mIndex");
        catIndex= getIntent().getExtras().getInt("catIndex");

        movieName = findViewById(R.id.movie_name_is);
        poster = findViewById(R.id.poster);
        playMovieButton = findViewById(R.id.play_movie_button);
        ratingBar = findViewById(R.id.rating_bar);
        genre = findViewById(R.id.genre);
        year = findViewById(R.id.year);
        length = findViewById(R.id.length);
        director = findViewById(R.id.director);
        actors = findViewById(R.id.actors);
        description = findViewById(R.id.description);
        try {
            isInFront = true;
            // Registering the view as a lifecycle observer lets it follow the activity's
            // lifecycle. Any failure here, such as a layout without the player view, is caught and
            // the page simply has no trailer.
            youTubePlayerView = findViewById(R.id.youtube_player_view);
            getLifecycle().addObserver(youTubePlayerView);
            trailerIdIs = getIntent().getExtras().getString("youtube");
            if(trailerIdIs!=null && !trailerIdIs.isEmpty() && !trailerIdIs.equalsIgnoreCase("n/a")) {
                playYoutubeTrailerPlease(trailerIdIs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(fav==null) {
            fav = new PlayerFavoriteDB(this);
        }
        // Unlike the favourites database, a new history database object is created for each
        // instance.
        playerMoviesHistoryDB = new PlayerMoviesSeriesHistoryDB(this);

        ImageView backbutton = findViewById(R.id.back_btn);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {

            movieName.setText(streamName);
            // The URL is loaded only when it is non-null, non-empty and not "n/a" in any case.
            // Otherwise Picasso loads the placeholder resource directly.
            if (movieImage != null && !movieImage.isEmpty()&& !movieImage.equalsIgnoreCase("n/a")) {
                Picasso.with(MoviesOneSingleActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
            } else {
                Picasso.with(MoviesOneSingleActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
            }

            try {
                // The rating is halved before display, so "7.4" shows as 3.7. Null, "null", empty
                // and "N/A" give 0. A non-numeric text such as "7,4" throws NumberFormatException,
                // which is caught, and the bar keeps its previous value.
                if (movieRating != null && !movieRating.equals("null") && !movieRating.isEmpty()) {
                    if (!movieRating.equalsIgnoreCase("N/A")) {
                        float rating = Float.parseFloat(movieRating);
                        rating = rating / 2;
                        Log.d(TAG, "onCreateView: " + rating);
                        ratingBar.setRating(rating);
                    } else {
                        ratingBar.setRating(0);
                    }
                } else {
                    ratingBar.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            genre.setText(movieGenre);

            year.setText(releaseDate);

            length.setText(duration);

            director.setText(movieDirector);

            actors.setText(movieCast);

            description.setText(moviePlot);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mainBack= findViewById(R.id.top_relative_layout);
            // The literal "null" means there is no backdrop. When the key is missing, getString
            // returns null, equals throws NullPointerException, and the catch paints the solid
            // background colour.
            String coverBack = getIntent().getExtras().getString("coverback");
            if(coverBack.equals("null")) {
                if (movieImage == null) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
                } else {
                    // Glide decodes the poster at only 3 by 5 pixels and centre-crops it. Set as
                    // the layout background, it is stretched to fill the view, so only the
                    // poster's rough colours show.
                    Glide.with(this)
                            .load(movieImage)
                            .override(3, 5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                // The solid colour is shown while loading and again on failure, so
                                // the layout always has some background.
                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    mainBack.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                                }

                            });

                }
            }else{
                // A real backdrop goes into the separate mainImg view, and mainBack keeps whatever
                // background the layout gives it.
                ImageView imageView=findViewById(R.id.mainImg);
                Picasso.with(MoviesOneSingleActivity.this).load(coverBack).into(imageView);
            }
        }catch (Exception e){
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // History is written before the player opens. Any failure is caught, so
                    // playback still starts.
                    addPlayerMovieToHistory();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // On a TV the Exo player is always used and the saved player preference is
                // ignored. For example, streamId "123" with streamExt "mkv" ends the URL with
                // /movie/<user>/<password>/123.mkv.
                if(HomeActivity.isItSmartTv((UiModeManager)getSystemService(UI_MODE_SERVICE),metrics.densityDpi)){
                    String x = Constants.baseM3uLink+"/movie/"+userName+"/"+passWord+"/"+streamId+"."+streamExt;
                        Intent intent = new Intent(MoviesOneSingleActivity.this,ExoNewMoviesPlayerActivity.class);
                        intent.putExtra("url",x);
                        intent.putExtra("name",streamName);
                        intent.putExtra("description",moviePlot);
                        intent.putExtra("orgName",streamName);
                        intent.putExtra("logo",movieImage);
                        intent.putExtra("vodOrSeries","vod");
                        intent.putExtra("mIndex",movieIndex);
                        intent.putExtra("catIndex",catIndex);
                        intent.putExtra("sFocus","natural");
                        intent.putExtra("streamId",streamId);
                        intent.putExtra("mGenre",movieGenre);
                        intent.putExtra("mYear",releaseDate);
                        intent.putExtra("portal","m3uplay");
                        // Request code 99 is what makes onActivityResult refresh the page when the
                        // player closes.
                        startActivityForResult(intent,99);

                }else{
                    playMovieOnBoxPlease();
                }
            }
        });


    }

    /**
     * Used on non-TV devices. Only the stored value "vodvlcplayer" selects the Ijk player; the
     * default "vodexoplayer" and any other value open the Exo player. Both branches send the same
     * URL and extras.
     */
    private void playMovieOnBoxPlease() {
        try{
            SharedPreferences sharedPreferencesOnDemandPlayer1 = getSharedPreferences("playerPreferences", MODE_PRIVATE);
            String playerSelection3 = sharedPreferencesOnDemandPlayer1.getString("appplayer", "vodexoplayer");
            if(playerSelection3.equals("vodvlcplayer")){
                String x = Constants.baseM3uLink+"/movie/"+userName+"/"+passWord+"/"+streamId+"."+streamExt;
                Intent intent = new Intent(MoviesOneSingleActivity.this, IjkNewMoviesPlayerActivity.class);
                intent.putExtra("url",x);
                intent.putExtra("name",streamName);
                intent.putExtra("description",moviePlot);
                intent.putExtra("orgName",streamName);
                intent.putExtra("logo",movieImage);
                intent.putExtra("vodOrSeries","vod");
                intent.putExtra("mIndex",movieIndex);
                intent.putExtra("catIndex",catIndex);
                intent.putExtra("sFocus","natural");
                intent.putExtra("streamId",streamId);
                intent.putExtra("mGenre",movieGenre);
                intent.putExtra("mYear",releaseDate);
                intent.putExtra("portal","m3uplay");
                startActivityForResult(intent,99);

            }else {
                String x = Constants.baseM3uLink+"/movie/"+userName+"/"+passWord+"/"+streamId+"."+streamExt;
                Intent intent = new Intent(MoviesOneSingleActivity.this,ExoNewMoviesPlayerActivity.class);
                intent.putExtra("url",x);
                intent.putExtra("name",streamName);
                intent.putExtra("description",moviePlot);
                intent.putExtra("orgName",streamName);
                intent.putExtra("logo",movieImage);
                intent.putExtra("vodOrSeries","vod");
                intent.putExtra("mIndex",movieIndex);
                intent.putExtra("catIndex",catIndex);
                intent.putExtra("sFocus","natural");
                intent.putExtra("streamId",streamId);
                intent.putExtra("mGenre",movieGenre);
                intent.putExtra("mYear",releaseDate);
                intent.putExtra("portal","m3uplay");
                startActivityForResult(intent,99);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The key is ServerName joined directly to streamId, so the same id on two servers gives two
     * entries. A key already in the history list is not added again, and a null database is
     * skipped.
     */
    private void addPlayerMovieToHistory() {
            try{
                if (playerMoviesHistoryDB!=null) {
                    if (!(playerMoviesHistoryDB.allVodHistory().contains(Constants.ServerName + streamId))) {
                        playerMoviesHistoryDB.addVodHistory(Constants.ServerName + streamId);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Integer division by 1,048,576 drops the remainder: 5,500,000 bytes gives 5, and anything
     * below 1,048,576 gives 0.
     */
    private long bytesToMb(long i) {
        return i / (1024 * 1024);
    }

    private void playYoutubeTrailerPlease(String trailerId) {
        try {
            Log.d(TAG, "playYoutubeTrailerPlease: called " + trailerId);
            // The view is shown only when a trailer is requested. Making it non-focusable keeps it
            // out of focus navigation between the page's controls.
            youTubePlayerView.setVisibility(View.VISIBLE);
            youTubePlayerView.setFocusable(false);
            if(trailerId!=null && !trailerId.isEmpty() && !trailerId.equalsIgnoreCase("n/a")) {
                // Each call adds a new listener. onCreate calls this once, so only one listener
                // loads the trailer.
                youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull final YouTubePlayer youTubePlayer) {
                        // Both branches load the video and keep the player reference for onPause
                        // and the refresh. If the page is already in the background, the video is
                        // paused right after loading.
                        if(isInFront){
                            Log.d(TAG, "onReady: in if");
                            youTubePlayer.loadVideo(trailerId, 0);
                            player=youTubePlayer;
                        }else{
                            Log.d(TAG, "onReady: in else");
                            youTubePlayer.loadVideo(trailerId, 0);
                            player =youTubePlayer;
                            player.pause();
                        }

                    }




                    @Override
                    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        String x = String.valueOf(state);
                        Log.d(TAG, "onStateChange: "+x);
                        if (String.valueOf(state).equals("PLAYING")) {

                        }
                        if (String.valueOf(state).equals("PAUSED")) {

                        }
                        // Loop the trailer once it ends
                        if (String.valueOf(state).equals("ENDED")) {
                            Log.d(TAG, "onStateChange1: "+state);
                            // After a refresh the loop uses the new trailer id. If the refresh
                            // stored "n/a", the loop falls back to the id this method was first
                            // given.
                            String loopId = (trailerIdIs != null && !trailerIdIs.isEmpty() && !trailerIdIs.equalsIgnoreCase("n/a")) ? trailerIdIs : trailerId;
                            youTubePlayer.loadVideo(loopId, 0);
                            player =youTubePlayer;
                        }
                    }

                    @Override
                    public void onVideoDuration(@NonNull YouTubePlayer youTubePlayer, float duration) {
                        super.onVideoDuration(youTubePlayer, duration);

                    }

                    @Override
                    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, float second) {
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
        // Only the flag is set here. A trailer paused in onPause stays paused until the user or a
        // refresh starts it.
        super.onResume();
        isInFront=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The pause needs a ready player, so nothing happens if the trailer never loaded. The
            // flag is cleared either way.
            if (youTubePlayerView != null&&player!=null) {
                player.pause();
                Log.d(TAG, "onPause: the video");
            }
            isInFront=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player view is released and the Volley queue stopped, so its dispatchers process no
        // further queued refresh requests.
        if(youTubePlayerView!=null) {
            youTubePlayerView.release();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req="+requestCode+", res="+resultCode);
        // movieIndex is copied even when lastStreamid is null, but the request is sent only when
        // there is a stream id to ask about.
        if(requestCode==99){
            try{
                movieIndex=lastStreamIndex;
                streamId=lastStreamid;
                if(streamId!=null) {
                    paramHash = new HashMap<>();
                    paramHash.clear();
                    paramHash.put("username", Constants.ServerUserName);
                    paramHash.put("password", Constants.ServerPassword);
                    paramHash.put("action", "get_vod_info");
                    paramHash.put("vod_id", streamId);
                    getVodInfoVolley();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * POSTs the form parameters in paramHash to ServerName plus vodInfoURL. Volley delivers the
     * response on the main thread, where the fields and views are updated.
     */
    private void getVodInfoVolley() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.ServerName + Constants.vodInfoURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response must contain an "info" object. Without one,
                            // getJSONObject throws and the outer catch leaves every field and view
                            // unchanged.
                            JSONObject mainObject = new JSONObject(response);
                            JSONObject vod_info = mainObject.getJSONObject("info");
                            if(vod_info.has("youtube_trailer")){
                                trailerIdIs=vod_info.getString("youtube_trailer");
                            }else{
                                trailerIdIs="n/a";
                            }
                            if (vod_info.has("movie_image")) {
                                movieImage = vod_info.getString("movie_image");
                            } else {
                                movieImage = "n/a";
                            }
                            if (vod_info.has("genre")) {
                                movieGenre = vod_info.getString("genre");
                            } else {
                                movieGenre = "n/a";
                            }
                            if (vod_info.has("plot")) {
                                moviePlot = vod_info.getString("plot");
                            } else {
                                moviePlot = "n/a";
                            }
                            if (vod_info.has("cast")) {
                                movieCast = vod_info.getString("cast");
                            } else {
                                movieCast = "n/a";
                            }
                            if (vod_info.has("rating")) {
                                movieRating = vod_info.getString("rating");
                            } else {
                                movieRating = "n/a";
                            }
                            if (vod_info.has("director")) {
                                movieDirector = vod_info.getString("director");
                            } else {
                                movieDirector = "n/a";
                            }
                            if (vod_info.has("releasedate")) {
                                releaseDate = vod_info.getString("releasedate");
                            } else {
                                releaseDate = "n/a";
                            }
                            if (vod_info.has("duration")) {
                                duration = vod_info.getString("duration");
                            } else {
                                duration = "n/a";
                            }
                            String backgroundImage ="null";
                            try {
                                if (vod_info.has("backdrop_path")) {
                                    // Only the first backdrop URL is used. An empty array or a
                                    // non-string entry throws, the error is caught, and
                                    // backgroundImage stays "null", which selects the poster-based
                                    // background.
                                    JSONArray jsonArray = vod_info.getJSONArray("backdrop_path");
                                    backgroundImage =(String) jsonArray.get(0);
                                } else {
                                    backgroundImage ="null";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // "movie_data" is also required. If it is missing, the throw comes
                            // after the metadata fields were already overwritten, and the views
                            // keep their old text.
                            JSONObject movie_data = mainObject.getJSONObject("movie_data");
                            streamId = movie_data.getString("stream_id");
                            streamName = movie_data.getString("name");
                            streamExt = movie_data.getString("container_extension");

                            try {

                                movieName.setText(streamName);

                                if (movieImage != null && !movieImage.isEmpty()&& !movieImage.equalsIgnoreCase("n/a")) {
                                    Picasso.with(MoviesOneSingleActivity.this).load(movieImage).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                                } else {
                                    Picasso.with(MoviesOneSingleActivity.this).load(R.drawable.placeholderblue1).fit().into(poster);
                                }

                                try {
                                    // Same rating rule as in onCreate: "8" becomes 4.0, and "n/a"
                                    // from a missing key gives 0.
                                    if (movieRating != null && !movieRating.equals("null") && !movieRating.isEmpty()) {
                                        if (!movieRating.equalsIgnoreCase("N/A")) {
                                            float rating = Float.parseFloat(movieRating);
                                            rating = rating / 2;
                                            Log.d(TAG, "onCreateView: " + rating);
                                            ratingBar.setRating(rating);
                                        } else {
                                            ratingBar.setRating(0);
                                        }
                                    } else {
                                        ratingBar.setRating(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                genre.setText(movieGenre);

                                year.setText(releaseDate);

                                length.setText(duration);

                                director.setText(movieDirector);

                                actors.setText(movieCast);

                                description.setText(moviePlot);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Same background choice as in onCreate. It relies on mainBack
                                // having been found there.
                                if(backgroundImage.equals("null")) {
                                    if (movieImage == null) {
                                        mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                                    } else {
                                        Glide.with(MoviesOneSingleActivity.this)
                                                .load(movieImage)
                                                .override(3, 5)
                                                .centerCrop()
                                                .into(new CustomTarget<Drawable>() {
                                                    @Override
                                                    public void onLoadStarted(@Nullable Drawable placeholder) {
                                                        mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));

                                                    }

                                                    @Override
                                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                        mainBack.setBackground(resource);
                                                    }

                                                    @Override
                                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                                    }

                                                    @Override
                                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                        mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                                                    }

                                                });

                                    }
                                }else{
                                    ImageView imageView=findViewById(R.id.mainImg);
                                    Picasso.with(MoviesOneSingleActivity.this).load(backgroundImage).into(imageView);
                                }
                            }catch (Exception e){
                                mainBack.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                                e.printStackTrace();
                            }
                            try {
                                isInFront = true;
                                // A new trailer is loaded and played only when the player is
                                // already ready. If no trailer was playing at start, the player is
                                // null and the new trailer is not shown.
                                if(trailerIdIs!=null && !trailerIdIs.isEmpty() && !trailerIdIs.equalsIgnoreCase("n/a")) {
                                    if(youTubePlayerView!=null && player!=null) {
                                        player.loadVideo(trailerIdIs, 0);
                                        player.play();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. The page keeps the content it had before the request.
                Log.d(TAG, "Volley error : " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this to build the form body. A copy of paramHash is returned, so
                // the request gets its own map.
                if (paramHash == null)
                    return null;
                Map<String, String> params = new HashMap<String, String>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Declares the body as URL-encoded form data, matching the map that getParams
                // returns.
                params.put("Content-Type","application/x-www-form-urlencoded");
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }



/**
 * Shows the connecting indicator. If the current layout lacks that view, the null result throws
 * and the error is caught.
 */
public void showLoading() {
    try {
        findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * GONE hides the indicator and also removes its space from the layout. A missing view is handled
 * the same way as in showLoading.
 */
public void cancelLoading() {
    try {
        findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
    } catch (Exception e) {
        e.printStackTrace();
    }

}
}
