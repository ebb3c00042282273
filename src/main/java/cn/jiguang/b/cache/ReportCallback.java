package cn.jiguang.b.cache;

/**
 * Hears how a report ended: 0 when the server took it, -1 when not.
 */
public interface ReportCallback {
    void onResult(int code);
}
