/*
 * Runs the game once for reading rather than asserting. It starts the report server on port 8765
 * and the push server on port 7000, launches AppActivity, creates the service the launcher asked
 * for, and runs one push round through the alarm receiver and PushService. It then calls the
 * bridge as Lua would and prints each answer. The steps keep a fixed order because each takes the
 * next started-service intent left by the step before. The push server is closed by
 * try-with-resources, and the report server is stopped in the finally block after the game and
 * both services are destroyed.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennonix.game.funnyblast.R;

import com.rennonix.sdk.base.YiUSDKHelper;
import com.sun.net.httpserver.HttpServer;

import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.PushServer;
import server.ReportServer;

/**
 * The start (README): Robolectric, as the host, launches the game from the manifest beside the
 * report-server and push-server stand-ins, creates the push daemon the launcher started, runs a
 * push round, drives the bridge as the Lua scripts would, and prints the Lua callbacks, the
 * push log and what the servers got. Not part of the test run:
 * mvn -B -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Prints every message Robolectric captured for the tag.
     */
    private static void printLogs(String tag) {
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(tag)) {
            System.out.println("[log] " + tag + ": " + log.msg);
        }
    }

    @Test
    public void start() throws Exception {
        // Started outside the try, so the finally block can stop it with no delay even if a later
        // step throws.
        HttpServer reportServer = ReportServer.start(8765);
        try (PushServer pushServer = PushServer.start(7000)) {
            System.out.println("[start] launching org.cocos2dx.lua.AppActivity");
            ActivityController<AppActivity> game = GameHost.launch();
            Application app = game.get().getApplication();
            // The launch left the daemon's start intent; taking it here means the next call sees
            // the alarm's intent.
            Intent daemonStart = shadowOf(app).getNextStartedService();
            System.out.println("[start] the launcher started " + daemonStart.getComponent().getClassName());
            // Only create is run on the daemon service.
            ServiceController<DaemonService1> daemon = Robolectric.buildService(DaemonService1.class, daemonStart)
                    .create();
            // Gives push startup a second to log before its log is printed.
            Thread.sleep(1000);
            printLogs("JPushInterface");
            System.out.println("[start] the alarm's receiver starts the push service's round");
            // An empty intent to the receiver queues PushService's start, which the next line
            // takes.
            new AlarmReceiver().onReceive(app, new Intent());
            ServiceController<PushService> push = Robolectric.buildService(PushService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            long roundEnd = System.currentTimeMillis() + 20_000;
            // Waits up to 20 s for the round's first log line; nothing fails if none comes.
            while (ShadowLog.getLogsForTag("PushService").isEmpty() && System.currentTimeMillis() < roundEnd) {
                Thread.sleep(50);
            }
            printLogs("PushService");

            System.out.println("[start] SDK_Init(1)");
            // SDK_Init runs before the callback setters; GameTest shows the setters refuse after a
            // failed init.
            YiUSDKHelper.SDK_Init(1);
            System.out.println("[start] SDK_SetNetStateChangedCallback(2) -> "
                    + YiUSDKHelper.SDK_SetNetStateChangedCallback(2));
            System.out.println("[start] SDK_GetInternetConnectionStatus() -> "
                    + YiUSDKHelper.SDK_GetInternetConnectionStatus());
            System.out.println("[start] SDK_DoPay(\"gem_pack\", 3)");
            YiUSDKHelper.SDK_DoPay("gem_pack", 3);
            System.out.println("[start] SDK_ShowExit(4) -> " + YiUSDKHelper.SDK_ShowExit(4));
            System.out.println("[start] SDK_SetNativeStateChangedCallback(5) -> "
                    + YiUSDKHelper.SDK_SetNativeStateChangedCallback(5));
            System.out.println("[start] SDK_SetInstAdStateChangedCallback(6) -> "
                    + YiUSDKHelper.SDK_SetInstAdStateChangedCallback(6));
            System.out.println("[start] waiting for the ad caches' timers (the native one first ticks after 15 s)");
            // 25 s covers the native cache's first tick at 15 s plus time to load.
            long end = System.currentTimeMillis() + 25_000;
            // Stops as soon as both slot-0 ads are ready or the deadline passes; the states are
            // printed either way.
            while (!(YiUSDKHelper.SDK_IsNativeAdOk(0) && YiUSDKHelper.SDK_IsInstAdOk(0))
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("[start] SDK_IsNativeAdOk(0) -> " + YiUSDKHelper.SDK_IsNativeAdOk(0)
                    + ", SDK_IsInstAdOk(0) -> " + YiUSDKHelper.SDK_IsInstAdOk(0));
            System.out.println("[start] SDK_SetAdContentClickedCallback(7) -> "
                    + YiUSDKHelper.SDK_SetAdContentClickedCallback(7));
            System.out.println("[start] SDK_ShowNativeAd(0, true, 20, 40, 600, 300)");
            YiUSDKHelper.SDK_ShowNativeAd(0, true, 20, 40, 600, 300);
            TextView title = game.get().findViewById(R.id.native_ad_title);
            // The title's parent is the native ad view that gets the tap below.
            View nativeAd = (View) title.getParent();
            System.out.println("[start] native ad shown: \"" + title.getText() + "\", visible: "
                    + (nativeAd.getVisibility() == View.VISIBLE));
            System.out.println("[start] a tap on the native ad");
            nativeAd.performClick();
            System.out.println("[start] SDK_ShowInstAd(0)");
            YiUSDKHelper.SDK_ShowInstAd(0);
            // Runs the interstitial show's posted work on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            YiUSDKHelper.SDK_ShowToastText("Welcome to Funny Blast");
            // The toast is posted too, so the looper must run before the latest toast can be read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("[start] toast shown: " + ShadowToast.getTextOfLatestToast());

            // Destroys the game first, then the push service, then the daemon.
            game.pause().stop().destroy();
            push.destroy();
            daemon.destroy();
            System.out.println("[start] game, push service and daemon destroyed");
            // Keeps the process up 2 s more before the report server stops.
            Thread.sleep(2000);
        } finally {
            reportServer.stop(0);
        }
    }
}
