/*
 * Full-screen host for the movie detail page. It hides the system bars and the action bar, then
 * places a MovieDramaDetailFragment in channel_detail_container, passing the launching intent's
 * extras as the fragment's arguments.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class MoviesDramaDetailActivity extends AppCompatActivity {
    private static final String TAG = "MoviesDramaDetailActivi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movies_detail);
        Log.d(TAG, "onCreate: Moviesdramadetail");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        // getActionBar() returns the platform action bar, not the AppCompat one, and it is null
        // when the theme has none, hence the check.
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }

        // The extras may be null, in which case the fragment's getArguments() is null as well.
        Bundle arguments = getIntent().getExtras();
        MovieDramaDetailFragment fragment = new MovieDramaDetailFragment();
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.channel_detail_container, fragment);
        transaction.commit();
    }
}
