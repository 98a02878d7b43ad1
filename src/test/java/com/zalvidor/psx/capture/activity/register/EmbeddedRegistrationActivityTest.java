/*
 * Drives EmbeddedRegistrationActivity under Robolectric and checks each run's result code, its
 * KEY_IS_REGISTERED and KEY_REGISTRATION_IN_PROGRESS extras, and the state the run leaves behind:
 * provisioning data and key stores in VaultComms, operational settings, capture preferences and
 * tag rows in the database. Registration goes through the RegisteredDevice rule, which also
 * supplies the server URLs and registration codes. Status and deregistration go through run, which
 * builds the activity from a bare action intent. The helpers all read the same application-wide
 * singletons, so each assertion sees whatever the previous step left.
 */
package com.zalvidor.psx.capture.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalvidor.psx.capture.core.OsHooks;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.VaultComms;
import com.zalvidor.vaultcomms.internal.utils.SecurityUtil;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Registration, status and deregistration asked for by intent, against the stand-in servers. */
@RunWith(HostRunner.class)
public class EmbeddedRegistrationActivityTest {
    /**
     * Built with unregistered(), so each test begins without a registration; the 403 case
     * registers once itself so that the second attempt meets an existing one.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registersWithUrlStoringKeysSettingsAndTags() throws Exception {
        // The URL form of registration data; registersWithQrCode covers the QR form.
        Activity activity = device.register(device.server().newRegistrationUrl());

        assertResult(activity, Activity.RESULT_OK, true);
        // provisioning() casts the VaultComms settings to the mutable type to reach the key stores
        // and the keystore password.
        MutableVaultProvisioningData provisioning = provisioning();
        assertTrue(provisioning.getDeviceRegistered());
        assertEquals(device.server().baseUrl(), provisioning.getVaultUrl());
        assertEquals(device.server().identityUrl(), provisioning.getIdmUrl());
        // Each key usage must hold a private key that opens with the stored keystore password, and
        // a certificate whose subject contains this device's id.
        for (String usage : new String[]{"tls", "signing"}) {
            KeyStore keys = provisioning.getLoadedKeyStore(usage);
            assertNotNull(usage, SecurityUtil.getPrivateKey(keys, provisioning.getKeystorePassword()));
            X509Certificate certificate = (X509Certificate) SecurityUtil.getCertificate(keys);
            assertTrue(certificate.getSubjectX500Principal().getName().contains("CN=" + provisioning.getDeviceId()));
            assertTrue(certificate.getIssuerX500Principal().getName().contains("Vault Stand-in CA"));
        }
        // stubs/server/vault-data.json: wifi-or-cellular, charging-or-battery, 480p..1080p, 2..12
        OperationalSettingsRepository settings = CaptureDataProvider.getInstance(app).getOperationalSettingsRepository();
        // An allow flag of false means the server's value is fixed;
        // SettingsActivityTest.uploadSwitchIsDisabledWhenTheServerLeavesNoChoice shows the
        // matching switch is then disabled.
        assertFalse(settings.getAllowChangeUploadOverCellular());
        assertTrue(settings.getUploadOverCellular());
        assertFalse(settings.getAllowChangeUploadOnlyWhenCharging());
        assertFalse(settings.getUploadOnlyWhenCharging());
        // Resolution limits are read straight from the preferences file, with a default of 0, so a
        // missing key fails the check.
        assertEquals(480, app.getSharedPreferences(CapturePreferencesProvider.PREFS_NAME, Context.MODE_PRIVATE).getInt("min_video_resolution", 0));
        assertEquals(12, app.getSharedPreferences(CapturePreferencesProvider.PREFS_NAME, Context.MODE_PRIVATE).getInt("max_photo_resolution", 0));
        // two values of a multi-select tag and one free-text tag
        assertEquals(3, tagRows());
    }

    @Test
    public void registersWithQrCode() throws Exception {
        assertResult(device.register(device.server().newRegistrationQrCode()), Activity.RESULT_OK, true);
        assertTrue(VaultComms.getInstance(app).isRegistered());
    }

    @Test
    public void answers400WithoutDataAnd403WhenAlreadyRegistered() throws Exception {
        // Empty registration data gives 400; the two-argument assertResult leaves the extras
        // unchecked.
        assertResult(device.register(""), 400);
        // One successful registration, so that the next attempt finds the device already
        // registered.
        device.register(device.server().newRegistrationUrl());

        assertResult(device.register(device.server().newRegistrationUrl()), 403);
    }

    @Test
    public void answers401WhenTheServerRefusesOrTheCodeHasNoUrl() throws Exception {
        // Two failures: a well-formed registration URL that the server refuses, and a QR payload
        // whose entry has an "x" key instead of the "u" key that RegistrationActivityTest uses.
        // Both give 401.
        assertResult(device.register(device.server().baseUrl() + "/provisioning/v1/registrations/0bad"), 401, false);
        assertResult(device.register("{\"qr\":[{\"x\":\"y\"}]}"), 401, false);

        // Neither failure leaves a partial registration behind: there is no vault registration and
        // there are no tag rows.
        assertFalse(VaultComms.getInstance(app).isRegistered());
        assertEquals(0, tagRows());
    }

    @Test
    public void reportsStatusAndDeregistersForAnotherApp() throws Exception {
        device.register(device.server().newRegistrationUrl());
        // A status request reports the existing registration with RESULT_OK.
        assertResult(run(EmbeddedRegistrationActivity.ACTION_STATUS), Activity.RESULT_OK, true);
        assertTrue(OsHooks.isShareToEnabled(app));

        // Deregistration also answers RESULT_OK, now with KEY_IS_REGISTERED false.
        assertResult(run(EmbeddedRegistrationActivity.ACTION_DEREGISTER), Activity.RESULT_OK, false);
        assertFalse("import is turned off with the registration", OsHooks.isShareToEnabled(app));

        assertResult(run(EmbeddedRegistrationActivity.ACTION_STATUS), Activity.RESULT_OK, false);
        assertFalse(VaultComms.getInstance(app).isRegistered());
        // After deregistration, loading the TLS key store must throw IOException, which the test
        // takes as proof the store was removed.
        try {
            provisioning().getLoadedKeyStore("tls");
            fail("the TLS key store is still there");
        } catch (IOException expected) {
            // wiped
        }
    }

    /**
     * Starts the activity for a status or deregister action with no extras; setup() runs it
     * through create, start and resume, so it has finished by the time it is returned.
     */
    private Activity run(String action) {
        Intent intent = new Intent(action).setClass(app, EmbeddedRegistrationActivity.class);
        return Robolectric.buildActivity(EmbeddedRegistrationActivity.class, intent).setup().get();
    }

