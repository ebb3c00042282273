/*
 * Launches the game through GameHost and checks the YiUSDKHelper bridge the Lua scripts call. It
 * covers init and its callbacks, pay and exit handling, the native ad rate table, network state
 * and its broadcast, carrier configuration, toasts and interstitials, lifecycle calls to the
 * analytics SDKs, simple getters and the session events. setUp points the reporter at the rule's
 * server and clears the statics an earlier test left. Answers to Lua are read with awaitLua by
 * function id, and report events with takeEvent. Analytics counters are static and grow across
 * tests, so the lifecycle checks compare against values read before launch.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.GameHost.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cm.datareportlib.ReportServerRule;
import com.dataeye.DCAgent;
import com.rennonix.sdk.base.YiUSDKHelper;
import com.rennonix.sdk.base.YiUSDKHelper.CARRIOR_TYPE;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;

import java.util.Arrays;
import java.util.Collections;

import lib.op.lifecycle.OpActivityStatistics;
import lib.op.report.Field;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Rule
    public ReportServerRule report = new ReportServerRule();

    @Before
    public void setUp() throws Exception {
        GameHost.prepare(report.url());
    }

    @Test
    public void launcherStartsTheBridgeTheReporterAndTheAnalytics() throws Exception {
        GameHost.launch();

        // Init returns true and answers function 101 with "0"; the launch alone has already
        // produced a session-begin event.
        assertTrue(YiUSDKHelper.SDK_Init(101));
        assertEquals(Collections.singletonList("0"), awaitLua(101, 1));
        assertEquals(Field.event_SessionBegin, report.takeEvent().get("ename").getAsString());
        // These ids and the channel come from the launcher's meta-data.
        assertEquals("td_funnyblast", TalkingDataGA.appId);
        assertEquals("de_funnyblast", DCAgent.appId);
        assertEquals("google_play", DCAgent.channelId);
        assertEquals("YOUR_UMENG_APP_KEY", MobClickCppHelper.appKey);
    }

    @Test
    public void initFailsWithoutTalkingDataAndTheCallbackSettersRefuse() throws Exception {
        // Removing this meta-data before launch makes init fail: 102 gets "1", and the callback
        // setters return false.
        GameHost.launcherMetaData().remove("TalkingData_APP_ID");
        GameHost.launch();

        YiUSDKHelper.SDK_Init(102);
        assertEquals(Collections.singletonList("1"), awaitLua(102, 1));
        assertFalse(YiUSDKHelper.SDK_SetNetStateChangedCallback(1));
        assertFalse(YiUSDKHelper.SDK_SetNativeStateChangedCallback(1));
        assertFalse(YiUSDKHelper.SDK_SetPayRecoveryCallback(1));
    }

    @Test
    public void initQueryAndPayAnswerUnpaidOneRequestAtATimeAndAnExitNoLongerBlocksThem() throws Exception {
        GameHost.launch();
        YiUSDKHelper.SDK_DoInitQuery(200);
        // The init query answers "1".
        assertEquals(Collections.singletonList("1"), awaitLua(200, 1));
        // Two requests from the Lua thread: the second comes while the first waits for the UI thread.
        Thread lua = new Thread(() -> {
            YiUSDKHelper.SDK_DoPay("gem_1", 201);
            YiUSDKHelper.SDK_DoPay("gem_2", 202);
        });
        lua.start();
        // join makes both calls finish on their thread before idle runs the first request's UI
        // work.
        lua.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("1"), awaitLua(201, 1));
        // The second pay, made while the first was pending, gets no answer at all.
        assertTrue(Cocos2dxLuaJavaBridge.received(202).isEmpty());

        // Exit cannot be shown and ShowExit returns false, yet a later pay, 204, is still answered
        // "1".
        assertFalse(YiUSDKHelper.SDK_CanShowExit());
        assertFalse(YiUSDKHelper.SDK_ShowExit(203));
        YiUSDKHelper.SDK_DoPay("gem_3", 204);
        assertEquals(Collections.singletonList("1"), awaitLua(204, 1));
        // Setting the pay-recovery callback succeeds after a successful launch.
        assertTrue(YiUSDKHelper.SDK_SetPayRecoveryCallback(205));
    }

    @Test
    public void nativeAdRateTableCountsOnlyWhenAllEightRowsAreIn() {
        // Seven rows of (50, 30, 20, 100 + pos × 10), that is, scales of 100 up to 160.
        for (int pos = 0; pos < 7; pos++) {
            YiUSDKHelper.SDK_AddNativeAdsRateData(50, 30, 20, 100 + pos * 10);
        }
        // With seven rows the table is not used yet: it reads null, and any position scales by
        // 1.0.
        assertNull(YiUSDKHelper.getAdsRateData());
        assertEquals(1.0f, YiUSDKHelper.GetAdsControlBtnScale(6), 0f);
        YiUSDKHelper.SDK_AddNativeAdsRateData(50, 30, 20, 80);
        assertEquals(8, YiUSDKHelper.getAdsRateData().size());
        // Position 6 was added with 160, giving 1.6; position 7 with 80, giving 0.8.
        assertEquals(1.6f, YiUSDKHelper.GetAdsControlBtnScale(6), 1e-6f);
        assertEquals(0.8f, YiUSDKHelper.GetAdsControlBtnScale(7), 1e-6f);

        // Reset clears the table back to null and the default scale of 1.0.
        YiUSDKHelper.SDK_ResetNativeAdsRate();
        assertNull(YiUSDKHelper.getAdsRateData());
        assertEquals(1.0f, YiUSDKHelper.GetAdsControlBtnScale(0), 0f);
    }

    @Test
    public void networkStateAndItsBroadcastReachLua() throws Exception {
        Activity game = GameHost.launch().get();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        assertTrue(YiUSDKHelper.SDK_SetNetStateChangedCallback(401));

        // With Wi-Fi up and active, the status is 1.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(YiUSDKHelper.SDK_IsLocalWiFiAvailable());
        assertEquals(1, YiUSDKHelper.SDK_GetInternetConnectionStatus());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        // With Wi-Fi down and mobile active, the status is 2 and the internet counts as available.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertTrue(YiUSDKHelper.SDK_IsInternetConnectionAvailable());
        assertEquals(2, YiUSDKHelper.SDK_GetInternetConnectionStatus());
        // The connectivity broadcast is handled on the main looper, so idle runs it before 401's
        // answer is read.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("true"), awaitLua(401, 1));

        // No active network gives status 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        assertEquals(0, YiUSDKHelper.SDK_GetInternetConnectionStatus());
        // A device without Wi-Fi has no Wi-Fi network info at all.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A null Wi-Fi info reads as unavailable instead of throwing.
        assertFalse(YiUSDKHelper.SDK_IsLocalWiFiAvailable());
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The second broadcast adds "false" after the earlier "true".
        assertEquals(Arrays.asList("true", "false"), awaitLua(401, 2));

        YiUSDKHelper.SDK_JumpToSelectWifi();
        // The jump starts the platform's Wi-Fi picker by its action.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void carrierCodesAndTheCarriersOwnAppId() throws Exception {
        // Each carrier code maps to a carrier type; the other, non-numeric and empty codes give
        // NONE.
        assertEquals(CARRIOR_TYPE.CHINA_MOBILE, YiUSDKHelper.getOperatorByMnc("46007"));
        assertEquals(CARRIOR_TYPE.CHINA_UNION, YiUSDKHelper.getOperatorByMnc("46006"));
        assertEquals(CARRIOR_TYPE.CHINA_TELECOM, YiUSDKHelper.getOperatorByMnc("46011"));
        assertEquals(CARRIOR_TYPE.NONE, YiUSDKHelper.getOperatorByMnc("31026"));
        assertEquals(CARRIOR_TYPE.NONE, YiUSDKHelper.getOperatorByMnc("abc"));
        assertEquals(CARRIOR_TYPE.NONE, YiUSDKHelper.getOperatorByMnc(""));

        Activity game = GameHost.launch().get();
        // With default telephony, the launch loads id 10001 and key normal-key.
        assertEquals("10001", sdkField("m_appId"));
        assertEquals("normal-key", sdkField("m_appKey"));

        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46001");
        GameHost.launcherMetaData().putBoolean("SDK_TestPhoneOperator", true);
        // With a ready SIM, operator 46001 and SDK_TestPhoneOperator set, loading the config again
        // switches to the carrier's own id and key.
        assertTrue(YiUSDKHelper.loadSDKCfg(game));
        assertEquals("30001", sdkField("m_appId"));
        assertEquals("union-key", sdkField("m_appKey"));
    }

    @Test
    public void toastShowsAndAnInterstitialShowFreesItsSlot() throws Exception {
        GameHost.launch();
        YiUSDKHelper.SDK_ShowToastText("Level cleared!");
        shadowOf(Looper.getMainLooper()).idle();
        // The toast is shown through the main looper, hence the idle before reading it.
        assertEquals("Level cleared!", ShadowToast.getTextOfLatestToast());

        YiUSDKHelper.SDK_DoShowInterstitialAd(301);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field slot = YiUSDKHelper.class.getDeclaredField("m_interstitialAdCallbackFuncId");
        slot.setAccessible(true);
        // Showing the interstitial gives the callback id back and leaves the field at 0.
        assertEquals(0, slot.getInt(null));
    }

    @Test
    public void lifecycleReachesTheAnalyticsSdks() {
        // Counters are read before launch because the statics keep the calls from earlier tests.
        int dcPauses = DCAgent.pauses;
        int tdResumes = TalkingDataGA.resumes;
        int umPauses = MobClickCppHelper.pauses;
        int kills = TalkingDataGA.kills;
        ActivityController<AppActivity> game = GameHost.launch();
        // This gives one pause in all and two resumes: the first from the launch, the second here.
        game.pause().stop().restart().start().resume();
        assertEquals(dcPauses + 1, DCAgent.pauses);
        assertEquals(umPauses + 1, MobClickCppHelper.pauses);
        assertEquals(tdResumes + 2, TalkingDataGA.resumes);
        // Request code 1 is not handled by the bridge.
        assertFalse(YiUSDKHelper.onActivityResult(1, Activity.RESULT_OK, null));
        game.pause().stop().destroy();
        // Destroy adds exactly one kill.
        assertEquals(kills + 1, TalkingDataGA.kills);
    }

    @Test
    public void gettersAnswerWhatTheBridgeKnows() {
        GameHost.launch();
        assertEquals(10000, YiUSDKHelper.SDK_GetGameVersion());
        // The TalkingData id and channel are the same values the launch gave the analytics SDK.
        assertEquals("td_funnyblast", YiUSDKHelper.SDK_GetTalkingDataAppId());
        assertEquals("google_play", YiUSDKHelper.SDK_GetTalkingDataChannelId());
        assertEquals("0000000000", YiUSDKHelper.SDK_GetDeviceId());
        assertEquals("", YiUSDKHelper.SDK_GetIapSDKName());
        assertEquals("", YiUSDKHelper.SDK_GetCurrencyType());
    }

    @Test
    public void sessionBeginsWithTheLauncherAndEndsWhenItIsDestroyed() throws Exception {
        // A plain activity, fully set up, and the launcher, only created, are both fed by hand to
        // one OpActivityStatistics.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        OpActivityStatistics statistics = new OpActivityStatistics(other.getPackageName());
        statistics.onStart(other);
        // Only the launcher's start begins a session, and its second start sends nothing more.
        statistics.onStart(controller.get());
        statistics.onStart(controller.get());
        assertEquals(Field.event_SessionBegin, report.takeEvent().get("ename").getAsString());
        statistics.onDestroy(other);
        statistics.onDestroy(controller.get());
        // Only the launcher's destroy ends the session.
        assertEquals(Field.event_SessionOver, report.takeEvent().get("ename").getAsString());
        // Two requests in all: the plain activity and the repeated start sent none.
        assertEquals(2, report.server.getRequestCount());
    }

    private static Object sdkField(String name) throws ReflectiveOperationException {
        // Reads the static m_BdSDK object, then the named field that YiUSDKBase declares on it.
        java.lang.reflect.Field sdk = YiUSDKHelper.class.getDeclaredField("m_BdSDK");
        sdk.setAccessible(true);
        java.lang.reflect.Field field = com.rennonix.sdk.base.YiUSDKBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sdk.get(null));
    }
}
