/*
 * Shows a channel's catch-up guide as two lists, one of days and one of the chosen day's programs,
 * and plays a picked program through a timeshift stream link. onCreate reads the channel id and
 * starts a background task that fetches the channel's timeshift link, stores its host and
 * credentials in Constants, and hands the guide table to ChannelManager.updateChannelEpgList. The
 * rest of the screen reads ChannelManager.epgListings and ChannelEpgListings.epgListingDates. When
 * the task ends, the day list is bound to the date labels and the first day's programs are shown.
 * A day click refilters the shared program vector, and a program click works out its length in
 * minutes and its start stamp, then opens PlayerActivity.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class EpgListingsActivity extends AppCompatActivity {

    ListView programList;
    ListView dayList;
    int channelId;
    /**
     * EpgListingAdapter is given this same instance, so the day handler clears and refills it in
     * place and then calls notifyDataSetChanged; assigning a new Vector here would leave the
     * adapter showing the old one.
     */
    Vector<ChannelEpgListings> epgSelectedProgramsList = new Vector<>();
    ArrayAdapter<String> dayAdapter;
    EpgListingAdapter epgListingAdapter;
    private static final String TAG = "EpgListingsActivity";
    /**
     * Minutes of the last clicked program; it goes into the timeshift link and the player's
     * duration extra, and keeps its old value (0 at first) when the times fail to parse.
     */
    int min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_listings);
        // Runs full screen, with the action bar hidden through the platform ActionBar and, from
        // Lollipop on, also through HomeActivity.hideActionBar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        ActionBar ab = getActionBar();
        if (ab != null)
            ab.hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            HomeActivity.hideActionBar(this);
        epgSelectedProgramsList.clear();
        dayList = findViewById(R.id.day_list);
        programList = findViewById(R.id.catchup_program_list);
        // Extras must be present or this throws; the live screens pass "chid" as the stream id's text.
        channelId = Integer.parseInt(getIntent().getExtras().getString("chid"));
        int duration = getIntent().getExtras().getInt("duration");
        duration = duration / 24;
        // The fetch runs off the main thread, and both lists stay empty until onPostExecute binds
        // them, so the listeners below only take effect after that.
        new getAllProgramsForChannelTask().execute(String.valueOf(channelId));
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    epgSelectedProgramsList.clear();
                    // Keeps each listing whose start date equals the label at the clicked
                    // position, once that date is turned into the same "dd MMM yyyy" form the
                    // labels use; only the part of "yyyy-MM-dd HH:mm:ss" before the space is
                    // compared. A parse failure stops the refill partway and is only logged.
                    for (int j = 0; j < ChannelManager.epgListings.size(); j++) {
                        String delims = " ";
                        String[] tokens = ChannelManager.epgListings.get(j).getStartTime().split(delims);
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(tokens[0]);
                        String dateis = new SimpleDateFormat("dd MMM yyyy").format(date);
                        tokens[0] = dateis;
                        if (tokens.length != 0 && tokens[0].equals(ChannelEpgListings.epgListingDates.get(i))) {
                            epgSelectedProgramsList.add(ChannelManager.epgListings.get(j));
                        }
                    }
                    // The adapter already holds this vector, so this redraws it, and the list then
                    // scrolls back to the first program.
                    epgListingAdapter.notifyDataSetChanged();
                    programList.invalidate();
                    programList.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the filtered vector, because that is what the program
                // adapter shows.
                ChannelEpgListings channelEpgListings = epgSelectedProgramsList.get(i);
                String playableLink = null;
                try {
                    String start = channelEpgListings.getStartTime();
                    String end = channelEpgListings.getEndTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = format.parse(start);
                    Date endDate = format.parse(end);
                    //milliseconds
                    long difference = endDate.getTime() - startDate.getTime();
                    // A 90-minute program gives a difference of 5,400,000 ms: 0 days, 0 hours, and
                    // 5,400,000 / 60,000 = 90 minutes.
                    int daysInMilli = 1000 * 60 * 60 * 24;
                    int hoursInMilli = 1000 * 60 * 60;
                    int minutesInMilli = 1000 * 60;
                    int elapsedDays = (int) (difference / daysInMilli);
                    difference = difference - (elapsedDays * daysInMilli);
                    // divided by a whole day, so this stays 0 and the hours remain in the minute count
                    int elapsedHours = (int) (difference / daysInMilli);
                    difference = difference - (elapsedHours * hoursInMilli);
                    int elapsedMinutes = (int) (difference / minutesInMilli);
                    min = elapsedMinutes;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String delims = " ";
                String[] tokens = channelEpgListings.getStartTime().split(delims);
                // Turns a start of "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd:HH-mm"; for example, a
                // 20:30:00 start becomes the date followed by ":20-30", with the seconds dropped.
                String date = tokens[0] + ":";
                String time = tokens[1];
                String[] times = time.split(":");
                date += times[0] + "-" + times[1];
                // The host already ends where "timeshift" began, followed by
                // timeshift/user/password/minutes/start stamp/channel id.ts; the parts come from
                // the Constants fields the background task set.
                playableLink = Constants.timeShiftHost + "timeshift/" + Constants.timeShiftUsername + "/" + Constants.timeShiftpassword + "/" + min + "/" + date + "/" + channelId + ".ts";
                openPlayer(playableLink, "no desc", min, channelEpgListings.getTitle());
            }
        });
    }

    /**
     * Passes the link, description, length in minutes and title to PlayerActivity; the request
     * code only reappears in the log in onActivityResult.
     */
    protected void openPlayer(String url, String desc, int dur, String prog_name){

        Intent _intent = new Intent(this, PlayerActivity.class);
        _intent.putExtra("url", url);
        _intent.putExtra("description", desc);
        _intent.putExtra("duration", dur);
        _intent.putExtra("name", prog_name);

        startActivityForResult(_intent, 7645);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("EpgListingsActivity", "onActivityResult req="+requestCode+", res="+resultCode);
        // Hides the bars again when the player returns, whatever its result.
        HomeActivity.hideActionBar(this);
    }

    /**
     * Network calls run in doInBackground, and views are touched only in onPreExecute and
     * onPostExecute, which run on the main thread; the progress bar stays visible between the two.
     */
    public class getAllProgramsForChannelTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Day labels from an earlier load are dropped first, so a channel without a link shows none.
                ChannelEpgListings.epgListingDates.clear();
                StalkerProtocol.getTimeShiftChannelLink(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0]);
                // The channel info is read as space-separated text, and its second token is taken
                // as the timeshift URL; with fewer tokens, nextToken throws
                // NoSuchElementException, which the catch below only logs.
                StringTokenizer stringTokenizer = new StringTokenizer(Constants.timeShiftChannelInfo, " ");
                stringTokenizer.nextToken();
                String timeShiftUrl = stringTokenizer.nextToken();
                // Splitting on "/" a URL whose pieces are "http:", an empty string, the host,
                // "timeshift", then a user and a password gives those at indices 0 to 5, so 4 and
                // 5 are the two pieces right after "timeshift".
                String ttokens[] = timeShiftUrl.split("/");
                Log.d(TAG, "doInBackground: " + ttokens[4]);
                Constants.timeShiftUsername = ttokens[4];
                Constants.timeShiftpassword = ttokens[5];
                int indexTs = timeShiftUrl.indexOf("timeshift");
                // Keeps everything before "timeshift", trailing slash included, which the link
                // built on click relies on; if "timeshift" is absent, indexOf gives -1 and
                // substring throws, so the credentials are set but no guide is loaded.
                Constants.timeShiftHost = timeShiftUrl.substring(0, indexTs);
                // The guide request reuses the channel id and the two URL pieces just parsed.
                ChannelManager.updateChannelEpgList(StalkerProtocol.getSimpleDataTable(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0], ttokens[4], ttokens[5]));
                Log.d(TAG, "doInBackground: " + ChannelEpgListings.epgListingDates);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                findViewById(R.id.progress_main_bar).setVisibility(View.GONE);
                // The day adapter wraps the static date list itself, so its rows are whatever the
                // fetch left there, possibly none after the clear above.
                dayAdapter = new ArrayAdapter<String>(EpgListingsActivity.this, R.layout.text_item1big, ChannelEpgListings.epgListingDates);
                dayList.setAdapter(dayAdapter);
                for (int i = 0; i < ChannelManager.epgListings.size(); i++) {
                    String delims = " ";
                    String[] tokens = ChannelManager.epgListings.get(i).getStartTime().split(delims);
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(tokens[0]);
                    String dateis = new SimpleDateFormat("dd MMM yyyy").format(date);
                    tokens[0] = dateis;
                    // Preselects the first day's programs with the same date matching the day
                    // click uses; with no day labels, get(0) throws first, the program adapter is
                    // never set, and the program list stays empty.
                    if (tokens.length != 0 && tokens[0].equals(ChannelEpgListings.epgListingDates.get(0))) {
                        epgSelectedProgramsList.add(ChannelManager.epgListings.get(i));
                    }
                }
                epgListingAdapter = new EpgListingAdapter(epgSelectedProgramsList, EpgListingsActivity.this);
                programList.setAdapter(epgListingAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
