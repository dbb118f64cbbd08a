/*
 * Walks orders from the cart to the thank-you screen. slotsFromCart starts the cart, presses
 * Continue and waits on the slot screen until its two tabs and eight radio buttons exist. Tests
 * then pick a slot with radio, pass the payment summary and the order hold screen, and check the
 * orders and payments kept in the server's store. Radios are found by walking the view tree, and
 * each lookup first lays the window out at 480 by 1600. The slot screen's tabs are read through a
 * static field of DeliveryTimeSlotListActivity.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.DeliveryTimeSlotListActivity;
import com.dalsarel.activity.OrderHoldActivity;
import com.dalsarel.activity.PaymentBeforeOrderActivity;
import com.dalsarel.activity.PaymentDetailsActivity;
import com.dalsarel.activity.PrePaymentScreen;
import com.dalsarel.activity.ThankyouActivity;
import com.dalsarel.activity.ViewCartActivity;
import com.dalsarel.fragments.DeliverExpressFragment;
import com.dalsarel.fragments.DeliverRegularFragment;
import com.dalsarel.util.MyCart;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.Json;

/** Choosing a delivery slot and placing the order against the stand-in. */
public class CheckoutTest extends AppTest {

    /** A customer of the stand-in with no open order. */
    private static final String NEW_ORDER_MOBILE = "9123456780";

    @Test
    public void aNewOrderIsPlacedForCashOnDelivery() throws Exception {
        String custId = signIn(NEW_ORDER_MOBILE);
        // Tomato ordered once already in this session.
        session().setSession(ConstValue.COMMON_PLACEORDER, "502,1");
        put(new MyCart(context()), "502", 2, "38");
        put(new MyCart(context()), "509", 1, "120");
        // The cart totals 2 × 38 + 120 = 196.
        DeliveryTimeSlotListActivity slots = slotsFromCart();
        // tabLayout is static, so it is read on the class rather than on slots.
        assertEquals(2, DeliveryTimeSlotListActivity.tabLayout.getTabCount());
        assertEquals("Free", DeliveryTimeSlotListActivity.tabLayout.getTabAt(0).getText());
        assertEquals("Express", DeliveryTimeSlotListActivity.tabLayout.getTabAt(1).getText());

        View free = fragment(slots, DeliverRegularFragment.class).getView();
        radio(slots, free, "9:00 AM - 11:00 AM").performClick();
        free.findViewById(R.id.buttonContinue).performClick();
        PaymentDetailsActivity summary = next(slots, PaymentDetailsActivity.class);
        waitFor("the payment info", () -> summary.findViewById(R.id.main).isShown());
        // The payable amount is shown with one decimal place: 196.0, with no delivery charge on
        // the free slot.
        assertEquals("196.0", text(summary, R.id.payamounttxt));
        assertEquals("3, Green Valley, Ahmedabad 380015", text(summary, R.id.collectionaddress));

        summary.findViewById(R.id.buttonContinue).performClick();
        OrderHoldActivity hold = next(summary, OrderHoldActivity.class);
        // The wait ends when the hold screen starts its next activity, the thank-you screen.
        waitFor("the order sent", () -> shadowOf(hold).peekNextStartedActivity() != null);
        ThankyouActivity thanks = next(hold, ThankyouActivity.class);
        thanks.findViewById(R.id.button).performClick();
        assertEquals(home_activity_new.class.getName(),
                shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());

        // This customer has no earlier order, so exactly one order exists afterwards.
        List<JSONObject> orders = server.store.where("orders", "CustId", custId);
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        assertTrue(shown(thanks), shown(thanks).contains("your order no. " + order.getString("Id")));
        assertEquals("Placed", order.getString("Status"));
        // The free slot falls on the next day, in the day/month/year form that tomorrow builds.
        assertEquals(tomorrow(), order.getString("DeliveryDate"));
        assertEquals("9:00 AM - 11:00 AM", order.getString("TimeSlot"));
        // The stored total has no decimals, unlike the 196.0 on screen.
        assertEquals("196", order.getString("Total"));
        JSONArray items = order.getJSONArray("Items");
        assertEquals(2, items.length());
        // The first line is the 1 kg tomato with two packs.
        assertEquals("502", items.getJSONObject(0).getString("VariantId"));
        assertEquals("2", items.getJSONObject(0).getString("Qty"));
        assertEquals(0, new MyCart(context()).get_total_items());
        // The session's ordered counts are variant,quantity pairs joined by @. 502 goes from 1 to
        // 1 + 2 = 3, and 509 is added with 1.
        assertEquals("502,3@509,1", session().getSession(ConstValue.COMMON_PLACEORDER));
    }

