/*
 * Feeds push messages through the app's broadcast receiver and the GCMIntentService it starts,
 * then checks what the member sees. While the app is in front a push with a message starts
 * DialogActivity; in the background it becomes a notification; repeats and other message types are
 * dropped. Each test logs in, stores a shop and clears the service's static last-handled number
 * first. Pushes are built with push, delivered with receive and answered with answer, and
 * serverPushes reads their read state back from the server.
 */
package com.dalvivo.GOOSEE.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.splash.SplashActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiveTest extends AppTestCase {

    @Before
    public void logIn() throws ReflectiveOperationException {
        loginAs(TARO, TARO_PASSWORD);
        chooseShop("1001");
        // the last push handled is kept for the whole process, which here spans the tests
        Field lastPushNum = GCMIntentService.class.getDeclaredField("lastPushNum");
        lastPushNum.setAccessible(true);
        // Passing null works because the field is static; resetting it to 0 lets each test reuse
        // push numbers an earlier test already handled.
        lastPushNum.setInt(null, 0);
    }

    /**
     * Builds a RECEIVE intent carrying the extras the service reads; with type null the content
     * extras are left out, which makes a push without content. notRead is 4 on every push.
     */
    private static Intent push(String num, String shop, String type, String contentNum) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("pushNum", num)
                .putExtra("message", "push " + num).putExtra("projectShopNum", shop).putExtra("notRead", "4")
                .putExtra("shopName", "カフェ・さくら").putExtra("projectId", "1001");
        return type == null ? push : push.putExtra("contentType", type).putExtra("contentNum", contentNum);
    }

    /** Broadcasts the pushes as GCM does and runs the service the receiver starts on each. */
    private void receive(Intent... pushes) {
        // One service instance is built from the first started intent and reused, so anything it
        // keeps between intents carries over, as the repeat test needs.
        GCMIntentService service = null;
        for (Intent push : pushes) {
            app.sendBroadcast(push);
            // Idling the main looper runs the receiver, which has to start the service before
            // getNextStartedService can see it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildIntentService(GCMIntentService.class, started).create().get();
            }
            // onHandleIntent is called directly, so each push is fully handled on the test thread
            // before the next is sent.
            service.onHandleIntent(started);
        }
    }

    /** "num:read_flag" of the member's pushes on the server. */
    private String serverPushes() {
        RequestParams params = new RequestParams();
        params.put("memberMail", TARO);
        // Sends the stored double-hashed password, so this works only after loginAs has saved one.
        params.put("memberPwd", (String) SPUtil.get(app, "memberPwd", ""));
        final StringBuilder flags = new StringBuilder();
        // A one-element array lets the anonymous handler set a flag that the waiting lambda can
        // read.
        final boolean[] done = new boolean[1];
        RestClient.post(app, "pushlist", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // For pushes 4 to 1 with only push 2 read this yields "4:0 3:0 2:1 1:0" once the
                // trailing space is trimmed.
                JSONArray data = response.optJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    flags.append(data.optJSONObject(i).optString("num")).append(':')
                            .append(data.optJSONObject(i).optString("read_flag")).append(' ');
                }
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return flags.toString().trim();
    }

    /** Answers the dialog shown last with the button. */
    private void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling again runs the work the click posted, such as finishing the dialog screen or
        // starting the next one, before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inFrontAPushWithContentAsksAndYesOpensIt() {
        // A push with content while the app is in front starts DialogActivity rather than posting
        // a notification.
        receive(push("4", "11", "coupon", "2"));
        Intent asked = nextStarted();
        assertEquals(DialogActivity.class.getName(), asked.getComponent().getClassName());

        DialogActivity first = launch(DialogActivity.class, asked);
        assertEquals("push 4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The negative answer finishes the dialog screen and starts nothing else.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertNull(nextStarted());

        // The same intent is launched again so the positive answer gets a fresh dialog.
        launch(DialogActivity.class, asked);
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets push_status plus the push's type, content number and push number
        // from the extras.
        assertTrue(detail.getBooleanExtra("push_status", false));
        assertEquals("coupon", detail.getStringExtra("contentType"));
        assertEquals("2", detail.getStringExtra("contentNum"));
        assertEquals("4", detail.getStringExtra("pushNum"));
    }

    @Test
    public void aPushWithoutANumberIsStillShownAndARepeatedOneIsNot() {
        Intent unnumbered = push("3", "11", null, null);
        // With pushNum removed the push has no number, yet it is still shown; the next two share
        // number 3, so only the first of them is.
        unnumbered.removeExtra("pushNum");
        receive(unnumbered, push("3", "11", null, null), push("3", "11", null, null));
        // Exactly two dialog screens: one for the unnumbered push and one for the first push 3.
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(DialogActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void inFrontOkOnAPushWithoutContentMarksItRead() {
        receive(push("2", "12", null, null));
        // The badge is 4 before the answer and drops by one only once OK is pressed.
        assertEquals(4, SPUtil.get(app, "PushBadgerNum", 0));
        DialogActivity asked = launch(DialogActivity.class, nextStarted());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(asked.isFinishing());
        assertEquals(3, SPUtil.get(app, "PushBadgerNum", 0));
        // Only push 2's read_flag turns to 1 on the server; the other three stay 0.
        waitFor(() -> serverPushes().equals("4:0 3:0 2:1 1:0"));
    }

    @Test
    public void inTheBackgroundAPushBecomesANotificationWhoseTapMarksItRead() {
        // A process entry for this package at cached importance makes the app look as if it is in
        // the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(process));

        receive(push("1", "11", "news", "1"), push("2", "12", null, null));
        // In the background no dialog screen starts; both pushes become notifications instead.
        assertNull(nextStarted());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        // The order of the two notifications is not relied on, so the news one is found by its
        // text.
        Notification news = shown.get(0).extras.getString(Notification.EXTRA_TEXT).equals("push 1")
                ? shown.get(0) : shown.get(1);
        assertEquals("【GOOSEE】 カフェ・さくら", news.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent of each pending intent shows where a tap goes: the news push opens its
        // detail, the push without content opens the splash screen.
        Intent tapped = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue(tapped.getBooleanExtra("push_status", false));
        Notification other = news == shown.get(0) ? shown.get(1) : shown.get(0);
        Intent splash = shadowOf(other.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Launching each saved intent acts as the tap; each lowers the badge by one and marks its
        // own push read on the server, push 1 first, then push 2.
        launch(NewsDetailActivity.class, tapped);
        assertEquals(3, SPUtil.get(app, "PushBadgerNum", 0));
        waitFor(() -> serverPushes().equals("4:0 3:0 2:0 1:1"));
        launch(SplashActivity.class, splash);
        assertEquals(2, SPUtil.get(app, "PushBadgerNum", 0));
        waitFor(() -> serverPushes().equals("4:0 3:0 2:1 1:1"));
    }

    @Test
    public void aMessageOfAnotherTypeIsDropped() {
        // A deleted_messages type is ignored entirely: no screen starts and no notification is
        // posted.
        receive(push("1", "11", "news", "1").putExtra("message_type", "deleted_messages"));
        assertNull(nextStarted());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }
}
