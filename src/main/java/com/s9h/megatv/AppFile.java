package com.s9h.megatv;

import android.app.Application;

/**
 * Application subclass that adds nothing beyond the default startup.
 */
public class AppFile extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
