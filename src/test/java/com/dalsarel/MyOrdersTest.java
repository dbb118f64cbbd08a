/*
 * Exercises the order screens of customer 101, who has delivered order 1001 and placed order 1002.
 * It covers the list and its status filter, quantity edits and cancelling on the detail screen,
 * per-item likes and dislikes, order feedback, and refund requests with their refusals.
 * myOrdersScreen signs in, opens My orders from the drawer and waits for both orders; openOrder
 * then clicks a row and waits for the detail; rows lays out the detail's RecyclerView so its item
 * rows exist. Tests change the store's JSONObjects directly, before or during a flow, and read the
 * same objects back to see what the app sent.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalsarel.activity.DeliveredOrderActivity;
import com.dalsarel.activity.ItemRefundActivity;
import com.dalsarel.activity.ItemRequestDetailActivity;
import com.dalsarel.activity.OrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * My orders: the order lists, an order's detail with its changes, item dislikes, refund and
 * replacement requests, all against the stand-in (customer 101: 1001 delivered, 1002 placed).
 */
public class MyOrdersTest extends AppTest {

    @Test
    public void myOrdersListsNewestFirstAndFiltersByStatus() throws Exception {
        OrderActivity orders = myOrders();
        // Order 1002 sits at position 0 and order 1001 at 1, so the list is newest first both in
        // the adapter and in the shown text.
        assertEquals("1002", order(orders, 0).getString("Id"));
        assertEquals("1001", order(orders, 1).getString("Id"));
        String shown = shown(orders);
        assertTrue(shown, shown.indexOf("Order No. 1002") < shown.indexOf("Order No. 1001"));
        assertTrue(shown, shown.contains("Placed") && shown.contains("Delivered") && shown.contains("\u20b9146"));

        orders.findViewById(R.id.ordermenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with item 1, titled Delivered, and the filter
        // leaves only order 1001 in the list.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        assertEquals("Delivered", popup.getMenu().getItem(1).getTitle());
        assertEquals(1, list(orders).getAdapter().getCount());
        assertEquals("1001", order(orders, 0).getString("Id"));
    }

    @Test
    public void placeOrderStripListsTheOrdersInProcess() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        // The place order strip opens OrderActivity with only the orders in process. That is order
        // 1002 alone, and the status menu is hidden.
        home.findViewById(R.id.llplaceorder).performClick();
        OrderActivity inProcess = next(home, OrderActivity.class);
        waitFor("the orders in process", () -> list(inProcess).getAdapter().getCount() > 0);
        settle();
        assertEquals(1, list(inProcess).getAdapter().getCount());
        assertEquals("1002", order(inProcess, 0).getString("Id"));
        assertFalse(inProcess.findViewById(R.id.ordermenu).isShown());
    }

