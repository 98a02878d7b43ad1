/*
 * Fragment-facing view model that hands out repository LiveData for one media id: the item, its
 * media marks and its tags. The repository is fetched once, at construction, from
 * CaptureDataProvider for the application, and each getter returns the repository's LiveData as
 * is.
 */
package com.zalvidor.psx.capture.activity.player;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.MediaRepository;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.Tag;

import java.util.List;

public class MediaItemViewModel extends AndroidViewModel {

    private final MediaRepository mediaRepository;

    public MediaItemViewModel(@NonNull Application application) {
        super(application);
        mediaRepository = CaptureDataProvider.getInstance(application).getMediaRepository();
    }

    LiveData<Media> getMedia(String mediaId) {
        return mediaRepository.getMediaLive(mediaId);
    }

    LiveData<List<Media>> getMediaMarks(String mediaId) {
        return mediaRepository.getMediaMarksForMediaLive(mediaId);
    }

    LiveData<List<Tag>> getTags(String mediaId) {
        return mediaRepository.getTagsForMediaLive(mediaId);
    }
}
