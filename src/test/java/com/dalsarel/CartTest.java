/*
 * Drives the cart screen end to end. Each test signs in and seeds the saved cart with put, giving
 * a variant id, quantity and price. It then starts ViewCartActivity and waits until the list holds
 * the expected number of rows. Assertions read the screen's views, a fresh MyCart for what was
 * saved and, in the order test, the server's store. The static helpers row and text can be used
 * from other tests in the package; row forces a layout because rows do not exist until the
 * RecyclerView is measured.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.OrderHoldActivity;
import com.dalsarel.activity.OrderMergeActivity;
import com.dalsarel.activity.PaymentDetailsActivity;
import com.dalsarel.activity.ThankyouActivity;
import com.dalsarel.activity.ViewCartActivity;
import com.dalsarel.util.MyCart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** The cart screen against the stand-in: prices, quantities, coupons, adding to an open order. */
public class CartTest extends AppTest {

    @Test
    public void cartShowsTheCurrentPricesAndKeepsQuantityChanges() throws Exception {
        signIn(MOBILE);
        // The seeded price of 30 for 502 differs from the catalogue on purpose, so the 38 on
        // screen shows that the cart was re-priced; 504 is seeded although it is expected to
        // vanish.
        put(new MyCart(context()), "502", 2, "30");
        put(new MyCart(context()), "507", 1, "36");
        put(new MyCart(context()), "504", 1, "35");
        ViewCartActivity cart = start(ViewCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.cartitemrecyclerview);
        // Three variants go in but only two rows are awaited, because one is dropped while the
        // cart is priced. Waiting on the count also makes sure pricing has finished before any row
        // is read.
        waitFor("the cart priced", () -> list.getAdapter().getItemCount() == 2);

        // Tomato 1 kg is re-priced from the catalogue; Onion, out of stock, has left the cart.
        View tomato = row(list, 0);
        assertEquals("Tomato", text(tomato, R.id.txtName));
        assertEquals("38", text(tomato, R.id.textPrice));
        assertEquals("2", text(tomato, R.id.textView10));
        // 112 is 2 × 38 for the tomato plus 36 for the single 507 row.
        assertEquals("112", total(cart));

        tomato.findViewById(R.id.imgMore).performClick();
        // A fresh MyCart reads the saved cart, so this shows the click was stored and not only
        // drawn.
        assertEquals("3", new MyCart(context()).get_cart_item("502").get("qty"));
        // One more tomato gives 3 × 38 + 36 = 150.
        assertEquals("150", total(cart));

        // Row 1 is the 507 item, the second of the two rows left after pricing.
        row(list, 1).findViewById(R.id.btnRemove).performClick();
        assertNull(new MyCart(context()).get_cart_item("507"));
        assertEquals(1, new MyCart(context()).get_total_items());
        // Only the three tomatoes remain: 3 × 38 = 114.
        assertEquals("114", total(cart));
    }

