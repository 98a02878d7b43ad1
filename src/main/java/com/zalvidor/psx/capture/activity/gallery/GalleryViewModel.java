/*
 * Serves the gallery pages as a view model shared through the host activity, backed by
 * repositories from CaptureDataProvider.getInstance. It exposes the upload summary, upload
 * approval and import setting as live data. It writes the current incident, the user pause flag
 * and the media upload state. Upload state changes run through executeDataTask, while the pause
 * flag and current incident are written directly in the call.
 */
package com.zalvidor.psx.capture.activity.gallery;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.OperationalSettingsRepository;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.UploadsSummary;
import com.zalvidor.psx.capture.upload.UploadApprovalLiveData;

import java.util.Collection;

/**
 * Shared view model for the gallery pages: upload state, upload queue and settings.
 */
public class GalleryViewModel extends AndroidViewModel {

    private MediaRepository mediaRepository;

    /**
     * The operational settings, used for the import setting.
     */
    private OperationalSettingsRepository operationalSettingsRepository;
    /**
     * There is one approval stream per view model, so every page sharing this instance observes
     * the same object.
     */
    private UploadApprovalLiveData uploadApprovalLiveData;
    private CaptureDataProvider dataProvider;

    public GalleryViewModel(Application application) {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
        mediaRepository = dataProvider.getMediaRepository();
        uploadApprovalLiveData = new UploadApprovalLiveData(application);
        operationalSettingsRepository = CaptureDataProvider.getInstance(application).getOperationalSettingsRepository();
    }

    void setDefaultIncident(final String incidentId) {
        dataProvider.getIncidentRepository().setCurrentIncidentId(incidentId);
    }

    void setUploadsPausedByUser(boolean pause) {
        dataProvider.getOperationalSettingsRepository().setUploadsPausedByUser(pause);
    }

    UploadApprovalLiveData getUploadApproval() {
        return uploadApprovalLiveData;
    }

    LiveData<UploadsSummary> getUploadsSummary() {
        // Returned straight from the repository and not cached here.
        return mediaRepository.getMediaUploadSummary();
    }

    void markForUpload(Collection<String> selection) {

        dataProvider.executeDataTask(() -> {
            // Queuing runs as a data task, and the selection is turned into the String array that
            // the repository's varargs call takes.
            mediaRepository.setUploadState(UploadState.QUEUED, selection.toArray(new String[0]));
        });

        // Marking items clears any user pause, so queued items are not held back by an earlier
        // Pause.
        dataProvider.getOperationalSettingsRepository().setUploadsPausedByUser(false);
    }

    void dequeueUploads(Collection<String> selection) {
        // Setting the state to NONE is how items leave the upload queue, and the fragment's Remove
        // action relies on it.
        dataProvider.executeDataTask(() -> mediaRepository.setUploadState(UploadState.NONE, selection.toArray(new String[0])));
    }

    /**
     * Whether importing is enabled, as live data.
     */
    LiveData<Boolean> getImportEnabled() {
        return operationalSettingsRepository.getLiveImportEnabled();
    }
}
