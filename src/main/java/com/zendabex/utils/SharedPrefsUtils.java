/*
 * All methods use the same private preferences file, reopened through prefs on each call. The Java
 * type of the value, or of the default, decides which typed put or get runs, so a key should be
 * written and read with the same type.
 */
package com.zendabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage in one preferences file; the value's type selects the accessor.
 */
public class SharedPrefsUtils {

    private static final String FILE_NAME = "zendabex_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a String, Integer or Boolean. */
    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Types other than String, Integer and Boolean, such as Long or Float, match no branch, so
        // apply commits an empty edit.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        // apply writes to disk in the background, but the new value is visible to later reads in
        // this process at once.
        editor.apply();
    }

    /** Reads the key with the accessor of defaultValue's type. */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // A key stored with a different type makes the typed getter throw ClassCastException.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // A null default, or one of any other type, returns null without reading the key.
        return null;
    }
}
