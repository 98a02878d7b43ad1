/*
 * Holds one import's state for the review list, created either from a picked URI (not started, not
 * complete) or from a stored Media record (started and complete). Every setter clears the cached
 * card model, so getCardModel rebuilds it from the current fields on its next call and returns the
 * same object until something changes. An item is valid when it has failed, or when it is complete
 * and has a created date after the epoch.
 */
package com.zalvidor.psx.capture.activity.importer;

import android.net.Uri;

import com.zalvidor.psx.capture.data.model.Media;
import com.zalvidor.psx.capture.data.model.MetadataKey;
import com.zalvidor.psx.capture.data.model.PresentableMedia;

import java.util.Date;

class ImportableItem {
    /**
     * Time this item was made, or the media's date added for database entries; passed to each card
     * model.
     */
    private final Date addedDate;
    private PresentableMedia presentableMedia;
    private Uri originalUri;
    private boolean isComplete;
    private boolean isRejected;
    private Date createdDate;
    private boolean isStarted;
    private boolean isFailed;
    private int progress;
    private ImportListCardViewModel cardModel = null;

    /**
     * No presentable media yet, so getId returns null until the importer reports one.
     */
    ImportableItem(final Uri uri) {
        this.originalUri = uri;
        this.addedDate = new Date();
    }

    /**
     * originalUri stays null for database entries.
     */
    ImportableItem(Media dbEntry) {
        addedDate = dbEntry.getDateAdded();
        presentableMedia = dbEntry;
        isComplete = true;
        isStarted = true;
    }

    String getId() {
        if (presentableMedia != null) {
            return presentableMedia.getId();
        } else {
            return null;
        }
    }

    Uri getUri() {
        return originalUri;
    }

    boolean isStarted() {
        return isStarted;
    }

    void setStarted(boolean started) {
        isStarted = started;
        cardModel = null;
    }

    boolean isComplete() {
        return isComplete;
    }

    void setComplete(boolean complete) {
        isComplete = complete;
        cardModel = null;
    }

    public boolean isFailed() {
        return isFailed;
    }

    void setFailed(final boolean failed) {
        this.isFailed = failed;
        cardModel = null;
    }

    void setRejected(boolean rejected) {
        isRejected = rejected;
        cardModel = null;
    }

    void setProgress(int progress) {
        this.progress = progress;
        cardModel = null;
    }

    void setMedia(Media media) {
        isComplete = true;
        // A stored date of 0 ms is treated the same as no date.
        createdDate = media.getMetadata().getDate(MetadataKey.IMPORT_CREATED_DATE);
        if (createdDate != null && createdDate.getTime() == 0L) {
            createdDate = null;
        }
        setPresentableMedia(media);
    }

    void setPresentableMedia(PresentableMedia presentableMedia) {
        this.presentableMedia = presentableMedia;
        cardModel = null;
    }

    /**
     * A changed item yields a new card object, while an unchanged one returns the same instance
     * across rebuilds.
     */
    ImportListCardViewModel getCardModel() {
        if (cardModel == null) {
            cardModel = new ImportListCardViewModel(addedDate);
            cardModel.setStarted(isStarted);
            cardModel.setComplete(isComplete);
            cardModel.setFailed(isFailed);
            cardModel.setRejected(isRejected);
            cardModel.setProgress(progress);
            cardModel.setCreationDate(createdDate);
            // Type, label and media stay unset on cards for items that have no media yet.
            if (presentableMedia != null) {
                cardModel.setType(presentableMedia.getMediaType());
                cardModel.setLabel(presentableMedia.getLabel());
                cardModel.setPresentableMedia(presentableMedia);
            }
        }
        return cardModel;
    }

    boolean isValid() {
        boolean valid = true;

        // this check is valid because if an item in the import pool failed then we do not care.
        if (!isFailed) {
            valid &= isComplete;

            // This is the only field we actually care about, all others are meta-stats
            valid &= (createdDate != null) && (createdDate.getTime() > 0L);
        }

        return valid;
    }

    boolean isActive() {
        // Completion and created date are not considered here, only the failed and rejected flags.
        return !isFailed && !isRejected;
    }
}
