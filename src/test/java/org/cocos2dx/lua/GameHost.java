/*
 * Gives the tests one way to set up and start the game under Robolectric. appMetaData and
 * launcherMetaData return the manifest's meta-data bundles from the package manager's mutable
 * package info, so a test can edit them before launch and the launched activity reads the edits.
 * prepare must run before launch: it sets the report URL and returns the ad caches and
 * YiUSDKHelper's static fields to empty values. launch builds and sets up AppActivity, and
 * awaitLua polls what the Lua bridge has received for a callback id.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.rennonix.sdk.base.YiUSDKHelper;
import com.rennonix.sdk.impl.InterstitialAdCacheManager;
import com.rennonix.sdk.impl.NativeAdsCacheManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would, from the manifest, after clearing the bridge's state from
 * an earlier test (Robolectric keeps the classes' statics between tests).
 */
public final class GameHost {
    private GameHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Bundle appMetaData() {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData;
    }

    public static Bundle launcherMetaData() {
        for (ActivityInfo info : shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName()).activities) {
            // Matches the activity by class name and skips the manifest's other activities.
            if (info.name.equals(AppActivity.class.getName())) {
                return info.metaData;
            }
        }
        // Without an AppActivity entry none of the launch tests can run, so this fails at once.
        throw new AssertionError("no launcher in the manifest");
    }

    /** Points the reporter at the test's server and resets the bridge and the ad caches. */
    public static void prepare(String reportUrl) throws ReflectiveOperationException {
        appMetaData().putString("REPORT_URL", reportUrl);
        NativeAdsCacheManager.Instance().Destory();
        InterstitialAdCacheManager.Instance().Destory();
        Field interstitials = InterstitialAdCacheManager.class.getDeclaredField("m_InterstitialAdsCache");
        interstitials.setAccessible(true);
        ((Map<?, ?>) interstitials.get(null)).clear();
        com.facebook.ads.NativeAd.noFill = false;
        com.facebook.ads.InterstitialAd.noFillLoads = 0;
        com.google.android.gms.ads.formats.NativeAd.withoutOptionalTexts = false;
        // Resets the static non-final fields by kind: names ending in FuncId go to 0, booleans to
        // false, m_BdSDK to null, and Vectors are emptied. Fields of any other type keep their
        // values.
        for (Field field : YiUSDKHelper.class.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (!Modifier.isStatic(mods) || Modifier.isFinal(mods)) {
                continue;
            }
            field.setAccessible(true);
            if (field.getName().endsWith("FuncId")) {
                field.setInt(null, 0);
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            } else if (field.getName().equals("m_BdSDK")) {
                field.set(null, null);
            } else if (field.getType() == Vector.class) {
                ((Vector<?>) field.get(null)).clear();
            }
        }
    }

    public static ActivityController<AppActivity> launch() {
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Waits for the Lua function to have received count texts, and returns them. */
    public static List<String> awaitLua(int fid, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        List<String> texts;
        // Polls every 10 ms; the returned list may hold more than count texts if more arrived.
        while ((texts = Cocos2dxLuaJavaBridge.received(fid)).size() < count) {
            // Fails after 10 s and prints what the function did get.
            assertTrue("Lua function " + fid + " got " + texts, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return texts;
    }
}
