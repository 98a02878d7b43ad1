/*
 * Connects the media info screen to the shared CaptureDataProvider: it returns repository LiveData
 * for one media item and its tags, and it queues an upload by handing a state change to the
 * provider's data task executor rather than writing on the caller's thread.
 */
package com.zalvidor.psx.capture.activity.info;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.Tag;
import com.zalvidor.psx.capture.data.model.UploadState;

import java.util.List;

public class MediaInfoFragmentViewModel extends AndroidViewModel {
    private final CaptureDataProvider dataProvider;

    public MediaInfoFragmentViewModel(@NonNull Application application) {
        super(application);
        // The provider is obtained from the application, so it is not tied to any single activity.
        dataProvider = CaptureDataProvider.getInstance(application);
    }

    LiveData<Media> getMedia(String mediaId) {
        return dataProvider.getMediaRepository().getMediaLive(mediaId);
    }

    LiveData<List<Tag>> getTags(String mediaId) {
        return dataProvider.getMediaRepository().getTagsForMediaLive(mediaId);
    }

    /**
     * marks the media item as queued for upload
     */
    void markForUpload(String id) {
        // Upload state changes only to QUEUED here; the task is handed off, and the fragment
        // starts the upload service right after this call returns.
        dataProvider.executeDataTask(() -> dataProvider.getMediaRepository().setUploadState(UploadState.QUEUED, id));
    }
}
