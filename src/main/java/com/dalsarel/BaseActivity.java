/*
 * Gives every screen that extends it shared helpers: string flags, a coupon code and a badge count
 * read from the app's private preferences, two dispatchers that turn a banner or notification type
 * code into a screen launch, a static keyboard hider, and slide transition helpers. The
 * dispatchers take a type plus up to three free-form strings whose meaning changes per type, build
 * an Intent, start it and then apply the forward slide. Any exception during dispatch, such as a
 * non-numeric category id, is printed, and the tap then does nothing further.
 */
package com.dalsarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.About_UsFromNav;
import com.dalsarel.activity.BlogDetailActivity;
import com.dalsarel.activity.Bolg_main_activity;
import com.dalsarel.activity.FarmHouseHomeActivity;
import com.dalsarel.activity.MyProfileActivity;
import com.dalsarel.activity.OrderActivity;
import com.dalsarel.activity.PaymentGatewayActivity;
import com.dalsarel.activity.PdfViewActivity;
import com.dalsarel.activity.ProductDetailPage;
import com.dalsarel.activity.ShareDetailActivity;
import com.dalsarel.activity.SubscriptionsListActivity;
import com.dalsarel.activity.TransactionActivity;
import com.dalsarel.activity.WebViewActivity;

/**
 * Base class for the app's activities; subclasses must call super.onCreate so that mContext gets
 * set.
 */
public class BaseActivity extends AppCompatActivity {


