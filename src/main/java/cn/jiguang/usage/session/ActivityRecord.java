package cn.jiguang.usage.session;

/**
 * One visit to a page and how long it lasted, in seconds.
 */
class ActivityRecord {
	/**
	 * Both fields are final, so a record never changes after it is built.
	 */
	final String pageName;
	final long duration;

	ActivityRecord(String pageName, long duration) {
		this.pageName = pageName;
		this.duration = duration;
	}
}
