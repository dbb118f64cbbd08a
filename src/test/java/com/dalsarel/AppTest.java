package com.dalsarel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.MyCart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

/**
 * Base of the app's tests: starts the stand-in server on this machine once, points ConstValue's
 * base address at it (before any app class reads it), and gives the screens' helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A customer of the stand-in's data (stubs/server/data), with orders to show. */
    public static final String MOBILE = "9876543210";

    protected static StandInServer server;

    static {
        try {
            server = new StandInServer(Store.load());
            server.start(0);
            System.setProperty("dalsarel.server", server.baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    /** The user has let the app keep its log file (CommonClass.writelog asks for it otherwise). */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Lets the calls the test left under way end within it: else they reach the next test's fresh
     * stand-in and run their onPostExecute in its screens. AsyncTask runs them one after another.
     */
    @After
    public void finishCalls() throws Exception {
        Object tasks = AsyncTask.SERIAL_EXECUTOR;
        waitFor("the calls under way", () -> {
            synchronized (tasks) {
                if (ReflectionHelpers.getField(tasks, "mActive") != null
                        || !((ArrayDeque<?>) ReflectionHelpers.getField(tasks, "mTasks")).isEmpty()) {
                    return false;
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Robolectric's networks have no type name, which the app's connectivity check reads. */
    @Before
    public void nameNetworks() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            ReflectionHelpers.setField(info, "mExtraInfo", "internet");
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected CommonClass session() {
        return new CommonClass(context());
    }

    /** Keeps the session that signing in with this mobile number leaves (as OtpActivity does). */
    protected String signIn(String mobile) throws Exception {
        JSONObject customer = server.store.find("customers", "Mobile", mobile);
        assertNotNull("no customer with mobile " + mobile, customer);
        CommonClass common = session();
        common.setSession(ConstValue.COMMON_MOBILEKEY, mobile);
        common.setSession(ConstValue.COMMON_KEY, customer.getString("Id"));
        common.setSession(ConstValue.COMMON_SHOWFEEDBACK, "0");
        common.setSessionBool("mobile_verified", true);
        common.setSession("permissionkey", "true");
        return customer.getString("Id");
    }

    /** Starts the app as the launcher does; the permission notice was seen before. */
    protected LoginActivity launch() {
        session().setSession("permissionkey", "true");
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Logs out from the home screen's drawer, confirmed; the login screen follows. */
    protected void logOut(home_activity_new home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        next(home, LoginActivity.class);
    }

    /**
     * Runs the main looper until the condition holds (the app's HTTP calls run on other threads).
     * The condition is read under the stand-in's lock, which its endpoints hold while they change it.
     */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server.store) {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the calls under way finish and their answers show. */
    protected void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(context(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the activity started last, started for real. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts the screen shows, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    protected static String shown(Activity activity) {
        return String.join(" | ", texts(activity));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Puts a catalogue variant in a cart as the product lists do, at the price then shown. */
    protected static void put(MyCart cart, String variantId, int qty, String price) throws Exception {
        for (JSONObject product : server.store.list("products")) {
            JSONArray variants = product.getJSONArray("variants");
            for (int i = 0; i < variants.length(); i++) {
                JSONObject variant = variants.getJSONObject(i);
                if (variant.getString("Id").equals(variantId)) {
                    HashMap<String, String> map = new HashMap<>();
                    for (Iterator<String> keys = product.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (key.startsWith("Offer") || key.equals("Name") || key.equals("ProductId")) {
                            map.put(key, product.getString(key));
                        }
                    }
                    map.put("ImageUrl", server.baseUrl() + product.getString("ImageUrl"));
                    map.put("Id", variantId);
                    map.put("Unit", variant.getString("Unit"));
                    map.put("UnitValue", variant.getString("UnitValue"));
                    map.put("MaxQty", variant.getString("MaxQty"));
                    map.put("IsDisplayImage", "True");
                    map.put("Price", price);
                    map.put("qty", String.valueOf(qty));
                    cart.add_to_cart(map);
                    return;
                }
            }
        }
        throw new AssertionError("no variant " + variantId);
    }

    /** The plus (or minus) button of a variant's row: the count field carries the variant id. */
    protected static View quantityButton(Activity screen, int variantId, boolean plus) {
        ViewGroup row = (ViewGroup) screen.findViewById(variantId).getParent();
        return row.getChildAt(plus ? 2 : 0);
    }

    protected static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** Lays a list out on a tall screen, so that all its rows are made. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The texts of a list's rows, " | " between them. */
    protected static String rowTexts(RecyclerView list) {
        layOut(list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), texts);
        }
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
