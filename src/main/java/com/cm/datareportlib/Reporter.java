/*
 * Task queued by Report on its single worker thread: a null event flushes stored events, and any
 * other event is tracked.
 */
package com.cm.datareportlib;

import org.json.JSONObject;

class Reporter implements Runnable {
    private static String LOGTAG = "Dirty.Message";
    private String event;
    private JSONObject property;

    Reporter(String event, JSONObject property) {
        this.event = event;
        this.property = property;
    }

    @Override
    public void run() {
        if (event == null) { //send all
            ReportApi.instance().flushAll();
        } else {
            ReportApi.instance().track(event, property);
        }
    }
}
