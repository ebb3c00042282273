/*
 * Keeps one Facebook Audience Network InterstitialAd per named ad slot, loads the slots one at a
 * time on a timer and shows them on request. Init schedules a TimerTask that posts an empty
 * Message to this Handler. handleMessage walks the slots in order and starts a load for the first
 * slot with no cached ad. The listener removes ads from the cache when they are displayed or fail,
 * so that slot is refilled, and reports state through IYiUSDKCallback. The cache map is static, so
 * its contents outlive Destory and are seen by the next Instance().
 */
package com.rennonix.sdk.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.rennonix.sdk.base.IYiUSDKCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdCacheManager extends Handler {
	
	private static InterstitialAdCacheManager _instance = null;
	
	/**
	 * The Handler is built on the Looper of the thread that first calls this, which must have one.
	 * handleMessage and every ad load then run on that thread.
	 */
	public static InterstitialAdCacheManager Instance() {
        if (_instance == null) {
        	_instance = new InterstitialAdCacheManager();
        }
        return _instance;
    }
	
	/**
	 * Keyed by slot name from m_adPosName. Holds the ad that is loading or ready for each slot; a
	 * missing key means the slot is empty.
	 */
	private static Map<String, InterstitialAd>	m_InterstitialAdsCache = new HashMap<String, InterstitialAd>();	
	private Timer     			m_CheckTimer = new Timer();
	private TimerTask 			m_TimerTask = null;
	private Activity			m_Activity = null;
	private IYiUSDKCallback		m_SdkCallback = null;
	
	/**
	 * Parallel to m_adPosName: index i gives both the placement ID for InterstitialAd and the
	 * cache key. The same index is the value reported through onInstAdStateChanged.
	 */
	private String[] m_facebookAdUnitID = new String[] {
			"FACEBOOK_PLACEMENT_ID_OPENGAME", 		// 弹出广告
			"FACEBOOK_PLACEMENT_ID_GIFT", 		// 礼盒广告
			"FACEBOOK_PLACEMENT_ID_LEVEL_FINISH", 			// 通关广告
			"FACEBOOK_PLACEMENT_ID_AWAKE",		// onResume广告
	};

	private String[] m_adPosName = new String[] { 
			"opengame_ad", 																	// 弹出广告
			"gift_ad",																		// 礼盒广告
			"level_finish",																	// 通关广告
			"awake_ad",       															// onResume广告
	};
	
	/**
	 * True from the start of a load until onAdLoaded or onError. While it is set, handleMessage
	 * starts no other load.
	 */
	private boolean m_isAdsLoading = false;
	/**
	 * Once this reaches 4, handleMessage loads nothing more until Init sets it back to 0.
	 */
	private int     m_errorCount = 0;					// 加载facebook广告错误次数
	
	/**
	 * A tick that arrives less than 5000 ms after this time does nothing, so queued messages
	 * cannot start loads back to back.
	 */
	private long    m_lastLoadTime = 0;
	
	/**
	 * Stops the timer; the next Instance() is a new cache with a timer of its own.
	 */
	public void Destory() {
		if ( m_CheckTimer != null ) {
			m_CheckTimer.cancel();
		}
		// The timer is gone after this, so Init belongs on a fresh Instance(), not on this object.
		m_CheckTimer = null;
		_instance = null;
	}
	
	/**
	 * Does nothing; loading starts from Init.
	 */
	public void Start() {
	}
	
	/**
	 * Stores the Activity used to create ads and the callback, then starts polling. The timer
	 * thread only posts a Message; all ad work happens in handleMessage on the Handler's thread.
	 */
	public void Init(Activity activity, IYiUSDKCallback sdkcallback) {
		
		m_Activity = activity;
		m_SdkCallback = sdkcallback;
		
		m_TimerTask = new TimerTask() {
    		@Override
    		public void run() {
    			Message message = new Message();
    			sendMessage(message);
    		}
    	};
		
		// 每5秒 加载一次
		m_errorCount = 0;
		// First tick after 200 ms, then one every 5000 ms with fixed delay.
		m_CheckTimer.schedule(m_TimerTask, 200, 5000);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		long nowTime = System.currentTimeMillis();
		
		//针对原生代码 失败比较多的情况 做特殊处理
		if ( nowTime - m_lastLoadTime >= 5000 && m_errorCount < 4 ) {
			m_lastLoadTime = nowTime;
			
			// 加载 合适的广告位 的广告
			for ( int i = 0;i < m_adPosName.length; ++ i ) {
				if ( m_isAdsLoading == false ) {		// 只加载一路广告
					
					String posAdUnitID = m_facebookAdUnitID[i];
					String posName = m_adPosName[i];
					if ( posAdUnitID == null || posName == null ) {
						continue;
					}
					
					InterstitialAd interstitialads = GetNativeAdsCacheData(posName);
					if ( interstitialads == null ) {	// 尚未加载
						doLoadOneAds(i);
					}
				}
			}
		}
	}
	
	/**
	 * Creates, caches and starts loading the ad for one slot index, unless that slot already holds
	 * an ad.
	 */
	private void doLoadOneAds(final int posId) {
		if ( posId < 0 || posId > 4 )
			return;
		
		String posAdUnitID = m_facebookAdUnitID[posId];
		final String posName = m_adPosName[posId];
		
		if ( posAdUnitID == null || posName == null ) {
			return;
		}
		
		InterstitialAd facebookInterstitialAd = GetNativeAdsCacheData(posName);
		
		if ( facebookInterstitialAd == null ) {
			// Uses the Activity stored by Init, so Init has to run before any load.
			facebookInterstitialAd = new InterstitialAd(m_Activity, posAdUnitID);
		
			// Set a listener to get notified on changes or when the user interact
			// with the ad.
			facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
	            @Override
	            public void onInterstitialDisplayed(Ad ad) {    		
	            	// 系统显示广告成功，则删除缓冲广告
	            	m_InterstitialAdsCache.remove(posName);
	            	// The shown ad is already out of the cache at this point, so the next tick
	            	// loads a new one for this slot.
	            	m_SdkCallback.onInstAdStateChanged(posId);
	            }
	
	            @Override
	            public void onInterstitialDismissed(Ad ad) {
		            if ( m_SdkCallback != null ) {
		            	m_SdkCallback.onInstAdClosed();
		            }
		            // Releases the SDK ad after it closes. It left the cache when it was
		            // displayed.
		            ad.destroy();
	            }
	
	            @Override
	            public void onError(Ad ad, AdError adError) {
	            	// The failed ad leaves the cache, so a later tick loads this slot again.
	            	m_InterstitialAdsCache.remove(posName);
	            	// Clearing the flag lets the next tick start another load. The count rising
	            	// here is what eventually stops handleMessage.
	            	m_isAdsLoading = false;
	            	m_errorCount = m_errorCount + 1;
	            }
	
	            @Override
	            public void onAdLoaded(Ad ad) {
	            	// The ad stays cached and is now loaded, so isInterstitialAdOk is true for
	            	// this slot and handleMessage skips it.
	            	m_SdkCallback.onInstAdStateChanged(posId);
	            	m_isAdsLoading = false;
	            }
	
	            @Override
	            public void onAdClicked(Ad ad) {
	            	if ( m_SdkCallback != null ) {
		            	m_SdkCallback.onAdsClicked();
		            }
	            }
	
				@Override
				public void onLoggingImpression(Ad arg0) {
				}
	        });
			
			// Cached before loadAd, so the slot counts as taken while the request is in flight and
			// is not started twice.
			m_InterstitialAdsCache.put(posName, facebookInterstitialAd);
			
			try {
				facebookInterstitialAd.loadAd();
			} catch (Exception e) {
			}
			m_isAdsLoading = true;
		}
	}
	
	// 获取其中的数据
	public InterstitialAd GetNativeAdsCacheData(String name) {
		// Returns null when the name has no entry.
		InterstitialAd adsfacebook = null;
		if ( m_InterstitialAdsCache.containsKey(name) ) {
			adsfacebook = m_InterstitialAdsCache.get(name);
		}
		
		return adsfacebook;
	}
	
	public InterstitialAd GetNativeAdsCacheDataByPos(int pos) {
		
		InterstitialAd adsfacebook = null;
		// pos indexes m_adPosName directly; it must be 0 to 3 or this throws
		// ArrayIndexOutOfBoundsException.
		String name = m_adPosName[pos];
		
		if ( name != null ) {
			adsfacebook = GetNativeAdsCacheData(name);
		}
		
		return adsfacebook;
	}
	
	/**
	 * True only when the slot holds an ad and the SDK reports it loaded; an ad that is still
	 * loading gives false.
	 */
	public boolean isInterstitialAdOk(final String name) {
		InterstitialAd interstitialAd = GetNativeAdsCacheData(name);
		if ( interstitialAd != null ) {
			return interstitialAd.isAdLoaded();
		}

		return false;
	}
	
	/**
	 * Same test as isInterstitialAdOk, with the slot given by an index from 0 to 3.
	 */
	public boolean isInterstitialAdOkByPos(int pos) {
		
		boolean bOk = false;
		String name = m_adPosName[pos];
		
		if ( name != null ) {
			InterstitialAd interstitialAd = GetNativeAdsCacheData(name);
			if ( interstitialAd != null ) {
				bOk = interstitialAd.isAdLoaded();
			}
		}
		
		return bOk;
	}
	
	/**
	 * Does nothing if the slot is empty or its ad has not finished loading. After a successful
	 * show, onInterstitialDisplayed removes the ad from the cache.
	 */
	public void showInterstitialAd(int pos) {
		
		InterstitialAd interstitialAd = GetNativeAdsCacheDataByPos(pos);
		if ( interstitialAd != null ) {
			if ( interstitialAd.isAdLoaded() ) {
				interstitialAd.show();
			}
		}
	}
	 
}
