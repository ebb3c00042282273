package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.jiguang.b.cache.Registration;
import cn.jiguang.core.connection.AddressConfig;
import cn.jiguang.core.connection.RequestController;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.settings.SettingsBinder;
import cn.jiguang.log.JLogger;
import cn.jiguang.scheduler.TaskExecutor;
import cn.jiguang.service.Protocol;
import cn.jiguang.storage.StoreManager;

/**
 * The push service. Each start runs one round off the main thread: under the wake lock it gets
 * the server config, connects, registers when the device is not registered yet, reports the
 * device, and schedules the next round. The connection stays open until the service ends.
 * Bound, it serves the library's settings stores.
 */
public class PushService extends Service {
    private static final String TAG = "PushService";

    private final RequestController controller = new RequestController();
    /**
     * This instance's socket handle, used for every call and to close the socket in onDestroy.
     */
    private final long handle = System.identityHashCode(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Network work runs on the executor, never on the main thread where service callbacks
        // arrive.
        TaskExecutor.getInstance().execute(this::runRound);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void runRound() {
        Context context = getApplicationContext();
        // The wake lock spans the whole round, and finally releases it even when a step throws.
        DeviceUtils.acquireWakeLock(context);
        try {
            AddressConfig config = Registration.fetchConfigOverUdp(context);
            if (!Registration.connectWithConfig(controller, handle, config)) {
                JLogger.warn(TAG, "no push server reached");
            } else if (StoreManager.isLoggedIn(context) || Registration.sendRegisterRequest(context, handle)) {
                JLogger.info(TAG, "device report result " + Registration.uploadDeviceInfo(context, handle));
            } else {
                JLogger.warn(TAG, "registration failed");
            }
            // The next alarm is set whether or not a server was reached, but not when a step
            // throws.
            DeviceUtils.scheduleAlarm(context);
        } finally {
            DeviceUtils.releaseWakeLock();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and all of them serve the same registered stores.
        return new SettingsBinder();
    }

    @Override
    public void onDestroy() {
        controller.stop();
        // Closes this instance's connection so that the socket does not outlive the service.
        Protocol.Close(handle);
        super.onDestroy();
    }
}
