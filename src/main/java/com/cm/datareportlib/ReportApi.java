/*
 * Builds event records, then either sends each one at once (DEBUG) or stores it in a local table
 * and uploads stored rows in batches (PRODUCT). track combines a cached base object of device and
 * app fields with an event object whose properties include the super properties. In PRODUCT, the
 * record is turned back into a JSONObject for DbAdapter. When the stored count reaches reportSize,
 * flushData reads rows, keeps the returned row id and posts them as one list. The shared callback
 * then deletes rows up to that id on success. The volatile isFlush flag is set whenever a post
 * starts and cleared in both callback paths, and batch flushes are skipped while it is set.
 */
package com.cm.datareportlib;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ReportApi {
    public static final String LIB_VERSION = "2.1";
    private static ReportApi sReportApi;

    private static String LOGTAG = "Dirty.Message";
    public static boolean ENABLE_LOG = true;
    private Context mContext;
    private SystemInformation sysInfo;
    /**
     * Also used as the lock around insert and threshold check in delayPost.
     */
    private final DbAdapter mDbAdapter;
    private Report.Type mType = Report.Type.DEBUG;
    /**
     * Built on the first track and then reused by every record.
     */
    private JsonObject mBaseJsonObject;
    private JSONObject superProp;
    /**
     * Stored row count that triggers a batch upload.
     */
    private int reportSize;

    ReportApi(Context context, String url, Report.Type type) {
        mContext = context;
        // Sets the host before any post, since the shared Retrofit reads it only once.
        NetApi.setHost(url);
        mType = type;
        sysInfo = new SystemInformation(context);
        mDbAdapter = new DbAdapter(mContext, context.getPackageName());
        reportSize = Util.getReportsize(mContext);
    }


    static ReportApi init(Context context, String url, Report.Type type, String devid) {
        // A null or empty devid throws. devid is replaced on every call, but the cached base
        // object keeps whatever value it had at the first track.
        if (TextUtils.isEmpty(devid)) {
            throw new RuntimeException("plz init devid!");
        }
        sDevid = devid;
        if (sReportApi == null) {
            sReportApi = new ReportApi(context, url, type);
        }
        return sReportApi;
    }

    private static String sDevid;

    static ReportApi instance() {
        if (sReportApi == null) {
            throw new RuntimeException("please call ReportApi.init first!!!");
        }
        return sReportApi;
    }

    Report.Type getmType() {
        return mType;
    }

    void track(String event) {
        track(event, new JSONObject());
    }

    /**
     * Runs on Report's worker thread through Reporter; any failure here, JSON errors included, is
     * logged and the event is dropped.
     */
    void track(String event, JSONObject property) {
        try {
            DataBean data = createBaseData();
            createEventData(data, event, property);

            // Serialized once, then used for the debug log or rebuilt as a JSONObject for storage.
            Gson gson = new Gson();
            String json = gson.toJson(data);
            if (mType == Report.Type.DEBUG) {
                // Each debug event posts alone whatever the flag says; setting it also holds off
                // flushAll until the reply arrives.
                isFlush = true;
                Log.d(LOGTAG, "track: " + json);
                NetApi.postData(data, callback);
            } else {
                delayPost(new JSONObject(json));
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "track event failed!" + e.getLocalizedMessage());
        }
    }

    private void delayPost(JSONObject eventJson) {
        synchronized (mDbAdapter) {
            int ret = mDbAdapter.addJSON(eventJson, DbAdapter.Table.EVENTS);
            // A negative result means the insert failed; any other value is compared with
            // reportSize as the stored row count.
            if (ret < 0) {
                String error = "Failed to enqueue the event: " + eventJson;
                if (mType == Report.Type.DEBUG) {
                    throw new RuntimeException(error);
                } else {
                    Log.w(LOGTAG, error);
                }
            } else {
                if (ret >= reportSize) {
                    if (!isFlush) {
                        // Asks for up to 1000 rows; for example, with reportSize 10 the tenth
                        // stored event starts a batch, unless a post is still awaiting its answer.
                        flushData(1000);
                    }
                }
            }
        }
    }

    /**
     * Like the threshold check, waits for the batch in flight: its answer deletes rows up to lastId.
     */
    void flushAll() {
        if (!isFlush) {
            // Asks for as many rows as the table reports holding.
            flushData(mDbAdapter.getDataSize(DbAdapter.Table.EVENTS));
        }
    }

    /**
     * Volatile because it is set on the worker thread and cleared in callbacks that Retrofit
     * delivers on another thread.
     */
    private volatile boolean isFlush = false;
    /**
     * Row id returned with the batch in flight; flushFinish passes it to cleanupEvents.
     */
    private String lastId = "";

    /**
     * A size of zero or less does nothing, and a null result from generateDataString leaves
     * isFlush unset.
     */
    private void flushData(int size) {
        if (size >= 1) {
            String[] eventsData = mDbAdapter.generateDataString(DbAdapter.Table.EVENTS, size);
            if (eventsData != null) {
                isFlush = true;
                // Index 0 holds the row id and index 1 the JSON array of stored DataBeans.
                lastId = eventsData[0];
                String rawMessage = eventsData[1];
                Gson gson = new Gson();
                // Rows go back into DataBean objects so that NetApi can regroup their events under
                // one base.
                List<DataBean> datas = gson.fromJson(rawMessage, new TypeToken<List<DataBean>>() {
                }.getType());
                NetApi.postDataList(datas, callback);
            }
        }
    }

    private int flushFinish() {
        int left = mDbAdapter.cleanupEvents(lastId, DbAdapter.Table.EVENTS);
        return left;
    }

    private Callback<ResultBean> callback = new Callback<ResultBean>() {
        @Override
        public void onResponse(Call<ResultBean> call, Response<ResultBean> response) {
            // Needs both an HTTP 2xx status and success true; body() is read only after
            // isSuccessful passes.
            if (response.isSuccessful() && response.body().success) {
                // Only PRODUCT deletes rows, since DEBUG events are never stored.
                if (mType == Report.Type.PRODUCT) {
                    int left = flushFinish();
                    Log.d(LOGTAG, "onResponse: success & Left = " + left);
                }
                Log.d(LOGTAG, "onResponse: success");
            } else {
                // Rows are left in the table.
                Log.d(LOGTAG, "onResponse: failed" + response.code());
            }
            // Cleared only after cleanup, so the next batch cannot start before the sent rows are
            // removed.
            isFlush = false;
        }

        @Override
        public void onFailure(Call<ResultBean> call, Throwable t) {
            isFlush = false;
            Log.d(LOGTAG, "onFailure: " + t.getLocalizedMessage());
        }
    };

    private void createEventData(DataBean data, String event, JSONObject property) {
        data.event = new JsonObject();
        data.event.addProperty("ename", event);
        // Current millis followed by the Android ID: millis 1234 and ID abc give 1234abc.
        data.event.addProperty("evid", System.currentTimeMillis() + DataUtils.getAndroidID(mContext));
        data.event.addProperty("guid", getGuid());
        data.event.addProperty("evts", Util.getUTCTime());
        data.event.addProperty("ntype", DataUtils.networkType(mContext));
        try {
            // Super properties are copied into the caller's object, overwriting shared keys. A
            // null property ends in a NullPointerException that track catches and logs.
            synchronized (this) {
                mergeJSONObject(superProp, property);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reparses the org.json text into a Gson tree.
        data.event.add("properties", new JsonParser().parse(property.toString()));
    }

    private DataBean createBaseData() {
        DataBean data = new DataBean();

        // Filled on first use only, so later changes to devid or other inputs never reach it.
        if (mBaseJsonObject == null) {
            mBaseJsonObject = new JsonObject();
            mBaseJsonObject.addProperty("andid", DataUtils.getAndroidID(mContext));
            mBaseJsonObject.addProperty("devid", sDevid);
            mBaseJsonObject.addProperty("evtz", DataUtils.getEvtz());
            mBaseJsonObject.addProperty("gaid", DataUtils.getApplicationMetaData(mContext, "gaid"));
            mBaseJsonObject.addProperty("imei", DataUtils.getIMEI(mContext));
            mBaseJsonObject.addProperty("imsi", DataUtils.getIMSI(mContext));
            mBaseJsonObject.addProperty("lang", DataUtils.getLang());
            mBaseJsonObject.addProperty("libv", LIB_VERSION);
            mBaseJsonObject.addProperty("oper", DataUtils.getOper(mContext));
            mBaseJsonObject.addProperty("os", "Android");
            mBaseJsonObject.addProperty("osv", android.os.Build.VERSION.RELEASE);
            mBaseJsonObject.addProperty("pkg", mContext.getPackageName());
            mBaseJsonObject.addProperty("appName", mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());
            // 0 for DEBUG, 1 for PRODUCT.
            mBaseJsonObject.addProperty("rtype", mType == Report.Type.DEBUG ? 0 : 1);
            mBaseJsonObject.addProperty("ver", sysInfo.getAppVersionName());
            mBaseJsonObject.addProperty("mac", DataUtils.getMacAddress());
            mBaseJsonObject.addProperty("model", android.os.Build.MODEL);
        }
        data.base = mBaseJsonObject;
        return data;
    }

    private String guid;

    void setGuid(String guid) {
        this.guid = guid;
    }

    private String getGuid() {
        // Without setGuid, builds the Android ID plus the current millis once and keeps it for
        // later events.
        if (guid == null) {
            guid = DataUtils.getAndroidID(mContext) + System.currentTimeMillis();
        }
        return guid;
    }

    /**
     * The first call keeps the given object itself; later calls copy its keys in, and new values
     * replace old ones.
     */
    synchronized void superProperty(JSONObject sproperty) {
        if (superProp == null) {
            superProp = sproperty;
        } else {
            try {
                mergeJSONObject(sproperty, superProp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each top-level key of source into dest, overwriting existing keys; a null source does
     * nothing.
     */
    private static void mergeJSONObject(final JSONObject source, JSONObject dest) throws JSONException {
        if (null != source) {
            Iterator superPropertiesIterator = source.keys();
            while (superPropertiesIterator.hasNext()) {
                String key = (String) superPropertiesIterator.next();
                Object value = source.get(key);
                dest.put(key, value);
            }
        }
    }
}
