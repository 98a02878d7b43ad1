/*
 * Drives the gallery screen end to end on the main looper. Each test seeds incidents and media
 * rows, opens GalleryActivity, waits for the grid to fill, then works tiles, incident headers,
 * menus and dialogs. Results are checked by reading the repository on the data thread. Grid
 * positions count header rows as well as media tiles, so open(n) waits for n children, and tile(),
 * thumbnail() and header() address views by adapter position. Anything that settles asynchronously
 * is polled with until() rather than asserted at once.
 */
package com.zalvidor.psx.capture.activity.gallery;

import static com.zalvidor.psx.capture.testutil.MediaRows.add;
import static com.zalvidor.psx.capture.testutil.MediaRows.texts;
import static com.zalvidor.psx.capture.testutil.MediaRows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.activity.tageditor.TagEditorActivity;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.upload.UploadNotificationService;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The gallery as a user works it: GalleryActivity over the app's database and media files.
 */
@RunWith(HostRunner.class)
public class GalleryActivityTest {

    private Application app;
    private CaptureDataProvider data;
    private Incident older;
    private Incident newer;
    private GalleryActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        older = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Older"));
        // The short pause keeps the two creation times apart, so "Newer" is reliably the later
        // incident.
        Thread.sleep(5);
        newer = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Newer"));
        // Making the older incident current is what lets the first test show that the current
        // incident sorts first even though the other is newer.
        data.getIncidentRepository().setCurrentIncidentId(older.getId());
    }

    @Test
    public void listsReadyMediaByIncidentCurrentFirstWithThumbnailsIconsAndBanner() throws Exception {
        add(app, older.getId(), MediaType.PHOTO, 1000);
        add(app, newer.getId(), MediaType.AUDIO, 2000);
        Media sending = add(app, newer.getId(), MediaType.PHOTO, 3000);
        // The photo is moved out of READY, so the grid has four rows: Older header, photo, Newer
        // header, audio.
        setStates(MediaState.UPLOADING, UploadState.UPLOADING, sending.getId());

        open(4);
        // The current incident comes first though the other is newer; the uploading photo is not READY.
        assertEquals("Older", header(0).getTitle());
        assertEquals("Newer", header(2).getTitle());
        // The audio tile shows its type icon as an InsetDrawable. A photo thumbnail therefore
        // counts as loaded only once it holds some other drawable.
        until("photo thumbnail", () -> thumbnail(1).getDrawable() != null && !(thumbnail(1).getDrawable() instanceof InsetDrawable));
        assertTrue("audio shows its type icon", thumbnail(3).getDrawable() instanceof InsetDrawable);
        assertEquals(View.VISIBLE, tile(3).findViewById(R.id.grid_play_icon).getVisibility());

        View banner = activity.findViewById(R.id.grid_upload_progress_parent);
        until("banner", () -> banner.getVisibility() == View.VISIBLE);
        // The banner counts the one item in UPLOADING. The banner's texts are passed as the
        // message, so a failure shows what it actually said.
        assertTrue(texts(banner).toString(), texts(banner).contains("1 item left to upload"));
    }

    @Test
    public void selectsUploadsAndMovesMediaAndCreatesAnIncident() throws Exception {
        Media first = add(app, older.getId(), MediaType.PHOTO, 1000);
        Media second = add(app, older.getId(), MediaType.VIDEO, 2000);
        Media third = add(app, older.getId(), MediaType.PHOTO, 3000);
        // Five rows: the Older header with three tiles, then the Newer header with none.
        open(5);

        // Long press enters edit mode with the tile selected; move it to the other incident.
        thumbnail(1).performLongClick();
        until("selection shown", () -> "1 selected".equals(activity.getSupportActionBar().getTitle()));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_edit_case_id));
        androidx.appcompat.app.AlertDialog move = (androidx.appcompat.app.AlertDialog) dialog("MoveMediaDialog").getDialog();
        RadioGroup choices = move.findViewById(R.id.case_numbers);
        until("incidents listed", () -> choices.findViewWithTag(newer.getId()) != null);
        ((RadioButton) choices.findViewWithTag(newer.getId())).setChecked(true);
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The incident id is read back on the data thread, so the move is checked in storage and
        // not only on screen.
        until("moved", () -> newer.getId().equals(DataTasks.onDataThread(data, () -> data.getMediaRepository().getMedia(first.getId()).getIncidentId())));
        until("edit mode left", () -> "Media".equals(activity.getSupportActionBar().getTitle()));

        // Select two (long press, then a tap) and upload just those.
        until("moved tile gone", () -> header(3) != null && "Newer".equals(header(3).getTitle()));
        // After the move the grid is Older header, second, third, Newer header, first. Positions 1
        // and 2 are therefore the video and the last photo.
        thumbnail(1).performLongClick();
        thumbnail(2).performClick();
        until("two selected", () -> "2 selected".equals(activity.getSupportActionBar().getTitle()));
        // The click happens while the data thread is blocked, so the queueing has to wait behind
        // earlier work instead of finishing at once.
        whileDataThreadBusy(() -> assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_upload_multiple)));
        until("queued", () -> uploadState(second.getId()) == UploadState.QUEUED && uploadState(third.getId()) == UploadState.QUEUED);
        // The first item sits in the other incident and was not selected, so it stays unqueued.
        assertEquals(UploadState.NONE, uploadState(first.getId()));
        // Queueing also starts the upload notification service, which is the next service started
        // on the application.
        assertEquals(UploadNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A new incident, named in the dialog, becomes the current one.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_create_new_incident));
        android.app.AlertDialog name = (android.app.AlertDialog) dialog("IncidentNameDialog").getDialog();
        ((EditText) name.findViewById(R.id.dialog_set_incident_name_edittext)).setText("Gamma");
        until("name accepted", () -> name.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        whileDataThreadBusy(() -> name.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // The current incident id is resolved to a row on the data thread. Checking its name
        // proves the new incident, not an existing one, became current.
        until("created and current", () -> {
            Incident gamma = DataTasks.onDataThread(data, () -> data.getIncidentRepository().getIncident(data.getIncidentRepository().getCurrentIncidentId()));
            return gamma != null && "Gamma".equals(gamma.getName());
        });
    }

    @Test
    public void holdingATileSelectsItAndInEditModeTogglesAnother() throws Exception {
        add(app, older.getId(), MediaType.PHOTO, 1000);
        add(app, older.getId(), MediaType.PHOTO, 2000);
        open(4);

        // hold() keeps the finger down for a full second. The first hold selects a tile. The
        // second, already in edit mode, adds its tile to the selection instead of starting a new
        // one.
        hold(thumbnail(1));
        until("selection kept once the finger lifts", () -> "1 selected".equals(activity.getSupportActionBar().getTitle()));
        hold(thumbnail(2));
        until("the second joins it", () -> "2 selected".equals(activity.getSupportActionBar().getTitle()));
    }

    @Test
    public void incidentHeaderTagsRenamesSelectsUploadsSetsDefaultAndDeletesWhenEmpty() throws Exception {
        Media photo = add(app, older.getId(), MediaType.PHOTO, 1000);
        Media audio = add(app, older.getId(), MediaType.AUDIO, 2000);
        Incident empty = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Empty"));
        // Five rows: the Older header with its two tiles, plus the headers of the two incidents
        // that have no media.
        open(5);

        headerAction("Older", R.id.gallery_header_add_tags);
        until("tag editor started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent tags = shadowOf(app).getNextStartedActivity();
        assertEquals(TagEditorActivity.class.getName(), tags.getComponent().getClassName());
        // The tag editor receives every media id of the incident as a list extra. The ids are
        // compared as sets, so the check does not depend on their order.
        assertEquals(new HashSet<>(Arrays.asList(photo.getId(), audio.getId())), new HashSet<>(tags.getStringArrayListExtra("capture_ids")));

        headerAction("Older", R.id.gallery_header_select_incident);
        until("all selected", () -> "2 selected".equals(activity.getSupportActionBar().getTitle()));
        // In edit mode a header shows only its select item. Edit mode is left here; otherwise the
        // delete item waited for next would never become visible.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));

        headerAction("Empty", R.id.gallery_header_delete_empty_incident);
        // Delete is offered only for an incident with no media, which is why the empty incident
        // was created in this test.
        until("empty incident deleted", () -> DataTasks.onDataThread(data, () -> data.getIncidentRepository().getIncident(empty.getId())) == null);

        headerAction("Older", R.id.gallery_header_rename_incident);
        android.app.AlertDialog rename = (android.app.AlertDialog) dialog("IncidentNameDialog").getDialog();
        EditText field = rename.findViewById(R.id.dialog_set_incident_name_edittext);
        assertEquals("Older", field.getText().toString());
        field.setText("Renamed");
        // OK takes only once the check of the new name is back (the button is enabled before that),
        // so it is pressed until the dialog takes it, as a user would.
        until("renamed", () -> {
            if (rename.isShowing()) rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return header(0).getTitle().equals("Renamed");
        });

        headerAction("Newer", R.id.gallery_header_set_as_default_incident);
        // Setting Newer as default moves it to the top, following the current-first order. The
        // check on the next line reads the id directly on the test thread.
        until("default first", () -> header(0).getTitle().equals("Newer"));
        assertEquals(newer.getId(), data.getIncidentRepository().getCurrentIncidentId());

        // Last, as queued media leave the gallery's READY list.
        headerAction("Renamed", R.id.gallery_header_upload_incident);
        until("incident queued", () -> uploadState(photo.getId()) == UploadState.QUEUED && uploadState(audio.getId()) == UploadState.QUEUED);
    }

    @Test
    public void uploadQueueListsPausesResumesAndRemoves() throws Exception {
        Media photo = add(app, older.getId(), MediaType.PHOTO, 1000);
        Media video = add(app, older.getId(), MediaType.VIDEO, 2000);
        // Both items leave the READY list, so the gallery opens with only the two incident
        // headers.
        setStates(MediaState.UPLOADING, UploadState.QUEUED, photo.getId(), video.getId());
        open(2);

        View banner = activity.findViewById(R.id.grid_upload_progress_parent);
        until("banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        until("queue shown", () -> "Upload queue".equals(activity.getSupportActionBar().getTitle()));
        // The grid reference is fetched again after switching to the queue, so the helpers read
        // the list now on screen.
        grid = activity.findViewById(R.id.media_gallery);
        // Three rows: the Older header and its two queued items.
        until("queue lists both", () -> grid.getChildCount() == 3 && "Older".equals(header(0).getTitle()));

        // The menu item may not be offered yet. The click is retried until it succeeds and the
        // paused flag is stored; resume is handled the same way.
        until("pause offered", () -> shadowOf(activity).clickMenuItem(R.id.menu_queue_pause) && data.getOperationalSettingsRepository().getUploadsPausedByUser());
        until("resume offered", () -> shadowOf(activity).clickMenuItem(R.id.menu_queue_resume) && !data.getOperationalSettingsRepository().getUploadsPausedByUser());

        // Long-pressing the video selects only it, so remove applies to that item and the photo
        // stays queued.
        thumbnail(2).performLongClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_queue_remove));
        until("removed from queue", () -> uploadState(video.getId()) == UploadState.NONE);
        assertEquals(UploadState.QUEUED, uploadState(photo.getId()));
    }

    /** Does it while the data thread is still busy with earlier work, as on a device it may be. */
    private void whileDataThreadBusy(Runnable action) {
        CountDownLatch busy = new CountDownLatch(1);
        // A task that waits on the latch occupies the data thread, so work the action submits is
        // queued behind it.
        data.executeDataTask(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the data thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        });
        action.run();
        // Idling the main looper first lets the action's main-thread steps run while the data
        // thread is still blocked. Only then is the latch released.
        shadowOf(Looper.getMainLooper()).idle();
        busy.countDown();
    }

    /** A finger held on the view for a second, then lifted. */
    private static void hold(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the looper one second lets the long-press timeout fire while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event keeps the original down time, as a real gesture does.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() creates, starts and resumes the activity. The method then waits until the grid has
     * laid out exactly the given number of children.
     */
    private void open(int rows) throws Exception {
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        grid = activity.findViewById(R.id.media_gallery);
        until(rows + " rows", () -> grid.getChildCount() == rows);
    }

    private View tile(int position) {
        // findViewByPosition returns null for a position that is not currently laid out.
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private ImageView thumbnail(int position) {
        return tile(position).findViewById(R.id.grid_thumbnail);
    }

    private Toolbar header(int position) {
        // Returns null when the tile at that position has no header view, that is, for a media
        // tile.
        return tile(position).findViewById(R.id.gallery_case_header);
    }

    /**
     * Scans the laid-out rows for the header with the given title whose menu shows the item, then
     * fires the item through that header's own menu. The one-element array carries the matching
     * header out of the lambda. The result of performIdentifierAction is asserted, so a hidden or
     * missing item fails the test.
     */
    private void headerAction(String title, int item) throws Exception {
        Toolbar[] header = new Toolbar[1];
        until(title + " offers the item", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                header[0] = grid.getChildAt(i).findViewById(R.id.gallery_case_header);
                if (header[0] != null && title.equals(header[0].getTitle()) && header[0].getMenu().findItem(item).isVisible()) return true;
            }
            return false;
        });
        assertTrue(header[0].getMenu().performIdentifierAction(item, 0));
    }

    private DialogFragment dialog(String tag) throws Exception {
        // Waits until the fragment manager holds a fragment with the tag before casting it.
        until(tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private UploadState uploadState(String id) throws Exception {
        // The row is read fresh on the data thread each time, so until() polls see later changes.
        return DataTasks.onDataThread(data, () -> data.getMediaRepository().getMedia(id).getUploadState());
    }

    private void setStates(MediaState state, UploadState upload, String... ids) throws Exception {
        // Both states are written for each id in one data-thread task, which the method waits for.
        // The null return only satisfies the value-returning lambda that onDataThread takes.
        DataTasks.onDataThread(data, () -> {
            for (String id : ids) {
                Media media = data.getMediaRepository().getMedia(id);
                media.setMediaState(state);
                media.setUploadState(upload);
                data.getMediaRepository().updateMedia(media);
            }
            return null;
        });
    }
}
