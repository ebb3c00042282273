package cn.jiguang.scheduler;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.jiguang.b.cache.WakeupSdkInfo;
import cn.jiguang.core.ActionPrefix;
import cn.jiguang.device.ManifestUtils;
import cn.jiguang.storage.StoreManager;

/**
 * What a register request says about this install: the device id, the package, the app key
 * from the application meta-data PUSH_APPKEY, and the library version. Read on first use and
 * again by refresh.
 */
public final class DeviceInfo {
    private static final String META_APP_KEY = "PUSH_APPKEY";
    private static DeviceInfo instance;

    private String deviceId = "";
    private String packageName = "";
    private String appKey = "";

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
            if (ActionPrefix.appContext != null) {
                instance.refresh(ActionPrefix.appContext);
            }
        }
        return instance;
    }

    public synchronized void refresh(Context context) {
        deviceId = StoreManager.getAppKey(context);
        packageName = context.getPackageName();
        appKey = ManifestUtils.getMetaData(context, META_APP_KEY, "");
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
        return WakeupSdkInfo.VERSION;
    }

    /** 1 when the user let the app read the phone's identity (READ_PHONE_STATE), else 0. */
    public byte getAgreeType(Context context) {
        return (byte) (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0);
    }
}
