/*
 * Drives the app's content screens under Robolectric: each test signs in, reaches a screen through
 * the navigation drawer of home or starts it directly with the extras it reads, then clicks and
 * types into its views. Each test checks what the screen displays and the rows the test server's
 * store holds afterwards. The tests rely on that store's seeded rows, such as posts 201, 202 and
 * 211, customer 101 and society Shanti Park, and some edit those rows before a screen loads.
 * Helpers at the end open the drawer, pick a house and feed the pick back as an activity result,
 * choose an offers filter, lay lists out at a fixed size so their rows exist, and look up a like
 * row.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.About_UsFromNav;
import com.dalsarel.activity.About_us;
import com.dalsarel.activity.BlogCommentActivity;
import com.dalsarel.activity.BlogDetailActivity;
import com.dalsarel.activity.Bolg_main_activity;
import com.dalsarel.activity.FAQActivity;
import com.dalsarel.activity.Offer_detaillist;
import com.dalsarel.activity.SelectHomenoActivity;
import com.dalsarel.activity.ShareDetailActivity;
import com.dalsarel.activity.ShareWithNeighbour;
import com.dalsarel.activity.WebViewActivity;
import com.dalsarel.activity.shareapp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Blog, policies and FAQ, call us, sharing, offers and web pages, each from the drawer of home. */
public class ContentTest extends AppTest {

    /** The app logs its errors to a file when it may; else each log asks for the storage permission. */
    @Before
    public void allowLogFile() {
        // Granted in the @Before method, so it is in place before any screen a test starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void blogListsPostsOfACategoryAndKeepsALike() throws Exception {
        Bolg_main_activity blog = fromDrawer(R.id.drawer_blog, Bolg_main_activity.class);
        TabLayout tabs = blog.findViewById(R.id.blogtabLayout);
        // Three tabs are required, but only the titles of the first two are checked.
        waitFor("blog tabs", () -> tabs.getTabCount() == 3);
        assertEquals("Recipes", tabs.getTabAt(0).getText().toString());
        assertEquals("Health Tips", tabs.getTabAt(1).getText().toString());

        RecyclerView posts = blog.findViewById(R.id.blogrecycler);
        // The adapter is checked for null first because it may not be set yet when the wait
        // begins.
        waitFor("posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) and the shown text depend on this call.
        layout(posts);
        assertTrue(shown(blog), shown(blog).contains("Kanda Poha"));
        assertTrue(shown(blog).contains("Sweet Mango Lassi"));
        // The first card is Kanda Poha, post 201, whose detail the next lines read.
        posts.getChildAt(0).findViewById(R.id.cardview).performClick();

        BlogDetailActivity detail = next(blog, BlogDetailActivity.class);
        TextView likes = detail.findViewById(R.id.likesnumber);
        waitFor("post detail", () -> text(detail, R.id.Dfoodtitle).equals("Kanda Poha"));
        assertTrue(text(detail, R.id.ingredidescription).contains("2 cups thick poha"));
        // The seeded post starts with one like.
        assertEquals("1", likes.getText().toString());

        // The first click adds a like row for post 201 by customer 101 and raises the count from 1
        // to 2.
        detail.findViewById(R.id.like).performClick();
        waitFor("like count", () -> likes.getText().toString().equals("2"));
        assertNotNull(liked("201", "101"));

        // A second click takes the like back, so the row disappears and the count returns to 1.
        // The two waits are separate, so the count and the row may update in either order.
        detail.findViewById(R.id.like).performClick();
        waitFor("like taken back", () -> liked("201", "101") == null);
        waitFor("like count back", () -> likes.getText().toString().equals("1"));
    }

    @Test
    public void aPostWithoutAPictureStillShowsItsText() throws Exception {
        signIn(MOBILE);
        // The post is edited in the store before the detail screen asks for it, so the screen
        // loads the changed row.
        for (JSONObject post : server.store.list("blogPosts")) {
            if (post.getString("Id").equals("211")) {
                post.put("recipeimage", "false");
            }
        }
        // Started directly with the post and category extras, without passing through the blog
        // list.
        BlogDetailActivity detail = start(BlogDetailActivity.class,
                new Intent().putExtra("ID", "211").putExtra("categoryid", "2"));
        waitFor("post detail", () -> text(detail, R.id.Dfoodtitle).equals("Why Eat Greens Daily"));
        // With recipeimage set to "false", the image view must be gone while the intro text still
        // shows.
        assertEquals(View.GONE, detail.findViewById(R.id.Dfoodimage).getVisibility());
        assertTrue(text(detail, R.id.introdescription).startsWith("A bowl of greens a day"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.introlayout).getVisibility());
    }

    @Test
    public void aPictureInAPostsTextIsShown() throws Exception {
        signIn(MOBILE);
        for (JSONObject post : server.store.list("blogPosts")) {
            if (post.getString("Id").equals("211")) {
                // Adds an img tag pointing at the test server to the preparation HTML, so the text
                // view has a picture to fetch.
                post.put("preparationdescription", "<p>Wash the leaves.</p><img src=\"" + server.baseUrl() + "img/greens-plate\">");
            }
        }
        BlogDetailActivity detail = start(BlogDetailActivity.class,
                new Intent().putExtra("ID", "211").putExtra("categoryid", "2"));
        TextView preparation = detail.findViewById(R.id.preparatindescription);
        // Both parts must hold: an ImageSpan in the text, and its drawable at level 1. picture()
        // is called twice, and the first call's null check guards the second.
        waitFor("the picture loaded", () -> picture(preparation) != null && picture(preparation).getDrawable().getLevel() == 1);
        assertTrue(preparation.getText().toString().startsWith("Wash the leaves."));
    }

    /**
     * Returns the first ImageSpan over the whole text, or null. For example, text that is a plain
     * String and not Spanned gives an empty array, and so null.
     */
    private static ImageSpan picture(TextView view) {
        CharSequence text = view.getText();
        ImageSpan[] pictures = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class) : new ImageSpan[0];
        return pictures.length == 0 ? null : pictures[0];
    }

