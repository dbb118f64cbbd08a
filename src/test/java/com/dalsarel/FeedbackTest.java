/*
 * Drives the feedback paths through Robolectric against the server's in-memory store. One test
 * clears the Rated field of delivered order 1001 so that a start from the launcher routes to the
 * rating screen, taps a rating and checks the store and session. Two tests open the drawer's
 * feedback list to send a new entry and open a thread, or to have blank text refused. Each test
 * signs in before any home screen starts: homeFromLauncher expects the caller to have signed in,
 * while feedbackScreen signs in itself.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.FeedbackDetails;
import com.dalsarel.activity.OrderFeedbackNotificationActivity;
import com.dalsarel.model.Feedback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback: rating a delivered order when the app starts, and the general feedback of the
 * drawer (list, new feedback, a feedback's thread), against the stand-in.
 */
public class FeedbackTest extends AppTest {

    @Test
    public void pendingRatingIsAskedAtStartKeptAndNotAskedAgain() throws Exception {
        // An empty Rated value on delivered order 1001 is what makes the start ask for a rating.
        // The same JSONObject is read back later to see the rating written into it.
        JSONObject delivered = server.store.find("orders", "Id", "1001");
        delivered.put("Rated", "");
        signIn(MOBILE);
        home_activity_new home = homeFromLauncher();
        // The home screen finishing is the sign that it handed off to the rating screen instead of
        // staying open.
        waitFor("the rating screen", () -> home.isFinishing());
        OrderFeedbackNotificationActivity rating = next(home, OrderFeedbackNotificationActivity.class);
        assertTrue(shown(rating), shown(rating).contains("How was your order No. 1001?"));

        // Tapping card2 stores a rating of 3 on the order, resets the COMMON_SHOWFEEDBACK session
        // value to 0 and shows the thanks toast.
        rating.findViewById(R.id.card2).performClick();
        waitFor("the rating", () -> rating.isFinishing());
        assertEquals(rating.getString(R.string.thnkuforfeedbck), ShadowToast.getTextOfLatestToast());
        assertEquals("3", delivered.getString("Rated"));
        assertEquals("0", session().getSession(ConstValue.COMMON_SHOWFEEDBACK));
        // After rating, the rating screen is expected to start LoginActivity.
        next(rating, LoginActivity.class);

        // A fresh start (load data fetched again) goes home without asking again.
        session().setSession(ConstValue.COMMON_LOADDATA, "");
        home_activity_new again = homeFromLauncher();
        settle();
        // Home not finishing means the reloaded start stayed on home. With COMMON_SHOWFEEDBACK
        // left at 0, the order is no longer offered for rating.
        assertFalse(again.isFinishing());
        assertEquals("0", session().getSession(ConstValue.COMMON_SHOWFEEDBACK));
    }

    @Test
    public void generalFeedbackIsListedSentAndShownWithItsAnswer() throws Exception {
        home_activity_new home = feedbackScreen();
        ListView list = home.findViewById(R.id.listViewOrder);
        // The list starts with one existing entry, feedback 501 in Closed state, which is why the
        // count reaches 2 after one send.
        assertTrue(shown(home), shown(home).contains("Feedback No. 501") && shown(home).contains("Closed"));

        AlertDialog form = newFeedbackForm(home);
        ((EditText) form.findViewById(R.id.edittext)).setText("Please stock brown bread.");
        form.findViewById(R.id.send).performClick();
        // Waiting on the adapter count, not on the toast, ties the wait to the list having
        // reloaded with the sent entry.
        waitFor("the new feedback in the list", () -> list.getAdapter().getCount() == 2);
        assertEquals(home.getString(R.string.thnkuforfeedbck), ShadowToast.getTextOfLatestToast());
        // Index 1 of customer 101's rows is the new one, after the existing 501. The list shows it
        // at position 0, so the list puts the newest feedback first.
        JSONObject sent = server.store.where("feedback", "CustId", "101").get(1);
        assertEquals("Please stock brown bread.", sent.getString("Feedback"));
        assertEquals("Open", sent.getString("Status"));
        assertEquals(sent.getString("Id"), ((JSONObject) list.getAdapter().getItem(0)).getString("Feedbackid"));

        // Position 1 is the older feedback. Its thread holds the customer's message and then the
        // answer, in that order, giving two messages.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        FeedbackDetails thread = next(home, FeedbackDetails.class);
        ListView messages = thread.findViewById(R.id.lvmsg);
        waitFor("the thread", () -> messages.getAdapter() != null);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("The milk came late on Monday.", ((Feedback) messages.getAdapter().getItem(0)).getMessage());
        assertEquals("Sorry for the delay. The delivery boy on your route has changed.",
                ((Feedback) messages.getAdapter().getItem(1)).getMessage());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        home_activity_new home = feedbackScreen();
        AlertDialog form = newFeedbackForm(home);
        ((EditText) form.findViewById(R.id.edittext)).setText("   ");
        form.findViewById(R.id.send).performClick();
        settle();
        assertEquals(home.getString(R.string.enterfeedback), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        // The store still holds only its one existing feedback row, so nothing was sent.
        assertEquals(1, server.store.rows("feedback").size());
    }

    /** The home screen that a signed-in start from the launcher leads to. */
    private home_activity_new homeFromLauncher() throws Exception {
        Activity login = launch();
        // Both a started intent and its class name are checked, so only a hand-off to
        // home_activity_new ends the wait.
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null
                && home_activity_new.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        return next(login, home_activity_new.class);
    }

    /** The drawer's Feedback, shown in the home screen, loaded. */
    private home_activity_new feedbackScreen() throws Exception {
        signIn(MOBILE);
        home_activity_new home = start(home_activity_new.class);
        // The drawer item is selected on the activity directly. The wait needs the ListView to
        // exist and its adapter to be non-empty, since either may be missing until the list has
        // loaded.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.drawer_feedback));
        waitFor("the feedback list", () -> home.findViewById(R.id.listViewOrder) != null
                && ((ListView) home.findViewById(R.id.listViewOrder)).getAdapter().getCount() > 0);
        settle();
        return home;
    }

    /**
     * Tapping the floating button opens the new-feedback form, and the latest dialog is returned
     * for the caller to fill and send.
     */
    private static AlertDialog newFeedbackForm(Activity home) {
        home.findViewById(R.id.fab).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
