/*
 * Offers a static setBadgeCount that takes a context, a layered icon and a count and returns
 * without acting on any of them.
 */
package com.dalsarel.util;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;

public class Utils2 {
    public static void setBadgeCount(Context context, LayerDrawable icon,
                                     int count) {
    }
}
