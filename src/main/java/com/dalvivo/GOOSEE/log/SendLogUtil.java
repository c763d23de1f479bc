/*
 * Posts one usage log to the log endpoint. Member and shop values come from preferences and the
 * login types from the application object. The reply goes to a JsonResponseHandler with no
 * overrides, so its outcome is ignored.
 */
package com.dalvivo.GOOSEE.log;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.net.JsonResponseHandler;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a usage log of the given type, with the member, the shop and how the user came in.
 */
public class SendLogUtil {

    public static void sendLog(Context context, String type, HashMap<String, String> elseInfo) {
        // The application context must be an AppApplication, or this cast throws.
        AppApplication application = (AppApplication) context.getApplicationContext();
        String childShopNum = (String) SPUtil.get(context, "summarychildshopnum", "");
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("appType", context.getString(R.string.appType));
        params.put("memberMail", (String) SPUtil.get(context, "memberMail", ""));
        params.put("uuid", (String) SPUtil.get(context, "uuid", ""));
        params.put("projectId", (String) SPUtil.get(context, "projectId", ""));
        // A stored child shop number takes precedence. An empty or missing one falls back to the
        // app's own shop number resource.
        params.put("projectShopNum", TextUtils.isEmpty(childShopNum) ? context.getString(R.string.projectShopNum) : childShopNum);
        params.put("loginAppType", application.loginAppType);
        params.put("loginShopType", application.loginShopType);
        if (elseInfo != null) {
            // elseInfo is sent as a single JSON text, so the map {a=1} gives {"a":"1"}.
            params.put("elseInfo", new JSONObject(elseInfo).toString());
        }
        RestClient.post(context, "log", params, new JsonResponseHandler());
    }
}
