/*
 * Sends the native and interstitial ad calls of the no-SDK implementation to two cache singletons,
 * which onInit sets up with the activity and shared callback and onDestroy tears down. A native ad
 * is drawn into one view that is inflated into the native ad container on the first successful
 * show and then reused. Each later show refills it, places it and registers it with the ad. A hide
 * only marks it gone.
 */
package com.rennonix.sdk.impl;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennonix.game.funnyblast.R;
import com.rennonix.sdk.base.YiUSDKHelper;

/**
 * The no-SDK implementation with the ad caches behind its native and interstitial ad calls; pay
 * and everything else keep the no-SDK answers.
 */
public class YiUSDKImpl_Ads extends YiUSDKImpl_None {

	/**
	 * The loaders' view indexes: 0 headline, 1 social, 2 body, 3 choices, 4 call to action,
	 * 5 cover image, 6 icon.
	 */
	private static final int[] NATIVE_AD_VIEW_IDS = {
			R.id.native_ad_title, R.id.native_ad_social, R.id.native_ad_body, R.id.native_ad_choices,
			R.id.native_ad_call_to_action, R.id.native_ad_cover, R.id.native_ad_icon,
	};

	/**
	 * Null until a show finds a cached ad, so a hide before then does nothing. After that it holds
	 * the one inflated ad view for every position.
	 */
	private View m_nativeAdView = null;

	@Override
	public void onInit() {
		// Both caches receive the activity and the same callback here. isNativeAdLoadOk,
		// showNativeAd, isInstAdAvailable and showInstAd all query these same singletons.
		NativeAdsCacheManager.Instance().Init(m_Activity, m_callback);
		InterstitialAdCacheManager.Instance().Init(m_Activity, m_callback);
	}

	@Override
	public boolean isNativeAdLoadOk(int nativeId) {
		return NativeAdsCacheManager.Instance().IsNativeAdsAvailable(nativeId);
	}

	/**
	 * Shows the cached ad of the position in the native ad view at x, y with size w by h, or
	 * hides it.
	 */
	@Override
	public void showNativeAd(int nativeId, boolean isDisplay, int x, int y, int w, int h) {
		if (!isDisplay) {
			if (m_nativeAdView != null) {
				m_nativeAdView.setVisibility(View.GONE);
			}
			return;
		}
		// With no cached ad for the position, the method returns before touching the view, so an
		// ad already on screen stays as it was.
		YiUNativeAds ad = NativeAdsCacheManager.Instance().GetNativeAdsCacheData(nativeId);
		if (ad == null) {
			return;
		}
		if (m_nativeAdView == null) {
			ViewGroup parent = (ViewGroup) m_NativeAdsView;
			// attachToRoot is false, so the view is added exactly once by the next line. The cast
			// requires the native ad container to be a ViewGroup.
			m_nativeAdView = LayoutInflater.from(m_Activity).inflate(R.layout.native_ad, parent, false);
			parent.addView(m_nativeAdView);
		}
		setNativeAdText(R.id.native_ad_title, ad.GetTitle());
		setNativeAdText(R.id.native_ad_social, ad.GetSocial());
		setNativeAdText(R.id.native_ad_body, ad.GetBody());
		setNativeAdText(R.id.native_ad_call_to_action, ad.GetCallToAction());
		// Image index 0 is the icon, 1 is the choices mark and 2 is the cover.
		setNativeAdImage(R.id.native_ad_icon, ad.GetImgsByIdx(0));
		setNativeAdImage(R.id.native_ad_choices, ad.GetImgsByIdx(1));
		setNativeAdImage(R.id.native_ad_cover, ad.GetImgsByIdx(2));

		// The margins place the view at x, y inside its frame parent, with a size of w by h
		// pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		m_nativeAdView.setLayoutParams(params);
		View callToAction = m_nativeAdView.findViewById(R.id.native_ad_call_to_action);
		// Only the call-to-action button is scaled, with a factor chosen per position. For
		// example, 1.2 draws it 20 percent larger without changing the layout around it.
		float scale = YiUSDKHelper.GetAdsControlBtnScale(nativeId);
		callToAction.setScaleX(scale);
		callToAction.setScaleY(scale);

		// The ad is registered after its content and position are set and before the view becomes
		// visible.
		ad.registerView(m_nativeAdView, NATIVE_AD_VIEW_IDS);
		m_nativeAdView.setVisibility(View.VISIBLE);
	}

	private void setNativeAdText(int id, String text) {
		((TextView) m_nativeAdView.findViewById(id)).setText(text);
	}

	private void setNativeAdImage(int id, Drawable image) {
		((ImageView) m_nativeAdView.findViewById(id)).setImageDrawable(image);
	}

	@Override
	public boolean isInstAdAvailable(int instId) {
		return InterstitialAdCacheManager.Instance().isInterstitialAdOkByPos(instId);
	}

	@Override
	public void showInstAd(int instId) {
		InterstitialAdCacheManager.Instance().showInterstitialAd(instId);
	}

	@Override
	public void onDestroy() {
		NativeAdsCacheManager.Instance().Destory();
		InterstitialAdCacheManager.Instance().Destory();
	}
}
