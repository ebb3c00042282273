package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here; no network): a content ad, with
 * texts made from the ad unit id, a logo and one image.
 */
public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence getHeadline() {
        return "Ad " + adUnitId;
    }

    public CharSequence getBody() {
        return withoutOptionalTexts ? null : "Content from " + adUnitId;
    }

    public CharSequence getCallToAction() {
        // Fixed here; a real ad supplies its own.
        return "Open";
    }

    public CharSequence getAdvertiser() {
        return withoutOptionalTexts ? null : "admob";
    }

    public Image getLogo() {
        return image("logo");
    }
}