    @Test
    public void blogCommentIsPostedAndListed() throws Exception {
        signIn(MOBILE);
        BlogDetailActivity detail = start(BlogDetailActivity.class,
                new Intent().putExtra("ID", "201").putExtra("categoryid", "1"));
        // Post 201 is seeded with one comment, so the count reads "1" once the detail has loaded.
        waitFor("post detail", () -> text(detail, R.id.commentsnumber).equals("1"));
        detail.findViewById(R.id.Commentbutton).performClick();

        BlogCommentActivity comments = next(detail, BlogCommentActivity.class);
        waitFor("comments", () -> shown(comments).contains("Made it today, very tasty!"));
        EditText input = comments.findViewById(R.id.comment);
        input.setText("Added curry leaves, even better.");
        comments.findViewById(R.id.send).performClick();
        RecyclerView list = comments.findViewById(R.id.commentlist);
        // Two conditions must both hold: the input is cleared and the list holds two items, the
        // seeded comment plus the new one.
        waitFor("new comment", () -> input.getText().length() == 0 && list.getAdapter().getItemCount() == 2);
        layout(list);
        assertTrue(shown(comments), shown(comments).contains("Added curry leaves, even better."));
        // The stored row ties the comment to post 201 and to the signed-in customer's name.
        JSONObject row = server.store.find("comments", "Text", "Added curry leaves, even better.");
        assertEquals("201", row.getString("BlogId"));
        assertEquals("Asha Patel", row.getString("Name"));
        assertTrue(shown(comments).contains("Asha Patel"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        signIn(MOBILE);
        BlogCommentActivity comments = start(BlogCommentActivity.class,
                new Intent().putExtra("Name", "Sweet Mango Lassi").putExtra("blogid", "202").putExtra("categoryid", "1"));
        waitFor("no comments yet", () -> shown(comments).contains("No comments yet. Be the first to comment."));
        ((EditText) comments.findViewById(R.id.comment)).setText("   ");
        comments.findViewById(R.id.send).performClick();
        // Lets pending work run, so the toast and the store are checked after the click has been
        // handled.
        settle();
        assertEquals(context().getString(R.string.writeCmmt), ShadowToast.getTextOfLatestToast());
        // No comments row may exist for post 202.
        assertTrue(server.store.where("comments", "BlogId", "202").isEmpty());
    }

    @Test
    public void aboutShowsEachPolicyText() throws Exception {
        About_UsFromNav about = fromDrawer(R.id.drawer_about, About_UsFromNav.class);
        // The buttons, headings and texts arrays are matched by index: terms, then privacy, then
        // cancellation and refund.
        int[] buttons = {R.id.terms, R.id.policy, R.id.cancelnrefund};
        String[] headings = {context().getString(R.string.termsOfuse), context().getString(R.string.PrivacyPolicy),
                context().getString(R.string.CancelRefund)};
        String[] texts = {"Orders placed before 10 pm are delivered the next morning.",
                "We keep your name, mobile number and address only to deliver your orders.",
                "Refunds reach your wallet within 2 days."};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            // Each click starts a new About_us screen, so next() is called again in each round of
            // the loop.
            About_us page = next(about, About_us.class);
            // The policy text arrives after the screen starts, so the wait is for a non-empty
            // detail.
            waitFor("policy " + (i + 1), () -> !text(page, R.id.detailtext).isEmpty());
            assertEquals(headings[i], text(page, R.id.textheadline));
            assertTrue(text(page, R.id.detailtext), text(page, R.id.detailtext).contains(texts[i]));
        }
    }

    @Test
    public void faqListsQuestionsWithTheirAnswers() throws Exception {
        About_UsFromNav about = fromDrawer(R.id.drawer_about, About_UsFromNav.class);
        about.findViewById(R.id.faq).performClick();
        FAQActivity faq = next(about, FAQActivity.class);
        ListView questions = faq.findViewById(R.id.listViewFAQactivity);
        waitFor("questions", () -> questions.getAdapter().getCount() == 3);
        // A ListView under Robolectric has no item views until they are populated, and texts()
        // reads only views.
        shadowOf(questions).populateItems();
        List<String> shown = texts(faq);
        int question = shown.indexOf("How do I pay?");
        assertTrue(shown.toString(), question >= 0);
        // The answer must be the text that comes right after its question in the order of the
        // views.
        assertEquals("Pay cash on delivery, or online from the wallet screen.", shown.get(question + 1));
    }

    @Test
    public void callUsShowsTheSupportNumberAndDialsIt() throws Exception {
        home_activity_new home = home();
        // This drawer item changes home itself instead of starting another screen, so the checks
        // run on home.
        drawer(home, R.id.drawer_callus);
        waitFor("support number", () -> shown(home).contains("Call us on 07940001234"));
        View call = home.findViewById(R.id.btncall);
        assertTrue(call.isShown());
        call.performClick();
        // The call button must start a dial intent for the same support number that is displayed.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07940001234", dial.getData().toString());
    }

    @Test
    public void shareSendsAnInvitationToTypedNumbers() throws Exception {
        ShareDetailActivity share = fromDrawer(R.id.drawer_share, ShareDetailActivity.class);
        waitFor("share text", () -> text(share, R.id.txtcmt).contains("Join with my code 101"));
        // Granted just before the contacts screen opens, because that screen reads contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        share.findViewById(R.id.ll_contact).performClick();
        shareapp contacts = next(share, shareapp.class);

        // The floating button opens a dialog for typing numbers.
        contacts.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("+91 99887-76655, 9988711223");
        dialog.findViewById(R.id.send).performClick();
        waitFor("invitation", () -> "Invitation sent to 9988776655, 9988711223.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // Each typed number gets its own referral row under the sharing customer, 101.
        JSONObject referral = server.store.find("referrals", "Mobile", "9988711223");
        assertEquals("101", referral.getString("CustId"));
        assertNotNull(server.store.find("referrals", "Mobile", "9988776655"));
    }

    @Test
    public void shareWithNeighbourRegistersTheNeighbour() throws Exception {
        signIn(MOBILE);
        ShareDetailActivity share = start(ShareDetailActivity.class);
        share.findViewById(R.id.ll_neighbour).performClick();
        ShareWithNeighbour neighbour = next(share, ShareWithNeighbour.class);
        // The society and pincode come already filled from the signed-in customer.
        waitFor("society", () -> text(neighbour, R.id.scoietytxt).equals("Shanti Park"));
        assertEquals("380015", text(neighbour, R.id.editPincode));

        // The house's Id is kept so the registered customer's HouseId can be compared with it.
        String house = pickHouse(neighbour, "A-102");
        ((EditText) neighbour.findViewById(R.id.editname)).setText("Neha Mehta");
        ((EditText) neighbour.findViewById(R.id.editMobilenumber)).setText("9988776655");
        neighbour.findViewById(R.id.btnshare).performClick();
        waitFor("neighbour registered", () -> server.store.find("customers", "Mobile", "9988776655") != null);
        JSONObject customer = server.store.find("customers", "Mobile", "9988776655");
        assertEquals("Neha Mehta", customer.getString("Name"));
        assertEquals("11", customer.getString("SocietyId"));
        assertEquals(house, customer.getString("HouseId"));
        // The referral row for the number records the new customer's Id as Registered.
        assertEquals(customer.getString("Id"), server.store.find("referrals", "Mobile", "9988776655").getString("Registered"));
        waitFor("back to share", () -> {
            // peekNextStartedActivity leaves the intent queued, so the condition can be checked
            // again on each try without using it up.
            Intent started = shadowOf(neighbour).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(ShareDetailActivity.class.getName());
        });
    }

    @Test
    public void neighbourNumberMustBeTenDigitsAndNotACustomer() throws Exception {
        signIn(MOBILE);
        ShareWithNeighbour neighbour = start(ShareWithNeighbour.class);
        waitFor("society", () -> text(neighbour, R.id.scoietytxt).equals("Shanti Park"));
        pickHouse(neighbour, "A-102");
        EditText mobile = neighbour.findViewById(R.id.editMobilenumber);
        ((EditText) neighbour.findViewById(R.id.editname)).setText("Neha Mehta");

        // Eight digits are refused on the device itself, so no referral is written.
        mobile.setText("98877665");
        neighbour.findViewById(R.id.btnshare).performClick();
        settle();
        assertEquals(context().getString(R.string.entervalidnum), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.rows("referrals").isEmpty());

        // This number belongs to a seeded customer, so the refusal comes from the server.
        mobile.setText("9123456780");
        neighbour.findViewById(R.id.btnshare).performClick();
        waitFor("refusal", () -> "9123456780 is already a customer.".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The store keeps its two seeded customers, and no new one is added.
        assertEquals(2, server.store.rows("customers").size());
        assertTrue(server.store.rows("referrals").isEmpty());
    }

    @Test
    public void offersListOpenOnesAndFilterByStatus() throws Exception {
        Offer_detaillist offers = fromDrawer(R.id.drawer_offers, Offer_detaillist.class);
        RecyclerView list = offers.findViewById(R.id.offerlist);
        // By default only open offers are listed: two of the three seeded ones.
        waitFor("open offers", () -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertTrue(shown(offers), shown(offers).contains("Free Delivery Week"));
        assertTrue(shown(offers).contains("Mango Festival"));
        assertFalse(shown(offers).contains("Diwali Sweets"));

        // Closed leaves one offer and All brings back three. Each change is awaited before the
        // list is laid out again.
        filter(offers, "Closed");
        waitFor("closed offers", () -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertTrue(shown(offers), shown(offers).contains("Diwali Sweets"));
        filter(offers, "All");
        waitFor("all offers", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anOpenOfferOpensTheShopAClosedOneSaysWhichItWas() throws Exception {
        Offer_detaillist offers = fromDrawer(R.id.drawer_offers, Offer_detaillist.class);
        RecyclerView list = offers.findViewById(R.id.offerlist);
        filter(offers, "All");
        waitFor("all offers", () -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // The third row is the closed offer. Clicking it only shows its name in a toast and starts
        // nothing.
        list.getChildAt(2).findViewById(R.id.cardview).performClick();
        assertEquals("Diwali Sweets", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offers).getNextStartedActivity());

        // An open offer starts Offer_detaillist again. That instance finishes at once and starts
        // home.
        list.getChildAt(0).findViewById(R.id.cardview).performClick();
        Offer_detaillist shop = next(offers, Offer_detaillist.class);
        assertTrue(shop.isFinishing());
        assertEquals(home_activity_new.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerOpensAWebPageOrHtmlText() throws Exception {
        home_activity_new home = home();
        String url = server.baseUrl() + "img/monsoon-page";
        // Each banner kind takes its own constant: a URL id loads the page, and an HTML id loads
        // the string as data.
        home.setClickBanner(home, ConstValue.WEBVIEW_URL_ID_12, url, "", "Monsoon Offers");
        WebViewActivity page = next(home, WebViewActivity.class);
        assertEquals("Monsoon Offers", page.getTitle().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        home.setClickBanner(home, ConstValue.WEBVIEW_HTML_ID_13, "<h1>Fresh mangoes</h1>", "", "Mangoes");
        WebViewActivity html = next(home, WebViewActivity.class);
        assertEquals("Mangoes", html.getTitle().toString());
        // The HTML is passed unchanged to loadDataWithBaseURL.
        assertEquals("<h1>Fresh mangoes</h1>", shadowOf((WebView) html.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    // ---------------------------------------------------------------------------------------------

    /** Signs in, opens home and picks a drawer item; returns the screen it started. */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) throws Exception {
        // Signing in happens inside home(), so every test that uses fromDrawer starts signed in.
        home_activity_new home = home();
        drawer(home, item);
        return next(home, screen);
    }

    private home_activity_new home() throws Exception {
        signIn(MOBILE);
        return start(home_activity_new.class);
    }

    private void drawer(home_activity_new home, int item) {
        NavigationView navigation = home.findViewById(R.id.nav_view);
        // performIdentifierAction returns false when no item has this id, so the assertion stops a
        // test at an unknown or unhandled item.
        assertTrue(navigation.getMenu().performIdentifierAction(item, 0));
    }

    /** Picks the house in SelectHomenoActivity as the neighbour form asks; returns its id. */
    private String pickHouse(ShareWithNeighbour neighbour, String name) throws Exception {
        neighbour.findViewById(R.id.txtHomeno).performClick();
        // Reads the intent the form sent for a result, so the picker is built with the same
        // extras.
        Intent pick = shadowOf(neighbour).getNextStartedActivityForResult().intent;
        // setup() runs the picker through its lifecycle to the resumed state.
        SelectHomenoActivity picker = Robolectric.buildActivity(SelectHomenoActivity.class, pick).setup().get();
        ListView houses = picker.findViewById(R.id.listView);
        waitFor("houses", () -> houses.getAdapter().getCount() > 0);
        int position = -1;
        // Each adapter item's text is parsed as JSON. The loop keeps the last row whose Name
        // matches.
        for (int i = 0; i < houses.getAdapter().getCount(); i++) {
            if (new JSONObject(houses.getAdapter().getItem(i).toString()).getString("Name").equals(name)) {
                position = i;
            }
        }
        assertTrue("no house " + name, position >= 0);
        shadowOf(houses).performItemClick(position);
        // Hands the picker's result code and intent back to the form, as Android would when the
        // picker finishes.
        shadowOf(neighbour).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(name, text(neighbour, R.id.txtHomeno));
        // Returns the picked house's Id from the same adapter row.
        return new JSONObject(houses.getAdapter().getItem(position).toString()).getString("Id");
    }

    /** Picks a status in the offers' filter menu. */
    private void filter(Offer_detaillist offers, String status) {
        offers.findViewById(R.id.offermenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(status)) {
                // Calls the popup's listener directly with the item whose title matches, and
                // returns after the first match.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        // A status with no matching item fails the test.
        throw new AssertionError("no filter " + status);
    }

    private static void layout(View view) {
        // Uses exact sizes of 1080 by 4000, tall enough that all of a short list's rows are laid
        // out. A test relies on this when it reads getChildAt(2) of the offers list.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private JSONObject liked(String blogId, String custId) throws Exception {
        // Returns the first like of the post by that customer, or null when there is none.
        for (JSONObject like : server.store.where("blogLikes", "BlogId", blogId)) {
            if (like.getString("CustId").equals(custId)) {
                return like;
            }
        }
        return null;
    }
}
