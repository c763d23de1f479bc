/*
 * Writes to the Android log only in builds whose LOG_DEBUG flag is set.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.util.Log;

import com.dalvivo.GOOSEE.BuildConfig;

public class LogUtil {

    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            // valueOf writes a null message as the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