    @Test
    public void orderDetailShowsItemsAndTakesNewQuantities() throws Exception {
        // A second item, so the stepper of the first row is seen to change that row only.
        JSONObject placed = server.store.find("orders", "Id", "1002");
        // Copying item 1 of order 1001 through its JSON text makes the new row a separate object,
        // which then gets its own OrderItemId 9004.
        placed.getJSONArray("Items").put(new JSONObject(server.store.find("orders", "Id", "1001")
                .getJSONArray("Items").getJSONObject(1).toString()).put("OrderItemId", "9004"));
        placed.put("SubTotal", "144").put("Total", "144");
        DeliveredOrderActivity detail = openOrder(myOrders(), "1002");
        String shown = shown(detail);
        assertTrue(shown, shown.contains("Banana") && shown.contains("Cow Milk") && shown.contains("\u20b9 144"));

        detail.findViewById(R.id.edititems).performClick();
        View banana = rows(detail).get(0);
        // Minus at quantity 1 is refused with the minqty toast, so the first row stays at 1 until
        // plus lifts it to 2.
        banana.findViewById(R.id.lessqty).performClick();
        assertEquals(detail.getString(R.string.minqty) + " 1.", ShadowToast.getTextOfLatestToast());
        banana.findViewById(R.id.addqty).performClick();
        assertEquals("2", ((TextView) banana.findViewById(R.id.qtyedt)).getText().toString());
        // Row 1 still shows its own quantity of 2, so the stepper changed row 0 only.
        assertEquals("2", ((TextView) rows(detail).get(1).findViewById(R.id.qtyedt)).getText().toString());
        detail.findViewById(R.id.updateitems).performClick();

        waitFor("the update", () -> "Your order has been updated.".equals(ShadowToast.getTextOfLatestToast()));
        // After the update the order reloads. One more banana at 36 lifts 144 to 180, and item 0's
        // total becomes 2 × 36 = 72.
        waitFor("the reloaded order", () -> shown(detail).contains("\u20b9 180"));
        JSONArray items = placed.getJSONArray("Items");
        assertEquals("2", items.getJSONObject(0).getString("Qty"));
        assertEquals("72", items.getJSONObject(0).getString("Total"));
        assertEquals("2", items.getJSONObject(1).getString("Qty"));
        assertEquals("180", placed.getString("Total"));
    }

    @Test
    public void quantitiesOfAnOrderNoLongerPlacedAreRefused() throws Exception {
        JSONObject placed = server.store.find("orders", "Id", "1002");
        DeliveredOrderActivity detail = openOrder(myOrders(), "1002");
        detail.findViewById(R.id.edititems).performClick();
        rows(detail).get(0).findViewById(R.id.addqty).performClick();
        // The status changes to Delivered between the edit and the send, so the server refuses the
        // update. The stored quantity stays 1 and the update button stays shown.
        placed.put("Status", "Delivered");
        detail.findViewById(R.id.updateitems).performClick();

        waitFor("the refusal", () -> "This order can no longer be changed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", placed.getJSONArray("Items").getJSONObject(0).getString("Qty"));
        assertTrue(detail.findViewById(R.id.updateitems).isShown());
    }

