/*
 * Exercises the import screen through each way it can be opened: a single or multiple share, the
 * external-import action, the system file chooser, and resuming an import left unfinished. The
 * nested content provider serves files written to the cache as if another app owned them. A
 * typical test registers the device, starts ImportActivity, polls the repository for IMPORTING
 * rows, then works the review cards and dialogs and checks committed rows and copied bytes. Two
 * tests cover refusal: a server setting that disables import, and an unregistered device with
 * registration redirect turned off.
 */
package com.zalvidor.psx.capture.activity.importer;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.device.Storage;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.MediaRows;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.stubs.server.VaultStubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Files shared by another app or picked in the system chooser are copied into the app, reviewed on
 * cards and committed as READY media, on a device registered against the stand-in servers.
 */
@RunWith(HostRunner.class)
public class ImportActivityTest {

    /**
     * The device starts unregistered. register() enrolls it through the rule's server, and the 401
     * test depends on that never being called.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();

    private Application app;
    private CaptureDataProvider data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        // Registers the provider under its authority, so display-name and size queries on the
        // shared URIs reach OtherAppFiles.query.
        Robolectric.setupContentProvider(OtherAppFiles.class, OtherAppFiles.AUTHORITY);
    }

    @Test
    public void sharedFileIsCopiedDetectedAndReviewed() throws Exception {
        register();
        Uri png = OtherAppFiles.png(app, "holiday.png");
        // share() also checks that the system resolves ACTION_SEND with image/png to
        // ImportActivity.
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, png));

        List<Media> rows = awaitImporting(1);
        Media media = rows.get(0);
        assertEquals(MediaType.PHOTO, media.getMediaType());
        assertEquals("image/png", media.getMimeType());
        assertTrue(media.isImported());
        assertEquals("holiday.png", media.getLabel());
        assertEquals("SHARED_FROM_APP", media.getMetadata().get(MetadataKey.IMPORT_METHOD));
        File copy = new File(media.getFilePath());
        // Copies are renamed. The pattern needs GEN_, six digits, an underscore, 22 letters,
        // digits, underscores or dashes, and the source's .png extension. The copy lives in a
        // folder named imports.
        assertTrue(copy.getName(), copy.getName().matches("GEN_\\d{6}_[\\w-]{22}\\.png"));
        assertEquals("imports", copy.getParentFile().getName());
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(OtherAppFiles.file(app, "holiday.png").toPath()), Files.readAllBytes(copy.toPath()));
        // The thumbnail and the preview are both stored under the media's thumbnail name, one in
        // each storage data type.
        assertTrue(new File(Storage.getFileLocation(app, Storage.DataType.THUMBNAIL, media.getThumbnail()).getPath()).isFile());
        assertTrue(new File(Storage.getFileLocation(app, Storage.DataType.PREVIEW, media.getThumbnail()).getPath()).isFile());
        MediaRows.until("a card for the file", () -> cardTexts(activity).equals(Arrays.asList("holiday.png")));
    }

    @Test
    public void severalSharedFilesEachGetACard() throws Exception {
        register();
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(OtherAppFiles.png(app, "a.png"),
                OtherAppFiles.text(app, "notes.txt", "Meeting notes\n")));
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));

        List<Media> rows = awaitImporting(2);
        // Row order is not relied on. The GENERIC row is taken to be the text file.
        Media text = rows.get(0).getMediaType() == MediaType.GENERIC ? rows.get(0) : rows.get(1);
        assertEquals("text/plain", text.getMimeType());
        // Unlike the PNG, the text file gets no thumbnail.
        assertNull(text.getThumbnail());
        assertTrue(text.getFileName().endsWith(".txt"));
        MediaRows.until("two cards", () -> cardTexts(activity).size() == 2);
    }

    @Test
    public void externalImportOfTwoFilesIsCommittedReady() throws Exception {
        register();
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(OtherAppFiles.png(app, "first.png"),
                OtherAppFiles.text(app, "second.txt", "Second\n")));
        ImportActivity activity = share(new Intent(ImportActivity.ACTION_IMPORT_EXTERNAL)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        ImportViewModel viewModel = ViewModelProviders.of(activity).get(ImportViewModel.class);
        // hasImportedMedia is awaited as well, so the view model knows the rows before dates are
        // set on them.
        MediaRows.until("two cards", () -> cardTexts(activity).size() == 2 && viewModel.hasImportedMedia());
        for (Media media : awaitImporting(2)) {
            // Each imported item needs a created date before finishing, so every row gets the same
            // fixed instant.
            viewModel.setCreatedDate(media.getId(), new java.util.Date(1_600_000_000_000L));
        }
        // Polled until the view model reports that it can finish.
        MediaRows.until("both dates taken", viewModel::canFinish);

        activity.findViewById(R.id.import_finish_button).performClick();
        // Finishing is asserted straight after the click, so the commit decision happens on that
        // click.
        assertTrue(activity.isFinishing());
        List<Media> ready = onDataThread(data, () -> data.getMediaRepository().getMediaWithStates(MediaState.READY));
        assertEquals(2, ready.size());
        for (Media media : ready) {
            // Each READY row's file is compared with the source file named by its label.
            assertArrayEquals(Files.readAllBytes(OtherAppFiles.file(app, media.getLabel()).toPath()),
                    Files.readAllBytes(new File(media.getFilePath()).toPath()));
        }
    }

    @Test
    public void filesArePickedInTheSystemChooser() throws Exception {
        register();
        Intent browse = new Intent(ImportActivity.ACTION_IMPORT_FILE_BROWSER).setClass(app, ImportActivity.class);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, browse).setup().get();
        // Opening with the file-browser action launches a chooser for a result at once. The
        // chooser wraps a GET_CONTENT intent that allows picking several files.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertTrue(getContent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Two URIs in ClipData make up a multi-pick result.
        ClipData picked = ClipData.newRawUri("files", OtherAppFiles.png(app, "one.png"));
        picked.addItem(new ClipData.Item(OtherAppFiles.png(app, "two.png")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        awaitImporting(2);
        MediaRows.until("two cards", () -> cardTexts(activity).size() == 2);
        // Picked files record a different import method from shared ones.
        assertEquals("SYSTEM_FILE_CHOOSER", awaitImporting(2).get(0).getMetadata().get(MetadataKey.IMPORT_METHOD));

        // The menu item opens the chooser again.
        shadowOf(activity).clickMenuItem(R.id.menu_import_media);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void createdDateIsSetDateThenTimeAndAFutureTimeIsRefused() throws Exception {
        register();
        // Leave no later minute on this day for the future-time step.
        while (LocalTime.now().isAfter(LocalTime.of(23, 58, 50))) Thread.sleep(1000);
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, OtherAppFiles.png(app, "scene.png")));
        awaitImporting(1);
        MediaRows.until("a card", () -> cardTexts(activity).size() == 1);

        card(activity).findViewById(R.id.import_card_created_date).performClick();
        Calendar today = Calendar.getInstance();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The wait above keeps the time at most 23:58:50, so today at 23:59 lies ahead and must be
        // refused.
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 59);
        press(time, DialogInterface.BUTTON_POSITIVE);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(MediaRows.texts(refusal.getWindow().getDecorView()).contains("The created date cannot be later than now."));
        press(refusal, DialogInterface.BUTTON_POSITIVE);
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Dismissing the refusal starts over at the date picker, not at the time picker.
        assertTrue("retry opens the date picker again", date.isShowing());

        // A past date and time are accepted. The stored date is read back and compared field by
        // field in the default time zone.
        date.updateDate(2021, Calendar.MARCH, 4);
        press(date, DialogInterface.BUTTON_POSITIVE);
        time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        Calendar expected = Calendar.getInstance();
        expected.setTime(awaitCreatedDate());
        assertEquals(2021, expected.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, expected.get(Calendar.MONTH));
        assertEquals(4, expected.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, expected.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, expected.get(Calendar.MINUTE));
        MediaRows.until("the card shows the date", () -> MediaRows.texts(card(activity)).stream().anyMatch(t -> t.contains("2021")));
    }

    @Test
    public void cardIsRemovedAfterConfirming() throws Exception {
        register();
        ImportActivity activity = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(OtherAppFiles.png(app, "keep.png"), OtherAppFiles.png(app, "drop.png")))));
        awaitImporting(2);
        MediaRows.until("two cards", () -> cardTexts(activity).size() == 2);
        View drop = card(activity, "drop.png");

        drop.findViewById(R.id.import_card_remove_button).performClick();
        // The negative button cancels the removal, so both cards remain.
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, cardTexts(activity).size());
        drop.findViewById(R.id.import_card_remove_button).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        MediaRows.until("one card left", () -> cardTexts(activity).equals(Arrays.asList("keep.png")));
        // The removed file's row is also gone from the IMPORTING rows.
        assertEquals("keep.png", awaitImporting(1).get(0).getLabel());
        assertFalse(activity.isFinishing());

        // Removing the only remaining card ends the screen.
        card(activity, "keep.png").findViewById(R.id.import_card_remove_button).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        MediaRows.until("the screen ends once nothing is left", activity::isFinishing);
    }

    @Test
    public void finishIsRefusedUntilEveryItemHasADateThenCommitsToTheCurrentIncident() throws Exception {
        register();
        Incident incident = onDataThread(data, () -> data.getIncidentRepository().createIncident("Case 12"));
        // The new incident is made current, because committed media go to the current incident.
        data.getIncidentRepository().setCurrentIncidentId(incident.getId());
        ImportActivity empty = Robolectric.buildActivity(ImportActivity.class,
                new Intent(ImportActivity.ACTION_IMPORT_EXTERNAL).setClass(app, ImportActivity.class)).setup().get();
        // Opened without files, the screen has nothing to finish, so it shows a message and stays
        // open.
        empty.findViewById(R.id.import_finish_button).performClick();
        MediaRows.until("no media message", () -> MediaRows.texts(empty.findViewById(R.id.import_root)).contains("No files have been imported."));
        assertFalse(empty.isFinishing());
        // A snackbar stays a few seconds, and the next one shows only once it has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        ImportActivity activity = share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, OtherAppFiles.png(app, "undated.png")));
        String id = awaitImporting(1).get(0).getId();
        ImportViewModel viewModel = ViewModelProviders.of(activity).get(ImportViewModel.class);
        MediaRows.until("a card", () -> cardTexts(activity).size() == 1 && viewModel.hasImportedMedia());
        activity.findViewById(R.id.import_finish_button).performClick();
        // Finish is refused with a screen-wide message and a prompt on the undated card.
        MediaRows.until("missing date message", () -> MediaRows.texts(activity.findViewById(R.id.import_root))
                .containsAll(Arrays.asList("Some files still need a created date.", "Set the date this file was created")));
        assertFalse(activity.isFinishing());

        viewModel.setCreatedDate(id, new java.util.Date(1_600_000_000_000L));
        awaitCreatedDate();
        // Waits for the card's prompt to disappear before finishing again.
        MediaRows.until("the date on the card", () -> !MediaRows.texts(activity.findViewById(R.id.import_root)).contains("Set the date this file was created"));
        activity.findViewById(R.id.import_finish_button).performClick();
        assertTrue(activity.isFinishing());
        Media committed = onDataThread(data, () -> data.getMediaRepository().getMedia(id));
        assertEquals(MediaState.READY, committed.getMediaState());
        assertEquals(incident.getId(), committed.getIncidentId());
        // The stored created date round-trips to the exact millisecond.
        assertEquals(1_600_000_000_000L, committed.getMetadata().getDate(MetadataKey.IMPORT_CREATED_DATE).getTime());
    }

    @Test
    public void cancelDeletesTheImportsAndResumeShowsThoseLeftBefore() throws Exception {
        register();
        ActivityController<ImportActivity> first = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, ImportActivity.class).putExtra(Intent.EXTRA_STREAM, OtherAppFiles.png(app, "left.png"))).setup();
        Media left = awaitImporting(1).get(0);
        // The first screen is torn down without finishing, which leaves its row in IMPORTING.
        first.pause().stop().destroy();

        ImportActivity resumed = Robolectric.buildActivity(ImportActivity.class,
                new Intent(ImportActivity.ACTION_RESUME).setClass(app, ImportActivity.class)).setup().get();
        // ACTION_RESUME rebuilds the cards from rows left in IMPORTING.
        MediaRows.until("the card left before", () -> cardTexts(resumed).equals(Arrays.asList("left.png")));

        // Back asks for confirmation before discarding the import.
        resumed.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(MediaRows.texts(confirm.getWindow().getDecorView()).contains("Discard import?"));
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertTrue(resumed.isFinishing());
        MediaRows.until("rows deleted", () -> onDataThread(data, () -> data.getMediaRepository().getMedia(left.getId())) == null);
        // Discarding removes the copied file as well as the row.
        assertFalse(new File(left.getFilePath()).exists());
    }

    @Test
    public void refusedWith403WhenTheServerDisablesImport() throws Exception {
        File settings = new File(app.getCacheDir(), "vault-data.json");
        String json = new String(Files.readAllBytes(VaultStubServer.DEFAULT_DATA_FILE.toPath()), StandardCharsets.UTF_8);
        // A copy of the server's default data with allowMediaImport set to false is given to the
        // server, so registration receives import turned off.
        Files.write(settings.toPath(), json.replace("\"allowMediaImport\": true", "\"allowMediaImport\": false").getBytes(StandardCharsets.UTF_8));
        device.server().setDataFile(settings);
        register();
        ComponentName component = new ComponentName(app, ImportActivity.class);
        // Registering with import disallowed disables the import activity component in the package
        // manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(component));

        // The activity is still started by explicit component. It answers 403 and finishes without
        // creating any media.
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_SEND)
                .setComponent(component).putExtra(Intent.EXTRA_STREAM, OtherAppFiles.png(app, "x.png"))).setup().get();
        assertEquals(403, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, onDataThread(data, () -> data.getMediaRepository().getAllMedia()).size());
    }

    @Test
    public void refusedWith401WhenNotRegistered() throws Exception {
        // With redirect off, an unregistered device is not sent to registration. The import ends
        // with 401 and no rows.
        data.getOperationalSettingsRepository().setRegistrationRedirectEnabled(false);
        ImportActivity activity = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_SEND)
                .setClass(app, ImportActivity.class).putExtra(Intent.EXTRA_STREAM, OtherAppFiles.png(app, "x.png"))).setup().get();
        assertEquals(401, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, onDataThread(data, () -> data.getMediaRepository().getAllMedia()).size());
    }

    private void register() throws Exception {
        device.register(device.server().newRegistrationUrl());
    }

    /** Starts the share as the system does: the intent is resolved to this app's import screen. */
    private ImportActivity share(Intent intent) {
        // Clearing the component makes resolveActivity match on action and type alone, as an
        // implicit share would.
        intent.setComponent(null);
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(ImportActivity.class.getName(), target);
        // The resolved class is set back so Robolectric can build that activity.
        return Robolectric.buildActivity(ImportActivity.class, intent.setClassName(app, target)).setup().get();
    }

