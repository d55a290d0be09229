/*
 * Wraps android.util.Log under the tag uexEMM: o at info, log at debug, logDebug at debug only
 * when its flag is true, oe at error with the throwable.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "uexEMM";

    public static void o(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void oe(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logDebug(boolean debug, String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
