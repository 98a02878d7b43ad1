/*
 * Builds the media mark list for one parent media as LiveData for the UI. getMediaMarkDataDetails
 * merges two repository streams, the marks attached to the parent and the parent itself, and
 * rebuilds the whole model list whenever either one emits. buildMediaMarkModelDetails turns each
 * mark into a MediaMarkModel carrying its location text and its time offset from the parent's
 * date.
 */
package com.zalvidor.psx.capture.ui.view.mediamarkadapter;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.zalvidor.psx.capture.core.location.MediaLocationUtils;
import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.util.MediaDetailsFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaMarkSharedViewModel extends AndroidViewModel
{

    private final Set<String> geocodingMediaIds = new HashSet<>();

    private final CaptureDataProvider dataProvider;

    public MediaMarkSharedViewModel(@NonNull Application application)
    {
        super(application);
        dataProvider = CaptureDataProvider.getInstance(application);
    }

    public LiveData<List<MediaMarkModel>> getMediaMarkDataDetails(String parentId)
    {
        // A new mediator is made on each call, so each caller gets its own pair of repository
        // sources for that parentId.
        final MediatorLiveData<List<MediaMarkModel>> mediaMarkLiveData = new MediatorLiveData<>();
        final LiveData<List<Media>> mediaMarksForMediaLive = dataProvider.getMediaRepository().getMediaMarksForMediaLive(parentId);
        final LiveData<Media> videoMediaLive = dataProvider.getMediaRepository().getMediaLive(parentId);

        // Each callback pairs its fresh value with the other source's latest value; until both
        // sources have delivered, the built list is null and null is emitted.
        mediaMarkLiveData.addSource(mediaMarksForMediaLive, (List<Media> mediaList) -> {
            mediaMarkLiveData.setValue(buildMediaMarkModelDetails(mediaList, videoMediaLive.getValue()));});

        mediaMarkLiveData.addSource(videoMediaLive, (Media media) -> {
            mediaMarkLiveData.setValue(buildMediaMarkModelDetails(mediaMarksForMediaLive.getValue(), media));});

        return mediaMarkLiveData;
    }

    private List<MediaMarkModel> buildMediaMarkModelDetails(List<Media> mediaMarkAssociatedToVideo, Media videoMedia)
    {
        // Both inputs are needed because every offset is measured from the parent's dateAdded;
        // with either one missing no list is built.
        if (null != mediaMarkAssociatedToVideo && null != videoMedia)
        {
            List<MediaMarkModel> models = new ArrayList<>();
            for (Media mediaMarkMedia : mediaMarkAssociatedToVideo)
            {
                String location = MediaLocationUtils.getLocationString(getApplication(), mediaMarkMedia);
                final String formattedBookmarkTime = getFormattedBookmarkTime(videoMedia.getDateAdded(), mediaMarkMedia.getDateAdded());
                models.add(new MediaMarkModel(
                        mediaMarkMedia.getId(),
                        mediaMarkMedia.getThumbnail(),
                        formattedBookmarkTime,
                        location,
                        mediaMarkMedia.getFileName()));
            }
            return models;
        }
        return null;
    }

    private String getFormattedBookmarkTime(Date videoDate, Date mediaMarkDate)
    {
        // Offset of the mark from the parent media, e.g. parent added at 10:00:00 and mark at
        // 10:01:30 gives 90000 ms; it is negative if the mark is dated earlier.
        long offsetMillis = mediaMarkDate.getTime() - videoDate.getTime();
        return MediaDetailsFormatter.toMinutesAndSeconds(offsetMillis);
    }
}
