/*
 * Exercises the notification list screen and the handling of push data messages, checking the
 * results on screen, in the shadow NotificationManager, in the session and in the test server's
 * store. Tests create a notifications row for customer 101 with send, turn that row into a push
 * payload with data, and pass payloads to a newly set-up messaging service with deliver. The list
 * tests reach the screen through openList, which starts the home screen and taps its toolbar item.
 * They read rows through row and rowText, which lay out the RecyclerView at a fixed size first so
 * that view holders exist.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.NotificationListActivity;
import com.dalsarel.activity.PdfViewActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Json;

/** The notification list (from the home toolbar) and push messages, shown and then opened from home. */
public class NotificationTest extends AppTest {

    /**
     * Android ID that deliver writes into Settings.Secure before each delivery; the unlink and log
     * tests look up device and log rows by it.
     */
    private static final String DEVICE = "5f3a9c1e2b7d4a60";

    @Test
    public void listPagesTheCustomersNotificationsAndClearsTheBadge() throws Exception {
        signIn(MOBILE);
        // The badge is set to a non-empty count first, so the later wait can only pass once the
        // screen has cleared it.
        ConstValue.setNotificationCount(context(), "3");
        NotificationListActivity list = openList();
        settle();

        RecyclerView rows = list.findViewById(R.id.offerlist);
        // The first page stops at 10 rows. The scroll below brings the total to 12, so the seeded
        // customer has rows spread over two pages.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals("This week's price list", rowText(rows, 0, R.id.txtTitle));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.txtRead).getVisibility());

        // Scrolling to the end loads the page after the last one shown.
        rows.scrollBy(0, 20000);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);
        // Row 11 lies below the fixed 480x800 layout that row() uses, and row() returns null for
        // positions without a holder, so the list is scrolled to it first.
        rows.scrollToPosition(11);
        settle();
        assertEquals("Welcome to the shop", rowText(rows, 11, R.id.txtTitle));

