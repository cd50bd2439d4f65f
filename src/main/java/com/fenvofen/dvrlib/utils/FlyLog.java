/*
 * Wraps android.util.Log under the tag FlyLog; the varargs d runs String.format first, and one e
 * overload takes its own tag.
 */
package com.fenvofen.dvrlib.utils;

import android.util.Log;

public class FlyLog {
    private static final String TAG = "FlyLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
