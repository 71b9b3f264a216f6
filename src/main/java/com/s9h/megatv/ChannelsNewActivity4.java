/*
 * Drives a live TV screen: a category list, a paged channel grid, a video preview that can fill
 * the screen, and a short programme guide, all loaded through StalkerProtocol with the MAC, host
 * and token kept in StalkerThread. Page requests queue in downloads and run one DownloadMovieList
 * at a time; each ends in onMovieListDownloaded, which drops the finished head and starts the
 * next. MovieAdapter reports the server's total and queues the page for any row not yet loaded.
 * playChannel plays directly or hands temporary links to AsyncTuneRunnable and asyncTune, while
 * currentChannels and playingChannelIndex link grid, playback and next/previous.
 */
package com.s9h.megatv;

import android.app.ActionBar;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.s9h.megatv.Adapter.ChannelCustomArrayAdapter5;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ChannelsNewActivity4 extends Activity implements PinListener {

	/**
	 * Fetches the account's favourite channels off the UI thread, then makes them the grid's
	 * contents. ChannelManager's favourites and currentChannels are cleared first; only a
	 * successful fetch refills them, so a failure leaves both empty.
	 */
	public class getAllFavChannelsTask extends AsyncTask<String, String, String> {
		Vector<Channel> favs;

		@Override
		protected String doInBackground(String... params) {

			try {
				// Any exception leaves favs null, which onPostExecute treats as no favourites.
				favs = StalkerProtocol.getAllFavChannels(StalkerThread.getMac(), StalkerThread.getHost(),
						StalkerThread.getAuth());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				ChannelManager.favoriteChannels.clear();
				currentChannels.clear();
				if (favs != null) {
					// currentChannels is rebound to the fetched Vector, so row positions in the
					// new adapter match the indexes used by the click listeners, playNextChannel
					// and playPrevChannel.
					currentChannels = favs;
					ChannelManager.updateFavoriteChannels(currentChannels);
				}
				Log.d(TAG,
						"doInBackground: " + currentChannels.size() + " " + ChannelManager.getfavoriteChannels().size());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The adapter is rebuilt on every run, even after a failure, so a failed fetch shows
			// an empty favourites grid instead of the previous category.
			customeFavoriteAdapter = new CustomeFavoriteAdapter55(ChannelsNewActivity4.this, R.layout.text_item6,
					currentChannels);
			customeFavoriteAdapter.notifyDataSetChanged();
			chanList.setAdapter(customeFavoriteAdapter);
		}
	}

	/**
	 * Sends the favourite list given as params[0], a comma-separated string of channel ids built
	 * in showTVOptionDialog; an empty string is sent when the last favourite is removed. Failures
	 * are only logged.
	 */
	public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
						params[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	/**
	 * Reports that a channel started playing; params[0] is the channel id and params[1] its link
	 * id, as passed from playChannel and asyncTune. Errors are only logged, so playback never
	 * waits on this call.
	 */
	public class setLogPlayTask extends AsyncTask<Integer, String, String> {

		@Override
		protected String doInBackground(Integer... params) {

			try {
				StalkerProtocol.setTvPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
						params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	/**
	 * Sends the stop-playing report with the current MAC, host and token; it takes no arguments.
	 */
	public class setLogStopTask extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

	}

	/**
	 * One queued page request: a category, where null means the genre list plus the first
	 * category, and the page range start to end handed to getChannelsOfCat. downloadMovieList uses
	 * equals to skip a request that is already queued.
	 */
	class DownloadItem {
		public int start;
		public int end;
		public Category cat;

		public DownloadItem(Category cat, int start, int end) {
			this.cat = cat;
			this.start = start;
			this.end = end;
		}

		public boolean equals(Object o) {
			if (!(o instanceof DownloadItem)) {
				return false;
			}
			DownloadItem s = (DownloadItem) o;
			// Two requests without a category match whatever their ranges, so only one genre load
			// can wait in the queue at a time.
			if (s.cat == null && cat == null) {
				return true;
			}
			// Otherwise categories match by id ignoring case and both range ends must be equal;
			// (cat, 2, 3) and (cat, 3, 4) are different requests.
			if (s.cat != null && cat != null && s.cat.getId().equalsIgnoreCase(cat.getId()) && s.start == start
					&& s.end == end) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Resolves a temporary stream URL for cmd in the background, authenticating first when there
	 * is no token, then hands the URL to asyncTune on the UI thread.
	 */
	class AsyncTune extends AsyncTask<String, String, String> {
		String streamUrl;
		ChannelsNewActivity4 context;
		String cmd;
		Channel ch;

		public AsyncTune(ChannelsNewActivity4 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		@Override
		protected String doInBackground(String... params) {
			streamUrl = "";
			boolean retry = false;
			int retryCount = 0;
			do {
				// Authentication: get a new token and load the profile; if the profile call
				// returns 2 while the active server has credentials, log in with them and load the
				// profile again. Any failure breaks out with streamUrl still empty.
				if (retry || StalkerThread.getAuth() == null) {
					String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);
					int err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
							context);
					if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
						boolean suc = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								StalkerThread.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword());
						if (!suc) {
							break;
						}
						err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								context);
						if (err != 0) {
							break;
						}
					} else if (err != 0) {
						break;
					}
				}
				streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
						StalkerThread.getAuth(), cmd);

				retry = false;
				// At most two passes: the first 403 sets retry and forces a fresh token, a second
				// 403 ends the loop.
				if (StalkerProtocol.getLastError() == 403 && ++retryCount < 2) {
					// Lets retry!
					retry = true;
				}
			} while (retry);
			return streamUrl;
		}

		/**
		 * Runs on the UI thread and passes the URL even when it is empty, since asyncTune decides
		 * from StalkerProtocol's last error whether to play.
		 */
		final protected void onPostExecute(String result) {

			context.asyncTune(ch, streamUrl);
		}

	}

	/**
	 * Thread form of the temporary-link tune, started by playChannel. Besides the 403 retry it
	 * repeats an empty URL request, and it plays the result only if the user has not asked for
	 * another channel meanwhile.
	 */
	class AsyncTuneRunnable implements Runnable {
		String streamUrl;
		ChannelsNewActivity4 context;
		String cmd;
		Channel ch;

		public AsyncTuneRunnable(ChannelsNewActivity4 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		@Override
		public void run() {
			streamUrl = "";
			boolean retry = false;
			int retryCount = 0;
			do {
				// Same authentication step as in AsyncTune: token, profile, optional credential
				// login on profile error 2, and a break with an empty URL on any failure.
				if (retry || StalkerThread.getAuth() == null) {
					String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);
					int err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
							context);
					if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
						boolean suc = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								StalkerThread.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword());
						if (!suc) {
							break;
						}
						err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								context);
						if (err != 0) {
							break;
						}
					} else if (err != 0) {
						break;
					}
				}
				streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
						StalkerThread.getAuth(), cmd);
				// An empty URL is requested again up to twice: urlRetry starts at 1, the second
				// extra request sees 2 and breaks, so one pass makes at most three createTmpUrl
				// calls.
				int urlRetry = 1;
				while (streamUrl.isEmpty()) {
					Log.d(TAG, "run: send request again. " + urlRetry);
					streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cmd);
					if (urlRetry > 1) {
						break;
					}
					urlRetry++;
				}

				retry = false;
				// A 403 gives one more full pass, re-authenticating first, because retryCount reaches 2
				// on the second 403.
				if (StalkerProtocol.getLastError() == 403 && ++retryCount < 2) {
					// Lets retry!
					retry = true;
				}
			} while (retry);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// requestedChannel is set by every playChannel call, so a late result for a
					// channel the user has already left is dropped instead of replacing the newer
					// stream.
					if (ch == context.requestedChannel) {
						context.asyncTune(ch, streamUrl);
					}
				}
			});
		}
	}

	/**
	 * Runs one queued page request in the background. With a category it adds that page of
	 * channels; without one it loads the genre list, publishes progress so the categories appear,
	 * then loads the first category's page. onPostExecute always reports to onMovieListDownloaded,
	 * which advances the queue.
	 */
	class DownloadMovieList extends AsyncTask<String, String, String> {

		int start, end;
		ChannelsNewActivity4 context;
		Category cat;
		boolean canceled;

		/**
		 * Only stops the genre retry loop from taking another pass; a request already in flight
		 * still completes.
		 */
		public void Cancel() {
			canceled = true;
		}

		public DownloadMovieList(ChannelsNewActivity4 context, Category cat, int start, int end) {
			this.context = context;
			this.start = start;
			this.end = end;
			this.cat = cat;
		}

		@Override
		protected String doInBackground(String... params) {
			int retryCount = 0;
			// Set from the worker thread as well as by dequeueDownload; only onMovieListDownloaded
			// clears it.
			context.gettingMovieList = true;
			Log.d(TAG, "doInBackground: called");
			boolean retry = false;
			do {
				if (retry || StalkerThread.getAuth() == null) {
					String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);
					int err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
							context);
					if (err == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
						boolean suc = StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								StalkerThread.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword());
						if (!suc) {
							break;
						}
						err = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth,
								context);
						if (err != 0) {
							break;
						}
					} else if (err != 0) {
						break;
					}
				}
				if (cat != null) {
					Vector<Channel> chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
							StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
					// Empty results are fetched again: the counter starts at 1 and the loop breaks
					// once it has passed 3, so up to four more requests follow and one page costs
					// at most five calls. A page that stays empty adds nothing.
					channelsRetry1 = 1;
					while (chans.isEmpty()) {
						Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry1);
						chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(),
								StalkerThread.getAuth(), cat, start, end);
						if (channelsRetry1 > 3) {
							break;
						}
						channelsRetry1++;
					}
					// Channels are appended only if the user is still on this very category object
					// and not viewing favourites, because currentChannels backs whatever the grid
					// currently shows.
					if (cat == currentCategory && !favoriteClicked) {
						currentChannels.addAll(chans);
					}
					Log.d(TAG, "doInBackground: else " + currentChannels.size() + " " + cat.getTitle());

					// A category titled ALL, compared ignoring case, also feeds ChannelManager's
					// global channel list, which MovieAdapter reads for the "*" category.
					if (cat.getTitle().equalsIgnoreCase("ALL")) {
						ChannelManager.updateChannelList(chans);
					}

				} else {
					Vector<Category> cats = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth());

					retry = false;
					// Only the genre request is retried, and only on a 403. With retryCount starting at
					// 0 the check passes at 1 and 2 and fails at 3, so there are at most three
					// genre attempts. The category branch never sets retry, so it runs once.
					if (StalkerProtocol.getLastError() == 403 && ++retryCount < 3) {
						// LEt's retry.
						retry = true;
					}
					// An empty genre list skips all of this; unless a 403 asked for a retry the
					// loop ends, and onPostExecute still runs.
					if (cats.isEmpty() == false) {
						ChannelManager.updateCategories(cats, ChannelsNewActivity4.this);

						// publishProgress reaches onProgressUpdate on the UI thread before the
						// channel page is fetched, so the category list shows while channels still
						// load.
						this.publishProgress(params);

						Vector<Channel> chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(),
								StalkerThread.getHost(), StalkerThread.getAuth(), cats.get(0), start, end);
						channelsRetry = 1;
						while (chans.isEmpty()) {
							Log.e(TAG, "doInBackground: empty result " + start + " " + end + " " + channelsRetry);
							chans = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(),
									StalkerThread.getAuth(), cats.get(0), start, end);
							if (channelsRetry > 3) {
								break;
							}
							channelsRetry++;
						}
						// currentCategory is null only until a category has been set on an
						// adapter, so on startup the first category's channels fill
						// currentChannels.
						if (currentCategory == null && !favoriteClicked) {
							currentChannels.addAll(chans);
						}
						Log.d(TAG, "doInBackground: if " + currentChannels.size());

						// Unlike the category branch, the first category's page always goes into
						// the global channel list.
						ChannelManager.updateChannelList(chans);
						return null;
					}
				}

			} while (retry && !canceled);
			return null;
		}

		/**
		 * Runs on the UI thread; cat is null for the genre request, which onMoviesListUpdate maps
		 * to the first category.
		 */
		final protected void onProgressUpdate(String... progress) {
			ChannelsNewActivity4.this.onMoviesListUpdate(cat);
		}

		final protected void onPostExecute(String result) {

			context.onMovieListDownloaded(cat);
		}
	}

	/**
	 * Loads the short programme guide for a channel in the background and caches it on the
	 * Channel; the result is drawn only if that channel is still selected or playing. A null reply
	 * leaves any older cached guide in place.
	 */
	class FetchShortEpgRunnable implements Runnable {

		ChannelEPG epg;
		Channel ch;
		ChannelsNewActivity4 context;
		String cmd;

		public FetchShortEpgRunnable(ChannelsNewActivity4 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		@Override
		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
					cmd);
			if (epg == null) {
				return;
			}
			ch.epg = epg;

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The user may have moved on while the request ran; a stale guide stays stored
					// on the channel but is not displayed.
					if (ch != selectedChannel && ch != playingChannel) {
						return;
					}
					String currentProgram = context.updateShortEPG(epg);
					if (ch == playingChannel && currentProgram != null) {
						channelFullProgram.setText(currentProgram);
					}
				}
			});
		}
	}

	/**
	 * Guide loader for the playing channel, started by playChannel and asyncTune; on return it
	 * fills the guide list, the preview's programme and description lines and the fullscreen
	 * programme line through updateShortEPG2.
	 */
	class FetchShortEpgRunnable2 implements Runnable {

		ChannelEPG epg;
		Channel ch;
		ChannelsNewActivity4 context;
		String cmd;

		public FetchShortEpgRunnable2(ChannelsNewActivity4 context, String cmd, Channel ch) {
			this.context = context;
			this.cmd = cmd;
			this.ch = ch;
		}

		@Override
		public void run() {
			epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(),
					cmd);
			if (epg == null) {
				return;
			}
			ch.epg = epg;

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ch != playingChannel) {
						return;
					}
					String currentProgram = context.updateShortEPG2(epg);
					if (ch == playingChannel && currentProgram != null) {
						Log.d(TAG, "run: fetch short epg    ");
						currentChannelProgram.setText(currentProgram);
						channelFullProgram.setText(currentProgram);
					}
				}
			});
		}
	}

	/**
	 * Grid adapter for one category. It reports the server's total item count, so rows past what
	 * has been loaded exist at once; asking for such a row queues the page that holds it and shows
	 * "Loading..." until onMovieListDownloaded refreshes the grid.
	 */
	class MovieAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Category cat;
		private Context context;
		int lastId = -1;

		public MovieAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Also sets the activity's currentCategory, which DownloadMovieList, enterFullscreen and
		 * playNextChannel compare against.
		 */
		public void setCategory(Category cat) {
			this.cat = cat;
			currentCategory = cat;
		}

		public Category getCategory() {
			return cat;
		}

		public int getLastId() {
			return lastId;
		}

		public int getCount() {
			return cat.getTotalItems();
		}

		public Object getItem(int position) {
			if (position < 0) {
				return null;
			}
			// The "*" category keeps its channels in ChannelManager's global list; any other
			// category keeps its own list.
			if (cat.getId().equalsIgnoreCase("*")) {
				if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
					// The page index is the row divided by the page size; with 14 items per page,
					// row 30 gives chunk 2 and requests pages 2 to 3.
					int chunk = position / cat.getMaxPageItems();
					Log.d(TAG, "getItem: if " + chunk);
					downloadMovieList(cat, chunk, chunk + 1);
					return null;
				}
				return ChannelManager.getChannelList().get(position);
			} else {
				if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
					int chunk = position / cat.getMaxPageItems();
					Log.d(TAG, "getItem: another if " + chunk);
					downloadMovieList(cat, chunk, chunk + 1);
					return null;
				}
				return cat.getChannels().get(position);
			}
		}

		/**
		 * Records the last row asked for, which the refresh code restores as the selection on API
		 * levels below 19. On those levels it also calls getItem, so asking for an id can queue a
		 * page download.
		 */
		public long getItemId(int position) {
			lastId = position;
			Channel chan = null;
			if (Build.VERSION.SDK_INT < 19) { // KITKAT
				chan = (Channel) getItem(lastId);
			}
			return position;
		}

		/**
		 * Rows are recycled from convertView; every branch sets the text, and loaded rows also set
		 * the catch-up marker and the logo.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.text_item6, parent, false);
			}
			TextView t = (TextView) v.findViewById(R.id.chan_name);
			TextView t2 = (TextView) v.findViewById(R.id.chan_number);
			ImageView img = (ImageView) v.findViewById(R.id.chan_logo);
			ImageView img10 = (ImageView) v.findViewById(R.id.timeshift_clock);

			if (cat.getId().equalsIgnoreCase("*")) {
				if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
					int chunk = position / cat.getMaxPageItems();
					Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
					downloadMovieList(cat, chunk, chunk + 1);

					t.setText("Loading...");
				} else {

					Channel mv = (Channel) ChannelManager.getChannelList().get(position);
					t.setText(mv.channelNumber() + "  " + mv.channelName());

					// Any archive value other than "0" shows the catch-up icon; the transparent
					// image is set otherwise so a recycled row does not keep an old icon.
					if (!mv.getArchive().equals("0")) {
						img10.setImageResource(R.drawable.catchup11);
					} else {
						img10.setImageResource(R.drawable.transparentsmall);
					}

					try {
						// Channels without a logo URL get the placeholder image; others load at 75
						// by 75 with the placeholder shown meanwhile. Exceptions from image
						// loading are only logged, so one row cannot break the grid.
						if (mv.logoUrl().isEmpty()) {
							Picasso.with(ChannelsNewActivity4.this).load(R.drawable.placefinal2).into(img);
						} else {
							Picasso.with(ChannelsNewActivity4.this).load(mv.logoUrl()).resize(75, 75).
									placeholder(R.drawable.placefinal2).into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
					int chunk = position / cat.getMaxPageItems();
					Log.d(TAG, "getView: else " + chunk);
					downloadMovieList(cat, chunk, chunk + 1);

					t.setText("Loading...");
				} else {

					Channel mv = cat.getChannels().get(position);

					t.setText(mv.channelNumber() + "  " + mv.channelName());

					if (!mv.getArchive().equals("0")) {
						img10.setImageResource(R.drawable.catchup11);
					} else {
						img10.setImageResource(R.drawable.transparentsmall);
					}

					try {
						if (mv.logoUrl().isEmpty()) {
							Picasso.with(ChannelsNewActivity4.this).load(R.drawable.placefinal2).into(img);
						} else {
							Picasso.with(ChannelsNewActivity4.this).load(mv.logoUrl()).resize(75, 75).
									placeholder(R.drawable.placefinal2).into(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return v;
		}
	}

	final String TAG = "ChannelsNewActivity4";

	static boolean isConnecting;
	static boolean isConnectRead;
	static ChannelsNewActivity4 currentInstance;

	ImageView channelFullLogo;
	TextView channelFullText, channelFullNumber, channelFullProgram;
	TextView currentChannelText, currentChannelProgram, currentChannelDesc;
	protected boolean isFullscreen;

	IjkVideoView videoView;

	View channelInfo;
	/**
	 * Channels behind the grid's current view, in grid order; positions from the click, long-click
	 * and selection listeners index into it, and DownloadMovieList appends pages to it from its
	 * worker thread.
	 */
	Vector<Channel> currentChannels = new Vector<Channel>();

	boolean tabletSize;
	ArrayAdapter<String> epgAdapter;

	ListView catsList;
	GridView chanList;
	LinearLayout transLayout;
	TextView selectedChannelTv;
	ListView shortEPG;
	final int SERVERS_SUB_ACTIVITY = 100;
	final int TV_GUIDE_ACTIVITY = 7;
	/**
	 * True until the first genre list arrives; while set, category clicks are ignored and
	 * onMoviesListUpdate builds the category list.
	 */
	boolean catsListEmpty = true;
	Channel selectedChannel;
	MovieAdapter adapter;
	/**
	 * Guards the download queue: while true, dequeueDownload starts nothing.
	 */
	boolean gettingMovieList;
	DisplayMetrics metrics;
	AlertDialog errorDialog;
	AlertDialog downDialog;
	boolean isErrorOccured;

	static int displayHeight;
	static int displayWidth;
	int videoWidth;
	int videoHeight;

	boolean sizeKnown;
	boolean playInFullscreen;
	/**
	 * Index in currentChannels of the playing channel, used by next/previous and to restore the
	 * grid selection; -1 before any channel was clicked.
	 */
	int playingChannelIndex = -1;
	/**
	 * Row waiting for the parental PIN; onApplyPin plays the channel at this index.
	 */
	int clickedChannelIndex = 0;
	Handler reconnectHandler = new Handler();

	DownloadMovieList currentDownloadTask;
	Thread currentDownloadThread;

	Category lastCat;
	int lastIdx;

	/**
	 * Restarts the playing channel after a long stall, an error or the end of a stream. While
	 * paused it only sets replayOnResume, so onResume restarts playback on return.
	 */
	Runnable replayRunnable = new Runnable() {
		@Override
		public void run() {
			if (paused) {
				replayOnResume = true;
				return;
			}
			playChannel(playingChannel);
		}
	};

	private boolean goTofullScreenByKeyPad = false;

	Channel playingChannel;

	/**
	 * Last channel asked for; AsyncTuneRunnable compares against it so an old tune result is
	 * dropped.
	 */
	private Channel requestedChannel;

	private boolean paused;

	private boolean replayOnResume;

	/**
	 * Static, so shared by every instance; set by onDestroy and cleared near the end of onCreate.
	 * It stops the once-a-second guide timer and makes onMovieListDownloaded ignore late results.
	 */
	static boolean destroying;

	Handler timerHandler = new Handler();

	// refreshes the playing channel's short EPG once it is older than five minutes
	Runnable timerNumber = new Runnable() {
		@Override
		public void run() {
			if (playingChannel != null && playingChannel.epg != null
					&& System.currentTimeMillis() - playingChannel.epg.getCreated().getTime() > 300000) {
				new Thread(new FetchShortEpgRunnable(ChannelsNewActivity4.this,
						"" + playingChannel.channelId(), playingChannel)).start();
			}
			// Reposts itself every second until destroying is set; onDestroy also removes the
			// pending post.
			if (!destroying) {
				timerHandler.postDelayed(timerNumber, 1000);
			}
		}
	};

	String selectedChannelNumber;

	String selectedChannelName = "";

	boolean onLongClick = false;

	boolean favoriteClicked = false;

	static FavouriteDB fav;

	CustomeFavoriteAdapter55 customeFavoriteAdapter;

	/**
	 * When true, censored channels ask for the PIN. A correct PIN clears it, and every category
	 * click sets it again.
	 */
	boolean authenticateAdult = true;

	/**
	 * Row clicked in the category list; row 1 is favourites, so enterFullscreen skips page
	 * prefetch when it is 1.
	 */
	int listItemsPosition = 0;

	int selVal;
	int selPos;
	int selModResult;
	Category currentCategory;

	/**
	 * Empty-page retry counter for the genre branch of DownloadMovieList; being a field, it is
	 * shared by every task.
	 */
	int channelsRetry = 1;

	/**
	 * Empty-page retry counter for the category branch of DownloadMovieList, also shared by every
	 * task.
	 */
	int channelsRetry1 = 1;

	Animation animationFadeOut = null;
	Animation animationFadeIn = null;
	ImageView next, prev;
	LinearLayout backArrowLayout;
	ImageView backArrowIV;
	Handler handler = null;
	RelativeLayout mainBack;

	String searchedMovie = null;
	String abcMovie = null;
	Category movieSearchList = new Category();
	int i = 0;

	/**
	 * Fades out the fullscreen next, previous and back controls. Each touch or click that shows or
	 * uses them removes and reposts this with a 5 second delay, so they hide 5 seconds after the
	 * last use.
	 */
	private Runnable hideButtons = new Runnable() {
		@Override
		public void run() {
			Log.d("LEE", "here");
			if (isFullscreen) {
				next.startAnimation(animationFadeOut);
				prev.startAnimation(animationFadeOut);
				backArrowLayout.startAnimation(animationFadeOut);
				next.setVisibility(View.GONE);
				prev.setVisibility(View.GONE);
				backArrowLayout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channels_new4);
		tabletSize = getResources().getBoolean(R.bool.isTablet);

		try {
			mainBack = findViewById(R.id.main_relative_layout);
			// The background image loads asynchronously; a plain color is shown while it loads and
			// if loading fails.
			Glide.with(this).load(R.drawable.niceback).into(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					mainBack.setBackground(resource);
				}

				@Override
				public void onLoadStarted(@Nullable Drawable placeholder) {
					mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity4.this, R.color.colorSettingBackground));
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity4.this, R.color.colorSettingBackground));
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}
			});
		} catch (Exception e) {
			mainBack.setBackgroundColor(ContextCompat.getColor(ChannelsNewActivity4.this, R.color.colorSettingBackground));
			e.printStackTrace();
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(8);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		hideActionBar();

		authenticateAdult = true;
		goTofullScreenByKeyPad = false;
		clickedChannelIndex = 0;
		// The favourites database is static and created only once, so later instances reuse it.
		if (fav == null) {
			fav = new FavouriteDB(this);
		}
		favoriteClicked = false;
		next = (ImageView) findViewById(R.id.next);
		prev = (ImageView) findViewById(R.id.prev);
		backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
		backArrowIV = (ImageView) findViewById(R.id.back_arrow_iv);
		videoView = (IjkVideoView) findViewById(R.id.video_window);

		animationFadeOut = AnimationUtils.loadAnimation(ChannelsNewActivity4.this, R.anim.fade_out);
		animationFadeIn = AnimationUtils.loadAnimation(ChannelsNewActivity4.this, R.anim.fade_in);

		handler = new Handler();

		backArrowIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (isFullscreen) {
						exitFullscreen();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// with every click hide views after 5 seconds again
				handler.removeCallbacks(hideButtons);
				handler.postDelayed(hideButtons, 5000);

				playNextChannel();
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// with every click hide views after 5 seconds again
				handler.removeCallbacks(hideButtons);
				handler.postDelayed(hideButtons, 5000);

				playPrevChannel();
			}
		});

		long lastFullScreenTime = System.currentTimeMillis();
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch on the preview makes it fullscreen; in fullscreen a touch shows hidden
				// controls or, if they are shown, pushes back their 5 second hide. Returning true
				// consumes the touch.
				if (!isFullscreen) {
					enterFullscreen();
				} else if (next.isShown()) {
					Log.d("LEE", "it is visible");
					handler.removeCallbacks(hideButtons);
					handler.postDelayed(hideButtons, 5000);
				} else {

					next.startAnimation(animationFadeIn);
					prev.startAnimation(animationFadeIn);
					backArrowLayout.startAnimation(animationFadeIn);

					next.setVisibility(View.VISIBLE);
					prev.setVisibility(View.VISIBLE);
					backArrowLayout.setVisibility(View.VISIBLE);

					handler.postDelayed(hideButtons, 5000);
				}
				return true;
			}
		});

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d(TAG, "metrics density: " + metrics.density);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Reported heights are snapped: 1001 to 1399 becomes 1080 and 651 to 799 becomes 720, so a
		// 1200 pixel tall display reports 1080 through getScreenHeight.
		displayHeight = wm.getDefaultDisplay().getHeight();
		Log.d(TAG, "Height: " + displayHeight);
		if (displayHeight > 1000 && displayHeight < 1400) {
			displayHeight = 1080;
		} else if (displayHeight > 650 && displayHeight < 800) {
			displayHeight = 720;
		}
		displayWidth = wm.getDefaultDisplay().getWidth();
		Log.d(TAG, "Width: " + displayWidth);
		// Widths are snapped the same way: 1851 to 1999 becomes 1920 and 1201 to 1349 becomes
		// 1280; other values are kept as reported.
		if (displayWidth > 1850 && displayWidth < 2000) {
			displayWidth = 1920;
		} else if (displayWidth > 1200 && displayWidth < 1350) {
			displayWidth = 1280;
		}
		// Starts the guide-refresh timer, which then keeps itself going every second.
		timerHandler.postDelayed(timerNumber, 1000);
		videoView = (IjkVideoView) findViewById(R.id.video_window);
		catsList = (ListView) findViewById(R.id.cat_list);
		chanList = (GridView) findViewById(R.id.chan_list);
		shortEPG = (ListView) findViewById(R.id.short_epg);
		transLayout = (LinearLayout) findViewById(R.id.trans_back_layout);
		currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
		currentChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
		currentChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
		channelInfo = findViewById(R.id.channel_info_layout);
		channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
		channelFullText = (TextView) findViewById(R.id.channel_full_name);
		channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
		channelFullNumber = (TextView) findViewById(R.id.channel_full_number);
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.d(TAG, "onCreate: " + metrics.densityDpi);

		// At these densities the layout file's sizes are replaced by fixed dp values multiplied by
		// metrics.density; at 420 dpi the density is 2.625, so the 136 dp category list becomes
		// 357 pixels wide. Other densities keep the layout file's values.
		if (metrics.densityDpi == 420) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) catsList
					.getLayoutParams();
			lp.width = (int) (136 * metrics.density);
			lp.height = (int) (330 * metrics.density);
			lp.topMargin = (int) (40 * metrics.density);
			catsList.setLayoutParams(lp);

			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) chanList
					.getLayoutParams();
			lp1.width = (int) (358 * metrics.density);
			lp1.height = (int) (330 * metrics.density);
			lp1.leftMargin = (int) (141 * metrics.density);
			lp1.topMargin = (int) (40 * metrics.density);
			chanList.setLayoutParams(lp1);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (165 * metrics.density);
			lp2.height = (int) (93 * metrics.density);
			lp2.leftMargin = (int) (510 * metrics.density);
			lp2.topMargin = (int) (40 * metrics.density);
			videoView.setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) transLayout
					.getLayoutParams();
			lp3.width = (int) (165 * metrics.density);
			lp3.height = (int) (80 * metrics.density);
			lp3.leftMargin = (int) (510 * metrics.density);
			lp3.topMargin = (int) (133 * metrics.density);
			transLayout.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) currentChannelText
					.getLayoutParams();
			lp4.width = (int) (165 * metrics.density);
			lp4.leftMargin = (int) (510 * metrics.density);
			lp4.topMargin = (int) (135 * metrics.density);
			currentChannelText.setLayoutParams(lp4);

			RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) currentChannelProgram
					.getLayoutParams();
			lp5.width = (int) (165 * metrics.density);
			lp5.leftMargin = (int) (510 * metrics.density);
			lp5.topMargin = (int) (165 * metrics.density);
			currentChannelProgram.setLayoutParams(lp5);

			RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) currentChannelDesc
					.getLayoutParams();
			lp6.width = (int) (165 * metrics.density);
			lp6.leftMargin = (int) (510 * metrics.density);
			lp6.topMargin = (int) (185 * metrics.density);
			currentChannelDesc.setLayoutParams(lp6);

			RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) shortEPG
					.getLayoutParams();
			lp7.width = (int) (165 * metrics.density);
			lp7.leftMargin = (int) (510 * metrics.density);
			lp7.topMargin = (int) (240 * metrics.density);
			shortEPG.setLayoutParams(lp7);

		}

		// Override for 560 dpi, where density is 3.5; exitFullscreen repeats the preview's 210 by
		// 118 size and 580 left margin for this density when it shrinks the video back.
		if (metrics.densityDpi == 560) {
			ViewGroup.LayoutParams lp = catsList
					.getLayoutParams();
			lp.width = (int) (170 * metrics.density);
			lp.height = (int) (343 * metrics.density);
			catsList.setLayoutParams(lp);

			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) chanList
					.getLayoutParams();
			lp1.width = (int) (392 * metrics.density);
			lp1.height = (int) (343 * metrics.density);
			lp1.leftMargin = (int) (175 * metrics.density);
			chanList.setLayoutParams(lp1);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (210 * metrics.density);
			lp2.height = (int) (118 * metrics.density);
			lp2.leftMargin = (int) (580 * metrics.density);
			videoView.setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) transLayout
					.getLayoutParams();
			lp3.width = (int) (210 * metrics.density);
			lp3.height = (int) (80 * metrics.density);
			lp3.leftMargin = (int) (580 * metrics.density);
			lp3.topMargin = (int) (148 * metrics.density);
			transLayout.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) currentChannelText
					.getLayoutParams();
			lp4.width = (int) (210 * metrics.density);
			lp4.leftMargin = (int) (580 * metrics.density);
			lp4.topMargin = (int) (150 * metrics.density);
			currentChannelText.setLayoutParams(lp4);

			RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) currentChannelProgram
					.getLayoutParams();
			lp5.width = (int) (210 * metrics.density);
			lp5.leftMargin = (int) (580 * metrics.density);
			lp5.topMargin = (int) (175 * metrics.density);
			currentChannelProgram.setLayoutParams(lp5);

			RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) currentChannelDesc
					.getLayoutParams();
			lp6.width = (int) (210 * metrics.density);
			lp6.leftMargin = (int) (580 * metrics.density);
			lp6.topMargin = (int) (195 * metrics.density);
			currentChannelDesc.setLayoutParams(lp6);

			RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) shortEPG
					.getLayoutParams();
			lp7.width = (int) (210 * metrics.density);
			lp7.leftMargin = (int) (580 * metrics.density);
			lp7.topMargin = (int) (250 * metrics.density);
			shortEPG.setLayoutParams(lp7);

		}

		// Override for 640 dpi, where density is 4, so the 140 dp category list is 560 pixels
		// wide.
		if (metrics.densityDpi == 640) {
			ViewGroup.LayoutParams lp = catsList
					.getLayoutParams();
			lp.width = (int) (140 * metrics.density);
			lp.height = (int) (310 * metrics.density);
			catsList.setLayoutParams(lp);

			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) chanList
					.getLayoutParams();
			lp1.width = (int) (365 * metrics.density);
			lp1.height = (int) (310 * metrics.density);
			lp1.leftMargin = (int) (145 * metrics.density);
			chanList.setLayoutParams(lp1);

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (165 * metrics.density);
			lp2.height = (int) (93 * metrics.density);
			lp2.leftMargin = (int) (520 * metrics.density);
			videoView.setLayoutParams(lp2);

			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) transLayout
					.getLayoutParams();
			lp3.width = (int) (165 * metrics.density);
			lp3.height = (int) (75 * metrics.density);
			lp3.leftMargin = (int) (520 * metrics.density);
			lp3.topMargin = (int) (123 * metrics.density);
			transLayout.setLayoutParams(lp3);

			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) currentChannelText
					.getLayoutParams();
			lp4.width = (int) (165 * metrics.density);
			lp4.leftMargin = (int) (520 * metrics.density);
			lp4.topMargin = (int) (125 * metrics.density);
			currentChannelText.setLayoutParams(lp4);

			RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) currentChannelProgram
					.getLayoutParams();
			lp5.width = (int) (165 * metrics.density);
			lp5.leftMargin = (int) (520 * metrics.density);
			lp5.topMargin = (int) (150 * metrics.density);
			currentChannelProgram.setLayoutParams(lp5);

			RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) currentChannelDesc
					.getLayoutParams();
			lp6.width = (int) (165 * metrics.density);
			lp6.leftMargin = (int) (520 * metrics.density);
			lp6.topMargin = (int) (170 * metrics.density);
			currentChannelDesc.setLayoutParams(lp6);

			RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) shortEPG
					.getLayoutParams();
			lp7.width = (int) (165 * metrics.density);
			lp7.leftMargin = (int) (520 * metrics.density);
			lp7.topMargin = (int) (220 * metrics.density);
			shortEPG.setLayoutParams(lp7);

		}

		// The preview starts unfocusable so D-pad focus stays in the lists; enterFullscreen makes
		// it focusable and exitFullscreen undoes that.
		videoView.clearFocus();
		videoView.setFocusable(false);

		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
					@Override
					public boolean onInfo(IMediaPlayer mp, int what, int extra) {
						switch (what) {
							// Buffering schedules a replay in 20 seconds; buffering end or a
							// rendering start cancels it, so only a stall longer than 20 seconds
							// restarts the stream.
							case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										reconnectHandler.postDelayed(replayRunnable,
												20000);
									}
								});
								break;
							case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
							case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
							case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										reconnectHandler
												.removeCallbacks(replayRunnable);
									}
								});
								break;
						}
						Log.d("CHANNEL",
								"\n\n========= onInfo what=" + what + " extra="
										+ extra);
						return false;
					}
				});
			}
		});

		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Marks the error so onCompletion does not schedule a second replay, and retries
				// the channel after 4 seconds. The channel info overlay flashes for 2 seconds if
				// it was hidden.
				isErrorOccured = true;
				reconnectHandler.postDelayed(replayRunnable, 4000);

				if (channelInfo.getVisibility() == View.GONE) {
					channelInfo.setVisibility(View.VISIBLE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							channelInfo.setVisibility(View.GONE);
						}
					}, 2000);
				}

				Log.d("CHANNEL",
						"\n\n========= onError what=" + what + " extra="
								+ extra);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideActionBar();
							}
						}, 3000);
					}
				});

				return false;
			}
		});

		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(IMediaPlayer mp) {
				Log.d("CHANNEL", "\n\n========= onCompletion");
				// End of stream restarts the channel after 200 ms, unless an error already queued
				// the 4 second replay.
				if (!isErrorOccured) {
					reconnectHandler.postDelayed(replayRunnable, 200);
				}
			}
		});

		// Clears cached channels and categories before the first load, so a new instance starts
		// from the server's data.
		ChannelManager.channelList.clear();
		ChannelManager.categories.clear();
		Category.clear();
		Channel.clear();
		selectedChannelTv = (TextView) findViewById(R.id.selected_channel_text);

		catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignored until categories exist and while the video is fullscreen.
				if (catsListEmpty) {
					return;
				}
				if (isFullscreen) {
					return;
				}
				try {
					listItemsPosition = position;
					authenticateAdult = true;
					currentChannels.clear();
					// Row 0 maps to category 0 and row 1 is favourites, so later rows map to
					// category position - 1; row 3 opens category 2.
					if (listItemsPosition == 0) {
						favoriteClicked = false;
						Category mc = ChannelManager.getCategories().get(position);
						Log.d(TAG, "onItemClick: " + mc.getId() + " " + mc.getTitle() + " " + position);
						if (adapter == null) {
							adapter = new MovieAdapter(ChannelsNewActivity4.this);
						}
						adapter.setCategory(mc);
						if (mc.getId().equalsIgnoreCase("*")) {
							if (mc != null && ChannelManager.getChannelList().size() > 0) {
								currentChannels.addAll(ChannelManager.getChannelList());
							}
						} else {
							if (mc != null && mc.getChannels().size() > 0) {
								currentChannels.addAll(mc.getChannels());
							}
						}
						// The first page is requested when less than a page of channels is loaded,
						// or for a category whose total is still 0.
						if (mc.getId().equalsIgnoreCase("*")) {
							if (ChannelManager.getChannelList().size() < mc.getMaxPageItems()) {
								downloadMovieList(mc, 0, 1);
							}
						} else if (mc.getTotalItems() == 0 || mc.getChannels().size() < mc.getMaxPageItems()) {
							downloadMovieList(mc, 0, 1);
						}
						// currentChannels now holds the cached channels; further pages arrive
						// through the adapter and DownloadMovieList.
						adapter.notifyDataSetChanged();
						chanList.setAdapter(adapter);
					} else if (listItemsPosition == 1) {
						try {
							Log.d(TAG, "onItemClick: favorite category....");
							favoriteClicked = true;
							// The grid stays empty until getAllFavChannelsTask supplies the
							// favourites.
							chanList.setAdapter(null);
							new getAllFavChannelsTask().execute();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						favoriteClicked = false;
						Category mc = ChannelManager.getCategories().get(position - 1);
						Log.d(TAG, "onItemClick: " + mc.getId() + " " + mc.getTitle() + " " + position);
						if (adapter == null) {
							adapter = new MovieAdapter(ChannelsNewActivity4.this);
						}
						adapter.setCategory(mc);
						if (mc.getId().equalsIgnoreCase("*")) {
							if (mc != null && ChannelManager.getChannelList().size() > 0) {
								currentChannels.addAll(ChannelManager.getChannelList());
							}
						} else {
							if (mc != null && mc.getChannels().size() > 0) {
								currentChannels.addAll(mc.getChannels());
							}
						}
						if (mc.getId().equalsIgnoreCase("*")) {
							if (ChannelManager.getChannelList().size() < mc.getMaxPageItems()) {
								downloadMovieList(mc, 0, 1);
							}
						} else if (mc.getTotalItems() == 0 || mc.getChannels().size() < mc.getMaxPageItems()) {
							downloadMovieList(mc, 0, 1);
						}
						adapter.notifyDataSetChanged();
						chanList.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (isFullscreen) {
						exitFullscreen();
					} else {
						// A long-press opens the options dialog; onLongClick stays set until a
						// dialog button is pressed, and plain clicks are ignored meanwhile.
						if (onLongClick) {
							return;
						}
						Channel clickedChannel = currentChannels.get(position);
						playingChannelIndex = position;
						// The clicked channel counts as the playing one when numbers match
						// ignoring case and the playing name contains the clicked name, or when
						// the names match ignoring case. Clicking it again goes fullscreen if
						// playing, or restarts a stopped player, without reloading the stream.
						if (clickedChannel != null && playingChannel != null &&
								((playingChannel.channelNumber() != null &&
										playingChannel.channelNumber().equalsIgnoreCase(clickedChannel.channelNumber()) &&
										playingChannel.channelName().toLowerCase().contains(clickedChannel.channelName().toLowerCase()))
										|| playingChannel.channelName().equalsIgnoreCase(clickedChannel.channelName()))
						) {
							if (videoView.isPlaying()) {
								enterFullscreen();
							} else {
								videoView.start();
							}
							return;
						}
						Log.d("Bala", "ijkVideoView Starts ");

						Channel ch = currentChannels.get(position);
						// Censored channels wait for the PIN dialog; the activity is its listener,
						// so onApplyPin plays the channel at clickedChannelIndex.
						if (ch.isCensored() && authenticateAdult) {

							clickedChannelIndex = position;

							new PinDialog(ChannelsNewActivity4.this, ChannelsNewActivity4.this).show();
							return;
						}

						playChannel(ch);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFullscreen) {
					enterFullscreen();
				} else {
					exitFullscreen();
				}
			}
		});

		chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long lon) {

				try {
					onLongClick = true;
					Channel curCh = currentChannels.get(pos);
					showTVOptionDialog(curCh);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return false;
			}
		});

		chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {

					// Moving the selection shows that channel's guide: a cached guide younger than
					// 5 minutes (300000 ms) is drawn at once, otherwise it is fetched.
					Channel c = currentChannels.get(pos);
					selectedChannelTv.setText(c.channelNumber() + ": " + c.channelName());

					selectedChannel = c;

					if (c.epg != null) {
						if (System.currentTimeMillis() - c.epg.getCreated().getTime() <= 300000) {
							updateShortEPG(c.epg);
						} else {
							new Thread(new FetchShortEpgRunnable(ChannelsNewActivity4.this,
									"" + c.channelId(), c)).start();
						}
					} else {
						new Thread(new FetchShortEpgRunnable(ChannelsNewActivity4.this,
								"" + c.channelId(), c)).start();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Queues the first load: the genre list and the first category's channels.
		downloadMovieList(null, 0, 1);
		destroying = false;

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Whenever the status or navigation bar becomes visible, hideActionBar runs 2
				// seconds later.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hideActionBar();
						}
					}, 2000);
				}
			}
		});

		// Guide rows are plain strings; updateShortEPG and updateShortEPG2 replace them.
		epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item10);
		shortEPG.setAdapter(epgAdapter);
		shortEPG.setFocusable(false);

	}

	/**
	 * Options for a long-pressed channel: add it to or remove it from favourites, depending on
	 * whether the favourites view is open, or open its TV guide. The dialog can only be left
	 * through its buttons, and each button clears onLongClick so grid clicks work again.
	 */
	private void showTVOptionDialog(final Channel curCh) {
		try {

			final Dialog seriesEpDialog = new Dialog(ChannelsNewActivity4.this);

			LayoutInflater inflater = getLayoutInflater();
			View seriesEpisodesView = inflater.inflate(R.layout.custom_tv_dialog, null);

			Button moviesButton = (Button) seriesEpisodesView.findViewById(R.id.movies_button);
			Button seriesButton = (Button) seriesEpisodesView.findViewById(R.id.series_button);
			Button cancelButtonBtn = (Button) seriesEpisodesView.findViewById(R.id.cancel_button);

			if (favoriteClicked) {
				moviesButton.setText("Remove From Favourites");
			} else {
				moviesButton.setText("Add To Favourites");
			}

			seriesEpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			seriesEpDialog.setContentView(seriesEpisodesView);
			seriesEpDialog.setCancelable(false);

			try {
				seriesEpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// close dialog button event
			cancelButtonBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onLongClick = false;
					if (seriesEpDialog.isShowing()) {
						if (seriesEpDialog != null) {
							seriesEpDialog.dismiss();
						}
					}
				}
			});

			// add or remove the channel from favourites
			moviesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Censored channels are refused for favourites.
					if (curCh.isCensored()) {
						onLongClick = false;
						Toast.makeText(ChannelsNewActivity4.this, "Cannot add lock channel to favorites.", Toast.LENGTH_SHORT).show();
						if (seriesEpDialog.isShowing()) {
							if (seriesEpDialog != null) {
								seriesEpDialog.dismiss();
							}
						}
						return;
					}
					selectedChannelNumber = String.valueOf(curCh.channelId());
					if (favoriteClicked) {
						// The remaining ids are joined with commas and the trailing comma cut: ids
						// 12 and 40 give "12,40," and then "12,40"; with none left an empty string
						// is sent. AsyncTask's default serial executor runs the send before the
						// refetch, so the grid shows the updated list.
						fav.removeChannel(selectedChannelNumber);
						String delChannels = "";
						Iterator<String> it = fav.allChannels().iterator();
						while (it.hasNext()) {
							delChannels = delChannels + it.next() + ",";
						}
						if (delChannels.isEmpty()) {
							new sendFavChannelsInfoTask().execute("");
							new getAllFavChannelsTask().execute();
						} else {
							Log.d(TAG, "onClick: " + delChannels.substring(0, delChannels.length() - 1));
							new sendFavChannelsInfoTask().execute(delChannels.substring(0, delChannels.length() - 1));
							new getAllFavChannelsTask().execute();
						}
						onLongClick = false;
					} else {
						// The id is checked against the local favourites; adding joins all ids the
						// same way, and the joined string is never empty here because the new id
						// was just added.
						if (fav.allChannels().contains(selectedChannelNumber)) {
							Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
						} else {
							fav.addChannel(selectedChannelNumber);
							String addedChannels = "";
							Iterator<String> it = fav.allChannels().iterator();
							while (it.hasNext()) {
								addedChannels = addedChannels + it.next() + ",";
							}
							Log.d(TAG, "onClick: " + addedChannels.substring(0, addedChannels.length() - 1));
							new sendFavChannelsInfoTask().execute(addedChannels.substring(0, addedChannels.length() - 1));
							Toast.makeText(getBaseContext(), "Channel Added to Favourites.", Toast.LENGTH_LONG).show();
						}
						onLongClick = false;
					}
					if (seriesEpDialog.isShowing()) {
						if (seriesEpDialog != null) {
							seriesEpDialog.dismiss();
						}
					}
				}
			});

			// open the TV guide for the channel
			seriesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						onLongClick = false;
						if (curCh != null) {
							Toast.makeText(ChannelsNewActivity4.this, "" + curCh.channelName(), Toast.LENGTH_SHORT).show();
							// Playback stops before the guide opens; onActivityResult restarts
							// playingChannel when the guide returns.
							videoView.stopPlayback();
							Intent i = new Intent(ChannelsNewActivity4.this, TvGuideActivity.class);
							i.putExtra("currentChannelObj", curCh);
							startActivityForResult(i, TV_GUIDE_ACTIVITY);
						}
						if (seriesEpDialog.isShowing() && seriesEpDialog != null) {
							seriesEpDialog.dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			seriesEpDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only tablets, as set by the isTablet resource, hide the bar through HomeActivity.
	 */
	private void hideActionBar() {
		if (tabletSize) {
			HomeActivity.hideActionBar(this);
		}
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return ni != null && ni.isConnected();
	}

	/**
	 * Stretches the preview over the whole screen, gives it focus for the D-pad, shows the channel
	 * info overlay for 5 seconds, and may queue the next page.
	 */
	void enterFullscreen() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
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

		// The overlay timer checks every second and hides the overlay 5 seconds after lastShowing;
		// if the overlay is already up only that time is moved on.
		if (channelInfo.getVisibility() == View.VISIBLE) {
			lastShowing = SystemClock.uptimeMillis();
		} else {
			dismissChannelInfoLayout = false;
			new Handler().postDelayed(channelInfoTimer, 1000);
			lastShowing = SystemClock.uptimeMillis();
			channelInfo.setVisibility(View.VISIBLE);
		}
		try {

			// selPos is the 1-based position of the playing channel and selVal five pages. With 14
			// items per page selVal is 70; playing index 69 gives selPos 70 and remainder 0, so if
			// exactly 70 are loaded and the total is larger, chunk 70 / 14 = 5 is requested as
			// pages 5 to 6.
			selPos = playingChannelIndex + 1;

			if (listItemsPosition != 1) {
				selVal = currentCategory.getMaxPageItems() * 5;
				selModResult = selPos % selVal;
				Log.d(TAG, "on full screen: " + selPos + " " + selVal + " " + selModResult);

				if (currentChannels.size() < currentCategory.getTotalItems() &&
						playingChannelIndex + 1 == currentChannels.size()
						&& selModResult == 0) {
					Log.d(TAG, "enterFullscreen: LOAD NEW CHUNK...");

					int chunk = selPos / currentCategory.getMaxPageItems();
					downloadMovieList(currentCategory, chunk, chunk + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		hideActionBar();
	}

	/**
	 * Shrinks the video back to the preview slot for the screen density, hides the overlay and
	 * fullscreen controls, and hands focus back to the grid.
	 */
	void exitFullscreen() {

		// Puts the grid selection on the playing channel, so next/previous moves made in
		// fullscreen show on return, unless goTofullScreenByKeyPad is set; the flag is then
		// cleared.
		if (!goTofullScreenByKeyPad) {
			try {
				if (playingChannelIndex < currentChannels.size()) {
					chanList.setSelection(playingChannelIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		goTofullScreenByKeyPad = false;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (metrics.densityDpi == 420) {

			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (165 * metrics.density);
			lp2.height = (int) (93 * metrics.density);
			lp2.leftMargin = (int) (510 * metrics.density);
			lp2.topMargin = (int) (40 * metrics.density);
			videoView.setLayoutParams(lp2);
		} else if (metrics.densityDpi == 560) {
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (210 * metrics.density);
			lp2.height = (int) (118 * metrics.density);
			lp2.leftMargin = (int) (580 * metrics.density);
			lp2.topMargin = (int) (30 * metrics.density);
			videoView.setLayoutParams(lp2);
		} else if (metrics.densityDpi == 640) {
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (165 * metrics.density);
			lp2.height = (int) (93 * metrics.density);
			lp2.leftMargin = (int) (520 * metrics.density);
			lp2.topMargin = (int) (30 * metrics.density);
			videoView.setLayoutParams(lp2);
		} else {
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			lp2.width = (int) (150 * metrics.density);
			lp2.height = (int) (85 * metrics.density);
			lp2.leftMargin = (int) (440 * metrics.density);
			lp2.topMargin = (int) (30 * metrics.density);
			videoView.setLayoutParams(lp2);

		}
		channelInfo.setVisibility(View.GONE);
		videoView.clearFocus();
		videoView.setFocusable(false);
		isFullscreen = false;
		chanList.requestFocus();
		hideActionBar();

		if (next != null && prev != null && backArrowLayout != null) {
			next.setVisibility(View.GONE);
			prev.setVisibility(View.GONE);
			backArrowLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a channel. Links needing a temporary URL are resolved on a thread and finished by
	 * asyncTune; others play here with fixed User-Agent headers, then the overlay, guide and play
	 * log are updated. A null channel only clears playInFullscreen.
	 */
	void playChannel(final Channel ch) {

		if (ch != null) {
			// Drops any pending replay and the error flag so the new stream starts clean;
			// requestedChannel lets the tune thread tell whether its result is still wanted.
			reconnectHandler.removeCallbacks(replayRunnable);
			isErrorOccured = false;
			replayOnResume = false;
			requestedChannel = ch;

			String streamUrl = ch.streamUrl();

			int sp = streamUrl.indexOf(" ");
			if (sp > 0) {
				streamUrl = streamUrl.substring(sp + 1);
			}

			// Returns before the end of this method, so playInFullscreen is left for asyncTune to
			// use and clear, and playingChannel changes only once the tune finishes without error.
			if (ch.useTmpLink()) {
				Log.d("Bala", "Use temp link ");
				new Thread(new AsyncTuneRunnable(this, streamUrl, ch)).start();
				return;
			}

			if (videoView.isPlaying()) {
				videoView.stopPlayback();
			}
			Map<String, String> headers = new HashMap<String, String>();

			headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
			headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

			videoView.setVideoURI(Uri.parse(streamUrl), headers);

			videoView.start();
			Log.d("Bala", "ijkVideoView Actually Starts ");

			playingChannel = ch;
			currentChannelText.setText(playingChannel.channelNumber() + ": " + playingChannel.channelName());
			channelFullText.setText(playingChannel.channelName());

			try {
				if (ch.logoUrl().isEmpty()) {
					Picasso.with(ChannelsNewActivity4.this).load(R.drawable.placefinal2).into(channelFullLogo);
				} else {
					Picasso.with(ChannelsNewActivity4.this).load(ch.logoUrl())
							.placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			channelFullNumber.setText(ch.channelNumber());
			if (playInFullscreen) {
				enterFullscreen();
			}
			Log.d("Bala", "at the end of play channel ");

			// A guide younger than 5 minutes is drawn at once; an older or missing guide is
			// fetched.
			if (ch.epg != null) {
				if (System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000) {
					updateShortEPG2(ch.epg);
				} else {
					new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity4.this,
							"" + ch.channelId(), ch)).start();
				}
			} else {
				new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity4.this,
						"" + ch.channelId(), ch)).start();
			}

			try {
				new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reset after each direct play or null channel, so the flag only applies to the play it
		// was set for.
		playInFullscreen = false;
	}

	/**
	 * Moves to the next row of currentChannels and plays it; at the end of the loaded list it
	 * replays the current channel. In a category it also requests the next page when the move
	 * lands on the last loaded row and the server has more.
	 */
	void playNextChannel() {
		try {
			if (favoriteClicked) {
				if (playingChannelIndex + 1 < currentChannels.size()) {
					playingChannelIndex++;
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			} else {
				if (playingChannelIndex + 1 < currentChannels.size()) {
					playingChannelIndex++;
					Log.d(TAG, "playNextChannel: " + playingChannelIndex + " " + currentCategory.getMaxPageItems());
					Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentChannels.size() + " " + currentCategory.getTotalItems());
					// With 14 per page, 28 loaded and 100 in total, moving to index 27 makes 27 +
					// 1 equal 28, so chunk 28 / 14 = 2 is requested as pages 2 to 3 while channel
					// 27 plays.
					if (currentChannels.size() < currentCategory.getTotalItems() &&
							playingChannelIndex + 1 == currentChannels.size()) {
						int nextPosition = playingChannelIndex + 1;
						Log.d(TAG, "playNextChannel: load data..... " + nextPosition + " " + currentCategory.getMaxPageItems());
						int chunk = nextPosition / currentCategory.getMaxPageItems();
						downloadMovieList(currentCategory, chunk, chunk + 1);
					}
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			}

			// In fullscreen each move shows the channel info overlay for 5 seconds, or extends it
			// if already shown.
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
	 * Moves to the previous row and plays it; at index 0, or -1 before any click, the current
	 * channel is replayed. Favourites and categories behave the same.
	 */
	void playPrevChannel() {
		try {
			if (favoriteClicked) {
				if (playingChannelIndex - 1 >= 0) {
					playingChannelIndex--;
					videoView.stopPlayback();
					playChannel(currentChannels.get(playingChannelIndex));
				} else {
					playChannel(playingChannel);
				}
			} else {
				if (playingChannelIndex - 1 >= 0) {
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
	 * The first program is treated as the current one. For the playing channel, an empty list
	 * clears the fullscreen text. An empty list returns null. An exception returns "".
	 */
	String updateShortEPG(ChannelEPG epg) {
		try {
			Vector<ChannelEPG.Program> progs = epg.getPrograms();
			int i = 0;
			String currentProgram = null;
			epgAdapter.clear();
			for (ChannelEPG.Program p : progs) {
				epgAdapter.add(p.t_time + " - " + p.name);
				i++;
				if (i == 1) {
					currentProgram = p.name;
				}
			}
			epgAdapter.notifyDataSetChanged();
			shortEPG.invalidate();

			// The fullscreen programme line changes only when the guide belongs to the playing
			// channel, so browsing other channels leaves it alone.
			if (playingChannel != null && epg == playingChannel.epg) {
				if (channelFullProgram != null && currentProgram != null) {
					channelFullProgram.setText(currentProgram);
				} else {
					channelFullProgram.setText("");
				}
			}

			return currentProgram;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Like updateShortEPG but for the playing channel: besides the guide list it always rewrites
	 * the fullscreen programme line and the preview's programme and description lines from the
	 * first entry, blanking them for an empty guide. Returns the first name, null for an empty
	 * guide, or "" if drawing threw.
	 */
	String updateShortEPG2(ChannelEPG epg) {
		try {
			Vector<ChannelEPG.Program> progs = epg.getPrograms();
			int i = 0;
			String currentProgram = null;
			String currentDesc = null;
			epgAdapter.clear();
			for (ChannelEPG.Program p : progs) {
				epgAdapter.add(p.t_time + " - " + p.name);
				i++;
				if (i == 1) {
					currentProgram = p.name;
					currentDesc = p.descr;
				}
			}
			epgAdapter.notifyDataSetChanged();
			shortEPG.invalidate();

			if (channelFullProgram != null && currentProgram != null) {
				channelFullProgram.setText(currentProgram);
			} else {
				channelFullProgram.setText("");
			}

			if (currentChannelProgram != null && currentProgram != null) {
				currentChannelProgram.setText(currentProgram);
			} else {
				currentChannelProgram.setText("");
			}

			if (currentChannelDesc != null && currentDesc != null) {
				currentChannelDesc.setText(currentDesc);
			} else {
				currentChannelDesc.setText("");
			}

			return currentProgram;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Snapped display size from onCreate; static, so it holds the value measured by the last
	 * instance created.
	 */
	public static int getScreenWidth() {
		return displayWidth;
	}

	public static int getScreenHeight() {
		return displayHeight;
	}

	/**
	 * Returning from the servers screen reloads genres only if none are loaded; returning from the
	 * guide restarts the channel that was stopped to open it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
		if (requestCode == SERVERS_SUB_ACTIVITY) {
			if (ChannelManager.getCategories().isEmpty()) {
				downloadMovieList(null, 0, 1);
			}
		} else if (requestCode == TV_GUIDE_ACTIVITY) {
			playChannel(playingChannel);
		}
	}

	/**
	 * Static flags, shared by every instance; setting the connecting state always clears
	 * isConnectRead.
	 */
	public void setConnecting(boolean val) {
		isConnecting = val;
		isConnectRead = false;
	}

	long lastShowing;

	boolean dismissChannelInfoLayout;

	/**
	 * Hides the overlay once 5 seconds have passed since lastShowing and stops; until then it
	 * checks again each second, unless dismissChannelInfoLayout is already set.
	 */
	Runnable channelInfoTimer = new Runnable() {
		@Override
		public void run() {

			try {
				if (SystemClock.uptimeMillis() - lastShowing > 5000) {
					dismissChannelInfoLayout = true;
					if (channelInfo != null) {
						channelInfo.setVisibility(View.GONE);
					}
				} else if (!dismissChannelInfoLayout) {
					new Handler().postDelayed(channelInfoTimer, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * In fullscreen D-pad up plays the next channel and down the previous; these keys still go on
	 * to the default handling. Back leaves fullscreen; Menu leaves fullscreen or, in the grid,
	 * opens the guide for the selected channel. Search is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

			playNextChannel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {

			playPrevChannel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

		}
		// Only Back in fullscreen is consumed here; Back in the grid falls through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && isFullscreen
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			exitFullscreen();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (isFullscreen) {
				exitFullscreen();
			} else {
				Intent i = new Intent(this, TvGuideActivity.class);
				i.putExtra("currentChannelObj", selectedChannel);
				startActivityForResult(i, TV_GUIDE_ACTIVITY);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Queues a page request unless an equal one is already queued, then tries to start the queue;
	 * while a request runs this only adds to the queue.
	 */
	public void downloadMovieList(Category cat, int start, int end) {

		DownloadItem dl = new DownloadItem(cat, start, end);

		boolean found = false;
		for (DownloadItem d : downloads) {
			if (d.equals(dl)) {
				found = true;
				Log.d("downloads", "found same download item " + start + " "
						+ end);
				break;
			}
		}
		if (!found) {
			downloads.add(dl);
		}
		Log.d(TAG, "downloadMovieList: called");
		dequeueDownload();
	}

	/**
	 * FIFO of page requests; the head is the running one and stays in the list until
	 * onMovieListDownloaded removes it.
	 */
	List<DownloadItem> downloads = new ArrayList<DownloadItem>();

	/**
	 * Starts the head request when none is running, without removing it; onMovieListDownloaded
	 * removes it and calls back here. Any earlier task gets Cancel, which only stops further genre
	 * retries.
	 */
	void dequeueDownload() {
		if (!downloads.isEmpty() && !gettingMovieList) {
			DownloadItem task = downloads.get(0);
			gettingMovieList = true;
			if (currentDownloadTask != null) {
				currentDownloadTask.Cancel();
			}
			Log.d(TAG, "dequeueDownload: ");
			currentDownloadTask = new DownloadMovieList(this, task.cat,
					task.start, task.end);
			currentDownloadTask.execute();
		}
	}

	/**
	 * destroying stops the guide timer and late download callbacks; the running task is cancelled
	 * and playback stopped before the activity goes.
	 */
	@Override
	public void onDestroy() {
		destroying = true;
		timerHandler.removeCallbacks(timerNumber);
		if (currentDownloadTask != null) {
			currentDownloadTask.cancel(true);
		}
		currentDownloadTask = null;
		if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
			currentDownloadThread.stop();
		}
		currentDownloadThread = null;

		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	/**
	 * Completion callback for each queued request. It creates the grid adapter on first data or
	 * refreshes it, removes the finished head, clears gettingMovieList and starts the next
	 * request. If the last StalkerProtocol call failed it shows an error dialog whose dismissal
	 * closes the activity.
	 */
	public void onMovieListDownloaded(Category cat) {

		if (destroying) {
			return;
		}
		try {
			Log.d(TAG, "onMovieListDownloaded:");
			if (adapter == null) {
				Log.d(TAG, "onMovieListDownloaded: if");
				// A genre load reports cat as null, which here means the first category.
				if (cat == null && !ChannelManager.getCategories().isEmpty()) {
					cat = ChannelManager.getCategories().get(0);
				}
				if (cat != null) {
					Log.d(TAG, "onMovieListDownloaded: comes in else "
							+ cat.getChannels().size());
					adapter = new MovieAdapter(this);
					adapter.setCategory(cat);
					chanList.setAdapter(adapter);
				}
			} else {
				Log.d(TAG, "onMovieListDownloaded: else");
				adapter.notifyDataSetChanged();
				// Below API 19 the adapter is set again and the selection restored to the last row
				// getItemId saw, keeping the grid's place; newer levels only redraw.
				if (Build.VERSION.SDK_INT < 19) {
					int s = adapter.getLastId();
					chanList.setAdapter(adapter);
					chanList.setSelection(s);
				} else {
					chanList.invalidate();
				}
			}

			// Runs before the error checks, so the queue keeps moving even when an error dialog is
			// shown; removing the head is what lets dequeueDownload start the next item.
			downloads.remove(0);
			gettingMovieList = false;
			dequeueDownload();
			if (StalkerProtocol.getLastError() != 0) {
				// Only one error dialog at a time; further failures while it is up are ignored.
				if (errorDialog != null && errorDialog.isShowing()) {
					return;
				}
				// A stalkerProtocolStatus of 1 selects the account message, any other value the
				// connection message. Both close the activity when dismissed, including through
				// the OK button.
				if (Constants.stalkerProtocolStatus == 1) {
					errorDialog = new AlertDialog.Builder(this).create();
					errorDialog.setTitle("Account Expired");

					errorDialog
							.setMessage("Please contact your provider.\nOR \nExit dialog and go to "
									+ "servers option. and connect to your server again.");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.cancel();
								}
							});

					errorDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									ChannelsNewActivity4.this.finish();
								}
							});

					try {
						errorDialog.show();
					} catch (Exception e) {
					}
				} else {
					errorDialog = new AlertDialog.Builder(this).create();
					errorDialog.setTitle("Error ");

					errorDialog
							.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to "
									+ "servers option. and connect to your server again.");
					errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.cancel();
								}
							});
					errorDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									ChannelsNewActivity4.this.finish();
								}
							});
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

	/**
	 * Called on the UI thread through publishProgress. The first call fills the category list and
	 * focuses its first row; later calls create or refresh the channel grid for cat, or for the
	 * first category when cat is null.
	 */
	public void onMoviesListUpdate(Category cat) {
		if (catsListEmpty) {
			Log.d(TAG, "onMoviesListUpdate: called if ");
			catsList.setAdapter(new ChannelCustomArrayAdapter5(this, ChannelManager.getCategoriesString()));
			catsList.invalidate();
			catsListEmpty = false;
			catsList.requestFocus();
			catsList.setSelection(0);
		} else {
			Log.d(TAG, "onMoviesListUpdate: called else");

			if (cat == null) {
				Log.d(TAG, "onMoviesListUpdate: cat is null");
				cat = ChannelManager.getCategories().get(0);
			}

			if (adapter == null && cat != null) {
				adapter = new MovieAdapter(this);
				adapter.setCategory(cat);
				chanList.setAdapter(adapter);
				chanList.invalidate();
			} else {
				// The grid is refreshed only while a download is in progress.
				if (adapter != null && gettingMovieList) {
					adapter.notifyDataSetChanged();
					if (Build.VERSION.SDK_INT < 19) {
						int s = adapter.getLastId();
						chanList.setAdapter(adapter);
						chanList.setSelection(s);
					} else {
						chanList.invalidate();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Playback is stopped whenever the activity leaves the foreground. Returning restarts it
		// only if a replay came due while away.
		super.onPause();
		paused = true;
		try {

			if (videoView != null) {
				videoView.stopPlayback();
			}

		} catch (Exception ex) {
			Log.d("Bala", "Exception of ChannelList bsmart");
		}

		Log.d("Bala", "onPause of ChannelList bsmart");
	}

	/**
	 * Counterpart of onPause: a replay that came due while paused runs now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (replayOnResume) {
			replayOnResume = false;
			playChannel(playingChannel);
		}
	}

	public boolean isGettingMovieList() {
		return gettingMovieList;
	}

	/**
	 * Finishes a temporary-link tune on the UI thread. It repeats the direct path of playChannel:
	 * stop the old stream, play with the same headers, update the overlay and guide, send the play
	 * log, and clear playInFullscreen.
	 */
	public void asyncTune(Channel ch, String streamUrl) {

		// A non-zero error from resolving the URL stops here, and the old stream keeps playing.
		int lastErr = StalkerProtocol.getLastError();
		if (lastErr != 0) {
			playInFullscreen = false;
			return;
		}
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent",
				"Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
		headers.put("X-User-Agent", "Model: MAG250; Link: Ethernet");

		videoView.setVideoURI(Uri.parse(streamUrl), headers);
		videoView.start();

		playingChannel = ch;
		currentChannelText.setText(ch.channelNumber() + ": " + ch.channelName());
		channelFullText.setText(ch.channelName());

		try {
			if (ch.logoUrl().isEmpty()) {
				Picasso.with(ChannelsNewActivity4.this).load(R.drawable.placefinal2).into(channelFullLogo);
			} else {
				Picasso.with(ChannelsNewActivity4.this).load(ch.logoUrl())
						.placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelFullLogo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		channelFullNumber.setText(ch.channelNumber());
		if (playInFullscreen) {
			enterFullscreen();
		}
		if (ch.epg != null) {
			if (System.currentTimeMillis() - ch.epg.getCreated().getTime() <= 300000) {
				updateShortEPG2(ch.epg);
			} else {
				new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity4.this,
						"" + ch.channelId(), ch)).start();
			}
		} else {
			new Thread(new FetchShortEpgRunnable2(ChannelsNewActivity4.this,
					"" + ch.channelId(), ch)).start();
		}
		try {
			new setLogPlayTask().execute(ch.channelId(), ch.getChannelLinkId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		playInFullscreen = false;
	}

	public static ChannelsNewActivity4 getInstance() {
		return currentInstance;
	}

	public Channel getPlayingChannel() {
		return playingChannel;
	}

	public Channel getSelectedChannel() {
		return selectedChannel;
	}

	/**
	 * Cancelling leaves the channel unplayed and changes nothing else.
	 */
	@Override
	public void onCancelPin() {
	}

	/**
	 * A PIN equal to the parent password, ignoring case, plays the channel chosen before the
	 * dialog and turns the PIN check off until another category is clicked. A wrong PIN does
	 * nothing.
	 */
	@Override
	public void onApplyPin(String pin) {
		try {
			if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
				Channel clickedChannel = currentChannels.get(clickedChannelIndex);
				authenticateAdult = false;
				playChannel(clickedChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
