/*
 * Holds one native ad's text fields, up to three image slots and the loader that serves it, filled
 * through setters and read back through getters. Each image slot starts out done and becomes
 * pending once SetLoadImgName names an image for it; SetImgLoadOk marks it done again. IsReady
 * reports true only when all three slots are done. registerView and doClick pass through to the
 * attached NativeAdsLoader and do nothing while none is set.
 */
package com.rennonix.sdk.impl;

import android.graphics.drawable.Drawable;
import android.view.View;

public class YiUNativeAds {
	private NativeAdsLoader m_adsLoader = null;
	private int m_adsType = -1;
	private int m_adsPos = -1;
	private String m_title = "";
	private String m_social = "";
	private String m_body = "";
	private String m_network = "";
	private String m_callToAction = "";
	/**
	 * Parallel arrays that share the index 0..2 for a slot's name, drawable and done flag; any
	 * other index throws ArrayIndexOutOfBoundsException.
	 */
	private String[] m_imgNames = new String[3];
	private boolean m_needRefreshed = false;
	private Drawable[] m_imgs = new Drawable[3];
	private boolean[] m_imgOk = new boolean[3];
	private long m_lastUpdateOkTime = 0;
	
	public YiUNativeAds(){
		m_imgNames[0] = "";
		m_imgNames[1] = "";
		m_imgNames[2] = "";
		
		m_imgs[0] = null;
		m_imgs[1] = null;
		m_imgs[2] = null;
		
		// Slots start as done, so an ad that never asks for an image still counts as ready.
		m_imgOk[0] = true;
		m_imgOk[1] = true;
		m_imgOk[2] = true;
	}
	
	public void SetType(int type){
		this.m_adsType = type;
	}
	public void SetPos(int pos){
		this.m_adsPos = pos;
	}
	public void SetTitle(String title){
		this.m_title = title;
	}
	public void SetSocial(String social){
		this.m_social = social;
	}
	public void SetBody(String body){
		this.m_body = body;
	}
	public void SetNetwork(String net){
		this.m_network = net;
	}
	public void SetCallToAction(String cta){
		this.m_callToAction = cta;
	}
	/**
	 * Marks the slot pending: after SetLoadImgName(1, name), IsReady stays false until
	 * SetImgLoadOk(1, true) is called.
	 */
	public void SetLoadImgName(int idx ,String loadName){
		this.m_imgNames[idx] = loadName;
		this.m_imgOk[idx] = false;
	}
	/**
	 * Storing a drawable leaves the done flag unchanged, so the caller must still call
	 * SetImgLoadOk.
	 */
	public void SetImg(int idx, Drawable img){
		this.m_imgs[idx] = img;
	}
	public void SetImgLoadOk(int idx, boolean isOk){
		this.m_imgOk[idx] = isOk;
	}
	public void SetAdsLoader(NativeAdsLoader loader){
		this.m_adsLoader = loader;
	}
	/**
	 * Wall-clock milliseconds; the value stays 0 until this is first called.
	 */
	public void SetUpdateOkTime(){
		this.m_lastUpdateOkTime = System.currentTimeMillis();
	}
	public void SetNeedRefreshed(boolean b){
		this.m_needRefreshed = b;
	}
	
	public int GetType(){
		return this.m_adsType;
	}
	public int GetPos(){
		return this.m_adsPos;
	}
	
	public long GetUpdateOkTime(){
		return this.m_lastUpdateOkTime;
	}
	
	public boolean NeedRefreshed(){
		return m_needRefreshed;
	}
	
	public String GetTitle(){
		return this.m_title;
	}
	public String GetSocial(){
		return this.m_social;
	}
	public String GetBody(){
		return this.m_body;
	}
	public String GetNetwork(){
		return this.m_network;
	}
	public String GetCallToAction(){
		return this.m_callToAction;
	}
	/**
	 * Returns the internal array itself, so writes made by the caller change this ad's images.
	 */
	public Drawable[] GetImgs(){
		return this.m_imgs;
	}
	public Drawable GetImgsByIdx(int idx){
		return this.m_imgs[idx];
	}
	public NativeAdsLoader GetAdsLoader(){
		return this.m_adsLoader;
	}
	
	/**
	 * Stops at the first pending slot, and any slot left false keeps the ad not ready, even one
	 * set false directly through SetImgLoadOk.
	 */
	public boolean IsReady(){
		boolean imgLoadOk = true;
		for(int idx = 0 ;idx < 3; ++idx){
			if(!m_imgOk[idx]){
				imgLoadOk = false;
				break;
			}
		}
		return imgLoadOk;
	}

	public void registerView(View view, int[] clickViews){
		if(m_adsLoader != null){
			m_adsLoader.registerView(view, clickViews);
		}
	}
	
	public void doClick(View view){
		if(m_adsLoader != null){
			m_adsLoader.doClick(view);
		}
	}
	
}
