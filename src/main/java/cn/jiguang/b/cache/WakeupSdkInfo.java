package cn.jiguang.b.cache;

import cn.jiguang.api.SdkType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's modules in this build and their versions: the core and push are built in, the
 * others are not.
 */
public final class WakeupSdkInfo {
    /** The version of the core and push modules of this build. */
    public static final String VERSION = "1.0.0";

    private static final WakeupSdkInfo INSTANCE = new WakeupSdkInfo();

    public static WakeupSdkInfo getInstance() {
        return INSTANCE;
    }

    /** The module's version, or def when it is not in this build. */
    public static String getVersionName(String sdkTypeName, String def) {
        // Only the JCORE and JPUSH names match; JANALYTICS, JSHARE, unknown names and null all get
        // def.
        return SdkType.JCORE.name().equals(sdkTypeName) || SdkType.JPUSH.name().equals(sdkTypeName) ? VERSION : def;
    }

    /** Adds each module of this build to a report, its version under its SdkType name. */
    public void fillFields(JSONObject report) throws JSONException {
        for (SdkType type : SdkType.values()) {
            // A null default marks a module that is not in this build, so only JCORE and JPUSH go
            // into the report, both with VERSION.
            String version = getVersionName(type.name(), null);
            if (version != null) {
                report.put(type.name(), version);
            }
        }
    }
}
