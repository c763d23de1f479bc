package com.dalvivo.GOOSEE.top.blog;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;

/**
 * A blog entry: the browser screen on the entry's address ("blog_detail_url").
 */
public class BlogDetailActivity extends BrowserActivity {

    @Override
    public void getParameters() {
        getIntent().putExtra("INTERNAL_BROWSER_URL", getIntent().getStringExtra("blog_detail_url"));
        super.getParameters();
        titleTV.setText(getString(R.string.blog));
    }
}
