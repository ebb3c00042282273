package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here; no network): an app-install ad,
 * with texts made from the ad unit id, an icon and one image.
 */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final String adUnitId;

    public NativeAppInstallAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public CharSequence getHeadline() {
        return "App " + adUnitId;
    }

    public CharSequence getBody() {
        return "Install from " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public CharSequence getStore() {
        return "Google Play";
    }

    public Image getIcon() {
        return image(adUnitId, "logo");
    }

    public List<Image> getImages() {
        return Collections.singletonList(image(adUnitId, "image"));
    }
}
