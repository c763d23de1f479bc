package com.dalvivo.GOOSEE.framework.net;

import android.content.Context;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dalvivo.GOOSEE.constants.AppConstants;

/**
 * Posts forms to the server at AppConstants.BASE_URL.
 */
public class RestClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.post(context, AppConstants.BASE_URL + url, params, responseHandler);
    }

    /**
     * For a path that carries its own query, as a web form's link does: the query's fields are posted
     * together with params.
     */
    public static void webPost(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        Uri uri = Uri.parse(AppConstants.BASE_URL + url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        post(context, url.split("\\?")[0], params, responseHandler);
    }
}
