/*
 * Shows the home page in a custom web view and turns taps on the page's app-specific links into
 * native navigation. onCreateView inflates the layout once and wires the link handler and the
 * refresh callback, onActivityCreated takes state from the application, and each onStart reloads
 * the page by POST, shows the action-bar my-list button when its conditions hold, and replays a
 * pending news open. The link handler picks a helper by URL prefix; most helpers either switch a
 * tab in TopActivity, restart TopActivity on a tab, or open a standalone activity. Shop links run
 * a shop login that restarts TopActivity. Values stored through SPUtil carry flags across logins,
 * restarts and later onStart calls.
 */
package com.dalvivo.GOOSEE.top.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.ioc.ViewInject;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformation;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.blog.BlogFragment;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.details.DetailFragment;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookFragment;
import com.dalvivo.GOOSEE.top.freecontent.FreecontentDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageFragment;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.mylist.MylistFragment;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.NewsFragment;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.share.ShareFragment;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchFragment;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomeFragment extends WebViewFragment implements CustomWebView.RefreshWebViewInt {

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Looked up again by findViewById in onCreateView after injection, so the field is set either
     * way.
     */
    @ViewInject(R.id.customWebView)
    private CustomWebView webView;
    /**
     * Kept across view destruction so the inflated page and its web view survive when the
     * fragment's view is recreated.
     */
    private View rootView;
    /**
     * Only set when initSummaryChialdMyListAdd finds all its conditions true; otherwise stays
     * null, which onStop checks.
     */
    private TextView mylistAdd;
    private AppApplication appApplication;
    /**
     * Canonical class names of the fragments hosted as tabs in TopActivity; every navigation
     * helper checks it to choose between switching a tab and opening a separate activity.
     */
    private ArrayList<String> topFragmentsPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation, injection and web view wiring happen only on the first call; later calls
        // reuse the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            ViewUtil.inject(this, rootView);
            webView = rootView.findViewById(R.id.customWebView);
            // Routes link taps in the page to CustomWebViewClient below, and lets the web view
            // call refreshWebView.
            webView.setWebViewClient(new CustomWebViewClient());
            webView.refreshWebViewInt = this;
        }
        // A reused rootView may still be attached to its previous container; Android rejects
        // adding a view that already has a parent, so it is detached before being returned.
        ViewGroup mViewParent = (ViewGroup) rootView.getParent();
        if (mViewParent != null) {
            mViewParent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onStart in the fragment lifecycle, so appApplication and topFragmentsPage
        // are ready when onStart and the link handlers use them.
        appApplication = (AppApplication) mActivity.getApplication();
        topFragmentsPage = appApplication.topFragmentsPage;
    }

    @Override
    public void onStart() {
        // The web view is handed to the base class before super.onStart is called.
        setWebView(webView);
        super.onStart();
        // The page is requested again on every start, so returning to this screen always reloads
        // it.
        request();
        initSummaryChialdMyListAdd();
        gotoCacheNew();
        // A log entry of type 3010 is sent on each start.
        SendLogUtil.sendLog(mActivity, "3010", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the shared action-bar button so it does not stay visible on other screens;
        // initSummaryChialdMyListAdd shows it again on the next start if its conditions still
        // hold.
        if (mylistAdd != null && mylistAdd.isShown()) {
            mylistAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the cached news detail page after a login from the top page
     */
    private void gotoCacheNew() {
        // Only the value newstonewlogintype_home triggers the jump; any other value or a missing
        // entry leaves everything untouched.
        String type = (String) SPUtil.get(mActivity, "newstonewlogintype", "");
        if ("newstonewlogintype_home".equals(type)) {
            CacheNews cacheNews = appApplication.getCacheNews();
            Intent intent = new Intent(mActivity, NewsDetailActivity.class);
            intent.putExtra("contentNum", cacheNews.getContentNum());
            intent.putExtra("contentType", cacheNews.getContentType());
            intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
            startActivity(intent);
            // The cached news entry and both stored flags are cleared after the launch, so the
            // detail page opens once and not on every later onStart.
            appApplication.setCacheNews(null);
            SPUtil.remove(mActivity, "fromtopshoppage");
            SPUtil.remove(mActivity, "newstonewlogintype");
        }
    }

    /**
     * Called back by CustomWebView through refreshWebViewInt, set in onCreateView; it repeats the
     * same top request.
     */
    @Override
    public void refreshWebView() {
        request();
    }

    /**
     * Top request interface
     */
    private void request() {
        // Resets the web view to page display before a new request, so a reload replaces any error
        // page shown earlier.
        webView.showWebView();
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("projectId", projectId);
        params.put("uuid", uuid);
        // Records a GET-style URL built from the same parameters on the web view; the page itself
        // is fetched by the POST below, and TextResponse, bound to the web view, handles the
        // reply.
        String currentUrl = AppConstants.BASE_URL + "top?" + params.toString();
        webView.setCurrentUrl(currentUrl);
        RestClient.post(mActivity, "top", params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject info) {
                super.onFailure(info);
                // Each known msg value gets its own dialog; any other value gets only the handling
                // in TextResponse.onFailure. For example, a reply with msg noShop shows the
                // no-shop dialog.
                String msg = info.optString("msg");
                if (msg.equals("noMember")) {
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(msg, "projectId")) {
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else if (TextUtils.equals(msg, "noShop")) {
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }
        });
    }

    /**
     * click Top News
     */
    private void setTopNewsListener(String url) {
        Intent intent;
        // Only the bare top_news link opens the news list; any longer URL with that prefix is
        // treated as one article.
        if (url.equals("calico:///top_news")) {
            // News is a tab: inside TopActivity the tab is switched directly and the method
            // returns without the fade transition; from any other activity TopActivity is
            // restarted as a fresh task with the tab passed in the currentTag extra.
            if (topFragmentsPage.contains(NewsFragment.class.getCanonicalName())) {
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_news");
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_news");
                }
            } else {
                // News is not a tab in this app, so the standalone list activity opens instead.
                intent = new Intent(mActivity, NewsActivity.class);
            }
        } else {
            // Reads the article from the link's query, e.g. top_news?contentNum=12&contentType=1
            // gives contentNum 12 and contentType 1; getQueryParameter yields null for a missing
            // key, which is then passed on as a null extra.
            Uri uri = Uri.parse(url);
            String contentNum = uri.getQueryParameter("contentNum");
            String contentType = uri.getQueryParameter("contentType");
            intent = new Intent(mActivity, NewsDetailActivity.class);
            intent.putExtra("contentNum", contentNum);
            intent.putExtra("contentType", contentType);
            intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * click Top Shop
     */
    private void setTopShopListener() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on DetailFragment and the top_shop tag.
        if (topFragmentsPage.contains(DetailFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_shop");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_shop");
            }
        } else {
            intent = new Intent(mActivity, DetailActivity.class);
        }
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * click Top Facebook
     */
    private void setTopFacebookListener() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on FacebookFragment and the top_facebook
        // tag.
        if (topFragmentsPage.contains(FacebookFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_facebook");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_facebook");
            }
        } else {
            intent = new Intent(mActivity, FacebookActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Receive / share
     */
    private void setTopShareListener() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on ShareFragment and the top_share tag.
        if (topFragmentsPage.contains(ShareFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_share");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_share");
            }
        } else {
            intent = new Intent(mActivity, ShareActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * MyList
     */
    private void setTopMyListListener() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on MylistFragment and the top_mylist tag.
        if (topFragmentsPage.contains(MylistFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_mylist");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_mylist");
            }
        } else {
            intent = new Intent(mActivity, MyListActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Free Page
     */
    private void setTopFreepageListener(String url) {
        // As with news, only the bare top_freepage link opens the list; a longer URL is handed to
        // openFreepageDetail.
        if (url.equals("calico:///top_freepage")) {
            Intent intent;
            // Same tab-or-activity choice as for news, keyed on FreepageFragment and the
            // top_freepage tag.
            if (topFragmentsPage.contains(FreepageFragment.class.getCanonicalName())) {
                if (mActivity instanceof TopActivity) {
                    ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_freepage");
                    return;
                } else {
                    intent = new Intent(mActivity, TopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("currentTag", "top_freepage");
                }
            } else {
                intent = new Intent(mActivity, FreepageActivity.class);
            }
            startActivity(intent);
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            openFreepageDetail(url);
        }
    }

    /**
     * Search
     */
    private void setTopShopSearchListener() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on ShopSearchFragment and the top_search
        // tag.
        if (topFragmentsPage.contains(ShopSearchFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_search");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_search");
            }
        } else {
            intent = new Intent(mActivity, ShopSearchActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Blog
     */
    private void openBlogList() {
        Intent intent;
        // Same tab-or-activity choice as for news, keyed on BlogFragment and the top_blog tag.
        if (topFragmentsPage.contains(BlogFragment.class.getCanonicalName())) {
            if (mActivity instanceof TopActivity) {
                ((TopActivity) mActivity).getFragmentTabHost().setCurrentTabByTag("top_blog");
                return;
            } else {
                intent = new Intent(mActivity, TopActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("currentTag", "top_blog");
            }
        } else {
            intent = new Intent(mActivity, BlogActivity.class);
        }
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * openFreePageDetail
     */
    private void openFreepageDetail(String url) {
        Uri uri = Uri.parse(url);
        // The page number comes from the contentNum query key but is passed on under the
        // freepageNum extra.
        String freepageNum = uri.getQueryParameter("contentNum");

        Intent intent = new Intent(mActivity, FreepageDetailActivity.class);
        intent.putExtra("freepageNum", freepageNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * open Freecontent
     */
    public void openFreeContent(String url) {
        Uri uri = Uri.parse(url);
        // Reads contentNum from the link and passes it on as the freecontentNum extra.
        String freecontentNum = uri.getQueryParameter("contentNum");

        Intent intent = new Intent(mActivity, FreecontentDetailActivity.class);
        intent.putExtra("freecontentNum", freecontentNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * Login as Sibling of a goose type or a shop to a goose child store
     */
    private void loginChildShop(String url) {

        // Marks the shop login as started from the home page; gotoCacheNew removes this entry
        // after it replays a pending news open.
        SPUtil.put(mActivity, "fromtopshoppage", "top_home");

        Uri uri = Uri.parse(url);
        // This local value comes from the link and hides the inherited projectShopNum field within
        // this method.
        String projectShopNum = uri.getQueryParameter("projectShopNum");

        // Banner and free-block links always go through the group-type login, and differ only in
        // the loginShopType set first. A shop link matching none of the three prefixes does
        // nothing beyond the stored flag above.
        if (url.startsWith("calico:///shop_banner")) {
            appApplication.loginShopType = "2050";
            shopLoginSummary(projectShopNum);
        } else if (url.startsWith("calico:///shop_freeblock")) {
            appApplication.loginShopType = "2100";
            shopLoginSummary(projectShopNum);
        } else if (url.startsWith("calico:///shop_sibling")) {
            appApplication.loginShopType = "2100";

            String shopId = uri.getQueryParameter("projectId");
            // Sibling links choose the login by app type: combination apps switch project with the
            // link's projectId, group-type apps log in to the shop number, and other apps show the
            // not-linked toast.
            if ("combination".equals(getString(R.string.appType))) {
                shopLoginGoosee(shopId);
            } else if (getResources().getBoolean(R.bool.isSummaryApp)) {
                shopLoginSummary(projectShopNum);
            } else {
                Toast.makeText(mActivity, getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in to another project: shopId is passed where shopLoginSummary passes the current
     * projectId, while the shop number, credentials and app type are the fragment's inherited
     * fields.
     */
    public void shopLoginGoosee(final String shopId) {
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                //use goose applications
                SPUtil.put(mActivity, "pregooseeshopnum", projectId);
                SPUtil.put(mActivity, "projectId", shopId);//Subsidiary service
                Intent intent = new Intent(mActivity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // An HTML reply opens AddInformation with the page and the target project id.
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("html", html);
                intent.putExtra("projectId", shopId);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                Toast.makeText(mActivity, getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                // Server errors are shown in this fragment's web view instead of a toast.
                webView.showErrorPage(statusCode, responseString);
            }
        };
        shopLoginRequest.shopLogin(shopId, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Log in as a child _shop or Goose in a group type application
     */
    public void shopLoginSummary(final String projectShopNum) {
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                //_shops in group type applications
                SPUtil.put(mActivity, "summarychildshopnum", projectShopNum);
                Intent intent = new Intent(mActivity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformation.class);
                intent.putExtra("html", html);
                intent.putExtra("projectShopNum", projectShopNum);
                startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject info) {
                Toast.makeText(mActivity, getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String responseString) {
                webView.showErrorPage(statusCode, responseString);
            }
        };
        shopLoginRequest.shopLogin(projectId, projectShopNum, appType, memberPwd, memberMail);
    }

    /**
     * Join mylist for child stores on CustomApp
     */
    public void initSummaryChialdMyListAdd() {
        // An empty default means no group-type child shop login has been stored yet, which keeps
        // the button hidden.
        final String summaryChildShopNum = (String) SPUtil.get(mActivity, "summarychildshopnum", "");
        // The button shows only when all hold: app type custom, a group-type build, a stored child
        // shop, and neither that child shop nor the current shop equal to the shop number in the
        // app resources.
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(summaryChildShopNum)
                && !getString(R.string.projectShopNum).equals(projectShopNum)) {
            // Assumes the action bar has a custom view that contains the my-list button.
            mylistAdd = mActivity.getActionBar().getCustomView().findViewById(R.id.action_bar_mylist_add);
            mylistAdd.setVisibility(View.VISIBLE);
            // A stored inmylist of 1 shows the added icon and sets no click listener.
            if (((String) SPUtil.get(mActivity, "inmylist", "")).equals("1")) {
                mylistAdd.setBackgroundResource(R.drawable.faved);
            } else {
                mylistAdd.setBackgroundResource(R.drawable.add_fav);

                mylistAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon switches and the listener is removed before the request, so
                        // more taps cannot send the add request twice; the icon stays in its added
                        // state whatever the reply.
                        mylistAdd.setBackgroundResource(R.drawable.faved);
                        mylistAdd.setOnClickListener(null);
                        addChildShop(summaryChildShopNum);
                    }
                });
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void addChildShop(final String projectShopNum) {
        RequestParams params = new RequestParams();
        // The same shop number is sent both as projectShopNum and as branchProjectShopNum.
        params.put("projectShopNum", projectShopNum);
        params.put("appType", appType);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("branchProjectShopNum", projectShopNum);
        RestClient.post(mActivity, "summary/mylist/add", params, new JsonResponseHandler() {

            @Override
            public void onFailure(JSONObject info) {
                LogUtil.i(TAG, info.toString());
                String msg = info.optString("msg");
                if (msg.equals("fallen")) {
                    Toast.makeText(mActivity, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                } else if (msg.equals("added")) {
                    SPUtil.put(mActivity, "inmylist", "1");
                    Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(JSONObject info) {
                LogUtil.i(TAG, "onSuccess");
                // Storing inmylist as 1 makes the next initSummaryChialdMyListAdd show the added
                // icon with no click action.
                SPUtil.put(mActivity, "inmylist", "1");
                Toast.makeText(mActivity, getString(R.string.shop_add_success), Toast.LENGTH_LONG).show();
                sendAddListShopLog(projectShopNum);
            }

            // Both HTTP-level failure overloads keep the base handling and then show the same
            // failure toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(mActivity, getString(R.string.shop_add_faild), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void sendAddListShopLog(String projectShopNum) {
        String type = "6030";
        HashMap<String, String> elseInfo = new HashMap<>();
        // For shop number 123 the log gets the entry mylist=123=on under type 6030.
        String shopStr = projectShopNum + "=on";
        elseInfo.put("mylist", shopStr);
        SendLogUtil.sendLog(mActivity, type, elseInfo);
    }

    /**
     * Intercepts link taps in the home page; a handled link returns true so the web view does not
     * load it, and any other URL goes to BaseWebViewClient.
     */
    private class CustomWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.i(TAG, "url : " + url);
            // Stays true for every prefix handled here; only the final branch replaces it with the
            // base class result.
            boolean result = true;
            // Prefixes are tested in order and the first match wins.
            if (url.startsWith("calico:///top_news")) {
                setTopNewsListener(url);
            } else if (url.startsWith("calico:///top_shop")) {
                setTopShopListener();
            } else if (url.startsWith("calico:///top_facebook")) {
                setTopFacebookListener();
            } else if (url.startsWith("calico:///top_share")) {
                setTopShareListener();
            } else if (url.startsWith("calico:///top_map")) {
                openGoogleMap(url);
            } else if (url.startsWith("tel:")) {
                opentelephone(url);
            } else if (url.startsWith("calico:///top_mylist")) {
                setTopMyListListener();
            } else if (url.startsWith("calico:///top_freepage")) {
                setTopFreepageListener(url);
            } else if (url.startsWith("calico:///top_search")) {
                setTopShopSearchListener();
            } else if (url.startsWith("calico:///shop")) {
                loginChildShop(url);
            } else if (url.startsWith("calico:///top_freecontent")) {
                openFreeContent(url);
            } else if (url.startsWith("calico:///top_blog")) {
                openBlogList();
            } else if (url.startsWith("calico:///blog_details")) {
                openBlogDetail(url);
            } else if (url.startsWith("calico:///top_cocoar2")) {
                // Sends log type 6050 using the application context before calling openApp.
                SendLogUtil.sendLog(getActivity().getApplicationContext(), "6050", null);
                openApp(getActivity().getApplicationContext(), "cocoar2:///", "com.slab.sktar");
            } else if (url.startsWith("mailto:")) {
                // ACTION_VIEW on a mailto URI needs an installed app that handles it; when there
                // is none the exception is caught and a toast is shown instead of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else {
                result = super.shouldOverrideUrlLoading(webView, url);
            }
            return result;
        }
    }

}
