package lib.op.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Text values read from the app's manifest.
 */
public class StringUtils {

	/**
	 * The distribution channel from the application meta-data CHANNEL, or "" when there is none.
	 */
	public static String getChannelName(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// get() rather than getString() so a numeric meta-data value is still returned, as
			// text. getString would answer null for it.
			if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
				return ai.metaData.get("CHANNEL").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