    @Test
    public void anEmptyCartSaysSoAndGoesHome() throws Exception {
        signIn(MOBILE);
        // Nothing is put in the cart, so the screen gives up at once: it shows a toast, starts the
        // home screen and finishes itself.
        ViewCartActivity cart = start(ViewCartActivity.class);
        assertEquals("No item in cart", ShadowToast.getTextOfLatestToast());
        assertEquals(home_activity_new.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aCouponGivesItsDiscountAndAnUnknownOneIsRefused() throws Exception {
        signIn(MOBILE);
        put(new MyCart(context()), "509", 1, "120");
        ViewCartActivity cart = start(ViewCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.cartitemrecyclerview);
        waitFor("the cart priced", () -> list.getAdapter().getItemCount() == 1);
        // The coupon entry block must be visible before a code can be typed.
        assertTrue(cart.findViewById(R.id.llMainCoupanCodeView).isShown());
        EditText code = cart.findViewById(R.id.edtCoupanCode);
        TextView message = cart.findViewById(R.id.txtMessage);

        code.setText("NOPE");
        cart.findViewById(R.id.btnApply).performClick();
        waitFor("the refusal", () -> message.isShown());
        assertEquals("Coupon code NOPE is not valid.", message.getText().toString());
        // A refused code saves nothing, so the preference still reads its empty default.
        assertEquals("", couponCode());

        code.setText("fresh10");
        cart.findViewById(R.id.btnApply).performClick();
        code.setText("fresh10 and");  // typed on while the code is checked: the checked code is kept
        // The wait matches only the prefix, so it ends as soon as the answer arrives whatever the
        // saving; the full text is checked on the next line.
        waitFor("the discount", () -> message.getText().toString().startsWith("Coupon FRESH10"));
        // 12 is the saving on the single 120 item in the cart.
        assertEquals("Coupon FRESH10 applied: you save Rs 12 on this order.", message.getText().toString());
        // The saved code is the lower-case text that was submitted, while the message shows it in
        // upper case.
        assertEquals("fresh10", couponCode());

        // Continue prices the cart with the coupon: the order summary's discount.
        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the next screen", () -> shadowOf(cart).peekNextStartedActivity() != null);
        // Once Continue has priced the cart with the coupon, the discount is held in the session
        // as a string.
        assertEquals("12", session().getSession(ConstValue.COMMON_DISCOUNTAMOUNT));
    }

    @Test
    public void continueAddsTheCartToTheOpenOrder() throws Exception {
        signIn(MOBILE);
        put(new MyCart(context()), "502", 1, "38");
        // The cart totals 38 + 2 × 36 = 110.
        put(new MyCart(context()), "507", 2, "36");
        ViewCartActivity cart = start(ViewCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.cartitemrecyclerview);
        waitFor("the cart priced", () -> list.getAdapter().getItemCount() == 2);
        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the merge offer", () -> shadowOf(cart).peekNextStartedActivity() != null);

        OrderMergeActivity merge = next(cart, OrderMergeActivity.class);
        // shown(merge) is the assertion message, so a failure prints what the screen showed.
        assertTrue(shown(merge), texts(merge).contains("Order No. 1002"));
        assertTrue(shown(merge), texts(merge).contains("Delivery: Friday - 18-12-2026"));
        merge.findViewById(R.id.rbexist).performClick();
        // Choosing rbexist before Continue leads to the summary for order 1002, as the final
        // assertions on that order confirm.
        merge.findViewById(R.id.btnContinue).performClick();
        waitFor("the order summary", () -> shadowOf(merge).peekNextStartedActivity() != null);

        PaymentDetailsActivity summary = next(merge, PaymentDetailsActivity.class);
        waitFor("the payment info", () -> summary.findViewById(R.id.main).isShown());
        summary.findViewById(R.id.buttonContinue).performClick();
        OrderHoldActivity hold = next(summary, OrderHoldActivity.class);
        waitFor("the order sent", () -> shadowOf(hold).peekNextStartedActivity() != null);
        ThankyouActivity thanks = next(hold, ThankyouActivity.class);
        assertTrue(shown(thanks), shown(thanks).contains("Your items were added to order no. 1002"));

        JSONObject order = server.store.find("orders", "Id", "1002");
        // 146 is 36 above the cart's 110. The order ends with only two lines, and the first line's
        // quantity of 3 is higher than either cart quantity, so merged lines are added to the
        // existing ones rather than appended.
        assertEquals("146", order.getString("Total"));
        JSONArray items = order.getJSONArray("Items");
        assertEquals(2, items.length());
        assertEquals("3", items.getJSONObject(0).getString("Qty"));
        assertEquals("502", items.getJSONObject(1).getString("VariantId"));
        // The saved cart is emptied once the order is sent.
        assertEquals(0, new MyCart(context()).get_total_items());
    }

    /** The coupon the app keeps for the order (BaseActivity.getCouponCode reads it). */
    private String couponCode() {
        // Mode 0 is Context.MODE_PRIVATE. A missing key reads as the empty default, which the
        // coupon test expects after a refused code.
        return context().getSharedPreferences(ConstValue.PREF_NAME, 0).getString("couponcodesave", "");
    }

    /** The row at this position, once the list has been laid out. */
    static View row(RecyclerView list, int position) {
        // Width is fixed at 480 px and height is left unspecified, so the list is not cut off at a
        // screen height and the requested row gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder, and reading itemView would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The cart total in the footer (the rows have a textPrice too). */
    private static String total(ViewCartActivity cart) {
        // Searching inside linearLayout2 finds the footer's textPrice; a search from the activity
        // root could return the first row's price instead.
        return text(cart.findViewById(R.id.linearLayout2), R.id.textPrice);
    }

    static String text(View view, int id) {
        // This throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