    /**
     * Polls the IMPORTING rows until exactly count exist and each has a MIME type or is GENERIC,
     * which the test takes as the preview step being done. A different number of rows keeps it
     * polling. Each read is put at the front of the list, so the latest read is returned.
     */
    private List<Media> awaitImporting(int count) throws Exception {
        List<List<Media>> rows = new ArrayList<>();
        MediaRows.until(count + " importing rows with their preview step done", () -> {
            rows.add(0, onDataThread(data, () -> data.getMediaRepository().getMediaWithStates(MediaState.IMPORTING)));
            return rows.get(0).size() == count && rows.get(0).stream().allMatch(m -> m.getMimeType() != null || m.getMediaType() == MediaType.GENERIC);
        });
        return rows.get(0);
    }

    /**
     * Polls until the importing row's metadata holds a created date. It reads through
     * awaitImporting(1), so it expects exactly one row to be importing.
     */
    private java.util.Date awaitCreatedDate() throws Exception {
        java.util.Date[] date = new java.util.Date[1];
        MediaRows.until("a stored created date", () -> {
            date[0] = awaitImporting(1).get(0).getMetadata().getDate(MetadataKey.IMPORT_CREATED_DATE);
            return date[0] != null;
        });
        return date[0];
    }

    /** The file names shown on the cards, in list order. */
    private static List<String> cardTexts(ImportActivity activity) {
        RecyclerView list = activity.findViewById(R.id.import_review_list);
        List<String> names = new ArrayList<>();
        // Rows without a file-name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.import_card_filename);
            if (name != null) names.add(((android.widget.TextView) name).getText().toString());
        }
        return names;
    }

    /**
     * With no name it returns the first laid-out card; with a name, the card whose file-name label
     * matches it. Only the first name is used, and an AssertionError is thrown when no card
     * matches.
     */
    private static View card(ImportActivity activity, String... name) {
        RecyclerView list = activity.findViewById(R.id.import_review_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            View label = card.findViewById(R.id.import_card_filename);
            if (label != null && (name.length == 0 || name[0].contentEquals(((android.widget.TextView) label).getText()))) return card;
        }
        throw new AssertionError("no card " + Arrays.toString(name));
    }

    private static void press(Dialog dialog, int button) {
        // Framework and AppCompat dialogs expose their buttons through different classes, so the
        // dialog is cast to whichever one it is.
        View view = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        // Idling runs the work posted by the click before the caller looks for the next dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Another app's files, as its FileProvider serves them: a display name, a size and the bytes. */
    public static class OtherAppFiles extends ContentProvider {
        /**
         * The authority under which setUp registers the provider and serve() builds its URIs.
         */
        static final String AUTHORITY = "org.example.gallery.files";

        static Uri png(Context context, String name) throws Exception {
            // Writes a blank 64 by 48 RGB image as PNG into the other app's folder.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file(context, name));
            return serve(context, name);
        }

        static Uri text(Context context, String name, String text) throws Exception {
            Files.write(file(context, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return serve(context, name);
        }

        static File file(Context context, String name) {
            File dir = new File(context.getCacheDir(), "other-app");
            dir.mkdirs();
            return new File(dir, name);
        }

        /** The bytes are handed over as a stream: the host JVM cannot close a ParcelFileDescriptor. */
        private static Uri serve(Context context, String name) {
            // The last path segment is the file name, which query() uses to find the file.
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            // Each open of the URI gets a fresh stream over the current file. A missing file
            // surfaces as an IllegalStateException.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file(context, name));
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection and sort, and always returns one row with the file
            // name and its length in bytes.
            File file = file(getContext(), uri.getLastPathSegment());
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported here, so the type asserted on imported rows comes from the
            // intent or from the app's own detection.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
