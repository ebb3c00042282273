package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here; no network): a native ad; its
 * images come as drawables, each a plain colour.
 */
public abstract class NativeAd {
    /** While true, ads come without their optional texts (body, advertiser, store), as many do. */
    public static boolean withoutOptionalTexts;

    public static class Image {
        private final Uri uri;
        private final Drawable drawable;

        Image(String adUnitId, String name, int color) {
            // This uri loads nothing; the real image's uri points at its source.
            uri = Uri.fromParts("admob", adUnitId, name);
            drawable = new ColorDrawable(color);
        }

        public Uri getUri() {
            return uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    protected final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The ad's logo (blue) or image (yellow). */
    Image image(String name) {
        return new Image(adUnitId, name, "logo".equals(name) ? Color.rgb(66, 133, 244) : Color.rgb(251, 188, 5));
    }

    public List<Image> getImages() {
        return Collections.singletonList(image("image"));
    }
}
