package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in's endpoints for the wallet: the amount due and its online payment (card and net
 * banking through Atom, Paytm, PhonePe), the gateways' results, the transactions list, the monthly
 * spend and the spend history. Reference data: data/wallet.json (walletOnlinePayment,
 * walletOfflineMessage, walletModes, walletBanks, walletGateways, walletCardNames, walletTexts, walletSpendHeader,
 * walletSpendCategories).
 *
 * Table of this area (shared with the order and subscription areas; all values strings):
 * - payments: {Id, CustId, Amount, Gateway ("ATOM", "PAYTM", "PHONEPE"), CardType (NB, DC, CC,
 *   PAYTM, PHONE PE), Status ("Pending", "Success", "Failed"), TransactionId, OrderId ("" or the
 *   order it pays), SubscriptionId ("" or the subscription it pays), Date "dd/MM/yyyy", Reply (the
 *   gateway's answer as the app sent it), Feedback}.
 *   GETPAYMENTTRANSACTION / GETPAYTMTRANSACTION / GETPHONEPETRANSACTION add a Pending row: tied to
 *   the OrderId or SubscriptionId sent ("0" = none); a call without any SubscriptionId (the order
 *   checkout's Paytm call) is tied to the customer's newest unpaid order that chose a gateway; else
 *   it is a wallet top-up. UPDATETRANSDETAIL / UPDATEPAYTMDETAIL / UPDATEPHONEPEDETAIL settle it
 *   with the gateway's status; Success marks a tied order Paid "true".
 * Dues of a customer = Total of its non-cancelled orders not paid online - Amount of its Success
 * payments not tied to an order.
 */
final class WalletApi {

    private WalletApi() {
    }

    static void register(StandInServer server) {
        server.on("GETPENDINGAMOUNT", req -> Json.obj("Amount", "Rs. " + twoDecimals(dues(server.store, req.custId())),
                "OnlinePayment", server.store.data.getString("walletOnlinePayment"),
                "Message", server.store.data.getString("walletOfflineMessage")));

        server.on("GETCLOSINGBAL", req -> {
            if (server.store.customer(req.custId()) == null) {
                return Json.obj("PendingAmount", "false");
            }
            return Json.obj("PendingAmount", text(server, "closingBalance", twoDecimals(dues(server.store, req.custId()))));
        });

        server.on("GETTRANSDETAILS", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : server.store.where("orders", "CustId", req.custId())) {
                double total = OrderApi.number(order.optString("Total"));
                if (!order.optString("Status").equals("Cancelled")) {
                    boolean subscription = !order.optString("SubscriptionId").isEmpty();
                    rows.add(transaction(server, order.optString("OrderDate"), total, subscription ? "4" : "0",
                            text(server, subscription ? "subscriptionLabel" : "orderLabel", order.optString("Id")), "spendName"));
                } else if (order.optString("Paid").equals("true")) {
                    rows.add(transaction(server, order.optString("OrderDate"), total, "2",
                            text(server, "refundLabel", order.optString("Id")), "refundName"));
                }
            }
            for (JSONObject payment : server.store.where("payments", "CustId", req.custId())) {
                if (payment.optString("Status").equals("Success")) {
                    rows.add(transaction(server, payment.optString("Date"), OrderApi.number(payment.optString("Amount")), "1",
                            text(server, "paymentLabel", server.store.data.getJSONObject("walletCardNames")
                                    .optString(payment.optString("CardType"), payment.optString("Gateway"))), "paidName"));
                }
            }
            // Oldest first to run the balance (dues after each row), then newest first to show.
            rows.sort(Comparator.comparing(row -> date(row.optString("date"))));
            double balance = 0;
            for (JSONObject row : rows) {
                double amount = OrderApi.number(row.getString("Amount"));
                balance += row.getString("Type").equals("1") ? -amount : amount;
                row.put("Bal", Json.money(balance));
            }
            Collections.reverse(rows);
            return Json.arr(rows);
        });

        server.on("GETHISTORY", req -> {
            Map<String, double[]> months = new LinkedHashMap<>();
            for (JSONObject order : ordersByDate(server.store, req.custId())) {
                String month = Json.date(date(order.optString("OrderDate")), "MMMM yyyy");
                double[] spend = months.computeIfAbsent(month, k -> new double[2]);
                spend[0] += OrderApi.number(order.optString("Total"));
                spend[1]++;
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, double[]> month : months.entrySet()) {
                int count = (int) month.getValue()[1];
                rows.add(0, Json.obj("MonthandYear", month.getKey(), "Amount", "Rs. " + Json.money(month.getValue()[0]),
                        "Count", count == 1 ? text(server, "orderCount") : text(server, "ordersCount", count)));
            }
            return Json.arr(rows);
        });

        server.on("GET_SPEND_HISTORY", req -> {
            List<String> categories = new ArrayList<>();
            for (int i = 0; i < server.store.data.getJSONArray("walletSpendCategories").length(); i++) {
                categories.add(server.store.data.getJSONArray("walletSpendCategories").getString(i));
            }
            List<JSONObject> rows = new ArrayList<>();
            double runningTotal = 0;
            for (JSONObject order : ordersByDate(server.store, req.custId())) {
                // Only the orders of the month asked for ("MMMM-yyyy", e.g. "December-2026").
                if (!Json.date(date(order.optString("OrderDate")), "MMMM-yyyy").equalsIgnoreCase(req.get("Month"))) {
                    continue;
                }
                double categoryAmount = 0;
                for (int i = 0; i < order.getJSONArray("Items").length(); i++) {
                    JSONObject item = order.getJSONArray("Items").getJSONObject(i);
                    JSONObject product = CatalogApi.product(server.store, item.optString("ProductId"));
                    if (product != null && categories.contains(product.optString("CategoryId"))) {
                        categoryAmount += OrderApi.number(item.optString("Total"));
                    }
                }
                runningTotal += categoryAmount;
                rows.add(Json.obj("OrderDate", order.optString("OrderDate"), "OrderNo", order.optString("Id"),
                        "TotalAmt", Json.money(OrderApi.number(order.optString("Total"))), "CatAmt", Json.money(categoryAmount),
                        "CatAmtTotal", Json.money(runningTotal), "IsHeader", "0"));
            }
            if (!rows.isEmpty()) {
                JSONObject header = Json.copy(server.store.data.getJSONObject("walletSpendHeader"));
                rows.add(0, header.put("IsHeader", "1"));
            }
            return Json.obj("response", "1", "SpendList", Json.arr(rows));
        });

        server.on("GETDETAILS", req -> Json.copy(server.store.data.getJSONObject("walletModes")));

        server.on("GETBANKDETAILS", req -> Json.obj("Bank", Json.arr(server.store.list("walletBanks"))));

        server.on("GETPAYMENTTRANSACTION", req -> startPayment(server, req, "ATOM"));
        server.on("GETPAYTMTRANSACTION", req -> startPayment(server, req, "PAYTM"));
        server.on("GETPHONEPETRANSACTION", req -> startPayment(server, req, "PHONEPE"));

        // The PhonePe account link of the profile screen: a PhonePe top-up whose amount the
        // PhonePe result (UPDATEPHONEPEDETAIL) brings.
        server.on("GETPHONEPEPROFILE", req -> {
            if (server.store.customer(req.custId()) == null) {
                return gatewayAnswer(server, "PHONEPE", "0", null);
            }
            JSONObject payment = addPayment(server, req.custId(), 0, "PHONEPE", "PHONE PE", "", "");
            return gatewayAnswer(server, "PHONEPE", payment.getString("TransactionId"), req.custId());
        });

        server.on("UPDATETRANSDETAIL", req -> settle(server, req, "ATOM", req.get("message"), req.get("keyValue")));
        server.on("UPDATEPAYTMDETAIL", req -> settle(server, req, "PAYTM", req.get("message"), req.get("keyValue")));
        server.on("UPDATEPHONEPEDETAIL", req -> settle(server, req, "PHONEPE", req.get("statusCode"), req.get("statusCode")));
    }

    /** Total of the non-cancelled orders not paid online, less the Success payments not tied to an order. */
    static double dues(Store store, String custId) {
        double dues = 0;
        for (JSONObject order : store.where("orders", "CustId", custId)) {
            if (!order.optString("Status").equals("Cancelled") && !order.optString("Paid").equals("true")) {
                dues += OrderApi.number(order.optString("Total"));
            }
        }
        for (JSONObject payment : store.where("payments", "CustId", custId)) {
            if (payment.optString("Status").equals("Success") && payment.optString("OrderId").isEmpty()) {
                dues -= OrderApi.number(payment.optString("Amount"));
            }
        }
        return dues;
    }

    /** A Pending payment for the amount sent, answered with the gateway's keys (TransactionId "0" = refused). */
    private static JSONObject startPayment(StandInServer server, Request req, String gateway) throws JSONException {
        String custId = req.custId();
        double amount = OrderApi.number(req.get("Amount"));
        if (server.store.customer(custId) == null || !(amount > 0)) {
            return gatewayAnswer(server, gateway, "0", null);
        }
        String subscriptionId = req.get("SubscriptionId").equals("0") ? "" : req.get("SubscriptionId");
        String orderId = req.get("OrderId");
        if (orderId.isEmpty() && !req.params.containsKey("SubscriptionId")) {
            for (JSONObject order : server.store.where("orders", "CustId", custId)) {
                if (!order.optString("PaymentMode").equalsIgnoreCase("Cash") && !order.optString("Paid").equals("true")
                        && !order.optString("Status").equals("Cancelled")) {
                    orderId = order.optString("Id");
                }
            }
        }
        JSONObject payment = addPayment(server, custId, amount, gateway, req.get("CardType"), orderId, subscriptionId);
        JSONObject answer = gatewayAnswer(server, gateway, payment.getString("TransactionId"), custId);
        if (gateway.equals("PAYTM")) {
            answer.put("CHECKSUMHASH", Integer.toHexString((payment.getString("TransactionId") + "|"
                    + answer.getString("MerchantId") + "|" + payment.getString("Amount")).hashCode()));
            answer.put("CALLBACK_URL", req.base() + "paytm/callback?ORDER_ID=" + payment.getString("TransactionId"));
        }
        return answer;
    }

    private static JSONObject addPayment(StandInServer server, String custId, double amount, String gateway, String cardType,
                                         String orderId, String subscriptionId) {
        String id = server.store.nextId("payments");
        return server.store.add("payments", Json.obj("Id", id, "CustId", custId, "Amount", Json.money(amount),
                "Gateway", gateway, "CardType", cardType, "Status", "Pending", "TransactionId", "TXN" + id,
                "OrderId", orderId, "SubscriptionId", subscriptionId, "Date", Json.today("dd/MM/yyyy"), "Reply", "",
                "Feedback", ""));
    }

    /** The keys the app needs to start the gateway's screen; all blank when refused. */
    private static JSONObject gatewayAnswer(StandInServer server, String gateway, String transactionId, String custId)
            throws JSONException {
        JSONObject keys = server.store.data.getJSONObject("walletGateways").getJSONObject(gateway);
        boolean refused = custId == null;
        JSONObject answer = Json.obj("TransactionId", transactionId, "Doc", refused ? "" : Json.today("dd/MM/yyyy HH:mm:ss"),
                "CustAcc", refused ? "" : custId);
        for (String key : new String[]{"MerchantId", "LoginId", "pwd", "ClientCode", "ProductId", "ChannelId"}) {
            answer.put(key, refused ? "" : keys.getString(key));
        }
        if (gateway.equals("PAYTM")) {
            answer.put("CHECKSUMHASH", "");
            answer.put("CALLBACK_URL", "");
        }
        return answer;
    }

    /** Settles the customer's Pending payment with the gateway's status; answers the update reply (U). */
    private static JSONObject settle(StandInServer server, Request req, String gateway, String status, String reply)
            throws JSONException {
        JSONObject payment = null;
        for (JSONObject row : server.store.where("payments", "TransactionId", req.get("transactionId"))) {
            if (row.optString("CustId").equals(req.custId()) && row.optString("Gateway").equals(gateway)) {
                payment = row;
            }
        }
        if (payment == null) {
            return Json.obj("Message", "false", "ErrorTitle", text(server, "unknownTitle"),
                    "ShowMessage", text(server, "unknownMessage"));
        }
        if (payment.getString("Status").equals("Pending")) {
            String success = server.store.data.getJSONObject("walletGateways").getJSONObject(gateway).getString("Success");
            boolean paid = status.equalsIgnoreCase(success);
            payment.put("Status", paid ? "Success" : "Failed");
            payment.put("Reply", reply);
            if (paid && OrderApi.number(payment.getString("Amount")) == 0) {
                payment.put("Amount", Json.money(OrderApi.number(req.get("Amount"))));
            }
            JSONObject order = server.store.find("orders", "Id", payment.getString("OrderId"));
            if (paid && order != null) {
                order.put("Paid", "true");
            }
        }
        if (payment.getString("Status").equals("Success")) {
            return Json.obj("Message", "true", "ErrorTitle", text(server, "paidTitle"),
                    "ShowMessage", text(server, "paidMessage", payment.getString("Amount")));
        }
        return Json.obj("Message", "false", "ErrorTitle", text(server, "failedTitle"),
                "ShowMessage", text(server, "failedMessage"));
    }

    /** A row of the transactions list; amountName is "spendName", "paidName" or "refundName" of walletTexts. */
    private static JSONObject transaction(StandInServer server, String date, double amount, String type, String label,
                                          String amountName) {
        return Json.obj("date", date, "Amount", Json.money(amount), "Idname", label, "Type", type,
                "Color", text(server, amountName.equals("spendName") ? "spendColor" : "paidColor"), "Bal", "",
                "BalName", text(server, "balanceName"), "AmtName", text(server, amountName));
    }

    /** The customer's non-cancelled orders, oldest first. */
    private static List<JSONObject> ordersByDate(Store store, String custId) {
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : store.where("orders", "CustId", custId)) {
            if (!order.optString("Status").equals("Cancelled")) {
                orders.add(order);
            }
        }
        orders.sort(Comparator.comparing(order -> date(order.optString("OrderDate"))));
        return orders;
    }

    private static String text(StandInServer server, String key, Object... values) {
        return String.format(Locale.ENGLISH, server.store.data.optJSONObject("walletTexts").optString(key), values);
    }

    private static String twoDecimals(double amount) {
        return String.format(Locale.ENGLISH, "%.2f", amount);
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
