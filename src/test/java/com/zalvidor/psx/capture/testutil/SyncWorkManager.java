package com.zalvidor.psx.capture.testutil;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * WorkManager run synchronously, as work-testing's helper sets it up (work-testing is not served
 * for 2.3.x, so this uses work-runtime 2.3.4's own classes): a test database, every executor
 * synchronous, and a scheduler that starts each one-time work as soon as it is scheduled, on the
 * thread that enqueued it, with its constraints, initial delay and retry back-off taken as met
 * (work-testing's "all constraints met" and "initial delay met"). Periodic work is never started.
 * {@link #hold(boolean)} keeps scheduled work from starting (as if the process stopped before it
 * ran); such work is never started later.
 */
public final class SyncWorkManager extends WorkManagerImpl {

    private RunScheduler scheduler;

    private SyncWorkManager(Context context, Configuration configuration, TaskExecutor taskExecutor) {
        super(context, configuration, taskExecutor, true);
    }

    /** Makes a new synchronous WorkManager the one WorkManager.getInstance returns. */
    public static SyncWorkManager install(Context context) {
        Executor synchronous = new SynchronousExecutor();
        Configuration configuration = new Configuration.Builder()
                .setExecutor(synchronous)
                .setTaskExecutor(synchronous)
                .build();
        // Workers are started through the "main thread" executor: run it in place, since the
        // vault client's workers may not touch their database on the main thread.
        TaskExecutor taskExecutor = new WorkManagerTaskExecutor(configuration.getTaskExecutor()) {
            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public Executor getMainThreadExecutor() {
                return synchronous;
            }
        };
        SyncWorkManager workManager = new SyncWorkManager(context.getApplicationContext(), configuration, taskExecutor);
        WorkManagerImpl.setDelegate(workManager);
        return workManager;
    }

    @Override
    public List<Scheduler> createSchedulers(Context context, TaskExecutor taskExecutor) {
        scheduler = new RunScheduler(this);
        return Collections.singletonList(scheduler);
    }

    /** While held, scheduled work is not started. */
    public void hold(boolean held) {
        scheduler.held = held;
    }

    private static final class RunScheduler implements Scheduler {
        private final WorkManagerImpl workManager;
        volatile boolean held;

        RunScheduler(WorkManagerImpl workManager) {
            this.workManager = workManager;
        }

        @Override
        public void schedule(WorkSpec... workSpecs) {
            for (WorkSpec workSpec : workSpecs) {
                if (workSpec.isPeriodic()) {
                    continue;
                }
                if (!held) {
                    if (workSpec.isBackedOff()) {
                        // WorkerWrapper runs work before its back-off time only with no start time.
                        workManager.getWorkDatabase().workSpecDao().setPeriodStartTime(workSpec.id, 0);
                    }
                    workManager.startWork(workSpec.id);
                }
            }
        }

        @Override
        public void cancel(String workSpecId) {
        }
    }
}
