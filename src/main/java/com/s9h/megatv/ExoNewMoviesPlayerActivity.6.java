package com.s9h.megatv;
import android.app.Dialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.s9h.megatv.Databases.NewPlayerDB;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private SubtitleView subtitles;

    TextView channelResolutionTv;
    TextView epgProgramResolution;
    TextView vodQualityHdTv, vodQualityFullTv, vodQuality4kTv;
    String videoResolutionIs;

    ImageView playPauseIcon;
    LinearLayout playerControlsLayout;
    RelativeLayout playerUpperLayout;
    PlayerView playerView;

    /**
     * VIDEO_EXTRACTOR holds whichever of the three tags below playStream last chose, and
     * onPlayerError reads it to choose the other stream type. It is static, so every instance of
     * this activity shares it.
     */
    public static String VIDEO_EXTRACTOR = "videoextractor";
    public static String VIDEO_HLS = "hlsvideo";
    public static String VIDEO_MPEG = "mpegvideo";
    public static String VIDEO_DASH = "dashvideo";

    private DefaultTrackSelector mTrackSelector;
    private SimpleExoPlayer mExoPlayer;

    String channelName;

    static NewPlayerDB newPlayerDB;


    private ArrayList<ExoTrackClass> exoAudioTrackClasses;
    private ArrayList<ExoTrackClass> exoVideoTrackClasses;
    private ArrayList<ExoTrackClass> exoSubtitleTrackClasses;


    private long currentSeekTime = 0;
    private boolean mTracksReady = false;
    private int videoRenderIndex, audioRenderIndex, subtitleRenderIndex;
    boolean dismissChannelInfoLayout = false;

    private boolean isInFront;


    int retryPlayer;


    boolean executeOnlyOncePlease;
    String updatechannelName;

    String movieStreamUrl;

    private void initExoPlayer() {


        AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(adaptiveTrackSelection);

        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        // A value of 2 is EXTENSION_RENDERER_MODE_PREFER, so bundled extension decoders are tried
        // before the platform ones.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultRenderersFactory(this, 2), mTrackSelector, defaultLoadControl);


        playerView.setPlayer(mExoPlayer);
        // Fit mode letterboxes the video inside the view instead of cropping it.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        mExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        // Text cues from the selected subtitle track are drawn in the subtitles view.
        mExoPlayer.addTextOutput(subtitles);
        mExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    case Player.STATE_BUFFERING:

                        break;
                    case Player.STATE_ENDED:


                        Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State end called...");
                        // The movie history is keyed by channelName.
                        String s1 = channelName;

                        // The movie finished, so its saved resume position is no longer needed
                        if (newPlayerDB.checkExist().contains(s1)) {
                            newPlayerDB.removeMovie(s1);
                        }

                        try {
                            // Failures while starting the next item are caught so the ended state
                            // does not crash the listener.
                            playNext();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Player.STATE_IDLE:

                        Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: State idle called " + currentSeekTime + " " + mExoPlayer.getDuration());

                        break;
                    case Player.STATE_READY:
                        if (mExoPlayer != null && channelResolutionTv != null) {

                            try {
                                // getVideoFormat() is null while no video track is selected. The
                                // outer catch then leaves the resolution and quality labels
                                // unchanged.
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().width);
                                Log.d("ExoNewMoviesPlayerAct", "onPlayerStateChanged: " + mExoPlayer.getVideoFormat().height);
                                videoResolutionIs = mExoPlayer.getVideoFormat().width + " x " + mExoPlayer.getVideoFormat().height;
                                channelResolutionTv.setText(videoResolutionIs);
                                if (epgProgramResolution != null) {
                                    epgProgramResolution.setText(videoResolutionIs);
                                }

                                try {
                                    // Each higher tier also lights the lower labels, so "fullhd"
                                    // highlights both HD and Full. Any value other than these four
                                    // leaves all three labels as they were.
                                    String vodQualityVld = StalkerProtocol.getVodQuality(mExoPlayer.getVideoFormat().width);

                                    if (vodQualityVld.equals("white")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("hd")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("fullhd")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.colorMoreDarkGrey));
                                    } else if (vodQualityVld.equals("4k")) {
                                        vodQualityHdTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQualityFullTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                        vodQuality4kTv.setTextColor(ContextCompat.getColor(ExoNewMoviesPlayerActivity.this, R.color.fastlane_background));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                }


            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // retryPlayer is compared before it is incremented, so the first two errors retry and
            // the third resets it to 0 and opens the VLC player. onRenderedFirstFrame also resets
            // it, so only errors with no rendered frame between them count. A DASH stream only
            // gets a toast on its first two errors.
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // Retry with the other stream type twice, then fall back to the VLC player
                if (retryPlayer++ < 2) {
                    Log.d("ExoNewMoviesPlayerAct", "onPlayerError: called " + VIDEO_EXTRACTOR + " " + retryPlayer);
                    if (VIDEO_EXTRACTOR.equals(VIDEO_MPEG)) {
                        playHlsStream(movieStreamUrl);
                    } else if (VIDEO_EXTRACTOR.equals(VIDEO_HLS)) {
                        playMpegStream(movieStreamUrl);
                    } else {
                        Toast.makeText(ExoNewMoviesPlayerActivity.this, "Streamxxxx Error...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    retryPlayer = 0;
                    startVlcPlayerPlease();
                }


            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


        mExoPlayer.addVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {


            }

            @Override
            public void onRenderedFirstFrame() {

                Log.e("ExoNewMoviesPlayerAct", "player render first time...");


                retryPlayer = 0;
                // The resume prompt runs only while this flag is true. It is cleared below, so
                // later onRenderedFirstFrame calls skip the prompt but still reset retries and
                // re-read tracks.
                if (executeOnlyOncePlease) {


                    try {
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    updatechannelName = channelName;
                    // Offer to resume from the saved position or to start from the beginning
                    if (newPlayerDB.checkExist().contains(updatechannelName)) {


                        // The stored value is used as a position in milliseconds by seekTo below.
                        long channelTime = Long.parseLong(newPlayerDB.getMovieTime(updatechannelName));
                        Log.d("Corvin", "channelTime: " + channelTime + " " + mExoPlayer.getDuration());
                        // getDuration() returns C.TIME_UNSET, a negative value, while the duration
                        // is unknown, so no saved time passes this test then. A saved time past
                        // the end also skips the dialog, and playback simply continues.
                        if (channelTime <= mExoPlayer.getDuration()) {


                            // Playback is paused before the dialog opens, so the position does not
                            // advance while the user decides.
                            mExoPlayer.setPlayWhenReady(false);


                            dismissChannelInfoLayout = true;
                            playPauseIcon.setBackgroundResource(R.drawable.play_back);


                            final Dialog appPlayerDialogue = new Dialog(ExoNewMoviesPlayerActivity.this);
                            View view = getLayoutInflater().inflate(R.layout.app_player_dialog, null);
                            appPlayerDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            appPlayerDialogue.setContentView(view);

                            try {
                                appPlayerDialogue.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Button dialogResume = view.findViewById(R.id.dialog_resume);
                            Button dialogStart = view.findViewById(R.id.dialog_start);


                            // If the dialog is cancelled with Back, neither button runs, and the
                            // player stays paused with the play icon shown.
                            appPlayerDialogue.setCancelable(true);

                            dialogResume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {


                                        // The player starts again first and then jumps, so the
                                        // saved position is reached even if the seek lands while
                                        // it is already playing.
                                        mExoPlayer.setPlayWhenReady(true);

                                        playerUpperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);

                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                        startInfoTimerHandler();


                                        mExoPlayer.seekTo(channelTime);

                                        if (appPlayerDialogue.isShowing()) {
                                            appPlayerDialogue.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialogStart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    try {

                                        // The saved entry is deleted. The position stays where
                                        // playback was paused, close to the start, because no seek
                                        // is made.
                                        newPlayerDB.removeMovie(updatechannelName);


                                        mExoPlayer.setPlayWhenReady(true);


                                        playerUpperLayout.setVisibility(View.INVISIBLE);
                                        playerControlsLayout.setVisibility(View.GONE);

                                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);

                                        startInfoTimerHandler();

                                        if (appPlayerDialogue.isShowing()) {
                                            appPlayerDialogue.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            try {
                                appPlayerDialogue.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {


                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);


                        startInfoTimerHandler();


                    }

                    executeOnlyOncePlease = false;
                }


                // Tracks are read again on every first rendered frame, so a retried stream
                // rebuilds the audio, video and subtitle lists.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
                analyzeTracks(mappedTrackInfo);
            }
        });
    }


    /**
     * The three lists are replaced before the null check, so a null mapping leaves them empty and
     * leaves mTracksReady as it was. Each render index keeps the last renderer of its type that
     * had at least one track.
     */
    private void analyzeTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {


        exoSubtitleTrackClasses = new ArrayList<>();
        exoAudioTrackClasses = new ArrayList<>();
        exoVideoTrackClasses = new ArrayList<>();


        if (mappedTrackInfo == null) {
            return;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
            TrackGroup trackGroup;
            for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                trackGroup = trackGroupArray.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format track = trackGroup.getFormat(trackIndex);

                    if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                        audioRenderIndex = rendererIndex;
                        exoAudioTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, track.language));
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                        // CEA-608 caption tracks are left out of the subtitle list.
                        if (!track.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608)) {
                            subtitleRenderIndex = rendererIndex;
                            exoSubtitleTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, track.language));
                        }
                    } else if (mExoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO) {
                        videoRenderIndex = rendererIndex;
                        // Video entries are labelled by bitrate. A format with no known bitrate
                        // shows as "-1" (Format.NO_VALUE).
                        exoVideoTrackClasses.add(new ExoTrackClass(groupIndex, trackGroupArray, rendererIndex, String.valueOf(track.bitrate)));
                    }
                }
            }
        }
        if (exoSubtitleTrackClasses.size() > 0) {
            // The "disable" entry goes at position 0 with -1 indices, and only when at least one
            // subtitle track exists, so an empty list still means no subtitles.
            exoSubtitleTrackClasses.add(0, new ExoTrackClass(-1, null, -1, "disable"));
        }
        mTracksReady = true;
    }


    public final void playStream(String streamUri){
        // The player is created here only if mExoPlayer is null after releasePlayer.
        releasePlayer();

        if (mExoPlayer == null) {
            initExoPlayer();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();


        // A new OkHttp client is built on every call. HTTP(S) requests go through it with
        // Constants.UserAgent, and the default factory handles local file, asset and content URIs.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoNewMoviesPlayerActivity.this, BANDWIDTH_METER, new OkHttpDataSourceFactory(okHttpClient, Constants.UserAgent));
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        // Allow non-IDR keyframes and detect access units in TS streams
        defaultExtractorsFactory.setTsExtractorFlags(9);


        // The type comes from a substring test on the last path segment. For example,
        // "/vod/a.m3u8" gives HLS, "/vod/a.mpd" gives DASH, and "/vod/a.mp4" falls to progressive.
        // Only all-lowercase or all-uppercase extensions match.
        String streamType = Uri.parse(streamUri).getLastPathSegment();
        BaseMediaSource mediaSource;

        if (streamType.contains("m3u8") || streamType.contains("m3u") || streamType.contains("M3U8") || streamType.contains("M3U")) {
            VIDEO_EXTRACTOR = VIDEO_HLS;
            DefaultHlsExtractorFactory hlsExtractorFactory = new DefaultHlsExtractorFactory();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                    .createMediaSource(Uri.parse(streamUri));
        } else if (streamType.contains("mpd") || streamType.contains("MPD")) {
            VIDEO_EXTRACTOR = VIDEO_DASH;
            mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUri));
        } else  {
            VIDEO_EXTRACTOR = VIDEO_MPEG;
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUri));
        }

        // When the activity is not in front, the source is built but never prepared, so nothing
        // loads until playStream is called again.
        if (isInFront) {
            mExoPlayer.prepare(mediaSource);
            mExoPlayer.setPlayWhenReady(true);
        }

    }



}
