package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's endpoints for subscriptions: subscribable products, time slots, start dates,
 * quote, creation, cash pick-up or online payment, the customer's list, detail, pause / restart /
 * cancel with its cash-back, undo of a cancelled delivery, delivery and transaction history.
 * Reference data: data/subscriptions.json (subscriptionProducts, subscriptionSlots,
 * subscriptionRules, subscriptionStatuses, subscriptionTexts).
 *
 * Table "subscriptions" (all values strings):
 * {Id, CustId, ProductId, VariantId, MonQ, TueQ, WedQ, ThuQ, FriQ, SatQ, SunQ (quantity per week
 * day), StartDate, TillDate ("dd/MM/yyyy", both delivered), SlotId, TimeSlot ("6:30 AM - 7:30 AM"),
 * StatusId ("1" active, "2" cancelled, "4" paused, "5" payment pending, "8" cash pick-up; answers
 * show "1" as "7" upcoming before StartDate and any live one as "3" expired after TillDate),
 * Created, Days, Deliveries, UnitPrice, Price, Shipping, Discount, Total (the quote when
 * subscribed), AmountToPay, MinimumPay, CashPickup ("" or the day cash pick-up was asked)}.
 *
 * Deliveries are rows of the shared orders table with SubscriptionId set. The next one is
 * planned when a live subscription is looked at (detail or history) and none is upcoming.
 * Payments for a subscription are rows of the shared payments table with SubscriptionId set
 * (written by the wallet's gateway endpoints); the subscription's balance is its Success payments
 * less its delivered orders.
 */
final class SubscriptionApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String[] WEEK = {"MonQ", "TueQ", "WedQ", "ThuQ", "FriQ", "SatQ", "SunQ"};

    private SubscriptionApi() {
    }

    static void register(StandInServer server) {
        server.on("GETSUBSCRIBEPRODUCT", req -> {
            Store store = server.store;
            JSONArray list = new JSONArray();
            for (JSONObject entry : store.list("subscriptionProducts")) {
                JSONObject product = CatalogApi.product(store, entry.getString("ProductId"));
                if (product == null) {
                    continue;
                }
                JSONArray variants = new JSONArray();
                for (int i = 0; i < product.getJSONArray("variants").length(); i++) {
                    JSONObject variant = product.getJSONArray("variants").getJSONObject(i);
                    if (Json.contains(entry.getJSONArray("VariantIds"), variant.getString("Id"))) {
                        variants.put(Json.copy(variant));
                    }
                }
                list.put(Json.obj("Id", product.getString("Id"), "ImageUrl", product.getString("ImageUrl"),
                        "Name", product.getString("Name"), "Alt_Text", product.getString("Alt_Text"),
                        "NewProduct", product.optString("NewProduct", "false"), "Link", product.optString("Link"),
                        "variants", variants));
            }
            return list;
        });

        server.on("GET_SPEND_MESSGAE", req -> {
            Store store = server.store;
            String custId = req.custId();
            if (store.customer(custId) == null) {
                return Json.obj("resultflag", "1");
            }
            String categoryId = rule(store, "SpendCategoryId");
            YearMonth month = YearMonth.now();
            double spent = 0;
            for (JSONObject order : store.where("orders", "CustId", custId)) {
                LocalDate day = date(order.optString("DeliveryDate"));
                if (order.optString("StatusId").equals("90") || day == null || !YearMonth.from(day).equals(month)) {
                    continue;
                }
                JSONArray items = order.optJSONArray("Items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject product = CatalogApi.product(store, items.getJSONObject(i).optString("ProductId"));
                    if (product != null && product.optString("CategoryId").equals(categoryId)) {
                        spent += items.getJSONObject(i).optDouble("Total", 0);
                    }
                }
            }
            boolean subscribed = false;
            for (JSONObject sub : store.where("subscriptions", "CustId", custId)) {
                subscribed |= live(status(sub)) || delivering(status(sub));
            }
            String categoryName = "";
            for (JSONObject category : store.list("categories")) {
                if (category.optString("CateGoryId").equals(categoryId)) {
                    categoryName = category.optString("CategoryName");
                }
            }
            return Json.obj("resultflag", "0", "IsTrue", subscribed ? "1" : "0",
                    "DispayMsg", text(store, subscribed ? "spendSubscribed" : "spendNotSubscribed"),
                    "CatName", categoryName + " this month", "CatAmt", "Rs. " + Json.money(spent));
        });

        server.on("GETSUBSCRIBETIMESLOT", req -> {
            Store store = server.store;
            String variantId = req.get("VariantIdComaQty").split(",")[0];
            JSONArray groups = new JSONArray();
            if (subscribable(store, variantId) == null) {
                return groups;
            }
            String route = route(store, store.customer(req.custId()));
            for (JSONObject group : store.list("subscriptionSlots")) {
                JSONArray slots = new JSONArray();
                for (int i = 0; i < group.getJSONArray("tymslt").length(); i++) {
                    JSONObject slot = group.getJSONArray("tymslt").getJSONObject(i);
                    if (Json.contains(slot.getJSONArray("Routes"), route)) {
                        slots.put(Json.obj("Id", slot.getString("Id"), "fromtime", slot.getString("fromtime"),
                                "totime", slot.getString("totime")));
                    }
                }
                JSONArray day = new JSONArray().put(Json.obj("items",
                        new JSONArray().put(Json.obj("shift", group.getString("shift"), "tymslt", slots))));
                // The app reads Timeslot as a string holding the array.
                groups.put(Json.obj("CategName", group.getString("CategName"), "Type", group.getString("Type"),
                        "Timeslot", day.toString()));
            }
            return groups;
        });

        server.on("GETSUBSCRIPTION_DATE", req -> Json.obj("startDate", LocalDate.now().toString(),
                "displayMsg", text(server.store, "displayMsg")));

        server.on("GETSUBSCRIPTIONAMOUNT", req -> {
            Store store = server.store;
            JSONObject quote = quote(store, req.custId(), req.get("ProductQty"), req.get("StartEnd"));
            if (quote.has("error")) {
                return Json.obj("response", "0", "message", quote.getString("error"));
            }
            JSONObject customer = store.customer(req.custId());
            double dues = dues(store, req.custId());
            return Json.obj("response", "1",
                    "TotalDays", quote.getString("Days") + " days, " + quote.getString("Deliveries") + " deliveries",
                    "Price", "Rs. " + quote.getString("Price"), "Shippingcharge", "Rs. " + quote.getString("Shipping"),
                    "Discout", "Rs. " + quote.getString("Discount"),
                    "BalanceText", dues > 0 ? "Outstanding amount" : "Wallet balance",
                    "Balance", "Rs. " + Json.money(Math.abs(dues)), "TotalSubscriAmount", "Rs. " + quote.getString("Total"),
                    "Amountpay", quote.getString("AmountToPay"), "MinimumPay", quote.getString("MinimumPay"),
                    "Address", address(store, customer),
                    "CashPickupText", "Our delivery person will collect Rs. " + quote.getString("AmountToPay")
                            + " in cash with your first delivery. Request cash pick-up?",
                    "IsPayOnline", "True", "IsCashPickup", "True");
        });

        server.on("GETSUBSCRIPTIONSUMMERYALLOW", req -> {
            Store store = server.store;
            String custId = req.custId();
            JSONObject quote = quote(store, custId, req.get("ProductQty"), req.get("StartEnd"));
            String error = quote.optString("error", null);
            JSONObject slot = error == null ? slot(store, store.customer(custId), req.get("Deliverytime")) : null;
            if (error == null && slot == null) {
                error = text(store, "noSlot");
            }
            if (error == null) {
                for (JSONObject other : store.where("subscriptions", "CustId", custId)) {
                    if (other.getString("VariantId").equals(quote.getString("VariantId")) && live(status(other))
                            && !date(other.getString("TillDate")).isBefore(date(quote.getString("StartDate")))
                            && !date(other.getString("StartDate")).isAfter(date(quote.getString("TillDate")))) {
                        error = String.format(text(store, "alreadySubscribed"),
                                CatalogApi.product(store, quote.getString("ProductId")).getString("Name"), other.getString("Id"));
                    }
                }
            }
            if (error != null) {
                return Json.obj("response", "0", "Id", "0", "Text", error, "Titel", "Subscription not created",
                        "AllowPay", "false");
            }
            JSONObject sub = Json.copy(quote);
            boolean toPay = Double.parseDouble(quote.getString("AmountToPay")) > 0;
            sub.put("Id", store.nextId("subscriptions"));
            sub.put("CustId", custId);
            sub.put("SlotId", slot.getString("Id"));
            sub.put("TimeSlot", slot.getString("fromtime") + " - " + slot.getString("totime"));
            sub.put("StatusId", toPay ? "5" : "1");
            sub.put("Created", LocalDate.now().format(DAY));
            sub.put("CashPickup", "");
            store.add("subscriptions", sub);
            if (toPay) {
                return Json.obj("response", "1", "Id", sub.getString("Id"),
                        "Text", "Pay at least Rs. " + sub.getString("MinimumPay") + " to start subscription "
                                + sub.getString("Id") + ".",
                        "Titel", "Subscription created", "AllowPay", "true");
            }
            schedule(store, sub);
            return Json.obj("response", "1", "Id", sub.getString("Id"),
                    "Text", "Your wallet balance covers this subscription. Deliveries start on "
                            + sub.getString("StartDate") + ".",
                    "Titel", "Subscription started", "AllowPay", "false");
        });

        server.on("GETSUBSCRIPTION_CASH_PICKUP", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            if (sub == null || !sub.getString("StatusId").equals("5")) {
                return Json.obj("response", "0", "Id", "0", "Text", text(store, "notFound"), "Titel", "");
            }
            sub.put("StatusId", "8");
            sub.put("CashPickup", LocalDate.now().format(DAY));
            JSONObject next = schedule(store, sub);
            return Json.obj("response", "1", "Id", sub.getString("Id"), "Titel", "Cash pick-up requested",
                    "Text", "We will collect Rs. " + sub.getString("AmountToPay") + " in cash"
                            + (next == null ? "." : " with your first delivery on " + next.getString("DeliveryDate") + "."));
        });

        server.on("GETSUBSCRIPTIONPAYMENTRESPONCE", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            String transactionId = req.get("TransactionId");
            JSONObject payment = null;
            for (JSONObject row : sub == null ? new ArrayList<JSONObject>() : store.where("payments", "SubscriptionId", sub.getString("Id"))) {
                if (row.optString("Status").equals("Success")
                        && (transactionId.isEmpty() || transactionId.equals(row.optString("TransactionId")))) {
                    payment = row;
                }
            }
            if (payment == null) {
                return Json.obj("response", "0", "Titel", "Payment not received",
                        "Text", "We have no payment for this subscription yet.");
            }
            if (sub.getString("StatusId").equals("5") || sub.getString("StatusId").equals("8")) {
                sub.put("StatusId", "1");
            }
            JSONObject next = schedule(store, sub);
            return Json.obj("response", "1", "Titel", delivering(status(sub)) ? "Subscription started" : "Payment received",
                    "Text", "We received Rs. " + Json.money(payment.optDouble("Amount", 0)) + " for subscription "
                            + sub.getString("Id") + "."
                            + (next == null ? "" : " Your first delivery is on " + next.getString("DeliveryDate") + "."));
        });

        server.on("GETMYSUBSCRIPTION", req -> {
            Store store = server.store;
            List<JSONObject> subs = store.where("subscriptions", "CustId", req.custId());
            if (subs.isEmpty()) {
                return Json.obj("response", "2", "others", "true", "message", text(store, "noSubscription"));
            }
            JSONArray list = new JSONArray();
            for (JSONObject sub : subs) {
                JSONObject product = CatalogApi.product(store, sub.getString("ProductId"));
                JSONObject variant = variant(product, sub.getString("VariantId"));
                String status = status(sub);
                LocalDate till = date(sub.getString("TillDate"));
                boolean renew = status.equals("3") || (live(status)
                        && !till.isAfter(LocalDate.now().plusDays(Integer.parseInt(rule(store, "RenewDays")))));
                list.put(Json.obj("Id", sub.getString("Id"), "ImageUrl", product.getString("ImageUrl"),
                        "Name", product.getString("Name"), "Alt_Text", product.getString("Alt_Text"),
                        "TextShow", renew ? "true" : "false",
                        "Text", (status.equals("3") ? "Ended on " : "Ends on ") + sub.getString("TillDate") + ". Tap to renew.",
                        "VariantTxt", variant.getString("UnitValue") + " " + variant.getString("Unit") + " - Rs. "
                                + sub.getString("UnitPrice"),
                        "OrdersTxt", deliveredCount(store, sub) + " of " + sub.getString("Deliveries") + " delivered",
                        "Balance", "Balance Rs. " + Json.money(balance(store, sub)),
                        "Status", label(store, status), "StatusId", status, "Link", product.optString("Link")));
            }
            return Json.obj("response", "1", "others", "false", "SubscriList", list);
        });

        server.on("GETSUBSCRIPTIONDETAIL", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            if (sub == null) {
                return Json.obj("response", "0", "message", text(store, "notFound"));
            }
            schedule(store, sub);
            JSONObject product = CatalogApi.product(store, sub.getString("ProductId"));
            JSONObject variant = variant(product, sub.getString("VariantId"));
            JSONObject item = Json.obj("Id", sub.getString("VariantId"), "ImageUrl", product.getString("ImageUrl"),
                    "Name", product.getString("Name"), "Alt_Text", product.getString("Alt_Text"),
                    "VariantTxt", variant.getString("UnitValue") + " " + variant.getString("Unit"),
                    "Variantprice", sub.getString("UnitPrice"), "MaxQty", variant.getString("MaxQty"));
            for (String day : WEEK) {
                item.put(day, sub.getString(day));
            }
            String status = status(sub);
            JSONObject next = delivering(status) ? upcoming(store, sub) : null;
            return Json.obj("response", "1", "items", new JSONArray().put(item),
                    "pauseText", text(store, "pauseText"), "cancelText", text(store, "cancelText"),
                    "restartText", text(store, "restartText"),
                    "startDate", sub.getString("StartDate"), "tillDate", sub.getString("TillDate"),
                    "Time", sub.getString("TimeSlot"), "status", label(store, status), "statusId", status,
                    "pricetxt", "Rs. " + sub.getString("Price"), "shippingtxt", "Rs. " + sub.getString("Shipping"),
                    "discounttxt", "Rs. " + sub.getString("Discount"), "amountpaytxt", "Rs. " + Json.money(paid(store, sub)),
                    "balance", Json.money(balance(store, sub)),
                    "deliveryorder", deliveredCount(store, sub) + " of " + sub.getString("Deliveries"),
                    "isShowHistory", store.where("orders", "SubscriptionId", sub.getString("Id")).isEmpty() ? "False" : "True",
                    "nextOrderTitleText", "Next delivery", "nextOrderId", next == null ? "0" : next.getString("Id"));
        });

        server.on("GETSUBSCRIPTIONSTATUSDETAIL", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            if (sub == null) {
                return Json.obj("response", "0", "text", text(store, "notFound"));
            }
            String status = status(sub);
            switch (req.get("StatusFlag")) {
                case "1":
                    if (!status.equals("1")) {
                        return Json.obj("response", "0", "text", text(store, "cannotPause"));
                    }
                    sub.put("StatusId", "4");
                    for (JSONObject order : placed(store, sub)) {
                        store.remove("orders", order);
                    }
                    return Json.obj("response", "1", "text", text(store, "paused"));
                case "2":
                    if (!status.equals("4")) {
                        return Json.obj("response", "0", "text", text(store, "cannotRestart"));
                    }
                    sub.put("StatusId", "1");
                    schedule(store, sub);
                    return Json.obj("response", "1", "text", text(store, "restarted"));
                case "3":
                    if (!cancellable(status)) {
                        return Json.obj("response", "0", "text", text(store, "cannotCancel"));
                    }
                    sub.put("StatusId", "2");
                    for (JSONObject order : placed(store, sub)) {
                        order.put("Status", "Cancelled");
                        order.put("StatusId", "90");
                    }
                    return Json.obj("response", "1", "text", text(store, "cancelled"));
                default:
                    return Json.obj("response", "0", "text", "Unknown request.");
            }
        });

        server.on("GETSUBSCRIPTIONCASEBACK", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            if (sub == null || !cancellable(status(sub))) {
                return Json.obj("response", "0", "message", text(store, sub == null ? "notFound" : "cannotCancel"));
            }
            double paid = paid(store, sub);
            double delivered = delivered(store, sub);
            double left = paid - delivered;
            return Json.obj("response", "1", "noticetext", text(store, "noticetext"),
                    "subtext", "Balance paid", "subscriptionamount", Json.money(paid),
                    "outstandingtext", "Outstanding for delivered orders", "outstandingamount", Json.money(delivered),
                    "totaltext", left >= 0 ? "Cash back to your wallet" : "Outstanding to pay",
                    "totalamount", Json.money(Math.abs(left)));
        });

        server.on("GET_UNDO_SUBSCRIPTION_ORDERID", req -> {
            Store store = server.store;
            JSONObject order = store.find("orders", "Id", req.get("OrderId"));
            JSONObject sub = order == null ? null
                    : subscription(store, req.custId(), order.optString("SubscriptionId"));
            if (sub == null || !order.optString("CustId").equals(req.custId()) || !order.optString("StatusId").equals("90")
                    || !date(order.getString("DeliveryDate")).isAfter(LocalDate.now())
                    || !delivering(status(sub))) {
                return Json.obj("Id", "0", "Message", text(store, "cannotUndo"));
            }
            order.put("Status", "Placed");
            order.put("StatusId", "10");
            return Json.obj("Id", "1", "Message", text(store, "undone"));
        });

        server.on("GETSUBSCRIPTION_ORDER_HISTORY", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            JSONArray rows = new JSONArray();
            if (sub == null) {
                return Json.obj("response", "0", "SubscriptionOrderDetails", rows);
            }
            schedule(store, sub);
            List<JSONObject> orders = deliveries(store, sub);
            if (!orders.isEmpty()) {
                // The app shows the first row as the bold header of the table.
                rows.put(Json.obj("OrderDate", "Date", "DeliverySlot", "Time slot", "TotalQuantity", "Qty",
                        "ActualPrice", "Amount", "OrderId", "", "Status", "", "StatusId", ""));
            }
            for (JSONObject order : orders) {
                rows.put(Json.obj("OrderDate", order.getString("DeliveryDate"), "DeliverySlot", order.getString("TimeSlot"),
                        "TotalQuantity", String.valueOf(quantity(order)), "ActualPrice", "Rs. " + order.getString("Total"),
                        "OrderId", order.getString("Id"), "Status", order.getString("Status"),
                        "StatusId", order.getString("StatusId")));
            }
            return Json.obj("response", "1", "SubscriptionOrderDetails", rows);
        });

        server.on("GETSHIPPING_ORDER_HISTORY", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            JSONArray rows = new JSONArray();
            for (JSONObject order : sub == null ? new ArrayList<JSONObject>() : deliveries(store, sub)) {
                rows.put(Json.obj("OrderDate", order.getString("DeliveryDate"), "DeliverySlot", order.getString("TimeSlot"),
                        "TotalQuantity", String.valueOf(quantity(order))));
            }
            return Json.obj("response", sub == null ? "0" : "1", "HistoryList", rows);
        });

        server.on("GETTRANSDETAILS_HISTORY", req -> {
            Store store = server.store;
            JSONObject sub = subscription(store, req.custId(), req.get("SubscriptionId"));
            if (sub == null) {
                return Json.obj("response", "0");
            }
            // Payments in and delivered orders out, oldest first, with the running balance.
            List<JSONObject> moves = new ArrayList<>();
            for (JSONObject payment : store.where("payments", "SubscriptionId", sub.getString("Id"))) {
                if (payment.optString("Status").equals("Success")) {
                    moves.add(Json.obj("Id", payment.getString("Id"), "date", payment.optString("Date"),
                            "Amount", Json.money(payment.optDouble("Amount", 0)), "Type", "1",
                            "Idname", "Payment " + payment.optString("Gateway") + " " + payment.optString("TransactionId"),
                            "Color", "#198719"));
                }
            }
            for (JSONObject order : deliveries(store, sub)) {
                if (order.getString("StatusId").equals("70")) {
                    moves.add(Json.obj("Id", order.getString("Id"), "date", order.getString("DeliveryDate"),
                            "Amount", Json.money(-order.optDouble("Total", 0)), "Type", "4",
                            "Idname", "Delivery of order " + order.getString("Id"), "Color", "#d32f2f"));
                }
            }
            moves.sort(Comparator.comparing(move -> date(move.optString("date")), Comparator.nullsFirst(Comparator.naturalOrder())));
            double balance = 0;
            JSONArray rows = new JSONArray();
            for (JSONObject move : moves) {
                balance += Double.parseDouble(move.getString("Amount"));
                move.put("Bal", Json.money(balance));
                move.put("BalName", "Balance");
                move.put("AmtName", move.getString("Type").equals("1") ? "Paid" : "Spent");
                rows.put(move);
            }
            return Json.obj("response", "1", "TransactionDetails", rows, "Balance", Json.money(balance));
        });
    }

    /** The quote of a subscription request (the app's ProductQty and StartEnd), or {error}. */
    private static JSONObject quote(Store store, String custId, String productQty, String startEnd) throws JSONException {
        String[] parts = productQty.split("\\$\\$");
        String variantId = parts[0];
        JSONObject product = subscribable(store, variantId);
        if (product == null || parts.length < 2 || store.customer(custId) == null) {
            return Json.obj("error", text(store, "notSubscribable"));
        }
        JSONObject variant = variant(product, variantId);
        int max = Integer.parseInt(variant.getString("MaxQty"));
        JSONObject sub = Json.obj("ProductId", product.getString("Id"), "VariantId", variantId);
        int perWeek = 0;
        for (String day : parts[1].split("\\$@")) {
            String[] dayQty = day.split("@");
            int index = Integer.parseInt(dayQty[0]) - 1;
            int qty = dayQty.length > 1 && dayQty[1].matches("\\d+") ? Integer.parseInt(dayQty[1]) : -1;
            if (index < 0 || index > 6 || qty < 0 || qty > max) {
                return Json.obj("error", String.format(text(store, "badQuantity"), max));
            }
            sub.put(WEEK[index], String.valueOf(qty));
            perWeek += qty;
        }
        for (String day : WEEK) {
            if (!sub.has(day)) {
                sub.put(day, "0");
            }
        }
        String[] dates = startEnd.split("\\$");
        LocalDate start = dates.length == 2 ? date(dates[0]) : null;
        LocalDate till = dates.length == 2 ? date(dates[1]) : null;
        if (perWeek == 0) {
            return Json.obj("error", String.format(text(store, "badQuantity"), max));
        }
        if (start == null || till == null || !start.isAfter(LocalDate.now()) || till.isBefore(start)) {
            return Json.obj("error", text(store, "badDates"));
        }
        long days = ChronoUnit.DAYS.between(start, till) + 1;
        if (days < Integer.parseInt(rule(store, "MinimumDays"))) {
            return Json.obj("error", String.format(text(store, "tooShort"), rule(store, "MinimumDays")));
        }
        int deliveries = 0;
        int units = 0;
        for (LocalDate day = start; !day.isAfter(till); day = day.plusDays(1)) {
            int qty = quantity(sub, day);
            deliveries += qty > 0 ? 1 : 0;
            units += qty;
        }
        double unitPrice = Double.parseDouble(variant.getString("Price"));
        double price = units * unitPrice;
        double shipping = deliveries >= Integer.parseInt(rule(store, "FreeShippingDeliveries")) ? 0
                : deliveries * Double.parseDouble(rule(store, "ShippingPerDelivery"));
        double discount = days >= Integer.parseInt(rule(store, "DiscountDays"))
                ? Math.round(price * Double.parseDouble(rule(store, "DiscountPercent"))) / 100.0 : 0;
        double total = price + shipping - discount;
        double toPay = Math.max(0, total + dues(store, custId));
        long minimum = (long) Math.ceil(toPay * Double.parseDouble(rule(store, "MinimumPayPercent")) / 100);
        sub.put("StartDate", start.format(DAY));
        sub.put("TillDate", till.format(DAY));
        sub.put("Days", String.valueOf(days));
        sub.put("Deliveries", String.valueOf(deliveries));
        sub.put("UnitPrice", Json.money(unitPrice));
        sub.put("Price", Json.money(price));
        sub.put("Shipping", Json.money(shipping));
        sub.put("Discount", Json.money(discount));
        sub.put("Total", Json.money(total));
        sub.put("AmountToPay", Json.money(toPay));
        sub.put("MinimumPay", String.valueOf(minimum));
        return sub;
    }

    /**
     * Plans the next delivery of a live subscription as a placed order, unless one is upcoming
     * already; returns the upcoming delivery or null.
     */
    private static JSONObject schedule(Store store, JSONObject sub) throws JSONException {
        String status = status(sub);
        JSONObject next = upcoming(store, sub);
        if (next != null || !delivering(status)) {
            return next;
        }
        LocalDate day = date(sub.getString("StartDate"));
        if (!day.isAfter(LocalDate.now())) {
            day = LocalDate.now().plusDays(1);
        }
        LocalDate till = date(sub.getString("TillDate"));
        while (!day.isAfter(till) && quantity(sub, day) == 0) {
            day = day.plusDays(1);
        }
        if (day.isAfter(till)) {
            return null;
        }
        JSONObject product = CatalogApi.product(store, sub.getString("ProductId"));
        JSONObject variant = variant(product, sub.getString("VariantId"));
        int qty = quantity(sub, day);
        double price = Double.parseDouble(sub.getString("UnitPrice"));
        double subTotal = qty * price;
        double shipping = Double.parseDouble(sub.getString("Shipping")) > 0
                ? Double.parseDouble(rule(store, "ShippingPerDelivery")) : 0;
        double discount = discount(store, Double.parseDouble(sub.getString("Discount")), subTotal);
        int itemId = 9000;
        for (JSONObject order : store.rows("orders")) {
            JSONArray items = order.optJSONArray("Items");
            for (int i = 0; items != null && i < items.length(); i++) {
                itemId = Math.max(itemId, items.getJSONObject(i).optInt("OrderItemId", 0));
            }
        }
        JSONObject item = Json.obj("OrderItemId", itemId + 1, "VariantId", sub.getString("VariantId"),
                "ProductId", sub.getString("ProductId"), "Name", product.getString("Name"),
                "UnitValue", variant.getString("UnitValue"), "Unit", variant.getString("Unit"),
                "ImageUrl", product.getString("ImageUrl"), "Price", sub.getString("UnitPrice"), "Qty", qty,
                "MinQty", "1", "MaxQty", variant.getString("MaxQty"), "Total", Json.money(subTotal),
                "Liked", "", "Request", "");
        return store.add("orders", Json.obj("Id", store.nextId("orders"), "CustId", sub.getString("CustId"),
                "OrderDate", LocalDate.now().format(DAY), "DeliveryDate", day.format(DAY), "TimeSlot", sub.getString("TimeSlot"),
                "Status", "Placed", "StatusId", "10", "IsFarmHouseOrder", "0", "SubscriptionId", sub.getString("Id"),
                "Coupon", "", "PaymentMode", "Cash", "Paid", "false", "Items", new JSONArray().put(item),
                "SubTotal", Json.money(subTotal), "Discount", Json.money(discount), "ShippingCharge", Json.money(shipping),
                "Total", Json.money(subTotal + shipping - discount), "Rated", ""));
    }

    /** The subscription's first placed or cancelled delivery after today, or null. */
    private static JSONObject upcoming(Store store, JSONObject sub) throws JSONException {
        JSONObject next = null;
        for (JSONObject order : deliveries(store, sub)) {
            String statusId = order.getString("StatusId");
            if ((statusId.equals("10") || statusId.equals("90")) && date(order.getString("DeliveryDate")).isAfter(LocalDate.now())
                    && next == null) {
                next = order;
            }
        }
        return next;
    }

    /** The subscription's placed deliveries after today. */
    private static List<JSONObject> placed(Store store, JSONObject sub) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : deliveries(store, sub)) {
            if (order.getString("StatusId").equals("10") && date(order.getString("DeliveryDate")).isAfter(LocalDate.now())) {
                list.add(order);
            }
        }
        return list;
    }

    /** The subscription's orders by delivery date. */
    private static List<JSONObject> deliveries(Store store, JSONObject sub) throws JSONException {
        List<JSONObject> list = store.where("orders", "SubscriptionId", sub.getString("Id"));
        list.sort(Comparator.comparing(order -> date(order.optString("DeliveryDate")), Comparator.nullsFirst(Comparator.naturalOrder())));
        return list;
    }

    private static int deliveredCount(Store store, JSONObject sub) throws JSONException {
        int count = 0;
        for (JSONObject order : deliveries(store, sub)) {
            count += order.getString("StatusId").equals("70") ? 1 : 0;
        }
        return count;
    }

    private static double delivered(Store store, JSONObject sub) throws JSONException {
        double total = 0;
        for (JSONObject order : deliveries(store, sub)) {
            total += order.getString("StatusId").equals("70") ? order.optDouble("Total", 0) : 0;
        }
        return total;
    }

    private static double paid(Store store, JSONObject sub) throws JSONException {
        double total = 0;
        for (JSONObject payment : store.where("payments", "SubscriptionId", sub.getString("Id"))) {
            total += payment.optString("Status").equals("Success") ? payment.optDouble("Amount", 0) : 0;
        }
        return total;
    }

    private static double balance(Store store, JSONObject sub) throws JSONException {
        return paid(store, sub) - delivered(store, sub);
    }

    /**
     * The customer's dues as the wallet counts them: the totals of the non-cancelled orders not
     * paid online, less the successful payments not tied to an order.
     */
    private static double dues(Store store, String custId) {
        double dues = 0;
        for (JSONObject order : store.where("orders", "CustId", custId)) {
            if (!order.optString("StatusId").equals("90") && !order.optString("Paid").equals("true")) {
                dues += order.optDouble("Total", 0);
            }
        }
        for (JSONObject payment : store.where("payments", "CustId", custId)) {
            if (payment.optString("Status").equals("Success") && payment.optString("OrderId").isEmpty()) {
                dues -= payment.optDouble("Amount", 0);
            }
        }
        return dues;
    }

    private static int quantity(JSONObject order) throws JSONException {
        int qty = 0;
        JSONArray items = order.getJSONArray("Items");
        for (int i = 0; i < items.length(); i++) {
            qty += items.getJSONObject(i).optInt("Qty", 0);
        }
        return qty;
    }

    private static int quantity(JSONObject sub, LocalDate day) {
        return sub.optInt(WEEK[day.getDayOfWeek().getValue() - 1], 0);
    }

    /** The status the app sees: an active one is upcoming before its start; a live one expires. */
    private static String status(JSONObject sub) {
        String statusId = sub.optString("StatusId");
        LocalDate today = LocalDate.now();
        if (live(statusId) && date(sub.optString("TillDate")).isBefore(today)) {
            return "3";
        }
        if (statusId.equals("1") && date(sub.optString("StartDate")).isAfter(today)) {
            return "7";
        }
        return statusId;
    }

    /** Active, paused or awaiting its cash pick-up. */
    private static boolean live(String status) {
        return status.equals("1") || status.equals("4") || status.equals("8");
    }

    /** Active, upcoming or awaiting its cash pick-up: its deliveries go on. */
    private static boolean delivering(String status) {
        return status.equals("1") || status.equals("7") || status.equals("8");
    }

    private static boolean cancellable(String status) {
        return status.equals("1") || status.equals("4") || status.equals("7") || status.equals("8");
    }

    private static String label(Store store, String status) {
        return store.data.optJSONObject("subscriptionStatuses").optString(status, status);
    }

    private static JSONObject subscription(Store store, String custId, String id) {
        JSONObject sub = store.find("subscriptions", "Id", id);
        return sub != null && sub.optString("CustId").equals(custId) ? sub : null;
    }

    private static JSONObject variant(JSONObject product, String variantId) throws JSONException {
        JSONArray variants = product.getJSONArray("variants");
        for (int i = 0; i < variants.length(); i++) {
            if (variants.getJSONObject(i).getString("Id").equals(variantId)) {
                return variants.getJSONObject(i);
            }
        }
        return null;
    }

    /** The catalogue product of a subscribable variant, or null. */
    private static JSONObject subscribable(Store store, String variantId) throws JSONException {
        for (JSONObject entry : store.list("subscriptionProducts")) {
            if (Json.contains(entry.getJSONArray("VariantIds"), variantId)) {
                return CatalogApi.product(store, entry.getString("ProductId"));
            }
        }
        return null;
    }

    /** The delivery route of the customer's society ("" when unknown). */
    private static String route(Store store, JSONObject customer) {
        for (JSONObject society : store.list("societies")) {
            if (customer != null && society.optString("Id").equals(customer.optString("SocietyId"))) {
                return society.optString("Route");
            }
        }
        return "";
    }

    /** The slot of that id that serves the customer's route, or null. */
    private static JSONObject slot(Store store, JSONObject customer, String slotId) throws JSONException {
        String route = route(store, customer);
        for (JSONObject group : store.list("subscriptionSlots")) {
            for (int i = 0; i < group.getJSONArray("tymslt").length(); i++) {
                JSONObject slot = group.getJSONArray("tymslt").getJSONObject(i);
                if (slot.getString("Id").equals(slotId) && Json.contains(slot.getJSONArray("Routes"), route)) {
                    return slot;
                }
            }
        }
        return null;
    }

    private static String address(Store store, JSONObject customer) {
        String society = "";
        String pincode = customer.optString("Pincode");
        for (JSONObject row : store.list("societies")) {
            if (row.optString("Id").equals(customer.optString("SocietyId"))) {
                society = row.optString("Name");
            }
        }
        JSONObject city = store.data.optJSONObject("city");
        return customer.optString("Name") + ", " + customer.optString("HouseId") + ", " + society + ", "
                + (city == null ? "" : city.optString("Name") + " ") + pincode;
    }

    /** A delivery's discount: the rule's share of its subtotal, if its subscription has a discount. */
    static double discount(Store store, double subscriptionDiscount, double subTotal) {
        return subscriptionDiscount > 0 ? Math.round(subTotal * Double.parseDouble(rule(store, "DiscountPercent"))) / 100.0 : 0;
    }

    private static String rule(Store store, String key) {
        return store.data.optJSONObject("subscriptionRules").optString(key);
    }

    private static String text(Store store, String key) {
        return store.data.optJSONObject("subscriptionTexts").optString(key);
    }

    /** A "dd/MM/yyyy" day (also the day of a "dd/MM/yyyy HH:mm" time), or null. */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
