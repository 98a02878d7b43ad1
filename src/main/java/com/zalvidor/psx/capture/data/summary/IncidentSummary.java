/*
 * Immutable per-incident snapshot holding a name, creation date, bookmark flag and media counts
 * split by progress, with a few derived status checks. The ViewComparable pair splits comparison
 * in two: isTheSame matches summaries by incidentId alone, while isContentsTheSame compares the
 * displayed fields. equals and hashCode also depend only on incidentId, so two snapshots of one
 * incident with different counts are equal.
 */
package com.zalvidor.psx.capture.data.summary;

import android.text.TextUtils;

import com.zalvidor.psx.capture.data.ViewComparable;
import com.zalvidor.psx.capture.util.CompareUtil;

import java.util.Date;
import java.util.Objects;

public class IncidentSummary implements ViewComparable<IncidentSummary> {

    public final String incidentId;
    public final String name;
    public final Date created;
    public final boolean isBookmarked;
    public final int mediaCount;
    public final int readyCount;
    public final int uploadingCount;
    public final int completeCount;

    /**
     * Leaves incidentId null, so isDummyIncident() is true, and all counts are zero, so isEmpty()
     * is true and isComplete() is false.
     */
    public IncidentSummary() {
        this.incidentId = null;
        this.name = null;
        this.created = new Date();
        this.isBookmarked = false;
        this.mediaCount = 0;
        this.readyCount = 0;
        this.uploadingCount = 0;
        this.completeCount = 0;
    }

    public IncidentSummary(String incidentId, String name,
                    Date created, boolean isBookmarked, int mediaCount,
                    int readyCount, int uploadingCount, int completeCount) {
        this.incidentId = incidentId;
        this.name = name;
        this.created = created;
        this.isBookmarked = isBookmarked;
        this.mediaCount = mediaCount;
        this.readyCount = readyCount;
        this.uploadingCount = uploadingCount;
        this.completeCount = completeCount;
    }

    /** Modeling this as a condition of having no related media items */
    public boolean isEmpty() {
        return mediaCount == 0;
    }

    public boolean isBookmarked() {
        return isBookmarked;
    }

    public boolean isComplete() {
        // The completeCount > 0 guard keeps an incident with no media from counting as complete:
        // counts 0 and 0 give false, while 3 complete of 3 media give true.
        return completeCount > 0 && (completeCount == mediaCount);
    }

    public boolean isDummyIncident() {
        return incidentId == null;
    }

    @Override
    public boolean isTheSame(IncidentSummary newIncident) {
        // TextUtils.equals treats two nulls as equal, so two dummy summaries match each other.
        return newIncident != null && TextUtils.equals(incidentId,newIncident.incidentId);
    }

    @Override
    public boolean isContentsTheSame(IncidentSummary newIncident) {
        // Only name, bookmark flag, creation date and mediaCount are compared, so a change in
        // readyCount, uploadingCount or completeCount alone still reports the contents as the
        // same. newIncident is dereferenced without a null check, so callers must pass a non-null
        // item.
        return TextUtils.equals(name,newIncident.name)
                && isBookmarked == newIncident.isBookmarked
                && CompareUtil.equals(created,newIncident.created)
                && mediaCount == newIncident.mediaCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses an exact class check rather than instanceof, so a subclass instance is never equal
        // to a plain IncidentSummary.
        if (this.getClass() == obj.getClass()) {
            IncidentSummary that = (IncidentSummary) obj;
            return TextUtils.equals(this.incidentId, that.incidentId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(incidentId);
    }
}
