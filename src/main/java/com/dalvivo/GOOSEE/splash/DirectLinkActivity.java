/*
 * Handles an opened link. For the "combination" app type it reads the "projectid" query parameter
 * from the launching intent's data and runs a shop login for that project. For the "custom" type,
 * a missing id or any failed login, it restarts the splash screen in a fresh task. A successful
 * login stores the project id and opens the top screen. A login answered with HTML opens the
 * add-information screen, passing the id and the HTML. Each of these outcomes finishes this
 * activity.
 */
package com.dalvivo.GOOSEE.splash;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.json.JSONObject;

public class DirectLinkActivity extends BaseActivity {
    private static final String TAG = "DirectLinkActivity";

    private Dialog loadingDialog;

    private ShopLoginRequest loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_directlink);

        // Only "combination" and "custom" are handled; for any other app type nothing is started
        // and this activity stays on its layout.
        if (TextUtils.equals(appType, "combination")) {
            initData();
        } else if (TextUtils.equals(appType, "custom")) {
            intentToLoginActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The whole launching URI comes back as a string. For a link ending in "?projectid=12"
        // linkProjectId is "12"; without that parameter it is null, which isEmpty treats as empty,
        // so the link goes to the splash path.
        String linkData = getIntent().getDataString();
        Uri uri = Uri.parse(linkData);
        String linkProjectId = uri.getQueryParameter("projectid");
        LogUtil.i(TAG, "getIntent data: " + linkData);
        LogUtil.i(TAG, "directLinkProjectId : " + linkProjectId);
        if (!TextUtils.isEmpty(linkProjectId)) {
            shopLogin(linkProjectId);
        } else {
            intentToLoginActivity();
        }
    }

    private void intentToLoginActivity() {
        Intent intent = new Intent();
        // NEW_TASK with CLEAR_TASK drops the current task, so the splash screen becomes its only
        // activity and Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(DirectLinkActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
        // Passing zero for both animations makes the hand-off to the splash screen happen with no
        // visible transition.
        overridePendingTransition(0, 0);
    }

    private void shopLogin(final String linkProjectId) {
        loginRequest = new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                // 登陆成功，跳转到TopActivity
                SPUtil.put(DirectLinkActivity.this, "projectId", linkProjectId);

                // The id is written only on this success path, so a failed link leaves any
                // previously stored project id as it was.
                Intent intent = new Intent(DirectLinkActivity.this,TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // 登陆成功 -  需要注册，跳转到addInfo界面
                Intent intent = new Intent(DirectLinkActivity.this, AddInformation.class);
                // The add-information screen gets the project id as an extra, because this path
                // has not written it to storage.
                intent.putExtra("projectId", linkProjectId);
                intent.putExtra("html", html);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject jsonObject) {
                // 登录失败
                intentToLoginActivity();
            }

            // Server errors take the same route as a rejected login, so every unsuccessful outcome
            // ends on the splash screen.
            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                intentToLoginActivity();
            }
        };

        // 请求登陆Request
        loginRequest.shopLogin(linkProjectId, projectShopNum, appType, memberPwd, memberMail);
    }

}
