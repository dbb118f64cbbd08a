/*
 * These Robolectric tests drive the subscription screens end to end against the server's store,
 * which they read and change directly through server.store. Each test signs in, opens a screen by
 * intent or by clicks, waits with waitFor for the asynchronous loads, and then checks both the
 * text on screen and the rows in the store. The private helpers at the bottom build the shared
 * paths. setting opens the settings screen from the product list, and payOnline walks from
 * settings through summary and payment to the card screen. liveSeed moves subscription 2001's
 * dates around today, and confirm presses Yes on the latest dialog. PaytmPGService.testPaid is
 * static state shared by all tests and is cleared after each one.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsarel.activity.CardPaymentDetailActivity;
import com.dalsarel.activity.DeliveredOrderActivity;
import com.dalsarel.activity.SubscribePaymentActivity;
import com.dalsarel.activity.SubscribesummaryActivity;
import com.dalsarel.activity.SubscriptionCashPaymentActivity;
import com.dalsarel.activity.SubscriptionDetailActivity;
import com.dalsarel.activity.SubscriptionHistoryListActivity;
import com.dalsarel.activity.SubscriptionResponceActivity;
import com.dalsarel.activity.SubscriptionSettingActivity;
import com.dalsarel.activity.SubscriptionTransactionActivity;
import com.dalsarel.activity.SubscriptionsListActivity;
import com.atom.mobilepaymentsdk.PayActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import standin.Json;

public class SubscriptionTest extends AppTest {

    /**
     * Dates in the store (StartDate, TillDate, DeliveryDate, payment Date) and on the summary,
     * detail and history screens use this day/month/year form, so expected values are built with
     * it from LocalDate.now().
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /** Customer 101's milk subscription in stubs/server/data/subscriptions.json. */
    private static final String SEEDED = "2001";
    /**
     * The plus buttons run Monday to Sunday in this order. Clicking each once puts one unit on
     * every weekday, which is how the cash test reaches 30 deliveries in 30 days.
     */
    private static final int[] PLUS = {R.id.llmplus, R.id.lltueplus, R.id.llwedplus, R.id.llThuplus, R.id.llfriplus,
            R.id.llsatplus, R.id.llsunplus};

    @After
    public void unpaid() {
        // payingOnlineStartsTheSubscription sets this static flag to true. Clearing it after every
        // test keeps the other tests on the unpaid gateway answer, whatever order JUnit runs them
        // in.
        PaytmPGService.testPaid = false;
    }

    @Test
    public void drawerShowsSubscribableProductsAndMySubscriptions() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer's selection callback is called directly with the menu item, so the drawer
        // never has to be opened on screen.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.drawer_subscriptions));
        SubscriptionsListActivity list = next(home, SubscriptionsListActivity.class);

        RecyclerView products = list.findViewById(R.id.sublistrecycler);
        // The product list and the "My Subscription" tab load separately, so the test waits for
        // both before counting rows; asserting earlier would race the loads.
        waitFor("both tabs", () -> products.getAdapter() != null && shown(list).contains("My Subscription (1)"));
        assertEquals(2, products.getAdapter().getItemCount());
        String shown = shown(list);
        assertTrue(shown, shown.contains("Cow Milk | Full cream milk | 500 ml | \u20b9 28 | Subscribe | 1 l | \u20b9 54"));
        assertTrue(shown, shown.contains("Your daily dairy comes on subscription."));
        // The seeded subscription 2001 row: the 1 l variant at Rs. 54, nothing delivered yet, no
        // balance, active.
        assertTrue(shown, shown.contains("1 l - Rs. 54 | 0 of 30 delivered | Balance Rs. 0 | Active"));
    }

    @Test
    public void subscribingWithCashPickUpKeepsAndShowsTheSubscription() throws Exception {
        signIn(MOBILE);
        SubscriptionSettingActivity setting = setting("513");
        // One unit on each of the seven days for variant 513.
        for (int plus : PLUS) {
            setting.findViewById(plus).performClick();
        }
        setting.findViewById(R.id.buttonContinue).performClick();
        SubscribesummaryActivity summary = nextWhenStarted(setting, SubscribesummaryActivity.class);
        // With no date changed on the settings screen, the summary and the stored subscription
        // both start tomorrow.
        String tomorrow = LocalDate.now().plusDays(1).format(DAY);
        assertEquals(tomorrow, text(summary, R.id.txtstartdate));
        assertEquals("6:30 AM - 7:30 AM", text(summary, R.id.textTimeSlot));
        assertEquals("30 days, 30 deliveries", text(summary, R.id.textdays));
        // 1140 over 30 deliveries works out to Rs. 38 per delivery.
        assertEquals("Rs. 1140", text(summary, R.id.totalsubtxt));

        summary.findViewById(R.id.buttonContinue).performClick();
        SubscribePaymentActivity payment = nextWhenStarted(summary, SubscribePaymentActivity.class);
        payment.findViewById(R.id.btnRequestCashPickUp).performClick();
        // The cash pick-up button asks for confirmation first, and the cash screen only opens
        // after Yes.
        confirm();
        SubscriptionCashPaymentActivity cash = nextWhenStarted(payment, SubscriptionCashPaymentActivity.class);
        assertEquals("Cash pick-up requested", text(cash, R.id.substatustitle));

        // The lookup by VariantId 513 finds the row this flow created; the seed uses variant 512.
        JSONObject sub = server.store.find("subscriptions", "VariantId", "513");
        assertEquals("101", sub.getString("CustId"));
        // A cash pick-up request is expected to leave StatusId 8. The online tests expect 1 after
        // a paid start and 5 after an unpaid one.
        assertEquals("8", sub.getString("StatusId"));
        assertEquals(tomorrow, sub.getString("StartDate"));
        assertEquals("32", sub.getString("SlotId"));
        // The first delivery is stored as an order linked through SubscriptionId and dated
        // tomorrow, the same day as the start.
        JSONObject delivery = server.store.find("orders", "SubscriptionId", sub.getString("Id"));
        assertEquals("Placed", delivery.getString("Status"));
        assertEquals(tomorrow, delivery.getString("DeliveryDate"));

        cash.findViewById(R.id.btnViewSubscription).performClick();
        // View subscription goes through the home screen, which then opens the detail screen, so
        // it takes two hops.
        home_activity_new home = next(cash, home_activity_new.class);
        SubscriptionDetailActivity detail = next(home, SubscriptionDetailActivity.class);
        // The detail screen loads its next delivery asynchronously, so the test waits until the
        // shown order id is the stored one.
        waitFor("the next delivery", () -> text(detail, R.id.orderidtext).equals(delivery.getString("Id")));
        assertEquals(sub.getString("Id"), text(detail, R.id.SubscribeIdtxt));
        assertEquals("Cash pick-up", text(detail, R.id.textStatus1));
        assertEquals("Curd", text(detail, R.id.txtName));
    }

    @Test
    public void theCashResultWithoutItsDataStillGoesHomeOnBack() throws Exception {
        signIn(MOBILE);
        // The extras SubscribePaymentActivity's second cash path gives: an amount and an id, no "Data".
        SubscriptionCashPaymentActivity cash = start(SubscriptionCashPaymentActivity.class,
                new Intent().putExtra("Ammount", "1140").putExtra("sub_id", "0"));
        // Back must still lead home when the screen was started without its "Data" extra; next
        // fails if no home activity was started.
        cash.onBackPressed();
        next(cash, home_activity_new.class);
    }

    @Test
    public void leavingTheSubscriptionsOfflineBeforeTheyLoadDoesNotStopTheApp() throws Exception {
        signIn(MOBILE);
        // Marking the default network inactive makes the list screen behave as offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        PausedExecutorService calls = new PausedExecutorService();
        // The paused executor holds every AsyncTask's background work. The activity can then be
        // created, paused, stopped and destroyed before any call runs. runAll and the main-looper
        // idle then deliver the results to the destroyed screen, and the test passes as long as
        // nothing throws.
        ShadowPausedAsyncTask.overrideExecutor(calls);
        Robolectric.buildActivity(SubscriptionsListActivity.class).setup().pause().stop().destroy();
        calls.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsRefuseNoQuantityAndNoTimeSlot() throws Exception {
        signIn(MOBILE);
        SubscriptionSettingActivity setting = setting("513");
        setting.findViewById(R.id.buttonContinue).performClick();
        // Continue with every day at zero is refused at once with the day-wise quantity toast, so
        // no wait is needed.
        assertEquals(setting.getString(R.string.daywiseqty), ShadowToast.getTextOfLatestToast());

        // Lake View's route has no morning slot.
        server.store.customer("101").put("SocietyId", "13");
        SubscriptionSettingActivity noSlot = setting("513");
        noSlot.findViewById(R.id.llmplus).performClick();
        noSlot.findViewById(R.id.buttonContinue).performClick();
        // The slot refusal only comes after the slots have loaded, so the toast is polled rather
        // than read once.
        waitFor("the refusal", () -> noSlot.getString(R.string.selecttimeslot).equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the summary never opened.
        assertNull(shadowOf(noSlot).getNextStartedActivity());
    }

    @Test
    public void aPlanShorterThanAWeekIsRefused() throws Exception {
        signIn(MOBILE);
        SubscriptionSettingActivity setting = setting("511");
        // A Monday quantity is set so the only thing left to refuse is the length of the plan.
        setting.findViewById(R.id.llmplus).performClick();
        setting.findViewById(R.id.llenddatetxt).performClick();
        LocalDate end = LocalDate.now().plusDays(3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the minus
        // one.
        picker.updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the date-set callback update the end date before Continue is pressed.
        settle();
        setting.findViewById(R.id.buttonContinue).performClick();
        // Here the refusal appears in the screen's own empty-state panel, not in a toast.
        waitFor("the refusal", () -> setting.findViewById(R.id.Emptysubsetting).isShown());
        assertEquals("A subscription runs for at least 7 days.", text(setting, R.id.textsubsetting));
    }

    @Test
    public void aSecondSubscriptionOfTheSameMilkOnTheSameDaysIsRefused() throws Exception {
        signIn(MOBILE);
        // The seed now runs from a week ago to 22 days ahead, so a new 512 subscription starting
        // tomorrow overlaps it.
        liveSeed(22);
        SubscriptionSettingActivity setting = setting("512");
        // A Saturday-only plan still overlaps, because the seed has deliveries on Saturdays within
        // its dates.
        setting.findViewById(R.id.llsatplus).performClick();
        setting.findViewById(R.id.buttonContinue).performClick();
        SubscribesummaryActivity summary = nextWhenStarted(setting, SubscribesummaryActivity.class);
        summary.findViewById(R.id.buttonContinue).performClick();
        SubscriptionResponceActivity answer = nextWhenStarted(summary, SubscriptionResponceActivity.class);
        assertEquals("Subscription not created", text(answer, R.id.substatustitle));
        assertEquals("You already receive Cow Milk on these dates (subscription 2001).", text(answer, R.id.txtdetail));
        assertTrue(answer.findViewById(R.id.tryagain).isShown());
        // The refused request leaves the store with only the seeded subscription.
        assertEquals(1, server.store.rows("subscriptions").size());
    }

    @Test
    public void payingOnlineUnpaidShowsTheFailureAndTryAgain() throws Exception {
        signIn(MOBILE);
        // testPaid is false here, so the gateway reports the payment as unpaid.
        CardPaymentDetailActivity card = payOnline();
        // peekNextStartedActivity does not consume the intent, so next can still take it
        // afterwards.
        waitFor("the gateway answer", () -> shadowOf(card).peekNextStartedActivity() != null);
        SubscriptionResponceActivity answer = next(card, SubscriptionResponceActivity.class);
        waitFor("the failure", () -> answer.findViewById(R.id.subresponcelayout).isShown());
        assertTrue(shown(answer), answer.findViewById(R.id.subsstatusimage).isShown());
        assertTrue(answer.findViewById(R.id.tryagain).isShown());
        JSONObject sub = server.store.find("subscriptions", "VariantId", "513");
        // An unpaid online payment leaves the subscription at StatusId 5 and stores the payment as
        // Failed.
        assertEquals("5", sub.getString("StatusId"));
        assertEquals("Failed", server.store.find("payments", "SubscriptionId", sub.getString("Id")).getString("Status"));

        answer.findViewById(R.id.tryagain).performClick();
        // Try again returns to the subscriptions list.
        next(answer, SubscriptionsListActivity.class);
    }

    @Test
    public void payingOnlineStartsTheSubscription() throws Exception {
        signIn(MOBILE);
        // Set before the payment starts, so the gateway answer is paid; the @After method clears
        // it again.
        PaytmPGService.testPaid = true;
        CardPaymentDetailActivity card = payOnline();
        waitFor("the gateway answer", () -> shadowOf(card).peekNextStartedActivity() != null);
        SubscriptionResponceActivity answer = next(card, SubscriptionResponceActivity.class);
        waitFor("the success", () -> answer.findViewById(R.id.subresponcelayout).isShown());
        assertEquals("Subscription started", text(answer, R.id.substatustitle));
        JSONObject sub = server.store.find("subscriptions", "VariantId", "513");
        // A paid start gives StatusId 1, and its first delivery order is created at once.
        assertEquals("1", sub.getString("StatusId"));
        assertNotNull(server.store.find("orders", "SubscriptionId", sub.getString("Id")));
    }

    @Test
    public void anUnpaidNetBankingPaymentIsOfferedAgainForItsAmount() throws Exception {
        signIn(MOBILE);
        // Net banking goes through the Atom PayActivity instead of Paytm; payOnline picks the bank
        // at spinner position 1 for this mode.
        CardPaymentDetailActivity card = payOnline(R.id.NB);
        ShadowActivity shadow = shadowOf(card);
        waitFor("the Atom screen", () -> shadow.peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the request intent, so the later wait sees only the
        // response screen.
        Intent request = shadow.getNextStartedActivity();
        // Only create is run, and its result code and data are read back. receiveResult then hands
        // them to the card screen as if the Atom screen had finished.
        PayActivity atom = Robolectric.buildActivity(PayActivity.class, request).create().get();
        shadow.receiveResult(request, shadowOf(atom).getResultCode(), shadowOf(atom).getResultIntent());
        waitFor("the gateway answer", () -> shadow.peekNextStartedActivity() != null);
        SubscriptionResponceActivity answer = next(card, SubscriptionResponceActivity.class);
        // The Paytm card is the failed payment's offer to pay again.
        waitFor("the failure", () -> answer.findViewById(R.id.paytmcardview).isShown());

        answer.findViewById(R.id.paytmtxt).performClick();
        Intent retry = shadowOf(answer).getNextStartedActivity();
        JSONObject payment = server.store.find("payments", "CardType", "NB");
        // The retry carries the failed payment's stored Amount as an int extra, with flag "3".
        assertEquals(Integer.parseInt(payment.getString("Amount")), retry.getIntExtra("amount", 0));
        assertEquals("3", retry.getStringExtra("flag"));
    }

    @Test
    public void pauseAndRestartAreKeptAndShown() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        SubscriptionsListActivity list = start(SubscriptionsListActivity.class);
        RecyclerView mine = list.findViewById(R.id.subrecycler);
        // A view holder exists only after the RecyclerView has laid the row out, so its presence
        // shows the list has loaded.
        waitFor("my subscription", () -> mine.findViewHolderForAdapterPosition(0) != null);
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.prodllcard).performClick();
        SubscriptionDetailActivity detail = next(list, SubscriptionDetailActivity.class);
        waitFor("the detail", () -> detail.findViewById(R.id.orderdetailViewcard).isShown());

        detail.findViewById(R.id.pausell).performClick();
        confirm();
        waitFor("the pause", () -> text(detail, R.id.textStatus1).equals("Paused"));
        assertEquals("Your subscription is paused.", ShadowToast.getTextOfLatestToast());
        // Pausing stores StatusId 4 and removes every upcoming order of the subscription, so the
        // next-delivery card is hidden.
        assertEquals("4", seed().getString("StatusId"));
        assertTrue(server.store.where("orders", "SubscriptionId", SEEDED).isEmpty());
        assertFalse(detail.findViewById(R.id.orderdetailViewcard).isShown());

        detail.findViewById(R.id.restartll).performClick();
        confirm();
        waitFor("the restart", () -> text(detail, R.id.textStatus1).equals("Active")
                && detail.findViewById(R.id.orderdetailViewcard).isShown());
        // Restarting sets StatusId back to 1 and schedules a new next delivery for tomorrow, which
        // shows the card and the pause button again.
        assertEquals("1", seed().getString("StatusId"));
        assertTrue(detail.findViewById(R.id.pausell).isShown());
        assertEquals(LocalDate.now().plusDays(1).format(DAY), text(detail, R.id.textDate));
    }

    @Test
    public void changingTheNextDeliveryQuantityIsKept() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        SubscriptionDetailActivity detail = detail(SEEDED);
        detail.findViewById(R.id.edititems).performClick();
        // One tap takes the next delivery from 1 to 2.
        detail.findViewById(R.id.addqty).performClick();
        detail.findViewById(R.id.updateitems).performClick();
        waitFor("the new quantity", () -> next().getJSONArray("Items").getJSONObject(0).getString("Qty").equals("2"));
        // The price 108 is 2 × 54. The stored discount 5.40 is 5% of 108, and the total 102.60 is
        // 108 − 5.40.
        waitFor("the reload", () -> text(detail, R.id.textPrice).equals("108"));
        assertEquals("2", text(detail, R.id.textView10));
        assertEquals("5.40", next().getString("Discount"));
        assertEquals("102.60", next().getString("Total"));
    }

    @Test
    public void editingFromTheDetailKeepsTheNewQuantitiesAndShowsThem() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        SubscriptionDetailActivity detail = detail(SEEDED);
        detail.findViewById(R.id.edtll).performClick();
        SubscriptionSettingActivity setting = nextWhenStarted(detail, SubscriptionSettingActivity.class);
        // The settings screen opened from the detail screen fills its dates asynchronously, and
        // the variant and Monday quantity come from the seed.
        waitFor("the dates", () -> !text(setting, R.id.startdatetxt).isEmpty());
        assertEquals("1 l", text(setting, R.id.varienttxt));
        assertEquals("1", text(setting, R.id.txtmon));
        // Monday goes from 1 to 2 while the other days keep 1.
        setting.findViewById(R.id.llmplus).performClick();
        setting.findViewById(R.id.buttonContinue).performClick();
        SubscribesummaryActivity summary = nextWhenStarted(setting, SubscribesummaryActivity.class);
        summary.findViewById(R.id.buttonContinue).performClick();
        SubscribePaymentActivity payment = nextWhenStarted(summary, SubscribePaymentActivity.class);
        payment.findViewById(R.id.btnRequestCashPickUp).performClick();
        confirm();
        SubscriptionCashPaymentActivity cash = nextWhenStarted(payment, SubscriptionCashPaymentActivity.class);

        // Editing stores a second 512 row instead of changing the seed, and the test takes index 1
        // as the row the edit made.
        JSONObject edited = server.store.where("subscriptions", "VariantId", "512").get(1);
        assertEquals("2", edited.getString("MonQ"));
        assertEquals("1", edited.getString("TueQ"));
        cash.findViewById(R.id.btnViewSubscription).performClick();
        SubscriptionDetailActivity shown = next(next(cash, home_activity_new.class), SubscriptionDetailActivity.class);
        waitFor("the edited subscription", () -> text(shown, R.id.SubscribeIdtxt).equals(edited.getString("Id")));
        // rowTexts joins the day rows' texts, so the check reads Monday 2 followed by Tuesday and
        // Wednesday at 1.
        String days = rowTexts(shown.findViewById(R.id.subitemrecycler));
        assertTrue(days, days.contains("Mon | 2 | Tue | 1 | Wed | 1"));
    }

    @Test
    public void cancellingTheNextDeliveryCanBeUndone() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        SubscriptionDetailActivity detail = detail(SEEDED);
        detail.findViewById(R.id.btnCancelOrder).performClick();
        confirm();
        waitFor("the undo button", () -> detail.findViewById(R.id.btnUnDoOrder).isShown());
        // Cancelling sets the order's Status without removing it, so next() still finds exactly
        // one order.
        assertEquals("Cancelled", next().getString("Status"));
        assertEquals("Cancelled", text(detail, R.id.textStatus));

        detail.findViewById(R.id.btnUnDoOrder).performClick();
        confirm();
        waitFor("the delivery back", () -> text(detail, R.id.textStatus).equals("Placed"));
        assertEquals("Your delivery is back on schedule.", ShadowToast.getTextOfLatestToast());
        // Undo brings the order back to Placed with StatusId 10.
        assertEquals("10", next().getString("StatusId"));
        assertFalse(detail.findViewById(R.id.btnUnDoOrder).isShown());
    }

    @Test
    public void cancellingTheSubscriptionShowsItsCashBackAndEndsIt() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        // A paid 500 is what the cancellation shows as cash back.
        paySeed();
        SubscriptionDetailActivity detail = detail(SEEDED);
        // The order id is read before cancelling so the same order can be looked up by Id
        // afterwards.
        String nextId = next().getString("Id");
        detail.findViewById(R.id.btncancelsub).performClick();
        confirm();
        // Until the cash-back dialog appears, the latest dialog is still the confirmation, which
        // has no total view.
        waitFor("the cash-back", () -> ShadowDialog.getLatestDialog().findViewById(R.id.totalamt) != null);
        Dialog cashBack = ShadowDialog.getLatestDialog();
        assertEquals("Cash back to your wallet", ((TextView) cashBack.findViewById(R.id.totaltxt)).getText().toString());
        assertEquals("500", ((TextView) cashBack.findViewById(R.id.totalamt)).getText().toString());

        cashBack.findViewById(R.id.cancelbtn).performClick();
        // Closing the cash-back dialog finishes the detail screen.
        waitFor("the screen to close", detail::isFinishing);
        assertEquals("Your subscription is cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", seed().getString("StatusId"));
        // Cancelling the subscription sets StatusId 2 and cancels its upcoming delivery as well.
        assertEquals("Cancelled", server.store.find("orders", "Id", nextId).getString("Status"));
    }

    @Test
    public void renewingOpensTheSettingsFromTheDayAfterTheEnd() throws Exception {
        signIn(MOBILE);
        // Three days left puts the seed inside the window in which the list offers renewal.
        liveSeed(3);
        SubscriptionsListActivity list = start(SubscriptionsListActivity.class);
        RecyclerView mine = list.findViewById(R.id.subrecycler);
        waitFor("the renew strip", () -> mine.findViewHolderForAdapterPosition(0) != null
                && mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.showrenewll).isShown());
        LocalDate till = LocalDate.now().plusDays(3);
        assertEquals("Ends on " + till.format(DAY) + ". Tap to renew.",
                ((TextView) mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.offertext)).getText().toString());
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.showrenewll).performClick();
        SubscriptionSettingActivity setting = nextWhenStarted(list, SubscriptionSettingActivity.class);
        waitFor("the dates", () -> !text(setting, R.id.startdatetxt).isEmpty());
        // These are the settings screen's month names, with "July" spelled out unlike the rest. A
        // start on the 5th of the seventh month reads "05 July" followed by the year.
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // A renewal starts the day after the old TillDate.
        LocalDate start = till.plusDays(1);
        assertEquals(String.format("%02d %s %d", start.getDayOfMonth(), months[start.getMonthValue() - 1], start.getYear()),
                text(setting, R.id.startdatetxt));
        assertEquals("1 l", text(setting, R.id.varienttxt));
        assertEquals("1", text(setting, R.id.txtmon));
    }

    @Test
    public void deliveriesAndTransactionsOfASubscription() throws Exception {
        signIn(MOBILE);
        liveSeed(22);
        paySeed();
        SubscriptionDetailActivity detail = detail(SEEDED);
        String nextId = next().getString("Id");

        detail.findViewById(R.id.btnHistory).performClick();
        SubscriptionHistoryListActivity history = next(detail, SubscriptionHistoryListActivity.class);
        RecyclerView rows = history.findViewById(R.id.StudentRecycleView);
        // Position 1 existing means both rows are laid out; the count is checked next.
        waitFor("the deliveries", () -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(1).itemView;
        // The second row is the upcoming delivery dated tomorrow, and clicking it opens that
        // order.
        assertEquals(LocalDate.now().plusDays(1).format(DAY), ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        row.findViewById(R.id.ll_mainView).performClick();
        DeliveredOrderActivity order = next(history, DeliveredOrderActivity.class);
        waitFor("the delivery", () -> text(order, R.id.orderidtext).equals(nextId));

        // The balance line opens the payments of the subscription, which list the row paySeed
        // added.
        detail.findViewById(R.id.paybaltxt).performClick();
        SubscriptionTransactionActivity transactions = next(detail, SubscriptionTransactionActivity.class);
        waitFor("the payments", () -> shown(transactions).contains("Payment PAYTM TXN1"));
        assertEquals("Balance amount is Rs. 500", text(transactions, R.id.txtBalanceAmount));
    }

    @Test
    public void feedbackOfACustomerWithoutSubscriptionGoesHome() throws Exception {
        // This customer, 102 in the store, has no subscription, so the list shows the feedback
        // card instead.
        signIn("9123456780");
        SubscriptionsListActivity list = start(SubscriptionsListActivity.class);
        waitFor("the feedback card", () -> list.findViewById(R.id.gofeedbackcard).isShown());
        list.findViewById(R.id.feedbackbtn).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edittext)).setText("Please add buffalo milk");
        form.findViewById(R.id.send).performClick();
        waitFor("home", () -> shadowOf(list).peekNextStartedActivity() != null);
        next(list, home_activity_new.class);
        // Sending the feedback returns home with a thank-you toast and stores the text under
        // customer 102.
        assertEquals(list.getString(R.string.thnkuforfeedbck), ShadowToast.getTextOfLatestToast());
        assertEquals("Please add buffalo milk", server.store.find("feedback", "CustId", "102").getString("Feedback"));
    }

    /** Moves the seeded subscription around today: started a week ago, ending in that many days. */
    private void liveSeed(int daysLeft) throws Exception {
        // Starting a week back makes the subscription already running; TillDate sets how many days
        // of it remain.
        seed().put("StartDate", LocalDate.now().minusDays(7).format(DAY));
        seed().put("TillDate", LocalDate.now().plusDays(daysLeft).format(DAY));
    }

    private JSONObject seed() {
        // The seeded row is found by its Id, so any changes made through it stay in the store.
        return server.store.find("subscriptions", "Id", SEEDED);
    }

    /** The seeded subscription's upcoming delivery. */
    private JSONObject next() throws Exception {
        List<JSONObject> orders = server.store.where("orders", "SubscriptionId", SEEDED);
        // The assertion makes every caller fail if the seed ever has more than one order, so index
        // 0 is always the upcoming one.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** The detail screen as My subscriptions opens it, with its next delivery shown. */
    private SubscriptionDetailActivity detail(String id) throws Exception {
        SubscriptionDetailActivity detail = start(SubscriptionDetailActivity.class, new Intent().putExtra("SubscribeId", id));
        // The next-delivery card only shows once the detail screen's load has finished.
        waitFor("the next delivery", () -> detail.findViewById(R.id.orderdetailViewcard).isShown());
        return detail;
    }

    /** The settings of the variant, opened from its Subscribe button, with its slots and dates. */
    private SubscriptionSettingActivity setting(String variantId) throws Exception {
        SubscriptionsListActivity list = start(SubscriptionsListActivity.class);
        RecyclerView products = list.findViewById(R.id.sublistrecycler);
        waitFor("the products", () -> products.getAdapter() != null);
        // The variant id doubles as the view id of that variant's Subscribe button.
        int button = Integer.parseInt(variantId);
        // Rows are bound only when near the viewport, so the list is scrolled one position at a
        // time until the button exists or all items are tried. The looper is idled after each
        // scroll so the layout happens.
        for (int i = 0; list.findViewById(button) == null && i < products.getAdapter().getItemCount(); i++) {
            products.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.findViewById(button).performClick();
        SubscriptionSettingActivity setting = next(list, SubscriptionSettingActivity.class);
        // Continue needs the slots and dates loaded, so the screen is returned only after both are
        // shown.
        waitFor("the slots and dates", () -> !text(setting, R.id.startdatetxt).isEmpty()
                && setting.findViewById(R.id.llsettingmain).isShown());
        return setting;
    }

    /** Subscribes customer 101 to curd and goes on to pay the amount due online by Paytm. */
    private CardPaymentDetailActivity payOnline() throws Exception {
        return payOnline(R.id.Paytm);
    }

    private CardPaymentDetailActivity payOnline(int mode) throws Exception {
        SubscriptionSettingActivity setting = setting("513");
        // Monday alone is given one unit of curd.
        setting.findViewById(R.id.llmplus).performClick();
        setting.findViewById(R.id.buttonContinue).performClick();
        SubscribesummaryActivity summary = nextWhenStarted(setting, SubscribesummaryActivity.class);
        summary.findViewById(R.id.buttonContinue).performClick();
        SubscribePaymentActivity payment = nextWhenStarted(summary, SubscribePaymentActivity.class);
        // Continue leads to the card screen rather than the cash path.
        payment.findViewById(R.id.Continuesub).performClick();
        CardPaymentDetailActivity card = next(payment, CardPaymentDetailActivity.class);
        // The card screen's options load first, and the radio and spinner are set only after that.
        settle();
        ((RadioButton) card.findViewById(mode)).setChecked(true);
        // Net banking also needs a bank; position 1 is the first entry after whatever sits at 0.
        if (mode == R.id.NB) {
            ((Spinner) card.findViewById(R.id.spinnerbnk)).setSelection(1);
        }
        card.findViewById(R.id.Continuepay).performClick();
        return card;
    }

    /** Presses Yes on the dialog shown last. */
    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app raises both support and framework AlertDialogs, and each has its own getButton,
        // so the cast follows the dialog's class.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private <T extends Activity> T nextWhenStarted(Activity from, Class<T> screen) throws Exception {
        // Many screens are started only after a server answer, so the wait comes before next.
        // settle then lets the new screen's own loads finish.
        waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        T activity = next(from, screen);
        settle();
        return activity;
    }

    /** A paid 500 for the seeded subscription, eight days ago. */
    private void paySeed() throws Exception {
        // The 500 is the balance and cash-back amount checked later. TXN1 with PAYTM makes the
        // transaction row "Payment PAYTM TXN1", and the date falls one day before liveSeed's
        // start.
        server.store.add("payments", Json.obj("Id", "1", "CustId", "101", "Amount", "500", "Gateway", "PAYTM",
                "Status", "Success", "TransactionId", "TXN1", "OrderId", "", "SubscriptionId", SEEDED,
                "Date", LocalDate.now().minusDays(8).format(DAY), "Feedback", ""));
    }
}
