/*
 * Drives the wallet screens end to end against the test server, whose data lives in
 * `server.store`, and checks both what the screens show and what the server records. Each test
 * signs in as customer 101, opens a screen from home or directly, and waits for its asynchronous
 * load before asserting. The payment tests run through the same chain: the amount form, the
 * payment modes, then either the Atom screen or Paytm, then the result screen. Whether a payment
 * succeeds is set by static `testPaid` flags, which the `@After` method clears. The private
 * helpers at the end wait for screens and read rows, menus and radio buttons.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.dalsarel.activity.CardPaymentDetailActivity;
import com.dalsarel.activity.PaymentGatewayActivity;
import com.dalsarel.activity.PaymentResponceActivity;
import com.dalsarel.activity.SpendHistoryListActivity;
import com.dalsarel.activity.TransactionActivity;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Json;

/** The wallet: dues and their online payment, the payment result, transactions, monthly spend, spend history. */
public class WalletTest extends AppTest {

    /**
     * Clears both payment flags after every test, so that a paid answer set by one test cannot
     * make a later test's payment succeed.
     */
    @After
    public void unpaid() {
        PaytmPGService.testPaid = false;
        PayActivity.testPaid = false;
    }

    @Test
    public void duesShowAndAnUnpaidNetBankingPaymentOffersRetryAndHome() throws Exception {
        // The dues start at 182, and the amount field is prefilled with that figure without the
        // decimals.
        signIn(MOBILE);
        PaymentGatewayActivity wallet = fromHome(R.id.drawer_wallet, PaymentGatewayActivity.class);
        assertEquals("Rs. 182.00", text(wallet, R.id.balamounttxt));
        assertEquals("182", text(wallet, R.id.amount));

        wallet.findViewById(R.id.Continue).performClick();
        CardPaymentDetailActivity card = paymentModes(next(wallet, CardPaymentDetailActivity.class));
        card.findViewById(R.id.NB).performClick();
        Spinner banks = card.findViewById(R.id.spinnerbnk);
        // Picks the second entry of the bank spinner, which the next line expects to be HDFC Bank.
        banks.setSelection(1);
        assertEquals("HDFC Bank", banks.getSelectedItem());
        card.findViewById(R.id.Continuepay).performClick();
        // Net banking goes through the Atom screen, so its answer has to be handed back before the
        // result screen opens.
        PaymentResponceActivity result = atomAnswers(card);

        assertEquals("Payment failed", text(result, R.id.transctionstatus));
        assertTrue(result.findViewById(R.id.paycardview).isShown());
        assertTrue(result.findViewById(R.id.home1).isShown());
        JSONObject payment = server.store.find("payments", "CustId", "101");
        assertEquals("Failed", payment.getString("Status"));
        assertEquals("NB", payment.getString("CardType"));
        assertEquals("182", payment.getString("Amount"));
        // A failed payment leaves the dues unchanged at 182.
        assertEquals("Rs. 182.00", pendingAmount());

        result.findViewById(R.id.paycardview).performClick();
        // Retrying opens the payment modes again with Paytm checked, not the net banking choice
        // made before.
        CardPaymentDetailActivity again = paymentModes(next(result, CardPaymentDetailActivity.class));
        assertTrue(((RadioButton) again.findViewById(R.id.Paytm)).isChecked());
        result.findViewById(R.id.home1).performClick();
        assertEquals(home_activity_new.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paidPaytmPaymentIsRecordedAndLowersTheDues() throws Exception {
        signIn(MOBILE);
        // Reaches the wallet from the toolbar bell instead of the drawer, which `fromHome` sends
        // through `onOptionsItemSelected`.
        PaymentGatewayActivity wallet = fromHome(R.id.nav_bell, PaymentGatewayActivity.class);
        ((EditText) wallet.findViewById(R.id.amount)).setText("100");
        wallet.findViewById(R.id.Continue).performClick();
        CardPaymentDetailActivity card = paymentModes(next(wallet, CardPaymentDetailActivity.class));
        card.findViewById(R.id.Paytm).performClick();

        // Set only now, just before paying, so that Paytm answers as paid for this one payment.
        PaytmPGService.testPaid = true;
        card.findViewById(R.id.Continuepay).performClick();
        // Paytm starts no Atom screen, so the result screen is awaited directly.
        PaymentResponceActivity result = resultOf(card);

        assertEquals("Payment successful", text(result, R.id.transctionstatus));
        // The remaining dues are the old dues minus the amount paid: 182 - 100 = 82.
        assertEquals("Rs. 82.00", text(result, R.id.amounttxt));
        JSONObject payment = server.store.find("payments", "CustId", "101");
        assertEquals("Success", payment.getString("Status"));
        assertEquals("PAYTM", payment.getString("Gateway"));
        assertEquals("", payment.getString("OrderId"));
        assertEquals("Rs. 82.00", pendingAmount());
    }

    @Test
    public void paidDebitCardPaymentIsRecordedFromTheAtomAnswer() throws Exception {
        signIn(MOBILE);
        PaymentGatewayActivity wallet = fromHome(R.id.drawer_wallet, PaymentGatewayActivity.class);
        // This preset button fills in 500, which is more than the 182 due.
        wallet.findViewById(R.id.paybutton1).performClick();
        assertEquals("500", text(wallet, R.id.amount));
        wallet.findViewById(R.id.Continue).performClick();
        CardPaymentDetailActivity card = paymentModes(next(wallet, CardPaymentDetailActivity.class));
        card.findViewById(R.id.dc).performClick();
        radio(card, "VISA").performClick();

        PayActivity.testPaid = true;
        card.findViewById(R.id.Continuepay).performClick();
        PaymentResponceActivity result = atomAnswers(card);

        assertEquals("Payment successful", text(result, R.id.transctionstatus));
        // Paying 500 against 182 due leaves 182 - 500 = -318, and the screen shows that negative
        // figure unchanged.
        assertEquals("Rs. -318.00", text(result, R.id.amounttxt));
        JSONObject payment = server.store.find("payments", "CustId", "101");
        assertEquals("Success", payment.getString("Status"));
        assertEquals("DC", payment.getString("CardType"));
        assertEquals("500", payment.getString("Amount"));
    }

    @Test
    public void walletFormRefusesEmptyAndNegativeAmountsAndClosedOnlinePayment() throws Exception {
        signIn(MOBILE);
        // Opened directly rather than from home, and still waited on until the dues have loaded.
        PaymentGatewayActivity wallet = loaded(start(PaymentGatewayActivity.class));
        EditText amount = wallet.findViewById(R.id.amount);
        amount.setText("");
        wallet.findViewById(R.id.Continue).performClick();
        assertEquals(wallet.getString(R.string.Enteramount), amount.getError().toString());
        amount.setText("-5");
        wallet.findViewById(R.id.Continue).performClick();
        assertEquals(wallet.getString(R.string.enteramountmore49), amount.getError().toString());
        // Neither refused amount opened any screen.
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // Changed before a fresh wallet is started, so the closing only shows on a screen that
        // loads after the change.
        server.store.data.put("walletOnlinePayment", "false");
        PaymentGatewayActivity closed = loaded(start(PaymentGatewayActivity.class));
        assertFalse(closed.findViewById(R.id.Continue).isClickable());
        assertTrue(text(closed, R.id.paymentnotetxt).contains("Online payment is closed"));
        // Clicking the button that is not clickable still shows the closed-service toast and opens
        // nothing.
        closed.findViewById(R.id.Continue).performClick();
        assertEquals(closed.getString(R.string.onlinenonservicetxt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void transactionsListOrdersAndPaymentsWithTheClosingBalanceAndFilter() throws Exception {
        signIn(MOBILE);
        // A paid Paytm payment of 100 for customer 101 is added beside the two orders already on
        // record, giving three transactions.
        server.store.add("payments", Json.obj("Id", "1", "CustId", "101", "Amount", "100", "Gateway", "PAYTM",
                "CardType", "PAYTM", "Status", "Success", "TransactionId", "TXN1", "OrderId", "", "SubscriptionId", "",
                "Date", "17/12/2026", "Reply", "", "Feedback", ""));
        TransactionActivity transactions = fromHome(R.id.drawer_transactions, TransactionActivity.class);
        // Waits for both the rows and the closing balance, since the two can arrive separately.
        waitFor("the transactions", () -> list(transactions).getCount() == 3
                && text(transactions, R.id.txtclosebal).length() > 0);

        assertEquals("Closing balance: Rs. 82.00", text(transactions, R.id.txtclosebal));
        // Rows are newest first, and the last column is the running balance: order 1001 gives 146,
        // order 1002 brings it to 146 + 36 = 182, and the payment of 100 brings it to 82.
        assertEquals("[17/12/2026, Payment by Paytm, ₹ 100, ₹ 82, 16/12/2026, Order #1002, ₹ 36, ₹ 182, "
                + "09/12/2026, Order #1001, ₹ 146, ₹ 146]", rows(transactions).toString());

        // The Spend filter keeps only the two orders and adds their total, 146 + 36 = 182.00,
        // while the closing balance stays 82.00.
        filter(transactions, "Spend");
        waitFor("the spend rows", () -> list(transactions).getCount() == 2);
        assertEquals("Closing balance: Rs. 82.00 \nTotal spend amount: 182.00", text(transactions, R.id.txtclosebal));

        // There is no cashback, so the list empties, a toast reports it, and the spend total drops
        // from the footer.
        filter(transactions, "Cashback");
        waitFor("no cashback", () -> transactions.getString(R.string.Nodetail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(transactions).getCount());
        assertEquals("Closing balance: Rs. 82.00", text(transactions, R.id.txtclosebal));
    }

    @Test
    public void monthlySpendListsTheMonthsOfTheOrders() throws Exception {
        signIn(MOBILE);
        // Moves order 1001 into an earlier month, so the two orders fall in separate months.
        server.store.find("orders", "Id", "1001").put("OrderDate", "20/11/2026");
        TransactionActivity spend = fromHome(R.id.drawer_spend, TransactionActivity.class);
        waitFor("the months", () -> list(spend).getCount() == 2);

        assertEquals("Monthly Spend", text(spend, R.id.textView6));
        // Newest month first, each with its order count and its spend.
        assertEquals("[December 2026, 1 order, Rs. 36, November 2026, 1 order, Rs. 146]", rows(spend).toString());
    }

    @Test
    public void spendHistoryListsTheOrdersOfTheChosenMonth() throws Exception {
        signIn(MOBILE);
        // Order dates are set relative to today, so the month filtering holds on whatever day the
        // test runs.
        LocalDate now = LocalDate.now();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        server.store.find("orders", "Id", "1001").put("OrderDate", now.minusMonths(1).withDayOfMonth(9).format(day));
        server.store.find("orders", "Id", "1002").put("OrderDate", now.withDayOfMonth(1).format(day));
        // The screen opens on the current month, which holds only order 1002.
        SpendHistoryListActivity history = start(SpendHistoryListActivity.class);
        RecyclerView recycler = history.findViewById(R.id.transactionRecyclerview);
        waitFor("this month's rows", () -> recycler.getAdapter().getItemCount() == 2);
        // Header cells come first, then each row's cells, all joined by " | ".
        String header = "Date | Order Id | Total Amount | Vegetables & Fruits | C.V | ";
        assertEquals(header + now.withDayOfMonth(1).format(day) + " | 1002 | 36 | 36 | 36", rowTexts(recycler));

        // Two months back has no orders, so the empty-state text replaces the list.
        pickMonth(history, now.minusMonths(2));
        waitFor("the no-record state", () -> history.findViewById(R.id.txtNoRecordFound).isShown());
        assertFalse(recycler.isShown());
        pickMonth(history, now.minusMonths(1));
        waitFor("last month's rows", recycler::isShown);
        // Order 1001 totals 146, of which 38 is vegetables and fruits.
        assertEquals(header + now.minusMonths(1).withDayOfMonth(9).format(day) + " | 1001 | 146 | 38 | 38", rowTexts(recycler));
        assertEquals(DateTimeFormatter.ofPattern("MMMM-yyyy").format(now.minusMonths(1)), text(history, R.id.txtMonth));
    }

    /** Picks the month in the spend history's calendar. */
    private static void pickMonth(SpendHistoryListActivity history, LocalDate month) throws Exception {
        // Selects the date action directly with a fake menu item instead of going through a real
        // menu.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.action_date));
        // Runs the pending main-thread work so that the date picker dialog is shown before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so March is 2, and the day is always set to the first
        // of the month.
        picker.updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void feedbackOnAFailedPaytmPaymentIsKept() throws Exception {
        signIn(MOBILE);
        PaymentGatewayActivity wallet = fromHome(R.id.drawer_wallet, PaymentGatewayActivity.class);
        wallet.findViewById(R.id.Continue).performClick();
        CardPaymentDetailActivity card = paymentModes(next(wallet, CardPaymentDetailActivity.class));
        card.findViewById(R.id.Paytm).performClick();
        // No paid flag is set, so this Paytm payment fails.
        card.findViewById(R.id.Continuepay).performClick();
        PaymentResponceActivity result = resultOf(card);
        assertEquals("Payment failed", text(result, R.id.transctionstatus));
        // Feedback is tied to this payment's transaction id, so it is read from the recorded
        // payment.
        String transactionId = server.store.find("payments", "CustId", "101").getString("TransactionId");

        result.findViewById(R.id.feedback).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edittext)).setText("The Paytm page did not open");
        form.findViewById(R.id.send).performClick();
        // The thanks toast arrives after the server call, hence the wait before reading the stored
        // feedback.
        waitFor("the thanks", () -> result.getString(R.string.thnkuforfeedbck).equals(ShadowToast.getTextOfLatestToast()));

        List<String> kept = new ArrayList<>();
        for (JSONObject row : server.store.where("feedback", "CustId", "101")) {
            kept.add(row.getString("Feedback"));
        }
        // The stored text joins the transaction id and the typed feedback in a fixed format, and
        // all the kept texts are printed if it is missing.
        assertTrue(kept.toString(), kept.contains("Transaction ID: " + transactionId + ", \n Feedback: The Paytm page did not open"));
    }

    /** The screen that the home screen's drawer item or toolbar item opens, loaded. */
    private <T extends Activity> T fromHome(int item, Class<T> screen) throws Exception {
        // Waits for the home screen's own loading to finish before a menu item is chosen.
        home_activity_new home = start(home_activity_new.class);
        settle();
        MenuItem menuItem = new RoboMenuItem(item);
        // The bell is a toolbar item, while every other id passed here is treated as a drawer
        // item.
        if (item == R.id.nav_bell) {
            home.onOptionsItemSelected(menuItem);
        } else {
            home.onNavigationItemSelected(menuItem);
        }
        T opened = next(home, screen);
        // Only wallet screens are also waited on until their dues are shown.
        return opened instanceof PaymentGatewayActivity ? loaded(opened) : opened;
    }

    private <T extends Activity> T loaded(T wallet) throws Exception {
        // The view with id `main` showing is taken as the sign that the dues have loaded.
        waitFor("the dues", () -> wallet.findViewById(R.id.main).isShown());
        return wallet;
    }

    private CardPaymentDetailActivity paymentModes(CardPaymentDetailActivity card) throws Exception {
        // Waits for the bank spinner's adapter as well as the layout, so that selecting a bank
        // right afterwards finds entries.
        waitFor("the payment modes", () -> card.findViewById(R.id.cradlayout).isShown()
                && ((Spinner) card.findViewById(R.id.spinnerbnk)).getAdapter() != null);
        return card;
    }

    /** Runs the Atom screen the card screen started and hands its answer back, then opens the result screen. */
    private PaymentResponceActivity atomAnswers(CardPaymentDetailActivity card) throws Exception {
        ShadowActivity shadow = shadowOf(card);
        waitFor("the Atom screen", () -> shadow.peekNextStartedActivity() != null);
        // Takes the started intent off the queue, so the next started activity is the result
        // screen.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), request.getComponent().getClassName());
        // Creating the Atom screen from the same intent is enough for it to set its result code
        // and data, which depend on `PayActivity.testPaid`.
        PayActivity atom = Robolectric.buildActivity(PayActivity.class, request).create().get();
        // Delivers that result to the card screen as an activity result, which is what makes it
        // open the result screen.
        shadow.receiveResult(request, shadowOf(atom).getResultCode(), shadowOf(atom).getResultIntent());
        return resultOf(card);
    }

    private PaymentResponceActivity resultOf(CardPaymentDetailActivity card) throws Exception {
        // Waits until the card screen has started its next activity before taking it, because the
        // result screen opens asynchronously.
        waitFor("the payment result", () -> shadowOf(card).peekNextStartedActivity() != null);
        PaymentResponceActivity result = next(card, PaymentResponceActivity.class);
        waitFor("the result", () -> result.findViewById(R.id.activity_payment_responce).isShown());
        return result;
    }

    /** The amount due that the stand-in now answers for customer 101. */
    private static String pendingAmount() throws Exception {
        // Asks the test server for customer 101's pending amount over HTTP and reads the whole
        // reply.
        try (InputStream in = new URL(server.baseUrl() + "api/GETPENDINGAMOUNT?CustID=101").openStream()) {
            // Parses the reply as JSON and returns its `Amount` field as text.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1)).getString("Amount");
        }
    }

    /** The card brand button with this label. */
    private static RadioButton radio(Activity activity, String label) {
        RadioGroup group = activity.findViewById(R.id.cardAssociatetypeRG);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child of the group is cast to a radio button, so any other kind of child view
            // would throw.
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals(label)) {
                return (RadioButton) group.getChildAt(i);
            }
        }
        // No button carries the label, so the test fails and names the label it looked for.
        throw new AssertionError("no " + label);
    }

    private static ListAdapter list(TransactionActivity activity) {
        return ((ListView) activity.findViewById(R.id.lvtransaction)).getAdapter();
    }

    /** The texts of the list's rows, as the adapter draws them. */
    private static List<String> rows(TransactionActivity activity) {
        ListView listView = activity.findViewById(R.id.lvtransaction);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Passing no view to reuse makes the adapter build a fresh row for each position.
            View row = listView.getAdapter().getView(i, null, listView);
            for (int id : new int[]{R.id.txttransdate, R.id.txttranstype, R.id.txttransAmt, R.id.txttransBal}) {
                TextView view = row.findViewById(id);
                // Missing or empty fields are skipped, so rows that fill fewer fields add fewer
                // texts; each monthly spend row adds three.
                if (view != null && view.getText().length() > 0) {
                    texts.add(view.getText().toString());
                }
            }
        }
        return texts;
    }

    private static void filter(TransactionActivity activity, String title) {
        // Clicking the menu button opens the filter popup.
        activity.findViewById(R.id.transcationmenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(title)) {
                // Calls the popup's item listener directly with the matching item, as if that item
                // had been tapped.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        // No menu item has this title, so the test fails and names the filter.
        throw new AssertionError("no filter " + title);
    }

}
