/*
 * Shows the search results page for the extras set by ShopSearchFragment, which
 * SearchResultFragment copies into the request parameters as "search" and "type".
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.support.v4.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.top.TopPageActivity;
import com.dalvivo.GOOSEE.top.TopPageFragment;

/**
 * The shops found for the "search" and "type" extras.
 */
public class SearchResultActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new SearchResultFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.search_result);
    }

    /** A free page that forwarded here shows itself again, instead of forwarding once more. */
    @Override
    protected void onBack() {
        // Removed before super.onBack() runs, so the key is already gone whatever the base class
        // does next.
        SPUtil.remove(this, "FREEPAGE_SEARCHRESULT_PARAME_URL");
        super.onBack();
    }

    public static class SearchResultFragment extends TopPageFragment {
        @Override
        protected String getPath() {
            return "search";
        }

        @Override
        protected void addParams(RequestParams params) {
            // Read from the host activity's intent, the one ShopSearchFragment built.
            params.put("search", mActivity.getIntent().getStringExtra("search"));
            params.put("type", mActivity.getIntent().getStringExtra("type"));
        }
    }
}
