/*
 * Drives the member login screen through its two fields and login button, and checks where each
 * outcome leads. A good login with a stored shop opens the top screen and saves the mail, hashed
 * password, badge count and menu. An empty or wrong password, a server in maintenance or no
 * network keeps the screen, and the same login with no shop opens the shop list. The password
 * reset flow ends back at login, and every test reads started intents and the latest alert dialog
 * to see the result.
 */
package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDActivity;
import com.dalvivo.GOOSEE.login.changepwd.ChangePWDSucceedActivity;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserLoginTest extends AppTestCase {

    /**
     * Sets both fields before the click, so each attempt uses exactly this pair; one screen can
     * take several submits in a row, as the second test does.
     */
    private void submit(UserLoginActivity screen, String mail, String password) {
        ((EditText) screen.findViewById(R.id.et_inputmemberMail)).setText(mail);
        ((EditText) screen.findViewById(R.id.et_inputmemberPwd)).setText(password);
        screen.findViewById(R.id.ib_login).performClick();
    }

    /**
     * Robolectric keeps only the newest alert dialog, so after a second failure this returns the
     * new one; it is null until one has been shown.
     */
    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aMemberLogsInAndLandsOnTheStoredShop() {
        // The stored shop decides where login lands; without it the same login opens the shop
        // list, as the end of the next test shows.
        chooseShop("1001");
        submit(launch(UserLoginActivity.class, new Intent()), TARO, TARO_PASSWORD);
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(TARO, SPUtil.get(app, "memberMail", ""));
        // The saved password is SHA1 applied twice to the typed one, so the check builds the same
        // double hash instead of comparing plain text.
        assertEquals(EncryptUtil.SHA1(EncryptUtil.SHA1(TARO_PASSWORD)), SPUtil.get(app, "memberPwd", ""));
        // 4 matches the four pushes the push tests list for TARO, saved here as the drawer badge
        // number.
        assertEquals(4, SPUtil.get(app, "PushBadgerNum", -1));
        assertTrue(((String) SPUtil.get(app, "menuinfo", "")).contains("top_news"));
    }

    @Test
    public void emptyWrongOfflineAndServerDownStayOnTheScreenAndNoShopOpensTheList() {
        UserLoginActivity screen = launch(UserLoginActivity.class, new Intent());
        View error = screen.findViewById(R.id.tv_input_error);
        // An empty password is refused on the spot, so the error is already visible right after
        // the click, with no wait.
        submit(screen, TARO, "");
        assertEquals(View.VISIBLE, error.getVisibility());

        submit(screen, TARO, "wrong-password");
        // A wrong password passes the local check, which hides the error, and only the server's
        // reply shows it again; that is why a wait follows.
        assertEquals(View.INVISIBLE, error.getVisibility());
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        server.setMaintenance(true);
        submit(screen, TARO, TARO_PASSWORD);
        waitFor(() -> latestDialog() != null);
        assertEquals(app.getString(R.string.server_error_title), shadowOf(latestDialog()).getTitle());

        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // The current network info is kept so it can be restored later; with null the app sees no
        // connection and shows the offline message at once, before any request.
        shadowOf(net).setActiveNetworkInfo(null);
        submit(screen, TARO, TARO_PASSWORD);
        assertEquals(app.getString(R.string.net_offline_message), shadowOf(latestDialog()).getMessage());
        // None of the four failed attempts started another screen.
        assertNull(nextStarted());

        shadowOf(net).setActiveNetworkInfo(online);
        server.setMaintenance(false);
        // With network and server back and no shop chosen, login lands on the shop list rather
        // than the top screen.
        submit(screen, TARO, TARO_PASSWORD);
        assertEquals(ShopListActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void aResetForAKnownMailLeadsBackToLogin() {
        launch(UserLoginActivity.class, new Intent()).findViewById(R.id.tv_changepwd).performClick();
        // The reset link only starts an intent, so the test launches the reset screen from that
        // intent itself.
        ChangePWDActivity reset = launch(ChangePWDActivity.class, nextStarted());
        EditText mail = (EditText) reset.findViewById(R.id.et_inputmemberMail);
        View error = reset.findViewById(R.id.tv_input_error);
        mail.setText("nobody@example.com");
        reset.findViewById(R.id.ib_changpwd).performClick();
        // An unknown mail is rejected by the server, so the error appears only after the reply and
        // no screen starts.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertNull(nextStarted());

        mail.setText(TARO);
        reset.findViewById(R.id.ib_changpwd).performClick();
        // A known mail moves on to the success screen, whose button returns to login.
        ChangePWDSucceedActivity done = launch(ChangePWDSucceedActivity.class, waitForStarted());
        done.findViewById(R.id.ib_loginout).performClick();
        assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
