package com.dalvivo.GOOSEE.top;

import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.news.NewsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TopActivityTest extends TopTestCase {

    @Test
    public void theShopsMenuBecomesTabsAndDrawerItems() {
        TopActivity top = launch(TopActivity.class, logIntoShop());
        assertEquals("top_home", top.getFragmentTabHost().getCurrentTabTag());
        AppApplication application = (AppApplication) top.getApplication();
        assertEquals(7, application.topFragmentsPage.size());
        assertTrue(application.topFragmentsPage.contains(HomeFragment.class.getCanonicalName()));
        assertTrue(application.topFragmentsPage.contains(NewsFragment.class.getCanonicalName()));
        ListView drawer = (ListView) top.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getAdapter().getCount());

        drawer.performItemClick(null, 1, 1);
        assertEquals("top_news", top.getFragmentTabHost().getCurrentTabTag());
    }

    @Test
    public void currentTagSelectsItsTab() {
        TopActivity top = openTop("top_setting");
        assertEquals("top_setting", top.getFragmentTabHost().getCurrentTabTag());
    }

    @Test
    public void theDrawerShowsTheUnreadCountOnTheNextResume() {
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class, logIntoShop()).setup();
        SPUtil.put(app, "PushBadgerNum", 3);
        controller.pause().resume();
        ListView drawer = (ListView) controller.get().findViewById(R.id.left_drawer);
        int push = 0;
        while (!"top_push".equals(((JSONObject) drawer.getAdapter().getItem(push)).optString("tag"))) {
            push++;
        }
        TextView badge = (TextView) drawer.getAdapter().getView(push, null, drawer).findViewById(R.id.drawer_badge);
        assertEquals("3", badge.getText().toString());
    }
}
