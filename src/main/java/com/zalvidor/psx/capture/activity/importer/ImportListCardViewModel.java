/*
 * Holds the displayed state of one imported item: progress flags, percentage, label, creation
 * date, media type and the media it presents. Sorting uses the import date given at construction.
 * The adapter's diff uses isTheSame to match items by media id and isContentsTheSame to decide
 * whether a matched card must be rebound.
 */
package com.zalvidor.psx.capture.activity.importer;

import com.zalvidor.psx.capture.data.ViewComparable;
import com.zalvidor.psx.capture.data.model.MediaType;
import com.zalvidor.psx.capture.data.model.PresentableMedia;
import com.zalvidor.psx.capture.util.CompareUtil;

import java.util.Date;
import java.util.Objects;

/**
 * ViewModel for each item in the list of imported media.
 */
class ImportListCardViewModel implements Comparable<ImportListCardViewModel>, ViewComparable<ImportListCardViewModel> {
    /**
     * Fixed at construction and the only field compareTo reads, so models sort by import date,
     * oldest first.
     */
    private final Date importDate;

    private boolean isStarted;
    private boolean isComplete;
    private boolean isFailed;
    private boolean isRejected;
    private int progress;
    private String label;
    private Date creationDate;
    private MediaType type;
    private PresentableMedia presentableMedia;

    ImportListCardViewModel(Date importDate) {
        this.importDate = importDate;
    }

    boolean isStarted() {
        return isStarted;
    }

    void setStarted(boolean started) {
        isStarted = started;
    }

    boolean isComplete() {
        return isComplete;
    }

    void setComplete(boolean complete) {
        isComplete = complete;
    }

    boolean isFailed() {
        return isFailed;
    }

    void setFailed(boolean failed) {
        isFailed = failed;
    }

    boolean isRejected() {
        return isRejected;
    }

    void setRejected(boolean rejected) {
        isRejected = rejected;
    }

    int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    Date getCreationDate() {
        return creationDate;
    }

    void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    MediaType getType() {
        return type;
    }

    void setType(MediaType type) {
        this.type = type;
    }

    PresentableMedia getPresentableMedia() {
        return presentableMedia;
    }

    void setPresentableMedia(PresentableMedia presentableMedia) {
        this.presentableMedia = presentableMedia;
    }

    @Override
    public int compareTo(ImportListCardViewModel other) {
        return importDate.compareTo(other.importDate);
    }

    @Override public boolean isTheSame(ImportListCardViewModel other) {
        // When either side has no presentable media the result is false, so DiffUtil treats the
        // two as different items.
        if (presentableMedia != null && other.presentableMedia != null) {
            return CompareUtil.equals(presentableMedia.getId(), other.presentableMedia.getId());
        } else {
            return false;
        }
    }

    @Override public boolean isContentsTheSame(ImportListCardViewModel other) {
        // Compares the flags, progress, label, date and type, plus the media's thumbnail and file
        // path; importDate is not included. DiffUtil calls this only for pairs where isTheSame
        // returned true, so both presentable media are set here.
        return isStarted == other.isStarted
                && isComplete == other.isComplete
                && isFailed == other.isFailed
                && isRejected == other.isRejected
                && progress == other.progress
                && Objects.equals(label, other.label)
                && Objects.equals(creationDate, other.creationDate)
                && type == other.type
                && Objects.equals(presentableMedia.getThumbnail(), other.presentableMedia.getThumbnail())
                && Objects.equals(presentableMedia.getFilePath(), other.presentableMedia.getFilePath());
    }
}
