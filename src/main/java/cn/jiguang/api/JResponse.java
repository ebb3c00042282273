package cn.jiguang.api;

/**
 * A reply packet from the push server: its header, and the body its command implies.
 */
public class JResponse {
    /**
     * Header fields as read from the reply; subclasses copy them unchanged.
     */
    protected final int version;
    protected final int command;
    protected final long rid;
    protected final int sid;
    protected final long juid;

    public JResponse(int version, int command, long rid, int sid, long juid) {
        this.version = version;
        this.command = command;
        this.rid = rid;
        this.sid = sid;
        this.juid = juid;
    }

    public int getCommand() {
        return command;
    }

    /** A reply with the header of another. */
    protected JResponse(JResponse header) {
        // Copies every header field, so a typed reply built from a parsed header keeps its
        // version, command, rid, sid and juid.
        this(header.version, header.command, header.rid, header.sid, header.juid);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[version=" + version + ", command=" + command
                + ", rid=" + rid + ", sid=" + sid + ", juid=" + juid + "]";
    }
}
