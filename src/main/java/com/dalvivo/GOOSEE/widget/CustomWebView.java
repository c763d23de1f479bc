/*
 * Extends WebView to load server HTML under AppConstants.BASE_URL and to lay a lazily built error
 * overlay over itself. BaseWebViewClient and callers such as MylistFragment call showErrorPage,
 * loadHtml and showWebView hide the overlay again, and its reload button reaches whichever
 * RefreshWebViewInt was set.
 */
package com.dalvivo.GOOSEE.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;

/**
 * A web view for the server's pages. An error page with a reload control can cover it; the reload calls
 * refreshWebViewInt.
 */
public class CustomWebView extends WebView {

    /**
     * Public and may stay null, in which case the reload button does nothing.
     */
    public RefreshWebViewInt refreshWebViewInt;
    private String currentUrl;
    /**
     * Built on the first showErrorPage and reused after that; null until then.
     */
    private View errorPage;

    public interface RefreshWebViewInt {
        void refreshWebView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The address of the page being requested; the page shown from its reply is kept in history under it. */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void loadHtml(String html) {
        // Relative links resolve against BASE_URL, and currentUrl becomes the history entry, so
        // set it before calling this.
        loadDataWithBaseURL(AppConstants.BASE_URL, html, "text/html", "utf-8", currentUrl);
        showWebView();
    }

    public void showWebView() {
        if (errorPage != null) {
            errorPage.setVisibility(View.GONE);
        }
    }

    public void showErrorPage(int errorCode, String text) {
        if (errorPage == null) {
            errorPage = LayoutInflater.from(getContext()).inflate(R.layout.web_error, this, false);
            errorPage.findViewById(R.id.error_reload).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshWebViewInt != null) {
                        refreshWebViewInt.refreshWebView();
                    }
                }
            });
            // Added once as a child at 0,0 filling the view, so it covers the page.
            addView(errorPage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        }
        TextView errorText = (TextView) errorPage.findViewById(R.id.error_text);
        // A null text is shown as empty, e.g. (404, null) formats error_page with 404 and an empty
        // string.
        errorText.setText(getContext().getString(R.string.error_page, errorCode, text == null ? "" : text));
        errorPage.setVisibility(View.VISIBLE);
    }

    public void onStart() {
        onResume();
    }
}
