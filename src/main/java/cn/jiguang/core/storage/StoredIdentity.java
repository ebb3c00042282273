package cn.jiguang.core.storage;

/**
 * A snapshot of the identity stored for this device.
 */
public class StoredIdentity {
    private final String deviceId;
    private final String imsi;
    private final String mac;

    public StoredIdentity(String deviceId, String imsi, String mac) {
        this.deviceId = deviceId;
        this.imsi = imsi;
        this.mac = mac;
    }

    /** True when no device id is stored. */
    public boolean isEmpty() {
        // An empty string counts as no id; imsi and mac are not checked and may be null.
        return deviceId == null || deviceId.isEmpty();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMac() {
        return mac;
    }
}
