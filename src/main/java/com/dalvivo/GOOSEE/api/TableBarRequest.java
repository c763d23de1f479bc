/*
 * Posts the stored login credentials to the "tablebar" endpoint. When the JSON reply's status is
 * ok, it saves the shop's menu, colors, logo, share link and search settings to shared
 * preferences. Unlike the shop login, the data arrives as a JSON string inside the reply's info
 * field and must be parsed a second time. The caller builds the request with all six values,
 * assigns requestInterface, then calls requestTableBar. GetMenuinfoResponse receives the reply and
 * reports through that interface: status ng and HTTP failures map to the two
 * onTableBarRequestFailed overloads.
 */
package com.dalvivo.GOOSEE.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.net.RestClient;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBarRequest {

    private Context context;
    private String projectShopNum;
    private String projectId;
    private String memberMail;
    private String memberPwd;
    private String appType;

    public TableBarRequest(Context context, String projectShopNum, String projectId, String memberMail, String memberPwd, String appType) {
        this.context = context;
        this.projectShopNum = projectShopNum;
        this.projectId = projectId;
        this.memberMail = memberMail;
        this.memberPwd = memberPwd;
        this.appType = appType;
    }

    /**
     * Must be assigned before the reply arrives, because every callback path uses it without a
     * null check.
     */
    public TableBarRequestInterface requestInterface;

    /**
     * The result is reported only through requestInterface, never as a return value.
     */
    public void requestTableBar() {
        RequestParams params = new RequestParams();
        params.put("projectShopNum", projectShopNum);
        params.put("projectId", projectId);
        params.put("memberMail", memberMail);
        params.put("memberPwd", memberPwd);
        params.put("appType", appType);

        if (context.getResources().getBoolean(R.bool.isSampleAppli)) {
            params.put("from_sample", "1");
        }
        GetMenuinfoResponse getMenuinfoResponse = new GetMenuinfoResponse();
        RestClient.post(context, "tablebar", params, getMenuinfoResponse);
    }

    /**
     * JSON object replies reach onSuccess. Failures reach one of the two onFailure overloads,
     * depending on whether the error body parsed as JSON.
     */
    public class GetMenuinfoResponse extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            LogUtil.i("TableBarRequest", response.toString());
            // optString returns an empty string when status is missing, so the equals calls cannot
            // throw, and a reply without status is handled like any other non-ng status.
            String status = response.optString("status");

            if (status.equals("ok")) {
                onSuccessLogin(response);
            } else if (status.equals("ng")) {
                // The stored credentials were rejected.
                requestInterface.onTableBarRequestFailed();
                // The return skips the success report below, so an ng reply fires exactly one
                // callback.
                return;
            }
            // Success is reported for any other JSON reply, whether status is ok or anything else.
            // Only ok stores data.
            requestInterface.onTableBarRequestSuccess();

        }

        /**
         * info is itself a JSON document encoded as a string, e.g.
         * {"status":"ok","info":"{\"color\":\"#fff\"}"}. If it does not parse, the method returns
         * before any write, leaving every stored value unchanged.
         */
        private void onSuccessLogin(JSONObject response) {
            String info = response.optString("info");
            JSONObject childJson;
            try {
                childJson = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Same fields as the shop login reply. A missing string field is stored as an empty
            // string and replaces the earlier value; menuinfo is null when absent or not an array.
            final JSONArray menuinfo = childJson.optJSONArray("menuinfo");
            final String color = childJson.optString("color");
            final String shareUrl = childJson.optString("shareUrl");
            final String logourl = childJson.optString("logourl");
            final String shopname = childJson.optString("shopname");
            final String btnColor = childJson.optString("btnColor");
            final String inMylist = childJson.optString("in_mylist");
            final String shopintro = childJson.optString("shopintro");
            final String shopsearch = childJson.optString("shopsearch");
            // 将一网相关的信息存入sharedPreference中
            SPUtil.put(context, "shopintro", shopintro);
            SPUtil.put(context, "btnColor", btnColor);
            SPUtil.put(context, "menuinfo", menuinfo);
            SPUtil.put(context, "color", color);
            SPUtil.put(context, "shareUrl", shareUrl);
            SPUtil.put(context, "logourl", logourl);
            SPUtil.put(context, "shopname", shopname);
            final AppApplication application = (AppApplication) context.getApplicationContext();
            // Reads shopintro back with shop_details_page as fallback and trims it into the
            // application field.
            application.shopintroList = String.valueOf(SPUtil.get(context, "shopintro", context.getResources().getString(R.string.shop_details_page))).trim();
            // Skipping an empty in_mylist keeps any previously stored value.
            if (!TextUtils.isEmpty(inMylist)) {
                // 将取得的inmylist信息存入sharedPreference中
                SPUtil.put(context, "inmylist", inMylist);
            }
            // If it can successfully logged in, delete the "premyapplishopnum".
            SPUtil.remove(context, "premyapplishopnum");
            // Only a custom summary app fetching its built-in projectShopNum saves menuinfosummary
            // and refreshes shopsearch and shopsearchList. Other shops in such an app leave
            // shopsearch as it was.
            if ("custom".equals(context.getResources().getString(R.string.appType)) && context.getResources().getBoolean(R.bool.isSummaryApp)) {
                if (context.getResources().getString(R.string.projectShopNum).equals(projectShopNum)) {
                    SPUtil.put(context, "menuinfosummary", menuinfo);
                    SPUtil.put(context, "shopsearch", shopsearch);
                    application.shopsearchList = String.valueOf(SPUtil.get(context, "shopsearch", context.getResources().getString(R.string.shop_list_page))).trim();
                }
            } else {
                // 将一网相关的信息存入sharedPreference中
                SPUtil.put(context, "shopsearch", shopsearch);
            }
        }

        /**
         * Called for HTTP failures whose body parsed as JSON. It reports without the status code,
         * the same callback used for an ng status.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable,
                              JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            LogUtil.i("TableBarRequest", "statusCode" + statusCode);
            requestInterface.onTableBarRequestFailed();
        }

        /**
         * Called when the error body is plain text or not parsable as JSON. The status code and
         * raw text go to the two-argument overload.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString,
                              Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            LogUtil.i("TableBarRequest", "statusCode" + statusCode);
            requestInterface.onTableBarRequestFailed(statusCode, responseString);
        }

    }

    /**
     * Implemented by the caller. The no-argument failure covers rejected credentials and JSON
     * error bodies; the two-argument one carries text failures.
     */
    public interface TableBarRequestInterface {
        public void onTableBarRequestSuccess();

        public void onTableBarRequestFailed();

        public void onTableBarRequestFailed(int statusCode, String responseString);
    }

}
