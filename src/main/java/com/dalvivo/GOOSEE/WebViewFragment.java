package com.dalvivo.GOOSEE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.widget.CustomWebView;

/**
 * A fragment around a web view, which is handed in with setWebView before onStart.
 */
public class WebViewFragment extends BaseFragment {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    /**
     * Filled only by initLocation and can be null when the URL lacks the parameter.
     */
    private String latitudeNum;
    private String longitudeNum;
    private String zoomNum;
    private CustomWebView webView;

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            webView.onStart();
        }
    }

    /** Back inside the page history; false when there is nothing to go back to. */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Opens the app that handles uri, or its store page when it is not installed. */
    public void openApp(Context context, String uri, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException noStore) {
                Toast.makeText(context, context.getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * opening maps of google application, falling back to the browser
     */
    protected void openGoogleMap(String url) {
        // Must run first; it fills the three coordinate fields used below.
        initLocation(url);
        SendLogUtil.sendLog(mActivity, "6020", null);
        // The query is built from the fields initLocation just set, latitude first. For latitude
        // 35.6, longitude 139.7 and zoom 15 it gives "geo:0,0?q=35.6,139.7&z=15". A missing
        // parameter is concatenated as the text null.
        Uri mUri = Uri.parse("geo:0,0?q=" + latitudeNum + "," + longitudeNum + "&z=" + zoomNum);
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        // Limiting the intent to the Maps package means resolveActivity returns null when that app
        // is absent or disabled, and that case takes the browser fallback.
        mIntent.setPackage("com.google.android.apps.maps");
        if (mIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            startActivity(mIntent);
        } else {
            mUri = Uri.parse("http://www.google.com/maps?q=" + latitudeNum + "," + longitudeNum);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, mUri);
            startActivity(webIntent);
        }
    }

    /**
     * opening the dialer with the number of a tel: link
     */
    protected void opentelephone(String url) {
        String separator = ":";
        // "tel:0312345678" splits into two parts and dials. "tel:" alone splits into a single part
        // because trailing empty strings are dropped, and a number containing another colon gives
        // three parts. Both of those cases are ignored.
        String[] telNum = url.split(separator);
        if (telNum.length == 2) {
            SendLogUtil.sendLog(mActivity, "6010", null);
            String number = telNum[1];
            Uri uri = Uri.parse("tel:" + number);
            try {
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in. It places no call
                // and needs no call permission.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void initLocation(String url) {
        Uri uri = Uri.parse(url);
        longitudeNum = uri.getQueryParameter("longitude");
        latitudeNum = uri.getQueryParameter("latitude");
        zoomNum = uri.getQueryParameter("zoom");
        LogUtil.i(TAG, longitudeNum + latitudeNum + zoomNum);
    }

    /**
     * open blog detail page
     */
    public void openBlogDetail(String url) {
        Uri uri = Uri.parse(url);
        String num = uri.getQueryParameter("num");
        String urlStr = uri.getQueryParameter("url");
        Intent intent = new Intent(mActivity, BlogDetailActivity.class);
        intent.putExtra("blog_detail_num", num);
        intent.putExtra("blog_detail_url", urlStr);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        startActivity(intent);
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
