package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's endpoints for the customer's orders after checkout: the order lists, an order's
 * detail, changing its quantities, cancelling it, disliking an item, refund or replacement
 * requests for an item, rating a delivered order and the general feedback.
 *
 * Uses the shared "orders" table (see the guide; an item's Liked is "1" like / "0" dislike and its
 * Request the id of its open or done request). Reference data (data/feedback.json):
 * "myOrdersTexts" (the messages) and "feedbackStatusColors" (Status -> colour).
 * Tables it owns:
 * - feedback: {Id, CustId, Feedback, Feedbackdate "dd/MM/yyyy", Status ("Open", "In Process" or
 *   "Closed": the titles of the app's feedback filter), Response, Processeddate}
 * - requests: {Id, CustId, OrderId, OrderItemId, ReqType ("1" refund, "2" replacement), Reason,
 *   Qty, Date, Status ("Pending", "Done" or "Cancelled")}
 * An order also gets Rated (the stars of its rating) and RatedMessage from ORDERFEEDBACK, and an
 * item DislikeReason and DislikeReasonId from GETITEMLIKEDETAIL.
 */
final class MyOrdersApi {

    private MyOrdersApi() {
    }

    static void register(StandInServer server) {
        // All the customer's orders, newest first.
        server.on("MYORDERS", req -> summaries(ordersOf(server.store, req.custId()), ""));

        // The orders still in process (placed, not yet delivered or cancelled).
        server.on("MYORDERSPLACE", req -> summaries(ordersOf(server.store, req.custId()), "Placed"));

        // One order of the customer with its items, as an array of one; empty if not theirs.
        server.on("GETORDERDETAILSBYORDERID", req -> {
            JSONObject order = order(server.store, req.get("OrderId"), req.custId());
            JSONArray answer = new JSONArray();
            if (order != null) {
                answer.put(detail(server.store, order));
            }
            return answer;
        });

        // The notice of the cancel card; only a placed order can still be cancelled.
        server.on("CANCLEORDERTEXT_URL", req -> {
            JSONObject order = server.store.find("orders", "Id", req.get("OrderID"));
            if (order == null || !placed(order)) {
                return Json.obj("Id", "false", "Message", "", "isDesplay", "false");
            }
            return Json.obj("Id", "true", "Message", text(server.store, "cancelNotice"), "isDesplay", "true");
        });

        server.on("CANCLEORDER_URL", req -> {
            JSONObject order = order(server.store, req.get("OrderId"), req.custId());
            if (order == null || !placed(order)) {
                return Json.obj("Name", "false");
            }
            order.put("Status", "Cancelled");
            order.put("StatusId", "90");
            return Json.obj("Name", "true");
        });

        // New quantities of a placed order: "OrderItemId,qty$OrderItemId,qty", each within the
        // item's MinQty and MaxQty; the item and order totals (discount included) follow.
        server.on("GETUPDATEQTYBYORDERID", req -> {
            JSONObject order = order(server.store, req.get("OrderId"), req.custId());
            if (order == null || !placed(order)) {
                return Json.obj("Id", "0", "Text", text(server.store, "notEditable"));
            }
            List<JSONObject> items = new ArrayList<>();
            List<Integer> quantities = new ArrayList<>();
            for (String pair : req.get("OrderItemIdComaQty").split("\\$")) {
                String[] parts = pair.split(",");
                JSONObject item = parts.length == 2 ? item(order, parts[0].trim()) : null;
                if (item == null) {
                    return Json.obj("Id", "0", "Text", "This item is not in your order.");
                }
                int qty;
                try {
                    qty = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException e) {
                    qty = -1;
                }
                if (qty < item.optInt("MinQty", 1) || qty > item.optInt("MaxQty", qty)) {
                    return Json.obj("Id", "0", "Text", item.getString("Name") + ": the quantity must be from "
                            + item.getString("MinQty") + " to " + item.getString("MaxQty") + ".");
                }
                items.add(item);
                quantities.add(qty);
            }
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.get(i);
                item.put("Qty", String.valueOf(quantities.get(i)));
                item.put("Total", Json.money(item.getDouble("Price") * quantities.get(i)));
            }
            OrderApi.totals(server.store, order);
            return Json.obj("Id", "1", "Text", text(server.store, "updated"));
        });

        // A dislike (Flag "1", with the reason Name / NameID) or a like of an item of the order.
        server.on("GETITEMLIKEDETAIL", req -> {
            JSONObject order = order(server.store, req.get("OrderId"), req.custId());
            JSONObject item = order == null ? null : item(order, req.get("OrderItemId"));
            if (item == null) {
                return Json.obj("Id", "0", "Message", "This item was not found in your order.");
            }
            if (req.get("Flag").equals("1")) {
                item.put("Liked", "0");
                item.put("DislikeReason", req.get("Name"));
                item.put("DislikeReasonId", req.get("NameID"));
                return Json.obj("Id", "1", "Message", text(server.store, "dislikeNoted") + req.get("Name"));
            }
            item.put("Liked", "1");
            return Json.obj("Id", "1", "Message", "Thank you!");
        });

        // Feedback of any screen (order, payment, subscription or general); kept as an open row.
        server.on("SETFEEDBACK", req -> {
            String feedback = req.get("Feedback").trim();
            if (server.store.customer(req.custId()) == null || feedback.isEmpty()) {
                return Json.obj("Id", "0", "Name", "false");
            }
            JSONObject row = server.store.add("feedback", Json.obj("Id", server.store.nextId("feedback"),
                    "CustId", req.custId(), "Feedback", feedback, "Feedbackdate", Json.today("dd/MM/yyyy"),
                    "Status", "Open", "Response", "", "Processeddate", ""));
            return Json.obj("Id", row.getString("Id"), "Name", "true");
        });

        // The customer's feedback, newest first.
        server.on("FEEDBACK", req -> {
            List<JSONObject> rows = server.store.where("feedback", "CustId", req.custId());
            rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("Id")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject row : rows) {
                list.put(Json.obj("Feedbackid", row.getString("Id"), "Feedback", row.getString("Feedback"),
                        "Feedbackdate", row.getString("Feedbackdate"), "Status", row.getString("Status"),
                        "Status_Color", server.store.data.getJSONObject("feedbackStatusColors").optString(row.getString("Status"), "#7f8c8d")));
            }
            return list;
        });

        server.on("FEEDBACKDETAIL", req -> {
            JSONObject row = server.store.find("feedback", "Id", req.get("Feedbackid"));
            if (row == null || !row.getString("CustId").equals(req.custId())) {
                return Json.obj("Feedback", "false");
            }
            return Json.obj("Feedbackid", row.getString("Id"), "Feedback", row.getString("Feedback"),
                    "Feedbackdate", row.getString("Feedbackdate"), "Status", row.getString("Status"),
                    "Response", row.getString("Response"), "Processeddate", row.getString("Processeddate"));
        });

        // The rating (Star 1-5) of a delivered order; once rated it is no longer asked for.
        server.on("ORDERFEEDBACK", req -> {
            JSONObject order = server.store.find("orders", "Id", req.get("OrderId"));
            int star;
            try {
                star = Integer.parseInt(req.get("Star"));
            } catch (NumberFormatException e) {
                star = 0;
            }
            if (order == null || !order.getString("Status").equals("Delivered") || star < 1 || star > 5) {
                return Json.obj("Name", "false");
            }
            order.put("Rated", String.valueOf(star));
            order.put("RatedMessage", req.get("Message"));
            return Json.obj("Name", "true");
        });

        // A refund ("1") or replacement ("2") request for an item of a delivered order.
        server.on("GETIREQUESTSUBMIT", req -> {
            JSONObject order = order(server.store, req.get("OrderId"), req.custId());
            JSONObject item = order == null ? null : item(order, req.get("OrderItemId"));
            if (item == null || !order.getString("Status").equals("Delivered")) {
                return Json.obj("response", "0", "Message", "Only an item of a delivered order can be returned.");
            }
            if (!item.optString("Request").isEmpty()) {
                return Json.obj("response", "0", "Message", "This item already has a request.");
            }
            String type = req.get("ReqType");
            String reason = req.get("Reason").trim();
            int qty;
            try {
                qty = Integer.parseInt(req.get("Qty"));
            } catch (NumberFormatException e) {
                qty = 0;
            }
            if (!server.store.data.getJSONObject("myOrdersTexts").getJSONObject("requestTypes").has(type)
                    || reason.isEmpty() || qty < 1 || qty > item.getInt("Qty")) {
                return Json.obj("response", "0", "Message", "Please choose refund or replacement, the quantity and a reason.");
            }
            JSONObject request = server.store.add("requests", Json.obj("Id", server.store.nextId("requests"),
                    "CustId", req.custId(), "OrderId", order.getString("Id"), "OrderItemId", item.getString("OrderItemId"),
                    "ReqType", type, "Reason", reason, "Qty", String.valueOf(qty), "Date", Json.today("dd/MM/yyyy"),
                    "Status", "Pending"));
            item.put("Request", request.getString("Id"));
            return Json.obj("response", "1", "Message", text(server.store, "requestSent"));
        });

        server.on("GETIREQUESTDETAIL", req -> {
            JSONObject request = request(server.store, req);
            if (request == null) {
                return Json.obj("Response", "0", "Message", "This request was not found.");
            }
            JSONObject order = server.store.find("orders", "Id", request.getString("OrderId"));
            JSONObject item = item(order, request.getString("OrderItemId"));
            return Json.obj("Response", "1", "ProdImage", item.getString("ImageUrl"), "ProdName", item.getString("Name"),
                    "ReqId", request.getString("Id"),
                    "ReqType", server.store.data.getJSONObject("myOrdersTexts").getJSONObject("requestTypes").getString(request.getString("ReqType")),
                    "Weight", item.getString("UnitValue") + " " + item.getString("Unit") + " x " + request.getString("Qty"),
                    "Price", "&#8377; " + Json.money(item.getDouble("Price") * request.getInt("Qty")),
                    "Reason", request.getString("Reason"), "Status", request.getString("Status"), "Photos", new JSONArray());
        });

        // Cancels a pending request; the item can then be asked for again.
        server.on("GETIREQUESTCANCEL", req -> {
            JSONObject request = request(server.store, req);
            if (request == null || !request.getString("Status").equals("Pending")) {
                return Json.obj("Response", "0", "Message", text(server.store, "requestNotCancellable"));
            }
            request.put("Status", "Cancelled");
            JSONObject order = server.store.find("orders", "Id", request.getString("OrderId"));
            item(order, request.getString("OrderItemId")).put("Request", "");
            return Json.obj("Response", "1", "Message", text(server.store, "requestCancelled"));
        });
    }

    private static String text(Store store, String key) throws JSONException {
        return store.data.getJSONObject("myOrdersTexts").getString(key);
    }

    private static boolean placed(JSONObject order) {
        return order.optString("Status").equals("Placed");
    }

    /** The customer's orders, newest first (the ids grow as orders are placed). */
    private static List<JSONObject> ordersOf(Store store, String custId) {
        List<JSONObject> orders = store.where("orders", "CustId", custId);
        orders.sort(Comparator.comparingInt((JSONObject order) -> order.optInt("Id")).reversed());
        return orders;
    }

    /** The rows of the order lists; status "" = every order. */
    private static JSONArray summaries(List<JSONObject> orders, String status) {
        JSONArray list = new JSONArray();
        for (JSONObject order : orders) {
            if (status.isEmpty() || status.equals(order.optString("Status"))) {
                String subscription = order.optString("SubscriptionId");
                list.put(Json.obj("Id", order.optString("Id"), "OrderDate", order.optString("OrderDate"),
                        "DeliveryDate", order.optString("DeliveryDate"), "OrderStatus", order.optString("Status"),
                        "TotalAmount", order.optString("Total"), "IsSubscriptionOrder", subscription.isEmpty() ? "False" : "True",
                        "SubscriptionId", subscription));
            }
        }
        return list;
    }

    /** The order with this id if it is the customer's, else null. */
    private static JSONObject order(Store store, String id, String custId) {
        JSONObject order = store.find("orders", "Id", id);
        return order != null && order.optString("CustId").equals(custId) ? order : null;
    }

    private static JSONObject item(JSONObject order, String orderItemId) throws JSONException {
        JSONArray items = order.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString("OrderItemId").equals(orderItemId)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** The customer's request named by RequestId, else null. */
    private static JSONObject request(Store store, Request req) {
        JSONObject request = store.find("requests", "Id", req.get("RequestId"));
        return request != null && request.optString("CustId").equals(req.custId()) ? request : null;
    }

    private static JSONObject detail(Store store, JSONObject order) throws JSONException {
        String[] slot = order.optString("TimeSlot").split(" - ");
        boolean delivered = order.getString("Status").equals("Delivered");
        boolean subscription = !order.optString("SubscriptionId").isEmpty();
        JSONArray items = new JSONArray();
        JSONArray orderItems = order.getJSONArray("Items");
        for (int i = 0; i < orderItems.length(); i++) {
            JSONObject item = orderItems.getJSONObject(i);
            JSONObject request = item.optString("Request").isEmpty() ? null : store.find("requests", "Id", item.getString("Request"));
            String isSubmit = "0";
            String refundText = text(store, "requestNew");
            if (request != null) {
                boolean done = request.getString("Status").equals("Done");
                isSubmit = done ? "2" : "1";
                refundText = String.format(text(store, done ? "requestDone" : "requestPending"), request.getString("Id"));
            }
            items.put(Json.obj("OrderItemId", item.getString("OrderItemId"), "ProductName", item.getString("Name"),
                    "TotalAmount", item.getString("Total"), "Qty", item.getString("Qty"),
                    "Gram", item.getString("UnitValue") + " " + item.getString("Unit"), "ImageUrl", item.getString("ImageUrl"),
                    "IsDisplayImage", "True", "MinQty", item.getString("MinQty"), "MaxQty", item.getString("MaxQty"),
                    "IsRefund", delivered ? "true" : "false",
                    "IsLike", item.optString("Liked").equals("1") ? "true" : "false",
                    "IsDisLike", item.optString("Liked").equals("0") ? "true" : "false",
                    "RefundText", refundText, "IsSubmit", isSubmit, "ReqId", request == null ? "" : request.getString("Id")));
        }
        JSONArray subOrders = new JSONArray();
        subOrders.put(Json.obj("Items", items));
        return Json.obj("Id", order.getString("Id"), "DeliveryDate", order.getString("DeliveryDate"),
                "DeleveryFromTime", slot[0].trim(), "DeleveryToTime", slot.length > 1 ? slot[1].trim() : "",
                "OrderStatus", order.getString("Status"),
                "TotalAmount", "&#8377; " + order.getString("SubTotal"),
                "ShippingAmount", "&#8377; " + order.getString("ShippingCharge"),
                "DiscountAmount", "&#8377; " + order.getString("Discount"),
                "AmountPayable", "&#8377; " + order.getString("Total"),
                "IsFarmHouseOrder", order.optString("IsFarmHouseOrder", "0"),
                "IsEdit", placed(order) ? "true" : "false",
                "IsCancelShow", placed(order) ? "True" : "False",
                "IsCancelText", placed(order) ? text(store, "cancelNotice") : "",
                "IsUndoShow", subscription && order.getString("Status").equals("Cancelled") ? "True" : "False",
                "IsUndoText", "",
                "SubOrder", subOrders);
    }
}
