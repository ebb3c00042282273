/*
 * Fills every YiUSDKBase hook with a no-op or a fixed answer so the app can run when no SDK is
 * behind it. Lifecycle and ad hooks do nothing, and the boolean queries all return false.
 * getIapSDKName returns null. Only doPay and onDoInitQuery reach shared state: each calls the
 * inherited m_callback's onPayResult with code 1 and an empty string, and only when a callback has
 * been set.
 */
package com.rennonix.sdk.impl;

import android.content.Intent;

import com.rennonix.sdk.base.YiUSDKBase;

/**
 * Base implementation with no SDK behind it: every query reports unavailable or false and every
 * action does nothing, except payment and the init query.
 */
public class YiUSDKImpl_None extends YiUSDKBase {

	@Override
	public void onInit() {

	}

	@Override
	public void onInitAfterLaunch() {

	}

	/**
	 * Answers as doPay does, so the caller's request slot is released.
	 */
	@Override
	public void onDoInitQuery() {
		if(m_callback != null){
			m_callback.onPayResult(1, "");
		}
	}

	@Override
	public void onDoBeginFetchAds() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public boolean canShowExit() {
		return false;
	}

	@Override
	public boolean onShowExit() {
		return false;
	}

	@Override
	public void doPay(String customInfo) {
		// When no callback has been set, the pay request gets no answer at all.
		if(m_callback != null){
			m_callback.onPayResult(1, "");
		}
	}

	@Override
	public void doIapComment() {

	}

	@Override
	public String getIapSDKName() {
		// Callers receive null, not an empty name, so they must check the value before using it.
		return null;
	}

	@Override
	public boolean isMusicEnabled() {
		return false;
	}

	/**
	 * Returns false for every request code and result, so this class takes no activity result.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void doFetchVideoAd() {

	}

	@Override
	public boolean isVideoAdAvailable() {
		// Every availability query returns false, so callers never reach the show methods with a
		// ready ad.
		return false;
	}

	@Override
	public void doFetchInterstitialAd() {

	}

	@Override
	public boolean isInterstitialAdAvailable() {
		return false;
	}

	@Override
	public boolean isInstAdAvailable(int instId) {
		return false;
	}

	@Override
	public void showVideoAd() {

	}

	@Override
	public boolean isNativeAdLoadOk(int nativeId) {
		return false;
	}

	@Override
	public void showInterstitialAd() {

	}

	@Override
	public void showInstAd(int instId) {

	}

	/**
	 * Position and size are ignored; no view is created, shown or hidden.
	 */
	@Override
	public void showNativeAd(int nativeId, boolean isDisplay, int x,
			int y, int w, int h) {

	}

	@Override
	public void showSpreadScreenAd(int userId, int type) {

	}

	@Override
	public void closeSpreadScreenAd() {

	}

	@Override
	public boolean isBannerAdOk() {
		return false;
	}

	@Override
	public void showIconAd(int userId, boolean isDisplay) {

	}

	@Override
	public void showBannerAd(boolean isDisplay) {

	}

	@Override
	public void setBannerOpen(boolean isOpen) {

	}

	@Override
	public void setAdBtnRandom(boolean isRandom) {

	}

}
