/*
 * Hosts a MylistFragment in the TopPageActivity screen, titled from the mylist string; all other
 * behaviour comes from the base class.
 */
package com.dalvivo.GOOSEE.top.mylist;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class MyListActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new MylistFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.mylist);
    }
}
