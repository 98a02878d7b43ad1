/*
 * Checks the capture database that CaptureDataProvider.getInstance hands out: which columns its
 * views expose, how each entity round-trips through its DAO and repository, the text its enum
 * columns hold, and the summaries built on those views. setUp takes the database and repositories
 * from the provider. The synchronous reads and writes run on the provider's data thread through
 * onDataThread. LiveData summaries are read through DataTasks.await, whose predicate decides which
 * emission the test accepts. The media helper sets only the columns that queries filter and sort
 * on, and each test sets any others it checks.
 */
package com.zalvidor.psx.capture.data;

import static com.zalvidor.psx.capture.testutil.DataTasks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaGps;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.OriginType;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.TagType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.provider.CaptureProviderSummary;
import com.zalvidor.psx.capture.data.provider.TagProviderSummary;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.data.summary.SimpleCount;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.psx.capture.testutil.DataTasks;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The capture database as CaptureDataProvider opens it for the app: its views, the round trip of
 * each entity through its DAO and repository, the stored enum names the queries match on, and the
 * summaries the gallery and upload screens read.
 */
@RunWith(HostRunner.class)
public class CaptureDatabaseTest {

    /**
     * These four are filled in setUp from the provider, so every test works on the provider's own
     * database and repositories.
     */
    private CaptureDataProvider provider;
    private CaptureDatabase db;
    private MediaRepository mediaRepo;
    private IncidentRepository incidentRepo;

    @Before
    public void setUp() throws Exception {
        // getInstance is given the Robolectric application, so this is the same provider that the
        // provider-query tests and the app reach.
        provider = CaptureDataProvider.getInstance(RuntimeEnvironment.getApplication());
        db = provider.getDatabase();
        mediaRepo = provider.getMediaRepository();
        incidentRepo = provider.getIncidentRepository();
        // The tasks the application queued at its start finish before the test writes.
        provider.executeDataTask(() -> { }).get();
    }

    @Test
    public void opensWithTheViewsItsReadersQuery() throws Exception {
        // The open helper is opened on the data thread like every other database call here. The
        // handle it returns is then queried from the test thread by assertColumns.
        SupportSQLiteDatabase sql = onDataThread(() -> db.getOpenHelper().getWritableDatabase());
        // The media_summary columns are named here. The two provider views are checked against the
        // COLUMNS arrays their summary classes declare. assertColumns compares sets, so column
        // order is free, but a missing or extra column fails.
        assertColumns(sql, "media_summary", "_id", "incident_id", "name", "media_type", "media_state",
                "upload_state", "date_taken", "mini_thumb", "file_path", "vault_id", "tag_count");
        assertColumns(sql, CaptureProviderSummary.VIEW_NAME, CaptureProviderSummary.COLUMNS);
        assertColumns(sql, TagProviderSummary.VIEW_NAME, TagProviderSummary.COLUMNS);
    }

