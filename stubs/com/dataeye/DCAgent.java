package com.dataeye;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the DataEye analytics SDK (an outside service): it keeps what it was given.
 */
public class DCAgent {
    public static String appId;
    public static String channelId;
    public static int pauses;
    public static int resumes;

    public static void initConfig(Context context, String appId, String channelId) {
        DCAgent.appId = appId;
        DCAgent.channelId = channelId;
    }

    public static void onPause(Activity activity) {
        pauses++;
    }

    public static void onResume(Activity activity) {
        resumes++;
    }
}
