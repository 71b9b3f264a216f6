/*
 * Shows one channel category as a list beside a small video window, plays the chosen channel in an
 * IjkVideoView, and lets remote keys switch to fullscreen and step through channels. onCreate
 * picks the list source from the "catPos" intent extra: 0 is the first category, 1 is the
 * favourites stored in FavChannelsDB, and higher values are category catPos - 1, which may first
 * ask for a PIN. Channel pages load lazily through a queue: downloadMovieList adds a request,
 * dequeueDownload starts a DownloadMovieList task, and onMovieListDownloaded refreshes the list
 * and starts the next request, with gettingMovieList keeping it to one task at a time. A channel
 * plays either straight from its stream URL or, for temporary links, after AsyncTuneRunnable
 * builds a URL on a worker thread and hands it to asyncTune. Short EPG data is fetched on worker
 * threads, stored in Channel.epg and shown on the UI thread, and timerNumber refreshes the
 * programme progress bars every five seconds.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.s9h.megatv.Adapter.CustomeFavoriteAdapter55;
import com.s9h.megatv.Databases.FavChannelsDB;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Plain fields hold all shared state between UI callbacks, worker runnables and AsyncTasks. Worker
 * code writes currentChannels and Channel.epg directly, and every view update goes back through
 * runOnUiThread or onPostExecute.
 */
public class ChannelsNewActivity5 extends Activity {

	/**
	 * Log tag for the density and screen-size logs in onCreate and for the favourites refresh log.
	 */
	final String TAG = "StalkerProtocol";

	/**
	 * Static, so the values are shared by every instance of this activity; setConnecting writes
	 * both.
	 */
	static boolean isConnecting = false;
	static boolean isConnectRead = false;

	ImageView timeShiftLogo;
    /**
     * Changed only by enterFullscreen and exitFullscreen. It changes what keys do: up/down and
     * channel keys switch channels only while it is true, and back exits fullscreen instead of
     * closing the activity.
     */
    protected boolean isFullscreen;
	ImageView channelFullLogo;
	TextView channelResolutionTv;
	private Utilities utils;
	TextView channelFullProgram;
	TextView curProgDateTime;
	TextView nextProgDateTime;
	TextView channelNextFullProgram;
	TextView channelFullEpgProgram;
	TextView channelFullEpgProgramDesc;
	LinearLayout channelFullEpgLayout;
	TextView channelFullText;
	LinearLayout channelInfo;
	TextView currentChannelText;
	TextView currentChannelProgram;
	TextView currentChannelDesc;
	TextView chanFullCategory;

	/**
	 * Rows that the click, selection, favourite and next/prev handlers index by list position. In
	 * favourites mode CustomeFavoriteAdapter55 is built on this same Vector, so clear and addAll
	 * followed by notifyDataSetChanged redraws the list. In category mode it is filled from the
	 * category and then extended by downloaded pages.
	 */
	Vector<Channel> currentChannels = new Vector<>();
	ListView chanList;
	ListView shortEPG;
	ArrayAdapter<String> epgAdapter;
	/**
	 * -1 until a row is clicked. From -1, playNextChannel moves to index 0 and playPrevChannel
	 * replays the current channel.
	 */
	int playingChannelIndex = -1;
	/**
	 * Row of a locked channel that is waiting for its PIN. The item click handler sets it before
	 * showChannelLockDialog opens, and the dialog's OK handler reads it.
	 */
	int clickedChannelIndex = 0;
	/**
	 * Every post and cancel of replayRunnable goes through this one handler, so removeCallbacks in
	 * playChannel and in the info listener can cancel a replay posted by any of the listeners.
	 */
	Handler reconnectHandler = new Handler();
	IjkVideoView videoView;

	/**
	 * Replays playingChannel after a stall, an error or a stream end. While the activity is paused
	 * it only sets replayOnResume, and onResume does the replay, so playback does not start in the
	 * background.
	 */
	Runnable replayRunnable = new Runnable() {
		public void run() {
			if (paused) {
				replayOnResume = true;
				return;
			}
			playChannel(playingChannel);
		}
	};
	/**
	 * Set by the error listener so that the completion listener does not schedule a second replay
	 * on top of the 4-second one. playChannel clears it.
	 */
	boolean isErrorOccured;
	Channel playingChannel;
	/**
	 * Latest temporary-link tune. AsyncTuneRunnable hands its URL to asyncTune only if it is still
	 * this object, so an older tune that finishes late is dropped. playChannel sets it to null
	 * first, so any new play also voids a tune in flight.
	 */
	AsyncTuneRunnable pendingTune;
	boolean paused;
	boolean replayOnResume;
	/**
	 * One-shot request to go fullscreen after the next play. playChannel clears it at its end,
	 * except on the temporary-link path, which returns early so the flag lasts until asyncTune
	 * reads and clears it.
	 */
	boolean playInFullscreen;
	/**
	 * While false, exitFullscreen moves the list selection back to the playing row; exitFullscreen
	 * then resets it to false.
	 */
	private boolean goTofullScreenByKeyPad = false;
	/**
	 * Category shown by MovieAdapter, set through MovieAdapter.setCategory. DownloadMovieList
	 * appends a fetched page to currentChannels only when its category is still this one, and
	 * playNextChannel uses it to work out which page to fetch next.
	 */
	Category currentCategory;
	CustomeFavoriteAdapter55 customeFavoriteAdapter;
	Category lastCat;
	int lastIdx;
	/**
	 * SystemClock.uptimeMillis() when the channel info overlay was last shown or extended.
	 * channelInfoTimer hides the overlay once more than 5000 ms have passed.
	 */
	long lastShowing;
	boolean sizeKnown;
	int videoWidth;
	int videoHeight;
	String videoResolutionIs;

	String selectedChannelName = "";
	String selectedChannelNumber;
	/**
	 * While true, list clicks are ignored. The option dialog's buttons set it back to false.
	 */
	boolean onLongClick = false;
	/**
	 * Highlighted row, set by the selection listener. FetchShortEpgRunnable updates the EPG list
	 * only if its channel is still this one, and the TV guide is opened for it.
	 */
	Channel selectedChannel;
	FavChannelsDB favChDatabase;
	/**
	 * True while the list shows favourites. In that mode the favourite actions remove instead of
	 * add, next/prev stay inside the loaded list, and downloaded pages are not appended to
	 * currentChannels.
	 */
	boolean favoriteClicked = false;
	
	RelativeLayout mainBackLayout;
	
	ImageView vod_logo;
	TextView vod_name;
	private SeekBar progressBar;
	private SeekBar progressBar2;
	/**
	 * Current programme length in milliseconds: the EPG duration field times 1000. It also feeds
	 * the "N Min" label.
	 */
	long curProgramDurationIs;
	/**
	 * Static, so getScreenWidth and getScreenHeight can be read without an instance. onCreate
	 * snaps the raw display size to common values.
	 */
	static int displayHeight;
	static int displayWidth;
	/**
	 * Intent extra key under which the channel is passed to TvGuideActivity.
	 */
	static final String CURRENT_CHANNEL = "currentChannelObj";

	static ChannelsNewActivity5 currentInstance;
	
	/**
	 * Retry counters for the getChannelsOfCat loops in DownloadMovieList: channelsRetry for the
	 * first-category fetch after loading genres, and channelsRetry1 for a given category.
	 */
	int channelsRetry = 1;
	int channelsRetry1 = 1;
	/**
	 * List position and name from the launching intent. The position decides between category,
	 * favourites and locked category in onCreate.
	 */
	int catPosIs = 0;
	String catNameIs = "";
	TextView curProgramDuration;
	String timeStart;
	String timeEnd;
	private Handler mHandler = new Handler();
	String searchedMovie = null;
	String abcMovie = null;
	Category movieSearchList = new Category();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		setContentView(R.layout.activity_channels_new5);
		
