/*
 * Hosts one page fragment, supplied with its title by a subclass, in the homeFragment container.
 * The system back key first lets a WebViewFragment step back in its page history and then calls
 * onBack, which subclasses may override. The action bar's back goes straight to onBack.
 */
package com.dalvivo.GOOSEE.top;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;

/**
 * Shows a page fragment on a screen of its own, as HomeActivity shows HomeFragment.
 */
public abstract class TopPageActivity extends BaseActivity {

    /**
     * Kept so that back presses can be offered to it.
     */
    private Fragment fragment;

    protected abstract Fragment createFragment();

    protected abstract String getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);
        initActionbar();
        initDrawerLayout();
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getTitleText());
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        fragment = createFragment();
        // replace leaves a single fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.homeFragment, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!(fragment instanceof WebViewFragment && ((WebViewFragment) fragment).goBack())) {
            onBack();
        }
    }

    protected void onBack() {
        finish();
    }
}
