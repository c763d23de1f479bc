package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply is JSON or an HTML page. JSON with status "ok" goes to onSuccess(JSONObject), other JSON to
 * onFailure(JSONObject), a page to loadHtml, and an HTTP failure to onFailure(int, Throwable, String).
 * Given a web view, pages and error pages are shown in it.
 */
public class TextResponse extends TextHttpResponseHandler {

    private CustomWebView webView;

    public TextResponse() {
    }

    public TextResponse(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JSONObject info;
        try {
            info = new JSONObject(responseString);
        } catch (JSONException e) {
            loadHtml(responseString);
            return;
        }
        if ("ok".equals(info.optString("status"))) {
            onSuccess(info);
        } else {
            onFailure(info);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, throwable, responseString);
    }

    public void onSuccess(JSONObject info) {
    }

    public void onFailure(JSONObject info) {
    }

    public void loadHtml(String html) {
        if (webView != null) {
            webView.loadHtml(html);
        }
    }

    public void onFailure(int statusCode, Throwable throwable, String responseString) {
        if (webView != null) {
            webView.showErrorPage(statusCode, responseString);
        }
    }
}
