/*
 * Hosts a FreepageFragment in the TopPageActivity screen and titles it from the freepage_page
 * string; the base class does the rest.
 */
package com.dalvivo.GOOSEE.top.freepage;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class FreepageActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new FreepageFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.freepage_page);
    }
}
