package com.dalsarel.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shop's cart: one serialized list of item maps (keyed by the variant "Id", with "qty" and
 * "Price") under "cart_items" in the private "pref_MyCart" file.
 */
public class MyCart {
    Context mContext;
    ArrayList<HashMap<String, String>> cart_array;
    public SharedPreferences settings;
    String prefKey = "cart_items";

    public MyCart(Context mContext) {
        this(mContext, "pref_MyCart");
    }

    MyCart(Context mContext, String prefName) {
        this.mContext = mContext;
        settings = mContext.getSharedPreferences(prefName, 0);
    }

    /**
     * Replaces the item with the same Id (its quantity is the new quantity), or appends it.
     */
    public void add_to_cart(HashMap<String, String> save_map) {
        ArrayList<HashMap<String, String>> products = get_items();
        boolean item_exist = false;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).get("Id").equalsIgnoreCase(save_map.get("Id"))) {
                products.set(i, save_map);
                item_exist = true;
            }
        }
        if (!item_exist) {
            products.add(save_map);
        }
        put_items_to_session(products);
    }

    public void put_items_to_session(ArrayList<HashMap<String, String>> products) {
        try {
            settings.edit().putString(prefKey, ObjectSerializer.serialize(products)).commit();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<HashMap<String, String>> get_items() {
        cart_array = new ArrayList<HashMap<String, String>>();
        try {
            Object items = ObjectSerializer.deserialize(settings.getString(prefKey, ""));
            if (items != null) {
                cart_array = (ArrayList<HashMap<String, String>>) items;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cart_array;
    }

    /**
     * Returns the item with this Id, or null when it is not in the cart.
     */
    public HashMap<String, String> get_cart_item(String id) {
        for (HashMap<String, String> map : get_items()) {
            if (map.get("Id").equalsIgnoreCase(id)) {
                return map;
            }
        }
        return null;
    }

    public void remove_item_by_id(String id) {
        ArrayList<HashMap<String, String>> products = get_items();
        for (int i = products.size() - 1; i >= 0; i--) {
            if (products.get(i).get("Id").equalsIgnoreCase(id)) {
                products.remove(i);
            }
        }
        put_items_to_session(products);
    }

    public void remove_item_cart(int position) {
        ArrayList<HashMap<String, String>> products = get_items();
        if (position >= 0 && position < products.size()) {
            products.remove(position);
            put_items_to_session(products);
        }
    }

    public void update_item_price_cart(String id, String price) {
        ArrayList<HashMap<String, String>> products = get_items();
        for (HashMap<String, String> map : products) {
            if (map.get("Id").equalsIgnoreCase(id)) {
                map.put("Price", price);
            }
        }
        put_items_to_session(products);
    }

    /**
     * The number of items (variants) in the cart.
     */
    public int get_total_items() {
        return get_items().size();
    }

    /**
     * The sum of Price times qty over the cart, rounded to whole rupees.
     */
    public int get_order_total() {
        double total = 0;
        for (HashMap<String, String> map : get_items()) {
            try {
                total += Double.parseDouble(map.get("Price")) * Integer.parseInt(map.get("qty"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (int) Math.round(total);
    }

    public void empty_cart() {
        settings.edit().clear().commit();
    }
}
