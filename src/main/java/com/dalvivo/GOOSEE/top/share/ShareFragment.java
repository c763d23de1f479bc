package com.dalvivo.GOOSEE.top.share;

import android.content.Intent;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageFragment;

public class ShareFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "share";
    }

    /** The page's share link sends the shop's share text to the app the user picks. */
    @Override
    protected boolean onLink(String url) {
        if (!url.startsWith("calico:///share")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        return true;
    }
}
