/*
 * Follows the app from its launcher screen through OTP sign-in, registration of a new number, the
 * sign-up coupon, start-time checks and offline handling. The start-time checks cover the launch
 * image, the rating request and the version dialogs. Each test checks screens, toasts, dialogs,
 * the session and the server's store. askOtp types a mobile and waits for OtpActivity; otpOf reads
 * the code the server stored, and enterOtp types it into four boxes. waitForNext followed by next
 * moves on to the following screen. returnResult hands a picker's result back to the registration
 * form, pairing the pending request with the picker's result code and intent.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.AppCrashScreen;
import com.dalsarel.activity.CouponActivity;
import com.dalsarel.activity.LaunchImageActivity;
import com.dalsarel.activity.OrderFeedbackNotificationActivity;
import com.dalsarel.activity.SearchSocietyActivity;
import com.dalsarel.activity.SelectHomenoActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Signing in and the app's start, from the launcher against the stand-in. */
public class SignInTest extends AppTest {

    /**
     * A number with no customer row, so entering its OTP leads to RegisterActivity instead of
     * home.
     */
    private static final String NEW_MOBILE = "9000012345";

    @Test
    public void knownMobileSignsInWithTheOtpAndReachesHome() throws Exception {
        LoginActivity login = launch();
        OtpActivity otp = askOtp(login, MOBILE);
        assertTrue(shown(otp).contains(MOBILE));
        // After OtpActivity has opened, the login's Continue button must be clickable again for a
        // user who comes back.
        assertTrue("Continue works again after going back", login.findViewById(R.id.btnContinue).isClickable());

        enterOtp(otp, otpOf(MOBILE));

        waitForNext(otp);
        next(otp, home_activity_new.class);
        assertEquals("101", session().getSession(ConstValue.COMMON_KEY));
        assertEquals(3, new JSONArray(session().getSession(ConstValue.COMMON_CATGJSON)).length());
        // A successful sign-in removes the OTP row, so the same code cannot be used twice.
        assertNull("the OTP is used up", server.store.find("otps", "Mobile", MOBILE));
    }