    @Test
    public void cancellingAnOrderShowsItCancelledInMyOrders() throws Exception {
        // The controller is kept so that, after the cancel, My orders can be cycled back to the
        // front and reloaded.
        ActivityController<OrderActivity> controller = myOrdersScreen();
        OrderActivity orders = controller.get();
        DeliveredOrderActivity detail = openOrder(orders, "1002");
        assertTrue(shown(detail), shown(detail).contains("You can change or cancel this order"));
        // On a placed order button3 cancels the order, and the dialog's positive button confirms
        // it.
        detail.findViewById(R.id.button3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the cancel", () -> detail.isFinishing());
        assertEquals(detail.getString(R.string.ordercanceltxt), ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", server.store.find("orders", "Id", "1002").getString("Status"));
        // Cycling through pause, stop, restart, start and resume brings My orders back, where it
        // loads again and shows order 1002 as Cancelled.
        controller.pause().stop().restart().start().resume();
        waitFor("the list again", () -> shown(orders).contains("Cancelled"));
        assertEquals("Cancelled", order(orders, 0).getString("OrderStatus"));
    }

    @Test
    public void likesAndDislikesActOnTheirOwnRowAndFeedbackReachesTheServer() throws Exception {
        DeliveredOrderActivity detail = openOrder(myOrders(), "1001");
        List<View> rows = rows(detail);
        ImageView tomatoLike = rows.get(0).findViewById(R.id.liketumb);
        // The like marks row 0 only, with likedone1, while row 1 keeps the plain like drawable.
        tomatoLike.performClick();
        assertEquals(R.drawable.likedone1, shadowOf(tomatoLike.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.like, shadowOf(((ImageView) rows.get(1).findViewById(R.id.liketumb)).getDrawable()).getCreatedFromResId());

        // Reason place 2 is stored as DislikeReasonId 3 and toasts a text containing Not fresh.
        // Place 0 is stored as 1, and both dislikes set Liked to 0.
        dislike(rows.get(0), 2);
        waitFor("the first dislike", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("Not fresh"));
        dislike(rows.get(1), 0);
        waitFor("the second dislike", () -> "1".equals(server.store.find("orders", "Id", "1001")
                .getJSONArray("Items").getJSONObject(1).optString("DislikeReasonId")));
        JSONArray items = server.store.find("orders", "Id", "1001").getJSONArray("Items");
        assertEquals("0", items.getJSONObject(0).getString("Liked"));
        assertEquals("3", items.getJSONObject(0).getString("DislikeReasonId"));
        assertEquals("0", items.getJSONObject(1).getString("Liked"));
        // Reopening reads the dislikes back from the store, so both rows show dislikedone2.
        DeliveredOrderActivity again = openOrder(myOrders(), "1001");
        for (View row : rows(again)) {
            assertEquals(R.drawable.dislikedone2, shadowOf(((ImageView) row.findViewById(R.id.disliketumb)).getDrawable()).getCreatedFromResId());
        }

        // On a delivered order button3 reads feedback instead of cancel. The text it sends is
        // prefixed with the order number and a line break.
        assertEquals(detail.getString(R.string.feedback), ((TextView) detail.findViewById(R.id.button3)).getText());
        detail.findViewById(R.id.button3).performClick();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edittext)).setText("The tomatoes were soft.");
        form.findViewById(R.id.send).performClick();
        waitFor("the thanks", () -> detail.getString(R.string.thnkuforfeedbck).equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 is the new row, after the customer's existing feedback.
        JSONObject feedback = server.store.where("feedback", "CustId", "101").get(1);
        assertEquals("Order No. 1001, \n Feedback: The tomatoes were soft.", feedback.getString("Feedback"));
    }

    @Test
    public void refundRequestShowsOnTheItemAndCanBeCancelled() throws Exception {
        DeliveredOrderActivity detail = openOrder(myOrders(), "1001");
        TextView request = rows(detail).get(0).findViewById(R.id.txtrefund);
        assertEquals("Return or replace this item", request.getText().toString());
        // The refund link opens ItemRefundActivity for the Tomato item, 9001 of order 1001.
        // Choosing refund stores ReqType 1 with Pending status.
        request.performClick();
        ItemRefundActivity form = next(detail, ItemRefundActivity.class);
        assertTrue(shown(form), shown(form).contains("Tomato"));
        form.findViewById(R.id.refundtyperefund).performClick();
        ((EditText) form.findViewById(R.id.refundreason)).setText("Half of them were crushed");
        form.findViewById(R.id.refundsubmitbtn).performClick();

        waitFor("the request", () -> form.isFinishing());
        JSONObject sent = server.store.find("requests", "OrderItemId", "9001");
        assertEquals("1", sent.getString("ReqType"));
        assertEquals("Pending", sent.getString("Status"));
        // After the request the form hands over to a new DeliveredOrderActivity, whose row now
        // links to the pending request by its Id.
        DeliveredOrderActivity again = next(form, DeliveredOrderActivity.class);
        waitFor("the order", () -> again.findViewById(R.id.mainlayout).isShown());
        TextView pending = rows(again).get(0).findViewById(R.id.txtrefund);
        assertEquals("Request No. " + sent.getString("Id") + " is pending - view", pending.getText().toString());

        pending.performClick();
        ItemRequestDetailActivity shownRequest = next(again, ItemRequestDetailActivity.class);
        waitFor("the request detail", () -> shownRequest.findViewById(R.id.llmainreqdetail).isShown());
        String text = shown(shownRequest);
        assertTrue(text, text.contains("Refund") && text.contains("Half of them were crushed") && text.contains("Pending"));
        // Cancelling from the request detail sets the stored request to Cancelled and returns to
        // the order, where the row offers a new request again.
        shownRequest.findViewById(R.id.cnclbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the cancel", () -> shownRequest.isFinishing());
        assertEquals("Cancelled", sent.getString("Status"));
        DeliveredOrderActivity after = next(shownRequest, DeliveredOrderActivity.class);
        waitFor("the order", () -> after.findViewById(R.id.mainlayout).isShown());
        assertEquals("Return or replace this item", ((TextView) rows(after).get(0).findViewById(R.id.txtrefund)).getText().toString());
    }

    @Test
    public void refundFormsWithoutReasonOrForAnItemAlreadyAskedForAreRefused() throws Exception {
        DeliveredOrderActivity detail = openOrder(myOrders(), "1001");
        rows(detail).get(1).findViewById(R.id.txtrefund).performClick();
        ItemRefundActivity form = next(detail, ItemRefundActivity.class);
        form.findViewById(R.id.refundtypereplace).performClick();
        // A form without a reason is refused with a toast before anything reaches the store.
        form.findViewById(R.id.refundsubmitbtn).performClick();
        assertEquals("Please enter a reason", ShadowToast.getTextOfLatestToast());

        // Asked for meanwhile (e.g. on another phone): the server refuses a second request.
        server.store.find("orders", "Id", "1001").getJSONArray("Items").getJSONObject(1).put("Request", "77");
        ((EditText) form.findViewById(R.id.refundreason)).setText("Sour");
        // Item 1 now carries a Request value in the store, so the server refuses the submit. The
        // form stays open and no request row is stored.
        form.findViewById(R.id.refundsubmitbtn).performClick();
        waitFor("the refusal", () -> "This item already has a request.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertTrue(server.store.rows("requests").isEmpty());
    }

    /** Dislikes the row's item with the reason at this place of the dialog. */
    private static void dislike(View row, int reason) {
        row.findViewById(R.id.disliketumb).performClick();
        // The reasons dialog is a framework AlertDialog, read through ShadowAlertDialog. It must
        // be showing before a radio button in selecgrp is picked and submitbtn is pressed.
        android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reasons.isShowing());
        ((RadioButton) ((RadioGroup) reasons.findViewById(R.id.selecgrp)).getChildAt(reason)).performClick();
        reasons.findViewById(R.id.submitbtn).performClick();
    }

    private OrderActivity myOrders() throws Exception {
        return myOrdersScreen().get();
    }

    /** My orders, opened from the home screen's drawer, loaded. */
    private ActivityController<OrderActivity> myOrdersScreen() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        home.onNavigationItemSelected(new RoboMenuItem(R.id.drawer_orders));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records a started activity instead of launching it, so the drawer's intent
        // is replayed into a new controller. The wait needs exactly both orders to be listed.
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        waitFor("my orders", () -> list(controller.get()).getAdapter().getCount() == 2);
        settle();
        return controller;
    }

    /** The order's detail, opened from its row, loaded. */
    private DeliveredOrderActivity openOrder(OrderActivity orders, String id) throws Exception {
        ListView list = list(orders);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (order(orders, i).getString("Id").equals(id)) {
                // Clicks each row whose Id matches, using the position as the row id as well.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        DeliveredOrderActivity detail = next(orders, DeliveredOrderActivity.class);
        waitFor("the order", () -> detail.findViewById(R.id.mainlayout).isShown());
        return detail;
    }

    private static ListView list(OrderActivity orders) {
        return orders.findViewById(R.id.listViewOrder);
    }

    private static JSONObject order(OrderActivity orders, int position) {
        return (JSONObject) list(orders).getAdapter().getItem(position);
    }

    /** The item rows of the order, laid out. */
    private static List<View> rows(Activity detail) {
        RecyclerView recycler = detail.findViewById(R.id.deliveredOrder);
        // A 1080-pixel width with unbounded height lets the RecyclerView lay out every item row as
        // a child, not only the rows a bounded height would hold.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recycler.layout(0, 0, 1080, recycler.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }
}
