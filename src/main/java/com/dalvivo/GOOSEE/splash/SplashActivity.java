/*
 * Shows the splash screen and decides which screen comes next. onCreate sets the background and
 * entrance animation, clears saved search keys on summary builds, and updates push status when
 * launched from a notification. It then makes sure a GCM registration id exists: a stored id is
 * reused only if it was saved under the current version code, otherwise up to three registration
 * attempts run in the background. Next it starts a shop login or a tab-bar request, chosen by app
 * type. Each completion callback calls intentOtherActivity, which uses the handler to keep the
 * splash up for at least two seconds from startTime before opening the top screen or the shop
 * list.
 */
package com.dalvivo.GOOSEE.splash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.push.PushStatus;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private long startTime;
    private GoogleCloudMessaging gcm;
    private String regid;
    private ShopLoginRequest shopLoginRequest;
    private TableBarRequest tableBarRequest;

    /**
     * Message 1 is the delayed signal posted by intentOtherActivity. When it arrives the elapsed
     * time is normally past 2000 ms, so that second call launches the next screen. If it lands at
     * exactly 2000 ms, the check posts again with zero delay.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1)
                intentOtherActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        setBackground();
        // Taken before any request starts, so the two-second minimum counts from when the screen
        // was created and not from when a request returns.
        startTime = System.currentTimeMillis();
        setAnimation();
        setAppInfo();
        //初始化 相关app数据
        initAppData();

        //更新push显示状态
        updatePushStatus();
        //--------google Push Notification------
        //Google Play Services check
        if(checkPlayServices()){
            //GCM
            gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);

            // An empty result means either that no id was ever stored or that it was stored under
            // a different version code; both cases trigger a fresh registration.
            regid = getRegistrationId(SplashActivity.this);

            if(regid.isEmpty()){
                registerInBackground();
            }
        }else {
            LogUtil.e(TAG, "No valid Google Play Services APK found.");
        }
        // Navigation starts here whether or not registration has finished; the background
        // registration never delays the next screen.
        getMenuinfo();
        //GET HASH KEY
        getHashKey();
    }

    private void setAppInfo() {
        TextView appinfoTV = (TextView) findViewById(R.id.tv_appinfo);
        // Only the matching branch shows a one-letter environment mark above the version code; the
        // last branch leaves the label blank.
        if (TextUtils.equals("aws", "stage")) {
            appinfoTV.setText("S\n" + AppUtil.getVersionCode(this));
        } else if (TextUtils.equals("aws", "dev")) {
            appinfoTV.setText("D\n" + AppUtil.getVersionCode(this));
        } else {
            appinfoTV.setText("");
        }
    }

    private void setAnimation() {
        ImageView gooseeView = (ImageView) findViewById(R.id.calico);
        // The image starts half its own height below its final position and slides up while fading
        // in. For a 200 px tall image that means a 100 px rise over 2000 ms. Passing true to
        // AnimationSet makes both animations share one interpolator.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(2000);
        translate.setDuration(2000);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        gooseeView.setAnimation(animationSet);
    }

    private void getMenuinfo() {
        // A combination app with no project id skips every request and goes straight to
        // navigation, which then opens the shop list. Any app type other than combination goes
        // through the tab-bar request.
        if (TextUtils.isEmpty(projectId) && TextUtils.equals(appType, "combination")) {
            intentOtherActivity();
        } else if (TextUtils.equals(appType, "combination")){
            goGoosee();
        } else {
            goMyappli();
        }
    }

    private void goGoosee() {
        // 初始化请求Request
        shopLoginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onServerReturnHtml(String html) {
                intentOtherActivity();
            }

            @Override
            public void onShopLoginFailed(JSONObject jsonObject) {
                intentOtherActivity();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                intentOtherActivity();
            }
        };

        // 请求登陆Request
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    private void goMyappli() {
        tableBarRequest = new TableBarRequest(this, projectShopNum, projectId, memberMail, memberPwd, appType);
        // As with the login, success and both failure callbacks continue to the next screen, so a
        // failed tab-bar request never leaves the user on the splash.
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed() {
                intentOtherActivity();
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String responseString) {
                intentOtherActivity();
            }
        };
        tableBarRequest.requestTableBar();
    }

    private void setBackground() {
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.root_layout);
        // A boolean resource chooses between a plain color and the splash image, so each build can
        // pick one without changing code.
        if (getResources().getBoolean(R.bool.use_splash_color)) {
            rootlayout.setBackgroundResource(R.color.splash_background);
        } else {
            rootlayout.setBackgroundResource(R.drawable.splash);
        }
    }

    private void updatePushStatus() {
        Intent intent = getIntent();
        boolean pushStatus = intent.getBooleanExtra("push_status", false);
        // Only launches that carry push_status true update a push record. Each such launch lowers
        // the stored PushBadgerNum by one, so 3 becomes 2.
        if (pushStatus) {
            String pushNum = intent.getStringExtra("pushNum");
            String shopNum = intent.getStringExtra("projectShopNum");

            PushStatus status = new PushStatus(this, pushNum, shopNum);
            status.updateStatus();
            SPUtil.put(this, "PushBadgerNum", ((int) SPUtil.get(this, "PushBadgerNum", 0) - 1));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app-event activation here is paired with the deactivation in onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    private void intentOtherActivity() {
        // If the request finishes 1200 ms after startTime, the handler is told to retry after 800
        // ms. Any request that finishes later than 2000 ms navigates at once.
        long runingTime = System.currentTimeMillis() - startTime;
        if (runingTime <= 2000) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 2000 - runingTime);
        } else {
            Intent intent = null;
            if (appType.equals("combination")) {
                ((AppApplication) getApplication()).loginAppType = "1030";
                // A stored project id goes straight to the top screen; an empty one sends the user
                // to the shop list to choose a shop.
                if (!projectId.equals("")) {
                    intent = new Intent(SplashActivity.this, TopActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, ShopListActivity.class);
                }
            } else if (appType.equals("custom")) {
                ((AppApplication) getApplication()).loginAppType = "1030";
                ((AppApplication) getApplication()).loginShopType = "2040";
                intent = new Intent(SplashActivity.this, TopActivity.class);
            }
            // Unlike DirectLinkActivity this does not clear the task; the splash removes itself
            // through the finish call that follows.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void registerInBackground() {
        // GoogleCloudMessaging.register blocks on the network, so it runs in an AsyncTask rather
        // than on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String msg = null;
                if(gcm==null){
                    gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                }
                // 最多尝试注册3次
                for(int i =0;i<3;i++) {
                    try {
                        regid = gcm.register(getSenderID());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(regid!=null && !regid.isEmpty()){
                        msg = "Device registered";
                        LogUtil.i(TAG, "msg : " + msg);
                        storeRegistrationId(SplashActivity.this,regid);
                        break;
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                LogUtil.i(TAG,"onPostExecute result:" + s);
            }
        }.execute();
    }

    private String getSenderID() {
        String senderID ="";
        // The sender id depends on the app type and on build resources. Any app type other than
        // custom or combination gets an empty sender id.
        if(appType.equals("custom")) {
            Boolean isSampleAppli = getResources().getBoolean(R.bool.isSampleAppli);
            if(isSampleAppli){
                senderID = AppConstants.SENDER_ID_SAMPLEAPPLI;
            } else {
                senderID = getAppliSenderId();
            }
        }  else if(appType.equals("combination")){
            senderID = AppConstants.SENDER_ID_GOOSEE;
        }

        return senderID;
    }

    private String getAppliSenderId() {
        String senderID ="";
        //判断是否是summary app，以及个别 projectShopNum 1742 1603
        if (!getResources().getBoolean(R.bool.isSummaryApp)) {
            if ("dev".equals("aws")) {
                senderID = "YOUR_GCM_SENDER_ID_APPLI_DEV";
            } else if ("stage".equals("aws")) {
                senderID = "YOUR_GCM_SENDER_ID_APPLI_STAGE";
            } else if ("aws".equals("aws")) {
                if("1742".equals(projectShopNum)){
                    senderID = "YOUR_GCM_SENDER_ID_SHOP_1742";
                } else {
                    senderID = "YOUR_GCM_SENDER_ID_DEFAULT";
                }
            } else {
                senderID = "YOUR_GCM_SENDER_ID_DEFAULT";
            }
        } else {
            if ("dev".equals("aws")) {
                senderID = "YOUR_GCM_SENDER_ID_SUMMARY_DEV";
            } else if ("stage".equals("aws")) {
                senderID = "YOUR_GCM_SENDER_ID_SUMMARY_STAGE";
            } else if ("aws".equals("aws")) {
                if("1603".equals(projectShopNum)){
                    senderID = "YOUR_GCM_SENDER_ID_SHOP_1603";
                } else {
                    senderID = "YOUR_GCM_SENDER_ID_DEFAULT";
                }
            } else {
                senderID = "YOUR_GCM_SENDER_ID_DEFAULT";
            }
        }
        return senderID;
    }

    private void storeRegistrationId(Context context,String regid) {
        // The version code is stored next to the id so that getRegistrationId can reject an id
        // saved before an app update.
        int appVersion = getAppVersion(context);
        LogUtil.i(TAG,"Saving regId on app version "+ appVersion);
        SPUtil.put(context,"registration_id", regid);
        SPUtil.put(context,"appVersion", appVersion);
    }

    private String getRegistrationId(Context context) {
        String registrationId = (String) SPUtil.get(context,"registration_id","");
        assert registrationId != null;
        if(registrationId.isEmpty()){
            return "";
        }
        // app版本变化后需要重新注册
        int registeredVersion = (int) SPUtil.get(context,"appVersion",Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if(registeredVersion != currentVersion){
            return  "";
        }
        LogUtil.i(TAG,"RegistrationId found");
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            // Flag 0 asks only for basic package info about this app itself, which is enough to
            // read versionCode.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    private void getHashKey() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A new digest is made for each signing certificate, and its Base64 SHA-1 is logged. If
        // the algorithm is unavailable, the loop stops.
        for (Signature signature : info.signatures) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                break;
            }
            md.update(signature.toByteArray());
            LogUtil.i(TAG,"hash key : " + Base64.encodeToString(md.digest(),Base64.DEFAULT));
        }
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS, including problems the user could resolve, counts as
        // unavailable, so GCM registration is skipped for this launch.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SplashActivity.this);
        if(resultCode == ConnectionResult.SUCCESS){
            return true;
        }
        return  false;
    }


    private void initAppData() {
        LogUtil.i(TAG, "memberMail : " + memberMail + "facebookId :" + facebookId);
        //如果是 summary app 清除之前的搜索记录
        if (getResources().getBoolean(R.bool.isSummaryApp) && SPUtil.contains(this,"SHOPLIST_SEARCHRESULT_PARAME_TYPE")) {
            SPUtil.remove(this,"SHOPLIST_SEARCHRESULT_PARAME_TYPE");
            SPUtil.remove(this,"SHOPLIST_SEARCHRESULT_PARAME_SEARCH");
            SPUtil.remove(this,"SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the splash time is up does not open the next one.
        handler.removeCallbacksAndMessages(null);
    }
}
