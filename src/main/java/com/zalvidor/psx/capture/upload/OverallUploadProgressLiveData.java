/*
 * Publishes one upload percentage, from 0 to 100, covering the media currently in the uploading
 * state. It merges the repository's uploading media summaries with the uploader's per-media
 * progress list, and a change in either one calls recalculate. That method waits until both
 * sources have a value, keeps the progress entries whose media id is uploading, and divides the
 * summed uploaded bytes by the summed total bytes. Results are posted, so they reach observers
 * asynchronously.
 */
package com.zalvidor.psx.capture.upload;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.zalvidor.psx.capture.data.CaptureDataProvider;
import com.zalvidor.psx.capture.data.model.MediaState;
import com.zalvidor.psx.capture.data.summary.MediaSummary;
import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.Uploader;
import com.zalvidor.vaultcomms.VaultComms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OverallUploadProgressLiveData extends MediatorLiveData<Float> {
    private LiveData<List<MediaSummary>> uploadQueue;
    private LiveData<List<UploadProgress>> uploadProgress;

    public OverallUploadProgressLiveData(Context context) {
        // Gives observers zero before either source has emitted.
        postValue(0f);

        Uploader uploader = VaultComms.getInstance(context).getUploader();
        uploadQueue = CaptureDataProvider.getInstance(context).getMediaRepository().getMediaSummaries(MediaState.UPLOADING);
        uploadProgress = uploader.getUploadProgressLiveData();

        addSource(uploadQueue, mediaSummaries -> recalculate());
        addSource(uploadProgress, uploadProgresses -> recalculate());
    }

    private synchronized void recalculate() {
        List<MediaSummary> summaries = uploadQueue.getValue();
        List<UploadProgress> progresses = uploadProgress.getValue();

        // Until both sources have emitted, the last posted value stays.
        if((summaries == null) || (progresses == null)) {
            return;
        }

        /**
         * Build a set of the uploading ids.
         */
        Set<String> uploadingIds = new HashSet<>();
        for(MediaSummary summary : summaries) {
            uploadingIds.add(summary.mediaId);
        }

        /**
         * Build a list of the progress for media that we are
         * considering toward our progress percentage.
         */
        List<UploadProgress> trackedProgress = new ArrayList<>();
        for(UploadProgress progress : progresses) {
            // Entries for media that are not in the uploading list count toward neither sum.
            if(uploadingIds.contains(progress.getMediaId())) {
                trackedProgress.add(progress);
            }
        }

        long total = 0;
        long uploaded = 0;

        for(UploadProgress progress : trackedProgress) {
            total += progress.getTotalBytes();
            uploaded += progress.getUploadedBytes();
        }

        // When no bytes are tracked, as with an empty queue, the upload is reported complete
        // instead of dividing by zero.
        if(total == 0) {
            postValue(100f);
        } else {
            // Example: 30 of 120 bytes gives 3000f divided by 120, which is 25f.
            postValue(100f*uploaded/total);
        }
    }
}
