package com.dalvivo.GOOSEE.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * Shows the server's form for joining a shop (the "html" extra). The sent form joins the member to the shop
 * of the "projectId" or "projectShopNum" extra, or the current one; then the shop is logged into.
 */
public class AddInformation extends BaseActivity {
    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initActionbar();
        // getParameters must run before any form is sent, because sendForm and shopLogin read the
        // fields it may overwrite. An absent extra leaves the current value in place.
        getParameters();
        initView();
        webView.loadHtml(getIntent().getStringExtra("html"));
    }

    private void getParameters() {
        Intent intent = getIntent();
        if (intent.hasExtra("projectId")) {
            projectId = intent.getStringExtra("projectId");
        }
        if (intent.hasExtra("projectShopNum")) {
            projectShopNum = intent.getStringExtra("projectShopNum");
        }
    }

    private void initView() {
        titleTV.setText(R.string.add_information);
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (CustomWebView) findViewById(R.id.customWebView);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("calico:///")) {
                    sendForm(url.substring(10));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void sendForm(String url) {
        RequestParams params = new RequestParams();
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);
        params.put("projectId", projectId);
        params.put("projectShopNum", projectShopNum);
        // webPost copies the link's query fields into params, so a same-named field in the link
        // replaces the value put above.
        RestClient.webPost(this, url, params, new TextResponse(webView) {
            @Override
            public void onSuccess(JSONObject info) {
                // The reply may carry a changed mail. Without one the current mail is kept, and
                // either way it is stored.
                memberMail = info.optString("memberMail", memberMail);
                SPUtil.put(AddInformation.this, "memberMail", memberMail);
                // When projectId is empty and projectShopNum equals the app's own shop number,
                // there is no shop to log into, so the shop list opens. Any other pair goes
                // through shopLogin.
                if (TextUtils.isEmpty(projectId) && getString(R.string.projectShopNum).equals(projectShopNum)) {
                    openInNewTask(ShopListActivity.class);
                } else {
                    shopLogin();
                }
            }

            @Override
            public void onFailure(JSONObject info) {
                // noMember forgets the stored login and returns to the login screen. The dialog is
                // kept in the dialog field.
                if ("noMember".equals(info.optString("msg"))) {
                    dialog = DialogUtil.showNoMemberDialog(AddInformation.this);
                } else {
                    DialogUtil.showErrorDialog(AddInformation.this, getString(R.string.net_error_message));
                }
            }
        });
    }

    /** Logs into the joined shop, which stores its settings, and opens its top screen. */
    private void shopLogin() {
        new ShopLoginRequest(this) {
            @Override
            public void onShopLoginSuccess() {
                // For the app's own shop number, the joined shop is stored as projectId. For any
                // other number it is stored as the child shop, which SendLogUtil then sends in
                // place of the app's number.
                if (getString(R.string.projectShopNum).equals(projectShopNum)) {
                    SPUtil.put(AddInformation.this, "projectId", projectId);
                } else {
                    SPUtil.put(AddInformation.this, "summarychildshopnum", projectShopNum);
                }
                Intent top = new Intent(AddInformation.this, TopActivity.class);
                // a sign-up asked for by a News or Push item ends on that tab, and the stored item is dropped
                if (getIntent().hasExtra("currentTag")) {
                    top.putExtra("currentTag", getIntent().getStringExtra("currentTag"));
                    NewLoginActivity.clearCachNew(AddInformation.this);
                }
                openInNewTask(top);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // Both an HTML reply and a server error from the login are shown in the form's web
                // view, not in a dialog.
                webView.loadHtml(html);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                DialogUtil.showErrorDialog(AddInformation.this, getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                webView.showErrorPage(statusCode, responseString);
            }
        }.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }
}
