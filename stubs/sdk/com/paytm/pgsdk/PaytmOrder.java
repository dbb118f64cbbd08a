// Stand-in for the Paytm PG SDK order class: not served by any registry here; holds the request
// parameters the app builds (ORDER_ID, MID, TXN_AMOUNT, ...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    }

    public Map<String, String> getRequestParamMap() {
        return params;
    }
}