    @Test
    public void theOtherAddressNoticeFollowsTheCustomerWhoSignsInAndResendSendsANewOtp() throws Exception {
        // Customer 101 is flagged as living at an address they added, which makes the app show its
        // notice after the OTP.
        server.store.find("customers", "Mobile", MOBILE).put("Other", "true");
        OtpActivity otp = askOtp(launch(), MOBILE);
        String first = otpOf(MOBILE);
        // Resend is tapped only after 60 seconds of queued main-looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        otp.findViewById(R.id.btnResend).performClick();
        // Waits for both a different stored code and a toast, since the resend request finishes
        // asynchronously.
        waitFor("the resend", () -> !first.equals(otpOf(MOBILE)) && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP sent successfully", ShadowToast.getTextOfLatestToast());
        signInNoticed(otp);
        logOut(next(otp, home_activity_new.class));

        // Customer 102 has no Other flag, so the OTP leads on without a dialog. Signing in as 101
        // again shows the notice once more, so the notice follows the customer and not the device.
        OtpActivity second = askOtp(launch(), "9123456780");
        enterOtp(second, otpOf("9123456780"));
        waitForNext(second);
        assertEquals("102", session().getSession(ConstValue.COMMON_KEY));
        logOut(next(second, home_activity_new.class));

        OtpActivity again = askOtp(launch(), MOBILE);
        signInNoticed(again);
    }

    /** Enters the OTP; the notice on other addresses comes first, and its OK goes on. */
    private void signInNoticed(OtpActivity otp) throws Exception {
        enterOtp(otp, otpOf(MOBILE));
        waitFor("the notice on other addresses", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // While the notice is open, no next screen has been started; only its OK goes on.
        assertNull(shadowOf(otp).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNext(otp);
    }

    @Test
    public void refusesAShortMobileNumberAndAWrongOtp() throws Exception {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.editMobilenumber)).setText("98765");
        login.findViewById(R.id.btnContinue).performClick();
        settle();
        assertEquals(login.getString(R.string.entervalidnum), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(server.store.rows("otps").isEmpty());

        OtpActivity otp = askOtp(login, MOBILE);
        String right = otpOf(MOBILE);
        // Enters a code that is sure to differ: if the right one is 1111 the test types 2222,
        // otherwise 1111.
        enterOtp(otp, right.equals("1111") ? "2222" : "1111");
        waitFor("the refusal", () -> otp.getString(R.string.otpIsNotValid).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).peekNextStartedActivity());
        assertEquals("", session().getSession(ConstValue.COMMON_KEY));
        // A wrong attempt leaves the stored OTP unchanged, so the user can still enter the right
        // one.
        assertEquals("the right OTP still holds", right, otpOf(MOBILE));
    }

    @Test
    public void newNumberRegistersWithSocietyAndHouseThenSkipsTheCoupon() throws Exception {
        RegisterActivity register = openRegistration();
        ((EditText) register.findViewById(R.id.editName)).setText("meera joshi");
        ((EditText) register.findViewById(R.id.editPincode)).setText("380015");
        SearchSocietyActivity society = pickFrom(register, R.id.txtSocity, SearchSocietyActivity.class);
        choose(society, "Green Valley");
        returnResult(register, society);
        SelectHomenoActivity house = pickFrom(register, R.id.txtHomeno, SelectHomenoActivity.class);
        choose(house, "3");
        returnResult(register, house);
        assertEquals("Green Valley", ((TextView) register.findViewById(R.id.txtSocity)).getText().toString());

        register.findViewById(R.id.btnRegister).performClick();
        waitForNext(register);

        JSONObject customer = server.store.find("customers", "Mobile", NEW_MOBILE);
        // The name was typed as "meera joshi" and is stored with each word capitalised. SocietyId
        // 12 and HouseId 3 are the picked Green Valley and house 3.
        assertEquals("Meera Joshi", customer.getString("Name"));
        assertEquals("12", customer.getString("SocietyId"));
        assertEquals("3", customer.getString("HouseId"));
        assertEquals(customer.getString("Id"), session().getSession(ConstValue.COMMON_KEY));
        CouponActivity coupon = next(register, CouponActivity.class);
        // The coupon offer is shown only once its layout is visible; skipping it goes home.
        waitFor("the offer", () -> coupon.findViewById(R.id.CodeLayout).getVisibility() == View.VISIBLE);
        coupon.findViewById(R.id.skipcoupn).performClick();
        next(coupon, home_activity_new.class);
    }

    @Test
    public void newNumberRegistersWithAnOtherSocietyAndHouse() throws Exception {
        RegisterActivity register = openRegistration();
        ((EditText) register.findViewById(R.id.editName)).setText(" Kiran Rao");
        ((EditText) register.findViewById(R.id.editPincode)).setText("380054");
        SearchSocietyActivity society = pickFrom(register, R.id.txtSocity, SearchSocietyActivity.class);
        ((EditText) society.findViewById(R.id.searchText)).setText("Sunrise Heights");
        society.findViewById(R.id.txtaddsoc).performClick();
        waitFor("the society added", society::isFinishing);
        returnResult(register, society);
        SelectHomenoActivity house = pickFrom(register, R.id.txtHomeno, SelectHomenoActivity.class);
        // A newly added society has no houses, so the empty message shows before a house is typed
        // in.
        waitFor("no houses yet", () -> house.findViewById(R.id.norecordMessage).isShown());
        ((EditText) house.findViewById(R.id.searchText)).setText("D-4");
        house.findViewById(R.id.txtaddhouse).performClick();
        waitFor("the house added", house::isFinishing);
        returnResult(register, house);

        register.findViewById(R.id.btnRegister).performClick();
        waitFor("the notice on other addresses", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        JSONObject customer = server.store.find("customers", "Mobile", NEW_MOBILE);
        assertEquals("Kiran Rao", customer.getString("Name"));
        assertEquals("true", customer.getString("Other"));
        // Added entries are stored in lower case: house "D-4" becomes "d-4", and the society
        // becomes "sunrise heights".
        assertEquals("d-4", customer.getString("HouseId"));
        // The new society is the fourth in the store's list, and the customer's SocietyId points
        // to it.
        JSONObject added = server.store.list("societies").get(3);
        assertEquals(customer.getString("SocietyId"), added.getString("Id"));
        assertEquals("sunrise heights", added.getString("Name"));
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        next(register, CouponActivity.class);
    }

    @Test
    public void registrationRefusesAnEmptyNameAndAKnownNumber() throws Exception {
        RegisterActivity register = openRegistration();
        ((EditText) register.findViewById(R.id.editPincode)).setText("380015");
        SearchSocietyActivity society = pickFrom(register, R.id.txtSocity, SearchSocietyActivity.class);
        choose(society, "Shanti Park");
        returnResult(register, society);
        SelectHomenoActivity house = pickFrom(register, R.id.txtHomeno, SelectHomenoActivity.class);
        choose(house, "B-102");
        returnResult(register, house);
        // The customer count is taken before both attempts, so the final check proves neither of
        // them added a row.
        int customers = server.store.rows("customers").size();

        ((EditText) register.findViewById(R.id.editName)).setText("  ");
        register.findViewById(R.id.btnRegister).performClick();
        settle();
        assertEquals(register.getString(R.string.nameReq), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.editName)).setText("Asha Again");
        ((EditText) register.findViewById(R.id.editMobilenumber)).setText(MOBILE);
        register.findViewById(R.id.btnRegister).performClick();
        waitFor("the refusal", () -> register.getString(R.string.errorregister).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertEquals(customers, server.store.rows("customers").size());
    }

    @Test
    public void signUpCouponIsAppliedOnce() throws Exception {
        // Only customers whose CouponOffer is "true" get the offer screen after signing in.
        server.store.find("customers", "Mobile", "9123456780").put("CouponOffer", "true");
        LoginActivity login = launch();
        OtpActivity otp = askOtp(login, "9123456780");
        enterOtp(otp, otpOf("9123456780"));
        waitForNext(otp);
        CouponActivity coupon = next(otp, CouponActivity.class);
        waitFor("the offer", () -> coupon.findViewById(R.id.CodeLayout).getVisibility() == View.VISIBLE);
        assertTrue(shown(coupon).contains("Apply code"));

        ((EditText) coupon.findViewById(R.id.txtCouponCode)).setText("NOSUCH1");
        coupon.findViewById(R.id.btnApply).performClick();
        // An unknown code is refused with a toast naming it, and the screen stays open.
        waitFor("the refusal", () -> "The code NOSUCH1 is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(coupon).peekNextStartedActivity());

        ((EditText) coupon.findViewById(R.id.txtCouponCode)).setText("welcome50");
        coupon.findViewById(R.id.btnApply).performClick();
        waitForNext(coupon);
        next(coupon, home_activity_new.class);
        assertEquals("Code WELCOME50 applied: Rs. 50 off your first order.", ShadowToast.getTextOfLatestToast());
        assertEquals("WELCOME50", server.store.find("coupons", "CustId", "102").getString("Code"));

        // Opening the coupon screen again after a code was applied shows the closed-offer toast
        // and hides the code entry.
        CouponActivity again = start(CouponActivity.class);
        waitFor("the closed offer", () -> "No coupon offer is open for you.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.findViewById(R.id.CodeLayout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void signedInStartGoesHome() throws Exception {
        signIn(MOBILE);
        LoginActivity login = launch();
        waitForNext(login);
        next(login, home_activity_new.class);
        assertFalse(login.findViewById(R.id.editMobilenumber).isShown());
        // A signed-in start records an appLoads row for the customer and keeps the server's start
        // data, including ShowLaunchImage "false", in the session's COMMON_LOADDATA.
        assertEquals("101", server.store.find("appLoads", "Mobile", MOBILE).getString("CustId"));
        assertTrue(session().getSession(ConstValue.COMMON_LOADDATA).contains("\"ShowLaunchImage\":\"false\""));
    }

    @Test
    public void startAsksForTheRatingOfAnUnratedDeliveredOrder() throws Exception {
        // Clearing Rated on the seeded order 1001 makes home open the rating screen for it.
        server.store.find("orders", "Id", "1001").put("Rated", "");
        signIn(MOBILE);
        LoginActivity login = launch();
        waitForNext(login);
        home_activity_new home = next(login, home_activity_new.class);
        OrderFeedbackNotificationActivity rating = next(home, OrderFeedbackNotificationActivity.class);
        assertTrue(shown(rating), texts(rating).contains("How was your order No. 1001?"));
    }

    @Test
    public void signedInStartShowsAPublishedLaunchImageThenHome() throws Exception {
        // Publishing the launch image puts LaunchImageActivity between the login screen and home.
        server.store.data.getJSONObject("launchImage").put("IS_Publish", "true");
        signIn(MOBILE);
        LoginActivity login = launch();
        waitForNext(login);
        LaunchImageActivity image = next(login, LaunchImageActivity.class);
        waitFor("the image", () -> image.findViewById(R.id.btnconti).isShown()
                && !image.findViewById(R.id.progressbar).isShown());
        // The image screen waits for the user: nothing starts until its continue button is tapped.
        assertNull(shadowOf(image).peekNextStartedActivity());

        image.findViewById(R.id.btnconti).performClick();
        next(image, home_activity_new.class);
    }

    @Test
    public void newerAppVersionsShowTheUpdateDialogs() throws Exception {
        // A current version newer than the app brings up the optional update dialog; its negative
        // button lets the start go on home.
        server.store.data.getJSONObject("appStart").put("CurrAppVersion", "2");
        signIn(MOBILE);
        LoginActivity login = launch();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.newversiontxt), messageOf(offer));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        next(login, home_activity_new.class);

        // Raising the minimum version as well makes the update forced. Clearing COMMON_LOADDATA
        // makes this start fetch the start data from the server again instead of reusing what was
        // kept.
        server.store.data.getJSONObject("appStart").put("MinAppVersion", "2");
        session().setSession(ConstValue.COMMON_LOADDATA, "");
        LoginActivity forced = launch();
        waitFor("the forced update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != offer);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.playstoretxt), messageOf(update));
        assertNull(shadowOf(forced).peekNextStartedActivity());

        // The next start reads the kept start data and still stops at the forced update.
        LoginActivity cached = launch();
        waitFor("the forced update dialog from the kept data", () -> ShadowDialog.getLatestDialog() != update);
        assertEquals(login.getString(R.string.playstoretxt), messageOf((AlertDialog) ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(cached).peekNextStartedActivity());
        assertFalse(cached.isFinishing());
    }

    @Test
    public void deviceIsRegisteredFromTheLauncherAndUnlinkedByAPushForAnotherMobile() throws Exception {
        // The fixed Android ID is set before the launches, so both device rows carry it.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String token = FirebaseInstanceId.getInstance().getToken();
        askOtp(launch(), "9123456780");
        askOtp(launch(), MOBILE);
        List<JSONObject> devices = server.store.where("devices", "DeviceId", "a1b2c3d4e5f60718");
        // Asking for an OTP from each launch registers the device once per mobile. The second row
        // holds the messaging token, and the session's COMMON_MOBILEKEY holds the last mobile
        // entered.
        assertEquals(2, devices.size());
        assertEquals(token, devices.get(1).getString("Token"));
        assertEquals(MOBILE, session().getSession(ConstValue.COMMON_MOBILEKEY));

        // A minimal payload with only message, id, type and mobile is enough to unlink the device
        // row of the mobile it names.
        Map<String, String> data = new HashMap<>();
        data.put("message", "Your order is on its way");
        data.put("notificationId", "0");
        data.put("type", "3");
        data.put("mobile", "9123456780");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("push", "order", data, null));

        devices = server.store.where("devices", "DeviceId", "a1b2c3d4e5f60718");
        assertEquals(1, devices.size());
        assertEquals(MOBILE, devices.get(0).getString("Mobile"));
    }

    @Test
    public void withoutConnectionTheCrashScreenSaysSoAndRetryStartsTheLauncher() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even a signed-in start goes straight to AppCrashScreen. The test
        // builds that screen from the started intent.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        signIn(MOBILE);

        LoginActivity login = launch();
        Intent crash = shadowOf(login).getNextStartedActivity();
        assertEquals(AppCrashScreen.class.getName(), crash.getComponent().getClassName());
        AppCrashScreen screen = Robolectric.buildActivity(AppCrashScreen.class, crash).setup().get();
        assertTrue(shown(screen).contains(screen.getString(R.string.noConn)));
        assertTrue(shown(screen).contains(screen.getString(R.string.chckInternet)));

        screen.findViewById(R.id.btnretry).performClick();
        // Retry does nothing while the network is down; once it is back, retry starts
        // LoginActivity with the launcher category and finishes the crash screen.
        assertNull("still offline", shadowOf(screen).peekNextStartedActivity());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        screen.findViewById(R.id.btnretry).performClick();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(screen.isFinishing());
    }

    private OtpActivity askOtp(LoginActivity login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.editMobilenumber)).setText(mobile);
        login.findViewById(R.id.btnContinue).performClick();
        waitForNext(login);
        return next(login, OtpActivity.class);
    }

