// Stand-in for the Facebook SDK's sign-in screen (no Facebook sign-in service here): it asks nothing and answers
// RESULT_OK at once. Which account signs in, if any, is the one a caller set with AccessToken.setCurrentAccessToken.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
