package cn.jiguang.core.packet.response;

import cn.jiguang.api.JResponse;

/**
 * The reply to a device report (command 1): a result code and, on success (code 0), the session
 * id and how many seconds it lasts.
 */
public class SidResponse extends JResponse {
    public int code;
    private final int sessionId;
    /**
     * Seconds, read as an unsigned U32 so values above Integer.MAX_VALUE stay positive; 0 when the
     * code is not 0.
     */
    private final long expiredTime;

    public SidResponse(JResponse header, int code, int sessionId, long expiredTime) {
        super(header);
        this.code = code;
        this.sessionId = sessionId;
        this.expiredTime = expiredTime;
    }

    public int getSid() {
        return sessionId;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public String toString() {
        return super.toString() + "[code=" + code + ", sid=" + sessionId + ", expires in " + expiredTime + " s]";
    }
}
