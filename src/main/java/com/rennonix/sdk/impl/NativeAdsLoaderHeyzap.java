/*
 * Loads a Heyzap native ad, reports the request through AdReport, and on load builds a
 * YiUNativeAds wrapper in m_YiUNativeAd and records an impression at once. Unlike the other
 * loaders, it picks no placement id, and posId is only copied into the wrapper. Clicks and errors
 * are forwarded to m_adLoadLister. registerView and doClick both hand their views to the SDK ad in
 * m_nativeAd, which every loadAds call replaces.
 */
package com.rennonix.sdk.impl;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.NativeAd;
import com.heyzap.sdk.ads.NativeListener;
import com.rennonix.game.funnyblast.R;

import lib.op.report.AdReport;

public class NativeAdsLoaderHeyzap extends  NativeAdsLoader {
    private NativeAd m_nativeAd = null;

    @Override
    public void loadAds(final int posId)
    {
        final NativeAdsLoaderHeyzap heyzap = this;
        if(this == null || heyzap == null)
            return;

        // Each request replaces this field, which the callbacks, registerView and doClick all
        // read.
        m_nativeAd = new NativeAd();
        if (m_nativeAd != null)
        {
            m_nativeAd.setListener(new NativeListener() {
                @Override
                public void onAdLoaded(NativeAd nativeAd) {
                    // Ad loaded callback
                    m_YiUNativeAd = CreateAdsWrapper(m_nativeAd, posId);
                    // The impression is recorded as soon as the ad loads, before registerView
                    // runs.
                    m_nativeAd.doImpression();
                }

                @Override
                public void onAdShown(NativeAd nativeAd) {
                    // Ad shown callback
                }

                @Override
                public void onAdClicked(NativeAd nativeAd) {
                    // Ad clicked callback
                    if(m_adLoadLister != null)
                        m_adLoadLister.onAdClicked(m_YiUNativeAd);
                }

                @Override
                public void onError(HeyzapAds.NativeError nativeError) {
                    // Ad error callback
                    if(m_adLoadLister != null)
                        m_adLoadLister.onError(heyzap, nativeError.getErrorMessage());
                }
            });

            m_nativeAd.load();

            try
            {
                // The placement is sent empty because no per-position id exists here; any
                // exception from reporting is caught and printed.
                AdReport.build("op_ad_request").setAdType("Native").setAppName("Funny Blast").setPkgName(m_Activity.getPackageName()).setPlacement("")
                        .setPlatform("Heyzap").report();
            }
            catch (Exception Exc)
            {
                System.out.println("Report failed: facebook");
            }
        }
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
            // Only the root view is passed, and idArray is not used.
            m_nativeAd.registerView(view);
        }
    }

    @Override
    public void doClick(View view)
    {
        if(m_nativeAd != null)
        {
            // This is the only loader here whose doClick passes the click on to the SDK.
            m_nativeAd.doClick(view);
        }
    }

    public YiUNativeAds   CreateAdsWrapper(com.heyzap.sdk.ads.NativeAd ad, int pos)
    {
        YiUNativeAds warpper = new YiUNativeAds();

        if (warpper != null)
        {
            // Type 1 and the network name "heyzap" are set no matter which network served the ad.
            warpper.SetType(1);
            warpper.SetPos(pos);
            warpper.SetAdsLoader(this);

            warpper.SetTitle(ad.getTitle());
            warpper.SetBody(ad.getBody());
            warpper.SetCallToAction(ad.getCallToAction());

            warpper.SetSocial(ad.getSocialContext());
            warpper.SetNetwork("heyzap");

            // Compared with "facebook" below; any other value, including an empty one, takes the
            // download path for slot 1.
            String network =  ad.getNetwork();

            warpper.SetImgLoadOk(0, true);
            warpper.SetImgLoadOk(1, true);
            warpper.SetImgLoadOk(2, true);

            NativeAd.Image  adIcon  = ad.getIcon();
            NativeAd.Image  choiceImg  = ad.getAdChoicesImage();
            NativeAd.Image  coverImg = ad.getCoverImage();

            if( adIcon != null && adIcon.getUrl() != null && !adIcon.getUrl().equals(""))
            {
                warpper.SetLoadImgName(0, adIcon.getUrl());
                new DownloadImageTask(this, warpper, 0, null).execute(adIcon.getUrl());
            }

            // ads served through facebook show the bundled facebook icon instead of downloading one
            if(network.equals("facebook"))
            {
                //replase facebook logo icon
                Drawable facebookIcon = ResourcesCompat.getDrawable(m_Context.getResources(), R.drawable.fbicon, null);
                // In this branch the choices image URL still names slot 1, while the bundled
                // drawable, not a download, fills it.
                warpper.SetLoadImgName(1, choiceImg.getUrl());
                new DownloadImageTask(this, warpper, 1, facebookIcon).execute("");
            }
            else if(choiceImg != null && choiceImg.getUrl() != null && !choiceImg.getUrl().equals(""))
            {
                // Other networks download their own choices image from its URL.
                warpper.SetLoadImgName(1, choiceImg.getUrl());
                new DownloadImageTask(this, warpper, 1, null).execute(choiceImg.getUrl());
            }

            if(coverImg != null && coverImg.getUrl() != null && !coverImg.getUrl().equals(""))
            {
                // The cover is downloaded into slot 2 only when its URL is present and not empty.
                warpper.SetLoadImgName(2, coverImg.getUrl());
                new DownloadImageTask(this, warpper, 2, null).execute(coverImg.getUrl());
            }
        }

        return warpper;
    }
}
