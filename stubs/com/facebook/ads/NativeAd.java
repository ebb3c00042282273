package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/**
 * Stand-in for Facebook Audience Network's native ad (an ad service, not rebuilt here; no
 * network): loadAd answers on the main looper with texts made from the placement id and no
 * images, or with "No fill" while noFill is set. A click on a registered view is an ad click.
 */
public class NativeAd implements Ad {
    /** While true, loads fail as the network does when it has no ad to give. */
    public static boolean noFill;

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private View registeredView;
    private List<View> clickables;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onError(this, new AdError("No fill"));
            } else {
                loaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
        clickables = clickableViews;
        View.OnClickListener click = v -> listener.onAdClicked(this);
        view.setOnClickListener(click);
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(click);
        }
        // The impression is logged at registration here; the real SDK logs it when the ad shows on
        // screen.
        listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            for (View clickable : clickables) {
                clickable.setOnClickListener(null);
            }
        }
        registeredView = null;
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "Sponsored by " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public String getAdSocialContext() {
        return loaded ? placementId : null;
    }

    /**
     * Always null here; the real SDK gives an Image for a loaded ad.
     */
    public Image getAdIcon() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    @Override
    public void destroy() {
        unregisterView();
        loaded = false;
    }
}
