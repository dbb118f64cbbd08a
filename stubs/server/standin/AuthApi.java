package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in's endpoints for signing in and the app's start: OTP, registration with society and
 * house, the start-up data, launch image, sign-up coupon, devices for push, and logs.
 *
 * Data (data/people.json): "city", "societies" [{Id, Name, Pincode, Route, Houses [house no.],
 * and for the ones the app added: Other "true", OtherHouses [house no.]}] (a house's id is its
 * number), "appStart" {MinAppVersion (sent as Name: a newer one forces the update),
 * CurrAppVersion (a newer one offers the update), ShowCategory, ShowTopBanner, CacheTiming},
 * "launchImage" {ImageUrl, ShowButton, IS_Publish}, "signUpCoupon" {Offer, Titel, BtnText, CodeTC,
 * Codes [{Code, Message}]}.
 *
 * Tables (all values strings):
 * - customers: the shared schema, plus CouponOffer "true" for a customer who signed up while the
 *   coupon offer was on and has not used a code yet.
 * - otps: {Mobile, Otp, Date}, the one OTP a mobile may give now (made by GETRESENDOTP and
 *   GETRESENDOTP_NEW, used up by VERIFYOTP).
 * - devices: {DeviceId, Token, Mobile}, one row per device and mobile signed in on it (REGISTERDEVICE);
 *   REMOVEDEVICE unlinks a mobile from the device (its pushes no longer go there).
 * - appLoads: {CustId, Mobile, VersionCode, AppVersion, Model, Manufact, OsVersion, Width, Height, Date}.
 * - coupons: {CustId, Code, Date}, the sign-up codes used.
 * - logs: {DeviceId, DeviceDetails, AppName, Log, Date}.
 * Notification times go on the notifications rows (Delivered, Opened).
 */
