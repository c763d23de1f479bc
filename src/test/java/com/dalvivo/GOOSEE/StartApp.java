/*
 * Launches the app's launcher activity under Robolectric, waits for the screen it starts, launches
 * that too and prints its class, title and the text of its first web page. screenOf turns a
 * started intent into a class, and findPage locates the CustomWebView to read.
 */
package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.Test;

/**
 * The start command (see README): starts the launcher activity against the server replacement, follows it
 * to the screen it opens and prints that screen. Left out of the test run; run with -Dtest=StartApp.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("server replacement: " + server.baseUrl());
        System.out.println("launched: " + launch(screenOf(launcher), launcher).getLocalClassName());
        Intent next = waitForStarted();
        // Assumes the second screen is a BaseActivity, whose titleTV is printed below.
        BaseActivity screen = (BaseActivity) launch(screenOf(next), next);
        CustomWebView page = findPage(screen.getWindow().getDecorView());
        if (page != null) {
            // Waits only when a web view exists; waitFor fails after ten seconds if no page
            // arrives.
            waitFor(() -> !pageOf(page).isEmpty());
        }
        System.out.println("screen: " + screen.getLocalClassName());
        System.out.println("title: " + screen.titleTV.getText());
        // Tags become spaces and whitespace runs collapse, e.g. "<p>Hi</p><b>you</b>" prints "Hi
        // you".
        System.out.println("page: " + (page == null ? "" : pageOf(page).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenOf(Intent intent) throws ClassNotFoundException {
        // Needs an explicit intent, since the class name comes from its component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Searches depth-first over children in index order; the first CustomWebView found wins, and
     * null means none.
     */
    private static CustomWebView findPage(View view) {
        if (view instanceof CustomWebView) {
            return (CustomWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CustomWebView page = findPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
