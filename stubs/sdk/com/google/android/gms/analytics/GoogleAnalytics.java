// Stand-in for the Google Analytics (play-services-analytics) entry class: not served by any
// registry here. Sends nothing; calls are only logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void dispatchLocalHits() {
        Log.d("GoogleAnalytics", "dispatchLocalHits");
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
