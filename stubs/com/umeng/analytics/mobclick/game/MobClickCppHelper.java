package com.umeng.analytics.mobclick.game;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Umeng game analytics SDK (an outside service): it keeps what it was given.
 */
public class MobClickCppHelper {
    public static String appKey;
    public static String channel;
    public static int pauses;
    public static int resumes;

    public static void init(Context context, String appKey, String channel) {
        MobClickCppHelper.appKey = appKey;
        MobClickCppHelper.channel = channel;
    }

    public static void onPause(Activity activity) {
        pauses++;
    }

    public static void onResume(Activity activity) {
        resumes++;
    }
}
