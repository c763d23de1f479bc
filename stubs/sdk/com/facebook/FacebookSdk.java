// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context, logs nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
