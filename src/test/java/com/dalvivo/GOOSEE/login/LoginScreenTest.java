/*
 * Drives LoginActivity and the setting tab's Facebook button against the server replacement,
 * checking which screen each choice starts and what member data ends up in the preferences.
 * Facebook sign-in is faked by setting the current AccessToken and handing FacebookActivity's
 * result straight back to the screen; the token is cleared after every test.
 */
package com.dalvivo.GOOSEE.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginScreenTest extends AppTestCase {

    /**
     * Used as the Facebook id of a known account; the app stores its double SHA-1 as the member
     * password.
     */
    private static final String JIRO_ID = "100200300";
    private static final String JIRO = "jiro@example.com";

    @After
    public void signOutOfFacebook() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void signInToFacebook(String id, String mail) throws JSONException {
        // Set before each successful sign-in below; the mail and id here are what the test later
        // finds stored.
        AccessToken.setCurrentAccessToken(new AccessToken(id, new JSONObject().put("email", mail).put("gender", "male")));
    }

    private static String screenOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Taps the Facebook button and hands the sign-in screen's result back to the screen, as the system does. */
    private void signInWithFacebook(Activity screen, View button, int result) {
        button.performClick();
        // Read without waiting, so the click has to start FacebookActivity at once.
        Intent signIn = nextStarted();
        assertEquals(FacebookActivity.class.getName(), screenOf(signIn));
        shadowOf(screen).receiveResult(signIn, result, null);
    }

    @Test
    public void theNoMemberDialogLeadsHereAndEachButtonOpensItsScreen() {
        chooseShop("1001");
        loginAs(TARO, "stale-password");
        // The stale password makes the news detail raise a dialog; its positive button is expected
        // to start LoginActivity and clear the stored mail.
        launch(NewsDetailActivity.class, new Intent().putExtra("contentType", "news").putExtra("contentNum", "1"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginActivity screen = launch(LoginActivity.class, waitForStarted());
        assertEquals("", SPUtil.get(app, "memberMail", ""));

        // The same screen is used for all three taps; each assertion reads the one activity that
        // tap started, in order.
        screen.findViewById(R.id.newLoginBtn).performClick();
        assertEquals(NewLoginActivity.class.getName(), screenOf(nextStarted()));
        screen.findViewById(R.id.loginView).performClick();
        assertEquals(UserLoginActivity.class.getName(), screenOf(nextStarted()));
        screen.findViewById(R.id.login_launch).performClick();
        assertEquals(ShopListActivity.class.getName(), screenOf(nextStarted()));
        // The shop list button also stores "skip" as 0; -1 is the default, so a match shows the
        // key was written.
        assertEquals(0, SPUtil.get(app, "skip", -1));
    }

    @Test
    public void facebookCancelShowsTheErrorAnUnknownAccountJoinsAKnownOneIsStored() throws JSONException {
        LoginActivity screen = launch(LoginActivity.class, new Intent());
        View facebook = screen.findViewById(R.id.authButton);
        signInWithFacebook(screen, facebook, Activity.RESULT_CANCELED);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.net_error_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(nextStarted());

        // An id the server does not know leads to the AddInformation form, whose HTML carries the
        // shop registration link.
        signInToFacebook("999888777", "new@example.com");
        signInWithFacebook(screen, facebook, Activity.RESULT_OK);
        Intent join = waitForStarted();
        assertEquals(AddInformation.class.getName(), screenOf(join));
        assertTrue(join.getStringExtra("html").contains("calico:///shop/regist"));

        signInToFacebook(JIRO_ID, JIRO);
        // A known id is stored as the member: the mail as is, and the password as SHA-1 of SHA-1
        // of the id.
        signInWithFacebook(screen, facebook, Activity.RESULT_OK);
        assertEquals(ShopListActivity.class.getName(), screenOf(waitForStarted()));
        assertEquals(JIRO, SPUtil.get(app, "memberMail", ""));
        assertEquals(EncryptUtil.SHA1(EncryptUtil.SHA1(JIRO_ID)), SPUtil.get(app, "memberPwd", ""));
    }

    @Test
    public void facebookInTheSettingTabLogsAKnownAccountIntoTheShop() throws JSONException {
        CustomWebView shops = (CustomWebView) launch(ShopListActivity.class, new Intent()).findViewById(R.id.customWebView);
        // Waits for the shop link to be on the page before following it, as a tap would.
        waitForPage(shops, "calico:///shop_login?projectId=1001");
        tapLink(shops, "calico:///shop_login?projectId=1001");
        // The started intent gains currentTag, so TopActivity opens on the setting tab, where the
        // Facebook button lives.
        TopActivity top = launch(TopActivity.class, waitForStarted().putExtra("currentTag", "top_setting"));

        signInToFacebook(JIRO_ID, JIRO);
        signInWithFacebook(top, top.getSupportFragmentManager().findFragmentByTag("top_setting").getView()
                .findViewById(R.id.facebook_login), Activity.RESULT_OK);
        assertEquals(TopActivity.class.getName(), screenOf(waitForStarted()));
        // A successful sign-in there starts a new TopActivity and finishes the current one.
        assertTrue(top.isFinishing());
        assertEquals(JIRO, SPUtil.get(app, "memberMail", ""));
    }
}
