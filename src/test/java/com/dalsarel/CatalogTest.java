/*
 * Exercises the catalogue screens reached from the home grid. openCategory taps a tile and returns
 * the category screen; products waits for a tab's fragment to fill its list and lays it out.
 * rowTexts and quantityButton then read the rows and drive their plus and minus buttons. Edits to
 * the server's store made between screens check what the app fetches again and what it keeps.
 * MyCart, read fresh through cart, shows what each click saved. The product page and search are
 * also started directly with intent extras where the path through the catalogue is not under test.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.ImageZoomActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.activity.ProductSearchActivity;
import com.dalsarel.activity.ViewCartActivity;
import com.dalsarel.adapters.ProductAdapter;
import com.dalsarel.adapters.ProductListItemAdapterNew;
import com.dalsarel.fragments.Home_fragment_new;
import com.dalsarel.util.MyCart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** Browsing the catalogue: categories, product lists, the cart from a list, product page, search. */
public class CatalogTest extends AppTest {

    @Test
    public void aCategoryTileListsItsProductsInListAndGridMode() throws Exception {
        signIn(MOBILE);
        // Tile 0 opens the vegetables category. Its first tab's list uses ProductAdapter until the
        // grid switch is turned on.
        home_activity vegetables = openCategory(0);

        TabLayout tabs = vegetables.findViewById(R.id.tabLayout1);
        assertEquals("Daily Vegetables", tabs.getTabAt(0).getText().toString());
        assertEquals("Leafy Greens", tabs.getTabAt(1).getText().toString());
        RecyclerView daily = products(vegetables, 0);
        assertTrue(daily.getAdapter() instanceof ProductAdapter);
        String shown = rowTexts(daily);
        assertTrue(shown, shown.contains("Tomato | Fresh red tomatoes"));
        // Each product row lists its packs with their prices, here the 500 g and 1 kg tomato
        // packs.
        assertTrue(shown, shown.contains("500 g | \u20b9 20 | 1 kg | \u20b9 38"));
        assertTrue(shown, shown.contains("Potato") && shown.contains("Onion"));
        // The first tab is expected to list only its own subcategory's products.
        assertFalse(shown, shown.contains("Spinach"));

        ((ViewPager) vegetables.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The looper is settled after the page change so the second tab's fragment exists before
        // products looks it up.
        settle();
        RecyclerView greens = products(vegetables, 1);
        // switchAB is looked up only after the options menu has been rebuilt and the looper
        // settled.
        vegetables.invalidateOptionsMenu();
        settle();
        Switch grid = vegetables.findViewById(R.id.switchAB);
        // Checking the switch swaps the visible tab's adapter for the grid one and records the
        // choice in the session, as the next three assertions show.
        grid.setChecked(true);
        assertTrue(greens.getAdapter() instanceof ProductListItemAdapterNew);
        // The leafy greens tab holds two products.
        assertEquals(2, greens.getAdapter().getItemCount());
        assertTrue(session().getSessionBool(ConstValue.COMMON_CATEGORY_DISPLAY_MODE));

        BottomNavigationView categories = vegetables.findViewById(R.id.b_navigation);
        // Selecting item id 2 on the bottom bar refills the same TabLayout with the fruits
        // subcategories, so tab 0 is read again.
        categories.setSelectedItemId(2);
        assertEquals("Seasonal Fruits", tabs.getTabAt(0).getText().toString());
        assertTrue(rowTexts(products(vegetables, 0)).startsWith("Banana"));
        // Selecting -1 finishes the category screen.
        categories.setSelectedItemId(-1);
        assertTrue(vegetables.isFinishing());
    }

    @Test
    public void aListIsServedFromItsCacheUntilTheTicksChange() throws Exception {
        signIn(MOBILE);
        home_activity first = openCategory(0);
        // The first visit loads the vegetables list and caches it.
        products(first, 0);
        first.finish();
        JSONObject tomato = server.store.list("products").get(0);
        // The name changes only on the server; the cached list is expected to keep the old name.
        tomato.put("Name", "Cherry Tomato");

        String cached = rowTexts(products(openCategory(0), 0));
        assertTrue(cached, cached.contains("Tomato") && !cached.contains("Cherry"));

        // Removing catalogTicks from the server data changes the ticks. After a visit to another
        // category, the vegetables list is fetched again and shows the new name.
        server.store.data.remove("catalogTicks");
        home_activity fruits = openCategory(1);
        // The fruits list is loaded before the screen is finished, so that visit completes.
        products(fruits, 0);
        fruits.finish();
        String fresh = rowTexts(products(openCategory(0), 0));
        assertTrue(fresh, fresh.contains("Cherry Tomato"));
    }

    @Test
    public void plusAndMinusOnARowChangeTheCartAndItsBar() throws Exception {
        signIn(MOBILE);
        home_activity vegetables = openCategory(0);
        products(vegetables, 0);

        // 501 is the 500 g tomato pack at 20 and 502 is the 1 kg pack at 38, so two of the first
        // and one of the second give 2 × 20 + 38 = 78.
        quantityButton(vegetables, 501, true).performClick();
        quantityButton(vegetables, 501, true).performClick();
        quantityButton(vegetables, 502, true).performClick();
        // 200 ms of main-looper time lets the work posted by the clicks run before the bar is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("2", cart().get_cart_item("501").get("qty"));
        // The count is of distinct cart lines, 501 and 502, not of units.
        assertEquals("2", text(vegetables, R.id.txtcardcount));
        assertEquals("78", text(vegetables, R.id.textviewTotal));
        assertTrue(vegetables.findViewById(R.id.rlbelow).isShown());

        quantityButton(vegetables, 501, false).performClick();
        quantityButton(vegetables, 502, false).performClick();
        assertEquals("1", cart().get_cart_item("501").get("qty"));
        // Going below one removes the line instead of keeping a zero quantity.
        assertNull(cart().get_cart_item("502"));
        // What is left is one 500 g pack at 20.
        assertEquals("20", text(vegetables, R.id.textviewTotal));
    }

    @Test
    public void anOutOfStockVariantShowsSoAndIsNotAdded() throws Exception {
        signIn(MOBILE);
        home_activity vegetables = openCategory(0);
        String shown = rowTexts(products(vegetables, 0));
        // The out-of-stock text follows the Onion row's single 1 kg pack in the row's texts.
        assertTrue(shown, shown.contains("Onion | Red onions | 1 kg | \u20b9 35 | This item is out of stock"));

        quantityButton(vegetables, 504, true).performClick();
        assertNull(cart().get_cart_item("504"));
        // The add is refused with the variant's limit, which is 0 for this out-of-stock variant.
        assertEquals("Maximum quantity allowed: 0.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductRowOpensItsPageWhereAVariantIsAddedToTheCart() throws Exception {
        signIn(MOBILE);
        home_activity vegetables = openCategory(0);
        RecyclerView daily = products(vegetables, 0);
        View tomatoRow = daily.getChildAt(0);

        // Tapping the row's image opens a dialog; tapping the image inside that dialog opens the
        // zoom screen for product 201's picture.
        tomatoRow.findViewById(R.id.imgProduct).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        popup.findViewById(R.id.imgProduct).performClick();
        ImageZoomActivity zoom = next(vegetables, ImageZoomActivity.class);
        assertEquals("Tomato", zoom.getTitle().toString());
        assertEquals(server.baseUrl() + "img/product201.png", zoom.getIntent().getStringExtra("imgURL"));

        // The 1 kg pack may be bought up to 8 at a time, the 500 g pack up to 5.
        for (JSONObject product : server.store.list("products")) {
            if (product.getString("Id").equals("201")) {
                // The second variant is the 1 kg pack, tag 1 on the page. Its limit is changed
                // before the page opens so the page loads the new value.
                product.getJSONArray("variants").getJSONObject(1).put("MaxQty", "8");
            }
        }
        // frame is the part of the row that opens the product page.
        tomatoRow.findViewById(R.id.frame).performClick();
        final ProductDetailPage page = next(vegetables, ProductDetailPage.class);
        waitFor("the product page", () -> page.findViewById(R.id.mainlayout).isShown());
        assertEquals("Tomato (500 g)", text(page, R.id.prod_name));
        // The page opens on the first pack, 500 g at 20.
        assertEquals("20", text(page, R.id.prod_Pricenew));
        assertEquals("Ripe, firm tomatoes picked this week.", text(page, R.id.txtdescription));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpagerimg)).getAdapter().getCount());

