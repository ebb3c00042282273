package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.core.ActionPrefix;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.log.JLogger;
import cn.jiguang.scheduler.DeviceInfo;
import cn.jiguang.storage.RandomIdStore;
import cn.jiguang.storage.StoreManager;

import cn.jpush.android.service.PushService;

/**
 * The push library's entry point for the app. init may be called again, from any thread.
 */
public final class JPushInterface {
    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        JLogger.setDebugMode(debug);
    }

    /**
     * Sets up the settings store and the device id and, when the manifest has what push needs,
     * starts the push service.
     */
    public static synchronized void init(Context context) {
        // Synchronized, so calls from two threads run one after the other. The application context
        // outlives any activity passed in.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This must be set before DeviceInfo.getInstance, which reads it when it first creates the
        // instance.
        ActionPrefix.appContext = app;
        StoreManager.refresh(app);
        RandomIdStore.init(app);
        String deviceId = DeviceUtils.obtainDeviceId(app);
        DeviceInfo.getInstance().refresh(app);
        JLogger.debug(TAG, "init, device id " + deviceId);
        // Without the manifest entries the service is never started, and init only logs a warning.
        if (DeviceUtils.isPushConfigured(app)) {
            app.startService(new Intent(app, PushService.class));
        } else {
            JLogger.warn(TAG, "push is not configured in the manifest; the push service is not started");
        }
    }
}
