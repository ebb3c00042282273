package cn.jiguang.core.dns;

/**
 * One service record: the host that serves and its port.
 */
public class HostEntry {
    /**
     * Immutable; from HostConfigLoader, target has no trailing dot.
     */
    private final String target;
    private final int port;

    public HostEntry(String target, int port) {
        this.target = target;
        this.port = port;
    }

    public String getTarget() {
        return target;
    }

    public int getPort() {
        return port;
    }
}