    /**
     * Requires that the activity called finish, and returns the result intent so the
     * three-argument overload can read its extras.
     */
    private static Intent assertResult(Activity activity, int code) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void assertResult(Activity activity, int code, boolean registered) {
        Intent result = assertResult(activity, code);
        // The default is the opposite of the expected value, so a missing extra fails rather than
        // passing; for example, expecting true reads with a default of false.
        assertEquals(registered, result.getBooleanExtra(EmbeddedRegistrationActivity.KEY_IS_REGISTERED, !registered));
        // A default of true makes a missing in-progress flag fail too: each result checked here
        // must say registration is no longer running.
        assertFalse(result.getBooleanExtra(EmbeddedRegistrationActivity.KEY_REGISTRATION_IN_PROGRESS, true));
    }

    /**
     * VaultComms exposes its settings through a wider type; the cast gives access to the key
     * stores and the keystore password.
     */
    private MutableVaultProvisioningData provisioning() {
        return (MutableVaultProvisioningData) VaultComms.getInstance(app).getVaultSettings();
    }

    /**
     * Counts tag rows on the provider's data thread through executeDataTask and blocks on get()
     * until the count is set; the AtomicInteger carries the value out of the lambda.
     */
    private int tagRows() throws Exception {
        CaptureDataProvider data = CaptureDataProvider.getInstance(app);
        AtomicInteger rows = new AtomicInteger();
        data.executeDataTask(() -> rows.set(data.getDatabase().tagDao().getAll().size())).get();
        return rows.get();
    }
}
