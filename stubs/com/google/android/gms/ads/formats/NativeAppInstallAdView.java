package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here; no network): the view of an app-install
 * ad, with its image and icon.
 */
public class NativeAppInstallAdView extends NativeAdView {
    private View imageView;
    private View iconView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }
}
