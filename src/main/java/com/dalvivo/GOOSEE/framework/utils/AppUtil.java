/*
 * Reads facts about the running app from the package manager and the activity manager.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtil {

    /** The version name, "" when it can't be read. */
    public static String getVersionCode(Context context) {
        try {
            // Returns the manifest's versionName text, looked up for this app's own package with
            // no extra flags.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the app's process is the one in front. */
    public static boolean isOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only the first process whose name equals the package name is checked. A list
                    // without such a process, or a null list, gives false.
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
