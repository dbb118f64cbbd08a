/*
 * Checks the home screen built from the server's store: the drawer header name and unread badge,
 * the banner slider and its tap targets, the category grid, the cart bar totals, each drawer entry
 * with the intent it starts, in-screen sections with back navigation, and logout. openHome starts
 * home_activity_new and waits for the category grid to fill. Each test therefore signs in and
 * shapes the store, the cart or ConstValue before calling it. COMMON_TOPBANNER is a static flag
 * shared by all tests, and showBannersAgain restores it after each one.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.About_UsFromNav;
import com.dalsarel.activity.Bolg_main_activity;
import com.dalsarel.activity.FarmHouseHomeActivity;
import com.dalsarel.activity.LanguageSetting;
import com.dalsarel.activity.MyProfileActivity;
import com.dalsarel.activity.NotificationListActivity;
import com.dalsarel.activity.Offer_detaillist;
import com.dalsarel.activity.OrderActivity;
import com.dalsarel.activity.PaymentGatewayActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.activity.ShareDetailActivity;
import com.dalsarel.activity.SubscriptionsListActivity;
import com.dalsarel.activity.TransactionActivity;
import com.dalsarel.fragments.Call_us_fragment;
import com.dalsarel.fragments.Feedback_fragments;
import com.dalsarel.util.MyCart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home screen: banner slider, category grid, cart bar and the drawer. */
public class HomeTest extends AppTest {

    @After
    public void showBannersAgain() {
        // COMMON_TOPBANNER is static and outlives a test. Without this reset, a test that turns it
        // off would hide the slider for every later test.
        ConstValue.COMMON_TOPBANNER = true;
    }

    @Test
    public void homeShowsBannersCategoriesTheCartTheNameAndTheUnreadCount() throws Exception {
        signIn(MOBILE);
        // A name in Gujarati script comes through as the server sends it (UTF-8).
        server.store.find("customers", "Mobile", MOBILE).put("Name", "Asha Patel \u0a86\u0ab6\u0abe");
        // One cart line, variant 502 at price 38 with quantity 2. The bar counts lines, so it
        // shows 1, and its total is 38 × 2 = 76.
        putInCart("502", "38", 2);
        home_activity_new home = openHome();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Patel \u0a86\u0ab6\u0abe", ((TextView) header.findViewById(R.id.txtName)).getText().toString());
        TextView badge = home.findViewById(R.id.txtNotificationCount);
        assertEquals("8", badge.getText().toString());
        assertTrue(badge.isShown());

        ViewPager slider = home.findViewById(R.id.content_main_pager_introduction);
        assertTrue(home.findViewById(R.id.rlViewPager).isShown());
        // The stored banners make two pages. aBannerTapOpensItsTargetAndAnUnknownTypeGoesHome
        // appends a third, which it reaches at index 2.
        assertEquals(2, slider.getAdapter().getCount());
        assertTrue(shown(home).contains("Vegetables | Fruits | Dairy & Bakery"));
        assertTrue(home.findViewById(R.id.input_bar).isShown());
        assertEquals("1", text(home, R.id.txtcardcount));
        assertEquals("76", text(home, R.id.textviewTotal));
    }

