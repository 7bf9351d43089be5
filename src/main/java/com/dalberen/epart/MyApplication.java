package com.dalberen.epart;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();
    }

    /**
     * This is null until the application's onCreate has run.
     */
    public static Context getAppContext() {
        return MyApplication.context;
    }
}
