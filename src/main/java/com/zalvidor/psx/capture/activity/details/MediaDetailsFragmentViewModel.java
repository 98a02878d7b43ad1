/*
 * Exposes one Media as LiveData, a location string derived from it, and the Incident linked to a
 * media ID, all read through the shared CaptureDataProvider repositories. setMediaId must be
 * called before getMedia or getLocation, because both read the LiveData it assigns.
 */
package com.zalvidor.psx.capture.activity.details;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.core.location.MediaLocationUtils;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;

public class MediaDetailsFragmentViewModel extends AndroidViewModel {

    private final CaptureDataProvider dataProvider;
    private LiveData<Media> mediaLiveData;

    public MediaDetailsFragmentViewModel(@NonNull Application application) {
        super(application);

        dataProvider = CaptureDataProvider.getInstance(application);
    }

    void setMediaId(String id) {
        mediaLiveData = dataProvider.getMediaRepository().getMediaLive(id);
    }

    LiveData<Media> getMedia() {
        return mediaLiveData;
    }

    LiveData<String> getLocation() {
        // Each call builds a fresh mediator that recomputes the location description whenever the
        // media LiveData emits, but only while it has an active observer.
        MediatorLiveData<String> result = new MediatorLiveData<>();
        result.addSource(mediaLiveData, media -> {
            String description = MediaLocationUtils.getLocationString(getApplication(), media);
            result.setValue(description);
        });

        return result;
    }

    /**
     * @return a LiveData Incident that is associated with the present Media using
     * the Media ID
     */
    LiveData<Incident> getIncident(String id) {
        // Uses the ID passed in, independent of the one given to setMediaId.
        return dataProvider.getIncidentRepository().getIncidentForMediaId(id);
    }
}
