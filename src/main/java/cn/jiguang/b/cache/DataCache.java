/*
 * Keeps a queue of JSON action records both in a private app file and in the static in-memory copy
 * cachedData, and uploads them to a report server. Callers pass arrays or single objects to
 * reportArrayAsync, which queues a ReportTask on a single-thread executor so queued reports run
 * one at a time in submit order. processReport merges new records into the cached report and saves
 * it when offline; otherwise it splits the records into size-bounded chunks, fills identity fields
 * and sends each chunk through ReportSender. The send status decides whether a chunk is dropped,
 * the remainder is saved for a later try, or the whole cache is discarded; trimCache, saveChunks,
 * removeChunk and deleteCacheFile all replace cachedData, and saveJson writes under a lock. The
 * host helpers build upload URLs and fall back to a stored address when name resolution fails.
 */
package cn.jiguang.b.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.ActionPrefix;
import cn.jiguang.log.JLogger;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringUtils;
import cn.jiguang.storage.SdkState;
import cn.jiguang.storage.StoreManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCache {
    private static final String cacheKey;
    /**
     * In-memory copy of the cached report file; null means it is not loaded or was discarded, and
     * processReport reloads it from disk the next time it sees null.
     */
    public static JSONObject cachedData;
    /**
     * A single thread, so report tasks never overlap and run in the order they were queued.
     */
    private static ExecutorService executor;
    /**
     * Base URL stored by setBaseUrl; while it is empty, getCachedAddress rebuilds it from the
     * stored token.
     */
    private static String ipAddress;
    /**
     * Monitor that serializes every file write done through saveJson.
     */
    private static Object lock;
    private static String urlSuffix;
    static final String tag;
    private static String filePrefix;
    /**
     * Constants looked up by index across the class for log text, JSON keys, file keys, the
     * charset name and URL pieces.
     */
    static final String[] stringTable;

    static {
        // The table holds 65 entries because the highest index used anywhere in the class is 64.
        String[] table = new String[65];
        for (int index = 0; index < table.length; index++) {
            table[index] = decode("");
        }
        stringTable = table;
        tag = DataCache.class.getSimpleName();
        ipAddress = "";
        filePrefix = decode("");
        urlSuffix = decode("");
        cacheKey = stringTable[29] + filePrefix;
        executor = Executors.newSingleThreadExecutor();
        cachedData = null;
        lock = new Object();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        // Interning lets equal constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Builds the user id followed by a hex digest of (id + digest of user name). For id 123 the
     * result is "123" + digest("123" + digest(name)). Returns null when the stored id is 0 or the
     * digest is empty.
     */
    public static String getUniqueId() {
        String uniqueId = null;
        long userId = StoreManager.getUserId(null);
        if (userId == 0) {
            JLogger.warn(tag, stringTable[27]);
        } else {
            String md5Name = DeviceUtils.digestHexWithCharset(userId + DeviceUtils.digestHexWithCharset(StoreManager.getUserName(null)));
            if (!StringUtils.isEmpty(md5Name)) {
                uniqueId = "" + userId + md5Name;
            }
        }
        return uniqueId;
    }

    /**
     * The lookup is only a reachability test for the host in stringTable[29]. If it throws, the
     * result is the cached address. Otherwise the result joins stringTable[28], the host and
     * urlSuffix.
     */
    public static String getHostUrl(int version) {
        try {
            InetAddress.getByName(stringTable[29]);
        } catch (Exception e) {
            JLogger.warn(tag, stringTable[30], e);
            return getCachedAddress();
        }
        return stringTable[28] + stringTable[29] + urlSuffix;
    }

    /**
     * Same check as getHostUrl, with the caller's path appended. On the fallback path the path is
     * not appended, and the cached base address is returned as is.
     */
    public static String getUrlWithPath(String path) {
        try {
            InetAddress.getByName(stringTable[29]);
            return stringTable[28] + stringTable[29] + path;
        } catch (Exception e) {
            return getCachedAddress();
        }
    }

    /**
     * Normalizes a host so that it starts with stringTable[24] and ends with urlSuffix, adding
     * either part only when it is absent, then stores the result in ipAddress and returns it. For
     * an empty host the method returns "" and leaves ipAddress unchanged.
     */
    public static String setBaseUrl(String host) {
        String baseUrl = "";
        if (StringUtils.isEmpty(host)) {
            JLogger.error(tag, stringTable[25]);
        } else {
            if (!host.startsWith(stringTable[24])) {
                host = stringTable[24] + host;
            }
            if (!host.endsWith(urlSuffix)) {
                ipAddress = host + urlSuffix;
            } else {
                ipAddress = host;
            }
            JLogger.verbose(tag, stringTable[23] + ipAddress);
            baseUrl = ipAddress;
        }
        return baseUrl;
    }

    /**
     * Builds the user id followed by digest(id + digest(user name) + digest of the gzipped key).
     * Returns null for an empty key, a zero user id or an empty digest.
     */
    public static String buildSignature(String key, int version) {
        String signature = null;
        if (StringUtils.isEmpty(key)) {
            JLogger.warn(tag, stringTable[31]);
        } else {
            String pkg = gzipCompress(key);
            long userId = StoreManager.getUserId(null);
            if (userId == 0) {
                JLogger.warn(tag, stringTable[32]);
            } else {
                String uid = "" + userId;
                String md5Name = DeviceUtils.digestHexWithCharset(userId + DeviceUtils.digestHexWithCharset(StoreManager.getUserName(null)) + pkg);
                if (!StringUtils.isEmpty(md5Name)) {
                    signature = uid + md5Name;
                }
            }
        }
        return signature;
    }

    /**
     * Walks the report from its last element back to its first, so each chunk and the list of
     * chunks run newest first. Each chunk stays within 40960 bytes. For example, three 30000-byte
     * objects give three one-object chunks, because adding a second object would reach 60000. The
     * jsonSize argument is not read.
     */
    private static ArrayList<JSONArray> splitIntoChunks(JSONArray report, int jsonSize) {
        ArrayList<JSONArray> chunks = new ArrayList<>();
        JSONArray thisChunk = new JSONArray();
        int chunkPart = 0;
        int chunkSize = 0;
        if (report != null && report.length() > 0) {
            for (int i = report.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = report.optJSONObject(i);
                if (jsonObject != null) {
                    try {
                        int jsonObjectSize = jsonObject.toString().getBytes(stringTable[26]).length;
                        chunkPart += jsonObjectSize;
                        // chunkPart counts the bytes across all chunks. The object that pushes the
                        // total past 204800 is still added to the current chunk, but every older
                        // object is left out.
                        if (chunkPart > 204800) {
                            thisChunk.put(jsonObject);
                            break;
                        } else if (chunkSize + jsonObjectSize > 40960) {
                            chunks.add(thisChunk);
                            thisChunk = new JSONArray();
                            thisChunk.put(jsonObject);
                            chunkSize = jsonObjectSize;
                        } else {
                            chunkSize += jsonObjectSize;
                            thisChunk.put(jsonObject);
                        }
                    } catch (Exception e) {
                        JLogger.info(tag, e.getMessage());
                    }
                }
            }
            if (thisChunk.length() > 0) {
                chunks.add(thisChunk);
            }
        }
        return chunks;
    }

    /**
     * Reads the whole private file fileKey into a buffer one byte larger than available() with a
     * single read, decodes it and parses it. fileName appears only in the log text. Returns null
     * for an empty key, a null context, a missing or unreadable file, empty text or invalid JSON.
     * Other throwables are rethrown after the stream is closed.
     */
    public static JSONObject loadJson(Context context, String fileKey) {
        FileInputStream inStream = null;
        if (fileKey == null || fileKey.length() <= 0) {
            JLogger.warn(tag, stringTable[62]);
            return null;
        }
        String fileName = getFileName(fileKey);
        if (context == null) {
            JLogger.warn(tag, stringTable[64] + fileName);
            return null;
        }
        byte[] bufArr;
        try {
            inStream = context.openFileInput(fileKey);
            bufArr = new byte[inStream.available() + 1];
            inStream.read(bufArr);
        } catch (FileNotFoundException e) {
            JLogger.warn(tag, stringTable[34] + fileName + stringTable[60] + e.getMessage());
            closeQuietly(inStream);
            return null;
        } catch (IOException e) {
            JLogger.warn(tag, stringTable[58] + fileName + stringTable[63] + e.getMessage());
            closeQuietly(inStream);
            return null;
        } catch (Throwable th) {
            closeQuietly(inStream);
            throw th;
        }
        closeQuietly(inStream);
        try {
            String jsonStr = new String(bufArr, stringTable[26]);
            if (StringUtils.isEmpty(jsonStr)) {
                JLogger.warn(tag, fileName + stringTable[61]);
                return null;
            }
            return new JSONObject(jsonStr);
        } catch (UnsupportedEncodingException e) {
            JLogger.warn(tag, stringTable[37] + fileName + stringTable[63] + e.getMessage());
            return null;
        } catch (JSONException e) {
            JLogger.warn(tag, stringTable[57] + fileName + stringTable[59] + e.getMessage());
            return null;
        }
    }

    /**
     * Writes empty text to the file under stringTable[10], clears the report cache through
     * deleteCacheFile, then writes empty text to the report file once more.
     */
    public static void resetCache(Context context) {
        JLogger.warn(tag, stringTable[9]);
        saveJson(context, stringTable[10], null);
        deleteCacheFile(context);
        saveJson(context, stringTable[6], null);
    }

    /**
     * Makes room for jsonSize incoming bytes under a 204800-byte cap, and only once cachedData is
     * loaded. An incoming size at or over the cap discards the whole cache.
     */
    public static void trimCache(Context context, int jsonSize) {
        int deleted = 0;
        if (cachedData != null) {
            JSONObject cache = cachedData;
            if (jsonSize >= 204800) {
                deleteCacheFile(context);
                return;
            }
            int cachedLen = 0;
            try {
                // If the charset is unsupported, cachedLen stays 0, so delta is negative and
                // nothing is trimmed.
                cachedLen = cache.toString().getBytes(stringTable[8]).length;
            } catch (UnsupportedEncodingException e) {
            }
            // Entries are dropped from the front (oldest) until the dropped bytes reach delta.
            // Example: jsonSize 10000 and a 200000-byte cache give delta 5200. With 3000-byte
            // entries, the first two are dropped (3000, then 6000 ≥ 5200) and the rest are kept.
            int delta = (jsonSize + cachedLen) - 204800;
            if (delta > 0) {
                JSONArray array = cache.optJSONArray(stringTable[7]);
                if (array != null && array.length() > 0) {
                    try {
                        JSONArray validArray = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {
                            // A non-object entry makes getJSONObject throw, and that ends the trim
                            // without saving anything.
                            JSONObject json = array.getJSONObject(i);
                            if (json != null) {
                                if (deleted >= delta) {
                                    validArray.put(json);
                                }
                                deleted += json.toString().getBytes(stringTable[8]).length;
                            }
                        }
                        if (validArray.length() > 0) {
                            cache.put(stringTable[7], validArray);
                        } else {
                            // With nothing left the cache becomes null, and saveJson then writes
                            // empty text to the file.
                            cache = null;
                        }
                        cachedData = cache;
                        saveJson(context, stringTable[6], cache);
                    } catch (JSONException e) {
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
        }
    }

    /**
     * Queues the array with no action prefix and returns without waiting for the upload.
     */
    public static void reportArray(Context context, JSONArray array) {
        reportArrayAsync(context, array, "");
    }

    /**
     * Sends the array once, on the caller's thread, wrapped in a fresh object. Neither cachedData
     * nor the cache file is used. The callback, which may be null, receives 0 only for status 200.
     * It receives -1 for a null context, an empty array, a JSON failure, a missing app id or key,
     * or any other status.
     */
    public static void reportArrayWithCallback(Context context, JSONArray report, ReportCallback cb) {
        JLogger.verbose(tag, stringTable[56]);
        JSONObject reportObject = new JSONObject();
        if (context == null || report == null || report.length() <= 0) {
            JLogger.error(tag, stringTable[54] + context + stringTable[55] + report);
            if (cb != null) {
                cb.onResult(-1);
                return;
            }
            return;
        }
        try {
            int length = report.toString().getBytes(stringTable[8]).length;
            JLogger.warn(tag, stringTable[18] + length);
        } catch (UnsupportedEncodingException e) {
        }
        try {
            reportObject.put(stringTable[7], report);
        } catch (JSONException e) {
            JLogger.warn(tag, stringTable[22] + e);
            if (cb != null) {
                cb.onResult(-1);
            }
            return;
        }
        try {
            if (!fillReportFields(reportObject, context)) {
                if (cb != null) {
                    cb.onResult(-1);
                }
                return;
            }
        } catch (Exception e) {
            JLogger.warn(tag, stringTable[17] + e);
            if (cb != null) {
                cb.onResult(-1);
            }
            return;
        }
        try {
            JLogger.debug(tag, stringTable[20] + reportObject.toString(1));
        } catch (JSONException e) {
            JLogger.debug(tag, stringTable[20] + reportObject.toString());
        }
        int status = ReportSender.send(context, reportObject, true);
        if (cb != null) {
            cb.onResult(status == 200 ? 0 : -1);
        }
    }

    /**
     * Invalid input is only logged, and nothing is queued.
     */
    public static void reportArrayAsync(Context context, JSONArray array, String actionPrefix) {
        if (context == null) {
            JLogger.warn(tag, stringTable[3]);
        } else if (array == null || array.length() <= 0) {
            JLogger.warn(tag, stringTable[2]);
        } else {
            executor.execute(new ReportTask(context, array, actionPrefix));
        }
    }

    /**
     * Wraps the single action in a one-element array and queues it with no prefix.
     */
    public static void reportObject(Context context, JSONObject action) {
        JSONArray array = new JSONArray();
        array.put(action);
        reportArrayAsync(context, array, "");
    }

    /**
     * Same wrapping as reportObject, but queued under the caller's prefix.
     */
    public static void reportObjectAs(Context context, JSONObject action, String actionPrefix) {
        JSONArray array = new JSONArray();
        array.put(action);
        reportArrayAsync(context, array, actionPrefix);
    }

    /**
     * Flattens the chunks still pending back into one array, stores it as the report list, and
     * makes reportData the new cachedData before saving it. The rebuilt list keeps the
     * newest-first order of splitIntoChunks. reportData also carries the identity fields filled in
     * for the send, so these are saved as well.
     */
    private static void saveChunks(Context context, JSONObject reportData, ArrayList<JSONArray> ulList) {
        JSONArray newList = new JSONArray();
        if (ulList.size() <= 0) {
            // With no chunks left the cache is cleared first, yet the empty list is still put and
            // saved below.
            deleteCacheFile(context);
        } else {
            for (int m = 0; m < ulList.size(); m++) {
                JSONArray ulItem = ulList.get(m);
                for (int n = 0; n < ulItem.length(); n++) {
                    if (ulItem.optJSONObject(n) != null) {
                        newList.put(ulItem.optJSONObject(n));
                    }
                }
            }
        }
        try {
            reportData.put(stringTable[7], newList);
        } catch (JSONException e) {
        }
        cachedData = reportData;
        saveJson(context, stringTable[6], reportData);
    }

    /**
     * Removes a finished chunk from the pending list and saves the rest. With a single chunk left
     * in the list, the cache is cleared instead of rebuilt. A null chunk with several chunks
     * pending changes nothing.
     */
    static void removeChunk(Context context, JSONObject reportData, JSONArray chunk, ArrayList<JSONArray> ulList) {
        if (ulList.size() == 1) {
            deleteCacheFile(context);
            return;
        }
        if (chunk != null && ulList.size() > 1) {
            // The list holds the same chunk instances that processReport iterates, so the chunk
            // just handled is the one removed.
            ulList.remove(chunk);
            JSONArray ulArray = new JSONArray();
            int m = 0;
            while (m < ulList.size()) {
                JSONArray ulItem = ulList.get(m);
                for (int n = 0; n < ulItem.length(); n++) {
                    if (ulItem.optJSONObject(n) != null) {
                        ulArray.put(ulItem.optJSONObject(n));
                    }
                }
                m++;
            }
            try {
                reportData.put(stringTable[7], ulArray);
            } catch (JSONException e) {
            }
            cachedData = reportData;
            saveJson(context, stringTable[6], reportData);
        }
    }

    // Merges the new actions into the cached report and uploads it chunk by chunk
    static void processReport(Context context, JSONArray array, String actionPrefix) {
        String fileKey = stringTable[6];
        // The file is read only when no copy is in memory, and later calls reuse cachedData.
        if (cachedData == null) {
            cachedData = loadJson(context, fileKey);
        }
        JSONObject reportData = cachedData;
        if (reportData == null) {
            reportData = new JSONObject();
        }
        JSONArray cachedArray = reportData.optJSONArray(stringTable[7]);
        if (cachedArray == null) {
            cachedArray = new JSONArray();
        }
        try {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // New records are appended after the cached ones, so the merged array runs
                    // oldest first.
                    cachedArray.put(array.get(i));
                }
            }
            // Offline, the merged list is stored and saved with nothing sent. When reportData is
            // cachedData, this also updates the shared copy.
            if (!DeviceUtils.isNetworkConnected(context)) {
                reportData.put(stringTable[7], cachedArray);
                saveJson(context, stringTable[6], reportData);
                return;
            }
        } catch (JSONException e) {
        }
        if (cachedArray.length() > 0) {
            // remaining starts as a copy of chunks and shrinks as chunks finish, while the loop
            // walks the full list.
            ArrayList<JSONArray> chunks = splitIntoChunks(cachedArray, 40960);
            ArrayList<JSONArray> remaining = new ArrayList<>();
            remaining.addAll(chunks);
            try {
                JLogger.warn(tag, stringTable[18] + cachedArray.toString().getBytes(stringTable[8]).length);
            } catch (UnsupportedEncodingException e) {
            }
            JLogger.warn(tag, stringTable[15] + chunks.size() + stringTable[19]);
            boolean stop = false;
            for (int i = 0; i < chunks.size(); i++) {
                JSONArray chunk = chunks.get(i);
                // stop is set by a 401 status and ends the loop before the next chunk.
                if (stop) {
                    return;
                }
                if (chunk.length() <= 0) {
                    remaining.remove(chunk);
                } else {
                    try {
                        // Only the current chunk is put in the list for sending. saveChunks or
                        // removeChunk afterwards restores the pending records to the list.
                        reportData.put(stringTable[7], chunk);
                    } catch (JSONException e) {
                        JLogger.warn(tag, stringTable[22] + e);
                        removeChunk(context, reportData, chunk, remaining);
                        continue;
                    }
                    try {
                        // If the app id or key is missing, every pending chunk, including this
                        // one, is saved and processing ends.
                        if (!fillReportFields(reportData, context)) {
                            saveChunks(context, reportData, remaining);
                            return;
                        }
                    } catch (Exception e) {
                        JLogger.warn(tag, stringTable[17] + e);
                        saveChunks(context, reportData, remaining);
                        return;
                    }
                    if (reportData != null) {
                        try {
                            JLogger.debug(tag, stringTable[20] + reportData.toString(1));
                        } catch (JSONException e) {
                            JLogger.debug(tag, stringTable[20] + reportData.toString());
                        }
                    }
                    int status = ReportSender.send(context, reportData, true);
                    // The send outcome is logged only when the prefix matches that SDK type's
                    // name.
                    if (!TextUtils.isEmpty(actionPrefix) && actionPrefix.equals(SdkType.JANALYTICS.name())) {
                        JLogger.debug(tag, actionPrefix + stringTable[14] + (status == 200 ? stringTable[16] : stringTable[21]));
                    }
                    // Codes -5 to -2 and 200 drop the chunk. -1, 404, 429 and 500 save every
                    // pending chunk, and the loop still moves on. 401 clears everything. Other
                    // codes leave the chunk pending. Example: with chunks A, B and C, A gets 500
                    // (A, B, C saved) and then B and C get 200; removing B leaves A and C, and
                    // removing C leaves A saved.
                    switch (status) {
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                            removeChunk(context, reportData, chunk, remaining);
                            break;
                        case -1:
                        case 404:
                        case 429:
                        case 500:
                            saveChunks(context, reportData, remaining);
                            break;
                        case 200:
                            removeChunk(context, reportData, chunk, remaining);
                            break;
                        case 401:
                            deleteCacheFile(context);
                            stop = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds ipAddress from the stored token only while it is empty. If the token is empty too,
     * the address stays empty.
     */
    private static String getCachedAddress() {
        if (StringUtils.isEmpty(ipAddress)) {
            setBaseUrl(StoreManager.getToken());
        }
        return ipAddress;
    }

    /**
     * Clears the memory copy, then overwrites the report file with empty text. Only when that
     * write fails is the file under the name from getFileName deleted.
     */
    private static void deleteCacheFile(Context context) {
        cachedData = null;
        if (!saveJson(context, stringTable[6], null)) {
            try {
                if (context.deleteFile(getFileName(stringTable[6]))) {
                    JLogger.info(tag, stringTable[5] + getFileName(stringTable[6]));
                }
            } catch (IllegalArgumentException e) {
                JLogger.info(tag, stringTable[4] + e.getMessage());
            } catch (Exception e) {
                JLogger.info(tag, stringTable[4] + e.getMessage());
            }
        }
    }

    /**
     * Accepts null and ignores errors on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Replaces the contents of the file named key with data.toString(), or with empty text when
     * data is null. Returns true only after the write succeeds. fileName is used only in log text.
     * Throwables other than the caught exceptions are rethrown after the stream is closed.
     */
    public static boolean saveJson(Context context, String key, JSONObject data) {
        String text = "";
        String fileName = null;
        if (StringUtils.isEmpty(key)) {
            JLogger.warn(tag, stringTable[11]);
        } else {
            fileName = getFileName(key);
            if (context == null) {
                JLogger.warn(tag, stringTable[33] + fileName);
            } else {
                synchronized (lock) {
                    if (data != null) {
                        text = data.toString();
                        if (key.equals(stringTable[6])) {
                            try {
                                JLogger.verbose(tag, stringTable[40] + data.toString(1));
                            } catch (Exception e) {
                                JLogger.warn(tag, stringTable[41], e);
                            }
                        }
                    }
                    FileOutputStream outStream = null;
                    try {
                        outStream = context.openFileOutput(key, Context.MODE_PRIVATE);
                        outStream.write(text.getBytes(stringTable[26]));
                        closeQuietly(outStream);
                        return true;
                    } catch (FileNotFoundException e) {
                        JLogger.warn(tag, stringTable[34] + fileName + stringTable[39] + e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        JLogger.warn(tag, stringTable[37] + fileName + stringTable[36] + e.getMessage());
                    } catch (IOException e) {
                        JLogger.warn(tag, stringTable[38] + fileName + stringTable[36] + e.getMessage());
                    } catch (NullPointerException e) {
                        JLogger.warn(tag, stringTable[35] + fileName + stringTable[42] + e.getMessage());
                    } catch (Throwable th) {
                        closeQuietly(outStream);
                        throw th;
                    }
                    closeQuietly(outStream);
                }
            }
        }
        return false;
    }

    /**
     * Writes identity fields into reportData in place. It returns false when the app id is 0 or
     * the app key is empty, and fields added before that point stay in the object. A missing SDK
     * id or action prefix is only logged.
     */
    private static boolean fillReportFields(JSONObject reportData, Context context) throws JSONException {
        reportData.put(stringTable[49], "");
        long appId = StoreManager.getUserId(context);
        if (appId == 0) {
            JLogger.info(tag, stringTable[44]);
            return false;
        }
        reportData.put(stringTable[52], appId);
        String appKey = DeviceUtils.getAppKey(context);
        if (StringUtils.isEmpty(appKey)) {
            JLogger.info(tag, stringTable[45]);
            return false;
        }
        reportData.put(stringTable[50], appKey);
        // The shared WakeupSdkInfo instance adds its own fields to the same object.
        WakeupSdkInfo.getInstance().fillFields(reportData);
        reportData.put(stringTable[46], stringTable[48]);
        String id = SdkState.getSdkId("");
        if (!StringUtils.isEmpty(id)) {
            reportData.put(stringTable[51], id);
        } else {
            JLogger.warn(tag, stringTable[43]);
        }
        if (!StringUtils.isEmpty(ActionPrefix.prefix)) {
            reportData.put(stringTable[53], ActionPrefix.prefix);
        } else {
            JLogger.warn(tag, stringTable[47]);
        }
        return true;
    }

    /**
     * Refreshes ipAddress, then compares exactly. The result is false if either side is empty.
     */
    public static boolean isSameHost(String ip) {
        ipAddress = getCachedAddress();
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(ipAddress)) {
            return false;
        }
        return ip.equals(ipAddress);
    }

    /**
     * Encodes the platform-default bytes with the URL-safe alphabet and no line breaks. Returns
     * null on failure, for example when str is null.
     */
    public static String base64Encode(String str) {
        String result = null;
        try {
            result = Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            JLogger.info(stringTable[1], stringTable[0]);
        }
        return result;
    }

    /**
     * Returns a hex digest of the gzip-compressed bytes of str, not the compressed data itself, or
     * null if encoding or compression fails.
     */
    private static String gzipCompress(String str) {
        String md5Str = null;
        try {
            byte[] data = str.getBytes(stringTable[26]);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(data);
            gzipOutputStream.close();
            byte[] compressedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            md5Str = DeviceUtils.digestHexOfBytes(compressedData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * Maps the report key to stringTable[13] and any other non-empty key to stringTable[12]. The
     * result appears in log text and is the name passed to deleteFile in deleteCacheFile.
     */
    private static String getFileName(String name) {
        if (StringUtils.isEmpty(name)) {
            JLogger.warn(tag, stringTable[11]);
            return null;
        } else if (name.equals(stringTable[6])) {
            return stringTable[13];
        } else {
            return stringTable[12];
        }
    }
}
