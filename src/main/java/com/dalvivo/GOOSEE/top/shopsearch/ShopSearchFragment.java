/*
 * Search-form links start SearchResultActivity with the link's search and type query values; any
 * other link returns false.
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.top.TopPageFragment;

public class ShopSearchFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "shopsearch";
    }

    /** The search form's link opens the results. */
    @Override
    protected boolean onLink(String url) {
        if (!url.startsWith("calico:///fire_search")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(mActivity, SearchResultActivity.class);
        intent.putExtra("search", uri.getQueryParameter("search"));
        intent.putExtra("type", uri.getQueryParameter("type"));
        startActivity(intent);
        return true;
    }
}
