/*
 * Drives the native and interstitial ad caches through the static YiUSDKHelper bridge, as the Lua
 * side would, inside an activity launched by GameHost. setUp points reporting at the rule's server
 * and clears what an earlier test left, so each test starts from empty slots. weightOnly fills the
 * native rate table, tick runs one cache timer step at once, and runUntil idles the main looper
 * until asynchronous loads land. Callbacks sent to Lua are read back with awaitLua by their
 * function id. The interstitial tests rely on the cache's own timer instead of tick.
 */
package com.rennonix.sdk.impl;

import static org.cocos2dx.lua.GameHost.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.datareportlib.ReportServerRule;
import com.rennonix.game.funnyblast.R;
import com.rennonix.sdk.base.YiUSDKHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lua.GameHost;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public ReportServerRule report = new ReportServerRule();

    @Before
    public void setUp() throws Exception {
        // Must run before any launch, so the reporter reads the new URL and the statics from an
        // earlier test are cleared.
        GameHost.prepare(report.url());
    }

    /**
     * A rate table whose every row weights only the given network (1 Heyzap, 2 Facebook, 3 AdMob)
     * and scales the call to action by 1.5.
     */
    private static void weightOnly(int type) {
        // Eight rows, one per position; GameTest shows the table is used only once all eight are
        // added.
        for (int pos = 0; pos < 8; pos++) {
            // With type 2 this adds (0, 100, 0, 150) eight times, and 150 is read as a 1.5 scale
            // of the call-to-action button.
            YiUSDKHelper.SDK_AddNativeAdsRateData(type == 1 ? 100 : 0, type == 2 ? 100 : 0, type == 3 ? 100 : 0, 150);
        }
    }

    /**
     * Runs the main looper (ad callbacks, image tasks) until the condition holds; 20 s covers a
     * cache timer tick that skips its turn because it came just under 5 s after the last.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // assertTrue fails the test once 20 s pass; between checks the looper runs pending
            // callbacks and image tasks.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What the native cache's timer task does on each tick (its first comes after 15 s). */
    private static void tick(NativeAdsCacheManager cache) {
        // Sends an empty message straight to the cache, which handles it on the main looper; idle
        // runs it at once instead of after 15 s.
        cache.sendMessage(new Message());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeAdIsLoadedAnnouncedShownClickedAndHidden() throws Exception {
        weightOnly(2);
        Activity game = GameHost.launch().get();
        // The setter returns true once the launch has set up the bridge; GameTest shows it returns
        // false after a failed init.
        assertTrue(YiUSDKHelper.SDK_SetNativeStateChangedCallback(501));
        assertTrue(YiUSDKHelper.SDK_SetAdContentClickedCallback(502));
        NativeAdsCacheManager natives = NativeAdsCacheManager.Instance();

        tick(natives);
        runUntil(() -> natives.IsNativeAdsAvailable(0));
        // Function 501 receives the position, "0", as text, exactly once.
        assertEquals(Collections.singletonList("0"), awaitLua(501, 1));
        assertTrue(YiUSDKHelper.SDK_IsNativeAdOk(0));
        YiUNativeAds ad = natives.GetNativeAdsCacheData(0);
        assertEquals(2, ad.GetType());
        assertEquals("Ad FACEBOOK_PLACEMENT_ID_1", ad.GetTitle());
        // Image index 1 must already be loaded when the ad is reported available.
        assertNotNull(ad.GetImgsByIdx(1));

        // Shows position 0 at x 20 and y 40, with size 600 by 300.
        YiUSDKHelper.SDK_ShowNativeAd(0, true, 20, 40, 600, 300);
        TextView title = game.findViewById(R.id.native_ad_title);
        View adView = (View) title.getParent();
        assertEquals("Ad FACEBOOK_PLACEMENT_ID_1", title.getText().toString());
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The y argument, 40, becomes the ad view's top margin.
        assertEquals(40, ((FrameLayout.LayoutParams) adView.getLayoutParams()).topMargin);
        View callToAction = game.findViewById(R.id.native_ad_call_to_action);
        // The 1.5 comes from the 150 that weightOnly put in every row.
        assertEquals(1.5f, callToAction.getScaleX(), 1e-6f);
        callToAction.performClick();
        // A click reaches function 502 with an empty text.
        assertEquals(Collections.singletonList(""), awaitLua(502, 1));
        YiUSDKHelper.SDK_ShowNativeAd(0, false, 0, 0, 0, 0);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void admobAdsWithoutOptionalTextsLoad() throws Exception {
        weightOnly(3);
        // This static switch makes the ad library's NativeAd give no optional texts; the body must
        // then read as "", not null.
        com.google.android.gms.ads.formats.NativeAd.withoutOptionalTexts = true;
        GameHost.launch();
        NativeAdsCacheManager natives = NativeAdsCacheManager.Instance();

        tick(natives);
        runUntil(() -> natives.IsNativeAdsAvailable(0));
        YiUNativeAds ad = natives.GetNativeAdsCacheData(0);
        assertEquals(3, ad.GetType());
        assertEquals("", ad.GetBody());
    }

    @Test
    public void twoLoadErrorsShutANetworkOutForThatPosition() throws Exception {
        weightOnly(2);
        com.facebook.ads.NativeAd.noFill = true;
        GameHost.launch();
        NativeAdsCacheManager natives = NativeAdsCacheManager.Instance();
        // Before any load, position 0 picks type 2 because only type 2 has weight.
        assertEquals(2, natives.GetOptimizedAdsLoaderType(0));

        tick(natives);
        // The first failed load releases the loader, yet type 2 is still chosen for position 0.
        runUntil(() -> natives.GetAdsLoaderByAdsPos(0) == null);
        assertEquals(2, natives.GetOptimizedAdsLoaderType(0));
        tick(natives);
        runUntil(() -> natives.GetAdsLoaderByAdsPos(0) == null);
        // After the second failure, position 0 drops to 0 while position 1 still picks type 2.
        assertEquals(0, natives.GetOptimizedAdsLoaderType(0));
        assertEquals(2, natives.GetOptimizedAdsLoaderType(1));
        assertFalse(natives.IsNativeAdsAvailable(0));
    }

    @Test
    public void interstitialSlotsLoadShowAndClose() throws Exception {
        GameHost.launch();
        assertTrue(YiUSDKHelper.SDK_SetInstAdStateChangedCallback(601));
        assertTrue(YiUSDKHelper.SDK_SetInstAdClosedCallback(602));
        InterstitialAdCacheManager inst = InterstitialAdCacheManager.Instance();
        // A slot that loaded during the launch, before 601 was set, was announced to no one.
        List<String> announced = new ArrayList<>();
        // Slots not loaded yet are announced to 601 when they load, in slot order.
        for (int slot = 0; slot < 4; slot++) {
            if (!inst.isInterstitialAdOkByPos(slot)) {
                announced.add(String.valueOf(slot));
            }
        }

        // The cache's own timer loads one slot every 5 s, the awake ad's (3) too.
        for (int slot = 0; slot < 4; slot++) {
            final int loaded = slot;
            // Waits for slots 0 to 3 in turn, since the timer loads one slot per tick.
            runUntil(() -> inst.isInterstitialAdOkByPos(loaded));
        }
        assertEquals(announced, awaitLua(601, announced.size()));
        assertTrue(YiUSDKHelper.SDK_IsInstAdOk(2));

        // Keeps the ad object so it can still be dismissed after the slot lets go of it.
        com.facebook.ads.InterstitialAd shown = inst.GetNativeAdsCacheDataByPos(2);
        YiUSDKHelper.SDK_ShowInstAd(2);
        // Showing empties slot 2 and tells 601 about slot 2 again.
        assertNull(inst.GetNativeAdsCacheDataByPos(2));
        assertFalse(YiUSDKHelper.SDK_IsInstAdOk(2));
        announced.add("2");
        assertEquals(announced, awaitLua(601, announced.size()));
        // Closing the shown ad sends an empty text to 602.
        shown.dismiss();
        assertEquals(Collections.singletonList(""), awaitLua(602, 1));
    }

    @Test
    public void aSlotWhoseLoadFailedIsLoadedAgain() throws Exception {
        com.facebook.ads.InterstitialAd.noFillLoads = 1;
        GameHost.launch();
        // The first tick's load, slot 0's, fails; the next tick loads slot 0 again.
        runUntil(() -> InterstitialAdCacheManager.Instance().isInterstitialAdOkByPos(0));
    }

    @Test
    public void interstitialsLoadAgainOnceTheGameIsRecreated() throws Exception {
        GameHost.launch().pause().stop().destroy();
        // Runs the work the destroy posted to the main looper before the next launch.
        shadowOf(Looper.getMainLooper()).idle();
        // A tick that came before the destroy may have loaded slot 0; the cached ads outlive it.
        int next = InterstitialAdCacheManager.Instance().isInterstitialAdOkByPos(0) ? 1 : 0;
        GameHost.launch();
        // The new activity's timer must load the next slot that is still empty.
        runUntil(() -> InterstitialAdCacheManager.Instance().isInterstitialAdOkByPos(next));
    }

    @Test
    public void admobExpressAdGoesIntoTheAdmobLayout() throws Exception {
        Activity game = GameHost.launch().get();
        NativeAdsLoaderAdmobExpress express = new NativeAdsLoaderAdmobExpress();
        express.Init(game, 3, 0);
        express.loadAds(0);
        View admobView = game.findViewById(R.id.admob_ads_view);
        // registerView gets the ad view from the activity's layout and an empty array.
        express.registerView(admobView, new int[0]);
        LinearLayout layout = admobView.findViewById(R.id.admob_native_layout);
        assertEquals(1, layout.getChildCount());
        // The express ad becomes the only child of the layout's linear container and is left
        // visible.
        assertTrue(layout.getChildAt(0) instanceof com.google.android.gms.ads.NativeExpressAdView);
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
    }
}
