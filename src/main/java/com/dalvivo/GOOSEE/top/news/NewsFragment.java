package com.dalvivo.GOOSEE.top.news;

import android.content.Intent;
import android.net.Uri;

import com.dalvivo.GOOSEE.top.TopPageFragment;

public class NewsFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "notice";
    }

    @Override
    protected boolean onLink(String url) {
        if (!url.startsWith("calico:///top_news?")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(mActivity, NewsDetailActivity.class);
        // A missing query value becomes a null extra.
        intent.putExtra("contentNum", uri.getQueryParameter("contentNum"));
        intent.putExtra("contentType", uri.getQueryParameter("contentType"));
        intent.putExtra("INTENT_FROM_PREVIOUS", "News");
        startActivity(intent);
        return true;
    }
}
