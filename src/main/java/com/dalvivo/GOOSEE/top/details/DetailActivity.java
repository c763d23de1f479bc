/*
 * A shop details screen of its own: TopPageActivity showing a DetailFragment under the shop
 * details title string.
 */
package com.dalvivo.GOOSEE.top.details;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class DetailActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new DetailFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.shop_details_page);
    }
}
