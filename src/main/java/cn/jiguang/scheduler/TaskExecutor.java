/*
 * Gives the process one shared object that runs submitted tasks on a single background worker
 * thread, plus a static helper that stops any executor service in two stages. execute checks
 * whether the worker executor has been shut down and, if so, replaces it with a new one, so
 * callers can hand it to shutdownExecutor and keep submitting afterwards. Every log call takes its
 * tag and message from the string table that the static initializer fills once, at class load,
 * before any method can run.
 */
package cn.jiguang.scheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import cn.jiguang.log.JLogger;

/**
 * Schedule Thread management work
 */
public final class TaskExecutor {
    /**
     * Seven log strings; index 5 is the tag in every log call here, and the other indexes are the
     * messages.
     */
    private static final String[] strings;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static TaskExecutor instance = new TaskExecutor();

    private long idleDelay = 5L;
    /**
     * Single-threaded, so tasks run one at a time in the order they were submitted; not final
     * because execute swaps in a new executor after a shutdown.
     */
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    private ArrayList<WeakReference<ScheduledFuture<?>>> futures;

    // Decodes the obfuscated string table.
    static {
        // Each pass of the outer loop turns one source string into one table entry, and next
        // tracks which slot comes after it.
        String[] decoded = new String[7];
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skip;
            if (length == 1) {
                skip = 0;
            } else {
                skip = 1;
            }
            while (true) {
                if (skip == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int mask;
                        // The mask depends on the character's position modulo five, and XOR with
                        // the same mask twice restores the character.
                        switch (keyPos % 5) {
                            case 0:
                                mask = 120;
                                break;
                            case 1:
                                mask = 60;
                                break;
                            case 2:
                                mask = 4;
                                break;
                            case 3:
                                mask = 4;
                                break;
                            default:
                                mask = 92;
                                break;
                        }
                        buffer[pos] = (char) (mask ^ ch);
                        pos = keyPos + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    skip = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // next starts at -1, so the default branch fills slot 0 first; cases 0 to 4
                    // fill slots 1 to 5, and case 5 fills slot 6, publishes the table and leaves
                    // the loop.
                    switch (next) {
                        case 0:
                            decoded[index] = value;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                skip = 0;
            }
        }
    }

    /**
     * Private, so the eagerly created instance is the only one.
     */
    private TaskExecutor() {
        futures = new ArrayList();
        executor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Blocks for about 200 ms at most. shutdown lets queued tasks finish, and after 100 ms
     * shutdownNow interrupts the ones still running and waits another 100 ms. A null argument only
     * logs a warning.
     */
    public static void shutdownExecutor(ExecutorService executorService) {
        JLogger.debug(strings[5], strings[2]);
        if (executorService == null) {
            JLogger.warn(strings[5], strings[3]);
            return;
        }
        try {
            executorService.shutdown();
            if (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
                if (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    JLogger.debug(strings[5], strings[0]);
                }
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            JLogger.debug(strings[5], strings[4]);
            // Restores the interrupt flag so the calling thread can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
        JLogger.debug(strings[5], strings[1]);
    }

    public final void execute(Runnable command) {
        // A shut-down executor rejects all new work, so a fresh single-thread executor takes its
        // place and the old one is dropped.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        try {
            executor.execute(command);
        } catch (RejectedExecutionException e) {
            JLogger.error(strings[5], new StringBuilder(strings[6]).append(e).toString());
        }
    }
}
