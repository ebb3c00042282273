package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.device.settings.SettingsBinder;

/**
 * The push service; bound, it serves the library's settings stores.
 */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new SettingsBinder();
    }
}
