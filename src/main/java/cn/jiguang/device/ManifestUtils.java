package cn.jiguang.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from its manifest.
 */
public final class ManifestUtils {
    private ManifestUtils() {
    }

    /** The value as text, or null when it is absent or unreadable. */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.get may return any type; toString turns, for example, an integer value of 123
            // into "123".
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getMetaData(Context context, String key, String def) {
        String value = getMetaData(context, key);
        // def also stands in for a value that could not be read.
        return value == null ? def : value;
    }
}
