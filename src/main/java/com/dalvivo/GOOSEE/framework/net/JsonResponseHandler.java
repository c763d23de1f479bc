package com.dalvivo.GOOSEE.framework.net;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A JSON reply with status "ok" goes to onSuccess(JSONObject), any other to onFailure(JSONObject).
 */
public class JsonResponseHandler extends JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if ("ok".equals(response.optString("status"))) {
            onSuccess(response);
        } else {
            onFailure(response);
        }
    }

    public void onSuccess(JSONObject info) {
    }

    public void onFailure(JSONObject info) {
    }
}
