/*
 * Static facade over one SettingsStore instance: init builds it and passes it to register, and
 * every accessor first calls ensureInitialized, which creates the instance only when given a
 * Context and otherwise logs a warning so the accessor returns its fallback value. Reads and
 * writes go through get, put, getAll and putAll with a numeric third argument of 2 or 3 that is
 * fixed per key. Keys come from the strings table built in the static initializer. saveUserInfo
 * and clearUserInfo also push the current reg id to SdkState.
 */
package cn.jiguang.storage;

import android.content.Context;

import cn.jiguang.android.ShareValues;
import cn.jiguang.core.ActionPrefix;
import cn.jiguang.core.service.AuthType;
import cn.jiguang.core.service.RequestController;
import cn.jiguang.device.StringUtils;
import cn.jiguang.device.settings.SettingsBridge;
import cn.jiguang.device.settings.SettingsStore;
import cn.jiguang.log.JLogger;

import java.io.Serializable;

public final class StoreManager extends SettingsStore
{
  private static final String[] strings;
  private static volatile StoreManager instance;

  //
  // Initialization and lifecycle
  //
  private static boolean ensureInitialized(Context context) {
    if (instance == null) {
      // The instance is only created here when a context is given.
      Context ctx = (context != null) ? context.getApplicationContext() : ActionPrefix.appContext;
      if (context != null) {
        init(ctx);
      }
      // Still null after the attempt, as when called with a null Context before any init, so
      // callers get false and use their defaults.
      if (instance == null) {
        JLogger.warn(strings[1], strings[0]);
        return false;
      }
    }
    return true;
  }

  private StoreManager(Context context) {
    super(context, strings[14]);
  }

  public static void init(Context context) {
    // Each call builds a fresh instance, replaces the current one and passes it to register.
    StoreManager mgr = new StoreManager(context);
    instance = mgr;
    register(mgr);
  }

  //
  // Refresh / load / save
  //
  public static void refresh(Context context) {
    if (ensureInitialized(context)) {
      instance.reload(context);
    }
  }

  public static ShareValues loadValues(Context context, ShareValues defaults) {
    return ensureInitialized(context) ? instance.getAll(defaults, 2) : defaults;
  }

  public static void saveValues(Context context, ShareValues values) {
    if (ensureInitialized(context)) {
      instance.putAll(values, 2);
    }
  }

  //
  // Getters and setters
  //
  public static String getRegId(Context context) {
    return ensureInitialized(context) ? instance.get(strings[3], "", 3) : "";
  }

  public static void setRegId(Context context, String value) {
    if (ensureInitialized(context)) {
      instance.put(strings[3], value, 3);
    }
  }

  public static String getAppId(Context context) {
    return ensureInitialized(context) ? instance.get(strings[5], "", 3) : "";
  }

  public static boolean setAppKey(Context context, String value) {
    return ensureInitialized(context) && instance.put(strings[8], value, 3);
  }

  public static String getAppKey(Context context) {
    return ensureInitialized(context) ? instance.get(strings[8], "", 3) : "";
  }

  public static AuthType getStatus(Context context) {
    if (!ensureInitialized(context)) {
      return AuthType.b;
    }
    // The status is kept as an enum name; valueOf throws IllegalArgumentException if the stored
    // text is not an AuthType constant name.
    String raw = instance.get(strings[11], AuthType.b.name(), 2);
    return AuthType.valueOf(raw);
  }

  public static void setStatus(Context context, AuthType status) {
    if (ensureInitialized(context)) {
      instance.put(strings[11], status.name(), 2);
    }
  }

  public static long getTimestamp(Context context) {
    // -1 is returned both before init and when no timestamp was stored.
    return ensureInitialized(context) ? instance.get(strings[4], Long.valueOf(-1L), 2) : -1L;
  }

  public static boolean getBooleanFlag(Context context) {
    return ensureInitialized(context) && instance.get(strings[13], Boolean.valueOf(false), 3);
  }

  public static void setBooleanFlag(Context context, boolean value) {
    if (ensureInitialized(context)) {
      instance.put(strings[13], Boolean.valueOf(value), 3);
    }
  }

  public static <T extends Serializable> T getSerializable(Context context, String key, T fallback) {
    // Caller-chosen keys go through the same store with mode 2, so they share a namespace with the
    // fixed keys in strings.
    return ensureInitialized(context) ? instance.get(key, fallback, 2) : fallback;
  }

  public static <T extends Serializable> void putSerializable(Context context, String key, T value) {
    if (ensureInitialized(context)) {
      instance.put(key, value, 2);
    }
  }

  public static String getPrefixedString(Context context, String key) {
    // The caller's key is joined to the prefix strings[12], keeping these entries apart from the
    // fixed keys.
    return ensureInitialized(context) ? instance.get(strings[12] + key, "", 2) : "";
  }

