package com.zalvidor.psx.capture.testutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs each test as a fresh start of the app's process on Robolectric: the content providers of the
 * manifest are installed before the Application is created, as the system does (WorkManager's
 * initializer among them), and the process-wide singletons and caches are dropped after each test.
 */
public class HostRunner extends RobolectricTestRunner {

    /** Static fields that live as long as the process: class name, then its fields. */
    private static final String[][] PROCESS_STATE = {
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance", "sDelegatedInstance"},
            {"com.zalvidor.psx.capture.data.CaptureDatabase", "INSTANCE"},
            {"com.zalvidor.psx.capture.data.CaptureDataProvider", "INSTANCE"},
            {"com.zalvidor.psx.capture.device.StorageTracker", "INSTANCE"},
            {"com.zalvidor.psx.capture.device.camera.CameraHolder", "INSTANCE"},
            {"com.zalvidor.psx.capture.media.repair.RecordingRepairService", "INSTANCE"},
            {"com.zalvidor.vaultcomms.internal.VaultCommsImpl", "vaultCommsComponent"},
            // Caches of directories under the app's files directory, which is new for each test.
            {"com.zalvidor.psx.capture.device.Storage", "URIS"},
            {"androidx.core.content.FileProvider", "sCache"},
            // Made with its class, not on demand: replaced by a new one.
            {"com.zalvidor.psx.capture.reporting.Instrumentation", "instance"},
    };

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        for (String[] state : PROCESS_STATE) {
            try {
                Class<?> owner = Class.forName(state[0], false, loader);
                for (int i = 1; i < state.length; i++) {
                    Field field = owner.getDeclaredField(state[i]);
                    field.setAccessible(true);
                    if (field.get(null) instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) field.get(null)).clear();
                    } else if (field.getType() == owner && "instance".equals(state[i])) {
                        java.lang.reflect.Constructor<?> constructor = owner.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        field.set(null, constructor.newInstance());
                    } else {
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot reset " + state[0], e);
            }
        }
    }
}
