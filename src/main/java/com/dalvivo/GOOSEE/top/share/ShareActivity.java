/*
 * Hosts a ShareFragment in the TopPageActivity screen, titled with the share string; the base
 * class supplies everything else.
 */
package com.dalvivo.GOOSEE.top.share;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class ShareActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new ShareFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.share);
    }
}
