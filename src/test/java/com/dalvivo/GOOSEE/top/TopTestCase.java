/*
 * Helpers shared by the top-screen tests: opening TopActivity on a given tab, reaching its
 * CustomWebView, following a page link to whatever it starts, and reading the type of every log
 * the test server received.
 */
package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Intent;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.List;
import java.util.stream.Collectors;

public abstract class TopTestCase extends AppTestCase {

    protected TopActivity openTop(String tag) {
        return launch(TopActivity.class, logIntoShop().putExtra("currentTag", tag));
    }

    protected static CustomWebView webViewOf(Activity screen) {
        return (CustomWebView) screen.findViewById(R.id.customWebView);
    }

    /** Follows the link, which the page must hold, and returns the screen or app it opened. */
    protected Intent follow(CustomWebView page, String link) {
        waitForPage(page, link);
        tapLink(page, link);
        return nextStarted();
    }

    /**
     * Types come in the order server.logs() returns them and duplicates are kept, so callers check
     * with contains rather than by position.
     */
    protected List<String> logTypes() {
        return server.logs().stream().map(log -> log.get("type")).collect(Collectors.toList());
    }
}
