/*
 * Hosts a NewsFragment in the TopPageActivity screen under the news title string; the base class
 * does the rest.
 */
package com.dalvivo.GOOSEE.top.news;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class NewsActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new NewsFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.news);
    }
}
