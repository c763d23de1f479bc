/*
 * Checks the member sign-up form of NewLoginActivity against the server replacement: a rejected
 * form reloads in place, and an accepted one leads through AddInformation to TopActivity. The
 * three tests cover where the user lands afterwards, driven by preference keys and the cached news
 * on AppApplication, and check that those are cleared.
 */
package com.dalvivo.GOOSEE.login;

import android.app.AlertDialog;
import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTestCase {

    private static final String NEW_MAIL = "new@example.com";

    private CustomWebView formOf(NewLoginActivity screen) {
        CustomWebView form = (CustomWebView) screen.findViewById(R.id.newloginView);
        // The form's own registration link marks the page as loaded before any link is tapped.
        waitForPage(form, "calico:///user/regist");
        return form;
    }

    /** Signs up, joins shop 1001 on the join form that follows, and returns the started top screen. */
    private Intent signUp(CustomWebView form) {
        // %40 decodes to "@", so this signs up NEW_MAIL with password "secret1", whose double
        // SHA-1 is later found stored.
        tapLink(form, "calico:///user/regist?memberMail=new%40example.com&memberPwd=secret1");
        AddInformation join = launch(AddInformation.class, waitForStarted());
        // Joins shop 1001 as shop number 11 with the nickname "new".
        tapLink((CustomWebView) join.findViewById(R.id.customWebView),
                "calico:///shop/regist?projectId=1001&projectShopNum=11&nickname=new");
        Intent top = waitForStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        return top;
    }

    @Test
    public void aBadFormComesBackThenSignUpLandsOnTheNewsTabItWasAskedFromAsAMember() {
        chooseShop("1001");
        SPUtil.put(app, "fromtopshoppage", "top_news");
        SPUtil.put(app, "newstonewlogintype", "newstonewlogintype_new");
        CustomWebView form = formOf(launch(NewLoginActivity.class, new Intent()));
        // A three-character password is refused; the server sends the form back with its length
        // message.
        tapLink(form, "calico:///user/regist?memberMail=new%40example.com&memberPwd=123");
        waitForPage(form, "6文字以上で入力");
        // Nothing started, so the refused form stayed on this screen.
        assertNull(nextStarted());

        // The top_news value put in fromtopshoppage comes back as currentTag, and both steering
        // keys are removed once used.
        assertEquals("top_news", signUp(form).getStringExtra("currentTag"));
        assertFalse(SPUtil.contains(app, "fromtopshoppage") || SPUtil.contains(app, "newstonewlogintype"));
        assertEquals(NEW_MAIL, SPUtil.get(app, "memberMail", ""));
        assertEquals(EncryptUtil.SHA1(EncryptUtil.SHA1("secret1")), SPUtil.get(app, "memberPwd", ""));
    }

    @Test
    public void aGuestPromptedBySignUpIsBroughtBackToTheCachedNews() {
        chooseShop("1001");
        // Without loginAs the user is a guest; the dialog's negative button is expected to open
        // NewLoginActivity.
        launch(NewsDetailActivity.class, new Intent().putExtra("contentType", "coupon")
                .putExtra("contentNum", "2").putExtra("INTENT_FROM_PREVIOUS", "Top"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        NewLoginActivity screen = launch(NewLoginActivity.class, waitForStarted());

        // Launching the started TopActivity reopens the coupon the guest was reading, and the
        // cache is emptied.
        launch(TopActivity.class, signUp(formOf(screen)));
        Intent news = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("2", news.getStringExtra("contentNum"));
        assertEquals("coupon", news.getStringExtra("contentType"));
        assertNull(((AppApplication) app).getCacheNews());
    }

    @Test
    public void theShopListButtonAndBackDropTheCachedNews() {
        AppApplication application = (AppApplication) app;
        NewLoginActivity screen = launch(NewLoginActivity.class, new Intent());
        // The cache and key are set after launch, so only the button or Back can clear them.
        application.setCacheNews(new CacheNews("2", "coupon", "Top", "1001", "0", null));
        SPUtil.put(app, "newstonewlogintype", "newstonewlogintype_home");
        screen.getActionBar().getCustomView().findViewById(R.id.action_bar_id_list).performClick();
        assertEquals(ShopListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(application.getCacheNews());
        assertFalse(SPUtil.contains(app, "newstonewlogintype"));

        // Refilled so Back is checked on its own; it clears the cache and finishes the screen.
        application.setCacheNews(new CacheNews("2", "coupon", "Top", "1001", "0", null));
        screen.onBackPressed();
        assertNull(application.getCacheNews());
        assertTrue(screen.isFinishing());
    }
}