    @Test
    public void mediaAndIncidentsRoundTrip() throws Exception {
        // createIncident returns the stored Incident, and its id is what the media rows below
        // point at.
        Incident incident = onDataThread(() -> incidentRepo.createIncident("Case 1"));
        // Names act as unique: asking again returns the stored incident.
        assertEquals(incident.getId(), onDataThread(() -> incidentRepo.createIncident("Case 1")).getId());

        // The date added is 5000 ms after the epoch, so the read-back expects new Date(5000L)
        // exactly.
        Media media = media(incident.getId(), MediaType.VIDEO, MediaState.READY, UploadState.QUEUED, 5000L, "/m/v1.mp4");
        // Each optional column gets its own distinct value, so the read-back catches a column that
        // is not stored or is mapped to the wrong field.
        media.setImported(true);
        media.setOriginType(OriginType.EXTERNAL);
        media.setDateCompleted(new Date(9000L));
        media.setDuration(4000L);
        media.setPausedTime(250L);
        media.setFileName("v1.mp4");
        media.setFileSize(1234L);
        media.setThumbnail("v1.jpg");
        media.setEmbeddedAdditionalData("{\"a\":1}");
        onDataThread(() -> { mediaRepo.addMedia(media); return null; });

        Media read = onDataThread(() -> mediaRepo.getMedia(media.getId()));
        assertEquals(incident.getId(), read.getIncidentId());
        assertEquals(MediaType.VIDEO, read.getMediaType());
        assertTrue(read.isImported());
        assertEquals(OriginType.EXTERNAL, read.getOriginType());
        assertEquals(MediaState.READY, read.getMediaState());
        assertEquals(UploadState.QUEUED, read.getUploadState());
        assertEquals(new Date(5000L), read.getDateAdded());
        assertEquals(new Date(9000L), read.getDateCompleted());
        // getDuration and getPausedTime return Long objects, so the expected values are boxed and
        // compared with equals.
        assertEquals(Long.valueOf(4000L), read.getDuration());
        assertEquals(Long.valueOf(250L), read.getPausedTime());
        assertEquals("v1.mp4", read.getFileName());
        assertEquals("/m/v1.mp4", read.getFilePath());
        assertEquals(1234L, read.getFileSize());
        assertEquals("v1.jpg", read.getThumbnail());
        assertEquals("{\"a\":1}", read.getEmbeddedAdditionalData());
        // The file path lookup must find the same row as the id lookup.
        assertEquals(read.getId(), onDataThread(() -> mediaRepo.getMediaWithFilePath("/m/v1.mp4")).getId());

        // setVaultId takes only the media id and the new value, and the row is read again to see
        // the update.
        onDataThread(() -> { mediaRepo.setVaultId(media.getId(), "vault-1"); return null; });
        assertEquals("vault-1", onDataThread(() -> mediaRepo.getMedia(media.getId())).getVaultId());

        // Deleting an incident through the repository detaches its media instead of deleting it.
        onDataThread(() -> { incidentRepo.delete(incident.getId()); return null; });
        assertNull(onDataThread(() -> incidentRepo.getIncident(incident.getId())));
        // The media row still exists, because getMedia returns it, but its incident id is now
        // null.
        assertNull(onDataThread(() -> mediaRepo.getMedia(media.getId())).getIncidentId());
    }

    @Test
    public void marksTagsAndLocationsHangOffTheirMedia() throws Exception {
        // Neither media has an incident, so nothing here depends on incident rows.
        Media video = media(null, MediaType.VIDEO, MediaState.READY, UploadState.NONE, 1000L, "/m/v.mp4");
        Media mark = media(null, MediaType.MEDIA_MARK, MediaState.READY, UploadState.NONE, 2000L, "/m/mark.jpg");
        Tag tag = new Tag();
        tag.setTagId("color");
        tag.setValueId("red");
        tag.setType(TagType.MULTISELECT);
        tag.setTagLabelEnUs("Colour");
        tag.setValueLabelEnUs("Red");
        // No accuracy is set on this Location, which is why the stored fix later reads back a null
        // accuracy.
        Location fix = new Location("gps");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(3000L);
        // All writes run in one data task, in order. The media rows exist before the mark is
        // linked. The tag is inserted before addTagToCaptures reads its id.
        onDataThread(() -> {
            mediaRepo.addMedia(video, mark);
            mediaRepo.addMediaMarkToMedia(video.getId(), mark);
            db.tagDao().insert(tag);
            mediaRepo.addTagToCaptures(tag.getId(), video.getId());
            mediaRepo.addGps(video.getId(), fix);
            return null;
        });

        // ids keeps list order, so this also checks that exactly one mark is listed for the video.
        assertEquals(Arrays.asList(mark.getId()), ids(onDataThread(() -> mediaRepo.getMediaMarksForMedia(video.getId()))));
        assertEquals(video.getId(), onDataThread(() -> mediaRepo.getParentOfMediaMark(mark.getId())).getId());
        // The mark link is counted as one row in its own table, apart from the two media rows.
        assertEquals(1, (int) onDataThread(() -> db.mediaMarkDao().count()));

        List<Tag> tags = onDataThread(() -> mediaRepo.getTagsForMedia(video.getId()));
        assertEquals(1, tags.size());
        assertEquals(tag.getId(), tags.get(0).getId());
        assertEquals(TagType.MULTISELECT, tags.get(0).getType());
        assertEquals("Red", tags.get(0).getValueLabelEnUs());

        // The stored fix returns latitude, longitude and time as the Location gave them, with time
        // as a Date of 3000 ms.
        MediaGps gps = onDataThread(() -> mediaRepo.getLocationForMedia(video.getId()));
        assertEquals(51.5, gps.getLatitude(), 0);
        assertEquals(-0.12, gps.getLongitude(), 0);
        assertEquals(new Date(3000L), gps.getTime());
        assertNull("a fix without accuracy keeps none", gps.getAccuracy());

        // Clearing the link leaves the tag row alone; only this media's tag list becomes empty.
        onDataThread(() -> { mediaRepo.clearTagFromCaptures(tag.getId(), video.getId()); return null; });
        assertTrue(onDataThread(() -> mediaRepo.getTagsForMedia(video.getId())).isEmpty());

        // Deleting the parent takes its marks with it, and the rows that hang off them.
        onDataThread(() -> { mediaRepo.deleteMedia(video); return null; });
        // The mark is itself a media row, so a media count of zero shows it went with the video
        // and was not just unlinked.
        assertEquals(0, (int) onDataThread(() -> db.mediaDao().count()));
        assertEquals(0, (int) onDataThread(() -> db.mediaMarkDao().count()));
        assertEquals(0, (int) onDataThread(() -> db.gpsLocationDao().count()));
    }

