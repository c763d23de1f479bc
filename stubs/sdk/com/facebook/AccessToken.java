// Stand-in for the Facebook SDK's AccessToken (the SDK is not available here): the signed-in account.
// Only a caller (a test) sets the current one; LoginManager signs in only that account.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final JSONObject fields;

    /** fields: what the account's "me" request answers besides its id (name, email, gender, birthday). */
    public AccessToken(String userId, JSONObject fields) {
        this.userId = userId;
        this.fields = fields;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    JSONObject getFields() {
        return fields;
    }
}
