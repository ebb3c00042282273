package cn.jiguang.core.service;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The request being served; 0 when none is.
 */
public final class RequestController {
    /**
     * AtomicLong lets threads set and test the id without a lock.
     */
    public static final AtomicLong currentId = new AtomicLong(0L);

    private RequestController() {
    }
}
