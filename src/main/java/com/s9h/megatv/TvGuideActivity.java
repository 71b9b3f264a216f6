/*
 * Shows the programme guide of one channel. onCreate goes full screen, hides the action bars,
 * titles the screen with the channel's name and starts one background task with the channel id.
 * The task reads the session from StalkerThread and asks StalkerProtocol for the short EPG. Back
 * on the UI thread it hides the progress bar and fills the list.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Programme guide of the channel passed as "currentChannelObj", fetched from the portal. Back
 * returns to the live screen, which re-plays its channel.
 */
public class TvGuideActivity extends AppCompatActivity {

    ListView programList;
    Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);
        // getActionBar can return null, so the framework bar is hidden only when one exists.
        ActionBar ab = getActionBar();
        if (ab != null)
            ab.hide();
        HomeActivity.hideActionBar(this);
        programList = findViewById(R.id.tv_guide_list);
        channel = (Channel) getIntent().getSerializableExtra("currentChannelObj");
        ((TextView) findViewById(R.id.tv_guide_channel)).setText(channel.channelName());
        // The id is passed as text because the task takes String parameters; doInBackground reads
        // it as strings[0].
        new getChannelEpgTask().execute(String.valueOf(channel.channelId()));
    }

    /**
     * Fetches the channel's EPG and lists its programmes. A failed fetch leaves the list empty.
     */
    public class getChannelEpgTask extends AsyncTask<String, String, ChannelEPG> {
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progress_main_bar).setVisibility(View.VISIBLE);
        }

        @Override
        protected ChannelEPG doInBackground(String... strings) {
            // MAC, host and token are read when the task runs, not when it was created; with no
            // active server the MAC and host are null.
            return StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), strings[0]);
        }

        @Override
        protected void onPostExecute(ChannelEPG epg) {
            // Hidden before the null check so a failed fetch does not leave the bar showing.
            findViewById(R.id.progress_main_bar).setVisibility(View.GONE);
            if (epg == null)
                return;
            programList.setAdapter(new EpgProgArrayAdapter(epg.getPrograms(), TvGuideActivity.this));
        }
    }
}
