/*
 * Hosts a ShopSearchFragment in the TopPageActivity screen with the shop_search title; all other
 * behaviour comes from the base class.
 */
package com.dalvivo.GOOSEE.top.shopsearch;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class ShopSearchActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new ShopSearchFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.shop_search);
    }
}
