package cn.jiguang.usage.session;

import android.content.Context;

/**
 * Starts a page on the tracker's thread; a page start begins a session as a session start does.
 */
class StartPageTask extends StartSessionTask {
	StartPageTask(SessionTracker tracker, Context context) {
		// Runs the same start step as a session start, through StartSessionTask.run.
		super(tracker, context);
	}
}
