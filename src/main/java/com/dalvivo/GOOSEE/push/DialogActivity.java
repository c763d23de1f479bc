/*
 * Shows a received push message as an alert while the app is in the foreground. onCreate reads the
 * intent extras into fields, builds the dialog from them, logs event "4010" with the push numbers
 * and posts a PushNumEvent. getParameters must run before showDialog and sendLog because both read
 * those fields. When contentType and contentNum are both non-empty, the dialog offers yes/no: yes
 * opens NewsDetailActivity with the push data and no just closes. Otherwise a single OK lowers the
 * stored badge count, updates the push status and posts another PushNumEvent. Every button
 * finishes the activity, and onDestroy dismisses a dialog that is still showing.
 */
package com.dalvivo.GOOSEE.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.bean.PushNumEvent;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DialogActivity extends BaseActivity {

    private static final String TAG = DialogActivity.class.getSimpleName();
    /**
     * Kept in a field so onDestroy can dismiss it.
     */
    private AlertDialog dialog;
    private String message;
    private String contentType;
    private String contentNum;
    private String projectId;
    private String pushNum;
    private String projectShopNum;
    private String memberMail;
    private String memberPwd;
    private String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);
        getParameters();
        showDialog();
        sendLog();
        // Posted to the default EventBus every time a push dialog is shown. The OK path posts
        // another one after it changes the badge count.
        EventBus.getDefault().post(new PushNumEvent());
    }

    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<>();
        elseInfo.put("previous", "Push");
        elseInfo.put("pushNum", pushNum);
        elseInfo.put("projectShopNum", projectShopNum);
        // pushNum and projectShopNum are null when the intent lacks those extras; HashMap accepts
        // null values.
        SendLogUtil.sendLog(this, "4010", elseInfo);
    }

    private void getParameters() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        contentType = intent.getStringExtra("contentType");
        contentNum = intent.getStringExtra("contentNum");
        projectShopNum = intent.getStringExtra("projectShopNum");
        pushNum = intent.getStringExtra("pushNum");
        projectId = intent.getStringExtra("projectId");
        // The key is lowercase "shopname", matching what GCMIntentService.showPushDialog puts.
        shopName = intent.getStringExtra("shopname");
        LogUtil.i(TAG, "message : " + message + " ;contentType : " + contentType + " ;contentNum : " + contentNum);
    }

    DialogInterface.OnClickListener noContentListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the stored count with 0 as default and writes it back one lower: 3 becomes 2,
            // and 0 becomes -1, since there is no lower bound.
            int badgeNum = (Integer) SPUtil.get(DialogActivity.this, "PushBadgerNum", 0);
            SPUtil.put(DialogActivity.this, "PushBadgerNum", (badgeNum - 1));
            // Passes pushNum and projectShopNum to PushStatus.updateStatus. Only the OK path of a
            // push without content does this.
            PushStatus pushStatus = new PushStatus(DialogActivity.this, pushNum, projectShopNum);
            pushStatus.updateStatus();
            EventBus.getDefault().post(new PushNumEvent());
            dialog.dismiss();
            finish();
        }
    };

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);
        // The shop name is used as the title only for the "combination" app type; other types show
        // the message alone.
        if (appType.equals("combination")) {
            builder.setTitle(shopName);
        }
        // Both values must be non-empty to offer content. This is the same test
        // GCMIntentService.sendNotification uses to choose between NewsDetailActivity and
        // SplashActivity.
        if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(contentNum)) {
            builder.setPositiveButton(R.string.push_dialog_yes, contentPositiveListener);
            builder.setNegativeButton(R.string.push_dialog_no, contentNegativeListener);
        } else {
            builder.setPositiveButton(R.string.dialog_ok, noContentListener);
        }

        dialog = builder.create();
        // Neither an outside tap nor the back key closes the dialog, so the activity ends only
        // through one of the buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    DialogInterface.OnClickListener contentPositiveListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(DialogActivity.this, NewsDetailActivity.class);
            intent.putExtra("contentType", contentType);
            // Same extras that GCMIntentService.sendNotification puts, so the detail screen
            // receives the same data from the dialog and from a notification.
            intent.putExtra("push_status", true);
            intent.putExtra("contentNum", contentNum);
            intent.putExtra("projectShopNum", projectShopNum);
            intent.putExtra("projectId", projectId);
            intent.putExtra("pushNum", pushNum);
            intent.putExtra("INTENT_FROM_PREVIOUS", "Push");
            LogUtil.i(
                    TAG,
                    "projectId :" + projectId + "memberMail :" + memberMail + "projectShopNum: " + projectShopNum
                            + "pushNum :" + pushNum);
            startActivity(intent);
            // Finished after the start so going back from the detail screen does not show this
            // dialog again.
            finish();
        }
    };

    DialogInterface.OnClickListener contentNegativeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // No only closes. The badge count and push status are left as they are.
            finish();
        }
    };

    private void dismissDialog() {
        // Checks isShowing so there is no second dismiss when a button has already closed the
        // dialog.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
