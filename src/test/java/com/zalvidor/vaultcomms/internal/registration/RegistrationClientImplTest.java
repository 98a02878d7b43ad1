/*
 * Drives registration through a loopback HTTP relay placed in front of device.server(). /config
 * fetches the server's registration config, points its CSR URL at the relay's /csr and lets a test
 * spoil the config. /csr forwards the device's request body to the server's CSR URL, then spoils
 * the answer or changes its status. Each test sets the hooks, then assertRefused registers against
 * the relay, expects a given exception type and checks that no registration flag, vault URL or
 * signing key store was kept. The fields are volatile because the HttpServer's handler threads
 * read what the test thread writes.
 */
package com.zalvidor.vaultcomms.internal.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.vaultcomms.MutableVaultProvisioningData;
import com.zalvidor.vaultcomms.VaultComms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The checks registration makes on the server's answers: each answer is the stand-in's own, passed
 * through a loopback relay that spoils one part of it. Nothing may be stored when a check fails.
 */
@RunWith(HostRunner.class)
public class RegistrationClientImplTest {
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private final OkHttpClient http = new OkHttpClient();
    private HttpServer relay;
    /**
     * Set only by the /config handler and read by /csr, so /csr works only after the device has
     * fetched the config through the relay.
     */
    private volatile String csrUrl;
    private volatile Consumer<JsonObject> spoilConfig = config -> { };
    private volatile Consumer<JsonObject> spoilCertificates = certificates -> { };
    /**
     * Stays 200 unless a test changes it. JUnit makes a new instance for each test, so a change
     * lasts only for the rest of that test.
     */
    private volatile int csrStatus = 200;

    @Before
    public void startRelay() throws IOException {
        // Port 0 lets the system choose a free port; relayUrl() reads the real one back from the
        // bound address.
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/config", exchange -> {
            JsonObject config = fetch(new Request.Builder().url(device.server().newRegistrationUrl()).build());
            // configparams[0].csrparams carries the CSR endpoint. Rewriting csrrequrl to the relay
            // makes the device's certificate request pass through /csr as well.
            JsonObject csr = config.getAsJsonArray("configparams").get(0).getAsJsonObject().getAsJsonObject("csrparams");
            csrUrl = csr.get("csrrequrl").getAsString();
            csr.addProperty("csrrequrl", relayUrl() + "/csr");
            // The hook runs after the URL rewrite, so it sees the config exactly as the device
            // will receive it.
            spoilConfig.accept(config);
            answer(exchange, 200, config);
        });
        relay.createContext("/csr", exchange -> {
            byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
            JsonObject certificates = fetch(new Request.Builder().url(csrUrl)
                    .post(RequestBody.create(body, MediaType.get("application/json"))).build());
            spoilCertificates.accept(certificates);
            // With csrStatus 500 the body is still the server's unspoiled certificates, so the
            // refusal has to come from the status alone.
            answer(exchange, csrStatus, certificates);
        });
        relay.start();
    }

    @After
    public void stopRelay() {
        relay.stop(0);
    }

    @Test
    public void refusesAConfigWithoutVaultUrlOrCertificates() throws Exception {
        spoilConfig = config -> config.getAsJsonArray("configparams").remove(2);
        assertRefused(RegistrationClientImpl.RegistrationException.class);

        // Each assignment replaces the previous hook rather than adding to it, so every refusal is
        // caused by one spoil only.
        spoilConfig = config -> config.getAsJsonArray("configparams").get(0).getAsJsonObject()
                .getAsJsonObject("csrparams").add("certs", new JsonArray());
        assertRefused(RegistrationClientImpl.RegistrationException.class);
    }

    @Test
    public void refusesMissingForeignOrFailedCertificates() throws Exception {
        spoilCertificates = certificates -> certificates.getAsJsonArray("certs").remove(1);
        assertRefused(RegistrationClientImpl.RegistrationException.class);

        spoilCertificates = certificates -> certificates.getAsJsonArray("certs").get(1).getAsJsonObject()
                .addProperty("usage", "encryption");
        // Only some exception is required here, so the type of this refusal is left open.
        assertRefused(Exception.class);

        // The hook is reset so the 500 case answers with intact certificates.
        spoilCertificates = certificates -> { };
        csrStatus = 500;
        assertRefused(IOException.class);
    }

    private void assertRefused(Class<? extends Exception> expected) {
        RegistrationClientImpl client = (RegistrationClientImpl)
                VaultComms.getInstance(RuntimeEnvironment.getApplication()).getRegistrationClient();
        try {
            client.registerWithUrlBlocking(relayUrl() + "/config");
            // fail throws AssertionError, an Error, so the catch for Exception below does not
            // swallow it. The same holds for the fail after getLoadedKeyStore.
            fail("registration accepted");
        } catch (Exception e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
        MutableVaultProvisioningData provisioning = (MutableVaultProvisioningData)
                VaultComms.getInstance(RuntimeEnvironment.getApplication()).getVaultSettings();
        // These checks run after every refusal, so a check that fails only after storing part of
        // the result still fails the test.
        assertFalse(provisioning.getDeviceRegistered());
        assertNull(provisioning.getVaultUrl());
        try {
            // A signing key store counts as absent only if loading it throws. Any exception
            // passes, while a returned store fails the test.
            provisioning.getLoadedKeyStore("signing");
            fail("a key store was stored");
        } catch (Exception absent) {
            // nothing stored
        }
    }

    private String relayUrl() {
        return "http://127.0.0.1:" + relay.getAddress().getPort();
    }

    private JsonObject fetch(Request request) throws IOException {
        // The body is parsed as a JSON object whatever the HTTP status, so an error page that is
        // not JSON fails inside the relay handler.
        return JsonParser.parseString(http.newCall(request).execute().body().string()).getAsJsonObject();
    }

    private static void answer(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // The content length is the byte count of the UTF-8 body, which can differ from the
        // string's character count.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
