/*
 * A blog screen of its own: TopPageActivity showing a BlogFragment under the blog title string.
 */
package com.dalvivo.GOOSEE.top.blog;

import android.support.v4.app.Fragment;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.top.TopPageActivity;

public class BlogActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new BlogFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.blog);
    }
}
