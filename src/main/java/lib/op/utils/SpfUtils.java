package lib.op.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences.
 */
public class SpfUtils {
	private static final String SPF_NAME = "op_report";
	private static final String KEY_FIRST_IN_TIME = "first_in_time";

	/**
	 * The time of the first launch; the first call records it.
	 */
	public static long getFirstInTime(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
		long time = spf.getLong(KEY_FIRST_IN_TIME, 0);
		// 0 means not yet recorded. apply() writes in the background, but later reads in this
		// process already see the value.
		if (time == 0) {
			time = System.currentTimeMillis();
			spf.edit().putLong(KEY_FIRST_IN_TIME, time).apply();
		}
		return time;
	}
}
