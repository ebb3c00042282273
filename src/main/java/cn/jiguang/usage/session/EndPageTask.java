package cn.jiguang.usage.session;

import android.content.Context;

/**
 * Ends a page on the tracker's thread, keeping it in the session cache.
 */
class EndPageTask extends EndSessionTask {
	EndPageTask(SessionTracker tracker, Context context) {
		// Runs the same step as ending a session: the tracker saves its session cache.
		super(tracker, context);
	}
}
