package cn.jiguang.device.settings;

import android.os.IBinder;

import cn.jiguang.android.ShareStub;
import cn.jiguang.android.ShareValues;

/**
 * Serves the registered settings stores across a Binder, for the push service to hand to the
 * app's other processes.
 */
public class SettingsBinder extends ShareStub {

    @Override
    public IBinder queryBinder(String name, String type) {
        // No binder is served by name: every name and type answers null.
        return null;
    }

    @Override
    public ShareValues loadValues(String storeName, ShareValues defaults, int mode) {
        SettingsStore store = SettingsStore.find(storeName);
        // An unknown or null store name answers the caller's defaults unchanged.
        return store == null ? defaults : store.getAll(defaults, mode);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean saveValues(String storeName, ShareValues values, boolean commit, int mode) {
        SettingsStore store = SettingsStore.find(storeName);
        // Nothing is written for an unknown store or null values, and false tells the caller so.
        if (store == null || values == null) {
            return false;
        }
        store.putAll(values, mode);
        return true;
    }
}
