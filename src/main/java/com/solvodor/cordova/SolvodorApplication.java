/*
 * Keeps a static reference to the application object, set in onCreate. getInstance returns null if
 * called before then.
 */
package com.solvodor.cordova;

import android.app.Application;

public class SolvodorApplication extends Application {

    private static SolvodorApplication instance;

    public static SolvodorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
