package com.s9h.megatv;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.exoplayer2.ui.PlayerView;
import com.s9h.megatv.Adapter.AspectRatioAdapter;
import com.s9h.megatv.Databases.FavMoviesDB;
import com.s9h.megatv.Databases.FavMoviesHistoryDB;
import com.s9h.megatv.Models.AspectRatio;
import com.warkiz.widget.IndicatorSeekBar;
import java.util.Vector;

/**
 * Movie player screen. One click listener serves every control and dispatches on the view id.
 * Next/previous navigation moves movieIndexIs through the list selected by catIndexIs.
 */
public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    Vector<Integer> aspectRatioSizes = new Vector<>();
    Vector<AspectRatio> aspectRatiosList = new Vector<>();
    AspectRatioAdapter aspectRatioAdapter;
    public static String NEXT_MOVIE = "nextmovie";
    public static String PREVIOUS_MOVIE = "previousmovie";
    String isFavouriteOrNot;
    FavMoviesDB favMoviesDB;
    FavMoviesHistoryDB favMoviesHistoryDB;
    VodChannel vodChannel;
    VodCategory vodCat;
    int catIndexIs;
    int movieIndexIs;
    String movieGenre;
    String movieYear;
    String orgVodNameIs;
    AsyncTuneRunnable asyncTuneThread;
    String streamId;
    int backwardTime;
    int forwardTime;
    boolean checkHandlerRunning;
    boolean executeOnlyOncePlease;
    boolean gridFocusOrNot;
    boolean isBackward;
    boolean isForward;
    private boolean isInFront;
    boolean isSeekBarFocused;
    boolean setAspectRatioFirstTime;
    ImageView playAudioTrackIcon;
    ImageView playBackIcon;
    ImageView playBackwordIcon;
    ImageView playFavouriteIcon;
    ImageView playForwardIcon;
    ImageView playNextIcon;
    ImageView playPauseIcon;
    ImageView playPrevIcon;
    ImageView playSettingsIcon;
    ImageView playSubtitleIcon;
    ImageView playZoomIcon;
    PlayerView playerView;
    private IndicatorSeekBar progressBar;
    private int retryCount = 0;
    private boolean checkChannelPlays = false;
    private boolean isFrameError = false;
    boolean isTvSeries = false;
    private int fastForwardTimeIs = 10;
    private int fastBackwardTimeIs = 10;
    private int incrementCount = 0;

    /**
     * Up from every control goes to the seek bar, and down from the seek bar goes to play/pause.
     * The left/right links pair back with prev and next with favourite, so horizontal D-pad moves
     * between these neighbours follow these ids.
     */
    private void setUpLeftRightUpDown() {
        progressBar.setNextFocusDownId(R.id.play_pause_icon);
        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        playNextIcon.setNextFocusUpId(R.id.progressBar);
        playPrevIcon.setNextFocusUpId(R.id.progressBar);
        playForwardIcon.setNextFocusUpId(R.id.progressBar);
        playBackwordIcon.setNextFocusUpId(R.id.progressBar);
        playBackIcon.setNextFocusUpId(R.id.progressBar);
        playAudioTrackIcon.setNextFocusUpId(R.id.progressBar);
        playFavouriteIcon.setNextFocusUpId(R.id.progressBar);
        playSubtitleIcon.setNextFocusUpId(R.id.progressBar);
        playZoomIcon.setNextFocusUpId(R.id.progressBar);
        playSettingsIcon.setNextFocusUpId(R.id.progressBar);
        playFavouriteIcon.setNextFocusLeftId(R.id.next_icon);
        playBackIcon.setNextFocusRightId(R.id.prev_icon);
        playPrevIcon.setNextFocusLeftId(R.id.movie_back);
        playNextIcon.setNextFocusRightId(R.id.movie_favourite);
    }

    private void setAllClickListenersPlease() {
        playPauseIcon.setOnClickListener(this);
        playNextIcon.setOnClickListener(this);
        playPrevIcon.setOnClickListener(this);
        playForwardIcon.setOnClickListener(this);
        playBackwordIcon.setOnClickListener(this);
        playBackIcon.setOnClickListener(this);
        playAudioTrackIcon.setOnClickListener(this);
        playFavouriteIcon.setOnClickListener(this);
        playSubtitleIcon.setOnClickListener(this);
        playZoomIcon.setOnClickListener(this);
        playSettingsIcon.setOnClickListener(this);
    }

    // Player resize modes in the order they are listed in the aspect ratio dialog
    private void addAllAvailableSizesToAspectRation() {
        try {
            aspectRatioSizes.clear();
            aspectRatioSizes.add(0);
            aspectRatioSizes.add(3);
            aspectRatioSizes.add(4);
            aspectRatioSizes.add(1);
            aspectRatioSizes.add(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAspectRatioDialog() {
        try {
            Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.aspect_ratio_listview, null);
            ListView aspectRatioListView = (ListView) dialogView.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            // Caught on its own so that a failure to set the window background still lets the
            // dialog be shown.
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is built and row 0 (fit) selected only on the first show after
            // setDefaultValuesPlease. Later shows reuse the list, so the last choice stays marked.
            // aspectRatioSizes must already be filled, or get(0) throws and the outer catch skips
            // dialog.show().
            if (setAspectRatioFirstTime) {
                loadAndSelectAspectRatioPlease();
                aspectRatiosList.get(0).setItemSelected(0);
                setAspectRatioFirstTime = false;
            }
            aspectRatioAdapter = new AspectRatioAdapter(aspectRatiosList, this);
            aspectRatioListView.setAdapter(aspectRatioAdapter);
            aspectRatioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        loadAndSelectAspectRatioPlease();
                        // The list is rebuilt with -1 for every entry, so only the clicked row
                        // gets its position passed to setItemSelected. The branches below map a
                        // row position to the same mode that aspectRatioSizes holds at that index
                        // (0, 3, 4, 1, 2). The two must be changed together.
                        aspectRatiosList.get(position).setItemSelected(position);
                        // resize modes: 0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom
                        if (position == 0) {
                            playerView.setResizeMode(0);
                        } else if (position == 1) {
                            playerView.setResizeMode(3);
                        } else if (position == 2) {
                            playerView.setResizeMode(4);
                        } else if (position == 3) {
                            playerView.setResizeMode(1);
                        } else if (position == 4) {
                            playerView.setResizeMode(2);
                        }
                        if (aspectRatioAdapter != null) {
                            aspectRatioAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAndSelectAspectRatioPlease() {
        try {
            aspectRatiosList.clear();
            for (int i = 0; i < aspectRatioSizes.size(); i++) {
                aspectRatiosList.add(new AspectRatio(aspectRatioSizes.get(i), -1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label and icon reflect whether the current channel is stored for
     * Constants.connectedServerName. If the table or the channel is null, both keep their previous
     * state.
     */
    private void setFavouritePlease() {
        if (favMoviesDB != null && vodChannel != null) {
            if (favMoviesDB.checkAlreadyExist(vodChannel.channelId(), Constants.connectedServerName)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Resets per-playback state. Setting setAspectRatioFirstTime makes the next aspect ratio
     * dialog rebuild its list and reselect fit. Seek steps return to 10.
     */
    private void setDefaultValuesPlease() {
        checkHandlerRunning = false;
        setAspectRatioFirstTime = true;
        fastForwardTimeIs = 10;
        fastBackwardTimeIs = 10;
        incrementCount = 0;
        forwardTime = 0;
        backwardTime = 0;
        isForward = false;
        isBackward = false;
        retryCount = 0;
        isFrameError = false;
        checkChannelPlays = false;
        executeOnlyOncePlease = true;
        orgVodNameIs = "";
        gridFocusOrNot = false;
        isTvSeries = false;
        isInFront = true;
        isSeekBarFocused = false;
        movieGenre = "";
        movieYear = "";
        streamId = "";
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.movie_back:
                    showPlayerExitDialogPlease();
                    break;
                case R.id.movie_zoom:
                    showAspectRatioDialog();
                    break;

                case R.id.movie_audiotrack:
                    showAudioTrackDialog();
                    break;

                case R.id.movie_favourite:
                    try {
                        manageFavorites();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.movie_subtitle:
                    showSubtitleDialog();
                    break;
                case R.id.play_pause_icon:
                    playControl();
                    break;
                case R.id.forward_icon:
                    setMovieForwardRate();
                    break;
                case R.id.backward_icon:
                    setMovieBackwardRate();
                    break;
                case R.id.next_icon:
                    playNext();
                    break;
                case R.id.prev_icon:
                    playPrevious();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same "portal" dispatch as playNext, but with no vivaVod branch: every portal other than
     * "m3uplay" takes the Stalker path.
     */
    private void manageFavorites() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    manageM3uFavouritePlease();
                } else {
                    manageStalkerFavouritePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens unless the intent carries a "portal" extra. "m3uplay" selects the M3U path.
     * Otherwise a "vivaVod" extra selects the vivaVod path, and anything else the category-based
     * path. Missing extras throw, and the catch swallows it.
     */
    private void playNext() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    playNextM3uMoviePlease();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playVivaNextProgramPlease();
                } else {
                    playNextMoviePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playPrevious() {
        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String lastPlayedPortal = getIntent().getExtras().getString("portal", "no");
                if (lastPlayedPortal.equals("m3uplay")) {
                    playPreviousM3uMoviePlease();
                } else if (getIntent().getExtras().containsKey("vivaVod")) {
                    playVivaPreviousProgramPlease();
                } else {
                    playPreviousMoviePlease();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps one item forward in the list chosen by catIndexIs: 0 is ChannelManager's movie list, 1
     * the favourites table, 2 the history table, any other value the category's own channel list.
     * At the last item nothing happens.
     */
    private void playNextMoviePlease() {
        try {
            if (catIndexIs == 0) {
                if (vodCat != null && vodChannel != null) {
                    int allMovieSize = ChannelManager.getMovieList().size();
                    Log.d("ExoNewMoviesPlayerAct", ": " + movieIndexIs + " " + allMovieSize + " " + vodCat.getTotalItems());
                    // Bounds check comes before the increment, so movieIndexIs never passes the
                    // loaded list.
                    if (movieIndexIs + 1 < allMovieSize) {
                        movieIndexIs++;
                        // reaching the last loaded movie: fetch the next page
                        if (allMovieSize < vodCat.getTotalItems() && (movieIndexIs + 1) == allMovieSize) {
                            // Integer division turns the index into a page number. For example,
                            // with 14 items per page, 28 loaded and 50 in total, stepping to index
                            // 27 gives (27 + 1) / 14 = 2, so pages 2 to 3 are requested. A page
                            // size of zero throws here. The outer catch then ends the call with
                            // movieIndexIs already advanced and nothing played.
                            int currentPageIs = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                            downloadMovieList(vodCat, currentPageIs, currentPageIs + 1);
                        }

                        VodChannel vodChannelObj = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannelObj, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannelObj.streamUrl());
                        // A custom-protocol stream goes through AsyncTuneRunnable instead of
                        // openPlayer. Any earlier runnable is cancelled first so that at most one
                        // is tracked in asyncTuneThread. The return keeps openPlayer from also
                        // being called.
                        if (vodChannelObj.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannelObj.streamUrl(), vodChannelObj, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannelObj.streamUrl(), vodChannelObj.channelDescription(), vodChannelObj.logoUrl(), vodChannelObj.channelName(), NEXT_MOVIE);
                    }
                }
            } else if (catIndexIs == 1) {
                if (favMoviesDB != null) {
                    Vector<VodChannel> allFavMoviesPlease = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    // Only the upper bound is checked before the increment, so the index must
                    // already be non-negative.
                    if (allFavMoviesPlease != null && !allFavMoviesPlease.isEmpty() && (movieIndexIs + 1) < allFavMoviesPlease.size()) {
                        movieIndexIs++;
                        vodChannel = allFavMoviesPlease.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), NEXT_MOVIE);
                    }
                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    Vector<VodChannel> favoriteVodChannels = new Vector<>();
                    favoriteVodChannels.clear();
                    Vector<VodChannel> allFavMoviesPlease = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    // history is listed newest first
                    for (int i = allFavMoviesPlease.size() - 1; i >= 0; i--) {
                        favoriteVodChannels.add(allFavMoviesPlease.get(i));
                    }
                    if (!favoriteVodChannels.isEmpty() && (movieIndexIs + 1) < favoriteVodChannels.size()) {
                        movieIndexIs++;
                        vodChannel = favoriteVodChannels.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), NEXT_MOVIE);
                    }
                }
            } else {
                if (vodCat != null && vodChannel != null) {
                    int allMovieSize = vodCat.getVodChannels().size();
                    Log.d("ExoNewMoviesPlayerAct", ": " + movieIndexIs + " " + allMovieSize + " " + vodCat.getTotalItems());
                    if (movieIndexIs + 1 < allMovieSize) {
                        movieIndexIs++;
                        if (allMovieSize < vodCat.getTotalItems() && (movieIndexIs + 1) == allMovieSize) {
                            Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                            int currentPageIs = (movieIndexIs + 1) / vodCat.getMaxPageItems();
                            downloadMovieList(vodCat, currentPageIs, currentPageIs + 1);
                        }
                        VodChannel vodChannelObj = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannelObj, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannelObj.streamUrl());
                        if (vodChannelObj.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannelObj.streamUrl(), vodChannelObj, NEXT_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannelObj.streamUrl(), vodChannelObj.channelDescription(), vodChannelObj.logoUrl(), vodChannelObj.channelName(), NEXT_MOVIE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors playNextMoviePlease with the same catIndexIs sources but only a lower bound check.
     * No page is fetched, because earlier items are already loaded. At index 0 nothing happens.
     * Unlike the forward step for sources 0 and 3, this reassigns the vodChannel field.
     */
    private void playPreviousMoviePlease() {
        try {
            if (catIndexIs == 0) {
                // The index is lowered only when a previous item exists. The list itself is not
                // size-checked against the current index.
                if (vodCat != null && vodChannel != null && (movieIndexIs - 1) >= 0) {
                    movieIndexIs--;
                    vodChannel = (VodChannel) ChannelManager.getMovieList().get(movieIndexIs);
                    ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                    Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }
                        asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                        new Thread(asyncTuneThread).start();
                        return;
                    }
                    openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                }

            } else if (catIndexIs == 1) {
                if (favMoviesDB != null) {
                    Vector<VodChannel> allFavMoviesPlease = favMoviesDB.getFavChannelsData(Constants.connectedServerName);
                    if (allFavMoviesPlease != null && !allFavMoviesPlease.isEmpty() && (movieIndexIs - 1) >= 0) {
                        movieIndexIs--;
                        vodChannel = allFavMoviesPlease.get(movieIndexIs);

                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                    }
                }
            } else if (catIndexIs == 2) {
                if (favMoviesHistoryDB != null) {
                    Vector<VodChannel> favoriteVodChannels = new Vector<>();
                    favoriteVodChannels.clear();
                    Vector<VodChannel> allFavMoviesPlease = favMoviesHistoryDB.getHistoryChannelsData(Constants.connectedServerName);
                    // history is listed newest first
                    for (int i = allFavMoviesPlease.size() - 1; i >= 0; i--) {
                        favoriteVodChannels.add(allFavMoviesPlease.get(i));
                    }
                    if (!favoriteVodChannels.isEmpty() && (movieIndexIs - 1) >= 0) {
                        movieIndexIs--;
                        vodChannel = favoriteVodChannels.get(movieIndexIs);
                        ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                        Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                        if (vodChannel.useCustomProtocol()) {
                            if (asyncTuneThread != null) {
                                asyncTuneThread.Cancel();
                            }
                            asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                            new Thread(asyncTuneThread).start();
                            return;
                        }
                        openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                    }
                }
            } else {
                if (vodCat != null && vodChannel != null && (movieIndexIs - 1) >= 0) {
                    movieIndexIs--;
                    vodChannel = (VodChannel) vodCat.getVodChannels().get(movieIndexIs);
                    ChannelManager.setVodChannel(vodChannel, movieIndexIs);
                    Log.d("ExoNewMoviesPlayerAct", ": " + vodChannel.streamUrl());
                    if (vodChannel.useCustomProtocol()) {
                        if (asyncTuneThread != null) {
                            asyncTuneThread.Cancel();
                        }
                        asyncTuneThread = new AsyncTuneRunnable(this, vodChannel.streamUrl(), vodChannel, PREVIOUS_MOVIE);
                        new Thread(asyncTuneThread).start();
                        return;
                    }
                    openPlayer(vodChannel.streamUrl(), vodChannel.channelDescription(), vodChannel.logoUrl(), vodChannel.channelName(), PREVIOUS_MOVIE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
