package com.dalvivo.GOOSEE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.DirectLinkActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh server replacement on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String TARO = "taro@example.com";
    protected static final String TARO_PASSWORD = "taro1234";
    protected static final String HANAKO = "hanako@example.com";
    protected static final String HANAKO_PASSWORD = "hanako5678";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        AppConstants.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // an installed app is always signed; Robolectric's package has no signature of its own
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    /** Replies and images still on their way arrive in this test first, so that none lands in the next one. */
    @After
    public void stopServer() {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (int quiet = 0; quiet < 3; ) {
            looper.poll(100);
            quiet = looper.isIdle() ? quiet + 1 : 0;
            looper.idle();
        }
        server.stop();
    }

    /**
     * Runs the main looper, taking the server's replies as they come, until the condition holds. The
     * looper's clock keeps step with real time, which the app's own timers read.
     */
    protected void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        looper.idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            looper.poll(50);
            looper.idleFor(Duration.ofMillis(50));
        }
    }

    /** Waits for the dialog with that message, which later dialogs may follow a loading dialog. */
    protected AlertDialog waitForDialog(int message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected void loginAs(String mail, String password) {
        SPUtil.put(app, "memberMail", mail);
        SPUtil.put(app, "memberPwd", EncryptUtil.SHA1(EncryptUtil.SHA1(password)));
    }

    protected void chooseShop(String projectId) {
        SPUtil.put(app, "projectId", projectId);
    }

    /** Logs into shop 1001 through a direct link, as the app does, and returns the top screen it opens. */
    protected Intent logIntoShop() {
        launch(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("goosee://open?projectid=1001")));
        return waitForStarted();
    }

    /** The next activity started, or null when none was. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next started activity and returns its intent. */
    protected Intent waitForStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The HTML last shown in the web view. */
    protected String pageOf(CustomWebView webView) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    /** Waits until the web view shows a page holding the text. */
    protected void waitForPage(CustomWebView webView, String text) {
        waitFor(() -> pageOf(webView).contains(text));
    }

    /** Follows a link of the page, as a tap on it does. */
    protected boolean tapLink(CustomWebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }
}
