package com.dalvivo.GOOSEE.top.freepage;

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
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.TopActivity;
import com.dalvivo.GOOSEE.top.shopsearch.SearchResultActivity;
import com.dalvivo.GOOSEE.widget.BaseWebViewClient;
import com.dalvivo.GOOSEE.widget.CustomWebView;

import java.util.HashMap;

import org.json.JSONObject;

public class FreepageDetailActivity extends BaseActivity implements CustomWebView.RefreshWebViewInt {
    private static final String TAG = FreepageDetailActivity.class.getSimpleName();

    private CustomWebView customWebView;
    /**
     * Page number from the "freepageNum" extra; it is part of the request path and is also saved
     * to preferences when a search opens.
     */
    private String freepageNum;
    private String previous;
    /**
     * True when started from a child shop; onBack then rebuilds the task at TopActivity instead of
     * finishing.
     */
    private boolean isFromChildShop;
    /**
     * Only read in onBack, where it makes TopActivity open on the "top_freepage" tab.
     */
    private boolean hasFreepage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freepage_detail);
        initActionbar();
        initDrawerLayout();
        initView();
        initSummaryChialdMyListAdd();
        getParameters();
        getFreepageDetail();
        sendLog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // openShopListActivity writes this key, and this file never clears it. So once a search
        // link has been opened, every later onStart, including the first one after onCreate,
        // launches SearchResultActivity again.
        String url = (String) SPUtil.get(this, "FREEPAGE_SEARCHRESULT_PARAME_URL", "");
        if (!TextUtils.isEmpty(url)) openShopListActivity(url);
    }

    private void sendLog() {
        HashMap<String, String> elseInfo = new HashMap<>();
        elseInfo.put("freepageNum", freepageNum);
        if (!TextUtils.isEmpty(previous)) elseInfo.put("previous", previous);
        // Logged once per onCreate; previous is added only when non-empty.
        SendLogUtil.sendLog(this, "4060", elseInfo);
    }

    private void initView() {
        customWebView = (CustomWebView) findViewById(R.id.freepageDetail);
        customWebView.setWebViewClient(new CustomWebViewClient());
        customWebView.refreshWebViewInt = this;
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText(getString(R.string.freepage_page));
        backTV.setVisibility(View.VISIBLE);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    private void getParameters() {
        freepageNum = getIntent().getStringExtra("freepageNum");
        isFromChildShop = getIntent().getBooleanExtra("INTENT_FROM_CHILD_SHOP", false);
        hasFreepage = getIntent().getBooleanExtra("HASFREEPAGE", false);
        previous = getIntent().getStringExtra("INTENT_FROM_PREVIOUS");
    }


    private class CustomWebViewClient extends BaseWebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean state = true;
            LogUtil.i(TAG, "url : " + url);
            // Matched before the mailto: and tel: checks, so search links never reach
            // BaseWebViewClient; state stays true and the WebView does not load them.
            if (url.startsWith("calico:///fire_search")) {
                openShopListActivity(url);
            } else if (url.startsWith("mailto:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(FreepageDetailActivity.this, getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
                }
            } else if (url.startsWith("tel:")) {
                String flag = ":";
                // A URL with exactly one colon, such as "tel:0312345678", yields two parts and
                // opens the dialer prefilled; any other count is ignored.
                String[] telNum = url.split(flag);
                if (telNum.length == 2) {
                    String num = telNum[1];
                    Uri uri = Uri.parse("tel:" + num);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // A missing dialer is only printed, with no message to the user.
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
        // These values are not declared in this class and come from fields inherited from
        // BaseActivity; they identify the shop, the app and the member to the server.
        params.put("projectShopNum",projectShopNum);
        params.put("appType",appType);
        params.put("memberMail",memberMail);
        params.put("memberPwd",memberPwd);
        params.put("uuid", uuid);
        RestClient.post(this, "summary/freepage/" + freepageNum, params, new TextResponse(customWebView) {
            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                // An absent "msg" becomes "" and therefore reaches the final network-error toast.
                String msg = response.optString("msg");
                if (TextUtils.equals(msg, "noMember")) {
                    DialogUtil.showNoMemberDialog(FreepageDetailActivity.this);
                } else if (TextUtils.equals(msg, "server")) {
                    DialogUtil.showContentNotFoundDialog(FreepageDetailActivity.this,
                            getString(R.string.content_not_found_msg));
                } else if (TextUtils.equals(msg, "noPermission")) {
                    DialogUtil.showContentNotFoundDialog(FreepageDetailActivity.this,
                            getString(R.string.permission_denied));
                } else {
                    Toast.makeText(FreepageDetailActivity.this, getString(R.string.net_error_message), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    private void openShopListActivity(String url) {
        // The three preference writes let the rest of the app know the search came from this page
        // and which page it was, and let onStart reopen it.
        SPUtil.put(this, "fromtopshoppage", "top_freepage");
        SPUtil.put(this, "freepageNum", freepageNum);
        SPUtil.put(this, "FREEPAGE_SEARCHRESULT_PARAME_URL", url);
        Uri uri = Uri.parse(url);
        String search = uri.getQueryParameter("search");
        String type = uri.getQueryParameter("type");
        LogUtil.i(TAG, "search " + search + "type: " + type);
        Intent intentSL = new Intent(this, SearchResultActivity.class);
        intentSL.putExtra("search", search);
        intentSL.putExtra("type", type);
        // Marks the search screen as opened from a free page.
        intentSL.putExtra("INTENT_FROM_FREEPAGEDETAIL", true);
        startActivity(intentSL);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void refreshWebView() {
        getFreepageDetail();
    }


    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        if (isFromChildShop) {
            Intent intent = new Intent(FreepageDetailActivity.this, TopActivity.class);
            if (hasFreepage) intent.putExtra("currentTag", "top_freepage");
            // NEW_TASK together with CLEAR_TASK discards the current task, this activity included,
            // so no finish call is needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            finish();
        }
    }
}
