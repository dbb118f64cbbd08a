/*
 * Keeps a list of string maps, each with an "Id" and a "SelectedRedio" value, serialized into one
 * SharedPreferences string so the list outlives any single instance. Every change reads the whole
 * list with get_items, edits it in memory and writes it all back with put_items_to_session. Id
 * matching ignores case, and empty_Time_Slot wipes the whole preferences file.
 */
package com.dalsarel.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsarel.util.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeTime {
    public SharedPreferences settings;
    Context mContext;
    ArrayList<HashMap<String, String>> cart_array;

    public SubscribeTime(Context context) {
        this.mContext = context;
        // Mode 0 is private mode; every instance opens the same "pref_SubscribeTime" file by name,
        // so they all share one stored list.
        this.settings = this.mContext.getSharedPreferences("pref_SubscribeTime", 0);
    }

    /**
     * Works as an upsert keyed on Id. An existing entry gets its "SelectedRedio" overwritten even
     * with an empty value, while a new item is appended only when its "SelectedRedio" is non-null
     * and non-empty. For example, stored [{Id:"5", SelectedRedio:"a"}] plus {Id:"5",
     * SelectedRedio:""} becomes [{Id:"5", SelectedRedio:""}].
     */
    public void add_Time_Slot(HashMap<String, String> item) {
        ArrayList<HashMap<String, String>> items = get_items();
        ArrayList<HashMap<String, String>> cart_single_item = new ArrayList();
        if (items == null || items.size() <= 0) {
            if (item.get("SelectedRedio") != null && !item.get("SelectedRedio").equalsIgnoreCase("")) {
                items.add(item);
            }
        } else {
            HashMap<String, String> map = new HashMap();
            boolean item_exist = false;
            int j = items.size();
            for (int i = 0; i < j; i++) {
                map = (HashMap) items.get(i);
                // The loop does not stop at the first match, so every entry whose Id matches
                // ignoring case is updated.
                if (((String) map.get("Id")).equalsIgnoreCase(item.get("Id"))) {
                    item_exist = true;
                    String value = item.get("SelectedRedio");
                    // String concatenation turns a null selection into the text "null".
                    map.put("SelectedRedio", "" + value);
                    items.set(i, map);
                }
            }
            if (!(item_exist || item.get("SelectedRedio") == null || item.get("SelectedRedio").equalsIgnoreCase(""))) {
                items.add(item);
            }
        }
        // The list is written back on every call, even when nothing changed.
        put_items_to_session(items);
    }

    public void put_items_to_session(ArrayList<HashMap<String, String>> items) {
        try {
            // commit writes synchronously; if serialization throws, the previously stored string
            // stays as it was.
            this.settings.edit().putString("delivery_Time", ObjectSerializer.serialize(items)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the key is absent, the default is a serialized empty list, so the result is an empty
     * list rather than null. On IOException the fresh empty list is returned.
     */
    public ArrayList<HashMap<String, String>> get_items() {
        this.cart_array = new ArrayList();
        try {
            this.cart_array = (ArrayList) ObjectSerializer.deserialize(this.settings.getString("delivery_Time", ObjectSerializer.serialize(new ArrayList())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this.cart_array;
    }

    /**
     * Scans linearly and returns the first map whose Id matches ignoring case, or null when none
     * does.
     */
    public HashMap<String, String> get_cart_item(String Id) {
        ArrayList<HashMap<String, String>> cart_array = get_items();
        HashMap<String, String> map = new HashMap();
        int i = 0;
        while (i < cart_array.size()) {
            map = (HashMap) cart_array.get(i);
            if (!((String) map.get("Id")).equalsIgnoreCase(Id)) {
                i++;
            } else {
                return map;
            }
        }
        return null;
    }

    public void empty_Time_Slot() {
        // clear removes every key in "pref_SubscribeTime", not only "delivery_Time".
        this.settings.edit().clear().commit();
    }
}
