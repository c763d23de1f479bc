/*
 * Opens each menu page's own screen, follows a link in its web page and checks the intent that
 * results. It covers the list pages, the share page, the FacebookActivity page in the in-app
 * browser, and the settings page for a guest and for a member. followOn ties the inherited launch,
 * webViewOf and follow together for a fresh screen each time.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.login.NewLoginActivity;
import com.dalvivo.GOOSEE.login.UserLoginActivity;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.setting.HelpActivity;
import com.dalvivo.GOOSEE.top.setting.VipSettingActivity;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPagesTest extends TopTestCase {

    /** Opens the menu page's own screen and follows one of its links. */
    private Intent followOn(Class<? extends Activity> screen, String link) {
        // Each call launches a new instance with an empty intent, so a page depends only on the
        // shop and login state stored beforehand.
        return follow(webViewOf(launch(screen, new Intent())), link);
    }

    private static String screenOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachListPageShowsItsItemsAndOpensOne() {
        chooseShop("1001");
        // The link's query parameters become extras on the detail intent, e.g. contentNum=3
        // arrives as "3".
        Intent news = followOn(NewsActivity.class, "calico:///top_news?contentNum=3&contentType=enquete");
        assertEquals(NewsDetailActivity.class.getName(), screenOf(news));
        assertEquals("3", news.getStringExtra("contentNum"));
        Intent free = followOn(FreepageActivity.class, "calico:///top_freepage?contentNum=1");
        assertEquals(FreepageDetailActivity.class.getName(), screenOf(free));
        assertEquals("1", free.getStringExtra("freepageNum"));
        // The default true in this lookup makes a missing extra fail, so the extra must be present
        // and false.
        assertFalse(free.getBooleanExtra("INTENT_FROM_CHILD_SHOP", true));
        Intent search = followOn(ShopSearchActivity.class, "calico:///fire_search");
        assertEquals(SearchResultActivity.class.getName(), screenOf(search));
        // A tel: link becomes an ACTION_DIAL intent rather than a screen.
        assertEquals(Intent.ACTION_DIAL, followOn(DetailActivity.class, "tel:0312345678").getAction());

        String entry = server.baseUrl() + "blog/entry/2";
        // The entry address travels URL-encoded in url, and the detail screen must load it
        // decoded, the same string as entry.
        Intent blog = followOn(BlogActivity.class, "calico:///blog_details?num=2&url=" + URLEncoder.encode(entry, UTF_8));
        BlogDetailActivity detail = launch(BlogDetailActivity.class, blog);
        assertEquals(entry, shadowOf((CustomWebView) detail.findViewById(R.id.browser)).getLastLoadedUrl());
    }

    @Test
    public void theSharePageSendsTheShopsShareText() {
        logIntoShop();
        Intent chooser = followOn(ShareActivity.class, "calico:///share");
        // The share page wraps an ACTION_SEND intent in a chooser, and the inner intent sits under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://example.com/share/1001"));
    }

    @Test
    public void theFacebookPageOpensInTheBrowserWhichShowsTheErrorPageOffline() {
        chooseShop("1001");
        String facebook = "https://example.com/facebook/cafe-sakura";
        Intent browser = followOn(FacebookActivity.class, facebook);
        assertEquals(BrowserActivity.class.getName(), screenOf(browser));
        CustomWebView page = (CustomWebView) launch(BrowserActivity.class, browser).findViewById(R.id.browser);
        assertEquals(facebook, shadowOf(page).getLastLoadedUrl());
        assertFalse(tapLink(page, "https://example.com/other"));

        // Reporting an error to the web view client brings up the error view; with no network the
        // reload leaves it showing a text containing 404.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", facebook);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        page.findViewById(R.id.error_reload).performClick();
        TextView error = (TextView) page.findViewById(R.id.error_text);
        assertTrue(error.isShown() && error.getText().toString().contains("404"));
    }

    @Test
    public void aGuestsSettingsOfferTheLoginAndTheHelpPages() {
        // A guest has no stored login, so the member entry shows the login label and opens
        // NewLoginActivity.
        TopActivity top = openTop("top_setting");
        assertEquals("バージョン：1.0.0", ((TextView) top.findViewById(R.id.tv_appversion)).getText().toString());
        TextView member = (TextView) top.findViewById(R.id.vip_setting_textView);
        assertEquals(app.getString(R.string.user_login), member.getText().toString());
        member.performClick();
        assertEquals(NewLoginActivity.class.getName(), screenOf(nextStarted()));
        top.findViewById(R.id.login_textview).performClick();
        assertEquals(UserLoginActivity.class.getName(), screenOf(nextStarted()));
        top.findViewById(R.id.method_of_use_view).performClick();
        // The usage entry sends contentType instruction to the screen it starts.
        assertEquals("instruction", nextStarted().getStringExtra("contentType"));
        top.findViewById(R.id.policy).performClick();
        Intent policy = nextStarted();
        assertEquals(HelpActivity.class.getName(), screenOf(policy));
        // The policy page is confirmed by text in its loaded HTML.
        waitForPage(webViewOf(launch(HelpActivity.class, policy)), "個人情報");
    }

    @Test
    public void aMembersSettingsOpenTheInformationFormWhichSaves() {
        loginAs(TARO, TARO_PASSWORD);
        TextView member = (TextView) openTop("top_setting").findViewById(R.id.vip_setting_textView);
        assertEquals(app.getString(R.string.user_info_change), member.getText().toString());
        member.performClick();
        Intent edit = nextStarted();
        assertEquals(VipSettingActivity.class.getName(), screenOf(edit));
        CustomWebView form = webViewOf(launch(VipSettingActivity.class, edit));
        // The form arrives filled with the member's stored name from the server.
        waitForPage(form, "山田太郎");
        // The update link sends memberName URL-encoded; after the saved toast, a freshly launched
        // form shows the new value, so the change reached the server.
        tapLink(form, "calico:///user/edit?update=1&memberName=%E5%A4%AA%E9%83%8E");
        waitFor(() -> app.getString(R.string.user_info_saved).equals(ShadowToast.getTextOfLatestToast()));
        waitForPage(webViewOf(launch(VipSettingActivity.class, edit)), "value=\"太郎\"");
    }
}
