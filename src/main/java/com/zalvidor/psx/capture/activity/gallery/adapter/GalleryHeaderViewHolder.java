/*
 * Shows an incident header as a toolbar with a title and a menu, plus a message when the incident
 * has no children. The menu is inflated once at construction. Each bind stores the incident, lets
 * the menu controller adjust the items for the edit mode and child count, and then sets the title.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.data.summary.IncidentSummary;

class GalleryHeaderViewHolder extends GalleryItemViewHolder
{
    private final GalleryHeaderMenuController menuProvider;
    private final TextView emptyIncidentMessage;
    /**
     * Replaced on every bind. The click listener reads it at click time, so a menu tap acts on the
     * incident currently bound to this recycled holder.
     */
    private IncidentSummary incidentSummary;
    private final Toolbar mToolbar;

    GalleryHeaderViewHolder(@NonNull final View itemView,
                            GalleryHeaderMenuController menuProvider)
    {
        super(itemView);
        this.menuProvider = menuProvider;

        mToolbar = itemView.findViewById(R.id.gallery_case_header);
        emptyIncidentMessage = itemView.findViewById(R.id.gallery_incident_empty_body);

        menuProvider.inflateMenu(mToolbar.getMenu());

        mToolbar.setOnMenuItemClickListener(item ->
                menuProvider.onMenuItemSelected(item.getItemId(), incidentSummary));
    }

    @Override
    void bindData(GalleryItemModel model, boolean isEditMode, boolean isSelected)
    {
        incidentSummary = model.getIncidentSummary();
        int childCount = model.getChildCount();

        menuProvider.bindMenu(mToolbar.getMenu(), incidentSummary, isEditMode, childCount);

        // A null name falls back to the unnamed-incident string resource.
        if (incidentSummary.name != null)
        {
            mToolbar.setTitle(incidentSummary.name);
        }
        else
        {
            String unnamedTitle = mToolbar.getContext().getResources()
                    .getString(R.string.incident_unnamed);
            mToolbar.setTitle(unnamedTitle);
        }

        // The empty message is shown only when the count is exactly 0.
        emptyIncidentMessage.setVisibility(childCount == 0 ? View.VISIBLE : View.GONE);
    }
}
