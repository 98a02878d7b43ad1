/*
 * Tests one video's info page and details screen against data built in setUp. That data is an
 * incident named Scene holding a video stored at 1,000,000 ms, a media mark 3,630,000 ms later, a
 * 3,725,000 ms duration, the imported flag and the Traffic tag. Most tests open MediaInfoActivity
 * through controller() with only the video's id and wait in page() for the page fragment's view
 * before reading text or clicking menu items. moveTo() moves the video through the move dialog and
 * waits for the stored row to change. uploadState() reads the stored upload state back. setUp
 * changes the default time zone, and restoreZone puts it back after each test.
 */
package com.zalvidor.psx.capture.activity.info;

import static com.zalvidor.psx.capture.testutil.MediaRows.add;
import static com.zalvidor.psx.capture.testutil.MediaRows.texts;
import static com.zalvidor.psx.capture.testutil.MediaRows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.details.MediaDetailsActivity;
import com.zalvidor.psx.capture.activity.gallery.GalleryActivity;
import com.zalvidor.psx.capture.activity.player.MediaPlayerActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * A media item's info page (MediaInfoActivity) and its details screen, on a registered device.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaInfoActivityTest {

    @Rule
    public final RegisteredDevice device = new RegisteredDevice();

    private Application app;
    private CaptureDataProvider data;
    private Incident scene;
    private Media video;
    /**
     * This is captured when the test object is built, before setUp changes the default, so
     * restoreZone returns the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // A zone half an hour off a whole hour, as in India; durations are no times of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        // The incident is created on the data thread, and DataTasks hands the result back to the
        // test thread.
        scene = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Scene"));
        video = add(app, scene.getId(), MediaType.VIDEO, 1_000_000);
        // The mark is 3,630,000 ms after the video's start, which is 3,630 s or 60 min 30 s, so
        // the page shows it as "60:30".
        Media mark = add(app, scene.getId(), MediaType.MEDIA_MARK, 1_000_000 + 3_630_000);
        DataTasks.onDataThread(data, () -> {
            // 3,725,000 ms is 3,725 s, which is 62 min 5 s, shown as "62:05"; minutes run past 59
            // rather than rolling into hours.
            video.setDuration(3_725_000L);
            video.setImported(true);
            // Changes to the Media object reach the stored row only through updateMedia, which
            // must run before the tests open any screen.
            data.getMediaRepository().updateMedia(video);
            data.getMediaRepository().addMediaMarkToMedia(video.getId(), mark);
            // The tag is found by its en-US label among all stored tags; if no tag matches, the
            // video stays untagged and the "Case type: Traffic" check fails.
            for (Tag tag : data.getDatabase().tagDao().getAll()) {
                if ("Traffic".equals(tag.getValueLabelEnUs())) data.getMediaRepository().addTagToCaptures(tag.getId(), video.getId());
            }
            // The data-thread callable has to return a value, and there is nothing to hand back.
            return null;
        });
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void showsPreviewDurationDateTagsMarksAndImportedNoticeAndPlays() throws Exception {
        Activity activity = open();
        View page = page(activity);
        // The marks text is awaited first, and the texts are then read once as a single snapshot
        // for the checks below.
        until("media marks", () -> texts(page).contains("60:30"));
        List<String> shown = texts(page);
        // The full list of texts is the failure message, so a failed check shows what the page did
        // show.
        assertTrue(shown.toString(), shown.contains("Case type: Traffic"));
        assertTrue(shown.contains("Imported from another app") && shown.contains(video.getFileName()));
        assertTrue(shown.contains("Media marks"));
        assertTrue(page.findViewById(R.id.media_duration).getVisibility() == View.VISIBLE
                && shown.contains("62:05"));
        // With the Kolkata zone set, 1,000,000 ms after the epoch falls early on 1 January 1970
        // local time.
        assertTrue(shown.stream().anyMatch(text -> text.contains("1970")));
        assertEquals("Scene", ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle());

        // Tapping the thumbnail starts the player; the shadow records the started intent instead
        // of launching that activity.
        page.findViewById(R.id.thumbnail).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getId(), ((MediaSummary) play.getParcelableExtra(MediaPlayerActivity.EXTRA_MEDIA_SUMMARY)).mediaId);
    }

    @Test
    public void detailsShowIncidentFileDateSizeAndMarks() throws Exception {
        Activity info = open();
        // The details item may only become visible after the item loads, and the menu itself may
        // not exist yet.
        until("details offered", () -> shadowOf(info).getOptionsMenu() != null
                && shadowOf(info).getOptionsMenu().findItem(R.id.menu_media_details).isVisible());
        assertTrue(shadowOf(info).clickMenuItem(R.id.menu_media_details));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaDetailsActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is not launched by the shadow, so the details activity is built from
        // it by hand.
        Activity details = Robolectric.buildActivity(MediaDetailsActivity.class, intent).setup().get();
        View root = details.findViewById(R.id.fragment_frame);
        until("details bound", () -> texts(root).contains("Scene") && texts(root).contains("60:30"));
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains(video.getFileName()) && shown.contains("Media marks"));
        // The expected size text comes from the same formatter applied to 2048, so the test does
        // not hard-code the size wording.
        assertTrue(shown.contains(MediaDetailsFormatter.toSizeInBytes(2048)));
        assertTrue(shown.stream().anyMatch(text -> text.contains("1970")));
    }

    @Test
    public void movesAndUploadsFromTheInfoPage() throws Exception {
        Incident other = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Other"));
        ActivityController<MediaInfoActivity> controller = controller();
        MediaInfoActivity activity = controller.get();
        // Waiting for the page also means the menu items used by moveTo and the upload click are
        // in place.
        page(activity);

        moveTo(activity, other);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_media_upload));
        // Any state other than NONE on the stored row shows the upload was queued.
        until("queued", () -> uploadState(video) != UploadState.NONE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void uploadAfterAMoveQueuesTheItemShown() throws Exception {
        // The move puts the shown video behind the photo: the pages shift under it.
        Incident other = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Other"));
        // The photo in Other is stored at 500,000 ms, earlier than the video, so after the move
        // the video sits behind it in Other.
        Media photo = add(app, other.getId(), MediaType.PHOTO, 500_000);
        data.getIncidentRepository().setCurrentIncidentId(scene.getId());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.media_gallery);
        // The test relies on the child at position 1 being the video, because moveTo afterwards
        // waits for the video's incident to change.
        until("gallery rows", () -> grid.getChildCount() == 4);
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.grid_thumbnail).performClick();
        // The gallery's started intent is reused as-is, so the info page opens the way the gallery
        // opens it.
        MediaInfoActivity activity = Robolectric.buildActivity(MediaInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        page(activity);

        moveTo(activity, other);
        until("shown in its new incident", () -> "Other".equals(activity.getSupportActionBar().getTitle()));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_media_upload));
        // The test waits for either item to be queued, so uploading the wrong item fails the
        // checks below instead of timing out.
        until("one queued", () -> uploadState(video) != UploadState.NONE || uploadState(photo) != UploadState.NONE);
        assertEquals("the photo, not shown", UploadState.NONE, uploadState(photo));
        assertEquals("the video, shown", UploadState.QUEUED, uploadState(video));
    }

    /**
     * moveTo opens the move dialog from the menu, picks the radio button tagged with the
     * incident's id, confirms, and waits until the stored video row has that incident. It always
     * checks the video, so callers must be showing the video.
     */
    private void moveTo(MediaInfoActivity activity, Incident incident) throws Exception {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_media_move));
        // The dialog fragment is added after the click, so it is looked up by its tag once it
        // appears.
        until("move dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("MoveMediaDialog") != null);
        AlertDialog move = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MoveMediaDialog")).getDialog();
        RadioGroup choices = move.findViewById(R.id.case_numbers);
        // The incident choices fill in after the dialog opens, and each radio button carries its
        // incident's id as its view tag.
        until("incidents listed", () -> choices.findViewWithTag(incident.getId()) != null);
        ((RadioButton) choices.findViewWithTag(incident.getId())).setChecked(true);
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll reads the row again on the data thread, so the wait ends once the move is
        // stored.
        until("moved", () -> incident.getId().equals(DataTasks.onDataThread(data, () -> data.getMediaRepository().getMedia(video.getId()).getIncidentId())));
    }

    private UploadState uploadState(Media media) throws Exception {
        // The row is read afresh each time, because the test's own Media object does not follow
        // changes to the stored row.
        return DataTasks.onDataThread(data, () -> data.getMediaRepository().getMedia(media.getId()).getUploadState());
    }

    private ActivityController<MediaInfoActivity> controller() {
        Intent intent = new Intent(app, MediaInfoActivity.class)
                .putStringArrayListExtra(MediaInfoActivity.EXTRA_CAPTURE_IDS, new java.util.ArrayList<>(Collections.singletonList(video.getId())));
        // Setup runs the lifecycle through resume, and the controller is returned so callers can
        // reach the activity.
        return Robolectric.buildActivity(MediaInfoActivity.class, intent).setup();
    }

    private Activity open() {
        return controller().get();
    }

    private View page(Activity activity) throws Exception {
        MediaInfoActivity info = (MediaInfoActivity) activity;
        // A one-element array lets the lambda store the last page fragment that already has a
        // view.
        Fragment[] found = new Fragment[1];
        until("page", () -> {
            for (Fragment fragment : info.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MediaInfoFragment && fragment.getView() != null) found[0] = fragment;
            }
            return found[0] != null;
        });
        return found[0].getView();
    }
}
