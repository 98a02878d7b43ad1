/*
 * Lists the upload approval outcomes. Each one pairs whether uploading may go ahead with a string
 * resource for the status text, and only GRANTED allows uploading.
 */
package com.zalvidor.psx.capture.upload;

import com.zalvidor.psx.capture.R;

public enum UploadApproval {
    GRANTED(true, R.string.gallery_progress_title_ready),
    NEED_NETWORK(false, R.string.gallery_progress_waiting_connection),
    NEED_WIFI(false, R.string.gallery_progress_waiting_wifi),
    NEED_POWER(false, R.string.gallery_progress_waiting_charger),
    NEED_WIFI_AND_POWER(false, R.string.gallery_progress_waiting_wifi_charger),
    PAUSED_BY_USER(false, R.string.notification_content_paused);

    public final boolean canUpload;
    /**
     * String resource id that the notification shows when uploading is blocked.
     */
    public final int stringId;

    UploadApproval(boolean canUpload, int stringId) {
        this.canUpload = canUpload;
        this.stringId = stringId;
    }
}
