package cn.jiguang.b.cache;

import cn.jiguang.core.ActionPrefix;
import cn.jiguang.storage.StoreManager;

/**
 * Numbers the packets sent to the push server, wrapping below Short.MAX_VALUE.
 */
public final class SerialCounter {
    private static final SerialCounter INSTANCE = new SerialCounter();

    /**
     * Starts at 0; read and changed only under this object's lock.
     */
    private short value;

    public static SerialCounter getInstance() {
        return INSTANCE;
    }

    public synchronized short current() {
        return value;
    }

    public synchronized short next() {
        // The modulo keeps values in 0..32766 and never negative: from 32766, next() gives 0, and
        // the first next() gives 1.
        value = (short) ((value + 1) % Short.MAX_VALUE);
        return value;
    }

    /** Put in front of the IMEI in requests: the app's action prefix. */
    public String getPrefix() {
        return ActionPrefix.prefix;
    }

    /** Whether push is switched on for this app. */
    public boolean isEnabled() {
        return StoreManager.isEnabled();
    }
}