        ViewGroup variants = page.findViewById(R.id.ll_pricebtn);
        // Variant buttons carry their index as a tag, so tag 1 is the 1 kg pack.
        variants.findViewWithTag(1).performClick();
        assertEquals("Tomato (1 kg)", text(page, R.id.prod_name));
        assertEquals("38", text(page, R.id.prod_Pricenew));
        assertEquals("40", text(page, R.id.prod_Priceold));
        // Save Rs 2 is the old price of 40 less the new price of 38.
        assertEquals("Save Rs 2", text(page, R.id.prod_offertext));
        // txtAddQty raises the quantity from 1 to 2 before the add, which matches the saved qty of
        // 2.
        page.findViewById(R.id.txtAddQty).performClick();
        page.findViewById(R.id.btnAddCart).performClick();

        HashMap<String, String> item = cart().get_cart_item("502");
        assertEquals("2", item.get("qty"));
        assertEquals("38", item.get("Price"));
        assertEquals("201", item.get("ProductId"));
        assertEquals("Added to cart", ShadowToast.getTextOfLatestToast());

        // A typed quantity is held to the chosen pack's own limit.
        EditText quantity = page.findViewById(R.id.edtQuantity);
        quantity.setText("7");
        assertEquals("7", quantity.getText().toString());
        quantity.setText("9");
        // 9 is over the 1 kg limit of 8 set above, so the field is rewritten to 8. 7 passes
        // unchanged although it exceeds the 500 g limit of 5, which shows the limit follows the
        // chosen pack.
        assertEquals("8", quantity.getText().toString());
    }

    @Test
    public void theProductPageRefusesAnOutOfStockVariantAndTellsOfAMissingProduct() throws Exception {
        signIn(MOBILE);
        // Product 203 is the onion, whose variant 504 is out of stock.
        final ProductDetailPage onion = productPage("203");
        waitFor("the product page", () -> onion.findViewById(R.id.mainlayout).isShown());
        assertTrue(onion.findViewById(R.id.txtoutofstock).isShown());
        onion.findViewById(R.id.btnAddCart).performClick();
        assertEquals("This item is out of stock", ShadowToast.getTextOfLatestToast());
        assertNull(cart().get_cart_item("504"));

        // Product 299 is expected to be unknown to the server, so the page shows its message in
        // place of the main layout.
        final ProductDetailPage gone = productPage("299");
        waitFor("the message", () -> gone.findViewById(R.id.blanktxt).isShown());
        assertEquals("This product is no longer available.", text(gone, R.id.blanktxt));
        assertFalse(gone.findViewById(R.id.mainlayout).isShown());
    }

    @Test
    public void searchFiltersAddsToTheCartAndOpensIt() throws Exception {
        signIn(MOBILE);
        // The search action needs the session's category list, which is filled here.
        keepCategories();
        home_activity_new home = start(home_activity_new.class);
        settle();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView().performClick();
        final ProductSearchActivity search = next(home, ProductSearchActivity.class);
        // The category ids are joined with a trailing comma.
        assertEquals("1,2,3,", search.getIntent().getStringExtra("CategoryId"));
        RecyclerView results = search.findViewById(R.id.filterrecyclerView);
        // Eleven products fill the list before anything is typed.
        waitFor("the search list", () -> results.getAdapter().getItemCount() == 11);

        ((EditText) search.findViewById(R.id.searchcontainer)).setText("aloo");
        String shown = rowTexts(results);
        // Typing filters the list at once, leaving only Potato.
        assertTrue(shown, shown.startsWith("Potato | Farm potatoes"));
        assertEquals(1, results.getAdapter().getItemCount());
        // 503 is a pack on the Potato row.
        quantityButton(search, 503, true).performClick();
        assertEquals("1", cart().get_cart_item("503").get("qty"));

        ((EditText) search.findViewById(R.id.searchcontainer)).setText("pineapple");
        // Nothing matches, so the list is empty.
        assertEquals(0, results.getAdapter().getItemCount());

        // Calling onOptionsItemSelected directly with a RoboMenuItem reaches the cart action
        // without a menu on screen.
        search.onOptionsItemSelected(new RoboMenuItem(R.id.nav_cart));
        Intent cart = shadowOf(search).getNextStartedActivity();
        assertEquals(ViewCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("4", cart.getStringExtra("searchcount"));
    }

    @Test
    public void aSearchWithNothingToFindSaysSo() throws Exception {
        signIn(MOBILE);
        keepCategories();
        // Emptying the server's products makes the initial search list empty.
        server.store.data.put("products", new JSONArray());
        Intent intent = new Intent().putExtra("CategoryId", "1,2,3,");
        // The search screen is started directly with the category extra it reads, not through the
        // home toolbar.
        start(ProductSearchActivity.class, intent);
        waitFor("the empty message", () -> "No matching products found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A tile of the home grid, opened: the category screen with its subcategory tabs. */
    private home_activity openCategory(int tile) throws Exception {
        final home_activity_new home = start(home_activity_new.class);
        final RecyclerView grid = home.findViewById(R.id.categoryrecyclerview);
        // The grid's adapter fills once the categories arrive; layOut then creates the child views
        // that getChildAt indexes.
        waitFor("the home categories", () -> grid.getAdapter().getItemCount() > 0);
        layOut(grid);
        // getChildAt counts only laid-out children, so tile must be among the rows currently laid
        // out.
        grid.getChildAt(tile).findViewById(R.id.Rlcard).performClick();
        home_activity category = next(home, home_activity.class);
        // One second of main-looper time runs what the new category screen posted while starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return category;
    }

    /** The product list of a subcategory tab, once loaded and laid out. */
    private RecyclerView products(home_activity category, int tab) throws Exception {
        ViewPager pager = category.findViewById(R.id.viewPager);
        // The cast fails the test if the pager's adapter or the tab's item is of another type.
        final Home_fragment_new fragment = (Home_fragment_new) ((home_activity.PagerAdapter) pager.getAdapter()).getItem(tab);
        // Both conditions must hold: the fragment's view exists and its list has rows.
        waitFor("the products of tab " + tab, () -> fragment.getView() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        layOut(list);
        return list;
    }

    private ProductDetailPage productPage(String productId) {
        // category_id is passed as an int and prod_id as a string.
        Intent intent = new Intent().putExtra("category_id", 11).putExtra("prod_id", productId);
        return start(ProductDetailPage.class, intent);
    }

    /** The session's category list, as signing in leaves it. */
    private void keepCategories() throws Exception {
        JSONArray categories = new JSONArray();
        for (JSONObject category : server.store.list("categories")) {
            // Each entry copies the server's CateGoryId field under the key Id and carries no
            // other field.
            categories.put(new JSONObject().put("Id", category.getString("CateGoryId")));
        }
        session().setSession(ConstValue.COMMON_CATGJSON, categories.toString());
    }

    private MyCart cart() {
        // A new MyCart on each call, so every read sees the cart as saved at that moment.
        return new MyCart(context());
    }

}
