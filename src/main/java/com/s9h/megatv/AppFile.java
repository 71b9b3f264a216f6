package com.s9h.megatv;

import android.app.Application;

/**
 * Application subclass; at startup it points the vendor endpoints at R.string.vendor_base_url.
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
    }
}
