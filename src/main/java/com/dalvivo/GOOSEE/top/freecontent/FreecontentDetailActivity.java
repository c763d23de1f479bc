/*
 * Shows one free-content item in a CustomWebView and keeps it refreshable. onCreate builds the
 * screen, reads the item number and origin tag from the launching Intent, posts a request for the
 * item and sends a view log. The request's TextResponse is given the web view, and its failure
 * callback picks a dialog from the reply's "msg" field. The web view client sends mailto: and tel:
 * links to system apps and passes every other URL to BaseWebViewClient. The view's refresh
 * callback repeats the same request, and back just finishes.
 */
package com.dalvivo.GOOSEE.top.freecontent;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.BaseActivity;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.framework.utils.DialogUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreecontentDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {
    private static final String TAG = FreecontentDetailActivity.class.getSimpleName();
    /**
     * Item number from the "freecontentNum" extra; stays null when the extra is absent, which
     * makes the request path "freecontent/null".
     */
    private String freeContentNum;
    /**
     * Optional origin tag from the launching screen, used only for logging.
     */
    private String previous;
    private CustomWebView customWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freepage_detail);
        initActionbar();
        initDrawerLayout();
        initView();
        initSummaryChialdMyListAdd();
        // Must run after initView and before getFreepageDetail and sendLog, because both read
        // freeContentNum.
        getParameters();
        getFreepageDetail();
        sendLog();
    }


    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<>();
        elseInfo.put("freecontentNum", freeContentNum);
        // TextUtils.isEmpty is true for null as well as "", so the key is left out in both cases.
        if (!TextUtils.isEmpty(previous)) elseInfo.put("previous", previous);
        // Sent once per onCreate, so a refresh does not log a second view.
        SendLogUtil.sendLog(this, "3100", elseInfo);
    }

    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.freepageDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        // Lets CustomWebView call back into refreshWebView, which re-sends the detail request.
        customWebView.refreshWebViewInt = this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.freecontent_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void getParameters() {
        freeContentNum = getIntent().getStringExtra("freecontentNum");
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }


    private class CustomWebViewClient extends BaseWebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; mailto: and tel: keep
            // true even when no app can handle them, so the page stays where it is.
            boolean state = true;
            LogUtil.i(TAG, "url : " + url);
            if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(FreecontentDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else if (url.startsWith("tel:")) {
                String flag = ":";
                // "tel:0312345678" splits into ["tel", "0312345678"] and dials; "tel:1:2" gives
                // three parts and a bare "tel:" gives one, and neither does anything.
                String[] telNum = url.split(flag);
                if (telNum.length == 2) {
                    String num = telNum[1];
                    Uri uri = Uri.parse("tel:" + num);
                    try {
                        Intent intent = new Intent();
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Unlike the mailto: branch, a missing dialer shows no message to the
                        // user.
                        e.printStackTrace();
                    }
                }
            } else {
                state = super.shouldOverrideUrlLoading(view, url);

            }
            return state;
        }
    }

    private void getFreepageDetail() {
        RequestParams params = new RequestParams();
        // The parameters are empty and only the path carries the item number; the web view is
        // handed to TextResponse, which handles the reply.
        RestClient.post(this, "freecontent/" + freeContentNum, params, new TextResponse(customWebView) {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                // optString returns "" when "msg" is missing, so such replies fall through to the
                // not-found dialog.
                String msg = response.optString("msg");
                if (TextUtils.equals(msg, "noMember")) {
                    DialogUtil.showNoMemberDialog(FreecontentDetailActivity.this);
                } else {
                    DialogUtil.showContentNotFoundDialog(FreecontentDetailActivity.this,
                            getString(R.string.content_not_found_msg));
                }
            }

        });
    }


    @Override
    public void refreshWebView() {
        getFreepageDetail();
    }


    /**
     * Sends the system back key through onBack, so it behaves the same as the title bar's back
     * control.
     */
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        finish();
    }
}
