/*
 * Keeps a list of string maps, each with an Id and a SelectedRedio value, in the private
 * preference file pref_DeliveryTime under the key delivery_Time, turned into one string by
 * ObjectSerializer. Each operation reads the whole list and writes it back whole, so nothing is
 * kept between calls except the last read in cart_array. add_Time_Slot merges one map into the
 * list, get_cart_item finds one by Id, and empty_Time_Slot wipes the file.
 */
package com.dalsarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryTime {
    Context mContext;
    ArrayList<HashMap<String, String>> cart_array;
    public SharedPreferences settings;

    public DeliveryTime(Context mContext) {
        this.mContext = mContext;
        settings = mContext.getSharedPreferences(
                "pref_DeliveryTime", 0);

    }

    public void add_Time_Slot(HashMap<String, String> save_map) {

        /**  Updates the selected slot of an entry with the same Id, or appends the
         new entry, then stores the list in the shared preferences
         **/

        ArrayList<HashMap<String, String>> products = get_items();
        ArrayList<HashMap<String, String>> products_new = new ArrayList<HashMap<String, String>>();
        if (products != null && products.size() > 0) {
            HashMap<String, String> map = new HashMap<String, String>();

            int totalproducts = products.size();

            boolean item_exist = false;
            for (int i = 0; i < totalproducts; i++) {
                map = products.get(i);
                // The Id match ignores case and the loop does not stop at the first hit, so every
                // stored entry whose Id equals the new one, for instance a12 against A12, is
                // updated; each stored map needs an Id key.
                if (map.get("Id").equalsIgnoreCase(save_map.get("Id"))) {
                    item_exist = true;

                    String quantity = save_map.get("SelectedRedio");

                    // Only SelectedRedio is copied onto the stored map; other keys of save_map are
                    // not merged, and a null value is saved as the text null.
                    map.put("SelectedRedio", "" + quantity);
                    products.set(i, map);
                }

            }

            // An unknown Id is appended only with a non-empty SelectedRedio, so a blank selection
            // is dropped, yet the list is still written back below.
            if (!item_exist) {
                if (save_map.get("SelectedRedio") != null && !save_map.get("SelectedRedio").equalsIgnoreCase("")) {
                    products.add(save_map);
                }
            }

        } else {
            if (save_map.get("SelectedRedio") != null && !save_map.get("SelectedRedio").equalsIgnoreCase(""))
                products.add(save_map);
        }

        put_items_to_session(products);


    }

    /**
     * commit writes synchronously; on IOException nothing is written and the earlier list stays.
     */
    public void put_items_to_session(ArrayList<HashMap<String, String>> products) {

        try {
            settings.edit().putString("delivery_Time",
                    ObjectSerializer.serialize(products)).commit();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The default given to getString is a serialized empty list, so a fresh file yields an empty
     * list; if serializing or reading fails, the empty list made first is returned.
     */
    public ArrayList<HashMap<String, String>> get_items() {
        cart_array = new ArrayList<HashMap<String, String>>();
        try {
            cart_array = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(
                    settings.getString("delivery_Time",
                            ObjectSerializer.serialize(new ArrayList<HashMap<String, String>>()))
            );


        } catch (IOException e) {
            e.printStackTrace();
        }
        return cart_array;
    }

    public HashMap<String, String> get_cart_item(String product_Id) {
        ArrayList<HashMap<String, String>> products = get_items();
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < products.size(); i++) {
            map = products.get(i);
            if (map.get("Id").equalsIgnoreCase(product_Id)) {
                return map;
            }
        }
        return null;
    }

    /**
     * clear removes every key in pref_DeliveryTime, not just delivery_Time.
     */
    public void empty_Time_Slot() {
        settings.edit().clear().commit();
    }


}