    @Test
    public void aSlotMustBeChosenAndExpressAddsItsCharge() throws Exception {
        signIn(NEW_ORDER_MOBILE);
        put(new MyCart(context()), "502", 2, "38");
        DeliveryTimeSlotListActivity slots = slotsFromCart();

        View free = fragment(slots, DeliverRegularFragment.class).getView();
        // Continue without a chosen slot stays on the screen and shows a toast.
        free.findViewById(R.id.buttonContinue).performClick();
        assertEquals("Please select a delivery time slot", ShadowToast.getTextOfLatestToast());

        // The Express tab is selected through the static tabLayout before its fragment's view is
        // read.
        DeliveryTimeSlotListActivity.tabLayout.getTabAt(1).select();
        View express = fragment(slots, DeliverExpressFragment.class).getView();
        express.findViewById(R.id.buttonContinue).performClick();
        // A second toast shows Express was refused too, and no activity was started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(slots).peekNextStartedActivity());

        radio(slots, express, "6:30 AM - 7:00 AM").performClick();
        express.findViewById(R.id.buttonContinue).performClick();
        PaymentDetailsActivity summary = next(slots, PaymentDetailsActivity.class);
        waitFor("the payment info", () -> summary.findViewById(R.id.main).isShown());
        assertEquals("20", text(summary, R.id.shippingtxt));
        // 2 × 38 = 76 plus the 20 express charge gives 96.0.
        assertEquals("96.0", text(summary, R.id.payamounttxt));
    }

    @Test
    public void duesAboveTheLimitMustBePaidBeforeOrdering() throws Exception {
        String custId = signIn(NEW_ORDER_MOBILE);
        // A delivered, unpaid order of 640 for this customer is put in the store before the cart
        // is priced; it forms the dues the screen reports.
        server.store.add("orders", Json.obj("Id", "1501", "CustId", custId, "Status", "Delivered", "StatusId", "70",
                "Paid", "false", "Total", "640", "IsFarmHouseOrder", "0", "SubscriptionId", "", "Items", new JSONArray()));
        put(new MyCart(context()), "502", 1, "38");
        ViewCartActivity cart = start(ViewCartActivity.class);
        waitFor("the cart priced", () -> cart.findViewById(R.id.viewcartlayout).isShown());
        // With those dues present, Continue leads to PaymentBeforeOrderActivity instead of the
        // slot screen.
        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the next screen", () -> shadowOf(cart).peekNextStartedActivity() != null);

        PaymentBeforeOrderActivity dues = next(cart, PaymentBeforeOrderActivity.class);
        assertEquals("You have dues of Rs 640. Please pay them before placing a new order.", text(dues, R.id.textorder));
        dues.findViewById(R.id.paynow).performClick();
        // Pay now passes the dues amount to the next screen as a string.
        assertEquals("640", shadowOf(dues).getNextStartedActivity().getStringExtra("OrderAmount"));
    }

    @Test
    public void anOrderPaidOnlineIsMarkedPaidOnlyWhenTheGatewayPays() throws Exception {
        // The store's checkout rule is changed before signing in, so the payment choice screen
        // follows the summary.
        server.store.data.getJSONObject("checkoutRules").put("showPaymentScreen", "true");
        String custId = signIn(NEW_ORDER_MOBILE);
        put(new MyCart(context()), "502", 2, "38");
        JSONObject unpaid = payWithPaytm(custId);
        // By default the gateway does not pay, so the order is recorded unpaid; 76 is 2 × 38.
        assertEquals("false", unpaid.getString("Paid"));
        assertEquals("76", unpaid.getString("Total"));

        // The first order is marked cancelled in the store before the second checkout.
        unpaid.put("Status", "Cancelled");
        // testPaid is a static flag on the gateway class. The finally block resets it so later
        // tests in the same run see an unpaid gateway again.
        PaytmPGService.testPaid = true;
        try {
            // The tomatoes were cleared with the first order, so this cart holds only 509.
            put(new MyCart(context()), "509", 1, "120");
            JSONObject paid = payWithPaytm(custId);
            assertEquals("true", paid.getString("Paid"));
            assertEquals("PAYTM", paid.getString("PaymentMode"));
        } finally {
            PaytmPGService.testPaid = false;
        }
    }

