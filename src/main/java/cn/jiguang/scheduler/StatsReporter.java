package cn.jiguang.scheduler;

import android.content.Context;

import cn.jiguang.b.cache.DataCache;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.log.JLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how a request to the push server went (result code, time taken, receive attempts)
 * through the report cache.
 */
public final class StatsReporter {
    private StatsReporter() {
    }

    public static void report(Context context, int code, long elapsedMs, int recvTimes) {
        try {
            JSONObject stat = new JSONObject();
            stat.put("code", code);
            stat.put("elapsed", elapsedMs);
            stat.put("recv_times", recvTimes);
            // The stat goes as JSON text under the type "conn_stat", for example
            // {"code":0,"elapsed":120,"recv_times":1}.
            DataCache.reportObject(context, DeviceUtils.buildJsonObject("conn_stat", stat.toString()));
        } catch (JSONException e) {
            // The stat is dropped with a warning, so a JSONException never reaches the caller.
            JLogger.warn("StatsReporter", "stat not reported: " + e.getMessage());
        }
    }
}
