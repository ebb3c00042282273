/*
 * Connects a Cocos2d-x Lua game to one SDK implementation that is loaded by reflection, and to the
 * DCAgent, TalkingDataGA and MobClickCppHelper analytics agents. onInit stores the activity, the
 * ad views and the connectivity manager, builds the callback object and message handler, and then
 * loads the SDK class named in the activity meta-data together with the analytics. The init flag
 * is set only when both loads succeed. Lua calls the SDK_* entry points, which record a Lua
 * function id in a static slot and post the work to the UI thread. The callback object later
 * returns each result to the GL thread through Cocos2dxLuaJavaBridge, using the stored id. As a
 * BroadcastReceiver, the class also forwards connectivity changes to the Lua net-state listener.
 */
package com.rennonix.sdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.dataeye.DCAgent;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.mobclick.game.MobClickCppHelper;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class YiUSDKHelper extends BroadcastReceiver {
	/**
	 * Set only by onSetInitOk, which onInit calls after both loadSDKCfg and loadAnalyzerSDK return
	 * true; the listener setters and SDK_SetPayRecoveryCallback refuse to work while it is false.
	 */
	private static boolean m_bInitOk = false;
	private static int m_iGameVersion = 10000;
	private static String m_deviceId = "0000000000";
	private static Context m_Context = null;
	private static View m_NativeAdsView = null;
	private static View m_SpreadAdsView = null;
	private static View m_AdmobAdsView = null;
	private static View m_IconAdsView = null;
	private static View m_BannerView = null;
	private static Activity m_Activity = null;
	/**
	 * Concrete SDK built in loadSDKCfg; it stays null if loading fails, and most forwarders below
	 * then do nothing or return false.
	 */
	private static YiUSDKBase m_BdSDK = null;
	private static IYiUSDKCallback m_bdSDKCallback = null;
	/**
	 * Created in InitCallback on the activity; SDK_ShowToastText sends it message 0 with the toast
	 * text as its obj, and the same instance is handed to the SDK in defualtInit.
	 */
	private static YiUSDKMsgHandler m_bdSDKMsgHandler = null;
	private static String m_talkingDataAppId = "";
	private static String m_talkingDataChannelId = "";
	private static String m_dataEyeAppId = "";
	private static String m_iapTypeName = "";
	private static String m_currencyType = "";
	private static String m_sBillingIndex = "";

	/**
	 * True while a pay, init-query or exit request is waiting for its result; these three share
	 * one slot, so a second such call made before the result arrives is dropped without telling
	 * Lua.
	 */
	private static boolean m_bHasCallback = false;
	/**
	 * Lua function id of that pending request; the result callbacks reset it to 0 right after
	 * posting.
	 */
	private static int m_callbackFuncId = 0;
	private static int m_payRecoveryCallbackFuncId = 0;
	/**
	 * Separate slot for video, so a video can be shown while a payment is pending; a nonzero value
	 * makes SDK_DoShowVideo ignore new calls until onViewVideoResult or a failed launch clears it.
	 */
	private static int m_videoCallbackFuncId = 0;
	/**
	 * Listener ids set by SDK_Init and the SDK_Set...Callback methods; while an id is 0 the
	 * matching callback below posts nothing to Lua.
	 */
	private static int m_nativeChangedCallbackFuncId = 0;
	private static int m_instAdChangedCallbackFuncId = 0;
	private static int m_netStateChangedCallbackFuncId = 0;
	private static int m_nativeShowCallbackFuncId = 0;
	private static int m_sdkInitCallbackFuncId = 0;
	/**
	 * Used as a busy flag by SDK_DoShowInterstitialAd rather than as a listener.
	 */
	private static int m_interstitialAdCallbackFuncId = 0;
	private static int m_adsContentClickedCallbackFuncId = 0;
	private static int m_spreadAdClosedCallbackFuncId = 0;
	private static int m_instAdClosedCallbackFuncId = 0;

	/**
	 * Set in onInit; both connectivity checks return false while it is null.
	 */
	private static ConnectivityManager mConnManager = null;

	private static boolean m_adsRateSetted = false;
	/**
	 * Rows of four ints (three rates, then the button scale in percent), filled by
	 * SDK_AddNativeAdsRateData; readers treat the table as valid only once m_adsRateSetted is
	 * true.
	 */
	private static Vector<Vector<Integer>> m_adsRateData = new Vector<Vector<Integer>>();

	/**
	 * context must be the game's Cocos2dxActivity: it is cast to Activity here and to
	 * Cocos2dxActivity whenever a result is posted. The views and InitCallback have to come first
	 * because loadSDKCfg passes the views, the callback and the handler to the SDK.
	 */
	public static void onInit(Context context, View nativeAdView, View spreadView, View admobView, View iconAdView, View bannerView) {
		m_Context = context;
		m_Activity = (Activity)m_Context;
		m_NativeAdsView = nativeAdView;
		m_SpreadAdsView = spreadView;
		m_AdmobAdsView = admobView;
		m_IconAdsView = iconAdView;
		m_BannerView = bannerView;
		mConnManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
		InitCallback();
        // Short-circuit: if the SDK class cannot be loaded, the analytics are not loaded either,
        // and the init flag stays false.
        if(loadSDKCfg(m_Context) && loadAnalyzerSDK(m_Context)) {
			// Runs after loadAnalyzerSDK so that DCAgent receives the TalkingData channel id
			// stored there.
			InitDataEye();
			InitJPush();
			MobClickCppHelper.init(m_Context, "YOUR_UMENG_APP_KEY", "google_play");
			onSetInitOk();
		}
	}

	public static void InitJPush() {
	}
	
	/**
	 * Reads DATAEYE_APPID from the activity meta-data and initializes DCAgent with it. A missing
	 * key skips the init, and any exception, such as from absent meta-data, is printed and
	 * swallowed.
	 */
	public static void InitDataEye() {

		try {
			ActivityInfo info = m_Activity.getPackageManager().getActivityInfo(m_Activity.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if(bundle.containsKey("DATAEYE_APPID")) {
				String DATAEYE_APPID = bundle.getString("DATAEYE_APPID");
				m_dataEyeAppId = DATAEYE_APPID;
				DCAgent.initConfig(m_Context, m_dataEyeAppId, m_talkingDataChannelId);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the callback that the SDK reports through. Each handler converts its result to a
	 * string and calls the Lua function on the GL thread via runOnGLThread, because the Lua state
	 * belongs to that thread.
	 */
	public static void InitCallback() {
		IYiUSDKCallback callback = new IYiUSDKCallback() {
			@Override
			public void onInitResult(int resultCode) {
				if(m_sdkInitCallbackFuncId != 0) {
					// For example, resultCode 0 becomes "0" and 1 becomes "1"; onInitSDK sends
					// exactly these two values.
					final String result = "" + resultCode;
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_sdkInitCallbackFuncId, result);
						}
					});
				}
			}
			@Override
			public void onPayResult(int resultCode, String billingIndex) {
				final String sResult = "" + resultCode;
				final int iCallbackID = m_callbackFuncId;
				((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iCallbackID, sResult);
					}
				});
				m_bHasCallback = false;
				m_callbackFuncId = 0;
			}
			@Override
			public void onPayFailed() {
				final int iCallbackID = m_callbackFuncId;
				((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// A failed payment reaches Lua as "-1", the same listener that onPayResult
						// uses.
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iCallbackID, "-1");
					}
				});
				m_bHasCallback = false;
				m_callbackFuncId = 0;
			}
			@Override
			public void onPayRecoveryResult(int resultCode, String billingIndex) {
				// Result code and billing index are joined with a comma, so code 0 with index "12"
				// reaches Lua as "0,12".
				final String sResult = resultCode + "," + billingIndex;
				final int iCallbackID = m_payRecoveryCallbackFuncId;
				((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iCallbackID, sResult);
					}
				});
				// Releases the shared pay/exit slot, while the recovery listener id stays
				// registered for later results.
				m_bHasCallback = false;
				m_callbackFuncId = 0;
			}
			@Override
			public void onExitGameResult(int resultCode) {
				final int iCallbackID = m_callbackFuncId;
				((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Lua receives an empty string; resultCode is not passed on.
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iCallbackID, "");
					}
				});
				m_bHasCallback = false;
				m_callbackFuncId = 0;
			}
			@Override
			public void onViewVideoResult(int resultCode)
			{
				final String sResult = "" + resultCode;
				final int iCallbackID = m_videoCallbackFuncId;
				((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(iCallbackID, sResult);
					}
				});
				m_bHasCallback = false;
				m_videoCallbackFuncId = 0;
			}
			@Override
			public void onNativeStateChanged(int type) {
				if(m_nativeChangedCallbackFuncId != 0) {
					final String sResult = "" +type;
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// The field is read when the runnable runs on the GL thread, not when
							// it is posted.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_nativeChangedCallbackFuncId, sResult);
						}
					});
				}
			}
			@Override
			public void onInstAdStateChanged(int type) {
				if(m_instAdChangedCallbackFuncId != 0) {
					final String sResult = "" +type;
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_instAdChangedCallbackFuncId, sResult);
						}
					});
				}
			}		
			@Override
			public void onNetStateChanged(boolean isOk) {
				if(m_netStateChangedCallbackFuncId != 0) {
					// The boolean turns into "true" or "false" for Lua.
					final String sResult = "" +isOk;
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_netStateChangedCallbackFuncId, sResult);
						}
					});
				}
			}
			@Override
			public void onAdsClicked() {
				if(m_adsContentClickedCallbackFuncId != 0) {
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_adsContentClickedCallbackFuncId, "");
						}
					});
				}
			}
			@Override
			public void onSpreadAdClosed() {
				if(m_spreadAdClosedCallbackFuncId != 0) {
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_spreadAdClosedCallbackFuncId, "");
						}
					});
				}
			}			
			@Override
			public void onInstAdClosed() {
				if(m_instAdClosedCallbackFuncId != 0) {
					((Cocos2dxActivity)m_Context).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_instAdClosedCallbackFuncId, "");
						}
					});
				}
			}
		};
		// The handler is built on the activity, so its messages run on that activity's main
		// looper.
		YiUSDKMsgHandler hanlder = new YiUSDKMsgHandler((Activity)m_Context);
		m_bdSDKMsgHandler = hanlder;
		m_bdSDKCallback = callback;
	}

	public static void onSetInitOk() {
		m_bInitOk = true;
	}
	
	public static boolean isInitOk() {
		return m_bInitOk;
	}
	
	/**
	 * Lets the SDK finish its post-launch setup, then reports 0 to the init listener if onInit
	 * succeeded and 1 otherwise. Needs InitCallback to have run, since m_bdSDKCallback is used
	 * without a null check.
	 */
	public static boolean onInitSDK() {
		if(m_BdSDK != null) {
			m_BdSDK.onInitAfterLaunch();
		}
		if(m_bInitOk) {
			m_bdSDKCallback.onInitResult(0);
		}
		else {
			m_bdSDKCallback.onInitResult(1);
		}
		return m_bInitOk;
	}
	
	/**
	 * Entry point for the SDK or native code; calls made before InitCallback has run are ignored.
	 */
	public static void OnNativeAdsChanged(int type) {
		if(m_bdSDKCallback != null) {
			m_bdSDKCallback.onNativeStateChanged(type);
		}
	}

	public static void OnNetStateChanged(boolean isOk) {
		if(m_bdSDKCallback != null) {
			m_bdSDKCallback.onNetStateChanged(isOk);
		}
	}
	
	/**
	 * Returns false without consulting the SDK unless init succeeded and an SDK instance exists.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if(m_bInitOk && m_BdSDK != null) {
			ret = m_BdSDK.onActivityResult(requestCode, resultCode, data);
		}
		return ret;
	}
	
	/**
	 * The analytics agents are paused before the SDK, and onResume resumes them in the same order.
	 */
	public static void onPause() {
    	DCAgent.onPause(m_Activity);
		MobClickCppHelper.onPause(m_Activity);
		TalkingDataGA.onPause(m_Activity);
		if(m_BdSDK != null) {
			m_BdSDK.onPause();
		}
	}
	
	public static void onResume() {
		DCAgent.onResume(m_Activity);
		MobClickCppHelper.onResume(m_Activity);
		TalkingDataGA.onResume(m_Activity);
		if(m_BdSDK != null) {
			m_BdSDK.onResume();
		}
	}
	
	public static void onStop() {
		if(m_BdSDK != null) {
			m_BdSDK.onStop();
		}
	}
	
	public static boolean onBackPressed() {
		if(m_BdSDK != null) {
			return m_BdSDK.onBackPressed();
		}
		return false;
	}

	public static void onDestroy() {
		// TalkingDataGA is told the session ends before the SDK's own onDestroy runs.
		TalkingDataGA.onKill();
		if(m_BdSDK != null) {
			m_BdSDK.onDestroy();
		}
	}
	
	public static void onRestart() {
		if(m_BdSDK != null) {
			m_BdSDK.onRestart();
		}
	}
	
	/**
	 * Reads SDKImplName and the NORMAL app id and key from the activity meta-data. When
	 * SDK_TestPhoneOperator is true, the carrier's keys replace them; for example, a China Unicom
	 * SIM selects the .CHINA_UNION keys, and CARRIOR_TYPE.NONE keeps the NORMAL ones. Returns true
	 * only after the SDK is created and initialized.
	 */
	public static boolean loadSDKCfg(Context context) {
		
    	boolean bResult = false;
        try {
            ActivityInfo info = m_Activity.getPackageManager().getActivityInfo(m_Activity.getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            String SDKImplName = bundle.getString("SDKImplName");
            String SDK_APP_ID = getAndroidValueString(bundle, "SDK_APP_ID.NORMAL");
            String SDK_APP_KEY = getAndroidValueString(bundle, "SDK_APP_KEY.NORMAL");
            boolean bTestPhoneOperator = false;
            if(bundle.containsKey("SDK_TestPhoneOperator")) {
            	bTestPhoneOperator = bundle.getBoolean("SDK_TestPhoneOperator");
            }
            if(bTestPhoneOperator) {
            	// getOperatorCode reads getContext(), so m_Context must already be set, which
            	// onInit does before calling here.
            	CARRIOR_TYPE operatorCode = getOperatorCode();
            	if(operatorCode == CARRIOR_TYPE.CHINA_MOBILE) {
                    SDK_APP_ID = getAndroidValueString(bundle, "SDK_APP_ID.CHINA_MOBILE");
                    SDK_APP_KEY = getAndroidValueString(bundle, "SDK_APP_KEY.CHINA_MOBILE");
            	}
            	else if(operatorCode == CARRIOR_TYPE.CHINA_UNION) {
                    SDK_APP_ID = getAndroidValueString(bundle, "SDK_APP_ID.CHINA_UNION");
                    SDK_APP_KEY = getAndroidValueString(bundle, "SDK_APP_KEY.CHINA_UNION");
            	}
            	else if(operatorCode == CARRIOR_TYPE.CHINA_TELECOM) {
                    SDK_APP_ID = getAndroidValueString(bundle, "SDK_APP_ID.CHINA_TELECOM");
                    SDK_APP_KEY = getAndroidValueString(bundle, "SDK_APP_KEY.CHINA_TELECOM");
            	}
            }
            // The concrete SDK implementation is named in the activity meta-data
            Class<?> BdSDKBaseClass = Class.forName(SDKImplName);
            if(BdSDKBaseClass != null) {
                // newInstance needs a public no-argument constructor, and the class must be a
                // YiUSDKBase or the cast throws; either failure ends in the catch below and
                // returns false.
                m_BdSDK = (YiUSDKBase) BdSDKBaseClass.newInstance();
                m_BdSDK.defualtInit(context, m_NativeAdsView, m_SpreadAdsView, m_AdmobAdsView, m_IconAdsView,m_BannerView, SDK_APP_ID, SDK_APP_KEY, m_bdSDKCallback, m_bdSDKMsgHandler);
                // defualtInit hands over the views, keys, callback and handler before onInit runs,
                // so the SDK's own init can already report through them.
                m_BdSDK.onInit();
            	bResult = true;
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return bResult;
    }
    
    /**
     * Returns true only when TalkingData_APP_ID is present. TalkingData_CHANNEL_ID is read without
     * a check, so it may be null if that key is missing.
     */
    public static boolean loadAnalyzerSDK(Context context) {
    	boolean bResult = false;
    	try {
            ActivityInfo info = m_Activity.getPackageManager().getActivityInfo(m_Activity.getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if(bundle.containsKey("TalkingData_APP_ID")) {
                String TalkingData_APP_ID = bundle.getString("TalkingData_APP_ID");
                String TalkingData_CHANNEL_ID = bundle.getString("TalkingData_CHANNEL_ID");
                m_talkingDataAppId = TalkingData_APP_ID;
                m_talkingDataChannelId = TalkingData_CHANNEL_ID;
                TalkingDataGA.init(m_Context, TalkingData_APP_ID, TalkingData_CHANNEL_ID);
                bResult = true;
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
    	return bResult;
    }

	public static int getGameVersion() {
		return m_iGameVersion;
	}

	public static String getTalkingDataAppId() {
		return m_talkingDataAppId;
	}
	
	public static String getTalkingDataChannelId() {
		return m_talkingDataChannelId;
	}
	
	public static String getDeviceId() {
		return m_deviceId;
	}
	public static String getIapSDKName() {
		return m_iapTypeName;
	}

	public static String getCurrencyType() {
		return m_currencyType;
	}

	/**
	 * Null until SDK_AddNativeAdsRateData has filled all 8 rows, and again after
	 * SDK_ResetNativeAdsRate.
	 */
	public static Vector<Vector<Integer>> getAdsRateData() {
		if(!m_adsRateSetted) {
			return null;
		}
		return m_adsRateData;
	}

	public static void setAppParam(String deviceId, String channelId, String iapSDKName, String currencyType) {

	}
	
	public static String getApkPath() {
		return "";
	}
	
	// Strips the first and last character of the meta-data value
	public static String getAndroidValueString(Bundle bundle, String fieldName) {
        // For example, a stored "(ab)" gives "ab", and a missing key gives "". A one-character
        // value makes substring throw, and loadSDKCfg's catch turns that into a failed load.
        String val = "";
        String tempStr = bundle.getString(fieldName);
        if (tempStr != null) {
            val = tempStr.substring(1, tempStr.length() - 1);
        }
        return val;
    }
	
	public static Context getContext() {
		return m_Context;
	}
	
	/**
	 * True only when the SIM is in the READY state.
	 */
	private static boolean getSimState(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
	}
	
	/**
	 * Returns the SIM's MCC+MNC string, or "" when the SIM is not ready or reports null.
	 */
	public static String getOperator(Context ctx) {
		String type = "";
		if(getSimState(ctx)) {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getSimOperator();
            if(operator != null) {
            	type = operator;
            }
		}
		return type;
	}
	
    public static enum CARRIOR_TYPE
    {
        NONE,
        CHINA_MOBILE,
        CHINA_UNION,
        CHINA_TELECOM,
    }

    public static CARRIOR_TYPE getOperatorCode()
    {
        return getOperatorByMnc(getOperator(YiUSDKHelper.getContext()));
    }

	/**
	 * Maps an MCC+MNC string to a carrier. For example, "46003" parses to 46003 and gives
	 * CHINA_TELECOM, while "" returns NONE at once. A non-numeric string leaves the code at 0,
	 * which also falls to NONE.
	 */
	public static CARRIOR_TYPE getOperatorByMnc(String mccmnc)
	{
        if( TextUtils.isEmpty(mccmnc) )
        {
            return CARRIOR_TYPE.NONE;
        }

        int mccmncCode = 0;
        try{
            mccmncCode = Integer.parseInt(mccmnc);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        CARRIOR_TYPE carriorType = CARRIOR_TYPE.NONE;
        switch (mccmncCode) {
        case 46000:
        case 46002:
        case 46007:
        case 46020:
            carriorType = CARRIOR_TYPE.CHINA_MOBILE;
            break;

        case 46001:
        case 46006:
            carriorType = CARRIOR_TYPE.CHINA_UNION;
            break;

        case 46003:
        case 46005:
        case 46011:
            carriorType = CARRIOR_TYPE.CHINA_TELECOM;
            break;

        default:
            carriorType = CARRIOR_TYPE.NONE;
            break;
        }
        return carriorType;
    }
	
	/**
	 * False when no SDK is loaded; SDK_ShowExit relies on this.
	 */
	public static boolean SDK_CanShowExit() {
		boolean bResult = false;
		if(m_BdSDK != null) {
			bResult = m_BdSDK.canShowExit();
		}
		return bResult;
	}
	
	/**
	 * Stores the init listener before onInitSDK reports through it. Always returns true, even when
	 * init failed, because the real outcome goes to the listener.
	 */
	public static boolean SDK_Init(int fid) {
		m_sdkInitCallbackFuncId = fid;
		onInitSDK();
		return true;
	}

	/**
	 * Claims the shared slot, then asks the SDK on the UI thread to query its state. The outcome
	 * arrives through a callback that releases the slot; a call made while the slot is busy is
	 * dropped.
	 */
	public static void SDK_DoInitQuery(final int fid) {
		if(m_Activity != null) {
			if(!m_bHasCallback) {
				m_callbackFuncId = fid;
				m_bHasCallback = true;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Any exception, including one from a null m_BdSDK, releases the slot
							// so that later requests are not blocked.
							m_BdSDK.onDoInitQuery();
						} catch (Exception e) {
							m_bHasCallback = false;
							m_callbackFuncId = 0;
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Fire-and-forget: there is no Lua callback, and failures are only printed.
	 */
	public static void SDK_DoBeginFetchAds() {
		if(m_Activity != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_BdSDK.onDoBeginFetchAds();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Uses the same shared slot as the init query and exit, and records payCode in m_sBillingIndex
	 * before the SDK is asked on the UI thread.
	 */
	public static void SDK_DoPay(final String payCode, final int fid) {
		if(m_Activity != null) {
			if(!m_bHasCallback) {
				m_callbackFuncId = fid;
				m_bHasCallback = true;
				m_sBillingIndex = payCode;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.doPay(payCode);
						} catch (Exception e) {
							m_bHasCallback = false;
							m_callbackFuncId = 0;
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	public static boolean SDK_ShowExit(final int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(!m_bHasCallback) {
				m_callbackFuncId = fid;
				m_bHasCallback = true;
				// The callback slot is claimed before the check. If the SDK cannot show the exit
				// dialog, the slot is released again and this returns false.
				if(SDK_CanShowExit()) {
					bRet = true;
					m_Activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								m_BdSDK.onShowExit();
							} catch (Exception e) {
								m_bHasCallback = false;
								m_callbackFuncId = 0;
								e.printStackTrace();
							}
						}
					});
				}
				else {
					m_bHasCallback = false;
					m_callbackFuncId = 0;
				}
			}
		}
		return bRet;
	}
	
	public static void SDK_ShowToastText(final String text) {
		// Runs on the UI thread, then posts to the handler; a failure also clears m_bHasCallback,
		// which can release a pending pay or exit slot.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Message message = m_bdSDKMsgHandler.obtainMessage(0);
					message.obj = text;
					message.sendToTarget();
				} catch (Exception e) {
					m_bHasCallback = false;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The SDK_Get* wrappers give Lua access to the plain getters above.
	 */
	public static final int SDK_GetGameVersion() {
		return getGameVersion();
	}

	public static final String SDK_GetTalkingDataAppId() {
		return getTalkingDataAppId();
	}
	
	public static final String SDK_GetTalkingDataChannelId() {
		return getTalkingDataChannelId();
	}
	
	public static final String SDK_GetDeviceId() {
		return getDeviceId();
	}
	public static final String SDK_GetIapSDKName() {
		return getIapSDKName();
	}

	public static final String SDK_GetCurrencyType() {
		return getCurrencyType();
	}

	/**
	 * False whenever no SDK is loaded; the same holds for the other SDK_Is* queries below.
	 */
	public static final boolean SDK_IsVideoAdAvailable() {
		if(m_BdSDK != null) {
			return m_BdSDK.isVideoAdAvailable();
		}
		return false;
	}
	
	public static final void SDK_DoIapComment() {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.doIapComment();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	public static final void SDK_DoFetchVideo() {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.doFetchVideoAd();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Returns without effect while another video is pending; the slot is cleared by
	 * onViewVideoResult or by an exception while launching.
	 */
	public static final void SDK_DoShowVideo(int fid) {
		if(m_Activity != null) {
			if(m_videoCallbackFuncId == 0) {
				m_videoCallbackFuncId = fid;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.showVideoAd();
						} catch (Exception e) {
							e.printStackTrace();
							m_videoCallbackFuncId = 0;
						}
					}
				});
			}
		}
	}

	public static void SDK_LoadNativeAd(int callback) {
		if(m_Activity != null) {
			if(m_videoCallbackFuncId != 0) {
				return;
			}
		}
	}

	/**
	 * The position and size go to the SDK unchanged. Without an SDK the call throws inside the
	 * runnable, and the error is only printed.
	 */
	public static void SDK_ShowNativeAd(final int idx, final boolean show, final int nX, final int nY, final int width, final int height) {
		if(m_Activity != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_BdSDK.showNativeAd(idx, show, nX, nY, width, height);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static boolean SDK_IsNativeAdOk(int idx) {
		if(m_BdSDK != null) {
			return m_BdSDK.isNativeAdLoadOk(idx);
		}
		return false;
	}

	public static boolean SDK_IsBannerAdOk() {
		if(m_BdSDK != null) {
			return m_BdSDK.isBannerAdOk();
		}
		return false;
	}

	public static void SDK_ShowBannerAd(final boolean show) {
		if(m_Activity != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_BdSDK.showBannerAd(show);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Empties the table and marks it unset, so getAdsRateData returns null and
	 * GetAdsControlBtnScale returns 1.0 until 8 rows are added again.
	 */
	public static void SDK_ResetNativeAdsRate() {
		if(m_adsRateData != null) {
			m_adsRateData.clear();
			m_adsRateSetted = false;
		}
	}

	public static void SDK_AddNativeAdsRateData(int rate1, int rate2, int rate3, int btnScale) {
		if(m_adsRateData != null) {
			// Each call appends one row of four values in a fixed order, with the button scale at
			// index 3.
			m_adsRateData.add(new Vector<Integer>());
			Vector<Integer> vec = m_adsRateData.lastElement();
			if(vec != null) {
				vec.add(rate1);
				vec.add(rate2);
				vec.add(rate3);
				vec.add(btnScale);
			}
			// The rate table counts as set once all 8 entries have been added
			if(m_adsRateData.size() == 8) {
				m_adsRateSetted = true;
			}
		}
	}

	/**
	 * Converts a row's percent value to a factor, for example 80 to 0.8. Before the table is
	 * complete it returns 1.0. pos must lie within the table, otherwise Vector.get throws.
	 */
	public static float GetAdsControlBtnScale(int pos) {
		float scale = 1.0f;
		if(m_adsRateSetted) {
			Vector<Integer> vec = m_adsRateData.get(pos);
			if(vec != null) {
				Integer scaleVal = vec.get(3);
				if(scaleVal != null) {
					scale = 0.01f * scaleVal;
				}
			}
		}
		return scale;
	}

	/**
	 * The index and type go to the SDK unchanged; the SDK_ShowInstAd, SDK_CloseSpreadScreenAd and
	 * SDK_ShowIconAd methods below follow the same null checks and UI-thread posting.
	 */
	public static void SDK_ShowSpreadScreenAd(final int idx, final int type) {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.showSpreadScreenAd(idx, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	public static void SDK_ShowInstAd(final int idx) {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.showInstAd(idx);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	public static void SDK_CloseSpreadScreenAd() {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.closeSpreadScreenAd();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	public static void SDK_ShowIconAd(final int idx, final boolean show) {
		if(m_Activity != null) {
			if(m_BdSDK != null) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.showIconAd(idx, show);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
	
	public static final boolean SDK_IsInterstitialAdAvailable() {
		if(m_BdSDK != null) {
			return m_BdSDK.isInterstitialAdAvailable();
		}
		return false;
	}

	public static final boolean SDK_IsInstAdOk(int idx) {
		if(m_BdSDK != null) {
			return m_BdSDK.isInstAdAvailable(idx);
		}
		return false;
	}
	
	/**
	 * Runs on the caller's thread, unlike the show methods, which post to the UI thread.
	 */
	public static final void SDK_SetBannerOpen(boolean open) {
		if(m_BdSDK != null) {
			m_BdSDK.setBannerOpen(open);
		}
	}
	
	public static final void SDK_SetAdBtnRandom(boolean bRandom) {
		if(m_BdSDK != null) {
			m_BdSDK.setAdBtnRandom(bRandom);
		}
	}
	
	/**
	 * Unlike the other fetch methods, it does not check m_BdSDK first; a null SDK throws inside
	 * the runnable, and the error is only printed.
	 */
	public static final void SDK_DoFetchInterstitialAd() {
		if(m_Activity != null) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_BdSDK.doFetchInterstitialAd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public static final void SDK_DoShowInterstitialAd(int fid) {
		if(m_Activity != null) {
			// The slot is held until the show has run on the UI thread, whether it succeeds or fails.
			if(m_interstitialAdCallbackFuncId == 0) {
				m_interstitialAdCallbackFuncId = fid;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.showInterstitialAd();
							m_interstitialAdCallbackFuncId = 0;
						} catch (Exception e) {
							e.printStackTrace();
							m_interstitialAdCallbackFuncId = 0;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Requires a successful init. It registers the recovery listener and runs the SDK's init query
	 * on the UI thread, whose outcome arrives through onPayRecoveryResult. Returns true once the
	 * query is queued, before it has run.
	 */
	public static boolean SDK_SetPayRecoveryCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_payRecoveryCallbackFuncId = fid;
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							m_BdSDK.onDoInitQuery();
						} catch(Exception e) {
							e.printStackTrace();
							m_payRecoveryCallbackFuncId = 0;
						}
					}
				});
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * The listener setters return false and keep the old id when there is no activity or init has
	 * not succeeded.
	 */
	public static boolean SDK_SetAdContentClickedCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_adsContentClickedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean SDK_SetSpreadAdClosed(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_spreadAdClosedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean SDK_SetInstAdClosedCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_instAdClosedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean SDK_SetNetStateChangedCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_netStateChangedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}
	
	public static boolean SDK_SetNativeStateChangedCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_nativeChangedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}

	public static boolean SDK_SetInstAdStateChangedCallback(int fid) {
		boolean bRet = false;
		if(m_Activity != null) {
			if(isInitOk()) {
				m_instAdChangedCallbackFuncId = fid;
				bRet = true;
			}
		}
		return bRet;
	}
	
	public static boolean SDK_IsLocalWiFiAvailable() {
		boolean bRet = false;
		if(mConnManager != null) {
			// getNetworkInfo returns null on devices without Wi-Fi.
			NetworkInfo wifiInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only the CONNECTED state counts; connecting or disconnected Wi-Fi returns false.
			if(wifiInfo != null && State.CONNECTED == wifiInfo.getState()) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	public static boolean SDK_IsInternetConnectionAvailable() {
		boolean bRet = false;
		if(mConnManager != null) {
			NetworkInfo activeInfo = mConnManager.getActiveNetworkInfo();
			// Uses isAvailable, not isConnected, so a network that is available but not yet
			// connected still counts.
			if(activeInfo != null && activeInfo.isAvailable()) {
				bRet = true;
			}
		}
		return bRet;
	}
	
	// 1 = Wi-Fi connected, 2 = other connection available, 0 = offline
	public static int SDK_GetInternetConnectionStatus() {
		// Wi-Fi is checked first, so a connected Wi-Fi returns 1 even when another network is also
		// active.
		if(SDK_IsLocalWiFiAvailable()) {
			return 1;
		}
		if(SDK_IsInternetConnectionAvailable()) {
			return 2;
		}
		return 0;
	}
	
	/**
	 * Opens the system Wi-Fi picker through its intent action string; it needs the activity stored
	 * by onInit.
	 */
	public static void SDK_JumpToSelectWifi() {
		Intent _intent = new Intent();
		_intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		m_Activity.startActivity(_intent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isAvailable()) {
			OnNetStateChanged(true);
		}
		else {
			OnNetStateChanged(false);
		}
	}
}
