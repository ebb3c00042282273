package cn.jiguang.device;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message from the library to the user when no push receiver is declared to show it as
 * a notification.
 */
class NotificationTask implements Runnable {
    private final Context context;
    private final String message;

    NotificationTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // The application context outlives any activity; Toast needs a thread with a Looper, so
        // this task must run on the main thread.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
