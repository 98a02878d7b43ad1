package com.zalvidor.psx.capture.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.zalvidor.psx.capture.data.CaptureDataProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Runs database work where the app runs it, and reads the app's LiveData from a test.
 */
public final class DataTasks {

    private DataTasks() {
    }

    /**
     * Runs the call on the app's data thread and returns its result; Room refuses the main thread.
     * An exception of the call is thrown here instead of being only logged, as the data thread does.
     */
    public static <T> T onDataThread(CaptureDataProvider provider, Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        provider.executeDataTask(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        }).get();
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /**
     * Observes the LiveData until it holds a value that passes the check, running the main looper
     * meanwhile, and returns that value. Fails after 10 seconds.
     */
    public static <T> T await(LiveData<T> live, Predicate<T> ready) throws InterruptedException {
        Observer<T> observer = value -> { };
        live.observeForever(observer);
        try {
            long end = System.currentTimeMillis() + 10_000;
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = live.getValue();
                if (value != null && ready.test(value)) return value;
                if (System.currentTimeMillis() > end) fail("LiveData never got the expected value; last: " + value);
                Thread.sleep(5);
            }
        } finally {
            live.removeObserver(observer);
        }
    }
}
