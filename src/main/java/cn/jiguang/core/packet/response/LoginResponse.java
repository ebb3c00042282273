package cn.jiguang.core.packet.response;

import cn.jiguang.api.JResponse;

/**
 * The reply to a register request (command 0): a result code and, on success (code 0), the
 * user id, its salt, the registration id and the device id the server keeps.
 */
public class LoginResponse extends JResponse {
    public int code;
    /**
     * This is separate from the header's juid; getJuid returns this assigned value, which is 0
     * when the code is not 0.
     */
    private final long juidAssigned;
    private final String salt;
    private final String registrationId;
    private final String deviceId;

    public LoginResponse(JResponse header, int code, long juidAssigned, String salt, String registrationId,
            String deviceId) {
        super(header);
        // On a nonzero code, ResponseParser sets juid to 0 and salt, registration id and device id
        // to null, so check code before using them.
        this.code = code;
        this.juidAssigned = juidAssigned;
        this.salt = salt;
        this.registrationId = registrationId;
        this.deviceId = deviceId;
    }

    public long getJuid() {
        return juidAssigned;
    }

    public String getSalt() {
        return salt;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // The salt is left out of the text.
        return super.toString() + "[code=" + code + ", juid=" + juidAssigned + ", regId=" + registrationId
                + ", deviceId=" + deviceId + "]";
    }
}
