/*
 * Tests of the news detail screen against the test server, with shop 1001 chosen before each test.
 * They cover a shown content with its logged view, its ad link and its back navigation; an
 * answered enquete; each refusal dialog; and the error page with its reload.
 */
package com.dalvivo.GOOSEE.top.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewsDetailTest extends AppTestCase {

    @Before
    public void chooseTheShop() {
        chooseShop("1001");
    }

    private NewsDetailActivity open(String contentNum, String contentType) {
        return launch(NewsDetailActivity.class, new Intent().putExtra("contentNum", contentNum)
                .putExtra("contentType", contentType).putExtra("INTENT_FROM_PREVIOUS", "Top"));
    }

    private static CustomWebView pageIn(NewsDetailActivity detail) {
        return (CustomWebView) detail.findViewById(R.id.news_detail_web);
    }

    @Test
    public void aContentIsShownItsAdOpensTheBrowserAndBackGoesToTheTop() {
        NewsDetailActivity detail = open("1", "news");
        waitForPage(pageIn(detail), "桜ラテ");
        // The view log may arrive after the page, so the test waits for a 4020 log whose elseInfo
        // JSON names newsNum 1.
        waitFor(() -> server.logs().stream().anyMatch(log -> "4020".equals(log.get("type"))
                && log.get("elseInfo").contains("\"newsNum\":\"1\"")));

        // The ad URL is percent-encoded in the link and must reach the browser intent decoded.
        tapLink(pageIn(detail), "calico:///show_ad?url=https%3A%2F%2Fexample.com%2Fad%2Fspring");
        Intent ad = nextStarted();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://example.com/ad/spring", ad.getDataString());

        detail.onBackPressed();
        assertEquals(TopActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anAnsweredEnqueteSaysSo() {
        loginAs(TARO, TARO_PASSWORD);
        open("3", "enquete");
        waitForDialog(R.string.push_is_read_msg);
    }

    @Test
    public void eachRefusalGivesItsDialog() {
        // Each refusal changes the shop or the login first and then opens a new screen. An empty
        // shop gives the network error, a wrong password gives no_member, and another member gives
        // permission_denied for coupon 5.
        chooseShop("");
        open("1", "news");
        waitForDialog(R.string.net_error_message);
        chooseShop("1002");
        loginAs(TARO, "wrong");
        open("5", "coupon");
        waitForDialog(R.string.no_member);
        loginAs(HANAKO, HANAKO_PASSWORD);
        open("5", "coupon");
        waitForDialog(R.string.permission_denied);

        NewsDetailActivity unknown = open("9", "news");
        waitForDialog(R.string.content_not_found_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(unknown::isFinishing);
    }

    @Test
    public void aServerErrorShowsTheErrorPageWhoseReloadLoadsTheContent() {
        server.setMaintenance(true);
        CustomWebView page = pageIn(open("1", "news"));
        // The error view is looked up only once it exists. The same view is checked again after
        // the reload and must then be hidden.
        waitFor(() -> page.findViewById(R.id.error_text) != null);
        TextView error = (TextView) page.findViewById(R.id.error_text);
        assertTrue(error.isShown() && error.getText().toString().contains("503"));

        server.setMaintenance(false);
        page.findViewById(R.id.error_reload).performClick();
        waitForPage(page, "桜ラテ");
        assertFalse(error.isShown());
    }
}
