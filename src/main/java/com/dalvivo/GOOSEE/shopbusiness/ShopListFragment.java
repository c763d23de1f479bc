/*
 * Shows the "shoplist" page and turns its shop-login links into a shop login with the member's
 * stored credentials. A successful login saves the shop ID and restarts the task at TopActivity,
 * and an HTML reply opens AddInformation for that shop. A failed login or a missing ID shows the
 * invalid-ID dialog.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.TopPageFragment;

import org.json.JSONObject;

/**
 * The shops to choose from. A shop's link, or a typed shop ID, logs into that shop.
 */
public class ShopListFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "shoplist";
    }

    @Override
    protected boolean onLink(String url) {
        // Other links return false and go to the default web view client.
        if (!url.startsWith("calico:///shop_login")) {
            return false;
        }
        String shopId = Uri.parse(url).getQueryParameter("projectId");
        if (TextUtils.isEmpty(shopId)) {
            DialogUtil.showErrorDialog(mActivity, getString(R.string.input_projectid_error));
        } else {
            shopLogin(shopId.trim());
        }
        // Every shop-login link is consumed, even a rejected one, so the web view never loads it.
        return true;
    }

    private void shopLogin(final String shopId) {
        new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // The ID is saved only after the login succeeds, so a failed login keeps the
                // earlier shop.
                SPUtil.put(mActivity, "projectId", shopId);
                Intent intent = new Intent(mActivity, TopActivity.class);
                // NEW_TASK with CLEAR_TASK drops every screen under TopActivity, so back does not
                // return to the shop list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mActivity.finish();
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("projectId", shopId);
                intent.putExtra("html", html);
                startActivity(intent);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                DialogUtil.showErrorDialog(mActivity, getString(R.string.input_projectid_error));
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                if (statusCode == 503) {
                    DialogUtil.showServerErrDialog(mActivity, responseString);
                } else {
                    DialogUtil.showErrorDialog(mActivity, getString(R.string.net_error_message));
                }
            }
        }.shopLogin(shopId, projectShopNum, appType, memberPwd, memberMail);
    }

    /** Back goes back in the page first, then ends the screen. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled. Returning false for other keys leaves them to the caller,
        // and back ends the screen when goBack reports no page to return to.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (!goBack()) {
            mActivity.finish();
        }
        return true;
    }
}
