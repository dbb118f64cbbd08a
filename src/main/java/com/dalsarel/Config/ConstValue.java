/*
 * Holds the app's shared constants in static fields: the server base address and every endpoint
 * derived from it, the preferences file name, banner and notification type codes, session key
 * names, and a few values that start-up code overwrites at run time. All endpoint strings are
 * built by concatenation during class initialisation, so they capture URL_BASE as it stands at
 * that moment. The two static methods each write one value into the PREF_NAME preferences file,
 * which BaseActivity reads back later. Callers only read the fields; ItemRefundActivity, for
 * example, posts to GETIREQUESTSUBMIT and sends the COMMON_KEY session value as the customer id.
 */
package com.dalsarel.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * Server addresses, session keys and shared values of the app.
 * Every URL is built from one base address: the system property "dalsarel.server" when it is set,
 * else this machine (see the stand-in server in stubs/).
 */
public class ConstValue {

    /**
     * Read once when the class loads; System.getProperty returns the second argument when the
     * property is unset. A value supplied through the property must end with a slash, because
     * URL_BASE appends "api/" directly, and a base ending in a port number without one would run
     * the port and "api/" together.
     */
    public static String SERVER_BASE = System.getProperty("dalsarel.server", "http://localhost:8080/");
    /**
     * Assigned once from SERVER_BASE, so later changes to SERVER_BASE do not reach it. Likewise,
     * later changes to URL_BASE do not reach the endpoint constants below, which were concatenated
     * when the class initialised.
     */
    public static String URL_BASE = SERVER_BASE + "api/";

    /**
     * Name of the private preferences file that both setter methods below write to; a reader that
     * opens any other name gets a separate file without these entries.
     */
    public static final String PREF_NAME = "DalsarelPref";
    public static final String APP_NAME = "Dalsarel";
    public static final String COMMON_AuthorizedKey = "DalsarelApp";
    /**
     * Besides being shown as a toast, this exact string is returned by ItemRefundActivity's task
     * when offline, and its onPostExecute matches it with equals to choose the offline message.
     */
    public static final String COMMON_INTERNETMSG = "Please check your internet connection.";
    public static final String ISFROMFARMHOUSE = "1";
    /**
     * Computed when the class loads by appending a folder name to the external storage root, so it
     * reflects the storage path at that moment. Reading any field of this class therefore also
     * runs Environment.getExternalStorageDirectory.
     */
    public static final String DOWNLOAD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Dalsarel";

    // Values the start-up code fills in.
    public static String COMMON_AppVERSIONCODE = "0";
    /**
     * These non-final statics live only as long as the process. Readers see the initial values
     * given here, such as a caching time of 0 and a version code of "0", until the start-up code
     * overwrites them.
     */
    public static String COMMON_AppVERSIONNAME = "";
    public static boolean COMMON_CATEGORYBOX = true;
    public static boolean COMMON_LAUNCHIMAGE = false;
    public static boolean COMMON_TOPBANNER = true;
    public static int COMMON_CACHINGTIME = 0;

    // Banner and notification types (BaseActivity.setClickBanner).
    public static final String PRODUCT_DETAILS_ID_1 = "1";
    /**
     * Type codes are compared as strings, not numbers: WebViewActivity builds "" +
     * WEBVIEW_HTML_ID_13 and matches the incoming "IsFrom" extra with equalsIgnoreCase, so a value
     * such as "13 " or "013" would not match.
     */
    public static final String MY_ORDER_LIST_ID_2 = "2";
    public static final String MY_SUBSCRIPTIONS_ID_3 = "3";
    public static final String FEEDBACK_ID_4 = "4";
    public static final String BLOG_LIST_ID_5 = "5";
    public static final String BLOG_DETAILS_ID_6 = "6";
    public static final String SHARE_ID_7 = "7";
    public static final String PAYMENT_ID_8 = "8";
    public static final String MONTHLY_SPEND_ID_9 = "9";
    public static final String TRANSACTIONS_DETAILS_ID_10 = "10";
    public static final String ABOUT_US_ID_11 = "11";
    /**
     * PdfViewActivity sets this type for both documents and pages. In WebViewActivity any value
     * other than WEBVIEW_HTML_ID_13, including this one or a missing extra, takes the
     * load-by-address branch.
     */
    public static final String WEBVIEW_URL_ID_12 = "12";
    /**
     * With this type the "url" extra carries HTML markup, not an address, and WebViewActivity
     * renders it without checking connectivity.
     */
    public static final String WEBVIEW_HTML_ID_13 = "13";

