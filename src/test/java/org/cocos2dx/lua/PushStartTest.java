/*
 * Drives one push round in Robolectric: the daemon service inits push, the alarm receiver is fired
 * by hand to get the push service's start intent, and that service connects to a local push server
 * on port 7000. Progress is read from log lines captured by ShadowLog, polled with a 20 s
 * deadline. The server is closed by try-with-resources. At the end both services are destroyed,
 * and the daemon's timer is checked to no longer accept tasks.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushService;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import server.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks the condition before each 20 ms sleep and fails with the given message once 20 000 ms
     * have passed.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Counts this tag's captured log lines that start with the prefix; the captured log grows
     * through the test, so counts are totals, not deltas.
     */
    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(text)).count();
    }

    @Test
    public void daemonInitsPushAndThePushServiceRunsARoundAgainstTheServer() throws Exception {
        try (PushServer server = PushServer.start(7000)) {
            ServiceController<DaemonService1> daemon = Robolectric.buildService(DaemonService1.class).create();
            // init runs in onCreate and again at once on the 30 s timer.
            await("init did not run twice", () -> logs("JPushInterface", "init, device id") >= 2);
            // The manifest check asks for permissions whose names are empty, so init does not
            // start the push service; the alarm's receiver starts it.
            assertTrue(logs("JPushInterface", "push is not configured") >= 1);
            // Nothing has been started yet, so the intent read next can only come from the
            // receiver.
            assertNull(shadowOf(app).getNextStartedService());
            new AlarmReceiver().onReceive(app, new Intent());
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(PushService.class.getName(), start.getComponent().getClassName());

            // Flags 0, start id 1.
            ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create()
                    .startCommand(0, 1);
            // Exactly one connection, so a second connect attempt would keep this waiting until it
            // times out.
            await("no connection reached the push server", () -> server.connections() == 1);
            // The register packet can't be encrypted (empty charset), so registration fails.
            await("the round did not end", () -> logs("PushService", "registration failed") == 1);
            // The next round's alarm needs the alarm service, asked for by an empty name.
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            push.destroy();

            // The private timer is read before destroy so the same instance can be checked
            // afterwards.
            Field timerField = DaemonService1.class.getDeclaredField("m_CheckTimer");
            timerField.setAccessible(true);
            Timer timer = (Timer) timerField.get(daemon.get());
            daemon.destroy();
            // A fresh task is used, so Timer.schedule can only throw here because the timer was
            // cancelled or its thread ended.
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        }
    }
}
