package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Facebook Audience Network's interstitial (an ad service, not rebuilt here; no
 * network): loadAd answers loaded on the main looper (or "No fill" for the next noFillLoads
 * loads), show() reports it displayed, and dismiss() stands for the user closing it.
 */
public class InterstitialAd implements Ad {
    /** How many of the next loads fail as the network does when it has no ad to give. */
    public static int noFillLoads;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = noFillLoads > 0;
        if (fail) {
            noFillLoads--;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onError(this, new AdError("No fill"));
                return;
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        System.out.println("[facebook] interstitial " + placementId + " shown");
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        return true;
    }

    /** The user closes the shown interstitial. */
    public void dismiss() {
        listener.onInterstitialDismissed(this);
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
