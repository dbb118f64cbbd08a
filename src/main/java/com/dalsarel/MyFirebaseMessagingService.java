/*
 * Handles incoming push messages. onMessageReceived first checks that a message is meant for the
 * signed-in mobile number. It then records parts of the message in the CommonClass session and
 * either runs a command chosen by its type code or shows a notification. Text notifications are
 * built at once by sendNotification on the calling thread. Picture notifications go through
 * sendNotification1, which starts a MyTaskGetImage on the main thread to fetch the image and post
 * the notification. The payload reaches these steps through static fields, and cn, set at the
 * start of each onMessageReceived, is the Context the static task relies on.
 */
package com.dalsarel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.OrderFeedbackNotificationActivity;
import com.dalsarel.util.CommonClass;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * Receives FCM messages, saves parts of their data payload in the CommonClass session, and then
 * either runs a command or posts a notification. The static fields pass the latest message's
 * values from onMessageReceived to sendNotification and MyTaskGetImage, so each new message
 * overwrites them; a MyTaskGetImage copies them when it is made.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Log tag for the Log.e call and some writelog calls.
     */
    private static final String tag = "MyFirebaseMsgService";
    static String msg = "";
    static String type = "";
    static String Header = "";
    static String category = "";
    static String productid = "";
    static String notificaitonImgUrl = "";
    /**
     * Holds 0 until a message sets it; it is passed to updateNotificationDeliverTime and stored in
     * IS_NOTIFICATION.
     */
    static String notificationId = "0";
    /**
     * Set to this service at the start of each onMessageReceived; the static task and every
     * writelog call use it as their Context.
     */
    static Context cn;
    // Notification
    private static String CHANNEL_ID = "General_channel_id";
    /**
     * The three builders all use this channel, so on Android 8 and later every notification posted
     * here shares one channel.
     */
    private static String CHANNEL_NAME = "General";
    private static String CHANNEL_DESCRIPTION = "General Notification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // cn is assigned inside this call's argument, so the static Context points at this
            // service before anything below runs.
            CommonClass.writelog("MessagingService", "onMessageReceived() 41 Call.", cn = MyFirebaseMessagingService.this);
            Log.e(tag, "From: " + remoteMessage.getFrom());

            CommonClass.writelog("MyFirebaseMsgService",
                    "onMessageReceived()::58::Notification::DATA::" + remoteMessage.getData().toString(), cn);
            String Collepskey = remoteMessage.getCollapseKey();
            CommonClass common1 = new CommonClass(getApplication());
            // Messages with the collapse key "com.dalsarel" go to the else branch, which reads
            // the body from the notification part. All other messages are read only from the data
            // map.
            if (!Collepskey.equals("com.dalsarel")) {
                msg = (String) remoteMessage.getData().get("message");
                notificationId = (String) remoteMessage.getData().get("notificationId");
                Header = (String) remoteMessage.getData().get("header");
                type = (String) remoteMessage.getData().get("type");
                category = (String) remoteMessage.getData().get("category");
                productid = (String) remoteMessage.getData().get("productId");
                // A message without a mobile key takes the session's own number, so it passes the
                // check below whenever the session holds one. A key that is present but different
                // marks the message as meant for another account.
                String mobile = "";
                if (remoteMessage.getData().containsKey("mobile")) {
                    mobile = (String) remoteMessage.getData().get("mobile");
                } else {
                    mobile = common1.getSession(ConstValue.COMMON_MOBILEKEY);
                }
                notificaitonImgUrl = (String) remoteMessage.getData().get("imgurl");
                String usermob = common1.getSession(ConstValue.COMMON_MOBILEKEY);
                // Only a message for the signed-in number is processed. For example, a message for
                // number A while the session holds A is handled, while a message for B goes to the
                // next branch.
                if (mobile != null && mobile.equals(usermob)) {
                    //set Deliver time in local
                    CommonClass.updateNotificationDeliverTime(notificationId, getApplicationContext());

                    // Launch image notification
                    if (type.equalsIgnoreCase("16")) {
                        // Type 16 stores its message text as the launch image URL and its header
                        // in LAUNCHIMAGECONTI. Any other type processed here clears both, so the
                        // latest processed message decides the launch image.
                        common1.setSession(ConstValue.LAUNCHIMAGEURL, msg);
                        common1.setSession(ConstValue.LAUNCHIMAGECONTI, Header);
                    } else {
                        common1.setSession(ConstValue.LAUNCHIMAGEURL, "");
                        common1.setSession(ConstValue.LAUNCHIMAGECONTI, "");
                    }
                    // Command types 1001 to 1009 and types 1, 8, 9 and 10 are kept out of
                    // IS_NOTIFICATION. Other types store four fields joined by @@##. For example,
                    // msg Hi, type 5, an empty image URL and id 7 give Hi@@##5@@##@@##7. A null
                    // field is written as the text null.
                    if (!type.equals("1001") && !type.equals("1002") && !type.equals("1003") && !type.equals("1004") && !type.equals("1005") && !type.equals("1006") && !type.equals("1007") && !type.equals("1008") && !type.equals("1009") && !type.equals("1") && !type.equals("8") && !type.equals("9") && !type.equals("10"))
                        common1.setSession(ConstValue.IS_NOTIFICATION, msg + "@@##" + type + "@@##" + notificaitonImgUrl + "@@##" + notificationId);

                    // Types 14 and 15 also save the category and product id as one string, e.g.
                    // 3@@##42.
                    if (type.equals("14") || type.equals("15")) {
                        common1.setSession(ConstValue.IS_PRODUCTNOTIFICATION, category + "@@##" + productid);
                    }

                    // Types 1001 to 1009 run a command and post nothing. At the end of this chain,
                    // types 2, 10, 12 and 15 go to sendNotification1 and all other types go to
                    // sendNotification.
                    if (type.equals("1001")) {
                        common1.setSession(ConstValue.COMMON_SENTLOG, "1");

                        CommonClass.writelog("MessagingService", "onMessageReceived() 105 SendLog()", cn);
                        // The AsyncTask is started from a Runnable posted to the main looper,
                        // because onMessageReceived runs off the main thread. The Runnable reads
                        // the static msg when it runs, not when it is posted.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonClass common = new CommonClass(getApplication());
                                String myfbkey = common.getSession(ConstValue.COMMON_FCM_ID);
                                // Fields are joined by ||||: session mobile, FCM id, then device,
                                // model, product, SDK and release from Build.
                                String DeviceDetails = "Details: Mobile:" + common.getSession(ConstValue.COMMON_MOBILEKEY) + "||||" + common.getSession(ConstValue.COMMON_FCM_ID) + "||||" + Build.DEVICE + "||||" + Build.MODEL + "||||" + Build.PRODUCT + "||||" + Build.VERSION.SDK + "||||" + Build.VERSION.RELEASE;
                                CommonClass.MyTaskSendLog SendLog = new CommonClass.MyTaskSendLog();
                                // The task receives the context, the device details, the session
                                // FCM id and the message text, in that order.
                                SendLog.execute(getApplicationContext(), DeviceDetails, myfbkey, msg);
                            }
                        });

                    } else if (type.equals("1002")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 94 ClearAllData()", cn);
                        try {
                            // Types 1002 to 1007 each call CleanLocalProductJson with their own
                            // mode: 1002 uses 2, 1003 uses 0, 1004 uses 3, 1005 uses 4, 1006 uses
                            // 5 and 1007 uses 6. Each call has its own try, so a failure is logged
                            // and the last-tab update below still runs.
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(2, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 105 ClearAllData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1003")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 104 Clean Product Ticks.", cn);
                        try {
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(0, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 113 ClearTicksData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1004")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 120 Clean Category JSON with ticks.", cn);
                        try {
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(3, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 126 ClearTicksData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1005")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 137 Clear Loading Data Json.", cn);
                        try {
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(4, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 142 ClearTicksData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1006")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 145 Clear Minimum Order Amount Details.", cn);
                        try {
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(5, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 150 ClearTicksData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1007")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 153 Clear MyOrder Details Json.", cn);
                        try {
                            new CommonClass(MyFirebaseMessagingService.this).CleanLocalProductJson(6, MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 158 ClearTicksData() Ex:" + ex.getMessage(), cn);
                        }
                    } else if (type.equals("1008")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 163 ClearTransactionDetails().", cn);
                        try {
                            // Type 1008 has its own try, so a failure in ClearTransactionDetails
                            // doesn't skip the last-tab update below.
                            CommonClass common = new CommonClass(MyFirebaseMessagingService.this);
                            common.ClearTransactionDetails(MyFirebaseMessagingService.this);
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 168 ClearTransactionDetails(). Ex:" + ex.getMessage(), cn);
                        }
                    }else if (type.equals("1009")) {
                        CommonClass.writelog("MessagingService", "onMessageReceived() 170 App Open Automatically().", cn);
                        try {
                            // Type 1009 asks runApp to open the app, passing a fixed name string.
                            CommonClass common = new CommonClass(MyFirebaseMessagingService.this);
                            common.runApp("Taaza Food");
                        } catch (Exception ex) {
                            CommonClass.writelog("MessagingService", "onMessageReceived() 175  App Open Automatically().. Ex:" + ex.getMessage(), cn);
                        }
                    }
                    else if (!type.equals("2") && !type.equals("10") && !type.equals("12") && !type.equals("15"))
                        sendNotification(msg, Header, type);
                    else
                        sendNotification1(msg, Header);
                    // The last tab follows the category of every message processed in this branch,
                    // command types included, unless the category is null, empty or 0.
                    if (category != null && !category.equals("") && !category.equals("0"))
                        common1.setSession(ConstValue.COMMON_LASTTAB, category);
                } else if (mobile != null) {
                    CommonClass.writelog(tag, "Notification UserMobile:" + usermob + "  Notification MobileNo:" + mobile + " Header:" + Header, cn);
                    // A message addressed to another number is not shown. That number is passed to
                    // removeAccountFromFcm instead.
                    CommonClass.removeAccountFromFcm(getApplicationContext(), mobile);
                } else {
                    // Reached when neither the message nor the session gives a number; only a log
                    // line is written.
                    CommonClass.writelog(tag, "Notification UserMobile:" + usermob + "  Notification MobileNo:Null Header:" + Header, cn);
                }
            } else {
                // This branch skips the mobile check and every session update, so notificationId,
                // category and productid keep the previous message's values. If the message has no
                // notification part, getNotification() returns null and the outer catch logs the
                // resulting exception.
                CommonClass.writelog("MessagingService", "onMessageReceived() 77 From:" + remoteMessage.getFrom() + " Message:" + remoteMessage.getNotification().getBody(), cn);
                // In this branch the image URL comes from the url key, not imgurl.
                notificaitonImgUrl = (String) remoteMessage.getData().get("url");
                type = (String) remoteMessage.getData().get("type");
                Header = (String) remoteMessage.getData().get("header");
                msg = remoteMessage.getNotification().getBody();
                // Text types are shown with a fixed title and type 0, so they open LoginActivity.
                // The picture types use the header from the data map.
                if (!type.equals("2") && !type.equals("10") && !type.equals("12") && !type.equals("15"))
                    sendNotification(remoteMessage.getNotification().getBody(), "Taaza Food", "0");
                else
                    sendNotification1(msg, Header);
            }
        } catch (Exception ex) {
            CommonClass.writelog("MessagingService", "onMessageReceived() 83 Ex:" + ex.getMessage(), cn);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param disMsg FCM message body received.
     */
    private void sendNotification(String disMsg, String Header, String Type) {

        try {
            CommonClass comm = new CommonClass(MyFirebaseMessagingService.this);
            CommonClass.writelog("MessagingService", "sendNotification() 60 Call. \n MessageBody:" + disMsg + " Header:" + Header + " Type:" + Type, cn);
            // LoginActivity is the default target. Only types 1 and 8 change it, so type 9, type
            // 16 and every other type open it too.
            Intent intent = new Intent(this, LoginActivity.class);
            if (Type.equals("0")) {
                intent = new Intent(this, LoginActivity.class);
            } else if (Type.equals("1")) {
                // For type 1 with a non-empty body, the whole body goes to OrderFeedbackStore, and
                // the fourth @#-separated part becomes the static msg shown. For example,
                // a@#b@#c@#Thanks shows Thanks. A body with fewer than four parts throws, and the
                // catch leaves no notification.
                if (!disMsg.equals("")) {
                    intent = new Intent(this, OrderFeedbackNotificationActivity.class);
                    comm.OrderFeedbackStore(disMsg);
                    String[] MsgaButton = disMsg.split("@#");
                    msg = MsgaButton[3];
                }
            } else if (Type.equals("8")) {
                // Type 8 builds its own notification, whose tap opens a fixed app store page. It
                // returns before the common path below and carries no IsNotification extra.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalsarel"));
                Random rnd = new Random();
                // A random value from 0 to 999998 serves as both the PendingIntent request code
                // and the notification id, so a new message usually gets its own notification
                // rather than replacing an earlier one.
                int randnoint = rnd.nextInt(999999);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, randnoint, browserIntent, PendingIntent.FLAG_ONE_SHOT);

                // Lollipop and later use the drawable form of the icon and older releases the
                // mipmap form. The chosen icon is decoded to become the large icon.
                int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification : R.mipmap.notification;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8 a notification needs a channel. Creating a channel whose id
                    // already exists updates only its name and description, so the importance,
                    // lights and vibration set here take effect only on first creation. On those
                    // releases the channel's settings also replace the builder's lights, sound and
                    // vibration.
                    NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    adminChannel.setDescription(CHANNEL_DESCRIPTION);
                    adminChannel.enableLights(true);
                    adminChannel.setLightColor(Color.RED);
                    adminChannel.setShowBadge(true);
                    adminChannel.enableVibration(true);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(adminChannel);
                    }
                }
                Bitmap large_icon1 = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), icon);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setLargeIcon(large_icon1)
                        .setContentTitle(Header)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentIntent(pendingIntent);
                // The return keeps the common path below from posting a second notification for
                // type 8.
                notificationManager.notify(randnoint, notificationBuilder.build());
                return;
            }
            // Every notification on this common path carries IsNotification set to 1.
            intent.putExtra("IsNotification", "1");
            Random rnd = new Random();
            int randnoint = rnd.nextInt(999999);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, randnoint, intent, PendingIntent.FLAG_ONE_SHOT);
            // Vibration pattern: wait 500 ms, then vibrate for 1000 ms.
            long[] v = {500, 1000};

            int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification : R.mipmap.notification;
            Bitmap large_icon1 = BitmapFactory.decodeResource(MyFirebaseMessagingService.this.getResources(), icon);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Same channel setup as for type 8; repeating it is harmless once the channel
                // exists.
                NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                adminChannel.setDescription(CHANNEL_DESCRIPTION);
                adminChannel.enableLights(true);
                adminChannel.setLightColor(Color.RED);
                adminChannel.setShowBadge(true);
                adminChannel.enableVibration(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(adminChannel);
                }
            }

            // The text shown is the static msg. It equals disMsg on entry from both calls in
            // onMessageReceived, except where type 1 replaced it above. Unlike the type 8 path and
            // the picture task, sound comes from DEFAULT_SOUND and the vibration pattern v is set
            // here.
            notificationManager.notify(randnoint, new NotificationCompat.Builder(this, CHANNEL_ID).setLargeIcon(large_icon1).setContentTitle(Header).setSmallIcon(R.drawable.ic_stat_logo).setContentText(msg).setAutoCancel(true).setLights(Color.GREEN, 1000, 1000).setVibrate(v).setDefaults(NotificationCompat.DEFAULT_SOUND).setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentIntent(pendingIntent).build());

        } catch (Exception ex) {
            CommonClass.writelog("MessagingService", "sendNotification() 83 Ex:" + ex.getMessage(), cn);
        }

    }

    /**
     * Header and body are used only in the log. The task below copies its values from the static
     * fields when it is constructed, still on the calling thread.
     */
    private void sendNotification1(String disMsg, String Header) {
        try {
            CommonClass.writelog("MessagingService", "sendNotification1() 190 Call. \n MessageBody:" + disMsg + " Header:" + Header + " Type:" + type, cn);
            final MyTaskGetImage task = new MyTaskGetImage();
            // execute is posted to the main looper because an AsyncTask must be started from the
            // main thread; the download itself still runs in the background.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                }
            });
        } catch (Exception ex) {
            CommonClass.writelog("MessagingService", "sendNotification1() 195 Ex:" + ex.getMessage(), cn);
        }

    }

    /**
     * Downloads the optional picture in doInBackground, off the main thread. onPostExecute then
     * builds and posts the notification on the main thread. Being static, the task copies the outer
     * static fields when it is made and uses cn as its Context.
     */
    public static class MyTaskGetImage extends AsyncTask<Object, String, String> {
        // This message's values, copied when the task is made, so that a message arriving before
        // the notification is built cannot change them.
        String msg = MyFirebaseMessagingService.msg, type = MyFirebaseMessagingService.type,
                Header = MyFirebaseMessagingService.Header, notificaitonImgUrl = MyFirebaseMessagingService.notificaitonImgUrl;
        /**
         * Filled by doInBackground and read by onPostExecute; null means a text-only notification.
         */
        Bitmap img;

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Cleared first, so a missing URL, a failed connection or an undecodable stream
                // leaves no picture rather than one from an earlier message.
                img = null;
                if (notificaitonImgUrl != null && !notificaitonImgUrl.equals("")) {
                    URL url = new URL(notificaitonImgUrl);
                    // The finally block closes the stream even when decoding throws. decodeStream
                    // returns null for data it can't decode, which leaves the notification
                    // text-only.
                    InputStream in = url.openConnection().getInputStream();
                    try {
                        img = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog("MessagingService", "doInBackground() 254 Ex:" + ex.getMessage(), cn);
            }
            // The result is only passed on to super.onPostExecute.
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                CommonClass comm = new CommonClass(cn);
                Intent intent = new Intent(cn, LoginActivity.class);
                // The target is chosen as in sendNotification. The difference is that type 1 keeps
                // the first three parts in COMMON_SHOWFEEDBACK instead of calling
                // OrderFeedbackStore.
                if (type.equals("0")) {
                    intent = new Intent(cn, LoginActivity.class);
                } else if (type.equals("1")) {
                    if (!msg.equals("")) {
                        intent = new Intent(cn, OrderFeedbackNotificationActivity.class);
                        // For example, a@#b@#c@#Thanks saves a@#b@#c and shows Thanks. Fewer than
                        // four parts throws, and the catch leaves no notification. Only this
                        // task's own copy of msg changes.
                        String[] MsgaButton = msg.split("@#");
                        comm.setSession(ConstValue.COMMON_SHOWFEEDBACK, MsgaButton[0] + "@#" + MsgaButton[1] + "@#" + MsgaButton[2]);
                        msg = MsgaButton[3];
                    }
                }
                intent.putExtra("IsNotification", "1");
                Random rnd = new Random();
                int randnoint = rnd.nextInt(999999);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The intent, PendingIntent and manager all use cn, so onMessageReceived must have
                // set it before this runs.
                PendingIntent pendingIntent = PendingIntent.getActivity(cn, randnoint, intent, PendingIntent.FLAG_ONE_SHOT);

                int icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification : R.mipmap.notification;
                Bitmap large_icon1 = BitmapFactory.decodeResource(cn.getResources(), icon);
                NotificationManager notificationManager = (NotificationManager) cn.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Same channel setup as in sendNotification, made through cn.
                    NotificationChannel adminChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    adminChannel.setDescription(CHANNEL_DESCRIPTION);
                    adminChannel.enableLights(true);
                    adminChannel.setLightColor(Color.RED);
                    adminChannel.setShowBadge(true);
                    adminChannel.enableVibration(true);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(adminChannel);
                    }
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(cn, CHANNEL_ID)
                        .setLargeIcon(large_icon1)
                        .setContentTitle(Header)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setLights(Color.GREEN, 1000, 1000)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentIntent(pendingIntent);

                // With a picture, BigPictureStyle replaces the BigTextStyle set above, and msg
                // becomes the summary line under the picture.
                if (img != null) {
                    NotificationCompat.BigPictureStyle sty = new NotificationCompat.BigPictureStyle().bigPicture(img);
                    sty.setSummaryText(msg);
                    notificationBuilder.setStyle(sty);
                }
                // Posted under the same random value used as the PendingIntent request code, as on
                // the other paths.
                notificationManager.notify(randnoint, notificationBuilder.build());
                super.onPostExecute(result);
            } catch (Exception ex) {
                CommonClass.writelog("MessagingService", "onPostExecute() 277 Ex:" + ex.getMessage(), cn);
            }
        }

    }


}
