/*
 * Wraps the private goosee_data preferences. put chooses the typed setter from the value's class,
 * and get chooses the typed getter from the default's class. remove and contains each act on a
 * single key. Each write is applied asynchronously.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, in one file. Values are read by the type of the given default; objects other than
 * Integer, Boolean, Float and Long are stored as their text.
 */
public class SPUtil {

    private static final String FILE_NAME = "goosee_data";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, but the values in memory change at once, so a
        // get right after this sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any default that is not one of the four boxed types is cast to String. A default of
        // another class therefore throws ClassCastException, and a null default returns null when
        // the key is missing. Reading a key stored as Integer with a String default also throws.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }
}
