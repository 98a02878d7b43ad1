/*
 * Drives TagEditorActivity under Robolectric against the test device's server, on photo media
 * created in one incident made in setUp. Each test registers (or deliberately does not) and makes
 * media with media(). It may tag media straight in the database with tag(), then opens the editor
 * with open() and reads the visible list back through rows() and row(). Stored tags are checked
 * afterwards with tagsOf(). serve() rewrites the server's data file, and tests call it before
 * register() or before pulling down, so the tag set it writes is the one the editor lists. until()
 * waits on each condition because the list fills and saves land after the calls that start them
 * return.
 */
package com.zalvidor.psx.capture.activity.tageditor;

import static com.zalvidor.psx.capture.testutil.MediaRows.add;
import static com.zalvidor.psx.capture.testutil.MediaRows.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.RegisteredDevice;
import com.zalvidor.stubs.server.VaultStubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tag editor (TagEditorActivity) over the tags the server hands out: tagging, clearing,
 * leaving, searching, refreshing, and the results other apps get.
 */
@RunWith(HostRunner.class)
public class TagEditorActivityTest {

    /**
     * The device starts unregistered so the first half of answersOtherAppsWith401400And404 can see
     * the 401; every other test calls register() before opening the editor.
     */
    @Rule
    public final RegisteredDevice device = RegisteredDevice.unregistered();
    /**
     * Holds the data files serve() writes; each call takes a new file from it.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private CaptureDataProvider data;
    /**
     * Every media() row is added to this incident.
     */
    private String incidentId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = CaptureDataProvider.getInstance(app);
        // The incident is created on the data thread and only its id is carried back to the test
        // thread.
        incidentId = DataTasks.onDataThread(data, () -> data.getIncidentRepository().createIncident("Scene").getId());
    }

    @Test
    public void tagsSeveralMediaAndSaves() throws Exception {
        register();
        String first = media();
        String second = media();
        Activity activity = open(first, second);
        // With the server's default data the list is the label row "Case type" followed by its two
        // values, both unchecked.
        until("tags listed", () -> rows(activity).equals(Arrays.asList("Case type", "Theft [ ]", "Traffic [ ]")));

        // A click on the row toggles its box at once, so the next line checks without waiting.
        row(activity, "Traffic").performClick();
        assertEquals(Arrays.asList("Case type", "Theft [ ]", "Traffic [x]"), rows(activity));
        // clickMenuItem returns true only if the activity handled the save item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.edit_tags_save));
        assertSaved(activity, true);
        // Saving applies the checked tag to every media passed in, so each ends up with exactly
        // one tag.
        until("stored", () -> tagsOf(first).equals(Collections.singletonList("Traffic")) && tagsOf(second).equals(Collections.singletonList("Traffic")));
    }

    @Test
    public void clearsATagFromTheMedia() throws Exception {
        register();
        String first = media();
        String second = media();
        // Theft is stored on both media before the editor opens, so its box starts checked ([x]).
        tag("Theft", first, second);
        Activity activity = open(first, second);
        until("tags listed", () -> rows(activity).contains("Theft [x]"));

        // Unchecking a tag that all media carry and saving removes it from each of them.
        row(activity, "Theft").performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.edit_tags_save));
        assertSaved(activity, true);
        until("cleared", () -> tagsOf(first).isEmpty() && tagsOf(second).isEmpty());
    }

    @Test
    public void upLeavesWithoutSaving() throws Exception {
        register();
        String only = media();
        Activity activity = open(only);
        until("tags listed", () -> rows(activity).contains("Traffic [ ]"));

        row(activity, "Traffic").performClick();
        // android.R.id.home is the Up button; it still finishes with RESULT_OK but reports
        // EXTRA_CHANGED as false.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertSaved(activity, false);
        // Waits for an empty task on the data thread, so any data task queued before it has had
        // its turn before the empty tag list is checked.
        DataTasks.onDataThread(data, () -> null);
        assertTrue(tagsOf(only).isEmpty());
    }

    @Test
    public void searchShowsMatchingTagsAndWholeGroupsOfAMatchingLabel() throws Exception {
        // Two labels with 2 and 3 values give 2 label rows plus 5 value rows, the 7 rows waited
        // for below.
        serve("Priority:Low,High", "Case type:Traffic,Theft,Vandalism");
        register();
        Activity activity = open(media());
        until("tags listed", () -> rows(activity).size() == 7);

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.edit_tags_search).getActionView();
        // "THE" matches the value Theft regardless of case, so only that value is listed, under
        // its label; Traffic and Vandalism drop out.
        search.setQuery("THE", false);
        until("value match", () -> rows(activity).equals(Arrays.asList("Case type", "Theft [ ]")));
        search.setQuery("prio", false);
        // "prio" matches the label Priority itself, so all of its values are listed even though
        // none of them contains the query.
        until("label match", () -> rows(activity).equals(Arrays.asList("Priority", "High [ ]", "Low [ ]")));
        search.setQuery("", false);
        // An empty query brings back all 7 rows.
        until("all again", () -> rows(activity).size() == 7);
    }

    @Test
    public void pullingDownFetchesTheTagsFromTheServer() throws Exception {
        register();
        Activity activity = open(media());
        // The default data gives one label and two values, 3 rows.
        until("tags listed", () -> rows(activity).size() == 3);

        // The new data is served only now, so Vandalism can appear only through the refresh
        // triggered below.
        serve("Case type:Theft,Traffic,Vandalism");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The drag goes down from y=10 to y=1500 in 30 px steps, 50 moves each stamped y ms after
        // the press, far enough to set the layout refreshing.
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 1500; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 50, 1500, 0));
        assertTrue("spinner shown", swipe.isRefreshing());
        // The layout calls its listener once the spinner has slid into place, an animation that
        // needs frames drawn, which Robolectric does not do.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        until("new tag listed", () -> rows(activity).contains("Vandalism [ ]"));
        // The spinner must also stop once the fetched tags are listed.
        until("spinner stopped", () -> !swipe.isRefreshing());
    }

    @Test
    public void answersOtherAppsWith401400And404() throws Exception {
        // This media row exists, but the device is not registered, so the editor finishes during
        // setup with 401.
        String existing = media();
        Activity unregistered = open(existing);
        assertTrue(unregistered.isFinishing());
        assertEquals(401, shadowOf(unregistered).getResultCode());

        register();
        // After registration an empty id list is refused at once with 400.
        Activity noIds = Robolectric.buildActivity(TagEditorActivity.class,
                new Intent(app, TagEditorActivity.class).putStringArrayListExtra(TagEditorActivity.EXTRA_CAPTURE_IDS, new ArrayList<>())).setup().get();
        assertEquals(400, shadowOf(noIds).getResultCode());
        Activity unknown = open(existing, "no-such-media");
        // One known and one unknown id: the 404 comes only after the ids are looked up, so the
        // test waits for the activity to finish.
        until("404", unknown::isFinishing);
        assertEquals(404, shadowOf(unknown).getResultCode());
    }

    @Test
    public void checkBoxIsIndeterminateForATagOnSomeMediaAndATapTagsThemAll() throws Exception {
        // The server lists Priority first; the expected rows below still put Case type first.
        serve("Priority:Low,High", "Case type:Traffic,Theft");
        register();
        String[] ids = {media(), media(), media()};
        // Traffic on all three media and Theft on only the first give Traffic [x] and Theft [-].
        tag("Traffic", ids);
        tag("Theft", ids[0]);
        Activity activity = open(ids);
        // Grouped under their labels, labels and values in alphabetical order, whatever the server's order.
        until("tags listed", () -> rows(activity).equals(Arrays.asList(
                "Case type", "Theft [-]", "Traffic [x]", "Priority", "High [ ]", "Low [ ]")));

        // Tapping an indeterminate box checks it rather than clearing it.
        row(activity, "Theft").performClick();
        assertEquals("Theft [x]", rows(activity).get(1));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.edit_tags_save));
        until("all tagged", () -> tagsOf(ids[1]).contains("Theft") && tagsOf(ids[2]).contains("Theft"));
        // The first media already had Theft and keeps both tags after the save.
        assertEquals(Arrays.asList("Theft", "Traffic"), tagsOf(ids[0]));
    }

    private void register() throws Exception {
        // The registration activity opened with a fresh URL from the server has to end with
        // RESULT_OK before the editor can be used.
        Activity registration = device.register(device.server().newRegistrationUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
    }

    /** The server hands out these multiselect tags from now on: "Label:Value,Value". */
    private void serve(String... tags) throws Exception {
        // Starts from the server's default data so every section except tags.data stays as it was.
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(VaultStubServer.DEFAULT_DATA_FILE.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (String tag : tags) {
            // "Priority:Low,High" splits into the label "Priority" and, below, the values "Low"
            // and "High"; spaces around commas are not trimmed.
            String[] parts = tag.split(":");
            JsonObject attributes = new JsonObject();
            attributes.addProperty("type", "multiselect");
            attributes.addProperty("default-lang", "en_US");
            attributes.add("labels", labels(parts[0]));
            JsonArray values = new JsonArray();
            for (String value : parts[1].split(",")) {
                JsonObject option = new JsonObject();
                // Value ids are the lower-cased values, e.g. "Theft" becomes "theft".
                option.addProperty("id", value.toLowerCase());
                option.add("labels", labels(value));
                values.add(option);
            }
            attributes.add("values", values);
            JsonObject entry = new JsonObject();
            // The tag id is the lower-cased label with spaces as hyphens, e.g. "Case type" becomes
            // "case-type".
            entry.addProperty("id", parts[0].toLowerCase().replace(' ', '-'));
            entry.addProperty("type", "tag");
            entry.add("attributes", attributes);
            list.add(entry);
        }
        // Replaces the whole tag list, so tags from the default data are no longer served.
        all.getAsJsonObject("tags").add("data", list);
        File file = folder.newFile();
        Files.write(file.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        device.server().setDataFile(file);
    }

    /**
     * Builds {"en_US": text}, matching the "default-lang" set on each tag.
     */
    private static JsonObject labels(String text) {
        JsonObject labels = new JsonObject();
        labels.addProperty("en_US", text);
        return labels;
    }

    private String media() throws Exception {
        // A photo timestamped now in the test's incident; only its id is kept.
        return add(app, incidentId, MediaType.PHOTO, System.currentTimeMillis()).getId();
    }

    private void tag(String value, String... ids) throws Exception {
        DataTasks.onDataThread(data, () -> {
            // Every stored tag whose English value label equals the value is added to all the
            // given media; if none matches, nothing is tagged and no error is raised.
            for (Tag tag : data.getDatabase().tagDao().getAll()) {
                if (value.equals(tag.getValueLabelEnUs())) data.getMediaRepository().addTagToCaptures(tag.getId(), ids);
            }
            return null;
        });
    }

    private List<String> tagsOf(String id) throws Exception {
        List<String> values = new ArrayList<>();
        // Reads on the data thread and keeps only the English value labels, in the order the
        // repository returns them.
        for (Tag tag : DataTasks.onDataThread(data, () -> data.getMediaRepository().getTagsForMedia(id))) {
            values.add(tag.getValueLabelEnUs());
        }
        return values;
    }

    private Activity open(String... ids) {
        // setup() takes the activity through create, start and resume before the test touches it.
        return Robolectric.buildActivity(TagEditorActivity.class, TagEditorActivity.newInstance(app, Arrays.asList(ids))).setup().get();
    }

    private static void assertSaved(Activity activity, boolean changed) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is the opposite of the expected value, so a missing EXTRA_CHANGED fails the
        // check either way.
        assertEquals(changed, shadowOf(activity).getResultIntent().getBooleanExtra(TagEditorActivity.EXTRA_CHANGED, !changed));
    }

    /** The rows shown: a label, or a value with its box: [x] checked, [ ] not, [-] some of the media. */
    private static List<String> rows(Activity activity) {
        // Only rows the RecyclerView has laid out are children, so a row scrolled out of view
        // would be missing from the list.
        RecyclerView list = activity.findViewById(R.id.gallery_tags_scroll);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.tag_name)).getText().toString();
            CheckBox box = row.findViewById(R.id.tag_checkbox);
            // Label rows have no checkbox and are listed by name alone; the InsetDrawable test
            // comes before isChecked, so an indeterminate box reads [-] whatever its checked
            // state.
            rows.add(box == null ? name : name + (box.getButtonDrawable() instanceof InsetDrawable ? " [-]" : box.isChecked() ? " [x]" : " [ ]"));
        }
        return rows;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.gallery_tags_scroll);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows with a checkbox are matched, so a label with the same text as a value is
            // never returned.
            if (row.findViewById(R.id.tag_checkbox) != null && name.equals(((TextView) row.findViewById(R.id.tag_name)).getText().toString())) {
                return row;
            }
        }
        // Fails the test if no laid-out value row has that name.
        throw new AssertionError("no row " + name);
    }
}
