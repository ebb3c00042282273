package cn.jiguang.device;

/**
 * Where the device id came from; DeviceUtils records the source as its code less one.
 */
final class ErrorCodes {
    /** Kept by the settings store. */
    static final int STORED = 1;
    /** Read back from the system settings. */
    static final int SETTINGS = 2;
    /** Read back from the id file on external storage. */
    static final int FILE = 3;
    /** Made anew. */
    static final int GENERATED = 4;

    /**
     * Holds only constants; for example, a generated id is recorded as 3.
     */
    private ErrorCodes() {
    }
}