    // Session keys (CommonClass.getSession / setSession).
    public static final String COMMON_ALLPRODUCTTICKS = "COMMON_ALLPRODUCTTICKS";
    /**
     * Each session key's value spells its own field name, which keeps all keys distinct. A new key
     * must not reuse an existing value, or the two constants would read and write the same session
     * entry.
     */
    public static final String COMMON_BALANCE_AMOUNT = "COMMON_BALANCE_AMOUNT";
    public static final String COMMON_BLOGJSON = "COMMON_BLOGJSON";
    public static final String COMMON_CARTORDERTEXT = "COMMON_CARTORDERTEXT";
    public static final String COMMON_CATEGORY_DISPLAY_MODE = "COMMON_CATEGORY_DISPLAY_MODE";
    public static final String COMMON_CATGJSON = "COMMON_CATGJSON";
    public static final String COMMON_CATGJSON_FARM = "COMMON_CATGJSON_FARM";
    public static final String COMMON_CATGTICKS = "COMMON_CATGTICKS";
    public static final String COMMON_DISCOUNTAMOUNT = "COMMON_DISCOUNTAMOUNT";
    public static final String COMMON_EXISTINGORDERID = "COMMON_EXISTINGORDERID";
    public static final String COMMON_EXISTINGORDERSTATUS = "COMMON_EXISTINGORDERSTATUS";
    public static final String COMMON_FCM_ID = "COMMON_FCM_ID";
    public static final String COMMON_FCM_ID_SERVER = "COMMON_FCM_ID_SERVER";
    /**
     * ItemRefundActivity reads the session value under this key and posts it as CustId, so a
     * refund request carries whatever customer id was stored here.
     */
    public static final String COMMON_KEY = "COMMON_KEY";
    public static final String COMMON_LASTTAB = "COMMON_LASTTAB";
    public static final String COMMON_LIMIT = "COMMON_LIMIT";
    public static final String COMMON_LOADDATA = "COMMON_LOADDATA";
    public static final String COMMON_Langauge = "COMMON_Langauge";
    public static final String COMMON_MOBILEKEY = "COMMON_MOBILEKEY";
    public static final String COMMON_MYFEEDBACK = "COMMON_MYFEEDBACK";
    public static final String COMMON_MYOFFER = "COMMON_MYOFFER";
    public static final String COMMON_MYORDER = "COMMON_MYORDER";
    public static final String COMMON_MYSUBSCRIPTION = "COMMON_MYSUBSCRIPTION";
    public static final String COMMON_MYTRANS = "COMMON_MYTRANS";
    public static final String COMMON_NAME = "COMMON_NAME";
    public static final String COMMON_ORDERSTATUS = "COMMON_ORDERSTATUS";
    public static final String COMMON_OTHER = "COMMON_OTHER";
    public static final String COMMON_PAGETYPE = "COMMON_PAGETYPE";
    public static final String COMMON_PAYMENTID = "COMMON_PAYMENTID";
    public static final String COMMON_PAYMENTKEY = "COMMON_PAYMENTKEY";
    public static final String COMMON_PAYMENTKEYVALUE = "COMMON_PAYMENTKEYVALUE";
    public static final String COMMON_PAYMENTMESSAGE = "COMMON_PAYMENTMESSAGE";
    public static final String COMMON_PAYTMID = "COMMON_PAYTMID";
    public static final String COMMON_PAYTMKEY = "COMMON_PAYTMKEY";
    public static final String COMMON_PAYTMKEYVALUE = "COMMON_PAYTMKEYVALUE";
    public static final String COMMON_PAYTMMESSAGE = "COMMON_PAYTMMESSAGE";
    public static final String COMMON_PHONEPEID = "COMMON_PHONEPEID";
    public static final String COMMON_PHONEPEMESSAGE = "COMMON_PHONEPEMESSAGE";
    public static final String COMMON_PLACEORDER = "COMMON_PLACEORDER";
    public static final String COMMON_SEARCHDATA = "COMMON_SEARCHDATA";
    public static final String COMMON_SEARCHDATA_FARM = "COMMON_SEARCHDATA_FARM";
    public static final String COMMON_SENTLOG = "COMMON_SENTLOG";
    public static final String COMMON_SHIPPINGAMOUNT = "COMMON_SHIPPINGAMOUNT";
    public static final String COMMON_SHOWFEEDBACK = "COMMON_SHOWFEEDBACK";
    public static final String IS_NOTIFICATION = "IS_NOTIFICATION";
    public static final String IS_PRODUCTNOTIFICATION = "IS_PRODUCTNOTIFICATION";
    public static final String LAUNCHIMAGECONTI = "LAUNCHIMAGECONTI";
    public static final String LAUNCHIMAGEURL = "LAUNCHIMAGEURL";

