package com.dalvivo.GOOSEE.top.home;

import android.content.Intent;

import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.TopTestCase;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freecontent.FreecontentDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends TopTestCase {

    @Test
    public void theHomeTabOpensANewsItemAndSwitchesToTheNewsTab() {
        TopActivity top = openTop("top_home");
        CustomWebView home = webViewOf(top);
        Intent news = follow(home, "calico:///top_news?contentNum=1&contentType=news");
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("contentNum"));
        assertEquals("news", news.getStringExtra("contentType"));

        // A bare top_news link switches the tab instead of starting a screen, so follow returns
        // null and the tab host's current tag tells the result.
        assertNull(follow(home, "calico:///top_news"));
        assertEquals("top_news", top.getFragmentTabHost().getCurrentTabTag());
        // Logs reach the server after the tap, so the check waits instead of asserting at once.
        waitFor(() -> logTypes().contains("3010"));
    }

    @Test
    public void eachHomeLinkOpensWhatItNames() {
        TopActivity top = openTop("top_home");
        CustomWebView home = webViewOf(top);
        // pages[i] is the screen links[i] must start, so the two arrays must keep the same length
        // and order.
        Class<?>[] pages = {FacebookActivity.class, ShareActivity.class, FreepageActivity.class, ShopSearchActivity.class};
        String[] links = {"top_facebook", "top_share", "top_freepage", "top_search"};
        for (int i = 0; i < links.length; i++) {
            assertEquals(pages[i].getName(), follow(home, "calico:///" + links[i]).getComponent().getClassName());
        }
        assertEquals("1", follow(home, "calico:///top_freepage?contentNum=1").getStringExtra("freepageNum"));
        assertEquals("1", follow(home, "calico:///top_freecontent?contentNum=1").getStringExtra("freecontentNum"));
        // The blog URL travels URL-encoded in the url parameter and must come back decoded and
        // unchanged in blog_detail_url.
        String entry = server.baseUrl() + "blog/entry/1";
        Intent blog = follow(home, "calico:///blog_details?num=1&url=" + URLEncoder.encode(entry, UTF_8));
        assertEquals(BlogDetailActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals(entry, blog.getStringExtra("blog_detail_url"));
        // The link's latitude and longitude go into q as latitude,longitude, the reverse of their
        // order in the link, and zoom does not appear in the expected URL.
        assertEquals("http://www.google.com/maps?q=35.6812,139.7671",
                follow(home, "calico:///top_map?longitude=139.7671&latitude=35.6812&zoom=15").getDataString());
        // A phone link opens the dialer (ACTION_DIAL) rather than placing a call.
        Intent dial = follow(home, "tel:0312345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("mailto:sakura@example.com", follow(home, "mailto:sakura@example.com").getDataString());
        tapLink(home, "calico:///top_cocoar2");
        assertEquals("cocoar2:///", nextStarted().getDataString());
        waitFor(() -> logTypes().containsAll(List.of("3010", "6010", "6020", "6050")));

        assertNull(follow(home, "calico:///top_shop"));
        assertEquals("top_shop", top.getFragmentTabHost().getCurrentTabTag());
        // A sibling shop link restarts TopActivity for the other shop. The start comes later,
        // hence waitForStarted, and by then the shop's projectId and login shop type are stored.
        tapLink(home, "calico:///shop_sibling?projectShopNum=12&projectId=1002");
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("1002", SPUtil.get(app, "projectId", ""));
        assertEquals("2100", ((AppApplication) app).loginShopType);
    }

    @Test
    public void aMyListShopOpensItsHomeWhoseBackRebuildsTheTopScreen() {
        loginAs(TARO, TARO_PASSWORD);
        // Tapping a my-list shop starts nothing at once, so follow gives null. The child
        // HomeActivity is started later and marked with INTENT_FROM_CHILD_SHOP.
        assertNull(follow(webViewOf(openTop("top_mylist")), "calico:///shop_mylist?projectShopNum=12&projectId=1002"));
        Intent child = waitForStarted();
        assertEquals(HomeActivity.class.getName(), child.getComponent().getClassName());
        assertTrue(child.getBooleanExtra("INTENT_FROM_CHILD_SHOP", false));

        HomeActivity home = launch(HomeActivity.class, child);
        CustomWebView page = webViewOf(home);
        waitForPage(page, "ベーカリー・こむぎ");
        tapLink(page, "calico:///top_news");
        // In the child home screen a tab link starts a screen carrying the tag as currentTag,
        // instead of switching tabs.
        assertEquals("top_news", nextStarted().getStringExtra("currentTag"));
        home.onBackPressed();
        Intent top = nextStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
        // Masking keeps only the CLEAR_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
