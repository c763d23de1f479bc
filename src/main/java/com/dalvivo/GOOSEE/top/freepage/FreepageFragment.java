/*
 * Shows the "freepage" page and turns its free-page links into FreepageDetailActivity starts.
 * Whether a child shop is open is read from the "summarychildshopnum" preference, which
 * MylistFragment writes after a successful shop login.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.TopPageFragment;

public class FreepageFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "freepage";
    }

    /** A free page opens its detail; with a child shop open, Back there rebuilds the top screen. */
    @Override
    protected boolean onLink(String url) {
        if (!url.startsWith("calico:///top_freepage?")) {
            return false;
        }
        boolean isChildShop = !TextUtils.isEmpty((String) SPUtil.get(mActivity, "summarychildshopnum", ""));
        Intent intent = new Intent(mActivity, FreepageDetailActivity.class);
        intent.putExtra("freepageNum", Uri.parse(url).getQueryParameter("contentNum"));
        intent.putExtra("INTENT_FROM_PREVIOUS", "Freepage");
        intent.putExtra("INTENT_FROM_CHILD_SHOP", isChildShop);
        // True only for a child shop shown inside TopActivity; under any other host activity it is
        // false even with a child shop.
        intent.putExtra("HASFREEPAGE", isChildShop && mActivity instanceof TopActivity);
        startActivity(intent);
        return true;
    }
}