    // Server endpoints.
    public static final String CALLUSDETAIL = URL_BASE + "CALLUSDETAIL";
    /**
     * Every endpoint is URL_BASE followed by the field's own name, character for character. The
     * server path therefore has to match that exact text, and changing a value changes the address
     * the app calls.
     */
    public static final String CANCLEORDERTEXT_URL = URL_BASE + "CANCLEORDERTEXT_URL";
    public static final String CANCLEORDER_URL = URL_BASE + "CANCLEORDER_URL";
    public static final String COUPONCODETEXT = URL_BASE + "COUPONCODETEXT";
    public static final String EDITNAME = URL_BASE + "EDITNAME";
    public static final String FEEDBACK = URL_BASE + "FEEDBACK";
    public static final String FEEDBACKDETAIL = URL_BASE + "FEEDBACKDETAIL";
    public static final String GETADDRESSUPDATE = URL_BASE + "GETADDRESSUPDATE";
    public static final String GETALLHOMENUMBER = URL_BASE + "GETALLHOMENUMBER";
    public static final String GETALLSOCIETY = URL_BASE + "GETALLSOCIETY";
    public static final String GETAPPLODINGDATA = URL_BASE + "GETAPPLODINGDATA";
    public static final String GETBANKDETAILS = URL_BASE + "GETBANKDETAILS";
    public static final String GETBLOGCATEGORY = URL_BASE + "GETBLOGCATEGORY";
    public static final String GETCLOSINGBAL = URL_BASE + "GETCLOSINGBAL";
    public static final String GETCOMMENTSLIST = URL_BASE + "GETCOMMENTSLIST";
    public static final String GETDETAILS = URL_BASE + "GETDETAILS";
    public static final String GETEXISTINGORDER = URL_BASE + "GETEXISTINGORDER";
    public static final String GETFAQ = URL_BASE + "GETFAQ";
    public static final String GETHISTORY = URL_BASE + "GETHISTORY";
    public static final String GETIREQUESTCANCEL = URL_BASE + "GETIREQUESTCANCEL";
    public static final String GETIREQUESTDETAIL = URL_BASE + "GETIREQUESTDETAIL";
    /**
     * ItemRefundActivity posts to this endpoint with six form fields: CustId, OrderId,
     * OrderItemId, ReqType, Reason and Qty. It reads the reply as JSON with a "response" field and
     * an optional "Message".
     */
    public static final String GETIREQUESTSUBMIT = URL_BASE + "GETIREQUESTSUBMIT";
    public static final String GETITEMLIKEDETAIL = URL_BASE + "GETITEMLIKEDETAIL";
    public static final String GETLAUNCHIMAGE = URL_BASE + "GETLAUNCHIMAGE";
    public static final String GETLIKECOUNT = URL_BASE + "GETLIKECOUNT";
    public static final String GETMERGEORDER = URL_BASE + "GETMERGEORDER";
    public static final String GETMYSUBSCRIPTION = URL_BASE + "GETMYSUBSCRIPTION";
    public static final String GETOFFERDETAIL = URL_BASE + "GETOFFERDETAIL";
    public static final String GETORDERDETAILSBYORDERID = URL_BASE + "GETORDERDETAILSBYORDERID";
    public static final String GETPAYMENTTRANSACTION = URL_BASE + "GETPAYMENTTRANSACTION";
    public static final String GETPAYTMTRANSACTION = URL_BASE + "GETPAYTMTRANSACTION";
    public static final String GETPENDINGAMOUNT = URL_BASE + "GETPENDINGAMOUNT";
    public static final String GETPHONEPEPROFILE = URL_BASE + "GETPHONEPEPROFILE";
    public static final String GETPHONEPETRANSACTION = URL_BASE + "GETPHONEPETRANSACTION";
    public static final String GETPOLICYDETAIL = URL_BASE + "GETPOLICYDETAIL";
    public static final String GETPRODUCTS = URL_BASE + "GETPRODUCTS";
    public static final String GETPRODUCTSDETAIL = URL_BASE + "GETPRODUCTSDETAIL";
    public static final String GETPRODUCTTICKS = URL_BASE + "GETPRODUCTTICKS";
    public static final String GETRECIPEDETAIL = URL_BASE + "GETRECIPEDETAIL";
    public static final String GETRECIPELIST = URL_BASE + "GETRECIPELIST";
    public static final String GETRESENDOTP = URL_BASE + "GETRESENDOTP";
    public static final String GETRESENDOTP_NEW = URL_BASE + "GETRESENDOTP_NEW";
    public static final String GETSEARCH = URL_BASE + "GETSEARCH";
    public static final String GETSHIPPING_ORDER_HISTORY = URL_BASE + "GETSHIPPING_ORDER_HISTORY";
    public static final String GETSUBSCRIBEPRODUCT = URL_BASE + "GETSUBSCRIBEPRODUCT";
    public static final String GETSUBSCRIBETIMESLOT = URL_BASE + "GETSUBSCRIBETIMESLOT";
    public static final String GETSUBSCRIPTIONAMOUNT = URL_BASE + "GETSUBSCRIPTIONAMOUNT";
    public static final String GETSUBSCRIPTIONCASEBACK = URL_BASE + "GETSUBSCRIPTIONCASEBACK";
    public static final String GETSUBSCRIPTIONDETAIL = URL_BASE + "GETSUBSCRIPTIONDETAIL";
    public static final String GETSUBSCRIPTIONPAYMENTRESPONCE = URL_BASE + "GETSUBSCRIPTIONPAYMENTRESPONCE";
    public static final String GETSUBSCRIPTIONSTATUSDETAIL = URL_BASE + "GETSUBSCRIPTIONSTATUSDETAIL";
    public static final String GETSUBSCRIPTIONSUMMERYALLOW = URL_BASE + "GETSUBSCRIPTIONSUMMERYALLOW";
    public static final String GETSUBSCRIPTION_CASH_PICKUP = URL_BASE + "GETSUBSCRIPTION_CASH_PICKUP";
    public static final String GETSUBSCRIPTION_DATE = URL_BASE + "GETSUBSCRIPTION_DATE";
    public static final String GETSUBSCRIPTION_ORDER_HISTORY = URL_BASE + "GETSUBSCRIPTION_ORDER_HISTORY";
    public static final String GETTIMESLOT = URL_BASE + "GETTIMESLOT";
    public static final String GETTIMESLOT_EXPRESS = URL_BASE + "GETTIMESLOT_EXPRESS";
    public static final String GETTRANSDETAILS = URL_BASE + "GETTRANSDETAILS";
    public static final String GETTRANSDETAILS_HISTORY = URL_BASE + "GETTRANSDETAILS_HISTORY";
    public static final String GETUPDATEQTYBYORDERID = URL_BASE + "GETUPDATEQTYBYORDERID";
    public static final String GET_APPLY_COUPON_CODE = URL_BASE + "GET_APPLY_COUPON_CODE";
    public static final String GET_CART_FARM = URL_BASE + "GET_CART_FARM";
    public static final String GET_DIRECT_LOGIN = URL_BASE + "GET_DIRECT_LOGIN";
    public static final String GET_FARM_CATEGORY = URL_BASE + "GET_FARM_CATEGORY";
    public static final String GET_FARM_ORDER_PLACE = URL_BASE + "GET_FARM_ORDER_PLACE";
    public static final String GET_FARM_SEARCH = URL_BASE + "GET_FARM_SEARCH";
    public static final String GET_HOME_CATEGORY = URL_BASE + "GET_HOME_CATEGORY";
    public static final String GET_HOME_CATEGORY_FARM = URL_BASE + "GET_HOME_CATEGORY_FARM";
    public static final String GET_NOTIFICATION_LIST_DATA = URL_BASE + "GET_NOTIFICATION_LIST_DATA";
    public static final String GET_NOTIFICATION_READ_DATA = URL_BASE + "GET_NOTIFICATION_READ_DATA";
    public static final String GET_SPEND_HISTORY = URL_BASE + "GET_SPEND_HISTORY";
    public static final String GET_SPEND_MESSGAE = URL_BASE + "GET_SPEND_MESSGAE";
    public static final String GET_UNDO_SUBSCRIPTION_ORDERID = URL_BASE + "GET_UNDO_SUBSCRIPTION_ORDERID";
    public static final String GET_VARIANTS_BYIDS = URL_BASE + "GET_VARIANTS_BYIDS";
    /**
     * Like the others, the path is sent with this field's mixed case exactly as written.
     */
    public static final String GetPaymentInfo = URL_BASE + "GetPaymentInfo";
    public static final String INSERTCOMMENTS = URL_BASE + "INSERTCOMMENTS";
    public static final String MYORDERS = URL_BASE + "MYORDERS";
    public static final String MYORDERSPLACE = URL_BASE + "MYORDERSPLACE";
    public static final String MYPROFILE = URL_BASE + "MYPROFILE";
    public static final String ORDERFEEDBACK = URL_BASE + "ORDERFEEDBACK";
    public static final String REGISTERDEVICE = URL_BASE + "REGISTERDEVICE";
    public static final String REGISTER_URL = URL_BASE + "REGISTER_URL";
    public static final String REMOVEDEVICE = URL_BASE + "REMOVEDEVICE";
    public static final String SENDORDER_URL = URL_BASE + "SENDORDER_URL";
    public static final String SENTLOG = URL_BASE + "SENTLOG";
    public static final String SETCUSTOMERDETAIL = URL_BASE + "SETCUSTOMERDETAIL";
    public static final String SETFEEDBACK = URL_BASE + "SETFEEDBACK";
    public static final String SETOTHERHOUSE = URL_BASE + "SETOTHERHOUSE";
    public static final String SETOTHERSOC = URL_BASE + "SETOTHERSOC";
    public static final String SETTEXT = URL_BASE + "SETTEXT";
    public static final String SHARELINK = URL_BASE + "SHARELINK";
    public static final String SHAREWITHREGISTER = URL_BASE + "SHAREWITHREGISTER";
    public static final String UPDATEDILIVERYTIME = URL_BASE + "UPDATEDILIVERYTIME";
    public static final String UPDATEOPENTIME = URL_BASE + "UPDATEOPENTIME";
    public static final String UPDATEPAYTMDETAIL = URL_BASE + "UPDATEPAYTMDETAIL";
    public static final String UPDATEPHONEPEDETAIL = URL_BASE + "UPDATEPHONEPEDETAIL";
    public static final String UPDATETRANSDETAIL = URL_BASE + "UPDATETRANSDETAIL";
    public static final String VERIFYCOUPONCODE = URL_BASE + "VERIFYCOUPONCODE";
    public static final String VERIFYOTP = URL_BASE + "VERIFYOTP";

    /**
     * Keeps the coupon code that BaseActivity.getCouponCode reads back; "" clears it.
     */
    public static void setCouPonCode(Context context, String couponCode) {
        // Opens the PREF_NAME file in private mode on each call. A null code removes the entry
        // instead of storing text, while "" stores an empty string.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit finishes the write before returning, on the calling thread, and its boolean
        // success result is discarded. The reader must use the same "couponcodesave" key.
        sharedPreferences.edit().putString("couponcodesave", couponCode).commit();
    }

    /**
     * Keeps the unread notification count that BaseActivity.getNotificationCount reads back.
     */
    public static void setNotificationCount(Context context, String count) {
        // Same file as the coupon code, under a different key, so the two values never overwrite
        // each other.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The count is kept as text, so the reader must fetch it with getString under
        // "notificationCountSave"; calling getInt on this key would throw ClassCastException.
        sharedPreferences.edit().putString("notificationCountSave", count).commit();
    }
}
