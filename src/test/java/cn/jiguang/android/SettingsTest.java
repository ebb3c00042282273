/*
 * Robolectric tests of StoreManager, the SDK id and the binder interface. They check typed reads
 * and writes, user info being saved and cleared, and the same save and load calls made through a
 * proxy over a SettingsBinder. setUp initializes StoreManager before each test because every call
 * works on its shared store.
 */
package cn.jiguang.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.core.service.AuthType;
import cn.jiguang.device.settings.SettingsBinder;
import cn.jiguang.storage.SdkState;
import cn.jiguang.storage.StoreManager;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings store. Its keys come from the emptied string table, so within a mode every
 * value is stored under the same key "" and the last one put wins; a read answers the stored
 * value when it has the asked type, else the default.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreManager.init(context);
    }

    @Test
    public void valuesComeBackByTypeAndEachModeKeepsItsOwn() {
        StoreManager.setRegId(context, "reg-1");
        assertEquals("reg-1", StoreManager.getRegId(context));
        StoreManager.setCount(context, 7);
        assertEquals(7, StoreManager.getCount());
        // Setting the count replaced the registration id under the shared key, so the string read
        // finds an int and answers its default "".
        assertEquals("", StoreManager.getRegId(context));

        StoreManager.setStatus(context, AuthType.a);
        StoreManager.setTimestamp(context, 1234L);
        // The timestamp read gets the Long it just put back.
        assertEquals(1234L, StoreManager.getTimestamp(context));
        // The status read finds a Long under its key and falls back to its default.
        assertEquals(AuthType.b, StoreManager.getStatus(context));
        // The count read still answers 7 after the status and timestamp were put, which shows the
        // count lives in a different mode from those two.
        assertEquals(7, StoreManager.getCount());
    }

    @Test
    public void userInfoIsSavedAndClearedWithTheRegistrationId() {
        StoreManager.saveUserInfo(context, 42L, "salt", "reg-9", "device-9");
        // After saveUserInfo, the app id read answers "device-9", the last value put. The user id
        // read answers 0 because that stored value is a String, not a Long.
        assertEquals("device-9", StoreManager.getAppId(context));
        assertEquals(0L, StoreManager.getUserId(context));
        assertEquals("device-9", SdkState.getSdkId("none"));

        StoreManager.clearUserInfo(context);
        assertEquals("", StoreManager.getAppId(context));
        // Once the info is cleared, SdkState answers the fallback it was given.
        assertEquals("none", SdkState.getSdkId("none"));
    }

    @Test
    public void theSameCallsCrossABinder() throws Exception {
        SettingsBinder binder = new SettingsBinder();
        // asInterface hands back the local binder itself. The calls below are made through a
        // ShareProxy wrapped around it instead.
        assertSame(binder, ShareStub.asInterface(binder));
        ShareInterface remote = new ShareProxy(binder);

        assertTrue(remote.isReady());
        assertNull(remote.queryBinder("a", "b"));
        HashSet<String> tags = new HashSet<>(Arrays.asList("x", "y"));
        // A string set saved under key "" in mode 2 comes back as the set, even though the load's
        // default is a String.
        assertTrue(remote.saveValues("", new ShareValues().put("", tags), true, 2));
        ShareValues loaded = remote.loadValues("", new ShareValues().put("", "default"), 2);
        assertEquals(tags, loaded.get(""));
        // StoreManager.loadValues sees the same set, so the binder and StoreManager share one
        // store.
        assertEquals(tags, StoreManager.loadValues(context, new ShareValues().put("", "d")).get(""));

        ShareValues typed = new ShareValues().put("i", 3).put("b", true).put("l", 4L).put("f", 1.5f)
                .putString("s", "t").put("n", null);
        // For an unknown store name, the answer still has all six keys of the request, and the
        // float default 1.5 comes back as given.
        assertEquals(typed.keys(), remote.loadValues("unknown store", typed, 2).keys());
        assertEquals(1.5f, remote.loadValues("unknown store", typed, 2).get("f"));
    }
}
