/*
 * Checks which screen the app opens on start. The splash screen goes to the shop list, or with a
 * stored shop to the top screen. A direct link logs into the shop its projectid names, or for an
 * unknown id falls back to the splash screen. The last test calls the table bar request with a
 * wrong password and checks which failure callback it reports.
 */
package com.dalvivo.GOOSEE.splash;

import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.AppTestCase;
import com.dalvivo.GOOSEE.api.TableBarRequest;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;
import com.dalvivo.GOOSEE.top.TopActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppTestCase {

    @Test
    public void withNoShopTheShopListOpens() {
        launch(SplashActivity.class, new Intent());
        assertEquals(ShopListActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void withAStoredShopItsTopScreenOpens() {
        chooseShop("1001");
        launch(SplashActivity.class, new Intent());
        Intent top = waitForStarted();
        assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
    }

    @Test
    public void aDirectLinkLogsIntoItsShop() {
        // The projectid query parameter picks the shop, and a known one is stored as the current
        // shop.
        launch(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("goosee://open?projectid=1001")));
        assertEquals(TopActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals("1001", SPUtil.get(app, "projectId", ""));
    }

    @Test
    public void aDirectLinkToAnUnknownShopGoesToTheSplash() {
        launch(DirectLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("goosee://open?projectid=9999")));
        assertEquals(SplashActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void theTableBarReportsRejectedCredentialsAsAFailure() {
        // A one-element array lets the anonymous callbacks record which method ran.
        final String[] outcome = new String[1];
        TableBarRequest request = new TableBarRequest(app, "11", "1001", TARO, "wrong", "custom");
        // The callback is set before requestTableBar, so the reply has somewhere to go.
        request.requestInterface = new TableBarRequest.TableBarRequestInterface() {
            @Override
            public void onTableBarRequestSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onTableBarRequestFailed() {
                outcome[0] = "failed";
            }

            @Override
            public void onTableBarRequestFailed(int statusCode, String responseString) {
                outcome[0] = "failed " + statusCode;
            }
        };
        request.requestTableBar();
        waitFor(() -> outcome[0] != null);
        // Rejected credentials come through the failure callback without a status code, not the
        // one taking a status code and body.
        assertEquals("failed", outcome[0]);
    }
}
