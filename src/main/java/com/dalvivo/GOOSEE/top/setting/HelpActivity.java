/*
 * Shows the help page for the "contentType" extra; that one extra both picks the title and is sent
 * as the page's contentType request parameter through HelpFragment.addParams.
 */
package com.dalvivo.GOOSEE.top.setting;

import android.support.v4.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;
import com.dalvivo.GOOSEE.top.TopPageFragment;

/**
 * The help text of the "contentType" extra: "privacy" or "instruction".
 */
public class HelpActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new HelpFragment();
    }

    @Override
    protected String getTitleText() {
        // Compared with "privacy".equals, so null or any other value, "instruction" included,
        // gives the method_of_use title.
        boolean isPrivacy = "privacy".equals(getIntent().getStringExtra("contentType"));
        return getString(isPrivacy ? R.string.policy : R.string.method_of_use);
    }

    public static class HelpFragment extends TopPageFragment {
        @Override
        protected String getPath() {
            return "help";
        }

        @Override
        protected void addParams(RequestParams params) {
            params.put("contentType", mActivity.getIntent().getStringExtra("contentType"));
        }
    }
}
