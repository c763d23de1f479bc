/*
 * Hosts the shop list screen. After the inherited action bar and drawer setup, it titles the
 * screen, shows a back control only when a project id is set, and places a new ShopListFragment in
 * the layout. Activity results and every key press are handed straight to that fragment, so the
 * fragment decides whether a key, Back included, is consumed.
 */
package com.dalvivo.GOOSEE.shopbusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;

public class ShopListActivity extends BaseActivity {
    private static final String TAG = ShopListActivity.class.getSimpleName();
    private ShopListFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopchange_activity);
        ViewUtil.inject(this);
        initActionbar();
        initDrawerLayout();
        initView();
        addShopFragment();
    }

    private void addShopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        shopFragment = new ShopListFragment();
        // replace rather than add, so any fragment already in the container is swapped out instead
        // of stacked.
        transaction.replace(R.id.shopFragmentLayout, shopFragment);
        transaction.commit();
    }

    private void initView() {
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.shopChange));

        // projectId is inherited from the base class; when it is empty the back control is hidden
        // but still takes up layout space, and otherwise a tap on it closes this activity.
        if (TextUtils.isEmpty(projectId)) {
            backTV.setVisibility(View.INVISIBLE);
        } else {
            backTV.setVisibility(View.VISIBLE);
            backTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopListActivity.this.finish();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        shopFragment.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity's own key handling is skipped entirely; the fragment's return value alone
        // decides whether the event counts as handled.
        return shopFragment.onKeyDown(keyCode, event);
    }

}
