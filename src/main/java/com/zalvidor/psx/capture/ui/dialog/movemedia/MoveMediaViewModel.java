/*
 * Gives MoveMediaDialog a live, sorted list of incident summaries and performs moves of media into
 * an incident as background data tasks on CaptureDataProvider.
 */
package com.zalvidor.psx.capture.ui.dialog.movemedia;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.IncidentRepository;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.util.IncidentSummarySorter;

import java.util.ArrayList;
import java.util.List;

public class MoveMediaViewModel extends AndroidViewModel {

    private MediaRepository mediaRepository;
    private IncidentRepository incidentRepository;

    CaptureDataProvider dataProvider;

    /**
     * Only read and written through setMediaIds and getMediaIds; moveMedia works from its own
     * argument instead.
     */
    private List<String> mediaIds;
    private IncidentSummarySorter sorter;


    public MoveMediaViewModel(@NonNull Application application) {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
        mediaRepository = dataProvider.getMediaRepository();
        incidentRepository = dataProvider.getIncidentRepository();
        this.mediaIds = new ArrayList<>();
        this.sorter = new IncidentSummarySorter();
    }

    /**
     * Get a sorted list of all Incidents the user may move the given media to.
     *
     * @return A sorted list of incident summaries.
     */
    LiveData<List<IncidentSummary>> getAllIncidents() {
        // A new mediator is built on each call, and it re-sorts and republishes the repository's
        // summaries every time they change while it is observed.
        MediatorLiveData<List<IncidentSummary>> cases = new MediatorLiveData<>();

        cases.addSource(
            dataProvider.getIncidentRepository().getIncidentSummaries(),
            incidents -> cases.setValue(sorter.sort(incidents))
        );

        return cases;
    }

    /**
     * Move media to the given incident.
     *
     * @param incidentid Incident to be moved to.
     * @param mediaIds   Array of MediaId's to be moved.
     */
    void moveMedia(String incidentid, String... mediaIds) {
        // Runs as a data task, so none of these repository calls happen on the calling thread.
        dataProvider.executeDataTask(() -> {
            // The previous incident ids are read before the move because they are the ones
            // deleteIfEmpty must check once the media have left them.
            final List<String> oldIncidents = mediaRepository.getIncidentIdsFromMedia(mediaIds);

            incidentRepository.addMediaToIncident(incidentid, mediaIds);
            // Each incident the media came from is handed to deleteIfEmpty after the move.
            incidentRepository.deleteIfEmpty(oldIncidents.toArray(new String[] {}));
        });
    }

    void setMediaIds(List<String> ids) {
        this.mediaIds = ids;
    }

    List<String> getMediaIds() {
        return this.mediaIds;
    }
}
