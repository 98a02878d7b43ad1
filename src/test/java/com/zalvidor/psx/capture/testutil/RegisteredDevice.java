package com.zalvidor.psx.capture.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalvidor.psx.capture.activity.register.EmbeddedRegistrationActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.stubs.host.AndroidKeyStoreStandIn;
import com.zalvidor.stubs.server.VaultStubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A JUnit rule (use with HostRunner) that starts the loopback stand-in of the app's servers
 * (stubs/server) with the host parts it needs (the AndroidKeyStore stand-in, trust in the stand-in
 * CA) and, unless made with {@link #unregistered()}, registers the device through the app's own
 * path: EmbeddedRegistrationActivity asked to REGISTER with a registration URL, as another app
 * does, so keys, certificates, settings and tags are in place when the test starts.
 */
public class RegisteredDevice extends ExternalResource {
    private final boolean register;
    private VaultStubServer server;

    public RegisteredDevice() {
        this(true);
    }

    private RegisteredDevice(boolean register) {
        this.register = register;
    }

    /** The server and host parts only; the test registers (or not) itself. */
    public static RegisteredDevice unregistered() {
        return new RegisteredDevice(false);
    }

    @Override
    protected void before() throws Throwable {
        AndroidKeyStoreStandIn.install();
        server = VaultStubServer.start(VaultStubServer.DEFAULT_DATA_FILE);
        server.installTrustStore();
        if (register) {
            Activity activity = register(server.newRegistrationUrl());
            if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
                throw new IllegalStateException("registration failed: " + shadowOf(activity).getResultCode());
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    public VaultStubServer server() {
        return server;
    }

    /**
     * Asks EmbeddedRegistrationActivity to register with registrationData (URL or QR code JSON) and
     * returns it once finished, with the settings and tags it synced stored.
     */
    public Activity register(String registrationData) throws Exception {
        Intent intent = new Intent(EmbeddedRegistrationActivity.ACTION_REGISTER)
                .setClass(RuntimeEnvironment.getApplication(), EmbeddedRegistrationActivity.class)
                .putExtra(EmbeddedRegistrationActivity.KEY_REGISTRATION_DATA, registrationData);
        return awaitFinish(Robolectric.buildActivity(EmbeddedRegistrationActivity.class, intent).setup().get());
    }

    /**
     * Runs the main looper until the activity finishes (its background work posts back to it), then
     * waits for the data tasks queued so far (the tag table update among them).
     */
    public static <T extends Activity> T awaitFinish(T activity) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError(activity.getClass().getSimpleName() + " did not finish");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CaptureDataProvider.getInstance(activity).executeDataTask(() -> { }).get();
        return activity;
    }
}
