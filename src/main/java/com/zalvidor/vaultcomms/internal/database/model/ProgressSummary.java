/*
 * Presents one upload's progress through the UploadProgress interface: its media id, byte counts
 * and state. The state determines what the is* checks and getVaultId answer.
 */
package com.zalvidor.vaultcomms.internal.database.model;

import com.zalvidor.vaultcomms.UploadProgress;
import com.zalvidor.vaultcomms.internal.uploader.UploadRequestImpl;

import java.util.Arrays;
import java.util.Objects;

public class ProgressSummary implements UploadProgress {

    @Override
    public String getMediaId() {
        return mediaId;
    }

    public String mediaId;

    public Upload.State state;

    public long uploadedBytes;

    public long totalBytes;

    public UploadRequestImpl uploadRequest;

    @Override
    public long getUploadedBytes() {
        return uploadedBytes;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public String getVaultId() {
        // A vault id is reported only after the upload has reached SUCCESS. Before that, or
        // without a request or item id, the result is null.
        String vaultId = null;
        if (this.state == Upload.State.SUCCESS
                && this.uploadRequest != null
                && this.uploadRequest.vaultItemId != null) {
            vaultId = this.uploadRequest.vaultItemId;
        }

        return vaultId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProgressSummary that = (ProgressSummary) o;
        // Only mediaId, state and the two byte counts are compared. Two summaries that differ only
        // in uploadRequest count as equal, and hashCode uses the same four fields.
        return uploadedBytes == that.uploadedBytes &&
                totalBytes == that.totalBytes &&
                Objects.equals(mediaId, that.mediaId) &&
                state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, state, uploadedBytes, totalBytes);
    }

    @Override
    public boolean isStarted() {
        // Any state other than NEW counts as started, including a null state and the complete
        // states.
        return state != Upload.State.NEW;
    }

    @Override
    public boolean isWorking() {
        // True only for RFU, CHUNKS and VERIFY; NEW, the complete states and null give false.
        return Arrays.asList(Upload.State.WORKING_STATES).contains(state);
    }

    @Override
    public boolean isSuccessful() {
        return state ==  Upload.State.SUCCESS;
    }

    @Override
    public boolean isFailed() {
        return state == Upload.State.FAILURE;
    }

    @Override
    public boolean isCancelled() {
        return state == Upload.State.CANCELLED;
    }
}