final class AuthApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthApi() {
    }

    static void register(StandInServer server) {
        server.on("GETRESENDOTP", req -> sendOtp(server.store, req.get("MobileNumber")));
        server.on("GETRESENDOTP_NEW", req -> sendOtp(server.store, req.get("MobileNumber")));

        server.on("VERIFYOTP", req -> {
            Store store = server.store;
            String mobile = req.get("MobileNumber");
            JSONObject otp = store.find("otps", "Mobile", mobile);
            if (otp == null || !otp.getString("Otp").equals(req.get("OTP"))) {
                return Json.obj("Name", "false", "Message", "The OTP does not match.");
            }
            store.remove("otps", otp);
            JSONObject customer = store.find("customers", "Mobile", mobile);
            if (customer == null) {
                return Json.obj("Name", "true", "Id", "0", "IsCouponCode", "false", "Isother", "false");
            }
            return Json.obj("Name", "true", "Id", customer.getString("Id"),
                    "IsCouponCode", customer.optString("CouponOffer", "false"),
                    "Isother", customer.optString("Other", "false"));
        });

        server.on("GET_DIRECT_LOGIN", req -> {
            JSONObject customer = server.store.find("customers", "Mobile", req.get("MobileNumber"));
            if (customer == null) {
                return Json.obj("Name", "true", "Id", "0");
            }
            return Json.obj("Name", "true", "Id", customer.getString("Id"), "Isother", customer.optString("Other", "false"));
        });

        server.on("REGISTER_URL", req -> {
            Store store = server.store;
            String name = req.get("Name").trim();
            String mobile = req.get("MobileNumber");
            JSONObject society = ProfileApi.society(store, req.get("SocietyId"));
            String house = req.get("HouseId");
            if (name.isEmpty() || !mobile.matches("[0-9]{10}") || store.find("customers", "Mobile", mobile) != null
                    || society == null || !society.optString("Pincode").equals(req.get("Pincode"))
                    || !Json.contains(society.optJSONArray("Houses"), house)) {
                return Json.obj("Id", "-1", "Message", "Registration refused.");
            }
            boolean other = society.optString("Other").equals("true") || Json.contains(society.optJSONArray("OtherHouses"), house);
            String couponOffer = store.data.getJSONObject("signUpCoupon").getString("Offer");
            JSONObject customer = store.add("customers", Json.obj("Id", store.nextId("customers"), "Name", name,
                    "Mobile", mobile, "Pincode", req.get("Pincode"), "SocietyId", society.getString("Id"), "HouseId", house,
                    "CityId", req.get("CityId"), "Other", String.valueOf(other), "CouponOffer", couponOffer));
            return Json.obj("Id", customer.getString("Id"), "IsCouponCode", couponOffer, "Message", "Registered.");
        });

        server.on("GETAPPLODINGDATA", req -> {
            Store store = server.store;
            String custId = req.custId();
            store.add("appLoads", Json.obj("CustId", custId, "Mobile", req.get("MobileNumber"),
                    "VersionCode", req.get("VersionCode"), "AppVersion", req.get("AppVersion"), "Model", req.get("Model"),
                    "Manufact", req.get("Manufact"), "OsVersion", req.get("OsVersion"), "Width", req.get("Width"),
                    "Height", req.get("Height"), "Date", Json.today("dd/MM/yyyy HH:mm")));
            JSONObject start = store.data.getJSONObject("appStart");
            List<JSONObject> categories = new ArrayList<>();
            for (JSONObject category : store.list("categories")) {
                categories.add(Json.obj("Id", category.getString("CateGoryId"), "Name", category.getString("CategoryName"),
                        "ImageUrl", category.optString("Imgurl")));
            }
            JSONArray catg = Json.arr(categories);
            return Json.obj("ShowCategory", start.getString("ShowCategory"),
                    "ShowLaunchImage", String.valueOf(launchImagePublished(store)),
                    "ShowTopBanner", start.getString("ShowTopBanner"),
                    "OrderFeedback", orderFeedback(store, custId),
                    "ProductTicks", CatalogApi.ticks(store),
                    "CacheTiming", start.getString("CacheTiming"),
                    "Name", start.getString("MinAppVersion"),
                    "CurrAppVersion", start.getString("CurrAppVersion"),
                    "Catg", catg,
                    "ticks", Integer.toHexString(catg.toString().hashCode()));
        });

        server.on("GETLAUNCHIMAGE", req -> {
            JSONObject image = server.store.data.getJSONObject("launchImage");
            return Json.obj("ImageUrl", image.getString("ImageUrl"), "ShowButton", image.getString("ShowButton"),
                    "IS_Publish", String.valueOf(launchImagePublished(server.store)));
        });

        server.on("GETALLSOCIETY", req -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject society : server.store.list("societies")) {
                if (society.getString("Pincode").equals(req.get("Pincode").trim())) {
                    found.add(Json.obj("Id", society.getString("Id"), "Name", society.getString("Name"),
                            "Pincode", society.getString("Pincode"), "Route", society.optString("Route")));
                }
            }
            return Json.arr(found);
        });

        server.on("GETALLHOMENUMBER", req -> {
            List<JSONObject> found = new ArrayList<>();
            JSONObject society = ProfileApi.society(server.store, req.get("Society"));
            JSONArray houses = society == null ? new JSONArray() : society.getJSONArray("Houses");
            for (int i = 0; i < houses.length(); i++) {
                found.add(Json.obj("Id", houses.getString(i), "Name", houses.getString(i)));
            }
            return Json.arr(found);
        });

        server.on("SETOTHERSOC", req -> {
            Store store = server.store;
            String name = req.get("SocietyName").trim();
            String pincode = req.get("Pincode").trim();
            if (name.isEmpty() || !pincode.matches("[0-9]{6}")) {
                return Json.obj("Message", "false");
            }
            for (JSONObject society : store.list("societies")) {
                if (society.getString("Name").equalsIgnoreCase(name) && society.getString("Pincode").equals(pincode)) {
                    return Json.obj("Message", "Society is listed already.", "Id", society.getString("Id"));
                }
            }
            int next = 1;
            for (JSONObject society : store.list("societies")) {
                next = Math.max(next, society.getInt("Id") + 1);
            }
            store.data.getJSONArray("societies").put(Json.obj("Id", String.valueOf(next), "Name", name,
                    "Pincode", pincode, "Route", "", "Houses", new JSONArray(), "Other", "true", "OtherHouses", new JSONArray()));
            return Json.obj("Message", "Society added.", "Id", String.valueOf(next));
        });

        server.on("SETOTHERHOUSE", req -> {
            JSONObject society = ProfileApi.society(server.store, req.get("SocietyId"));
            String house = req.get("HouseNumber").trim();
            if (society == null || house.isEmpty()) {
                return Json.obj("Message", "false");
            }
            if (!Json.contains(society.getJSONArray("Houses"), house)) {
                society.getJSONArray("Houses").put(house);
                if (!society.has("OtherHouses")) {
                    society.put("OtherHouses", new JSONArray());
                }
                society.getJSONArray("OtherHouses").put(house);
            }
            return Json.obj("Message", "House added.", "Id", house);
        });

        server.on("COUPONCODETEXT", req -> {
            JSONObject offer = server.store.data.getJSONObject("signUpCoupon");
            JSONObject customer = server.store.customer(req.custId());
            if (customer == null || !customer.optString("CouponOffer").equals("true") || !offer.getString("Offer").equals("true")) {
                return Json.obj("response", "0", "Message", "No coupon offer is open for you.");
            }
            return Json.obj("response", "1", "Titel", offer.getString("Titel"), "BtnText", offer.getString("BtnText"),
                    "CodeTC", offer.getString("CodeTC"));
        });

        server.on("VERIFYCOUPONCODE", req -> {
            Store store = server.store;
            JSONObject customer = store.customer(req.custId());
            String code = req.get("CouponCode").trim();
            if (customer == null || !customer.optString("CouponOffer").equals("true")) {
                return Json.obj("response", "0", "CodeFlag", "false", "Message", "No coupon offer is open for you.");
            }
            for (JSONObject known : Json.list(store.data.getJSONObject("signUpCoupon").getJSONArray("Codes"))) {
                if (known.getString("Code").equalsIgnoreCase(code)) {
                    store.add("coupons", Json.obj("CustId", customer.getString("Id"), "Code", known.getString("Code"),
                            "Date", Json.today("dd/MM/yyyy")));
                    customer.put("CouponOffer", "false");
                    return Json.obj("response", "1", "CodeFlag", "true", "Message", known.getString("Message"));
                }
            }
            return Json.obj("response", "1", "CodeFlag", "false", "Message", "The code " + code + " is not valid.");
        });

        server.on("REGISTERDEVICE", req -> {
            Store store = server.store;
            String deviceId = req.get("deviceid");
            String token = req.get("FCMRegistrationid");
            if (deviceId.isEmpty() || token.isEmpty()) {
                return Json.obj("Name", "false");
            }
            JSONObject device = device(store, deviceId, req.get("mobilenumber"));
            if (device == null) {
                device = store.add("devices", Json.obj("DeviceId", deviceId, "Mobile", req.get("mobilenumber")));
            }
            device.put("Token", token);
            return Json.obj("Name", "true");
        });

        server.on("REMOVEDEVICE", req -> {
            JSONObject device = device(server.store, req.get("DeviceId"), req.get("Mobile"));
            if (device == null) {
                return Json.obj("Name", "false");
            }
            server.store.remove("devices", device);
            return Json.obj("Name", "true");
        });

        server.on("UPDATEDILIVERYTIME", req -> markNotification(server.store, req.get("Id"), "Delivered"));
        server.on("UPDATEOPENTIME", req -> markNotification(server.store, req.get("Id"), "Opened"));

        server.on("SENTLOG", req -> {
            server.store.add("logs", Json.obj("DeviceId", req.get("DeviceId"), "DeviceDetails", req.get("DeviceDetails"),
                    "AppName", req.get("appname"), "Log", req.get("log"), "Date", Json.today("dd/MM/yyyy HH:mm")));
            return Json.obj("Result", "true");
        });
    }

    /** Makes a new OTP for a ten-digit mobile and "sends" it: the stand-in's log stands for the SMS. */
    private static JSONObject sendOtp(Store store, String mobile) throws JSONException {
        if (!mobile.matches("[0-9]{10}")) {
            return Json.obj("Name", "false", "Message", "Enter a valid mobile number.");
        }
        JSONObject otp = store.find("otps", "Mobile", mobile);
        if (otp == null) {
            otp = store.add("otps", Json.obj("Mobile", mobile));
        }
        otp.put("Otp", String.format("%04d", RANDOM.nextInt(10000)));
        otp.put("Date", Json.today("dd/MM/yyyy HH:mm"));
        StandInServer.LOG.info("SMS to " + mobile + ": " + otp.getString("Otp") + " is your OTP.");
        return Json.obj("Name", "true");
    }

    /** "orderId@#line1@#line2" for the customer's latest delivered order not rated yet, else "false". */
    private static String orderFeedback(Store store, String custId) throws JSONException {
        JSONObject pending = null;
        for (JSONObject order : store.where("orders", "CustId", custId)) {
            if (order.optString("Status").equals("Delivered") && order.optString("Rated").isEmpty()
                    && (pending == null || order.getInt("Id") > pending.getInt("Id"))) {
                pending = order;
            }
        }
        if (pending == null) {
            return "false";
        }
        return pending.getString("Id") + "@#How was your order No. " + pending.getString("Id") + "?"
                + "@#Delivered on " + pending.optString("DeliveryDate") + ", Rs. " + pending.optString("Total");
    }

    private static boolean launchImagePublished(Store store) throws JSONException {
        JSONObject image = store.data.getJSONObject("launchImage");
        return image.getString("IS_Publish").equals("true") && !image.getString("ImageUrl").isEmpty();
    }

    private static JSONObject markNotification(Store store, String id, String key) throws JSONException {
        JSONObject notification = store.find("notifications", "Id", id);
        if (notification == null) {
            return Json.obj("Name", "false");
        }
        notification.put(key, Json.today("dd/MM/yyyy HH:mm"));
        return Json.obj("Name", "true");
    }

    private static JSONObject device(Store store, String deviceId, String mobile) {
        for (JSONObject device : store.where("devices", "DeviceId", deviceId)) {
            if (device.optString("Mobile").equals(mobile)) {
                return device;
            }
        }
        return null;
    }
}