  public static void putPrefixedString(Context context, String key, String value) {
    if (ensureInitialized(context)) {
      instance.put(strings[12] + key, value, 2);
    }
  }

  public static long getUserId(Context context) {
    return ensureInitialized(context) ? instance.get(strings[10], Long.valueOf(0L), 3) : 0L;
  }

  public static String getUserName(Context context) {
    return ensureInitialized(context) ? instance.get(strings[9], "", 3) : "";
  }

  public static boolean isLoggedIn(Context context) {
    long userId = getUserId(context);
    String name = getUserName(context);
    // Both parts are needed: id 42 with an empty name gives false, as does id 0 with any name.
    return userId > 0L && !StringUtils.isEmpty(name);
  }

  public static void saveUserInfo(Context context, long userId, String userName, String appId, String appKey) {
    if (!ensureInitialized(context)) {
      return;
    }
    ShareValues v = new ShareValues()
        .put(strings[10], Long.valueOf(userId))
        .putString(strings[9], userName)
        .putString(strings[5], appId);
    // An empty appKey is skipped so it does not overwrite a key already stored.
    if (!StringUtils.isEmpty(appKey)) {
      v.putString(strings[8], appKey);
    }
    instance.putAll(v, 3);
    // The reg id is read back from the store after the write, then handed to SdkState.
    SdkState.updateRegId(getRegId(context));
  }

  public static void saveUserInfo(Context context, long userId, String userName) {
    if (!ensureInitialized(context)) {
      return;
    }
    ShareValues v = new ShareValues()
        .put(strings[10], Long.valueOf(userId))
        .putString(strings[9], userName);
    instance.putAll(v, 3);
    SdkState.updateRegId(getRegId(context));
  }

  public static void clearUserInfo(Context context) {
    if (!ensureInitialized(context)) {
      return;
    }
    // Fields are overwritten with 0 and empty strings rather than removed, which makes isLoggedIn
    // return false afterwards.
    ShareValues v = new ShareValues()
        .put(strings[10], Long.valueOf(0L))
        .putString(strings[9], "")
        .putString(strings[5], "")
        .putString(strings[8], "");
    instance.putAll(v, 3);
    SdkState.updateRegId(null);
  }

  public static void saveDeviceInfo(Context context, String appId, String appKey, String regId, String token, String status) {
    if (ensureInitialized(context)) {
      // getStatus parses the status key with AuthType.valueOf, so status must be one of its
      // constant names for later reads to succeed.
      ShareValues v = new ShareValues()
          .put(strings[5], appId)
          .put(strings[8], appKey)
          .put(strings[3], regId)
          .put(strings[6], token)
          .put(strings[11], status);
      instance.putAll(v, 3);
    }
  }

  public static int getCount() {
    // With a null Context this only succeeds after init has already run elsewhere.
    return ensureInitialized(null) ? instance.get(strings[2], Integer.valueOf(0), 3) : 0;
  }

  public static void setCount(Context context, int count) {
    if (ensureInitialized(context)) {
      instance.put(strings[2], Integer.valueOf(count), 3);
    }
  }

  public static void setTimestamp(Context context, long value) {
    if (ensureInitialized(context)) {
      instance.put(strings[4], Long.valueOf(value), 2);
    }
  }

  public static boolean isEnabled() {
    // Defaults to true once initialized but reports false before init.
    return ensureInitialized(null) ? instance.get(strings[7], Boolean.valueOf(true), 2) : false;
  }

  public static void setEnabled(Context context, boolean value) {
    if (ensureInitialized(context)) {
      instance.put(strings[7], Boolean.valueOf(value), 2);
    }
  }

  // ========================
  //  Accessors that take no Context
  // ========================
  public static String getToken() {
    // These accessors never create the instance; they rely on an earlier init with a Context.
    return ensureInitialized(null) ? instance.get(strings[6], "", 2) : "";
  }

  public static void setToken(String value) {
    if (ensureInitialized(null)) {
      instance.put(strings[6], value, 2);
    }
  }

  public static boolean isAvailable() {
    // SettingsBridge decides when present; if it is absent or isActive throws, availability falls
    // back to RequestController.currentId being non-zero.
    if (SettingsBridge.get() != null) {
      try {
        return SettingsBridge.get().isActive();
      } catch (Exception ignored) {
      }
    }
    return RequestController.currentId.get() != 0L;
  }

  //
  // Static init
  //
  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[15];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      while (i < chars.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = 100;
            break;
          case 1:
            key = 57;
            break;
          case 2:
            key = 96;
            break;
          case 3:
            key = '\u0015';
            break;
          default:
            key = 28;
            break;
        }
        // Each char is XORed with a key chosen by its position modulo 5, and the result is
        // interned.
        chars[i] = (char) (key ^ chars[i]);
        i++;
      }
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }
}
