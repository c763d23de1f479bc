package com.dalvivo.GOOSEE.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;

/**
 * Web links open in the app's browser screen (and load in place there); other links go to the app that
 * handles them. Load errors show the web view's error page.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (context instanceof BrowserActivity) {
                return false;
            }
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("INTERNAL_BROWSER_URL", url);
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view instanceof CustomWebView) {
            ((CustomWebView) view).showErrorPage(errorCode, description);
        }
    }
}
