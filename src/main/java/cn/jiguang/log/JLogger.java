/*
 * Every public level method passes through the one private log method. That method drops lines
 * that are not forced while debug mode is off. Otherwise it hands the text, with any throwable's
 * stack trace added, to Log.println. The only shared state is the debug flag, which setDebugMode
 * may change at any time from any thread.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * The library's log. Debug, verbose and info lines are written only in debug mode; warnings,
 * errors and the *Always lines are always written.
 */
public final class JLogger {
    /**
     * Volatile, so that a change made by setDebugMode on one thread is seen by logging calls on
     * other threads; it starts off, so only forced lines appear until it is set.
     */
    private static volatile boolean debugMode = false;

    private JLogger() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    private static void log(int priority, boolean always, String tag, String msg, Throwable t) {
        if (!always && !debugMode) {
            return;
        }
        // String.valueOf turns a null message or tag into the text "null", so Log.println never
        // receives null.
        String text = String.valueOf(msg);
        if (t != null) {
            // The stack trace goes on a new line after the message, inside the same log entry.
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, String.valueOf(tag), text);
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, false, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, false, tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        log(Log.DEBUG, false, tag, msg, t);
    }

    public static void debugAlways(String tag, String msg) {
        log(Log.DEBUG, true, tag, msg, null);
    }

    public static void debugAlways(String tag, String msg, Throwable t) {
        log(Log.DEBUG, true, tag, msg, t);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, false, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, false, tag, msg, t);
    }

    public static void infoAlways(String tag, String msg) {
        log(Log.INFO, true, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, true, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        log(Log.WARN, true, tag, msg, t);
    }

    public static void warnAlways(String tag, String msg) {
        log(Log.WARN, true, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, true, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, true, tag, msg, t);
    }

    public static void errorAlways(String tag, String msg) {
        log(Log.ERROR, true, tag, msg, null);
    }
}