    @Test
    public void enumsAreStoredByTheNamesTheQueriesMatch() throws Exception {
        // Passing null for type, state and upload state tests what the DAO stores for missing
        // values.
        Media unset = media(null, null, null, null, 1000L, "/m/unset");
        Media importing = media(null, MediaType.AUDIO, MediaState.IMPORTING, UploadState.FAILED, 2000L, "/m/a.m4a");
        Media photo = media(null, MediaType.PHOTO, MediaState.READY, UploadState.NONE, 3000L, "/m/p.jpg");
        // addMedia takes several rows at once; the ids used below come from the Media objects
        // after the call.
        onDataThread(() -> { mediaRepo.addMedia(unset, importing, photo); return null; });

        // A missing state is stored as INVALID and a missing upload state as NONE.
        Media read = onDataThread(() -> mediaRepo.getMedia(unset.getId()));
        assertEquals(MediaState.INVALID, read.getMediaState());
        assertEquals(UploadState.NONE, read.getUploadState());
        // Unlike state and upload state, a missing media type is kept as null.
        assertNull(read.getMediaType());
        // Of the three rows only the one stored as INVALID is partial. The IMPORTING row and the
        // READY row are not listed.
        assertEquals(Arrays.asList(unset.getId()), ids(onDataThread(() -> mediaRepo.getPartialMedia())));

        // Raw SQL skips Room's type converters, so this reads the text actually stored. The state
        // column is named state, not media_state.
        Map<String, String> stored = onDataThread(() -> {
            Map<String, String> row = new HashMap<>();
            try (Cursor c = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT media_type, state, upload_state FROM media WHERE _id = ?", new Object[]{importing.getId()})) {
                // moveToFirst is not checked, because the row was just inserted. The loop then
                // copies every selected column as a string, keyed by column name.
                c.moveToFirst();
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
            }
            return row;
        });
        assertEquals("AUDIO", stored.get("media_type"));
        assertEquals("IMPORTING", stored.get("state"));
        assertEquals("FAILED", stored.get("upload_state"));
        // getAllAudio and getAllImages each match on the stored type names, returning the one
        // AUDIO row and the one PHOTO row.
        assertEquals(Arrays.asList(importing.getId()), ids(onDataThread(() -> mediaRepo.getAllAudio())));
        assertEquals(Arrays.asList(photo.getId()), ids(onDataThread(() -> mediaRepo.getAllImages())));

        // commitImports turns the IMPORTING row READY. The FAILED upload state is left as it was,
        // as the next check shows.
        onDataThread(() -> { mediaRepo.commitImports(); return null; });
        assertEquals(MediaState.READY, onDataThread(() -> mediaRepo.getMedia(importing.getId())).getMediaState());
        assertEquals(Arrays.asList(importing.getId()),
                ids(onDataThread(() -> mediaRepo.getMediaWithUploadStates(UploadState.FAILED))));
    }

