/*
 * Runs database work serially on one background thread, either at once in submission order or
 * after a delay in milliseconds. Runnable tasks are wrapped so that any Exception is logged and
 * not rethrown. Callable tasks are handed to the executor as they are, so their failures surface
 * from Future.get as an ExecutionException. Queue, run and end events are logged only when
 * enhanced logging is on.
 */
package com.zalvidor.psx.capture.data;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureDataTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(CaptureDataTaskExecutor.class);

    private final boolean isEnhancedLogging;
    private final ScheduledExecutorService dbSingleThreadExecutor;

    CaptureDataTaskExecutor(boolean useEnhancedLogging) {
        this.isEnhancedLogging = useEnhancedLogging;
        dbSingleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public synchronized Future<?> executeDataTask(final Runnable task) {
        if (isEnhancedLogging) {
            LOGGER.debug("Queued db task: {}", task.toString());
        }

        return dbSingleThreadExecutor.submit(() -> {
            if (isEnhancedLogging) {
                LOGGER.debug("Running db task: {}", task.toString());
            }

            // Catching here means Future.get returns null instead of throwing; an Error still
            // escapes to the Future.
            try {
                task.run();
            } catch (Exception e) {
                LOGGER.error("Failed db task: {}", task.toString(), e);
            } finally {
                if (isEnhancedLogging) {
                    LOGGER.debug("Ended db task: {}", task.toString());
                }
            }
        });
    }

    /**
     * A delayed task can run after tasks submitted later without delay; for example, with a delay
     * of 500, any immediate task queued within that half second goes first.
     */
    public synchronized Future<?> executeDataTask(final Runnable task, final long delay) {
        if (isEnhancedLogging) {
            LOGGER.debug("Scheduling db task: {} with delay={}", task.toString(), delay);
        }

        return dbSingleThreadExecutor.schedule(() -> {
            if (isEnhancedLogging) {
                LOGGER.debug("Running db task: {}", task.toString());
            }

            try {
                task.run();
            } catch (Exception e) {
                LOGGER.error("Failed db task: {}", task.toString(), e);
            } finally {
                if (isEnhancedLogging) {
                    LOGGER.debug("Ended db task: {}", task.toString());
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }


    public synchronized <T> Future<T> executeDataTask(final Callable<T> task) {
        if (isEnhancedLogging) {
            LOGGER.debug("Queued db task: {}", task.toString());
        }

        return dbSingleThreadExecutor.submit(task);
    }

    public synchronized <T> Future<T> executeDataTask(final Callable<T> task, final long delay) {
        if (isEnhancedLogging) {
            LOGGER.debug("Scheduling db task: {} with delay={}", task.toString(), delay);
        }

        return dbSingleThreadExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
