package com.zalvidor.psx.capture.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains a thread pool for background tasks.
 *
 * - Pools threads
 * - Queues tasks
 * - Time-delayed execution of background work (msec delay from now)
 * - Callers can synchronously wait for return results (:see Future & Callable)
 */
public class BackgroundTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundTaskExecutor.class);

    /**
     * One pool shared by every caller: at most three tasks run at once, and the rest wait in the
     * queue.
     */
    private final static ScheduledExecutorService bgThreadPoolExecutor = Executors.newScheduledThreadPool(3);

    /**
     * Queues runnable task to be immediately run on this thread pool.
     *
     * @param task Runnable task you wish to be queued for the background thread pool.
     */
    public static synchronized Future<?> executeBackgroundTask(final Runnable task) {
        LOGGER.debug("Queued background task: {}", task);

        // The task's exceptions are caught and logged inside the wrapper. The returned Future
        // therefore completes normally, and get() never reports the failure.
        return bgThreadPoolExecutor.submit(() -> {
            LOGGER.debug("Running background task: {}", task);
            try {
                task.run();
            } catch (Exception e) {
                LOGGER.error("Failed background task: {}", task, e);
            } finally {
                LOGGER.debug("Ended background task: {}", task);
            }
        });
    }

    /**
     * {@link #executeBackgroundTask(Runnable)}
     *
     * @param task Runnable task you wish to be queued for the background thread pool.
     * @param delayInMsec Millisecond time to delay before executing this task.
     */
    public static synchronized Future<?> executeBackgroundTask(final Runnable task, final long delayInMsec) {
        LOGGER.debug("Scheduling background task: {} with delay={}", task, delayInMsec);

        // As in the immediate variant, failures are logged and swallowed, so the Future always
        // completes normally.
        return bgThreadPoolExecutor.schedule(() -> {
            LOGGER.debug("Running background task: {}", task);
            try {
                task.run();
            } catch (Exception e) {
                LOGGER.error("Failed background task: {}", task, e);
            } finally {
                LOGGER.debug("Ended background task: {}", task);
            }
        }, delayInMsec, TimeUnit.MILLISECONDS);
    }

    /**
     * This variant provides a mechanism for the calling thread to synchronously block for the result produced by this
     * invocation on the threadpool.
     *
     * @param task Callable that when processed by the background thread produces result.
     */
    public static synchronized <T> Future<T> executeBackgroundTask(final Callable<T> task) {
        LOGGER.debug("Queued background task: {}", task);

        // The Callable is submitted unwrapped. Its exceptions are not logged here and reach the
        // caller from Future.get() as an ExecutionException.
        return bgThreadPoolExecutor.submit(task);
    }

    /**
     * {@link #executeBackgroundTask(Callable)}
     *
     * @param task Callable that when processed by the background thread produces result.
     * @param delayInMsec Millisecond time to delay before executing this task.
     */
    public static synchronized <T> Future<T> executeBackgroundTask(final Callable<T> task, final long delayInMsec) {
        LOGGER.debug("Scheduling background task: {} with delay={}", task, delayInMsec);

        return bgThreadPoolExecutor.schedule(task, delayInMsec, TimeUnit.MILLISECONDS);
    }
}
