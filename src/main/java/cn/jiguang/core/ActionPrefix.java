package cn.jiguang.core;

import android.content.Context;

/**
 * Process-wide values the library is started with.
 */
public final class ActionPrefix {
    /** The app's action prefix, sent with each report when set. */
    public static String prefix = "";
    /** The app key, as shown in error notifications. */
    public static String value = "";
    /** The application context, for calls that come without one. */
    public static Context appContext;
    /** Put in front of the wake lock's tag. */
    public static String wakeLockPrefix = "";
    /** True when the push service runs in this app's own process. */
    public static boolean pushServiceRunning = false;

    /**
     * Holds only static values; appContext stays null until it is set, so readers must check it,
     * as PhoneInfo does.
     */
    private ActionPrefix() {
    }
}
