package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's endpoints for the cart and checkout: the cart priced from the catalogue (the
 * variants of data/catalog.json's products), coupons, delivery slots and charges, and placing an
 * order or adding to an open one, by the rules of data/checkout.json (checkoutRules,
 * checkoutCoupons, checkoutSlots).
 *
 * Orders go into the shared "orders" table (schema in the area guide). An order placed with the
 * app's OrderGUID (issued by GetPaymentInfo) also keeps it under "OrderGUID", so the same request
 * sent twice places one order. No tables of its own.
 */
final class OrderApi {

    private static final String DAY = "dd/MM/yyyy";

    private OrderApi() {
    }

    static void register(StandInServer server) {
        server.on("GET_VARIANTS_BYIDS", req -> cartPrices(server.store, req));
        server.on("GET_APPLY_COUPON_CODE", req -> applyCoupon(server.store, req));
        server.on("GETEXISTINGORDER", req -> existingOrder(server.store, req));
        server.on("GETTIMESLOT_EXPRESS", req -> timeSlots(server.store, req));
        server.on("GETTIMESLOT", req -> slotGroups(server.store, null));
        server.on("GetPaymentInfo", req -> paymentInfo(server.store, req));
        server.on("SENDORDER_URL", req -> sendOrder(server.store, req));
        server.on("GETMERGEORDER", req -> mergeOrder(server.store, req));
    }

    /**
     * The cart's current prices ("-1" for what is no longer sold), its coupon discount and express
     * charge, and whether the customer may order now (not while the dues are above the limit).
     * Params: CustId, Flag, OrderId, ComaSepratedIdsString "id$qty,id$qty", couponCode.
     */
    private static JSONObject cartPrices(Store store, Request req) throws JSONException {
        Map<String, Integer> cart = lines(req.get("ComaSepratedIdsString"), ",", "\\$");
        List<JSONObject> products = store.list("products");
        JSONArray items = new JSONArray();
        for (String id : cart.keySet()) {
            JSONObject variant = variant(products, id);
            items.put(Json.obj("Id", id, "Price", sold(variant) ? variant.getString("Price") : "-1"));
        }
        double subTotal = subTotal(products, cart);
        double shipping = expressCharge(store, subTotal);
        double dues = Math.max(0, WalletApi.dues(store, req.custId()));
        JSONObject rules = rules(store);
        boolean allowed = dues <= number(rules.optString("duesLimit"));
        String notice = shipping > 0
                ? "Add items worth Rs " + Json.money(number(rules.optString("freeExpressAbove")) - subTotal)
                + " more for free express delivery."
                : "Express delivery is free on this order.";
        return Json.obj("items", items,
                "IsDisplayApplyCouponCode", store.list("checkoutCoupons").isEmpty() ? "0" : "1",
                "ShowMessage", "true",
                "Message", notice,
                "Discount", Json.money(discount(store, req.get("couponCode"), subTotal)),
                "ShippingCharge", Json.money(shipping),
                "PageType", "0",
                "OrderAllow", allowed ? "true" : "false",
                "OrderText", allowed ? "" : rules.optString("duesText").replace("{dues}", Json.money(dues)),
                "OrderAmount", String.valueOf((long) Math.ceil(dues)));
    }

    /** Params: CustId, VariantIdComaQty "id$qty,id$qty", CouponCode. Id "1" accepts, "0" refuses. */
    private static JSONObject applyCoupon(Store store, Request req) throws JSONException {
        String code = req.get("CouponCode").trim();
        double subTotal = subTotal(store.list("products"), lines(req.get("VariantIdComaQty"), ",", "\\$"));
        String refusal = refusal(store, code, subTotal);
        if (refusal != null) {
            return Json.obj("Id", "0", "Message", refusal);
        }
        return Json.obj("Id", "1", "Message", "Coupon " + code.toUpperCase(Locale.ENGLISH) + " applied: you save Rs "
                + Json.money(discount(store, code, subTotal)) + " on this order.");
    }

