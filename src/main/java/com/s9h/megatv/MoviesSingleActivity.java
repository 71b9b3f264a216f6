/*
 * Full-screen host for MoviesSingleFragment: it hides the status and navigation bars and the
 * action bar, then passes the movie and category positions from the launching intent on to the
 * fragment as its arguments.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class MoviesSingleActivity extends AppCompatActivity {

    private static final String TAG = "MoviesSingleActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_single);

        Log.d(TAG, "onCreate: movies single activity");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar ab = getActionBar();
        if (ab != null) ab.hide();

        Bundle arguments = new Bundle();
        // Bundle.getInt returns 0 for a missing key, so an absent index reaches the fragment as 0.
        arguments.putInt("mIndex", getIntent().getExtras().getInt("mIndex"));
        arguments.putInt("catIndex", getIntent().getExtras().getInt("catIndex"));

        MoviesSingleFragment fragment = new MoviesSingleFragment();
        fragment.setArguments(arguments);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace swaps out any fragment already in the container instead of stacking a second
        // one.
        fragmentTransaction.replace(R.id.channel_detail_container, fragment);
        fragmentTransaction.commit();
    }
}
