/*
 * Application class that sets up analytics and Firebase at startup and lazily creates shared
 * helpers. onCreate must run first, because getTracker builds its tracker from the analytics
 * instance set there.
 */
package com.daldavik.carlo_customer.masters;

import androidx.appcompat.app.AppCompatDelegate;

import app.util.helper.AppHelperFactory;
import base.application.BaseApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.daldavik.carlo_customer.R;

public class CarloApplication extends BaseApplication {
    private static AppHelperFactory.AppHelper appHelper ;

    /**
     * Creates the helper on first call and returns the same instance afterwards.
     */
    public static AppHelperFactory.AppHelper getAppHelper() {
        if(appHelper == null){
            appHelper = AppHelperFactory.create();
        }
        return appHelper;
    }
    /**
     * Builds one tracker from the global_tracker config on first use; the method is synchronized,
     * so concurrent callers get the same tracker.
     */
    public synchronized Tracker getTracker() {
        if(tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    private static GoogleAnalytics analytics;
    private static Tracker tracker;



    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this) ;
        FirebaseApp.initializeApp(this);
        AppCompatDelegate.setDefaultNightMode(1);
        super.onCreate();
    }

}