        waitFor("the badge cleared", () -> list.getNotificationCount().isEmpty());
        // Every row of the signed-in customer 101 ends up marked read on the server. The check on
        // customer 102 below shows the marking is limited to that customer.
        for (JSONObject row : server.store.where("notifications", "CustId", "101")) {
            assertEquals("True", row.getString("IsRead"));
        }
        assertEquals("False", server.store.where("notifications", "CustId", "102").get(0).getString("IsRead"));
    }

    @Test
    public void rowsOpenTheirDocumentOrWebPage() throws Exception {
        signIn(MOBILE);
        NotificationListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.offerlist);

        // The first row carries a PDF address: the viewer gets it as PDFUrl, and its WebView loads
        // exactly that string.
        row(rows, 0).findViewById(R.id.cardMainView).performClick();
        PdfViewActivity pdf = next(list, PdfViewActivity.class);
        assertTrue(pdf.getIntent().getStringExtra("PDFUrl").endsWith("img/notice/price-list.pdf"));
        assertEquals(pdf.getIntent().getStringExtra("PDFUrl"), loadedUrl(pdf));

        row(rows, 1).findViewById(R.id.cardMainView).performClick();
        PdfViewActivity page = next(list, PdfViewActivity.class);
        // The second row carries a web page instead: PDFUrl is the empty string, and Url is the
        // address the WebView loads.
        assertEquals("", page.getIntent().getStringExtra("PDFUrl"));
        assertTrue(page.getIntent().getStringExtra("Url").endsWith("img/notice/winter-offers.html"));
        assertEquals(page.getIntent().getStringExtra("Url"), loadedUrl(page));
    }

    @Test
    public void emptyListShowsTheServersMessage() throws Exception {
        signIn("9123456780");
        // Removes the row that find returns for customer 102, so the server has nothing to list
        // for the signed-in number.
        server.store.remove("notifications", server.store.find("notifications", "CustId", "102"));
        // The screen is started directly, because openList waits for a first row that never comes
        // here.
        NotificationListActivity list = start(NotificationListActivity.class);
        TextView empty = list.findViewById(R.id.errortxtdetail);
        waitFor("the empty text", () -> empty.isShown());

        assertTrue(empty.getText().toString().startsWith("No notifications yet."));
        assertFalse(list.findViewById(R.id.offerlist).isShown());
    }

    @Test
    public void pushIsRecordedShownAndOpenedFromHome() throws Exception {
        signIn(MOBILE);
        JSONObject sent = send("21", "The price list for the week is out.", "Price list");
        // The PDF path is set on the stored row after send. The payload below carries the absolute
        // address built from server.baseUrl(), and the opened viewer must receive that address.
        sent.put("ImageURL", "img/notice/price-list-2.pdf");
        String address = server.baseUrl() + "img/notice/price-list-2.pdf";
        Map<String, String> data = data(sent, MOBILE);
        data.put("imgurl", address);
        deliver(data);

        // The sent row is the object send returned, so the delivery the app reports to the server
        // shows up in it.
        assertFalse(sent.optString("Delivered").isEmpty());
        Notification shown = onlyNotification();
        assertEquals("Price list", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The price list for the week is out.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent opens LoginActivity rather than the message itself; the
        // home screen started afterwards is what opens the PDF.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());

        // The app opens on the home screen, which shows what the message is about.
        home_activity_new home = start(home_activity_new.class);
        Intent opened = started(home, PdfViewActivity.class);
        assertEquals(address, opened.getStringExtra("PDFUrl"));
        waitFor("the opening reported", () -> !sent.optString("Opened").isEmpty());
        // Once the message has been opened from home, the session's IS_NOTIFICATION value is back
        // to the empty string.
        assertEquals("", session().getSession(ConstValue.IS_NOTIFICATION));
    }

    @Test
    public void productPushOpensTheProductFromHome() throws Exception {
        signIn(MOBILE);
        JSONObject sent = send("14", "Kesar mangoes are back.", "Fresh today");
        Map<String, String> data = data(sent, MOBILE);
        // Payload values are strings: category "2" reaches ProductDetailPage as the int extra
        // category_id 2, and productId as the string prod_id.
        data.put("category", "2");
        data.put("productId", "207");
        deliver(data);
        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());

        home_activity_new home = start(home_activity_new.class);
        Intent opened = started(home, ProductDetailPage.class);
        assertEquals("207", opened.getStringExtra("prod_id"));
        assertEquals(2, opened.getIntExtra("category_id", 0));
        waitFor("the opening reported", () -> !sent.optString("Opened").isEmpty());
    }

    @Test
    public void pushForAnotherMobileUnlinksThisDevice() throws Exception {
        signIn(MOBILE);
        // The phone was used with another number before.
        server.store.add("devices", Json.obj("DeviceId", DEVICE, "Token", "token-1", "Mobile", "9123456780"));
        // The same device ID and token are stored twice, once per mobile. The push below names
        // 9123456780 while MOBILE is signed in.
        server.store.add("devices", Json.obj("DeviceId", DEVICE, "Token", "token-1", "Mobile", MOBILE));
        JSONObject sent = send("13", "Try our mango lassi.", "New recipe");
        deliver(data(sent, "9123456780"));

        List<JSONObject> devices = server.store.where("devices", "DeviceId", DEVICE);
        // Only the signed-in mobile's row survives. Nothing is reported as delivered, shown or
        // kept pending, so a push for another number is dropped after the unlink.
        assertEquals(1, devices.size());
        assertEquals(MOBILE, devices.get(0).getString("Mobile"));
        assertTrue(sent.optString("Delivered").isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertEquals("", session().getSession(ConstValue.IS_NOTIFICATION));
    }

    @Test
    public void logCommandSendsTheAppLog() throws Exception {
        signIn(MOBILE);
        // Type 1001 with message "0" is a command rather than a message; it shows no notification.
        JSONObject sent = send("1001", "0", "");
        deliver(data(sent, MOBILE));

        // The log upload runs after delivery returns, so the test polls the session's
        // COMMON_SENTLOG until it reads "0".
        waitFor("the log sent", () -> session().getSession(ConstValue.COMMON_SENTLOG).equals("0"));
        List<JSONObject> logs = server.store.rows("logs");
        assertEquals(1, logs.size());
        assertEquals(DEVICE, logs.get(0).getString("DeviceId"));
        assertTrue(logs.get(0).getString("Log").contains("onMessageReceived"));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        // The log, which holds mobile numbers, is kept in the app's own files, not on shared storage.
        assertTrue(new File(context().getFilesDir(), "DalsaRel/logex.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DalsaRel/logex.txt").exists());
    }

    @Test
    public void twoPushesInARowEachShowTheirOwnText() throws Exception {
        signIn(MOBILE);
        // Both payloads go to the same service instance back to back. Each must keep its own title
        // and text rather than the second overwriting the first.
        deliver(data(send("2", "Milk comes at 7 tomorrow.", "Delivery"), MOBILE),
                data(send("2", "Curd is 10% off today.", "Offer"), MOBILE));

        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(notificationManager()).getAllNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // The joined list is the failure message, so a mismatch shows every notification that was
        // posted.
        assertTrue(shown.toString(), shown.contains("Delivery: Milk comes at 7 tomorrow."));
        assertTrue(shown.toString(), shown.contains("Offer: Curd is 10% off today."));
    }

    @Test
    public void cacheCommandClearsTheCachedOrdersQuietly() throws Exception {
        signIn(MOBILE);
        // Seeds a cached order list so that type 1007 has something to clear. The delivery is
        // still recorded on the row, but no notification is posted and nothing is left pending.
        session().setSession(ConstValue.COMMON_MYORDER, "[{\"OrderId\":\"1001\"}]");
        JSONObject sent = send("1007", "", "");
        deliver(data(sent, MOBILE));

        assertEquals("", session().getSession(ConstValue.COMMON_MYORDER));
        assertFalse(sent.optString("Delivered").isEmpty());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
        assertEquals("", session().getSession(ConstValue.IS_NOTIFICATION));
    }

    /** Home screen, toolbar notification item, the first page loaded. */
    private NotificationListActivity openList() throws Exception {
        home_activity_new home = start(home_activity_new.class);
        shadowOf(home).clickMenuItem(R.id.nav_nfti);
        NotificationListActivity list = next(home, NotificationListActivity.class);
        RecyclerView rows = list.findViewById(R.id.offerlist);
        // Waits both for items and for a bound first row, because row() returns null until the
        // adapter has produced a holder for position 0.
        waitFor("the notifications", () -> rows.getAdapter().getItemCount() > 0 && row(rows, 0) != null);
        return list;
    }

    /** The shop sends a message: its notification row, which the push names. */
    private JSONObject send(String type, String message, String header) {
        // The id comes from the store's own sequence. The row always belongs to customer 101, is
        // unread, has no image or redirect, and is stamped with today's date.
        String id = server.store.nextId("notifications");
        return server.store.add("notifications", Json.obj("Id", id, "CustId", "101", "Title", header, "Message", message,
                "ImageURL", "", "UpdatedOn", Json.today("dd/MM/yyyy hh:mm a"), "IsRead", "False",
                "NotificationTypeId", type, "RedirectId", "", "RedirectCategoryId", ""));
    }

    /**
     * Builds the payload keys the service reads from the row's fields. The category, productId and
     * imgurl keys start empty, and callers overwrite them as needed.
     */
    private static Map<String, String> data(JSONObject sent, String mobile) {
        Map<String, String> data = new HashMap<>();
        data.put("message", sent.optString("Message"));
        data.put("notificationId", sent.optString("Id"));
        data.put("header", sent.optString("Title"));
        data.put("type", sent.optString("NotificationTypeId"));
        data.put("category", "");
        data.put("productId", "");
        data.put("mobile", mobile);
        data.put("imgurl", "");
        return data;
    }

    /** Delivers data messages to the app's messaging service, one right after another, as the push service does. */
    @SafeVarargs
    private final void deliver(Map<String, String>... messages) throws Exception {
        // The device ID is written before the service is set up, so the service sees DEVICE when
        // it reports or unlinks.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (Map<String, String> data : messages) {
            // Messages are handed over one by one on the calling thread; settle afterwards lets
            // queued work, such as the log upload, run.
            service.onMessageReceived(new RemoteMessage("/topics/customers", "shop-news", data, null));
        }
        settle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        // Fails unless exactly one notification was posted, so tests that use this helper also
        // prove nothing extra was shown.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** The screen of that class among those the activity started. */
    private static Intent started(Activity from, Class<?> screen) {
        List<String> names = new ArrayList<>();
        // Drains the activity's started intents in order and returns the first one for the wanted
        // class. Intents read on the way are consumed and only listed in the failure message, so a
        // later call cannot see them.
        for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
            names.add(String.valueOf(intent.getComponent()));
        }
        throw new AssertionError(screen.getSimpleName() + " not started; started: " + names);
    }

    private static View row(RecyclerView rows, int position) {
        // An exact 480x800 measure and layout make the RecyclerView bind holders for the rows that
        // fit; rows outside that window get no holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        View row = row(rows, position);
        assertNotNull("row " + position + " not laid out", row);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
