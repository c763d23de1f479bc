/*
 * A Facebook screen of its own: TopPageActivity showing a FacebookFragment under the facebook
 * title string.
 */
package com.dalvivo.GOOSEE.top.facebook;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class FacebookActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new FacebookFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.facebook);
    }
}
