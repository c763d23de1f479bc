/*
 * Signs a member in and then routes by the stored shop. A login tap posts to "login" the mail, the
 * password hashed twice with SHA1, projectShopNum and appType. A successful reply sets the
 * inherited memberMail and memberPwd and saves them through SPUtil. With no projectId the shop
 * list opens; otherwise shopLogin passes those same fields to ShopLoginRequest, so they must be
 * set before it runs.
 */
package com.dalvivo.GOOSEE.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.json.JSONObject;

/**
 * Member login with mail and password. A member with a chosen shop goes on to that shop's top screen,
 * one without to the shop list.
 */
public class UserLoginActivity extends BaseActivity {
    private EditText inputMemberMail;
    private EditText inputMemberPwd;
    private TextView errorText;
    private Button loginButton;
    private TextView changePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setOnClickListener uses the views that initView finds, so it must come after it, or the
        // listeners would be set on null fields.
        setContentView(R.layout.user_login);
        initActionbar();
        initView();
        setOnClickListener();
    }

    private void initView() {
        inputMemberMail = (EditText) findViewById(R.id.et_inputmemberMail);
        inputMemberPwd = (EditText) findViewById(R.id.et_inputmemberPwd);
        errorText = (TextView) findViewById(R.id.tv_input_error);
        loginButton = (Button) findViewById(R.id.ib_login);
        changePwd = (TextView) findViewById(R.id.tv_changepwd);
        // The login screen shows a title and a back control but hides the drawer switch, and
        // INVISIBLE keeps its space in the bar.
        titleTV.setText(R.string.login);
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        drawerSwitch.setVisibility(View.INVISIBLE);
    }

    private void setOnClickListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = inputMemberMail.getText().toString();
                String password = inputMemberPwd.getText().toString();
                // Without a network the tap does nothing at all; with one, an empty mail or
                // password only shows the error text and sends no request.
                if (isAvailableNet()) {
                    if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password)) {
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        // Only the double SHA1 of the password leaves this screen, and that same
                        // hash is stored as memberPwd and reused for the shop login.
                        request(mail, EncryptUtil.SHA1(EncryptUtil.SHA1(password)));
                    }
                }
            }
        });
        changePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, ChangePWDActivity.class));
            }
        });
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void request(final String mail, final String pwd) {
        // Clears the error left by an earlier attempt before the new request goes out.
        errorText.setVisibility(View.INVISIBLE);
        RequestParams params = new RequestParams();
        params.put("memberMail", mail);
        params.put("memberPwd", pwd);
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        RestClient.post(this, "login", params, new TextResponse() {
            @Override
            public void onSuccess(JSONObject info) {
                // Prefers the mail the server returns and falls back to the typed one when the
                // reply has no memberMail.
                memberMail = info.optString("memberMail", mail);
                memberPwd = pwd;
                SPUtil.put(UserLoginActivity.this, "memberMail", memberMail);
                SPUtil.put(UserLoginActivity.this, "memberPwd", memberPwd);
                // The reply's notRead count, or 0 when it is absent, is stored as PushBadgerNum,
                // the same key the push list lowers when an unread push is marked read.
                SPUtil.put(UserLoginActivity.this, "PushBadgerNum", info.optInt("notRead"));
                if (TextUtils.isEmpty(projectId)) {
                    openInNewTask(ShopListActivity.class);
                } else {
                    shopLogin();
                }
            }

            @Override
            public void onFailure(JSONObject info) {
                // The server answered but refused the login, so only the inline error text is
                // shown.
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                // A 503 shows the body the server sent; every other status shows the generic
                // network error text.
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(UserLoginActivity.this, responseString);
                } else {
                    DialogUtil.showErrorDialog(UserLoginActivity.this, getString(R.string.net_error_message));
                }
            }
        });
    }

    private void shopLogin() {
        // Success opens TopActivity, and an HTML reply opens AddInformation with the shop ID and
        // page while leaving this screen in place. A failed shop login falls back to the shop
        // list, and a server error shows its body whatever the status.
        new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                openInNewTask(TopActivity.class);
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(UserLoginActivity.this, AddInformation.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                openInNewTask(ShopListActivity.class);
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                DialogUtil.showServerErrDialog(UserLoginActivity.this, responseString);
            }
        }.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }
}
