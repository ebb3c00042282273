/*
 * Reads device and environment values afresh on each call from system services, secure settings,
 * package metadata and network interfaces, with no state shared between methods. Several lookups
 * catch their failure and answer an empty string instead of throwing or returning null.
 */
package com.cm.datareportlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device values for the record's base block. A value that Android withholds (no permission, no
 * radio) is sent as an empty string.
 */
class DataUtils {

    static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    static String networkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // "NONE" means no active or connected network, while "" means the lookup was refused
            // with a SecurityException.
            return info != null && info.isConnected() ? info.getTypeName() : "NONE";
        } catch (SecurityException e) {
            return "";
        }
    }

    static String getEvtz() {
        return TimeZone.getDefault().getID();
    }

    static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing metaData bundle and a missing key both end as ""; a non-string value such
            // as a number is turned into text with toString.
            Object value = bundle == null ? null : bundle.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Lets each telephony getter be passed as a method reference, so that all of them share one
     * try/catch and one null check.
     */
    private interface TelephonyValue {
        String read(TelephonyManager tm);
    }

    /** A value from the TelephonyManager, or "" when Android withholds it. */
    private static String telephony(Context context, TelephonyValue value) {
        try {
            String text = value.read((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            return text == null ? "" : text;
        } catch (RuntimeException e) {
            return "";
        }
    }

    static String getIMEI(Context context) {
        return telephony(context, TelephonyManager::getDeviceId);
    }

    static String getIMSI(Context context) {
        return telephony(context, TelephonyManager::getSubscriberId);
    }

    static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    static String getOper(Context context) {
        return telephony(context, TelephonyManager::getNetworkOperatorName);
    }

    static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 that has a hardware address is used; if none
                // matches, the loop ends and the method answers "".
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A and
                    // 0xFF give "0A:FF:"; the last colon is cut off below.
                    sb.append(String.format("%02X:", b));
                }
                return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            }
        } catch (Exception e) {
            // no readable interface
        }
        return "";
    }
}
