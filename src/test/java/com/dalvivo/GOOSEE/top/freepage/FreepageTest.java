/*
 * Robolectric tests of the free page and free content detail screens against the test server, with
 * shop 1001 chosen before each test. They cover following a free page's search link and coming
 * back, a guest being refused a members-only page, and a known free content shown next to an
 * unknown one refused.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.freecontent.FreecontentDetailActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FreepageTest extends AppTestCase {

    @Before
    public void chooseTheShop() {
        chooseShop("1001");
    }

    private static CustomWebView pageIn(Activity detail) {
        return (CustomWebView) detail.findViewById(R.id.freepageDetail);
    }

    @Test
    public void aFreePagesSearchLinkShowsTheShopsFoundAndBackShowsThePageAgain() {
        ActivityController<FreepageDetailActivity> free = Robolectric.buildActivity(FreepageDetailActivity.class,
                new Intent(app, FreepageDetailActivity.class).putExtra("freepageNum", "1")).setup();
        String search = "calico:///fire_search?search=%E3%83%91%E3%83%B3&type=bakery";
        waitForPage(pageIn(free.get()), search);
        tapLink(pageIn(free.get()), search);
        Intent found = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), found.getComponent().getClassName());
        // The detail screen is paused and stopped by hand, so that the later restart, start and
        // resume play out the return to it after the results screen closes.
        free.pause().stop();

        SearchResultActivity results = launch(SearchResultActivity.class, found);
        waitForPage((CustomWebView) results.findViewById(R.id.customWebView), "ベーカリー・こむぎ");
        results.onBackPressed();
        waitFor(results::isFinishing);
        // Coming back to the free page must not start any other screen, so nextStarted is expected
        // to find nothing.
        free.restart().start().resume();
        assertNull(nextStarted());
    }

    @Test
    public void aMembersOnlyFreePageIsRefusedToAGuest() {
        // No loginAs call comes first, so the request names no member, and the expected dialog is
        // the permission refusal.
        launch(FreepageDetailActivity.class, new Intent().putExtra("freepageNum", "2"));
        waitForDialog(R.string.permission_denied);
    }

    @Test
    public void aFreeContentIsShownAndAnUnknownOneIsNotFound() {
        waitForPage(pageIn(launch(FreecontentDetailActivity.class, new Intent().putExtra("freecontentNum", "1"))), "8:00");

        Activity unknown = launch(FreecontentDetailActivity.class, new Intent().putExtra("freecontentNum", "9"));
        // Pressing the dialog's OK button is what finishes the screen, which waitFor then sees.
        waitForDialog(R.string.content_not_found_msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(unknown::isFinishing);
    }
}
