package com.cm.datareportlib;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * One tracked record: the event body and the shared device/app block it is sent with.
 */
class DataBean implements Serializable{
	public JsonObject event;
	public JsonObject base;
}
