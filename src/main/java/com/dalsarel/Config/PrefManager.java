/*
 * Stores and reads a first-launch flag through CommonClass's session boolean storage, always under
 * the one fixed key IS_FIRST_TIME_LAUNCH.
 */
package com.dalsarel.Config;

import android.app.Activity;

import com.dalsarel.util.CommonClass;

public class PrefManager {

    int PRIVATE_MODE = 0;

    CommonClass common;

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    Activity _context;

    /**
     * CommonClass is built from the given Activity, so both methods work only after construction.
     */
    public PrefManager(Activity context) {
        this._context = context;
        common=new CommonClass(_context);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        common.setSessionBool(IS_FIRST_TIME_LAUNCH,isFirstTime);
    }

    public boolean isFirstTimeLaunch() {
        Boolean b=common.getSessionBool(IS_FIRST_TIME_LAUNCH);
        return b;
    }
}
