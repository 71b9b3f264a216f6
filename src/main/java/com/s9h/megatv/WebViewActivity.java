/*
 * Looks up the portal's loader script. onCreate clears StalkerProtocol.ajaxLoader, then a
 * background task downloads the page, takes the first load.php or portal.php reference in it,
 * resolves it against the page address and passes it to StalkerProtocol. Whether or not a
 * reference is found, the task ends the activity with RESULT_OK.
 */
package com.s9h.megatv;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the loader address (load.php or portal.php) in the page the portal serves at
 * "portalUrl" and hands it to StalkerProtocol, then finishes. Back cancels with result 1122.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Cleared first so a failed lookup leaves an empty loader, not the one from an earlier
        // portal.
        StalkerProtocol.ajaxLoader = "";
        new FindLoaderTask().execute(getIntent().getStringExtra("portalUrl"));
    }

    @Override
    public void onBackPressed() {
        setResult(1122);
        finish();
    }

    class FindLoaderTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection conn = null;
            Scanner scanner = null;
            try {
                URL page = new URL(strings[0]);
                conn = (HttpURLConnection) page.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("User-Agent", Constants.UserAgent);
                scanner = new Scanner(conn.getInputStream(), "UTF-8");
                // The \A delimiter makes next() return the whole body as one token; an empty body
                // throws and is caught below.
                String text = scanner.useDelimiter("\\A").next();
                Matcher matcher = Pattern.compile("[^\"'\\s<>()=]*(load|portal)\\.php").matcher(text);
                if (matcher.find())
                    StalkerProtocol.setAjaxLoader(new URL(page, matcher.group()));
            } catch (Exception e) {
                // Timeouts, HTTP error statuses and bad addresses are only logged, and the loader
                // stays empty.
                e.printStackTrace();
            } finally {
                if (scanner != null) scanner.close();
                if (conn != null) conn.disconnect();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // If Back has already finished the activity with 1122, that result is kept.
            if (!isFinishing()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
