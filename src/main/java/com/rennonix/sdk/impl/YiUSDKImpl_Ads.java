package com.rennonix.sdk.impl;

/**
 * The no-SDK implementation with the ad caches behind its native and interstitial ad calls; pay
 * and everything else keep the no-SDK answers.
 */
public class YiUSDKImpl_Ads extends YiUSDKImpl_None {

	@Override
	public void onInit() {
		NativeAdsCacheManager.Instance().Init(m_Activity, m_callback);
		InterstitialAdCacheManager.Instance().Init(m_Activity, m_callback);
	}

	@Override
	public boolean isNativeAdLoadOk(int nativeId) {
		return NativeAdsCacheManager.Instance().IsNativeAdsAvailable(nativeId);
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
