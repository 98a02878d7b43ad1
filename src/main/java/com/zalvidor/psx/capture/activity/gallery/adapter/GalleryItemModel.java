/*
 * Wraps either an incident summary or a media summary as one gallery row, tagged with its type,
 * its id and one extra number. That number is the child count for incidents and the upload
 * progress for media. Diff checks first require matching types, then defer to the wrapped
 * summary's own comparison plus that extra number.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import com.zalvidor.psx.capture.data.ViewComparable;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;
import com.zalvidor.psx.capture.data.summary.MediaSummary;

public class GalleryItemModel implements ViewComparable<GalleryItemModel>
{
    private final ItemType type;
    private final String id;
    /**
     * Typed only by the getters' casts, so calling getMediaSummary on an incident row throws
     * ClassCastException; check getType first.
     */
    private final Object payload;
    private final int childCount;
    private final int progress;

    public GalleryItemModel(IncidentSummary incidentSummaryFacade, int childCount)
    {
        this.type = ItemType.INCIDENT;
        this.id = incidentSummaryFacade.incidentId;
        this.payload = incidentSummaryFacade;
        this.childCount = childCount;
        // -1 marks progress as unused for incident rows, just as media rows keep childCount at 0.
        this.progress = -1;
    }

    public GalleryItemModel(MediaSummary mediaSummaryFacade, int progress)
    {
        this.type = ItemType.MEDIA;
        this.id = mediaSummaryFacade.mediaId;
        this.payload = mediaSummaryFacade;
        this.childCount = 0;
        this.progress = progress;
    }

    public ItemType getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    IncidentSummary getIncidentSummary()
    {
        return (IncidentSummary) payload;
    }

    MediaSummary getMediaSummary()
    {
        return (MediaSummary) payload;
    }

    int getChildCount()
    {
        return childCount;
    }

    int getProgress()
    {
        return progress;
    }

    @Override
    public boolean isTheSame(GalleryItemModel that)
    {
        // Rows of different types are never the same item, and this check also guards the casts
        // below.
        if (that == null || this.type != that.type)
        {
            return false;
        }

        switch (this.type)
        {
            case MEDIA:
                return this.getMediaSummary().isTheSame(that.getMediaSummary());

            case INCIDENT:
                return this.getIncidentSummary().isTheSame(that.getIncidentSummary());

            default:
                return false;
        }
    }

    @Override
    public boolean isContentsTheSame(GalleryItemModel that)
    {
        // There is no null or type check here because DiffUtil only compares contents after
        // isTheSame returned true, so the types already match.
        switch (this.type)
        {
            case MEDIA:
                // A progress change alone counts as a content change, so the tile rebinds as its
                // upload advances.
                return this.getMediaSummary().isContentsTheSame(that.getMediaSummary())
                        && this.progress == that.progress;

            case INCIDENT:
                return this.getIncidentSummary().isContentsTheSame(that.getIncidentSummary())
                        && this.getChildCount() == that.getChildCount();

            default:
                return false;
        }
    }

    public enum ItemType
    {
        MEDIA,
        INCIDENT;

        /**
         * Cached because values() returns a new array on every call; it is indexed by the ordinal
         * that getItemViewType returns.
         */
        public static final ItemType VALUES[] = values();
    }

}
