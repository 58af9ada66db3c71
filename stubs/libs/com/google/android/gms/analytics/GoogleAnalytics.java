/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry serves. Written from
 * the app's calls: GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker). There is
 * no analytics service here: trackers log the hits they would send.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** configResId names the tracker's XML configuration. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
