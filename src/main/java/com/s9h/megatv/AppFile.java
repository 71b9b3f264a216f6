package com.s9h.megatv;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * Application subclass; at startup it points the vendor endpoints at R.string.vendor_base_url
 * and reads the app's version name into Constants.softwareVersion.
 */
public class AppFile extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String base = getString(R.string.vendor_base_url);
        Constants.updateUrl = base + "/update?version=";
        Constants.fastCodeRequestUrl = base + "/fastcode";
        Constants.updateUserPortalUrl = base + "/portal";
        Constants.TMDB_BASE_URL = base + "/tmdb";
        try {
            Constants.softwareVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
