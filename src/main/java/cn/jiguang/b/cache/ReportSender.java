package cn.jiguang.b.cache;

import android.content.Context;

import cn.jiguang.device.StringUtils;
import cn.jiguang.log.JLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Posts one report to the report server, signed for the registered user. The answer is the HTTP
 * status, or: -1 the server could not be reached (keep the data), -2 there is no valid report
 * address, -3 the report cannot be signed (no registered user); -2 and -3 drop the chunk.
 */
class ReportSender {
    private static final int TIMEOUT_MS = 10000;

    static int send(Context context, JSONObject report, boolean gzip) {
        String body = report.toString();
        // Sign before connecting: without a signature no request is made, and -3 tells the caller
        // to drop the chunk.
        String signature = DataCache.buildSignature(body, 0);
        if (StringUtils.isEmpty(signature)) {
            return -3;
        }
        URL url;
        try {
            // A malformed address gives -2 before any connection is opened.
            url = new URL(DataCache.getHostUrl(0));
        } catch (MalformedURLException e) {
            JLogger.warn(DataCache.tag, "no valid report address: " + e.getMessage());
            return -2;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 10 s, so a stalled server ends in -1 instead of blocking the
            // caller.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The Basic credentials are the base64 of "uniqueId:signature".
            connection.setRequestProperty("Authorization",
                    "Basic " + DataCache.base64Encode(DataCache.getUniqueId() + ":" + signature));
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            // try-with-resources closes the stream before the response is read; for gzip, that
            // close writes the trailer, without which the body would be truncated.
            try (OutputStream out = gzip ? new GZIPOutputStream(connection.getOutputStream())
                    : connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any HTTP status, error statuses included, is returned as is; only an IOException
            // becomes -1.
            return connection.getResponseCode();
        } catch (IOException e) {
            JLogger.warn(DataCache.tag, "report not sent: " + e.getMessage());
            return -1;
        } finally {
            if (connection != null) {
                // disconnect in finally releases the connection on every outcome.
                connection.disconnect();
            }
        }
    }
}
