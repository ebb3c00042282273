package com.cm.datareportlib;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * Batch payload: many events that share a single base block, sent in one request.
 */
class DataListBean implements Serializable {
    public List<JsonObject> events;
    public JsonObject base;
}
