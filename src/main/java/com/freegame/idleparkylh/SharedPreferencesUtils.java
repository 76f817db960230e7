/*
 * Stores one int in a private preferences file. apply writes it to disk asynchronously.
 */
package com.freegame.idleparkylh;

import android.content.Context;

public class SharedPreferencesUtils {

    public static void setInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
