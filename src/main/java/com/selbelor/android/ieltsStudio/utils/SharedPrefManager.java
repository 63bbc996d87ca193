/*
 * Reads and writes string and int values in the app's private preferences file; writes use apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.selbelor.android.ieltsStudio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    /**
     * AppTest.pref opens this same file by name.
     */
    private static final String PREF_NAME = "ieltsStudio";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // "" when unset: the values go into forms, which refuse null
    public static String getPrefVal(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefVal(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
