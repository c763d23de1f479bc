/*
 * Handles intents from GCMBroadcastReceiver on the IntentService worker thread, one at a time. For
 * a data message it waits 3 seconds, parses the extras into fields and drops the push if its
 * pushNum repeats the last one handled. Otherwise it starts DialogActivity when the app is in the
 * foreground, or posts a system notification. The instance fields are refilled by parsePushData
 * before each use, while lastPushNum is static and carries over between intents for as long as the
 * process lives. Every intent ends with completeWakefulIntent, whatever its type.
 */
package com.dalvivo.GOOSEE.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import java.util.UUID;

public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();
    private static final String PUSH_CHANNEL = "push";
    /**
     * 0 means no numbered push has been handled yet; the repeat check ignores that value.
     */
    private static int lastPushNum;
    private String pushNum;
    private String message;
    private String shopName;
    private String contentNum;
    private String contentType;
    private String projectShopNum;
    private String projectId;
    private String memberMail;
    private String memberPwd;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with no extras or no message type is skipped, but it still reaches
        // completeWakefulIntent below.
        if (!extras.isEmpty() && !TextUtils.isEmpty(messageType)) {
            switch (messageType) {
            case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                LogUtil.e(TAG, "Send error: " + extras.toString());
                break;

            case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                LogUtil.e(TAG, "Deleted messages on server: " + extras.toString());
                break;

            case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                LogUtil.i(TAG, "Received: " + extras.toString());

                try {
                    // Blocks the worker thread for 3 seconds before handling, so later intents
                    // wait in the queue for that time.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendPushMessage(extras);
                break;
            default:
                break;
            }
        }
        // Reached on every path, including errors, deletions and unknown types, so each received
        // intent is completed exactly once.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendPushMessage(Bundle extras) {
        parsePushData(extras);
        LogUtil.i(TAG, "pushNum: " + pushNum + "lastPushNum :" + lastPushNum);
        // Skip a push that repeats the last one handled
        if (!TextUtils.isEmpty(pushNum) && pushNumber() == lastPushNum && lastPushNum != 0) {
            return;
        }
        // In the foreground the push appears as an in-app dialog; otherwise it becomes a system
        // notification.
        boolean isAppRunning = AppUtil.isOnForeground(this);
        if (isAppRunning) {
            showPushDialog();
        } else {
            sendNotification();
        }
        // Also set when pushNum is absent or not numeric. That stores 0, which turns off the
        // repeat check for the next push.
        lastPushNum = pushNumber();
    }

    /** pushNum as a number; 0 when it is absent ("null") or not numeric, which no repeat check matches. */
    private int pushNumber() {
        try {
            return Integer.parseInt(pushNum);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parsePushData(Bundle extras) {
        // contentNum and projectShopNum default to "". The values read through
        // String.valueOf(extras.get(...)) become the text "null" when absent, which counts as
        // non-empty.
        contentNum = extras.getString("contentNum", "");
        contentType = String.valueOf(extras.get("contentType"));
        pushNum = String.valueOf(extras.get("pushNum"));
        message = String.valueOf(extras.get("message"));
        projectShopNum = extras.getString("projectShopNum", "");
        projectId = String.valueOf(extras.get("projectId"));
        Object shopNameExtra = extras.get("shopName");
        // shopName stays null when the extra is absent, so the next check swaps in the app name.
        shopName = shopNameExtra == null ? null : String.valueOf(shopNameExtra);
        if (TextUtils.isEmpty(shopName)) {
            shopName = getString(R.string.app_name);
        }
        // notRead is stored as the badge count; it is "0" when absent. DialogActivity later lowers
        // this same "PushBadgerNum" value.
        SPUtil.put(this, "PushBadgerNum", Integer.parseInt(extras.getString("notRead", "0")));
    }

    private void showPushDialog() {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentNum", contentNum);
        intent.putExtra("projectShopNum", projectShopNum);
        intent.putExtra("pushNum", pushNum);
        intent.putExtra("projectId", projectId);
        intent.putExtra("shopname", shopName);
        intent.putExtra("memberMail", memberMail);
        intent.putExtra("memberPwd", memberPwd);
        // NEW_TASK is needed because the activity is started from a Service, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void sendNotification() {
        Intent intent;
        if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(contentNum)) {
            intent = new Intent(this, NewsDetailActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        // These extras match the ones DialogActivity.contentPositiveListener puts, so either path
        // opens NewsDetailActivity with the same data.
        intent.putExtra("push_status", true);
        intent.putExtra("contentType", contentType);
        intent.putExtra("contentNum", contentNum);
        intent.putExtra("pushNum", pushNum);
        intent.putExtra("message", message);
        intent.putExtra("projectShopNum", projectShopNum);
        intent.putExtra("projectId", projectId);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Push");
        LogUtil.i(TAG, "{projectId :" + projectId + ",projectShopNum: " + projectShopNum + ",pushNum :" + pushNum
                + "}");
        settingNotification(intent);
    }

    private void settingNotification(Intent intent) {
        if (TextUtils.equals(getString(R.string.appType), "combination")) {
            // For "combination", app name "A" and shop "B" give the title "【A】 B". This changes
            // the field, but parsePushData sets it again for the next push.
            shopName = "【" + getString(R.string.app_name) + "】 " + shopName;
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Since Android 8 a notification shows only in a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with an existing id does not add a second channel, so this
            // can run for every notification.
            mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A random request code gives each notification its own PendingIntent. With a fixed code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications. Since Android 12 the
        // PendingIntent must say it is immutable.
        PendingIntent contentIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(shopName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setContentIntent(contentIntent);
        // The notification id is pushNumber(), so a later push with the same number replaces the
        // earlier notification, and all pushes without a numeric pushNum share id 0 and replace
        // each other.
        mNotificationManager.notify(pushNumber(), mBuilder.build());
    }

}
