package com.zalvidor.psx.capture.data.model;

import java.util.Date;

/**
 * What a screen needs to show a media item, whether it comes from a full media row or from a
 * summary.
 */
public interface PresentableMedia {

    String getId();

    /**
     * @return The name to show for the item.
     */
    String getLabel();

    MediaType getMediaType();

    MediaState getMediaState();

    UploadState getUploadState();

    Date getDateAdded();

    /**
     * @return The file name of the thumbnail and preview images, or null when there are none.
     */
    String getThumbnail();

    String getFilePath();
}
