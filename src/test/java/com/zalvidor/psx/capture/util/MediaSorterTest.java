/*
 * Checks how MediaSorter groups media summaries under incidents and orders both. The tests read
 * the order from the returned map's keys and read each group's order from the media's added times.
 * DUMMY, an IncidentSummary whose id is null, keys the group of media that have no known incident.
 * Each sorter is built with the current incident id and a flag for keeping incidents that have no
 * media.
 */
package com.zalvidor.psx.capture.util;

import static org.junit.Assert.assertEquals;

import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.testutil.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The order the gallery and the info pager show incidents and media in.
 */
@RunWith(HostRunner.class)
public class MediaSorterTest {

    /**
     * Its incidentId reads back as null, which is why null appears among the expected ids.
     */
    private static final IncidentSummary DUMMY = new IncidentSummary();

    @Test
    public void incidentsCurrentFirstThenBookmarkedOrphansOpenNewestAndCompleteLast() {
        // Creation times run from 1 to 5: "done" has all its media complete, "marked" is
        // bookmarked and "current" is the id given to the sorter.
        List<IncidentSummary> incidents = Arrays.asList(
                incident("old", 1, false, 1, 0), incident("done", 5, false, 1, 1), incident("new", 4, false, 1, 0),
                incident("current", 2, false, 1, 0), incident("marked", 3, true, 1, 0), DUMMY);
        List<MediaSummary> media = new ArrayList<>();
        for (IncidentSummary incident : incidents) media.add(media(incident.incidentId, UploadState.NONE, 1));

        Map<IncidentSummary, List<MediaSummary>> sorted = new MediaSorter("current", false).sort(incidents, media);

        // The expected order is the current incident, then the bookmarked one, then the orphans,
        // then the open incidents newest first ("new" at 4 before "old" at 1). The complete
        // incident comes last even though it is the newest.
        assertEquals(Arrays.asList("current", "marked", null, "new", "old", "done"), ids(sorted));
    }

    @Test
    public void mediaNotUploadedFirstThenOldestAndMediaOfUnknownIncidentsJoinTheOrphans() {
        // In incident "a", the media added at 30 and 20 are not queued and the one at 10 is;
        // "gone" has no matching incident, and null has no incident at all.
        List<MediaSummary> media = Arrays.asList(
                media("a", UploadState.NONE, 30), media("a", UploadState.QUEUED, 10), media("a", UploadState.NONE, 20),
                media("gone", UploadState.NONE, 5), media(null, UploadState.NONE, 7));

        Map<IncidentSummary, List<MediaSummary>> sorted = new MediaSorter(null, false)
                .sort(Arrays.asList(incident("a", 1, false, 3, 0), DUMMY), media);

        // With no current or bookmarked incident, the orphan group leads the open incident "a".
        assertEquals(Arrays.asList(null, "a"), ids(sorted));
        // Media that are not queued come first, oldest first (20 before 30), followed by the
        // queued one at 10.
        assertEquals(Arrays.asList(20L, 30L, 10L), times(sorted.get(incident("a", 1, false, 3, 0))));
        // Media of the unknown incident "gone" join the media with a null incident, in time order
        // 5 then 7.
        assertEquals(Arrays.asList(5L, 7L), times(sorted.get(DUMMY)));
    }

    @Test
    public void emptyIncidentsOnlyWhenAskedAndNeverAnEmptyOrphanGroup() {
        List<IncidentSummary> incidents = Arrays.asList(incident("empty", 2, false, 0, 0), incident("full", 1, false, 1, 0), DUMMY);
        List<MediaSummary> media = Arrays.asList(media("full", UploadState.NONE, 1));

        // With the flag on, the empty incident is kept and, being created later (2), comes before
        // "full". No orphan group appears, because every media has an incident.
        assertEquals(Arrays.asList("empty", "full"), ids(new MediaSorter(null, true).sort(incidents, media)));
        assertEquals(Arrays.asList("full"), ids(new MediaSorter(null, false).sort(incidents, media)));
    }

    private static IncidentSummary incident(String id, long created, boolean bookmarked, int media, int complete) {
        // The id is passed twice, the created number becomes the Date's milliseconds, and media
        // minus complete is passed as its own count.
        return new IncidentSummary(id, id, new Date(created), bookmarked, media, media - complete, 0, complete);
    }

    private static MediaSummary media(String incidentId, UploadState upload, long added) {
        // The media id "m" plus the added time keeps ids distinct, and the added time becomes
        // dateAdded, which times reads back.
        return new MediaSummary("m" + added, incidentId, incidentId, MediaType.PHOTO, MediaState.READY, upload,
                new Date(added), null, null, null, 0);
    }

    private static List<String> ids(Map<IncidentSummary, List<MediaSummary>> sorted) {
        List<String> ids = new ArrayList<>();
        // The order is taken from the map's key iteration, so these checks depend on the returned
        // map keeping its order.
        for (IncidentSummary incident : sorted.keySet()) ids.add(incident.incidentId);
        return ids;
    }

    private static List<Long> times(List<MediaSummary> media) {
        List<Long> times = new ArrayList<>();
        for (MediaSummary summary : media) times.add(summary.dateAdded.getTime());
        return times;
    }
}