    /** The OTP the stand-in sent to the mobile (its log shows it as an SMS). */
    private String otpOf(String mobile) throws Exception {
        JSONObject otp = server.store.find("otps", "Mobile", mobile);
        assertNotNull("no OTP sent to " + mobile, otp);
        return otp.getString("Otp");
    }

    private void enterOtp(OtpActivity otp, String code) {
        // The code must be at least four characters long; each box gets one character, in order.
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** From the launcher to the registration form of a new number. */
    private RegisterActivity openRegistration() throws Exception {
        OtpActivity otp = askOtp(launch(), NEW_MOBILE);
        enterOtp(otp, otpOf(NEW_MOBILE));
        waitForNext(otp);
        RegisterActivity register = next(otp, RegisterActivity.class);
        // The registration form arrives with the verified number already filled in.
        assertEquals(NEW_MOBILE, ((EditText) register.findViewById(R.id.editMobilenumber)).getText().toString());
        return register;
    }

    private <T extends Activity> T pickFrom(RegisterActivity register, int button, Class<T> picker) {
        register.findViewById(button).performClick();
        return next(register, picker);
    }

    /** Taps the row of the picker's list that shows the name. */
    private void choose(Activity picker, String name) throws Exception {
        ListView list = picker.findViewById(R.id.listView);
        waitFor("the list", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each list item is a JSONObject matched by its Name field. A picker that handled the
            // tap finishes itself, and a missing name fails with the picker's visible text.
            if (((JSONObject) list.getAdapter().getItem(i)).getString("Name").equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                assertTrue(picker.isFinishing());
                return;
            }
        }
        throw new AssertionError(name + " not listed: " + shown(picker));
    }

    private void returnResult(RegisterActivity register, Activity picker) {
        // Takes the form's pending request and passes back the result code and intent the picker
        // set, because Robolectric does not deliver them by itself.
        ShadowActivity.IntentForResult request = shadowOf(register).getNextStartedActivityForResult();
        shadowOf(register).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void waitForNext(Activity from) throws Exception {
        waitFor("the next screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    private static String messageOf(Dialog dialog) {
        // Reads the text of an AlertDialog's message view, which uses the platform ID
        // android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
