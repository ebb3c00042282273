package cn.jiguang.device.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.android.ShareValues;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named settings store kept in SharedPreferences, one file for each mode the callers use.
 * Stores register by name, so that the settings binder can serve them to other processes.
 */
public class SettingsStore {
    /**
     * Concurrent, because the binder looks stores up on binder threads while stores may register
     * from other threads. A later store of the same name replaces the earlier one.
     */
    private static final Map<String, SettingsStore> REGISTRY = new ConcurrentHashMap<>();

    private final String name;
    private volatile Context context;

    protected SettingsStore(Context context, String name) {
        this.name = name;
        // This only keeps the context. Values are read from SharedPreferences on every call.
        reload(context);
    }

    public static void register(SettingsStore store) {
        REGISTRY.put(store.name, store);
    }

    /** The registered store of that name, or null. */
    public static SettingsStore find(String name) {
        return name == null ? null : REGISTRY.get(name);
    }

    /** Reads the values anew through the given context. */
    public void reload(Context context) {
        // Keeping the application context stops the store from holding an activity alive. A
        // context without one is kept as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs(int mode) {
        // Each mode is its own file, named name_mode: store "push" with mode 1 uses the file
        // "push_1".
        return context.getSharedPreferences(name + "_" + mode, Context.MODE_PRIVATE);
    }

    /** For each key of defaults, the stored value or the default; with no defaults, all values. */
    public ShareValues getAll(ShareValues defaults, int mode) {
        Map<String, ?> stored = prefs(mode).getAll();
        ShareValues result = new ShareValues();
        Set<String> keys = defaults != null ? defaults.keys() : stored.keySet();
        for (String key : keys) {
            Object value = stored.get(key);
            // A key with no stored value takes the default's value.
            result.put(key, value instanceof Serializable ? (Serializable) value : defaults.get(key));
        }
        return result;
    }

    public void putAll(ShareValues values, int mode) {
        SharedPreferences.Editor editor = prefs(mode).edit();
        for (String key : values.keys()) {
            write(editor, key, values.get(key));
        }
        // One apply covers all keys, so they land in a single write. apply returns before the disk
        // write is done.
        editor.apply();
    }

    /** The stored value, or def when there is none or it is of another type. */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T get(String key, T def, int mode) {
        Object value = prefs(mode).getAll().get(key);
        // A value of another class than def answers def, so an Integer is never cast to a String.
        // A null def accepts any stored type.
        if (value == null || (def != null && !def.getClass().isInstance(value))) {
            return def;
        }
        return (T) value;
    }

    /** Stores the value (a null value removes the key); false for a type the store can't keep. */
    public <T extends Serializable> boolean put(String key, T value, int mode) {
        SharedPreferences.Editor editor = prefs(mode).edit();
        // For an unsupported type the editor is dropped unapplied, so nothing from this call is
        // stored.
        if (!write(editor, key, value)) {
            return false;
        }
        editor.apply();
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean write(SharedPreferences.Editor editor, String key, Serializable value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof HashSet) {
            // Only a HashSet counts as a string set. Other Set classes answer false.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            return false;
        }
        return true;
    }
}
