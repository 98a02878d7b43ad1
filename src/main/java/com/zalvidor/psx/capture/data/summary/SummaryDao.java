package com.zalvidor.psx.capture.data.summary;

import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.util.List;

/**
 * Every method except getIncidentSummary returns LiveData. getIncidentSummary returns its value
 * directly, so it gives a single result rather than a stream of updates.
 */
public interface SummaryDao {

    /**
     * The results can be turned into a per-id lookup with SimpleCount.toMap when paired with
     * getTagCountsForMediaIds.
     */
    LiveData<List<MediaSummary>> getMediaSummariesWithIds(String... mediaIds);

    /**
     * This overload and the UploadState one both take varargs, so a call with no arguments is
     * ambiguous and does not compile. Pass at least one state.
     */
    LiveData<List<MediaSummary>> getMediaSummaries(MediaState... mediaStates);

    /**
     * Summary details of the "Orphan" incident, i.e. media without an associated incident.
     */
    LiveData<IncidentSummary> getOrphanIncidentSummary();

    /**
     * Summary details of each incident
     */
    LiveData<List<IncidentSummary>> getIncidentSummaries();

    /**
     * Obtains a single incident summary.
     *
     * @param incidentId The incident id
     * @return A summary of the associated incident
     */
    IncidentSummary getIncidentSummary(String incidentId);

    /**
     * Streams a list of summaries of media associated with the provided upload states
     *
     * @param uploadStates The upload states of interest
     *
     * @return The media summaries of the given states
     */
    LiveData<List<MediaSummary>> getMediaSummaries(UploadState... uploadStates);

    /**
     * @return All the media tag counts for the given media IDs.
     */
    LiveData<List<SimpleCount>> getTagCountsForMediaIds(String... mediaIds);

    /**
     * @return Returns the media summary of all the uploads
     */
    LiveData<UploadsSummary> getUploadsSummary();

}
