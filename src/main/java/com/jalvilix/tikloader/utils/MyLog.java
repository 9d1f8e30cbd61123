/*
 * Wraps android.util.Log debug and error calls behind the DEBUG flag, which is private and not
 * assigned here, so it keeps its default of false.
 */
package com.jalvilix.tikloader.utils;

import android.util.Log;

public class MyLog {
    private static boolean DEBUG;

    public static void d(String tag, String text) {
        // The "" + text concatenation turns a null text into the string "null" before logging.
        if (DEBUG)
            Log.d(tag, "" + text);
    }

    public static void d(String text) {
        if (DEBUG) {

            Log.d("MYTAG", text);
        }

    }

    public static void e(String tag, String text) {
        if (DEBUG) {
            Log.e(tag, text);
        }

    }

    public static void e(String tag, String text, Throwable e) {
        if (DEBUG) {
            Log.e(tag, text, e);
        }

    }

}
