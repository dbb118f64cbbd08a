// Stand-in for the Google Analytics (play-services-analytics) tracker: not served by any registry
// here. Sends nothing; hits are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    public void setScreenName(String screenName) {
        Log.d(TAG, "setScreenName " + screenName);
    }

    public void setTitle(String title) {
        Log.d(TAG, "setTitle " + title);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(TAG, "enableAdvertisingIdCollection " + enabled);
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "send " + params);
    }
}
