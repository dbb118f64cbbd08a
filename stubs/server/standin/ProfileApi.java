package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's endpoints for the profile (MYPROFILE, EDITNAME), the address change
 * (GETADDRESSUPDATE) and the notification list (GET_NOTIFICATION_LIST_DATA,
 * GET_NOTIFICATION_READ_DATA).
 *
 * Reads the "customers" and "orders" tables and the reference "city" and "societies"
 * (data/people.json; a house's id is its number). Runtime table "notifications" (seeded by
 * data/notifications.json), one row per message sent to a customer: {Id (a number, larger =
 * newer; the app's NotificationId and the push's notificationId), CustId, Title, Message, ImageURL
 * (a picture; for type 21 the PDF's address, for type 22 the web page's), UpdatedOn, IsRead
 * ("True"/"False"), NotificationTypeId (BaseActivity.setClickNotification's code), RedirectId
 * (product id for 14/15), RedirectCategoryId (its category id)}; AuthApi's UPDATEDILIVERYTIME and
 * UPDATEOPENTIME add the times a push of it was Delivered and Opened.
 */
final class ProfileApi {

    /** Notifications per page of the list. */
    static final int PAGE = 10;

    private ProfileApi() {
    }

    static void register(StandInServer server) {
        // The profile of the signed-in mobile number, with this month's orders and spend.
        server.on("MYPROFILE", req -> {
            JSONObject customer = server.store.find("customers", "Mobile", req.get("Number"));
            if (customer == null) {
                return Json.obj("Username", "false");
            }
            JSONObject society = society(server.store, customer.optString("SocietyId"));
            String month = Json.today("/MM/yyyy");
            int count = 0;
            double amount = 0;
            for (JSONObject order : server.store.where("orders", "CustId", customer.optString("Id"))) {
                if (order.optString("OrderDate").endsWith(month) && !order.optString("Status").equals("Cancelled")) {
                    count++;
                    amount += order.optDouble("Total", 0);
                }
            }
            return Json.obj(
                    "Id", customer.optString("Id"),
                    "Username", customer.optString("Name"),
                    "Cityname", server.store.data.getJSONObject("city").optString("Name"),
                    "Route", society == null ? "" : society.optString("Route"),
                    "Pincode", customer.optString("Pincode"),
                    "Societyname", society == null ? "" : society.optString("Name"),
                    "Housenumber", customer.optString("HouseId"),
                    "Monthcount", count,
                    "Monthamount", Json.money(amount));
        });

        // A new name; a blank one is refused ("false"), so the screen keeps the old name.
        server.on("EDITNAME", req -> {
            JSONObject customer = server.store.customer(req.custId());
            String name = req.get("Username").trim();
            if (customer == null || name.isEmpty()) {
                return Json.obj("Message", "false");
            }
            customer.put("Name", name);
            return Json.obj("Message", "Your name has been updated.");
        });

        // A new address: a society of that pincode and one of its houses.
        server.on("GETADDRESSUPDATE", req -> {
            JSONObject customer = server.store.customer(req.custId());
            if (customer == null) {
                return Json.obj("Id", "0", "Name", "We could not find your account.", "Isother", "false");
            }
            JSONObject society = society(server.store, req.get("SocietyId"));
            if (society == null || !society.optString("Pincode").equals(req.get("Pincode"))) {
                return Json.obj("Id", "0", "Name", "Please choose a society of pincode " + req.get("Pincode") + ".",
                        "Isother", customer.optString("Other", "false"));
            }
            String house = house(society.optJSONArray("Houses"), req.get("HouseId"));
            if (house == null) {
                return Json.obj("Id", "0", "Name", "Please choose a house of " + society.optString("Name") + ".",
                        "Isother", customer.optString("Other", "false"));
            }
            // As at registration: an address is "other" when the customer added its society or house.
            String other = String.valueOf(society.optString("Other").equals("true")
                    || house(society.optJSONArray("OtherHouses"), house) != null);
            customer.put("Pincode", req.get("Pincode"));
            customer.put("SocietyId", society.optString("Id"));
            customer.put("HouseId", house);
            customer.put("Other", other);
            return Json.obj("Id", "1", "Name", "Your address has been changed to " + house + ", " + society.optString("Name") + ".",
                    "Isother", other);
        });

        // The customer's notifications, newest first, a page at a time: after the last one shown.
        server.on("GET_NOTIFICATION_LIST_DATA", req -> {
            List<JSONObject> mine = notifications(server.store, req.custId());
            long last = Long.parseLong(req.get("lastRecordId").isEmpty() ? "0" : req.get("lastRecordId"));
            List<JSONObject> older = new ArrayList<>();
            for (JSONObject row : mine) {
                if (last == 0 || row.optLong("Id") < last) {
                    older.add(row);
                }
            }
            JSONArray page = new JSONArray();
            for (int i = 0; i < older.size() && i < PAGE; i++) {
                JSONObject row = older.get(i);
                page.put(Json.obj("NotificationId", row.optString("Id"), "Title", row.optString("Title"),
                        "Message", row.optString("Message"), "ImageURL", row.optString("ImageURL"),
                        "UpdatedOn", row.optString("UpdatedOn"), "IsRead", row.optString("IsRead"),
                        "NotificationTypeId", row.optString("NotificationTypeId"), "RedirectId", row.optString("RedirectId"),
                        "RedirectCategoryId", row.optString("RedirectCategoryId")));
            }
            return Json.obj(
                    "response", "1",
                    "IsNextScroll", older.size() > PAGE ? "true" : "false",
                    "NotificationList", page,
                    "Message", mine.isEmpty() ? "No notifications yet.<br>Offers and news about your orders will show here." : "");
        });

        // Opening the list marks all of the customer's notifications read.
        server.on("GET_NOTIFICATION_READ_DATA", req -> {
            if (server.store.customer(req.custId()) == null) {
                return Json.obj("response", "0");
            }
            for (JSONObject row : notifications(server.store, req.custId())) {
                row.put("IsRead", "True");
            }
            return Json.obj("response", "1");
        });
    }

    /** The customer's notifications, newest first. */
    static List<JSONObject> notifications(Store store, String custId) {
        List<JSONObject> mine = store.where("notifications", "CustId", custId);
        mine.sort((a, b) -> Long.compare(b.optLong("Id"), a.optLong("Id")));
        return mine;
    }

    /** A society of the reference data (with those customers added: Other "true"), or null. */
    static JSONObject society(Store store, String id) {
        for (JSONObject society : store.list("societies")) {
            if (society.optString("Id").equals(id)) {
                return society;
            }
        }
        return null;
    }

    /** The house of the list whose id (its number) is given, or null. */
    static String house(JSONArray houses, String id) {
        for (int i = 0; houses != null && i < houses.length(); i++) {
            if (houses.optString(i).equals(id)) {
                return houses.optString(i);
            }
        }
        return null;
    }
}