    /** From the cart through a free slot and the payment screen's PAYTM choice; the order placed. */
    private JSONObject payWithPaytm(String custId) throws Exception {
        DeliveryTimeSlotListActivity slots = slotsFromCart();
        View free = fragment(slots, DeliverRegularFragment.class).getView();
        radio(slots, free, "9:00 AM - 11:00 AM").performClick();
        free.findViewById(R.id.buttonContinue).performClick();
        PaymentDetailsActivity summary = next(slots, PaymentDetailsActivity.class);
        waitFor("the payment info", () -> summary.findViewById(R.id.main).isShown());
        summary.findViewById(R.id.buttonContinue).performClick();
        PrePaymentScreen payment = next(summary, PrePaymentScreen.class);
        // The payment choices are radios as well, searched from the whole window.
        radio(payment, payment.getWindow().getDecorView(), "PAYTM").performClick();
        // Payments are counted first, so the wait below looks for a new payment and not the one
        // from an earlier checkout.
        int before = server.store.where("payments", "CustId", custId).size();
        payment.findViewById(R.id.buttonContinue).performClick();
        waitFor("the gateway's answer recorded", () -> {
            List<JSONObject> payments = server.store.where("payments", "CustId", custId);
            // The newest payment must have left Pending, which means the gateway's answer was
            // stored.
            return payments.size() > before && !payments.get(payments.size() - 1).getString("Status").equals("Pending");
        });
        next(payment, ThankyouActivity.class);
        assertEquals(0, new MyCart(context()).get_total_items());
        List<JSONObject> orders = server.store.where("orders", "CustId", custId);
        // The customer's last order, as the store lists it, is taken as the one just placed.
        return orders.get(orders.size() - 1);
    }

    /** From the cart's Continue to the delivery slots with their Free and Express lists built. */
    private DeliveryTimeSlotListActivity slotsFromCart() throws Exception {
        ViewCartActivity cart = start(ViewCartActivity.class);
        // viewcartlayout is shown once the cart has been priced.
        waitFor("the cart priced", () -> cart.findViewById(R.id.viewcartlayout).isShown());
        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the next screen", () -> shadowOf(cart).peekNextStartedActivity() != null);
        DeliveryTimeSlotListActivity slots = next(cart, DeliveryTimeSlotListActivity.class);
        // Both tabs must exist before the fragments are searched.
        waitFor("the slot tabs", () -> DeliveryTimeSlotListActivity.tabLayout.getTabCount() == 2);
        waitFor("the slot lists", () -> {
            // Layout runs on every check because the slot lists are built only when laid out.
            layout(slots);
            // Eight radios across the two tabs' lists mark both lists as built.
            return radios(slots.getWindow().getDecorView()).size() == 8;
        });
        return slots;
    }

    private static Fragment fragment(DeliveryTimeSlotListActivity slots, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type; if there is none, an AssertionError fails
        // the test.
        for (Fragment fragment : slots.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The slot's radio button as the list shows it now (each layout builds the list anew). */
    private static RadioButton radio(Activity activity, View root, String time) {
        layout(activity);
        for (RadioButton radio : radios(root)) {
            // startsWith lets a slot match by its time even if the button text continues after it;
            // the first match in tree order wins.
            if (radio.getText().toString().startsWith(time)) {
                return radio;
            }
        }
        throw new AssertionError("no slot " + time);
    }

    private static List<RadioButton> radios(View root) {
        List<RadioButton> found = new ArrayList<>();
        // A RadioButton is not searched further; other ViewGroups are walked depth-first in child
        // order.
        if (root instanceof RadioButton) {
            found.add((RadioButton) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(radios(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Exact sizes of 480 by 1600 px give the lists the same layout on every run.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
    }

    private static String tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // The date is a two-digit day and month and a four-digit year joined by slashes;
        // Locale.ENGLISH keeps the digits the same whatever the default locale.
        return String.format(Locale.ENGLISH, "%1$td/%1$tm/%1$tY", day);
    }
}
