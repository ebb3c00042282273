/*
 * Carries the tracker and context into a Runnable which, when run, hands both to
 * SessionTracker.handleSessionStart and keeps no other state.
 */
package cn.jiguang.usage.session;

import android.content.Context;

/**
 * Starts a session on the tracker's thread.
 */
class StartSessionTask implements Runnable {
	private final SessionTracker tracker;
	private final Context context;

	StartSessionTask(SessionTracker tracker, Context context) {
		this.tracker = tracker;
		this.context = context;
	}

	@Override
	public void run() {
		SessionTracker.handleSessionStart(tracker, context);
	}
}
