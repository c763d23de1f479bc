/*
 * Internal browser that loads one URL, passed in the Intent, into a CustomWebView. The view is
 * registered with WebViewActivity through setWebView and with this activity as its refresh
 * callback. Load errors and refreshes without a network connection both show the view's error page
 * instead of content.
 */
package com.dalvivo.GOOSEE.top.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.WebViewActivity;
import com.dalvivo.GOOSEE.framework.utils.NetUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

public class BrowserActivity extends WebViewActivity implements CustomWebView.RefreshWebViewInt {
    private CustomWebView customWebView;
    /**
     * URL from the "INTERNAL_BROWSER_URL" extra; kept so that refreshWebView can load it again.
     */
    private String loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initActionbar();
        initDrawerLayout();
        initView();
        // Has to follow initView, because getParameters loads into customWebView, which initView
        // assigns.
        getParameters();
    }

    public void initView() {
        customWebView = (CustomWebView) findViewById(R.id.browser);
        customWebView.setWebViewClient(new CustomWebViewClient());
        setWebView(customWebView);
        customWebView.refreshWebViewInt = this;
        titleTV.setText(getString(R.string.app_name));
        titleTV.setVisibility(View.VISIBLE);
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getParameters() {
        loadUrl = getIntent().getStringExtra("INTERNAL_BROWSER_URL");
        customWebView.loadUrl(loadUrl);
        customWebView.showWebView();
    }

    @Override
    public void refreshWebView() {
        // The connectivity check happens before reloading; when offline, the error page is shown
        // and no load is attempted.
        if (NetUtil.isConnected(this)) {
            customWebView.loadUrl(loadUrl);
            customWebView.showWebView();
        } else {
            // The code 404 is passed for both offline and load failures; the message is empty.
            customWebView.showErrorPage(404, "");
        }
    }

    private class CustomWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error reported through this callback replaces the page with the view's error
            // page, whatever errorCode it carries.
            super.onReceivedError(view, errorCode, description, failingUrl);
            customWebView.showErrorPage(404, "");
        }
    }
}
