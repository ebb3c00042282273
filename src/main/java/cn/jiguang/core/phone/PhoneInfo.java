package cn.jiguang.core.phone;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.jiguang.core.ActionPrefix;

/**
 * The phone's carrier and maker.
 */
public final class PhoneInfo {
    private PhoneInfo() {
    }

    /** The carrier's name (empty when unknown), a tab, then the manufacturer. */
    public static String getCarrierAndFactory() {
        String carrier = "";
        // Uses the process-wide context; until it is set, the carrier stays empty.
        Context context = ActionPrefix.appContext;
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getNetworkOperatorName() != null) {
                    carrier = tm.getNetworkOperatorName();
                }
            } catch (RuntimeException ignored) {
                // no readable carrier
            }
        }
        // With no carrier, the result is a tab followed by the manufacturer.
        return carrier + "\t" + Build.MANUFACTURER;
    }
}
