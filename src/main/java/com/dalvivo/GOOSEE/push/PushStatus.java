/*
 * Posts a status update for one push message to the server's "push" endpoint, sending the given
 * push number and project shop number along with the member's stored login details. A caller
 * builds one instance per message and calls updateStatus; the same instance then acts as the JSON
 * response handler, and its success and failure callbacks only pass the response on to the base
 * handler.
 */
package com.dalvivo.GOOSEE.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.EncryptUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class PushStatus extends JsonHttpResponseHandler {

    private Context context;
    private String memberMail, memberPwd, appType, facebookId;
    private String pushNum;
    private String projectShopNum;


    public PushStatus(@NonNull Context context, String pushNum, String projectShopNum) {
        this.context = context;
        this.pushNum = pushNum;
        this.projectShopNum = projectShopNum;
    }

    /**
     * Login values are read from shared preferences on every call. When a Facebook id is stored,
     * memberPwd is the SHA-1 of the SHA-1 of that id rather than the stored value; with no
     * Facebook id, the stored memberPwd is sent and facebookId goes out as an empty string.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        appType = context.getString(R.string.appType);
        memberMail = String.valueOf(SPUtil.get(context, "memberMail", ""));
        facebookId = String.valueOf(SPUtil.get(context, "facebookId", ""));

        if (facebookId.equals("")) {
            memberPwd = String.valueOf(SPUtil.get(context, "memberPwd", ""));
        } else {
            memberPwd = EncryptUtil.SHA1(EncryptUtil.SHA1(facebookId));
        }
        params.add("projectShopNum", projectShopNum);
        params.add("appType", appType);
        params.add("memberMail", memberMail);
        params.add("facebookId", facebookId);
        params.add("memberPwd", memberPwd);
        params.add("pushNum", pushNum);
        return params;
    }

    public void updateStatus() {
        // This instance is passed as the response handler, so the server's reply comes back to the
        // callbacks below.
        RestClient.post(context, "push", getParams(), this);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

}
