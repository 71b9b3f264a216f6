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
            try {
                URL page = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) page.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("User-Agent", Constants.UserAgent);
                String text = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                Matcher matcher = Pattern.compile("[^\"'\\s<>()=]*(load|portal)\\.php").matcher(text);
                if (matcher.find())
                    StalkerProtocol.setAjaxLoader(new URL(page, matcher.group()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            if (!isFinishing()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
