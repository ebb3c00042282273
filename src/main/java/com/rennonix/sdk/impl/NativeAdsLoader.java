/*
 * Abstract base for a network-specific native ad loader. Init records the activity, loader type
 * and position, which the cache manager uses to track the loader. Subclasses implement loading,
 * clicks, view registration and teardown. DownloadImageTask fetches an ad image off the main
 * thread and stores it in the YiUNativeAds. Once that ad reports ready, the task stamps the ad's
 * update time and calls the listener's onAdLoaded.
 */
package com.rennonix.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class NativeAdsLoader extends Handler {
	
	/**
	 * onError passes the loader itself, so the receiver can read its type and position.
	 */
	public static interface AdsLoadListener {
		void onAdLoaded(YiUNativeAds data);
		void onAdClicked(YiUNativeAds data);
		void onLoggingImpression(YiUNativeAds data);
		
		void onError(NativeAdsLoader adsLoader, String err);
	}
	
	protected Activity 		m_Activity = null;
	protected Context		m_Context = null;
	protected YiUNativeAds 	m_YiUNativeAd = null;
	protected AdsLoadListener m_adLoadLister = null;
	
	/**
	 * Type and position stay -1 until Init runs.
	 */
	private int m_Type = -1;
	private int m_Pos = -1;
	
	public void Init(Activity activity, int type, int pos) {
		m_Context = activity;
		m_Activity = activity;
		m_Type = type;
		m_Pos = pos;
	}
	
	public int GetType() {
		return m_Type;
	}
	
	public int GetPos() {
		return m_Pos;
	}
	
	public abstract void loadAds(int nPos);
	
	public abstract void doClick(View view);
	
	public abstract void onDestory();
	
	public abstract void registerView(View view, final int[] vcIds);
	
	/**
	 * Runs with one URL. A Drawable passed to the constructor skips the download.
	 */
	protected class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

		private YiUNativeAds	m_adsData = null;
		private int				m_imgIdx = 0;
		private NativeAdsLoader m_adsLoader = null;
		private Drawable        m_loadedOkImg = null;
		
		public DownloadImageTask(NativeAdsLoader adsLoader, YiUNativeAds data, int imgIdx, Drawable loadedImg) {
			m_adsData = data;
			m_imgIdx = imgIdx;
			m_adsLoader = adsLoader;
			m_loadedOkImg = loadedImg;
		}

		@Override
		protected Drawable doInBackground(String... urls) {
			// Only urls[0] is read.
			return m_loadedOkImg != null ? m_loadedOkImg : loadImageFromNetwork(urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				m_adsData.SetImg(m_imgIdx, result);
			}
			
			// The image slot is marked loaded even when the download returned null.
			m_adsData.SetImgLoadOk(m_imgIdx, true);
			
			// Each finished image re-checks readiness. The update time set here is what
			// NativeAdsCacheManager compares when deciding to refresh.
			if ( m_adsData.IsReady() ) {
				m_adsData.SetUpdateOkTime();
				
				if ( m_adsLoader != null && m_adsLoader.m_adLoadLister != null ) {
					m_adsLoader.m_adLoadLister.onAdLoaded(m_adsData);
				}
			}
		}
	}
	
	/**
	 * Tries the URL twice, the second time naming the stream image.png, and returns null if both
	 * attempts fail. Each attempt allows 2 s to connect and 5 s to read.
	 */
	private Drawable loadImageFromNetwork(String imageUrl){
		Drawable drawable = null;
		try { 
		    // 可以在这里通过文件名来判断，是否本地有此图片 
		    HttpURLConnection _con = (HttpURLConnection) new URL(imageUrl).openConnection();
		    _con.setConnectTimeout(2000);
		    _con.setReadTimeout(5000);
		    drawable = Drawable.createFromStream( _con.getInputStream(), "image.jpg");
		} catch (Exception e) { 
		   e.printStackTrace(); 
		   try { 
			    // 可以在这里通过文件名来判断，是否本地有此图片 
			    HttpURLConnection _con = (HttpURLConnection) new URL(imageUrl).openConnection();
			    _con.setConnectTimeout(2000);
			    _con.setReadTimeout(5000);
			    drawable = Drawable.createFromStream( _con.getInputStream(), "image.png");
		   } catch (Exception ee) { 
			   ee.printStackTrace(); 
		   }
		} 
		return drawable; 
	}

	/**
	 * Without a listener, DownloadImageTask still fills the ad but calls no onAdLoaded.
	 */
	public void setAdsLoadListener(AdsLoadListener listener) {
		m_adLoadLister = listener;
	}
}