    /** The customer's open (Placed) order as the merge screen reads it, else OrderStatus "false". */
    private static JSONArray existingOrder(Store store, Request req) throws JSONException {
        JSONObject open = null;
        for (JSONObject order : store.where("orders", "CustId", req.custId())) {
            if (order.optString("Status").equals("Placed") && order.optString("IsFarmHouseOrder").equals("0")
                    && order.optString("SubscriptionId").isEmpty()
                    && (open == null || number(order.optString("Id")) > number(open.optString("Id")))) {
                open = order;
            }
        }
        if (open == null) {
            return new JSONArray().put(Json.obj("OrderStatus", "false"));
        }
        Date delivery = parse(open.optString("DeliveryDate"));
        String[] time = open.optString("TimeSlot").split(" - ");
        JSONObject slot = slot(store, "time", open.optString("TimeSlot"));
        return new JSONArray().put(Json.obj("Id", open.getString("Id"),
                "OrderStatus", open.getString("Status"),
                "TotalAmount", open.optString("Total"),
                "DeliveryDayName", delivery == null ? "" : Json.date(delivery, "EEEE"),
                "DeliveryDate", delivery == null ? "" : Json.date(delivery, "dd-MM-yyyy"),
                "DeleveryFromTime", time[0],
                "DeleveryToTime", time.length > 1 ? time[1] : "",
                "DeleveryShift", slot == null ? "" : slot.getString("shift"),
                "DeleveryTimeSlotId", slot == null ? "0" : slot.getString("Id")));
    }

    /** Params: CustId, VariantIdComaQty "id,qty$id,qty", couponCode. The Free and Express groups. */
    private static JSONObject timeSlots(Store store, Request req) throws JSONException {
        double charge = expressCharge(store, subTotal(store.list("products"), lines(req.get("VariantIdComaQty"), "\\$", ",")));
        JSONObject free = kind(store, "free");
        JSONObject express = kind(store, "express");
        String expressText = express.optString("Message") + " Express charge: Rs " + Json.money(charge)
                + (charge > 0 ? ", free on orders above Rs " + rules(store).optString("freeExpressAbove") + "." : ".");
        return Json.obj("freeSlot", slotGroups(store, "free"),
                "expressSlot", slotGroups(store, "express"),
                "displayMsgFree", free.optString("Message"),
                "displayMsgExpress", expressText,
                "bottomdisplayMsgExpress", "",
                "freeExpressMsgTitle", express.optString("DetailsTitle"),
                "freeExpressMsgDetails", express.optString("Details"));
    }

