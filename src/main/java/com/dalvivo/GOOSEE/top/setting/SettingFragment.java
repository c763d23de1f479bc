/*
 * Settings screen that shows the app version and switches its entries between a logged-in and a
 * logged-out layout, depending on whether a member mail is stored in preferences. It also opens
 * the help, policy, member settings and login screens. When the inherited appType is
 * "combination", it runs a Facebook login chain: the button starts the SDK login, and
 * onActivityResult hands the result to callbackManager. The success callback fetches the Graph
 * profile into user, requestFBLogin posts it to the "facebooklogin" endpoint, and a returning
 * member is passed on to shopLogin. setUserStatus reads back the preferences written by that chain
 * on the next onStart.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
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
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.login.UserLoginActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import java.util.Arrays;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

    /**
     * Log tag used by the Graph callback and by the server request failure handler.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();
    @ViewInject(R.id.tv_appversion)
    private TextView appversion;

    @ViewInject(R.id.setting_right_icon1)
    ImageView setting_right_icon1;
    @ViewInject(R.id.setting_right_icon2)
    ImageView setting_right_icon2;
    @ViewInject(R.id.setting_right_icon3)
    ImageView setting_right_icon3;

    /**
     * Inflated once and reused across onCreateView calls, so the injected views and the Facebook
     * setup outlive view recreation.
     */
    private View rootView;
    /**
     * Created only in initFaceBook for the "combination" app type and null otherwise, which
     * onActivityResult checks for.
     */
    CallbackManager callbackManager;

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String EMAIL = "email";
    private static final String GENDER = "gender";
    private static final String BIRTHDAY = "birthday";
    private static final String FIELDS = "fields";
    /**
     * Comma-joined Graph field list, here "id,name,email,gender,birthday". It is sent as the
     * "fields" parameter so the me request returns the keys that requestFBLogin reads.
     */
    private static final String REQUEST_FIELDS =
            TextUtils.join(",", new String[]{ID, NAME, EMAIL, GENDER, BIRTHDAY});
    /**
     * Loading dialog shown when Facebook login succeeds; hideDialog closes it when the server
     * replies or the fragment pauses.
     */
    private Dialog dialog;
    /**
     * Graph profile of the current Facebook user, set in fetchUserInfo's callback and read by
     * requestFBLogin.
     */
    private JSONObject user;
    ProfileTracker profileTracker;
    AccessTokenTracker accessTokenTracker;
    ShopLoginRequest loginRequest;
    private Dialog loadingDialog;
    @ViewInject(R.id.method_of_use_view)
    private TextView helpView;
    @ViewInject(R.id.policy)
    private TextView policyView;
    @ViewInject(R.id.vip_setting_textView)
    private TextView vipInfoSetting;
    @ViewInject(R.id.setting_facebook_login_layout)
    private LinearLayout facebook_login_layout;
    @ViewInject(R.id.facebook_login)
    private TextView facebook_login;
    @ViewInject(R.id.setting_login_textview_layout)
    private LinearLayout loginLayout;
    @ViewInject(R.id.login_textview)
    private TextView login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Injection, view setup and Facebook registration run only on first creation; later calls
        // return the same view.
        if (rootView == null ) {
            rootView = inflater.inflate(R.layout.fragment_setting,null);
            ViewUtil.inject(this, rootView);
            initView();
            initFaceBook();
        }
        // A reused view may still be attached to the container of an earlier creation, and adding
        // a view that already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the layout reflects a login completed in another screen before
        // this fragment comes back.
        setUserStatus();
    }

    private void initView(){
        String testStr="";
        if ("dev".equals("aws")) {
            String registId = String.valueOf(SPUtil.get(mActivity, "registration_id", ""));
            testStr = "\n\nUUID:" + uuid + "\nTid:" + registId;
        }
        // An empty version string shows only the label; otherwise the version and testStr are
        // appended to it.
        String versionCode = AppUtil.getVersionCode(mActivity);
        if (TextUtils.isEmpty(versionCode)) {
            appversion.setText(getString(R.string.using_versionCode));
        }  else {
            appversion.setText(getString(R.string.using_versionCode) + versionCode + testStr);
        }
        setRightIcon();
    }

    private void setUserStatus(){
        // A non-empty stored memberMail counts as logged in: the entry turns into user info change
        // and both login entries are hidden.
        if(!(String.valueOf(SPUtil.get(mActivity, "memberMail", "")).equals(""))){
            vipInfoSetting.setText(R.string.user_info_change);
            facebook_login_layout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
        }else{
            vipInfoSetting.setText(R.string.user_login);
            loginLayout.setVisibility(View.VISIBLE);
            // This branch only shows the Facebook entry and never hides it. For other app types
            // initFaceBook has already hidden it, which works because onCreateView runs before
            // onStart.
            if (appType.equals("combination")) {
                facebook_login_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRightIcon() {
        // One color from resources tints all three arrow icons.
        int setting_item_flag = getResources().getColor(R.color.setting_item_flag);
        setting_right_icon1.setColorFilter(setting_item_flag);
        setting_right_icon2.setColorFilter(setting_item_flag);
        setting_right_icon3.setColorFilter(setting_item_flag);
    }

    private void initFaceBook() {
        if(appType.equals("combination")){
            facebook_login_layout.setVisibility(View.VISIBLE);
            // SDK setup and tracker creation happen only for the "combination" type, so the
            // trackers checked in onDestroy may be null.
            FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
            callbackManager = CallbackManager.Factory.create();
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                }
            };
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                }
            };

            // Login results reach this callback only after onActivityResult forwards them to
            // callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    dialog = DialogUtil.createLoadingDialog(mActivity, "");
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }

                    // The Facebook user id is stored before the profile request; a server login
                    // failure later removes it again.
                    String facebookId = loginResult.getAccessToken().getUserId();
                    SPUtil.put(mActivity, "facebookId", facebookId);
                    fetchUserInfo();
                }

                @Override
                public void onCancel() {
                    String message = getString(R.string.net_error_message);
                    DialogUtil.showErrorDialog(mActivity, message);
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                }
            });
        }else{
            facebook_login_layout.setVisibility(View.GONE);
        }
    }

    private void fetchUserInfo() {
        // Without a current token no Graph request is sent and user is cleared, so requestFBLogin
        // is not reached from here.
        AccessToken accessToken= AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject me,
                                GraphResponse response) {
                            // The server login starts from inside the Graph callback, so it always
                            // sees the profile that was just fetched.
                            user = me;
                            requestFBLogin();
                            LogUtil.i(TAG, "me : " + me.toString());
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        } else {
            user = null;
        }

    }

    /**
     * Builds the server login parameters from the Graph profile; when there is no profile, gender,
     * id, email and birthday all stay null.
     */
    private void requestFBLogin() {
        String memberSex=null,id=null,email=null,birthday=null;
        if (user!=null){
            memberSex = user.optString("gender");
            id = user.optString("id");
            email = user.optString("email");
            birthday = user.optString("birthday");
        }
        // The member password is the Facebook id passed through SHA1 twice. The same value is
        // stored as memberPwd and handed to shopLogin.
        final String pwd = EncryptUtil.SHA1(EncryptUtil.SHA1(id));
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("memberMail", email);
        params.put("appType", appType);
        params.put("memberSex", memberSex);
        params.put("facebookId", id);
        params.put("memberPwd", pwd);
        params.put("LoginType", "facebook");
        params.put("memberBirthday", birthday);

        // The reply arrives in one of three callbacks: onFailure, onSuccess with JSON, or loadHtml
        // with a page.
        RestClient.post(mActivity, "facebooklogin", params, new TextResponse() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, String s) {
                super.onFailure(statusCode, throwable, s);
                // On failure the stored Facebook id is removed and the SDK session is logged out,
                // undoing the partial login. Status 503 shows the server's message; any other
                // status shows a generic network error.
                LogUtil.e(TAG, throwable.getMessage());
                SPUtil.remove(mActivity, "facebookId");
                LoginManager.getInstance().logOut();
                hideDialog();
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(mActivity, s);
                } else {
                    String message = getString(R.string.net_error_message);
                    DialogUtil.showErrorDialog(mActivity, message);
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                super.onSuccess(info);
                hideDialog();
                String isnew = info.optString("isnew");
                // An isnew of "1" shows the not-registered alert and stores nothing. Any other
                // value, including a missing key, takes the login path.
                if ("1".equals(isnew)) {
                    String message =  getString(R.string.facebook_not_regist);
                    DialogUtil.showAlertDialog(mActivity, message).show();
                } else {
                    String memberMail = info.optString("memberMail");
                    String menuinfo = info.optString("menuinfo");
                    String color = info.optString("color");
                    String shareUrl = info.optString("shareUrl");
                    int notRead = info.optInt("notRead");
                    String shopintro = info.optString("shopintro");
                    String shopsearch = info.optString("shopsearch");
                    // Storing these values, memberMail among them, makes setUserStatus treat the
                    // user as logged in on the next start.
                    SPUtil.put(mActivity, "shopintro", shopintro);
                    SPUtil.put(mActivity, "shopsearch", shopsearch);
                    SPUtil.put(mActivity, "memberMail", memberMail);
                    SPUtil.put(mActivity, "menuinfo", menuinfo);
                    SPUtil.put(mActivity, "color", color);
                    SPUtil.put(mActivity, "shareUrl", shareUrl);
                    SPUtil.put(mActivity, "memberPwd", pwd);
                    SPUtil.put(mActivity, "facebookLoginSuccess", true);
                    SPUtil.put(mActivity, "PushBadgerNum", notRead);
                    ((AppApplication) mActivity.getApplication()).loginAppType = "1050";
                    // The shop login runs only after the preferences are written, and it uses the
                    // password computed above.
                    shopLogin(projectId, pwd, memberMail);
                }
            }
            @Override
            public void loadHtml(String s) {
                // An HTML reply still stores the password and the login flag and resets the badge
                // count to 0. It then opens AddInformation with the page.
                SPUtil.put(mActivity, "memberPwd", pwd);
                SPUtil.put(mActivity, "facebookLoginSuccess", true);
                SPUtil.put(mActivity, "PushBadgerNum", 0);
                ((AppApplication) mActivity.getApplication()).loginAppType = "1020";
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("html", s);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
    }

    private void shopLogin(final String projectId, final String memberPwd, final String memberMail) {
        // Each call builds a new request object whose overrides handle the four outcomes; the
        // field keeps only the latest one.
        loginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // The current activity is finished before TopActivity starts, so settings does not
                // stay on the back stack.
                mActivity.finish();
                Intent intent = new Intent(mActivity, TopActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("projectId", projectId);
                intent.putExtra("html", html);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                String content = getString(R.string.input_projectid_error);
                DialogUtil.showErrorDialog(mActivity, content);
            }

            @Override
            public void onShopLoginServerError(int statusCode, String message) {
                // Status 503 shows the server's message in a dialog; other codes show only a short
                // toast.
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(mActivity, message);
                } else {
                    String messageStr = getString(R.string.net_error_message);
                    Toast.makeText(mActivity, messageStr, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // projectShopNum and appType come from the inherited fragment state; projectId, the
        // password and the mail are the values passed in.
        loginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }



    /**
     * Does nothing when no dialog exists or it is already closed, so both server callbacks and
     * onPause can call it.
     */
    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Facebook SDK, which then invokes the callback registered in
        // initFaceBook. This is skipped when Facebook was never set up.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the Facebook loading dialog on pause even if the server reply is still pending;
        // that reply's hideDialog then finds nothing open.
        hideDialog();
    }

    @OnClick(R.id.vip_setting_textView)
    public void vipInfoSetting(View v){
        Intent intent;
        // Uses the same logged-in test as setUserStatus: members go to their settings, everyone
        // else goes to the new login screen.
        if(!(String.valueOf(SPUtil.get(mActivity, "memberMail", "")).equals(""))){
            intent = new Intent(mActivity,VipSettingActivity.class);
        }else{
            intent = new Intent(mActivity,NewLoginActivity.class);
        }
        startActivity(intent);
    }
    @OnClick(R.id.policy)
    public void displayPolicy(View v){
        transactionView("privacy");
    }
    @OnClick(R.id.method_of_use_view)
    public void displayHelp(View v){
        transactionView("instruction");
    }
    /**
     * Help and policy both open HelpActivity and differ only in the contentType extra,
     * "instruction" or "privacy".
     */
    private void transactionView(String type){
        Intent intent=new Intent(mActivity,HelpActivity.class);
        intent.putExtra("contentType",type);
        startActivity(intent);
    }
    @OnClick(R.id.facebook_login)
    public void facebookLogin(View v){
        // Without a network connection the tap is ignored; isAvailableNet comes from the base
        // fragment.
        if (!isAvailableNet()) {
            return;
        }
        // Asks for the public_profile and email read permissions; email is the value the Graph
        // request later returns for memberMail.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }
    @OnClick(R.id.login_textview)
    public void loginOut(View v){
        // Opens the user login screen; no stored login state is cleared here.
        Intent intent = new Intent(mActivity,UserLoginActivity.class);
        startActivity(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // The trackers exist only for the "combination" type, which is why both are null-checked
        // before tracking stops.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }
    private void showLoadingDialog() {
        loadingDialog = DialogUtil.createLoadingDialog(mActivity, "");
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
