package com.heyzap.sdk.ads;

/**
 * Stand-in for the Heyzap ad mediation SDK: the events of one native ad.
 */
public interface NativeListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdShown(NativeAd nativeAd);

    void onAdClicked(NativeAd nativeAd);

    void onError(HeyzapAds.NativeError nativeError);
}