    @Test
    public void gallerySummariesFollowTheMedia() throws Exception {
        // Seven media under one incident, plus an orphan. A MEDIA_MARK and an INVALID row are
        // included to show which rows the gallery and the counts leave out.
        Incident incident = onDataThread(() -> incidentRepo.createIncident("Alpha"));
        String id = incident.getId();
        Media photo = media(id, MediaType.PHOTO, MediaState.READY, UploadState.QUEUED, 1000L, "/m/p1.jpg");
        photo.setThumbnail("p1-thumb");
        Media photo2 = media(id, MediaType.PHOTO, MediaState.READY, UploadState.NONE, 1500L, "/m/p2.jpg");
        Media video = media(id, MediaType.VIDEO, MediaState.UPLOADING, UploadState.UPLOADING, 2000L, "/m/v.mp4");
        Media done = media(id, MediaType.AUDIO, MediaState.COMPLETE, UploadState.DONE, 3000L, "/m/a.m4a");
        Media mark = media(id, MediaType.MEDIA_MARK, MediaState.READY, UploadState.NONE, 2500L, "/m/mark.jpg");
        // INVALID marks this row as partial, so it is left out of both the gallery list and the
        // incident counts.
        Media partial = media(id, MediaType.PHOTO, MediaState.INVALID, UploadState.NONE, 3500L, "/m/bad.jpg");
        Media orphan = media(null, MediaType.PHOTO, MediaState.READY, UploadState.NONE, 4000L, "/m/o.jpg");
        // The tag has only a type set; its id is read after insert to link it to the first photo.
        Tag tag = new Tag();
        tag.setType(TagType.FREETEXT);
        onDataThread(() -> {
            mediaRepo.addMedia(photo, photo2, video, done, mark, partial, orphan);
            db.tagDao().insert(tag);
            mediaRepo.addTagToCaptures(tag.getId(), photo.getId());
            return null;
        });

        // The gallery lists active media, media marks left out, with incident name and tag count.
        List<MediaSummary> active = await(mediaRepo.getMediaSummaries(new MediaState[0]), list -> true);
        // Five of the seven rows: the MEDIA_MARK and the INVALID row are excluded, and the orphan
        // without an incident is included.
        assertEquals(set(photo, photo2, video, done, orphan), idSet(active));
        MediaSummary first = find(active, photo.getId());
        assertEquals("Alpha", first.incidentName);
        assertEquals(id, first.incidentId);
        assertEquals(MediaType.PHOTO, first.mediaType);
        assertEquals(MediaState.READY, first.mediaState);
        assertEquals(UploadState.QUEUED, first.uploadState);
        assertEquals(new Date(1000L), first.dateAdded);
        assertEquals("p1-thumb", first.getThumbnail());
        assertEquals("/m/p1.jpg", first.filePath);
        assertEquals(1, first.tagCount);
        // The UploadState overload filters by upload state, and only the first photo is QUEUED.
        assertEquals(set(photo), idSet(await(mediaRepo.getMediaSummaries(UploadState.QUEUED), list -> true)));

        // Counts leave out media marks and media that is not active; ready and uploading stay apart.
        List<IncidentSummary> incidents = await(incidentRepo.getIncidentSummaries(), list -> true);
        assertEquals(1, incidents.size());
        // Alpha counts photo, photo2, video and done as 4 media. photo and photo2 are READY for 2,
        // video is UPLOADING for 1, and done is COMPLETE for 1. The mark and the INVALID row are
        // not counted.
        assertCounts(incidents.get(0), 4, 2, 1, 1);
        assertCounts(onDataThread(() -> incidentRepo.getIncidentSummary(id)), 4, 2, 1, 1);
        // Media without an incident are summed into a summary flagged as a dummy incident. Here
        // that is only the READY orphan, giving 1, 1, 0, 0.
        IncidentSummary orphans = await(incidentRepo.getOrphanIncidentSummary(), summary -> true);
        assertTrue(orphans.isDummyIncident());
        assertCounts(orphans, 1, 1, 0, 0);

        // Upload counts cover the same five gallery rows. photo2 and the orphan are NONE for 2,
        // and QUEUED, UPLOADING and DONE have one each. The mark and the INVALID row are NONE too
        // but are not counted.
        UploadsSummary uploads = await(mediaRepo.getMediaUploadSummary(), summary -> true);
        assertEquals(2, uploads.none);
        assertEquals(1, uploads.queued);
        assertEquals(1, uploads.uploading);
        assertEquals(1, uploads.done);
        assertEquals(0, uploads.failed);

        // The counts are keyed by tag id. Of the two media asked about, only the first photo
        // carries the tag, so the count is 1.
        List<SimpleCount> tagCounts = await(db.summaryDao().getTagCountsForMediaIds(photo.getId(), orphan.getId()), list -> true);
        assertEquals(Integer.valueOf(1), SimpleCount.toMap(tagCounts).get(tag.getId()));

        // The summaries follow later writes to the tables under the views.
        LiveData<List<MediaSummary>> live = mediaRepo.getMediaSummaries(MediaState.READY);
        assertEquals(3, await(live, list -> true).size());
        // The new row is READY and has no incident, so it joins both the READY list and the orphan
        // group.
        Media later = media(null, MediaType.VIDEO, MediaState.READY, UploadState.NONE, 5000L, "/m/later.mp4");
        onDataThread(() -> {
            mediaRepo.addMedia(later);
            mediaRepo.addTagToCaptures(tag.getId(), orphan.getId());
            return null;
        });
        // The size-4 predicate waits for the emission that follows the insert, instead of taking
        // the stale list of 3.
        assertTrue(idSet(await(live, list -> list.size() == 4)).contains(later.getId()));
        // The orphan's tag count changes from 0 to 1 because of the link added in the same data
        // task.
        assertEquals(1, find(await(live, list -> list.size() == 4), orphan.getId()).tagCount);
    }

