package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here; no network): an app-install ad,
 * with texts made from the ad unit id, an icon and one image.
 */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence getHeadline() {
        return "App " + adUnitId;
    }

    public CharSequence getBody() {
        return withoutOptionalTexts ? null : "Install from " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Install";
    }

    public CharSequence getStore() {
        return withoutOptionalTexts ? null : "Google Play";
    }

    public Image getIcon() {
        return image("logo");
    }
}
