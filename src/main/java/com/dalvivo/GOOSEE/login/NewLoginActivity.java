package com.dalvivo.GOOSEE.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * 新规会员登录
 */
public class NewLoginActivity extends BaseActivity {
    private static final String TAG = NewLoginActivity.class.getSimpleName();
    @ViewInject(R.id.newloginView)
    private CustomWebView webView;
    /**
     * One request object per login path, loginRequest for combination apps and shopLoginRequest
     * for custom apps.
     */
    private ShopLoginRequest loginRequest;
    private ShopLoginRequest shopLoginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login_layout);
        ViewUtil.inject(this);
        initActionbar();
        initView();
        requestPage();
        ((AppApplication)getApplication()).loginAppType = "1010";
    }

    private void initView() {
        // 为WebView设置一个Client
        webView.setWebViewClient(new CustomWebViewClient());
        // titleTV, drawerSwitch and backTV are action-bar views inherited from BaseActivity;
        // INVISIBLE hides the drawer switch but keeps its space.
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.newlogin));
        drawerSwitch.setVisibility(View.INVISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
        // The list button runs the same cleanup as Back, then opens ShopListActivity without
        // finishing this screen.
        TextView idList = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
        idList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCachNew(NewLoginActivity.this);
                Intent intent = new Intent(mContext, ShopListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.onStart();
    }

    /**
     * 请求首页
     */
    private void requestPage() {
        // currentUrl is the page address with projectShopNum as its query, e.g. BASE_URL +
        // "user/index?projectShopNum=...", and it is recorded on the web view before the post is
        // sent.
        final RequestParams params = new RequestParams();
        params.put("projectShopNum", getString(R.string.projectShopNum));
        final String currentUrl = AppConstants.BASE_URL + "user/index" + "?" + params.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.post(NewLoginActivity.this, "user/index", params, new TextResponse(webView) {
            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                super.onFailure(statusCode, throwable, responseString);
                LogUtil.i(TAG, "st ::" + statusCode);
            }
        });
    }

    private void registLoginForm(String url) {
        // 去掉"calico:///"前缀
        String requestUrl = url.substring(10);
        final RequestParams requestParams = new RequestParams();
        requestParams.put("projectShopNum", getString(R.string.projectShopNum));
        requestParams.put("memberNum", "");
        //打开trunk sample 需要增加from_sample
        if (getResources().getBoolean(R.bool.isSampleAppli)) {
            requestParams.put("from_sample", "1");
        }
        //增加回退login page URL处理
        final String currentUrl = requestUrl + "&" + requestParams.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.webPost(NewLoginActivity.this, requestUrl, requestParams, new TextResponse(webView) {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                super.onFailure(statusCode, throwable, responseString);
            }

            @Override
            public void loadHtml(String html) {
                super.loadHtml(html);
            }

            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                // loginShopType is set only for custom apps.
                if ("custom".equals(appType)){
                    //"custom 2040"前提条件是"自己的APP"
                    ((AppApplication) getApplication()).loginShopType = "2040";
                }

                memberMail = info.optString("memberMail");
                memberPwd = info.optString("memberPwd");
                SPUtil.put(NewLoginActivity.this, "memberMail", memberMail);
                // The server returns memberPwd Base64-encoded; it is decoded, then hashed with
                // SHA1 twice. The inherited memberPwd field keeps the encoded value, while the
                // saved preference and the login calls get the hash.
                String pwd = EncryptUtil.SHA1(EncryptUtil.SHA1(EncryptUtil.getFromBase64(memberPwd)));
                SPUtil.put(NewLoginActivity.this, "memberPwd", pwd);
                if (appType.equals("combination")) {
                    if (TextUtils.isEmpty(projectId)) {
                        //没经过验证,返回圈子列表页
                        Intent intent = new Intent(NewLoginActivity.this, ShopListActivity.class);
                        // NEW_TASK together with CLEAR_TASK replaces the whole back stack with
                        // ShopListActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        NewLoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    } else {
                        //综合app 走圈子登录的流程
                        shopLogin(memberMail, pwd);
                    }
                } else if (appType.equals("custom")) {
                    //如果是自己的app，通过shopLogin登录app
                    shopLoginMyApp(memberMail, pwd);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // System Back runs the same cleanup as the action-bar back button.
        backActivity();
    }

    //退出activity时清除一些信息
    static void clearCachNew(Activity activity) {
        ((AppApplication)activity.getApplication()).setCacheNews(null);
        //恢复fromtopshoppage的初始值
        SPUtil.remove(activity, "fromtopshoppage");
        // Removing this flag also drops the tab that setBackPage would otherwise choose.
        SPUtil.remove(activity, "newstonewlogintype");
    }

    //回退先清除信息
    private void backActivity() {
        clearCachNew(this);
        finish();
    }

    //设置回退页
    private Intent setBackPage(Intent intent) {
        // Maps the stored newstonewlogintype value to a currentTag extra: "newstonewlogintype_new"
        // gives "top_news" and "newstonewlogintype_push" gives "top_push". Any other value,
        // including the default "", leaves the intent unchanged.
        String fromPage = (String) SPUtil.get(this, "newstonewlogintype", "");
        if ("newstonewlogintype_new".equals(fromPage)) {
            intent.putExtra("currentTag", "top_news");
        } else if ("newstonewlogintype_push".equals(fromPage)) {
            intent.putExtra("currentTag", "top_push");
        }
        return intent;
    }

    /**
     * 如果是自己的app通过shoplogin请求验证登录，无论结果如何都跳转到TopActivity
     */
    private void shopLoginMyApp(String memberMail, String memberPwd) {
        // The memberPwd parameter shadows the inherited field, so the hashed password is what gets
        // sent.
        shopLoginRequest = new ShopLoginRequest(this) {
            @Override
            public void onServerReturnHtml(String html) {
                intentToTopActivity();
            }

            @Override
            public void onShopLoginSuccess() {
                intentToTopActivity();
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                intentToTopActivity();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                intentToTopActivity();
            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    private void intentToTopActivity() {
        // Shared by all four shopLoginMyApp outcomes; setBackPage adds the tab chosen from the
        // stored flag.
        Intent intent = new Intent(NewLoginActivity.this, TopActivity.class);
        intent = setBackPage(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//在完成网络认证之后，跳转到TopActivity，并清空task
        startActivity(intent);
        finish();
        NewLoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }


    private void shopLogin(String memberMail, String memberPwd) {
        // Uses the same parameter shadowing as shopLoginMyApp. Only a success stores projectId and
        // clears the task into TopActivity. An HTML reply opens AddInformation over this screen
        // with projectId and the html, and a server error shows a 503 dialog or a network-error
        // toast.
        loginRequest = new ShopLoginRequest(this) {
            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = setBackPage(new Intent(NewLoginActivity.this, AddInformation.class));
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
                NewLoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginSuccess() {
                SPUtil.put(NewLoginActivity.this, "projectId", projectId);
                Intent intent = new Intent(NewLoginActivity.this, TopActivity.class);
                intent = setBackPage(intent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                NewLoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(NewLoginActivity.this, message);
                } else {
                    String messageStr = getString(R.string.net_error_message);
                    Toast.makeText(NewLoginActivity.this, messageStr, Toast.LENGTH_SHORT).show();
                }
            }
        };
        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Sends navigation inside the sign-up page back to the activity, so form links and load errors
     * are handled here.
     */
    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A 503 shows the web view's own error page; any other error falls back to
            // BaseWebViewClient.
            if (errorCode == 503) {
                webView.showErrorPage(errorCode, description);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.i(TAG, "url :" + url);
            boolean isConnect = isAvailableNet();
            boolean flag = true;
            if (isConnect) {
                if (url.startsWith("calico:///")) {
                    registLoginForm(url);
                } else if (url.startsWith("http")) {
                    flag = false;
                } else {
                    flag = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return flag;
        }
    }

}
