/*
 * Logs debug lines only while DEBUG is set. A tag that is not a String logs under its class name.
 */
package com.freegame.idleparkylh;

import android.util.Log;

public class Logger {

    public static boolean DEBUG = true;

    public static void d(Object tag, String msg) {
        if (DEBUG) {
            Log.d(tag instanceof String ? (String) tag : tag.getClass().getName(), msg);
        }
    }
}
