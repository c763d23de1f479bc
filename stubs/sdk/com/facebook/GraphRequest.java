// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers the given account's id and fields,
// on the main thread, as the SDK's callback does. The asked fields are not filtered.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public static void executeBatchAsync(final GraphRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = request.answer();
                request.callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    /** The account's id and fields. */
    private JSONObject answer() {
        try {
            JSONObject fields = accessToken.getFields();
            JSONObject me = new JSONObject(fields == null ? "{}" : fields.toString());
            return me.put("id", accessToken.getUserId());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
