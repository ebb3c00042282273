package com.cm.datareportlib;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app that go into each record's base block.
 */
class SystemInformation {
    private final Context mContext;

    SystemInformation(Context context) {
        mContext = context;
    }

    String getAppVersionName() {
        try {
            // On a failed lookup this answers "". versionName is null when the manifest sets none.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
