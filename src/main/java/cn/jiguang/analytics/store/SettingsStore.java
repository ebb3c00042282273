/*
 * Stores and reads long and string values in one private SharedPreferences file, shared by every
 * caller through a single instance; each call takes a Context to reach that file.
 */
package cn.jiguang.analytics.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The usage statistics' own values, kept in SharedPreferences.
 */
public final class SettingsStore {
    private static final String PREFS = "cn.jiguang.analytics";
    private static final SettingsStore INSTANCE = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void putLong(Context context, String key, long value) {
        // apply() updates the in-memory values at once and writes the file in the background,
        // without reporting whether the write failed.
        prefs(context).edit().putLong(key, value).apply();
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }
}
