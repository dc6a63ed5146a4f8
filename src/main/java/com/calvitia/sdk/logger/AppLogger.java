/*
 * Static wrappers over android.util.Log that all write under one fixed tag, except debug, which
 * takes its own tag. The methods taking an Object pass it through text, so a Throwable is logged
 * as its full stack trace and anything else through String.valueOf, where null prints as "null".
 * error(String, Throwable) and logError instead let Log append the trace itself.
 */
package com.calvitia.sdk.logger;

import android.util.Log;

/** The virtual environment's log, written to android.util.Log under one tag. */
public final class AppLogger {
    private static final String TAG = "calvitia";

    private AppLogger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(Object msg) {
        Log.d(TAG, text(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, text(msg));
    }

    public static void w(Object msg) {
        Log.w(TAG, text(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(Object msg) {
        Log.w(TAG, text(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, text(msg));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void printThrowable(Throwable e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }

    private static String text(Object msg) {
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }
}
