package cn.jiguang.device.settings;

import android.os.RemoteException;

import cn.jiguang.android.ShareInterface;

/**
 * The link to the settings binder of another process. An app whose push service runs in its own
 * process holds none, and get() answers null.
 */
public final class SettingsBridge {
    /**
     * volatile, so a value set on one thread is seen by get() on every other thread.
     */
    private static volatile SettingsBridge current;

    private final ShareInterface remote;

    private SettingsBridge(ShareInterface remote) {
        this.remote = remote;
    }

    public static SettingsBridge get() {
        return current;
    }

    /** Whether the other process's settings service answers as ready. */
    public boolean isActive() throws RemoteException {
        // Throws when the other process has died or the binder call fails.
        return remote.isReady();
    }
}
