/*
 * Builds the shop's tabs from the drawer menu and keeps the drawer and the tabs in step. Each menu
 * item whose "tag" is a key of TAB_FRAGMENTS becomes a tab labelled with its "name"; other items
 * get no tab. A drawer tap selects the tab with that item's tag, and the "currentTag" extra picks
 * the first tab shown. Back presses and activity results go to the current tab's fragment.
 */
package com.dalvivo.GOOSEE.top;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.AppShopLogo;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.push.PushListFragment;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.details.DetailFragment;
import com.dalvivo.GOOSEE.top.facebook.FacebookFragment;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.home.HomeFragment;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.setting.SettingFragment;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The shop's top screen: a tab for each item of the stored menu, and the same menu in the right drawer.
 */
public class TopActivity extends BaseActivity {

    /**
     * Maps a menu tag to its tab fragment; this table is the only way a menu item gets a tab.
     */
    private static final HashMap<String, Class<? extends Fragment>> TAB_FRAGMENTS = new HashMap<>();

    static {
        TAB_FRAGMENTS.put("top_home", HomeFragment.class);
        TAB_FRAGMENTS.put("top_news", NewsFragment.class);
        TAB_FRAGMENTS.put("top_shop", DetailFragment.class);
        TAB_FRAGMENTS.put("top_facebook", FacebookFragment.class);
        TAB_FRAGMENTS.put("top_share", ShareFragment.class);
        TAB_FRAGMENTS.put("top_mylist", MylistFragment.class);
        TAB_FRAGMENTS.put("top_freepage", FreepageFragment.class);
        TAB_FRAGMENTS.put("top_search", ShopSearchFragment.class);
        TAB_FRAGMENTS.put("top_blog", BlogFragment.class);
        TAB_FRAGMENTS.put("top_push", PushListFragment.class);
        TAB_FRAGMENTS.put("top_setting", SettingFragment.class);
    }

    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        initActionbar();
        initDrawerLayout();
        imageTitle.setVisibility(View.VISIBLE);
        AppShopLogo.getInstance().show(this, (ImageView) findViewById(R.id.drawer_logo));
        // initTabs reads the items of the adapter that initDrawer creates, so the drawer must be
        // set up first.
        initDrawer();
        initTabs();
    }

    private void initDrawer() {
        // Unlocked so that the right drawer can also be opened and closed by swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerSwitch.setVisibility(View.VISIBLE);
        drawerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
        // Kept in the inherited field, where PushListFragment also reaches it to refresh the
        // badge.
        menuDrawerAdapter = new DrawerAdapter(this);
        menuDrawer.setAdapter(menuDrawerAdapter);
        menuDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer item's tag doubles as its tab's tag, so a tap switches to the
                // matching tab.
                tabHost.setCurrentTabByTag(menuDrawerAdapter.getItem(position).optString("tag"));
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });
    }

    /** The tab fragments' names are published as the tabs are added, before any of them starts. */
    private void initTabs() {
        AppApplication application = (AppApplication) getApplication();
        // Replaced with a fresh list at each creation, so it holds only this activity's tabs.
        application.topFragmentsPage = new ArrayList<>();
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab, and the tab fragments are placed in realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < menuDrawerAdapter.getCount(); i++) {
            JSONObject item = menuDrawerAdapter.getItem(i);
            // For example, tag "top_news" yields NewsFragment and a tab, while an unknown tag
            // yields null and the item is skipped.
            Class<? extends Fragment> fragment = TAB_FRAGMENTS.get(item.optString("tag"));
            if (fragment != null) {
                // Recorded as each tab is added, for example
                // "com.dalvivo.GOOSEE.top.news.NewsFragment", so the list order matches the tab
                // order.
                application.topFragmentsPage.add(fragment.getCanonicalName());
                tabHost.addTab(tabHost.newTabSpec(item.optString("tag")).setIndicator(item.optString("name")), fragment, null);
            }
        }
        String currentTag = getIntent().getStringExtra("currentTag");
        // Without the extra, the first tab added stays current.
        if (currentTag != null) {
            tabHost.setCurrentTabByTag(currentTag);
        }
    }

    public FragmentTabHost getFragmentTabHost() {
        return tabHost;
    }

    private Fragment currentFragment() {
        // FragmentTabHost adds each tab's fragment under that tab's tag, so this finds the
        // fragment now shown.
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    /** A result for a request the activity made on a tab's behalf (a Facebook sign-in) goes to that tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the activity's own handling, the result also goes to the current tab's fragment.
        currentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment current = currentFragment();
        // A web page tab that can step back in its history consumes the press; otherwise the
        // default back runs.
        if (!(current instanceof WebViewFragment && ((WebViewFragment) current).goBack())) {
            super.onBackPressed();
        }
    }
}
