/*
 * Shows the "summary/mylist" page and, when a shop link on it is followed, runs a ShopLoginRequest
 * for that shop with the member's stored credentials. Its four callbacks decide where the user
 * goes next: the home screen as a child shop, the AddInformation form, a toast, or the web view's
 * error page.
 */
package com.dalvivo.GOOSEE.top.mylist;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.top.TopPageFragment;
import com.dalvivo.GOOSEE.top.home.HomeActivity;

import org.json.JSONObject;

public class MylistFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "summary/mylist";
    }

    /** A shop of the list is logged into as the child shop, and its home page opens. */
    @Override
    protected boolean onLink(String url) {
        if (!url.startsWith("calico:///shop_mylist")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Final so the callbacks below can read it; null when the link has no projectShopNum.
        final String childShopNum = uri.getQueryParameter("projectShopNum");
        new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // Stored only on success, so FreepageFragment treats the user as inside a child
                // shop only after this login went through.
                SPUtil.put(mActivity, "summarychildshopnum", childShopNum);
                Intent intent = new Intent(mActivity, HomeActivity.class);
                intent.putExtra("INTENT_FROM_CHILD_SHOP", true);
                startActivity(intent);
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("html", html);
                // The shop number goes along so the form knows which shop it is for.
                intent.putExtra("projectShopNum", childShopNum);
                startActivity(intent);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                Toast.makeText(mActivity, getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                // Covers the page with CustomWebView's error overlay, built from the status code
                // and body.
                webView.showErrorPage(statusCode, responseString);
            }
        }.shopLogin(uri.getQueryParameter("projectId"), childShopNum, appType, memberPwd, memberMail);
        // The link is claimed at once; the outcome arrives only through the callbacks above.
        return true;
    }
}
