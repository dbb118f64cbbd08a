/*
 * Saves raw JSON text under string keys in the private preference file named by
 * ConstValue.PREF_NAME and parses it again on every read, so each get returns a freshly built
 * object. Parse failures are printed and become null, or an empty string when a single field is
 * asked for.
 */
package com.dalsarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsarel.Config.ConstValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {
    Context toPrint;
    public SharedPreferences settings;

    public JSONReader(Context _con)
    {
        toPrint = _con;
        settings = toPrint.getSharedPreferences(ConstValue.PREF_NAME,
                0);

    }

    /**
     * commit writes synchronously and replaces any earlier value under the key.
     */
    public void setJSONPref(String key, String value)
    {
        settings.edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as the empty string, which fails to parse, so null comes back then as
     * well as for malformed text.
     */
    public JSONObject getJSONObject(String key)
    {
        JSONObject obj=null;
        try {
            obj = new JSONObject( settings.getString(key, "") );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public JSONArray getJSONArray(String key)
    {
        JSONArray arrObj=null;
        try {
            arrObj = new JSONArray( settings.getString(key, "") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrObj;
    }

    /**
     * Gives the empty string when the stored text is not an object, when stringkey is absent, or
     * when getString throws.
     */
    public String getJSONkeyString(String key, String stringkey)
    {
        String returnstr="";
        JSONObject obj = getJSONObject(key);
        if(obj!=null)
        {
            try {
                if(obj.has(stringkey))
                    returnstr=obj.getString(stringkey);
                else
                    returnstr="";
            } catch (JSONException e) {
                e.printStackTrace();
                returnstr="";
            }
        }
        else
        {
            returnstr="";
        }
        return returnstr;
    }

}
