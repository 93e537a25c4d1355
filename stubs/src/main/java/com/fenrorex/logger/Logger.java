/* Stands in for the host app's library, which is not here: only what the engine parts call. */
package com.fenrorex.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "fenrorex";

    public static void d(String msg) { Log.d(TAG, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }
}
