package com.dalvivo.GOOSEE.top.setting;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.net.TextResponse;
import com.dalvivo.GOOSEE.top.TopPageActivity;
import com.dalvivo.GOOSEE.top.TopPageFragment;

import org.json.JSONObject;

/**
 * The member's information form; the sent form is saved on the server.
 */
public class VipSettingActivity extends TopPageActivity {

    @Override
    protected Fragment createFragment() {
        return new VipSettingFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.user_info_change);
    }

    public static class VipSettingFragment extends TopPageFragment {
        @Override
        protected String getPath() {
            return "user/edit";
        }

        @Override
        protected boolean onLink(String url) {
            // Any link with this prefix is taken as a form send; other links return false for the
            // caller.
            if (!url.startsWith("calico:///")) {
                return false;
            }
            RequestParams params = new RequestParams();
            params.put("memberMail", memberMail);
            params.put("memberPwd", memberPwd);
            params.put("appType", appType);
            RestClient.webPost(mActivity, url.substring(10), params, new TextResponse(webView) {
                @Override
                public void onSuccess(JSONObject info) {
                    Toast.makeText(mActivity, getString(R.string.user_info_saved), Toast.LENGTH_LONG).show();
                }
            });
            return true;
        }
    }
}
