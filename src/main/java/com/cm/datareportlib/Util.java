/*
 * Time helpers for request headers and event stamps, plus the upload threshold read from manifest
 * metadata.
 */
package com.cm.datareportlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;

class Util {
	/**
	 * Milliseconds since the epoch, which are UTC in every time zone.
	 */
	public static long getUTCTime(){
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		return  time;
	}

	public static long getSid() {
		Calendar calendar = Calendar.getInstance();
		long time = calendar.getTimeInMillis();
		// Shifts right one bit, halving the milliseconds: 1000 becomes 500.
		return time >> 1;
	}

	public static int getReportsize(Context context) {
		// Stays 10 when the context is null, the package is not found or there is no metadata.
		int size = 10;
		if (context != null) {
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle = null;
				if (ai != null) {
					bundle = ai.metaData;
				}
				if (bundle != null) {
					size = bundle.getInt("REPORT_SIZE");
					// getInt gives 0 when REPORT_SIZE is absent or not an int, and an explicit 0
					// also becomes 3.
					if (size == 0) {
						size = 3;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return size;
	}
}
