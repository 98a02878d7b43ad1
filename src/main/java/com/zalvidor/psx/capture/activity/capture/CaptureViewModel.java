/*
 * Holds the capture screen's state in a view model: which incident is current, which media types
 * are allowed, and the ids of media captured in this session. Its LiveData getters pass repository
 * data through mediators. The gallery thumbnail merges the latest capture with the latest media
 * mark, and incident summaries are re-sorted on each change. Writes that touch storage, such as
 * queueing an upload or creating an incident by name, run through the data provider's
 * executeDataTask. The other setters only set fields, which the screen reads back through the
 * matching getters.
 */
package com.zalvidor.psx.capture.activity.capture;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.Incident;
import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.UploadState;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.upload.UploadNotificationService;
import com.zalvidor.psx.capture.util.IncidentSummarySorter;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CaptureViewModel extends AndroidViewModel
{
    private final Context context;
    private final CaptureDataProvider dataProvider;
    private final IncidentSummarySorter sorter;
    private final Set<String> sessionCaptures = new LinkedHashSet<>();
    private boolean uploadImmediately = false;
    private boolean isIncidentLocked = false;

    /**
     * Null means no single type is forced, so all three getAllow methods return true.
     */
    private MediaType mediaType = null;
    private boolean allowMultipleCaptures = true;
    private boolean isInSecureMode = false;

    public CaptureViewModel(@NonNull Application application)
    {
        super(application);
        this.context = application.getApplicationContext();
        this.dataProvider = CaptureDataProvider.getInstance(application);
        this.sorter = new IncidentSummarySorter();
    }

    /**
     * Each source update recomputes the thumbnail from its new value and the other source's
     * current value, so whichever source emits first is shown until the other arrives.
     */
    LiveData<Media> getGalleryThumbnail()
    {
        LiveData<Media> mediaMark = dataProvider.getMediaRepository().getLatestMediaMark();
        LiveData<Media> capture = dataProvider.getMediaRepository().getLatestCapture();

        MediatorLiveData<Media> result = new MediatorLiveData<>();
        result.addSource(mediaMark, mark -> setLatest(result, capture.getValue(), mark));
        result.addSource(capture, media -> setLatest(result, media, mediaMark.getValue()));

        return result;
    }

    /**
     * Picks the newer of a capture and a media mark by when each ended. For example, a video
     * stamped 10,000 with duration 5,000 ends at 15,000; against a mark added at 12,000 the video
     * is kept, but against a mark added at 15,000 or later the mark wins, since ties go to the
     * mark. A null or non-positive duration counts as 0.
     */
    private void setLatest(MediatorLiveData<Media> live, @Nullable Media media, @Nullable Media mark)
    {
        Media previous = live.getValue();

        if (media != null && mark != null)
        {
            //Set the latest depending on which was last captured.
            //We need to be a bit careful with video here
            //to use the date it completed, not started.
            long duration = media.getDuration() != null && media.getDuration() > 0 ?
                    media.getDuration() : 0;
            Date capture = new Date(media.getTimestampAsLong() + duration);

            if (!capture.after(mark.getDateAdded()))
            {
                media = mark;
            }
        }
        else if (media == null)
        {
            //So at this point media is an object if there is a media mark,
            //otherwise it's null.
            media = mark;
        }

        // Skips setValue when the pick equals what is already shown, so observers are not woken
        // for an unchanged thumbnail; a null pick still replaces a non-null one.
        if (previous == null || !previous.equals(media))
        {
            live.setValue(media);
        }
    }

    void addSessionCapture(Media media)
    {
        //LinkedHashSet allows for efficient addition without dups,
        //but also preserves order.
        this.sessionCaptures.add(media.getId());

        // The flag is read when each capture is added, so turning it on later does not queue
        // captures already in the session.
        if (uploadImmediately)
        {
            dataProvider.executeDataTask(() ->
            {
                //Mark media as enqueued, then just send an intention to upload notifications.
                dataProvider.getMediaRepository().setUploadState(UploadState.QUEUED, media.getId());
                UploadNotificationService.startUploads(context);
            });
        }
    }

    Collection<String> getSessionCaptures()
    {
        // Returns the set itself, not a copy, so callers see captures added later.
        return sessionCaptures;
    }

    LiveData<List<IncidentSummary>> getIncidents()
    {
        MediatorLiveData<List<IncidentSummary>> data = new MediatorLiveData<>();
        // Each new list from the repository is sorted before observers see it.
        data.addSource(dataProvider.getIncidentRepository().getIncidentSummaries(), summaries ->
        {
            data.setValue(sorter.sort(summaries));
        });

        return data;
    }

    LiveData<String> getCurrentIncident()
    {
        return dataProvider.getIncidentRepository().getCurrentIncidentIdLive();
    }

    void setAdditionalData(String data)
    {
        dataProvider.getOperationalSettingsRepository().setCurrentEmbeddedAdditionalMetadata(data);
    }

    void setUploadImmediately(boolean uploadImmediately)
    {
        this.uploadImmediately = uploadImmediately;
    }

    boolean isUploadImmediately()
    {
        return uploadImmediately;
    }

    void setIncidentLocked(boolean locked)
    {
        this.isIncidentLocked = locked;
    }

    boolean isIncidentLocked()
    {
        return isIncidentLocked;
    }

    void setCurrentIncident(String incidentId)
    {
        dataProvider.getIncidentRepository().setCurrentIncidentId(incidentId);
    }

    /**
     * A null or empty name clears the current incident. Any other name goes to createIncident, and
     * the returned incident's id becomes current. Both paths run inside the data task.
     */
    void setCurrentIncidentByName(String name)
    {
        dataProvider.executeDataTask(() ->
        {
            if (TextUtils.isEmpty(name))
            {
                dataProvider.getIncidentRepository().setCurrentIncidentId(null);
            }
            else
            {
                Incident incident =
                        dataProvider.getIncidentRepository().createIncident(name);
                dataProvider.getIncidentRepository().setCurrentIncidentId(incident.getId());
            }
        });
    }

    void setInSecureMode(boolean val)
    {
        this.isInSecureMode = val;
    }

    boolean getInSecureMode()
    {
        return isInSecureMode;
    }

    void setAllowMultipleCaptures(boolean val)
    {
        this.allowMultipleCaptures = val;
    }

    boolean getAllowMultipleCaptures()
    {
        return this.allowMultipleCaptures;
    }

    void setMediaType(MediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    /**
     * A type set through setMediaType allows only itself; for example, VIDEO makes this false and
     * getAllowVideo true. MEDIA_MARK would make all three false.
     */
    boolean getAllowPhoto()
    {
        return mediaType == null || mediaType == MediaType.PHOTO;
    }

    boolean getAllowVideo()
    {
        return mediaType == null || mediaType == MediaType.VIDEO;
    }

    boolean getAllowAudio()
    {
        return mediaType == null || mediaType == MediaType.AUDIO;
    }
}
