package cn.jiguang.b.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import cn.jiguang.storage.StoreManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The report cache, run as far as its emptied names let it: the cache file's key and the
 * charset are empty strings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONArray actions() throws Exception {
        return new JSONArray().put(new JSONObject().put("type", "test").put("itime", 1));
    }

    @Test
    public void aReportWithoutARegisteredUserFails() throws Exception {
        StoreManager.init(context);
        StoreManager.clearUserInfo(context);
        // The result starts at 1, so reading -1 shows the callback ran with a failure.
        AtomicInteger result = new AtomicInteger(1);
        DataCache.reportArrayWithCallback(context, actions(), result::set);
        assertEquals(-1, result.get());
        // An empty array fails the same way.
        DataCache.reportArrayWithCallback(context, new JSONArray(), result::set);
        assertEquals(-1, result.get());
    }

    @Test
    public void reportArrayQueuesTheActionsForTheCachesThread() throws Exception {
        DataCache.reportArray(context, actions());
        // processReport finds no network (the connectivity service's name is empty), so it
        // keeps the actions in the cache file, whose key is empty too: it warns and stops.
        long end = System.currentTimeMillis() + 10_000;
        // processReport runs on the cache's own thread, so the test polls the log for up to 10 s.
        while (ShadowLog.getLogsForTag("DataCache").stream().noneMatch(log -> log.type == Log.WARN)) {
            assertTrue("processReport did not run", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void saveLoadAndTrimAsTheEmptyNamesAllow() throws Exception {
        JSONObject data = new JSONObject().put("a", 1);
        // Neither name saves, and nothing can be loaded back.
        assertFalse(DataCache.saveJson(context, "", data));
        assertFalse(DataCache.saveJson(context, "cache", data));
        assertNull(DataCache.loadJson(context, "cache"));
        assertNull(DataCache.loadJson(context, ""));

        // cachedData is static and is set directly so trimCache has something to act on.
        DataCache.cachedData = data;
        // A limit of 10 leaves cachedData alone; 204800 (200 × 1024) clears it.
        DataCache.trimCache(context, 10);
        assertSame(data, DataCache.cachedData);
        DataCache.trimCache(context, 204800);
        assertNull(DataCache.cachedData);
    }
}
