/*
 * Hosts the app grid. It sets full-screen window flags, picks a smart-TV, tablet or phone layout,
 * styles the title with a bundled font and places an AppListFragment into the apps container. The
 * fragment fills the grid. This activity only hides the action bar again when a launched activity
 * returns a result.
 */
package com.s9h.megatv;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class AppListActivity extends AppCompatActivity {

    private static final String TAG = "AppListActivity";
    boolean tabletSize;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablet mode also hides the action bar, through both the platform ActionBar and
        // HomeActivity.hideActionBar. Phones only get the full-screen and keep-screen-on flags.
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
            HomeActivity.hideActionBar(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        metrics = new DisplayMetrics();
        // These metrics feed the smart-TV check below, which receives densityDpi along with the UI
        // mode service.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG,"onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels );
        // The smart-TV layout takes precedence over the tablet one, so a device passing both
        // checks still gets apps_grid_tv. AppListFragment applies the same order to its own views.
        if (HomeActivity.isItSmartTv((UiModeManager) getSystemService(UI_MODE_SERVICE), metrics.densityDpi)) {
            setContentView(R.layout.apps_grid_tv);
        } else if (tabletSize) {
            setContentView(R.layout.apps_grid);
        } else {
            setContentView(R.layout.apps_mobile_grid);
        }
        TextView appsTitle = (TextView) findViewById(R.id.myapps1);
        // The font is loaded from assets here. AppListFragment later sets this same title view's
        // text to SYSTEM APPS.
        Typeface myfont = Typeface.createFromAsset(getAssets(), "santor.otf");
        appsTitle.setTypeface(myfont);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

// Replace whatever is in the fragment_container view with this fragment
        AppListFragment sysappsfragment = new AppListFragment();

        // replace swaps out any fragment already in apps_container, so only one grid fragment
        // occupies it.
        ft.replace(R.id.apps_container, sysappsfragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

// Commit the transaction
        ft.commit();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 ||
                        (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 2000);
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when an activity started for a result returns, such as an app launched from the
        // grid, and reapplies HomeActivity.hideActionBar.
        HomeActivity.hideActionBar(this);
    }
}
