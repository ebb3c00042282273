package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network: the events of one ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
