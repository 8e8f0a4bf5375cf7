/*
 * Stand-in for the logging helper of the greenrobot utility library, which no registry serves:
 * the members this app calls, writing to android.util.Log.
 */
package de.greenrobot;

import android.util.Log;

public class MyLog {

    private static final String TAG = "EasyClaim";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
