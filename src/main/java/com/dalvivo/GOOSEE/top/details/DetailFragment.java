/*
 * Map links open Google Maps and tel: links open the dialer; any other link returns false.
 */
package com.dalvivo.GOOSEE.top.details;

import com.dalvivo.GOOSEE.top.TopPageFragment;

public class DetailFragment extends TopPageFragment {

    @Override
    protected String getPath() {
        return "shop/detail";
    }

    @Override
    protected boolean onLink(String url) {
        if (url.startsWith("calico:///top_map")) {
            openGoogleMap(url);
            return true;
        }
        if (url.startsWith("tel:")) {
            // Returns true even when opentelephone dials nothing, as for a number that holds a
            // colon.
            opentelephone(url);
            return true;
        }
        return false;
    }
}
