/*
 * Loads Google Mobile Ads native ads for a numbered placement and turns each loaded ad into a
 * YiUNativeAds wrapper. An ad can arrive as either an app-install ad or a content ad. loadAds
 * initializes the SDK once per process through a static flag, then builds an AdLoader whose two
 * format listeners store the ad in m_nativeAd and record its format in m_bIsInstallAd.
 * registerView relies on a load having completed, because it reads that flag to pick the view type
 * and binds the stored ad to child views found through idArray. Load failures reach m_adLoadLister
 * with the numeric error code as text.
 */
package com.rennonix.sdk.impl;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;
import java.util.Objects;

public class NativeAdsLoaderAdmob extends NativeAdsLoader {
    /**
     * Shared by all instances of this class, so initialization is skipped after the first loadAds
     * call in the process; the Express loader keeps a separate flag of its own.
     */
    private static boolean  m_bAdMobInited = false;

    /**
     * Both views are created lazily in registerView and then reused, so each loader keeps at most
     * one view of each type and later calls rebind it.
     */
    private NativeContentAdView    m_contentAdView = null;
    private NativeAppInstallAdView m_installView   = null;

    /**
     * Overwritten by whichever format listener fires last; registerView binds this ad.
     */
    private NativeAd m_nativeAd    = null;
    /**
     * Set to true after an app-install ad and false after a content ad; registerView uses it to
     * choose the view type.
     */
    private boolean  m_bIsInstallAd = false;

    /**
     * Indexed directly by posId in loadAds, so only positions 0 to 4 are valid; any other index
     * throws ArrayIndexOutOfBoundsException.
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

        // A null entry ends the call without sending a request.
        String admobUnitID = m_admobAdUnitID[posId];
        if(admobUnitID == null)
            return;

        AdRequest Req = new AdRequest.Builder().build();
        AdLoader.Builder build = new AdLoader.Builder(m_Activity, admobUnitID);
        if ( build == null || Req == null )
            return;

        // Kept so the anonymous failure listener can pass this loader, rather than itself, to
        // onError.
        final NativeAdsLoaderAdmob admob = this;
        // Registering both format listeners lets one request return either format, and whichever
        // arrives sets the shared fields before its wrapper is built.
        build.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad)
            {
                m_nativeAd = ad;
                m_bIsInstallAd = true;
                CreateAdsWrapperByInstallAd(ad, posId);
            }
        });

        build.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad)
            {
                m_nativeAd = ad;
                m_bIsInstallAd = false;
                CreateAdsWrapperByContentAd(ad, posId);
            }
        });

        // Native video starts with sound on here, while the Express loader starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        build.withNativeAdOptions(adOptions);

        // Only failures are forwarded from this listener; the code is turned into text, so an
        // errorCode of 3 is passed as "3".
        AdLoader loader = build.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(m_adLoadLister != null)
                    m_adLoadLister.onError(admob, "" + errorCode);
            }
        }).build();

        loader.loadAd(Req);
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
        // idArray holds view ids by slot. Both branches use slot 0 for the headline, slot 4 for
        // the call to action and slot 6 for the logo or icon. Content ads read the body from slot
        // 5, while install ads read the body from slot 2 and the image from slot 5.
        if ( !m_bIsInstallAd  )
        {
            if(m_contentAdView == null)
            {
                // Built from the passed view's context on the first call only.
                m_contentAdView = new NativeContentAdView(view.getContext());
            }
            if (m_contentAdView != null)
            {
                m_contentAdView.setHeadlineView(view.findViewById(idArray[0]));
                m_contentAdView.setBodyView(view.findViewById(idArray[5]));
                m_contentAdView.setCallToActionView(view.findViewById(idArray[4]));
                m_contentAdView.setLogoView(view.findViewById(idArray[6]));
                // The ad is bound only after its asset views are assigned, so it attaches with
                // those views already in place.
                m_contentAdView.setNativeAd(m_nativeAd);
            }
        }
        else
        {
            if(m_installView == null)
            {
                m_installView = new NativeAppInstallAdView(view.getContext());
            }
            if (m_installView != null)
            {
                m_installView.setHeadlineView(view.findViewById(idArray[0]));
                m_installView.setBodyView(view.findViewById(idArray[2]));
                m_installView.setCallToActionView(view.findViewById(idArray[4]));
                m_installView.setImageView(view.findViewById(idArray[5]));
                m_installView.setIconView(view.findViewById(idArray[6]));
                m_installView.setNativeAd(m_nativeAd);
            }
        }
    }

    /**
     * Copies the text assets and puts the icon in image slot 0 and the first image, as cover, in
     * slot 2. Type 3 is shared with the Express loader, while Facebook uses 2 and Heyzap uses 1.
     */
    private YiUNativeAds   CreateAdsWrapperByInstallAd(com.google.android.gms.ads.formats.NativeAppInstallAd ad, int pos)
    {
        YiUNativeAds warpper = new YiUNativeAds();

        if (warpper != null)
        {
            warpper.SetType(3);
            warpper.SetAdsLoader(this);

            warpper.SetPos(pos);
            // The body and the store are optional; an ad without them gets empty texts.
            warpper.SetTitle(ad.getHeadline().toString());
            warpper.SetBody(Objects.toString(ad.getBody(), ""));
            // Headline and call to action are converted directly, unlike body and store, which
            // fall back to empty text.
            warpper.SetCallToAction(ad.getCallToAction().toString());
            warpper.SetNetwork(Objects.toString(ad.getStore(), ""));

            NativeAd.Image  adIcon  = ad.getIcon();
            NativeAd.Image  choiceImg  = null;
            NativeAd.Image  coverImg = null;
            List            images   =  ad.getImages();

            // Only the first image becomes the cover; a null or empty list leaves slot 2 without a
            // name or task.
            if ( images != null && !images.isEmpty() )
            {
                coverImg = (NativeAd.Image)images.get(0);
            }

            if(adIcon != null)
            {
                warpper.SetLoadImgName(0, adIcon.getUri().toString());
                // The SDK already supplies the icon drawable, so the task receives it with an
                // empty argument. The Facebook and Heyzap loaders pass a null drawable and a URL
                // instead.
                new DownloadImageTask(this, warpper, 0, adIcon.getDrawable()).execute("");
            }

            if(choiceImg != null)
            {
                warpper.SetLoadImgName(1, choiceImg.getUri().toString());
                new DownloadImageTask(this, warpper, 1, coverImg.getDrawable()).execute("");
            }

            if(coverImg != null)
            {
                warpper.SetLoadImgName(2, coverImg.getUri().toString());
                new DownloadImageTask(this, warpper, 2, coverImg.getDrawable()).execute("");
            }
        }

        return warpper;
    }