    @Test
    public void theSliderHidesWhenTheLoadDataSaysSoAndAnEmptyCartHidesTheBar() throws Exception {
        signIn(MOBILE);
        // Set before openHome so the screen starts with the slider hidden. Nothing is put in the
        // cart here, so the cart bar is hidden too.
        ConstValue.COMMON_TOPBANNER = false;
        home_activity_new home = openHome();

        assertFalse(home.findViewById(R.id.rlViewPager).isShown());
        assertFalse(home.findViewById(R.id.input_bar).isShown());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() throws Exception {
        signIn(MOBILE);
        home_activity_new home = openHome();
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // LinkedHashMap keeps insertion order, so the entries are tried in the order listed and a
        // failure names the first entry that breaks.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.drawer_orders, OrderActivity.class);
        screens.put(R.id.drawer_subscriptions, SubscriptionsListActivity.class);
        screens.put(R.id.drawer_farm, FarmHouseHomeActivity.class);
        screens.put(R.id.drawer_wallet, PaymentGatewayActivity.class);
        screens.put(R.id.drawer_transactions, TransactionActivity.class);
        // Transactions and spend both open TransactionActivity and differ only by the flag extra,
        // 0 or 1, which is checked below.
        screens.put(R.id.drawer_spend, TransactionActivity.class);
        screens.put(R.id.drawer_profile, MyProfileActivity.class);
        screens.put(R.id.drawer_blog, Bolg_main_activity.class);
        screens.put(R.id.drawer_offers, Offer_detaillist.class);
        screens.put(R.id.drawer_share, ShareDetailActivity.class);
        screens.put(R.id.drawer_about, About_UsFromNav.class);
        screens.put(R.id.drawer_notifications, NotificationListActivity.class);
        screens.put(R.id.drawer_language, LanguageSetting.class);
        for (Map.Entry<Integer, Class<?>> entry : screens.entrySet()) {
            drawer.performIdentifierAction(entry.getKey(), 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own entry started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull("nothing started for " + drawer.findItem(entry.getKey()).getTitle(), started);
            assertEquals(entry.getValue().getName(), started.getComponent().getClassName());
            // The extras each entry must carry: calltype "1" for orders, flag 1 for spend, flag 0
            // for transactions and FLAG 0 in the extras bundle for offers. The -1 defaults make a
            // missing extra fail.
            if (entry.getKey() == R.id.drawer_orders) {
                assertEquals("1", started.getStringExtra("calltype"));
            } else if (entry.getKey() == R.id.drawer_spend) {
                assertEquals(1, started.getIntExtra("flag", -1));
            } else if (entry.getKey() == R.id.drawer_offers) {
                assertEquals(0, started.getExtras().getInt("FLAG", -1));
            } else if (entry.getKey() == R.id.drawer_transactions) {
                assertEquals(0, started.getIntExtra("flag", -1));
            }
        }

        // Feedback and call us do not start an activity. They put a fragment into home_container
        // and hide the main home view while it shows.
        drawer.performIdentifierAction(R.id.drawer_feedback, 0);
        settle();
        assertTrue(homeSection(home) instanceof Feedback_fragments);
        assertFalse(home.findViewById(R.id.llmainHomeView).isShown());
        drawer.performIdentifierAction(R.id.drawer_callus, 0);
        settle();
        assertTrue(homeSection(home) instanceof Call_us_fragment);
        // Back removes the section, which leaves the container empty and shows the main view
        // again.
        home.onBackPressed();
        settle();
        assertNull(homeSection(home));
        assertTrue(home.findViewById(R.id.llmainHomeView).isShown());

        // Drops the intents still queued from the checks above before logging out.
        shadowOf(home).clearNextStartedActivities();
        logOut(home);
        // Logging out empties the stored session key.
        assertEquals("", session().getSession(ConstValue.COMMON_KEY));
    }

    @Test
    public void aBannerTapOpensItsTargetAndAnUnknownTypeGoesHome() throws Exception {
        // Appends a third banner whose Link value the slider maps to no screen, so tapping it
        // restarts home instead of opening a target.
        server.store.data.getJSONArray("homeBanners").put(new JSONObject()
                .put("Id", "0").put("ImageUrl", "img/banner-new.png").put("Link", "99")
                .put("Alt_Text", "Coming soon").put("OfferText", ""));
        signIn(MOBILE);
        home_activity_new home = openHome();
        ViewPager slider = home.findViewById(R.id.content_main_pager_introduction);

        // The first page's banner targets product 207 in category 2. The product id travels as a
        // string extra and the category as an int extra.
        slider.getChildAt(0).performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailPage.class.getName(), product.getComponent().getClassName());
        assertEquals("207", product.getStringExtra("prod_id"));
        assertEquals(2, product.getIntExtra("category_id", 0));

        ((View) slider.getAdapter().instantiateItem(slider, 2)).performClick();
        Intent home2 = shadowOf(home).getNextStartedActivity();
        assertEquals(home_activity_new.class.getName(), home2.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    private home_activity_new openHome() throws Exception {
        final home_activity_new home = start(home_activity_new.class);
        final RecyclerView grid = home.findViewById(R.id.categoryrecyclerview);
        // The filled category grid marks the home data as loaded, and settle then runs any
        // remaining work before the checks.
        waitFor("the home categories", () -> grid.getAdapter().getItemCount() > 0);
        settle();
        return home;
    }

    private static Fragment homeSection(home_activity_new home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    private static String text(home_activity_new home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void putInCart(String variantId, String price, int qty) {
        HashMap<String, String> item = new HashMap<>();
        item.put("Id", variantId);
        item.put("Price", price);
        item.put("qty", String.valueOf(qty));
        // Writes straight into MyCart before home starts, so home finds the line when it builds
        // the cart bar. The keys Id, Price and qty are the fields the cart line carries.
        new MyCart(context()).add_to_cart(item);
    }
}
