package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.splash.DirectLinkActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.List;
import java.util.stream.Collectors;

public abstract class TopTestCase extends AppTestCase {

    /** Logs into shop 1001 through a direct link, as the app does, and returns the top screen it opens. */
    protected Intent logIntoShop() {
        launch(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("goosee://open?projectid=1001")));
        return waitForStarted();
    }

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

    protected List<String> logTypes() {
        return server.logs().stream().map(log -> log.get("type")).collect(Collectors.toList());
    }
}
