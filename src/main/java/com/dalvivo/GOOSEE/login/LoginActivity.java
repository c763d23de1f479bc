/*
 * Shows the entry screen that offers guest access, new-member sign-up, account login and, for the
 * "combination" app type, a Facebook login. In the Facebook path, the button starts LoginManager
 * and the SDK reports back through onActivityResult into callbackManager. The registered callback
 * stores the user id and calls fetchUserInfo, whose Graph request fills user and then calls
 * requestFBLogin to post the profile to the server. The server reply either saves session values
 * in SPUtil and opens the shop list, or returns HTML that AddInformation displays. callbackManager
 * and the two trackers exist only when appType is "combination", which is why later code checks
 * them for null.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.ioc.OnClick;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Logo image that slides up into place through the translate animation built in setAnimation.
     */
    @ViewInject(R.id.calico)
    private ImageView gooseeView;

    @ViewInject(R.id.newLoginBtn)
    private Button newLoginBtn;

    @ViewInject(R.id.loginView)
    private TextView loginView;

    /**
     * Hidden together with perhapsView when appType is "custom".
     */
    @ViewInject(R.id.authButton)
    private Button loginButton; // fb登录按钮

    @ViewInject(R.id.tv_appinfo)
    private TextView appinfoTV; // 显示版本类型和版本号

    @ViewInject(R.id.perhaps_view)
    private TextView perhapsView;

    /**
     * Panel that fades in through the alpha animation built in setAnimation.
     */
    @ViewInject(R.id.login_panel)
    private LinearLayout loginPanelLayout;

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Loading dialog shown while a Facebook login runs; hideDialog closes it on a server failure
     * and on every pause.
     */
    private Dialog dialog;
    /**
     * Separate loading dialog used only for the guest table-bar request in custom apps; it is
     * closed in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * Graph "me" response for the signed-in Facebook user; requestFBLogin reads its fields and
     * handles a null value by sending nulls.
     */
    private JSONObject user;
    private static final String EMAIL = "email";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String FIELDS = "fields";

    /**
     * Comma-joined field list such as "id,name,email,gender,birthday", sent as the fields
     * parameter so the Graph response carries the keys requestFBLogin reads.
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",",
            new String[]{ID, NAME, EMAIL, GENDER, BIRTHDAY});
    /**
     * Created only for the combination app type; onActivityResult forwards results to it only when
     * it is non-null.
     */
    CallbackManager callbackManager;

    /**
     * Both trackers are built with empty change handlers; apart from creation, their only use here
     * is being stopped in onDestroy.
     */
    ProfileTracker profileTracker;
    AccessTokenTracker accessTokenTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Fills the @ViewInject fields; it has to follow setContentView and come before
        // setAnimation, which uses gooseeView and loginPanelLayout.
        ViewUtil.inject(this);
        setAnimation();
        setBackground();
        // 设置版本和版本号
        setAppInfo();
        // Only the two app types shown are handled: "custom" hides the Facebook controls, while
        // "combination" sets up the SDK and its login callback.
        if (appType.equals("custom")) {
            // 自己的app不显示fb登录按钮
            loginButton.setVisibility(View.GONE);
            perhapsView.setVisibility(View.GONE);
        } else if (appType.equals("combination")) {
            // The SDK is initialized before the CallbackManager, the trackers and the LoginManager
            // callback below are created.
            FacebookSdk.sdkInitialize(getApplicationContext());
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

            // Receives the results routed in from onActivityResult and dispatches them to the
            // callback registered below.
            callbackManager = CallbackManager.Factory.create();

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile,
                                                       Profile currentProfile) {
                }
            };

            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                           AccessToken currentAccessToken) {
                }
            };

            // 注册回调
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        // Shows the loading dialog, saves the Facebook user id under "facebookId",
                        // then fetches the profile; the dialog stays open until the server login
                        // fails or onPause hides it.
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // 加载时显示 dialog
                            dialog = DialogUtil.createLoadingDialog(LoginActivity.this, "");
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                            String facebookId = loginResult.getAccessToken().getUserId();
                            // 保存facebookId
                            SPUtil.put(LoginActivity.this, "facebookId", facebookId);
                            // 获取用户信息
                            fetchUserInfo();
                        }

                        @Override
                        public void onCancel() {
                            // 网络错误
                            String appMessage = getString(R.string.net_error_message);
                            DialogUtil.showErrorDialog(LoginActivity.this, appMessage);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Sets the info label to a prefix letter plus the version code on a second line, for example
     * "D\n" followed by the code, or else to an empty string.
     */
    private void setAppInfo() {
        if (TextUtils.equals("aws", "stage")) {
            appinfoTV.setText("S\n" + AppUtil.getVersionCode(this));
        } else if (TextUtils.equals("aws", "dev")) { // 开发环境显示版本号 +D
            appinfoTV.setText("D\n" + AppUtil.getVersionCode(this));
        } else {
            appinfoTV.setText("");
        }
    }

    /**
     * Picks the root background from a boolean resource: the splash colour when use_splash_color
     * is true, otherwise the bg_login drawable.
     */
    private void setBackground() {
        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.root_layout);
        if (getResources().getBoolean(R.bool.use_splash_color)) {
            rootlayout.setBackgroundResource(R.color.splash_background);
        } else {
            rootlayout.setBackgroundResource(R.drawable.bg_login);
        }
    }

    /**
     * Posts the Facebook profile to the "facebooklogin" endpoint. When user is null, every profile
     * value stays null. optString returns "" for a missing key, so a Graph reply without an email
     * sends "" as memberMail. The password is the Facebook id hashed with SHA1 twice; it is sent
     * to the server and, on either kind of reply, saved for later requests.
     */
    private void requestFBLogin() {
        String memberMail = null;
        String memberSex = null;
        String facebookId = null;
        String birthday = null;
        if (user != null) {
            memberMail = user.optString(EMAIL);
            memberSex = user.optString(GENDER);
            facebookId = user.optString(ID);
            birthday = user.optString(BIRTHDAY);
        }

        // 对facebookid进行sha1加密

        final String memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(facebookId));

        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", memberMail);
        params.put("appType", appType);
        params.put("memberSex", memberSex);
        params.put("facebookId", facebookId);
        params.put("memberPwd", memberPwd);
        params.put("LoginType", "facebook");
        params.put("memberBirthday", birthday);

        // Three outcomes are handled: a failure, a JSON reply in onSuccess and an HTML reply
        // passed to loadHtml.
        RestClient.post(LoginActivity.this, "facebooklogin", params, new TextResponse() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String responseString) {
                // Undoes the Facebook session by removing the stored facebookId and logging out of
                // LoginManager, so the next tap starts a fresh login; it then closes the loading
                // dialog.
                super.onFailure(statusCode, throwable, responseString);
                LogUtil.e(TAG, throwable.getMessage());
                SPUtil.remove(LoginActivity.this, "facebookId");
                LoginManager.getInstance().logOut();
                hideDialog();

                // A 503 shows the server's own message; any other status shows the generic network
                // error text.
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(LoginActivity.this, responseString);
                } else {
                    DialogUtil.showErrorDialog(LoginActivity.this, getString(R.string.net_error_message));
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                // Every value is written to SPUtil before the activity switch. optInt gives 0 when
                // notRead is absent, so the badge count then becomes 0.
                super.onSuccess(info);
                String memberMail = info.optString("memberMail");
                String menuinfo = info.optString("menuinfo");
                String color = info.optString("color");
                String shareUrl = info.optString("shareUrl");
                int notRead = info.optInt("notRead");
                String shopintro = info.optString("shopintro");
                String shopsearch = info.optString("shopsearch");
                SPUtil.put(LoginActivity.this, "shopintro", shopintro);
                SPUtil.put(LoginActivity.this, "shopsearch", shopsearch);
                SPUtil.put(LoginActivity.this, "memberMail", memberMail);
                SPUtil.put(LoginActivity.this, "menuinfo", menuinfo);
                SPUtil.put(LoginActivity.this, "color", color);
                SPUtil.put(LoginActivity.this, "shareUrl", shareUrl);
                SPUtil.put(LoginActivity.this, "memberPwd", memberPwd);
                SPUtil.put(LoginActivity.this, "facebookLoginSuccess", true);
                SPUtil.put(LoginActivity.this, "PushBadgerNum", notRead);
                ((AppApplication)getApplication()).loginAppType = "1050";
                // Finishing removes the login screen from the back stack, so Back from the shop
                // list does not return here.
                Intent intent = new Intent(LoginActivity.this, ShopListActivity.class);
                startActivity(intent);
                finish();
                LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }

            // The HTML body goes to AddInformation as the "html" extra. Unlike onSuccess, this
            // screen is not finished, so leaving AddInformation comes back here; onPause closes
            // the loading dialog once AddInformation covers the screen.
            @Override
            public void loadHtml(String html) {
                SPUtil.put(LoginActivity.this, "memberPwd", memberPwd);
                SPUtil.put(LoginActivity.this, "facebookLoginSuccess", true);
                // 显示的推送数量是0
                SPUtil.put(LoginActivity.this, "PushBadgerNum", 0);
                ((AppApplication)getApplication()).loginAppType = "1020";
                Intent intent = new Intent(LoginActivity.this, AddInformation.class);
                intent.putExtra("html", html);
                startActivity(intent);
                LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Does nothing when no dialog was created or it is already closed; called from the
     * server-failure path and from onPause.
     */
    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        // Without a current access token, user is cleared and requestFBLogin is not called.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject me,
                                                GraphResponse response) {
                            // Runs after the asynchronous request completes; user is set first
                            // because requestFBLogin reads it.
                            user = me;
                            requestFBLogin();
                            LogUtil.i(TAG, "me : " + me);
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            // The request runs asynchronously, so fetchUserInfo returns at once and the server
            // login starts from the callback.
            GraphRequest.executeBatchAsync(request);
        } else {
            user = null;
        }
    }

    @OnClick(R.id.login_launch)
    public void skip(View view) {
        skipLogin();
    }

    /**
     * Guest entry, which does nothing when isAvailableNet reports no connection. It stores skip =
     * 0 as the guest marker; combination apps then go straight to the shop list, while custom apps
     * first request the table bar.
     */
    private void skipLogin() {
        if (isAvailableNet()) {
            //游客登录时保存的skip标志位0为游客登录状态
            SPUtil.put(this, "skip", 0);
            ((AppApplication)getApplication()).loginAppType = "1060";
            if (appType.equals("combination")) {
                Intent intent = new Intent(LoginActivity.this, ShopListActivity.class);
                startActivity(intent);
                finish();
                LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            } else if (appType.equals("custom")) {
                requestTableBar();
            }
        }
    }

    // 请求自己APP的tableBar
    private void requestTableBar() {
        // projectShopNum, projectId, memberMail and memberPwd are fields inherited from
        // BaseActivity. The success callback and the parameterless failure callback both open
        // TopActivity and finish, so the guest reaches the top screen whether or not the table bar
        // loaded. loadingDialog is not closed here; finishing leads to onDestroy, which closes it.
        showLoadingDialog();
        TableBarRequest tableBarRequest = new TableBarRequest(this, projectShopNum, projectId, memberMail, memberPwd,
                appType);
        tableBarRequest.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                Intent intent = new Intent(LoginActivity.this, TopActivity.class);
                startActivity(intent);
                finish();
                LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }

            @Override
            public void onTableBarRequestFailed() {
                Intent intent = new Intent(LoginActivity.this, TopActivity.class);
                startActivity(intent);
                finish();
                LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String responseString) {

            }
        };
        tableBarRequest.requestTableBar();
    }

    /**
     * Opens sign-up without finishing, so Back returns to this screen.
     */
    @OnClick(R.id.newLoginBtn)
    public void newLogin(View view) {
        if (isAvailableNet()) {
            Intent intent = new Intent(LoginActivity.this, NewLoginActivity.class);
            startActivity(intent);
            LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    /**
     * Unlike newLogin, this finishes the screen after opening the account login.
     */
    @OnClick(R.id.loginView)
    public void login(View view) {
        if (isAvailableNet()) {
            Intent intent = new Intent(LoginActivity.this, UserLoginActivity.class);
            startActivity(intent);
            finish();
            LoginActivity.this.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    /**
     * Asks for the public_profile and email read permissions. The result comes back through
     * onActivityResult to the callback registered in onCreate.
     */
    @OnClick(R.id.authButton)
    public void facebookLogin(View view) {
        if (isAvailableNet()) {
            LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * 设置动画效果
     */
    private void setAnimation() {
        // Moves the logo from half its own height below its place up to its place, while the panel
        // fades from transparent to opaque; both run for 2000 ms.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // 透明度渐变动画效果
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        translate.setDuration(2000);
        alpha.setDuration(2000);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);

        // 给ImageView设置动画效果
        gooseeView.setAnimation(translate);
        loginPanelLayout.setAnimation(alpha);
    }

    /**
     * FaceBook登录需要进行此处理,确定登陆失败和成功，并调用已经实现了callback接口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Facebook login results arrive here; callbackManager is null outside combination apps, so
        // the check skips forwarding in that case.
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        // Closes the Facebook login dialog whenever another screen, such as ShopListActivity or
        // AddInformation, comes to the front.
        super.onPause();
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        // The trackers exist only in combination apps, hence the null checks before stopping them.
        super.onDestroy();
        dismissLoadingDialog();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    //显示加载中的dialog
    private void showLoadingDialog() {
        // Each call creates a new dialog and overwrites loadingDialog, so only the most recent one
        // is closed later.
        loadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this, "");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    //隐藏dialog
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
