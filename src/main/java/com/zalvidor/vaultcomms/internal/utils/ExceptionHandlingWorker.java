/*
 * Runs a subclass's doWork on WorkManager's background executor and turns its outcome into a
 * WorkManager Result, so subclasses can signal retry or failure with checked exceptions. startWork
 * creates a fresh future and runs doWork. A normal return maps to success and a
 * TransientWorkException to retry, or to failure once the attempt count reaches getMaxRetries. A
 * PersistentWorkException maps to failure, and onSuccess, onRetry or onFail is called to match.
 * Any other throwable completes the future exceptionally after onFail.
 */
package com.zalvidor.vaultcomms.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is required to extend ListenableWorker so that can catch checked exceptions and
 * choose the appropriate result. A Worker cannot be used for this reason as it only allows
 * unchecked exceptions.
 */
public abstract class ExceptionHandlingWorker extends ListenableWorker {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHandlingWorker.class);
    private SettableFuture<Result> mFuture;

    public ExceptionHandlingWorker(@NonNull final Context appContext, @NonNull final WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public final ListenableFuture<Result> startWork() {
        mFuture = SettableFuture.create();
        // mFuture is assigned before the task is queued, so the lambda always completes the future
        // that this call returns; each call to startWork replaces it.
        getBackgroundExecutor().execute(() -> {
            try {
                Result result;
                try {
                    try {
                        Data result_data = doWork();
                        // A null return from doWork still counts as success, with empty output
                        // data.
                        result = Result.success(result_data == null ? Data.EMPTY : result_data);
                        LOGGER.debug("Work successful: workId={} runAttempt={}", getId(), getRunAttemptCount());
                        onSuccess();
                    }
                    catch (TransientWorkException e) {
                        // getRunAttemptCount is 0 on the first run. With the default of 25, the
                        // runs with counts 0 to 24 retry and the run with count 25 fails. The new
                        // exception keeps only the message and is caught by the outer catch below.
                        if (getRunAttemptCount() >= getMaxRetries()) {
                            LOGGER.error("Too many retries: workId={} runAttempt={}", getId(), getRunAttemptCount());
                            throw new PersistentWorkException(e.getMessage());
                        }
                        LOGGER.error("Work to be retried: workId={} runAttempt={} message={}", getId(), getRunAttemptCount(), e.getMessage());
                        result = Result.retry();
                        onRetry();
                    }
                }
                catch (PersistentWorkException e) {
                    LOGGER.error("Work failed: workId={} runAttempt={} message={}", getId(), getRunAttemptCount(), e.getMessage());
                    result = Result.failure();
                    onFail();
                }
                mFuture.set(result);
            }
            catch (Throwable e) {
                LOGGER.error("Work failed due to unchecked exception: workId={} runAttempt={}", getId(), getRunAttemptCount(), e);
                onFail();
                mFuture.setException(e);
            }
        });
        return mFuture;
    }

    protected abstract Data doWork() throws WorkException;

    /**
     * Override to change the retry limit; a value of 0 or less makes the first transient failure
     * final.
     */
    protected int getMaxRetries() {
        return 25;
    }

    protected void onSuccess() {
    }

    protected void onRetry() {
    }

    protected void onFail() {
    }

    /**
     * The constructors are package-private, so only classes in this package can extend it
     * directly; work code throws one of the two public subclasses.
     */
    public abstract static class WorkException extends Exception {
        WorkException() {
            super();
        }

        WorkException(String message) {
            super(message);
        }

        WorkException(String message, Throwable cause) {
            super(message, cause);
        }

        WorkException(Throwable cause) {
            super(cause);
        }
    }

    public static class TransientWorkException extends WorkException {
        public TransientWorkException() {
            super();
        }

        public TransientWorkException(String message) {
            super(message);
        }

        public TransientWorkException(String message, Throwable cause) {
            super(message, cause);
        }

        public TransientWorkException(Throwable cause) {
            super(cause);
        }
    }

    public static class PersistentWorkException extends WorkException {
        public PersistentWorkException() {
            super();
        }

        public PersistentWorkException(String message) {
            super(message);
        }

        public PersistentWorkException(String message, Throwable cause) {
            super(message, cause);
        }

        public PersistentWorkException(Throwable cause) {
            super(cause);
        }
    }
}
