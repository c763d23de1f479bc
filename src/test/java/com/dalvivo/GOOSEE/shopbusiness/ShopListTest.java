/*
 * Exercises the shop list web page and what its shop_login links do: a listed shop logs in and
 * opens the top screen, a shop the member has not joined asks for more information first, an
 * unknown id shows an error dialog, and back with no page history closes the list. openShopList
 * launches the list and waits until its page holds the link for shop 1001 before any tap.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.content.Intent;
import android.view.KeyEvent;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopListTest extends AppTestCase {

    private CustomWebView openShopList() {
        ShopListActivity activity = launch(ShopListActivity.class, new Intent());
        CustomWebView webView = (CustomWebView) activity.findViewById(R.id.customWebView);
        // A tap before the page has loaded would find no link, so this waits for the link text
        // first.
        waitForPage(webView, "calico:///shop_login?projectId=1001");
        return webView;
    }

    @Test
    public void aListedShopLogsInAndOpensItsTopScreen() {
        tapLink(openShopList(), "calico:///shop_login?projectId=1001");
        Intent top = waitForStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("1001", SPUtil.get(app, "projectId", ""));
        assertTrue(((String) SPUtil.get(app, "menuinfo", "")).contains("top_news"));
    }

    @Test
    public void aTypedShopTheMemberHasNotJoinedAsksForInformationThenOpens() {
        // HANAKO has not joined shop 1002, so its login is sent to the information form.
        loginAs(HANAKO, HANAKO_PASSWORD);
        tapLink(openShopList(), "calico:///shop_login?projectId=1002");
        Intent form = waitForStarted();
        assertEquals(AddInformation.class.getName(), form.getComponent().getClassName());

        AddInformation addInformation = launch(AddInformation.class, form);
        CustomWebView formView = (CustomWebView) addInformation.findViewById(R.id.customWebView);
        assertTrue(pageOf(formView).contains("calico:///shop/regist"));
        // An empty nickname keeps the form open and reloads it asking for the nickname, with no
        // screen started.
        tapLink(formView, "calico:///shop/regist?projectId=1002&projectShopNum=12&nickname=");
        waitForPage(formView, "nickname");
        assertEquals(null, nextStarted());

        // A filled nickname completes the join, stores 1002 as the current shop and opens the top
        // screen.
        tapLink(formView, "calico:///shop/regist?projectId=1002&projectShopNum=12&nickname=hana");
        Intent top = waitForStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("1002", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void anUnknownShopIdIsAnError() {
        tapLink(openShopList(), "calico:///shop_login?projectId=9999");
        waitForDialog(R.string.input_projectid_error);
        assertEquals(null, nextStarted());
    }

    @Test
    public void backLeavesTheListWhenThePageHasNoHistory() {
        ShopListActivity activity = launch(ShopListActivity.class, new Intent());
        // Back goes straight to onKeyDown; with no page history it finishes the activity instead
        // of going back a page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
