package com.s9h.megatv;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.s9h.megatv.Databases.PlayerFavoriteDB;
import com.s9h.megatv.Databases.PlayerMoviesSeriesHistoryDB;
import com.s9h.megatv.Models.EpisodeChannels;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class ExoNewMoviesPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    String cmd = "";
    String movieStreamUrl;
    String isFavouriteOrNot;

    ImageView playFavouriteIcon;
    int catIndexIs, movieIndexIs;

    PlayerFavoriteDB fav = null;
    PlayerMoviesSeriesHistoryDB playerMoviesSeriesHistoryDB;
    String orgVodNameIs, seasonNameNumberIs;

    HashMap<String, String> paramHash;

    String channelName;
    boolean gettingMovieList;

    String streamId;
    String userName;
    String passWord;

    /********************************************
     ************* XCHS PARSE JSON **************
     ********************************************/

    private void getVodInfoVolley(String sFocus) {
        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST,
                        Constants.ServerName + Constants.vodInfoURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject jsonInfoObject = jsonObj.getJSONObject("info");
                    // The four optional fields fall back to "n/a" when the server leaves them out.
                    String movie_logo = "n/a", genre = "n/a", description = "n/a", releasedate = "n/a";

                    if (jsonInfoObject.has("movie_image")) {
                        movie_logo = jsonInfoObject.getString("movie_image");
                    }

                    if (jsonInfoObject.has("genre")) {
                        genre = jsonInfoObject.getString("genre");
                    }

                    if (jsonInfoObject.has("plot")) {
                        description = jsonInfoObject.getString("plot");
                    }

                    if (jsonInfoObject.has("releasedate")) {
                        releasedate = jsonInfoObject.getString("releasedate");
                    }

                    // "info" and "movie_data" are required. A missing object throws, the exception
                    // is swallowed below and no player is opened.
                    JSONObject jsonMovieDataObject = jsonObj.getJSONObject("movie_data");

                    // This local shadows the streamId field. The history and favourite keys are
                    // built from the field, not from this value.
                    String streamId = jsonMovieDataObject.getString("stream_id");
                    String movieName = jsonMovieDataObject.getString("name");
                    String containerExt = jsonMovieDataObject.getString("container_extension");

                    // Example: user "u", password "p", stream id 123 and extension "mkv" give
                    // ServerName + "/movie/u/p/123.mkv".
                    String vodUrl = Constants.ServerName + "/movie/" + userName + "/" + passWord + "/" + streamId + "." + containerExt;

                    openM3uPlayer(vodUrl, description, movie_logo, movieName, sFocus, streamId, genre, releasedate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Without parameters no form body is sent.
                if (paramHash == null) return null;
                Map<String, String> params = new HashMap<>();
                for (String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        });
    }

    protected void openM3uPlayer(String url, String desc, String logo, String name, String sFocus, String streamId, String mgenre, String myear) {

        try {
            // A failure to record history must not block playback, hence the separate try.
            addM3uMovieToHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts a new instance of this same activity with the resolved url. finish() then drops
        // the current one, so only one player stays on the back stack.
        Intent intentMxPlayer = new Intent(this, ExoNewMoviesPlayerActivity.class);
        intentMxPlayer.putExtra("url", url);
        intentMxPlayer.putExtra("name", name);
        intentMxPlayer.putExtra("description", desc);
        intentMxPlayer.putExtra("orgName", name);
        intentMxPlayer.putExtra("logo", logo);

        intentMxPlayer.putExtra("vodOrSeries", "vod");
        intentMxPlayer.putExtra("mIndex", movieIndexIs);
        intentMxPlayer.putExtra("catIndex", catIndexIs);
        intentMxPlayer.putExtra("sFocus", sFocus);
        intentMxPlayer.putExtra("streamId", streamId);
        intentMxPlayer.putExtra("mGenre", mgenre);
        intentMxPlayer.putExtra("mYear", myear);
        intentMxPlayer.putExtra("portal", "m3uplay");

        startActivity(intentMxPlayer);
        finish();
    }

    private void addM3uMovieToHistory() {

        try {
            if (playerMoviesSeriesHistoryDB != null) {
                // The key is ServerName followed by the stream id. The contains check keeps each
                // movie in history only once.
                if (!playerMoviesSeriesHistoryDB.allVodHistory().contains(Constants.ServerName + streamId)) {
                    playerMoviesSeriesHistoryDB.addVodHistory(Constants.ServerName + streamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isFavouriteOrNot holds the localized label, and manageM3uFavouritePlease compares against
     * it, so the label doubles as the favourite state. With no database the label is left
     * unchanged.
     */
    private void setM3uFavouritePlease() {

        if (fav != null) {
            if (fav.allVodChannels().contains(Constants.ServerName + streamId)) {
                isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                isFavouriteOrNot = getResources().getString(R.string.add_fav);
                playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    private void manageM3uFavouritePlease() {
        try {
            // A null label throws here and is caught below, leaving the favourite unchanged.
            // Without a database neither branch changes state or icon.
            if (isFavouriteOrNot.equals(getResources().getString(R.string.add_fav))) {
                if (fav != null) {
                    isFavouriteOrNot = getResources().getString(R.string.remove_fav);
                    fav.addVodChannel(Constants.ServerName + streamId);
                    playFavouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    if (fav != null) {
                        isFavouriteOrNot = getResources().getString(R.string.add_fav);
                        fav.removeVodChannel(Constants.ServerName + streamId);
                        playFavouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /******************* M3U PLAY ENDS HERE ************************/

    class DownloadItem {
        public VodCategory cat;
        public int start;
        public int end;

        public DownloadItem(VodCategory cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two items with null categories are equal whatever their ranges. Otherwise they must
         * match on search flag, on category id ignoring case, and on start and end.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadItem) {
                DownloadItem o1 = (DownloadItem) o;
                if (o1.cat == null && cat == null) return true;
                if (o1.cat == null || cat == null) return false;
                if (o1.cat.isSearch() != cat.isSearch()) return false;
                if (o1.cat.getId().equalsIgnoreCase(cat.getId()) && o1.start == start && o1.end == end)
                    return true;
            }
            return false;
        }

    }

    /**
     * Loads the movies of one category between start and end into ChannelManager. gettingMovieList
     * is set on the worker thread when it starts.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {

        ExoNewMoviesPlayerActivity context;
        int start;
        int end;
        VodCategory cat;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(ExoNewMoviesPlayerActivity context,
                                 VodCategory cat,
                                 int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... args) {


            context.gettingMovieList = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // The login is done only when no token is stored. This task has no 403 retry.
            if (StalkerThread.getAuth() == null) {
                String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                StalkerThread.setAuth(auth);
                int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                // test credentials if server requires them
                if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                    if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                        return null;
                    if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                        return null;
                } else {
                    if (ret != 0) return null;
                }
            }
            try {
                // A null category skips the download but still reports completion.
                if (cat != null)
                    ChannelManager.updateMovieList(StalkerProtocol.getMoviesOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return null;
        }

        @Override
        protected final void onProgressUpdate(String... p) {
        }
        @Override
        protected final void onPostExecute(String result) {
            // Runs even when the login failed and doInBackground returned early, so listeners
            // always get the callback for this category.
            context.onMovieListDownloaded(cat);
        }
    }

    private void startVlcPlayerPlease() {
    }


    class MyStalkerAdapter extends ArrayAdapter<String> {

        Context myContext;
        List<String> newList;
        LayoutInflater inflater;

        public MyStalkerAdapter(Context context, int resource, List<String> myList) {
            super(context, resource, myList);
            this.myContext = context;
            this.newList = myList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row is inflated only when no convertView is given, and its
            // holder is kept in the view tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);

                viewHolder.tvSname = (TextView) convertView
                        .findViewById(R.id.episode_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvSname.setText("" + newList.get(position).toString());

            return convertView;
        }

    }

    class MyM3uAdapter extends ArrayAdapter<EpisodeChannels> {

        Context myContext;
        Vector<EpisodeChannels> newList;
        LayoutInflater inflater;

        public MyM3uAdapter(Context context, int resource, Vector<EpisodeChannels> myList) {
            super(context, resource, myList);
            this.myContext = context;
            this.newList = myList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_player_listitems1, null);

                viewHolder.tvSname = (TextView) convertView
                        .findViewById(R.id.episode_tv);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row shows only the episode number of its entry.
            viewHolder.tvSname.setText("" + newList.get(position).getEpisodeNum());

            return convertView;
        }

    }

    private class ViewHolder {
        TextView tvSname;
    }

    /**
     * Gets a temporary stream url for an episode file id and passes it to asyncTune on the UI
     * thread.
     */
    class VivaAsyncTuneRunnable implements Runnable {
        Context context;
        String episodeId;
        String seriesNumber;
        String streamUrl;
        boolean canceled;

        public VivaAsyncTuneRunnable(Context context, String episodeId, String seriesNumber) {
            this.context = context;
            this.episodeId = episodeId;
            this.seriesNumber = seriesNumber;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                // A new token is requested only on a 403 retry or when none is stored. Any failed
                // login step breaks out with streamUrl still empty, and that empty url is still
                // handed to asyncTune unless canceled.
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }

                // Episode media path, e.g. episode id 77 gives "/media/file_77.mpg".
                String cNumber = "/media/" + "file_" + episodeId + ".mpg";

                String sNumber = seriesNumber;
                Log.d("ExoNewMoviesPlayerAct", "run: "+cNumber +" "+ sNumber);
                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cNumber, sNumber, "");
                int err = StalkerProtocol.getLastError();
                retry = false;
                if (err == 403) {
                    // Pre-increment makes MAX_RETRY the total number of attempts: the first 403
                    // takes the count to 1 and allows one more pass, the second takes it to 2 and
                    // stops. A retry pass also fetches a fresh bearer before asking again.
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            // Cancel is seen only between attempts and here, so a request already in flight still
            // runs to the end. A canceled task never calls back into the activity.
            if (canceled) return;
            ExoNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExoNewMoviesPlayerActivity.this.asyncTune(streamUrl);
                }
            });
        }
    }

    /**
     * Gets a temporary stream url for a channel and passes it with the channel and focus tag to
     * asyncTune on the UI thread.
     */
    class AsyncTuneRunnable implements Runnable {
        Context context;
        VodChannel ch;
        String streamUrl;
        boolean canceled;
        String cmd;
        String sFocus;

        public AsyncTuneRunnable(Context context, String cmd, VodChannel ch, String sFocus) {
            this.context = context;
            this.cmd = cmd;
            this.ch = ch;
            this.sFocus = sFocus;
        }

        public void Cancel() {
            canceled = true;
        }

        @Override
        public void run() {
            streamUrl = "";
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);

                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }

                // Default media path built from the channel number, e.g. channel 42 gives
                // "/media/42.mpg".
                String cNumber = "/media/" + ch.channelNumber() + ".mpg";

                String sNumber = ch.getSelectedSerie();
                // a stream url without a known scheme is used as the media path
                if (!ch.streamUrl().startsWith("http://") && !ch.streamUrl().startsWith("https://") && !ch.streamUrl().startsWith("rtmp://") && !ch.streamUrl().startsWith("rtsp://")) {
                    cNumber = ch.streamUrl();
                }

                streamUrl = StalkerProtocol.createVodTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cNumber, sNumber, "");
                int err = StalkerProtocol.getLastError();
                retry = false;
                if (err == 403) {
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            if (canceled) return;

            ExoNewMoviesPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ExoNewMoviesPlayerActivity.this.asyncTune(ch, streamUrl, sFocus);
                }
            });
        }
    }

    /**
     * Resolves a series episode to a file id, then tunes it through VivaAsyncTuneRunnable.
     */
    class TVSerialDownloader extends AsyncTask<String, String, String> {

        String Id = "";
        Context context;
        String catId;
        int chId;
        String seasonId;
        String episodeId;
        String epNoIs;
        boolean canceled;

        public void Cancel() {
            canceled = true;
        }

        public TVSerialDownloader(Context context, String catId, int chId, String seasonId, String episodeId, String epNoIs) {
            this.context = context;
            this.catId = catId;
            this.chId = chId;
            this.seasonId = seasonId;
            this.episodeId = episodeId;
            this.epNoIs = epNoIs;
        }

        @Override
        protected String doInBackground(String... args) {
            final int MAX_RETRY = 2;
            int no_retry_403 = 0;
            boolean retry = false;
            do {
                if (retry || StalkerThread.getAuth() == null) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int ret = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    // test credentials if server requires them
                    if (ret == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (!StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            break;
                        if (StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context) != 0)
                            break;
                    } else {
                        if (ret != 0) break;
                    }
                }
                Log.d("ExoNewMoviesPlayerAct", "doInBackground: "+catId+" "+ chId+" "+ seasonId+" "+episodeId);
                Id = "";
                // Id is reassigned on every attempt, so only the result of the last attempt is
                // used below.
                Id = StalkerProtocol.getPlayerVodFiles(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), catId, chId, 1, seasonId,episodeId);
                int err = StalkerProtocol.getLastError();
                retry = false;
                if (err == 403) {
                    if (++no_retry_403 < MAX_RETRY) retry = true;
                }
            } while (retry && !canceled);
            if (canceled) return null;
            // A null or empty file id ends the task without tuning anything.
            if (Id == null || Id.isEmpty())
                return null;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: "+Id +" "+ epNoIs);
            // The tune runs on its own thread and does its own login check. Calling Cancel on this
            // task does not reach it.
            VivaAsyncTuneRunnable  ta = new VivaAsyncTuneRunnable(ExoNewMoviesPlayerActivity.this, Id , epNoIs);
            Thread t = new Thread(ta);
            t.start();


            return null;
        }

    }

    /**
     * Expects two arguments: the stream id and the episode number. On failure movieStreamUrl keeps
     * its previous value and the episode number stays empty.
     */
    public class getTvSeriesTempLinkTask extends AsyncTask<String, String, String> {

        String seriesEpNo = "";


        @Override
        protected String doInBackground(String... streamid) {
            seriesEpNo = "";
            try {
                String tmpUrlTv = StalkerProtocol.createSeriesTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), streamid[0], streamid[1], "");

                movieStreamUrl = tmpUrlTv;
                seriesEpNo = streamid[1];
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Title is the original name, then the season text, then the episode number,
                // joined with no separators.
                channelName = orgVodNameIs + seasonNameNumberIs + seriesEpNo;

                playStream(movieStreamUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public class setVodLogStopTask extends AsyncTask<Integer, String, String> {


        @Override
        protected String doInBackground(Integer... chId) {
            try {
                StalkerProtocol.setTvStopLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            return "";
        }

    }




    public class setVodLogPlayTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... streamid) {
            try {
                // Expects exactly two arguments. Errors are only logged.
                StalkerProtocol.setVodPlayLog(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), streamid[0], streamid[1]);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return "";
        }

    }

}
