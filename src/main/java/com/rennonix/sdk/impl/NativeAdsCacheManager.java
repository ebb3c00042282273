/*
 * Keeps one loaded YiUNativeAds per ad position for positions 0 and 1, choosing an ad network for
 * each load by weighted random draw. Init schedules a TimerTask that posts to this Handler.
 * handleMessage finds a position whose cache is empty, flagged for refresh or too old, and starts
 * at most one NativeAdsLoader at a time. Loaders report back through AdsLoadListener: onAdLoaded
 * replaces the cached entry and notifies YiUSDKHelper, and onError counts failures in
 * m_ErrorTimes. GetOptimizedAdsLoaderType reads those counts to drop a network at a position after
 * two failures.
 */
package com.rennonix.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rennonix.sdk.base.IYiUSDKCallback;
import com.rennonix.sdk.base.YiUSDKHelper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NativeAdsCacheManager extends Handler implements NativeAdsLoader.AdsLoadListener {

	private static NativeAdsCacheManager _instance = null;
	
	/**
	 * The Handler binds to the Looper of the thread that first calls this, and handleMessage runs
	 * there.
	 */
	public static NativeAdsCacheManager Instance() {
        if (_instance == null) {
        	_instance = new NativeAdsCacheManager();
        }
        return _instance;
    }
	
	/**
	 * Does nothing; polling starts from Init.
	 */
	public void Start() {
	}
	
	private Context					m_Context = null;
	private Activity				m_Activity = null;
	private IYiUSDKCallback			m_SdkCallback = null;
	private Timer     				m_CheckTimer = new Timer();
	private TimerTask m_TimerTask;
	
	/**
	 * Failure counts, indexed by position and then loader type minus 1, for 8 positions and 3
	 * types. A count of 2 or more removes that type at that position. Nothing shown resets these
	 * counts.
	 */
	private int[][]					m_ErrorTimes = {{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
	
	private Random           		m_random = new Random();
	
	/**
	 * At most one entry per position, because onAdLoaded removes the old entry before adding the
	 * new one.
	 */
	private Vector<YiUNativeAds>   		m_NativeAdsCaches = new Vector<YiUNativeAds>();
	/**
	 * Loaders whose request is in flight. handleMessage starts a new loader only while this list
	 * is empty.
	 */
	private Vector<NativeAdsLoader>		m_NativeAdsLoader = new Vector<NativeAdsLoader>();
	
	public void Init(Activity activity, IYiUSDKCallback sdkcallback) {
		
		m_random.setSeed(System.currentTimeMillis());
		
		m_Activity = activity;
		m_Context = activity;
		m_SdkCallback = sdkcallback;
		
		m_TimerTask = new TimerTask() {
    		@Override
    		public void run() {
    			Message message = new Message();
    			sendMessage(message);
    		}
    	};
		
		// 15秒后开始，每4秒 检查一次
		m_CheckTimer.schedule(m_TimerTask, 15*1000, 4000);
	}
	
	public void Destory() {
		if ( m_CheckTimer != null ) {
			m_CheckTimer.cancel();
		}
		m_CheckTimer = null;
		_instance = null;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		// Only positions 0 and 1 are polled, though m_ErrorTimes has rows for 8.
		for ( int ixx = 0;ixx < 2; ++ ixx ) {
			boolean bNeedLoad = false;
			
			YiUNativeAds nativeAds = GetNativeAdsCacheData(ixx);
			if (nativeAds != null) {
				long nowTime = System.currentTimeMillis();
				// Reload once the ad asks for a refresh and is more than 8 s old. Otherwise reload
				// only after 2,000,000 ms, about 33 minutes.
				if ( nativeAds.NeedRefreshed() && nowTime - nativeAds.GetUpdateOkTime() > 8000 ) {
					bNeedLoad = true;
				}
				else if ( nowTime - nativeAds.GetUpdateOkTime() > 2000*1000 ) {
					bNeedLoad = true;
				}
			} else {
				bNeedLoad = true;
			}
			
			if ( bNeedLoad ) {
				
				int loaderSize = m_NativeAdsLoader.size();
				// Only one loader runs at a time across all positions; while one is in flight, no
				// position loads this tick.
				if ( loaderSize == 0 ) {
					
					NativeAdsLoader runningLoader = GetAdsLoaderByAdsPos(ixx);
					
					if ( runningLoader == null ) {
						// Type 0 means no network is left. CreateAdsLoaderByType then returns null
						// and nothing loads.
						int nLoaderType = GetOptimizedAdsLoaderType(ixx);
						NativeAdsLoader loader = CreateAdsLoaderByType(nLoaderType, ixx);
						if ( loader != null ) {
							loader.setAdsLoadListener(this);
							if ( loader != null && m_Activity != null ) {
								try {
									// The loader is tracked only if loadAds returns without
									// throwing. A throw is counted as a failure below instead.
									loader.loadAds(ixx);
									m_NativeAdsLoader.add(loader);
								} catch (Exception e) {
									e.printStackTrace();
									
									//如果连续失败2次，则认为广告渠道该位置受限，不再使用
									int typeidx = nLoaderType - 1;
									if ( typeidx >= 0 && typeidx <= 2 ) {
										m_ErrorTimes[ixx][typeidx] += 1;
									}
								}
								// Stops after one attempt, so position 1 is reached only on ticks
								// where position 0 started nothing.
								return;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Picks loader type 1 to 3 by weighted random draw over the first three rate entries for the
	 * position, skipping types that failed twice, and returns 0 when none remain. Example with the
	 * default weights 1000, 9000, 0 and no failures: the total is 10000, a draw of 0 to 999 gives
	 * type 1 and 1000 to 9999 gives type 2. If type 2 has failed twice, the total is 1000 and type
	 * 1 is always chosen.
	 */
	public int GetOptimizedAdsLoaderType(int nAdsPos) {
		
		Vector<Vector<Integer>> adsRate = YiUSDKHelper.getAdsRateData();
		Vector<Integer> curAdsRate = null;
		
		// Only position 0 has built-in weights. Other positions get 0 when YiUSDKHelper has no
		// rate data.
		if ( nAdsPos == 0 ) {
			if ( adsRate != null ) {
				curAdsRate = adsRate.elementAt(nAdsPos);
			} else {
				curAdsRate = new Vector<Integer>();
				curAdsRate.add(1000);
				curAdsRate.add(9000);
				curAdsRate.add(0);
				curAdsRate.add(100);
			}
		}else{
			if ( adsRate != null ) {
				curAdsRate = adsRate.elementAt(nAdsPos);
			} else {
				return 0;
			}
		}
		
		int nLoadType = 0;
		
		if ( curAdsRate != null ) {
			
			int nSegValue = 0;
			for ( int i = 0 ;i < 3;++ i ) {
				// 2次请求失败，则认为该广告渠道不可用
				if ( m_ErrorTimes[nAdsPos][i] < 2 ) {
					nSegValue += curAdsRate.elementAt(i);
				}
			}
			
			// nextInt needs a positive bound, so a zero total skips the draw and the method
			// returns 0.
			if ( nSegValue != 0 ) {
				Random ran = new Random();
	
				int nRandomVal = ran.nextInt(nSegValue);
				for ( int j = 0 ;j < 3; ++j ) {
					
					if ( m_ErrorTimes[nAdsPos][j] < 2 ) {
						
						// The draw is reduced by each passed weight, so it lands in the segment of
						// the type it falls in; a type with weight 0 never matches.
						if ( nRandomVal < curAdsRate.elementAt(j) ) {
							nLoadType = j + 1;
							break;
						}
						
						nRandomVal -= curAdsRate.elementAt(j);
					}
				}
			}
			
		}
		
		return nLoadType;
	}
	
	/**
	 * True whenever an entry is cached, even one flagged for refresh.
	 */
	public boolean IsNativeAdsAvailable(int pos) {
		YiUNativeAds nativeAds = GetNativeAdsCacheData(pos);
		return nativeAds != null;
	}
	
	/**
	 * Type 1 is Heyzap, 2 is Facebook and 3 is AdMob; any other type returns null.
	 */
	public NativeAdsLoader CreateAdsLoaderByType(int type, int pos) {
		
		NativeAdsLoader adsLoader = null;
		switch (type) {
		case 1:
			adsLoader = new NativeAdsLoaderHeyzap();
			break;
		case 2:
			adsLoader = new NativeAdsLoaderFacebook();
			break;
		case 3:
			adsLoader = new NativeAdsLoaderAdmob();
			break;
		}
		
		if ( adsLoader != null ) {
			// Each loader records its type and position. The manager uses them to find the loader
			// and to charge its errors.
			adsLoader.Init(m_Activity, type, pos);
		}
		
		return adsLoader;
	}
	
	/**
	 * Returns the first in-flight loader of the given type, or null.
	 */
	public NativeAdsLoader GetAdsLoaderByType(int type) {
		
		NativeAdsLoader adsloader = null;
		if ( m_NativeAdsLoader != null ) {
			for ( int i = 0 ;i < m_NativeAdsLoader.size();++ i ) {
				adsloader = m_NativeAdsLoader.elementAt(i);
				if ( adsloader != null && adsloader.GetType() == type ) {
					return adsloader;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first in-flight loader for the given position, or null.
	 */
	public NativeAdsLoader GetAdsLoaderByAdsPos(int pos) {
		
		NativeAdsLoader adsloader = null;
		if ( m_NativeAdsLoader != null ) {
			for ( int i = 0 ;i < m_NativeAdsLoader.size();++ i ) {
				adsloader = m_NativeAdsLoader.elementAt(i);
				if ( adsloader != null && adsloader.GetPos() == pos ) {
					return adsloader;
				}
			}
		}
		
		return null;
	}
	
	// 获取其中的数据
	public YiUNativeAds GetNativeAdsCacheData(int pos) {
		YiUNativeAds adsfacebook = null;
		if ( m_NativeAdsCaches != null ) {
			for ( int i = 0 ;i < m_NativeAdsCaches.size();++ i ) {
				adsfacebook = m_NativeAdsCaches.elementAt(i);
				if ( adsfacebook != null && adsfacebook.GetPos() == pos ) {
					return adsfacebook;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void onAdLoaded(YiUNativeAds data) {
		
		NativeAdsLoader adsLoader = null;
		if ( data != null ) {
			adsLoader = data.GetAdsLoader();
			if ( adsLoader != null ) {
				m_NativeAdsLoader.remove(adsLoader);
			}
		}
		
		YiUNativeAds WillRemove = GetNativeAdsCacheData(data.GetPos());
		if ( WillRemove == null ) {
			m_NativeAdsCaches.add(data);
		} else {
			m_NativeAdsCaches.remove(WillRemove);
			
			m_NativeAdsCaches.add(data);
		}
		
		YiUSDKHelper.OnNativeAdsChanged(data.GetPos());
	}

	@Override
	public void onAdClicked(YiUNativeAds data) {
		// Forwards clicks only; impressions are ignored.
		if ( data != null && m_SdkCallback != null ) {
			m_SdkCallback.onAdsClicked();
		}
	}

	@Override
	public void onLoggingImpression(YiUNativeAds data) {
	}

	@Override
	public void onError(NativeAdsLoader adsLoader, String err) {
		if ( adsLoader != null ) {
			m_NativeAdsLoader.remove(adsLoader);
			
			//如果连续失败2次，则认为广告渠道该位置受限，不再使用
			int typeidx = adsLoader.GetType() - 1;
			int pos = adsLoader.GetPos();
			
			// These bounds match the size of m_ErrorTimes: 8 positions and 3 types.
			if ( pos >= 0 && pos <= 7 && typeidx >= 0 && typeidx <= 2 ) {
				m_ErrorTimes[pos][typeidx] += 1;
			}
		}
	}
}
