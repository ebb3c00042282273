/*
 * Abstract base for one SDK implementation. defualtInit stores the context, the ad host views, the
 * app id and key, the callback and the message handler in protected fields. Subclasses implement
 * the abstract lifecycle, payment and ad methods against that state. Until defualtInit runs, the
 * views, context, callback and handler are null and the id and key are "0".
 */
package com.rennonix.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class YiUSDKBase {
	
	/**
	 * Holds the same object as m_Activity once defualtInit has run.
	 */
	protected Context			m_Context = null;
	protected Activity			m_Activity = null;
	
	protected View				m_NativeAdsView = null;  			// 主界面小屏广告
	protected View 				m_SpreadAdsView = null;  			// 主界面开屏广告
	protected View 				m_IconAdsView = null; 				// 主界面Icon
	protected View 				m_AdmobNativeAdsView = null; 		// admob 小屏广告
	protected View 				m_BannerAdsView = null;				// admob banner
	
	protected IYiUSDKCallback	m_callback = null;
	protected YiUSDKMsgHandler 	m_bdSDKMsgHandler = null;
	/**
	 * Keeps "0" only until defualtInit replaces it; a null argument is stored as null.
	 */
	protected String			m_appId = "0";
	protected String			m_appKey = "0";
	
	/**
	 * Copies each argument into its field with no checks. Note that induadview goes into
	 * m_IconAdsView.
	 */
	public void defualtInit(Context cxt, View nacview,
			View spreadadsview, View admobview, View induadview, View bannerview,
			String appid,String appkey,
			IYiUSDKCallback callback, YiUSDKMsgHandler handler)
	{
		m_Context = cxt;
		// This cast throws ClassCastException if cxt is a Context that is not an Activity, so
		// callers must pass the Activity itself.
		m_Activity = (Activity)cxt;
		m_NativeAdsView = nacview;  					// 主界面小屏广告
		m_SpreadAdsView = spreadadsview;  				// 主界面开屏广告
		
		m_AdmobNativeAdsView = admobview; 				// admob 小屏广告
		m_IconAdsView = induadview; 
		m_BannerAdsView = bannerview;					// admob banner
		
		// Callback and handler are stored as given; a subclass that calls them must allow for null
		// if null was passed.
		m_callback = callback;
		m_bdSDKMsgHandler = handler;
		
		m_appId = appid;
		m_appKey = appkey;
	}
	
	// 获得SDK名称
	abstract public String getIapSDKName();
	
	abstract public void onInit();			// 开始调用sdk的初始化
	
	abstract public void onDoInitQuery();	// (android)询问商品信息等等操作，等待服务器连接成功
	
	abstract public void onInitAfterLaunch(); // 针对 YiUSDKBase，  加载声音等
	
	abstract public void onDoBeginFetchAds(); // 开始拉取广告信息

	abstract public boolean isMusicEnabled(); // 是否可以使用声音

	abstract public boolean canShowExit();	// 是否可以显示退出按钮

	abstract public void doPay(String itemId);	//购买商品

	abstract public boolean onShowExit();		//显示退出界面，如果返回 false ， 则显示系统的退出框

	abstract public void onResume();
	
	abstract public void onPause();

	abstract public void onRestart();
	
	abstract public void onStop();

	abstract public boolean onBackPressed();							// Android back键按了才调用

	abstract public void onDestroy();

	abstract public boolean onActivityResult(int requestCode,int resultCode,Intent data);

	abstract public void doIapComment();				

	// 原生广告
	abstract public boolean isNativeAdLoadOk(int nAdsPos);
	abstract public void showNativeAd(int nAdsPos, boolean bShow, int x, int y, int w, int h);
	abstract public void doFetchVideoAd();			// 拉取视频广告
	abstract public void doFetchInterstitialAd();	// 拉取插屏广告
	
	// 开屏广告
	abstract public void showSpreadScreenAd(int bgImg, int closeImg);
	abstract public void closeSpreadScreenAd();
	
	abstract public void showVideoAd();				// 显示视频广告	
	abstract public boolean isVideoAdAvailable();	// 视频广告是否就绪
	
	abstract public void showInterstitialAd();		// 显示插屏广告	
	abstract public boolean isInterstitialAdAvailable();// 插屏广告是否就绪

	abstract public void showBannerAd(boolean bShow);
	abstract public boolean isBannerAdOk();
	abstract public void setBannerOpen(boolean bOpen);
	abstract public void setAdBtnRandom(boolean bEnable);
	
	abstract public void showIconAd(int nAdsPos, boolean bShow);
	
	// 插屏广告
	abstract public void showInstAd(int nAdsPos);
	abstract public boolean isInstAdAvailable(int nAdsPos);	// 广告是否就绪
}
