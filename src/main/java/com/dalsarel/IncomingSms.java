/*
 * A broadcast receiver whose onReceive returns at once, so each delivered broadcast is ignored.
 */
package com.dalsarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncomingSms extends BroadcastReceiver {

    static final String tag = "IncomingSMS";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
