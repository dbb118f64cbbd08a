/*
 * Reports whether READ_EXTERNAL_STORAGE is usable and asks for it when it is not. Below API 23 the
 * answer is always true; from API 23 a missing grant returns false at once, and unless a rationale
 * should be shown an asynchronous request tagged with code 123 is started, so the caller must wait
 * for the activity's permission result before trying again.
 */
package com.dalsarel.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Utility {
    /**
     * The activity's onRequestPermissionsResult receives this code, 123, to recognise the answer
     * to this request.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context)
    {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.M){

                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Both calls cast the context to Activity, so a context that is not an
                    // activity throws here and the catch below returns false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // no rationale is shown; the permission is simply reported as missing
                    } else {

                        // The request shows the system dialog and returns without waiting for the
                        // user's choice.
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
