/*
 * Hosts a HomeFragment under the app's title bar. The title shows either an image or the app name,
 * chosen by the inherited appType field. Back either finishes or restarts TopActivity in a fresh
 * task, depending on an Intent flag.
 */
package com.dalvivo.GOOSEE.top.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopActivity;

public class HomeActivity extends BaseActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_layout);
        initActionbar();
        initDrawerLayout();
        initView();
        initSummaryChialdMyListAdd();
        addFragment();
    }

    private void initView() {
        // appType must not be null, or equals throws a NullPointerException; values other than
        // "combination" and "custom" leave both titles in their layout state.
        if (appType.equals("combination")) {
            imageTitle.setVisibility(View.VISIBLE);
        } else if (appType.equals("custom")) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(getString(R.string.app_name));
        }
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    /**
     * Each onCreate commits a new HomeFragment into R.id.homeFragment, replacing anything already
     * in that container.
     */
    private void addFragment() {
        HomeFragment home = new HomeFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.homeFragment, home);
        fragmentTransaction.commit();
    }


    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Read from the Intent on each back press rather than stored in a field.
        boolean  isFromChildShop= getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        if (isFromChildShop){
            Intent intent=new Intent(this,TopActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this activity along with the rest of the
            // task, so TopActivity becomes the only screen. Unlike FreepageDetailActivity, no
            // "currentTag" extra is sent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        }else {
            finish();
        }
    }
}
