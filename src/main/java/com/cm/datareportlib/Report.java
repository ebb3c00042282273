/*
 * Public entry point. init sets up ReportApi and creates this singleton. After that, track and
 * flushAll wrap their work in Reporter tasks on a single background thread, so the caller's thread
 * returns at once. ReportApi then records or sends events, and flushes, one at a time in the order
 * they were submitted.
 */
package com.cm.datareportlib;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Report {
    private static Report sReport;

    /**
     * Throws until init has run.
     */
    public static Report instance() {
        if (sReport == null) {
            throw new RuntimeException("please call Report.init first!!!");
        }
        return sReport;
    }

    /**
     * Each call replaces the Report object, but ReportApi keeps the instance, url and type from
     * its first init.
     */
    public static void init(Context context, String url, Type type, String devid) {
        ReportApi.init(context, url, type, devid);
        sReport = new Report();
    }

    private static ExecutorService singleTaskExecutor = null;

    /**
     * One worker thread keeps tracks and flushes in submission order and off the caller's thread;
     * a later init keeps it.
     */
    Report() {
        if (singleTaskExecutor == null) {
            singleTaskExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public enum Type {
        DEBUG, PRODUCT
    }

    public void setGuid(String guid) {
        ReportApi.instance().setGuid(guid);
    }

    public void superProperty(JSONObject sproperty) {
        ReportApi.instance().superProperty(sproperty);
    }

    public void track(String event) {
        track(event, new JSONObject());
    }

    public void track(String event, JSONObject property) {
        singleTaskExecutor.execute(new Reporter(event, property));
    }

    public void flushAll() {
        // A null event is the marker that Reporter reads as "flush all stored events".
        singleTaskExecutor.execute(new Reporter(null, null));
    }
}
