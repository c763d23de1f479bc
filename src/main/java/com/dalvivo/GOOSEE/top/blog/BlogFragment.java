/*
 * Blog-detail links open BlogDetailActivity with the link's num and url query values; any other
 * link returns false.
 */
package com.dalvivo.GOOSEE.top.blog;

import com.dalvivo.GOOSEE.top.TopPageFragment;

public class BlogFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "blog";
    }

    @Override
    protected boolean onLink(String url) {
        if (url.startsWith("calico:///blog_details")) {
            openBlogDetail(url);
            return true;
        }
        return false;
    }
}
