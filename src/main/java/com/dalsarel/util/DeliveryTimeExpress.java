/*
 * Keeps the express list of string maps, each with an Id and a SelectedRedio value, in the private
 * preference file pref_DeliveryTimeExpress under the key delivery_TimeExpress, so it never mixes
 * with the other delivery-time stores. Each operation deserializes the whole list through
 * ObjectSerializer and writes it back whole; only the last read lingers in cart_array.
 * add_Time_Slot merges one map, get_cart_item looks one up by Id, and empty_Time_Slot wipes the
 * file.
 */
package com.dalsarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryTimeExpress {
    Context mContext;
    ArrayList<HashMap<String, String>> cart_array;
    public SharedPreferences settings;

    public DeliveryTimeExpress(Context mContext) {
        this.mContext = mContext;
        settings = mContext.getSharedPreferences(
                "pref_DeliveryTimeExpress", 0);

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
                // Matching ignores case and does not break, so all stored entries with an equal
                // Id, for instance x7 and X7, are updated; each stored map must hold an Id key.
                if (map.get("Id").equalsIgnoreCase(save_map.get("Id"))) {
                    item_exist = true;

                    String quantity = save_map.get("SelectedRedio");

                    // Only the SelectedRedio value is carried over; other keys of save_map are
                    // ignored for a known Id, and a null value becomes the text null.
                    map.put("SelectedRedio", "" + quantity);
                    products.set(i, map);
                }

            }

            // A new Id is added only with a non-empty SelectedRedio, so a blank selection is
            // discarded while the unchanged list is still saved.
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
     * commit writes synchronously; if serializing fails, the stored list is left as it was.
     */
    public void put_items_to_session(ArrayList<HashMap<String, String>> products) {

        try {
            settings.edit().putString("delivery_TimeExpress",
                    ObjectSerializer.serialize(products)).commit();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A missing key falls back to a serialized empty list, so the first read returns an empty
     * list; on an IOException the empty list created first is returned.
     */
    public ArrayList<HashMap<String, String>> get_items() {
        cart_array = new ArrayList<HashMap<String, String>>();
        try {
            cart_array = (ArrayList<HashMap<String, String>>) ObjectSerializer.deserialize(
                    settings.getString("delivery_TimeExpress",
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
     * clear empties the whole pref_DeliveryTimeExpress file, not only delivery_TimeExpress.
     */
    public void empty_Time_Slot() {
        settings.edit().clear().commit();
    }


}
