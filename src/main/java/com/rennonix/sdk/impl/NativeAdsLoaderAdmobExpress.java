/*
 * Loads a Google Mobile Ads native express ad into a medium-rectangle NativeExpressAdView for a
 * numbered placement, then places that view into a container in the caller's layout. loadAds
 * initializes the SDK once per process and creates a fresh, hidden view for each request. Its
 * listener builds a YiUNativeAds wrapper on success and reports the wrapper, failures and clicks
 * to m_adLoadLister. registerView moves the most recently created view into the
 * admob_native_layout container and makes it visible, so it is meant to follow a successful load.
 */
package com.rennonix.sdk.impl;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.rennonix.game.funnyblast.R;

public class NativeAdsLoaderAdmobExpress extends NativeAdsLoader {
    /**
     * Separate from NativeAdsLoaderAdmob's flag, so each class calls MobileAds.initialize on its
     * own first load.
     */
    private static boolean  m_bAdMobInited = false;

    /**
     * Replaced on every loadAds call; registerView inserts whichever view was created last.
     */
    private NativeExpressAdView m_Adview = null;
    private VideoController              m_viewController = null;
    private NativeAd m_nativeAd = null;
    private boolean m_bIsInstallAd = false;

    /**
     * Indexed directly by posId, so only positions 0 to 4 are valid.
     */
    private String[]   m_admobAdUnitID = {
            "ADMOB_AD_UNIT_ID_1",
            "ADMOB_AD_UNIT_ID_2",
            "ADMOB_AD_UNIT_ID_3",
            "ADMOB_AD_UNIT_ID_4",
            "ADMOB_AD_UNIT_ID_5",
    };

    @Override
    public void loadAds(final int posId)
    {
        if ( !m_bAdMobInited )
        {
            MobileAds.initialize(m_Context, "ADMOB_APP_ID");
            m_bAdMobInited = true;
        }

        String admobUnitID = m_admobAdUnitID[posId];
        if(admobUnitID == null)
            return;

        // Kept invisible until registerView places it, so the ad loads before it is shown.
        m_Adview = new NativeExpressAdView(m_Context);
        m_Adview.setAdSize(AdSize.MEDIUM_RECTANGLE);
        m_Adview.setAdUnitId(admobUnitID);
        m_Adview.setVisibility(View.INVISIBLE);

        // Express video starts muted, unlike the native loader.
        m_Adview.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true).build());

        m_viewController = m_Adview.getVideoController();
        m_viewController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        final NativeAdsLoaderAdmobExpress admob = this;
        m_Adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded into the ad view.
                YiUNativeAds adsWarpper = CreateAdsWrapper(m_Adview, posId);
                // The wrapper is reported and stored in m_YiUNativeAd together, only when a
                // listener is set; onAdClicked later forwards that stored wrapper.
                if(adsWarpper != null && admob != null && admob.m_adLoadLister != null)
                {
                    admob.m_adLoadLister.onAdLoaded(adsWarpper);
                    m_YiUNativeAd = adsWarpper;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(m_adLoadLister != null)
                    m_adLoadLister.onError(admob, "" + errorCode);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user has clicked on an ad.
                if(m_adLoadLister != null)
                    m_adLoadLister.onAdClicked(m_YiUNativeAd);
            }
        });

        m_Adview.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void doClick(View view)
    {
    }

    @Override
    public void onDestory()
    {
    }

    @Override
    public void registerView(View view, final int []idArray)
    {
        // The container comes from a fixed resource id, and idArray is not used.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.admob_native_layout);
        if(layout != null)
        {
            // Clearing the container also detaches m_Adview if a previous call added it here,
            // since addView rejects a child that already has a parent.
            layout.removeAllViewsInLayout();
            layout.addView(m_Adview);
            layout.forceLayout();

            // The ad is drawn at 95% of its size in both directions.
            m_Adview.setScaleX((float)0.95);
            m_Adview.setScaleY((float)0.95);

            m_Adview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The SDK renders the ad itself, so no texts are copied. All three image slots are marked
     * loaded at once, and the update time is stamped when the ad loads.
     */
    private YiUNativeAds   CreateAdsWrapper(com.google.android.gms.ads.NativeExpressAdView ad, int pos)
    {
        YiUNativeAds warpper = new YiUNativeAds();

        if (warpper != null)
        {
            warpper.SetType(3);
            warpper.SetUpdateOkTime();
            warpper.SetPos(pos);
            warpper.SetAdsLoader(this);

            warpper.SetImgLoadOk(0, true);
            warpper.SetImgLoadOk(1, true);
            warpper.SetImgLoadOk(2, true);
        }

        return warpper;
    }
}
