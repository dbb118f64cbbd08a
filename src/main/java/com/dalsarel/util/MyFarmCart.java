package com.dalsarel.util;

import android.content.Context;

/**
 * The farm-house shop's cart: the same store as MyCart, in its own "pref_MyFarmCart" file.
 */
public class MyFarmCart extends MyCart {

    public MyFarmCart(Context mContext) {
        super(mContext, "pref_MyFarmCart");
    }
}
