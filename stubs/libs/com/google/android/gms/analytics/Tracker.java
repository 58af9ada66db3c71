/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics). It keeps the screen name and logs
 * each hit, with that screen name, instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("screenName", screenName);
        Log.i("Analytics", "hit " + sent);
    }
}
