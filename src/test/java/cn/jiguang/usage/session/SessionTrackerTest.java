/*
 * Drives the session tracker through start, pause and end on a Robolectric activity. The tracker
 * stores its end time from its own thread, so after each step the test polls the settings store
 * until that value appears, then checks the flags, the cache and the recorded page entries.
 */
package cn.jiguang.usage.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import cn.jiguang.analytics.store.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    /** Waits for the tracker's thread to have stored the end time under the (empty) key. */
    private static void awaitStoredEnd(Activity page, long endTime) throws InterruptedException {
        // The loop polls every 10 ms for at most 10 s. The -1 default keeps it looping until the
        // tracker's end time has been stored.
        long end = System.currentTimeMillis() + 10_000;
        while (SettingsStore.getInstance().getLong(page, "", -1L) != endTime) {
            assertTrue("the session task did not run", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void startPauseAndEndRunTheirTasks() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SessionTracker tracker = SessionTracker.getInstance();

        tracker.startSession(page);
        // started is a static flag set by startSession.
        assertTrue(SessionTracker.started);
        tracker.pauseSession(page);
        awaitStoredEnd(page, tracker.endTime);
        // The cache's keys are empty names, so it holds the last value put: the maker, whole.
        synchronized (tracker.lock) {
            // The cache is read while holding tracker.lock.
            assertEquals(Build.MANUFACTURER, tracker.cache.optString(""));
        }
        assertEquals(1, tracker.activities.size());
        // The pause recorded one page entry, named after the activity's class.
        assertEquals(Activity.class.getName(), tracker.activities.get(0).pageName);

        // Waiting 5 ms before ending lets the end time differ from the pause's. The next wait then
        // proves a new value was stored.
        Thread.sleep(5);
        tracker.endSession(page);
        assertTrue(SessionTracker.stopped);
        awaitStoredEnd(page, tracker.endTime);
        // Ending the session adds a second page entry.
        assertEquals(2, tracker.activities.size());
    }
}
