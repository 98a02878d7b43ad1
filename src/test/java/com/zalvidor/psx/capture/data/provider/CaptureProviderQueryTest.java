/*
 * Reads captures and tags as another app would, through a ContentResolver on the capture and tags
 * paths of the provider's authority. setUp adds a photo, a video and an audio row through
 * MediaRows. It then tags the photo and the video with Colour/Red, and the video with Place/Road,
 * for three links. The tests check the default projections, routes by id and by a list of ids in
 * selectionArgs, sort order and MIME types. They also check that unknown columns or paths return a
 * null cursor and that insert, update and delete throw UnsupportedOperationException.
 */
package com.zalvidor.psx.capture.data.provider;

import static com.zalvidor.psx.capture.testutil.DataTasks.onDataThread;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.testutil.HostRunner;
import com.zalvidor.psx.capture.testutil.MediaRows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app reads captures and their tags through the read-only provider, which HostRunner
 * installs from the manifest as the system does.
 */
@RunWith(HostRunner.class)
public class CaptureProviderQueryTest {
    /**
     * This authority is written out here. The MIME types checked below use a different vnd name
     * from it.
     */
    private static final String BASE = "content://com.zalvidor.psx.capture.capture.contentprovider/";
    private static final Uri CAPTURES = Uri.parse(BASE + "capture");
    private static final Uri TAGS = Uri.parse(BASE + "tags");

