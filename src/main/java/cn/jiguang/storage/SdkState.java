package cn.jiguang.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.ActionPrefix;
import cn.jiguang.core.storage.StoredIdentity;

/**
 * The library's running state. Ids and codes that must outlive the process are kept in
 * SharedPreferences; the connection's state (the address that worked, the session and when it
 * expires, whether the config was fetched) lives only as long as the process.
 */
public final class SdkState {
    private static final String PREFS = "cn.jiguang.sdk_state";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_LOGIN_CODE = "login_code";
    private static final String KEY_MAC_HASH = "mac_hash";
    /** Seconds between two rounds of the push service. */
    private static final long ALARM_INTERVAL_SECONDS = 300L;

    private static volatile String regId;
    private static volatile String cachedHost;
    private static volatile int cachedPort;
    private static volatile long sessionId;
    private static volatile long expiresAt;
    private static volatile boolean ready;
    private static volatile boolean configFetched;
    private static volatile String lastState;
    private static volatile String fetchedState;

    private SdkState() {
    }

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to the app context set by init. Before init there is no store
        // at all.
        Context ctx = context != null ? context : ActionPrefix.appContext;
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        // Without a store, reads answer "" and writes are dropped, exactly as for a key never
        // saved.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    /** The registration id, or def while there is none. */
    public static String getSdkId(String def) {
        String id = regId;
        // An empty id counts as none, so callers get def.
        return id == null || id.isEmpty() ? def : id;
    }

    public static void updateRegId(String id) {
        regId = id;
    }

    /** True when the network state differs from the one the last config was fetched on. */
    public static boolean shouldFetchConfig(String state) {
        // Remembered so that onConfigFetched can record it as the state the config was fetched on.
        lastState = state;
        // Before the first fetch, every state, null included, asks for a fetch.
        return fetchedState == null || !fetchedState.equals(state);
    }

    /** True until a config was fetched in this process. */
    public static boolean isConfigRequested() {
        return !configFetched;
    }

    public static void onConfigFetched() {
        configFetched = true;
        // shouldFetchConfig must run before this, or the recorded state is an older one or null.
        fetchedState = lastState;
    }

    /** The config text for the address that worked last, or "" when none has. */
    public static String getDefaultConfig() {
        return cachedHost == null ? "" : cachedHost + ":" + cachedPort;
    }

    public static String getCachedHost() {
        return cachedHost;
    }

    public static int getCachedPort() {
        return cachedPort;
    }

    public static void saveAddress(String host, int port) {
        cachedHost = host;
        cachedPort = port;
    }

    /** No address is built in to fall back on. */
    public static String getDefaultHost() {
        return "";
    }

    public static int getDefaultPort() {
        return 0;
    }

    /** The id of this process's session with the push server, made on first use. */
    public static synchronized long getSessionId() {
        // 0 means no session yet, so the id is made on first use and again after reset. The lock
        // stops two threads from making two ids.
        if (sessionId == 0L) {
            sessionId = RandomIdStore.nextId();
        }
        return sessionId;
    }

    public static void saveLoginCode(Context context, int code) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt(KEY_LOGIN_CODE, code).apply();
        }
    }

    /** True while the session the server granted has not expired or been suspended. */
    public static boolean isReady() {
        // Both conditions must hold: suspend() ends the session at once, while expiry needs no
        // call at all.
        return ready && System.currentTimeMillis() < expiresAt;
    }

    public static void setExpiredTime(long ms) {
        // ms counts from now, so 60000 keeps the session ready for one minute. This also ends an
        // earlier suspend.
        expiresAt = System.currentTimeMillis() + ms;
        ready = true;
    }

    public static void suspend() {
        ready = false;
    }

    /** Forgets the connection, so the next round fetches the config and connects anew. */
    public static synchronized void reset() {
        // Uses the same lock as getSessionId, so no id can be drawn halfway through a reset.
        ready = false;
        sessionId = 0L;
        cachedHost = null;
        cachedPort = 0;
        configFetched = false;
        fetchedState = null;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** No agent tag is set, so the device info carries def. */
    public static String getAgentTag(String def) {
        return def;
    }

    public static String getStoredDeviceId(Context context) {
        return getString(context, KEY_DEVICE_ID);
    }

    public static void saveDeviceId(Context context, String deviceId) {
        putString(context, KEY_DEVICE_ID, deviceId);
    }

    /**
     * 300 s, which means one round every five minutes.
     */
    public static long getAlarmIntervalSeconds() {
        return ALARM_INTERVAL_SECONDS;
    }

    public static String getStoredId(Context context) {
        return getString(context, KEY_INSTALL_ID);
    }

    public static void saveId(Context context, String id) {
        putString(context, KEY_INSTALL_ID, id);
    }

    /** The stored identity: the device id; no IMSI or MAC is stored beside it. */
    public static StoredIdentity getAppConfig() {
        // Read through the app context only, so before init the device id is "".
        return new StoredIdentity(getString(null, KEY_DEVICE_ID), "", "");
    }

    /** The hash of the MAC address the device id was made with, or "" when none is kept. */
    public static String getStoredMacHash() {
        // Read through the app context only, so before init this is "".
        return getString(null, KEY_MAC_HASH);
    }
}
