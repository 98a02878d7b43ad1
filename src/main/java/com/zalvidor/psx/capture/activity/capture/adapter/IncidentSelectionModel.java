package com.zalvidor.psx.capture.activity.capture.adapter;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidor.psx.capture.data.summary.IncidentSummary;

/**
 * One spinner row. It is either a plain labelled entry with an optional icon (no incident id,
 * never complete) or an incident built from a summary.
 */
public class IncidentSelectionModel
{
    public final String label;
    public final Drawable icon;
    public final boolean isIncident;
    public final String incidentId;
    public final boolean isComplete;

    public IncidentSelectionModel(@NonNull String label,
                                  @Nullable Drawable icon)
    {
        this.isIncident = false;
        this.incidentId = null;
        this.label = label;
        this.icon = icon;
        this.isComplete = false;
    }

    /**
     * Example: the name "A,B" becomes the label "A, B". Incident rows never carry an icon.
     */
    public IncidentSelectionModel(IncidentSummary summary)
    {
        this.isIncident = true;
        this.incidentId = summary.incidentId;
        //Add a space after each comma so long labels can wrap
        this.label = summary.name.replace(",", ", ");
        this.icon = null;
        this.isComplete = summary.isComplete();
    }

    /**
     * The adapter relies on {@link #toString()} to display the label of the item.
     *
     * @return {@link #label}
     */
    @Override
    public String toString() {
        return label;
    }
}
