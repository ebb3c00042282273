package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: the events of an interstitial ad.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
