package cn.jiguang.core.scheduler;

import android.os.PowerManager;

/**
 * Holds the wake lock the library takes while it works.
 */
public final class WakeLockHolder {
    private static final WakeLockHolder INSTANCE = new WakeLockHolder();

    /**
     * Volatile so a lock set on one thread is seen by others; null until setWakeLock is called.
     */
    private volatile PowerManager.WakeLock wakeLock;

    public static WakeLockHolder getInstance() {
        return INSTANCE;
    }

    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public void setWakeLock(PowerManager.WakeLock lock) {
        wakeLock = lock;
    }
}
