package cn.jiguang.scheduler;

import android.content.Context;

import cn.jiguang.b.cache.WakeupSdkInfo;
import cn.jiguang.core.ActionPrefix;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.storage.StoreManager;

/**
 * What a register request says about this install: the device id, the package, the app key
 * (DeviceUtils.getAppKey, or "" when it has none), and the library version. Read on first use
 * and again by refresh.
 */
public final class DeviceInfo {
    /**
     * Guarded by the class lock taken in getInstance.
     */
    private static DeviceInfo instance;

    private String deviceId = "";
    private String packageName = "";
    private String appKey = "";

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
            // Before init sets the app context, the instance keeps its empty strings until refresh
            // is called.
            if (ActionPrefix.appContext != null) {
                instance.refresh(ActionPrefix.appContext);
            }
        }
        return instance;
    }

    public synchronized void refresh(Context context) {
        deviceId = StoreManager.getAppKey(context);
        packageName = context.getPackageName();
        String key = DeviceUtils.getAppKey(context);
        // A missing app key is kept as "", so a request never carries null.
        appKey = key == null ? "" : key;
    }

    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        // Read from the constant on every call, so refresh has no effect on it.
        return WakeupSdkInfo.VERSION;
    }

    /**
     * 1 when the user agreed to be identified, else 0. No existing member answers this, and the
     * code's permission names are in its string tables, which are empty here; DeviceUtils'
     * permission checks answer not granted for an empty name, and so does this.
     */
    public byte getAgreeType(Context context) {
        return 0;
    }
}
