package cn.jiguang.core.push;

import android.content.Context;

import cn.jiguang.storage.StoreManager;

/**
 * Switches push on or off for this app.
 */
public final class PushSwitch {
    private PushSwitch() {
    }

    public static void setEnabled(Context context, boolean enabled) {
        // This only forwards to StoreManager, which keeps the setting.
        StoreManager.setEnabled(context, enabled);
    }
}
