/*
 * Feeds a RecyclerView a flat list of gallery rows, each either an incident header or a media
 * tile. Each row is bound with the current edit-mode flag and with whether its id is in the
 * selection set. setData diffs the new list against the held one through PostDiffCallback before
 * replacing the contents, so only changed rows update. setSelection refreshes only the rows whose
 * selection flipped, while a change of edit mode rebinds every row.
 */
package com.zalvidor.psx.capture.activity.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;
import com.zalvidor.psx.capture.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryItemViewHolder>
{
    private final GalleryAdapterListener listener;
    private final GalleryHeaderMenuController menuProvider;

    private boolean isEditModeEnabled = false;
    /**
     * Owned list that setData mutates in place; the diff callback holds this same reference, so it
     * must finish comparing before the list is cleared.
     */
    private List<GalleryItemModel> galleryItems = new ArrayList<>();
    /**
     * Ids of the selected rows; emptied when edit mode is switched off.
     */
    private Set<String> selectedItems = new HashSet<>();

    public GalleryAdapter(GalleryAdapterListener listener, GalleryHeaderMenuController menuProvider)
    {
        this.listener = listener;
        this.menuProvider = menuProvider;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The enum ordinal is the view type, and onCreateViewHolder turns it back into a type
        // through ItemType.VALUES, so both sides always agree.
        return galleryItems.get(position).getType().ordinal();
    }

    @Override
    public int getItemCount()
    {
        return galleryItems.size();
    }

    @Override
    public long getItemId(final int position)
    {
        if (galleryItems.get(position).getId() != null)
        {
            // The item id is the low 64 bits of the row id parsed as a UUID; an id that is not
            // UUID text makes UUID.fromString throw IllegalArgumentException.
            return UUID.fromString(galleryItems.get(position).getId()).getLeastSignificantBits();
        }
        else
        {
            return RecyclerView.NO_ID;
        }
    }

    @NonNull
    @Override
    public GalleryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        // Any type other than INCIDENT falls through to the media layout.
        switch (GalleryItemModel.ItemType.VALUES[viewType])
        {
            case INCIDENT:
                itemView = inflater.inflate(R.layout.gallery_incident_header, parent, false);
                return new GalleryHeaderViewHolder(itemView, menuProvider);

            case MEDIA:
            default:
                itemView = inflater.inflate(R.layout.gallery_grid_item, parent, false);
                return new GalleryMediaViewHolder(itemView, listener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryItemViewHolder holder, int position)
    {
        GalleryItemModel itemModel = galleryItems.get(position);
        holder.bindData(itemModel, isEditModeEnabled, selectedItems.contains(itemModel.getId()));
    }

    public void setData(@NonNull List<GalleryItemModel> galleryPosts)
    {
        // The diff is computed before the clear because the callback reads galleryItems directly;
        // clearing first would compare an empty old list. For example, old [A, B] and new [A, C]
        // yields one removal of B and one insertion of C.
        DiffUtil.DiffResult diffResult = DiffUtil
                .calculateDiff(new PostDiffCallback(galleryItems, galleryPosts));

        galleryItems.clear();
        galleryItems.addAll(galleryPosts);

        // Updates are dispatched only after the contents are replaced, so rebinding reads rows at
        // their new positions.
        diffResult.dispatchUpdatesTo(this);
    }

    public void setEditModeEnabled(boolean isEditModeEnabled)
    {
        // Setting the same value is a no-op, which avoids a full rebind.
        if (this.isEditModeEnabled != isEditModeEnabled)
        {
            this.isEditModeEnabled = isEditModeEnabled;

            if (!isEditModeEnabled)
            {
                // Leaving edit mode drops the selection, so the rebind below draws every row
                // unselected.
                selectedItems.clear();
            }

            notifyDataSetChanged();
        }
    }

    public void setSelection(@NonNull Set<String> selectedItems)
    {
        // The difference is taken before the held set is overwritten. For example, old {a, b} and
        // new {b, c} give {a, c}, so only rows a and c are refreshed.
        Set<String> diff = CollectionUtils.symmetricDifference(selectedItems, this.selectedItems);

        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);

        // Find items whose selection state changed
        // and notify them to update views
        for (GalleryItemModel item : galleryItems)
        {
            if (diff.contains(item.getId()))
            {
                // indexOf scans the list again, so each changed row costs a second linear pass.
                notifyItemChanged(galleryItems.indexOf(item));
            }
        }
    }

    public boolean isHeaderAtPosition(int position)
    {
        return galleryItems.get(position).getType() == GalleryItemModel.ItemType.INCIDENT;
    }

    public boolean isEditModeEnabled()
    {
        return isEditModeEnabled;
    }

    /**
     * Lets DiffUtil match rows by identity first, then by content, over references to the old and
     * new lists.
     */
    class PostDiffCallback extends DiffUtil.Callback
    {
        private final List<GalleryItemModel> oldGalleryItems;
        private final List<GalleryItemModel> newGalleryItems;

        PostDiffCallback(List<GalleryItemModel> oldGalleryItems, List<GalleryItemModel> newGalleryItems)
        {
            this.oldGalleryItems = oldGalleryItems;
            this.newGalleryItems = newGalleryItems;
        }

        @Override
        public int getOldListSize()
        {
            return oldGalleryItems.size();
        }

        @Override
        public int getNewListSize()
        {
            return newGalleryItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldGalleryItems.get(oldItemPosition).isTheSame(newGalleryItems.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldGalleryItems.get(oldItemPosition).isContentsTheSame(newGalleryItems.get(newItemPosition));
        }
    }

}
