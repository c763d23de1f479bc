/*
 * Checks the push tab of the top screen: rows list the member's pushes, highest number first, a
 * tap opens a push's content or marks it read, and delete mode removes the selected rows. Setup
 * logs in, stores a badge number of 4, opens the top screen on the push tab and waits until the
 * list holds pushes 4 3 2 1. The helpers read rows through the list's adapter instead of the views
 * on screen.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PushListTest extends AppTestCase {

    /**
     * Kept so that leave can pause and stop the same activity that setup created.
     */
    private ActivityController<TopActivity> controller;
    private ListView list;

    /** Taro logs into shop 1001, which stores its menu, and opens its push tab. */
    @Before
    public void openThePushTab() {
        loginAs(TARO, TARO_PASSWORD);
        SPUtil.put(app, "PushBadgerNum", 4);
        Intent top = logIntoShop();
        controller = Robolectric.buildActivity(TopActivity.class, top.putExtra("currentTag", "top_push")).setup();
        list = (ListView) controller.get().findViewById(R.id.push_list);
        // The list fills only after the server replies, so no test starts until all four rows are
        // in.
        waitFor(() -> "4 3 2 1".equals(nums()));
    }

    @After
    public void leave() {
        controller.pause().stop();
    }

    /**
     * Joins each item's num with a space before it, so four items give "4 3 2 1" once trim drops
     * the leading space.
     */
    private String nums() {
        StringBuilder nums = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            nums.append(' ').append(((PushListAdapter) list.getAdapter()).getItem(i).num);
        }
        return nums.toString().trim();
    }

    /**
     * Builds a fresh row from the adapter, so positions that are off screen can be read too.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int colour(int position) {
        return ((TextView) row(position).findViewById(R.id.content)).getCurrentTextColor();
    }

    @Test
    public void aTappedPushOpensAsAPushAndOneWithoutContentIsThenShownRead() {
        int unread = app.getResources().getColor(R.color.push_list_read_no);
        // Row 3 holds push 1, the oldest, which starts unread.
        assertEquals(unread, colour(3));
        assertEquals(app.getString(R.string.news), ((TextView) row(3).findViewById(R.id.sort)).getText().toString());
        assertEquals("カフェ・さくら", ((TextView) row(3).findViewById(R.id.shopNmae)).getText().toString());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.shopIcon).getVisibility());

        // Push 1 has content, so the tap opens the news detail with push_status set and the push's
        // number as pushNum.
        list.performItemClick(row(3), 3, 3);
        Intent opened = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("push_status", false));
        assertEquals("news", opened.getStringExtra("contentType"));
        assertEquals("1", opened.getStringExtra("pushNum"));

        // Row 2 is push 2, which has no content; the tap only marks it read, so its colour changes
        // after the server answers, while push 1, opened but not marked, stays unread.
        list.performItemClick(row(2), 2, 2);
        waitFor(() -> colour(2) == app.getResources().getColor(R.color.push_list_read));
        assertEquals(unread, colour(3));
        // Drawer row 3 carries the push badge, which falls from 4 to 3 after one push is read.
        View badge = controller.get().menuDrawerAdapter.getView(3, null, list).findViewById(R.id.drawer_badge);
        assertEquals("3", ((TextView) badge).getText().toString());
    }

    @Test
    public void theDeleteModeDeletesTheSelectedPushes() {
        // The delete icon toggles the mode: the first click enters it, the row clicks select
        // pushes 4 and 2, and the second click deletes them and leaves the mode, leaving 3 and 1.
        View delete = controller.get().getActionBar().getCustomView().findViewById(R.id.delete_imageView);
        delete.performClick();
        list.performItemClick(row(0), 0, 0);
        list.performItemClick(row(2), 2, 2);
        delete.performClick();
        waitFor(() -> "3 1".equals(nums()));
        assertFalse(((PushListAdapter) list.getAdapter()).isDeleteList);
    }
}
