/*
 * Loads a Facebook Audience Network native ad for a numbered placement, reports the request
 * through AdReport, and copies the loaded ad's texts and images into a YiUNativeAds wrapper stored
 * in m_YiUNativeAd. The listener set in loadAds builds that wrapper on load and forwards errors
 * and clicks to m_adLoadLister. registerView then gives the same m_nativeAd the chosen child views
 * for click handling. Because every loadAds call replaces m_nativeAd, registerView always works
 * with the ad from the latest request.
 */
package com.rennonix.sdk.impl;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.rennonix.game.funnyblast.R;

import java.util.ArrayList;
import java.util.List;

import lib.op.report.AdReport;

public class NativeAdsLoaderFacebook extends NativeAdsLoader {
    private NativeAd m_nativeAd = null;

    /**
     * Indexed directly by posId, so positions 0 to 7 are valid; a null or empty entry skips the
     * request.
     */
    private String[]   m_facebookAdUnitID = {
            "FACEBOOK_PLACEMENT_ID_1",
            "FACEBOOK_PLACEMENT_ID_2",
            "FACEBOOK_PLACEMENT_ID_3",
            "FACEBOOK_PLACEMENT_ID_4",
            "FACEBOOK_PLACEMENT_ID_5",
            "FACEBOOK_PLACEMENT_ID_6",
            "FACEBOOK_PLACEMENT_ID_7",
            "FACEBOOK_PLACEMENT_ID_8",
    };

    @Override
    public void loadAds(final int posId)
    {
        final NativeAdsLoaderFacebook facebook = this;
        if(this == null || facebook == null)
            return;

        String posAdUnitID = m_facebookAdUnitID[posId];
        if (posAdUnitID == null || posAdUnitID.equals(""))
            return;

        // Replaced on every request; the listener, registerView and the wrapper all read this
        // field.
        m_nativeAd = new NativeAd(m_Activity, posAdUnitID);
        if (m_nativeAd != null)
        {
            m_nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    if(m_adLoadLister != null)
                        m_adLoadLister.onError(facebook, error.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    m_YiUNativeAd = CreateAdsWrapper(m_nativeAd, posId);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    if(m_adLoadLister != null)
                        m_adLoadLister.onAdClicked(m_YiUNativeAd);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            m_nativeAd.loadAd();

            // The request is reported after loadAd starts, and any exception from reporting is
            // caught and printed so it cannot undo the load.
            try
            {
                AdReport.build("op_ad_request").setAdType("Native").setAppName("Funny Blast").setPkgName(m_Activity.getPackageName()).setPlacement(posAdUnitID)
                        .setPlatform("FB").report();
            }
            catch (Exception Exc)
            {
                System.out.println("Report failed: facebook");
            }
        }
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
        if(m_nativeAd != null)
        {
            // indexes into idArray of the views that react to clicks
            int []ids =
                {
                    0,
                    2,
                    4,
                    5,
                    6,
                };

            // Drops the previous registration, so calling this again moves interaction to the new
            // views.
            m_nativeAd.unregisterView();
            List<View> viewVec = new ArrayList<View>();
            View childView = null;

            // Ids with no match under view are skipped; for example, if idArray[5] is not found,
            // only four views are registered.
            for(int i = 0; i < ids.length; i++)
            {
                childView = view.findViewById(idArray[ids[i]]);
                if (childView != null)
                {
                    viewVec.add(childView);
                }
            }

            // The whole view is registered as the ad, and only the collected children react to
            // clicks.
            m_nativeAd.registerViewForInteraction(view, viewVec);
        }
    }

    private YiUNativeAds   CreateAdsWrapper(com.facebook.ads.NativeAd ad, int pos)
    {
        YiUNativeAds warpper = new YiUNativeAds();

        if (warpper != null)
        {
            // Type 2 and the network name are fixed here; Heyzap uses type 1 and the Google
            // loaders use type 3.
            warpper.SetType(2);
            warpper.SetPos(pos);
            warpper.SetAdsLoader(this);

            warpper.SetNetwork("facebook");
            warpper.SetTitle(ad.getAdTitle());
            warpper.SetBody(ad.getAdBody());
            warpper.SetCallToAction(ad.getAdCallToAction());

            warpper.SetSocial(ad.getAdSocialContext());

            NativeAd.Image  adIcon  = ad.getAdIcon();
            NativeAd.Image  choiceImg  = ad.getAdChoicesIcon();

            NativeAd.Image  coverImg = ad.getAdCoverImage();

            // All three slots are marked loaded before any download task is created, including
            // slots that end up with no image.
            warpper.SetImgLoadOk(0, true);
            warpper.SetImgLoadOk(1, true);
            warpper.SetImgLoadOk(2, true);

            // The icon is downloaded from its URL with no preset drawable; a null or empty URL
            // leaves slot 0 without a name or task.
            if( adIcon != null && adIcon.getUrl() != null && !adIcon.getUrl().equals(""))
            {
                warpper.SetLoadImgName(0, adIcon.getUrl());
                new DownloadImageTask(this, warpper, 0, null).execute(adIcon.getUrl());
            }

            //replase facebook logo icon
            Drawable facebookIcon = ResourcesCompat.getDrawable(m_Context.getResources(), R.drawable.fbicon, null);
            // Slot 1 always gets the bundled fbicon drawable in place of the ad's own choices
            // icon, and no slot name is recorded for it.
            if(facebookIcon != null)
                new DownloadImageTask(this, warpper, 1, facebookIcon).execute("");

            // The cover follows the same rule as the icon, using slot 2.
            if(coverImg != null && coverImg.getUrl() != null && !coverImg.getUrl().equals(""))
            {
                warpper.SetLoadImgName(2, coverImg.getUrl());
                new DownloadImageTask(this, warpper, 2, null).execute(coverImg.getUrl());
            }
        }

        return warpper;
    }

}