    /**
     * The slot groups of one kind (all when null): {CategName, Type, Timeslot}, Timeslot a string
     * holding the days ahead, each {Date "Tuesday-17-12-2026", TimeMsgText, items [{shift, tymslt}]}.
     */
    private static JSONArray slotGroups(Store store, String kind) throws JSONException {
        JSONArray groups = new JSONArray();
        for (JSONObject group : store.list("checkoutSlots")) {
            if (kind != null && !kind.equals(group.optString("Kind"))) {
                continue;
            }
            JSONArray days = new JSONArray();
            JSONArray ahead = group.getJSONArray("DaysAhead");
            for (int i = 0; i < ahead.length(); i++) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, ahead.getInt(i));
                days.put(Json.obj("Date", Json.date(day.getTime(), "EEEE-dd-MM-yyyy"), "TimeMsgText", "",
                        "items", new JSONArray(group.getJSONArray("Shifts").toString())));
            }
            groups.put(Json.obj("CategName", group.getString("CategName"), "Type", group.getString("Type"),
                    "Timeslot", days.toString()));
        }
        return groups;
    }

    /**
     * Param: customerid. Name "note<b>heading:address"; Id "0" delivers here, "1" not served,
     * "2" unknown customer; ShowPaymentscreen from the rules; a fresh OrderGUID for the next order.
     */
    private static JSONObject paymentInfo(Store store, Request req) {
        JSONObject customer = store.customer(req.custId());
        if (customer == null) {
            return Json.obj("Name", "We could not find your account.<b>Mobile number:not registered", "Id", "2",
                    "ShowPaymentscreen", "false", "OrderGUID", "");
        }
        JSONObject society = null;
        for (JSONObject s : store.list("societies")) {
            if (s.optString("Id").equals(customer.optString("SocietyId"))) {
                society = s;
            }
        }
        boolean served = society != null && !customer.optString("Other").equalsIgnoreCase("true");
        JSONObject rules = rules(store);
        String address = customer.optString("HouseId") + ", " + (society == null ? "" : society.optString("Name") + ", ")
                + store.data.optJSONObject("city").optString("Name") + " " + customer.optString("Pincode");
        return Json.obj("Name", (served ? rules.optString("paymentNote") : rules.optString("unservedText"))
                        + "<b>Delivery address:" + address,
                "Id", served ? "0" : "1",
                "ShowPaymentscreen", rules.optString("showPaymentScreen"),
                "OrderGUID", UUID.randomUUID().toString());
    }

    /**
     * Places an order. Params: DeliveryDate1 "type@CategName - Tuesday-17-12-2026" and TimeSlot
     * (slot Id), '#'-joined per group; orderGUID; CustID; VariantIdComaQty "id,qty$id,qty";
     * versioncode; couponCode. Id "" is a refusal; Id "0" an order with nothing in stock.
     * The payment screen (PrePaymentScreen) sends no orderGUID: its order is PaymentMode "PAYTM",
     * the one gateway it offers (a cash choice there is not told to the server), so the wallet's
     * Paytm call ties its payment to it. OrderHoldActivity's order is "Cash".
     */
    private static JSONObject sendOrder(Store store, Request req) throws JSONException {
        String custId = req.custId();
        if (store.customer(custId) == null) {
            return Json.obj("Id", "", "Text", "Your mobile number is not registered with us.");
        }
        String guid = req.get("orderGUID");
        JSONObject placed = guid.isEmpty() ? null : store.find("orders", "OrderGUID", guid);
        if (placed != null) {
            return answer(placed, new ArrayList<>(), "Thank you, your order no. ");
        }
        JSONObject slot = slot(store, "Id", req.get("TimeSlot").split("#")[0]);
        String date = deliveryDate(req.get("DeliveryDate1").split("#")[0]);
        if (slot == null || date == null) {
            return Json.obj("Id", "", "Text", "Please choose the delivery time again.");
        }
        JSONArray items = new JSONArray();
        List<JSONObject> out = add(store, store.list("products"), items, lines(req.get("VariantIdComaQty"), "\\$", ","));
        if (items.length() == 0) {
            return Json.obj("Id", "0", "Text", "Sorry, none of these items is in stock now. <br> Your order was not placed.",
                    "OutProduct", Json.arr(out), "OutStockTitle", "Out of stock");
        }
        String code = req.get("couponCode").trim();
        JSONObject order = Json.obj("Id", store.nextId("orders"), "CustId", custId, "OrderDate", Json.today(DAY),
                "DeliveryDate", date, "TimeSlot", slot.getString("time"), "Status", "Placed", "StatusId", "10",
                "IsFarmHouseOrder", "0", "SubscriptionId", "", "PaymentMode", req.params.containsKey("orderGUID") ? "Cash" : "PAYTM",
                "Paid", "false", "Items", items,
                "Rated", "");
        order.put("Coupon", code.isEmpty() || refusal(store, code, itemsTotal(items)) != null ? "" : code.toUpperCase(Locale.ENGLISH));
        order.put("ShippingCharge", Json.money(slot.getString("Kind").equals("express") ? expressCharge(store, itemsTotal(items)) : 0));
        if (!guid.isEmpty()) {
            order.put("OrderGUID", guid);
        }
        totals(store, order);
        store.add("orders", order);
        return answer(order, out, "Thank you, your order no. ");
    }

    /** Adds the cart to the customer's open order. Params: CustID, VariantIdComaQty, OrderId, couponCode. */
    private static JSONObject mergeOrder(Store store, Request req) throws JSONException {
        JSONObject order = store.find("orders", "Id", req.get("OrderId"));
        if (order == null || !order.optString("CustId").equals(req.custId()) || !order.optString("Status").equals("Placed")) {
            return Json.obj("Id", "", "Text", "This order can no longer be changed.");
        }
        List<JSONObject> out = add(store, store.list("products"), order.getJSONArray("Items"),
                lines(req.get("VariantIdComaQty"), "\\$", ","));
        String code = req.get("couponCode").trim();
        if (order.optString("Coupon").isEmpty() && !code.isEmpty() && refusal(store, code, itemsTotal(order.getJSONArray("Items"))) == null) {
            order.put("Coupon", code.toUpperCase(Locale.ENGLISH));
        }
        totals(store, order);
        return answer(order, out, "Your items were added to order no. ");
    }

    /** What ThankyouActivity reads: Id, Text ("first. <br> second"), OutProduct, OutStockTitle. */
    static JSONObject answer(JSONObject order, List<JSONObject> out, String opening) throws JSONException {
        Date delivery = parse(order.getString("DeliveryDate"));
        String when = (delivery == null ? order.getString("DeliveryDate") : Json.date(delivery, "EEEE " + DAY))
                + ", " + order.getString("TimeSlot");
        return Json.obj("Id", order.getString("Id"),
                "Text", opening + order.getString("Id") + ", Rs " + order.getString("Total") + ". <br> It will be delivered on "
                        + when + ".",
                "OutProduct", Json.arr(out),
                "OutStockTitle", out.isEmpty() ? "" : "These items are out of stock and were left out");
    }

    /**
     * Adds the lines to the order's items (more of an item already there), selling from these
     * products; returns those out of stock.
     */
    static List<JSONObject> add(Store store, List<JSONObject> products, JSONArray items, Map<String, Integer> lines)
            throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> line : lines.entrySet()) {
            JSONObject product = product(products, line.getKey());
            JSONObject variant = variant(products, line.getKey());
            if (product == null) {
                continue;
            }
            if (!sold(variant)) {
                out.add(Json.obj("ImageUrl", product.optString("ImageUrl"), "ProductName", product.optString("Name"),
                        "UnitValue", variant == null ? "" : variant.optString("UnitValue") + " " + variant.optString("Unit"),
                        "Price", variant == null ? "" : variant.optString("Price"), "Qty", line.getValue(),
                        "AvailableStock", "0", "IsOutOfStock", "true"));
                continue;
            }
            JSONObject item = null;
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).optString("VariantId").equals(line.getKey())) {
                    item = items.getJSONObject(i);
                }
            }
            if (item == null) {
                item = Json.obj("OrderItemId", nextItemId(store, items), "VariantId", line.getKey(),
                        "ProductId", product.optString("ProductId", product.optString("Id")), "Name", product.optString("Name"),
                        "UnitValue", variant.optString("UnitValue"), "Unit", variant.optString("Unit"),
                        "ImageUrl", product.optString("ImageUrl"), "Price", variant.optString("Price"), "Qty", "0",
                        "MinQty", "1", "MaxQty", variant.optString("MaxQty"), "Total", "0", "Liked", "", "Request", "");
                items.put(item);
            }
            int qty = (int) number(item.optString("Qty")) + line.getValue();
            item.put("Qty", String.valueOf(qty));
            item.put("Total", Json.money(number(item.optString("Price")) * qty));
        }
        return out;
    }

    /**
     * SubTotal from the items, the Discount on it (the coupon's, or a subscription delivery's
     * share), and Total with the ShippingCharge.
     */
    static void totals(Store store, JSONObject order) throws JSONException {
        double subTotal = itemsTotal(order.getJSONArray("Items"));
        double discount = order.optString("SubscriptionId").isEmpty()
                ? discount(store, order.optString("Coupon"), subTotal)
                : SubscriptionApi.discount(store, number(order.optString("Discount")), subTotal);
        order.put("SubTotal", Json.money(subTotal));
        order.put("Discount", Json.money(discount));
        order.put("Total", Json.money(subTotal - discount + number(order.optString("ShippingCharge"))));
    }

    static double itemsTotal(JSONArray items) {
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            total += number(items.optJSONObject(i).optString("Total"));
        }
        return total;
    }

    /** One above every OrderItemId of the orders table and of these items. */
    private static String nextItemId(Store store, JSONArray items) {
        double max = 9000;
        List<JSONArray> all = new ArrayList<>();
        all.add(items);
        for (JSONObject order : store.rows("orders")) {
            JSONArray orderItems = order.optJSONArray("Items");
            if (orderItems != null) {
                all.add(orderItems);
            }
        }
        for (JSONArray list : all) {
            for (int i = 0; i < list.length(); i++) {
                max = Math.max(max, number(list.optJSONObject(i).optString("OrderItemId")));
            }
        }
        return String.valueOf((long) max + 1);
    }

    /** Why the code cannot be used on a cart of this value, or null when it can. */
    private static String refusal(Store store, String code, double subTotal) {
        JSONObject coupon = coupon(store, code);
        if (coupon == null) {
            return "Coupon code " + code + " is not valid.";
        }
        Date validTill = parse(coupon.optString("ValidTill"));
        Date today = parse(Json.today(DAY));
        if (validTill == null || today.after(validTill)) {
            return "Coupon code " + coupon.optString("Code") + " has expired.";
        }
        double minOrder = number(coupon.optString("MinOrder"));
        if (subTotal < minOrder) {
            return "Add items worth Rs " + Json.money(minOrder - subTotal) + " more to use " + coupon.optString("Code") + ".";
        }
        return null;
    }

    /** The coupon's discount on a cart of this value; 0 for no code or one that cannot be used. */
    static double discount(Store store, String code, double subTotal) {
        if (code.trim().isEmpty() || refusal(store, code.trim(), subTotal) != null) {
            return 0;
        }
        JSONObject coupon = coupon(store, code.trim());
        double discount = subTotal * number(coupon.optString("Percent")) / 100 + number(coupon.optString("Amount"));
        discount = Math.min(discount, Math.min(number(coupon.optString("MaxDiscount")), subTotal));
        return Math.round(discount * 100) / 100.0;
    }

    private static JSONObject coupon(Store store, String code) {
        for (JSONObject coupon : store.list("checkoutCoupons")) {
            if (coupon.optString("Code").equalsIgnoreCase(code)) {
                return coupon;
            }
        }
        return null;
    }

    /** The express charge on a cart of this value: none from freeExpressAbove on. */
    private static double expressCharge(Store store, double subTotal) {
        JSONObject rules = rules(store);
        return subTotal >= number(rules.optString("freeExpressAbove")) ? 0 : number(rules.optString("expressCharge"));
    }

    /** The cart's value at the prices of these products (what they no longer sell left out). */
    static double subTotal(List<JSONObject> products, Map<String, Integer> cart) {
        double total = 0;
        for (Map.Entry<String, Integer> line : cart.entrySet()) {
            JSONObject variant = variant(products, line.getKey());
            if (sold(variant)) {
                total += number(variant.optString("Price")) * line.getValue();
            }
        }
        return total;
    }

    /** A delivery slot whose key ("Id" or "time" "from - to") holds the value, with its shift and Kind. */
    private static JSONObject slot(Store store, String key, String value) throws JSONException {
        for (JSONObject group : store.list("checkoutSlots")) {
            JSONArray shifts = group.getJSONArray("Shifts");
            for (int i = 0; i < shifts.length(); i++) {
                JSONArray slots = shifts.getJSONObject(i).getJSONArray("tymslt");
                for (int j = 0; j < slots.length(); j++) {
                    JSONObject slot = Json.copy(slots.getJSONObject(j));
                    slot.put("time", slot.getString("fromtime") + " - " + slot.getString("totime"));
                    slot.put("shift", shifts.getJSONObject(i).getString("shift"));
                    slot.put("Kind", group.getString("Kind"));
                    if (slot.optString(key).equals(value)) {
                        return slot;
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject kind(Store store, String kind) {
        for (JSONObject group : store.list("checkoutSlots")) {
            if (group.optString("Kind").equals(kind)) {
                return group;
            }
        }
        return new JSONObject();
    }

    /** "1@Regular Delivery - Tuesday-17-12-2026" (its last three dash-separated parts) as dd/MM/yyyy, or null. */
    private static String deliveryDate(String text) {
        String[] parts = text.split("-");
        if (parts.length < 3) {
            return null;
        }
        String date = parts[parts.length - 3].trim() + "/" + parts[parts.length - 2].trim() + "/" + parts[parts.length - 1].trim();
        return parse(date) == null ? null : date;
    }

    static JSONObject rules(Store store) {
        JSONObject rules = store.data.optJSONObject("checkoutRules");
        return rules == null ? new JSONObject() : rules;
    }

    /** The one of these products that sells this variant, or null. */
    private static JSONObject product(List<JSONObject> products, String variantId) {
        for (JSONObject product : products) {
            JSONArray variants = product.optJSONArray("variants");
            for (int i = 0; variants != null && i < variants.length(); i++) {
                if (variants.optJSONObject(i).optString("Id").equals(variantId)) {
                    return product;
                }
            }
        }
        return null;
    }

    static JSONObject variant(List<JSONObject> products, String variantId) {
        JSONObject product = product(products, variantId);
        JSONArray variants = product == null ? new JSONArray() : product.optJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            if (variants.optJSONObject(i).optString("Id").equals(variantId)) {
                return variants.optJSONObject(i);
            }
        }
        return null;
    }

    /** Still on sale: known and in stock (MaxQty above 0). */
    static boolean sold(JSONObject variant) {
        return variant != null && number(variant.optString("MaxQty")) > 0;
    }

    /** Cart lines "id{qtySeparator}qty" joined by lineSeparator (both regexes), as id to quantity. */
    static Map<String, Integer> lines(String text, String lineSeparator, String qtySeparator) {
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (String line : text.split(lineSeparator)) {
            String[] parts = line.split(qtySeparator);
            int qty = parts.length > 1 ? (int) number(parts[1]) : 0;
            if (!parts[0].trim().isEmpty() && qty > 0) {
                lines.merge(parts[0].trim(), qty, Integer::sum);
            }
        }
        return lines;
    }

    static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
