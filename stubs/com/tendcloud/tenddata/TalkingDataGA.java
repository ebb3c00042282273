package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the TalkingData game analytics SDK (an outside service): it keeps what it was
 * given.
 */
public class TalkingDataGA {
    public static String appId;
    public static String channelId;
    public static int pauses;
    public static int resumes;
    public static int kills;

    public static void init(Context context, String appId, String channelId) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
    }

    public static void onPause(Activity activity) {
        pauses++;
    }

    public static void onResume(Activity activity) {
        resumes++;
    }

    public static void onKill() {
        kills++;
    }
}
