package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's endpoints for the farm-house shop: its home (categories and banners), its search,
 * the farm cart priced with the farm's delivery day, slot and charge, and placing a farm order.
 *
 * Reference data: data/catalog.json ("farmCategories" with their SubCategories, "farmBanners", and
 * the farm products among "products", known by their CategoryId or SubCategoryId), the coupons and
 * the dues limit of data/checkout.json ("checkoutCoupons", "checkoutRules"), and data/farm.json
 * "farmRules": IsAllowFarmHouseOrder ("0" closes farm orders) with FarmHouseOrderCloseMsg,
 * deliveryDaysAhead, deliverySlot, deliveryCharge (none from freeDeliveryAbove on) and texts.
 *
 * Farm orders go into the shared "orders" table (schema in the area guide) with IsFarmHouseOrder
 * "1" and the app's OrderGUID under "OrderGUID", so the same request sent twice places one order.
 * No tables of its own.
 */
final class FarmApi {

    private static final String DAY = "dd/MM/yyyy";
    private static final String OPENING = "Thank you, your farm order no. ";

    private FarmApi() {
    }

    static void register(StandInServer server) {
        // The farm categories, whose Ids the app joins ("41,42,") for its farm search.
        server.on("GET_FARM_CATEGORY", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject category : server.store.list("farmCategories")) {
                list.put(Json.obj("Id", category.getString("CateGoryId"), "Name", category.getString("CategoryName")));
            }
            return list;
        });

        // The farm home: its category grid and banner slider.
        server.on("GET_HOME_CATEGORY_FARM", req -> Json.obj(
                "response", "1",
                "Categories", new JSONArray(server.store.data.getJSONArray("farmCategories").toString()),
                "HomeBanner", new JSONArray(server.store.data.getJSONArray("farmBanners").toString())));

        // The farm products of the listed categories ("41,42,"); every farm product when none is listed.
        server.on("GET_FARM_SEARCH", req -> {
            List<String> categories = new ArrayList<>(Arrays.asList(req.get("Category").split(",")));
            categories.remove("");
            JSONArray list = new JSONArray();
            for (JSONObject product : farmProducts(server.store)) {
                if (categories.isEmpty() || categories.contains(product.optString("CategoryId"))
                        || categories.contains(product.optString("SubCategoryId"))) {
                    list.put(Json.copy(product));
                }
            }
            return list;
        });

        server.on("GET_CART_FARM", req -> cart(server.store, req));
        server.on("GET_FARM_ORDER_PLACE", req -> placeOrder(server.store, req));
    }

    /**
     * The farm cart's current prices ("-1" for what the farm no longer sells), its coupon discount
     * and delivery charge, the farm's delivery day and slot, whether farm orders are open, and
     * whether the customer may order now (not while the dues are above the limit).
     * Params: CustId, Flag, OrderId, ComaSepratedIdsString "id$qty,id$qty", couponCode, ForHome.
     */
    private static JSONObject cart(Store store, Request req) throws JSONException {
        Map<String, Integer> cart = OrderApi.lines(req.get("ComaSepratedIdsString"), ",", "\\$");
        List<JSONObject> products = farmProducts(store);
        JSONArray items = new JSONArray();
        for (String id : cart.keySet()) {
            JSONObject variant = OrderApi.variant(products, id);
            items.put(Json.obj("Id", id, "Price", OrderApi.sold(variant) ? variant.getString("Price") : "-1"));
        }
        JSONObject rules = rules(store);
        double subTotal = OrderApi.subTotal(products, cart);
        double charge = deliveryCharge(store, subTotal);
        double dues = Math.max(0, WalletApi.dues(store, req.custId()));
        boolean allowed = dues <= OrderApi.number(OrderApi.rules(store).optString("duesLimit"));
        String notice = charge > 0
                ? rules.optString("chargeText")
                        .replace("{more}", Json.money(OrderApi.number(rules.optString("freeDeliveryAbove")) - subTotal))
                : rules.optString("freeText");
        Date delivery = deliveryDate(store);
        return Json.obj("items", items,
                "IsDisplayApplyCouponCode", store.list("checkoutCoupons").isEmpty() ? "0" : "1",
                "ShowMessage", "true",
                "Message", notice,
                "Discount", Json.money(OrderApi.discount(store, req.get("couponCode"), subTotal)),
                "ShippingCharge", Json.money(charge),
                "PageType", "0",
                "IsAllowFarmHouseOrder", rules.optString("IsAllowFarmHouseOrder"),
                "FarmHouseOrderCloseMsg", rules.optString("FarmHouseOrderCloseMsg"),
                "OrderAllow", allowed ? "true" : "false",
                "OrderText", allowed ? "" : OrderApi.rules(store).optString("duesText").replace("{dues}", Json.money(dues)),
                "OrderAmount", String.valueOf((long) Math.ceil(dues)),
                "FarmHouseDeliveryDate", Json.date(delivery, DAY),
                "FarmHouseDeliveryTimeSlot", rules.optString("deliverySlot"),
                "FarmHouseDeliveryMsg", rules.optString("deliveryText").replace("{date}", Json.date(delivery, "EEEE " + DAY))
                        .replace("{slot}", rules.optString("deliverySlot")));
    }

    /**
     * Places a farm order. Params: DeliveryDate1 "dd/MM/yyyy" and TimeSlot as GET_CART_FARM gave
     * them, orderGUID, CustID, VariantIdComaQty "id,qty$id,qty", versioncode, couponCode, forHome.
     * Id "" is a refusal; Id "0" an order with nothing in stock.
     */
    private static JSONObject placeOrder(Store store, Request req) throws JSONException {
        JSONObject rules = rules(store);
        String custId = req.custId();
        String guid = req.get("orderGUID");
        JSONObject placed = guid.isEmpty() ? null : store.find("orders", "OrderGUID", guid);
        if (placed != null) {
            return OrderApi.answer(placed, new ArrayList<>(), OPENING);
        }
        if (rules.optString("IsAllowFarmHouseOrder").equals("0")) {
            return Json.obj("Id", "", "Text", rules.optString("closedText"));
        }
        Date date = OrderApi.parse(req.get("DeliveryDate1"));
        if (store.customer(custId) == null || date == null || date.before(deliveryDate(store))
                || !req.get("TimeSlot").equals(rules.optString("deliverySlot"))) {
            return Json.obj("Id", "", "Text", rules.optString("refusedText"));
        }
        JSONArray items = new JSONArray();
        List<JSONObject> out = OrderApi.add(store, farmProducts(store), items,
                OrderApi.lines(req.get("VariantIdComaQty"), "\\$", ","));
        if (items.length() == 0) {
            return Json.obj("Id", "0", "Text", rules.optString("outOfStockText"), "OutProduct", Json.arr(out),
                    "OutStockTitle", "Out of stock");
        }
        double subTotal = OrderApi.itemsTotal(items);
        String code = req.get("couponCode").trim();
        double discount = OrderApi.discount(store, code, subTotal);
        double charge = deliveryCharge(store, subTotal);
        JSONObject order = Json.obj("Id", store.nextId("orders"), "CustId", custId, "OrderDate", Json.today(DAY),
                "DeliveryDate", Json.date(date, DAY), "TimeSlot", req.get("TimeSlot"), "Status", "Placed", "StatusId", "10",
                "IsFarmHouseOrder", "1", "SubscriptionId", "", "Coupon", discount > 0 ? code.toUpperCase(Locale.ENGLISH) : "",
                "PaymentMode", "Cash", "Paid", "false", "Items", items, "SubTotal", Json.money(subTotal),
                "Discount", Json.money(discount), "ShippingCharge", Json.money(charge),
                "Total", Json.money(subTotal - discount + charge), "Rated", "");
        if (!guid.isEmpty()) {
            order.put("OrderGUID", guid);
        }
        store.add("orders", order);
        return OrderApi.answer(order, out, OPENING);
    }

    /** The farm's next delivery day: deliveryDaysAhead days from today. */
    private static Date deliveryDate(Store store) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, (int) OrderApi.number(rules(store).optString("deliveryDaysAhead")));
        return OrderApi.parse(Json.date(day.getTime(), DAY));
    }

    /** The farm's delivery charge on a cart of this value: none from freeDeliveryAbove on. */
    private static double deliveryCharge(Store store, double subTotal) {
        JSONObject rules = rules(store);
        return subTotal >= OrderApi.number(rules.optString("freeDeliveryAbove")) ? 0
                : OrderApi.number(rules.optString("deliveryCharge"));
    }

    /** The products of the farm categories or their subcategories. */
    private static List<JSONObject> farmProducts(Store store) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject category : store.list("farmCategories")) {
            ids.add(category.getString("CateGoryId"));
            JSONArray subCategories = category.optJSONArray("SubCategories");
            for (int i = 0; subCategories != null && i < subCategories.length(); i++) {
                ids.add(subCategories.getJSONObject(i).getString("SubCateGoryId"));
            }
        }
        List<JSONObject> products = new ArrayList<>();
        for (JSONObject product : store.list("products")) {
            if (ids.contains(product.optString("CategoryId")) || ids.contains(product.optString("SubCategoryId"))) {
                products.add(product);
            }
        }
        return products;
    }

    private static JSONObject rules(Store store) {
        JSONObject rules = store.data.optJSONObject("farmRules");
        return rules == null ? new JSONObject() : rules;
    }
}
