package com.dalvivo.GOOSEE;

import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * A screen around a web view: Back goes back in the page history first.
 */
public class WebViewActivity extends BaseActivity {

    private CustomWebView webView;

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