		// Glide loads the background image asynchronously into a CustomTarget. Start and failure
		// show the plain setting colour, and the catch falls back to the same colour if the lookup
		// or the Glide call throws.
		try {
			mainBackLayout = (RelativeLayout)findViewById(R.id.top_relative_layout);
			Glide.with(this)
					.load(R.drawable.back15)
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							mainBackLayout.setBackground(resource);
						}
						@Override
						public void onLoadStarted(@Nullable Drawable placeholder) {
							mainBackLayout.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity5.this, R.color.colorSettingBackground));
						}
						@Override
						public void onLoadFailed(@Nullable Drawable errorDrawable) {
							mainBackLayout.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity5.this, R.color.colorSettingBackground));
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {
						}
					});
		} catch (Exception e) {
			mainBackLayout.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity5.this, R.color.colorSettingBackground));
			e.printStackTrace();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			HomeActivity.hideActionBar(this);

		goTofullScreenByKeyPad = false;
		clickedChannelIndex = 0;

		favChDatabase = new FavChannelsDB(this);
		favoriteClicked = false;
		
		// "no" reloads only the favourite id list. The adapter does not exist yet, so no list
		// refresh is asked for.
		updateFavouriteChIdsList("no"); 

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d(TAG, "metrics density: " + metrics.density);

		// Raw display height is snapped to a standard size: anything above 1000 and below 1400
		// becomes 1080 (1200 gives 1080), and above 650 and below 800 becomes 720 (768 gives 720).
		// Other values stay as read.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		displayHeight = wm.getDefaultDisplay().getHeight();
		Log.d(TAG, "Height: " + displayHeight);
		if(displayHeight>1000 && displayHeight <1400){
			displayHeight = 1080;
		}else if(displayHeight>650 && displayHeight <800){
			displayHeight = 720;
		}

		displayWidth = wm.getDefaultDisplay().getWidth();
		Log.d(TAG, "Width: " + displayWidth);
		// Width is snapped the same way: above 1850 and below 2000 becomes 1920 (1900 gives 1920),
		// and above 1200 and below 1350 becomes 1280 (1366 stays 1366).
		if(displayWidth>1850 && displayWidth <2000){
			displayWidth = 1920;
		}else if(displayWidth>1200 && displayWidth <1350){
			displayWidth = 1280;
		}

		// Starts the timerNumber loop one second after creation. It reposts itself every 5 seconds
		// until onDestroy sets destroying.
		new Handler().postDelayed(timerNumber, 1000);

		progressBar = (SeekBar)findViewById(R.id.progressBar);
		// Both bars use a 0..100 range. setProgressBarPlease and timerNumber set the same value on
		// both.
		progressBar.setProgress(0);
		progressBar.setMax(100);

		progressBar2 = (SeekBar)findViewById(R.id.progressBar2);
		progressBar2.setProgress(0);
		progressBar2.setMax(100);

		utils = new Utilities();

		timeDateFormatHour = new SimpleDateFormat("yyyy-mm-dd hh:mm:ss");
		
		videoView = (IjkVideoView)findViewById(R.id.video_window);
		
		channelFullEpgProgram = (TextView)findViewById(R.id.channel_full_epg_cur_program);
		channelFullEpgProgramDesc = (TextView)findViewById(R.id.channel_full_epg_cur_program_desc);
		channelFullEpgLayout = (LinearLayout)findViewById(R.id.channel_full_epg_layout);
		// The full EPG panel starts hidden; the info key shows it in fullscreen.
		channelFullEpgLayout.setVisibility(View.GONE);

		chanList = (ListView)findViewById(R.id.chan_list);
		shortEPG = (ListView)findViewById(R.id.short_epg);
		TextView liveTvCatView = (TextView)findViewById(R.id.live_tv_cat);
		// getExtras() is dereferenced directly, so the launching intent must carry extras. catPos
		// defaults to 0, and a missing catName is null, which the block below checks before using
		// it.
		catPosIs = getIntent().getExtras().getInt("catPos", 0);
		catNameIs = getIntent().getExtras().getString("catName");
		epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item15);
		shortEPG.setAdapter(epgAdapter);
		// Keeping the EPG list out of focus lets D-pad navigation stay on the channel list.
		shortEPG.setFocusable(false);
		currentChannelText = (TextView)findViewById(R.id.viewing_channel_text);
		currentChannelProgram = (TextView)findViewById(R.id.viewing_channel_program);
		currentChannelDesc = (TextView)findViewById(R.id.viewing_channel_desc);
		timeShiftLogo = (ImageView) findViewById(R.id.timeshift_logo);
		channelResolutionTv = (TextView)findViewById(R.id.channel_resolution);
		chanFullCategory = (TextView)findViewById(R.id.channels_full_category);
		curProgramDuration = (TextView)findViewById(R.id.cur_prog_duration);
		
		channelInfo = (LinearLayout)findViewById(R.id.channel_info_layout);
		channelFullLogo = (ImageView)findViewById(R.id.channel_full_logo);
		channelFullText = (TextView)findViewById(R.id.channel_full_name);
		channelFullProgram = (TextView)findViewById(R.id.channel_full_program);
		curProgDateTime = (TextView)findViewById(R.id.current_program_date_time);
		channelNextFullProgram = (TextView)findViewById(R.id.channel_next_full_program);
		nextProgDateTime = (TextView)findViewById(R.id.next_program_date_time);
		
		try {
			if(catNameIs!= null){
				liveTvCatView.setText("TV - Channels - "+catNameIs);
				chanFullCategory.setText("Group  |  "+catNameIs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// In windowed mode the video view cannot take focus, so the D-pad moves through the
		// channel list; enterFullscreen makes it focusable and gives it focus.
		videoView.clearFocus();
		videoView.setFocusable(false);
		videoView.setOnPreparedListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
				try {
					if(channelResolutionTv!= null){
						// Resolution is shown as width * height of the prepared stream, for
						// example "1920 * 1080".
						videoResolutionIs = iMediaPlayer.getVideoWidth() + " * "+ iMediaPlayer.getVideoHeight();
						channelResolutionTv.setText(videoResolutionIs);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				iMediaPlayer.setOnInfoListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int i, int i1) {
						// A buffering start arms a 20-second replay. Video or audio rendering
						// start, or buffering end, cancels it, so only a stall that lasts 20
						// seconds restarts the channel. Both go through runOnUiThread so
						// reconnectHandler is only touched on the UI thread, and returning false
						// leaves the event unconsumed.
						switch (i) {
							case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
								// replay the channel if buffering does not end in time
								runOnUiThread(new Runnable() {
									public void run() {
										reconnectHandler.postDelayed(replayRunnable, 20000);
									}
								});
								break;
							case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
							case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
								runOnUiThread(new Runnable() {
									public void run() {
										reconnectHandler.removeCallbacks(replayRunnable);
									}
								});
								break;
						}
						Log.d("CHANNEL", "\n\n========= onInfo what=" + i + " extra=" + i1);

						return false;
					}
				});
			}
		});
		videoView.setOnErrorListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer, int i, int i1) {
				// After an error the channel replays in 4 seconds. If the info overlay is hidden,
				// it is shown for 2 seconds so the user sees which channel is retrying, and the
				// action bar is hidden again after 3 seconds.
				isErrorOccured = true;
				reconnectHandler.postDelayed(replayRunnable, 4000);
				if (channelInfo.getVisibility() == View.GONE) {
					channelInfo.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							channelInfo.setVisibility(View.GONE);
							hideFullEpgLayout();
						}
					}, 2 * 1000);
				}
				Log.d("CHANNEL", "\n\n========= onError what=" + i + " extra=" + i1);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								HomeActivity.hideActionBar(ChannelsNewActivity5.this);
							}
						}, 3 * 1000);
					}
				});

				return false;
			}
		});
		videoView.setOnCompletionListener(new tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer iMediaPlayer) {
				Log.d("CHANNEL", "\n\n========= onCompletion "+isErrorOccured);
				// A stream that ends without an error is restarted after 200 ms. After an error
				// only the 4-second replay from the error listener runs.
				if (isErrorOccured == false) {
					reconnectHandler.postDelayed(replayRunnable, 200);
				}
			}
		});

		vod_name = (TextView) findViewById(R.id.vod_name);
		vod_logo = (ImageView) findViewById(R.id.vod_logo);

		try {
			currentChannels.clear();
			// Position 0 is category 0, position 1 is favourites, and any higher position p is
			// category p - 1, because position 1 is taken by favourites.
			if (catPosIs == 0) {

				favoriteClicked = false;
				Category cat = ChannelManager.getCategories().get(catPosIs);// channels category
				if (adapter == null) {
					adapter = new MovieAdapter(this);
				}
				adapter.setCategory(cat);
				if (cat.getId().equalsIgnoreCase("*")) { // to fully show * category
					if (cat != null && ChannelManager.getChannelList().size() > 0)
						currentChannels.addAll(ChannelManager.getChannelList());
				} else {
					if (cat != null && cat.getChannels().size() > 0)
						currentChannels.addAll(cat.getChannels());
				}

				// A page request is queued when fewer channels are cached than one page holds. For
				// example, with maxPageItems 14 and 3 channels cached it calls
				// downloadMovieList(cat, 0, 1). For the "*" category the cache checked is
				// ChannelManager's full channel list.
				if (cat.getId().equalsIgnoreCase("*")) {
					if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
						downloadMovieList(cat, 0, 1);
				} else {
					if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
						downloadMovieList(cat, 0, 1);
				}

				adapter.notifyDataSetChanged();
				chanList.setAdapter(adapter);
			} else if (catPosIs == 1) {
				try {
					favoriteClicked = true;
					
					// The adapter is detached before the Vector it reads is cleared. The list is
					// reloaded from the database for Constants.connectedServerName, and the id
					// list is refreshed for the heart icons.
					chanList.setAdapter(null);
					currentChannels.clear();
					if(favChDatabase!=null){
						currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
						updateFavouriteChIdsList("no");
						customeFavoriteAdapter = new CustomeFavoriteAdapter55(this,R.layout.text_item4,currentChannels);
						customeFavoriteAdapter.notifyDataSetChanged();
						chanList.setAdapter(customeFavoriteAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				favoriteClicked = false;
				Category cat = ChannelManager.getCategories().get(catPosIs - 1);// channels category
				// A censored category gets no adapter and an empty list until showLockDialog
				// accepts the parent password.
				if (cat.getCensored() == 0) {
					if (adapter == null) {
						adapter = new MovieAdapter(this);
					}
					adapter.setCategory(cat);
					if (cat.getId().equalsIgnoreCase("*")) { // to fully show * category
						if (cat != null && ChannelManager.getChannelList().size() > 0)
							currentChannels.addAll(ChannelManager.getChannelList());
					} else {
						if (cat != null && cat.getChannels().size() > 0)
							currentChannels.addAll(cat.getChannels());
					}

					if (cat.getId().equalsIgnoreCase("*")) {
						if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
							downloadMovieList(cat, 0, 1);
					} else {
						if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
							downloadMovieList(cat, 0, 1);
					}

					adapter.notifyDataSetChanged();
					chanList.setAdapter(adapter);
				} else {
					showLockDialog(cat);
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {

					// In fullscreen, a click on the list only leaves fullscreen and never starts a
					// channel.
					if (isFullscreen) {
						exitFullscreen();
					} else {
						if (onLongClick)
							return;

						Channel chVid = (Channel) currentChannels.get(i);
						// The index is stored before the lock and replay checks, so next/prev
						// later step from the clicked row even when it turns out locked.
						playingChannelIndex = i;

						if (chVid != null && playingChannel != null) {
							// The clicked row counts as the playing channel when the numbers match
							// and the playing name contains the clicked name, or when the two
							// names are equal ignoring case. Then a playing stream goes fullscreen
							// and a stopped one resumes, with no new tune.
							if ((playingChannel.channelNumber() != null) && playingChannel.channelNumber().equalsIgnoreCase(chVid.channelNumber()) && playingChannel.channelName().toLowerCase().contains(chVid.channelName().toLowerCase()) || playingChannel.channelName()
									.equalsIgnoreCase(chVid.channelName())) {
								if (videoView.isPlaying())
									enterFullscreen();
								else
									videoView.start();

								return;
							}
						}
						Channel curCh = (Channel) currentChannels.get(i);
						// A locked channel stores its row and asks for the PIN;
						// showChannelLockDialog plays it only after the correct password.
						if (curCh.isCensored() == true) {

							clickedChannelIndex = i;
							showChannelLockDialog();
						} else
							playChannel(curCh);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isFullscreen) {
					enterFullscreen();
				} else {
					exitFullscreen();
				}
			}
		});

		chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				
				try {
					Channel selectedCh = currentChannels.get(i);
					selectedChannel = selectedCh;
					// Each highlight starts a worker thread for that channel's short EPG.
					// FetchShortEpgRunnable drops its result on the UI side if the highlight has
					// moved on by the time it returns.
					new Thread(new FetchShortEpgRunnable(ChannelsNewActivity5.this, "" + selectedCh.channelId(), selectedCh)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		
		// The video view becomes visible one second after creation.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				videoView.setVisibility(View.VISIBLE);
			}
		}, 1 * 1000);
		
		// Allows timerNumber to keep reposting; onDestroy sets it back to true.
		destroying = false;

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Whenever the status bar or navigation bar reappears, they are hidden again 2
				// seconds later.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							HomeActivity.hideActionBar(ChannelsNewActivity5.this);
						}
					}, 2 * 1000);
				}

			}
		});

	}

	/**
	 * Asks for the parent PIN before a censored category is listed. Empty input shows a toast and
	 * a wrong PIN shows "Incorrect Pin", and the dialog stays open in both cases. The correct PIN
	 * loads the category as onCreate does for an unlocked one and closes the dialog, while cancel
	 * leaves the list empty.
	 */
	public void showLockDialog(final Category cat) {

		try {
			final Dialog seriesEpDialog = new Dialog(this);

			View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null); // custom layout for dialogbox

			final EditText reqET = (EditText)dialogView.findViewById(R.id.lock_et);

			final Button okButton = (Button)dialogView.findViewById(R.id.lock_ok_button);
			Button cancelButton = (Button)dialogView.findViewById(R.id.lock_cancel_button);

			seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			seriesEpDialog.setContentView(dialogView);

			try {
				// The window background is made transparent so only the custom layout's own
				// background shows around the dialog.
				seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// to make background invisible this have to be in order
			} catch (Exception e) {
				e.printStackTrace();
			}

			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty())
						Toast.makeText(ChannelsNewActivity5.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
					else {
						// The typed text must match StalkerProtocol.getParentPassword() exactly,
						// case included.
						if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
							if (adapter == null) {
								adapter = new MovieAdapter(ChannelsNewActivity5.this);
							}
							adapter.setCategory(cat);
							if (cat.getId().equalsIgnoreCase("*")) { // to fully show * category
								if (cat != null && ChannelManager.getChannelList().size() > 0)
									currentChannels.addAll(ChannelManager.getChannelList());
							} else {
								if (cat != null && cat.getChannels().size() > 0)
									currentChannels.addAll(cat.getChannels());
							}

							if (cat.getId().equalsIgnoreCase("*")) {
								if (ChannelManager.getChannelList().size() < cat.getMaxPageItems())
									downloadMovieList(cat, 0, 1);
							} else {
								if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems())
									downloadMovieList(cat, 0, 1);
							}

							adapter.notifyDataSetChanged();
							chanList.setAdapter(adapter);

							if (seriesEpDialog.isShowing())
								seriesEpDialog.dismiss();
						} else
							Toast.makeText(ChannelsNewActivity5.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// if button is clicked, close the custom dialog

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (seriesEpDialog.isShowing())
						seriesEpDialog.dismiss();
				}
			});
			seriesEpDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same PIN dialog as showLockDialog, but a correct PIN plays currentChannels at
	 * clickedChannelIndex, which the item click handler set just before opening it.
	 */
	public void showChannelLockDialog() {

		try {
			final Dialog seriesEpDialog = new Dialog(this);

			View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null); // custom layout for dialogbox

			final EditText reqET = (EditText)dialogView.findViewById(R.id.lock_et);

			final Button okButton = (Button)dialogView.findViewById(R.id.lock_ok_button);
			Button cancelButton = (Button)dialogView.findViewById(R.id.lock_cancel_button);

			seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			seriesEpDialog.setContentView(dialogView);

			try {
				seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// to make background invisible this have to be in order
			} catch (Exception e) {
				e.printStackTrace();
			}

			okButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty())
						Toast.makeText(ChannelsNewActivity5.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
					else {
						if (StalkerProtocol.getParentPassword().equals(reqET.getText().toString())) {
							Channel curCh = currentChannels.get(clickedChannelIndex);
							playChannel(curCh);
							if (seriesEpDialog.isShowing())
								seriesEpDialog.dismiss();
						} else
							Toast.makeText(ChannelsNewActivity5.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// if button is clicked, close the custom dialog

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (seriesEpDialog.isShowing())
						seriesEpDialog.dismiss();
				}
			});
			seriesEpDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * getActiveNetworkInfo returns null, and this returns false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Once onDestroy sets it, timerNumber stops reposting and onMovieListDownloaded ignores
	 * downloads that finish late.
	 */
	boolean destroying;
	
	void enterFullscreen(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The video view is stretched to fill its parent with zero margins, then given focus so it
		// no longer leaves focus on the channel list.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

		lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.alignWithParent = true;
		lp.leftMargin = 0;
		lp.topMargin = 0;
		lp.rightMargin = 0;

		videoView.setLayoutParams(lp);
		videoView.setFocusable(true);
		videoView.requestFocus();

		isFullscreen = true;

		// A visible overlay just gets its 5-second timeout restarted. A hidden one is shown and
		// channelInfoTimer starts polling every second, with dismissChannelInfoLayout cleared so
		// the timer keeps reposting.
		if (channelInfo.getVisibility() == View.VISIBLE) {
			lastShowing = SystemClock.uptimeMillis();
		} else {
			dismissChannelInfoLayout = false;
			new Handler().postDelayed(channelInfoTimer, 1000);
			lastShowing = SystemClock.uptimeMillis();
			channelInfo.setVisibility(View.VISIBLE);
		}

		HomeActivity.hideActionBar(this);
	}

	/**
	 * Puts the video back into its windowed box, hides the info overlay and the EPG panel, and
	 * returns focus to the channel list.
	 */
	void exitFullscreen() {
		if(goTofullScreenByKeyPad==false)
			chanList.setSelection(playingChannelIndex);
		goTofullScreenByKeyPad = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		// The box size is fixed in dp and scaled by density. At density 1.5 it is 780 x 439 px
		// (293 * 1.5 = 439.5, cut to 439) at a left margin of 1065 px and a top margin of 105 px.
		lp.width = (int) (520 * metrics.density);
		lp.height = (int) (293 * metrics.density);
		lp.leftMargin = (int) (710 * metrics.density);
		lp.topMargin = (int) (70 * metrics.density);

		channelInfo.setVisibility(View.GONE);
		hideFullEpgLayout();
		videoView.setLayoutParams(lp);
		videoView.clearFocus();
		videoView.setFocusable(false);

		isFullscreen = false;

		chanList.requestFocus();

		HomeActivity.hideActionBar(this);
	}

	/**
	 * Starts a channel and resets replay state. A null channel does nothing but clear
	 * playInFullscreen.
	 */
	void playChannel(Channel chVid) {
		
		if (chVid != null) {
			
			if(curProgramDuration!=null){
				// The duration label stays hidden until setProgressBarPlease has fresh EPG data to
				// show.
				curProgramDuration.setVisibility(View.INVISIBLE);
			}
			if(timeShiftLogo!=null){
				// The timeshift badge shows for any archive value other than "0".
				if(!(chVid.getArchive()).equals("0"))
					timeShiftLogo.setVisibility(View.VISIBLE);
				else
					timeShiftLogo.setVisibility(View.GONE);
			}
			// Cancels any queued replay and clears the error and resume flags, and dropping
			// pendingTune voids an older temporary-link tune still running on its thread.
			reconnectHandler.removeCallbacks(replayRunnable);
			isErrorOccured = false;
			replayOnResume = false;
			pendingTune = null;
			String chUrl = chVid.streamUrl();
			// Keeps only the text after the first space when a space is present past position 0;
			// "p q r" becomes "q r". A URL without a space, or one that starts with a space, is
			// used unchanged.
			int idx = chUrl.indexOf(" ");
			if (idx > 0) {
				chUrl = chUrl.substring(idx + 1);
			}

			// Temporary links need a URL built by the portal first. Names and logo update now, but
			// playback, playingChannel, EPG and the play log are left to asyncTune once
			// AsyncTuneRunnable finishes. The early return keeps playInFullscreen set for
			// asyncTune.
			if (chVid.useTmpLink()) {

				currentChannelText.setText(chVid.channelName());
				channelFullText.setText(chVid.channelNumber() + ". " + chVid.channelName());
				try {
					if(chVid.logoUrl().isEmpty()){
						Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
					}else{
						Picasso.with(this).load(chVid.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				pendingTune = new AsyncTuneRunnable(this, chUrl, chVid);
				new Thread(pendingTune).start();
				return;
			}

			// The old stream is stopped before a new URI is set on the same view.
			if (videoView.isPlaying()){
				videoView.stopPlayback();
			}

			// The stream is requested with fixed User-Agent and X-User-Agent headers; asyncTune
			// sends the same pair.
			Map<String, String> headers = new HashMap<>();
			headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
			headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
			videoView.setVideoURI(Uri.parse(chUrl), headers);
			videoView.start();
			// playingChannel changes only after playback starts, and FetchShortEpgRunnable2
			// compares its channel against it before updating the fullscreen EPG.
			playingChannel = chVid;
			currentChannelText.setText(chVid.channelName());
			channelFullText.setText(chVid.channelNumber() + ". " + chVid.channelName());
			try {
				if(chVid.logoUrl().isEmpty()){
					Picasso.with(this).load(R.drawable.placefinal2).into(channelFullLogo);
				}else{
					Picasso.with(this).load(chVid.logoUrl()).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (playInFullscreen) {
				enterFullscreen();
			}

			if(chVid.epg!=null) {
				long epgCreateTime = chVid.epg.getCreated().getTime();
				// Cached EPG is reused only while it is at most 5 minutes (300000 ms) old. EPG
				// created 6 minutes ago (360000 ms) is fetched again on a worker thread.
				if ((System.currentTimeMillis() - epgCreateTime) > (5*60000)) {//5 minutes
					new Thread(new FetchShortEpgRunnable2(this, "" + chVid.channelId(), chVid)).start();
				} else {
					updateShortEPG2(chVid.epg);
				}
			} else {
				new Thread(new FetchShortEpgRunnable2(this, "" + chVid.channelId(), chVid)).start();
			}

			try {
				// Reports the play to the portal on an AsyncTask, with channelId and link id as
				// the two Integer parameters.
				new setLogPlayTask().execute(chVid.channelId(), chVid.getChannelLinkId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		playInFullscreen = false;
	}

	void playNextChannel() {
		try {
			// In favourites mode the whole list is already loaded, so next moves one row or, at
			// the last row, replays the current channel.
			if(favoriteClicked) {
				if (playingChannelIndex + 1 < currentChannels.size()) {
					playingChannelIndex++;
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));

				} else {
					playChannel(playingChannel);
				}
			}
			else {
				int prevIdx = playingChannelIndex;
				if (playingChannelIndex + 1 < currentChannels.size()) {
					playingChannelIndex++;

					// When the category has more channels on the server than are loaded and the
					// new index is the last loaded row, the next page is queued. With maxPageItems
					// 14 and 28 rows loaded, index 27 gives pageIdx (27 + 1) / 14 = 2 and requests
					// pages 2 to 3.
					if (currentChannels.size() < currentCategory.getTotalItems()) {
						if (playingChannelIndex + 1 == currentChannels.size()) {
							int pageIdx = (playingChannelIndex + 1) / currentCategory.getMaxPageItems();
							downloadMovieList(currentCategory, pageIdx, pageIdx + 1);
						}
					}

					videoView.stopPlayback();

					playChannel(currentChannels.get(playingChannelIndex));

				} else {
					playChannel(playingChannel);
				}
			}
			// In fullscreen the info overlay is shown or kept up for another 5 seconds after each
			// channel change, the same way enterFullscreen does it.
			if (isFullscreen) {
				if (channelInfo.getVisibility() == View.VISIBLE) {
					lastShowing = SystemClock.uptimeMillis();
				} else {
					dismissChannelInfoLayout = false;
					new Handler().postDelayed(channelInfoTimer, 1000);
					lastShowing = SystemClock.uptimeMillis();
					channelInfo.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of playNextChannel going backwards; at row 0 it replays the current channel, and no
	 * page download is needed.
	 */
	void playPrevChannel() {
		try {
			if(favoriteClicked) {
				if (playingChannelIndex - 1 >= 0) {
					playingChannelIndex--;
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));

				} else {
					playChannel(playingChannel);
				}
			}
			else {
				if (playingChannelIndex - 1 >= 0) {
					int prevIdx = playingChannelIndex;
					playingChannelIndex--;
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			}
			if (isFullscreen) {
				if (channelInfo.getVisibility() == View.VISIBLE) {
					lastShowing = SystemClock.uptimeMillis();
				} else {
					dismissChannelInfoLayout = false;
					new Handler().postDelayed(channelInfoTimer, 1000);
					lastShowing = SystemClock.uptimeMillis();
					channelInfo.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the short EPG for the highlighted row on a worker thread, using the current MAC, host
	 * and auth token and the channel id as a string.
	 */
	class FetchShortEpgRunnable implements Runnable {
		ChannelsNewActivity5 context;
		String cmd;
		Channel ch;
		ChannelEPG epg;

		public FetchShortEpgRunnable(ChannelsNewActivity5 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

			// A null reply keeps the channel's old EPG and changes nothing on screen.
			if (epg == null)
				return;
			// ch.epg is written from the worker thread, and playChannel later treats it as a cache
			// for 5 minutes.
			ch.epg = epg;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the UI thread and updates the EPG list only if this channel is still
					// highlighted, so a slow reply for an earlier row cannot overwrite the current
					// one.
					if (ch == selectedChannel)
						updateShortEPG(epg);
				}
			});
		}
	}

	/**
	 * Fills the small EPG list with one "start - name" row per programme and returns the first
	 * programme as "start - end     name". It returns null when there are no programmes and ""
	 * when anything throws, for example a null epg.
	 */
	String updateShortEPG(ChannelEPG epg) {
		try{
			Vector<ChannelEPG.Program> progs = epg.getPrograms();
			int i = 0;
			String nowTxt = null;

			epgAdapter.clear();

			for (ChannelEPG.Program p : progs) {

				epgAdapter.add(p.t_time_24 + " - " + p.name);
				if (i == 0) {
					nowTxt = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;

					String desc = p.descr;
				}
				++i;
			}

			epgAdapter.notifyDataSetChanged();
			shortEPG.invalidate();

			return nowTxt;
		} catch (Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Shows only "now" and "next": the loop stops after the first two programmes. Missing parts
	 * are cleared instead of keeping the previous channel's text, and no current programme also
	 * resets both progress bars. Must run on the UI thread, and epg must not be null.
	 */
	String updateShortEPG2(ChannelEPG epg) {
		Vector<ChannelEPG.Program> progs = epg.getPrograms();
		int i = 0;
		String nowTxt = null;
		String nowName = null;
		String nextTxt = null;
		String curDateTimeTxt = null;
		String nextDateTimeTxt = null;
		String nowDesc = null;

		epgAdapter.clear();

		for (ChannelEPG.Program p : progs) {

			if (i > 1) {
				break;
			}

			epgAdapter.add(p.t_time_24 + " - " + p.name);
			if (i == 0) {
				nowTxt = p.t_time_24 + " - " + p.t_time_to_24 + "     " + p.name;
				nowDesc = p.descr;

				nowName = p.name;
				curDateTimeTxt = p.t_time_24 + " - " + p.t_time_to_24;
			}
			if (1 == i) {
				nextTxt = p.name;
				nextDateTimeTxt = p.t_time_24 + " - " + p.t_time_to_24;
			}

			++i;
		}

		epgAdapter.notifyDataSetChanged();
		shortEPG.invalidate();
		
		if(channelFullEpgProgram != null && channelFullProgram!=null && curProgDateTime!= null && nowName!=null && curDateTimeTxt!=null){
			channelFullProgram.setText(nowName);
			curProgDateTime.setText(curDateTimeTxt);
			channelFullEpgProgram.setText(nowName);
		} else {
			channelFullProgram.setText("");
			curProgDateTime.setText("");
			channelFullEpgProgram.setText("");
			if(progressBar!=null)
				progressBar.setProgress(0);
			if(progressBar2!=null)
				progressBar2.setProgress(0);
		}
		
		if(channelNextFullProgram!=null && nextProgDateTime!=null && nextTxt!=null && nextDateTimeTxt!=null){
			channelNextFullProgram.setText(nextTxt);
			nextProgDateTime.setText(nextDateTimeTxt);
		} else {
			channelNextFullProgram.setText("");
			nextProgDateTime.setText("");
		}

		if(currentChannelProgram!=null && nowTxt !=null){
			currentChannelProgram.setText(nowTxt);
		} else {
			currentChannelProgram.setText("");
		}
		
		if(channelFullEpgProgramDesc != null && currentChannelDesc!=null && nowDesc!=null){
			currentChannelDesc.setText(nowDesc);
			channelFullEpgProgramDesc.setText(nowDesc);
		} else {
			currentChannelDesc.setText("");
			channelFullEpgProgramDesc.setText("");
		}

		// Recomputed here so the bars and the "N Min" label match the EPG just shown.
		setProgressBarPlease();

		return nowTxt;
	}

	/**
	 * Progress of the playing channel's first programme. Both its start t_time and the current
	 * clock are read with simpleDateFormat ("hh:mm aa"), so only time of day is compared. A start
	 * that cannot be parsed is logged and leaves the bars unchanged.
	 */
	private void setProgressBarPlease() {
		try {

			if (playingChannel != null && playingChannel.epg != null && !playingChannel.epg.programs.isEmpty()) {

				Calendar calendar = Calendar.getInstance();
				timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
				timeEnd = simpleDateFormat.format(calendar.getTime());

				Date date1 = simpleDateFormat.parse(timeStart);
				Date date2 = simpleDateFormat.parse(timeEnd);

				// When the programme started PM and it is now AM, the elapsed time wraps past
				// midnight. For a start at 11:30 PM and a time of 12:15 AM, date1 - date2 is 23 h
				// 15 min, and 86400 - 83700 gives 2700 seconds elapsed.
				if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
					// program started before midnight
					long difference = date1.getTime() - date2.getTime();
					int days = (int) (difference / (1000 * 60 * 60 * 24));
					int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
					int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
					int sec = (int) (difference / 1000) % 60;

					String timeInString = hours + ":" + min + ":" + sec;

					long time2DInSecond = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec);

					long durationIs = playingChannel.epg.programs.get(0).duration;

					curProgramDurationIs = (int)durationIs*1000;

					int progress1 = utils.getProgressPercentage(time2DInSecond*1000, curProgramDurationIs);

					progressBar.setProgress(progress1);
					progressBar2.setProgress(progress1);

				}else{
					// Same-half case: elapsed time is now minus start. For 08:30 PM to 09:15 PM
					// that is 45 min, or 2700 s; with a 3600 s duration both bars get
					// getProgressPercentage(2700000, 3600000).
					long difference = date2.getTime() - date1.getTime();
					int days = (int) (difference / (1000 * 60 * 60 * 24));
					int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
					int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
					int sec = (int) (difference / 1000) % 60;

					String timeInString = hours + ":" + min + ":" + sec;

					long time2DInSecond = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

					long durationIs = playingChannel.epg.programs.get(0).duration;

					// The EPG duration is in seconds and is converted to milliseconds, so 3600
					// becomes 3600000 and the label reads "60 Min".
					curProgramDurationIs = (int)durationIs*1000;

					int progress2 = utils.getProgressPercentage(time2DInSecond*1000, curProgramDurationIs);

					progressBar.setProgress(progress2);
					progressBar2.setProgress(progress2);
				}

				if(curProgramDuration!= null){
					curProgramDuration.setVisibility(View.VISIBLE);
					curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same fetch as FetchShortEpgRunnable, but the result goes to the fullscreen now/next views,
	 * and only if the channel is still the playing one.
	 */
	class FetchShortEpgRunnable2 implements Runnable {
		ChannelsNewActivity5 context;
		String cmd;
		Channel ch;
		ChannelEPG epg;

		public FetchShortEpgRunnable2(ChannelsNewActivity5 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

			if (epg == null)
				return;
			ch.epg = epg;
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ch == playingChannel)
						updateShortEPG2(epg);
				}
			});
		}
	}
	
	/**
	 * Runs on the UI thread every 5 seconds, and each run posts the next through a fresh Handler
	 * until destroying is set. It refreshes the progress bars with the same arithmetic as
	 * setProgressBarPlease.
	 */
	Runnable timerNumber = new Runnable() {
		@Override
		public void run() {
			try {
				if (playingChannel != null && playingChannel.epg!=null && !playingChannel.epg.programs.isEmpty()) {

					Calendar calendar = Calendar.getInstance();

					// When the current programme's end time t_time_to equals the current "hh:mm
					// aa" minute, the EPG is fetched again. A tick lands in that minute every 5
					// seconds, so fetches repeat until a reply replaces the first programme.
					if(playingChannel.epg.programs.get(0).t_time_to.equalsIgnoreCase(simpleDateFormat.format(calendar.getTime()))){
						//calling epg fetch
						new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity5.this, "" + playingChannel.channelId(), playingChannel)).start();
					}

					timeStart = String.valueOf(playingChannel.epg.programs.get(0).t_time);
					timeEnd = simpleDateFormat.format(calendar.getTime());


					Date date1 = simpleDateFormat.parse(timeStart);
					Date date2 = simpleDateFormat.parse(timeEnd);


					if ((timeStart.contains("PM") || timeStart.contains("pm")) && (timeEnd.contains("AM") || timeEnd.contains("am"))) {
						// program started before midnight
						long difference = date1.getTime() - date2.getTime();
						int days = (int) (difference / (1000 * 60 * 60 * 24));
						int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
						int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
						int sec = (int) (difference / 1000) % 60;

						String timeInString = hours + ":" + min + ":" + sec;

						long time2DInSecond = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec);

						long durationIs = playingChannel.epg.programs.get(0).duration;

						curProgramDurationIs = (int)durationIs*1000;

						int progress1 = utils.getProgressPercentage(time2DInSecond*1000, curProgramDurationIs);

						progressBar.setProgress(progress1);
						progressBar2.setProgress(progress1);
					}else{
						long difference = date2.getTime() - date1.getTime();
						int days = (int) (difference / (1000 * 60 * 60 * 24));
						int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
						int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
						int sec = (int) (difference / 1000) % 60;

						String timeInString = hours + ":" + min + ":" + sec;

						long time2DInSecond = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

						long durationIs = playingChannel.epg.programs.get(0).duration;

						curProgramDurationIs = (int)durationIs*1000;

						int progress2 = utils.getProgressPercentage(time2DInSecond*1000, curProgramDurationIs);

						progressBar.setProgress(progress2);
						progressBar2.setProgress(progress2);
					}

					if(curProgramDuration!= null){
						curProgramDuration.setVisibility(View.VISIBLE);
						curProgramDuration.setText(TimeUnit.MILLISECONDS.toMinutes(curProgramDurationIs) + " Min");
					}


				}
			} catch (Exception e){
				e.printStackTrace();
			}
			if(!destroying){
				new Handler().postDelayed(timerNumber, 5000);
			}
		}
	};
	SimpleDateFormat timeDateFormatHour;
	/**
	 * Twelve-hour time with AM/PM marker. It is shared by timerNumber and setProgressBarPlease,
	 * which both run only on the UI thread.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
	/**
	 * Gets a playable temporary URL for a channel command on a worker thread, logging in again
	 * first when there is no token or after a 403.
	 */
	class AsyncTuneRunnable implements Runnable {
		ChannelsNewActivity5 context;
		String cmd;
		Channel ch;
		String streamUrl;

		public AsyncTuneRunnable(ChannelsNewActivity5 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		public void run() {
			streamUrl = "";
			int authRetries = 0;
			boolean doretry = false;
			do {

				// Login sequence: get a bearer token, store it, then fetch profiles. A result of 2
				// on a server that uses credentials means doAuth must succeed and a second
				// getProfiles must return 0. Otherwise the first result must be 0. Any failure
				// leaves the loop with streamUrl still "", and the UI step below still runs.
				if (doretry || StalkerThread.getAuth() == null) {
					String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);

					int profileRes = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

					if (profileRes == 2 && StalkerThread.getActiveServer().isCredetialUsed()) { // credentials is used for authentication

						if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
							break;
						} else if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
							break;
						}
					} else {
						if (profileRes != 0)
							break;
					} 
				}

				streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);

				int urlRetry = 1;
				// An empty URL is retried at most twice more. The first retry leaves urlRetry at
				// 2, the second sees 2 > 1 and stops, so createTmpUrl runs at most three times per
				// pass.
				while (streamUrl.isEmpty()){
					streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
					if(urlRetry > 1){
						break;
					}
					urlRetry++;
				}

				// A 403 causes one fresh login and retry: the first 403 makes authRetries 1 < 2,
				// and a second makes it 2, which ends the loop, so there are at most two passes.
				if (StalkerProtocol.getLastError() == 403 && ++authRetries < 2)
					doretry = true;
				else
					doretry = false;
			} while (doretry);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the newest tune may start playback. A newer playChannel call has
					// already replaced or cleared pendingTune.
					if (context.pendingTune == AsyncTuneRunnable.this)
						context.asyncTune(ch, streamUrl);
				}
			});

		}
	}

	/**
	 * While false, channelInfoTimer keeps checking every second. The info key sets it true, so the
	 * timer stops reposting once its timeout has not yet passed.
	 */
	boolean dismissChannelInfoLayout = false;
	Runnable channelInfoTimer = new Runnable() {
		@Override
		public void run() {

			try {
				// Hides the overlay and EPG panel once more than 5000 ms have passed since
				// lastShowing. Shown at t = 0, it survives the checks near 1 to 5 s and goes at
				// the first check after 5 s.
				if (SystemClock.uptimeMillis() - lastShowing > 5000) {
					dismissChannelInfoLayout = true;
					if (channelInfo != null) {
						channelInfo.setVisibility(View.GONE);
					}
					hideFullEpgLayout();
				} else if (dismissChannelInfoLayout == false) {
					new Handler().postDelayed(channelInfoTimer, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	public void asyncTune(Channel ch, String url) {
		
		// Any error left by the last portal call aborts the tune. The old stream keeps playing.
		if (StalkerProtocol.getLastError() != 0) {
			playInFullscreen = false;
			return;
		}
		// Once the portal check passes, this does the same steps as the direct path of
		// playChannel, except that EPG is always fetched fresh because a temporary-link channel
		// has no cached check here.
		if (videoView.isPlaying()) videoView.stopPlayback();

		Map<String, String> headers = new HashMap<>();
		headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
		headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
		videoView.setVideoURI(Uri.parse(url), headers);
		videoView.start();

		playingChannel = ch;

		if (playInFullscreen) {
			enterFullscreen();
		}

		// Always fetches EPG on a worker thread; FetchShortEpgRunnable2 shows it only if ch is
		// still playing when the reply arrives.
		new Thread(new FetchShortEpgRunnable2(this, "" + ch.channelId(), ch)).start();

		try {
			new setLogPlayTask().execute(ch.channelId(),ch.getChannelLinkId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		playInFullscreen = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

		// Request 100: if no categories are loaded yet, a null-category download fetches the
		// genres and the first category's channels.
		if (requestCode == 100) {
			if(ChannelManager.getCategories().isEmpty()){
				downloadMovieList(null, 0, 1);
			}
		}
		else if (requestCode == 7){
			// Request 7 is the TV guide, which is opened right after stopPlayback, so coming back
			// restarts the last channel. playChannel ignores a null channel.
			playChannel(playingChannel);
		}
		
	}

	/**
	 * Marks a connection attempt as started or finished and always resets isConnectRead.
	 */
	public void setConnecting(boolean b) {
		isConnecting = b;
		isConnectRead = false;
	}

	public static int getScreenWidth() {
		return displayWidth;
	}

	public static int getScreenHeight() {
		return displayHeight;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed so the system search does not open over the player.
		if(keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		// In fullscreen, D-pad up plays the next row and down the previous one. In the windowed
		// list these keys fall through to super and move the list selection.
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen){
			playNextChannel();
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen){
			playPrevChannel();
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
			// left/right are left to the default handling
		} else if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			// Back in fullscreen only leaves fullscreen and is consumed. In the windowed list,
			// back and home reach super.onKeyDown.
			if (isFullscreen) {
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					exitFullscreen();
					return true;
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			showTVOptionDialog();
			return true;
		} else if(keyCode == Constants.epgCode){
			// The EPG key stops playback and opens the guide for the highlighted channel with
			// request code 7, so onActivityResult restarts the playing channel afterwards.
			videoView.stopPlayback();
			Intent myIntent = new Intent(this,TvGuideActivity.class);
			myIntent.putExtra(CURRENT_CHANNEL, selectedChannel);
			startActivityForResult(myIntent, 7);

		} else if (keyCode == Constants.infoCode) {
			// Info key in fullscreen cycles the screen: with everything hidden it shows the
			// overlay and EPG panel; with the overlay up and the EPG hidden it adds the EPG; with
			// both up it hides them.
			if (isFullscreen) {
				if (channelInfo.getVisibility() == View.GONE) {

					channelInfo.setVisibility(View.VISIBLE);
					showFullEpgLayout();
					dismissChannelInfoLayout = true;
				} else {
					if (channelFullEpgLayout != null && channelFullEpgLayout.getVisibility() == View.GONE) {
						showFullEpgLayout();
						dismissChannelInfoLayout = true;
					} else {
						channelInfo.setVisibility(View.GONE);
						hideFullEpgLayout();
					}

				}
			}
		}
		else if(keyCode == Constants.favoriteCode){

			try {
				if(chanList!=null && currentChannels != null) {
					// getSelectedItemPosition() can be -1 when nothing is highlighted; the get
					// then throws, and the outer catch only logs it.
					Channel selectedCh = currentChannels.get(chanList.getSelectedItemPosition());
					if (selectedCh != null) {

						// In fullscreen the favourite key acts on the playing channel, and in the
						// list on the highlighted row. In favourites mode it removes and reloads
						// the list, and elsewhere it adds the channel unless already stored for
						// this server.
						if (isFullscreen) {
							if (playingChannel != null) {
								if (favoriteClicked) {
									try {
										if (favChDatabase != null) {

											favChDatabase.deleteFavChannel(playingChannel, Constants.connectedServerName);
											Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
											updateFavouriteChIdsList("yes");

											currentChannels.clear();
											currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
											customeFavoriteAdapter.notifyDataSetChanged();
											chanList.invalidate();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									if (favChDatabase != null) {

										if (favChDatabase.checkAlreadyExist(playingChannel.channelId(), Constants.connectedServerName))
											Toast.makeText(getBaseContext(), "Already In Favorites.", Toast.LENGTH_LONG).show();
										else {
											favChDatabase.insertCatData(playingChannel, Constants.connectedServerName);
											Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
											updateFavouriteChIdsList("yes");
										}
									}
								}
							}
						}
						else {
							if (favoriteClicked) {
								try {
									if (favChDatabase != null) {

										favChDatabase.deleteFavChannel(selectedCh, Constants.connectedServerName);
										Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
										updateFavouriteChIdsList("yes");

										currentChannels.clear();
										currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
										customeFavoriteAdapter.notifyDataSetChanged();
										chanList.invalidate();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (favChDatabase != null) {

									if (favChDatabase.checkAlreadyExist(selectedCh.channelId(), Constants.connectedServerName))
										Toast.makeText(this, "Already In Favorites.", Toast.LENGTH_LONG).show();
									else {
										favChDatabase.insertCatData(selectedCh, Constants.connectedServerName);
										Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
										updateFavouriteChIdsList("yes");
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(keyCode == Constants.chUpCode && isFullscreen) {
			playNextChannel();
		}
		else if(keyCode == Constants.chDownCode && isFullscreen){
			playPrevChannel();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showFullEpgLayout(){
		if(channelFullEpgLayout!=null){
			channelFullEpgLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideFullEpgLayout(){
		if(channelFullEpgLayout!=null){
			channelFullEpgLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Options for the highlighted row, in windowed mode only: toggle favourite, open the TV guide,
	 * or close. The dialog is not cancelable, so it closes only through its buttons.
	 */
	private void showTVOptionDialog() {
		try {
			if (!isFullscreen) {
				if (chanList != null && currentChannels != null) {
					final Channel selectedCh = currentChannels.get(chanList.getSelectedItemPosition());
					final Dialog seriesEpDialog = new Dialog(this);

					final View dialogView = getLayoutInflater().inflate(R.layout.custom_tv_dialog, null); // custom layout for dialogbox

					Button movies_button = (Button)dialogView.findViewById(R.id.movies_button);
					Button series_button = (Button)dialogView.findViewById(R.id.series_button);
					Button cancel_button = (Button)dialogView.findViewById(R.id.cancel_button);

					if(favChDatabase!=null) {
						// The favourite button label follows the database: "Remove" when the
						// channel id is already stored for the connected server, otherwise "Add".
						if (favChDatabase.checkAlreadyExist(selectedCh.channelId(), Constants.connectedServerName)) {
							movies_button.setText("Remove From Favourites");
						} else {
							movies_button.setText("Add To Favourites");
						}
					}

					seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					seriesEpDialog.setContentView(dialogView);
					seriesEpDialog.setCancelable(false);
					try {
						seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);// to make background invisible this have to be in order
					} catch (Exception e) {
						e.printStackTrace();
					}

					cancel_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View currentView) {
							onLongClick = false;
							if (seriesEpDialog.isShowing() && seriesEpDialog != null)
								seriesEpDialog.dismiss();
						}
					});
					movies_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View currentView) {
							try {
								if (chanList == null || currentChannels == null || selectedCh == null)
									return;

								// Locked channels cannot be added to favourites; the toast is
								// shown and the dialog stays open.
								if (selectedCh.isCensored()==true){

									onLongClick = false;
									Toast.makeText(ChannelsNewActivity5.this, "Cannot add lock channel to favorites.",Toast.LENGTH_SHORT).show();
									return;
								}

								selectedChannelName = selectedCh.channelName();
								selectedChannelNumber = String.valueOf(selectedCh.channelId());

								// In favourites mode the button always removes and reloads the
								// list. Elsewhere it toggles: remove if present, add otherwise.
								// Both refresh the heart icons.
								if (favoriteClicked) {
									try {
										if (favChDatabase != null) {

											favChDatabase.deleteFavChannel(selectedCh, Constants.connectedServerName);
											Toast.makeText(ChannelsNewActivity5.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();

											currentChannels.clear();
											currentChannels.addAll(favChDatabase.getFavChannelsData(Constants.connectedServerName));
											customeFavoriteAdapter.notifyDataSetChanged();
											chanList.invalidate();

											updateFavouriteChIdsList("yes");

										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									if (favChDatabase != null) {

										if (favChDatabase.checkAlreadyExist(selectedCh.channelId(),Constants.connectedServerName)) {

											favChDatabase.deleteFavChannel(selectedCh, Constants.connectedServerName);
											Toast.makeText(ChannelsNewActivity5.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();

										} else {

											favChDatabase.insertCatData(selectedCh, Constants.connectedServerName);
											Toast.makeText(ChannelsNewActivity5.this, "Added To Favorites.", Toast.LENGTH_LONG).show();

										}

										updateFavouriteChIdsList("yes");
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							
							try {
								if (seriesEpDialog.isShowing() && seriesEpDialog != null)
									seriesEpDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					series_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View currentView) {
							try {
								onLongClick = false;

								// Opens the guide with request 7 for the highlighted channel,
								// which onActivityResult answers by restarting playingChannel.
								if (isFullscreen == false) {

									if (selectedChannel != null) {
										Intent myIntent = new Intent(ChannelsNewActivity5.this,TvGuideActivity.class);
										myIntent.putExtra(CURRENT_CHANNEL, selectedChannel);
										startActivityForResult(myIntent, 7);
									}
								}
								if (seriesEpDialog.isShowing() && seriesEpDialog != null)
									seriesEpDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					seriesEpDialog.show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * One queued page request: a category and a page range. Null-category requests all compare
	 * equal regardless of range, and others are equal only with the same category id ignoring case
	 * and the same start and end. downloadMovieList uses this to skip duplicates.
	 */
	class DownloadItem {
		public Category cat;
		public int start;
		public int end;

		public DownloadItem(Category cat, int start, int end) {
			this.cat = cat;
			this.start = start;
			this.end = end;
		}

		@Override
		public boolean equals(Object o) {
			if ((o instanceof DownloadItem)) {

				DownloadItem other = (DownloadItem) o;
				if (other.cat == null && cat == null)
					return true;

				if (other.cat != null && cat != null && other.cat.getId().equalsIgnoreCase(cat.getId()) && other.start == start && other.end == end)
					return true;
			} else {
				return false;
			}
			return false;
		}
	}

	/**
	 * True from the time dequeueDownload starts a task until onMovieListDownloaded finishes
	 * handling it.
	 */
	public boolean isGettingMovieList() {

		return gettingMovieList;
	}

	/**
	 * Fetches channel pages, or the genre list when cat is null, on the AsyncTask worker thread.
	 * onPostExecute then hands the category to onMovieListDownloaded on the UI thread.
	 */
	class DownloadMovieList extends AsyncTask<String, String, String> {

		ChannelsNewActivity5 context;
		Category cat;
		int start;
		int end;
		boolean canceled;

		/**
		 * Only sets a flag that ends the genre retry loop; it does not stop a request already
		 * running. onDestroy uses AsyncTask.cancel(true) instead.
		 */
		public void Cancel() {
			
			canceled = true;
		}

		public DownloadMovieList(ChannelsNewActivity5 context, Category cat, int start, int end) {
			
			this.context = context;
			this.start = start;
			this.end = end;
			this.cat = cat;
		}

		@Override
		protected String doInBackground(String... params) {
			
			gettingMovieList = true;

			int authRetries = 0;
			boolean doretry = false;
			do {

				// Same login sequence as AsyncTuneRunnable, but a failure returns null at once.
				// onPostExecute still runs, so the queue still advances and the error dialog can
				// appear.
				if (doretry || StalkerThread.getAuth() == null) {
					String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);

					int profileRes = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

					if (profileRes == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {

						if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword())) {
							return null;
						} else if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0) {
							return null;
						}
					} else {
						if (profileRes != 0)
							return null;
					} 
				}

				if (cat != null) {
					
					Vector<Channel> movVec = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);

					channelsRetry1 = 1;
					// An empty page is fetched again up to four more times: channelsRetry1 goes 1,
					// 2, 3, 4 and the check 4 > 3 ends it, for at most five calls in all.
					while (movVec.isEmpty()){
						movVec = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
						if(channelsRetry1 > 3){
							break;
						}
						channelsRetry1++;
					}

					// The page is appended only if the list still shows this category and not
					// favourites, so a page for a category the user has left is not mixed in.
					if (cat == currentCategory && !favoriteClicked)
						currentChannels.addAll(movVec);

					// Pages of the category titled "ALL" also go into ChannelManager's full
					// channel list, which the "*" category rows read.
					if (cat.getTitle().equalsIgnoreCase("ALL")){
						ChannelManager.updateChannelList(movVec);
					}

				} else {
					
					Vector<Category> chVec = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
					// A 403 on the genre list retries with a fresh login: authRetries 1 and 2 pass
					// the < 3 test, so there are at most three passes. The category path never
					// sets doretry and runs once.
					if (StalkerProtocol.getLastError() == 403 && ++authRetries < 3)
						doretry = true;
					else
						doretry = false;

					// With genres loaded, the categories are stored and the first category's page
					// is fetched with the same five-call retry. It is appended only when no
					// category is shown yet.
					if (!chVec.isEmpty()) {
						
						ChannelManager.updateCategories(chVec, ChannelsNewActivity5.this);
						publishProgress(params);

						Vector<Channel> movVec = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), chVec.get(0), start, end);

						channelsRetry = 1;
						while (movVec.isEmpty()){
							movVec = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), chVec.get(0), start, end);
							if(channelsRetry > 3){
								break;
							}
							channelsRetry++;
						}

						if (currentCategory == null && !favoriteClicked)
							currentChannels.addAll(movVec);

						ChannelManager.updateChannelList(movVec);
						return null;
					}
				}
			} while (doretry && !canceled);

			return null;

		}

		@Override
		protected final void onProgressUpdate(String... values) {
		}

		@Override
		protected final void onPostExecute(String result) {
			context.onMovieListDownloaded(cat);

		}

	}

	DownloadMovieList currentDownloadTask;
	Thread currentDownloadThread;
	/**
	 * Single-flight guard for the download queue: while it is true, dequeueDownload starts
	 * nothing.
	 */
	boolean gettingMovieList;
	/**
	 * FIFO of page requests. The head is the request in progress and is removed only in
	 * onMovieListDownloaded.
	 */
	List<DownloadItem> downloads = new ArrayList<DownloadItem>();

	/**
	 * getView and getItem call this on every bind of a row that is not loaded yet. The equality
	 * check keeps one queued request per page, and once a page completes its request leaves the
	 * queue, so a later bind can queue it again.
	 */
	public void downloadMovieList(Category cat, int start, int end) {
		DownloadItem req = new DownloadItem(cat, start, end);
		boolean found = false;
		for (DownloadItem d : downloads) {
			if (d.equals(req)) {
				Log.d("downloads", "found same download item " + start + " " + end);
				found = true;
				break;
			}
		}

		if (!found)
			downloads.add(req);

		dequeueDownload();
	}

	/**
	 * Starts the head request only when no task is running. The head stays in the list until its
	 * completion removes it.
	 */
	void dequeueDownload() {
		
		if (!downloads.isEmpty() && !gettingMovieList) {

			DownloadItem dls = downloads.get(0);
			gettingMovieList = true;

			if (currentDownloadTask != null)
				currentDownloadTask.Cancel();

			currentDownloadTask = new DownloadMovieList(this, dls.cat, dls.start, dls.end);
			currentDownloadTask.execute();
		}
	}

	@Override
	public void onDestroy() {
		// Set first so timerNumber stops reposting and late download results are ignored.
		// cancel(true) also keeps the running task from calling onPostExecute.
		destroying = true;
		if (currentDownloadTask != null)
			currentDownloadTask.cancel(true);
		currentDownloadTask = null;
		if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
			currentDownloadThread.stop();
		}
		currentDownloadThread = null;

		if (videoView.isPlaying()){
			videoView.stopPlayback();
		}
		
		super.onDestroy();
	}

	MovieAdapter adapter;
	/**
	 * List rows for one Category. getCount is the server's total for the category, not the loaded
	 * count, so rows past the loaded part show "Loading..." and queue their page.
	 */
	class MovieAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		int lastId = -1;
		Category cat;

		public MovieAdapter(Context c) {
			context = c;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setCategory(Category cat) {
			this.cat = cat;
			// Also sets the activity's currentCategory, which DownloadMovieList and
			// playNextChannel compare against.
			currentCategory = cat;
		}

		public Category getCategory() {
			return cat;
		}

		public int getLastId() {
			return lastId;
		}

		@Override
		public int getCount() {

			return cat.getTotalItems();
		}

		@Override
		public Object getItem(int position) {
			// A negative position returns null, and so does an unloaded row, after queueing its
			// page. With maxPageItems 14, position 30 queues page 30 / 14 = 2, as
			// downloadMovieList(cat, 2, 3).
			if (position < 0)
				return null;

			if (cat.getId().equalsIgnoreCase("*")) {

				if ((position >= ChannelManager.getChannelList().size()) && position < cat.getTotalItems()) {

					int pageIdx = position / cat.getMaxPageItems();
					downloadMovieList(cat, pageIdx, pageIdx + 1);
					return null;
				}
				return ChannelManager.getChannelList().get(position);
			}

			else if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
				
				int pageIdx = position / cat.getMaxPageItems();
				downloadMovieList(cat, pageIdx, pageIdx + 1);
				return null;
			}

			return (Object) cat.getChannels().get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Records the position so onMovieListDownloaded can restore the selection on older
			// platforms.
			lastId = position;
			// Below KitKat this also calls getItem, which queues the page for a row that is not
			// loaded yet.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Object item = (Object) getItem(lastId);
			}

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// Recycles convertView when given one, so every view shown is set again for the new
			// row.
			if (convertView == null)
				v = inflater.inflate(R.layout.text_item4, parent, false);
			else
				v = convertView;

			TextView channelName = (TextView)v.findViewById(R.id.chan_name);
			TextView channelNumber = (TextView)v.findViewById(R.id.chan_number);
			ImageView channelLogo = (ImageView)v.findViewById(R.id.chan_logo);
			ImageView clockTimeShift = (ImageView)v.findViewById(R.id.timeshift_clock);
			ImageView movieLock = (ImageView)v.findViewById(R.id.movie_lock);
			ImageView favIcon = (ImageView)v.findViewById(R.id.fav_icon);

			// The "*" category reads rows from ChannelManager's full channel list; other
			// categories read cat.getChannels().
			if (cat.getId().equalsIgnoreCase("*")) {
				
				if ((position >= ChannelManager.getChannelList().size()) && position < cat.getTotalItems()) {

					int pageIdx = position / cat.getMaxPageItems();
					downloadMovieList(cat, pageIdx, pageIdx + 1);
					channelName.setText("Loading...");
				}

				else {
					Channel chanl = (Channel) ChannelManager.getChannelList().get(position);
					channelName.setText(chanl.channelName());
					if(chanl.channelNumber()!=null && !chanl.channelNumber().isEmpty()){
						channelNumber.setVisibility(View.VISIBLE);
						channelNumber.setText(chanl.number());
					}

					if(!(chanl.getArchive()).equals("0"))
						clockTimeShift.setVisibility(View.VISIBLE);
					else
						clockTimeShift.setVisibility(View.GONE);
					try {
						if(chanl.logoUrl().isEmpty()){
							Picasso.with(ChannelsNewActivity5.this).load(R.drawable.placefinal2).into(channelLogo);
						}else{
							Picasso.with(ChannelsNewActivity5.this).load(chanl.logoUrl()).placeholder(R.drawable.placefinal2).into(channelLogo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (chanl.isCensored()){
						movieLock.setVisibility(View.VISIBLE);
					}
					else{
						movieLock.setVisibility(View.GONE);
					}

					//for fav icon
					if(favChDatabase!=null){
						// The heart icon uses ChannelManager.favChannelsIdList, which
						// updateFavouriteChIdsList reloads after each favourite change.
						if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
							if(ChannelManager.favChannelsIdList.contains(chanl.channelId()))
								favIcon.setVisibility(View.VISIBLE);
							else
								favIcon.setVisibility(View.GONE);
						}
						else
							favIcon.setVisibility(View.GONE);
					}
					else{
						favIcon.setVisibility(View.GONE);
					}
				}
			}

			else {
				
				if ((position >= cat.getChannels().size()) && position < cat.getTotalItems()) {

					int pageIdx = position / cat.getMaxPageItems();
					downloadMovieList(cat, pageIdx, pageIdx + 1);
					channelName.setText("Loading...");
				}

				else {
					Channel chanl = cat.getChannels().get(position);
					channelName.setText(chanl.channelName());
					if(chanl.channelNumber()!=null && !chanl.channelNumber().isEmpty()){
						channelNumber.setVisibility(View.VISIBLE);
						channelNumber.setText(chanl.number());
					}

					if(!(chanl.getArchive()).equals("0"))
						clockTimeShift.setVisibility(View.VISIBLE);
					else
						clockTimeShift.setVisibility(View.GONE);
					try {
						if(chanl.logoUrl().isEmpty()){
							Picasso.with(ChannelsNewActivity5.this).load(R.drawable.placefinal2).into(channelLogo);
						}else{
							Picasso.with(ChannelsNewActivity5.this).load(chanl.logoUrl()).placeholder(R.drawable.placefinal2).into(channelLogo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (chanl.isCensored())
						movieLock.setVisibility(View.VISIBLE);
					else
						movieLock.setVisibility(View.GONE);

					//for fav icon
					if(favChDatabase!=null){
						if (ChannelManager.favChannelsIdList != null && !ChannelManager.favChannelsIdList.isEmpty()) {
							if(ChannelManager.favChannelsIdList.contains(chanl.channelId()))
								favIcon.setVisibility(View.VISIBLE);
							else
								favIcon.setVisibility(View.GONE);
						}
						else
							favIcon.setVisibility(View.GONE);
					}
					else{
						favIcon.setVisibility(View.GONE);
					}
				}
			}

			return v;
		}
	}

	/**
	 * Kept so that repeated failed downloads show one dialog, not a stack of them.
	 */
	AlertDialog errorDialog;

	/**
	 * Finishes one queued download on the UI thread: refreshes or creates the list adapter, moves
	 * the queue on, and reports a portal error.
	 */
	public void onMovieListDownloaded(Category cat) {
		if (destroying)
			return;

		try {
			if (adapter == null) {
				// When no adapter exists yet, which is the genre-loading path, the first known
				// category is shown, if any.
				if (cat == null && !ChannelManager.getCategories().isEmpty())
					cat = ChannelManager.getCategories().get(0);
				if (cat != null) {
					adapter = new MovieAdapter(this);
					adapter.setCategory(cat);
					chanList.setAdapter(adapter);
				}
			} else {
				adapter.notifyDataSetChanged();
				// Below KitKat the adapter is set again and the selection restored to the last row
				// asked for by getItemId.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					int firstVisible = adapter.getLastId();
					chanList.setAdapter(adapter);
					chanList.setSelection(firstVisible);
				} else {
					chanList.invalidate();

				}
			}

			// The head request has finished, so it is removed and the next queued one is started.
			downloads.remove(0);
			gettingMovieList = false;
			dequeueDownload(); // start the next queued download

			// Any non-zero last error opens a dialog unless one is already showing. Status 1 shows
			// the account message and anything else the connection message, and dismissing either
			// closes the activity.
			if (StalkerProtocol.getLastError() != 0) {
				if (errorDialog == null || !errorDialog.isShowing()) {
					if (Constants.stalkerProtocolStatus == 1) {
						errorDialog = new AlertDialog.Builder(ChannelsNewActivity5.this).create();
						errorDialog.setTitle("Account Expired");
						errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ChannelsNewActivity5.this.finish();
							}
						});
					} else {

						errorDialog = new AlertDialog.Builder(ChannelsNewActivity5.this).create();
						errorDialog.setTitle("Error ");
						errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to main screen. press menu button and connect to your server again.");
						errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								ChannelsNewActivity5.this.finish();
							}
						});
					}

					try {
						errorDialog.show();
					} catch (Exception e) {
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Channel getSelectedChannel() {
		return selectedChannel;
	}
	

	/**
	 * Reports a channel start; params[0] is the channel id and params[1] the link id. Failures are
	 * only logged.
	 */
	public class setLogPlayTask extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... urls) {
			try {
				StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), urls[0], urls[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Reports that playback stopped; onPause sends it.
	 */
	public class setLogStopTask extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... urls) {
			try {
				StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, replayRunnable only marks replayOnResume instead of starting playback.
		paused = true;
		try {
			if (videoView != null) {
				videoView.stopPlayback();
			}
			new setLogStopTask().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Replays only if a replay came due while the activity was paused.
		if (replayOnResume) {
			replayOnResume = false;
			playChannel(playingChannel);
		}
	}

	/**
	 * Reloads the shared favourite id set from the database for the connected server. "yes" also
	 * redraws the list so the heart icons match; "no" only reloads the ids.
	 */
	private void updateFavouriteChIdsList(String value) {

		try {
			if(favChDatabase!=null) {
			ChannelManager.favChannelsIdList.clear();
				ChannelManager.favChannelsIdList.addAll(favChDatabase.getFavChannelsIdList(Constants.connectedServerName));
			}

			if(value.equalsIgnoreCase("yes")){
				Log.d(TAG, "updateFavouriteChIdsList: called... "+ChannelManager.favChannelsIdList.size());
				adapter.notifyDataSetChanged();
				chanList.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
