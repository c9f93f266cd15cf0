/*
 * The old SDK's log: writes each message to android.util.Log under the tag it is given.
 */
package com.eltenix.core.utils.log;

import android.util.Log;

public final class CoreLog {
    private CoreLog() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
