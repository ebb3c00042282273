package cn.jiguang.core.connection;

/**
 * Lets the owner of a connection round stop it; a stopped round makes no more connection
 * attempts.
 */
public class RequestController {
    /**
     * Volatile so a stop() from another thread is seen by the running round.
     */
    private volatile boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
