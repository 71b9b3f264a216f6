/*
 * Shows the details of one VOD movie and starts its playback. onCreateView reads the movie held by
 * ChannelManager into vodChannel, binds its background, poster, rating and text fields, and wires
 * the back and play buttons. A play press can first pass through a parental PIN dialog
 * (showLockDialog). It then goes either straight to openPlayer, or through an AsyncTuneRunnable
 * worker that builds a temporary stream URL with StalkerProtocol and hands it to asyncTune on the
 * UI thread. openPlayer records the movie in the history database and launches the player chosen
 * in preferences; when that player returns, onActivityResult re-reads ChannelManager and redraws
 * every field.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.squareup.picasso.Picasso;

public class MoviesSingleFragment extends Fragment {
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
    Button playMovieButton;
    ImageView backButton;

    /**
     * History store used by addMovieToHistory; it is created in onCreateView after the views are
     * bound, before any button can be pressed.
     */
    FavMoviesHistoryDB favMoviesHistoryDB;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RelativeLayout mainBack;

    /**
     * Positions of the movie and its category, taken from the "mIndex" and "catIndex" arguments
     * and passed on to the player; movieIndex is replaced by ChannelManager.currentVodIndex after
     * playback.
     */
    int movieIndex, catIndex;

    View movieGridView;

    /**
     * Most recent worker started by the play button, kept so that a second press can cancel the
     * first before a new one starts.
     */
    AsyncTuneRunnable asyncTuneThread;
    /**
     * vodChannel is the movie on screen; waitPinChannel holds a censored movie between the play
     * press and a correct PIN.
     */
    VodChannel vodChannel,waitPinChannel;
    private static final String TAG = "MoviesSingleFragment";

    public MoviesSingleFragment() {
    }

    public static MoviesSingleFragment newInstance(String param1, String param2) {
        MoviesSingleFragment fragment = new MoviesSingleFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_movies_detail, container, false);
        movieGridView = view;

        // The movie to show comes from ChannelManager, not from the arguments, which only supply
        // the two indexes; getArguments() must be non-null here or the next line throws.
        this.vodChannel = ChannelManager.getVodChannel();
        movieIndex = getArguments().getInt("mIndex");
        catIndex = getArguments().getInt("catIndex");

        try {
            mainBack = view.findViewById(R.id.top_relative_layout);
            // A null logo leaves the layout's own background. An empty logo uses the settings
            // colour. Otherwise Glide loads the logo at the fixed override size, centre-cropped,
            // as the background, showing the settings colour while it loads or if it fails.
            if (vodChannel.logoUrl() != null) {
                if (!vodChannel.logoUrl().isEmpty()) {
                    Glide.with(getActivity()).load(vodChannel.logoUrl()).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                            mainBack.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

                } else {
                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                }
            }
        } catch (Exception e) {
            // Any failure in the background setup, such as a null vodChannel, falls back to the
            // plain settings colour.
            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
            e.printStackTrace();
        }

        playMovieButton = view.findViewById(R.id.play_movie_button);

        // init assigns every text, poster and rating field used below, so it must run before any
        // setText call, or those calls throw on null views.
        try {
            init(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        favMoviesHistoryDB = new FavMoviesHistoryDB(getActivity());
        backButton = view.findViewById(R.id.back_btn);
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
            // An empty logo is turned into null because Picasso rejects an empty path string but
            // accepts null, which just shows the placeholder.
            Picasso.with(movieGridView.getContext()).load("".equals(vodChannel.logoUrl()) ? null : vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        movieName.setText(vodChannel.channelName());
        try {
            Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());
            // The IMDb value arrives as text. Null, the literal "null" and an empty string all
            // show zero stars, while "N/A" (exact case) leaves the bar as it is.
            if (vodChannel.getRatingImdb() != null && !"null".equals(vodChannel.getRatingImdb()) && !vodChannel.getRatingImdb().isEmpty()) {
                if(vodChannel.getRatingImdb().equals("N/A")){
                }else {
                    // Halving maps the IMDb score onto the bar: for example, "7.4" gives 3.7. A
                    // non-numeric value throws NumberFormatException, which is caught and leaves
                    // the bar unchanged.
                    float imdbRating = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                    Log.d(TAG, "onCreateView: " + imdbRating);
                    ratingBar.setRating(imdbRating);
                }
            } else {
                ratingBar.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The age line always gets the "PG - " prefix: for example, an age of 13 shows "PG - 13".
        age.setText("PG - " + vodChannel.getAge());
        ratingMpaa.setText(vodChannel.getRatingMpaa());
        genre.setText(vodChannel.channelCategory());
        year.setText(vodChannel.getYear());
        length.setText(vodChannel.getTime());
        director.setText(vodChannel.getDirector());
        actors.setText(vodChannel.getActors());
        description.setText(vodChannel.channelDescription());

        playMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A censored movie is parked in waitPinChannel, and playback waits for the PIN
                // dialog, which repeats the branch below itself.
                if (vodChannel.isCensored()) {
                    waitPinChannel = vodChannel;
                    showLockDialog();
                } else {
                    // Custom-protocol movies need a temporary URL from the portal, fetched on a
                    // worker thread. Any earlier worker is cancelled first, so one that has not
                    // yet posted its result never opens the player.
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null)
                            asyncTuneThread.Cancel();

                        asyncTuneThread = new AsyncTuneRunnable(getActivity(), vodChannel.streamUrl(), vodChannel);
                        new Thread(asyncTuneThread).start();
                    }else {
                        // Other movies play straight from their stored stream URL.
                        openPlayer(vodChannel.channelId(), vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), 200);                }

                }
            }
        });
        return view;
    }

    /**
     * Records the movie in history, then launches the player named by the "appplayer" preference.
     * "vodvlcplayer" picks the VLC activity; anything else, including the unset default, picks the
     * ExoPlayer activity. Both intents carry the same extras, including both indexes, and use
     * request code 78, which onActivityResult matches in order to refresh the screen.
     */
    protected void openPlayer(int vId, String selectedUrl, String description, String logo, String name, int catOrChannel) {
        try {
            // A history failure is swallowed so that playback still starts.
            addMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
        String playerSelected = sharedPreferences.getString("appplayer", "vodexoplayer");
        if (playerSelected.equals("vodvlcplayer")) {
            Intent intent = new Intent(getActivity(), VlcNewMoviesPlayerActivity.class);
            intent.putExtra("url", selectedUrl);
            intent.putExtra("vId", vId);
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mIndex", movieIndex);
            intent.putExtra("catIndex", catIndex);
            intent.putExtra("sFocus", "natural");
            intent.putExtra("portal", "stalkerplay");
            startActivityForResult(intent, 78);
        } else {

            Intent intent = new Intent(getActivity(), ExoNewMoviesPlayerActivity.class);
            intent.putExtra("url", selectedUrl);
            intent.putExtra("vId", vId);
            intent.putExtra("description", description);
            intent.putExtra("logo", logo);
            intent.putExtra("name", name);
            intent.putExtra("orgName", name);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mIndex", movieIndex);
            intent.putExtra("catIndex", catIndex);
            intent.putExtra("sFocus", "natural");
            intent.putExtra("portal", "stalkerplay");
            startActivityForResult(intent, 78);
        }
    }


    /**
     * Resolves a playable URL for a custom-protocol movie on a background thread. It
     * re-authenticates with the portal when needed, asks StalkerProtocol for a temporary VOD URL
     * and retries once on a 403. It then posts the result to asyncTune on the UI thread, unless it
     * was cancelled or the fragment is detached.
     */
    class AsyncTuneRunnable implements Runnable {

        Context context;
        String cmd;
        String streamUrl;
        VodChannel ch;

        /**
         * Set from the UI thread by Cancel and read by the worker, hence volatile. It is checked
         * only between passes and before the hand-off, so a network call already running still
         * finishes.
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

        public void run() {

            // Reset so that a pass which breaks out early leaves an empty URL, which asyncTune
            // treats as missing.
            streamUrl = "";

            boolean retry = false;
            int cnt = 0;
            do {

                // Authentication runs again on a retry or when no token is held yet. The new
                // bearer is stored in StalkerThread before the profile call, so createVodTmpUrl
                // and later passes use it.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);

                    int err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // Profile error 2 with credentials configured triggers a login and a second
                    // profile request. A failed login, a failing second request or any other
                    // nonzero error ends the loop with no URL.
                    if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(),
                                StalkerThread.getActiveServer().getPassword())) {
                            err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                            if (err != 0) break;
                        } else {
                            break;
                        }
                    } else if (err != 0) break;
                }

                String series = ch.getSelectedSerie();
                // By default the portal is asked for "/media/<channel number>.mpg". When the
                // stored stream URL is not an http, https, rtmp or rtsp address, that URL is
                // passed instead.
                String url = "/media/" + ch.channelNumber() + ".mpg";
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://"))
                    url = ch.streamUrl();

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
                        StalkerThread.getAuth(), url, series, "");
                // Retries happen only on a 403, and at most once. The first 403 raises cnt to 1
                // (below 2, so it retries); a second 403 raises it to 2 and ends the loop with
                // whatever URL the last call returned.
                retry = StalkerProtocol.getLastError() == 403/* unauthorized */ && ++cnt < 2;

            } while (retry && !canceled);

            if (canceled)
                return;

            // getActivity() returns null once the fragment is detached, in which case the result
            // is dropped rather than posted.
            Activity activity = getActivity();
            if (activity == null)
                return;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    asyncTune(ch, streamUrl);
                }
            });
        }
    }

    /**
     * Runs on the UI thread with the worker's result. A nonzero last error from StalkerProtocol
     * shows an error dialog and stops. Otherwise an empty result falls back to the channel's
     * stored stream URL before openPlayer is called.
     */
    public void asyncTune(VodChannel ch, String streamUrl) {
        if (StalkerProtocol.getLastError() != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss: ");
                }
            });
            try {
                // show() can throw if the activity is gone; the exception is ignored and nothing
                // is played.
                alertDialog.show();
            } catch (Exception ex) {
            }

            return;
        }

        String url = streamUrl;
        if (url == null || url.isEmpty())
            url = ch.streamUrl();

        Log.d("Robin", "go to player...");
        openPlayer(ch.channelId(), url, ch.channelDescription(), ch.logoUrl(), ch.channelName(), 0);
    }
    /**
     * Shows a PIN dialog for the movie in waitPinChannel. A PIN equal to StalkerProtocol's parent
     * password dismisses the dialog and plays the movie the same way as the play button. A wrong
     * or empty PIN only shows a toast and keeps the dialog open.
     */
    public void showLockDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity());

            LayoutInflater factory = getActivity().getLayoutInflater();
            View reqDialog = factory.inflate(R.layout.lock_dialog, null);
            final EditText reqET = reqDialog.findViewById(R.id.lock_et);
            Button okButton = reqDialog.findViewById(R.id.lock_ok_button);
            Button cancelButton = reqDialog.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(reqDialog);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!reqET.getText().toString().equals("") && !reqET.getText().toString().isEmpty()) {

                        if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {

                            if (waitPinChannel != null) {
                                if (dialog.isShowing())
                                    dialog.dismiss();

                                if (waitPinChannel.useCustomProtocol()) {
                                    // The worker gets the last space-separated token of the stream
                                    // URL as its command: for example, "a b c" gives "c". This
                                    // thread is not stored in asyncTuneThread, so a later play
                                    // press does not cancel it.
                                    String[] vodUrls = waitPinChannel.streamUrl().split(" ");
                                    new Thread(new AsyncTuneRunnable(getActivity(),vodUrls[vodUrls.length-1], waitPinChannel)).start();
                                    // Returning here leaves waitPinChannel set; only the
                                    // direct-play path reaches the reset below.
                                    return;
                                }else{
                                    openPlayer(waitPinChannel.channelId(), waitPinChannel.streamUrl(), waitPinChannel.channelDescription(), waitPinChannel.logoUrl(), waitPinChannel.channelName(), 0);
                                }
                            }
                            waitPinChannel = null;


                        } else {
                            Toast.makeText(getActivity(), "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Field cannot be empty", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Cancel only closes the dialog and leaves waitPinChannel as it is.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the detail views from the inflated layout. onCreateView and onActivityResult write
     * into these fields, so this must run first.
     */
    private void init(View view) {
        movieName = view.findViewById(R.id.movie_name_is);
        poster = view.findViewById(R.id.poster);
        ratingBar = view.findViewById(R.id.rating_bar);
        age = view.findViewById(R.id.age);
        ratingMpaa = view.findViewById(R.id.mpaa);
        genre = view.findViewById(R.id.genre);
        year = view.findViewById(R.id.year);
        length = view.findViewById(R.id.length);
        director = view.findViewById(R.id.director);
        actors = view.findViewById(R.id.actors);
        description = view.findViewById(R.id.description);

    }

    /**
     * Adds the current movie to history once per server. The pair of channel id and
     * Constants.connectedServerName is checked first, so replaying the same movie on the same
     * server adds no second row.
     */
    private void addMovieToHistory() {
        try {
            if (favMoviesHistoryDB != null) {
                if (vodChannel != null) {
                    if (!favMoviesHistoryDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                        favMoviesHistoryDB.insertCatData(vodChannel, Constants.connectedServerName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 78, used by openPlayer, is handled. The player may have moved to another
     * movie, so the screen is rebuilt from ChannelManager's current VOD channel, repeating
     * onCreateView's binding. A null channel leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 78) {
            vodChannel = ChannelManager.getVodChannel();
            if (vodChannel != null) {
                try {
                    // -1 means no index is set, so the previous movieIndex is kept for the next
                    // launch.
                    if (ChannelManager.currentVodIndex != -1) {
                        movieIndex = ChannelManager.currentVodIndex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (vodChannel.logoUrl() != null) {
                        if (!vodChannel.logoUrl().isEmpty()) {
                            Glide.with(getActivity()).load(vodChannel.logoUrl()).override(3, 5).centerCrop().into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                    mainBack.setBackground(resource);
                                }

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                        } else {
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));

                        }
                    }
                } catch (Exception e) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                    e.printStackTrace();
                }

                try {
                    movieName.setText(vodChannel.channelName());
                    Picasso.with(movieGridView.getContext()).load("".equals(vodChannel.logoUrl()) ? null : vodChannel.logoUrl()).fit().placeholder(R.drawable.placeholderblue1).into(poster);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Log.d(TAG, "onCreateView: " + vodChannel.getRatingImdb());
                    if (vodChannel.getRatingImdb() != null && !"null".equals(vodChannel.getRatingImdb()) && !vodChannel.getRatingImdb().isEmpty()) {

                        // Here "N/A" is matched in any case and resets the bar to zero, unlike in
                        // onCreateView.
                        if(!vodChannel.getRatingImdb().equalsIgnoreCase("N/A")) {
                            float imdbRating = Float.parseFloat(vodChannel.getRatingImdb()) / 2;
                            Log.d(TAG, "onCreateView: " + imdbRating);
                            ratingBar.setRating(imdbRating);
                        }else{
                            ratingBar.setRating(0);
                        }
                    } else {
                        ratingBar.setRating(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                age.setText("PG - " + vodChannel.getAge());
                ratingMpaa.setText(vodChannel.getRatingMpaa());
                genre.setText(vodChannel.channelCategory());
                year.setText(vodChannel.getYear());
                length.setText(vodChannel.getTime());
                director.setText(vodChannel.getDirector());
                actors.setText(vodChannel.getActors());
                description.setText(vodChannel.channelDescription());
            }
        }
    }

}
