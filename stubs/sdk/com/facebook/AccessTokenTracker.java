// Stand-in for the Facebook SDK's AccessTokenTracker: tracks nothing, as no token ever changes on its own here.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
