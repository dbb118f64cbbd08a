/*
 * Runs the app end to end under Robolectric. It launches LoginActivity through the launcher intent
 * with storage denied, dismisses the permission notice and grants storage, enters the known mobile
 * number, and types the OTP that the server stored. It then follows each started screen until it
 * reaches home_activity_new. follow waits for the next started intent and builds that activity, so
 * each step needs the previous screen to have started one. Along the way every screen's visible
 * texts are printed, and at the end the home categories are checked.
 */
package com.dalsarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app through its launcher intent against the stand-in, signs in with the
 * known customer's mobile and the OTP the stand-in sent, and prints what each screen shows on the
 * way to the home screen. Run alone: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void launcherSignsInAndReachesHome() throws Exception {
        // A first run: the app has not been allowed its storage yet.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage denied, the launch is expected to show the permission notice that is
        // asserted just below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        print(login);

        // First run: the notice on the storage permission, then the system's question, allowed.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull("no permission notice", notice);
        print("row_apppermission (dialog)", texts(notice.getWindow().getDecorView()));
        notice.findViewById(R.id.Txtconti).performClick();
        shadowOf(login.getApplication()).grantPermissions(storage);
        // The test grants the permissions on the shadow and delivers the result by hand, with
        // request code 1 and both entries granted.
        login.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Clears any activity started during the permission steps, so that follow below sees only
        // the one started by Continue.
        shadowOf(login).clearNextStartedActivities();

        ((EditText) login.findViewById(R.id.editMobilenumber)).setText(MOBILE);
        login.findViewById(R.id.btnContinue).performClick();
        OtpActivity otp = follow(login, OtpActivity.class);
        print(otp);

        // The OTP is read from the server's stored otps record for this mobile number.
        JSONObject sent = server.store.find("otps", "Mobile", MOBILE);
        assertNotNull("the stand-in sent no OTP", sent);
        String code = sent.getString("Otp");
        System.out.println("    (SMS from the stand-in: " + code + ")");
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        // Each of the four boxes takes one character, so a code "1234" puts "1" in otp1 and "4" in
        // otp4; a code shorter than four characters makes substring throw.
        for (int i = 0; i < 4; i++) {
            ((EditText) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        Activity screen = follow(otp, Activity.class);
        // The screens between OTP and home are not fixed, so the loop follows any Activity until
        // home appears; a screen that starts nothing fails follow's 15-second wait.
        while (!(screen instanceof home_activity_new)) {
            print(screen);
            screen = follow(screen, Activity.class);
        }

        home_activity_new home = (home_activity_new) screen;
        RecyclerView categories = home.findViewById(R.id.categoryrecyclerview);
        // The categories arrive through an asynchronous call, so the test waits until the adapter
        // holds rows.
        waitFor("the home categories", () -> categories.getAdapter().getItemCount() > 0);
        View root = home.getWindow().getDecorView();
        // Measuring and laying out at 1080×1920 gives the views a size, so the RecyclerView
        // creates its rows before print reads their texts.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(home);
        // The server data is expected to give exactly three categories, one of them shown as
        // "Vegetables".
        assertEquals(3, categories.getAdapter().getItemCount());
        assertTrue(texts(home).contains("Vegetables"));
    }

    /** Waits for the screen the activity starts next and starts it for real. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from, Class<T> kind) throws Exception {
        // The wait peeks without consuming the intent; getNextStartedActivity then takes it.
        waitFor("the screen after " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        // Fails, naming the started class, when that class is not the requested kind; passing
        // Activity accepts any screen.
        assertTrue("started " + screen.getName(), kind.isAssignableFrom(screen));
        T next = (T) Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
        // Lets the new screen's first calls answer, so the texts printed next include their
        // results.
        settle();
        return next;
    }

    private static void print(Activity screen) {
        print(screen.getClass().getSimpleName(), texts(screen));
    }

    /** Printed to the standard output, which Maven shows also in its quiet mode. */
    private static void print(String screen, List<String> texts) {
        System.out.println(screen);
        for (String text : texts) {
            // Newlines are replaced so that each text stays on one printed line.
            System.out.println("    " + text.replace("\n", " "));
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, and its children are not visited; empty TextViews are
        // skipped and the rest trimmed.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
