/*
 * Supplies the activity with one ordered list of media summaries, made by combining incident
 * summaries with media summaries from the CaptureDataProvider repositories. Each getMediaSummaries
 * call builds a new MediatorLiveData that recomputes the list whenever either source emits,
 * reading the other source's latest value. The list is null until both sources hold a value. The
 * view model also keeps the id of the item on screen, which outlives activity recreation along
 * with the view model.
 */
package com.zalvidor.psx.capture.activity.info;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.psx.capture.util.MediaSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaInfoActivityViewModel extends AndroidViewModel
{
    private final CaptureDataProvider dataProvider;
    private String currentItem;

    public MediaInfoActivityViewModel(@NonNull Application application)
    {
        super(application);
        // Fetched once and reused by every query and by sortMedia.
        dataProvider = CaptureDataProvider.getInstance(application);
    }

    LiveData<List<MediaSummary>> getMediaSummaries()
    {
        LiveData<List<IncidentSummary>> incidents =
            dataProvider.getIncidentRepository().getIncidentSummaries();
        LiveData<List<MediaSummary>> media =
            dataProvider.getMediaRepository().getMediaSummaries(MediaState.READY);
        MediatorLiveData<List<MediaSummary>> merger = new MediatorLiveData<>();
        // Each callback pairs its new value with the other source's current value; whichever
        // source emits first gives null because the other has not loaded yet.
        merger.addSource(media,
                        items -> merger.setValue(sortMedia(incidents.getValue(), items)));
        merger.addSource(incidents,
                        items -> merger.setValue(sortMedia(items, media.getValue())));
        return merger;
    }

    /**
     * Same merging as above, but the media source is limited to the given ids.
     */
    LiveData<List<MediaSummary>> getMediaSummaries(List<String> ids)
    {
        LiveData<List<IncidentSummary>> incidents =
            dataProvider.getIncidentRepository().getIncidentSummaries();
        LiveData<List<MediaSummary>> media =
            dataProvider.getMediaRepository().getMediaSummariesWithIds(ids.toArray(new
                String[0]));
        MediatorLiveData<List<MediaSummary>> merger = new MediatorLiveData<>();
        merger.addSource(media, items -> merger.setValue(sortMedia(incidents.getValue(), items)));
        merger.addSource(incidents, items -> merger.setValue(sortMedia(items, media.getValue())));
        return merger;
    }

    String getCurrentItem()
    {
        return currentItem;
    }

    /**
     * Set by the activity on creation and on each page change.
     */
    void setCurrentItem(String currentItem)
    {
        this.currentItem = currentItem;
    }

    /**
     * Returns null unless both lists are non-null; the current incident id is read on every call,
     * so the order follows the incident current at that moment.
     */
    private List<MediaSummary> sortMedia(List<IncidentSummary> incidents, List<MediaSummary> media)
    {
        if (incidents != null && media != null)
        {
            String currentIncidentId =
                dataProvider.getIncidentRepository().getCurrentIncidentId();
            Map<IncidentSummary, List<MediaSummary>> sorted =
                new MediaSorter(currentIncidentId, false).sort(incidents, media);
            List<MediaSummary> result = new ArrayList<>();

            // Groups are concatenated in the map's iteration order, so the final order is whatever
            // order the sorter's map yields.
            for (Map.Entry<IncidentSummary, List<MediaSummary>> entry : sorted.entrySet())
            {
                result.addAll(entry.getValue());
            }

            return result;
        }

        return null;
    }
}
