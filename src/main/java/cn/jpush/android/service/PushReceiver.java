package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push library's broadcasts. A tapped notification (an intent in the app's own
 * category, as DeviceUtils.showNotification builds it) opens the app's launch activity.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents in the app's own category open the app. Every other broadcast is ignored.
        if (!intent.hasCategory(context.getPackageName())) {
            return;
        }
        // This is null when the app has no launcher activity, and then nothing opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // A receiver's context has no task, so the activity needs a new one.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.getExtras() != null) {
                // The notification's extras are passed on to the launch activity.
                launch.putExtras(intent.getExtras());
            }
            context.startActivity(launch);
        }
    }
}
