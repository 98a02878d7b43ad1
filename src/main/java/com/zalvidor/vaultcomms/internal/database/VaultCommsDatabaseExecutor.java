package com.zalvidor.vaultcomms.internal.database;

import com.zalvidor.vaultcomms.internal.VaultCommsInstanceScope;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One background thread for database work. Tasks run one at a time in the order they are
 * submitted (delayed tasks when their delay has passed), so a task may post follow-up tasks that
 * see its writes.
 */
@VaultCommsInstanceScope
public class VaultCommsDatabaseExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(VaultCommsDatabaseExecutor.class);

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Inject
    public VaultCommsDatabaseExecutor() {
    }

    public void executeDatabaseTask(Runnable task) {
        executor.execute(() -> runTask(task));
    }

    public void executeDatabaseTask(Runnable task, long delayMillis) {
        executor.schedule(() -> runTask(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The serial executor itself, for listeners that must run in turn with database tasks.
     */
    public Executor getExecutor() {
        return executor;
    }

    // A task that throws is logged; the thread carries on with the next task.
    private static void runTask(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LOGGER.error("Database task failed", e);
        }
    }
}
