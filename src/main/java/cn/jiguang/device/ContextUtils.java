/*
 * Answers two network questions through a Context. It gets the current network type from
 * DeviceUtils, and it maps a TelephonyManager network type code to its generation with a fixed
 * switch.
 */
package cn.jiguang.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Network facts read through a Context.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /** The network the device is on, as DeviceUtils.getNetworkType names it. */
    public static String getState(Context context) {
        return DeviceUtils.getNetworkType(context);
    }

    /** The generation of a mobile network type: "2G", "3G", "4G", "5G" or "unknown". */
    public static String getAccessNetwork(Context context, int networkType) {
        // For example, NETWORK_TYPE_HSPAP falls through the 3G cases and returns "3G", while a
        // code that is not listed, such as NETWORK_TYPE_UNKNOWN, returns "unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                // Each listed case falls through to this return, so all six of these codes give
                // "2G".
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G here, together with LTE.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknown";
        }
    }
}
