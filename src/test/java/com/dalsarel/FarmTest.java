/*
 * Drives the farm-house shop under Robolectric: reaching its home from the drawer, browsing a
 * category's product tabs, searching, and taking the farm cart through coupon, summary, hold and
 * thank-you screens. The farm cart is a MyFarmCart built anew from the context on each read. Items
 * put before a screen starts and quantities changed on that screen are therefore both seen through
 * farmCart(). Prices, farm rules and orders come from the test server's store, which a test may
 * edit before starting a screen. Dates are computed from today with inDays(), so the expected
 * delivery text matches the day the tests run.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.FarmHouseCategory_activity;
import com.dalsarel.activity.FarmHouseHomeActivity;
import com.dalsarel.activity.FarmHouseProductSearchActivity;
import com.dalsarel.activity.FarmOrderHoldActivity;
import com.dalsarel.activity.FarmOrderSummaryActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.activity.ThankyouActivity;
import com.dalsarel.activity.ViewFarmCartActivity;
import com.dalsarel.fragments.FarmHouseHomefragment;
import com.dalsarel.util.MyFarmCart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.Json;

/** The farm-house shop: its home, categories, search, cart and farm orders, against the stand-in. */
public class FarmTest extends AppTest {

    @Test
    public void theDrawerOpensTheFarmHomeWithItsBannersCategoriesAndCartBar() throws Exception {
        // One line with 2 of variant 601 at 45 gives the cart bar a count of 1 and a total of 2 ×
        // 45 = 90.
        put(new MyFarmCart(context()), "601", 2, "45");
        FarmHouseHomeActivity farm = farmHome();

        RecyclerView grid = farm.findViewById(R.id.categoryrecyclerview);
        assertEquals("Farm Fresh | Farm Pantry", rowTexts(grid));
        // Loading the farm home also caches the farm categories as JSON in the session.
        assertEquals("[{\"Id\":\"41\",\"Name\":\"Farm Fresh\"},{\"Id\":\"42\",\"Name\":\"Farm Pantry\"}]",
                session().getSession(ConstValue.COMMON_CATGJSON_FARM).trim());
        assertTrue(farm.findViewById(R.id.input_bar).isShown());
        assertEquals("1", text(farm, R.id.txtcardcount));
        assertEquals("90", text(farm, R.id.textviewTotal));
        farm.findViewById(R.id.input_bar).performClick();
        assertEquals(ViewFarmCartActivity.class.getName(), shadowOf(farm).getNextStartedActivity().getComponent().getClassName());

        ViewPager banners = farm.findViewById(R.id.content_main_pager_introduction);
        assertTrue(farm.findViewById(R.id.rlViewPager).isShown());
        assertEquals(1, banners.getAdapter().getCount());
        // The pager creates its page views only once it is laid out, so getChildAt(0) needs this
        // call.
        layOut(banners);
        banners.getChildAt(0).performClick();
        Intent ghee = shadowOf(farm).getNextStartedActivity();
        assertEquals(ProductDetailPage.class.getName(), ghee.getComponent().getClassName());
        assertEquals("303", ghee.getStringExtra("prod_id"));
        // The category is passed as an int extra, not as a string.
        assertEquals(42, ghee.getIntExtra("category_id", 0));
    }

    @Test
    public void aFarmCategoryListsItsProductsWhosePlusAndMinusChangeTheFarmCart() throws Exception {
        FarmHouseHomeActivity farm = farmHome();
        RecyclerView grid = farm.findViewById(R.id.categoryrecyclerview);
        layOut(grid);
        grid.getChildAt(0).findViewById(R.id.Rlcard).performClick();
        FarmHouseCategory_activity fresh = next(farm, FarmHouseCategory_activity.class);
        // Moves the main looper's clock on by one second, so delayed work on the category screen
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Organic Vegetables", ((TabLayout) fresh.findViewById(R.id.tabLayout1)).getTabAt(0).getText().toString());
        RecyclerView vegetables = products(fresh, 2);
        String shown = rowTexts(vegetables);
        assertTrue(shown, shown.startsWith("Organic Carrot | Grown without pesticides | 500 g | \u20b9 45"));
        assertTrue(shown, shown.contains("Organic Cucumber"));

        // Two plus clicks on 601 give a quantity of 2. Plus then minus on 602 removes that line
        // entirely, so the bar shows 1 line and 2 × 45 = 90.
        quantityButton(fresh, 601, true).performClick();
        quantityButton(fresh, 601, true).performClick();
        quantityButton(fresh, 602, true).performClick();
        quantityButton(fresh, 602, false).performClick();
        assertEquals("2", farmCart().get_cart_item("601").get("qty"));
        assertNull(farmCart().get_cart_item("602"));
        assertEquals("1", text(fresh, R.id.txtcardcount));
        assertEquals("90", text(fresh, R.id.textviewTotal));

        vegetables.getChildAt(0).findViewById(R.id.frame).performClick();
        ProductDetailPage carrot = next(fresh, ProductDetailPage.class);
        waitFor("the product page", () -> carrot.findViewById(R.id.mainlayout).isShown());
        assertEquals("Organic Carrot (500 g)", text(carrot, R.id.prod_name));
    }

