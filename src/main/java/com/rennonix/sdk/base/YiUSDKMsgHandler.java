package com.rennonix.sdk.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Runs the SDK layer's UI requests on the activity's main thread. Message 0 with a String shows
 * that text as a toast.
 */
public class YiUSDKMsgHandler extends Handler {
	public static final int MSG_SHOW_TOAST = 0;

	private final Activity m_Activity;

	public YiUSDKMsgHandler(Activity activity) {
		// The main looper runs handleMessage on the UI thread, where toasts must be made, whatever
		// thread sends the message.
		super(activity.getMainLooper());
		m_Activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other what, or a non-String obj, is dropped.
		if(msg.what == MSG_SHOW_TOAST && msg.obj instanceof String) {
			Toast.makeText(m_Activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
