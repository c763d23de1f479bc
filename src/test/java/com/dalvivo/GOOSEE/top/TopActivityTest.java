/*
 * Checks the top screen built from the shop's menu. The menu becomes tabs, page fragments and
 * drawer rows, and a drawer click switches tab. After a maintenance period, the error view's
 * reload fetches the home tab and a menu page again. The drawer's unread badge is refreshed on the
 * next resume.
 */
package com.dalvivo.GOOSEE.top;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TopActivityTest extends TopTestCase {

    @Test
    public void theShopsMenuBecomesTabsAndDrawerItems() {
        TopActivity top = launch(TopActivity.class, logIntoShop());
        assertEquals("top_home", top.getFragmentTabHost().getCurrentTabTag());
        AppApplication application = (AppApplication) top.getApplication();
        // Shop 1001's menu has seven entries, giving seven fragment names and seven drawer rows.
        assertEquals(7, application.topFragmentsPage.size());
        assertTrue(application.topFragmentsPage.contains(HomeFragment.class.getCanonicalName()));
        assertTrue(application.topFragmentsPage.contains(NewsFragment.class.getCanonicalName()));
        ListView drawer = (ListView) top.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());

        // Drawer position 1 is the news entry, so clicking it switches the tab host to top_news.
        drawer.performItemClick(null, 1, 1);
        assertEquals("top_news", top.getFragmentTabHost().getCurrentTabTag());
    }

    @Test
    public void theErrorPagesReloadRequestsTheHomeTabAndAMenuPageAgain() {
        Intent login = logIntoShop();
        // Maintenance is on before either screen loads, so each one shows its error view with a
        // reload button.
        server.setMaintenance(true);
        CustomWebView home = webViewOf(launch(TopActivity.class, login));
        CustomWebView news = webViewOf(launch(NewsActivity.class, new Intent()));
        // The error view is added to a web view only after a failed load, so both lookups stay
        // null until then.
        waitFor(() -> home.findViewById(R.id.error_reload) != null && news.findViewById(R.id.error_reload) != null);

        server.setMaintenance(false);
        home.findViewById(R.id.error_reload).performClick();
        news.findViewById(R.id.error_reload).performClick();
        // Each page is recognised by a link only its loaded content holds.
        waitForPage(home, "calico:///top_share");
        waitForPage(news, "calico:///top_news?contentNum=3");
        assertFalse(home.findViewById(R.id.error_text).isShown() || news.findViewById(R.id.error_text).isShown());
    }

    @Test
    public void theDrawerShowsTheUnreadCountOnTheNextResume() {
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class, logIntoShop()).setup();
        // The badge is written after setup, so only the pause and resume below make the drawer
        // pick it up.
        SPUtil.put(app, "PushBadgerNum", 3);
        controller.pause().resume();
        ListView drawer = (ListView) controller.get().findViewById(R.id.left_drawer);
        int push = 0;
        // Finds the top_push row by its tag instead of a fixed position; the menu must contain
        // that row, or getItem would run past the end.
        while (!"top_push".equals(((JSONObject) drawer.getAdapter().getItem(push)).optString("tag"))) {
            push++;
        }
        TextView badge = (TextView) drawer.getAdapter().getView(push, null, drawer).findViewById(R.id.drawer_badge);
        assertEquals("3", badge.getText().toString());
    }
}
