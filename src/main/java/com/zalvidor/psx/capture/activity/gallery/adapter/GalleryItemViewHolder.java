/*
 * Common base so the adapter can bind any row through one call with the row model, the edit-mode
 * flag and the selection flag.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

abstract class GalleryItemViewHolder extends RecyclerView.ViewHolder
{
    GalleryItemViewHolder(@NonNull View itemView)
    {
        super(itemView);
    }

    abstract void bindData(GalleryItemModel itemModel, boolean isEditMode, boolean isSelected);
}
