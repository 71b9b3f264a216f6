/*
 * Shows the detail page of the VOD item held by ChannelManager: a blurred backdrop, the poster, a
 * star rating, metadata and a grid of episodes. Tapping an episode stores the choice on the shared
 * VodChannel and on static MoviesActivity fields, then starts an AsyncTuneRunnable on a new
 * thread. That thread refreshes the Stalker token when needed and builds a temporary stream URL,
 * then posts asyncTune back to the UI thread. asyncTune shows an error dialog when StalkerProtocol
 * reports an error, or else calls openPlayer. openPlayer records the movie in history and starts
 * the Exo or VLC player activity chosen in preferences. vodChannel, episodePosition and
 * asyncTuneThread are shared by the click handler, the worker and the UI callbacks.
 */
package com.s9h.megatv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieDramaDetailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Kept within the 23-character limit that older Android versions place on log tags.
     */
    private static final String TAG = "MovieDramaDetailFragmen";

    /**
     * Set from ChannelManager in onCreateView and must be non-null, because several lines below
     * dereference it outside any try block.
     */
    VodChannel vodChannel;
    /**
     * Episode identifiers in getSeries() order, so a grid position is also an index into this
     * list.
     */
    ArrayList<String> EpisodeList;


    private String mParam1;
    private String mParam2;
    View movieGridView;
    RelativeLayout mainBack;

    ImageView backButton;

    TextView movieName;
    ImageView poster;
    RatingBar ratingBar;
    TextView age;
    TextView ratingMpaa;
    TextView genre;
    TextView year;
    TextView length;
    TextView director;
    TextView actors;
    TextView description;
    GridView grid;

    FavMoviesHistoryDB favMoviesHistoryDB;

    /**
     * Set on each episode click and appended to the player's name extra. Until a click it is null,
     * so the name would read like "Title_null".
     */
    String episodePosition;

    public MovieDramaDetailFragment() {
    }

    public static MovieDramaDetailFragment newInstance(String param1, String param2) {
        MovieDramaDetailFragment fragment = new MovieDramaDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_movie_drama_detail, container, false);

        // Kept so that later calls can take a Context from the inflated view.
        movieGridView = view;

        EpisodeList = new ArrayList<>();
        vodChannel = ChannelManager.getVodChannel();


        try
        {
            mainBack = (RelativeLayout) view.findViewById(R.id.top_relative_layout);

            // A null logo leaves the layout's own background, an empty one gives the plain setting
            // colour, and anything else is loaded with Glide.
            if(vodChannel.logoUrl() != null) {
                if (vodChannel.logoUrl().isEmpty()) {
                    mainBack.setBackgroundColor(
                            ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                } else {

                    // a tiny 3x5 load of the poster gives a blurred backdrop
                    Glide.with(getActivity())
                            .load(vodChannel.logoUrl())
                            .override(3,5)
                            .centerCrop()
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    // Replaces the colour set in onLoadStarted once the tiny image
                                    // has loaded.
                                    mainBack.setBackground(resource);
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    // Shows the plain colour while the image loads, so the
                                    // backdrop is never left with stale content.
                                    mainBack.setBackgroundColor(
                                            ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(
                                            ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            }

        } catch (Exception e) {
            // Any exception in the backdrop setup falls back to the same plain colour.
            mainBack.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            e.printStackTrace();

        }

        try {
            // init must run before the setText calls below, because it assigns every detail view
            // they use.
            init(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after the views are bound; addMovieToHistory checks it for null before use.
        favMoviesHistoryDB = new FavMoviesHistoryDB(getActivity());

        backButton = view.findViewById(R.id.back_btn);
        // Back finishes the whole hosting activity rather than popping this fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        try {

            // Loads the same logo URL, this time at full size, into the poster. fit() scales it to
            // the ImageView's bounds, and the placeholder shows until the image arrives.
            Picasso.with(movieGridView.getContext())
                    .load(vodChannel.logoUrl())
                    .fit()
                    .placeholder(R.drawable.movies_pholder)
                    .into(poster);

        } catch (Exception e) {
            e.printStackTrace();

        }

        movieName.setText(vodChannel.channelName()  );

        try {

            Log.d(TAG, "onCreateView: "+vodChannel.getRatingImdb());

            // A null value, an empty value or the literal text "null" all give 0 stars.
            if(vodChannel.getRatingImdb() == null || "null".equals(vodChannel.getRatingImdb())
                    || vodChannel.getRatingImdb().isEmpty())
            {
                ratingBar.setRating(0);
            }
            else {
                // "N/A" leaves the bar at its layout default. Any other non-numeric text makes
                // parseFloat throw, which the catch below only prints.
                if(!vodChannel.getRatingImdb().equals("N/A")) {
                    // IMDb ratings are out of 10, the bar shows 5 stars
                    float rating = Float.parseFloat(vodChannel.getRatingImdb()) / 2.0f;
                    Log.d(TAG, "onCreateView: "+rating);
                    ratingBar.setRating(rating);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The age gets a "PG - " prefix, so "13" is shown as "PG - 13".
        age.setText("PG - " + vodChannel.getAge() );
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());

        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        // Cleared and refilled so that the list matches getSeries() exactly. The adapter below is
        // given this same list instance.
        EpisodeList.clear();
        EpisodeList.addAll(vodChannel.getSeries());

        Log.d(TAG, "onCreateView: "+EpisodeList);


        grid = (GridView) view.findViewById(R.id.episodes_gridview);

        grid.setAdapter(new VivaDramaEpisodesAdapter(movieGridView.getContext(),EpisodeList));
        grid.requestFocus();


        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    if (vodChannel != null) {
                        // The stream URL is split on spaces and only the last token is passed on.
                        // "a b c" yields "c", and a string with no space is passed whole.
                        String[] temp = vodChannel.streamUrl().split(" ");

                        VodChannel vodCh = vodChannel;
                        // vodCh is the same object as vodChannel, not a copy, so a running task
                        // reads whatever serie the latest click stored.
                        vodChannel.setSelectedSerie(EpisodeList.get(position));

                        // Episode numbers are 1-based: position 0 becomes "1".
                        MoviesActivity.childEpisodeNum = String.valueOf(position + 1);
                        MoviesActivity.ifChildEpisode = true;
                        episodePosition = EpisodeList.get(position);

                        // Cancelling only sets a flag. The older task may still finish its network
                        // calls, but it posts nothing, so only the latest click reaches asyncTune.
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }

                        asyncTuneThread = new AsyncTuneRunnable(getActivity(),
                                temp[temp.length - 1], vodCh);
                        Thread thread = new Thread(asyncTuneThread);
                        thread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }




    /**
     * Holds the most recent tune task and is replaced on every episode click.
     */
    AsyncTuneRunnable asyncTuneThread;



    private void init(View v) {

        movieName = (TextView) v.findViewById(R.id.movie_name_is);
        poster = (ImageView) v.findViewById(R.id.poster);
        ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        age = (TextView) v.findViewById(R.id.age);
        ratingMpaa = (TextView) v.findViewById(R.id.mpaa);
        genre = (TextView) v.findViewById(R.id.genre);
        year = (TextView) v.findViewById(R.id.year);
        length = (TextView) v.findViewById(R.id.length);
        director = (TextView) v.findViewById(R.id.director);
        actors = (TextView) v.findViewById(R.id.actors);
        description = (TextView) v.findViewById(R.id.description);

    }

    /**
     * Runs on the UI thread, posted by AsyncTuneRunnable. Any non-zero last error from
     * StalkerProtocol shows the dialog and stops. For example, after two 403 replies the worker
     * gives up and the 403 is still the last error.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Dismissing by OK or by back hides the action bar again through HomeActivity.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    HomeActivity.hideActionBar(getActivity());
                    Log.d(TAG, "onDismiss: ");
                }
            });
            // A failing show(), for example when the activity has gone away, is ignored.
            try {
                alertDialog.show();
            } catch (Exception e) {
            }

            return;
        }

        // An empty temporary URL, such as the "" left after a failed token step, falls back to the
        // channel's own stream URL.
        if (streamUrl == null || streamUrl.isEmpty()) {
            streamUrl = ch.streamUrl();
        }
        Log.d("Bala", "go to player...");
        openPlayer(ch.channelId(), streamUrl, ch.channelDescription(), ch.logoUrl(), ch.channelName(), 0);
    }

    /**
     * Records history first and only prints failures, so playback still starts. The name extra
     * joins orgName and episodePosition, so "Show" and "3" give "Show_3".
     */
    protected void openPlayer(int vodId, String url, String description, String logo, String orgName, int requestCode) {

        try {
            addMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String name = orgName + "_" + episodePosition;
        Log.d(TAG, "openPlayer: "+name);

        SharedPreferences historyPlayerPref = getActivity().getSharedPreferences(
                "playerPreferences", Context.MODE_PRIVATE);
        String historyPlayerPrefValue = historyPlayerPref.getString("appplayer", "vodexoplayer");

        // "vodexoplayer", which is also the default when no choice is stored, selects the Exo
        // player. Any other stored value selects VLC. Both players get the same extras.
        if (historyPlayerPrefValue.equals("vodexoplayer")) {
            Intent intent = new Intent(getActivity(), ExoMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", vodId);
            intent.putExtra("description",description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries","vod");
            startActivityForResult(intent, requestCode);
        }
        else {
            Intent intent = new Intent(getActivity(), VlcMoviesPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("vId", vodId);
            intent.putExtra("description",description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", orgName);
            intent.putExtra("vodOrSeries","vod");
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Inserts only when this channel id is not yet stored for the connected server, so replaying
     * the same title adds no second row.
     */
    private void addMovieToHistory(){
        try {
            if(favMoviesHistoryDB!=null && vodChannel != null) {
                if (!favMoviesHistoryDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                    favMoviesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * An inner class: it keeps a reference to the enclosing fragment and calls its getActivity and
     * asyncTune.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        String cmd;
        String streamUrl;
        /**
         * Volatile so the worker sees the flag that Cancel sets from the UI thread.
         */
        volatile boolean canceled;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch) {
            this.context = context;

            this.cmd = cmd;
            this.ch = ch;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            // Reset on each run. If the token step breaks out of the loop, "" is what gets posted.
            streamUrl = "";
            boolean retry = false;
            int attempts = 0;
            // Runs at most twice. A 403 after the first URL request makes attempts 1, which is
            // below 2, so the loop retries with a new token. A second 403 makes attempts 2 and the
            // loop stops.
            do {
                // fetch a new token when none exists yet or the last request was refused
                if (retry || StalkerThread.getAuth() == null) {
                    String bearer = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(bearer);
                    // A result of 0 means success. A result of 2, when the active server uses
                    // credentials, triggers doAuth and a second profile request, which must return
                    // 0. Any other non-zero result counts as failure.
                    int kp = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context);
                    boolean failed;
                    if (kp == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        String u = StalkerThread.getActiveServer().getUsername();
                        String p = StalkerThread.getActiveServer().getPassword();
                        failed = !StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), bearer, u, p)
                                || StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), bearer, context) != 0;
                    } else {
                        failed = kp != 0;
                    }
                    // Breaking out skips URL creation, so streamUrl stays "".
                    if (failed) break;
                }
                // The default path comes from the channel number, so 42 gives "/media/42.mpg". A
                // streamUrl that starts with none of the four schemes below is used as the path
                // instead.
                String rd = "/media/" + ch.channelNumber() + ".mpg";
                String selectedSerie = ch.getSelectedSerie();
                if(!(ch.streamUrl().startsWith("http://") || ch.streamUrl().startsWith("https://") || ch.streamUrl().startsWith("rtmp://")
                        || ch.streamUrl().startsWith("rtsp://"))) {
                    rd = ch.streamUrl();
                }
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
                        rd, selectedSerie, "");
                // Because of short-circuit evaluation, ++attempts runs only when the last error is
                // 403.
                retry = StalkerProtocol.getLastError() == 403 && ++attempts < 2;
            } while (retry && !canceled);
            // Cancelled tasks post nothing. A null activity means the fragment is detached, so
            // nothing is posted then either.
            if (canceled) return;
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // asyncTune touches views and dialogs, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

}
