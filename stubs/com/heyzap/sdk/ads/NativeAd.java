package com.heyzap.sdk.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Heyzap ad mediation SDK's native ad (an ad service, not rebuilt here; no
 * network): load answers on the main looper with an ad it mediates from Facebook, the one
 * mediated network here, with texts and no image URLs. A click on the registered view, or
 * doClick, is an ad click.
 */
public class NativeAd {
    private static int served;

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private NativeListener listener;
    private int number;

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            number = ++served;
            listener.onAdLoaded(this);
        });
    }

    public void doImpression() {
        listener.onAdShown(this);
    }

    public void registerView(View view) {
        view.setOnClickListener(this::doClick);
    }

    public void doClick(View view) {
        listener.onAdClicked(this);
    }

    public String getTitle() {
        return "Heyzap ad " + number;
    }

    public String getBody() {
        return "Mediated ad number " + number;
    }

    public String getCallToAction() {
        return "Play";
    }

    public String getSocialContext() {
        return "";
    }

    public String getNetwork() {
        return "facebook";
    }

    public Image getIcon() {
        return null;
    }

    public Image getAdChoicesImage() {
        return new Image("");
    }

    public Image getCoverImage() {
        return null;
    }
}
