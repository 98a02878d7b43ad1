package com.zalvidor.psx.capture.activity.gallery;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.zalvidor.psx.capture.activity.gallery.adapter.GalleryItemModel;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.util.MediaSorter;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** View model for  the gallery media screen. */
public class GalleryContentsViewModel extends AndroidViewModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(GalleryContentsViewModel.class);

    /** Data layer. */
    private final CaptureDataProvider dataProvider;

    /** Settings related to the media and incident display. */
    private boolean includeEmptyIncidents = true;
    /**
     * Nothing in this class sets this flag, so incidents reporting isComplete() are always left
     * out of the gallery list, together with their media.
     */
    private boolean includeCompletedIncidents = false;
    /**
     * Null until configure() runs. checkConfigured() relies on that to reject calls made too
     * early.
     */
    private MediaState[] allowedMediaStates = null;

    /** LiveData containing media summaries. */
    private LiveData<List<MediaSummary>> mediaLiveData;

    /** LiveData containing all incidents. */
    private LiveData<List<IncidentSummary>> incidentLiveData;

    /** LiveData containing the orphan incident. */
    private LiveData<IncidentSummary> orphanLiveData;

    /** LiveData containing the ID of the current incident. */
    private LiveData<String> currentIncidentLiveData;

    private LiveData<List<UploadProgress>> uploadProgressLiveData;

    /** Media sorting utility. */
    private MediaSorter sorter;

    /** Combined data forming the contract between the view model and contents fragment. */
    private MediatorLiveData<List<GalleryItemModel>> galleryData;

    /**
     * False until every required source has delivered a value. Reset to false whenever configure()
     * changes the filters.
     */
    private MutableLiveData<Boolean> isLoaded;

    public GalleryContentsViewModel(Application application) {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
        isLoaded = new MutableLiveData<>();
        isLoaded.setValue(false);
        // The current incident and the empty-incident flag are pushed into the sorter again before
        // every sort, so they always follow the latest values.
        sorter = new MediaSorter(null, true);
    }

    /**
     * Set data loading settings. Call this before {@link #getGalleryObjects()} or any of the ...LiveData() methods.
     * @param includeEmptyIncidents If true, include empty incidents in the list.
     * @param allowedMediaStates The media states to include in the displayed data.
     */
    void configure(
            boolean includeEmptyIncidents,
            MediaState... allowedMediaStates) {
        // A change to either filter drops the cached media and gallery LiveData so they are
        // rebuilt with the new settings. Observers of a gallery LiveData returned earlier keep the
        // old instance and must call getGalleryObjects() again. The other sources do not depend on
        // these settings and are kept.
        // A null or empty array means MediaState.ACTIVE_STATES.
        MediaState[] requestedStates = (allowedMediaStates == null || allowedMediaStates.length == 0)
                ? MediaState.ACTIVE_STATES : allowedMediaStates;
        if (this.includeEmptyIncidents != includeEmptyIncidents ||
                !Arrays.equals(this.allowedMediaStates, requestedStates)) {
            mediaLiveData = null;
            galleryData = null;
            // setValue must run on the main thread, so configure() must too.
            isLoaded.setValue(false);
        }
        this.includeEmptyIncidents = includeEmptyIncidents;
        this.allowedMediaStates = requestedStates;
        // Each source is fetched at most once per view model. Only the media source is fetched
        // again, after a filter change.
        if (incidentLiveData == null) {
            incidentLiveData = dataProvider.getIncidentRepository().getIncidentSummaries();
        }
        if (mediaLiveData == null) {
            mediaLiveData = dataProvider.getMediaRepository().getMediaSummaries(this.allowedMediaStates);
        }
        if (orphanLiveData == null) {
            orphanLiveData = dataProvider.getIncidentRepository().getOrphanIncidentSummary();
        }
        if (currentIncidentLiveData == null) {
            currentIncidentLiveData = dataProvider.getIncidentRepository().getCurrentIncidentIdLive();
        }
        if (uploadProgressLiveData == null) {
            uploadProgressLiveData = VaultComms.getInstance(getApplication()).getUploader().getUploadProgressLiveData();
        }
    }

    /**
     * Delete an incident if it is empty.
     * @param incidentId The incident to delete.
     */
    void deleteEmptyIncident(String incidentId) {
        // The summary is looked up inside the task, so the media count is the one at delete time
        // rather than when the menu was shown. An unknown ID does nothing.
        dataProvider.executeDataTask(() -> {
            IncidentSummary incidentSummary = dataProvider.getIncidentRepository().getIncidentSummary(incidentId);
            if (incidentSummary != null) {
                if (incidentSummary.mediaCount == 0) {
                    dataProvider.getIncidentRepository().delete(incidentId);
                } else {
                    LOGGER.warn("Did not delete incident {} because it has media.", incidentId);
                }
            }
        });
    }

    /**
     * Turns true on the first combine in which all required sources have values.
     */
    LiveData<Boolean> isLoaded() {
        return isLoaded;
    }

    /**
     * LiveData containing a List of combined incident and media data, for display within a recycler view (for example).
     * Call this AFTER calling {@link #configure}.
     * @return LiveData containing a List of combined incident and media data. Note that the list itself may be empty, even after it is changed,
     *         if there is no data.
     */
    LiveData<List<GalleryItemModel>> getGalleryObjects() {
        checkConfigured();
        // One mediator is built and then reused, because adding the same source to a
        // MediatorLiveData again with a different observer throws. Every source triggers a full
        // rebuild from the current values of all five.
        if (galleryData == null) {
            galleryData = new MediatorLiveData<>();
            // A change in the incidents or media must trigger an update of the gallery data.
            galleryData.addSource(
                    incidentLiveData,
                    incidentSummaries -> galleryData.setValue(combineIncidentsAndMedia()));
            galleryData.addSource(
                    mediaLiveData,
                    mediaSummaries -> galleryData.setValue(combineIncidentsAndMedia()));
            galleryData.addSource(
                    orphanLiveData,
                    orphanIncidentSummary -> galleryData.setValue(combineIncidentsAndMedia()));
            galleryData.addSource(
                    currentIncidentLiveData,
                    currentIncidentId -> galleryData.setValue(combineIncidentsAndMedia()));
            galleryData.addSource(
                    uploadProgressLiveData,
                    uploads -> galleryData.setValue(combineIncidentsAndMedia())
            );
        }
        return galleryData;
    }

    LiveData<List<String>> getAllMediaIds() {
        checkConfigured();
        // Each call returns a new mapped LiveData over the media source. An empty media list maps
        // to an empty ID list.
        return Transformations.map(
                mediaLiveData,
                input -> {
                    List<String> result = new ArrayList<>();
                    for (MediaSummary mediaSummary : input) {
                        result.add(mediaSummary.mediaId);
                    }
                    return result;
                });
    }

    /**
     * Get a live list of media IDs belonging to the given incident.
     * @param incidentId The incident ID to filter results by.
     * @return LiveData containing a List of media IDs.
     */
    LiveData<List<String>> getMediaIdsForIncident(String incidentId) {
        checkConfigured();
        return Transformations.map(
                mediaLiveData,
                input -> {
                    List<String> result = new ArrayList<>();
                    for (MediaSummary mediaSummary : input) {
                        // TextUtils.equals accepts null on either side, so a null incidentId
                        // matches media whose incidentId is also null.
                        if (TextUtils.equals(incidentId, mediaSummary.incidentId)) {
                            result.add(mediaSummary.mediaId);
                        }
                    }
                    return result;
                });
    }

    /**
     * Get a live count of media IDs that are in the given upload state.
     * @param state The state to filter by.
     * @return LiveData containing a count of media IDs.
     */
    LiveData<Integer> getMediaCountInUploadState(UploadState state) {
        checkConfigured();
        return Transformations.map(
                mediaLiveData,
                input -> {
                    int result = 0;
                    for (MediaSummary mediaSummary : input) {
                        // state must not be null. Media with a null uploadState are not counted.
                        if (state.equals(mediaSummary.uploadState)) {
                            result++;
                        }
                    }
                    return result;
                });
    }

    /**
     *  Ensure {@link #configure(boolean, MediaState...)} has been called.
     */
    private void checkConfigured() {
        if (allowedMediaStates == null || mediaLiveData == null) {
            throw new IllegalStateException("configure() has not been called on this ViewModel.");
        }
    }

    /**
     * Sort media into appropriate incidents.
     * @return A list of gallery items, each incident followed by its sorted media.
     */
    private List<GalleryItemModel> combineIncidentsAndMedia() {
        IncidentSummary orphanIncident = orphanLiveData.getValue();
        List<IncidentSummary> incidents = incidentLiveData.getValue();
        List<MediaSummary> media = mediaLiveData.getValue();
        // The current incident ID may be null and is not part of the readiness check below.
        String currentIncidentId = currentIncidentLiveData.getValue();
        List<UploadProgress> uploadProgress = uploadProgressLiveData.getValue();
        // While any of these four is null, an empty list is returned and isLoaded stays false. An
        // empty list alone therefore does not mean there is no data.
        if (orphanIncident == null || incidents == null || media == null || uploadProgress == null) {
            return new ArrayList<>(); // Not ready yet.
        } else {
            isLoaded.setValue(true);
            // Sort the incoming live data.
            sorter.setCurrentIncident(currentIncidentId);
            sorter.setIncludeEmptyIncidents(includeEmptyIncidents);
            // Copy before adding the orphan incident, so the list held by the incident LiveData is
            // not changed.
            ArrayList<IncidentSummary> fullIncidentsList = new ArrayList<>(incidents);
            fullIncidentsList.add(orphanIncident);
            Map<IncidentSummary, List<MediaSummary>> sortedMap =
                    sorter.sort(fullIncidentsList, media);
            // Combine the media and incident data into one list for display.
            List<GalleryItemModel> galleryList = new ArrayList<>();
            for (Map.Entry<IncidentSummary, List<MediaSummary>> entry : sortedMap.entrySet()) {
                // A hidden incident's media are skipped along with its header.
                if (!includeCompletedIncidents && entry.getKey().isComplete()) {
                    // We have an incident that needs to be hidden.
                    continue;
                }
                // The header count is the number of media in this entry after the state filter.
                GalleryItemModel incidentItem = new GalleryItemModel(entry.getKey(), entry.getValue().size());
                galleryList.add(incidentItem);
                for (MediaSummary mediaSummary : entry.getValue()) {
                    // Media without an entry in the upload progress list show 0%, and the first
                    // matching entry wins. This inner scan makes each rebuild cost the media count
                    // times the upload count.
                    int percentage = 0;
                    for (UploadProgress progress : uploadProgress) {
                        if (progress.getMediaId().equals(mediaSummary.mediaId)) {
                            percentage = (int) progress.getUploadPercent();
                            break;
                        }
                    }
                    galleryList.add(new GalleryItemModel(mediaSummary, percentage));
                }
            }
            return galleryList;
        }
    }
}
