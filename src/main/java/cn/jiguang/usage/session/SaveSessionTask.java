package cn.jiguang.usage.session;

import android.content.Context;

/**
 * Keeps a paused session's pages in the session cache, on the tracker's thread.
 */
class SaveSessionTask extends EndSessionTask {
	SaveSessionTask(SessionTracker tracker, Context context) {
		// A pause saves the cache exactly as ending a session does.
		super(tracker, context);
	}
}
