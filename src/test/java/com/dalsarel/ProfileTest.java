/*
 * Drives the profile screen, name editing, logout, the address change flow and the language
 * setting, each reached from the home screen as a user would. The results are checked on screen,
 * in the session and in the server's store. openProfile starts home and opens the drawer's Profile
 * item; pick handles the picker lists, and confirm taps the positive button of the latest dialog.
 * Picker results are passed back by hand with receiveResult, because Robolectric does not route
 * activity results between activities by itself.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.AddressSocietyChange;
import com.dalsarel.activity.Addressupdate;
import com.dalsarel.activity.LanguageSetting;
import com.dalsarel.activity.MyProfileActivity;
import com.dalsarel.activity.SelectNewHouseNoActivity;
import com.dalsarel.util.MyCart;
import com.dalsarel.util.MyFarmCart;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.Json;

/** Profile, name, logout, address change and language, each from the home screen's drawer. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheCustomerAndKeepsAnEditedName() throws Exception {
        signIn(MOBILE);
        // Both seeded orders fall in this month.
        for (JSONObject order : server.store.where("orders", "CustId", "101")) {
            // Dates are written in dd/MM/yyyy as of today; the profile's month count of 2 and
            // amount of 182 are read from these orders.
            order.put("OrderDate", Json.today("dd/MM/yyyy"));
        }
        MyProfileActivity profile = openProfile();

        assertEquals("Asha Patel", text(profile, R.id.textViewcelltxt));
        assertEquals(MOBILE, text(profile, R.id.textViewnumber));
        assertEquals("Shanti Park", text(profile, R.id.textViewsctyname));
        assertEquals("A-101", text(profile, R.id.textViewhouseno));
        assertEquals("2", text(profile, R.id.txtmonthcount));
        assertEquals("182", text(profile, R.id.txtmonthammount));

        editName(profile, "Asha P. Shah");
        waitFor("the new name", () -> text(profile, R.id.textViewcelltxt).equals("Asha P. Shah"));
        // An accepted name reaches three places: the screen, the customer's row on the server and
        // the session's COMMON_NAME.
        assertEquals("Asha P. Shah", server.store.customer("101").getString("Name"));
        assertEquals("Asha P. Shah", session().getSession(ConstValue.COMMON_NAME));
    }

    @Test
    public void blankNameIsRefusedAndTheOldOneStays() throws Exception {
        signIn(MOBILE);
        MyProfileActivity profile = openProfile();

        // A name of only spaces is refused, so the name stays the same on screen and on the
        // server.
        editName(profile, "   ");
        settle();
        assertEquals("Asha Patel", text(profile, R.id.textViewcelltxt));
        assertEquals("Asha Patel", server.store.customer("101").getString("Name"));
    }

    @Test
    public void logoutEndsTheSessionEmptiesBothCartsAndShowsLogin() throws Exception {
        signIn(MOBILE);
        // One item in each of the two carts, so logout has something to empty in both.
        new MyCart(context()).add_to_cart(item("502"));
        new MyFarmCart(context()).add_to_cart(item("601"));
        MyProfileActivity profile = openProfile();

        shadowOf(profile).clickMenuItem(R.id.logout);
        // The logout menu item only asks; confirming the dialog is what clears the session and the
        // carts.
        confirm();

        assertEquals("", session().getSession(ConstValue.COMMON_KEY));
        assertEquals("", session().getSession(ConstValue.COMMON_MOBILEKEY));
        assertEquals(0, new MyCart(context()).get_total_items());
        assertEquals(0, new MyFarmCart(context()).get_total_items());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void addressChangeThroughBothPickersMovesTheCustomer() throws Exception {
        signIn(MOBILE);
        // Signed in at an address the customer had added ("other"): the flag must follow the new one.
        server.store.customer("101").put("Other", "true");
        session().setSession(ConstValue.COMMON_OTHER, "true");
        MyProfileActivity profile = openProfile();

        profile.findViewById(R.id.editadd).performClick();
        Addressupdate address = next(profile, Addressupdate.class);
        ((EditText) address.findViewById(R.id.editPincode)).setText("380015");

        address.findViewById(R.id.btnSocity).performClick();
        AddressSocietyChange societies = next(address, AddressSocietyChange.class);
        pick(societies, R.id.sctylistView, "Green Valley");
        // The picker's result intent is passed back by hand to the address screen that is waiting
        // for it.
        shadowOf(address).receiveResult(societies.getIntent(), Activity.RESULT_OK, shadowOf(societies).getResultIntent());
        assertEquals("Green Valley", text(address, R.id.btnSocity));

        address.findViewById(R.id.btnhouse).performClick();
        SelectNewHouseNoActivity houses = next(address, SelectNewHouseNoActivity.class);
        pick(houses, R.id.houselistView, "2");
        shadowOf(address).receiveResult(houses.getIntent(), Activity.RESULT_OK, shadowOf(houses).getResultIntent());

        address.findViewById(R.id.sendreqs).performClick();
        confirm();
        waitFor("the home screen", () -> shadowOf(address).peekNextStartedActivity() != null);

        assertEquals(home_activity_new.class.getName(), shadowOf(address).getNextStartedActivity().getComponent().getClassName());
        JSONObject customer = server.store.customer("101");
        // Green Valley is stored with society ID 12, and house row "2" with house ID 2.
        assertEquals("12", customer.getString("SocietyId"));
        assertEquals("2", customer.getString("HouseId"));
        assertEquals("false", customer.getString("Other"));
        assertEquals("false", session().getSession(ConstValue.COMMON_OTHER));
    }

    @Test
    public void addressWithoutAHouseIsNotSent() throws Exception {
        signIn(MOBILE);
        // Started directly with only the name extra, so no house is ever picked before sending.
        Addressupdate address = start(Addressupdate.class, new Intent().putExtra("name", "Asha Patel"));
        ((EditText) address.findViewById(R.id.editPincode)).setText("380015");
        address.findViewById(R.id.btnSocity).performClick();
        AddressSocietyChange societies = next(address, AddressSocietyChange.class);
        pick(societies, R.id.sctylistView, "Green Valley");
        shadowOf(address).receiveResult(societies.getIntent(), Activity.RESULT_OK, shadowOf(societies).getResultIntent());

        address.findViewById(R.id.sendreqs).performClick();
        confirm();
        settle();

        assertEquals(address.getString(R.string.houseNoReq), ShadowToast.getTextOfLatestToast());
        assertFalse(address.isFinishing());
        // The customer still has the seeded society ID 11, so nothing was sent after the refusal.
        assertEquals("11", server.store.customer("101").getString("SocietyId"));
    }

    @Test
    public void aChosenLanguageShowsItsTextsAndIsKeptAtTheNextStart() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_language, 0);
        // Row 1 of the radio group is Gujarati, stored as "gu"; the login screen then goes on by
        // itself because the customer is still signed in.
        LoginActivity login = chooseLanguage(next(home, LanguageSetting.class), 1);
        assertEquals("gu", session().getSession(ConstValue.COMMON_Langauge));
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        home = next(login, home_activity_new.class);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals("મારા ઓર્ડર", drawer.findItem(R.id.drawer_orders).getTitle().toString());
        logOut(home);

        // Started again from the launcher, on a phone in English.
        RuntimeEnvironment.setQualifiers("en");
        // After the restart under English qualifiers, the kept choice still wins over the phone's
        // language. Rows 2 and 0 then switch the button to Hindi and back to English.
        assertEquals("આગળ વધો", text(launch(), R.id.btnContinue));
        assertEquals("आगे बढ़ें", text(chooseLanguage(start(LanguageSetting.class), 2), R.id.btnContinue));
        assertEquals("Continue", text(chooseLanguage(start(LanguageSetting.class), 0), R.id.btnContinue));
        assertEquals("en", session().getSession(ConstValue.COMMON_Langauge));
    }

    /** Picks the language of that row and goes on, to the login screen that restarts the app. */
    private LoginActivity chooseLanguage(LanguageSetting language, int row) {
        ((RadioGroup) language.findViewById(R.id.langGrp)).getChildAt(row).performClick();
        language.findViewById(R.id.btncantinue).performClick();
        assertTrue(language.isFinishing());
        return next(language, LoginActivity.class);
    }

    /** Home screen, drawer Profile, the profile loaded. */
    private MyProfileActivity openProfile() throws Exception {
        home_activity_new home = start(home_activity_new.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_profile, 0);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        // The profile loads after the screen opens, so the helper waits until the name field is
        // non-empty.
        waitFor("the profile", () -> !text(profile, R.id.textViewcelltxt).isEmpty());
        return profile;
    }

    private void editName(MyProfileActivity profile, String name) {
        profile.findViewById(R.id.editname).performClick();
        // The edit dialog is the latest one shown after tapping the edit icon; its EditText is
        // found by R.id.edittext.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the row of a picker list that shows the name, once the list has loaded. */
    private void pick(Activity picker, int listId, String name) throws Exception {
        ListView list = picker.findViewById(listId);
        // Picker rows come from the server, so the helper waits for a non-empty adapter; each item
        // is a JSONObject read by its Name field.
        waitFor("the list of " + picker.getClass().getSimpleName(), () -> list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((JSONObject) adapter.getItem(i)).getString("Name").equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                // A picker that handled the tap has set a result intent; a name with no matching
                // row fails the test.
                assertNotNull(shadowOf(picker).getResultIntent());
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Answers yes to the dialog shown last (its buttons act through the main looper). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, and idling it runs that work
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A cart entry keyed by variant Id, with quantity 1 and price 38.
     */
    private static HashMap<String, String> item(String variantId) {
        HashMap<String, String> item = new HashMap<>();
        item.put("Id", variantId);
        item.put("qty", "1");
        item.put("Price", "38");
        return item;
    }
}