    /**
     * Follows the same steps as the install-ad version, except that the logo fills slot 0 and the
     * advertiser name fills the network field.
     */
    private YiUNativeAds   CreateAdsWrapperByContentAd(com.google.android.gms.ads.formats.NativeContentAd ad, int pos)
    {
        YiUNativeAds warpper = new YiUNativeAds();

        if (warpper != null)
        {
            warpper.SetType(3);
            warpper.SetAdsLoader(this);

            warpper.SetPos(pos);
            warpper.SetTitle(ad.getHeadline().toString());
            warpper.SetBody(Objects.toString(ad.getBody(), ""));
            warpper.SetCallToAction(ad.getCallToAction().toString());
            warpper.SetNetwork(Objects.toString(ad.getAdvertiser(), ""));

            NativeAd.Image  adIcon  = ad.getLogo();
            NativeAd.Image  choiceImg  = null;
            NativeAd.Image  coverImg = null;
            List            images   =  ad.getImages();

            if ( images != null && !images.isEmpty() )
            {
                coverImg = (NativeAd.Image)images.get(0);
            }

            if(adIcon != null)
            {
                warpper.SetLoadImgName(0, adIcon.getUri().toString());
                new DownloadImageTask(this, warpper, 0, adIcon.getDrawable()).execute("");
            }

            if(choiceImg != null)
            {
                warpper.SetLoadImgName(1, choiceImg.getUri().toString());
                new DownloadImageTask(this, warpper, 1, coverImg.getDrawable()).execute("");
            }

            if(coverImg != null)
            {
                warpper.SetLoadImgName(2, coverImg.getUri().toString());
                new DownloadImageTask(this, warpper, 2, coverImg.getDrawable()).execute("");
            }
        }

        return warpper;
    }
}