    @Test
    public void theFarmSearchFindsFarmProductsAndAddsThemToTheFarmCart() throws Exception {
        FarmHouseHomeActivity farm = farmHome();
        ((Toolbar) farm.findViewById(R.id.toolbarFarm)).getMenu().findItem(R.id.nav_search).getActionView().performClick();
        FarmHouseProductSearchActivity search = next(farm, FarmHouseProductSearchActivity.class);
        // The two farm category ids, each followed by a comma.
        assertEquals("41,42,", search.getIntent().getStringExtra("CategoryId"));
        RecyclerView results = search.findViewById(R.id.filterrecyclerView);
        // Waits for all four farm products to load and for the latest dialog to close.
        waitFor("the farm products", () -> results.getAdapter().getItemCount() == 4 && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) search.findViewById(R.id.searchcontainer)).setText("ghee");
        // Filtering by typed text is checked at once, with no wait.
        assertEquals(1, results.getAdapter().getItemCount());
        assertTrue(rowTexts(results).startsWith("Cow Ghee | Pure desi ghee"));
        quantityButton(search, 603, true).performClick();
        assertEquals("1", farmCart().get_cart_item("603").get("qty"));

        search.onOptionsItemSelected(new RoboMenuItem(R.id.nav_cart));
        ViewFarmCartActivity cart = next(search, ViewFarmCartActivity.class);
        // The search's full product count is passed on to the cart screen.
        assertEquals("4", cart.getIntent().getStringExtra("searchcount"));
        waitFor("the farm cart priced", () -> cart.findViewById(R.id.viewcartlayout).isShown());
        assertTrue(rowTexts(cart.findViewById(R.id.cartitemrecyclerview)).startsWith("Cow Ghee"));
        assertEquals("450", text(cart, R.id.textPrice));
    }

    @Test
    public void theFarmCartIsOrderedWithItsCouponAndTheFarmsDeliveryDayAndCharge() throws Exception {
        String custId = signIn(MOBILE);
        // Before the order, the session holds variant 601 with a count of 1. After the order it
        // must read "601,3@602,1": 1 + 2 for 601, and 602 added with 1.
        session().setSession(ConstValue.COMMON_PLACEORDER, "601,1");
        put(new MyFarmCart(context()), "601", 2, "45");
        put(new MyFarmCart(context()), "602", 1, "40");
        ViewFarmCartActivity cart = start(ViewFarmCartActivity.class);
        waitFor("the farm cart priced", () -> cart.findViewById(R.id.viewcartlayout).isShown());
        // The cart holds 2 × 45 + 40 = 130, so Rs 370 more means free farm delivery starts at 500.
        assertEquals("Add farm items worth Rs 370 more for free farm delivery.", text(cart, R.id.notetxt));
        ((EditText) cart.findViewById(R.id.edtCoupanCode)).setText("fresh10");
        cart.findViewById(R.id.btnApply).performClick();
        waitFor("the coupon", () -> cart.findViewById(R.id.rlMessageView).isShown());

        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the order summary", () -> shadowOf(cart).peekNextStartedActivity() != null);
        FarmOrderSummaryActivity summary = next(cart, FarmOrderSummaryActivity.class);
        waitFor("the payment info", () -> summary.findViewById(R.id.main).isShown());
        String day = Json.date(inDays(2), "EEEE dd/MM/yyyy");
        assertEquals("Picked to order and delivered on " + day + ", 8:00 AM - 11:00 AM.", text(summary, R.id.textTimeSlot));
        // The total is 130 + 30 shipping − 13 discount = 147. The summary shows it as "147.0",
        // while the order and the thank-you screen use "147".
        assertEquals("30", text(summary, R.id.shippingtxt));
        assertEquals("13", text(summary, R.id.discounttxt));
        assertEquals("147.0", text(summary, R.id.payamounttxt));

        summary.findViewById(R.id.buttonContinue).performClick();
        FarmOrderHoldActivity hold = next(summary, FarmOrderHoldActivity.class);
        waitFor("the farm order sent", () -> shadowOf(hold).peekNextStartedActivity() != null);
        ThankyouActivity thanks = next(hold, ThankyouActivity.class);
        thanks.findViewById(R.id.button).performClick();
        assertEquals(home_activity_new.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());

        // Exactly one order may be marked as a farm order.
        List<JSONObject> farmOrders = server.store.where("orders", "IsFarmHouseOrder", "1");
        assertEquals(1, farmOrders.size());
        JSONObject order = farmOrders.get(0);
        assertTrue(shown(thanks), shown(thanks).contains("your farm order no. " + order.getString("Id") + ", Rs 147."));
        assertEquals(custId, order.getString("CustId"));
        assertEquals("Placed", order.getString("Status"));
        assertEquals(Json.date(inDays(2), "dd/MM/yyyy"), order.getString("DeliveryDate"));
        assertEquals("8:00 AM - 11:00 AM", order.getString("TimeSlot"));
        assertEquals("FRESH10", order.getString("Coupon"));
        assertEquals("147", order.getString("Total"));
        JSONArray items = order.getJSONArray("Items");
        assertEquals("601", items.getJSONObject(0).getString("VariantId"));
        assertEquals("2", items.getJSONObject(0).getString("Qty"));
        assertEquals("602", items.getJSONObject(1).getString("VariantId"));
        // Placing the order empties the farm cart.
        assertEquals(0, farmCart().get_total_items());
        assertEquals("601,3@602,1", session().getSession(ConstValue.COMMON_PLACEORDER));
    }

    @Test
    public void theFarmCartDropsSoldOutItemsAndStaysWhileFarmOrdersAreClosed() throws Exception {
        signIn(MOBILE);
        // Turns farm orders off in the store's rules before the cart loads them.
        server.store.data.getJSONObject("farmRules").put("IsAllowFarmHouseOrder", "0");
        put(new MyFarmCart(context()), "603", 1, "450");
        put(new MyFarmCart(context()), "604", 1, "220");
        ViewFarmCartActivity cart = start(ViewFarmCartActivity.class);
        waitFor("the farm cart priced", () -> cart.findViewById(R.id.viewcartlayout).isShown());
        // Pricing drops 604 from the stored cart as well, so only 603 at 450 remains.
        assertNull(farmCart().get_cart_item("604"));
        assertEquals("450", text(cart, R.id.textPrice));

        // With farm orders closed, Continue shows the closed dialog instead of starting a screen.
        cart.findViewById(R.id.buttonContinue).performClick();
        waitFor("the closed message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog closed = ShadowDialog.getLatestDialog();
        assertEquals("Farm-house orders are closed this week while the new harvest comes in. \nPlease come back on Monday.",
                ((TextView) closed.findViewById(R.id.txtDetail)).getText().toString());
        assertNull(shadowOf(cart).peekNextStartedActivity());

        Intent late = new Intent().putExtra("date", Json.date(inDays(2), "dd/MM/yyyy")).putExtra("time", "8:00 AM - 11:00 AM");
        // Starts the hold screen directly with a delivery date and slot. The server refuses, so
        // the error layout shows, the cart keeps its item and no farm order is stored.
        FarmOrderHoldActivity hold = start(FarmOrderHoldActivity.class, late);
        waitFor("the refusal", () -> hold.findViewById(R.id.ErrorLayout).isShown());
        assertNull(shadowOf(hold).peekNextStartedActivity());
        assertEquals(1, farmCart().get_total_items());
        assertTrue(server.store.where("orders", "IsFarmHouseOrder", "1").isEmpty());
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in and picks Farm house in the drawer of home; returns the farm home, loaded. */
    private FarmHouseHomeActivity farmHome() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        // Fails at once if the drawer has no farm item to handle.
        assertTrue(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_farm, 0));
        FarmHouseHomeActivity farm = next(home, FarmHouseHomeActivity.class);
        RecyclerView grid = farm.findViewById(R.id.categoryrecyclerview);
        // The farm home counts as loaded only when both categories are listed and their JSON is
        // cached in the session.
        waitFor("the farm categories", () -> grid.getAdapter().getItemCount() == 2
                && !session().getSession(ConstValue.COMMON_CATGJSON_FARM).isEmpty());
        return farm;
    }

    /** The product list of the category's first tab, once its products are loaded and laid out. */
    private RecyclerView products(FarmHouseCategory_activity category, int count) throws Exception {
        // Takes the first fragment in the manager as the first tab's list.
        FarmHouseHomefragment fragment = (FarmHouseHomefragment) category.getSupportFragmentManager().getFragments().get(0);
        // All three conditions must hold: the fragment has a view, its list holds the expected
        // count, and its progress bar is hidden.
        waitFor("the farm products", () -> fragment.getView() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == count
                && !fragment.getView().findViewById(R.id.progressbar).isShown());
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        layOut(list);
        return list;
    }

    private MyFarmCart farmCart() {
        return new MyFarmCart(context());
    }

    private static java.util.Date inDays(int days) {
        // The date and time now in the default time zone, moved by the given number of days. For
        // example, inDays(2) called on a Monday gives Wednesday.
        Calendar day = Calendar.getInstance(Locale.ENGLISH);
        day.add(Calendar.DATE, days);
        return day.getTime();
    }

}
