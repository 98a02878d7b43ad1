/*
 * Checks how the device config and tags from the test device's server reach
 * OperationalSettingsRepository, the resolution limits in shared preferences, and the tag table.
 * Each test first writes a data file with serve(). The first test then reruns the application's
 * start-up and waits for the results; the others call ConfigSync.syncSettings directly and check
 * at once. Settings are read through the repository, limits straight from the preferences by key,
 * and tags through a data task.
 */
package com.zalvidor.psx.capture.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Application;
import android.content.SharedPreferences;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.preferences.CapturePreferencesProvider;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The server's device config and tags as they land in the app's settings and tag table. */
@RunWith(HostRunner.class)
public class ConfigSyncTest {
    @Rule
    public final RegisteredDevice device = new RegisteredDevice();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final OperationalSettingsRepository settings =
            CaptureDataProvider.getInstance(app).getOperationalSettingsRepository();
    /**
     * The same preferences file CapturePreferencesProvider uses, read here for the resolution
     * limit keys.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(CapturePreferencesProvider.PREFS_NAME, Context.MODE_PRIVATE);

    @Test
    public void syncsSettingsAndTagsAtStartUp() throws Exception {
        serve("{\"allowMediaImport\":false}", "{\"id\":\"note\",\"attributes\":{\"type\":\"freetext\","
                + "\"default-lang\":\"en_US\",\"labels\":{\"en_US\":\"Note\"}}}");

        // Reruns the application's start-up, which starts the sync; results land later, hence the
        // polling loop below.
        app.onCreate();

        // Polls every 50 ms for up to 30 s until import is switched off and exactly one tag is
        // stored; on timeout the loop just ends and the assertions report what is missing.
        long deadline = System.currentTimeMillis() + 30_000;
        while ((settings.getAllowImport() || tags().size() != 1) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(settings.getAllowImport());
        List<Tag> tags = tags();
        assertEquals(1, tags.size());
        assertEquals("note", tags.get(0).getTagId());
        assertEquals(TagType.FREETEXT, tags.get(0).getType());
        assertEquals("Note", tags.get(0).getTagLabelEnUs());
    }

    @Test
    public void serverStrategiesAndLimitsOverrideTheUser() throws Exception {
        // wifi-only should forbid uploads over cellular and lock that switch; charging-only should
        // require charging and lock that switch; "720p" and "2160p" become 720 and 2160, while
        // photo limits are taken as given.
        serve("{\"allowMediaImport\":false,\"uploadNetworkStrategy\":\"wifi-only\","
                + "\"uploadOnChargingStrategy\":\"charging-only\",\"videoResolutionMin\":\"720p\","
                + "\"videoResolutionMax\":\"2160p\",\"photoResolutionMin\":5,\"photoResolutionMax\":8}", "");

        // The assertions follow with no wait, so the settings must be stored before syncSettings
        // returns.
        ConfigSync.syncSettings(app);

        assertFalse(settings.getAllowImport());
        assertFalse(settings.getAllowChangeUploadOverCellular());
        assertFalse(settings.getUploadOverCellular());
        assertFalse(settings.getAllowChangeUploadOnlyWhenCharging());
        assertTrue(settings.getUploadOnlyWhenCharging());
        assertLimits(720, 2160, 5, 8);
    }

    @Test
    public void userChoiceUnknownAndMissingValuesLeaveTheUserFree() throws Exception {
        // The user's own earlier choices, which the config below must leave alone.
        settings.setAllowImport(false);
        settings.setUploadOverCellular(false);
        settings.setUploadOnlyWhenCharging(true);
        // "user-choice" hands the cellular switch to the user, and the unknown "sometimes" is
        // expected to do the same; "4k" is not a known resolution, photo min 12 exceeds max 2, and
        // allowMediaImport is absent.
        serve("{\"uploadNetworkStrategy\":\"user-choice\",\"uploadOnChargingStrategy\":\"sometimes\","
                + "\"videoResolutionMin\":\"4k\",\"photoResolutionMin\":12,\"photoResolutionMax\":2}", "");

        ConfigSync.syncSettings(app);

        assertFalse(settings.getAllowImport());
        assertTrue(settings.getAllowChangeUploadOverCellular());
        assertFalse(settings.getUploadOverCellular());
        assertTrue(settings.getAllowChangeUploadOnlyWhenCharging());
        assertTrue(settings.getUploadOnlyWhenCharging());
        // Every limit is left open: minimums at Integer.MIN_VALUE and maximums at
        // Integer.MAX_VALUE, including the inverted photo pair 12 and 2.
        assertLimits(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    private void assertLimits(int minVideo, int maxVideo, int minPhoto, int maxPhoto) {
        // A missing key reads as 0, which never equals the expected values, so absent limits fail
        // the test.
        assertEquals(minVideo, prefs.getInt("min_video_resolution", 0));
        assertEquals(maxVideo, prefs.getInt("max_video_resolution", 0));
        assertEquals(minPhoto, prefs.getInt("min_photo_resolution", 0));
        assertEquals(maxPhoto, prefs.getInt("max_photo_resolution", 0));
    }

    /** Points the stand-in vault at a data file with this device config and these tags. */
    private void serve(String config, String tags) throws Exception {
        File file = folder.newFile();
        // An empty tags string gives "data":[], so no tags are served; the config goes under
        // deviceConfig with version 1.
        String json = "{\"deviceConfig\":{\"version\":1,\"config\":" + config + "},\"tags\":{\"data\":[" + tags + "]}}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        device.server().setDataFile(file);
    }

    private List<Tag> tags() throws Exception {
        CaptureDataProvider data = CaptureDataProvider.getInstance(app);
        AtomicReference<List<Tag>> tags = new AtomicReference<>();
        // get() blocks until the data task has run, and the AtomicReference carries its result
        // back to the test thread.
        data.executeDataTask(() -> tags.set(data.getDatabase().tagDao().getAll())).get();
        return tags.get();
    }
}
