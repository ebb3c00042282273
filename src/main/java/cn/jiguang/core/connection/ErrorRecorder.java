package cn.jiguang.core.connection;

/**
 * Keeps the last result codes the push server gave for login and for the device report.
 */
public final class ErrorRecorder {
    private static final ErrorRecorder INSTANCE = new ErrorRecorder();

    /**
     * Volatile so a code written on one thread is seen by readers on others; both are 0 until
     * something is recorded.
     */
    private volatile int lastLoginCode;
    private volatile int lastReportCode;

    public static ErrorRecorder getInstance() {
        return INSTANCE;
    }

    public void recordLoginCode(int code) {
        lastLoginCode = code;
    }

    public void recordReportCode(int code) {
        lastReportCode = code;
    }
}