    private ContentResolver resolver;
    private Media photo;
    private Media video;
    private Media audio;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The dates added are 1000, 2000 and 3000 ms, which drive the timestamp DESC ordering
        // below.
        photo = MediaRows.add(app, null, MediaType.PHOTO, 1000);
        video = MediaRows.add(app, null, MediaType.VIDEO, 2000);
        audio = MediaRows.add(app, null, MediaType.AUDIO, 3000);
        CaptureDataProvider data = CaptureDataProvider.getInstance(app);
        // Both tags are inserted before linking, since addTagToCaptures takes their ids. There are
        // two Colour links and one Place link, for 3 tag rows.
        onDataThread(data, () -> {
            Tag colour = tag("Colour", "Red");
            Tag place = tag("Place", "Road");
            data.getDatabase().tagDao().insert(colour, place);
            // addTagToCaptures takes several capture ids, so one call links Colour to both photo
            // and video.
            data.getMediaRepository().addTagToCaptures(colour.getId(), photo.getId(), video.getId());
            data.getMediaRepository().addTagToCaptures(place.getId(), video.getId());
            return null;
        });
    }

    @Test
    public void capturesAllOneAndASelectionOfIds() {
        // null projection, selection and sort give the default projection and expect exactly the
        // three captures from setUp.
        try (Cursor all = resolver.query(CAPTURES, null, null, null, null)) {
            assertArrayEquals(CaptureProviderSummary.DEFAULT_PROJECTION, all.getColumnNames());
            assertEquals(3, all.getCount());
        }
        // An id appended to the capture path returns only that capture.
        assertEquals(Arrays.asList(video.getId()), ids(resolver.query(Uri.withAppendedPath(CAPTURES, video.getId()), null, null, null, null)));
        // With a null selection, selectionArgs are read as capture ids. timestamp DESC puts audio
        // (3000) before photo (1000), whatever order the ids are passed in.
        assertEquals(Arrays.asList(audio.getId(), photo.getId()),
                ids(resolver.query(CAPTURES, null, null, new String[]{photo.getId(), audio.getId()}, "timestamp DESC")));
        // The capture path is a dir type and the capture path plus an id is an item type.
        assertEquals("vnd.android.cursor.dir/vnd.com.zalvidor.capture.contentprovider.capture", resolver.getType(CAPTURES));
        assertEquals("vnd.android.cursor.item/vnd.com.zalvidor.capture.contentprovider.capture",
                resolver.getType(Uri.withAppendedPath(CAPTURES, photo.getId())));
    }

    @Test
    public void tagsAllOfOneCaptureAndOfASelection() {
        // The tag view has one row per capture-tag link, so Colour on two captures and Place on
        // one give 3.
        try (Cursor all = resolver.query(TAGS, null, null, null, null)) {
            assertArrayEquals(TagProviderSummary.DEFAULT_PROJECTION, all.getColumnNames());
            assertEquals(3, all.getCount());
        }
        // Sorting by name puts Colour before Place. The projection order makes index 0 the name
        // and index 1 the value.
        try (Cursor ofVideo = resolver.query(Uri.withAppendedPath(TAGS, video.getId()), new String[]{"name", "value"}, null, null, "name")) {
            List<String> tags = new ArrayList<>();
            while (ofVideo.moveToNext()) tags.add(ofVideo.getString(0) + "=" + ofVideo.getString(1));
            assertEquals(Arrays.asList("Colour=Red", "Place=Road"), tags);
        }
        // Of photo and audio only the photo has a tag link, so one row comes back.
        try (Cursor selected = resolver.query(TAGS, new String[]{"capture_id"}, null, new String[]{photo.getId(), audio.getId()}, null)) {
            assertEquals(1, selected.getCount());
        }
        assertEquals("vnd.android.cursor.dir/vnd.com.zalvidor.capture.contentprovider.tags", resolver.getType(TAGS));
        assertEquals("vnd.android.cursor.item/vnd.com.zalvidor.capture.contentprovider.tags",
                resolver.getType(Uri.withAppendedPath(TAGS, video.getId())));
    }

    @Test
    public void projectionIsLimitedToTheViewColumnsAndIdRoutesIgnoreTheSelection() {
        // A projection of view columns is kept in the order asked, so _id sits at index 2. The
        // selection on media_type leaves only the audio row.
        try (Cursor chosen = resolver.query(CAPTURES, new String[]{"media_type", "incident_id", "_id"}, "media_type = ?", new String[]{"AUDIO"}, null)) {
            assertArrayEquals(new String[]{"media_type", "incident_id", "_id"}, chosen.getColumnNames());
            chosen.moveToFirst();
            assertEquals(audio.getId(), chosen.getString(2));
            assertEquals(1, chosen.getCount());
        }
        // file_path is not a column of this view, and asking for it makes the query return null
        // rather than a cursor.
        assertNull(resolver.query(CAPTURES, new String[]{"_id", "file_path"}, null, null, null));
        assertNull(resolver.query(TAGS, new String[]{"tag_id"}, null, null, null));
        // The id route returns the photo even though the selection asks for VIDEO, so the
        // selection is ignored there.
        assertEquals(Arrays.asList(photo.getId()), ids(resolver.query(Uri.withAppendedPath(CAPTURES, photo.getId()),
                null, "media_type = ?", new String[]{"VIDEO"}, null)));
        // An unknown path gets a null cursor from query and a null type from getType.
        assertNull(resolver.query(Uri.parse(BASE + "incidents"), null, null, null, null));
        assertNull(resolver.getType(Uri.parse(BASE + "incidents")));
    }

    @Test
    public void writesAreRefused() {
        ContentValues values = new ContentValues();
        values.put("media_type", "VIDEO");
        // Each write must throw UnsupportedOperationException; reaching fail means it returned
        // normally.
        try {
            resolver.insert(CAPTURES, values);
            fail("insert");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.update(CAPTURES, values, null, null);
            fail("update");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            resolver.delete(Uri.withAppendedPath(TAGS, video.getId()), null, null);
            fail("delete");
        } catch (UnsupportedOperationException expected) {
        }
        // After the refused writes, all three captures are still listed.
        assertEquals(3, ids(resolver.query(CAPTURES, null, null, null, null)).size());
    }

    private static Tag tag(String label, String value) {
        Tag tag = new Tag();
        tag.setType(TagType.MULTISELECT);
        tag.setTagLabelEnUs(label);
        tag.setValueLabelEnUs(value);
        return tag;
    }

    /**
     * Reads the _id column of every row and closes the cursor. getColumnIndexOrThrow fails if the
     * projection left _id out.
     */
    private static List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        try (Cursor rows = cursor) {
            while (rows.moveToNext()) ids.add(rows.getString(rows.getColumnIndexOrThrow("_id")));
        }
        return ids;
    }
}
