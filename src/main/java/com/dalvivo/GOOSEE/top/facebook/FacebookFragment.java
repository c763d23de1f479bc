/*
 * Gives TopPageFragment the path "facebook"; adds no link handling.
 */
package com.dalvivo.GOOSEE.top.facebook;

import com.dalvivo.GOOSEE.top.TopPageFragment;

public class FacebookFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "facebook";
    }
}
