/*
 * Supplies shared setup for the app's screens. onCreate loads member, shop and app-type values
 * from SPUtil preferences into protected fields, creates and saves a UUID on first run, and adds
 * the activity to the application's activities list; onDestroy removes it again. Subclasses then
 * call initActionbar to install the custom title bar, and may call initDrawerLayout and
 * initSummaryChialdMyListAdd. initSummaryChialdMyListAdd must follow initActionbar, because it
 * looks up views inside the custom action-bar view. The my-list button posts to summary/mylist/add
 * through RestClient, records success under the "inmylist" preference and sends a log entry.
 */
package com.dalvivo.GOOSEE;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.drawer.DrawerAdapter;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    private final static String TAG = BaseActivity.class.getSimpleName();

    /**
     * Set to this in onCreate, so anonymous listeners and response handlers below can reach the
     * activity as a Context.
     */
    public Context mContext;
    public DrawerLayout drawerLayout;
    public ListView menuDrawer;
    public DrawerAdapter menuDrawerAdapter;
    /**
     * These title-bar views are assigned only by initActionbar and stay null until it runs.
     */
    public ImageView imageTitle, drawerSwitch;
    public TextView titleTV, backTV;
    public ActionBar actionBar;

    protected String facebookId;
    /**
     * Filled once by initData during onCreate; later preference changes are not reloaded into
     * these fields.
     */
    protected String appType, projectShopNum, memberMail, memberPwd, projectId, shareUrl, uuid;


    private AppApplication appApplication;
    /**
     * Subclasses may assign a dialog here; onDestroy dismisses it if it is still showing.
     */
    protected AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // initData runs inside super.onCreate, so a subclass's fields are ready as soon as its
        // call to super returns.
        initData();
        appApplication = (AppApplication) getApplication();
        // onDestroy removes this same entry, so the list holds only activities not yet destroyed.
        appApplication.activities.add(this);

    }

    public void initDrawerLayout() {
        // INITIALIZING THE DRAWER LAYOUT.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuDrawer = (ListView) findViewById(R.id.left_drawer);
        // Locked closed, the drawer cannot be swiped open; onStop also closes the right-hand
        // drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.closeDrawers();
    }


    public void initActionbar() {
        //for action_title_bar
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        // Inflated with a null parent, so its sizing comes from lp, passed to setCustomView below.
        View viewTitleBar = getLayoutInflater().inflate(R.layout.action_bar_title, null);
        actionBar = getActionBar();
        actionBar.setCustomView(viewTitleBar, lp);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces all flags with DISPLAY_SHOW_CUSTOM alone, which also clears
        // the home and title flags set just above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        imageTitle = (ImageView) getActionBar().getCustomView().findViewById(R.id.cat_imageView);
        titleTV = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_textView1);
        drawerSwitch = (ImageView) getActionBar().getCustomView().findViewById(R.id.action_bar_title_menu);
        // The menu toggle is hidden by default; a subclass that wants it must make it visible
        // itself.
        drawerSwitch.setVisibility(View.GONE);
        backTV = (TextView) getActionBar().getCustomView().findViewById(R.id.back_imageView);

        // In a combination app, every screen except ShopListActivity shows a list button that
        // opens the shop list; the shop list itself falls to the else branch.
        if ("combination".equals(appType) && !(this instanceof ShopListActivity)) {
            TextView idList = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_id_list);
            idList.setVisibility(View.VISIBLE);

            idList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShopListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // Otherwise the delete icon is pinned to the right edge; the cast requires its parent
            // in action_bar_title to be a RelativeLayout.
            ImageView removeIV = (ImageView) getActionBar().getCustomView().findViewById(R.id.delete_imageView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) removeIV.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            removeIV.setLayoutParams(layoutParams);
        }

    }

    private void initData(){

        facebookId = (String)SPUtil.get(this, "facebookId", "");
        appType = getString(R.string.appType);
        String summaryChildShopNum = (String)SPUtil.get(this, "summarychildshopnum", "");

        // A stored summary child shop number overrides the build's projectShopNum string; an empty
        // or missing stored value falls back to the resource.
        if(TextUtils.isEmpty(summaryChildShopNum)){
            projectShopNum = getString(R.string.projectShopNum);
        }else{
            projectShopNum = summaryChildShopNum;
        }

        memberMail = String.valueOf(SPUtil.get(this, "memberMail", ""));
        memberPwd = String.valueOf(SPUtil.get(this, "memberPwd", ""));

        // Concatenating with an empty string turns whatever the preference returns into a String.
        shareUrl = "" + SPUtil.get(this, "shareUrl", "");
        // custom apps get an empty projectId; combination apps read it and append it to the share
        // text between fixed phrases; any other appType leaves projectId null.
        if ("custom".equals(appType)) {
            projectId = "";
        } else if ("combination".equals(appType)) {
            projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
            shareUrl = SPUtil.get(this, "shareUrl", "") + " 店舗ID " + projectId + " で登録";
        }

        //get UUID
        uuid = (String) SPUtil.get(this, "uuid", "");
        // An empty stored UUID is replaced by a random one and saved, so later launches reuse it;
        // a null result skips this and leaves uuid null.
        if (uuid != null && uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SPUtil.put(this, "uuid", uuid);
        }

    }

    /** Opens the screen as the only one of the task. */
    protected void openInNewTask(Class<?> screen) {
        openInNewTask(new Intent(this, screen));
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task before the target starts, and finish ends
     * this screen at once.
     */
    protected void openInNewTask(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns false and shows the offline error dialog when NetUtil reports no connection, so
     * callers can skip their request.
     */
    protected boolean isAvailableNet() {
        boolean isAvailable = true;
        if (!NetUtil.isConnected(this)) {
            DialogUtil.showErrorDialog(this, getString(R.string.net_offline_message));
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only screens that set menuDrawerAdapter refresh it: badges on every resume, and drawer
        // items only when a summary child shop number is stored.
        if (menuDrawerAdapter != null) {
            menuDrawerAdapter.setbadgeView();
            String childShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
            if(!TextUtils.isEmpty(childShopNum)){
                menuDrawerAdapter.setDrawerLayoutDatas();
                menuDrawerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appApplication.activities.remove(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    //init mylist
    public void initSummaryChialdMyListAdd() {
        // The button appears only in a custom summary app, when a child shop is stored and neither
        // it nor projectShopNum equals the build's own shop number. When "inmylist" is "1" it
        // shows faved with no listener. Otherwise it shows add_fav with a listener that switches
        // the icon and removes itself before posting, so repeated taps send one request.
        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(projectShopNum)) {

            final TextView mylistAdd = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            String isInMyList = (String) SPUtil.get(this, "inmylist", "");
            if (isInMyList.equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    //init mylist
    public void initSummaryChialdMyListAdd(String currentShopNum) {
        // Same rules as the no-argument version, plus currentShopNum must equal projectShopNum; a
        // null currentShopNum throws at equals.
        final String summaryChildShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(projectShopNum)
                && currentShopNum.equals(projectShopNum)) {

            final TextView mylistAdd = (TextView) getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            String isInMyList = (String) SPUtil.get(this, "inmylist", "");
            if (isInMyList.equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);
                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    /**
     * The parameter hides the field of the same name and is sent both as projectShopNum and as
     * branchProjectShopNum.
     */
    private void addChildShop(final String projectShopNum) {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", projectShopNum);
        RestClient.post(this, "summary/mylist/add", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                // Storing "1" makes later calls to initSummaryChialdMyListAdd show the faved icon
                // without a click listener.
                SPUtil.put(mContext, "inmylist", "1");
                Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                sendAddListShopLog(projectShopNum);
            }

            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG, info.toString());
                String msgStr = info.optString("msg");
                // A "fallen" reply shows permission denied. An "added" reply is treated as
                // success, but without the log entry. Any other message shows the add-failed
                // toast.
                if (msgStr.equals("fallen")) {
                    Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msgStr.equals("added")) {
                    SPUtil.put(mContext, "inmylist", "1");
                    Toast.makeText(mContext, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // HTTP and parse failures in both overloads run the base handling first, then show
                // the add-failed toast.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mContext, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendAddListShopLog(String projectShopNum) {
        String type = "6030";
        HashMap<String, String> elseInfo = new HashMap<>();
        // The shop number is sent as "<shop>=on" under the "mylist" key; for example, shop 123
        // gives "123=on".
        String shopStr = projectShopNum + "=on";
        elseInfo.put("mylist", shopStr);
        SendLogUtil.sendLog(this, type, elseInfo);
    }
}
