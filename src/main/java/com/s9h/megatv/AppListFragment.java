/*
 * Lists every launcher activity on the device in a grid and starts the chosen app's launch intent.
 * onCreateView inflates a layout by device type, renames the host's title to SYSTEM APPS, fills
 * allApps via loadApps and then binds AppsAdapter. The adapter's count, items and views all read
 * that shared list. Grid positions therefore map one-to-one onto allApps indices, which the click
 * handler relies on.
 */
package com.s9h.megatv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

public class AppListFragment extends Fragment {

    private static final String TAG = "AppListFragment";
    View currentContext;
    AppsAdapter appsAdapter;
    /**
     * Filled by loadApps and read by the adapter and the click handler. It must be set before the
     * adapter is asked for its count.
     */
    private List<ResolveInfo> allApps;
    boolean tabletSize;
    GridView gridView;
    DisplayMetrics metrics;

    public AppListFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(TAG,"onCreate: "+tabletSize+" "+metrics.densityDpi+" "+metrics.density+" "+metrics.widthPixels+" "+metrics.heightPixels );
        View myview;
        // Same layout precedence as AppListActivity: smart TV first, then tablet, then phone.
        if (HomeActivity.isItSmartTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)) {
            myview = inflater.inflate(R.layout.system_apps_grid_tv, container, false);
        } else if (tabletSize) {
            myview = inflater.inflate(R.layout.system_apps_grid, container, false);
        } else {
            myview = inflater.inflate(R.layout.system_apps_grid_mobile, container, false);
        }
        // The title view lives in the host activity's layout, not this fragment's. If the host has
        // no myapps1 view, the catch lets the grid still be built.
        try {
            TextView appsTitle = (TextView) getActivity().findViewById(R.id.myapps1);
            Typeface myfont = Typeface.createFromAsset(getActivity().getAssets(), "santor.otf");
            appsTitle.setTypeface(myfont);
            appsTitle.setText("SYSTEM APPS");
        }catch (Exception e){
            e.printStackTrace();
        }

        currentContext = myview;
        // Must run before the adapter is attached, because getCount calls allApps.size().
        loadApps();
        gridView = (GridView) myview.findViewById(R.id.apps_grid_id);
        appsAdapter = new AppsAdapter(myview.getContext());
        gridView.setAdapter(appsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into allApps. This holds because
                // the adapter serves items in the same order.
                ResolveInfo app = allApps.get(position);
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(app.activityInfo.packageName);
                // Started for a result with request code 9800, so the return is delivered through
                // the host activity's onActivityResult.
                startActivityForResult(launchIntent, 9800);
            }
        });
        // Giving the grid focus lets arrow keys move through it straight away.
        gridView.requestFocus();
        return myview;
    }

    public class AppsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        public AppsAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allApps.size();
        }


        @Override
        public Object getItem(int position) {
            return allApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View current = convertView;
            // A recycled convertView is reused as is. Only a fresh cell is inflated, using the
            // item layout that matches the device type.
            if (current == null) {
                if (HomeActivity.isItSmartTv((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE), metrics.densityDpi)) {
                    current = inflater.inflate(R.layout.apps_grid_item_tv, null);
                } else if (tabletSize) {
                    current = inflater.inflate(R.layout.apps_grid_item, null);
                } else {
                    current = inflater.inflate(R.layout.apps_grid_item_mobile, null);
                }
            }
            // Looking up the icon by package name can throw. The catch then returns the cell
            // without setting a new icon or label.
            try {
                ImageView appLogo = (ImageView) current.findViewById(R.id.app_logo);
                TextView appName = (TextView) current.findViewById(R.id.app_name);
                appLogo.setImageDrawable(context.getPackageManager().getApplicationIcon(
                        allApps.get(position).activityInfo.packageName));
                // The content description is the package name, not the app label.
                appLogo.setContentDescription(allApps.get(position).activityInfo.packageName);
                appName.setText(context.getPackageManager().getApplicationLabel(allApps.get(
                        position).activityInfo.applicationInfo));
            }catch (Exception e){
                e.printStackTrace();
            }

            return current;
        }
    }

    /**
     * Removes only the first entry whose package matches ignoring case. A package with two
     * launcher activities keeps its second entry.
     */
    private void removeApp(String packageName){
        for(int i=0; i<allApps.size(); i++){
            if(allApps.get(i).activityInfo.packageName.equalsIgnoreCase(packageName)){
                allApps.remove(i);
                break;
            }
        }
    }

    private void loadApps() {
        // MAIN plus LAUNCHER matches each launchable activity. A package with several launcher
        // activities therefore yields several entries and several grid cells.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        allApps = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
    }

}
