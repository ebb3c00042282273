/*
 * Callbacks an SDK implementation uses to report results back to the game: init, exit, payment and
 * payment recovery, video viewing, native state, network, and ad events. In the code below, the ad
 * cache managers call onAdsClicked, onInstAdStateChanged and onInstAdClosed.
 */
package com.rennonix.sdk.base;

/**
 * All methods are abstract, so an implementer must supply every one, even if some only ignore the
 * event.
 */
public interface IYiUSDKCallback 
{
	// SDK初始化结果
	public void onInitResult(int nResult);
	
	// 退出游戏，和原生代码交互
	public void onExitGameResult(int nResult);
	
	// 充值结果，和原生代码交互
	public void onPayResult(int nResult, String itemNo);
	
	// 充值失败结果，和原生代码交互
	public void onPayFailed();
	
	// 充值补发结果
	public void onPayRecoveryResult(int nResult, String itemNo);
	
	// 观看视屏的结果
	public void onViewVideoResult(int nResult);
	
	// 原生代码状态变化
	public void onNativeStateChanged(int nState);
	
	// 网络状态改变，和原生代码交互
	public void onNetStateChanged(boolean bConnected);
	
	// 广告被点击，和原生代码交互
	public void onAdsClicked();
	
	// 开屏广告关闭
	public void onSpreadAdClosed();
	
	// 插屏广告状态改变
	public void onInstAdStateChanged(int nAdsPos);
	
	// 插屏广告关闭
	public void onInstAdClosed();
}
