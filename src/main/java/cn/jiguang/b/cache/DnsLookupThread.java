package cn.jiguang.b.cache;

import java.net.InetAddress;

/**
 * Resolves a host name on its own thread, so the caller can give up after a time.
 */
class DnsLookupThread extends Thread {
    private final String hostname;
    /**
     * This is volatile so the caller's thread sees the result that run writes, without locking.
     */
    private volatile InetAddress address;

    DnsLookupThread(String hostname) {
        this.hostname = hostname;
        // A daemon thread, so a lookup that hangs does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            address = InetAddress.getByName(hostname);
        } catch (Exception e) {
            address = null;
        }
    }

    /** The address, or null while it is not (or cannot be) resolved. */
    InetAddress getAddress() {
        return address;
    }
}