    /**
     * Builds an unsaved Media with only these six fields set; dateAdded is in milliseconds since
     * the epoch.
     */
    private static Media media(String incidentId, MediaType type, MediaState state, UploadState upload,
                               long dateAdded, String path) {
        Media media = new Media();
        media.setIncidentId(incidentId);
        media.setMediaType(type);
        media.setMediaState(state);
        media.setUploadState(upload);
        media.setDateAdded(new Date(dateAdded));
        media.setFilePath(path);
        return media;
    }

    /**
     * The messages name the count that differs, since all four are plain ints.
     */
    private static void assertCounts(IncidentSummary summary, int media, int ready, int uploading, int complete) {
        assertEquals("media", media, summary.mediaCount);
        assertEquals("ready", ready, summary.readyCount);
        assertEquals("uploading", uploading, summary.uploadingCount);
        assertEquals("complete", complete, summary.completeCount);
    }

    /**
     * LIMIT 0 returns no rows but still carries the view's column names, which is all that is
     * compared.
     */
    private static void assertColumns(SupportSQLiteDatabase sql, String view, String... columns) {
        try (Cursor cursor = sql.query("SELECT * FROM " + view + " LIMIT 0")) {
            assertEquals(view, new HashSet<>(Arrays.asList(columns)), new HashSet<>(Arrays.asList(cursor.getColumnNames())));
        }
    }

    /**
     * Looks a summary up by media id and throws AssertionError when none matches, so a missing row
     * fails the test with the id in the message.
     */
    private static MediaSummary find(List<MediaSummary> summaries, String id) {
        for (MediaSummary summary : summaries) {
            if (summary.mediaId.equals(id)) return summary;
        }
        // Reached only when no summary in the list has the given id.
        throw new AssertionError("no summary of " + id);
    }

    /**
     * Keeps the list order, so list comparisons of ids also check the order the repository
     * returns.
     */
    private static List<String> ids(List<Media> media) {
        String[] ids = new String[media.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = media.get(i).getId();
        return Arrays.asList(ids);
    }

    private static Set<String> idSet(List<MediaSummary> summaries) {
        Set<String> ids = new HashSet<>();
        for (MediaSummary summary : summaries) ids.add(summary.mediaId);
        return ids;
    }

    /**
     * Turns expected Media into an id set for order-free comparison with idSet.
     */
    private static Set<String> set(Media... media) {
        return new HashSet<>(ids(Arrays.asList(media)));
    }

    /**
     * Binds DataTasks.onDataThread to this test's provider.
     */
    private <T> T onDataThread(Callable<T> call) throws Exception {
        return DataTasks.onDataThread(provider, call);
    }
}
