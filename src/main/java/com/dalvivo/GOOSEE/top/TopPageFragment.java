/*
 * Loads a server page into a CustomWebView. At each start and each refresh it posts the subclass's
 * path with the shop parameters plus addParams, and TextResponse, bound to the web view, handles
 * the reply. Link clicks are offered to onLink first and reach BaseWebViewClient only when it
 * returns false. Failure replies with msg "noMember", "projectId" or "noShop" show their dialogs;
 * any other msg shows none.
 */
package com.dalvivo.GOOSEE.top;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewFragment;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.json.JSONObject;

/**
 * A page of the shop from the server, requested with the shop's parameters at each start. Subclasses
 * name the path and route the page's own links.
 */
public abstract class TopPageFragment extends WebViewFragment implements CustomWebView.RefreshWebViewInt {

    private static final String TAG = TopPageFragment.class.getSimpleName();
    protected CustomWebView webView;
    private View rootView;

    protected abstract String getPath();

    /** Adds the page's own request parameters. */
    protected void addParams(RequestParams params) {
    }

    /** Handles a link of the page; false leaves it to BaseWebViewClient. */
    protected boolean onLink(String url) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Built once and reused, and the detach below lets the same view be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            webView = (CustomWebView) rootView.findViewById(R.id.customWebView);
            webView.setWebViewClient(new BaseWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtil.i(TAG, "url : " + url);
                    return onLink(url) || super.shouldOverrideUrlLoading(view, url);
                }
            });
            // The web view calls refreshWebView back through this field, and that repeats the
            // request.
            webView.refreshWebViewInt = this;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // The web view is handed to WebViewFragment before its onStart runs.
        setWebView(webView);
        super.onStart();
        request();
    }

    @Override
    public void refreshWebView() {
        request();
    }

    private void request() {
        webView.showWebView();
        RequestParams params = getShopParams();
        addParams(params);
        // The current URL is the GET form of the posted request: path "blog" with params a=1 gives
        // BASE_URL + "blog?a=1".
        webView.setCurrentUrl(AppConstants.BASE_URL + getPath() + "?" + params.toString());
        RestClient.post(mActivity, getPath(), params, new TextResponse(webView) {
            @Override
            public void onFailure(JSONObject info) {
                String msg = info.optString("msg");
                if (TextUtils.equals(msg, "noMember")) {
                    // Only this dialog is kept in the inherited dialog field.
                    dialog = DialogUtil.showNoMemberDialog(mActivity);
                } else if (TextUtils.equals(msg, "projectId")) {
                    DialogUtil.showNoProjectIdDialog(mActivity, getString(R.string.net_error_message));
                } else if (TextUtils.equals(msg, "noShop")) {
                    DialogUtil.showNoShopDialog(mActivity, getString(R.string.no_shop));
                }
            }
        });
    }
}
