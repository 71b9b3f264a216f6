/*
 * Shows a screen of video-on-demand categories and, beside it, the movies of the chosen category,
 * loading both from the server page by page through StalkerProtocol. Each fetch is a DownloadItem
 * in the downloads queue. downloadMovieList adds an item unless an equal one is already queued.
 * dequeueDownload starts a DownloadMovieList task for the head item only while gettingMovieList is
 * false. onMovieListDownloaded then removes the head, clears the flag and starts the next item, so
 * items run one after another. MovieAdapter queues missing pages as rows are drawn, and typed
 * searches reuse the single movieSearchList category.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MoviesActivity extends Activity implements PinListener,
		SeriesListener, SearchView.OnQueryTextListener, SearchMovieListener {

	MovieAdapter adapter;
	ListView catsList;
	ListView chanList;
	Utils checkUtils;
	/**
	 * Pattern used by getPublishDay both to format today and to parse the dates it compares.
	 */
	public static final String DATE_FORMAT = "d/M/yyyy";

	Thread currentDownloadThread;
	DownloadMovieList currentDownloadTask;
	ImageView  vod_logo;
	TextView  vod_name;
	VodChannel waitSeriesChannel;
	VodChannel waitPinChannel;
	AsyncTuneRunnable asyncTuneThread;
	/**
	 * Set in dequeueDownload before a task starts and cleared only in onMovieListDownloaded, so it
	 * blocks dequeueDownload while the head item is still running.
	 */
	boolean gettingMovieList;
	/**
	 * Set at the start of onDestroy so that a late onMovieListDownloaded returns early and the
	 * timer stops rescheduling itself.
	 */
	boolean destroying;
	public static boolean ifChildEpisode = false;
	public static String childEpisodeNum = "";
	VodCategory lastCat;
	int lastIdx;
	/**
	 * Position of the last clicked category, passed to the detail screens as "catIndex".
	 */
	int indexIs;
	private SearchView searchView;
	// this is the last expanded group position
	private int lastExpandedPosition = -1;
	final String TAG = "MoviesActivity";
	List<String> seriesListIs = new ArrayList<String>();
	/**
	 * Query read by the background task when it runs. onMainSearch stores it with spaces replaced
	 * by "%20". A finished search compares its query against this value to discard results from an
	 * older query.
	 */
	String searchedMovie = null;
	/**
	 * Section passed to pickVod; it is only used when searchedMovie is null.
	 */
	String abcMovie = null;
	/**
	 * One category object reused for every search. Its monitor guards its channel list, which the
	 * background task fills while the UI thread reads it.
	 */
	VodCategory movieSearchList = new VodCategory();

	/**
	 * Queue entry describing one fetch: the category (null means the category list plus a first
	 * page) and the start and end page numbers.
	 */
	class DownloadItem {
		public VodCategory cat;
		public int start;
		public int end;

		public DownloadItem(VodCategory c, int s, int e) {
			cat = c;
			start = s;
			end = e;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DownloadItem) {
				DownloadItem other = (DownloadItem) obj;
				if (other.cat == null && cat == null)
					return true;
				if (other.cat != null && cat != null) {
					if (other.cat.isSearch() != cat.isSearch())
						return false;
					if (other.cat.getId().equalsIgnoreCase(cat.getId())
							&& other.start == start && other.end == end)
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * FIFO download queue. Index 0 is the item currently running; it stays in the list until
	 * onMovieListDownloaded removes it.
	 */
	List<DownloadItem> downloads = new ArrayList<DownloadItem>();

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		setContentView(R.layout.activity_movies);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		checkUtils = new Utils();

		indexIs = 0;

		// Shared ChannelManager, VodCategory and VodChannel state is cleared before the first
		// download, so the lists shown come only from this screen's requests.
		ChannelManager.movieList.clear();
		ChannelManager.vodCategories.clear();
		VodCategory.clear();
		VodChannel.clear();

		searchView = (SearchView) findViewById(R.id.searchView1);
		setupSearchView();

		vod_name = (TextView) findViewById(R.id.vod_name);
		vod_logo = (ImageView) findViewById(R.id.vod_logo);
		catsList = (ListView) findViewById(R.id.cat_list);
		chanList = (ListView) findViewById(R.id.vod_chan_list);
		catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
		        // Category rows cannot be used until onMoviesListUpdate has installed the category
		        // adapter.
		        if (catsListEmpty)
		            return;


				indexIs = pos;
				VodCategory vodCat = ChannelManager.getVodCategories().get(pos);

				// Categories with censored set to 0 open directly; any other value first asks for
				// the parent password in showLockDialog.
				if (vodCat.censored == 0) {

					if (adapter == null) {
						adapter = new MovieAdapter(MoviesActivity.this);
					}

					adapter.setCategory(vodCat);
					// The non-search "*" category keeps its movies in ChannelManager.getMovieList
					// instead of its own channel list. Other categories fetch page 0 when their
					// total is still 0 or fewer than one page is loaded. For example, with
					// maxPageItems 14 and 3 loaded, the call is downloadMovieList(cat, 0, 1).
					if (vodCat.getId().equalsIgnoreCase("*") && !vodCat.isSearch()) {
						if (ChannelManager.getMovieList().size() < vodCat
								.getMaxPageItems()) {
							downloadMovieList(vodCat, 0, 1);
						}
					} else {
						if (vodCat.getTotalItems() == 0
								|| vodCat.getVodChannels().size() < vodCat
										.getMaxPageItems()) {
							downloadMovieList(vodCat, 0, 1);
						}
					}

					adapter.notifyDataSetChanged();
					chanList.setAdapter(adapter);
				} else {

					showLockDialog(vodCat);

				}
			}
		});
		// The movie is looked up in the same source the adapter uses. A position beyond the loaded
		// items gives null, and the click then does nothing.
		chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					if (isNetworkAvailable()) {
						VodCategory cat = adapter.getCategory();
						VodChannel movie = null;
						if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
							if (ChannelManager.getMovieList().size() > position)
								movie = ChannelManager.getMovieList().get(
										position);
						} else {
							if (cat.getVodChannels().size() > position)
								movie = cat.getVodChannels().get(position);
						}

						if (movie != null) {

							ChannelManager.setVodChannel(movie, position);

							// Items with files open MoviesVivaDramaDetailActivity, items with a
							// non-empty series list open MoviesDramaDetailActivity, and all others
							// open MoviesSingleActivity. Only the first branch stores the category
							// in ChannelManager.
							if (movie.getHasFiles() > 0) {

								ChannelManager.setVodCat(cat);

								Intent goIntent = new Intent(
										MoviesActivity.this,
										MoviesVivaDramaDetailActivity.class);

								goIntent.putExtra("mIndex", position);
								goIntent.putExtra("catIndex", indexIs);
								startActivity(goIntent);

							} else if (movie.getSeries() != null
									&& movie.getSeries().size() > 0) {

								// No extras are passed here; this screen can rely only on the
								// movie stored through ChannelManager.setVodChannel above.
								Intent goIntent1 = new Intent(
										MoviesActivity.this,
										MoviesDramaDetailActivity.class);
								
								startActivity(goIntent1);

							} else {

								Intent goIntent2 = new Intent(
										MoviesActivity.this,
										MoviesSingleActivity.class);

								goIntent2.putExtra("mIndex", position);
								goIntent2.putExtra("catIndex", indexIs);

								startActivity(goIntent2);
							}

						}
					} else {
						Toast.makeText(
								MoviesActivity.this,
								"Please make sure that device is properly connected to network.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Any failure while opening a movie is printed and shown to the user as a
					// toast with its message.
					e.printStackTrace();
					Toast.makeText(MoviesActivity.this,
							"e: " + e.getLocalizedMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		if (Build.VERSION.SDK_INT >= 19) {
			// When focus moves over rows, the title and poster are updated. adapter.getItem
			// returns null for a row that is not loaded yet and queues that row's page.
			chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> av, View v,
								int pos, long id) {
							try {
								VodChannel chan = (VodChannel) adapter.getItem(pos);
								if (chan == null)
									return;
								vod_name.setText(chan.channelName());
								try {
									// Picasso loads the poster into vod_logo and shows the
									// placeholder until the image arrives.
									Picasso.with(MoviesActivity.this)
											.load(chan.logoUrl())
											.placeholder(R.drawable.movies_pholder)
											.into(vod_logo);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> av) {
						}
					});
		}

		// A null category fetches the category list and a first page of movies. The category list
		// is installed from that task's progress callback.
		downloadMovieList(null, 0, 1);

		destroying = false;
		// Starts the once-a-second timer, which keeps rescheduling itself until destroying is set.
		new Handler().postDelayed(timer, 1000);
		new Handler().postDelayed(new Runnable() {
			public void run() {
			}
		}, 5000);

		getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(int visibility) {
								// Detect when the status or navigation bar becomes visible
								if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
										|| (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
										}
									}, 2000);
								}
							}
						});
	}

	/**
	 * Asks for the parent password before listing a censored category. A match repeats the same
	 * loading steps as an uncensored click and then closes the dialog. A mismatch shows a toast
	 * and leaves the dialog open. Cancel only closes it.
	 */
	public void showLockDialog(final VodCategory vodCat) {

		try {

			final Dialog parentalDialog = new Dialog(MoviesActivity.this);

			View layout = getLayoutInflater().inflate(R.layout.lock_dialog,
					null);
			final EditText reqET = (EditText) layout
					.findViewById(R.id.lock_et);
			Button okButton = (Button) layout
					.findViewById(R.id.lock_ok_button);
			Button cancelBtn = (Button) layout
					.findViewById(R.id.lock_cancel_button);

			parentalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			parentalDialog.setContentView(layout);

			try {
				parentalDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (reqET.getText().toString().equals("") || reqET.getText().toString().isEmpty()) {

						Toast.makeText(MoviesActivity.this,
								"Field cannot be empty", Toast.LENGTH_SHORT)
								.show();

					} else {
						// compare password here

						String password = StalkerProtocol
								.getParentPassword();

						// This comparison is exact and case-sensitive, while onApplyPin compares
						// ignoring case.
						if (password.equals(reqET.getText().toString())) {

							if (adapter == null) {
								adapter = new MovieAdapter(MoviesActivity.this);
							}

							adapter.setCategory(vodCat);
							if (vodCat.getId().equalsIgnoreCase("*") && !vodCat.isSearch()) {
								if (ChannelManager.getMovieList().size() < vodCat
										.getMaxPageItems()) {
									downloadMovieList(vodCat, 0, 1);
								}
							} else {
								if (vodCat.getTotalItems() == 0
										|| vodCat.getVodChannels().size() < vodCat
												.getMaxPageItems()) {
									downloadMovieList(vodCat, 0, 1);
								}
							}

							adapter.notifyDataSetChanged();
							chanList.setAdapter(adapter);

							if (parentalDialog.isShowing()) {
								parentalDialog.dismiss();
							}

						}

						else {
							Toast.makeText(MoviesActivity.this, "Incorrect Pin",
									Toast.LENGTH_SHORT).show();
						}

					}
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (parentalDialog.isShowing()) {
						parentalDialog.dismiss();
					}
				}
			});

			parentalDialog.show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network, as well as when the active network is not
	 * connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	void showProgress() {
	}

	void hideProgress() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key moves focus to the search box, and the blue keys toggle focus on and off
		// it.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			searchView.requestFocus();
			return true;
		}

		if (keyCode == Constants.blueKeyCode || keyCode == Constants.blueKeyCode2) {

			if (searchView != null) {
				if (searchView.hasFocus())
					searchView.clearFocus();
				else
					searchView.requestFocus();
			}

			return true;
		}

		// Back only sets the cancel flags on the tune and download work and then falls through to
		// super, so the screen still closes. A running request finishes before its loop checks the
		// flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideProgress();
			if (asyncTuneThread != null) {
				asyncTuneThread.Cancel();
				asyncTuneThread = null;
			}

			if (currentDownloadTask != null) {
				currentDownloadTask.Cancel();
				currentDownloadTask = null;
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	private void clearMovieSearchList() {
		// Every access to the search list locks movieSearchList, because DownloadMovieList fills
		// it from a background thread.
		synchronized (movieSearchList) {
			movieSearchList.clearVodChannels();
		}
	}

	/**
	 * A null result is ignored, and censored entries are never added to the search results.
	 */
	private void updateMovieSearchList(Vector<VodChannel> newItems) {
		if (newItems == null)
			return;
		
		synchronized (movieSearchList) {
			for (VodChannel v : newItems) {
				if (v.isCensored() == false)
					movieSearchList.addVodChannel(v);
			}
		}
	}

	/**
	 * Throws if i is outside the loaded search results; callers check sizeMovieSearchList first.
	 */
	private VodChannel getMovieSearchList(int i) {
		synchronized (movieSearchList) {
			return movieSearchList.getVodChannels().get(i);
		}
	}

	private int sizeMovieSearchList() {
		synchronized (movieSearchList) {
			return movieSearchList.getVodChannels().size();
		}
	}

	/**
	 * Framework views inside the SearchView are found by resource name at runtime. The icon and
	 * close-button block is wrapped in try, so if a view is missing it only prints a stack trace
	 * and the rest of the setup still runs.
	 */
	private void setupSearchView() {
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint("Search ....");

		try {
			int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
			ImageView v = (ImageView) searchView.findViewById(searchImgId);
			v.setImageResource(R.drawable.searchicon);
			
			// to hide close/cross button in search view
			int cross_id = getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButton = (ImageView) searchView.findViewById(cross_id);
			// Zero-size layout params together with GONE keep the close button from taking up any
			// space.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
			closeButton.setLayoutParams(layoutParams);
			closeButton.setVisibility(View.GONE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		final View searchPlate = searchView.findViewById(searchPlateId);

		if (searchPlate != null) {
			searchPlate.setBackgroundColor(Color.TRANSPARENT);

		}

		EditText editText = null;

		if (searchPlate != null) {
			int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			editText = (EditText) searchPlate.findViewById(searchTextId);
		}

		if (editText != null) {
			editText.setTextColor(Color.WHITE);
			editText.setHintTextColor(Color.parseColor("#BDBDBD"));

		}

		if (editText != null) {
			try {
				// Sets the text cursor drawable through reflection on TextView's private cursor
				// field; any failure leaves the default cursor.
				Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
				field.setAccessible(true);
				field.set(editText, R.drawable.searchview_cursor_color);
			} catch (Exception ignored) {
			}
		}

		searchView.setOnQueryTextListener(this);

		// When the search box gains focus, its text is selected and the keyboard is shown. When it
		// loses focus, focus goes to the movie list so remote keys keep working.
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {

					if (searchPlate != null) {
						int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
						EditText text = (EditText) searchPlate
								.findViewById(searchTextId);
						if (text != null)
							text.selectAll();
					}

					// force the keyboard to show
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(v.findFocus(), 0);
					}

				} else {
					try {
						chanList.requestFocus();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Runs a search on every change of the text. The local abcMovie shadows the field, so null is
	 * always passed. Exceptions are printed and dropped. Returning false lets the SearchView apply
	 * its default handling.
	 */
	@Override
	public boolean onQueryTextChange(String query) {

		try {
			String abcMovie = null;

			onMainSearch(query, abcMovie);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// An empty submission is left to the SearchView. Otherwise the keyboard is hidden, and
		// clearing focus sends focus to the movie list through the focus listener.
		if (query.isEmpty())
			return false;

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}

			searchChannel(query);
			searchView.clearFocus();
		} catch (Exception e) {
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the player, started with openPlayer's request code, are only logged.
		Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);

		hideProgress();
	}

	/**
	 * Callers can ask for the same page many times; for example, every "Loading..." row of page 2
	 * asks for (cat, 2, 3). Only the first request is queued. dequeueDownload is called in every
	 * case, so an idle queue starts at once.
	 */
	public void downloadMovieList(VodCategory cat, int start, int end) {
		DownloadItem newitem = new DownloadItem(cat, start, end);
		boolean found = false;

		for (DownloadItem d : downloads) {
			if (d.equals(newitem)) {
				found = true;
				Log.d("downloads", "found same download item " + start + " "
						+ end);
				break;
			}
		}

		if (!found) {
			downloads.add(newitem);
		}

		dequeueDownload();
	}

	/**
	 * The head item is left in the queue while it runs; onMovieListDownloaded removes it. Any
	 * previous task only gets its cancel flag set.
	 */
	void dequeueDownload() {
		if (downloads.isEmpty() || gettingMovieList)
			return;

		DownloadItem item = downloads.get(0);
		gettingMovieList = true;

		if (currentDownloadTask != null)
			currentDownloadTask.Cancel();

		currentDownloadTask = new DownloadMovieList(this, item.cat, item.start,
				item.end);
		currentDownloadTask.execute();
		showProgress();
	}

	@Override
	public void onDestroy() {
		destroying = true;

		// AsyncTask.cancel(true) interrupts the worker and prevents onPostExecute, so no list
		// update reaches the destroyed screen.
		if (currentDownloadTask != null) {
			currentDownloadTask.cancel(true);
		}
		currentDownloadTask = null;

		if (currentDownloadThread != null && currentDownloadThread.isAlive()) {
			currentDownloadThread.stop();
		}
		currentDownloadThread = null;

		super.onDestroy();
	}

	/**
	 * Background fetch for one DownloadItem. doInBackground runs on a worker thread.
	 * onProgressUpdate and onPostExecute run on the UI thread, and onPostExecute hands the
	 * category back to onMovieListDownloaded to advance the queue.
	 */
	class DownloadMovieList extends AsyncTask<String, String, String> {

		MoviesActivity context;
		int start;
		int end;
		VodCategory cat;
		volatile boolean canceled;

		public DownloadMovieList(MoviesActivity context, VodCategory cat,
				int start, int end) {
			this.context = context;
			this.start = start;
			this.end = end;
			this.cat = cat;
		}

		/**
		 * Signs in again when there is no token or a retry is needed. A profile status of 2 with
		 * stored credentials tries doAuth and then reads the profiles again. Any non-zero status
		 * ends the task, and onPostExecute still runs. The search, pick, category-list or page
		 * request follows. Only a 403 on the category list loops, at most three times: cent goes 1
		 * and 2 to retry, and the third 403 makes it 3 and stops.
		 */
		protected String doInBackground(String... args) {

			context.gettingMovieList = true;

			int cent = 0;
			boolean needRetry = false;

			do {

				// authenticate again when there is no token or the last request was refused
				if (needRetry || StalkerThread.getAuth() == null) {

					String auth = StalkerProtocol.getBearer(
							StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);
					int status = StalkerProtocol.getProfiles(
							StalkerThread.getMac(), StalkerThread.getHost(),
							auth, context);

					if (status == 2
							&& StalkerThread.getActiveServer().isCredetialUsed()) {

						if (StalkerProtocol.doAuth(StalkerThread.getMac(),
								StalkerThread.getHost(), auth, StalkerThread
										.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword()))
							status = StalkerProtocol.getProfiles(
									StalkerThread.getMac(),
									StalkerThread.getHost(), auth, context);
						else
							return null;

					}
					if (status != 0)
						return null;

				}

				if (cat != null && cat.isSearch()
						&& context.searchedMovie != null) {
					String query = context.searchedMovie;
					Vector<VodChannel> lst = StalkerProtocol.searchVod(
							StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cat, end,
							query);
					// Results are kept only if the query has not changed while the request ran.
					// Otherwise a slower, older search would add its items to the newer list.
					synchronized (context.movieSearchList) {
						if (query.equals(context.searchedMovie))
							context.updateMovieSearchList(lst);
					}
					return null;
				}

				if (cat != null && cat.isSearch()
						&& context.abcMovie != null) {
					Vector<VodChannel> lst = StalkerProtocol.pickVod(
							StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cat, end,
							context.abcMovie);
					context.updateMovieSearchList(lst);
					return null;
				}

				if (cat == null) {
					Vector<VodCategory> cats = StalkerProtocol
							.getVodCategory(StalkerThread.getMac(),
									StalkerThread.getHost(),
									StalkerThread.getAuth());
					if (StalkerProtocol.getLastError() == 403 && ++cent < 3)
						needRetry = true;
					else
						needRetry = false;
					// An empty category list publishes no progress, so the category list stays
					// empty and category clicks stay ignored.
					if (!cats.isEmpty()) {
						ChannelManager.updateSimpleVodCategories(cats, MoviesActivity.this);

						// Triggers onProgressUpdate, which installs the category list on the UI
						// thread while movies are still loading.
						publishProgress(args);

						// The break limits this to the first category's page.
						for (VodCategory c : cats) {
							List<VodChannel> lst = StalkerProtocol
									.getMoviesOfCat(StalkerThread.getMac(),
											StalkerThread.getHost(),
											StalkerThread.getAuth(), c, start,
											end);
							ChannelManager.updateMovieList(lst);
							break;
						}
					}
				} else {
					List<VodChannel> lst = StalkerProtocol.getMoviesOfCat(
							StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cat, start, end);
					ChannelManager.updateMovieList(lst);
				}

			} while (needRetry && !canceled);

			return null;
		}

		@Override
		protected final void onProgressUpdate(String... a) {

			MoviesActivity.this.onMoviesListUpdate(this.cat);

		}

		@Override
		protected final void onPostExecute(String a) {

			// Runs even after a failed sign-in or a canceled retry loop, so the queue always
			// advances.
			context.onMovieListDownloaded(this.cat);

		}

		/**
		 * Only stops further retries; a request already in progress completes.
		 */
		public void Cancel() {

			canceled = true;

		}
	}

	/**
	 * Called on the UI thread when a queued fetch ends. It refreshes or creates the movie adapter,
	 * removes the finished head item, starts the next queued fetch, and then shows an error dialog
	 * if the last protocol call failed.
	 */
	public void onMovieListDownloaded(VodCategory cat) {

		if (destroying)
			return;

		try {

			if (adapter == null) {

				// With no category yet, the first entry of the category list is shown. An empty
				// list leaves the adapter unset and the queue still advances.
				if (cat == null && !ChannelManager.getVodCategoriesString().isEmpty())
					cat = VodCategory.lookupCategory(ChannelManager
							.getVodCategoriesString().get(0));
				if (cat != null) {
					adapter = new MovieAdapter(this);
					adapter.setCategory(cat);
					chanList.setAdapter(adapter);
				}

			} else {

				// A search result switches the adapter to the search category once. Later
				// non-search pages do not switch it back.
				if (cat != null)
					if (cat.isSearch() && !adapter.getCategory().isSearch())
						adapter.setCategory(cat);

				adapter.notifyDataSetChanged();

				// Before API 19 the adapter is set again and the row last seen by getItemId is
				// selected once more. Later versions only redraw the list.
				if (Build.VERSION.SDK_INT < 19) {
					int currentPosition = adapter.getLastId();
					chanList.setAdapter(adapter);

					// setSelection
					chanList.setSelection(currentPosition);
				} else
					chanList.invalidate();

			}

			// gettingMovieList must be false before dequeueDownload, or the next item would never
			// start.
			downloads.remove(0);
			gettingMovieList = false;

			hideProgress();

			dequeueDownload();

			// StalkerProtocol.getLastError of 0 means no dialog. An already visible dialog is not
			// replaced. Status 1 shows the account message; any other error shows the connection
			// message. Dismissing either dialog closes the screen.
			if (StalkerProtocol.getLastError() == 0)
				return;

			if (errorDialog != null && errorDialog.isShowing())
				return;

			boolean expired = (Constants.stalkerProtocolStatus == 1);
			if (expired) {
				errorDialog = new AlertDialog.Builder(MoviesActivity.this)
						.create();
				errorDialog.setTitle("Account Expired");
				errorDialog
						.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				errorDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								MoviesActivity.this.finish();

							}
						});
			} else {
				errorDialog = new AlertDialog.Builder(MoviesActivity.this)
						.create();
				errorDialog.setTitle("Error");
				errorDialog
						.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				errorDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								MoviesActivity.this.finish();

							}
						});
			}
			try {
				errorDialog.show();
			} catch (Exception e) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * True until the first progress update installs the category adapter; category clicks are
	 * ignored meanwhile.
	 */
	boolean catsListEmpty = true;

	/**
	 * The first call only installs the category list. Later calls fall back to the first category
	 * by name when cat is null, which needs a non-empty category name list. They then create the
	 * movie adapter, or refresh it only while a download is running.
	 */
	public void onMoviesListUpdate(VodCategory cat) {

		if (catsListEmpty) {
			catsList.setAdapter(new CustomArrayAdapter1(this, ChannelManager.getVodCategories()));
			catsList.invalidate();
			catsListEmpty = false;
		} else {

			if (cat == null)
				cat = VodCategory.lookupCategory(ChannelManager
						.getVodCategoriesString().get(0));

			if (adapter == null && cat != null) {
				adapter = new MovieAdapter(this);
				adapter.setCategory(cat);
				chanList.setAdapter(adapter);
				chanList.invalidate();
			} else if (adapter != null && gettingMovieList) {

				if (cat.isSearch() && !adapter.getCategory().isSearch())
					adapter.setCategory(cat);

				adapter.notifyDataSetChanged();
				if (Build.VERSION.SDK_INT < 19) {
					int currentPosition = adapter.getLastId();
					chanList.setAdapter(adapter);

					// setSelection
					chanList.setSelection(currentPosition);
				} else
					chanList.invalidate();
			}

		}
	}

	/**
	 * Turns a date in DATE_FORMAT into a label from the day difference to today. 0 gives "Today",
	 * 1 gives "Yesterday", 2 to 7 give "Last Week", and, for example, 30 gives the month name and
	 * year. A date that cannot be parsed gives "month".
	 */
	private String getPublishDay(String date) {

		Calendar calendar = Calendar.getInstance();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				DATE_FORMAT);
		String todaysDate = sdf.format(calendar.getTime());

		long diff = checkUtils.getDaysBetweenDates(date, todaysDate);
		if (diff == 0) {

			return "Today";
		} else if (diff == 1) {
			return "Yesterday";
		} else if (diff == 2 || diff == 3 || diff == 4 || diff == 5
				|| diff == 6 || diff == 7) {
			return "Last Week";
		} else {

			SimpleDateFormat d = new SimpleDateFormat("MMMM yyyy");
			try {
				Date df = sdf.parse(date);

				Calendar c = Calendar.getInstance();
				c.setTime(df);

				return d.format(c.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return "month";

	}

	/**
	 * idx becomes the request code that onActivityResult logs.
	 */
	protected void openPlayer(String url, String description, String logo,
			String name, int idx) {
		Intent playerIntent = new Intent(this, PlayerActivity.class);
		playerIntent.putExtra("url", url);
		playerIntent.putExtra("description", description);
		playerIntent.putExtra("logo", logo);
		playerIntent.putExtra("name", name);

		startActivityForResult(playerIntent, idx);
	}

	/**
	 * A PIN that matches ignoring case either plays the waiting channel or, for a custom protocol,
	 * resolves its URL on a new thread. That thread gets the last space-separated token of
	 * streamUrl; for example, "a b" gives "b". It returns early, so waitPinChannel stays set. A
	 * wrong PIN only clears waitPinChannel.
	 */
	@Override
	public void onApplyPin(String pin) {
		if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
			if (waitPinChannel.useCustomProtocol()) {
				showProgress();
				String cmds[] = waitPinChannel.streamUrl().split(" ");
				new Thread(new AsyncTuneRunnable(this,
						cmds[cmds.length - 1], waitPinChannel)).start();
				return;
			} else
				openPlayer(waitPinChannel.streamUrl(),
						waitPinChannel.getActors(), waitPinChannel.logoUrl(),
						waitPinChannel.channelName(), 0);
		}
		waitPinChannel = null;
	}

	@Override
	public void onCancelPin() {
		waitPinChannel = null;
	}

	public boolean isGettingMovieList() {
		return gettingMovieList;
	}

	/**
	 * Runnable form of the same fetch. With no category, it loads the page of the "*" category
	 * rather than the first one. A failed sign-in breaks the loop but still posts
	 * onMovieListDownloaded; a canceled run posts nothing.
	 */
	class MovieListDownloadThread implements Runnable {

		MoviesActivity context;
		VodCategory cat;
		boolean canceled;
		int start;
		int end;

		public MovieListDownloadThread(MoviesActivity context, VodCategory cat,
				int start, int end) {
			this.context = context;
			this.cat = cat;
			this.start = start;
			this.end = end;
		}

		public void Cancel() {
			canceled = true;
		}

		@Override
		public void run() {

			context.gettingMovieList = true;

			int cent = 0;
			boolean needRetry = false;

			do {

				// authenticate again when there is no token or the last request was refused
				if (needRetry || StalkerThread.getAuth() == null) {

					String auth = StalkerProtocol.getBearer(
							StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);

					int status = StalkerProtocol.getProfiles(
							StalkerThread.getMac(), StalkerThread.getHost(),
							auth, context);
					if (status == 2
							&& StalkerThread.getActiveServer().isCredetialUsed()) {

						if (StalkerProtocol.doAuth(StalkerThread.getMac(),
								StalkerThread.getHost(), auth, StalkerThread
										.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword()))
							status = StalkerProtocol.getProfiles(
									StalkerThread.getMac(),
									StalkerThread.getHost(), auth, context);
						else
							break;

					}

					if (status != 0)
						break;

				}

				if (cat == null) {
					Vector<VodCategory> cats = StalkerProtocol
							.getVodCategory(StalkerThread.getMac(),
									StalkerThread.getHost(),
									StalkerThread.getAuth());
					if (StalkerProtocol.getLastError() == 403 && ++cent < 3)
						needRetry = true;
					else
						needRetry = false;
					if (!cats.isEmpty()) {
						ChannelManager.updateSimpleVodCategories(cats, MoviesActivity.this);

						for (VodCategory c : cats) {

							if (c.getId().equalsIgnoreCase("*")) {

								List<VodChannel> lst = StalkerProtocol
										.getMoviesOfCat(StalkerThread.getMac(),
												StalkerThread.getHost(),
												StalkerThread.getAuth(), c,
												start, end);
								ChannelManager.updateMovieList(lst);
								break;

							}
						}

					}

				} else {
					List<VodChannel> lst = StalkerProtocol.getMoviesOfCat(
							StalkerThread.getMac(), StalkerThread.getHost(),
							StalkerThread.getAuth(), cat, start, end);
					ChannelManager.updateMovieList(lst);
				}

			} while (needRetry && !canceled);

			if (canceled)
				return;

			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					context.onMovieListDownloaded(cat);

				}
			});

		}
	}

	/**
	 * Resolves a playable URL for a channel on a worker thread and hands it to asyncTune on the UI
	 * thread. A canceled run posts nothing.
	 */
	class AsyncTuneRunnable implements Runnable {
		MoviesActivity context;
		boolean canceled;
		String cmd;
		String streamUrl;
		VodChannel ch;

		public AsyncTuneRunnable(MoviesActivity context, String cmd,
				VodChannel ch) {
			this.context = context;
			this.cmd = cmd;

			this.ch = ch;
		}

		public void Cancel() {
			canceled = true;
		}

		@Override
		public void run() {

			streamUrl = "";

			int cent = 0;
			boolean needRetry = false;

			do {
				// authenticate again when there is no token or the last request was refused
				if (needRetry || StalkerThread.getAuth() == null) {

					String auth = StalkerProtocol.getBearer(
							StalkerThread.getMac(), StalkerThread.getHost());
					StalkerThread.setAuth(auth);

					int status = StalkerProtocol.getProfiles(
							StalkerThread.getMac(), StalkerThread.getHost(),
							auth, context);

					if (status == 2
							&& StalkerThread.getActiveServer().isCredetialUsed()) {

						if (StalkerProtocol.doAuth(StalkerThread.getMac(),
								StalkerThread.getHost(), auth, StalkerThread
										.getActiveServer().getUsername(),
								StalkerThread.getActiveServer().getPassword()))
							status = StalkerProtocol.getProfiles(
									StalkerThread.getMac(),
									StalkerThread.getHost(), auth, context);
						else
							break;

					}
					if (status != 0)
						break;
				}

				// The default command is built from the channel number. It is replaced by the
				// channel's streamUrl when that is not an http, https, rtmp or rtsp URL, which the
				// server then turns into a temporary link.
				String cmd = "/media/" + ch.channelNumber() + ".mpg";
				String id = ch.getSelectedSerie();

				if (!ch.streamUrl().startsWith("http://")
						&& !ch.streamUrl().startsWith("https://")
						&& !ch.streamUrl().startsWith("rtmp://")
						&& !ch.streamUrl().startsWith("rtsp://"))
					cmd = ch.streamUrl();

				streamUrl = StalkerProtocol
						.createVodTmpUrl(StalkerThread.getMac(),
								StalkerThread.getHost(),
								StalkerThread.getAuth(), cmd, id, "");
				// A 403 retries once, so there are at most two createVodTmpUrl calls: cent becomes
				// 1 and retries, then 2 and stops.
				if (StalkerProtocol.getLastError() == 403 && ++cent < 2)
					needRetry = true;
				else
					needRetry = false;

			} while (needRetry && !canceled);

			if (canceled)
				return;

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					context.asyncTune(ch, streamUrl);
				}
			});

		}
	}

	/**
	 * Any last protocol error shows a "cannot play" dialog and stops. Otherwise an empty or null
	 * URL falls back to the channel's own streamUrl before the player opens.
	 */
	public void asyncTune(VodChannel c, String url) {

		if (StalkerProtocol.getLastError() != 0) {
			boolean expired = (Constants.stalkerProtocolStatus == 1);
			if (expired) {
				AlertDialog errorDialog = new AlertDialog.Builder(
						MoviesActivity.this).create();
				errorDialog.setTitle("Error");
				errorDialog.setMessage("Cannot Play at this time. please try later.");
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				errorDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
							}
						});
				try {
					errorDialog.show();
				} catch (Exception e) {

				}
			} else {
				AlertDialog errorDialog = new AlertDialog.Builder(
						MoviesActivity.this).create();
				errorDialog.setTitle("Error");
				errorDialog.setMessage("Cannot Play at this time. please try later.");
				errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				errorDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
							}
						});
				try {
					errorDialog.show();
				} catch (Exception e) {

				}
			}
			return;
		}

		if (url == null || url.isEmpty())
			url = c.streamUrl();

		Log.d("Jorin", "go to player...");

		openPlayer(url, c.getActors(), c.logoUrl(), c.channelName(), 0);
	}

	/**
	 * List adapter for the chosen category. It needs setCategory before use. Its count is the
	 * server's total, not the number loaded, so rows past the loaded items show "Loading..." and
	 * queue their page.
	 */
	class MovieAdapter extends BaseAdapter {

		private Context context;
		VodCategory cat;
		int lastId = -1;
		private LayoutInflater inflater;

		public MovieAdapter(Context context) {
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void setCategory(VodCategory cat) {
			this.cat = cat;
		}

		public VodCategory getCategory() {
			return this.cat;
		}

		public int getLastId() {
			return lastId;
		}

		@Override
		public int getCount() {
			return cat.getTotalItems();
		}

		@Override
		public Object getItem(int pos) {
			// The page index is pos divided by maxPageItems. For example, with 14 per page, pos 30
			// gives page 2, queues (cat, 2, 3) and returns null. A pos at or past the total goes
			// to the list lookup, so callers stay below getCount.
			if (pos < 0)
				return null;

			if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
				if (pos >= ChannelManager.getMovieList().size()
						&& pos < cat.getTotalItems()) {
					int start = pos / cat.getMaxPageItems();
					downloadMovieList(cat, start, start + 1);
					return null;
				}
				return ChannelManager.getMovieList().get(pos);
			} else {
				if (pos >= cat.getVodChannels().size()
						&& pos < cat.getTotalItems()) {
					int start = pos / cat.getMaxPageItems();
					downloadMovieList(cat, start, start + 1);
					return null;
				}
				return cat.getVodChannels().get(pos);
			}
		}

		@Override
		public long getItemId(int pos) {
			// lastId is kept so onMovieListDownloaded can restore the selection before API 19.
			lastId = pos;

		    if (Build.VERSION.SDK_INT < 19) {
		        // requesting the item starts the download of its page when it is not loaded yet
		        getItem(lastId);
		    }
			
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			// Recycled row views are reused, and every field is set again below so no old content
			// remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.category_text_item92,
						parent, false);
			}

			TextView chanTextView = (TextView) convertView.findViewById(R.id.label);

			TextView pubDate = (TextView) convertView.findViewById(R.id.pub_date);
			
			ImageView movie_lock = (ImageView) convertView.findViewById(R.id.movie_lock);

			if (cat.getId().equalsIgnoreCase("*") && !cat.isSearch()) {
				if (pos >= ChannelManager.getMovieList().size()
						&& pos < cat.getTotalItems()) {
					int start = pos / cat.getMaxPageItems();
					downloadMovieList(cat, start, start + 1);
					chanTextView.setText("Loading...");
					pubDate.setText("");
				} else {
					VodChannel chan = ChannelManager.getMovieList().get(pos);
					chanTextView.setText(chan.channelName());
					// A publish date of the literal text "null" gets a fixed label instead of
					// going through getPublishDay.
					if(chan.getPubDate().equals("null"))
					{
						pubDate.setText("January " + "1970");
					}else
					{
						pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));	
					}
					// The lock icon is set in both branches, so a recycled row never keeps the
					// previous movie's icon.
					if (chan.isCensored()) {
						movie_lock.setVisibility(View.VISIBLE);

					} else {
						movie_lock.setVisibility(View.GONE);
					}
				}
			} else {
				if (pos >= cat.getVodChannels().size()
						&& pos < cat.getTotalItems()) {
					int start = pos / cat.getMaxPageItems();
					downloadMovieList(cat, start, start + 1);
					chanTextView.setText("Loading...");
					pubDate.setText("");
				} else {
					VodChannel chan = cat.getVodChannels().get(pos);
					chanTextView.setText(chan.channelName());
					if(chan.getPubDate().equals("null"))
					{
						pubDate.setText("January " + "1970");
					}else
					{
						pubDate.setText(getPublishDay(checkUtils.getPublishDate(chan.getPubDate())));	
					}
					if (chan.isCensored()) {
						movie_lock.setVisibility(View.VISIBLE);

					} else {
						movie_lock.setVisibility(View.GONE);
					}
				}
			}

			return convertView;
		}
	}

	/**
	 * Gives movieSearchList the current category's ids through setIds, clears it and marks it as
	 * search. Because DownloadItem equality ignores the query, a search that is running counts as
	 * a duplicate. If it is the running head with no queued copy, one copy is appended so the new
	 * text runs next. For example, queue [S] becomes [S,S]. Typing again then finds S already at
	 * index 1 and queues nothing; that copy reads the latest searchedMovie when it runs.
	 */
	public void onMainSearch(String query, String abcMovie) {
		searchedMovie = query.replaceAll(" ", "%20");
		this.abcMovie = abcMovie;

		VodCategory cat = adapter.getCategory();
		clearMovieSearchList();
		movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
		movieSearchList.setSearch(true);
		DownloadItem searchItem = new DownloadItem(movieSearchList, 0, 0);
		if (gettingMovieList && !downloads.isEmpty()
				&& downloads.get(0).equals(searchItem)
				&& downloads.lastIndexOf(searchItem) == 0)
			downloads.add(searchItem);
		else
			downloadMovieList(movieSearchList, 0, 0);
	}

	private void searchChannel(String title) {
	}

	@Override
	public void onCancelSerie() {
	}

	@Override
	public void onOpenSerie(String cmd) {
	}

	/**
	 * Same setup as onMainSearch, but the title is stored as given and the request always goes
	 * through the normal duplicate check.
	 */
	@Override
	public void onSearch(String title, String section) {
		searchedMovie = title;
		abcMovie = section;

		VodCategory cat = adapter.getCategory();
		clearMovieSearchList();
		movieSearchList.setIds(cat.getId(), cat.getTitle(), cat.getAlias());
		movieSearchList.setSearch(true);
		downloadMovieList(movieSearchList, 1, 1);

	}

	@Override
	public void onSearchDone() {
	}

	/**
	 * Running timer
	 */
	Runnable timer = new Runnable() {
		// Reschedules itself every second on a new Handler until destroying is set; each run does
		// nothing else.
		public void run() {
			if (!destroying)
				new Handler().postDelayed(timer, 1000);
		}
	};

	/**
	 * Shared by onMovieListDownloaded so only one load-error dialog is shown at a time.
	 */
	AlertDialog errorDialog = null;
}
