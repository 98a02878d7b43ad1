/*
 * Drives SettingsActivity and its nested preference screens under Robolectric. start builds and
 * resumes the activity, shown reads the fragment in R.id.fragment_frame, and open taps a screen
 * preference and checks which fragment took its place. The tests act by clicking preferences or
 * their dialogs, then read the outcome from the settings repositories, VaultComms, the database or
 * the intents started. The main looper is idled after each step that schedules work, and
 * data-thread work is awaited with an empty executeDataTask. CameraRig is installed before each
 * test, and the controller saved by start is torn down afterwards.
 */
package com.zalvidor.psx.capture.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.register.RegistrationActivity;
import com.zalvidor.psx.capture.core.comms.ServerSettingsWrapper;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaCaptureSettingsRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.device.StorageTracker;
import com.zalvidor.psx.capture.testutil.CameraRig;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens as the capture screen's settings button opens them, on the host's cameras
 * (CameraRig): each job is done through the preferences as a tap does it, and checked where the
 * rest of the app reads it, the settings repositories. The screen is a phone's (1080 x 1920), as
 * the resolutions offered depend on the preview sizes the display takes.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsActivityTest {

    /**
     * The tag under which androidx preference fragments add their list dialog; assertPicks looks
     * the dialog fragment up by it.
     */
    private static final String DIALOG_TAG = "androidx.preference.PreferenceFragment.DIALOG";

    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private Application app;
    private CaptureDataProvider provider;
    private ActivityController<SettingsActivity> controller;

    /**
     * CameraRig.install runs before any activity starts, so the cameras already exist when the
     * screen builds its resolution preferences.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        provider = CaptureDataProvider.getInstance(app);
        CameraRig.install();
    }

    @After
    public void tearDown() {
        // Only tests that called start have a controller; pause, stop and destroy followed by idle
        // run the activity's shutdown callbacks and the work they schedule before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
            idle();
        }
    }

    @Test
    public void resolutionIsChosenPerCameraAndShown() {
        SettingsFragment settings = (SettingsFragment) shown(start());
        MediaCaptureSettingsRepository repository = provider.getMediaCaptureSettingsRepository();
        // Captured before any change, so the test can check later that choosing a front video size
        // leaves the rear video size alone.
        Size rearVideo = repository.getResolution(CameraRig.BACK, MediaType.VIDEO);

        // choose picks a size other than the current one, so the stored value has to change to
        // match it.
        Size rearPhoto = choose(settings, "photo_res_back", R.string.rear_photo_res_dialog_title,
                repository.getAvailableSizes(CameraRig.BACK, MediaType.PHOTO), repository.getResolution(CameraRig.BACK, MediaType.PHOTO));
        assertEquals(rearPhoto, repository.getResolution(CameraRig.BACK, MediaType.PHOTO));

        Size frontVideo = choose(settings, "video_res_front", R.string.front_video_res_dialog_title,
                repository.getAvailableSizes(CameraRig.FRONT, MediaType.VIDEO), repository.getResolution(CameraRig.FRONT, MediaType.VIDEO));
        assertEquals(frontVideo, repository.getResolution(CameraRig.FRONT, MediaType.VIDEO));
        assertEquals("the other camera keeps its own", rearVideo, repository.getResolution(CameraRig.BACK, MediaType.VIDEO));
    }

    @Test
    public void switchesAndThresholdsAreStored() {
        SettingsFragment settings = (SettingsFragment) shown(start());
        OperationalSettingsRepository settingsRepository = provider.getOperationalSettingsRepository();

        // Each switch must match its stored value, then be tapped once and read back flipped.
        assertToggles(settings, "network", settingsRepository::getUploadOverCellular);
        assertToggles(settings, "charging", settingsRepository::getUploadOnlyWhenCharging);
        assertToggles(settings, "photo_sounds", settingsRepository::isPhotoCaptureSoundEnabled);
        assertToggles(settings, "video_sounds", settingsRepository::isVideoCaptureSoundEnabled);
        assertToggles(settings, "audio_sounds", settingsRepository::isAudioCaptureSoundEnabled);

        // Each threshold list is moved to an entry other than its current one and read back as
        // that entry's value string.
        assertPicks(settings, "storage_image_tracking_threshold", settingsRepository::getPhotoStorageTrackingThreshold);
        assertPicks(settings, "storage_audio_tracking_threshold", settingsRepository::getAudioStorageTrackingThreshold);
        assertPicks(settings, "storage_video_tracking_threshold", settingsRepository::getVideoStorageTrackingThreshold);

        assertToggles(settings, "storage_tracking", settingsRepository::isStorageTrackingEnabled);
    }

    @Test
    public void storageScreenShowsWhatIsLeft() throws Exception {
        // The capture screen has counted the storage before its settings button is pressed.
        StorageTracker.getInstance(app);
        // An empty task queued on the data thread; waiting on it lets the data-thread work queued
        // by StorageTracker.getInstance finish before the screen reads the counts.
        provider.executeDataTask(() -> { }).get();
        SettingsActivity activity = start();

        PreferenceFragmentCompat storage = open(activity, "pref_key_screen_storage", StorageSettingsFragment.class);

        assertEquals(app.getString(R.string.pref_title_storage), activity.getSupportActionBar().getTitle());
        // Each summary must match its pattern as a whole, and the first captured number must not
        // be "0": the image count for images, the hours for audio and video.
        assertRemaining(storage, "pref_key_storage_images", "Remaining: (\\d+) images");
        assertRemaining(storage, "pref_key_storage_audio", "Remaining: (\\d+) h \\d+ min");
        assertRemaining(storage, "pref_key_storage_video", "Remaining: (\\d+) h \\d+ min");
    }

    @Test
    public void supportScreenDialsMailsAndUnregisters() throws Exception {
        // Registers through the embedded activity first, so the support screen has a device id,
        // tags and a registration to remove.
        assertEquals(Activity.RESULT_OK, shadowOf(device.register(device.server().newRegistrationUrl())).getResultCode());
        assertTrue(VaultComms.getInstance(app).isRegistered());
        assertFalse(DataTasks.onDataThread(provider, () -> provider.getDatabase().tagDao().getAll()).isEmpty());
        // Moves one setting away from its default, so that the reset after unregistering can be
        // seen.
        provider.getOperationalSettingsRepository().setUploadOverCellular(false);
        // Adds resolving activities for tel dial and mailto sendto intents to the shadow package
        // manager before the screen is built.
        handles(new IntentFilter(Intent.ACTION_DIAL), "tel", "Dialer");
        handles(new IntentFilter(Intent.ACTION_SENDTO), "mailto", "Mail");
        SettingsActivity activity = start();

        PreferenceFragmentCompat support = open(activity, "pref_key_screen_support", SupportSettingsFragment.class);
        assertEquals(ServerSettingsWrapper.getDeviceId(app), support.findPreference("device_id").getSummary());

        // The phone preference must start a dial intent for the support number from resources.
        support.findPreference("contact_phone").performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.support_phone_number), dial.getDataString());

        support.findPreference("send_feedback").performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Tapping the registered preference asks for confirmation in an appcompat AlertDialog; its
        // positive button starts the unregistering.
        support.findPreference("registered").performClick();
        idle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Waits for data-thread work queued by the unregistering, such as clearing the tags,
        // before checking it.
        provider.executeDataTask(() -> { }).get();

        assertFalse(VaultComms.getInstance(app).isRegistered());
        assertFalse(provider.getOperationalSettingsRepository().isRegistered());
        assertTrue("settings back to their defaults", provider.getOperationalSettingsRepository().getUploadOverCellular());
        assertTrue(DataTasks.onDataThread(provider, () -> provider.getDatabase().tagDao().getAll()).isEmpty());
        // Unregistering starts RegistrationActivity and closes the settings.
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutScreenShowsVersionEulaAndLicences() throws Exception {
        SettingsActivity activity = start();

        PreferenceFragmentCompat about = open(activity, "pref_key_screen_about", AboutSettingsFragment.class);
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                about.findPreference("pref_key_app_version").getSummary());

        // The EULA opens as a RawTextFragment whose action-bar title is pref_title_eula.
        about.findPreference("pref_key_screen_eula").performClick();
        idle();
        assertRawText(activity, app.getString(R.string.pref_title_eula), "END USER LICENCE AGREEMENT");

        // Back removes the EULA and returns to the About screen, whose preferences are tapped
        // again below.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof AboutSettingsFragment);
        about.findPreference("pref_key_screen_osl").performClick();
        idle();
        assertTrue(shown(activity) instanceof OpenSourceListFragment);
        assertEquals(app.getString(R.string.pref_title_osl), activity.getSupportActionBar().getTitle());
        RecyclerView licences = shown(activity).getView().findViewById(R.id.recycler_view);
        String[] titles = app.getResources().getStringArray(R.array.osl_title);
        assertEquals(titles.length, licences.getAdapter().getItemCount());
        // Finds SLF4J by its index in the title array, which assumes the adapter follows that
        // array's order; the row title check confirms it. Scrolling there binds the row, so
        // findViewHolderForAdapterPosition can return it.
        int slf4j = java.util.Arrays.asList(titles).indexOf("SLF4J");
        licences.scrollToPosition(slf4j);
        idle();
        RecyclerView.ViewHolder row = licences.findViewHolderForAdapterPosition(slf4j);
        assertEquals("SLF4J", ((TextView) row.itemView.findViewById(R.id.license_title)).getText().toString());
        row.itemView.performClick();
        idle();
        assertRawText(activity, "SLF4J", "MIT License");
    }

    @Test
    public void cameraCategoryIsRemovedWhenNoCameraFacesThatWay() {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Removes the front camera from the shadow CameraManager before the screen is built.
        shadowOf(manager).removeCamera(CameraRig.FRONT);

        SettingsFragment settings = (SettingsFragment) shown(start());

        // The whole front category and its preferences are gone, while the rear ones stay enabled
        // and keep a summary.
        assertNull(settings.findPreference(app.getString(R.string.pref_key_category_front_camera)));
        assertNull(settings.findPreference("photo_res_front"));
        assertNotNull(settings.findPreference(app.getString(R.string.pref_key_category_back_camera)));
        Preference rearPhoto = settings.findPreference("photo_res_back");
        assertTrue(rearPhoto.isEnabled());
        assertNotNull(rearPhoto.getSummary());
    }

    @Test
    public void uploadSwitchIsDisabledWhenTheServerLeavesNoChoice() {
        OperationalSettingsRepository settingsRepository = provider.getOperationalSettingsRepository();
        // The server has fixed this choice: no change is allowed and the value is false, both set
        // before the screen is built.
        settingsRepository.setAllowChangeUploadOverCellular(false);
        settingsRepository.setUploadOverCellular(false);

        SettingsFragment settings = (SettingsFragment) shown(start());

        SwitchPreference network = settings.findPreference("network");
        assertFalse(network.isEnabled());
        assertFalse("it still shows the value the server set", network.isChecked());
        // The charging switch stays enabled, so the lock applies to one switch at a time.
        assertTrue(settings.findPreference("charging").isEnabled());
    }

    private SettingsActivity start() {
        // Saves the controller for tearDown; setup() creates, starts and resumes the activity, and
        // idle() then runs the work it schedules, such as fragment transactions.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Returns the fragment currently in the activity's frame, which changes as nested screens are
     * opened and closed.
     */
    private static Fragment shown(SettingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /** Taps a nested screen of the root screen and returns the fragment that shows it. */
    private static PreferenceFragmentCompat open(SettingsActivity activity, String key, Class<?> type) {
        ((PreferenceFragmentCompat) shown(activity)).findPreference(key).performClick();
        // Runs the fragment transaction that the click scheduled, so the new screen is in the
        // frame.
        idle();
        Fragment fragment = shown(activity);
        assertEquals(type, fragment.getClass());
        return (PreferenceFragmentCompat) fragment;
    }

    /** Opens the resolution dialog, picks a size other than the current one and confirms it. */
    private Size choose(SettingsFragment settings, String key, int title, Size[] sizes, Size current) {
        // At least two sizes are needed, because the pick must differ from the current one.
        assertTrue("the camera offers a choice", sizes.length > 1);
        Preference preference = settings.findPreference(key);
        preference.performClick();
        // The resolution dialog is a platform AlertDialog reached through ShadowAlertDialog,
        // unlike the appcompat dialogs of the list and support preferences.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals(app.getString(title), shadow.getTitle().toString());
        // Index 0 unless that is the current size, otherwise 1; for example, a current size equal
        // to sizes[0] gives a pick of 1. This assumes the dialog items follow the sizes array's
        // order.
        int pick = sizes[0].equals(current) ? 1 : 0;
        shadow.clickOnItem(pick);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the summary must show the text of the picked item.
        assertEquals(shadow.getItems()[pick].toString(), preference.getSummary().toString());
        return sizes[pick];
    }

    private static void assertToggles(SettingsFragment settings, String key, Supplier<Boolean> stored) {
        SwitchPreference preference = settings.findPreference(key);
        // The switch must start in the stored state.
        boolean before = stored.get();
        assertEquals(key, before, preference.isChecked());
        // Clicking a SwitchPreference flips it and stores the new value at once, with no dialog.
        preference.performClick();
        assertEquals(key, !before, stored.get());
    }

    /** Picks the second entry of the list in its dialog. */
    private static void assertPicks(SettingsFragment settings, String key, Supplier<String> stored) {
        ListPreference preference = settings.findPreference(key);
        // Before the change, the summary must show the current entry.
        assertEquals(preference.getEntry(), preference.getSummary());
        // Index 1 unless the stored value already sits at index 1, otherwise 2; for example,
        // stored at 0 or 2 gives 1, and stored at 1 gives 2, which needs a list of at least three
        // entries.
        int pick = preference.findIndexOfValue(stored.get()) == 1 ? 2 : 1;
        preference.performClick();
        idle();
        // The list dialog is a DialogFragment added to the parent fragment manager under
        // DIALOG_TAG.
        Fragment dialogFragment = settings.getParentFragmentManager().findFragmentByTag(DIALOG_TAG);
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ((androidx.fragment.app.DialogFragment) dialogFragment).getDialog();
        // Clicking a row in the dialog's list selects that entry and stores it.
        dialog.getListView().performItemClick(null, pick, pick);
        idle();
        // The stored value must equal the picked entry value, and the summary must follow the
        // picked entry text.
        assertEquals(key, preference.getEntryValues()[pick].toString(), stored.get());
        assertEquals(key, preference.getEntries()[pick].toString(), preference.getSummary().toString());
    }

    private static void assertRemaining(PreferenceFragmentCompat storage, String key, String pattern) {
        // String.valueOf turns a null summary into the text "null", which fails the match and
        // shows in the message.
        String summary = String.valueOf(storage.findPreference(key).getSummary());
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(pattern).matcher(summary);
        assertTrue(key + ": " + summary, matcher.matches());
        // Group 1 is the first number in the summary; a count of zero fails.
        assertNotEquals(key + ": " + summary, "0", matcher.group(1));
    }

    private static void assertRawText(SettingsActivity activity, String title, String text) {
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof RawTextFragment);
        assertEquals(title, activity.getSupportActionBar().getTitle());
        TextView view = fragment.getView().findViewById(R.id.raw_text);
        assertTrue(view.getText().toString().contains(text));
    }

    /** An installed app that handles the action for the scheme, as a phone has. */
    private void handles(IntentFilter filter, String scheme, String name) {
        // Package and class names come from the given name; for example, "Dialer" gives
        // host.dialer/host.Dialer.
        ComponentName component = new ComponentName("host." + name.toLowerCase(), "host." + name);
        // An implicit intent resolves only to activities whose filter includes the DEFAULT
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs everything scheduled on the main looper, including fragment transactions and dialog
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
