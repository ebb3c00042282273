package cn.jiguang.b.cache;

import android.content.Context;

import org.json.JSONArray;

/**
 * Adds actions to the report cache and uploads it, on the cache's own thread.
 */
class ReportTask implements Runnable {
    /**
     * These are kept by reference until run; the actions array is not copied, so the caller must
     * not change it after posting.
     */
    private final Context context;
    private final JSONArray actions;
    private final String actionPrefix;

    ReportTask(Context context, JSONArray actions, String actionPrefix) {
        this.context = context;
        this.actions = actions;
        this.actionPrefix = actionPrefix;
    }

    @Override
    public void run() {
        DataCache.processReport(context, actions, actionPrefix);
    }
}
