package cn.jiguang.usage.session;

import android.content.Context;

/**
 * Ends a session on the tracker's thread, keeping its pages in the session cache.
 */
class EndSessionTask implements Runnable {
	private final SessionTracker tracker;
	private final Context context;

	EndSessionTask(SessionTracker tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	public void run() {
		// The save runs on whatever thread executes the task, using the context given at
		// construction.
		SessionTracker.saveSessionCache(tracker, context);
	}
}