    /**
     * Holds this activity itself once onCreate has run; it stays null before that.
     */
    public Context mContext;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;

    }

    public String isShowingPermissionAlert() {
        // Each getter opens the same private preferences file named by ConstValue.PREF_NAME and
        // reads one key, so they share state with whatever code writes those keys.
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        // The flag is stored as text, not a boolean, and reads as lowercase "false" when it was
        // never saved, so callers compare strings.
        String strPermisstionshow = sharedPreferences.getString("permissionkey", "false");
        return strPermisstionshow;
    }

    /**
     * Same pattern as the permission flag but for the auto-start entry, also defaulting to
     * lowercase "false".
     */
    public String isShowingAutoStartAlert() {
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        String strPermisstionshow = sharedPreferences.getString("AutoStartUppermissionkey", "false");
        return strPermisstionshow;
    }

    public String getContactIsAdded() {
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        // Unlike the two flags above, this default is "False" with a capital F, so a
        // case-sensitive comparison must match that spelling.
        String strContactAdded = sharedPreferences.getString("newphonecontactadd", "False");
        return strContactAdded;
    }
    public String getContactAlertIsShown() {
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        // Also defaults to "False" when the key is absent.
        String strContactAddedAlert = sharedPreferences.getString("alertnewphonecontactadd", "False");
        return strContactAddedAlert;
    }
    public String getCouponCode() {
        String CouponCode = "";
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        CouponCode = sharedPreferences.getString("couponcodesave", "");

        // getString already hands back the "" default for a missing key; this check also folds a
        // null into "", so the result is never null.
        if (CouponCode == null || CouponCode.isEmpty()) {
            CouponCode = "";
        }
        return CouponCode;
    }

    /**
     * Builds badge text from the stored count string: missing or empty gives "", a single
     * character is returned as is, and anything longer is capped.
     */
    public String getNotificationCount() {
        String NotificationCount = "";
        SharedPreferences sharedPreferences = getSharedPreferences(ConstValue.PREF_NAME, Context.MODE_PRIVATE);
        NotificationCount = sharedPreferences.getString("notificationCountSave", "");

        if (NotificationCount == null || NotificationCount.isEmpty()) {
            NotificationCount = "";
        }

        // more than one digit is shown as "9+"
        if (!NotificationCount.isEmpty() && NotificationCount.length() > 1) {
            // The check is on string length, not numeric value: "7" stays "7", while "12" or "100"
            // both become "9+".
            NotificationCount = "9+";
        }

        return NotificationCount;
    }

    /**
     * Routes a banner tap to a screen by its type code; null, empty or "0" types do nothing.
     * AltetText carries a URL or HTML for the web view types, Id a product or blog id, and
     * CategoryId either a numeric category or, for web views, the page title.
     */
    public void setClickBanner(Context context, String type, String AltetText, String Id, String CategoryId) {
        try {

            if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("0")) {

                if (type.equalsIgnoreCase(ConstValue.PRODUCT_DETAILS_ID_1))
                {
                    // Both ids are required here; if either is missing the tap is ignored
                    // silently.
                    if (Id != null && !Id.isEmpty()&& CategoryId != null && !CategoryId.isEmpty()) {
                        Intent intent = new Intent(context, ProductDetailPage.class);
                        // parseInt throws on non-numeric text such as "abc"; the catch at the end
                        // swallows it and no screen opens.
                        intent.putExtra("category_id", Integer.parseInt(CategoryId));
                        intent.putExtra("prod_id", Id);
                        startActivity(intent);
                        // overridePendingTransition only affects the transition just requested, so
                        // it has to follow startActivity.
                        onClickAnimation();
                    }
                }
                else if (type.equalsIgnoreCase(ConstValue.MY_ORDER_LIST_ID_2))
                {
                    Intent intent = new Intent(context, OrderActivity.class);
                    intent.putExtra("calltype","1");
                    startActivity(intent);
                    onClickAnimation();
                }
                else if (type.equalsIgnoreCase(ConstValue.MY_SUBSCRIPTIONS_ID_3))
                {
                    Intent intent = new Intent(context, SubscriptionsListActivity.class);
                    context.
                            startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.FEEDBACK_ID_4))
                {
                    // Reopens the home screen with a marker extra, and finish() closes the current
                    // screen so Back does not return to it.
                    Intent intent = new Intent(context, home_activity_new.class);
                    intent.putExtra("IsFromBannerClick","IsFromBannerClick");
                    startActivity(intent);
                    onClickAnimation();
                    finish();

                }
                else if (type.equalsIgnoreCase(ConstValue.BLOG_LIST_ID_5))
                {
                    Intent intent = new Intent(context, Bolg_main_activity.class);
                    startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.BLOG_DETAILS_ID_6))
                {

                    // Only the blog id is required; CategoryId is passed through as a string, even
                    // if null.
                    if (Id != null && !Id.isEmpty()) {
                        Intent intent = new Intent(context,
                                BlogDetailActivity.class);
                        intent.putExtra("ID", Id);
                        intent.putExtra("categoryid", CategoryId);
                        startActivity(intent);
                        onClickAnimation();
                    }
                }
                else if (type.equalsIgnoreCase(ConstValue.SHARE_ID_7))
                {
                    Intent intent = new Intent(context, ShareDetailActivity.class);
                    startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.PAYMENT_ID_8))
                {
                    Intent intent = new Intent(context, PaymentGatewayActivity.class);
                    startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.MONTHLY_SPEND_ID_9))
                {
                    Intent intent = new Intent(context, TransactionActivity.class);
                    // The monthly spend route passes flag 1 to the transaction screen, while the
                    // transaction details route below passes 0; both open the same activity.
                    intent.putExtra("flag",1);
                    startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.TRANSACTIONS_DETAILS_ID_10))
                {
                    Intent intent = new Intent(context, TransactionActivity.class);
                    intent.putExtra("flag",0);
                    startActivity(intent);
                    onClickAnimation();

                }
                else if (type.equalsIgnoreCase(ConstValue.ABOUT_US_ID_11))
                {
                    Intent intent = new Intent(context, About_UsFromNav.class);
                    startActivity(intent);
                    onClickAnimation();


                }
                else if (type.equalsIgnoreCase(ConstValue.WEBVIEW_URL_ID_12))
                {
                    // The web view routes need a non-empty AltetText; otherwise the tap is
                    // ignored.
                    if (AltetText != null && !AltetText.isEmpty()) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", AltetText);
                        // Both web view routes put AltetText in the same "url" extra, so IsFrom is
                        // the only extra that tells the receiving screen which of the two routes
                        // opened it.
                        intent.putExtra("IsFrom", "" + ConstValue.WEBVIEW_URL_ID_12);
                        // CategoryId is reused as the page title here.
                        intent.putExtra("Title", CategoryId);
                        startActivity(intent);
                        onClickAnimation();
                    }

                }
                else if (type.equalsIgnoreCase(ConstValue.WEBVIEW_HTML_ID_13))
                {
                    if (AltetText != null && !AltetText.isEmpty()) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", AltetText);
                        intent.putExtra("IsFrom", "" + ConstValue.WEBVIEW_HTML_ID_13);
                        intent.putExtra("Title", CategoryId);
                        startActivity(intent);
                        onClickAnimation();
                    }
                }
                else
                {
                    // Any unrecognised type that is not "0" falls back to the home screen and
                    // closes this one.
                    Intent intent = new Intent(context, home_activity_new.class);
                    startActivity(intent);
                    onClickAnimation();
                    finish();
                }
            }

        } catch (Exception ex) {
            // Every failure in the dispatch ends here; the method returns without telling the
            // caller.
            ex.printStackTrace();
        }
    }

    /**
     * Routes a notification tap by a numeric string code; "0", "1", "2", null and empty are
     * rejected up front. The parameters play the same roles as in setClickBanner, except that
     * AltetText carries a link for the two viewer codes at the end.
     */
    public void setClickNotification(Context context, String type, String AltetText, String Id, String CategoryId) {
        try {

            if (type != null && !type.isEmpty() && !type.equalsIgnoreCase("0") && !type.equalsIgnoreCase("1") && !type.equalsIgnoreCase("2")) {

                if (type.equalsIgnoreCase("3")) {
                    // The Intent's context only supplies the package for the target component; the
                    // launch itself still goes through this activity's startActivity.
                    Intent intent = new Intent(getApplicationContext(), PaymentGatewayActivity.class);
                    startActivity(intent);
                    onClickAnimation();
                } else if (type.equalsIgnoreCase("4")) {
                    Intent intent = new Intent(context, MyProfileActivity.class);
                    startActivity(intent);
                    onClickAnimation();
                } else if (type.equalsIgnoreCase("5") || type.equalsIgnoreCase("6")) {

                } else if (type.equalsIgnoreCase("7")) {
                    Intent intent = new Intent(context, ShareDetailActivity.class);
                    startActivity(intent);
                    onClickAnimation();
                } else if (type.equalsIgnoreCase("8") || type.equalsIgnoreCase("9") || type.equalsIgnoreCase("10") || type.equalsIgnoreCase("11") || type.equalsIgnoreCase("12")) {

                } else if (type.equalsIgnoreCase("13")) {
                    Intent intent = new Intent(context, Bolg_main_activity.class);
                    startActivity(intent);
                    onClickAnimation();
                } else if (type.equalsIgnoreCase("14")) {
                    // Codes "14" and "15" open the same product screen and both need the two ids;
                    // a non-numeric CategoryId throws and is caught below.
                    if (Id != null && !Id.isEmpty()&&CategoryId != null && !CategoryId.isEmpty()) {
                        Intent intent = new Intent(context, ProductDetailPage.class);
                        intent.putExtra("category_id", Integer.parseInt(CategoryId));
                        intent.putExtra("prod_id", Id);
                        startActivity(intent);
                        onClickAnimation();
                    }
                } else if (type.equalsIgnoreCase("15")) {
                    if (Id != null && !Id.isEmpty()&&CategoryId != null && !CategoryId.isEmpty()) {
                        Intent intent = new Intent(context, ProductDetailPage.class);
                        intent.putExtra("category_id", Integer.parseInt(CategoryId));
                        intent.putExtra("prod_id", Id);
                        startActivity(intent);
                        onClickAnimation();
                    }
                } else if (type.equalsIgnoreCase("16")) {
                } else if (type.equalsIgnoreCase("17")) {
                    // Code "17" mirrors the banner's monthly spend route, passing flag 1.
                    Intent intent = new Intent(getApplicationContext(), TransactionActivity.class);
                    intent.putExtra("flag",1);
                    startActivity(intent);
                    onClickAnimation();

                } else if (type.equalsIgnoreCase("18")) {
                    Intent intent = new Intent(context, SubscriptionsListActivity.class);
                    startActivity(intent);
                    onClickAnimation();

                } else if (type.equalsIgnoreCase("19")) {
                    Intent intent = new Intent(context, FarmHouseHomeActivity.class);
                    startActivity(intent);
                    onClickAnimation();

                } else if (type.equalsIgnoreCase("20")) {

                }else if (type.equalsIgnoreCase("21")) {

                    if (AltetText != null && !AltetText.isEmpty()) {

                        Intent intent = new Intent(context,
                                PdfViewActivity.class);
                        // Code "21" fills PDFUrl and leaves Url empty, while "22" does the
                        // reverse, so exactly one of the two extras is non-empty.
                        intent.putExtra("PDFUrl",AltetText);
                        intent.putExtra("Url","");

                        startActivity(intent);
                        onClickAnimation();
                    }
                }else if (type.equalsIgnoreCase("22")) {
                    if (AltetText != null && !AltetText.isEmpty()) {

                        Intent intent = new Intent(context,
                                PdfViewActivity.class);
                        intent.putExtra("PDFUrl","");
                        intent.putExtra("Url",AltetText);

                        startActivity(intent);
                        onClickAnimation();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for whichever view in the given activity has focus; with no focused
     * view or no window token it does nothing, and any exception is printed instead of thrown.
     */
    public static void hideKeyboard(Activity mactivity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    mactivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mactivity.getCurrentFocus() != null) {
                IBinder binder = mactivity.getCurrentFocus().getWindowToken();

                // hideSoftInputFromWindow needs the focused window's token; 0 passes no extra
                // flags.
                if (binder != null && inputManager != null)
                    inputManager.hideSoftInputFromWindow(binder, 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forward slide: the new screen enters from the right while this one leaves to the left; call
     * it right after startActivity or finish.
     */
    public void onClickAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reverse of onClickAnimation for going back: the previous screen enters from the left while
     * this one exits to the right.
     */
    public void onBackClickAnimation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onBottomTopAnimation() {
        // The incoming screen slides up from the bottom while the current one stays in place.
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);

    }

    public void onTopBottomAnimation() {
        // Counterpart of onBottomTopAnimation: the leaving screen slides out upward over a
        // stationary one.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);

    }
}
