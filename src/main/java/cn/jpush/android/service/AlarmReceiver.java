package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that starts the push service's next round.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Starting a service that is already running calls onStartCommand again, which runs one
        // more round.
        context.startService(new Intent(context, PushService.class));
    }
}
